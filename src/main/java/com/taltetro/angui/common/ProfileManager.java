/*
 * Keeps one Profile in memory, loads it from SharedPreferences as JSON, and writes the whole
 * object back after each change. loadProfile must run first, because profile is null until then
 * and every getter or setter would fail. When no JSON is stored, it builds a profile from older
 * separate keys or from built-in defaults and saves it at once, so the next load takes the JSON
 * path. General settings are bit flags packed in one int, and notification state lives in a
 * NotifyData inside the profile.
 */
package com.taltetro.angui.common;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import app.util.AppLog;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.SoftVersion;
import com.taltetro.angui.model.tiku.Profile;

public class ProfileManager {
    private Profile profile;
    private SharedPreferences prefs;

    public ProfileManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * If "AnguiDbName" is missing, every field is replaced by defaults and any other stored key is
     * ignored. Otherwise values are taken from the keys as stored, and absent strings stay null.
     * The closing saveProfile stores the result under "profile_setting".
     */
    private void initDefaultProfile() {

        String prifile_dbname = prefs.getString("AnguiDbName", null);
        String profile_dbversion = prefs.getString("AnguiDbVersion", null);
        String profile_dbdis = prefs.getString("AnguiDbDescription", null);
        String profile_dbtypeid = prefs.getString("AnguiDbType", null);
        String profile_dbTestId = prefs.getString("AnguiDbTextLink", null);
        Boolean profile_init = prefs.getBoolean("isDataBaseInit", false);
        int gensettings = prefs.getInt("GENSETTINGS", 0);
        int dbLocalVersion = prefs.getInt("DBLOCALVERSION", 1);
        int autonext = prefs.getInt("AutoNextTime", 0);
        if (prifile_dbname == null) {
            // 使用默认配置
            profile_init = false;
            // 0xFF sets the low eight bits, so isSetting1, 2, 4, 8 and 16 all return true for a
            // fresh profile.
            gensettings = 0xFF;
            prifile_dbname = "angui.db";
            profile_dbversion = "1";
            profile_dbtypeid = "10";
            profile_dbdis = "测试题库";
            profile_dbTestId = "20181205/abe74244b0c45da06d2fc953ae72d7e4.html";
        }
        profile = new Profile();
        Anguidb database = new Anguidb();
        database.setName(prifile_dbname);
        database.setVersion(profile_dbversion);
        database.setId(profile_dbtypeid);
        database.setDiscription(profile_dbdis);
        database.setTextlink(profile_dbTestId);
        profile.setCurrentDb(database);
        profile.setGenSettings(gensettings);
        profile.setAutoNextTime(autonext);
        profile.setInit(profile_init);
        saveProfile();
    }

    public int getAutoNextTime() {
        return profile.getAutoNextTime();
    }

    /**
     * Each isSettingN masks a single bit of genSettings. For example, genSettings 10 (binary 1010)
     * gives true for 2 and 8, and false for 1, 4 and 16.
     */
    public Boolean isSetting2() {
        return (profile.getGenSettings() & 2) == 2;
    }

    public Boolean isSetting1() {
        return (profile.getGenSettings() & 1) == 1;
    }

    public Boolean isSetting4() {
        return (profile.getGenSettings() & 4) == 4;
    }

    public Boolean isSetting16() {
        return (profile.getGenSettings() & 0x10) == 16;
    }

