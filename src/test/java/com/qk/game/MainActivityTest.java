/*
 * Robolectric tests that launch MainActivity through create, start, resume and visible, then drive
 * its Unity-facing methods and check what reaches Unity, Lua, dialogs and the window. Unity
 * messages are read back from the log under UnityPlayer.TAG, where each one appears as
 * Main.method(message). Work posted to the main thread is flushed by idling the main looper before
 * asserting. Several checks read MainActivity's static fields, such as loadingUI, loadingBarUI and
 * timerTask, directly.
 */
package com.qk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lorvinex.sg423.resources.R;
import com.soha.sdk.SohaSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Launches through the package's launch intent, which first confirms that the manifest's
     * launcher entry is MainActivity.
     */
    @Before
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Runs the whole start sequence, so everything done up to visible is in place before each
        // test.
        controller = Robolectric.buildActivity(MainActivity.class, launch).create().start().resume().visible();
        activity = controller.get();
    }

    /**
     * Collects every message logged under the UnityPlayer tag, in order; tests use contains, so
     * messages from startup do not interfere.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 s, idling the main looper each round so
     * posts from background threads run; fails if done is still false.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The Unity view is the first child of the content frame, where JzyxUnityPlayerproxyActivity's
     * setContentView puts it.
     */
    private UnityPlayer unityView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (UnityPlayer) content.getChildAt(0);
    }

    /**
     * Startup must leave the activity running full screen with no title, with the short-edge
     * cutout mode that NotchScreenCheck sets, and with the loading image inside the Unity view. It
     * must also have logged ad attribution with its ids already stored, and set the SDK language
     * to "vi".
     */
    @Test
    public void startShowsUnityViewFullScreenWithSplashAndStartsSdks() {
        assertFalse(activity.isFinishing());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertNotNull(unityView().findViewById(R.id.qk_img_loading));
        assertEquals("ad attribution started: gameId=48 channelId=840101",
                ShadowLog.getLogsForTag("JAdManagerHelper").get(0).msg);
        assertEquals("vi", SohaSDK.getInstance().getLanguage());
    }

    /**
     * A second instance that is not the task root is expected to finish during create.
     */
    @Test
    public void secondInstanceThatIsNotTaskRootFinishes() {
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
    }

    /**
     * CloseLogoView must remove the splash and empty the Unity view, and a second call must change
     * nothing and not fail.
     */
    @Test
    public void closeLogoViewRemovesSplashOnce() {
        activity.CloseLogoView();
        assertNull(activity.findViewById(R.id.qk_img_loading));
        assertEquals(0, unityView().getChildCount());
        activity.CloseLogoView();
        assertEquals(0, unityView().getChildCount());
    }

    @Test
    public void editBoxShowsTypesSetsAndCloses() {
        activity.ShowEditBoxDialog("{\"text\":\"abc\"}");
        // The box is the Unity view's last child, since it is added after the splash.
        EditText box = (EditText) unityView().getChildAt(unityView().getChildCount() - 1);
        assertEquals("abc", box.getText().toString());
        // append fires the watcher with the full text, so Unity gets abcd, not just d.
        box.append("d");
        assertTrue(unityMessages().contains("Main.OnEditBoxChanged(abcd)"));
        activity.SetEditBoxString("xyz");
        assertEquals("xyz", box.getText().toString());
        activity.CloseEditBoxDialog();
        assertNull(box.getParent());

        activity.ShowEditBoxDialog("{\"text\":\"abc\"}");
        EditText second = (EditText) unityView().getChildAt(unityView().getChildCount() - 1);
        // Pausing is expected to close an open box.
        controller.pause();
        assertNull(second.getParent());
        int children = unityView().getChildCount();
        // Bad JSON must add no view; the child count is compared because no box is open after the
        // pause.
        activity.ShowEditBoxDialog("not json");
        assertEquals(children, unityView().getChildCount());
    }

    /**
     * Only one native dialog may be shown at a time. Each button sends onNativeDlgClickCallback to
     * Lua with the dialog's first argument and the choice joined by |.
     */
    @Test
    public void nativeDialogSendsChoiceAndShowsOneAtATime() {
        MainActivity.ShowNativeDlg("quit", "Leave?", "Title", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MainActivity.ShowNativeDlg("other", "x", "x", "x", "x");
        shadowOf(Looper.getMainLooper()).idle();
        // The same latest dialog shows that the second request was ignored while the first was
        // open.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button gives quit|true.
        assertTrue(unityMessages().contains("Main.InvokeLuaCallback({\"name\":\"onNativeDlgClickCallback\",\"arg\":\"quit|true\"})"));

        MainActivity.ShowNativeDlg("rate", "Rate?", "Title", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button gives rate|false.
        assertTrue(unityMessages().contains("Main.InvokeLuaCallback({\"name\":\"onNativeDlgClickCallback\",\"arg\":\"rate|false\"})"));
    }

    /**
     * With these arguments, a spinner carrying the tip must appear. The test polls for it because
     * the timer ticks off the main thread.
     */
    @Test
    public void redTimerShowsTipFromSecondTickWhenHiddenAndCancelStopsIt() throws Exception {
        MainActivity.ActiveRedDownloadTimer(0, 100, "tip", false, true);
        idleUntil(() -> MainActivity.loadingUI != null);
        assertEquals("tip", shadowOf(MainActivity.loadingUI).getMessage().toString());
        // ShowTimerUI is expected to be set while the spinner is shown.
        assertTrue(MainActivity.ShowTimerUI);
        // Unity calls in from its own thread, so the hide is queued after the ticks' posts.
        Thread unity = new Thread(MainActivity::CancelRedDownloadTimer);
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, both the spinner and the timer task must be cleared.
        assertNull(MainActivity.loadingUI);
        assertNull(MainActivity.timerTask);
    }

    /**
     * With the last flag false, the timer must run without a spinner; the 100 ms sleep lets ticks
     * happen first.
     */
    @Test
    public void redTimerWithoutUiModeShowsNoSpinner() throws Exception {
        MainActivity.ActiveRedDownloadTimer(0, 10, "tip", true, false);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MainActivity.loadingUI);
        // Pausing is expected to cancel the timer and clear timerTask.
        controller.pause();
        assertNull(MainActivity.timerTask);
    }

    /**
     * Two show calls in a row must leave exactly one spinner, the same object as loadingUI.
     */
    @Test
    public void loadingSpinnerIsNeverStackedAndHides() {
        MainActivity.ShowLoadingUI("Loading");
        MainActivity.ShowLoadingUI("Loading again");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog spinner = MainActivity.loadingUI;
        assertSame(spinner, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Only the dialog's showing state is checked after hide, not the field.
        MainActivity.HideLoadingUI();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
    }

    /**
     * The second call must update the same bar instead of adding one.
     */
    @Test
    public void loadingBarMovesAndHides() {
        MainActivity.ShowLoadingBarUI("Downloading", 10, 200);
        MainActivity.ShowLoadingBarUI("Downloading", 150.7, 200);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog bar = MainActivity.loadingBarUI;
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(200, bar.getMax());
        // 150.7 is expected to become 150, so progress is truncated, not rounded.
        assertEquals(150, bar.getProgress());
        MainActivity.HideLoadingBarUI();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());
        // Unlike the spinner, the bar field must be cleared on hide.
        assertNull(MainActivity.loadingBarUI);
    }

    /**
     * CAMERA starts denied under Robolectric; requestPermission must pass the request code
     * through, here 7.
     */
    @Test
    public void permissionRequestAndResultReachUnity() {
        String camera = "android.permission.CAMERA";
        assertEquals(PackageManager.PERMISSION_DENIED, activity.checkSelfPermission(camera));
        activity.requestPermission(camera, 7);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(camera));
        // The result is delivered by hand; Unity gets requestCode and grantResult as JSON, where 0
        // is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(7, new String[] {camera}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(unityMessages().contains("Main.OnPermissionResult({\"requestCode\":7,\"grantResult\":0})"));
        // An interrupted request delivers empty arrays, reported as denied.
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        assertTrue(unityMessages().contains("Main.OnPermissionResult({\"requestCode\":8,\"grantResult\":-1})"));
    }

    /**
     * The settings intent must point at this package's details page through a package: URI.
     */
    @Test
    public void openApplicationSettingsShowsThisApp() {
        activity.openApplicationSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.lorvinex.sg423", intent.getDataString());
    }

    /**
     * The config qualifier sets the device locale to French in Canada, so the getters must return
     * fr, fr-CA and CA.
     */
    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeGettersGiveDeviceLocale() {
        assertEquals("fr", activity.getLanguage());
        assertEquals("fr-CA", activity.getLanguageTag());
        assertEquals("CA", activity.getCountry());
    }

    /**
     * A logout in the SDK must reach Lua as onLogoutSoha with an empty arg.
     */
    @Test
    public void sohaLogoutSendsLuaCallback() {
        SohaSDK.getInstance().logout();
        assertTrue(unityMessages().contains("Main.InvokeLuaCallback({\"name\":\"onLogoutSoha\",\"arg\":\"\"})"));
    }

    @Test
    public void mainProcessComparesCmdlineWithAppProcess() {
        // Uses the test JVM's own pid, which needs Java 9 or later, so the name read is that JVM's
        // command line, which contains java.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String name = MainActivity.getProcessName();
        assertTrue(name, name.contains("java"));
        // The name differs from the app's processName until processName is set to it; after that
        // inMainProcess must be true.
        assertFalse(MainActivity.inMainProcess(activity));
        activity.getApplicationInfo().processName = name;
        assertTrue(MainActivity.inMainProcess(activity));
        // A pid with no process must give a null name, which counts as not the main process.
        ShadowProcess.setPid(Integer.MAX_VALUE);
        assertNull(MainActivity.getProcessName());
        assertFalse(MainActivity.inMainProcess(activity));
    }
}
