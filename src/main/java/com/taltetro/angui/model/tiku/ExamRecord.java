/*
 * Serializable result of one exam: a sum score and separate single, multi and judge scores as
 * floats, a list of Udata and a list of Randadapter. Each setter stores its value independently,
 * and mSumScore is never computed from the three part scores here. Both lists are kept and
 * returned as the same objects, not copies.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.mystudiolib.httpbase.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamRecord extends BaseEntity implements Serializable {
    /**
     * Changing 2L makes records saved under that value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    public float getmJudgeScore() {
        return mJudgeScore;
    }

    public float getmMultiScore() {
        return mMultiScore;
    }

    public ArrayList<Randadapter> getmRandAdapterList() {
        return mRandAdapterList;
    }

    public float getmSingleScore() {
        return mSingleScore;
    }

    public float getmSumScore() {
        return mSumScore;
    }

    public ArrayList<Udata> getmUdataList() {
        return mUdataList;
    }

    public void setmJudgeScore(float mJudgeScore) {
        this.mJudgeScore = mJudgeScore;
    }

    public void setmMultiScore(float mMultiScore) {
        this.mMultiScore = mMultiScore;
    }

    public void setmRandAdapterList(ArrayList<Randadapter> mRandAdapterList) {
        this.mRandAdapterList = mRandAdapterList;
    }

    public void setmSingleScore(float mSingleScore) {
        this.mSingleScore = mSingleScore;
    }

    public void setmSumScore(float mSumScore) {
        this.mSumScore = mSumScore;
    }

    public void setmUdataList(ArrayList<Udata> mUdataList) {
        this.mUdataList = mUdataList;
    }

    private float mSumScore;
    private float mSingleScore;
    private float mMultiScore;
    private float mJudgeScore;
    private ArrayList<Udata> mUdataList;
    private ArrayList<Randadapter> mRandAdapterList;
}
