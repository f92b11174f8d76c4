/*
 * Serializable description of one picture, so a list of them can travel as an Intent extra. mType
 * selects the source: INTRES reads the int resource id in mNRes, while ASSERT and FILERES read the
 * path in mFileRes. ofFile builds a FILERES item in one call.
 */
package com.taltetro.mystudiolib.myownutils.adapters;

import java.io.Serializable;

public class ImageBrowDatas implements Serializable {

    /**
     * Source type codes; mType starts at 0, which matches none of them, so a new item shows
     * nothing until setmType is called.
     */
    public final static int INTRES = 1;
    public final static int ASSERT = 2;
    public final static int FILERES = 3;

    /** A picture read from the file at this path. */
    public static ImageBrowDatas ofFile(String path) {
        ImageBrowDatas data = new ImageBrowDatas();
        data.setmType(FILERES);
        data.setmFileRes(path);
        return data;
    }

    public String getmFileRes() {
        return mFileRes;
    }

    public int getmNRes() {
        return mNRes;
    }

    public int getmType() {
        return mType;
    }

    public void setmFileRes(String mFileRes) {
        this.mFileRes = mFileRes;
    }

    public void setmNRes(int mNRes) {
        this.mNRes = mNRes;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    private String mFileRes;
    private int mNRes;
    private int mType=0;
}
