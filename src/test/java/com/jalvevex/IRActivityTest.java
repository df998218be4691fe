/*
 * Drives the remote screen under Robolectric against a recording consumer IR service that is
 * registered before each test. The tests check the default remote's look, the first-run notice,
 * the frames each button sends with their LED and vibration feedback, and the pre-KitKat irda
 * path. They also check when the ad screen starts, the options menu with user remotes and
 * vibration settings, the about dialog, Exit and Back. Helpers launch a fully set-up activity,
 * click views by tag, build and pick options menu items, and write remote files to external
 * storage.
 */
package com.jalvevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.IConsumerIrService;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalvevex.utils.AboutDialog;

import device.IrEmitter;
import device.IrdaService;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IRActivityTest {
    /**
     * JUnit makes a new test object for each test, so every test starts with an empty emitter and
     * its i-th transmission sits at index i.
     */
    IrEmitter emitter = new IrEmitter();

    @Before
    public void registerEmitter() {
        // Registered before each launch, so every transmission the activity makes lands in this
        // emitter's lists.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
    }

    /**
     * setup runs create, start and resume, so the first-run notice and the banner are already
     * showing when the activity is returned.
     */
    static IRActivity launch() {
        return Robolectric.buildActivity(IRActivity.class).setup().get();
    }

    static void press(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    static Menu menu(Activity activity) {
        // A PopupMenu anchored to no view is used only for its empty Menu, which the activity
        // fills just as it would fill its options menu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void select(Activity activity, int id) {
        activity.onOptionsItemSelected(menu(activity).findItem(id));
    }

    static ShadowVibrator vibrator() {
        // The shadow records the last pattern, the repeat index and the cancel state, which the
        // feedback assertions read.
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    static void writeRemote(String fileName, String json) throws Exception {
        // This is the remotes folder that getJSONObjectFromFile falls back to when no asset has
        // that name. File names use underscores where the shown name has spaces.
        File remotes = new File(Environment.getExternalStorageDirectory(), "remotes");
        remotes.mkdirs();
        try (FileWriter out = new FileWriter(new File(remotes, fileName))) {
            out.write(json);
        }
    }

    /** The NEC frame in carrier cycles, as the default remote writes it. */
    static int[] necCycles(long code) {
        // A leader mark and space, then 32 bits that are each a 21-cycle mark and a 21- or
        // 64-cycle space, then a closing mark: 2 + 64 + 1 = 67 entries.
        int[] cycles = new int[67];
        cycles[0] = 342;
        cycles[1] = 171;
        for (int bit = 0; bit < 32; bit++) {
            cycles[2 + 2 * bit] = 21;
            // Bits go most significant first. For 0x00F7C03F the first eight spaces are 21 (byte
            // 00), and the ninth is 64, the top bit of F7.
            cycles[3 + 2 * bit] = (code >> (31 - bit) & 1) == 1 ? 64 : 21;
        }
        cycles[66] = 21;
        return cycles;
    }

    @Test
    public void launchShowsDefaultRemoteLockedWithBannerAndMenuButton() {
        IRActivity activity = launch();
        assertEquals("MagicLight Remote", activity.remotetext.getText().toString());
        assertEquals("MagicLight Remote", activity.getTitle().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The stub AdView sets its text to Ad only in loadAd, so this shows the banner was loaded.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(View.VISIBLE, activity.menub.getVisibility());
    }

    @Test
    public void firstRunNoticeReturnsUntilAgreedAndExitStoresNothing() {
        IRActivity activity = launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // Declining closes the screen without writing FirstRun, so the next launch asks again.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("yPrefs", 0).contains("FirstRun"));

        launch();
        notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        launch();
        // After the user agrees, the third launch opens no new dialog, so the latest dialog is
        // still the notice accepted above.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachButtonSendsItsFrameScaledToMicrosecondsWithLedAndBuzz() {
        IRActivity activity = launch();
        String[] tags = {"on", "off", "up", "down", "red", "green", "blue", "white"};
        // The NEC codes expected for each tag, in the same order as the tags.
        long[] codes = {0x00F7C03FL, 0x00F740BFL, 0x00F700FFL, 0x00F7807FL, 0x00F720DFL, 0x00F7A05FL, 0x00F7609FL, 0x00F7E01FL};
        for (int i = 0; i < tags.length; i++) {
            press(activity, tags[i]);
            assertEquals(38000, (int) emitter.frequencies.get(i));
            int[] cycles = necCycles(codes[i]);
            int[] pattern = emitter.patterns.get(i);
            assertEquals(cycles.length, pattern.length);
            for (int j = 0; j < cycles.length; j++) {
                // Expected microseconds are the cycle count times this factor, truncated. The
                // 342-cycle leader gives 8985.27, so 8985, and a 64-cycle space gives 1681.
                assertEquals((int) (cycles[j] * 26.27272727272727), pattern[j]);
            }
        }
        assertEquals(View.VISIBLE, activity.irled.getVisibility());
        // With repeat index 0 the vibrator waits 100 ms, buzzes for 20 ms and loops from the start
        // until it is cancelled, which the half-second check below expects.
        assertArrayEquals(new long[] {100, 20}, vibrator().getPattern());
        assertEquals(0, vibrator().getRepeat());
        // After half a second of simulated time the LED is hidden again and the vibration is
        // cancelled.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, activity.irled.getVisibility());
        assertTrue(vibrator().isCancelled());
    }

    @Test
    public void tagTheRemoteLacksSendsNothingAndStopsFeedbackAtOnce() {
        IRActivity activity = launch();
        // A bare view is enough, because onclick is called directly and only the view's tag is
        // set.
        View button = new View(activity);
        button.setTag("missing");
        activity.onclick(button);
        // Nothing is transmitted, yet the LED and the vibration end at once, without idling the
        // looper.
        assertTrue(emitter.patterns.isEmpty());
        assertEquals(View.INVISIBLE, activity.irled.getVisibility());
        assertTrue(vibrator().isCancelled());
    }

    @Test
    public void beforeKitKatSendsThroughIrdaService() {
        IrdaService irda = new IrdaService();
        // The stub irda service stands in for the system service that SamsungIRComm reaches
        // through reflection.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("irda", irda);
        // 18 is below KitKat's 19, so the activity takes the irda path. The finally block puts 35
        // back even if the press throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            press(launch(), "red");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(1, irda.sent.size());
        // After the frequency, the irda string carries the raw cycle counts, unscaled, unlike the
        // microsecond pattern sent on the consumer IR path.
        assertTrue(irda.sent.get(0).startsWith("38000,342,171,21,21,"));
        assertTrue(emitter.patterns.isEmpty());
    }

    @Test
    public void firstPressOnlineStartsAdScreenOncePerInstance() {
        IRActivity activity = launch();
        press(activity, "on");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(adsh.class.getName(), started.intent.getComponent().getClassName());
        // The ad screen is started for a result with request code 1.
        assertEquals(1, started.requestCode);
        press(activity, "on");
        // A second press on the same instance starts nothing more.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void noAdScreenOfflineOrAfterStateSaved() {
        IRActivity activity = launch();
        // Once state has been saved, the press does not start the ad screen.
        activity.onSaveInstanceState(new Bundle());
        press(activity, "on");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity = launch();
        // With a null active network the device counts as offline, so again no ad screen starts.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(activity, "on");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void menuOpensFromButtonAndNameWithItsItemsAndCurrentRemoteChecked() {
        for (int opener : new int[] {R.id.menub, R.id.remoteText}) {
            IRActivity activity = launch();
            // Each opener is tried on a fresh activity, and clicking it must add exactly one
            // window root, the popup.
            int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
            activity.findViewById(opener).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
        }
        Menu menu = menu(launch());
        assertEquals("Exit", menu.findItem(R.id.Exit).getTitle());
        assertEquals("About", menu.findItem(R.id.about).getTitle());
        // Item 0 is a submenu of remotes. Its first entry is the default remote, checked while
        // that remote is current.
        assertEquals("MagicLight Remote", menu.findItem(0).getSubMenu().getItem(0).getTitle());
        assertTrue(menu.findItem(0).getSubMenu().getItem(0).isChecked());
        assertEquals("ON", menu.findItem(-1).getTitle());
        assertEquals("OFF", menu.findItem(-2).getTitle());
    }

    @Test
    public void chosenUserRemoteSendsProntoAndStaysChosen() throws Exception {
        // The file My_Remote holds a JSON object keyed by the display name My Remote, with a
        // Pronto code for red.
        writeRemote("My_Remote", "{\"My Remote\": {\"red\": \"0000 006D 0001 0001 0157 00AC 0015 0040 0015\"}}");
        IRActivity activity = launch();
        assertEquals("My Remote", menu(activity).findItem(2).getTitle());
        select(activity, 2);
        assertEquals("My Remote", activity.remotetext.getText().toString());
        assertEquals("My Remote", activity.getTitle().toString());
        press(activity, "red");
        // Pronto word 006D is 109, and 1000000 / (109 × 0.241246) = 38028.9, truncated to 38028.
        assertEquals(38028, (int) emitter.frequencies.get(0));
        // Counts 0001 and 0001 end the durations at word 8. So 0157, 00AC, 0015 and 0040 (343,
        // 172, 21 and 64 cycles) are kept and the trailing 0015 is dropped. Times the factor used
        // above, they give 9011, 4518, 551 and 1681.
        assertArrayEquals(new int[] {9011, 4518, 551, 1681}, emitter.patterns.get(0));

        // A fresh launch restores the chosen remote and moves the check mark from item 0 to item
        // 2.
        activity = launch();
        assertEquals("My Remote", activity.remotetext.getText().toString());
        assertTrue(menu(activity).findItem(2).isChecked());
        assertFalse(menu(activity).findItem(0).isChecked());
    }

    @Test
    public void remoteThatFailsToLoadKeepsThePrevious() throws Exception {
        // The file parses but holds no Broken entry, so after selecting it the default remote is
        // still in use, sending at 38000 Hz.
        writeRemote("Broken", "{\"Other\": {}}");
        IRActivity activity = launch();
        select(activity, 2);
        press(activity, "red");
        assertEquals(38000, (int) emitter.frequencies.get(0));
    }

    @Test
    public void vibrationSettingIsObeyedAndCheckedOnNextLaunch() {
        IRActivity activity = launch();
        // After vibration is turned off, a press does not vibrate.
        select(activity, activity.VIB_OFF);
        press(activity, "red");
        assertFalse(vibrator().isVibrating());
        // The choice persists. The next launch checks off and unchecks on, and choosing on again
        // reverses both and brings vibration back.
        activity = launch();
        assertTrue(menu(activity).findItem(activity.VIB_OFF).isChecked());
        assertFalse(menu(activity).findItem(activity.VIB_ON).isChecked());

        select(activity, activity.VIB_ON);
        activity = launch();
        assertTrue(menu(activity).findItem(activity.VIB_ON).isChecked());
        assertFalse(menu(activity).findItem(activity.VIB_OFF).isChecked());
        press(activity, "red");
        assertTrue(vibrator().isVibrating());
    }

    @Test
    public void aboutShowsDialogTitledUshcomir() {
        select(launch(), R.id.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AboutDialog);
        assertTrue(dialog.isShowing());
        // The expected title includes two leading spaces.
        assertEquals("  USHCOMIR", shadowOf(dialog).getTitle().toString());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitEndsTheProcess() {
        IRActivity activity = launch();
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission, including restoring the previous manager, but
        // turns System.exit into an exception that carries the status, so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            select(activity, R.id.Exit);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // ShadowProcess only records killProcess, so this confirms that the app also asked to kill
        // its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyClosesTheScreen() {
        IRActivity activity = launch();
        // Only a key-down is dispatched, with no key-up, and that alone must finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
