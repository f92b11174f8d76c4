package com.taltetro.angui;

import android.content.Context;

import com.taltetro.angui.dao.BdErrorDao;

import java.io.IOException;

/**
 * Reads the Bd bank (assets bd.xls) and its error list into MyDataSource. The reading flag is
 * set while it runs and the done flag at its end, also when the bank could not be read.
 */
public class BdReadThread extends Thread {
	private final Context context;

	public BdReadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		MyDataSource.mbBdIsReading = true;
		try {
			ExcelQuestionBank bank = new ExcelQuestionBank(context, "bd.xls", new BdErrorDao(context).queryAll());
			MyDataSource.mListBdErrorModels = bank.errors;
			MyDataSource.mListBdMutiModels = bank.multis;
			MyDataSource.mListBdPanduanModels = bank.judges;
			MyDataSource.mListBdTiankModels = bank.fills;
			MyDataSource.mListBdJianDModels = bank.shortAnswers;
			MyDataSource.mListBdWenDModels = bank.wends;
			MyDataSource.mListBdAnLModels = bank.anls;
			// Set last: screens take a set single-choice list as the sign that the bank is loaded.
			MyDataSource.mListBdSingelModels = bank.singles;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			MyDataSource.mbBdReadDone = true;
			MyDataSource.mbBdIsReading = false;
		}
	}
}
