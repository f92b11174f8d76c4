/*
 * Shows practice questions one at a time from six category lists held statically in MyDataSource,
 * tracking the category in questionType (1 to 6) and a 1-based position in currentIndex. onCreate
 * restores both values from MyDataSource, counts the category with updateQuestionCount and draws
 * the question with showQuestion. goNext and goPrevious are reached by buttons or by a horizontal
 * swipe; they step through a category and cross into neighbouring non-empty categories. The answer
 * button writes the stored answer and has checkAnswer colour the options, while the error toggle
 * flags the question through markError in the model, the error list and XlErrorDao. onDestroy
 * saves the position back for the next launch, and a banner ad sits in a container that shows only
 * after the ad listener reports a switch.
 */
package com.taltetro.angui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONObject;

import com.baidu.appx.BDBannerAd;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.FillBlankModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.ShortAnswerModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.model.WenDModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

public class XlActivity extends ActivityBase {
	private static String TAG = "csh";
	// 广告布局
	private static BDBannerAd bannerAd = null;	
	/**
	 * markError writes through this recorder and edits MyDataSource.mListXlErrorModels at the same
	 * time, so the stored rows and the in-memory list change together.
	 */
	XlErrorDao errorRecorder;

	RelativeLayout adContainer;
	AdView adView;

	RadioGroup singleGroup;
	RadioGroup judgeGroup;
	private LinearLayout multiLayout;
	private TextView questionText;// 题目
	private TextView typeText;// 类别
	private ScrollView answerScroll;
	RadioButton singleOptionA;
	RadioButton singleOptionB;
	RadioButton singleOptionC;
	RadioButton singleOptionD;
	RadioButton singleOptionE;
	RadioButton trueButton;
	RadioButton falseButton;
	CheckBox multiOptionA;
	CheckBox multiOptionB;
	CheckBox multiOptionC;
	CheckBox multiOptionD;
	CheckBox multiOptionE;

  ToggleButton errorToggle;
	private Button previousButton;// 上一题
	private Button nextButton;// 下一题
	private Button treeButton;// 目录
	private Button answerButton;// 解析
	TextView answerText;// 解析内容

	/**
	 * This is a 1-based position within the current category: every list lookup uses currentIndex
	 * - 1, and ErrorModel numbers store this 1-based value.
	 */
	int currentIndex = 1;// 当前题号

	// 类别
	// 1: danxuan
	// 2: duoxuan
	// 3: panduan
	// 4: tiankong
	// 5: jiandan
	// 6: wendap
	private int questionCount = 0;
	/**
	 * questionType selects which MyDataSource list every switch in this class reads; values
	 * outside 1 to 6 fall to default branches that do nothing.
	 */
	int questionType = 1;// 当前题型
 
	// -----------------实现滑动功能---------------------------
	float downX = 0.0f;
	/**
	 * downX is set on ACTION_DOWN and upX on ACTION_UP, and onTouchEvent compares the two to
	 * decide whether a swipe happened.
	 */
	float upX = 0.0f;

	String adPlaceId = "YOUR_AD_PLACE_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiti_layout);

