package com.taltetro.angui.model;

/**
 * A fill-in-the-blank question of a legacy bank.
 */
public class FillBlankModel extends TextAnswerModel {
	public FillBlankModel(int number, String question, String answer) {
		super(number, question, answer);
	}
}
