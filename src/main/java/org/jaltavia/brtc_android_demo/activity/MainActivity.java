/*
 * Home screen that seeds the shared "brtc_config" preferences with default publish, stream and
 * debug-overlay settings on first run, then routes taps to the meeting entry and settings screens.
 * onCreate writes the defaults only while "is_init" is missing or false, so later launches keep
 * whatever the settings screen stored. onResume sends the user to LoginActivity and finishes this
 * screen whenever no "Ulogin" value is stored. In test app mode, a long press on the mode label
 * opens an environment dialog that is handed the same preferences editor.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.brtcui.utils.Constants;

import app.ui.listener.EnvironmentDialogLongClickListener;
import base.util.config.AppConfig;

import org.jaltavia.brtc_android_demo.R;

public class MainActivity extends AppCompatActivity {

    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices skip it and
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_main);

        TextView mode = findViewById(R.id.tv_calling_mode);
        mode.setText(getString(R.string.main_NvM));

        // The file name and mode must match SettingActivity and onResume, since all three read and
        // write the same keys.
        SharedPreferences preferences = getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        // A missing key reads as false, so the block below runs on first launch and then never
        // again once "is_init" is saved as true.
        boolean isInit = preferences.getBoolean("is_init", false);
        if (!isInit) {
            preferenceEditor.putBoolean("is_init", true);
            preferenceEditor.putBoolean("publish_audio", true);
            preferenceEditor.putBoolean("publish_video", true);
            // 0 is the first entry of SettingActivity's mirror list, the same value as its
            // DEFAULT_MODE.
            preferenceEditor.putInt("local_mirror_type", 0);
            preferenceEditor.putBoolean("publish_dual_stream", false);
            preferenceEditor.putBoolean("receive_dual_stream", false);
            preferenceEditor.putBoolean("is_debug", false);
            // 主流默认配置
            int[] normalConfig = Constants.DEFAULT_NORMAL_CONFIG;
            // The config arrays are read as width, height, frame rate and bit rate, the same index
            // order SettingActivity uses for its fallbacks.
            preferenceEditor.putInt("resolution_width", normalConfig[0]);
            preferenceEditor.putInt("resolution_height", normalConfig[1]);
            preferenceEditor.putInt("fps", normalConfig[2]);
            preferenceEditor.putInt("bit_rate", normalConfig[3]);
            // 小流默认配置
            int[] smallConfig = Constants.DEFAULT_SMALL_CONFIG;
            preferenceEditor.putInt("small_resolution_width", smallConfig[0]);
            preferenceEditor.putInt("small_resolution_height", smallConfig[1]);
            preferenceEditor.putInt("small_fps", smallConfig[2]);
            preferenceEditor.putInt("small_bit_rate", smallConfig[3]);
            // 默认调试参数
            preferenceEditor.putBoolean("debug_videoResolution", true);
            preferenceEditor.putBoolean("debug_fps", true);
            preferenceEditor.putBoolean("debug_upLoss", true);
            preferenceEditor.putBoolean("debug_downLoss", true);
            preferenceEditor.putBoolean("debug_rtt", true);
            preferenceEditor.putBoolean("debug_videoBitrate", true);
            preferenceEditor.putBoolean("debug_audioBitrate", false);
            preferenceEditor.putBoolean("debug_audioSampleRate", false);
            preferenceEditor.putBoolean("debug_streamType", false);
            preferenceEditor.putBoolean("debug_jitterBufferDelay", false);
            preferenceEditor.putBoolean("debug_cpu", false);
            preferenceEditor.putBoolean("debug_receivedBytes", true);
            preferenceEditor.putBoolean("debug_sentBytes", true);
        }
        // apply() saves asynchronously and runs even when nothing was put; the editor stays usable
        // and is passed to the long-click listener below.
        preferenceEditor.apply();
        // 测试版可修改环境参数
        if (AppConfig.getValue(this, "appMode").equals("test")) {
            mode.setOnLongClickListener(new EnvironmentDialogLongClickListener(this, preferenceEditor));
        }
    }

    // 首页按钮点击
    public void click(View v) {
        Intent intent = null;
        // Views whose ids are not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_start: // 开始会议
                intent = new Intent(getApplicationContext(), EnterInitActivity.class);
                // The extra tells EnterInitActivity to start a new room (false) or join an
                // existing one (true).
                intent.putExtra("is_join_room", false);
                startActivity(intent);
                break;
            case R.id.iv_join: // 加入会议
                intent = new Intent(getApplicationContext(), EnterInitActivity.class);
                intent.putExtra("is_join_room", true);
                startActivity(intent);
                break;
            case R.id.iv_config: // 配置
                intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断用户是否登录
        if ("".equals(getSharedPreferences("brtc_config", Context.MODE_PRIVATE).getString("Ulogin", ""))) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
