package com.taltetro.angui.model;

/**
 * A question-and-answer item of a legacy bank.
 */
public class WenDModel {
	private int number;
	private String question;
	private String answer;
	private boolean error;

	public WenDModel(int number, String question, String answer) {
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
