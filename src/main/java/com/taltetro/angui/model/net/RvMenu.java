/*
 * Describes one menu entry: a title, an int icon resource id, an int type and a Boolean tip flag,
 * with plain accessors.
 */
package com.taltetro.angui.model.net;

public class RvMenu {
    private String title;
    private int iconRes;
    /**
     * A boxed Boolean, so getTip returns null until set, and using that null directly in a
     * condition throws NullPointerException.
     */
    private Boolean tip;
    private int type;

    public int getIconRes() {
        return iconRes;
    }

    public Boolean getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTip(Boolean tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
