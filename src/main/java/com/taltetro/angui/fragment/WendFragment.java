/*
 * Steps through question-and-answer items, reveals the stored answer on request and tells a
 * callback when the user swipes past either end. onCreate reads the list choice and the 1-based
 * start position. onCreateView, swipes, jumpTo and showAnswer all read the model at currentIndex -
 * 1. When an answer listener is set, swipes go to it instead of moving. setCallback must be called
 * before an end is reached, and setAnswerToggle must be called before the view is created.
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
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.WenDModel;

/**
 * Shows question-and-answer items from the list picked by majorType and keeps error marks of
 * content type 6 in step with the list and store.
 */
public class WendFragment extends Fragment {
	private int majorType = -1;

	/**
	 * Clears the answer text on every redraw, so an answer shown by showAnswer never stays on the
	 * next item.
	 */
	final void showCurrentQuestion() {
		WenDModel m = null;
		switch (majorType) {
		case 1:
			m = MyDataSource.mListBdWenDModels.get(currentIndex - 1);
			break;
		case 2:
			m = MyDataSource.mListXlWenDModels.get(currentIndex - 1);
			break;
		case 3:
			m = MyDataSource.mListPdWenDModels.get(currentIndex - 1);
			break;
		default:
			break;
		}

		questionView.setText(m.getQuestion());
		answerToggle.setChecked(m.isError());
		answerView.setText("");
	}

	// moves forward; at the last question the callback is told with 1
	void showNextQuestion() {
		// At either end currentIndex stays where it is, and only the callback is told.
		if (listener == null) {
			if (currentIndex == totalCount) {
				callback.onBoundaryReached(1);
			} else {
				currentIndex++;
				showCurrentQuestion();
			}
		} else {
			// The listener receives null, because there is no option to report.
			listener.onNext(null);
		}
	}

	// moves back; at the first question the callback is told with -1
	void showPreviousQuestion() {
		if (listener == null) {
			if (currentIndex == 1) {
				callback.onBoundaryReached(-1);
			} else {
				currentIndex--;
				showCurrentQuestion();
			}
		} else {
			listener.onPrevious(null);
		}
	}

	/**
	 * Fills the answer text for the item at currentIndex; an unknown majorType leaves it empty.
	 */
	public final void showAnswer() {
		String answer = "";
		switch (majorType) {
		case 1: {
			answer = MyDataSource.mListBdWenDModels
					.get(currentIndex - 1).getAnswer();
			break;
		}

		case 2: {
			answer = MyDataSource.mListXlWenDModels
					.get(currentIndex - 1).getAnswer();
			break;
		}

		case 3: {
			answer = MyDataSource.mListPdWenDModels
					.get(currentIndex - 1).getAnswer();
			break;
		}
		default: {
			break;
		}
		}

		answerView.setText(answer);
	}

	private View rootView;
	private TextView questionView;
	private TextView answerView;
	private ToggleButton answerToggle;

	private BdErrorDao bdStore;
	private XlErrorDao xlStore;

	private PdErrorDao pdStore;

	/**
	 * 1-based position in the chosen list; totalCount is that list's size.
	 */
	int currentIndex = 1;
	int totalCount = 0;

	/**
	 * When non-null, swipes are handed to it and currentIndex is not changed here.
	 */
	AnswerListener listener = null;
	WendCallback callback;

