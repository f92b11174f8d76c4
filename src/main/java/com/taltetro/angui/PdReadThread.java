package com.taltetro.angui;

import android.content.Context;

import com.taltetro.angui.dao.PdErrorDao;

import java.io.IOException;

/**
 * Reads the Pd bank (assets pd.xls) and its error list into MyDataSource. The reading flag is
 * set while it runs and the done flag at its end, also when the bank could not be read.
 */
public class PdReadThread extends Thread {
	private final Context context;

	public PdReadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		MyDataSource.mbPdIsReading = true;
		try {
			ExcelQuestionBank bank = new ExcelQuestionBank(context, "pd.xls", new PdErrorDao(context).queryAll());
			MyDataSource.mListPdErrorModels = bank.errors;
			MyDataSource.mListPdMutiModels = bank.multis;
			MyDataSource.mListPdPanduanModels = bank.judges;
			MyDataSource.mListPdTiankModels = bank.fills;
			MyDataSource.mListPdJianDModels = bank.shortAnswers;
			MyDataSource.mListPdWenDModels = bank.wends;
			MyDataSource.mListPdAnLModels = bank.anls;
			// Set last: screens take a set single-choice list as the sign that the bank is loaded.
			MyDataSource.mListPdSingelModels = bank.singles;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			MyDataSource.mbPdReadDone = true;
			MyDataSource.mbPdIsReading = false;
		}
	}
}
