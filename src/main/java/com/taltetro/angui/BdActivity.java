/*
 * Steps through six question lists held in MyDataSource (single choice, multiple choice,
 * true/false, fill-in, short answer and question-and-answer), selected by classType 1–6, with
 * progress as the 1-based position in the current list. showNext and showPrevious move progress
 * and cross into neighbouring lists at the ends, skipping empty ones. loadQuestion then shows the
 * item at index progress-1 and picks which answer widgets are visible. The answer button fills
 * answerView and colours the options through checkAnswer. The error toggle writes the flag into
 * the model and adds or removes an ErrorModel both in MyDataSource.mListBdErrorModels and through
 * BdErrorDao. classType and progress are read from MyDataSource.mnBdClass and mnBdProg in onCreate
 * and written back in onDestroy, so the position survives the activity.
 */
package com.taltetro.angui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.appx.BDBannerAd;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.FillBlankModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.ShortAnswerModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.model.WenDModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import org.json.JSONObject;

public class BdActivity extends ActivityBase {
	/**
	 * Log tag used by the ad listener callbacks.
	 */
	private static String TAG = "csh";
	
	private RelativeLayout questionLayout;
	RadioGroup singleGroup;
	RadioGroup judgeGroup;
	private LinearLayout multiLayout;
	RelativeLayout adLayout;
	private ScrollView answerScroll;
	private TextView questionView;
	private TextView titleView;
	TextView answerView;
	RadioButton optionA;
	RadioButton optionB;
	RadioButton optionC;
	RadioButton optionD;
	RadioButton optionE;
	RadioButton judgeRight;
	RadioButton judgeWrong;
	CheckBox checkA;
	CheckBox checkB;
	CheckBox checkC;
	CheckBox checkD;
	CheckBox checkE;
	ToggleButton errorToggle;
	
	private Button previousButton;
	private Button nextButton;
	private Button treeButton;
	private Button answerButton;
	
	BdErrorDao errorAdapter;
	
	/**
	 * 1-based position in the current list, so every lookup uses progress-1; showNext and
	 * showPrevious compare it with questionCount to detect list ends.
	 */
	int progress = 1;
	/**
	 * Size of the list chosen by classType; only updateQuestionCount refreshes it, so it must run
	 * after every change of classType.
	 */
	private int questionCount = 0;
	/**
	 * Selects the list: 1 single choice, 2 multiple choice, 3 true/false, 4 fill-in, 5 short
	 * answer, 6 question-and-answer, matching the cases in every switch below.
	 */
	int classType = 1;
	
	/**
	 * X position recorded on ACTION_DOWN and compared with touchEndX on ACTION_UP to detect a
	 * horizontal swipe.
	 */
	float touchStartX = 0;
	float touchEndX = 0;
	
	private static BDBannerAd bannerAd = null;
	AdView adView;
	String adAppId = "YOUR_AD_PLACE_ID";
	
	/**
	 * Moves back one question, or at the first question of a list to the last question of the
	 * nearest earlier non-empty list. Example: classType 3 at progress 1 with list 2 holding 8
	 * items gives classType 2, progress 8 and loadQuestion(7); if list 2 were empty and list 1
	 * held 5, it gives classType 1, progress 5.
	 */
	final void showPrevious(){
		// The first single-choice question is the start of the whole sequence, so nothing moves.
		if(progress==1&&classType==1){
        	showToast("第一题");
        	return;
        }else if(progress==1){
        	int oldClass = classType;
        	classType -= 1;
        	// loadQuestion sets all three containers again for the final classType, so these
        	// settings are overwritten even when empty lists are skipped below.
        	switch(classType){
        	case 1:
        		singleGroup.setVisibility(View.VISIBLE);
        		multiLayout.setVisibility(View.GONE);
        		break;
        	case 2:
        		multiLayout.setVisibility(View.VISIBLE);
        		judgeGroup.setVisibility(View.GONE);
        		break;
        	case 3:
        		judgeGroup.setVisibility(View.VISIBLE);
        		break;       		
        	}   
        	// The new list's size is needed before the empty-list check.
        	updateQuestionCount();
        	// Empty lists are skipped; with none left before, the position stays where it was.
        	while(questionCount==0&&classType>1){
        		classType -= 1;
        		updateQuestionCount();
        	}
        	if(questionCount==0){
        		classType = oldClass;
        		updateQuestionCount();
        		showToast("第一题");
        		progress = 1;
        	}else{
        		// Lands on the last question of the list reached, e.g. 8 questions give progress
        		// 8.
        		progress = questionCount;
        	}
        } else{
        	progress--;
        }
        // Empty lists are skipped, so the lookup index stays within the list.
        loadQuestion(progress-1);
	}
	
