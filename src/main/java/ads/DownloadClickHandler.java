/*
 * Native ad that handles app-download interactions. reportExpose goes straight to onDownloadClick,
 * except for interaction type 2, where it first fetches the click URL and mines its JSON with
 * parseClickIds for click ids and a download URL. onDownloadClick opens the app if it is
 * installed. Otherwise, in the listed start states, it registers a callback receiver once,
 * registers exposure tracking and hands a DownloadInfo with tracking JSON to DownloadService.
 * State 4 only shows a progress toast.
 */
package ads;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pexin.family.clear.PxReceiver;
import com.pexin.family.sd.dl.DownloadService;
import com.pexin.family.sd.dl.domain.DownloadInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadClickHandler extends NativeAd {
    /**
     * Created on the first download and then reused, so the callback receiver is registered at
     * most once per ad instance.
     */
    public PxReceiver receiver = null;
    public DownloadClickHandler(AdSlotInfo slot, AdData data) {
        super(slot, data);
    }

    public final void onDownloadClick(View view) {
        boolean isInstalled = false;
        Context context = view.getContext();
        String appPkg = this.data.packageName;

        try {
            // The lookup throws when the package is absent; any exception leaves isInstalled
            // false.
            context.getPackageManager().getApplicationInfo(appPkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception ex) {
        }

        // 已安装则直接打开应用，否则按下载状态开始下载
        if (isInstalled) {
            try {
                Context cxt = view.getContext();

                // Any failure to launch, including a missing launch intent, is caught and shown as
                // a toast.
                cxt.startActivity(cxt.getPackageManager().getLaunchIntentForPackage(this.data.packageName));

                data.downloadStatus = 1;
            } catch (Exception ex) {
                Toast.makeText(view.getContext(), "无法打开应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only statuses 0, 8, 16 and 3 start a download; status 4 shows a busy toast and any
            // other status does nothing.
            if (data.downloadStatus == 0 || data.downloadStatus == 8 || data.downloadStatus == 16 || data.downloadStatus == 3) {
                if (receiver == null) {
                    Context receiverContext = view.getContext();
                    PxReceiver downloadReceiver = null;

                    // Without a context the field stays null, so registration is tried again on
                    // the next click.
                    if (receiverContext != null) {
                        downloadReceiver = new PxReceiver(this);
                        IntentFilter intentFilter = new IntentFilter();

                        intentFilter.addAction("com.pexin.family.sd.dl.CALLBACK");
                        receiverContext.registerReceiver(downloadReceiver, intentFilter);
                    }

                    this.receiver = downloadReceiver;
                }

                // A new exposure reporter is registered with the tracker each time a download
                // starts.
                ExposureReporter adExposureHandler = new ExposureReporter(view, this.config, "");

                if (tracker != null) {
                    tracker.register(view.getContext(), adExposureHandler);
                }

                // 开始下载
                Context cxt = view.getContext();
                String downloadUrl = this.data.downloadUrl;
                try {
                    DownloadInfo.Builder builder = new DownloadInfo.Builder().setPid(this.config.pid).setUrl(downloadUrl).setIconurl(this.data.iconUrl).setTitle(this.data.title).setPackageName(this.data.packageName);
                    String reportInfo = null;

                    try {
                        // The report JSON groups three tracking URL sets under download,
                        // startinstall and install. A builder returning null just omits its key,
                        // and a JSON failure leaves reportInfo null.
                        JSONObject json = new JSONObject();
                        JSONObject tmp = SdkUtils.buildTertiaryUrlJson(this);

                        if (tmp!= null) {
                            json.put("download", tmp);
                        }

                        tmp = SdkUtils.buildPrimaryUrlJson(this);
                        if (tmp!= null) {
                            json.put("startinstall", tmp);
                        }

                        tmp = SdkUtils.buildSecondaryUrlJson(this);
                        if (tmp!= null) {
                            json.put("install", tmp);
                        }

                        reportInfo = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Building and starting the download sit inside the outer try, so a failure
                    // here is only logged.
                    DownloadService.download(cxt,
                            builder.setReportInfo(reportInfo).build(cxt));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (data.downloadStatus == 4) {
                Toast.makeText(view.getContext(), "拼命下载中...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void reportExpose(final View viewGroup, final String uq) {
        super.reportExpose(viewGroup, uq);

        // For interaction type 2, the download starts only if parsing the click response found a
        // download URL.
        if (data.interactionType == 2) {
            HttpExecutor executor = new HttpExecutor();
            executor.get(data.clickUrl, new AdCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responseText = result;

                    if (!TextUtils.isEmpty(responseText)) {
                        try {
                            JSONObject json = new JSONObject(responseText);

                            parseClickIds(json);

                            if (!TextUtils.isEmpty(data.downloadUrl)) {
                                onDownloadClick(viewGroup);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
        } else {
            onDownloadClick(viewGroup);
        }
    }

    /**
     * Walks the JSON depth-first. String values under keys containing clickid are added to
     * config.clickIds, and a string beginning with http becomes data.downloadUrl. The break ends
     * only the current object's loop, so enclosing containers keep scanning and a later http
     * string can overwrite the URL. For example, {a:{clickid:x}} adds x, and a clickid value that
     * starts with http is both added and taken as the URL.
     */
    public final void parseClickIds(Object object) {
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject)object;
            Iterator iterator = json.keys();

            while(iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = json.opt(key);

                if (value instanceof String) {
                    // 尝试有clickid字段，把clickid保存到上报集合中
                    if (key.contains("clickid")) {
                        this.config.clickIds.add((String)value);
                    }

                    // 尝试读取下载地址
                    String strValue = (String)value;

                    if (strValue.startsWith("http")) {
                        this.data.downloadUrl = strValue;
                        break;
                    }
                } else {
                    parseClickIds(value);                }
            }
        }

        // Values that are neither objects nor arrays match neither branch and are ignored.
        if (object instanceof JSONArray) {
            JSONArray json = (JSONArray)object;

            for (int i = 0; i < json.length(); i++) {
                Object value = json.opt(i);

                parseClickIds(value);
            }
        }
    }

    @Override
    public int getLayoutType() {
        return 1;
    }
}
