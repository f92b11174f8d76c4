/*
 * Holds one true/false question read from a legacy bank. The number, text, answer and analysis are
 * fixed by the constructor; only the error flag can change afterwards.
 */
package com.taltetro.angui.model;

/**
 * A true/false question of a legacy bank; the answer is "正确" or "错误".
 */
public class PanduanModel {
	private int number;
	private String question;
	private String answer;
	private String analysis;
	private boolean error;

	public PanduanModel(int number, String question, String answer, String analysis) {
		this.number = number;
		this.question = question;
		this.answer = answer;
		this.analysis = analysis;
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

	public String getAnalysis() {
		return analysis;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setError(Boolean error) {
		this.error = error;
	}
}