	/**
	 * Shows the question at 0-based index number of the list chosen by classType, in three passes:
	 * container visibility, content, and resetting option colours. number must be below that
	 * list's size, or List.get throws IndexOutOfBoundsException. Types 4–6 show only the title and
	 * question text, with no answer widgets.
	 */
	final void loadQuestion(int number){
	        switch(classType){
	        case 1:
	        	multiLayout.setVisibility(View.GONE);
	    		judgeGroup.setVisibility(View.GONE);
	    		singleGroup.setVisibility(View.VISIBLE);
	        	break;
	        case 2:
	        	multiLayout.setVisibility(View.VISIBLE);
	    		judgeGroup.setVisibility(View.GONE);
	    		singleGroup.setVisibility(View.GONE);
	        	break;
	        case 3:
	        	multiLayout.setVisibility(View.GONE);
	    		judgeGroup.setVisibility(View.VISIBLE);
	    		singleGroup.setVisibility(View.GONE);
	        	break;
	        case 4:
	        case 5:
	        case 6:
	        	multiLayout.setVisibility(View.GONE);
	    		judgeGroup.setVisibility(View.GONE);
	    		singleGroup.setVisibility(View.GONE);
	        	break;
	        }
	        switch(classType){
	        case 1: 
	        	titleView.setText("单选");
	        	// Options A–C are always shown; D and E are hidden when their text is empty.
	        	SingleModel singleBd = MyDataSource.mListBdSingelModels.get(number);
	        	questionView.setText(singleBd.getNumber()+"."+singleBd.getQuestion());
	        	optionA.setText("A."+singleBd.getOptionA());
	        	optionB.setText("B."+singleBd.getOptionB());
	        	optionC.setText("C."+singleBd.getOptionC());
	        	if(singleBd.getOptionD().equals(""))
	        		optionD.setVisibility(View.GONE);
	        	else{
	        		// The same buttons are reused for every question, so a hidden option must be
	        		// made visible again when the next question has it.
	        		optionD.setVisibility(View.VISIBLE);
	        		optionD.setText("D."+singleBd.getOptionD());
	        	}
	        	if(singleBd.getOptionE().equals(""))
	        		optionE.setVisibility(View.GONE);	        	
	        	else{
	        		optionE.setVisibility(View.VISIBLE);
	        		optionE.setText("E."+singleBd.getOptionE());	        		
	        	}
	        	
	        	// Clearing the group keeps the previous question's choice from carrying over.
	        	singleGroup.check(-1);
	        	// The toggle mirrors the stored error flag of this question.
	        	errorToggle.setChecked(singleBd.isError());	     
	        	// Removes the answer shown for the previous question.
	        	answerView.setText("");
	        	break;
	        case 2:
	        	titleView.setText("多选");
	        	MultiChoiceModel multiBd = MyDataSource.mListBdMutiModels.get(number);
	        	questionView.setText(multiBd.getNumber()+"."+multiBd.getQuestion());
	        	checkA.setText("A."+multiBd.getOptionA());
	        	checkB.setText("B."+multiBd.getOptionB());
	        	checkC.setText("C."+multiBd.getOptionC());
	        	if(multiBd.getOptionD().equals(""))
	        		checkD.setVisibility(View.GONE);
	        	else{
	        		checkD.setVisibility(View.VISIBLE);
	        		checkD.setText("D."+multiBd.getOptionD());
	        	}
	        	if(multiBd.getOptionE().equals(""))
	        		checkE.setVisibility(View.GONE);	        	
	        	else{
	        		checkE.setVisibility(View.VISIBLE);
	        		checkE.setText("E."+multiBd.getOptionE());
	        	}
	        	
	        	// All five boxes are cleared, including hidden ones, so a hidden D or E cannot
	        	// stay checked.
	        	checkA.setChecked(false);
        		checkB.setChecked(false);
        		checkC.setChecked(false);
        		checkD.setChecked(false);
        		checkE.setChecked(false);
        		
	        	errorToggle.setChecked(multiBd.isError());
	        	answerView.setText("");
	        	break;
	        case 3:
	        	titleView.setText("判断");
	        	PanduanModel panduanBd = MyDataSource.mListBdPanduanModels.get(number);
	        	questionView.setText(panduanBd.getNumber()+"."+panduanBd.getQuestion());
	        	errorToggle.setChecked(panduanBd.isError());
	        	judgeRight.setText("对");
	        	judgeWrong.setText("错");
	        	judgeGroup.check(-1);
	        	answerView.setText("");
	        	break;
	        case 4:
	        	titleView.setText("填空");
	        	FillBlankModel tianBd = MyDataSource.mListBdTiankModels.get(number);
	        	questionView.setText(tianBd.getNumber()+"."+tianBd.getQuestion());
	        	errorToggle.setChecked(tianBd.isError());
	        	answerView.setText("");
	        	break;
	        case 5:
	        	titleView.setText("简答");
	        	ShortAnswerModel jiandaBd = MyDataSource.mListBdJianDModels.get(number);
	        	questionView.setText(jiandaBd.getNumber()+"."+jiandaBd.getQuestion());
	        	errorToggle.setChecked(jiandaBd.isError());
	        	answerView.setText("");
	        	break;
	        case 6:
	        	titleView.setText("问答");
	        	WenDModel wenBd = MyDataSource.mListBdWenDModels.get(number);
	        	questionView.setText(wenBd.getNumber()+"."+wenBd.getQuestion());
	        	errorToggle.setChecked(wenBd.isError());
	        	answerView.setText("");
	        	break;  		
	        }
	        // Resets the blue and red that checkAnswer sets, for the widget set of types 1–3 only.
	        switch(classType){
	        case 1:
	    	 	optionA.setTextColor(Color.BLACK);
	    	 	optionB.setTextColor(Color.BLACK);
	    	 	optionC.setTextColor(Color.BLACK);
	    	 	optionD.setTextColor(Color.BLACK);
	    	 	optionE.setTextColor(Color.BLACK);
	        	break;
	        case 2:
	        	checkA.setTextColor(Color.BLACK);
	        	checkB.setTextColor(Color.BLACK);
	        	checkC.setTextColor(Color.BLACK);
	        	checkD.setTextColor(Color.BLACK);
	        	checkE.setTextColor(Color.BLACK);
	        	break;
	        case 3:
	        	judgeRight.setTextColor(Color.BLACK);
	        	judgeWrong.setTextColor(Color.BLACK);
	        	break;
	        }
	}
	
