package com.taltetro.angui.model;

/**
 * A short-answer question of a legacy bank.
 */
public class ShortAnswerModel extends TextAnswerModel {
	public ShortAnswerModel(int number, String question, String answer) {
		super(number, question, answer);
	}
}
