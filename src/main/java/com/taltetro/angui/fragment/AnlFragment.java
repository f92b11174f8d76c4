/*
 * Shows one case-analysis item at a time from the shared list of the chosen major, moves between
 * items on a swipe and reveals the answer on request. Paging past either end goes to the
 * FragmentCallback. When an AnswerListener navigator is set, it takes over all paging instead.
 * Marking an item wrong adds a type-7 record to both the shared in-memory error list and the
 * major's error table; unmarking removes it from both. setAnswerToggle must be called before the
 * view is created.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltetro.angui.MyDataSource;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.dao.ErrorDao;
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.model.AnlModel;
import com.taltetro.angui.model.ErrorModel;

import java.util.List;

/**
 * Shows the case-analysis items of majorType (1, 2 or 3) one at a time; position is 1-based. Error
 * marks are records of type 7 in the major's error list and store.
 */
public class AnlFragment extends Fragment {
	private int majorType = -1;
	int position = 1;
	private int totalCount = 0;

	private TextView questionView;
	private TextView answerView;
	private ToggleButton answerToggle;
	private FragmentCallback callback;
	private AnswerListener navigator = null;

	private List<AnlModel> getModels() {
		// Majors 1 and 2 pick their own list; any other value, including 3, falls to the third.
		switch (majorType) {
		case 1:
			return MyDataSource.mListBdAnLModels;
		case 2:
			return MyDataSource.mListXlAnLModels;
		default:
			return MyDataSource.mListPdAnLModels;
		}
	}

	private List<ErrorModel> getErrors() {
		switch (majorType) {
		case 1:
			return MyDataSource.mListBdErrorModels;
		case 2:
			return MyDataSource.mListXlErrorModels;
		default:
			return MyDataSource.mListPdErrorModels;
		}
	}

	/**
	 * A new DAO per call works because every ErrorDao uses the single database held by
	 * DatabaseHelper.
	 */
	private ErrorDao getStore() {
		switch (majorType) {
		case 1:
			return new BdErrorDao(getActivity());
		case 2:
			return new XlErrorDao(getActivity());
		default:
			return new PdErrorDao(getActivity());
		}
	}

	private void showCurrentItem() {
		// position is 1-based, so item 1 is index 0.
		AnlModel m = getModels().get(position - 1);
		questionView.setText(m.getNumber() + "." + m.getQuestion());
		answerToggle.setChecked(m.isError());
		answerView.setText("");
	}

	// moves forward; past the last item the callback, or the navigator when set, takes over
	void showNextItem() {
		if (navigator != null) {
			navigator.onNext(null);
		} else if (position == totalCount) {
			callback.switchPage(1);
		} else {
			position++;
			showCurrentItem();
		}
	}

	void showPreviousItem() {
		if (navigator != null) {
			navigator.onPrevious(null);
		} else if (position == 1) {
			callback.switchPage(-1);
		} else {
			position--;
			showCurrentItem();
		}
	}

	public final void showAnswer() {
		answerView.setText(getModels().get(position - 1).getAnswer());
	}

	// -1 is the last item
	public final void goToPosition(int index) {
		position = index == -1 ? totalCount : index;
		showCurrentItem();
	}

	public final int getPosition() {
		return position;
	}

	public final void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	public final void setNavigator(AnswerListener navigator) {
		this.navigator = navigator;
	}

	public final void setAnswerToggle(ToggleButton toggle) {
		answerToggle = toggle;
	}

	// true adds a record of the current item to the error list and store, false removes it
	public final void markError(Boolean result) {
		getModels().get(position - 1).setError(result);
		List<ErrorModel> errors = getErrors();
		if (result) {
			ErrorModel em = new ErrorModel();
			em.setType(7);
			em.setNumber(position);
			// Insert runs before the add so the record in the list carries its row id, which
			// unmarking needs for delete.
			getStore().insert(em);
			errors.add(em);
			return;
		}
		// Only the first matching record is removed, so an item marked twice needs two unmarks.
		for (int i = 0; i < errors.size(); i++) {
			ErrorModel em = errors.get(i);
			if (em.getType() == 7 && em.getNumber() == position) {
				errors.remove(i);
				getStore().delete(em.getId());
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		majorType = getArguments().getInt("MAJOR");
		position = getArguments().getInt("NNOW");
		totalCount = getModels().size();
		// An NNOW of -1 opens at the last item, as goToPosition does.
		if (position == -1) {
			position = totalCount;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tiank_content_layout, container, false);
		questionView = (TextView) rootView.findViewById(R.id.tv_shiti_tiank);
		answerView = (TextView) rootView.findViewById(R.id.tv_answer_tiank);
		// Swipes go through showNextItem and showPreviousItem, so the navigator and boundary rules
		// apply to them too.
		rootView.setOnTouchListener(new SwipeTouchListener(this::showNextItem, this::showPreviousItem));
		showCurrentItem();
		return rootView;
	}
}
