/*
 * Drives a banner slot. onLoaded receives a list of ads, and showNext tries them one at a time by
 * index, creating or reusing an AdBanner for each ad and registering itself as its listener.
 * Banner events return through onEvent: type 21 advances to the next ad, and the other handled
 * types are forwarded to the listener. TimeoutHandler holds the manager weakly and, on delayed
 * messages, restarts the list (301), skips a slow ad (302) or ends with a failure (1401). index,
 * finished, lastError and the queued messages are shared by all these paths.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class:BannerManager
 *
 * Function: 横幅式广告管理
 */
public class BannerManager implements AdLoadListener2,AdEventListener
{
    /** 当前展示的广告 */
    public AdBanner banner;

    /** 事件监听器 */
    public AdEventListener listener;

    /** context */
    public Activity activity;

    /** slotId */
    public String slotId;

    /** callback */
    public AdCallback2 callback;

    /** banner的展示区域 */
    public ViewGroup container;

    /** banner缓存 */
    public Map<Object, AdBanner> bannerCache = new HashMap<Object, AdBanner>();

    /** 待播放的广告列表 */
    public List<AdBase> items = new ArrayList<AdBase>();

    /** 最后一个请求的结果 */
    public AdRequest2 lastResult;

    /** 加载失败的原因 */
    public ErrorInfo lastError = null;

    /** * 展示间隔,单位：秒 */
    public int interval = 0;

    /** * 超时时间,单位：毫秒 */
    public int timeout = 0;

    /** 是否已经播放完成 */
    public boolean finished = true;

    /** handler */
    public TimeoutHandler handler;

    /** 播放位置 */
    public int index = 0;

    /**
     * The index argument is stored as interval, in seconds, and gives the list timeout in
     * milliseconds. A value of 0 or less means no timeout, a value under 30 gives 20000, and
     * anything else is five seconds less than the interval: for example, 60 gives 55000.
     */
    public BannerManager(Activity context, String slotId, int index,
                         ViewGroup container, AdCallback2 callback)
    {
        this.activity = context;
        this.slotId = slotId;
        this.callback = callback;

        // 设置展示超时
        this.interval = index;
        if (this.interval <= 0)
            this.timeout = 0;
        else if (this.interval < 30)
            this.timeout = 20 * 1000;
        else
            this.timeout = (this.interval - 5) * 1000;

        this.container = container;
        // The handler is built with Handler's no-argument constructor, which binds to the
        // constructing thread's Looper, so this constructor needs a thread that has one.
        this.handler = new TimeoutHandler(this);
    }

    @Override
    public void onLoaded(AdLoader loader)
    {
        if (loader != null)
        {
            loader.onFinish();

            List<AdBase> list = loader.getAds();
            // Replaces the pending list with the new result; index is not reset here, so showNext
            // resumes from the current position.
            items.clear();

            if (list.size() > 0)
            {
                items.addAll(list);

                // 展示广告
                showNext();
            }
            else
            {
                // An empty result ends the cycle and reports event 21 to the callback, preferring
                // the error recorded on lastResult when that is set.
                finished = true;
                if (handler != null)
                {
                    handler.removeMessages(1401);
                }

                if (lastResult != null)
                {
                    lastError = lastResult.error;
                }

                if (callback != null)
                {
                    // 广告加载失败的通知
                    AdEvent event = new AdEvent();
                    event.type = 21;
                    event.info = lastError == null ? new ErrorInfo() : lastError;
                    callback.onEvent(event);
                }
            }
        }
    }

