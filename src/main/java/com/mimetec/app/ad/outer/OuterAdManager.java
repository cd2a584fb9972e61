package com.mimetec.app.ad.outer;

import android.app.Activity;

import com.acos.ad.AbsThridSdkAdBean;
import com.acos.ad.ThirdSdkAdAssistant;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.ad.kuaishou.KsAdRequestImpl;

/**
 * Shows reward videos through the app's ad adapter.
 */
public class OuterAdManager {
    private static final OuterAdManager instance = new OuterAdManager();

    private final KsAdRequestImpl adRequest = new KsAdRequestImpl();

    public static OuterAdManager getInstance() {
        return instance;
    }

    /**
     * Requests a reward video for the position id of the params and shows it once it is cached.
     * The listener, which may be null, hears every event of the ad.
     */
    public boolean showAd(final Activity activity, BbAdParamsObj params, final ThirdSdkAdAssistant.SdkRewardADListener listener) {
        // Only the position id goes into the request.
        ThirdSdkAdAssistant.AdSdkConfig config = new ThirdSdkAdAssistant.AdSdkConfig(String.valueOf(params.positionId), true);
        ThirdSdkAdAssistant.SdkRewardADListener shower = (ThirdSdkAdAssistant.SdkRewardADListener) Proxy.newProxyInstance(
                OuterAdManager.class.getClassLoader(), new Class[]{ThirdSdkAdAssistant.SdkRewardADListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Every event goes to the listener first; with no listener, each call
                        // returns null.
                        Object result = listener == null ? null : method.invoke(listener, args);
                        // The ad shows only after the listener has heard the cache event; args[0]
                        // is the cached ad.
                        if ("onVideoCached".equals(method.getName())) {
                            ((AbsThridSdkAdBean) args[0]).showRewardVideoAd(activity);
                        }
                        return result;
                    }
                });
        // The result is whatever the request reports, not whether the ad was shown.
        return adRequest.requestRewardVideoAd(activity, config, shower, null);
    }
}
