package com.melvetra.yuemeclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.service.UpnpService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.teleal.cling.android.AndroidUpnpService;

/** Shared test helpers: waiting on the paused main looper, and the real UPnP service for bindService. */
public class TestSupport {

	/**
	 * This is kept so that stopUpnpService can destroy the service bindUpnpService created.
	 */
	private static ServiceController<UpnpService> upnp;

	/** Runs the main looper (advancing its clock with real time) until cond holds, else fails. */
	public static void waitFor(String what, BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// idleFor moves the looper clock so delayed posts run. The real sleep gives background
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// This runs whatever was posted by the work that made cond true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the real UpnpService and hands its binder to the app's bindService calls. */
	public static AndroidUpnpService bindUpnpService() {
		Application app = RuntimeEnvironment.getApplication();
		upnp = Robolectric.buildService(UpnpService.class).create();
		Intent intent = new Intent(app, UpnpService.class);
		IBinder binder = upnp.get().onBind(intent);
		// The app's bindService for this intent now receives the real service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, UpnpService.class), binder);
		return (AndroidUpnpService) binder;
	}

	/** Closes the app's media server and shuts the service created by bindUpnpService down. */
	public static void stopUpnpService() {
		if (AppState.mediaUtils != null) {
			AppState.mediaUtils.closeMediaServer();
			// The field is cleared so the next test builds its own media server.
			AppState.mediaUtils = null;
		}
		if (upnp != null) {
			upnp.destroy();
			upnp = null;
		}
	}
}
