/*
 * Lets the app be run from a plain command line. main forwards its arguments as a space-joined
 * system property, runs this class as a JUnit test so Robolectric builds the Android environment,
 * prints any failure traces and exits with 0 or 1. The test finds the launcher activity through
 * the package manager, fully launches it and reports, for each named press, what it transmits.
 */
package com.jalvevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.IConsumerIrService;
import android.view.View;
import android.widget.TextView;

import device.IrEmitter;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part for starting the app, Robolectric playing the phone: starts the launcher
 * activity, presses the buttons whose tags are the arguments, prints what the IR emitter sends and
 * saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnitCore.runClasses passes no arguments to the test, so the tags travel through a
        // system property that the test reads back.
        System.setProperty("start.tags", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        IrEmitter emitter = new IrEmitter();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the package's launch intent rather than a fixed name. asSubclass
        // throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Remote: " + ((TextView) activity.findViewById(R.id.remoteText)).getText());
        for (String tag : System.getProperty("start.tags", "").split("\\s+")) {
            // With no arguments the property is empty and split yields one empty tag, which this
            // skips.
            if (tag.isEmpty()) {
                continue;
            }
            // Counting the patterns before the click tells whether this press transmitted. If it
            // sent several, only the first is printed.
            int sent = emitter.patterns.size();
            // An unknown tag finds no view, so the click throws, and main reports that as a
            // failure with exit status 1.
            screen.findViewWithTag(tag).performClick();
            System.out.println(tag + ": " + (sent == emitter.patterns.size() ? "nothing sent"
                    : emitter.frequencies.get(sent) + " Hz " + Arrays.toString(emitter.patterns.get(sent))));
        }
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw render
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
