/*
 * Reads the package's launch intent from the package manager and starts the splash with it. It
 * then advances the main looper by 3 s and starts whatever activity the splash asked for, using
 * that activity's own intent, so the screen captured is the one that stored state leads to. That
 * screen's decor view is walked for visible text and drawn into a bitmap sized by the class
 * qualifiers.
 */
package com.fendeno.emilocker.retailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user would, under Robolectric: the manifest's launcher, the splash's delay,
 * then the screen that follows, whose texts are printed and whose picture is written to
 * target/screenshot.png. Run by the README's start command, not by the test command.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage gives the MAIN/LAUNCHER intent, so the splash starts as it
        // would from the home screen.
        Activity splash = start(SplashActivity.class, launch);
        System.out.println("Splash: " + text(splash, R.id.txtVersion));
        // Three seconds covers the splash delay, which StartAndLoginTest places after 2.9 s and by
        // 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = next(splash);
        // The class is loaded by the name in the next intent's component. If the splash started
        // nothing, next is null and this line throws.
        Activity screen = start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        await(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // At 360 by 640 dp and xhdpi's factor of 2, the bitmap is 720 by 1280 pixels when the
        // decor fills the display. ARGB_8888 keeps full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Prints depth first, in child order. A view that is not VISIBLE is skipped along with its
     * whole subtree, so a GONE or INVISIBLE container hides all its children's text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An EditText with no text prints its hint instead, so empty fields still show what
            // they ask for; other TextViews print only their text.
            CharSequence shown = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
