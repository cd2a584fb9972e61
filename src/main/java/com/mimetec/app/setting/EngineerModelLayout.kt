/*
 * Builds a developer settings panel: it inflates a layout, registers itself as click and state
 * listener on its buttons and switches, seeds each switch from a stored preference and fills text
 * views with device, signature and SDK details. Switch changes go through toggleToOn and
 * toggleToOff, which write the same preference keys the constructor reads and push the value into
 * IfConfig or the loggers at once. Button clicks copy text to the clipboard, change the device
 * UDID, show an ad or open web pages, and several of them cast the context to Activity. A download
 * listener mirrors DownloadManager events into one text view; it is added in init and removed when
 * the view detaches.
 */
package com.mimetec.app.setting

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.commonview.prompt.PromptHelper
import com.commonview.view.SwitchView
import com.mimetec.app.R
import com.mimetec.app.ad.BbAdSdkController
import com.mimetec.app.ad.outer.BbAdParamsObj
import com.mimetec.app.ad.outer.OuterAdManager
import com.mimetec.app.global.Global
import com.mimetec.app.util.PcidUtil
import com.mimetec.app.webview.WebPage
import com.umeng.commonsdk.UMConfigure
import manager.DownloadManager
import manager.PluginManager
import config.IfConfig
import base.DeviceUtil
import base.DownloadTask
import base.PrefsManager
import devtools.IpConfig
import util.Log2
import download.DownloadItem
import download.DownloadListener
import org.json.JSONObject
import video.yixia.tv.lab.logger.DebugLog
import video.yixia.tv.lab.system.CommonUtils
import java.io.File

/**
 * 设置页面布局
 */
