/*
 * Fills one text view in onCreate with the package's versionName and the version string the BRTC
 * singleton reports, each after its own Chinese label; the back icon's click handler closes the
 * screen.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.sdk.BRTC;

/**
 * Shows the app's version and the RTC SDK's.
 */
public class AppVersionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager can't find this app's own package, the version part is left
            // blank instead of the screen failing.
            version = "";
        }
        ((TextView) findViewById(R.id.tv_app_version)).setText("版本号：" + version
                + "\nSDK版本号：" + BRTC.sharedInstance(getApplicationContext()).getSDKVersion());
    }

    public void click(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
