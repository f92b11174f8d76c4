/*
 * Holds one entry's index, type, title, image path and level, which are set only through the
 * constructors and read through getters.
 */
package com.taltetro.angui.widgets;

/**
 * 项目信息
 *
 */

public class ItemInfo {
    private int index;
    private int type;
    private String title;
    private String imagePath;
    private int level;

    public ItemInfo(int index, int type, String title, String imagePath, int level) {
        this.index = index;
        this.type = type;
        this.title = title;
        this.imagePath = imagePath;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getIndex() {
        return index;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getType() {

        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This form leaves imagePath null and level at its int default of 0. The no-argument form
     * leaves both ints at 0 and both strings null.
     */
    public ItemInfo(int index, int type, String title) {
        this.index = index;
        this.type = type;
        this.title = title;
        this.imagePath = null;
    }

    public ItemInfo() {

    }
}
