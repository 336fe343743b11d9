/*
 * Persists the signed-in user, the user id and the access token with its expiry through SpUtil,
 * and decides from the stored token whether it is still usable.
 */
package com.zensatra.unitesdk.utils;

import android.content.Context;

import com.zensatra.unitesdk.service.JZUser;

public class JZStoreToken {
    private static final String PREFS_NAME = "JZUserToken";
    private static final String USER_INFO = "JZUser";
    private static final String USER_ID_NAME = "JZUser_id";
    private static final String TOKEN_FIELD_NAME = "JZToken";
    private static final String EXPIRE_FIELD_NAME = "JZToken_expire";
    private Context context;

    public JZStoreToken(Context context) {
        this.context = context;
    }
    public void saveUser(JZUser user){
        SpUtil.saveObj(context,USER_INFO,user);
    }

    public JZUser getUser(){
        return (JZUser)SpUtil.getObj(context,USER_INFO);
    }
    public void setUserId(String userId){
        SpUtil.saveString(USER_ID_NAME,userId);
    }

    public String getUserId(){
        return SpUtil.getString(USER_ID_NAME);
    }
    /**
     * expire is stored as given, and isExpire compares it with epoch seconds, so it must be an
     * absolute time in seconds rather than a lifetime.
     */
    public void setToken(String value,int expire){
        SpUtil.saveString(TOKEN_FIELD_NAME,value);
        SpUtil.saveInt(EXPIRE_FIELD_NAME,expire);
    }

    public String getToken(){
        return SpUtil.getString(TOKEN_FIELD_NAME);
    }
    public int getTokenExpire(){
        return SpUtil.getInt(EXPIRE_FIELD_NAME);
    }
    public void cleanToken(){
        // Removes only the token and its expiry; the saved user and user id remain.
        SpUtil.remove(context,TOKEN_FIELD_NAME);
        SpUtil.remove(context,EXPIRE_FIELD_NAME);
    }
    public boolean isExpire(){
        // A blank token counts as expired whatever expiry is stored. Example: with expiry 1000, a
        // time of 1001 gives true, while 1000 is still valid.
        if(Util.isBlank(getToken())){
            return true;
        }else {
            long now = System.currentTimeMillis() / 1000;
            return now > getTokenExpire();
        }

    }
}
