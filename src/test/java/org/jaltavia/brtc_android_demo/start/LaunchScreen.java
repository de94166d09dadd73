/*
 * Resolves which activity to start, builds it through Robolectric's full lifecycle and drains the
 * main looper so the window is laid out. The decor view is then walked depth first, printing one
 * line per view. It is also drawn into a white ARGB bitmap, which is saved as a PNG named after
 * the activity class. Native graphics mode is what makes this drawing produce real pixels.
 */
package org.jaltavia.brtc_android_demo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's default includes don't match it): {@link StartApp} runs it to "start" the app.
 * Launches the launcher activity (or -Dstart.activity=fully.qualified.Name), prints its window's view tree
 * and writes a PNG of the window to -Dstart.png (default target/screenshots).
 * -Dstart.qualifiers=w411dp-h891dp-xxhdpi picks a device configuration (default: Robolectric's 320x470 mdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers", "");
        // Qualifiers must be set before the activity is built, so its resources and window size
        // follow them. An empty property keeps the defaults.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        // With no name given, the class comes from the launcher intent in the manifest. Otherwise
        // an explicit intent is made for the named class.
        if (name.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            intent = pm.getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent().setClassName(context, name);
        }
        // Class.forName throws if the name matches no class, and the unchecked cast holds only for
        // Activity subclasses.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs tasks still queued on the main looper, such as posted layout work, before any size
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("started " + name + " title=\"" + activity.getTitle() + "\" window="
                + decor.getWidth() + "x" + decor.getHeight() + "px density="
                + activity.getResources().getDisplayMetrics().density);
        dump(decor, 0);

        File dir = new File(System.getProperty("start.png", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        // The bitmap takes the decor view's size in pixels. createBitmap rejects a zero width or
        // height, so a window that was never laid out fails here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled white first, so areas the views leave transparent come out white.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
    }

    /**
     * Prints one line per view, indented two spaces per level, depth first, with left and top
     * relative to the parent. For example, a TextView with id title and text Hi, one level deep at
     * 0,48 and sized 320 by 40, prints as   TextView #title "Hi" [0,48 320x40].
     */
    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        // Visible views get no flag, and all others print GONE or INVISIBLE.
        if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
