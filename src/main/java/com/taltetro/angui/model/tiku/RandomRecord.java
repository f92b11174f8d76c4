/*
 * Serializable record of an Integer list and a Udata list, both stored and returned as the same
 * list objects without copying; serialVersionUID 1L ties saved data to this layout.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.mystudiolib.httpbase.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class RandomRecord extends BaseEntity implements Serializable {
    public ArrayList<Integer> getmRandomData() {
        return mRandomData;
    }

    public ArrayList<Udata> getmUdataList() {
        return mUdataList;
    }

    public void setmRandomData(ArrayList<Integer> mRandomData) {
        this.mRandomData = mRandomData;
    }

    public void setmUdataList(ArrayList<Udata> mUdataList) {
        this.mUdataList = mUdataList;
    }

    private static final long serialVersionUID = 1L;

    private ArrayList<Integer> mRandomData;     // 随机序列
    private ArrayList<Udata> mUdataList;        // 重要
}