class EngineerModelLayout
    (context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener, SwitchView.OnStateChangedListener {

    // Writes download events reported by DownloadManager into the id_setting_downloadInfo text
    // view; onCancel leaves the text unchanged.
    private val downloadListener = object : DownloadListener {
        override fun onWaiting(task: DownloadItem?) {
            val textView = findViewById<TextView>(R.id.id_setting_downloadInfo)
            textView.text = "等待中"
        }

        override fun onStart(task: DownloadItem?) {
            val textView = findViewById<TextView>(R.id.id_setting_downloadInfo)
            textView.text = "开始"
        }

        override fun onProgress(task: DownloadItem?, downloadSize: Long, totalSize: Long) {
            val textView = findViewById<TextView>(R.id.id_setting_downloadInfo)
            // Long integer division truncates the percentage: 512 of 2048 bytes gives 100*512/2048
            // = 25, shown as "下载中 (25)%". Multiplying before dividing keeps partial progress from
            // truncating to 0.
            textView.text = "下载中 (" + 100 * downloadSize / totalSize + ")%"
        }

        override fun onCancel(task: DownloadItem?) {}
        override fun onError(task: DownloadItem?, errorCode: Int) {
            val textView = findViewById<TextView>(R.id.id_setting_downloadInfo)
            textView.text = "下载出错 $errorCode"
        }

        override fun onComplete(task: DownloadItem?) {
            val textView = findViewById<TextView>(R.id.id_setting_downloadInfo)
            textView.text = "下载完成"
        }
    }

    init {
        // Inflating with a null root and then adding the result makes the layout a child of this
        // LinearLayout, so the findViewById calls below only work after this line.
        addView(LayoutInflater.from(context).inflate(R.layout.enigneer_model_layout, null))

        findViewById<TextView>(R.id.id_setting_umeng).setOnClickListener(this)
        findViewById<TextView>(R.id.id_setting_umeng_test).setOnClickListener(this)
        findViewById<TextView>(R.id.id_setting_reward).setOnClickListener(this)

        findViewById<SwitchView>(R.id.switch_https).setOnStateChangedListener(this)
        findViewById<SwitchView>(R.id.switch_debug).setOnStateChangedListener(this)
        findViewById<SwitchView>(R.id.switch_encryption).setOnStateChangedListener(this)
        findViewById<SwitchView>(R.id.switch_global).setOnStateChangedListener(this)
        findViewById<SwitchView>(R.id.switch_test_env).setOnStateChangedListener(this)

        findViewById<Button>(R.id.id_setting_lottery).setOnClickListener(this)
        findViewById<Button>(R.id.id_setting_wallet).setOnClickListener(this)
        findViewById<Button>(R.id.id_setting_wx_wallet).setOnClickListener(this)

        findViewById<TextView>(R.id.md5_txt).setOnClickListener(this)
        //模拟广告成功
        findViewById<SwitchView>(R.id.switch_jump_reward).setOnStateChangedListener(this)

        findViewById<TextView>(R.id.reset_uuid_tx).setOnClickListener(this)
        findViewById<TextView>(R.id.revert_uuid_tx).setOnClickListener(this)
        // copy
        findViewById<TextView>(R.id.deviceid_txt).setOnClickListener(this)

        //https
        val switch_https = findViewById<SwitchView>(R.id.switch_https)
        // Opened means the "kg_not_use_https" flag is true, so an opened switch stands for https
        // being disabled, matching setHttpsDisabled(true) in toggleToOn.
        switch_https.setOpened(PrefsManager.getInstance().getBoolean("kg_not_use_https", false))

        //debug_mode
        val switch_debug = findViewById<SwitchView>(R.id.switch_debug)
        switch_debug.setOpened(PrefsManager.getInstance().getBoolean("debug_mode", false))

        //encryption
        val switch_encryption = findViewById<SwitchView>(R.id.switch_encryption)
        switch_encryption.setOpened(PrefsManager.getInstance().getBoolean("Net_encryption_toggle", false))

        // test_env
        val switch_test_env = findViewById<SwitchView>(R.id.switch_test_env)
        switch_test_env.setOpened(PrefsManager.getInstance().getBoolean("test_env_switch", false))

        // global
        val global_switch = findViewById<SwitchView>(R.id.switch_global)
        // The switch shows as opened exactly when the stored string is empty. Turning it on writes
        // an empty string and turning it off a non-empty one, so it reads back as it was left.
        global_switch.setOpened(TextUtils.isEmpty(PrefsManager.getInstance().getString("bobo_game_reward_video_ad", "")))

        // jump_reward
        val switch_jump_reward = findViewById<SwitchView>(R.id.switch_jump_reward)
        switch_jump_reward.setOpened(PrefsManager.getInstance().getBoolean("test_jump_reward", false))

        // The file name is appended to the save path with no separator added, and the file is used
        // only for its path string in the info text.
        val path = DownloadTask.getSavePath()
        val file = File(path + "channel.data")
        // Each entry ends with a line break, and the last with three, to set it apart from the
        // plugin version and SDK info appended below.
        val info = " pcid : " + PcidUtil.pcid(context) + " \n " +
                " pcid2 : " + PcidUtil.pcid2(context) + " \n " +
                " pcid for sdcard : " + PcidUtil.pcidForSdcard(context) + " \n " +
                " sdcard : " + file.path + " \n " +
                " px : " + DeviceUtil.getPx() + " \n\n\n"

        val gamePluginVersion = PluginManager.getInstance().getPluginVersion("cha")


        val textView = findViewById<TextView>(R.id.id_setting_sdkversion)
        val bbAdController = BbAdSdkController.getInstance()
        textView.text = info +
                "gamePlugin : " + gamePluginVersion + " \n\n" +
                bbAdController.getSdkInfo()

        // Picks the UDID label from the backup key that revert writes: no backup gives a plain
        // label, a match marks the id 原始, anything else 随机. For example, after a revert stores id
        // A and a later reset yields B, the next panel labels B as 随机.
        val backupUuid = PrefsManager.getInstance().getString("engineer_mode_back_up_uuid", null)
        if (TextUtils.isEmpty(backupUuid)) {
            findViewById<TextView>(R.id.deviceid_txt).text = "设备UDID : " + DeviceUtil.getUdid(getContext())
        } else if (DeviceUtil.getUdid(getContext()) == backupUuid) {
            findViewById<TextView>(R.id.deviceid_txt).text = "设备UDID（原始）: " + DeviceUtil.getUdid(getContext())
        } else {
            findViewById<TextView>(R.id.deviceid_txt).text = "设备UDID（随机）: " + DeviceUtil.getUdid(getContext())
        }

        //MD5
        val md5 = CommonUtils.getSignature(Global.getGlobalContext(), Global.getGlobalContext().packageName)
        // The package name, MD5 signature and SHA1 fingerprint are joined into one label, so a
        // click on md5_txt copies all three at once.
        val sha1 = CommonUtils.getCertificateSHA1Fingerprint(Global.getGlobalContext())
        findViewById<TextView>(R.id.md5_txt).text = Global.getGlobalContext().packageName + " \nMD5 : " + md5 + " \nSHA1 : " + sha1

        // Registration happens once per construction; onDetachedFromWindow removes it, and nothing
        // here adds it back if the view is attached again.
        DownloadManager.getInstance().addListener(downloadListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.id_setting_umeng -> {
                // Throws unconditionally; nothing in this method catches it, so the exception
                // leaves the click handler.
                throw IllegalStateException("only test for umeng")
            }
        //测试 umeng
            R.id.id_setting_umeng_test -> try {

                //Test 模式 获取deviceid 和mac
                val deviceInfo = UMConfigure.getTestDeviceInfo(Global.getGlobalContext())
                val infoDto = JSONObject()
                // Any exception here, such as the returned array holding fewer than two entries,
                // is caught below, and then no clipboard write or prompt happens.
                infoDto.put("device_id", deviceInfo[0])
                infoDto.put("mac", deviceInfo[1])
                CommonUtils.copyWordsToClipboard(context, infoDto.toString())
                PromptHelper.getInstance().show(Global.getGlobalContext(), "复制成功,可以去粘贴了")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.reset_uuid_tx -> {
                //重置uuid
                DeviceUtil.randomizeUdid(context)
                findViewById<TextView>(R.id.deviceid_txt).text = "设备UDID（随机）: " + DeviceUtil.getUdid(getContext())
            }
            R.id.revert_uuid_tx -> {
                //还原uuid
                DeviceUtil.resetUdid()
                findViewById<TextView>(R.id.deviceid_txt).text = "设备UDID（原始）: " + DeviceUtil.getUdid(getContext())
                // Stores the restored id as the backup, so later panels compare against it and
                // label this id 原始 and any later random one 随机.
                PrefsManager.getInstance().putString("engineer_mode_back_up_uuid", DeviceUtil.getUdid(getContext()))
            }
            R.id.deviceid_txt -> {
                //复制deviceid
                CommonUtils.copyWordsToClipboard(context, findViewById<TextView>(R.id.deviceid_txt).text.toString())
                PromptHelper.getInstance().show(context, "复制成功,可以去粘贴了")
            }
            R.id.md5_txt -> {
                CommonUtils.copyWordsToClipboard(context, findViewById<TextView>(R.id.md5_txt).text.toString())
                PromptHelper.getInstance().show(context, "复制成功,可以去粘贴了")
            }
            R.id.id_setting_reward -> {
                val et = findViewById<EditText>(R.id.enginnner_reward_show_edittxt)
                // The field must hold an integer. Empty or non-numeric text only asks for the id.
                val game_id: Int = et.text.toString().toIntOrNull() ?: run {
                    PromptHelper.getInstance().show(context, "请输入广告位ID")
                    return
                }
                // Builds the ad request from the typed id and 1000, with null as the third
                // argument. Showing needs the view's context to be an Activity, otherwise the cast
                // throws ClassCastException.
                val showAdDto = BbAdParamsObj(game_id, 1000)
                OuterAdManager.getInstance().showAd(context as Activity, showAdDto, null)
            }
            // Each of the three web buttons opens a fixed page with the title bar hidden and mode
            // 0, and each also requires an Activity context.
            R.id.id_setting_lottery -> WebPage.Builder(context as Activity)
                    .url("http://203.0.113.10:8888/game/pintu/turntablev2.html")
                    .showTitle(false)
                    .mode(0)
                    .build()
                    .open()
            R.id.id_setting_wallet -> WebPage.Builder(context as Activity)
                    .url("http://203.0.113.10:8888/game/pintu/wallet.html")
                    .showTitle(false)
                    .mode(0)
                    .build()
                    .open()
            R.id.id_setting_wx_wallet -> WebPage.Builder(context as Activity)
                    .url("http://203.0.113.10:8888/game/zlzq/withdraw/index.html")
                    .showTitle(false)
                    .mode(0)
                    .build()
                    .open()
        }

    }

    // Called when a SwitchView turns on. The opened state is set here explicitly, then the
    // preference and the matching runtime flag are written, so the change applies both now and to
    // the next construction. The id checks are separate, but the ids are distinct, so at most one
    // branch runs.
    override fun toggleToOn(view: View?) {
        if (view !is SwitchView) return
        view.setOpened(true)
        if (view.id == R.id.switch_https) {
            PrefsManager.getInstance().putBoolean("kg_not_use_https", true)
            IfConfig.setHttpsDisabled(true)
        }

        if (view.id == R.id.switch_encryption) {
            PrefsManager.getInstance().putBoolean("Net_encryption_toggle", true)
            IfConfig.setEncryption(true)
        }

        // Debug mode sets four logging and config flags together, and the on and off paths keep
        // them in step.
        if (view.id == R.id.switch_debug) {
            PrefsManager.getInstance().putBoolean("debug_mode", true)
            IfConfig.setDebugMode(true)
            DebugLog.setIsDebug(true)
            Log2.setEnabled(true)
            IpConfig.setEnabled(true)
        }

        if (view.id == R.id.switch_test_env) {
            PrefsManager.getInstance().putBoolean("test_env_switch", true)
            IfConfig.setTestEnv(true)
        }

        if (view.id == R.id.switch_jump_reward) {
            PrefsManager.getInstance().putBoolean("test_jump_reward", true)
            IfConfig.setJumpReward(true)
        }


        // Prompt choice: the global switch gets a note that it lasts only for this launch, the
        // debug switch gets no prompt at all, and every other switch asks for a restart.
        if (view.id == R.id.switch_global) {
            PrefsManager.getInstance().putString("bobo_game_reward_video_ad", "")
            PromptHelper.getInstance().show(Global.getGlobalContext(), "注意：仅对本次启动生效")
        } else if (view.id != R.id.switch_debug)
            PromptHelper.getInstance().show(Global.getGlobalContext(), "重启app生效")

    }

    // Mirrors toggleToOn with false values and writes the same keys, so init reads the new state
    // back.
    override fun toggleToOff(view: View?) {
        if (view !is SwitchView) return
        view.setOpened(false)
        if (view.id == R.id.switch_https) {
            PrefsManager.getInstance().putBoolean("kg_not_use_https", false)
            IfConfig.setHttpsDisabled(false)
        }

        if (view.id == R.id.switch_encryption) {
            PrefsManager.getInstance().putBoolean("Net_encryption_toggle", false)
            IfConfig.setEncryption(false)
        }

        if (view.id == R.id.switch_debug) {
            PrefsManager.getInstance().putBoolean("debug_mode", false)
            IfConfig.setDebugMode(false)
            DebugLog.setIsDebug(false)
            Log2.setEnabled(false)
            IpConfig.setEnabled(false)
        }

        if (view.id == R.id.switch_test_env) {
            PrefsManager.getInstance().putBoolean("test_env_switch", false)
            IfConfig.setTestEnv(false)
        }

        if (view.id == R.id.switch_jump_reward) {
            PrefsManager.getInstance().putBoolean("test_jump_reward", false)
            IfConfig.setJumpReward(false)
        }

        // Unlike the other switches, no runtime flag changes here; only the stored string is
        // written.
        if (view.id == R.id.switch_global) {
            PrefsManager.getInstance().putString("bobo_game_reward_video_ad", "off")
        }

        // The global and debug switches, which need no restart, show "已关闭"; every other switch
        // asks for a restart.
        if (view.id == R.id.switch_global || view.id == R.id.switch_debug) {
            PromptHelper.getInstance().show(Global.getGlobalContext(), "已关闭")
        } else
            PromptHelper.getInstance().show(Global.getGlobalContext(), "重启app生效")

    }
}
