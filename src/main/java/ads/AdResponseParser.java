/*
 * Turns a JSON ad response into a list of ad objects. parseAds returns null when the text is not
 * JSON and throws when "ec" is not "0". Otherwise it builds slot ads from the "pt" array, then
 * native ads from the "ads" array. For each object entry it fills an AdSlotInfo, records display
 * stats through SdkUtils, then picks a concrete ad class; entries that yield no ad are skipped.
 * The "p" value is kept in pageToken and copied into every slot.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponseParser {

    /**
     * Holds the "p" value from the latest parseAds call. Each parse overwrites it, setting "" when
     * the key is absent.
     */
    public String pageToken = "";

    /**
     * The argument is not stored; pageToken stays "" until parseAds runs.
     */
    public AdResponseParser(String pageToken) {
    }

    public List<AdBase> parseAds(Context context, String jsonString) {
        List<AdBase> res = new ArrayList();
        JSONObject root = null;
        // Parse failures are swallowed, so a malformed body reaches the null return below instead
        // of throwing.
        try {
            root = new JSONObject(jsonString);
        } catch (Exception ex) {
        }

        if (root == null) {
            // Null marks a body that is not a JSON object; a valid response without ads yields an
            // empty list instead.
            return null;
        }

        // A missing "ec" defaults to "0", so a response without a code counts as a success.
        String responseCode = root.optString("ec", "0");
        String sequenceNo = root.optString("n", "");
        String message = root.optString("msg");

        this.pageToken = root.optString("p", "");
        String pageToken = this.pageToken;
        // Any other code, for example "ec":"3" with "msg":"busy", raises a RuntimeException with
        // the text "code:3 message:busy"; callers must catch it.
        if (!"0".equals(responseCode)) {
            throw new RuntimeException("code:" + responseCode + " message:" + message);
        } else {
            // Entries from "pt" always get type 2 and keep the page token as their description;
            // elements that are not objects are skipped.
            JSONArray bannerAdSlots = root.optJSONArray("pt");
            List<AdBase> slotAds = new ArrayList<>();
            if (bannerAdSlots != null) {
                for (int i = 0; i < bannerAdSlots.length(); i++) {
                    JSONObject item = bannerAdSlots.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    AdSlotInfo slot = new AdSlotInfo();
                    slot.requestId = sequenceNo;
                    slot.title = item.optString("id", "");
                    slot.type = 2;
                    slot.description = pageToken;
                    slot.adType = item.optInt("t", 0);
                    slot.appId = item.optString("a", "");
                    slot.posId = item.optString("p", "");

                    slot.flags = item.optInt("s", 0);
                    slot.bannerHeight = item.optInt("i", 0);

                    // The "i" value is scaled by 1000, so "i":5 is stored as 5000; the native
                    // branch below does the same.
                    slot.bannerHeight = slot.bannerHeight * 1000;
                    slot.bannerWidth = item.optInt("e", 0);

                    slot.startY = item.optInt("dmr", 0);
                    slot.endX = item.optInt("dms", 0);
                    slot.endY = item.optInt("dmc", 0);
                    slot.closeDelay = item.optInt("hmr", 0);
                    slot.maxRetry = item.optInt("hms", 0);
                    slot.clickCount = item.optInt("hmc", 0);

                    slot.showCount = item.optInt("or", 0);
                    slot.loadCount = item.optInt("sor", 0);

                    // Stats are saved before the type check, so they are recorded even for entries
                    // that produce no ad.
                    SdkUtils.saveDisplayStats(context, slot);

                    AdBase target = null;
                    int adType = slot.adType;
                    // Only a t of 1 can yield a slot ad. Any other t, or a null from the
                    // reflective call, leaves target null, and the entry is dropped.
                    if (adType == 1) {
                        // type 1 slots are created through a reflectively loaded factory
                        target = (AdBase) SdkUtils.invokeReflective("com.pexin.family.g.o.a", null, "n", new Class[]{AdSlotInfo.class}, slot);
                    }
                    if (target == null) {
                        continue;
                    }

                    slotAds.add(target);
                }
            }

            if (slotAds.size() > 0) {
                res.addAll(slotAds);
            }

            // Native entries use the same page token that was stored from "p" above.
            String inventoryId = this.pageToken;
            JSONArray ads = root.optJSONArray("ads");
            List<AdBase> nativeAds = new ArrayList<>();
            if (ads != null) {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject item = ads.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }

                    AdSlotInfo slot = new AdSlotInfo();
                    slot.requestId = sequenceNo;
                    slot.title = item.optString("id", "");
                    // A missing "src" defaults to 1; this value is also appended into posId below.
                    slot.type = item.optInt("src", 1);
                    slot.imageUrl = item.optString("tm","") ;
                    slot.description = inventoryId;
                    // posId is built by LogBuilder from the page token, with the src type
                    // appended.
                    slot.posId = LogBuilder.buildLog(inventoryId).append(slot.type).toString();
                    slot.flags = item.optInt("s", 0);

                    slot.bannerHeight = item.optInt("i", 0);
                    slot.bannerHeight = slot.bannerHeight * 1000;
                    slot.bannerWidth = item.optInt("e", 0);

                    slot.startY = item.optInt("dmr", 0);
                    slot.endX = item.optInt("dms", 0);
                    slot.endY = item.optInt("dmc", 0);
                    slot.closeDelay = item.optInt("hmr", 0);
                    slot.maxRetry = item.optInt("hms", 0);
                    slot.clickCount = item.optInt("hmc", 0);

                    slot.showCount = item.optInt("or", 0);
                    slot.loadCount = item.optInt("sor", 0);

                    SdkUtils.saveDisplayStats(context, slot);

                    // Only the first object of "mg" is used. An entry with no "mg", an empty "mg"
                    // or a non-object first element is dropped, though its stats were already
                    // saved.
                    JSONArray materialGroup = item.optJSONArray("mg");
                    if (materialGroup == null || materialGroup.length() < 1) {
                        continue;
                    }

                    JSONObject mg = materialGroup.optJSONObject(0);
                    if (mg == null) {
                        continue;
                    }

                    AdData creative = new AdData();
                    creative.minWidth = mg.optInt("mw");
                    creative.minHeight = mg.optInt("mh");

                    JSONArray coverUrls = mg.optJSONArray("cs");
                    // Without at least one URL in "cs", the rest of the creative is never read and
                    // no native ad is created for the entry.
                    if (coverUrls != null && coverUrls.length() >= 1) {
                        for (int coverIndex = 0; coverIndex < coverUrls.length(); ++coverIndex) {
                            creative.coverUrls.add(coverUrls.optString(coverIndex));
                        }
                        // coverUrl mirrors the first collected cover, so "cs":["a","b"] gives
                        // coverUrl "a".
                        creative.coverUrl = creative.coverUrls.get(0);

                        JSONArray downloadUrls = mg.optJSONArray("ds");

                        if (downloadUrls != null && downloadUrls.length() > 0) {
                            creative.downloadUrl = downloadUrls.optString(0);
                        }

                        JSONArray iconUrls = mg.optJSONArray("is");
                        if (iconUrls != null && iconUrls.length() > 0) {
                            creative.iconUrl = iconUrls.optString(0);
                        }

                        // "cu2" is the fallback click URL, read only when "cu" is missing or
                        // empty.
                        creative.clickUrl = mg.optString("cu", "");
                        if (TextUtils.isEmpty(creative.clickUrl)) {
                            creative.clickUrl = mg.optString("cu2", "");
                        }

                        mg.optInt("ct", 0);
                        // retryCount serves as the selector for the ad class in the switch below:
                        // 2 when "it" is 2, otherwise 1.
                        creative.interactionType = mg.optInt("it", 0);
                        if (creative.interactionType != 2) {
                            slot.retryCount = 1;
                        } else {
                            slot.retryCount = 2;
                        }

                        creative.downloadType = mg.optInt("dt");
                        creative.packageName = mg.optString("pn");

                        mg.optInt("az");
                        mg.optString("am");
                        mg.optString("av");
                        mg.optString("ac");
                        mg.optInt("ci");
                        mg.optString("bn");

                        creative.title = mg.optString("ti");
                        creative.duration = mg.optString("du");
                        creative.deepLink = mg.optString("dl");

                        // If some installed app can handle the deep link, the choice is overridden
                        // with 3, whatever "it" said.
                        Uri u = Uri.parse(creative.deepLink);
                        Intent intent = new Intent(Intent.ACTION_VIEW, u);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (SdkUtils.canResolveIntent(context, intent)) {
                            slot.retryCount = 3;
                        }

                        mg.optString("vc");
                        mg.optInt("vd");

                        // Each tracking array is copied into its own slot list, skipping empty
                        // strings: "tnu" to impressUrls, "tcu" to clickUrls, "tdsu" to
                        // downloadUrls, "tdfu" to startUrls, "tisu" to finishUrls, "tifu" to
                        // errorUrls and "tsu" to closeUrls.
                        JSONArray impressionClickTrackings = mg.optJSONArray("tnu");
                        if (impressionClickTrackings != null) {
                            for (int tIndex = 0; tIndex < impressionClickTrackings.length(); tIndex++) {
                                String url = impressionClickTrackings.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.impressUrls.add(url);
                                }
                            }
                        }
                        JSONArray clickTrackings = mg.optJSONArray("tcu");
                        if (clickTrackings != null) {
                            for (int tIndex = 0; tIndex < clickTrackings.length(); tIndex++) {
                                String url = clickTrackings.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.clickUrls.add(url);
                                }
                            }
                        }

                        JSONArray downloadStartTrackings = mg.optJSONArray("tdsu");
                        if (downloadStartTrackings != null) {
                            for (int tIndex = 0; tIndex < downloadStartTrackings.length(); tIndex++) {
                                String url = downloadStartTrackings.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.downloadUrls.add(url);
                                }
                            }
                        }
                        JSONArray downloadFinishTrackings = mg.optJSONArray("tdfu");
                        if (downloadFinishTrackings != null) {
                            for (int tIndex = 0; tIndex < downloadFinishTrackings.length(); tIndex++) {
                                String url = downloadFinishTrackings.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.startUrls.add(url);
                                }
                            }
                        }

                        JSONArray installFinishTrackings = mg.optJSONArray("tisu");
                        if (installFinishTrackings != null) {
                            for (int tIndex = 0; tIndex < installFinishTrackings.length(); tIndex++) {
                                String url = installFinishTrackings.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.finishUrls.add(url);
                                }
                            }
                        }

                        JSONArray installFailTrackings = mg.optJSONArray("tifu");
                        if (installFailTrackings != null) {
                            for (int tIndex = 0; tIndex < installFailTrackings.length(); tIndex++) {
                                String url = installFailTrackings.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.errorUrls.add(url);
                                }
                            }
                        }

                        JSONArray stickUrls = mg.optJSONArray("tsu");
                        if (stickUrls != null) {
                            for (int tIndex = 0; tIndex < stickUrls.length(); tIndex++) {
                                String url = stickUrls.optString(tIndex, "");
                                if (!TextUtils.isEmpty(url)) {
                                    slot.closeUrls.add(url);
                                }
                            }
                        }

                        NativeAd native_res = null;
                        // For example, "it":2 with a resolvable deep link gives retryCount 3 and
                        // an OpenBrowserAction; "it":0 with no handler gives 1 and a TextAd.
                        switch (slot.retryCount) {
                            case 1:
                                native_res = new TextAd(slot, creative);
                                break;
                            case 2:
                                native_res = new DownloadClickHandler(slot, creative);
                                break;
                            case 3:
                                native_res = new OpenBrowserAction(slot, creative);
                                break;
                        }

                        if (native_res == null) {
                            continue;
                        }

                        nativeAds.add(native_res);
                    }
                }
            }
            // Slot ads come first in the result, followed by native ads in input order.
            if (nativeAds.size() > 0) {
                res.addAll(nativeAds);
            }
            // When the code is "0" but no entry produced an ad, an empty list is returned.
            return res;
        }
    }

}
