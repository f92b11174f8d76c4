/*
 * Shows one case-practice question from the application's general list and lets the user reveal
 * its answer, show or refresh its note, mark it as a wrong-answer favourite or hide it, and open
 * feedback or net notes. onCreateView builds everything in a fixed order: it finds the widgets,
 * picks the model for questionIndex, attaches one shared click handler, then draws the question in
 * the current mode. questionIndex and mode are only read during that build, because onItemSelected
 * and onItemChanged store values without redrawing. They must therefore be set before the view is
 * created.
 */
package com.taltetro.angui.fragment.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.angui.ui.LoginActivity;

import java.util.ArrayList;

/**
 * 案例练习
 */
public class CaseFragment extends PubFragment {
	private TextView questionText;
	private TextView answerText;
	private ImageView explainImage1, explainImage2;
	private LinearLayout answerLayout;
	private TextView noteText;
	private TextView feedbackText;
	private TextView moreText;

	private Button answerButton, treeButton, noteButton;
	private ToggleButton errorToggle, hiddenToggle;

	/**
	 * Display mode read by showQuestion: 3 reveals the answer at once, 4 only hides the answer
	 * button, and any other value shows the model answer when a saved user answer exists.
	 */
	private int mode = 1;

	private View rootView;
	private AnguiApp app;
	private GeneralModel model = null;

	/**
	 * 1-based position of the question, because loadModel reads list element questionIndex - 1, so
	 * the value 1 selects the first item.
	 */
	private int questionIndex = 1;

	@Override
	public void onStart() {
		super.onStart();
		if (loading) {
			loading = false;
		}
	}

	@Override
	public void onItemSelected(int index) {
		// An index of -1 is turned into the first question, so loadModel never asks for position
		// -2.
		if (index == -1)
			questionIndex = 1;
		else
			questionIndex = index;
	}

	@Override
	public void onItemChanged(int mode) {
		this.mode = mode;
	}

	/**
	 * 笔记返回后，刷新笔记显示
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3001 with RESULT_OK redraws the note, and any other result leaves the
		// screen unchanged.
		if (requestCode == 3001
				&& resultCode == Activity.RESULT_OK) {
			showNote();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the trimmed model answer in the primary colour, then clearAnswer resets the stored
	 * user answer and its correctness, and finally the first note is shown.
	 */
	public void showAnswer() {
		answerLayout.setVisibility(View.VISIBLE);
		String answer = model.getAnswer().trim();
		answerText.setTextColor(getResources().getColor(
				R.color.colorPrimary));
		answerText.setText("答案：" + answer);
		clearAnswer(answer);

		showNote();

	}

