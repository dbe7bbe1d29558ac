/*
 * Keeps the signed-in user's profile, sign-in flag, coin balance, role, VIP end time and
 * permission flags in the private "user_info" preferences file, reached through one lazily built
 * shared instance. Setters open an editor, write only the keys they name and commit synchronously;
 * getters read each key with its own default. The VIP end time is also cached in the endTime
 * field, with -1 meaning "not loaded": getVipEndTime fills it from preferences, setVip and
 * setUserInfo(UserInfo) update it together with the stored value, and setExitStatus and
 * setEndTimeNull reset it. getVipStatusResult and the permission checks compare these stored
 * values against Utils.getTimestamp().
 */
package com.teldaza.hellohsk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserPermission;

@SuppressLint("CommitPrefEdits")
public class UserInfoUtil {

    /**
     * The single shared instance, set once by getInstance and kept for the life of the process.
     */
    private static UserInfoUtil userInfoUtil = null;
    private SharedPreferences settings;

    private UserInfoUtil(Context ctx) {

        settings = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * The first check skips locking once the instance exists; the second, inside the class lock,
     * stops two threads racing on the first call from building two instances. Only the first
     * caller's context is used, and only its application context, so no Activity is retained.
     */
    public static UserInfoUtil getInstance(Context ctx) {
        if (userInfoUtil == null) {
            synchronized (UserInfoUtil.class) {
                if (userInfoUtil == null) {
                    userInfoUtil = new UserInfoUtil(ctx.getApplicationContext());
                }
            }
        }
        return userInfoUtil;

    }

    public String getEmail() {
        // Unlike getUserInfo, which returns null for a missing email, this returns a fixed
        // placeholder address.
        return settings.getString("email", "opps@noemailfound.com");
    }

    public boolean getSignStatus() {
        return settings.getBoolean("SIGN_IN_STATUS", false);
    }

    public void setSignStatus(boolean signStatus) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SIGN_IN_STATUS", signStatus);
        editor.commit();
    }

    public String getPicture() {
        return settings.getString("picture", null);
    }

    public String getNikeName() {
        return settings.getString("nike_name", null);
    }

    public String getUid() {

        return settings.getString("USER_ID", null);

    }

    /**
     * 0 is also the default, and setExitStatus removes the stored email only when this value is 0.
     */
    public int getIsGuest() {
        return settings.getInt("isguest", 0);
    }

    public String getRole() {

        String role = settings.getString("role", null);
        return role;
    }

    /**
     * Returns 0 when the key is absent; getVipEndTime turns this into a cached value.
     */
    public Long getEndTime() {

        return settings.getLong("endTime", 0L);

    }

    public long getGoldNum() {
        return settings.getLong("goldNum", 0L);
    }

