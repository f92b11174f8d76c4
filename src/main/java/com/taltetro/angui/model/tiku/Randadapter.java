/*
 * Gives one question a shuffled copy of its options and an answer rewritten to match. Construction
 * copies the classify code, options A to F and the answer from a GeneralModel, and starts an
 * identity letter map from A to H. It then swaps option A with one other option, records that swap
 * in the map, and rewrites the answer through the map. The source model's fields are never
 * written.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.angui.pub.AnswerItem;
import app.util.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 随机选项
 */

public class Randadapter implements Serializable {
	/**
	 * Changing this makes adapters saved under 2L, such as those in ExamRecord or RandomRecord2
	 * lists, fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/***
	 * 初始化
	 * 
	 * @param pAnswerItem
	 */
	public Randadapter(AnswerItem pAnswerItem) {
		// The order matters: the map must exist before shuffleOptions writes the swap into it, and
		// convertAnswer must run after the swap so letters map to their new positions.
		copyFrom(pAnswerItem);
		initReflectMap();
		shuffleOptions();
		convertAnswer();
	}

	/**
	 * Passing false keeps the options and answer exactly as copied, not even trimmed; a null
	 * bScramble throws NullPointerException on unboxing.
	 */
	public Randadapter(AnswerItem answerItem, Boolean bScramble) {
		copyFrom(answerItem);
		initReflectMap();
		if (bScramble) {
			shuffleOptions();
			convertAnswer();
		}

	}

	/***
	 * 转换答案
	 */
	private void convertAnswer() {
		m_strAnswer = m_strAnswer.trim(); // 去掉两边的空格
		AppLog.debug("convert befor answer:" + m_strAnswer);
		char c;
		switch (m_Type) {
		case 1: // 单选题
			// The whole trimmed answer is one lookup key, so only a single letter from A to H maps
			// to a letter; anything else, such as "AB" or "a", becomes null. Example: after an A/C
			// swap, "C" becomes "A".
			m_strAnswer = mReflectMap.get(m_strAnswer); // 取出返回的值
			break;
		case 2: // 多选题
			/**
			 * 从小到大插入
			 */
			int length = m_strAnswer.length();
			String sCh;
			ArrayList<String> sList = new ArrayList<String>();
			// Each letter is mapped on its own, letters with no entry stay unchanged, and
			// insertSorted keeps ascending order. Example: with A and C swapped, "AB" gives "C"
			// then "B", stored as "BC"; repeated letters are kept.
			for (int i = 0; i < length; i++) {
				c = m_strAnswer.charAt(i);
				sCh = mReflectMap.get(String.valueOf(c));
				if (sCh == null) {
					sCh = String.valueOf(c);
				}
				insertSorted(sList, sCh);
			}
			StringBuilder temp = new StringBuilder();
			for (String s : sList) {
				temp.append(s);
			}
			m_strAnswer = temp.toString();
			break;
		default:
			break;
		}
		;
		AppLog.debug("convert after answer:" + m_strAnswer);
	}

	private void copyFrom(AnswerItem answerItem) {
		GeneralModel gm = (GeneralModel) answerItem;
		m_Type = gm.getClassify();
		m_strA = gm.getOptionA();
		m_strB = gm.getOptionB();
		m_strC = gm.getOptionC();
		m_strD = gm.getOptionD();
		m_strE = gm.getOptionE();
		m_strF = gm.getOptionF();
		m_strAnswer = gm.getAnswer();
	}

	public String getstrA() {
		return m_strA;
	}

	public String getstrAnswer() {
		return m_strAnswer;
	}

	public String getstrB() {
		return m_strB;
	}

	public String getstrC() {
		return m_strC;
	}

	public String getstrD() {
		return m_strD;
	}

	public String getstrE() {
		return m_strE;
	}

	public String getstrF() {
		return m_strF;
	}

	private void initReflectMap() {
		mReflectMap = new HashMap<String, String>();
		mReflectMap.put("A", "A");
		mReflectMap.put("B", "B");
		mReflectMap.put("C", "C");
		mReflectMap.put("D", "D");
		mReflectMap.put("E", "E");
		mReflectMap.put("F", "F");
		mReflectMap.put("G", "G");
		mReflectMap.put("H", "H");
	};

	/**
	 * This is a linear insert before the first element that compares greater. A string equal to
	 * existing ones goes after them, and one greater than all is appended once the loop ends with
	 * i equal to nSize.
	 */
	private void insertSorted(ArrayList<String> pList, String s) {
		int nSize = pList.size();
		AppLog.debug("char is:" + s);
		if (nSize == 0) { // 空数组
			pList.add(s);
			return;
		}
		int i;
		for (i = 0; i < nSize; i++) {
			if (s.compareTo(pList.get(i)) < 0) {
				pList.add(i, s);
				break;
			}
		}
		if (i == nSize)
			pList.add(s);
	}

	public void setstrA(String m_strA) {
		this.m_strA = m_strA;
	}

	/**
	 * @param m_strAnswer
	 *            the m_strAnswer to set
	 */
	public void setstrAnswer(String m_strAnswer) {
		this.m_strAnswer = m_strAnswer;
	}

	public void setstrB(String m_strB) {
		this.m_strB = m_strB;
	}

	public void setstrC(String m_strC) {
		this.m_strC = m_strC;
	}

	public void setstrD(String m_strD) {
		this.m_strD = m_strD;
	}

	public void setstrE(String m_strE) {
		this.m_strE = m_strE;
	}

	public void setstrF(String m_strF) {
		this.m_strF = m_strF;
	}

	/***
	 * 打乱选项 扰乱选项
	 */
	private void shuffleOptions() {
		Random generator = new Random();
		int selection;
		String m = "";
		// 没有选项D时只和B或C交换
		if (m_strD == null || m_strD.trim().equals("")) {
			// The result here is 1 or 2, meaning B or C, while the branch below adds 3, meaning D.
			// Every path swaps A with one other option, so A never keeps its own text, and E and F
			// never move.
			selection = generator.nextInt(2) + 1;
		} else {
			selection = generator.nextInt(3) + 1;
		}

		switch (selection) {
		case 1:
			m = m_strA;
			m_strA = m_strB;
			m_strB = m;
			// 关系树更新时A和B要反转
			mReflectMap.put("A", "B");
			mReflectMap.put("B", "A");
			break;
		case 2:
			m = m_strA;
			m_strA = m_strC;
			m_strC = m;
			// 关系树更新时A和C要反转
			mReflectMap.put("A", "C");
			mReflectMap.put("C", "A");
			break;
		case 3:
			m = m_strA;
			m_strA = m_strD;
			m_strD = m;
			// 关系树更新时A和D要反转
			mReflectMap.put("A", "D");
			mReflectMap.put("D", "A");
			break;
		}
	}

	private int m_Type; // 题型
	private String m_strA;
	private String m_strB;
	private String m_strC;
	private String m_strD;
	private String m_strE;
	private String m_strF;
	private String m_strAnswer;
	private HashMap<String, String> mReflectMap; // 关系树,例如A->B,而B=A
}
