/*
 * Builds a lowercase initials string from text by taking the first letter of the first toneless
 * pinyin reading of each Chinese character, using pinyin4j.
 */
package com.taltetro.angui.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
	/**
	 * A two-character Chinese word gives two letters, and an empty string gives an empty result.
	 */
	public static String toPinyinInitials(String chinese){
		StringBuffer pinyin = new StringBuffer();
		char chars[] = chinese.toCharArray();
		HanyuPinyinOutputFormat dPinyinFormat = new HanyuPinyinOutputFormat();
		dPinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		dPinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		
		String temp[];
		for (int i=0;i<chars.length;i++){			
			try {
				// For a character with several readings only the first counts. Characters with no
				// reading add nothing.
				temp = PinyinHelper.toHanyuPinyinStringArray(chars[i],dPinyinFormat);
				// pinyin4j gives an empty array for a character without pinyin
				if (temp!= null && temp.length > 0){
					pinyin.append(temp[0].charAt(0));
				}
			
				
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		// 过滤非字母数字
		return pinyin.toString().replaceAll("\\W", "").trim();
	}
}
