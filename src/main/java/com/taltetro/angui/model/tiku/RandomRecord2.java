/*
 * Serializable record like RandomRecord with an extra Randadapter list, so saved data also keeps
 * each question's shuffled options and converted answer. All three lists are stored and returned
 * as given, without copying. Both classes use serialVersionUID 1L, but data saved as one class
 * does not read back as the other.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.mystudiolib.httpbase.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class RandomRecord2 extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Integer> mRandomData;     // 随机序列
    private ArrayList<Udata> mUdataList;        // 重要
    private ArrayList<Randadapter> mRandAdapterList;

    public ArrayList<Randadapter> getmRandAdapterList() {
        return mRandAdapterList;
    }

    public ArrayList<Integer> getmRandomData() {
        return mRandomData;
    }

    public ArrayList<Udata> getmUdataList() {
        return mUdataList;
    }

    public void setmRandAdapterList(ArrayList<Randadapter> mRandAdapterList) {
        this.mRandAdapterList = mRandAdapterList;
    }

    public void setmRandomData(ArrayList<Integer> mRandomData) {
        this.mRandomData = mRandomData;
    }

    public void setmUdataList(ArrayList<Udata> mUdataList) {
        this.mUdataList = mUdataList;
    }
}
