/*
 * Grades a finished random test and lists each question answered wrongly together with its correct
 * answer. `onCreate` reads from the intent the question counts, a major type and the points for
 * each question kind. It then checks the shared `RandomActivity.questionList` in three consecutive
 * slices: single-choice, then multi-choice, then judgement questions up to the end of the list.
 * Each check looks up the model by question number in the `MyDataSource` list picked by the major
 * type. A match adds points, and anything else adds the model to a wrong list. The total score and
 * the three wrong lists are then drawn into the container.
 */
package com.taltetro.angui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import java.util.ArrayList;

public class AnswerActivity extends ActivityBase{

	private LinearLayout container;
	private TextView scoreView;
	private ArrayList<SingleModel> wrongSingleModels;
	private ArrayList<MultiChoiceModel> wrongMultiModels;
	private ArrayList<PanduanModel> wrongJudgeModels;

	/**
	 * These are the sizes of the first two slices of `questionList`. The judgement slice runs from
	 * their sum to the end of the list.
	 */
	private int singleCount;
	private int multiCount;
	private  int judgeCount;
	/**
	 * Picks the `MyDataSource` lists by value 1, 2 or 3, and holds -1 when the intent lacks the
	 * extra.
	 */
	private  int majorType;
	private float score=0;
	/**
	 * These are the points per correct answer. `onCreate` replaces them with intent extras, which
	 * fall back to the same values.
	 */
	private float singleScore=(float) 1;
	private float multiScore=(float) 2;
	private float judgeScore=(float) 1;
	
	
	private void checkSingleAnswers(){
		int mxTest=RandomActivity.questionList.size();
		for(int i=0;i<singleCount;i++){
			// Question numbers are 1-based, so number n is read from index n-1.
			int questionId=RandomActivity.questionList.get(i).getNumber();
			SingleModel singelModel=null;
			
			switch(majorType){
			case 1:
				singelModel=MyDataSource.mListBdSingelModels.get(questionId-1);
				break;
			case 2:
				singelModel=MyDataSource.mListXlSingelModels.get(questionId-1);
				break;
			case 3:
				singelModel=MyDataSource.mListPdSingelModels.get(questionId-1);
				break;
			}
			// Only the stored answer is trimmed before the exact comparison, so the user's answer
			// must match it character for character.
			String realAnswer=singelModel.getAnswer().trim();
			if(RandomActivity.questionList.get(i).isAnswered()){
				String answer=RandomActivity.questionList.get(i).getAnswer();
				if(answer.equals(realAnswer)){
					score+=singleScore;
				}else{
					wrongSingleModels.add(singelModel);
				}
			}else{
				// An unanswered question counts as wrong and scores nothing.
				wrongSingleModels.add(singelModel);
			}
		}		
	}
	private void checkMultiAnswers(){
		
		int mxTest=RandomActivity.questionList.size();
		for(int i=singleCount;i<singleCount+multiCount;i++){
			int questionId=RandomActivity.questionList.get(i).getNumber();
			MultiChoiceModel multiModel=null;
			
			switch(majorType){
			case 1:
				multiModel=MyDataSource.mListBdMutiModels.get(questionId-1);
				break;
			case 2:
				multiModel=MyDataSource.mListXlMutiModels.get(questionId-1);
				break;
			case 3:
				multiModel=MyDataSource.mListPdMutiModels.get(questionId-1);
				break;
			}
			// A semicolon is appended to the stored answer, so a stored "AB" matches only the user
			// answer "AB;".
			String realAnswer=multiModel.getAnswer().trim()+";";
			if(RandomActivity.questionList.get(i).isAnswered()){
				
				String answer=RandomActivity.questionList.get(i).getAnswer();
				if(answer.equals(realAnswer)){
					score+=multiScore;
				}else{
					wrongMultiModels.add(multiModel);
				}
			}else{
				wrongMultiModels.add(multiModel);
			}
		}
	}
	
