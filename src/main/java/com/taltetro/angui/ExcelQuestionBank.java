/*
 * Builds the seven question lists of one workbook and then flags the questions named by the error
 * entries. The constructor reads sheets 0 to 6 in turn, opening the asset again for each. Every
 * row after the header becomes the model of that sheet's kind, with its row index as its number.
 * An unreadable sheet throws IOException out of the constructor, so no partially filled bank
 * reaches the read threads, which take the lists from these fields.
 */
package com.taltetro.angui;

import android.content.Context;

import com.taltetro.angui.model.AnlModel;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.FillBlankModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.ShortAnswerModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.model.WenDModel;
import com.taltetro.mystudiolib.myownutils.office.ExcelValidateHandler;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The question bank of one major, read from its workbook in the assets. Sheets 0 to 6 hold the
 * single-choice, multiple-choice, true/false, fill-in, short-answer, question-and-answer and
 * case-analysis questions; row 0 names the columns question, A to E, answer and analysis. The
 * questions on the error list get their error flag.
 */
class ExcelQuestionBank {
	final List<SingleModel> singles = new ArrayList<SingleModel>();
	final List<MultiChoiceModel> multis = new ArrayList<MultiChoiceModel>();
	final List<PanduanModel> judges = new ArrayList<PanduanModel>();
	final List<FillBlankModel> fills = new ArrayList<FillBlankModel>();
	final List<ShortAnswerModel> shortAnswers = new ArrayList<ShortAnswerModel>();
	final List<WenDModel> wends = new ArrayList<WenDModel>();
	final List<AnlModel> anls = new ArrayList<AnlModel>();
	final List<ErrorModel> errors;

	ExcelQuestionBank(Context context, String assetName, List<ErrorModel> errors) throws IOException {
		this.errors = errors;
		for (int sheet = 0; sheet < 7; sheet++) {
			String[][] rows = readSheet(context, assetName, sheet);
			// Row 0 is the header, so the first question gets number 1. markError relies on this
			// when it subtracts 1.
			for (int i = 1; i < rows.length; i++) {
				String[] r = rows[i];
				switch (sheet) {
				case 0:
					singles.add(new SingleModel(i, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]));
					break;
				case 1:
					multis.add(new MultiChoiceModel(i, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]));
					break;
				case 2:
					// True/false rows keep the question, answer and analysis columns. The text
					// kinds below keep only question and answer.
					judges.add(new PanduanModel(i, r[0], r[6], r[7]));
					break;
				case 3:
					fills.add(new FillBlankModel(i, r[0], r[6]));
					break;
				case 4:
					shortAnswers.add(new ShortAnswerModel(i, r[0], r[6]));
					break;
				case 5:
					wends.add(new WenDModel(i, r[0], r[6]));
					break;
				default:
					anls.add(new AnlModel(i, r[0], r[6]));
					break;
				}
			}
		}
		for (ErrorModel error : errors) {
			// The type is the sheet index plus one, and the number is 1-based. For example, type 2
			// number 3 flags multis.get(2).
			markError(error.getType(), error.getNumber() - 1);
		}
	}

	// An entry that points past its list (the bank got shorter) marks nothing
	private void markError(int type, int index) {
		// A number of 0 or less gives a negative index and marks nothing, as does a type outside 1
		// to 7.
		if (index < 0) {
			return;
		}
		switch (type) {
		case 1:
			if (index < singles.size()) singles.get(index).setError(true);
			break;
		case 2:
			if (index < multis.size()) multis.get(index).setError(true);
			break;
		case 3:
			if (index < judges.size()) judges.get(index).setError(true);
			break;
		case 4:
			if (index < fills.size()) fills.get(index).setError(true);
			break;
		case 5:
			if (index < shortAnswers.size()) shortAnswers.get(index).setError(true);
			break;
		case 6:
			if (index < wends.size()) wends.get(index).setError(true);
			break;
		case 7:
			if (index < anls.size()) anls.get(index).setError(true);
			break;
		}
	}

	private static String[][] readSheet(Context context, String assetName, int sheet) throws IOException {
		// The stream is closed in finally, whether or not the sheet could be read.
		InputStream is = context.getAssets().open(assetName);
		try {
			String[][] rows = new RWExcel_jxl().readData(is, sheet, new ExcelValidateHandler() {
				@Override
				public boolean validateNum(int rows, int colums) {
					// This accepts only sheets of 8 or more columns, the count that r[0] to r[7]
					// above need.
					return colums >= 8;
				}
			});
			// A null result becomes an IOException naming the file and the sheet.
			if (rows == null) {
				throw new IOException(assetName + ": sheet " + sheet + " cannot be read");
			}
			return rows;
		} finally {
			is.close();
		}
	}
}
