package com.taltetro.angui.model;

/**
 * A case-analysis item of a legacy bank.
 */
public class AnlModel extends TextAnswerModel {
	public AnlModel(int number, String question, String answer) {
		super(number, question, answer);
	}
}
