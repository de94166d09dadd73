/*
 * Builds the settings list from the "brtc_config" preferences as SettingItemModel rows, shown by a
 * SettingAdapter in a vertical RecyclerView. Each row gets a listener that is handed this
 * activity. The mirror, frame-rate and resolution pickers are AlertDialogs built once in onCreate
 * and kept in public fields, with separate main-stream and small-stream copies, along with the
 * shared preferences and editor, for those listeners to use. The three small-stream rows are
 * marked valid only when dual-stream publishing is on. onDestroy releases the adapter and
 * dismisses each dialog.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.utils.Constants;
import com.baijiayun.brtcui.widget.setting.SettingAdapter;
import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import app.ui.listener.MirrorTypeClickListener;
import app.ui.listener.ResolutionClickListener;
import app.ui.listener.FpsClickListener;
import app.ui.listener.BitRateInputListener;
import app.ui.listener.SmallResolutionArrowListener;
import app.ui.listener.SmallFpsArrowListener;
import app.ui.listener.SmallBitRateInputListener;
import app.ui.listener.AppVersionArrowListener;
import app.ui.listener.LogoutArrowListener;
import app.ui.listener.PublishAudioCheckListener;
import app.ui.listener.PublishVideoCheckListener;
import app.ui.listener.MirrorArrowListener;
import app.ui.listener.PublishDualStreamListener;
import app.ui.listener.ReceiveDualStreamListener;
import app.ui.listener.DebugSwitchListener;
import app.ui.listener.DebugConfigArrowListener;
import app.ui.listener.MainResolutionArrowListener;
import app.ui.listener.MainFpsArrowListener;
import app.ui.listener.FinishClickListener;

import java.util.ArrayList;
import java.util.List;

import org.jaltavia.brtc_android_demo.R;

public class SettingActivity extends AppCompatActivity {

    /**
     * Rows appear in the order they are added in onCreate. The list is handed to the adapter only
     * after all rows have been added.
     */
    public final List<SettingItemModel> items = new ArrayList<>();

    public SharedPreferences               preferences;
    /**
     * One editor is created in onCreate and shared by every listener that receives this activity.
     */
    public SharedPreferences.Editor        preferencesEditor;
    public SettingAdapter adapter;

    public AlertDialog frameRateDialog;
    public AlertDialog resolutionDialog;
    public AlertDialog smallFrameRateDialog;
    public AlertDialog smallResolutionDialog;

    /**
     * The array index is the stored "local_mirror_type" value, so 0 means mirroring is off,
     * matching DEFAULT_MODE.
     */
    public final String[] mirrorModes = new String[]{"关闭镜像", "水平镜像", "垂直镜像", "水平垂直镜像"};
    public AlertDialog mirrorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_setting);

        preferences = getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        RecyclerView settingItemContainer = findViewById(R.id.activity_setting_item_container);

        // Each fallback here matches the value MainActivity seeds on first launch, so rows read
        // the same even if a key was never written.
        boolean isDefaultOpenAudio = preferences.getBoolean("publish_audio", true);
        items.add(new SettingItemModel(0,
                "进入房间时打开麦克风", "", isDefaultOpenAudio, new PublishAudioCheckListener(this)));

        boolean isDefaultOpenVideo = preferences.getBoolean("publish_video", true);
        items.add(new SettingItemModel(0,
                "进入房间时打开摄像头", "", isDefaultOpenVideo, new PublishVideoCheckListener(this)));

        // The stored value is clamped into the array range before indexing. For example, 7 becomes
        // min(3, max(0, 7)) = 3, the last entry, and -1 becomes 0.
        int defaultMirror = preferences.getInt("local_mirror_type", DEFAULT_MODE);
        SettingItemModel mirrorItem = new SettingItemModel(0,
                "本地镜像", "", mirrorModes[Math.min(mirrorModes.length - 1, Math.max(0, defaultMirror))],
                new MirrorArrowListener(this));
        items.add(mirrorItem);
        AlertDialog.Builder mirrorBuilder = new AlertDialog.Builder(this);
        mirrorBuilder.setTitle("本地镜像");
        // The click listener receives mirrorItem so it can update the text that row shows after a
        // choice.
        mirrorBuilder.setItems(mirrorModes, new MirrorTypeClickListener(this, mirrorItem));
        mirrorDialog = mirrorBuilder.create();

        boolean isDefaultOpenPushSmall = preferences.getBoolean("publish_dual_stream", false);
        items.add(new SettingItemModel(0, "开启推大小流", "",
                isDefaultOpenPushSmall, new PublishDualStreamListener(this)));

        boolean isDefaultOpenSubSmall = preferences.getBoolean("receive_dual_stream", false);
        items.add(new SettingItemModel(0, "开启拉小流", "",
                isDefaultOpenSubSmall, new ReceiveDualStreamListener(this)));

        boolean isDebugOpen = preferences.getBoolean("is_debug", false);
        items.add(new SettingItemModel(1, "调试模式", "",
                isDebugOpen, new DebugSwitchListener(this)));

        items.add(new SettingItemModel(1, "调试模式参数设置", "", "",
                new DebugConfigArrowListener(this)));

        int[] normalConfig = Constants.DEFAULT_NORMAL_CONFIG;
        // Width and height are joined as "w*h", for example 640 and 360 give "640*360", the same
        // format as the resolution dialog's options.
        String defResolution = preferences.getInt("resolution_width", normalConfig[0]) + "*"
                + preferences.getInt("resolution_height", normalConfig[1]);
        SettingItemModel resolutionItem = new SettingItemModel(
                1, "分辨率", "", defResolution, new MainResolutionArrowListener(this));
        items.add(resolutionItem);
        // The dialog is built after its row exists because its listener is bound to that row.
        // Passing false stores it in resolutionDialog.
        createResolutionDialog(resolutionItem, false);

        int defFps = preferences.getInt("fps", normalConfig[2]);
        SettingItemModel frameRateItem = new SettingItemModel(1, "帧率", "", String.valueOf(defFps),
                new MainFpsArrowListener(this));
        items.add(frameRateItem);
        createFrameRateDialog(frameRateItem, false);

        int defBitRate = preferences.getInt("bit_rate", normalConfig[3]);
        SettingItemModel bitRateInputItem = new SettingItemModel(
                1, "码率", "", String.valueOf(defBitRate), "单位：kbps", new BitRateInputListener(this));
        items.add(bitRateInputItem);

        int[] smallConfig = Constants.DEFAULT_SMALL_CONFIG;
        String defSmallResolution = preferences.getInt("small_resolution_width", smallConfig[0]) + "*"
                + preferences.getInt("small_resolution_height", smallConfig[1]);
        SettingItemModel smallResolutionItem = new SettingItemModel(
                1, "小流分辨率", "", defSmallResolution, new SmallResolutionArrowListener(this));
        // The small-stream rows take their valid state from the dual-stream publishing flag read
        // above, so they start disabled when it is off.
        smallResolutionItem.setValid(isDefaultOpenPushSmall);
        items.add(smallResolutionItem);
        // Passing true stores this dialog in smallResolutionDialog, leaving the main-stream dialog
        // untouched.
        createResolutionDialog(smallResolutionItem, true);
        int defSmallFps = preferences.getInt("small_fps", smallConfig[2]);
        SettingItemModel smallFrameRateItem = new SettingItemModel(1, "小流帧率", "", String.valueOf(defSmallFps),
                new SmallFpsArrowListener(this));
        smallFrameRateItem.setValid(isDefaultOpenPushSmall);
        items.add(smallFrameRateItem);
        createFrameRateDialog(smallFrameRateItem, true);

        int defSmallBitRate = preferences.getInt("small_bit_rate", smallConfig[3]);
        SettingItemModel smallBitRateInputItem = new SettingItemModel(
                1, "小流码率", "", String.valueOf(defSmallBitRate), "单位：kbps", new SmallBitRateInputListener(this));
        smallBitRateInputItem.setValid(isDefaultOpenPushSmall);
        items.add(smallBitRateInputItem);

        items.add(new SettingItemModel(2, "版本号", "", "",
                new AppVersionArrowListener(this)));

        items.add(new SettingItemModel(3, "退出登录", "",
                new LogoutArrowListener(this)));

        adapter = new SettingAdapter(items);
        settingItemContainer.setAdapter(adapter);
        // A vertical, non-reversed LinearLayoutManager lists the rows top to bottom in list order.
        settingItemContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        findViewById(R.id.iv_back).setOnClickListener(new FinishClickListener(this));
    }

    /**
     * 创建视频帧率弹窗
     *
     * @param item      改变帧率的 item
     * @param isForSmall 是否为小流配置
     */
    public final void createFrameRateDialog(SettingItemModel item, boolean isForSmall) {
        // FpsClickListener receives the same array, so the position of the chosen entry maps back
        // to one of these three frame rates.
        final String[] data = new String[]{"15", "20", "30"};
        AlertDialog.Builder frameRateBuilder = new AlertDialog.Builder(this);
        String title = isForSmall ? "小流帧率" : "帧率";
        frameRateBuilder.setTitle(title);
        frameRateBuilder.setItems(
                data,
                new FpsClickListener(this, data, item, isForSmall)
        );
        // isForSmall picks which field holds the dialog. Calling this again for the same stream
        // replaces the stored dialog without dismissing the old one.
        if (isForSmall) smallFrameRateDialog = frameRateBuilder.create();
        else frameRateDialog = frameRateBuilder.create();
    }

    /**
     * 创建视频分辨率弹窗
     *
     * @param item         改变分辨率的 item
     * @param isForSmall 是否为小流配置
     */
    public final void createResolutionDialog(SettingItemModel item, boolean isForSmall) {
        // Six width*height options, from 160*120 up to 1280*720, each written in the same "w*h"
        // form the rows display.
        final String[] resolution = new String[]{"160*120", "320*180", "320*240", "640*360", "640*480", "1280*720"};
        AlertDialog.Builder resolutionBuilder = new AlertDialog.Builder(this);
        String title = isForSmall ? "小流分辨率" : "分辨率";
        // The listener receives the options array, the row and the stream flag, so one listener
        // class serves both the main-stream and small-stream pickers.
        resolutionBuilder.setItems(resolution, new ResolutionClickListener(this, resolution, item, isForSmall));
        resolutionBuilder.setTitle(title);
        if (isForSmall) smallResolutionDialog = resolutionBuilder.create();
        else resolutionDialog = resolutionBuilder.create();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // All five dialogs are created in onCreate, so they are non-null here. Each is dismissed
        // before being dropped so none stays attached to the destroyed window.
        adapter.destroy();
        // The adapter is released and its reference cleared before the dialogs are dismissed.
        adapter = null;
        frameRateDialog.dismiss();
        frameRateDialog = null;
        resolutionDialog.dismiss();
        resolutionDialog = null;
        smallFrameRateDialog.dismiss();
        smallFrameRateDialog = null;
        smallResolutionDialog.dismiss();
        smallResolutionDialog = null;
        mirrorDialog.dismiss();
        mirrorDialog = null;
    }

    // 默认镜像类型：关闭镜像
    public static final int DEFAULT_MODE = 0;
}
