/*
 * Per-question user record: a done flag, wrong, collect and hidden flags, a wrong count, the
 * stored answer and a done record, tied to the question's id, class and number. Items sort
 * ascending by number and are equal when both number and class match, so any equals-based lookup
 * matches on those two fields only.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.mystudiolib.algorithm.sortable.ComparableItem;

import java.io.Serializable;

/**
 * 收藏
 */

public class Collect extends ComparableItem implements Serializable {
	/**
	 * This is a boxed Boolean that starts as false; setbIsDone stores whatever it is given,
	 * including null.
	 */
	private Boolean m_bIsDone = false; // 是否完成,为TRUE时表示完成了
	private int m_nIsWrong = 0; // 是否错题
	private int m_nIsCollect = 0; // 是否收藏
	private int m_nIsHidden = 0;
	private String m_strDoneRecord; // 完成的记录
	private int m_nWrongNum = 0; // 错的次数
	private int m_nId; // 题库中的ID号
	private int m_nClass; // 题型
	private int m_nNum; // 排号
	private int m_nDbType;
	private String m_strAnswer; // 答案记录

	@Override
	public int compareTo(Object o) {
		// Orders by m_nNum alone, after casting the argument to Collect. Example: numbers 3 and 7
		// give -1, while two items numbered 5 in different classes give 0 even though equals says
		// they differ.
		if (m_nNum < ((Collect) o).getnNum()) {
			return -1;
		} else if (m_nNum > ((Collect) o).getnNum()) {
			return 1;
		} else return 0;
	}

	/**
	 * There is no lower bound, so calling this when the count is 0 leaves -1.
	 */
	public void decreaseWrongNum() {
		m_nWrongNum--;
	}

	@Override
	public boolean equals(Object o) {
		// Both m_nNum and m_nClass must match; the argument is cast to Collect, as in compareTo.
		if (m_nNum == ((Collect) o).getnNum() && m_nClass == ((Collect) o).getnClass()) {
			return true;
		} else {
			return false;
		}

	}

	public int getIsCollect() {
		return m_nIsCollect;
	}

	public int getIsWrong() {
		return m_nIsWrong;
	}

	public int getM_nIsHidden() {
		return m_nIsHidden;
	}

	public int getWrongNum() {
		return m_nWrongNum;
	}

	public Boolean getbIsDone() {
		return m_bIsDone;
	}

	public int getnClass() {
		return m_nClass;
	}

	public int getnDbType() {
		return m_nDbType;
	}

	public int getnId() {
		return m_nId;
	}

	public int getnNum() {
		return m_nNum;
	}

	public String getstrAnswer() {
		return m_strAnswer;
	}

	public String getstrDoneRecord() {
		return m_strDoneRecord;
	}

	public void increaseWrongNum() {
		m_nWrongNum++;
	}

	public void setIsCollect(int mIsCollect) {
		m_nIsCollect = mIsCollect;
	}

	public void setIsWrong(int mIsWrong) {
		m_nIsWrong = mIsWrong;
	}

	public void setM_nIsHidden(int m_nIsHidden) {
		this.m_nIsHidden = m_nIsHidden;
	}

	public void setWrongNum(int mWrongNum) {
		m_nWrongNum = mWrongNum;
	}

	public void setbIsDone(Boolean mIsDone) {
		m_bIsDone = mIsDone;
	}

	public void setnClass(int mClass) {
		m_nClass = mClass;
	}

	public void setnDbType(int mDbType) {
		m_nDbType = mDbType;
	}

	public void setnId(int mId) {
		m_nId = mId;
	}

	public void setnNum(int mNum) {
		m_nNum = mNum;
	}

	public void setstrAnswer(String mAnswer) {
		m_strAnswer = mAnswer;
	}

	public void setstrDoneRecord(String mDoneRecord) {
		m_strDoneRecord = mDoneRecord;
	}
}
