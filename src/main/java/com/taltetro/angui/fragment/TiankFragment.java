/*
 * Shows fill-in-the-blank questions one at a time from the list that the MAJOR argument selects
 * (1, 2 or 3 for the Bd, Xl or Pd lists). onCreate reads the 1-based start position and the list
 * size. onCreateView binds the views and draws that question, and swipes move currentIndex within
 * 1 to totalCount and redraw. Each redraw shows the question with its number, sets the toggle from
 * the model's error flag and clears the answer text.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltetro.angui.JianDCallback;
import com.taltetro.angui.MyDataSource;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.model.FillBlankModel;

public class TiankFragment extends Fragment {
	private int majorType = -1;

	/**
	 * The model is read at currentIndex - 1, and the number shown comes from the model itself, not
	 * from the position.
	 */
	final void showCurrentQuestion() {
		FillBlankModel m = null;
		switch (majorType) {
		case 1:
			m = MyDataSource.mListBdTiankModels
					.get(currentIndex - 1);
			break;
		case 2:
			m = MyDataSource.mListXlTiankModels
					.get(currentIndex - 1);
			break;
		case 3:
			m = MyDataSource.mListPdTiankModels
					.get(currentIndex - 1);
			break;
		default:
			break;
		}

		questionView.setText(m.getNumber() + "." + m.getQuestion());
		answerToggle.setChecked(m.isError());
		answerView.setText("");
	}

	// moves forward, or lets the answer listener handle it
	void showNextQuestion() {
		// Without a listener the move stops silently at totalCount. A listener gets null, because
		// this view has no option selection.
		if (listener == null) {
			if (currentIndex == totalCount) {
				// already at the last question
			} else {
				currentIndex++;
				showCurrentQuestion();
			}
		} else {
			listener.onNext(null);
		}
	}

	// moves back, or lets the answer listener handle it
	void showPreviousQuestion() {
		// The same rule applies at the lower end: nothing happens at question 1.
		if (listener == null) {
			if (currentIndex == 1) {
				// already at the first question
			} else {
				currentIndex--;
				showCurrentQuestion();
			}
		} else {
			listener.onPrevious(null);
		}
	}

	private View rootView;
	private TextView questionView;
	private TextView answerView;
	private ToggleButton answerToggle;

	private BdErrorDao bdStore;
	private XlErrorDao xlStore;
	private PdErrorDao pdStore;

	/**
	 * 1-based position; an NNOW of -1 is turned into totalCount in onCreate.
	 */
	int currentIndex = 1;
	int totalCount = 0;

	AnswerListener listener = null;
	JianDCallback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing arguments Bundle is caught here and leaves majorType at -1, which matches no
		// list.
		try {
			majorType = getArguments().getInt("MAJOR");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			currentIndex = getArguments().getInt("NNOW");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		switch (majorType) {
		case 1:
			totalCount = MyDataSource.mListBdTiankModels.size();
			break;
		case 2:
			totalCount = MyDataSource.mListXlTiankModels.size();
			break;
		case 3:
			totalCount = MyDataSource.mListPdTiankModels.size();
			break;
		default:
			break;
		}

		// Example: with 12 questions, NNOW -1 starts at question 12.
		if (currentIndex == -1) {
			currentIndex = totalCount;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.tiank_content_layout, container, false);

		questionView = (TextView) rootView.findViewById(R.id.tv_shiti_tiank);
		answerView = (TextView) rootView.findViewById(R.id.tv_answer_tiank);

		bdStore = new BdErrorDao(getActivity());
		xlStore = new XlErrorDao(getActivity());
		pdStore = new PdErrorDao(getActivity());

		rootView.setOnTouchListener(new TiankTouchListener(this));

		// The host hands answerToggle in through setAnswerToggle before the view is created.
		showCurrentQuestion();
		return rootView;
	}

	public final void setAnswerToggle(ToggleButton toggle) {
		answerToggle = toggle;
	}

	// A swipe of more than 100 pixels turns the page
	static class TiankTouchListener extends SwipeTouchListener {
		TiankTouchListener(TiankFragment fragment) {
			super(fragment::showNextQuestion, fragment::showPreviousQuestion);
		}
	}
}
