/*
 * Stand-in for a part of the device that Robolectric (the host the app runs on here) lacks: on
 * SDK 35, ActivityThread asks the SDK-sandbox service whether an activity started inside an
 * ActivityGroup (LocalActivityManager) is a sandbox activity, a call Robolectric's package manager
 * doesn't support. The answer on a phone without SDK sandboxes is "no", which is what this gives.
 */
package stubs.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false; the real method inspects the intent.
		return false;
	}
}
