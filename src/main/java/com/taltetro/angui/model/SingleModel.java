package com.taltetro.angui.model;

/**
 * A single-choice question of a legacy bank: the answer is one letter.
 */
public class SingleModel extends ChoiceModel {
	public SingleModel(int number, String question, String optionA, String optionB,
			String optionC, String optionD, String optionE, String answer, String analysis) {
		super(number, question, optionA, optionB, optionC, optionD, optionE, answer, analysis);
	}
}
