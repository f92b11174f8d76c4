/*
 * Shows one single-choice question at a time from the list chosen by the MAJOR argument (1, 2 or 3
 * for the Bd, Xl or Pd lists in MyDataSource), lets the user pick an option from A to E, colors
 * the options against the stored answer, and records error marks. The 1-based currentNumber is the
 * shared cursor. onCreate sets it and totalCount from the arguments, onCreateView binds the views
 * and draws that question, and swipes, jumpTo and showQuestionWithAnswer move the cursor and
 * redraw. When an answer listener is set, swipes hand it the selected letter instead of moving the
 * cursor.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.taltetro.angui.MyDataSource;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.SingleModel;
import app.util.AppLog;

public class SingleFragment extends Fragment {
	/**
	 * Selects the source lists: 1, 2 and 3 pick the Bd, Xl and Pd lists, and any other value,
	 * including the default -1, matches no case.
	 */
	private int majorType = -1;

	/**
	 * currentNumber is 1-based, so the list index is currentNumber - 1; colors left by an earlier
	 * showAnswer are cleared after drawing.
	 */
	final void showCurrentQuestion() {
		showQuestion(currentNumber - 1);
		resetColors();
	}

	// moves forward, or hands the current selection to the answer listener
	void showNextQuestion() {
		// Without a listener the cursor moves itself, and at totalCount the finish listener fires
		// instead, so setFinishListener must be called before the last question is passed.
		if (answerListener == null) {
			if (currentNumber == totalCount) {
				finishListener.onFinish();
			} else {
				currentNumber++;
				showCurrentQuestion();
			}
		} else {
			// The listener gets the selected letter, or null when nothing is checked, and
			// currentNumber is left unchanged.
			answerListener.onNext(getSelectedOption());
		}
	}

	private void resetColors() {
		radioA.setTextColor(Color.BLACK);
		radioB.setTextColor(Color.BLACK);
		radioC.setTextColor(Color.BLACK);
		radioD.setTextColor(Color.BLACK);
		radioE.setTextColor(Color.BLACK);
	}

	// moves back, or hands the current selection to the answer listener
	void showPreviousQuestion() {
		// At question 1 the cursor does not move and a toast is shown instead.
		if (answerListener == null) {
			if (currentNumber == 1) {
				Toast.makeText(getActivity(), "第一题", Toast.LENGTH_LONG).show();
			} else {
				currentNumber--;
				showCurrentQuestion();
			}
		} else {
			answerListener.onPrevious(getSelectedOption());
		}
	}

	/**
	 * Maps the checked radio id to its letter and returns null when no button is checked, for
	 * example right after showQuestion clears the group.
	 */
	public final String getSelectedOption() {
		int selectedId = optionGroup.getCheckedRadioButtonId();
		String ret = null;

		switch (selectedId) {
		case R.id.rd_sela:
			ret = "A";
			break;
		case R.id.rd_selb:
			ret = "B";
			break;
		case R.id.rd_selc:
			ret = "C";
			break;
		case R.id.rd_seld:
			ret = "D";
			break;
		case R.id.rd_sele:
			ret = "E";
			break;
		default:
			break;
		}

		return ret;

	}

	/**
	 * A matching selection turns blue; otherwise only the first of A to E found in the answer
	 * turns red. Example: answer "C" with selection "A" leaves A black and turns C red, and answer
	 * "AC" turns only A red.
	 */
	public final void showAnswer() {
		String answer = "";
		switch (majorType) {
		case 1:
			SingleModel dm1 = MyDataSource.mListBdSingelModels
					.get(currentNumber - 1);
			answer = dm1.getAnswer();

			answerView.setText("答案：" + answer + "; " + dm1.getAnalysis());
			break;
		case 2:
			SingleModel dm2 = MyDataSource.mListXlSingelModels
					.get(currentNumber - 1);
			answer = dm2.getAnswer();
			answerView.setText("答案：" + answer + "; " + dm2.getAnalysis());
			break;
		case 3:
			SingleModel dm3 = MyDataSource.mListPdSingelModels
					.get(currentNumber - 1);
			answer = dm3.getAnswer();

			answerView.setText("答案：" + answer + "; " + dm3.getAnalysis());
			break;
		default:
			break;
		}

		// Trimmed so surrounding whitespace in the stored answer does not break the exact
		// comparison below.
		answer = answer.trim();
		String yourSelection = "";
		int radioId = optionGroup.getCheckedRadioButtonId();

		switch (radioId) {
		case R.id.rd_sela:
			yourSelection = "A";
			break;
		case R.id.rd_selb:
			yourSelection = "B";
			break;
		case R.id.rd_selc:
			yourSelection = "C";
			break;
		case R.id.rd_seld:
			yourSelection = "D";
			break;
		case R.id.rd_sele:
			yourSelection = "E";
			break;
		default:
			break;
		}

		// The comparison is exact and case-sensitive, and the selection is at most one letter, so
		// a multi-letter answer never matches.
		if (yourSelection.equals(answer)) {
			RadioButton tx1 = (RadioButton) rootView.findViewById(radioId);
			tx1.setTextColor(Color.BLUE);
		} else {
			if (answer.contains("A"))
				radioA.setTextColor(Color.RED);
			else if (answer.contains("B"))
				radioB.setTextColor(Color.RED);
			else if (answer.contains("C"))
				radioC.setTextColor(Color.RED);
			else if (answer.contains("D"))
				radioD.setTextColor(Color.RED);
			else if (answer.contains("E"))
				radioE.setTextColor(Color.RED);
		}

	}

	private View rootView;
	private RadioGroup optionGroup;
	private RadioButton radioA;
	private RadioButton radioB;
	private RadioButton radioC;
	private RadioButton radioD;
	private RadioButton radioE;

	private TextView questionView;
	private TextView answerView;
	private ToggleButton answerToggle;

	FinishListener finishListener;

	/**
	 * 1-based position in the chosen list; totalCount is that list's size, set in onCreate.
	 */
	int currentNumber = 1;
	int totalCount = 0;

	AnswerListener answerListener = null;

	/**
	 * true sets the model's error flag, inserts a type-1 record for currentNumber into the store
	 * and appends it to the list. false clears the flag and removes the first type-1 record with
	 * that number from both. Marking true twice appends two records, and each false call removes
	 * only one.
	 */
	public final void markError(Boolean result) {
		switch (majorType) {
		case 1:
			SingleModel dm1 = MyDataSource.mListBdSingelModels
					.get(currentNumber - 1);
			dm1.setError(result);

			if (!result) {
				int size = MyDataSource.mListBdErrorModels.size();
				// The break right after removal stops the loop before it reads past the shortened
				// list.
				for (int index = 0; index < size; index++) {
					ErrorModel em = MyDataSource.mListBdErrorModels.get(index);
					if (em.getType() == 1) {
						if (em.getNumber() == currentNumber) {
							// remove from both internal and db
							MyDataSource.mListBdErrorModels.remove(index);
							bdStore.delete(em.getId());
							break;
						}
					}
				}

			} else {
				// add to both internal and db
				ErrorModel em = new ErrorModel();
				// Content type 1 tells this fragment's single-choice records apart from other
				// kinds in the shared error list; WendFragment uses 6.
				em.setType(1);
				em.setNumber(currentNumber);
				bdStore.insert(em);
				MyDataSource.mListBdErrorModels.add(em);
			}
			break;
		case 2: {
			SingleModel dm2 = MyDataSource.mListXlSingelModels
					.get(currentNumber - 1);
			dm2.setError(result);

			if (!result) {
				int size = MyDataSource.mListXlErrorModels.size();
				for (int index = 0; index < size; index++) {
					ErrorModel em = MyDataSource.mListXlErrorModels.get(index);
					if (em.getType() == 1) {
						if (em.getNumber() == currentNumber) {
							// remove from both internal and db
							MyDataSource.mListXlErrorModels.remove(index);
							xlStore.delete(em.getId());
							break;
						}
					}
				}

			} else {
				// add to both internal and db
				ErrorModel em = new ErrorModel();
				em.setType(1);
				em.setNumber(currentNumber);
				xlStore.insert(em);
				MyDataSource.mListXlErrorModels.add(em);
			}
			break;
		}

		case 3:
			SingleModel dm3 = MyDataSource.mListPdSingelModels
					.get(currentNumber - 1);
			dm3.setError(result);

			if (!result) {
				int size = MyDataSource.mListPdErrorModels.size();
				for (int index = 0; index < size; index++) {
					ErrorModel em = MyDataSource.mListPdErrorModels.get(index);
					if (em.getType() == 1) {
						if (em.getNumber() == currentNumber) {
							// remove from both internal and db
							MyDataSource.mListPdErrorModels.remove(index);
							pdStore.delete(em.getId());
							break;
						}
					}
				}

			} else {
				// add to both internal and db
				ErrorModel em = new ErrorModel();
				em.setType(1);
				em.setNumber(currentNumber);
				pdStore.insert(em);
				MyDataSource.mListPdErrorModels.add(em);
			}
			break;
		default:
			break;
		}
	}

	public final int getCurrentNumber() {
		return currentNumber;
	}

	public final void setFinishListener(FinishListener listener) {
		this.finishListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Each argument is read in its own try, so a missing arguments Bundle is caught and
			// the field keeps its default.
			majorType = getArguments().getInt("MAJOR");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			// NNOW is the 1-based start question, and -1 means the last one, which is resolved
			// below.
			currentNumber = getArguments().getInt("NNOW");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			pendingAnswer = getArguments().getString("ANSWER");
		} catch (NullPointerException e) {
			pendingAnswer = null;
			e.printStackTrace();
		}

		switch (majorType) {
		case 1:
			totalCount = MyDataSource.mListBdSingelModels.size();
			break;
		case 2:
			totalCount = MyDataSource.mListXlSingelModels.size();
			break;
		case 3:
			totalCount = MyDataSource.mListPdSingelModels.size();
			break;
		default:
			break;
		}

		// Example: with 20 questions in the chosen list, NNOW -1 starts at question 20.
		if (currentNumber == -1) {
			currentNumber = totalCount;
		}
	}

	/**
	 * Held from onCreate until onCreateView, because the radio buttons do not exist when the
	 * arguments are read.
	 */
	private String pendingAnswer = null;

	/**
	 * Checks the button whose letter equals option exactly, and null or any other string checks
	 * nothing; the RadioGroup unchecks the others.
	 */
	private void selectOption(String option) {
		if (option != null) {

			if (option.equals("A"))
				radioA.setChecked(true);
			if (option.equals("B"))
				radioB.setChecked(true);
			if (option.equals("C"))
				radioC.setChecked(true);
			if (option.equals("D"))
				radioD.setChecked(true);
			if (option.equals("E"))
				radioE.setChecked(true);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.singel_content_layout, container,
				false);

		optionGroup = (RadioGroup) rootView.findViewById(R.id.rg_sfg);
		radioA = (RadioButton) rootView.findViewById(R.id.rd_sela);
		radioB = (RadioButton) rootView.findViewById(R.id.rd_selb);
		radioC = (RadioButton) rootView.findViewById(R.id.rd_selc);
		radioD = (RadioButton) rootView.findViewById(R.id.rd_seld);
		radioE = (RadioButton) rootView.findViewById(R.id.rd_sele);

		questionView = (TextView) rootView.findViewById(R.id.tv_sfg_shiti);
		answerView = (TextView) rootView.findViewById(R.id.tv_sfg_answer);

		// There is one error store per list family, and markError writes to the one that majorType
		// selects.
		bdStore = new BdErrorDao(getActivity());
		xlStore = new XlErrorDao(getActivity());
		pdStore = new PdErrorDao(getActivity());

		rootView.setOnTouchListener(new SingleTouchListener(this));

		// answerToggle must already be set through setAnswerToggle, because drawing the question
		// updates it.
		showCurrentQuestion();

		// Restored after drawing, because showQuestion clears the group; doing it first would wipe
		// the restored choice. It is applied once.
		if (pendingAnswer != null) {
			selectOption(pendingAnswer);
			pendingAnswer = null;
		}

		AppLog.debug("in sf onCreateView");
		rootView.invalidate();
		return rootView;

	}

	public final void setAnswerListener(AnswerListener listener) {
		this.answerListener = listener;
	}

	public final void setAnswerToggle(ToggleButton v) {
		answerToggle = v;
	}

	/**
	 * -1 jumps to the last question, and any other value is used as the 1-based number as given.
	 */
	public final void jumpTo(int index) {
		if (index == -1)
			currentNumber = totalCount;
		else
			currentNumber = index;

		showCurrentQuestion();
	}

	/**
	 * The saved choice is applied last because showQuestion clears the group.
	 */
	public final void showQuestionWithAnswer(int index, String preAnswer) {
		currentNumber = index;
		showQuestion(currentNumber - 1);
		resetColors();
		selectOption(preAnswer);
	}

	private BdErrorDao bdStore;
	private XlErrorDao xlStore;
	private PdErrorDao pdStore;

	/**
	 * index is 0-based. Options D and E are hidden when their text is empty, so a three-option
	 * question shows only A to C. The toggle mirrors the model's error flag, and old answer text
	 * is cleared.
	 */
	private void showQuestion(int index) {
		SingleModel sm = null;

		switch (majorType) {
		case 1:
			sm = MyDataSource.mListBdSingelModels.get(index);
			break;
		case 2:
			sm = MyDataSource.mListXlSingelModels.get(index);
			break;
		case 3:
			sm = MyDataSource.mListPdSingelModels.get(index);
			break;
		default:
			break;
		}

		questionView.setText(sm.getQuestion());

		radioA.setText(sm.getOptionA());
		radioB.setText(sm.getOptionB());
		radioC.setText(sm.getOptionC());

		if (sm.getOptionD().equals(""))
			radioD.setVisibility(View.GONE);
		else {
			radioD.setVisibility(View.VISIBLE);
			radioD.setText(sm.getOptionD());
		}

		if (sm.getOptionE().equals(""))
			radioE.setVisibility(View.GONE);
		else {
			radioE.setVisibility(View.VISIBLE);
			radioE.setText(sm.getOptionE());
		}

		// -1 clears any checked button so a selection never carries over to the next question.
		optionGroup.check(-1);

		answerToggle.setChecked(sm.isError());
		answerView.setText("");
	}

	// A swipe of more than 100 pixels turns the page
	static class SingleTouchListener extends SwipeTouchListener {
		SingleTouchListener(SingleFragment fragment) {
			super(fragment::showNextQuestion, fragment::showPreviousQuestion);
		}
	}

}
