/*
 * Hosts the game as its launch activity. On first creation it reads the channel id from manifest
 * meta-data, starts the ad helper, analytics, splash, notch and login SDKs, then offers methods
 * the game side calls for permissions, locale, edit boxes, native dialogs, spinners and progress
 * bars. Static methods work through the static mActivity and post view work with runOnUiThread, so
 * they need onCreate to have run on a task-root launch first. Results go back either as JSON
 * through UnityCallJava.CallUnity or as named callbacks through LuaNativeBridge.InvokeCallback. A
 * repeating TimerTask on the shared Timer can raise a spinner, and both pause and resume cancel
 * it.
 */
package com.qk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.excelliance.open.LbUtil;
import com.zensatra.ni.LuaNativeBridge;
import com.zensatra.ni.SDKUtil;
import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.support.EditBoxSupport;
import com.zensatra.support.SplashSupport;
import com.qk.unity.JzyxUnityPlayerproxyActivity;
import com.qk.util.EventAnalytics;
import com.qk.util.FacebookAnalytics;
import com.qk.util.NativeStream;
import com.qk.util.NotchScreenCheck;
import com.qk.util.QiYuUtil;
import com.qk.util.UnityCallJava;
import com.soha.sdk.LogoutCallback;
import com.soha.sdk.SohaSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class MainActivity extends JzyxUnityPlayerproxyActivity {

    private static String TAG = "MainActivity";

    static final float WIDTH_HEIGHT_RATIO = 9f / 16f;

    public final static String addressee = "Main";

    /**
     * Set only when this instance is the task root; the static dialog, spinner and progress-bar
     * methods dereference it.
     */
    private static Activity mActivity = null;

    //红包倒计时
    public static Timer timer;
    /**
     * Non-null only while a task is scheduled on timer; ActiveRedDownloadTimer uses it to avoid
     * scheduling a second one.
     */
    public static TimerTask timerTask;
    /**
     * Read by the scheduled task on every tick, so a later ActiveRedDownloadTimer call changes
     * what an already running task does.
     */
    public static boolean ShowTimerUI;
    public static boolean ShowTimerUIMode;

    /**
     * Indeterminate spinner, null while hidden; it is assigned and cleared only inside UI-thread
     * runnables.
     */
    static ProgressDialog loadingUI;
    /**
     * Horizontal bar created by the first ShowLoadingBarUI call and kept until HideLoadingBarUI.
     */
    static ProgressDialog loadingBarUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 确保App不会被启动多次
        if (!isTaskRoot()) {
            // super.onCreate must still run before finish because the activity lifecycle requires
            // it; the duplicate then closes without touching mActivity or timer.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        mActivity = this;

        timer = new Timer();

        // Fallback channel, kept if the meta-data bundle or its channel key cannot be read. The
        // "configValue-" prefix is stripped from the manifest value.
        String channelId = "840001";

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName() , PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the resulting exception is
            // swallowed below, so channelId keeps its fallback.
            Bundle metaData = appInfo.metaData;
            channelId = metaData.getString("com.zensatra.configValue-channel_id", channelId);
            // replace removes every occurrence of the marker, so "configValue-12" becomes "12".
            channelId=channelId.replace("configValue-","");
        }catch (Exception e){
        }
        Log.i("dev1","onCreate: "+channelId);
        JAdManagerHelper.getInstance().onCreate(this, "48", channelId);

        // Window features must be requested before content is added, which is why these calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        NativeStream.setAssetManager(this.getAssets());
        SplashSupport.Create(this, mUnityPlayer);
        EventAnalytics.init(this);

        NotchScreenCheck.init(this);

        QiYuUtil.init(this);
        LbUtil.init(this);
        createSohaSDK();
        FacebookAnalytics.init(this);
        JAdManagerHelper.getInstance().init(this);
    }
    /**
     * 判断当前是否在主进程
     *
     * @param context
     * @return 当前进程名与应用进程名一致时为true
     */
    public static boolean inMainProcess(Context context) {
        // Despite its name, this holds the application's default process name, which is the name
        // the main process runs under.
        String packageName = context.getApplicationInfo().processName;

        String curProcessName = getProcessName();
        if (curProcessName != null) {
            Log.d("####cur processName = ",curProcessName);
        }else {
            Log.d("####cur processName = ","null");
        }
        // A null result from getProcessName never matches a non-null process name, so the check
        // then returns false.
        return TextUtils.equals(packageName, curProcessName);
    }
    /**
     * 获取进程名称。
     *
     * @return 进程名称
     */
    public static String getProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL-separated arguments; readLine reads
            // to the first newline, and trim strips the trailing NULs because they are below
            // U+0020.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            reader = new BufferedReader(new FileReader(file));
            processName = reader.readLine();
            processName = processName.trim();
        } catch (IOException exception) {
            // The finally block still runs on this return, so the reader is closed.
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

    protected void createSohaSDK() {
        SDKUtil.init(this);
        SohaSDK.getInstance().setLanguage(this, "vi");
        // The language is set before init so it applies from the SDK's start.
        SohaSDK.getInstance().init(this, new LogoutCallback() {
            @Override
            public void onLogout() {
                // A logout raised inside the SDK is forwarded to the script side through
                // LuaNativeBridge.
                LuaNativeBridge.InvokeCallback("onLogoutSoha");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        EditBoxSupport.CloseEditBox();
        //进入后台，关闭timer
        CancelRedDownloadTimer();
    }

    @Override
    protected void onResume() {
        // Resume also cancels, so a task stopped by onPause is not restarted; the game must call
        // ActiveRedDownloadTimer again.
        super.onResume();
        //进入前台，重置timer
        CancelRedDownloadTimer();
    }

    @Override
    public String getProductCode() {
        return "oversea_default";
    }

    @Override
    public String getProductKey() {
        return "oversea_default";
    }

    @Override
    public int checkSelfPermission(String str) {
        // Routes through ActivityCompat, giving PackageManager.PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return ActivityCompat.checkSelfPermission(this, str);
    }

    public boolean canShowRequestPermissionRationale(String str) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, str);
    }

    public void requestPermission(String str, int requestCode) {
        String[] requestPermissions = new String[] {str};
        // The answer arrives in onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(this, requestPermissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: a granted request with code 7 sends {"requestCode":7,"grantResult":0}; a denial
        // reports -1.
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("requestCode");
            jsonStringer.value(requestCode);
            jsonStringer.key("grantResult");
            // Only the first result is reported, which matches requestPermission asking for one
            // permission per request; an interrupted request has none and is reported as denied.
            jsonStringer.value(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
            jsonStringer.endObject();
            UnityCallJava.CallUnity("OnPermissionResult", jsonStringer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openApplicationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package:<name> URI makes the settings screen open this app's details page, where
        // permissions can be changed.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public String getLanguage() {
        // Uses the process default locale, for example "en", which can differ from the resources
        // configuration read by getLanguageTag.
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public String getLanguageTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // toLanguageTag needs API 21, so older devices get an empty string; an English US
            // configuration yields "en-US".
            return getResources().getConfiguration().locale.toLanguageTag();
        }
        return "";
    }

    public String getCountry() {
        Locale locale = Locale.getDefault();
        // Gives a region code such as "US", or an empty string when the locale has none.
        return locale.getCountry();
    }

    public void CloseLogoView() {
        // Callers may be on the engine thread, so these helpers post their view work to the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                // The splash may already be gone, in which case nothing happens.
                if (SplashSupport.mInstance != null) {
                    SplashSupport.mInstance.CSharpEnd();
                }
            }
        });
    }

    public void ShowEditBoxDialog(final String jsonString) {
        // Captured so the anonymous Runnable passes the activity rather than itself.
        final MainActivity mainActivity = this;
        this.runOnUiThread(new Runnable() {
            public void run() {
                EditBoxSupport.ShowEditBox(mainActivity, mUnityPlayer, jsonString);
            }
        });
    }

    public void CloseEditBoxDialog() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                EditBoxSupport.CloseEditBox();
            }
        });
    }

    public void SetEditBoxString(final String value) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                EditBoxSupport.SetString(value);
            }
        });
    }

    /**
     * Guard flag shared by ShowNativeDlg and its two button listeners.
     */
    private static boolean bShowNativeDlg = false;

    /**
     * At most one native dialog at a time. The dialog is not cancelable, and only its buttons, or a
     * failure to show it, reset the flag. The callback payload is "key|true" or "key|false".
     */
    public static void ShowNativeDlg(final String key, final String content, final String title, final String sure, final String cancel) {
        if (bShowNativeDlg) {
            return;
        }

        // Set on the caller's thread before posting, so a second call made before the UI thread
        // runs is still dropped.
        bShowNativeDlg = true;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(title);
                    builder.setMessage(content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(sure, new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int which) {
                            bShowNativeDlg = false;
                            // Example: confirming a dialog with key "quit" sends "quit|true".
                            LuaNativeBridge.InvokeCallback("onNativeDlgClickCallback", String.format("%s|%s", key,"true"));
                        }
                    });
                    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int which) {
                            bShowNativeDlg = false;
                            LuaNativeBridge.InvokeCallback("onNativeDlgClickCallback", String.format("%s|%s", key,"false"));
                        }
                    });
                    builder.create().show();
                }
                catch(Exception e) {
                    // Reset so a later call can try again after a failed show.
                    bShowNativeDlg = false;
                    Log.e("Crown Native", e.getStackTrace().toString());
                }
            }
        });
    }

    //红包定时器
    public static boolean ActiveRedDownloadTimer(final double delay, final double period, final String tipText, final boolean showTimerUI, final boolean showTimerUIMode) {
        ShowTimerUI = showTimerUI;
        ShowTimerUIMode = showTimerUIMode;
        Log.d(TAG, "ActiveRedDownloadTimer" + tipText);

        // A spinner from an earlier task is hidden first, even when the existing task is kept.
        HideLoadingUI();

        if (timerTask != null) {
            // An already scheduled task is kept, so its tipText, delay and period stay; only the
            // two flags above change.
            return true;
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace with showTimerUI false and mode true: the first tick only flips
                // ShowTimerUI to true, and each later tick calls ShowLoadingUI, which adds nothing
                // once a spinner is up.
                if (ShowTimerUI) {
                    if (ShowTimerUIMode) {
                        Log.d(TAG, "###" + tipText);
                        ShowLoadingUI(tipText);
                    } else {
                        Log.d(TAG, "###" + tipText);
                    }

                } else {
                    Log.d(TAG, "###ShowTimerUI转化了状态，下一个Timer会显示转圈");
                    ShowTimerUI = true;
                }
            }
        };
        // The doubles are truncated to milliseconds. Delay 3000.0 and period 5000.0 run the task
        // after 3 s and then every 5 s on the Timer's own thread. Timer.schedule rejects a
        // negative delay or a non-positive period with IllegalArgumentException.
        timer.schedule(timerTask, (int)delay, (int)period);
        return true;
    }

    public static void CancelRedDownloadTimer() {
        HideLoadingUI();

        if (timerTask != null) {
            Log.d(TAG, "CancelRedDownloadTimer");
            // A cancelled TimerTask cannot be scheduled again, so clearing the field lets the next
            // ActiveRedDownloadTimer build a new one.
            timerTask.cancel();
            timerTask = null;
        }
    }

    public static void ShowLoadingUI(final String loadingText) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Checked on the UI thread, where loadingUI is also assigned, so repeated
                    // timer ticks never open a second spinner.
                    if (loadingUI != null) {
                        return;
                    }
                    loadingUI = ProgressDialog.show(MainActivity.mActivity, "", loadingText, true);
                }
                catch(Exception e) {
                    Log.e(TAG, e.getStackTrace().toString());
                }
            }
        });
    }

    public static void HideLoadingUI() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (loadingUI == null) {
                        return;
                    }
                    loadingUI.dismiss();
                    // Cleared so the next ShowLoadingUI can create a new dialog.
                    loadingUI = null;
                }
                catch(Exception e) {
                    Log.e(TAG, e.getStackTrace().toString());
                }
            }
        });
    }

    public static void ShowLoadingBarUI(final String loadingText, final double nowJindu, final double maxJindu) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (loadingBarUI == null)  {
                        // Max and message are fixed when the bar is created, and later calls only
                        // move the progress. Example: (t, 30, 100) then (t2, 60.9, 200) leaves max
                        // 100, text t and progress 60.
                        loadingBarUI = new ProgressDialog(mActivity);
                        loadingBarUI.setMax((int)maxJindu);
                        loadingBarUI.setMessage(loadingText);
                        loadingBarUI.setCancelable(false);
                        loadingBarUI.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        loadingBarUI.setIndeterminate(false);
                        loadingBarUI.show();
                        Log.e(TAG, "ShowLoadingBarUI 显示 原生进度条");
                    }
                    loadingBarUI.setProgress((int)nowJindu);

                } catch(Exception e) {
                    Log.e(TAG, e.getStackTrace().toString());
                }
            }
        });
    }

    public static void HideLoadingBarUI() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (loadingBarUI == null) {
                        return;
                    }
                    loadingBarUI.dismiss();
                    // Cleared so the next ShowLoadingBarUI builds a fresh bar with the new max and
                    // text.
                    loadingBarUI = null;
                }
                catch(Exception e) {
                    Log.e(TAG, e.getStackTrace().toString());
                }
            }
        });
    }
}
