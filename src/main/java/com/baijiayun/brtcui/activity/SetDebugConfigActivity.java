/*
 * Shows a vertical list of switches, one per debug statistic, and saves each switch as a boolean
 * in the "brtc_config" preferences file. onCreate sets the status bar style, inflates the layout
 * and calls initView. initView turns each DebugDataModel into a SettingItemModel whose starting
 * state is the stored value, or the entry's default if nothing is stored. Each switch's listener
 * writes back through the shared editor under that entry's key, so the next opening of the screen
 * shows the last choice. onDestroy releases the adapter that initView created.
 */
package com.baijiayun.brtcui.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.widget.setting.SettingAdapter;
import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import app.calling.ui.handlers.FinishDebugConfigClickListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SetDebugConfigActivity extends AppCompatActivity {
    /**
     * Created in initView and released in onDestroy, so onDestroy relies on initView having run.
     */
    private SettingAdapter adapter;
    /**
     * One editor serves every switch listener; each toggle puts a single key and applies it on its
     * own.
     */
    private SharedPreferences.Editor editor;




    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new FinishDebugConfigClickListener(SetDebugConfigActivity.this));


        // Each row gives the two texts passed to SettingItemModel, the preference key and the
        // default; the array order is the list order. Of the 13 entries, nine default to on and
        // four default to off.
        final DebugDataModel[] dataModels = {
                new DebugDataModel("videoResolution", "视频分辨率", "debug_videoResolution", true),
                new DebugDataModel("FPS", "接收帧率（fps）", "debug_fps", true),
                new DebugDataModel("upLoss", "上行丢包率", "debug_upLoss", true),
                new DebugDataModel("downLoss", "下行丢包率", "debug_downLoss", true),
                new DebugDataModel("rtt", "延迟（ms）", "debug_rtt", true),
                new DebugDataModel("videoBitrate", "视频发送码率（Kbps）", "debug_videoBitrate", true),
                new DebugDataModel("audioBitrate", "音频发送码率（Kbps）", "debug_audioBitrate", true),
                new DebugDataModel("audioSampleRate", "音频采样率（Hz）", "debug_audioSampleRate", false),
                new DebugDataModel("streamType", "流类型（大画面、小画面）", "debug_streamType", false),
                new DebugDataModel("jitterBufferDelay", "播放时延（ms）", "debug_jitterBufferDelay", false),
                new DebugDataModel("CPU", "CPU使用率", "debug_cpu", false),
                new DebugDataModel("receivedBytes", "总接收字节数", "debug_receivedBytes", true),
                new DebugDataModel("sentBytes", "总发送字节数", "debug_sentBytes", true),
        };

        // SetInRoomActivity uses the same file, and this screen's keys all carry a "debug_"
        // prefix.
        SharedPreferences sharedPreferences = getSharedPreferences("brtc_config", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        List<SettingItemModel> settingModels = new ArrayList<>();
        for (final DebugDataModel dataModel : dataModels) {
            // Example: if "debug_cpu" was never written, the CPU row starts off from its false
            // default; after the user turns it on, getBoolean returns true the next time this
            // screen opens.
            settingModels.add(new SettingItemModel(0,
                    dataModel.mainText,
                    dataModel.assistantText,
                    sharedPreferences.getBoolean(dataModel.spKey, dataModel.defaultValue),
                    new SettingItemModel.SettingItemSimpleEventListener() {
                        @Override
                        public void onCheckedChange(boolean checked) {
                            // dataModel is a final per-iteration variable, so each listener
                            // captures its own entry and writes only its own key.
                            editor.putBoolean(dataModel.spKey, checked);
                            editor.apply();
                        }
                    }));
        }

        RecyclerView rvContainer = findViewById(R.id.debug_config_item_container);
        adapter = new SettingAdapter(settingModels);
        rvContainer.setAdapter(adapter);
        rvContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version guard;
        // setSystemUiVisibility replaces the whole flag set rather than adding to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Must come before initView, which looks up views from this layout.
        setContentView(R.layout.activity_debug_config);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        adapter.destroy();
        adapter = null;
    }

    /**
     * Plain holder describing one debug switch; the fields are read only while initView builds the
     * list.
     */
    public static class DebugDataModel {
        public String mainText;
        public String assistantText;
        public String spKey;
        public boolean defaultValue;

        public DebugDataModel(String mainText, String assistantText, String spKey, boolean defaultValue) {
            this.mainText = mainText;
            this.assistantText = assistantText;
            this.spKey = spKey;
            this.defaultValue = defaultValue;
        }
    }
}
