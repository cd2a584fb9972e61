package com.mimetec.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.commonview.view.SwitchView;
import com.mimetec.app.R;
import com.mimetec.app.ad.BbAdSdkController;
import com.mimetec.app.util.PcidUtil;
import com.mimetec.app.webview.WebPage;
import com.mimetec.app.webview.WebPageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import base.DeviceUtil;
import base.DownloadTask;
import base.PrefsManager;
import config.IfConfig;
import devtools.IpConfig;
import download.DownloadItem;
import manager.DownloadManager;
import util.Log2;
import video.yixia.tv.lab.logger.DebugLog;
import video.yixia.tv.lab.system.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class EngineerModelLayoutTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<EngineerModelActivity> controller;

    private Activity start() {
        controller = Robolectric.buildActivity(EngineerModelActivity.class).setup();
        return controller.get();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Before
    public void setUp() {
        // These flags are static and the debug switch changes them, so each test resets them to
        // keep one test's state out of the next.
        IfConfig.setDebugMode(false);
        DebugLog.setIsDebug(false);
        Log2.setEnabled(false);
        IpConfig.setEnabled(false);
    }

    @Test
    public void openingShowsTheInfoPanelAndStoredStates() throws Exception {
        byte[] cert;
        try (InputStream in = getClass().getResourceAsStream("/untrusted.pem")) {
            cert = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
        }
        // The package's signature is replaced by the certificate from the resource, so the MD5 and
        // SHA1 lines can be checked against known bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
        // The values are stored before the screen starts, because the screen reads them when it is
        // created.
        PrefsManager.getInstance().putBoolean("debug_mode", true);
        PrefsManager.getInstance().putBoolean("test_jump_reward", true);
        Activity screen = start();

        // The info panel must match this text exactly, including its order, spaces and line
        // breaks.
        assertEquals(" pcid : " + PcidUtil.pcid(app) + " \n " +
                " pcid2 : " + PcidUtil.pcid2(app) + " \n " +
                " pcid for sdcard : " + PcidUtil.pcidForSdcard(app) + " \n " +
                " sdcard : " + DownloadTask.getSavePath() + "channel.data \n " +
                " px : " + DeviceUtil.getPx() + " \n\n\n" +
                "gamePlugin : 0 \n\n" + BbAdSdkController.getInstance().getSdkInfo(), text(screen, R.id.id_setting_sdkversion));
        assertEquals("设备UDID : " + DeviceUtil.getUdid(app), text(screen, R.id.deviceid_txt));
        // Both digests are taken over the encoded certificate bytes and shown in hex.
        assertEquals("com.mimetec.app \nMD5 : " + CommonUtils.hex(MessageDigest.getInstance("MD5").digest(cert))
                + " \nSHA1 : " + CommonUtils.hex(MessageDigest.getInstance("SHA1").digest(cert)), text(screen, R.id.md5_txt));

        assertTrue(((SwitchView) screen.findViewById(R.id.switch_debug)).isOpened());
        assertTrue(((SwitchView) screen.findViewById(R.id.switch_jump_reward)).isOpened());
        assertTrue(((SwitchView) screen.findViewById(R.id.switch_global)).isOpened());
        // With their keys not stored, the https, encryption and test-env switches open closed.
        assertFalse(((SwitchView) screen.findViewById(R.id.switch_https)).isOpened());
        assertFalse(((SwitchView) screen.findViewById(R.id.switch_encryption)).isOpened());
        assertFalse(((SwitchView) screen.findViewById(R.id.switch_test_env)).isOpened());
    }

    @Test
    public void eachSwitchStoresItsKeySetsItsFlagAndPrompts() {
        Activity screen = start();
        // Each row holds a switch id, the preference key it stores, and the IfConfig flag it must
        // set.
        Object[][] switches = {
                {R.id.switch_https, "kg_not_use_https", (BooleanSupplier) () -> IfConfig.httpsDisabled},
                {R.id.switch_encryption, "Net_encryption_toggle", (BooleanSupplier) () -> IfConfig.encryption},
                {R.id.switch_test_env, "test_env_switch", (BooleanSupplier) () -> IfConfig.testEnv},
                {R.id.switch_jump_reward, "test_jump_reward", (BooleanSupplier) () -> IfConfig.jumpReward},
        };
        for (Object[] s : switches) {
            SwitchView view = screen.findViewById((int) s[0]);
            view.performClick();
            assertTrue(view.isOpened());
            assertTrue((String) s[1], PrefsManager.getInstance().getBoolean((String) s[1], false));
            assertTrue((String) s[1], ((BooleanSupplier) s[2]).getAsBoolean());
            // These switches show the restart toast both when turned on and when turned off.
            assertEquals("重启app生效", ShadowToast.getTextOfLatestToast());
            view.performClick();
            assertFalse(view.isOpened());
            assertFalse((String) s[1], PrefsManager.getInstance().getBoolean((String) s[1], true));
            assertFalse((String) s[1], ((BooleanSupplier) s[2]).getAsBoolean());
            assertEquals("重启app生效", ShadowToast.getTextOfLatestToast());
        }

        // The toast is cleared so the null check below sees only what the debug switch shows.
        ShadowToast.reset();
        SwitchView debug = screen.findViewById(R.id.switch_debug);
        debug.performClick();
        assertTrue(PrefsManager.getInstance().getBoolean("debug_mode", false));
        // The debug switch sets all four flags together and shows no toast when turned on; turning
        // it off shows 已关闭.
        assertTrue(IfConfig.debugMode && DebugLog.isDebug && Log2.isDebug() && IpConfig.enabled);
        assertNull(ShadowToast.getTextOfLatestToast());
        debug.performClick();
        assertFalse(PrefsManager.getInstance().getBoolean("debug_mode", true));
        assertFalse(IfConfig.debugMode || DebugLog.isDebug || Log2.isDebug() || IpConfig.enabled);
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());

        PrefsManager.getInstance().putString("bobo_game_reward_video_ad", "set");
        SwitchView global = screen.findViewById(R.id.switch_global);
        // The switch is forced closed first, so the click turns it on whatever state it opened in.
        global.setOpened(false);
        global.performClick();
        // Turning global on stores an empty string under this key and warns that it lasts only for
        // this launch.
        assertEquals("", PrefsManager.getInstance().getString("bobo_game_reward_video_ad", null));
        assertEquals("注意：仅对本次启动生效", ShadowToast.getTextOfLatestToast());
        global.performClick();
        assertFalse(global.isOpened());
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        // Once turned off, it stays off on a freshly started screen.
        assertFalse(((SwitchView) start().findViewById(R.id.switch_global)).isOpened());
    }

    @Test
    public void udidResetRevertAndItsLabel() {
        String original = DeviceUtil.getUdid(app);
        Activity screen = start();
        // Reset gives a new UDID and labels it as random.
        screen.findViewById(R.id.reset_uuid_tx).performClick();
        String random = DeviceUtil.getUdid(app);
        assertNotEquals(original, random);
        assertEquals("设备UDID（随机）: " + random, text(screen, R.id.deviceid_txt));

        screen.findViewById(R.id.revert_uuid_tx).performClick();
        assertEquals("设备UDID（原始）: " + original, text(screen, R.id.deviceid_txt));
        // Revert restores the original UDID, keeps it under the back-up key, and a new screen
        // still labels it original.
        assertEquals(original, PrefsManager.getInstance().getString("engineer_mode_back_up_uuid", null));
        assertEquals("设备UDID（原始）: " + original, text(start(), R.id.deviceid_txt));

        // A UDID randomised outside this screen is labelled random when the screen next opens.
        DeviceUtil.randomizeUdid(app);
        assertEquals("设备UDID（随机）: " + DeviceUtil.getUdid(app), text(start(), R.id.deviceid_txt));
    }

    @Test
    public void copyEntriesFillTheClipboard() throws Exception {
        Activity screen = start();
        screen.findViewById(R.id.deviceid_txt).performClick();
        assertEquals(text(screen, R.id.deviceid_txt), clipboard());
        assertEquals("复制成功,可以去粘贴了", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.md5_txt).performClick();
        assertEquals(text(screen, R.id.md5_txt), clipboard());

        // The device_id copied for testing is read from ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        screen.findViewById(R.id.id_setting_umeng_test).performClick();
        JSONObject info = new JSONObject(clipboard());
        assertEquals("a1b2c3", info.getString("device_id"));
        assertEquals(com.umeng.commonsdk.UMConfigure.getTestDeviceInfo(app)[1], info.getString("mac"));

        // Clicking this entry throws IllegalStateException when run under this test host.
        assertThrows(IllegalStateException.class, () -> screen.findViewById(R.id.id_setting_umeng).performClick());
    }

    @Test
    public void rewardEntryShowsTheAdForTheTypedId() {
        Activity screen = start();
        EditText field = screen.findViewById(R.id.enginnner_reward_show_edittxt);
        // Id 0 has no ad, so no dialog appears. Id 5 shows one, and an empty field only asks for
        // an id.
        field.setText("0");
        screen.findViewById(R.id.id_setting_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        field.setText("5");
        screen.findViewById(R.id.id_setting_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        field.setText("");
        screen.findViewById(R.id.id_setting_reward).performClick();
        assertEquals("请输入广告位ID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageButtonsOpenTheirPages() {
        Activity screen = start();
        int[] buttons = {R.id.id_setting_lottery, R.id.id_setting_wallet, R.id.id_setting_wx_wallet};
        // Only the endings of the URLs are checked, so the host part may vary.
        String[] pages = {"/game/pintu/turntablev2.html", "/game/pintu/wallet.html", "/game/zlzq/withdraw/index.html"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getStringExtra(WebPage.EXTRA_URL).endsWith(pages[i]));
        }
    }

    @Test
    public void downloadEventsShowOnTheStatusLine() {
        Activity screen = start();
        DownloadItem task = new DownloadItem();
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.onWaiting(task);
        assertEquals("等待中", text(screen, R.id.id_setting_downloadInfo));
        downloads.onStart(task);
        assertEquals("开始", text(screen, R.id.id_setting_downloadInfo));
        downloads.onProgress(task, 512, 2048);
        // 512 of 2048 bytes is 25, shown in brackets before the percent sign.
        assertEquals("下载中 (25)%", text(screen, R.id.id_setting_downloadInfo));
        downloads.onError(task, 7);
        assertEquals("下载出错 7", text(screen, R.id.id_setting_downloadInfo));
        downloads.onComplete(task);
        assertEquals("下载完成", text(screen, R.id.id_setting_downloadInfo));

        // After destroy the screen no longer follows download events, so the last text stays.
        controller.pause().stop().destroy();
        downloads.onStart(task);
        assertEquals("下载完成", text(screen, R.id.id_setting_downloadInfo));
    }
}