	// Stores the error flag of the current question and keeps the error list in step with it
	static void updateErrorState(BdActivity activity, Boolean isError){
		// Writes the flag into the model at progress-1 of the current list.
		switch(activity.classType){
		case 1:
			MyDataSource.mListBdSingelModels.get(activity.progress-1).setError(isError);
			break;
		case 2:
			MyDataSource.mListBdMutiModels.get(activity.progress-1).setError(isError);
			break;
		case 3:
			MyDataSource.mListBdPanduanModels.get(activity.progress-1).setError(isError);
			break;
		case 4:
			MyDataSource.mListBdTiankModels.get(activity.progress-1).setError(isError);
			break;
		case 5:
			MyDataSource.mListBdJianDModels.get(activity.progress-1).setError(isError);
			break;
		case 6:
			MyDataSource.mListBdWenDModels.get(activity.progress-1).setError(isError);
			break;
		}
		// On clearing, removes the first ErrorModel whose type and number match the current
		// position from the list and deletes it by id through the DAO. Returning right after the
		// removal keeps the loop from reading shifted indices; with no match nothing is removed.
		if(!isError){
			int size = MyDataSource.mListBdErrorModels.size();
			for(int i = 0; i < size; i++){
				ErrorModel errorModel = MyDataSource.mListBdErrorModels.get(i);
				if(errorModel.getType()==activity.classType&&errorModel.getNumber()==activity.progress){
					MyDataSource.mListBdErrorModels.remove(i);
					activity.errorAdapter.delete(errorModel.getId());
					return;
				}
			}
			return;
		}
		// On setting, a new entry with the type and the 1-based number is stored through the DAO
		// and appended to the list; no existing entry is looked for, so each set adds another one.
		ErrorModel errorModel = new ErrorModel();
		errorModel.setType(activity.classType);
		errorModel.setNumber(activity.progress);
		activity.errorAdapter.insert(errorModel);
		MyDataSource.mListBdErrorModels.add(errorModel);
	}
	
