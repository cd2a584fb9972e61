package com.mimetec.app.ad;

import com.mimetec.app.global.Global;

import app.ad.kuaishou.KsAdRequestImpl;

/**
 * Tells which ad SDK the app drives.
 */
public class BbAdSdkController {
    private static final BbAdSdkController instance = new BbAdSdkController();

    private final KsAdRequestImpl adRequest = new KsAdRequestImpl();

    public static BbAdSdkController getInstance() {
        return instance;
    }

    public String getSdkInfo() {
        // Two lines joined by " \n", both read from the one request object this class holds.
        return "KsAdSDK appid : " + adRequest.getAppid() + " \n"
                + "KsAdSDK version : " + adRequest.getSdkVerName(Global.getGlobalContext());
    }
}
