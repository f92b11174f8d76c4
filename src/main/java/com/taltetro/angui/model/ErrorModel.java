package com.taltetro.angui.model;

/**
 * One entry of a legacy error list or random paper: the kind of question (1 single, 2 multi, 3
 * true/false, 4 fill-in, 5 short answer, 6 question-and-answer, 7 case analysis) and its 1-based
 * number in the list of that kind. id is the row in the error table; answer is the choice given in
 * a random paper, null while unanswered.
 */
public class ErrorModel {
	private int id;
	private int type;
	private int number;
	private String answer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isAnswered() {
		return answer != null;
	}
}