	public final void setCallback(WendCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			majorType = getArguments().getInt("MAJOR");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// With a missing arguments Bundle the exception is caught and currentIndex stays 1.
		try {
			currentIndex = getArguments().getInt("NNOW");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		switch (majorType) {
		case 1:
			totalCount = MyDataSource.mListBdWenDModels.size();
			break;
		case 2:
			totalCount = MyDataSource.mListXlWenDModels.size();
			break;
		case 3:
			totalCount = MyDataSource.mListPdWenDModels.size();
			break;
		default:
			break;
		}

		// Example: with 8 items, NNOW -1 starts at item 8.
		if (currentIndex == -1) {
			currentIndex = totalCount;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the fill-in-the-blank layout and its view ids.
		rootView = inflater
				.inflate(R.layout.tiank_content_layout, container, false);

		questionView = (TextView) rootView.findViewById(R.id.tv_shiti_tiank);
		answerView = (TextView) rootView.findViewById(R.id.tv_answer_tiank);

		bdStore = new BdErrorDao(getActivity());
		xlStore = new XlErrorDao(getActivity());

		pdStore = new PdErrorDao(getActivity());

		rootView.setOnTouchListener(new WendTouchListener(this));

		// answerToggle must already be set, because drawing updates its checked state.
		showCurrentQuestion();
		return rootView;

	}

	/**
	 * Setting a listener makes swipes report to it instead of moving the index.
	 */
	public final void setAnswerListener(AnswerListener listener) {
		this.listener = listener;
	}

	public final void setAnswerToggle(ToggleButton value) {
		answerToggle = value;
	}

	/**
	 * true appends a content type 6 record to the list and store; false removes the first record
	 * with type 6 and the current number from both.
	 */
	public final void markError(Boolean result) {
		switch (majorType) {
		case 1:
			WenDModel dm1 = MyDataSource.mListBdWenDModels
					.get(currentIndex - 1);
			// The model flag is updated before the list and the store, for both true and false.
			dm1.setError(result);

			if (!result) {
				int size = MyDataSource.mListBdErrorModels.size();
				// Only the first match is removed; the break also stops the loop before it reads
				// past the shortened list.
				for (int index = 0; index < size; index++) {
					ErrorModel em = MyDataSource.mListBdErrorModels.get(index);
					if (em.getType() == 6) {
						if (em.getNumber() == currentIndex) {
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
				// Marking true twice appends two records, and each false call removes only one.
				em.setType(6);
				em.setNumber(currentIndex);

				bdStore.insert(em);

				MyDataSource.mListBdErrorModels.add(em);
			}
			break;

		case 2: {
			WenDModel dm2 = MyDataSource.mListXlWenDModels
					.get(currentIndex - 1);
			dm2.setError(result);

			if (!result) {
				int size = MyDataSource.mListXlErrorModels.size();
				for (int index = 0; index < size; index++) {
					ErrorModel em = MyDataSource.mListXlErrorModels.get(index);
					if (em.getType() == 6) {
						if (em.getNumber() == currentIndex) {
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
				em.setType(6);
				em.setNumber(currentIndex);
				xlStore.insert(em);
				MyDataSource.mListXlErrorModels.add(em);
			}
			break;
		}

		case 3:
			WenDModel dm3 = MyDataSource.mListPdWenDModels
					.get(currentIndex - 1);
			dm3.setError(result);

			if (!result) {
				int size = MyDataSource.mListPdErrorModels.size();
				for (int index = 0; index < size; index++) {
					ErrorModel em = MyDataSource.mListPdErrorModels.get(index);
					if (em.getType() == 6) {
						if (em.getNumber() == currentIndex) {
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
				em.setType(6);
				em.setNumber(currentIndex);
				pdStore.insert(em);
				MyDataSource.mListPdErrorModels.add(em);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * -1 jumps to the last item, and other values are taken as the 1-based position.
	 */
	public final void jumpTo(int index) {
		if (index == -1)
			currentIndex = totalCount;
		else
			currentIndex = index;

		showCurrentQuestion();
	}

	/**
	 * Returns the 1-based position, the same number that markError stores in error records.
	 */
	public final int getCurrentNumber() {
		return currentIndex;
	}

	// A swipe of more than 100 pixels turns the page
	static class WendTouchListener extends SwipeTouchListener {
		WendTouchListener(WendFragment fragment) {
			super(fragment::showNextQuestion, fragment::showPreviousQuestion);
		}
	}
}
