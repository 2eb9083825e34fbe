/*
 * Tests finding a BoxRenderer and binding it: searching from the bind screen and picking it,
 * restoring a binding saved in the "bindInfo" preferences when the saved wifi name matches the
 * current one, and not restoring it when it differs. setUp resets app state with Utils.reSet,
 * clears the static dmrList, starts the CmsServer and renderer, waits 1.5 s and only then binds
 * the UPnP service. Each test starts MainActivity and waits until exactly one remote device is
 * registered. Outcomes are read from static fields of NetAddressFindActivity and AppState and from
 * the resource behind the bind button's background.
 */
package com.melvetra.yuemeclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.TestSupport;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.util.Utils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.box.BoxRenderer;
import stubs.cms.CmsServer;

/** Finding the box, binding it on the bind screen, restoring the binding on start. */
@RunWith(RobolectricTestRunner.class)
public class NetAddressFindActivityTest {
	private CmsServer cms;
	private BoxRenderer box;
	/**
	 * Application context, used for the bindInfo preferences and the current wifi name.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Utils.reSet(app);
		// dmrList is static and would otherwise still hold devices from an earlier test.
		NetAddressFindActivity.dmrList.clear();
		cms = CmsServer.start();
		box = BoxRenderer.start("10.9.0.1");
		// the box is up before the app: its start-up announcements are over, the app finds it by search
		Thread.sleep(1500);
		TestSupport.bindUpnpService();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopUpnpService();
		box.stop();
		cms.stop();
	}

	/**
	 * AppState.upnpService stays null until the app sets it, so the wait checks it before reading
	 * the registry for the single renderer.
	 */
	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("MelvetraTV found by the local tab", () -> AppState.upnpService != null
				&& AppState.upnpService.getRegistry().getRemoteDevices().size() == 1, 15000);
		return main;
	}

	/** The first MelvetraTV a LocalActivity handles clears its initBeginFalg (restore tried or not). */
	private void waitForFirstDiscoveryHandled(MainActivity main) throws Exception {
		// The local tab's activity, kept by MainActivity under the id "local".
		Object local = main.getLocalActivityManager().getActivity("local");
		Field first = LocalActivity.class.getDeclaredField("initBeginFalg");
		first.setAccessible(true);
		TestSupport.waitFor("first renderer handled", () -> {
			try {
				return !first.getBoolean(local);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}, 10000);
	}

	/**
	 * Resource id the bind button's background was created from: dlna_selector_bind_btn while
	 * unbound, dlna_selector_bind_btn_style1 once bound, as the tests assert.
	 */
	private int background() {
		return shadowOf(MainActivity.bindBtn.getBackground()).getCreatedFromResId();
	}

	private void saveBinding(String wifi) {
		// Element 1 of strDeviceInfo on the renderer's UDN is the MAC the app records.
		String mac = Utils.strDeviceInfo(box.getUdn())[1];
		// Same keys the app writes when binding, but with the MAC upper-cased; the restore test
		// relies on that case difference.
		app.getSharedPreferences("bindInfo", Context.MODE_PRIVATE).edit().putString("wifi", wifi)
				.putString("connectState", "1").putString("name", "MelvetraTV")
				.putString("mac", mac.toUpperCase()).putString("ip", "10.9.0.1").commit();
	}

	/** Opens the bind screen from the bind button and searches until the box is listed. */
	private ListView search(MainActivity main) {
		main.findViewById(R.id.bind_btn).performClick();
		NetAddressFindActivity find = Robolectric.buildActivity(NetAddressFindActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The connect button starts the search; the wait then expects exactly one listed device.
		find.findViewById(R.id.netaddress_connect_btn).performClick();
		ListView list = (ListView) find.findViewById(R.id.listview);
		TestSupport.waitFor("search result", () -> list.getAdapter().getCount() == 1, 15000);
		return list;
	}

	@Test
	public void searchListsTheBoxAndBindingItSavesTheBinding() throws Exception {
		MainActivity main = startMain();
		waitForFirstDiscoveryHandled(main);
		// Before any binding the button keeps its unbound background.
		assertEquals(R.drawable.dlna_selector_bind_btn, background());

		ListView list = search(main);
		assertEquals("MelvetraTV", list.getAdapter().getItem(0).toString());

		// Tapping the listed renderer binds it, which the asserts below check in static state, the
		// button and the preferences.
		shadowOf(list).performItemClick(0);
		String mac = Utils.strDeviceInfo(box.getUdn())[1];
		assertEquals("1", NetAddressFindActivity.connectState);
		assertEquals("10.9.0.1", NetAddressFindActivity.IP);
		assertEquals(box.getUdn(), AppState.selectedDevice.getUdn().toString());
		assertEquals(mac, AppState.mac);
		assertEquals(R.drawable.dlna_selector_bind_btn_style1, background());
		SharedPreferences sp = app.getSharedPreferences("bindInfo", Context.MODE_PRIVATE);
		assertEquals(Utils.getWifiName(app), sp.getString("wifi", null));
		// The four values joined with "|" are compared in one assert; here the MAC is stored as
		// strDeviceInfo returns it, not upper-cased.
		assertEquals("1|MelvetraTV|" + mac + "|10.9.0.1", sp.getString("connectState", "") + "|"
				+ sp.getString("name", "") + "|" + sp.getString("mac", "") + "|" + sp.getString("ip", ""));
	}

	@Test
	public void savedBindingIsRestoredOnTheSameWifi() throws Exception {
		// Saved under the current wifi name, so the app should restore this binding on start.
		saveBinding(Utils.getWifiName(app));
		MainActivity main = startMain();
		TestSupport.waitFor("binding restored (4017)",
				() -> background() == R.drawable.dlna_selector_bind_btn_style1, 10000);
		assertEquals("1", NetAddressFindActivity.connectState);
		assertEquals("10.9.0.1", NetAddressFindActivity.IP);
		// assertSame: the selected DeviceItem must wrap the very Device instance held in the
		// registry.
		assertSame(AppState.upnpService.getRegistry().getRemoteDevices().iterator().next(),
				AppState.selectedDevice.getDevice());
		// The restored entry is the first in netAdressList.
		assertEquals("MelvetraTV", NetAddressFindActivity.netAdressList.get(0).getProfile().getName());

		// the saved MAC is upper case: a search that finds the box again still moves the binding to it
		search(main);
		assertSame(AppState.upnpService.getRegistry().getRemoteDevices().iterator().next(),
				AppState.selectedDevice.getDevice());
	}

	@Test
	public void savedBindingIsNotRestoredOnAnotherWifi() throws Exception {
		// A wifi name other than the current one, so the saved binding must be ignored.
		saveBinding("\"OtherWifi\"");
		MainActivity main = startMain();
		// Waiting until the first renderer is handled ensures a restore attempt has already run
		// before its absence is asserted.
		waitForFirstDiscoveryHandled(main);
		assertEquals("-1", NetAddressFindActivity.connectState);
		// With no restore, netAdressList stays null and dmrList stays empty.
		assertEquals(null, NetAddressFindActivity.netAdressList);
		assertEquals(R.drawable.dlna_selector_bind_btn, background());
		assertTrue(NetAddressFindActivity.dmrList.isEmpty());
	}
}