		// 解析控件
		singleGroup = (RadioGroup) findViewById(R.id.ly_single_body);
		judgeGroup = (RadioGroup) findViewById(R.id.ly_panduan_body);
		multiLayout = (LinearLayout) findViewById(R.id.ly_muti_body);
		adContainer = (RelativeLayout) findViewById(R.id.ly_ads);
		answerScroll = (ScrollView) findViewById(R.id.sv_answer);
		// --------
		questionText = (TextView) findViewById(R.id.tv_shiti);// 题目
		typeText = (TextView) findViewById(R.id.tv_class);// 类型描述
		answerText = (TextView) findViewById(R.id.tv_answer);// 答案
		// --------------------------
		singleOptionA = (RadioButton) findViewById(R.id.rd_sela);
		singleOptionB = (RadioButton) findViewById(R.id.rd_selb);
		singleOptionC = (RadioButton) findViewById(R.id.rd_selc);
		singleOptionD = (RadioButton) findViewById(R.id.rd_seld);
		singleOptionE = (RadioButton) findViewById(R.id.rd_sele);
		trueButton = (RadioButton) findViewById(R.id.rd_panduana);
		falseButton = (RadioButton) findViewById(R.id.rd_panduanb);
		multiOptionA = (CheckBox) findViewById(R.id.cb_sela);
		multiOptionB = (CheckBox) findViewById(R.id.cb_selb);
		multiOptionC = (CheckBox) findViewById(R.id.cb_selc);
		multiOptionD = (CheckBox) findViewById(R.id.cb_seld);
		multiOptionE = (CheckBox) findViewById(R.id.cb_sele);
		// --------------------------
		errorToggle = (ToggleButton)findViewById(R.id.tb_error);

		previousButton = (Button) findViewById(R.id.bt_preview);
		nextButton = (Button) findViewById(R.id.bt_next);
		treeButton = (Button) findViewById(R.id.bt_tree);
		answerButton = (Button) findViewById(R.id.bt_answer);
		
		typeText.setText("单选");
		
		// 记录题目的数据库实例
		errorRecorder = new XlErrorDao(XlActivity.this);

		// 取出程序结束前最后的状态
		if (MyDataSource.mListXlSingelModels == null) {
			// The null test covers only the single-choice list; when it is null nothing is drawn,
			// and questionType and currentIndex stay at 1.
			showToast("no data");
		} else {
			// This restores the category and position that onDestroy saved. updateQuestionCount
			// must run first so that questionCount belongs to the restored category before goNext
			// or goPrevious compare against it. The saved position minus one is used directly as a
			// list index, so it has to lie within the restored category.
			questionType = MyDataSource.mnXlClass;
			currentIndex=MyDataSource.mnXlProg;

			updateQuestionCount();
			showQuestion(currentIndex - 1);
		}

