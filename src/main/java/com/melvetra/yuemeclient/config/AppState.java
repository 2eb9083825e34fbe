package com.melvetra.yuemeclient.config;

import android.app.Activity;

import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dms.MediaUtils;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * Shared mutable state held in static fields; every screen reads and writes the same values, so
 * nothing here is tied to one activity.
 */
public class AppState {

    /**
     * The lists start as null, so readers must check for null before iterating.
     */
    public static ArrayList<ContentItem> contentItems = null;
    public static ArrayList<String> deviceNames = null;
    public static ArrayList<String> urlList = null;
    public static ArrayList<ContentItem> favoriteItems = null;
    public static ArrayList<ContentItem> historyItems = null;
    public static ArrayList<ContentItem> searchResults = null;

    public static AndroidUpnpService upnpService = null;
    public static DeviceItem selectedDevice = null;
    public static Activity currentActivity = null;
    public static MediaUtils mediaUtils = null;

    public static String currentTitle = null;
    public static String currentCategory = "";
    public static String currentSubtitle = "";
    public static String currentProgramId = null;
    /**
     * Kept as a string, not an int; "-1" means no entry is selected.
     */
    public static String selectedIndex = "-1";

    public static ArrayList<String> pendingIds = null;

    /**
     * Six-digit default; lastPin stays empty until something sets it.
     */
    public static String defaultPin = "000000";
    public static String lastPin = "";
    public static boolean loggedIn = false;
}