    public Boolean isSetting8() {
        return (profile.getGenSettings() & 8) == 8;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * 获取全局结构
     *
     */
    public void loadProfile() {
        String json = prefs.getString("profile_setting", null);
        if (json == null) {
            AppLog.debug("get profile from before");
            initDefaultProfile();
        } else {
            AppLog.debug("get profile from json");
            AppLog.debug("json:" + json);
            // fastjson builds a new Profile. If the JSON has no current database,
            // initDefaultProfile replaces the whole profile and also overwrites the stored JSON.
            profile = JSON.parseObject(json, Profile.class);
            if (profile.getCurrentDb() == null) {
                initDefaultProfile();
            }
        }
        // These repairs change only the in-memory profile and reach storage with the next
        // saveProfile. Without a notify object, every setNotify method would throw.
        if (profile.getNotify() == null) {
            profile.setNotify(new NotifyData());
        }
        // A scale of exactly 0 is treated as unset and becomes 1.
        if (Float.compare((profile.getFontScale()), 0f) == 0) {
            profile.setFontScale(1f);
        }
    }

    public boolean isCanUse() {
        return profile.isCanUse();
    }

    /**
     * 将全局参数保存到SharePreference
     */
    public void saveProfile() {
        // Serializes the whole profile on every call. apply() updates the in-memory preferences at
        // once and writes to disk in the background, without reporting failure.
        String json = JSON.toJSONString(profile);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("profile_setting", json);
        editor.apply();
    }

    public void setAutoNextTime(int time) {
        profile.setAutoNextTime(time);
        saveProfile();
    }

    public void setCanUse(boolean canUse) {
        profile.setCanUse(canUse);
        saveProfile();
    }

    /**
     * Whether the user agreed to the protocols; the home screen asks until they do.
     */
    public void setPermissionGranted(boolean granted) {
        profile.setPermissionGranted(granted);
        saveProfile();
    }

    /**
     * Setting a bit ORs it in, and clearing it ANDs with its complement. For example, 0xFF with
     * false gives 0xFD, which is saved immediately. The other setSettingN methods work the same
     * way on their own bit.
     */
    public void setSetting2(Boolean param) {
        int param1 = profile.getGenSettings();
        if (param) {
            profile.setGenSettings(param1 | 2);
        } else {
            profile.setGenSettings(param1 & (~2));
        }
        saveProfile();
    }


    public void setSetting1(Boolean param) {
        int param1 = profile.getGenSettings();
        if (param) {
            profile.setGenSettings(param1 | 1);
        } else {
            profile.setGenSettings(param1 & (~1));
        }
        saveProfile();
    }


    public void setSetting4(Boolean param) {
        int param1 = profile.getGenSettings();
        if (param) {
            profile.setGenSettings(param1 | 4);
        } else {
            profile.setGenSettings(param1 & (~4));
        }
        saveProfile();
    }

    public void setSetting16(Boolean param) {
        int param1 = profile.getGenSettings();
        if (param) {
            profile.setGenSettings(param1 | 0x10);
        } else {
            profile.setGenSettings(param1 & (~0x10));
        }
        saveProfile();
    }

    public void setSetting8(Boolean param) {
        int param1 = profile.getGenSettings();
        if (param) {
            profile.setGenSettings(param1 | 8);
        } else {
            profile.setGenSettings(param1 & (~8));
        }
        saveProfile();
    }

    public void setNotifyCheck(boolean param) {
        profile.getNotify().setmNewCheck(param);
        saveProfile();
    }

    public void setNotifyComment(boolean param) {
        profile.getNotify().setmNewComment(param);
        saveProfile();
    }


    public void setNotifyConversation(boolean param) {
        profile.getNotify().setmNewConversation(param);
        saveProfile();
    }

    /**
     * The flag and the Anguidb are stored together in the one NotifyData and then saved; passing
     * false with null clears both.
     */
    public void setNotifyDatabase(boolean param1, Anguidb anguidb) {
        profile.getNotify().setmNewDatabase(param1);
        profile.getNotify().setmDb4Update(anguidb);
        saveProfile();
    }

    public void setNotifySoft(boolean param1, SoftVersion sversion) {
        profile.getNotify().setmNewSoft(param1);
        profile.getNotify().setmSoft4Update(sversion);
        saveProfile();
    }

    public void setNotifyVerify(boolean param) {
        profile.getNotify().setmNewVerify(param);
        saveProfile();
    }

}