		// Touches on the scroll view are passed to the activity's onTouchEvent, so a swipe over
		// the answer area also changes question. Whatever onTouchEvent returns becomes this
		// listener's result, and a false result lets the scroll view go on handling the event.
		answerScroll.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return XlActivity.this.onTouchEvent(event);
			}
		});
		// ---------------点击事件-------------------------------------
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goNext();
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goPrevious();
			}
		});

		// This looks up the answer to the current question in the list for questionType, shows it,
		// and then grades the on-screen selection against that same text. Categories 4 to 6 only
		// get the text, because checkAnswer colours nothing for them.
		answerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (MyDataSource.mListXlSingelModels == null) {
					return;
				}
				switch (questionType) {
				case 1:
					answerText.setText(MyDataSource.mListXlSingelModels.get(
							currentIndex - 1).getAnswer());
					break;
				case 2:
					answerText.setText(MyDataSource.mListXlMutiModels.get(
							currentIndex - 1).getAnswer());
					break;
				case 3:
					answerText.setText(MyDataSource.mListXlPanduanModels.get(
							currentIndex - 1).getAnswer());
					break;
				case 4:
					answerText.setText(MyDataSource.mListXlTiankModels.get(
							currentIndex - 1).getAnswer());
					break;
				case 5:
					answerText.setText(MyDataSource.mListXlJianDModels.get(
							currentIndex - 1).getAnswer());
					break;
				case 6:
					answerText.setText(MyDataSource.mListXlWenDModels.get(
							currentIndex - 1).getAnswer());
					break;
				default:
					break;
				}
				checkAnswer(answerText.getText().toString());
			}
		});

		treeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		// 标记错题
		errorToggle.setOnClickListener(new OnClickListener() {
			// The toggle's new checked state decides whether the current question is marked or
			// unmarked.
			public void onClick(View v) {
				markError(errorToggle.isChecked());
			}
		});
		
		AdSettings.setKey(new String[]{"baidu","中国"});
		// The ad view is created with adPlaceId and added further down at full width and content
		// height.
		adView = new AdView(this, adPlaceId);
		adView.setListener(new AdViewListener() {

			@Override
			public void onAdSwitch() {
				Log.i("JS最具体的广告加载成功OBA", "javascript!!!");
				// The container becomes visible only when the listener reports a switch, and a
				// failure hides it again.
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdShow(JSONObject arg0) {
				Log.i("JSON", "javascript!!!");
			}

			@Override
			public void onAdReady(AdView arg0) {
				Log.i("RECEIVE付费", "点击函数");

			}
			@Override
			public void onAdFailed(String arg0) {
				Log.i("FAILED付费", "点击函数");
				adContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAdClick(JSONObject arg0) {
				Log.i("JSON", "点击函数");
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		adContainer.addView(adView, params);
		// The container stays hidden until onAdSwitch fires, so no empty ad area takes up space
		// before an ad loads.
		adContainer.setVisibility(View.GONE);
	}

	/* 显示不同的题目 */
	final void showQuestion(int questionID) {
		
		// index -> 当前题的index
		// 取得相应类别的当前第n题的数据对象，然后更新相应的输出控件
		// 1: danxuan
		// 2: duoxuan
		// 3: panduan
		// 4: tiankong
		// 5: jiandan
		// 6: wendap

		switch (questionType) {
		// Exactly one answer container is shown for categories 1 to 3; categories 4 to 6 hide all
		// three, leaving only the question text and the answer area. Because every case sets all
		// three containers, the result does not depend on what goNext or goPrevious set earlier.
		case 1:
			singleGroup.setVisibility(View.VISIBLE);
			multiLayout.setVisibility(View.GONE);
			judgeGroup.setVisibility(View.GONE);
			break;
		case 2:
			singleGroup.setVisibility(View.GONE);
			multiLayout.setVisibility(View.VISIBLE);
			judgeGroup.setVisibility(View.GONE);
			break;
		case 3:
			singleGroup.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeGroup.setVisibility(View.VISIBLE);
			break;
		case 4:
			singleGroup.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeGroup.setVisibility(View.GONE);
			break;
		case 5:
			singleGroup.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeGroup.setVisibility(View.GONE);
			break;
		case 6:
			singleGroup.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeGroup.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		switch (questionType) {
		case 1:
			typeText.setText("单选");
			
			// questionID is a 0-based index into the category list. Callers pass currentIndex - 1,
			// so position 3 reads element 2.
			SingleModel singleModel = MyDataSource.mListXlSingelModels
					.get(questionID);
			questionText.setText(singleModel.getNumber() + "." + singleModel.getQuestion());
			
			singleOptionA.setText("A." + singleModel.getOptionA());
			singleOptionB.setText("B." + singleModel.getOptionB());
			singleOptionC.setText("C." + singleModel.getOptionC());
			// Options D and E are hidden when their text is empty, so a three-option question
			// shows only A to C. Visibility is set both ways because the same buttons are reused
			// from question to question.
			if(singleModel.getOptionD().equals("")) {
				singleOptionD.setVisibility(View.GONE);
			} else {
				singleOptionD.setVisibility(View.VISIBLE);
				singleOptionD.setText("D." + singleModel.getOptionD());
			}
			if(singleModel.getOptionE().equals("")) {
				singleOptionE.setVisibility(View.GONE);
			} else {
				singleOptionE.setVisibility(View.VISIBLE);
				singleOptionE.setText("E." + singleModel.getOptionE());
			}
			
			// check(-1) clears the selection left from the previous question, so checkAnswer sees
			// no choice until the user picks one.
			singleGroup.check(-1);
			// 显示收藏
			errorToggle.setChecked(singleModel.isError());
			// The answer area is emptied so a shown answer does not carry over to the next
			// question.
			answerText.setText("");
			break;

		case 2:
			typeText.setText("多选");

			MultiChoiceModel multiModel = MyDataSource.mListXlMutiModels
					.get(questionID);
			questionText.setText(multiModel.getNumber() + "." + multiModel.getQuestion());
			multiOptionA.setText("A." + multiModel.getOptionA());
			multiOptionB.setText("B." + multiModel.getOptionB());
			multiOptionC.setText("C." + multiModel.getOptionC());
			if(multiModel.getOptionD().equals("")) {
				multiOptionD.setVisibility(View.GONE);
			} else {
				multiOptionD.setVisibility(View.VISIBLE);
				multiOptionD.setText("D." + multiModel.getOptionD());
			}
			if(multiModel.getOptionE().equals("")) {
				multiOptionE.setVisibility(View.GONE);
			} else {
				multiOptionE.setVisibility(View.VISIBLE);
				multiOptionE.setText("E." + multiModel.getOptionE());
			}

			// The checkboxes are unchecked one by one because, unlike the radio buttons, they have
			// no group that clears them in one call.
			multiOptionA.setChecked(false);
			multiOptionB.setChecked(false);
			multiOptionC.setChecked(false);
			multiOptionD.setChecked(false);
			multiOptionE.setChecked(false);
			errorToggle.setChecked(multiModel.isError());
			answerText.setText("");
			break;

		case 3:
			typeText.setText("判断");

			PanduanModel panduanModel = MyDataSource.mListXlPanduanModels
					.get(questionID);
			questionText.setText(panduanModel.getNumber() + "."
					+ panduanModel.getQuestion());
			errorToggle.setChecked(panduanModel.isError());

			// The true/false labels are fixed text; only the question text comes from the model.
			trueButton.setText("对");
			falseButton.setText("错");
			judgeGroup.check(-1);
			answerText.setText("");
			break;

		case 4:
			typeText.setText("填空");

			FillBlankModel fillModel = MyDataSource.mListXlTiankModels
					.get(questionID);
			questionText.setText(fillModel.getNumber() + "."
					+ fillModel.getQuestion());
			errorToggle.setChecked(fillModel.isError());
			answerText.setText("");
			break;

		case 5:
			typeText.setText("简答");

			ShortAnswerModel shortModel = MyDataSource.mListXlJianDModels
					.get(questionID);
			questionText.setText(shortModel.getNumber() + "."
					+ shortModel.getQuestion());
			errorToggle.setChecked(shortModel.isError());
			answerText.setText("");
			break;

		case 6:
			typeText.setText("问答");

			WenDModel wenModel = MyDataSource.mListXlWenDModels
					.get(questionID);
			questionText.setText(wenModel.getNumber() + "."
					+ wenModel.getQuestion());
			errorToggle.setChecked(wenModel.isError());
			answerText.setText("");
			break;

		default:
			break;
		}
		
		//清除选中结果
		switch (questionType) {
		// The blue and red colours that checkAnswer set are reset to black for the current
		// category's options. Categories 4 to 6 never get coloured, so they need no reset.
		case 1:
			singleOptionA.setTextColor(Color.BLACK);
			singleOptionB.setTextColor(Color.BLACK);
			singleOptionC.setTextColor(Color.BLACK);
			singleOptionD.setTextColor(Color.BLACK);
			singleOptionE.setTextColor(Color.BLACK);
			break;

		case 2:
			multiOptionA.setTextColor(Color.BLACK);
			multiOptionB.setTextColor(Color.BLACK);
			multiOptionC.setTextColor(Color.BLACK);
			multiOptionD.setTextColor(Color.BLACK);
			multiOptionE.setTextColor(Color.BLACK);
			break;

		case 3:
			trueButton.setTextColor(Color.BLACK);
			falseButton.setTextColor(Color.BLACK);
			break;

		default:
			break;
		}
	}

	/* 标记或取消错题，并同步错题列表和数据库 */
	private void markError(Boolean isError) {
		// Like goNext and the answer button, this returns without any change when the
		// single-choice list is null.
		if (MyDataSource.mListXlSingelModels == null) {
			return;
		}
		// The flag on the current question's model is set first, so showQuestion restores the
		// toggle to this state when the question is drawn again.
		switch (questionType) {
		case 1:
			MyDataSource.mListXlSingelModels.get(currentIndex - 1).setError(isError);
			break;
		case 2:
			MyDataSource.mListXlMutiModels.get(currentIndex - 1).setError(isError);
			break;
		case 3:
			MyDataSource.mListXlPanduanModels.get(currentIndex - 1).setError(isError);
			break;
		case 4:
			MyDataSource.mListXlTiankModels.get(currentIndex - 1).setError(isError);
			break;
		case 5:
			MyDataSource.mListXlJianDModels.get(currentIndex - 1).setError(isError);
			break;
		case 6:
			MyDataSource.mListXlWenDModels.get(currentIndex - 1).setError(isError);
			break;
		default:
			break;
		}
		// Unmarking searches the error list for the entry whose type and number match the current
		// category and 1-based position. It removes the first match from both the list and the
		// database, then stops; with no match, nothing changes. For example, unmarking question 7
		// of category 2 removes the entry with type 2 and number 7.
		if (!isError) {
			int size = MyDataSource.mListXlErrorModels.size();
			for (int i = 0; i < size; i++) {
				ErrorModel errorModel = MyDataSource.mListXlErrorModels.get(i);
				if (errorModel.getType() == questionType && errorModel.getNumber() == currentIndex) {
					MyDataSource.mListXlErrorModels.remove(i);
					errorRecorder.delete(errorModel.getId());
					return;
				}
			}
			return;
		}
		// The model is added to the DAO before it goes into the list. Removal later uses getId(),
		// so the id must come from insert for deletion to work.
		ErrorModel errorModel = new ErrorModel();
		// Marking records the category and the 1-based position, the same pair that the unmark
		// search matches on.
		errorModel.setType(questionType);
		errorModel.setNumber(currentIndex);
		errorRecorder.insert(errorModel);
		MyDataSource.mListXlErrorModels.add(errorModel);
	}

	/* 对照答案标色：蓝色为答对，红色标出正确答案 */
	private void checkAnswer(String answer) {
		// The answer is trimmed so that surrounding whitespace does not break the exact string
		// comparisons below.
		String correct = answer.trim();
		String selected = "";
		switch (questionType) {
		case 1: {
			// The checked radio button id is turned into a letter. With nothing checked the id is
			// -1, and selected stays empty.
			int checkedId = singleGroup.getCheckedRadioButtonId();
			switch (checkedId) {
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
			default:
				break;
			}
			// A correct pick turns the chosen button blue. Otherwise the first letter from A to E
			// found in the answer turns red, and only that one. Example: with answer "C" and B
			// picked, "B" does not equal "C", so A and B are skipped and C turns red.
			if (selected.equals(correct)) {
				((RadioButton) findViewById(checkedId)).setTextColor(Color.BLUE);
				break;
			}
			if (correct.contains("A")) {
				singleOptionA.setTextColor(Color.RED);
				break;
			}
			if (correct.contains("B")) {
				singleOptionB.setTextColor(Color.RED);
				break;
			}
			if (correct.contains("C")) {
				singleOptionC.setTextColor(Color.RED);
				break;
			}
			if (correct.contains("D")) {
				singleOptionD.setTextColor(Color.RED);
				break;
			}
			if (correct.contains("E")) {
				singleOptionE.setTextColor(Color.RED);
			}
			break;
		}
		case 2: {
			// A trailing ';' is added to the answer so it matches the string built from the
			// checkboxes, which append a letter plus ';' in A to E order. Example: answer "A;C"
			// becomes "A;C;", and checking A and C also builds "A;C;". The match is exact, so the
			// stored answer must list its letters in A to E order, with ';' between them and no
			// inner spaces.
			String expected = correct + ";";
			if (multiOptionA.isChecked()) {
				selected = selected + "A;";
			}
			if (multiOptionB.isChecked()) {
				selected = selected + "B;";
			}
			if (multiOptionC.isChecked()) {
				selected = selected + "C;";
			}
			if (multiOptionD.isChecked()) {
				selected = selected + "D;";
			}
			if (multiOptionE.isChecked()) {
				selected = selected + "E;";
			}
			// On an exact match, every letter in the answer turns blue. Otherwise those same
			// letters turn red to show the right set, whatever was checked. Example: checking only
			// A for "A;C" builds "A;", so A and C are marked red.
			if (expected.equals(selected)) {
				if (expected.contains("A")) {
					multiOptionA.setTextColor(Color.BLUE);
				}
				if (expected.contains("B")) {
					multiOptionB.setTextColor(Color.BLUE);
				}
				if (expected.contains("C")) {
					multiOptionC.setTextColor(Color.BLUE);
				}
				if (expected.contains("D")) {
					multiOptionD.setTextColor(Color.BLUE);
				}
				if (expected.contains("E")) {
					multiOptionE.setTextColor(Color.BLUE);
				}
				break;
			}
			if (expected.contains("A")) {
				multiOptionA.setTextColor(Color.RED);
			}
			if (expected.contains("B")) {
				multiOptionB.setTextColor(Color.RED);
			}
			if (expected.contains("C")) {
				multiOptionC.setTextColor(Color.RED);
			}
			if (expected.contains("D")) {
				multiOptionD.setTextColor(Color.RED);
			}
			if (expected.contains("E")) {
				multiOptionE.setTextColor(Color.RED);
			}
			break;
		}
		case 3: {
			// The checked button maps to the text "正确" or "错误". Any answer string other than "正确"
			// is treated as false in the branches below.
			int checkedId = judgeGroup.getCheckedRadioButtonId();
			switch (checkedId) {
			case R.id.rd_panduana:
				selected = "正确";
				break;
			case R.id.rd_panduanb:
				selected = "错误";
				break;
			default:
				break;
			}
			// When nothing is chosen, the button for the correct answer turns red.
			if (checkedId == -1) {
				if (correct.equals("正确")) {
					trueButton.setTextColor(Color.RED);
					break;
				}
				falseButton.setTextColor(Color.RED);
				break;
			}
			// When the answer is true, the true button turns blue if it was picked and red if not.
			// When the answer is false, picking true marks the false button red to show the right
			// one, and picking false marks it blue.
			if (correct.equals("正确")) {
				if (selected.equals("正确")) {
					trueButton.setTextColor(Color.BLUE);
					break;
				}
				trueButton.setTextColor(Color.RED);
				break;
			}
			if (selected.contains("正确")) {
				falseButton.setTextColor(Color.RED);
				break;
			}
			falseButton.setTextColor(Color.BLUE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves forward one question. At the end of a category it moves to question 1 of the next
	 * category, and it stops at the last question of category 6. Empty categories are skipped.
	 */
	final void goNext() {
		// This returns without moving when the single-choice list is null.
		if (MyDataSource.mListXlSingelModels == null) {
			return;
		}
		// Only the last question of category 6 is a hard stop; reaching the end of any earlier
		// category moves on.
		if (currentIndex == questionCount && questionType == 6) {
			showToast("最后一题");
		} else {
			if (currentIndex == questionCount) {
				// oldType lets the position fall back to where it was if no later category has any
				// questions.
				int oldType = questionType;
				questionType++;
				// showQuestion runs after these visibility changes and sets all three containers
				// again for whichever category is finally chosen.
				switch (questionType) {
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
			
					default:
						break;
				}
				updateQuestionCount();
				currentIndex = 1;
				// Empty categories are skipped; with none left after, the position stays where it was.
				while (questionCount == 0 && questionType < 6) {
					questionType++;
					updateQuestionCount();
				}
				// Example: at question 5 of 5 in category 2, with categories 3 and 4 empty and
				// category 5 holding three questions, the loop stops at 5 and question 1 of
				// category 5 is shown. If categories 3 to 6 were all empty, category 2 is restored
				// and currentIndex goes back to 5, its last question.
				if (questionCount == 0) {
					questionType = oldType;
					updateQuestionCount();
					showToast("最后一题");
					currentIndex = questionCount;
				}
			} else {
				currentIndex++;
			}
			showQuestion(currentIndex - 1);
		}

	}

	/* 更新当前类别的题目总数 */
	final void updateQuestionCount() {
		// 更新本页题目总数
		switch (questionType) {
		// This sets questionCount to the size of the list for questionType; any other value leaves
		// the old count. size() is called on the list directly, so the list for the current
		// category must not be null.
		case 1:
			questionCount = MyDataSource.mListXlSingelModels
					.size();
			break;
		case 2:
			questionCount = MyDataSource.mListXlMutiModels
					.size();
			break;
		case 3:
			questionCount = MyDataSource.mListXlPanduanModels
					.size();
			break;
		case 4:
			questionCount = MyDataSource.mListXlTiankModels
					.size();
			break;
		case 5:
			questionCount = MyDataSource.mListXlJianDModels
					.size();
			break;
		case 6:
			questionCount = MyDataSource.mListXlWenDModels
					.size();
			break;

		default:
			break;
		}
	}
	

	/**
	 * Before teardown, the category and 1-based position are saved to MyDataSource, and onCreate
	 * reads them back to reopen at the same question.
	 */
	protected void onDestroy() {
		MyDataSource.mnXlClass =questionType;
		MyDataSource.mnXlProg = currentIndex;
		
		super.onDestroy();
	}

	// 按住滑动，实现功能
	public boolean onTouchEvent(MotionEvent event) {
		// 在当前控件上手指按下事件
		// ACTION_DOWN 0x00000000 手指按下
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// For a horizontal swipe, the x position at finger down is kept until finger up.
			downX = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A move of more than 100 pixels to the left goes to the next question, and more than
			// 100 to the right goes to the previous one; shorter moves, including taps, change
			// nothing. Example: down at 400 and up at 250 gives 150, which is above 100, so goNext
			// runs.
			upX = event.getX();
			// 手指滑动的距离
			if (downX - upX > 100) {
				goNext();
			} else if (upX - downX > 100) {
				goPrevious();
			}
		}
		// The parent's result is returned, and the scroll view's touch listener passes it back as
		// its own.
		return super.onTouchEvent(event);
	}
	
	/**
	 * This mirrors goNext: it steps back one question, and from question 1 it enters the nearest
	 * earlier non-empty category at that category's last question. Only question 1 of category 1
	 * is a hard stop.
	 */
	final void goPrevious() {
		if (currentIndex == 1 && questionType == 1) {
			showToast("第一题");
		} else {
			if (currentIndex == 1){
				// oldType restores the position if every earlier category is empty.
				int oldType = questionType;
				questionType--;
				// As in goNext, showQuestion sets all three containers again at the end.
				switch (questionType) {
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
			
					default:
						break;
				}
				updateQuestionCount();
				
				// Empty categories are skipped; with none left before, the position stays where it was.
				while (questionCount == 0 && questionType > 1) {
					questionType--;
					updateQuestionCount();
				}
				// Example: at question 1 of category 3, with category 2 empty and category 1
				// holding 40 questions, the loop moves to category 1 and question 40 is shown. If
				// categories 1 and 2 were both empty, category 3 is restored and the position
				// stays at 1.
				if (questionCount == 0) {
					questionType = oldType;
					updateQuestionCount();
					showToast("第一题");
					currentIndex = 1;
				} else {
					// Lands on the last question of the category just entered.
					currentIndex = questionCount;
				}
			} else {
				currentIndex--;
			}
			showQuestion(currentIndex - 1);
		}
	}
}