    /**
     * 展示广告
     */
    public final void showNext()
    {
        // 清除原来的超时计数
        if (handler != null)
        {
            // Each call restarts the list timeout (only when timeout exceeds 1000 ms); that queued
            // 301 message is what retries from index 0 if the activity is hidden below.
            handler.removeMessages(301);
        }

        // 启动新的超时计数
        if (this.handler != null && this.timeout > 1000)
        {
            this.handler.sendEmptyMessageDelayed(301, timeout);
        }

        // 判断当前Activity是否可见
        if (activity == null || activity.getWindow().getDecorView().getVisibility() != View.VISIBLE)
        {
            // Nothing is shown while there is no activity or its decor view is not VISIBLE.
            return;
        }

        // 没有可展示的广告时通知失败
        if (items.size() <= 0 || index >= items.size())
        {
            // Running past the end of the list, including after every ad was skipped, marks the
            // cycle finished and reports failure with the last recorded error.
            finished = true;
            if (handler != null)
            {
                handler.removeMessages(1401);
            }

            // 广告加载失败的通知
            if (callback != null)
            {
                AdEvent event = new AdEvent();
                event.type = 21;
                event.info = lastError == null ? new ErrorInfo() : lastError;
                callback.onEvent(event);
            }

            return;
        }

        AdBase ad = items.get(index);

        // Banners are cached per AdBase, so showing the same ad again reuses its AdBanner.
        banner = bannerCache.get(ad);
        if (banner == null)
        {
            // config.type 1 uses BannerAd, and type 2 with adType 1 uses the AdBanner returned by
            // the reflective call. Any other combination leaves banner null.
            if (ad.config.type == 1)
            {
                banner = new BannerAd(activity, container);
            }
            else if (ad.config.type == 2)
            {
                if (ad.config.adType == 1)
                {
                    banner = (AdBanner) SdkUtils.invokeReflective("com.pexin.family.g.o.a", null,
                            "b", new Class[] { Activity.class, ViewGroup.class }, activity, container);
                }
            }

            if (banner != null)
            {
                bannerCache.put(ad, banner);
            }
        }

        if (banner != null)
        {
            banner.setActionListener(this);
            banner.setInterval(interval);
            banner.load(ad);

            // 启动单个广告的加载超时计数
            if (handler != null)
            {
                handler.removeMessages(302);
            }

            if (handler != null)
            {
                // If no success or failure event clears this 302 message within five seconds, the
                // handler advances to the next ad.
                handler.sendEmptyMessageDelayed(302, 5 * 1000);
            }
        }
        else
        {
            // An ad with no usable banner is skipped by recursing with the next index; the
            // recursion ends in the end-of-list branch above.
            index++;
            showNext();
        }
    }

    /**
     * 设置事件监听器
     */
    @Override
    public void setEventListener(AdEventListener eventListener)
    {
        this.listener = eventListener;
    }

    @Override
    public void onEvent(AdEvent event)
    {
        if (event == null)
        {
            return;
        }

        switch (event.type)
        {
            case 20:
                if (listener != null)
                {
                    AdEvent e = new AdEvent();
                    e.type = 20;
                    listener.onEvent(e);
                }
                break;

            case 24:
                if (handler != null)
                {
                    handler.removeMessages(302);
                }

                // A success resets index so the next cycle starts at the first ad; if finished is
                // already true, the event stops here without being forwarded.
                index = 0;
                if (finished)
                {
                    return;
                }
                finished = true;
                if (handler != null)
                {
                    handler.removeMessages(1401);
                }

                if (banner != null)
                {
                    // For a BannerAd, whose listener is this manager, this calls setEventListener
                    // here and replaces listener with the callback before the success event is
                    // forwarded below.
                    banner.setSubActionListener(this.callback);
                }

                if (listener != null)
                {
                    AdEvent e = new AdEvent();
                    e.type = 24;
                    listener.onEvent(e);
                }

                break;

            case 21:
                if (event.info != null)
                    lastError = event.info;
                if (handler != null)
                {
                    handler.removeMessages(302);
                }
                index++;
                showNext();
                break;

            case 22:
                if (listener != null)
                {
                    AdEvent e = new AdEvent();
                    e.type = 22;
                    listener.onEvent(e);
                }
                break;

            case 23:
                if (listener != null)
                {
                    AdEvent e = new AdEvent();
                    e.type = 23;
                    listener.onEvent(e);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 处理展示超时的Handler
     */
    public static class TimeoutHandler extends Handler
    {
        /** 管理器的弱引用 */
        public WeakReference<BannerManager> managerRef;

        public TimeoutHandler(BannerManager manager)
        {
            managerRef = new WeakReference<BannerManager>(manager);
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            if (managerRef == null)
            {
                return;
            }

            // The manager is held weakly, so messages arriving after it has been collected are
            // dropped.
            BannerManager manager = managerRef.get();
            if (manager == null)
            {
                return;
            }

            int what = message.what;
            if (what == 301)
            {
                // 列表超时，从头开始展示
                manager.index = 0;
                manager.showNext();
            }
            else if (what == 302)
            {
                // 单个广告加载超时，展示下一个
                SdkUtils.logInfo("PLATFORM 1 BANNERAD LOAD TIMEOUT---->");
                // The slow ad is abandoned by moving index forward.
                manager.index++;
                manager.showNext();
            }
            else if (what == 1401)
            {
                manager.finished = true;
                manager.handler.removeMessages(1401);
                AdCallback2 callback = manager.callback;
                if (callback != null)
                {
                    AdEvent event = new AdEvent();
                    event.type = 21;
                    ErrorInfo lastError = manager.lastError;
                    // Ends the cycle with a failure, using the last recorded error or else a
                    // default ErrorInfo with code 1002.
                    event.info = lastError == null ? new ErrorInfo(1002, "\u6ca1\u6709\u5e7f\u544a") : lastError;
                    callback.onEvent(event);
                }
            }
        }
    }
}
