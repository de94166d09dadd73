/*
 * In-room settings screen for the local mirror mode, a dual-stream switch, a debug-mode switch and
 * an entry that opens SetDebugConfigActivity, all stored in the "brtc_config" preferences file.
 * initView reads the stored values, builds the models list, creates the mirror dialog bound to the
 * mirror row and then attaches the adapter. The dialog callback and the row listeners share the
 * models list, the adapter and the editor held in fields. The mirror choice is saved as an index
 * into mirrorTypeItems under "local_mirror_type", and the switches are saved as booleans.
 */
package com.baijiayun.brtcui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.widget.setting.SettingAdapter;
import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import app.calling.ui.handlers.FinishInRoomClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SetInRoomActivity extends AppCompatActivity {

    //本地镜像设置选择弹窗
    private AlertDialog mirrorTypeDialog;
    /**
     * Each entry's array index is the integer stored under "local_mirror_type", from 0 to 3, and 0
     * is also the default. Reordering these entries would change what already-saved values mean.
     */
    private final String[] mirrorTypeItems = new String[]{
            "关闭镜像",
            "水平镜像",
            "垂直镜像",
            "水平垂直镜像"
    };

    /**
     * Shared with the dialog callback, which pushes the edited models list back into it.
     */
    private SettingAdapter settingAdapter;
    private List<SettingItemModel> models;
    private SharedPreferences.Editor editor;

    //初始化镜像设置弹窗的数据
    private void initMirrorTypeDialog(final SettingItemModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("本地镜像");
        // which is the index of the tapped item, from 0 to 3. The callback changes the mirror
        // model in place, passes the same models list to setModels so the row shows the new text,
        // and then stores the index.
        builder.setItems(mirrorTypeItems, (dialog, which) -> {
            //设置设置项的文本
            model.operateText = mirrorTypeItems[which];
            //通知adapter数据更新刷新显示
            settingAdapter.setModels(models);
            //保存数据
            editor.putInt("local_mirror_type", which);
            editor.apply();
        });
        // Built once per initView and reused; the mirror row's arrow click shows it.
        mirrorTypeDialog = builder.create();
    }

    //初始化界面
    private void initView() {
        //加载存储的数据
        SharedPreferences sharedPreferences = getSharedPreferences("brtc_config", MODE_PRIVATE);
        editor = sharedPreferences.edit();


        findViewById(R.id.iv_back).setOnClickListener(new FinishInRoomClickListener(SetInRoomActivity.this));


        RecyclerView rvContainer = findViewById(R.id.setting_room_item_container);
        models = new ArrayList<>();

        //本地镜像
        int mirrorType = sharedPreferences.getInt("local_mirror_type", 0);
        // The stored index is clamped before use as an array index. A stored 7 gives min(3, max(0,
        // 7)) = 3, the last item, and a stored -2 gives 0.
        final SettingItemModel mirrorModel = new SettingItemModel(0,
                "本地镜像", "",
                //控制 mirrorType 的值在mirrorTypeItems数组大小的范围内
                mirrorTypeItems[Math.min(mirrorTypeItems.length - 1, Math.max(0, mirrorType))], new SettingItemModel.SettingItemSimpleEventListener() {
            // mirrorTypeDialog is assigned by initMirrorTypeDialog right after this row is built,
            // before the list can be shown. The isShowing check stops repeated taps from showing
            // the dialog again.
            @Override
            public void onArrowClick() {
                //弹出设置弹窗
                if (!mirrorTypeDialog.isShowing()) mirrorTypeDialog.show();
            }
        });
        models.add(mirrorModel);
        // Must follow mirrorModel's creation because the dialog writes its chosen text into that
        // model.
        initMirrorTypeDialog(mirrorModel);

        //开启拉小流
        boolean receiveDualStream = sharedPreferences.getBoolean("receive_dual_stream", false);
        // Starts from the stored "receive_dual_stream" value, or false if none is stored; each
        // toggle is saved at once.
        models.add(new SettingItemModel(0, "开启拉小流", "",
                receiveDualStream,
                new SettingItemModel.SettingItemSimpleEventListener() {
                    @Override
                    public void onCheckedChange(boolean checked) {
                        editor.putBoolean("receive_dual_stream", checked);
                        editor.apply();
                    }
                }));

        //调试模式
        boolean isDebug = sharedPreferences.getBoolean("is_debug", false);
        // Starts from "is_debug", defaulting to false; the parameters row below opens the screen
        // that holds the per-statistic debug switches.
        models.add(new SettingItemModel(1, "调试模式", "",
                isDebug,
                new SettingItemModel.SettingItemSimpleEventListener() {
                    @Override
                    public void onCheckedChange(boolean checked) {
                        editor.putBoolean("is_debug", checked);
                        editor.apply();
                    }
                }));

        //调试模式参数设置
        models.add(new SettingItemModel(1, "调试模式参数设置", "", "",
                new SettingItemModel.SettingItemSimpleEventListener() {
                    @Override
                    public void onArrowClick() {
                        // SetDebugConfigActivity writes into the same "brtc_config" file with
                        // "debug_" keys.
                        startActivity(new Intent(getApplicationContext(), SetDebugConfigActivity.class));
                    }
                }));

        //设置适配器
        settingAdapter = new SettingAdapter(models);
        rvContainer.setAdapter(settingAdapter);
        rvContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏使用浅色模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_setting_room);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // settingAdapter is non-null here only because initView ran in onCreate.
        settingAdapter.destroy();
        settingAdapter = null;
    }
}
