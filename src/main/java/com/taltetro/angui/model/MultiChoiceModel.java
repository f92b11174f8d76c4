package com.taltetro.angui.model;

/**
 * A multiple-choice question of a legacy bank; the answer lists its letters as "A;C".
 */
public class MultiChoiceModel extends ChoiceModel {
	public MultiChoiceModel(int number, String question, String optionA, String optionB,
			String optionC, String optionD, String optionE, String answer, String analysis) {
		super(number, question, optionA, optionB, optionC, optionD, optionE, answer, analysis);
	}
}
