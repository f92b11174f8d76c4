/*
 * Shows one multiple-choice question at a time from one of three shared static lists in
 * MyDataSource, chosen by the integer major read from the fragment arguments. The user can move
 * through the questions, check an answer and flag a question as an error. onCreate reads the
 * arguments and the list size, and onCreateView inflates five check boxes and draws the current
 * question. Swipes run showNext and showPrevious: with an AnswerListener set they hand the ticked
 * letters to it, otherwise they step within the list and call the navigator at either end.
 * recordResult keeps the question's error flag, the shared error list and the matching DAO in
 * step.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltetro.angui.MyDataSource;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.MultiChoiceModel;

public class MultiFragment extends Fragment {
	/**
	 * Selects the question set: 1, 2 and 3 pick the Bd, Xl and Pd lists, and -1 remains when no
	 * arguments were given, which leaves every switch below on its default branch.
	 */
	private int major = -1;
	private View rootView;
	private CheckBox optionA;
	private CheckBox optionB;
	private CheckBox optionC;
	private CheckBox optionD;
	private CheckBox optionE;
	private ToggleButton favoriteToggle;
	private TextView questionText;
	private TextView answerText;
	/**
	 * Receives switchPage(1) past the last question and switchPage(-1) before the first, so it
	 * must be set before a swipe reaches either end while no answer listener is set.
	 */
	MultiPageNavigator navigator;
	private BdErrorDao bdErrorStore;
	private XlErrorDao xlErrorStore;
	private PdErrorDao pdErrorStore;
	/**
	 * One-based position of the shown question; every list access subtracts one, so 1 reads
	 * element 0.
	 */
	int currentIndex=1;
	/**
	 * Size of the selected list, read once in onCreate; it stays 0 when major is not 1 to 3.
	 */
	int totalCount=0;
	// 触屏坐标
	AnswerListener answerListener=null;
	/**
	 * Selection string from the "ANSWER" argument, applied once after the first draw in
	 * onCreateView and then cleared.
	 */
	private String pendingAnswer=null;
	// 复原选项
	private void restoreSelection(String selection) {
		// Ticks each box whose letter appears anywhere in the string, so "A;C;" ticks A and C. It
		// only sets boxes and never clears them, so callers draw the question first; null leaves
		// every box as it is.
		if(selection!=null){
			if(selection.contains("A"))
				optionA.setChecked(true);
			if(selection.contains("B"))
				optionB.setChecked(true);
				if(selection.contains("C"))
				optionC.setChecked(true);
			if(selection.contains("D"))
				optionD.setChecked(true);
				if(selection.contains("E"))
				optionE.setChecked(true);
		}
	}
	// 显示当前题目
	private void showQuestion(int position) {
		// The model is read straight after the switch, so major must be 1 to 3 and position must
		// be a valid index of that list.
		MultiChoiceModel multiChoiceModel = null;
		switch (major) {
			case 1:
				multiChoiceModel = MyDataSource.mListBdMutiModels.get(position);
				break;
			case 2:
				multiChoiceModel = MyDataSource.mListXlMutiModels.get(position);
				break;
			case 3:
				multiChoiceModel = MyDataSource.mListPdMutiModels.get(position);
				break;
			default:
				break;
		}

		questionText.setText(multiChoiceModel.getQuestion());
		optionA.setText(multiChoiceModel.getOptionA());
		optionB.setText(multiChoiceModel.getOptionB());
		optionC.setText(multiChoiceModel.getOptionC());
		// An empty option D or E hides its box, so a question with three or four options shows
		// only those boxes.
		if (multiChoiceModel.getOptionD().equals("")) {
			optionD.setVisibility(View.GONE);
		}
		else {
			optionD.setVisibility(View.VISIBLE);
			optionD.setText(multiChoiceModel.getOptionD());
		}
		if (multiChoiceModel.getOptionE().equals("")) {
			optionE.setVisibility(View.GONE);
		}
		else {
			optionE.setVisibility(View.VISIBLE);
			optionE.setText(multiChoiceModel.getOptionE());
		}
		// Clearing the ticks keeps a newly shown question from carrying the previous one's
		// choices; text colours are left to resetOptionColors.
		optionA.setChecked(false);
		optionB.setChecked(false);
		optionC.setChecked(false);
		optionD.setChecked(false);
		optionE.setChecked(false);
		// The toggle mirrors the model's error flag, so setFavoriteToggle must be called before
		// onCreateView draws the first question.
		favoriteToggle.setChecked(multiChoiceModel.isError());
		answerText.setText("");
	}

	// 显示当前题目
	final void showCurrentQuestion() {
		// Converts the one-based index to a list index, then clears any blue or red left by
		// checkAnswer.
		showQuestion(currentIndex -1);
		resetOptionColors();
	}
	// 下一题：到最后一题时交给导航器翻页
	static void showNext(MultiFragment fragment) {
		// With a listener set, the move is delegated and currentIndex is not changed here. Without
		// one, the last question hands over to the navigator; for example, totalCount 20 and
		// currentIndex 20 give switchPage(1).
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
		optionA.setTextColor(Color.BLACK);
		optionB.setTextColor(Color.BLACK);
		optionC.setTextColor(Color.BLACK);
		optionD.setTextColor(Color.BLACK);
		optionE.setTextColor(Color.BLACK);
	}
	// 上一题：到第一题时交给导航器翻页
	static void showPrevious(MultiFragment fragment) {
		if(fragment.answerListener==null){
			// Mirrors showNext: question 1 hands over with switchPage(-1) instead of stepping to
			// index 0.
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
		// Starts as null, so nothing ticked returns null rather than an empty string. Each ticked
		// box appends its letter and a semicolon in A to E order; for example, B and D give
		// "B;D;".
		String answer=null;
		if(optionA.isChecked())
			answer = "" + "A" + ";";
		if(optionB.isChecked()){
			if(answer==null)
				answer ="";
			answer += "B" + ";";
		}
		if(optionC.isChecked()) {
			if(answer==null)
				answer ="";
			answer += "C" + ";";
		}
		if(optionD.isChecked()) {
			if(answer==null)
				answer ="";
			answer += "D" + ";";
		}
		if(optionE.isChecked()) {
			if(answer==null)
				answer ="";
			answer += "E" + ";";
		}
		return answer;
	}
	// 检测正确答案
	public final void checkAnswer() {
		MultiChoiceModel multiChoiceModel = null;
		String rightAnswer="";
		switch (major) {
			case 1:
				multiChoiceModel = MyDataSource.mListBdMutiModels.get(currentIndex -1);
				rightAnswer = multiChoiceModel.getAnswer();
				break;
			case 2:
				multiChoiceModel = MyDataSource.mListXlMutiModels.get(currentIndex -1);
				rightAnswer = multiChoiceModel.getAnswer();
				break;
			case 3:
				multiChoiceModel = MyDataSource.mListPdMutiModels.get(currentIndex -1);
				rightAnswer = multiChoiceModel.getAnswer();
				break;
			default:
				break;
		}
		// The answer and analysis are shown before the comparison, whatever the outcome.
		answerText.setText("答案："+rightAnswer+"; "+multiChoiceModel.getAnalysis());
		// The appended semicolon lines the stored answer up with the "X;" format built below. For
		// example, "A;C" becomes "A;C;", which equals the selection only when exactly A and C are
		// ticked.
		rightAnswer = rightAnswer.trim()+";";
		// Unlike getSelectedAnswer, this starts empty, so nothing ticked gives "".
		String selectedAnswer="";
		if (optionA.isChecked())
			selectedAnswer += "A" + ";";
		if (optionB.isChecked())
			selectedAnswer += "B" + ";";
		if (optionC.isChecked())
			selectedAnswer += "C" + ";";
		if (optionD.isChecked())
			selectedAnswer += "D" + ";";
		if (optionE.isChecked())
			selectedAnswer += "E" + ";";
		// Only the options named in the right answer are coloured: all blue on an exact match and
		// all red otherwise, while other ticked options keep their colour.
		if (rightAnswer.equals(selectedAnswer))
		{
			if(rightAnswer.contains("A"))
				optionA.setTextColor(Color.BLUE);
			if(rightAnswer.contains("B"))
				optionB.setTextColor(Color.BLUE);
			if(rightAnswer.contains("C"))
				optionC.setTextColor(Color.BLUE);
			if(rightAnswer.contains("D"))
				optionD.setTextColor(Color.BLUE);
			if(rightAnswer.contains("E"))
				optionE.setTextColor(Color.BLUE);
		}
		else {
			if(rightAnswer.contains("A"))
				optionA.setTextColor(Color.RED);
			if(rightAnswer.contains("B"))
				optionB.setTextColor(Color.RED);
			if(rightAnswer.contains("C"))
				optionC.setTextColor(Color.RED);
			if(rightAnswer.contains("D"))
				optionD.setTextColor(Color.RED);
			if(rightAnswer.contains("E"))
				optionE.setTextColor(Color.RED);
		}
	}
	// 设置当前题目id
	public final void setPosition(int position){
		// -1 stands for the last question, the same rule onCreate applies to the "NNOW" argument.
		if(position==-1)
			currentIndex= totalCount;
		else
			currentIndex=position;
		showCurrentQuestion();
	}
	// 设置当前题目id
	public final void setPositionAndAnswer(int position, String answer){
		// Unlike setPosition, this does not map -1 to the last question. The selection is restored
		// after showQuestion because that call clears every tick.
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
	public final void setNavigator(MultiPageNavigator navigator) {
		this.navigator = navigator;
	}
	/**
	 * Sets the current question's error flag, then adds or removes a matching type-2 record
	 * both in the in-memory list and in the store for this major.
	 */
	public final void recordResult(Boolean desired) {
		ErrorModel error;
		// Each branch writes the same type-2 record keyed by the one-based currentIndex; only the
		// model list, error list and store differ.
		switch (major){
			case 1 :
				MyDataSource.mListBdMutiModels.get(currentIndex-1).setError(desired);
				if(desired){
					error= new ErrorModel();
					error.setType(2);
					error.setNumber(currentIndex);
					// The same instance goes to the store and then to the list, and the removal
					// path below takes the id from the list entry.
					bdErrorStore.insert(error);
					MyDataSource.mListBdErrorModels.add(error);
				}
				else{
					// Only the first type-2 record with this number is removed. The break right
					// after remove stops the loop from reading past the shortened list.
					for(int j=0, size=MyDataSource.mListBdErrorModels.size(); j<size; j++){
						error= MyDataSource.mListBdErrorModels.get(j);
						if(error.getType()==2 && error.getNumber()==currentIndex){
							MyDataSource.mListBdErrorModels.remove(j);
							bdErrorStore.delete(error.getId());
							break;
						}
					}
				}
				break;
			case 2 :
				MyDataSource.mListXlMutiModels.get(currentIndex-1).setError(desired);
				if(desired){
					error= new ErrorModel();
					error.setType(2);
					error.setNumber(currentIndex);
					xlErrorStore.insert(error);
					MyDataSource.mListXlErrorModels.add(error);
				}
				else{
					for(int j=0, size=MyDataSource.mListXlErrorModels.size(); j<size; j++){
						error= MyDataSource.mListXlErrorModels.get(j);
						if(error.getType()==2 && error.getNumber()==currentIndex){
							MyDataSource.mListXlErrorModels.remove(j);
							xlErrorStore.delete(error.getId());
							break;
						}
					}
				}
				break;
			case 3 :
				MyDataSource.mListPdMutiModels.get(currentIndex-1).setError(desired);
				if(desired){
					error= new ErrorModel();
					error.setType(2);
					error.setNumber(currentIndex);
					pdErrorStore.insert(error);
					MyDataSource.mListPdErrorModels.add(error);
				}
				else{
					for(int j=0, size=MyDataSource.mListPdErrorModels.size(); j<size; j++){
						error= MyDataSource.mListPdErrorModels.get(j);
						if(error.getType()==2 && error.getNumber()==currentIndex){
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
			// When getArguments() returns null, each read throws NullPointerException, which is
			// caught, so major keeps -1. Each read is wrapped separately, so each field keeps its
			// own default.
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
				totalCount = MyDataSource.mListBdMutiModels.size();
				break;
			case 2:
				totalCount = MyDataSource.mListXlMutiModels.size();
				break;
			case 3:
				totalCount = MyDataSource.mListPdMutiModels.size();
				break;
			default:
				break;
		}
		// -1 means start at the last question, which needs totalCount, so it must come after the
		// switch.
		if(currentIndex==-1)
			currentIndex=totalCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.muti_content_layout, container, false);
		optionA = (CheckBox) rootView.findViewById(R.id.cb_sela);
		optionB = (CheckBox) rootView.findViewById(R.id.cb_selb);
		optionC = (CheckBox) rootView.findViewById(R.id.cb_selc);
		optionD = (CheckBox) rootView.findViewById(R.id.cb_seld);
		optionE = (CheckBox) rootView.findViewById(R.id.cb_sele);
		questionText = (TextView) rootView.findViewById(R.id.tv_shiti_mulit);
		answerText = (TextView) rootView.findViewById(R.id.tv_answer_mulit);
		// The three stores are created only here, so recordResult must not run before the view
		// exists.
		bdErrorStore = new BdErrorDao(getActivity());
		xlErrorStore = new XlErrorDao(getActivity());
		pdErrorStore = new PdErrorDao(getActivity());
		// Swipes on the root view drive showNext and showPrevious through the listener below.
		rootView.setOnTouchListener(new MultiTouchListener(this));
		showCurrentQuestion();
		// The pending selection is applied after showCurrentQuestion, which clears the ticks, and
		// is then cleared so that a recreated view starts blank.
		if(pendingAnswer!=null){
			restoreSelection(pendingAnswer);
			pendingAnswer=null;
		}
		return rootView;
	}

	// A swipe of more than 100 pixels turns the page
	static class MultiTouchListener extends SwipeTouchListener {
		MultiTouchListener(MultiFragment fragment) {
			// The first callback runs showNext and the second runs showPrevious; both capture this
			// fragment, so they change its own index.
			super(() -> showNext(fragment), () -> showPrevious(fragment));
		}
	}
}
