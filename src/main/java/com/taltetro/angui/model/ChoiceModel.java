package com.taltetro.angui.model;

/**
 * A choice question of a legacy bank: options A to E (D and E may be empty), the answer letters
 * and an analysis; error marks it as kept in the error list.
 */
public class ChoiceModel {
	private int number;
	private String question;
	private String optionA;
	private String optionB;
	private String optionC;
	private String optionD;
	private String optionE;
	private String answer;
	private String analysis;
	private boolean error;

	public ChoiceModel(int number, String question, String optionA, String optionB,
			String optionC, String optionD, String optionE, String answer, String analysis) {
		this.number = number;
		this.question = question;
		this.optionA = optionA;
		this.optionB = optionB;
		this.optionC = optionC;
		this.optionD = optionD;
		this.optionE = optionE;
		this.answer = answer;
		this.analysis = analysis;
	}

	public int getNumber() {
		return number;
	}

	public String getQuestion() {
		return question;
	}

	public String getOptionA() {
		return optionA;
	}

	public String getOptionB() {
		return optionB;
	}

	public String getOptionC() {
		return optionC;
	}

	public String getOptionD() {
		return optionD;
	}

	public String getOptionE() {
		return optionE;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public boolean isError() {
		return error;
	}

	public void setError(Boolean error) {
		this.error = error;
	}
}