	// Colours the options: blue when the choice is right, otherwise red on the right answer
	static void checkAnswer(BdActivity activity, String answer){
		// Letters are compared against the trimmed answer, so surrounding spaces in the stored
		// answer don't matter.
		String rightAnswer = answer.trim();
		String selected = "";
		switch(activity.classType){
		case 1:
			{
				int checkedId = activity.singleGroup.getCheckedRadioButtonId();
				// Maps the checked button id to its letter; with nothing checked the id is -1 and
				// no letter is set.
				switch(checkedId){
				case R.id.rd_sela:
					selected = "A";
					break;
				case R.id.rd_selb:
					selected = "B";
					break;
				case R.id.rd_selc:
					selected = "C";
					break;
				case R.id.rd_seld:
					selected = "D";
					break;
				case R.id.rd_sele:
					selected = "E";
					break;
				}
				// A match colours only the chosen button blue.
				if(selected.equals(rightAnswer)){
					((RadioButton) activity.findViewById(checkedId)).setTextColor(Color.BLUE);
					break;
				}
				// Otherwise only the first of A–E found in the answer is coloured red, and the
				// wrongly chosen option stays black; e.g. answer "B" with C chosen turns optionB
				// red.
				if(rightAnswer.contains("A")){
					activity.optionA.setTextColor(Color.RED);
					break;
				}
				if(rightAnswer.contains("B")){
					activity.optionB.setTextColor(Color.RED);
					break;
				}
				if(rightAnswer.contains("C")){
					activity.optionC.setTextColor(Color.RED);
					break;
				}
				if(rightAnswer.contains("D")){
					activity.optionD.setTextColor(Color.RED);
					break;
				}
				if(rightAnswer.contains("E")){
					activity.optionE.setTextColor(Color.RED);
				}
				break;
			}
		case 2:
			{
				// Checked boxes are joined as letters with ";" in A–E order and compared with the
				// answer plus ";". So an answer written "A;C" becomes "A;C;" and matches exactly
				// when A and C are checked; an answer in another order or without separators never
				// matches.
				String rightAnswers = rightAnswer+";";
				if(activity.checkA.isChecked()){
					selected += "A;";
				}
				if(activity.checkB.isChecked()){
					selected += "B;";
				}
				if(activity.checkC.isChecked()){
					selected += "C;";
				}
				if(activity.checkD.isChecked()){
					selected += "D;";
				}
				// E is appended inside the comparison, so the compared string keeps the same A–E
				// order.
				if(rightAnswers.equals(activity.checkE.isChecked() ? selected+"E;" : selected)){
					// On a match every letter in the answer turns blue; otherwise the same letters
					// turn red, showing the right set.
					if(rightAnswers.contains("A")){
						activity.checkA.setTextColor(Color.BLUE);
					}
					if(rightAnswers.contains("B")){
						activity.checkB.setTextColor(Color.BLUE);
					}
					if(rightAnswers.contains("C")){
						activity.checkC.setTextColor(Color.BLUE);
					}
					if(rightAnswers.contains("D")){
						activity.checkD.setTextColor(Color.BLUE);
					}
					if(rightAnswers.contains("E")){
						activity.checkE.setTextColor(Color.BLUE);
					}
					break;
				}
				if(rightAnswers.contains("A")){
					activity.checkA.setTextColor(Color.RED);
				}
				if(rightAnswers.contains("B")){
					activity.checkB.setTextColor(Color.RED);
				}
				if(rightAnswers.contains("C")){
					activity.checkC.setTextColor(Color.RED);
				}
				if(rightAnswers.contains("D")){
					activity.checkD.setTextColor(Color.RED);
				}
				if(rightAnswers.contains("E")){
					activity.checkE.setTextColor(Color.RED);
				}
				break;
			}
		case 3:
			{
				// The first button stands for 正确 and the second for 错误.
				int checkedId = activity.judgeGroup.getCheckedRadioButtonId();
				switch(checkedId){
				case R.id.rd_panduana:
					selected = "正确";
					break;
				case R.id.rd_panduanb:
					selected = "错误";
					break;
				}
				// With nothing chosen, the button of the right answer turns red; any answer other
				// than 正确 counts as the second button.
				if(checkedId == -1){
					if(rightAnswer.equals("正确")){
						activity.judgeRight.setTextColor(Color.RED);
						break;
					}
					activity.judgeWrong.setTextColor(Color.RED);
					break;
				}
				// When the answer is 正确, the first button turns blue if chosen and red otherwise.
				if(rightAnswer.equals("正确")){
					if(selected.equals("正确")){
						activity.judgeRight.setTextColor(Color.BLUE);
						break;
					}
					activity.judgeRight.setTextColor(Color.RED);
					break;
				}
				// When the answer is not 正确, choosing the first button turns the second red, and
				// choosing the second turns it blue.
				if(selected.contains("正确")){
					activity.judgeWrong.setTextColor(Color.RED);
					break;
				}
				activity.judgeWrong.setTextColor(Color.BLUE);
				break;
			}
		}
	}
	
