// Stand-in for the app's outside ad framework (com.acos.ad): the base of a third-party ad SDK
// adapter, with only the members that the app's adapter overrides.
package com.acos.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsThirdSdkAdRequestImpl {

    public abstract String getAppid();

    public abstract String getSdkVerName(Context ctx);

    public abstract void getAdManagerConfig(Context ctx);

    public abstract boolean fetchSplashAD(Activity ac, ViewGroup container, View skipContainer, View content, long timeOut,
                                          ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkSplashADListener l,
                                          ThirdSdkAdAssistant.RequestCallBack callBack);

    public abstract boolean requestRewardVideoAd(Context ac, ThirdSdkAdAssistant.AdSdkConfig config,
                                                 ThirdSdkAdAssistant.SdkRewardADListener l, ThirdSdkAdAssistant.RequestCallBack callBack);

    public abstract boolean requestFullScreenVideoAd(Context ac, ThirdSdkAdAssistant.AdSdkConfig config,
                                                     ThirdSdkAdAssistant.SdkRewardADListener l, ThirdSdkAdAssistant.RequestCallBack callBack);
}
