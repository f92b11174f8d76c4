package com.taltetro.angui.model;

/**
 * A question-and-answer item of a legacy bank.
 */
public class WenDModel extends TextAnswerModel {
	public WenDModel(int number, String question, String answer) {
		super(number, question, answer);
	}
}