	/**
	 * Moves forward one question, or at the last question of a list to the first question of the
	 * next non-empty list. Example: classType 1 at progress 20 of 20 with list 2 holding 10 gives
	 * classType 2, progress 1 and loadQuestion(0).
	 */
	final void showNext(){
		// The last question-and-answer item is the end of the whole sequence.
		if(progress==questionCount&&classType==6){
        	showToast("最后一题");
        	return;
        } else if(progress==questionCount){
        	int oldClass = classType;
        	classType += 1;
        	// loadQuestion sets all containers again for the final classType, so these settings
        	// matter only when no list is skipped.
        	switch(classType){
        	case 2:
        		singleGroup.setVisibility(View.GONE);
        		multiLayout.setVisibility(View.VISIBLE);
        		break;
        	case 3:
        		multiLayout.setVisibility(View.GONE);
        		judgeGroup.setVisibility(View.VISIBLE);
        		break;
        	case 4:
        		judgeGroup.setVisibility(View.GONE);
        		break;       		
        	}      
        	updateQuestionCount();
        	// Set before skipping, so any non-empty list reached starts at its first question.
        	progress = 1;
        	// Empty lists are skipped; with none left after, the position stays where it was.
        	while(questionCount==0&&classType<6){
        		classType += 1;
        		updateQuestionCount();
        	}
        	if(questionCount==0){
        		classType = oldClass;
        		updateQuestionCount();
        		showToast("最后一题");
        		// Falls back to the last question of the list that was left.
        		progress = questionCount;
        	}
        }else{
        	progress++;
        }
        loadQuestion(progress-1);
	}
	