    public void setGoldNum(long goldNum) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("goldNum", goldNum);
        editor.commit();
    }

    /**
     * Role and coins are always overwritten, but the end time only moves forward: with 2000
     * stored, passing 1500 leaves both the stored value and the cache at 2000, while 2500 updates
     * both.
     */
    public void setVip(String role, long endTime, long goldNum) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("role", role);

        if (endTime > getEndTime()) {
            this.endTime = endTime;
            editor.putLong("endTime", endTime);
        }
        editor.putLong("goldNum", goldNum);
        editor.commit();
    }

    /**
     * Wipes every key but leaves the cached endTime, so getVipEndTime can still return the old
     * value until it is reset.
     */
    public void clear() {
        settings.edit().clear().commit();
    }

    /**
     * Each overload writes exactly the keys it lists and leaves every other key as it was.
     */
    public void setUserInfo(String uid, String email, String nikeName,
                            String picture, boolean signStatus, int isGuest) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("USER_ID", uid);
        editor.putString("email", email);
        editor.putString("nike_name", nikeName);
        editor.putString("picture", picture);
        editor.putBoolean("SIGN_IN_STATUS", signStatus);
        editor.putInt("isguest", isGuest);
        editor.commit();
    }

    /**
     * endTime is a Long unboxed by putLong, so passing null throws NullPointerException before
     * anything is committed.
     */
    public void setUserInfo(String uid, String email, String nikeName,
                            String picture, boolean signStatus, int isGuest, long goldNum, String role, Long endTime) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("USER_ID", uid);
        editor.putString("email", email);
        editor.putString("nike_name", nikeName);
        editor.putString("picture", picture);
        editor.putBoolean("SIGN_IN_STATUS", signStatus);
        editor.putInt("isguest", isGuest);
        editor.putLong("goldNum", goldNum);
        editor.putString("role", role);
        editor.putLong("endTime", endTime);
        editor.commit();
    }

    public void setUserInfo(String uid, String email, String nikeName,
                            String picture, long goldNum, String role, Long endTime) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("USER_ID", uid);
        editor.putString("email", email);
        editor.putString("nike_name", nikeName);
        editor.putString("picture", picture);
        editor.putLong("goldNum", goldNum);
        editor.putString("role", role);
        editor.putLong("endTime", endTime);
        editor.commit();
    }

    /**
     * Merges rather than replaces: a null user does nothing; uid, guest flag, role and end time
     * are always written; email, nickname, image and balance only when non-empty, so blanks keep
     * the old values. The sign-in flag is only ever set to true here, and a non-numeric balance
     * makes Long.valueOf throw.
     */
    public void setUserInfo(UserInfo user) {
        if (user != null) {

            SharedPreferences.Editor editor = settings.edit();

            editor.putString("USER_ID", user.getUid());

            if (!StringUtil.isEmpty(user.getEmail()))
                editor.putString("email", user.getEmail());

            if (!StringUtil.isEmpty(user.getNickname()))
                editor.putString("nike_name", user.getNickname());

            if (!StringUtil.isEmpty(user.getImage())) {
                editor.putString("picture", user.getImage());
            }

            if (user.isSignStatus())
                editor.putBoolean("SIGN_IN_STATUS", user.isSignStatus());

            editor.putInt("isguest", user.getIsGuest());

            if (!StringUtil.isEmpty(user.getBalance()))
                editor.putLong("goldNum", Long.valueOf(user.getBalance()));

            editor.putString("role", user.getRole());
            editor.putLong("endTime", user.getEndTime());
            // Keeps the cache in step with the stored value so getVipEndTime needs no reread.
            endTime = user.getEndTime();

            // Permission keys keep their old values when the user carries no permission object.
            if (user.getPermission() != null) {
                editor.putInt("LOCK", user.getPermission().getLock());
                editor.putLong("TIMELIMITFORHELP", user.getPermission().getTimeLimitForHelp());
                editor.putInt("MOCKTEST", user.getPermission().getMockTest());
                editor.putInt("SKYPE", user.getPermission().getSkype());
            }

            editor.commit();
        }
    }

    public void setBalance(long balance) {

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("goldNum", balance);
        editor.commit();

    }

    public void setUserInfo(String uid, String email, String nikeName,
                            String picture, boolean signStatus, int isGuest, String role, Long endTime) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("USER_ID", uid);
        editor.putString("email", email);
        editor.putString("nike_name", nikeName);
        editor.putString("picture", picture);
        editor.putBoolean("SIGN_IN_STATUS", signStatus);
        editor.putInt("isguest", isGuest);
        editor.putString("role", role);
        editor.putLong("endTime", endTime);
        editor.commit();
    }


    public void setUserInfo(String nikeName, String picture, long goldNum) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nike_name", nikeName);
        editor.putString("picture", picture);
        editor.putLong("goldNum", goldNum);
        editor.commit();
    }

    /**
     * Signs out by removing session, VIP and permission keys while keeping the guest flag. The
     * email survives only when the stored guest flag is non-zero; that flag is read before commit,
     * and it is unaffected because it is never removed.
     */
    public void setExitStatus() {

        SharedPreferences.Editor editor = settings.edit();
        editor.remove("USER_ID");
        editor.remove("nike_name");
        editor.remove("picture");
        editor.remove("SIGN_IN_STATUS");
        editor.remove("goldNum");
        editor.remove("role");
        editor.remove("endTime");
        editor.remove("TIMELIMITFORHELP");
        editor.remove("LOCK");
        editor.remove("SKYPE");
        editor.remove("MOCKTEST");
        // Resetting the cache makes the next getVipEndTime reread preferences, which then yields 0
        // because the key is gone.
        this.endTime = -1;
        MyApplication.getInstance().setEmail(null);
        MyApplication.getInstance().setIsGuest(-1);
        if (this.getIsGuest() == 0) {
            editor.remove("email");
        }
        editor.commit();
    }

    /**
     * Forces getVipEndTime to reload from preferences on its next call.
     */
    public void setEndTimeNull() {
        endTime = -1;
    }

    /**
     * Copies only uid, email, nickname, image, sign-in flag and coins; role, end time, guest flag
     * and permissions stay unset.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(settings.getString("USER_ID", null));
        userInfo.setEmail(settings.getString("email", null));
        userInfo.setNickname(settings.getString("nike_name", null));
        userInfo.setImage(settings.getString("picture", null));
        userInfo.setSignStatus(settings.getBoolean("SIGN_IN_STATUS", false));
        userInfo.setGoldNum(settings.getLong("goldNum", 0));
        return userInfo;
    }

    /**
     * -1 marks the cache as not loaded; any other value, including 0, is returned without
     * rereading.
     */
    private long endTime = -1;

    public long getVipEndTime() {
        if (-1 == endTime)
            endTime = getEndTime();
        return endTime;
    }

    /**
     * True only when the cached end time is later than the current timestamp and the role contains
     * "vip" in any case, e.g. "SuperVIP" with a future end time. Lower-casing uses the default
     * locale.
     */
    @SuppressLint("DefaultLocale")
    public boolean getVipStatusResult() {
        boolean result = false;
        String vip = getRole();
        if (getVipEndTime() > Utils.getTimestamp() && !TextUtils.isEmpty(vip)) {
            if (vip.toLowerCase().contains("vip")) {
                result = true;
            }
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public boolean canAskForHelp() {
        boolean result = false;
        if (settings.getLong("TIMELIMITFORHELP", 0) > Utils.getTimestamp())
            result = true;
        return result;
    }

    /**
     * Only a stored value of exactly 1 allows unlocking; an absent key reads as 0.
     */
    public boolean canUnlock() {
        return 1 == settings.getInt("LOCK", 0);
    }

    /**
     * Writes the same four permission keys as setUserInfo(UserInfo); a null permission is ignored.
     */
    public void setUserPermission(UserPermission permission) {
        if (permission != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("LOCK", permission.getLock());
            editor.putLong("TIMELIMITFORHELP", permission.getTimeLimitForHelp());
            editor.putInt("MOCKTEST", permission.getMockTest());
            editor.putInt("SKYPE", permission.getSkype());
            editor.commit();
        }
    }

    public boolean isPaid() {
        return settings.getBoolean("PAID", false);
    }

}
