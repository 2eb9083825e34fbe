package com.melvetra.yuemeclient.dlna.service;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * 应用的UPnP服务，LocalActivity绑定它取得AndroidUpnpService
 */
public class UpnpService extends AndroidUpnpServiceImpl {
}
