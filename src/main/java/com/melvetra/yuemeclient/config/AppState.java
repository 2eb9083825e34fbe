/*
 * Holds process-wide mutable state in public static fields: the UPnP service and selected device,
 * the media item lists, the current activity, and client and network identifiers. Every field
 * starts as null or a fixed default. The fields are shared by all callers with no synchronization,
 * so writers and readers must agree on the thread and on the order of calls.
 */
package com.melvetra.yuemeclient.config;

import android.app.Activity;

import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dms.MediaUtils;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;

public class AppState {

    public static ArrayList<ContentItem> contentItems = null;
    public static ArrayList<String> deviceNames = null;
    public static ArrayList<String> urlList = null;
    public static ArrayList<ContentItem> audioItems = null;
    public static ArrayList<ContentItem> pictureItems = null;
    public static ArrayList<ContentItem> videoItems = null;

    public static AndroidUpnpService upnpService = null;
    public static DeviceItem selectedDevice = null;
    public static Activity currentActivity = null;
    public static MediaUtils mediaUtils = null;

    public static String mac = null;
    public static String dianboClientID = "";
    public static String liveClientID = "";
    public static String ip = null;
    /**
     * The selected index is kept as a string and starts at "-1".
     */
    public static String selectedIndex = "-1";

    public static ArrayList<String> pendingIds = null;

    public static String areaid = "000000";
    public static String lastPin = "";
    public static boolean newVersionFound = false;
}
