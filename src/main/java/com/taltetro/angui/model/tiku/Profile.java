/*
 * Serializable settings: font scale, auto-next time, the current bank, a general settings int,
 * flags for init, canUse and permissionGranted, and a notification config. Each accessor stores or
 * returns its value unchanged, with no defaults beyond Java's. A new Profile therefore has
 * fontScale 0.0, autoNextTime 0, null currentDb and notify, and every flag false.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.angui.common.NotifyData;
import com.taltetro.angui.model.net.Anguidb;

import java.io.Serializable;

public class Profile implements Serializable {

    /**
     * This is fixed at 1L and also returned by getSerialVersionUID; changing it makes profiles
     * saved under 1L fail to deserialize. currentDb and notify are written with the profile, so
     * their classes must be Serializable whenever those fields are non-null.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 字体缩放比例
     */
    private float fontScale;
    /**
     * 自动跳题时间
     */
    private int autoNextTime;
    /**
     * 当前题库
     */
    private Anguidb currentDb;
    /**
     * 常规设置
     */
    private int genSettings;
    /**
     * 是否初始化
     */
    private boolean init;
    /**
     * 是否可以使用
     */
    private boolean canUse;
    /**
     * 是否同意协议并授权
     */
    private boolean permissionGranted;
    /**
     * 通知配置
     */
    private NotifyData notify;

    public int getAutoNextTime() {
        return autoNextTime;
    }

    public Anguidb getCurrentDb() {
        return currentDb;
    }

    public float getFontScale() {
        return fontScale;
    }

    public int getGenSettings() {
        return genSettings;
    }


    public NotifyData getNotify() {
        return notify;
    }


    public boolean isCanUse() {
        return canUse;
    }

    public boolean isInit() {
        return init;
    }

    public void setAutoNextTime(int autoNextTime) {
        this.autoNextTime = autoNextTime;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public void setCurrentDb(Anguidb currentDb) {
        this.currentDb = currentDb;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setGenSettings(int genSettings) {
        this.genSettings = genSettings;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void setNotify(NotifyData notify) {
        this.notify = notify;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
