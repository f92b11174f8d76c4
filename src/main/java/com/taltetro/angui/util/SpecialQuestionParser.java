package com.taltetro.angui.util;

import com.taltetro.angui.model.tiku.GeneralModel;

/**
 * The parser of debuggable builds: like QuestionParser, and column 11 holds the pictures of a
 * question (as the Excel export writes them), so work-ticket rows can be imported.
 */
public class SpecialQuestionParser extends QuestionParser {
	public SpecialQuestionParser(String[][] rows) {
		super(rows);
	}

	@Override
	protected GeneralModel toModel(String[] row) {
		GeneralModel model = super.toModel(row);
		if (model != null && row[11] != null && !row[11].trim().equals("")) {
			model.setPictures(row[11]);
		}
		return model;
	}
}
