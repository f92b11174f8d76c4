package com.taltetro.angui;

import android.content.Context;

import com.taltetro.angui.dao.XlErrorDao;

import java.io.IOException;

/**
 * Reads the Xl bank (assets xl.xls) and its error list into MyDataSource. The reading flag is
 * set while it runs and the done flag at its end, also when the bank could not be read.
 */
public class XlReadThread extends Thread {
	private final Context context;

	public XlReadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		MyDataSource.mbXlIsReading = true;
		try {
			ExcelQuestionBank bank = new ExcelQuestionBank(context, "xl.xls", new XlErrorDao(context).queryAll());
			MyDataSource.mListXlErrorModels = bank.errors;
			MyDataSource.mListXlMutiModels = bank.multis;
			MyDataSource.mListXlPanduanModels = bank.judges;
			MyDataSource.mListXlTiankModels = bank.fills;
			MyDataSource.mListXlJianDModels = bank.shortAnswers;
			MyDataSource.mListXlWenDModels = bank.wends;
			MyDataSource.mListXlAnLModels = bank.anls;
			// Set last: screens take a set single-choice list as the sign that the bank is loaded.
			MyDataSource.mListXlSingelModels = bank.singles;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			MyDataSource.mbXlReadDone = true;
			MyDataSource.mbXlIsReading = false;
		}
	}
}
