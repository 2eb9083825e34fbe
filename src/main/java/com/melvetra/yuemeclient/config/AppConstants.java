/*
 * Gathers shared integer codes and service settings as static constants. The codes fall into
 * blocks by thousands: request codes in the 1000s to 3000s, event codes from 4000 to 4018, screen
 * codes from 5000 and error codes from 6000. Every integer value in the class is distinct.
 */
package com.melvetra.yuemeclient.config;

public class AppConstants {

    public static final int REQUEST_HOME = 1001;
    public static final int REQUEST_CHANNEL = 1002;
    public static final int REQUEST_PROGRAM = 1003;
    public static final int REQUEST_CATEGORY = 1004;
    public static final int REQUEST_SEARCH = 1005;
    public static final int REQUEST_DETAIL = 1006;
    public static final int REQUEST_PLAY = 1007;
    /**
     * The login request stands alone in the 2000 block, and the three UPnP requests take 3001 to
     * 3003.
     */
    public static final int REQUEST_LOGIN = 2001;
    public static final int REQUEST_UPNP_START = 3001;
    public static final int REQUEST_UPNP_STOP = 3002;
    public static final int REQUEST_UPNP_REFRESH = 3003;

    public static final int EVENT_PLAY_START = 4000;
    public static final int EVENT_PLAY_PAUSE = 4001;
    public static final int EVENT_PLAY_RESUME = 4002;
    public static final int EVENT_PLAY_STOP = 4003;
    public static final int EVENT_SEEK = 4004;
    public static final int EVENT_VOLUME = 4005;
    public static final int EVENT_DEVICE_ADDED = 4006;
    public static final int EVENT_DEVICE_REMOVED = 4007;
    public static final int EVENT_4008 = 4008;
    public static final int EVENT_4009 = 4009;
    public static final int EVENT_4010 = 4010;
    public static final int EVENT_4011 = 4011;
    public static final int EVENT_4012 = 4012;
    public static final int EVENT_4013 = 4013;
    public static final int EVENT_4014 = 4014;
    public static final int EVENT_4015 = 4015;
    public static final int EVENT_4016 = 4016;
    public static final int EVENT_4017 = 4017;
    public static final int EVENT_4018 = 4018;

    public static final int SCREEN_5000 = 5000;
    public static final int SCREEN_5001 = 5001;
    public static final int SCREEN_5002 = 5002;

    public static final int ERROR_6000 = 6000;
    public static final int ERROR_6001 = 6001;

    /**
     * Each service below has a base URL paired with an encoded key string, and the keys are only
     * stored here, not interpreted.
     */
    public static final String APP_VERSION = "0.0.1";
    public static final String IMS_URL = "http://ims.media.example:8081/ims";
    public static final String IMS_KEY_ENCODED = "T2+PfV1qoSpkSUI6Yu1ZsQ==";
    public static final String CMS_URL = "http://cms.media.example:8084/CMSPlus/dlna";
    public static final String CMS_KEY_ENCODED = "0c1BfTDbDtiOUUCra6JB1A==";
    public static final String TMS_URL = "http://tms.media.example:8083/tms_manage/intf/intdtxytgioyf";
    public static final String TMS_KEY_ENCODED = "Fut24f3u9ja92iU932jf2h==";
}