	/**
	 * Gives the same display as showAnswer but leaves the stored user answer and correctness
	 * untouched, and the text always comes from the model.
	 */
	public void showAnswerText(String answer) {
		answerLayout.setVisibility(View.VISIBLE);
		answer = model.getAnswer().trim();
		answerText.setTextColor(getResources().getColor(
				R.color.colorPrimary));
		answerText.setText("答案：" + answer);
		showNote();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_case, container, false);
		// Marks the view as loading; onStart clears the flag again.
		loading = true;
		findViews();
		loadModel();
		bindClicks();
		refresh();
		AppLog.debug("in jf onCreateView");
		return rootView;
	}

	private void findViews() {
		questionText = (TextView) rootView.findViewById(R.id.tv_cfg_shiti);
		answerText = (TextView) rootView.findViewById(R.id.tv_cfg_answer);
		TextView explainText = (TextView) rootView.findViewById(R.id.tv_cfg_explain);

		feedbackText = (TextView) rootView.findViewById(R.id.tv_cfg_feedback);
		moreText = (TextView) rootView.findViewById(R.id.tv_cfg_more);
		explainImage1 = (ImageView) rootView.findViewById(R.id.iv_cfg_explain1);
		explainImage2 = (ImageView) rootView.findViewById(R.id.iv_cfg_explain2);
		answerLayout=(LinearLayout)rootView.findViewById(R.id.ll_cfg_answer);
		
		noteText = (TextView) rootView.findViewById(R.id.tv_cfg_note);

		answerButton = (Button) rootView.findViewById(R.id.bt_shijuan_answer);
		treeButton = (Button) rootView.findViewById(R.id.bt_shijuan_tree);
		noteButton = (Button) rootView.findViewById(R.id.bt_shijuan_note);

		errorToggle = (ToggleButton) rootView.findViewById(R.id.tb_shijuan_error);
		hiddenToggle = (ToggleButton) rootView
				.findViewById(R.id.tg_shijuan_hidden);

	}

	/**
	 * The host activity's application must be an AnguiApp or the cast fails. With questionIndex 3
	 * this picks element 2 of getGeneralListR.
	 */
	private void loadModel() {
		app = (AnguiApp) getActivity().getApplication();
		model = app.getGeneralListR()
				.get(questionIndex - 1);
	}

	private void bindClicks() {
		ClickHandler h = new ClickHandler();
		noteButton.setOnClickListener(h);
		treeButton.setOnClickListener(h);
		answerButton.setOnClickListener(h);
		errorToggle.setOnClickListener(h);
		hiddenToggle.setOnClickListener(h);
		moreText.setOnClickListener(h);
		feedbackText.setOnClickListener(h);
		explainImage1.setOnClickListener(h);
		explainImage2.setOnClickListener(h);
	}

	/**
	 * One handler serves every clickable view and dispatches on the view id, so ids without a
	 * case, such as the two explanation images, do nothing.
	 */
	private class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.bt_shijuan_note: // 笔记
				// 6 is the same category value passed to the flag, feedback and net-note calls.
				openNote(model, questionIndex, 6);
				break;
			// The tree button hands control to the host activity, which must implement PubUi or
			// the cast fails.
			case R.id.bt_shijuan_tree: // 图
				((PubUi) getActivity()).onDataReady();
				break;
			case R.id.bt_shijuan_answer: // 答案
				showAnswer();
				break;
			case R.id.tb_shijuan_error: // 错题收藏
				onErrorToggled();
				break;
			case R.id.tg_shijuan_hidden: // 隐藏
				onHiddenToggled();
				break;

			case R.id.tv_cfg_more: // 网络笔记
				openNetNote(questionIndex, 6);
				break;
			case R.id.tv_cfg_feedback: // 反馈
				openFeedback();
				break;

			default:
				break;
			}
		}
	}

	private void openFeedback() {
		// 判断是否登陆。若未登陆，先转到登陆页面
		if (!isNetworkAvailable()) {
			startActivityTo(LoginActivity.class);
			return;
		}
		Bundle b = new Bundle();
		b.putInt("classify", 6);
		b.putInt("num", questionIndex);
		startActivityWithBundle(FeedBackActivity.class, b);
	}

	/**
	 * 错题切换
	 */
	private void onErrorToggled() {
		// The flag is stored first. While this toggle is checked the hidden toggle is removed, so
		// from this screen a question cannot be both collected and hidden.
		setCollectFlag(model, errorToggle.isChecked(), 6, questionIndex);

		if (errorToggle.isChecked()) {
			hiddenToggle.setVisibility(View.GONE);
		} else {
			hiddenToggle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏切换
	 */
	private void onHiddenToggled() {
		// Mirrors onErrorToggled: it stores the hidden flag, removes the error toggle while this
		// one is checked, and then reports the checked state to the host's onSaveResult.
		setHiddenFlag(model, hiddenToggle.isChecked(), 6, questionIndex);

		if (hiddenToggle.isChecked()) {
			errorToggle.setVisibility(View.GONE);
		} else {
			errorToggle.setVisibility(View.VISIBLE);
		}

		((PubUi) getActivity()).onSaveResult(hiddenToggle.isChecked());
	}

	/**
	 * Rebuilds the toggles from the model's Collect record, and a null record leaves both in their
	 * default state. When both flags are 1, the collect flag wins and only the error toggle is
	 * checked.
	 */
	private void restoreCollectState() {
		final Collect collect = model.getCollect();
		if (collect == null) {
			return;
		}

		// 错题收藏
		if (collect.getIsCollect() == 1) {
			errorToggle.setChecked(true);
			hiddenToggle.setVisibility(View.GONE);
		}
		// 隐藏
		else if (collect.getM_nIsHidden() == 1) {
			hiddenToggle.setChecked(true);
			errorToggle.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the first note of the list is displayed, and a null or empty list leaves the note view
	 * as it is, while moreText is updated in either case.
	 */
	private void showNote() {
		ArrayList<Note> noteList = model.getNoteList();
		if (noteList == null || noteList.size() == 0)
			;
		else {
			noteText.setVisibility(View.VISIBLE);
			Note note = noteList.get(0);
			noteText.setText(note.getContent());
		}

		updateVisibility(moreText);
	}

	private void showQuestion(int pos) {
		String question = model.getQuestion();
		questionText.setText(question);

		// In mode 3 the answer is revealed as soon as the question is drawn, so the button is
		// removed.
		if (mode == 3) {
			showAnswer();

			answerButton.setVisibility(View.GONE);
		}
		else if (mode == 4) {
			answerButton.setVisibility(View.GONE);

		} else {
			// A saved user answer only triggers showing the model answer, and the user's own text
			// is never displayed.
			if (model.getuData().getAnswer() != null) {
				showAnswerText(model.getuData().getAnswer());
			}
		}

		// Runs last so the toggles reflect the stored flags in every mode.
		restoreCollectState();

	}

	private void refresh() {
		showQuestion(questionIndex - 1);
	}

	// 清除答案和答案对错记录
	private void clearAnswer(String answer) {
		answer.trim();
		model.getuData().setAnswer("");
		model.getuData().setCorrect(false);
	}

	@Override
	public void onDestroy() {
		// Drops every view, the app and the model. Any callback that runs on this fragment
		// afterwards finds these fields null.
		super.onDestroy();

		questionText=null;
		
		answerText=null;
		
		feedbackText=null;
		moreText=null;
		explainImage1=null;
		explainImage2=null;
		 answerLayout=null;
		 
		 noteText=null;

		answerButton=null;
		
		treeButton=null;
		
		noteButton=null;
		
		 errorToggle=null;
		 
		hiddenToggle =null;
		
		rootView=null;
		app=null;
		model=null;
	}
	
}
