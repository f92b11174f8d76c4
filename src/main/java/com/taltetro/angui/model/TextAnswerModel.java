package com.taltetro.angui.model;

/**
 * A legacy bank's item answered in words: case analysis, fill-in-the-blank, short answer and
 * question-and-answer items are this with their own type.
 */
public class TextAnswerModel {
	private int number;
	private String question;
	private String answer;
	private boolean error;

	public TextAnswerModel(int number, String question, String answer) {
		this.number = number;
		this.question = question;
		this.answer = answer;
	}

	public int getNumber() {
		return number;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public boolean isError() {
		return error;
	}

	public void setError(Boolean error) {
		this.error = error;
	}
}
