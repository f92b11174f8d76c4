/*
 * Shows one true-or-false question at a time from one of three shared static lists in
 * MyDataSource, chosen by the integer major from the fragment arguments, with two radio buttons
 * for the reply. The flow matches MultiFragment: onCreate reads the arguments and the list size,
 * and onCreateView builds the view and draws the current question. Swipes run showNext or
 * showPrevious, which step within the list, ask the navigator to switch page at the ends, or pass
 * the reply to an AnswerListener. recordResult keeps the question's error flag, the shared error
 * list and a DAO in step using type-3 records.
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
import android.widget.ToggleButton;

import com.taltetro.angui.MyDataSource;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.PanduanModel;

public class PanduanFragment extends Fragment {
	/**
	 * 1, 2 and 3 select the Bd, Xl and Pd lists; -1 remains when no arguments were given.
	 */
	private int major = -1;
	private View rootView;
	private RadioGroup optionGroup;
	private RadioButton correctButton;
	private RadioButton wrongButton;
	private ToggleButton favoriteToggle;
	private TextView questionText;
	private TextView answerText;
	PanduanPageNavigator navigator;
	private BdErrorDao bdErrorStore;
	private XlErrorDao xlErrorStore;
	private PdErrorDao pdErrorStore;
	/**
	 * One-based position; every list read uses currentIndex - 1.
	 */
	int currentIndex=1;
	int totalCount=0;
	// 触屏坐标
	AnswerListener answerListener=null;
	/**
	 * Reply string from the "ANSWER" argument, applied once after the first draw and then cleared.
	 */
	private String pendingAnswer=null;
	// 复原选项
	private void restoreSelection(String selection) {
		if(selection!=null){
			// Any non-null value other than "正确" checks the second button, so "错误" and any other
			// text restore the same choice.
			if(selection.equals("正确")) {
				correctButton.setChecked(true);
			}
			else
				wrongButton.setChecked(true);
		}
	}
	// 显示当前题目
	private void showQuestion(int position) {
		PanduanModel panduanModel = null;
		switch (major) {
			case 1:
				panduanModel = MyDataSource.mListBdPanduanModels.get(position);
				break;
			case 2:
				panduanModel = MyDataSource.mListXlPanduanModels.get(position);
				break;
			case 3:
				panduanModel = MyDataSource.mListPdPanduanModels.get(position);
				break;
			default:
				break;
		}
		// The model is read right after the switch, so major must be 1 to 3 and position must be a
		// valid index.
		questionText.setText(panduanModel.getQuestion());
		// The toggle must have been passed in through setFavoriteToggle before onCreateView draws
		// the first question.
		favoriteToggle.setChecked(panduanModel.isError());
		correctButton.setText("对");
		wrongButton.setText("错");
		// check(-1) clears the group, so the previous question's reply does not carry over.
		optionGroup.check(-1);
		answerText.setText("");
	}

	// 显示当前题目
	final void showCurrentQuestion() {
		showQuestion(currentIndex -1);
		resetOptionColors();
	}
	// 下一题：到最后一题时交给导航器翻页
	static void showNext(PanduanFragment fragment) {
		// With a listener set, the move is delegated and the index stays. Otherwise, when
		// currentIndex equals totalCount, the navigator gets switchPage(1).
		if(fragment.answerListener==null){
			if(fragment.currentIndex==fragment.totalCount)
				fragment.navigator.switchPage(1);
			else{
				fragment.currentIndex++;
				fragment.showCurrentQuestion();
			}
		}
		else
			fragment.answerListener.onNext(fragment.getSelectedAnswer());
	}
	// 重置选项为黑色
	private void resetOptionColors() {
		correctButton.setTextColor(Color.BLACK);
		wrongButton.setTextColor(Color.BLACK);
	}
	// 上一题：到第一题时交给导航器翻页
	static void showPrevious(PanduanFragment fragment) {
		if(fragment.answerListener==null){
			// Question 1 hands over with switchPage(-1) instead of stepping to index 0.
			if(fragment.currentIndex==1)
				fragment.navigator.switchPage(-1);
			else{
				fragment.currentIndex--;
				fragment.showCurrentQuestion();
			}
		}
		else
			fragment.answerListener.onPrevious(fragment.getSelectedAnswer());
	}
	// 检测用户选择
	public final String getSelectedAnswer(){
		String answer = null;
		// Maps the checked button id to "正确" or "错误"; with nothing checked the id is -1, so the
		// method returns null.
		switch (optionGroup.getCheckedRadioButtonId()) {
			case R.id.rd_panduana:
				answer = "正确";
				break;
			case R.id.rd_panduanb:
				answer = "错误";
				break;
			default:
				break;
		}
		return answer;
	}
	// 检测正确答案
	public final void checkAnswer() {
		PanduanModel panduanModel = null;
		String rightAnswer="";
		switch (major) {
			case 1:
				panduanModel = MyDataSource.mListBdPanduanModels.get(currentIndex -1);
				rightAnswer = panduanModel.getAnswer();
				break;
			case 2:
				panduanModel = MyDataSource.mListXlPanduanModels.get(currentIndex -1);
				rightAnswer = panduanModel.getAnswer();
				break;
			case 3:
				panduanModel = MyDataSource.mListPdPanduanModels.get(currentIndex -1);
				rightAnswer = panduanModel.getAnswer();
				break;
			default:
				break;
		}
		answerText.setText("答案："+rightAnswer+"; "+ panduanModel.getAnalysis());
		// Trimming lets a stored answer with surrounding spaces still equal "正确".
		rightAnswer=rightAnswer.trim();
		String selectedAnswer = "";
		int selectedBtnId = optionGroup.getCheckedRadioButtonId();
		switch (selectedBtnId) {
			case R.id.rd_panduana:
				selectedAnswer = "正确";
				break;
			case R.id.rd_panduanb:
				selectedAnswer = "错误";
				break;
			default:
				break;
		}
		// With nothing chosen, only the button for the right answer turns red.
		if(selectedBtnId==-1){
			if(rightAnswer.equals("正确"))
				correctButton.setTextColor(Color.RED);
			else
				wrongButton.setTextColor(Color.RED);
		}
		else{
			// Only the button for the right answer is coloured: blue when the reply agrees and red
			// when it does not. For example, right answer "错误" with the first button checked turns
			// the second button red.
			if (rightAnswer.equals("正确")) {
				if(selectedAnswer.equals("正确"))
					correctButton.setTextColor(Color.BLUE);
				else
					correctButton.setTextColor(Color.RED);
			}
			else {
				if(selectedAnswer.contains("正确"))
					wrongButton.setTextColor(Color.RED);
				else
					wrongButton.setTextColor(Color.BLUE);
			}
		}
	}
	// 设置当前题目id
	public final void setPosition(int position){
		// -1 stands for the last question, as in onCreate.
		if(position==-1)
			currentIndex= totalCount;
		else
			currentIndex=position;
		showCurrentQuestion();
	}
	// 设置当前题目id
	public final void setPositionAndAnswer(int position, String answer){
		// -1 is not mapped here. The reply is restored after showQuestion because that call clears
		// the group.
		currentIndex=position;
		showQuestion(currentIndex -1);
		resetOptionColors();
		restoreSelection(answer);
	}
	// 设置收藏按钮
	public final void setFavoriteToggle(ToggleButton fav) {
		this.favoriteToggle =fav;
	}
	// 设置自动检测
	public final void setAnswerListener(AnswerListener answerListener) {
		this.answerListener = answerListener;
	}
	// 设置页面导航器
	public final void setNavigator(PanduanPageNavigator navigator) {
		this.navigator = navigator;
	}
	/**
	 * Sets the current question's error flag. For true, it stores and lists a new type-3 record
	 * numbered with the one-based index; for false, it removes the first type-3 record with that
	 * number from the list and the store. A null argument throws NullPointerException when
	 * unboxed.
	 */
	public final void recordResult(Boolean desired) {
		ErrorModel error;
		switch (major){
			case 1 :
				MyDataSource.mListBdPanduanModels.get(currentIndex-1).setError(desired);
				if(desired){
					error= new ErrorModel();
					error.setType(3);
					error.setNumber(currentIndex);
					bdErrorStore.insert(error);
					MyDataSource.mListBdErrorModels.add(error);
				}
				else{
					// The break right after remove stops the loop before it reads past the
					// shortened list.
					for(int j=0, size=MyDataSource.mListBdErrorModels.size(); j<size; j++){
						error= MyDataSource.mListBdErrorModels.get(j);
						if(error.getType()==3 && error.getNumber()==currentIndex){
							MyDataSource.mListBdErrorModels.remove(j);
							bdErrorStore.delete(error.getId());
							break;
						}
					}
				}
				break;
			case 2 :
				MyDataSource.mListXlPanduanModels.get(currentIndex-1).setError(desired);
				if(desired){
					error= new ErrorModel();
					error.setType(3);
					error.setNumber(currentIndex);
					xlErrorStore.insert(error);
					MyDataSource.mListXlErrorModels.add(error);
				}
				else{
					for(int j=0, size=MyDataSource.mListXlErrorModels.size(); j<size; j++){
						error= MyDataSource.mListXlErrorModels.get(j);
						if(error.getType()==3 && error.getNumber()==currentIndex){
							MyDataSource.mListXlErrorModels.remove(j);
							xlErrorStore.delete(error.getId());
							break;
						}
					}
				}
				break;
			case 3 :
				MyDataSource.mListPdPanduanModels.get(currentIndex-1).setError(desired);
				if(desired){
					error= new ErrorModel();
					error.setType(3);
					error.setNumber(currentIndex);
					pdErrorStore.insert(error);
					MyDataSource.mListPdErrorModels.add(error);
				}
				else{
					for(int j=0, size=MyDataSource.mListPdErrorModels.size(); j<size; j++){
						error= MyDataSource.mListPdErrorModels.get(j);
						if(error.getType()==3 && error.getNumber()==currentIndex){
							MyDataSource.mListPdErrorModels.remove(j);
							pdErrorStore.delete(error.getId());
							break;
						}
					}
				}
				break;
			default:
				break;
		}
	}
	public final int getCurrentIndex() {
		return currentIndex;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// When getArguments() returns null, each read throws and the exception is caught, so
			// major stays -1 and the other fields keep their defaults.
			this.major = getArguments().getInt("MAJOR");
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
		try{
			this.currentIndex = getArguments().getInt("NNOW");
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
		try{
			this.pendingAnswer = getArguments().getString("ANSWER");
		}catch(NullPointerException ex){
			pendingAnswer = null;
			ex.printStackTrace();
		}
		switch (major) {
			case 1:
				totalCount = MyDataSource.mListBdPanduanModels.size();
				break;
			case 2:
				totalCount = MyDataSource.mListXlPanduanModels.size();
				break;
			case 3:
				totalCount = MyDataSource.mListPdPanduanModels.size();
				break;
			default:
				break;
		}
		// -1 selects the last question, so it is resolved only after totalCount is known.
		if(currentIndex==-1)
			currentIndex=totalCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.panduan_content_layout, container, false);
		optionGroup = (RadioGroup) rootView.findViewById(R.id.rg_panduan);
		questionText = (TextView) rootView.findViewById(R.id.tv_pfg_shiti);
		answerText = (TextView) rootView.findViewById(R.id.tv_pfg_answer);
		correctButton = (RadioButton) rootView.findViewById(R.id.rd_panduana);
		// The stores are created only here, so recordResult must not run before the view exists.
		wrongButton = (RadioButton) rootView.findViewById(R.id.rd_panduanb);bdErrorStore = new BdErrorDao(getActivity());
		xlErrorStore = new XlErrorDao(getActivity());
		pdErrorStore = new PdErrorDao(getActivity());
		rootView.setOnTouchListener(new PanduanTouchListener(this));
		showCurrentQuestion();
		// Applied after showCurrentQuestion, which clears the group, then dropped so a recreated
		// view starts blank.
		if(pendingAnswer!=null){
			restoreSelection(pendingAnswer);
			pendingAnswer=null;
		}
		return rootView;
	}

	// A swipe of more than 100 pixels turns the page
	static class PanduanTouchListener extends SwipeTouchListener {
		PanduanTouchListener(PanduanFragment fragment) {
			// The first callback runs showNext and the second runs showPrevious, both on this
			// fragment.
			super(() -> showNext(fragment), () -> showPrevious(fragment));
		}
	}
}
