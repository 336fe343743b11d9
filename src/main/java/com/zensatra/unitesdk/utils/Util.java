/*
 * Shared SDK helpers: toasts, a reusable loading dialog and string resources read through
 * JZThirdHelper's context, plus device and app details and request building. Parameter maps are
 * sorted by key and joined as key=value pairs with &. generateGetString URL-encodes the values,
 * while sign appends the app key and returns the MD5 hex of the raw string.
 */
package com.zensatra.unitesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zensatra.unitesdk.core.JZThirdHelper;
import com.zensatra.unitesdk.service.JZUser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Util {
    /**
     * Built lazily by showLoading and dropped by hideLoading, so at most one instance is held at a
     * time.
     */
    private static JZDialogLoading dialogLoading;
    public static void showWelcome(){
        String message = String.format(getText("jzyx_welcome_content_title"), JZUser.getLoginCodeExt());
        showToast(message);
    }
    public static void showLoading(){
        if(dialogLoading==null){
            dialogLoading = new JZDialogLoading(JZThirdHelper.getInstance().getContext());
        }

        dialogLoading.show();
    }
    public static void hideLoading(){
        try {
            if (dialogLoading != null&&dialogLoading.isShowing()) {
                dialogLoading.cancel();
            }
        }catch (Exception e){}finally {
            // Runs even if cancel throws, so the next showLoading always builds a fresh dialog.
            dialogLoading=null;
        }

    }
    public static void showToast(String msg){
        Toast toast = Toast.makeText(JZThirdHelper.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static int getResourceId(String name,String defType){
        // getIdentifier returns 0 when no resource of that name and type exists.
        return JZThirdHelper.getInstance().getContext().getResources()
                .getIdentifier(name, defType, JZThirdHelper.getInstance().getContext().getPackageName());
    }
    public static String getText(String name){
        Context context = JZThirdHelper.getInstance().getContext();
        int resId = context.getResources()
                .getIdentifier(name, "string", JZThirdHelper.getInstance().getContext().getPackageName());
        // A missing name gives resId 0, and getText then throws Resources.NotFoundException.
        return (String) context.getText(resId);
    }
    public static String getUniqueId(){
        String androidId = Settings.Secure.getString(JZThirdHelper.getInstance().context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Util.isBlank(androidId)){
            // A random fallback differs on every call, which is why the first generated value is
            // persisted below.
            androidId = UUID.randomUUID().toString();
        }
        String rtn = androidId + (Build.BOARD != null ? Build.BOARD : "") + (Build.BRAND != null ? Build.BRAND : "") + (Build.DEVICE != null ? Build.DEVICE : "") + (Build.ID != null ? Build.ID : "") + (Build.MANUFACTURER != null ? Build.MANUFACTURER : "");
        // The Android id and the five build fields are concatenated and hashed into 32 lowercase
        // hex characters.
        rtn = getMd5(rtn);
        String spUniqueId= SpUtil.getString("UniqueId");
        if(Util.isNotBlank(spUniqueId)){//sp中不存在时存入本次生成的唯一串
            // A stored id longer than 16 characters wins. With none stored, this run's hash is
            // saved and returned; a shorter stored value is left as it is and the fresh hash is
            // returned.
            if(spUniqueId.length()>16){
                return spUniqueId;
            }
        }else {
            SpUtil.saveString("UniqueId", rtn);
            return rtn;
        }
        return rtn;
    }
    public static String getPackVersion(){
        String rtn = "";
        PackageManager pm = JZThirdHelper.getInstance().context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(JZThirdHelper.getInstance().getContext().getPackageName(), 0);
            // Stays empty if the package lookup fails.
            rtn =  packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rtn;
    }
    public static String getBrand(){
        String rtn = "";
        rtn += (Build.BRAND != null ? Build.BRAND : "");
        return rtn;
    }
    public static String getOSVersion(){
        String rtn = "";
        rtn += "Android "+ Build.VERSION.RELEASE;
        return rtn;
    }

    public static boolean isNotBlank(String s) {
        // Null, empty and whitespace-only strings all count as blank.
        if (s == null || "".equals(s) || s.trim().length() == 0) {
            return false;
        }
        return true;
    }
    public static boolean isBlank(String s) {
        return !isNotBlank(s);
    }

    /**
     * 将map转换成http get请求的参数表达式
     *
     * @param params
     *            需要转换的请求参数
     * @return 转换后的请求参数
     */
    public static String generateGetString(Map<String, String> params) {
        StringBuilder params2Sb = new StringBuilder();
        Map<String, String> sortedParams = sortMapByKey(params);
        for (String key : sortedParams.keySet()) {
            String value = "";
            try {
                // Only values are encoded, as UTF-8 with spaces becoming +, and a null value
                // becomes the text "null". Example: {b="x y", a="1"} gives a=1&b=x+y.
                value = URLEncoder.encode(String.valueOf(sortedParams.get(key)), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params2Sb.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing &.
        params2Sb = new StringBuilder(params2Sb.substring(0, params2Sb.length() - 1));
        return params2Sb.toString();
    }
    public static String utfDecode(String a) {
        a = new String(a.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        return a;
    }

    public static String getMd5(String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : digest.digest()) {
                // Masking makes the byte unsigned, and values below 16 get a leading zero so each
                // byte is two hex digits: -1 becomes ff, and 10 becomes 0a.
                int b = aMessageDigest & 0xFF;
                if (b < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable.
        return "";
    }
    private static final String TAG = "jzyxsdk";

    public static void logD(String msg) {
        // Debug lines appear only in the helper's debug mode, while logE always logs.
        if (JZThirdHelper.getInstance().isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void logE(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
    public static String sign(Map<String, String> params) {
        // Example: {b="2", a="1"} with app key K signs "a=1&b=2&key=K". Spaces are removed from
        // the whole string, values and key included, before hashing.
        String sign = generateSignString(params) + "&key=" + JZThirdHelper.getInstance().getAppKey();

        sign = sign.replace(" ", "");
        return getMd5(sign);
    }

    public static  String generateSignString(Map<String, String> params) {
        StringBuilder params2Sb = new StringBuilder();
        Map<String, String> sortedParams = sortMapByKey(params);
        for (String key : sortedParams.keySet()) {
            // Values stay unencoded here, unlike in generateGetString.
            String value = String.valueOf(sortedParams.get(key));
            params2Sb.append(key).append("=").append(value).append("&");
        }
        logD(params2Sb.substring(0, params2Sb.length() - 1));
        params2Sb = new StringBuilder(params2Sb.substring(0, params2Sb.length() - 1));
        return params2Sb.toString();
    }

    /**
     * 根据key对map进行字典排序
     *
     * @param parameters
     *            需要排序的map
     * @return 排序后的TreeMap
     */
    public static Map<String, String> sortMapByKey(Map<String, String> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }
        // String.compareTo orders keys by UTF-16 code unit, so uppercase sorts before lowercase:
        // "B" comes before "a".
        Map<String, String> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(parameters);
        return sortMap;
    }

    private static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * 除法（重载）
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示需要精确到小数点以后几位
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        // Double.toString gives the shortest decimal form, so 0.1 is divided as exactly 0.1 rather
        // than as its binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up at scale places: div(2, 3, 2) is 0.67 and div(10, 3, 2) is 3.33. A zero
        // divisor throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