	/**
	 * Sets questionCount from the list chosen by classType; a value outside 1–6 leaves it
	 * unchanged.
	 */
	final void updateQuestionCount(){
		switch(classType){
		case 1:
			questionCount = MyDataSource.mListBdSingelModels.size();
			break;
		case 2:
			questionCount = MyDataSource.mListBdMutiModels.size();
			break;
		case 3:
			questionCount = MyDataSource.mListBdPanduanModels.size();
			break;
		case 4:
			questionCount = MyDataSource.mListBdTiankModels.size();
			break;
		case 5:
			questionCount = MyDataSource.mListBdJianDModels.size();
			break;
		case 6:
			questionCount = MyDataSource.mListBdWenDModels.size();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shiti_layout);
		
		questionLayout = (RelativeLayout) findViewById(R.id.ly_shiti);
		singleGroup = (RadioGroup) findViewById(R.id.ly_single_body);
		judgeGroup = (RadioGroup) findViewById(R.id.ly_panduan_body);
		multiLayout = (LinearLayout) findViewById(R.id.ly_muti_body);
		adLayout = (RelativeLayout) findViewById(R.id.ly_ads);
		answerScroll = (ScrollView) findViewById(R.id.sv_answer);
		questionView = (TextView) findViewById(R.id.tv_shiti);
		titleView = (TextView) findViewById(R.id.tv_class);
		answerView = (TextView) findViewById(R.id.tv_answer);
		optionA = (RadioButton) findViewById(R.id.rd_sela);
		optionB = (RadioButton) findViewById(R.id.rd_selb);
		optionC = (RadioButton) findViewById(R.id.rd_selc);
		optionD = (RadioButton) findViewById(R.id.rd_seld);
		optionE = (RadioButton) findViewById(R.id.rd_sele);
		judgeRight = (RadioButton) findViewById(R.id.rd_panduana);
		judgeWrong = (RadioButton) findViewById(R.id.rd_panduanb);
		checkA = (CheckBox) findViewById(R.id.cb_sela);
		checkB = (CheckBox) findViewById(R.id.cb_selb);
		checkC = (CheckBox) findViewById(R.id.cb_selc);
		checkD = (CheckBox) findViewById(R.id.cb_seld);
		checkE = (CheckBox) findViewById(R.id.cb_sele);
		errorToggle = (ToggleButton) findViewById(R.id.tb_error);
		
		previousButton = (Button) findViewById(R.id.bt_preview);
		nextButton = (Button) findViewById(R.id.bt_next);
		treeButton = (Button) findViewById(R.id.bt_tree);
		answerButton = (Button) findViewById(R.id.bt_answer);
		
		titleView.setText("单选");
		
		errorAdapter = new BdErrorDao(this);
		
		// Only the single-choice list is checked; when it is null no question is loaded and the
		// navigation, answer and toggle controls are disabled.
		if(MyDataSource.mListBdSingelModels == null){
			showToast("no data");
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			answerButton.setEnabled(false);
			errorToggle.setEnabled(false);
		} else {
			// Assumes the saved progress is still within the saved list; loadQuestion would throw
			// otherwise.
			classType = MyDataSource.mnBdClass;
			progress = MyDataSource.mnBdProg;
	        updateQuestionCount();
	        loadQuestion(progress-1);
		}
		 
		// Lets a swipe that starts on the answer scroll view page as well.
		answerScroll.setOnTouchListener(new ScrollTouchListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		previousButton.setOnClickListener(new PreviousClickListener(this));
		answerButton.setOnClickListener(new AnswerClickListener2(this));
		treeButton.setOnClickListener(new TreeClickListener2(this));
		errorToggle.setOnClickListener(new ToggleClickListener(this));
		// Keywords passed to the ad SDK before the AdView is created.
		AdSettings.setKey(new String[] {"baidu", "中国"});
	    adView = new AdView(this, adAppId);
	    adView.setListener(new MyListener(this));


	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.FILL_PARENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
	    adLayout.addView(adView, params);      
	        // Stays hidden until MyListener.onAdSwitch makes it visible.
	        adLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		MyDataSource.mnBdClass = classType;
		MyDataSource.mnBdProg = progress;
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(MyDataSource.mListBdSingelModels == null) {
			return super.onTouchEvent(event);
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();			
		}
		if(event.getAction() == MotionEvent.ACTION_UP) {
			touchEndX = event.getX();
			if((touchStartX-touchEndX) > 100) {
				showNext();
			}
			else if((touchEndX-touchStartX) > 100) {
				showPrevious();
			}
		}
		return super.onTouchEvent(event);
	}

	// A swipe over the answer text turns the page as well
	static class ScrollTouchListener implements View.OnTouchListener {
		private final BdActivity activity;

		ScrollTouchListener(BdActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The returned value tells the scroll view whether the event was consumed.
			return activity.onTouchEvent(event);
		}
	}

	static class NextClickListener implements View.OnClickListener {
		private final BdActivity activity;

		NextClickListener(BdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showNext();
		}
	}

	static class PreviousClickListener implements View.OnClickListener {
		private final BdActivity activity;

		PreviousClickListener(BdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showPrevious();
		}
	}

	// Shows the answer of the current question and colours the options against it
	static class AnswerClickListener2 implements View.OnClickListener {
		private final BdActivity activity;

		AnswerClickListener2(BdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Answers are read at progress-1 of the current list.
			int index = activity.progress - 1;
			String answer = "";
			switch (activity.classType) {
			case 1:
				answer = MyDataSource.mListBdSingelModels.get(index).getAnswer();
				break;
			case 2:
				answer = MyDataSource.mListBdMutiModels.get(index).getAnswer();
				break;
			case 3:
				answer = MyDataSource.mListBdPanduanModels.get(index).getAnswer();
				break;
			case 4:
				answer = MyDataSource.mListBdTiankModels.get(index).getAnswer();
				break;
			case 5:
				answer = MyDataSource.mListBdJianDModels.get(index).getAnswer();
				break;
			case 6:
				answer = MyDataSource.mListBdWenDModels.get(index).getAnswer();
				break;
			}
			activity.answerView.setText(answer);
			// Only types 1–3 are coloured; the other types just show the answer text.
			checkAnswer(activity, answer);
		}
	}

	// The tree button does nothing here, as in XlActivity
	static class TreeClickListener2 implements View.OnClickListener {

		TreeClickListener2(BdActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	static class ToggleClickListener implements View.OnClickListener {
		private final BdActivity activity;

		ToggleClickListener(BdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The toggle has already flipped when onClick runs, so isChecked is the new state.
			updateErrorState(activity, activity.errorToggle.isChecked());
		}
	}

	// Shows the banner only while an ad is there
	static class MyListener implements AdViewListener {
		private final BdActivity activity;

		MyListener(BdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdReady(AdView adView) {
			Log.i(TAG, "onAdReady");
		}

		@Override
		public void onAdShow(JSONObject info) {
			Log.i(TAG, "onAdShow");
		}

		@Override
		public void onAdClick(JSONObject info) {
			Log.i(TAG, "onAdClick");
		}

		@Override
		public void onAdFailed(String reason) {
			Log.i(TAG, "onAdFailed " + reason);
			// Hides the banner area when loading fails.
			activity.adLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAdSwitch() {
			// Shows the banner area once an ad is switched in.
			activity.adLayout.setVisibility(View.VISIBLE);
		}
	}
}