	private void checkJudgeAnswers(){
		
		int mxTest=RandomActivity.questionList.size();
		// Example: 5 single and 3 multi questions in a list of 10 make indices 8 and 9 the
		// judgement questions.
		for(int i=singleCount+multiCount;i<mxTest;i++){
			int questionId=RandomActivity.questionList.get(i).getNumber();
			PanduanModel panduanModel=null;
			
			switch(majorType){
			case 1:
				panduanModel=MyDataSource.mListBdPanduanModels.get(questionId-1);
				break;
			case 2:
				panduanModel=MyDataSource.mListXlPanduanModels.get(questionId-1);
				break;
			case 3:
				panduanModel=MyDataSource.mListPdPanduanModels.get(questionId-1);
				break;
			}
			String relAnswer=panduanModel.getAnswer();
			if(RandomActivity.questionList.get(i).isAnswered()){
				
				// Containment is used rather than equality: the stored answer only has to contain
				// the user's answer string.
				if(relAnswer.contains(RandomActivity.questionList.get(i).getAnswer())){
					score+=judgeScore;
				}else{
					wrongJudgeModels.add(panduanModel);
				}
			}else{
				wrongJudgeModels.add(panduanModel);
			}
		}
	}
	private void showSingleResults(){
		int result_size=wrongSingleModels.size();
		for(int i=0;i<result_size;i++){
			TextView tv_wrong_question=new TextView(this);
			TextView tv_wrong_right_answer=new TextView(this);
			LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(tv_wrong_question,layoutParam);
			container.addView(tv_wrong_right_answer,layoutParam);
			tv_wrong_right_answer.setTextColor(Color.RED);
			tv_wrong_question.setTextSize(20);
			tv_wrong_right_answer.setTextSize(20);
			tv_wrong_question.setText(wrongSingleModels.get(i).getQuestion());
			String strName=wrongSingleModels.get(i).getAnswer();
			// Each matching letter overwrites the text, so when several letters appear the last
			// one in A-to-E order wins. A stored "BD" shows option D.
			if(strName.contains("A")){
				tv_wrong_right_answer.setText("正确答案："+wrongSingleModels.get(i).getOptionA());	
			}
			if(strName.contains("B")){
				tv_wrong_right_answer.setText("正确答案："+wrongSingleModels.get(i).getOptionB());	
			}
			if(strName.contains("C")){
				tv_wrong_right_answer.setText("正确答案："+wrongSingleModels.get(i).getOptionC());	
			}
			if(strName.contains("D")){
				tv_wrong_right_answer.setText("正确答案："+wrongSingleModels.get(i).getOptionD());	
			}
			if(strName.contains("E")){
				tv_wrong_right_answer.setText("正确答案："+wrongSingleModels.get(i).getOptionE());	
			}
			
		}
	}
	private void showMultiResults(){
		int result_size=wrongMultiModels.size();
		for(int i=0;i<result_size;i++){
			TextView tv_wrong_question=new TextView(this);
			TextView tv_wrong_right_answer=new TextView(this);
			LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(tv_wrong_question,layoutParam);
			container.addView(tv_wrong_right_answer,layoutParam);
			tv_wrong_question.setTextColor(Color.BLUE);
			tv_wrong_right_answer.setTextColor(Color.RED);
			tv_wrong_question.setTextSize(20);
			tv_wrong_right_answer.setTextSize(20);
			tv_wrong_question.setText(wrongMultiModels.get(i).getQuestion());
			String strName=wrongMultiModels.get(i).getAnswer();
			StringBuffer answer=new StringBuffer();
			if(strName.contains("A")){
				answer.append(wrongMultiModels.get(i).getOptionA());
			}
			// A separator is added after each of A to D whether or not it matched. So "AC"
			// displays optionA, ";;", optionC, ";;".
			answer.append(";");
			if(strName.contains("B")){
				answer.append(wrongMultiModels.get(i).getOptionB());
			}
			answer.append(";");
			if(strName.contains("C")){
				answer.append(wrongMultiModels.get(i).getOptionC());
			}
			answer.append(";");
			if(strName.contains("D")){
				answer.append(wrongMultiModels.get(i).getOptionD());
			}
			answer.append(";");
			if(strName.contains("E")){
				answer.append(wrongMultiModels.get(i).getOptionE());
			}
			tv_wrong_right_answer.setText("正确答案:"+answer.toString());
		}
	}
	private void showJudgeResults(){
		int mSize=wrongJudgeModels.size();
		for(int i=0;i<mSize;i++){
			TextView tv_wrong_question=new TextView(this);
			TextView tv_wrong_right_answer=new TextView(this);
			LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(tv_wrong_question,layoutParam);
			container.addView(tv_wrong_right_answer,layoutParam);
			tv_wrong_right_answer.setTextColor(Color.RED);
			tv_wrong_question.setTextSize(20);
			tv_wrong_right_answer.setTextSize(20);
			tv_wrong_question.setText(wrongJudgeModels.get(i).getQuestion());
			// Judgement answers are shown exactly as stored, with no mapping to option text.
			tv_wrong_right_answer.setText("正确答案："+wrongJudgeModels.get(i).getAnswer());
			
		}
		
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_layout);
		container=(LinearLayout)findViewById(R.id.lo_answer_main);
		scoreView=(TextView)findViewById(R.id.tv_answer_score);
		wrongSingleModels=new ArrayList<SingleModel>();
		wrongMultiModels=new ArrayList<MultiChoiceModel>();
		wrongJudgeModels=new ArrayList<PanduanModel>();
		
		
		
		//获取题目信息
		Intent intent=getIntent();
		// Missing extras give zero counts, and the judgement loop then starts at 0 and treats the
		// whole list as judgement questions.
		singleCount=intent.getIntExtra("SINGLE", 0);
		multiCount=intent.getIntExtra("MULTI", 0);
		judgeCount=intent.getIntExtra("PANDUAN", 0);
		majorType=intent.getIntExtra("MAJOR", -1);
		singleScore=intent.getFloatExtra("SSINGEL", 1.0f);
		multiScore=intent.getFloatExtra("SMULTI", 2.0f);
		judgeScore=intent.getFloatExtra("SPANDUAN", 1.0f);
		
		Log.i("csh","single:"+singleCount);
		Log.i("csh","MULIT:"+multiCount);
		Log.i("csh","PANDUAN:"+judgeCount);
		Log.i("csh","TYPE:"+majorType);
		
		Log.i("csh","sscore:"+singleScore);
		Log.i("csh","mscore:"+multiScore);
		Log.i("csh","pscore:"+judgeScore);
		
		
		// The score builds up across all three checks before it is displayed, and the wrong lists
		// must be filled before the show methods run.
		checkSingleAnswers();
		
		checkMultiAnswers();
		checkJudgeAnswers();
		// `score` is a float, so the text shows a decimal value such as 5.0.
		scoreView.setText("得分:"+score);
		showSingleResults();
		showMultiResults();
		showJudgeResults();
	}
}
