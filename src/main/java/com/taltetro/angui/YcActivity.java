/*
 * Shows, one at a time, the wrong-answer records of the question bank picked by
 * MyDataSource.mnSetting, and lets the user step through them, see the answer and clear a record.
 * ShowShiti() binds errorList and the six per-type question lists to one bank. ShowShiti(int) then
 * draws the question that a record's type and number point at. Buttons and horizontal swipes move
 * the 1-based currentIndex through nextQuestion and previousQuestion. The answer button fills
 * tvAnswer and calls markAnswer to colour the options. Unchecking the toggle deletes the record
 * through that bank's DAO and removes it from the shared errorList.
 */
package com.taltetro.angui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.dao.XlErrorDao;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.FillBlankModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.ShortAnswerModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.model.WenDModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import org.json.JSONObject;

import java.util.List;

public class YcActivity extends ActivityBase {
	private static String logTag = "csh";
	// 百度图片广告
	private static BDBannerAd adBanner = null;
	RelativeLayout relativeLayout1;

	/**
	 * 1-based position in errorList; every list access subtracts 1. Starting at 1 makes
	 * ShowShiti() show the first record.
	 */
	int currentIndex = 1;
	/**
	 * Set from errorList.size() in ShowShiti() and decremented in updateError. nextQuestion uses
	 * it as the upper bound.
	 */
	int questionCount = 0;

	// 数据
	List<SingleModel> singleList = null;
	/**
	 * Holds the same list object as the chosen MyDataSource field, so removals in updateError also
	 * change that shared list.
	 */
	List<ErrorModel> errorList = null;
	List<MultiChoiceModel> multiList = null;
	List<PanduanModel> judgeList = null;
	List<FillBlankModel> fillList = null;
	List<ShortAnswerModel> shortAnswerList = null;
	List<WenDModel> essayList = null;

	/**
	 * Only delete is called on these, and only on the one matching MyDataSource.mnSetting.
	 */
	BdErrorDao bdErrorDao;
	XlErrorDao xlErrorDao;
	PdErrorDao pdErrorDao;

	/**
	 * X recorded on ACTION_DOWN and compared with touchUpX on ACTION_UP in onTouchEvent.
	 */
	float touchDownX = 0;
	float touchUpX = 0;

	// 布局文件
	private TextView tvShiTi, tvClass;
	RadioGroup singleLayout, judgeLayout;
	private LinearLayout multiLayout;
	private ScrollView scTiJia;

	// 单选
	RadioButton singleSelA, singleSelB, singleSelC, singleSelD, singleSelE;

	// 多选
	CheckBox mutiSelA, mutiSelB, mutiSelC, mutiSelD, mutiSelE;

	// 判断
	RadioButton panduanYes, panduanNo;
	// 回答内容
	TextView tvAnswer;

	// 按钮
	ToggleButton toggleButton;
	private Button btPre, btNext;
	private Button btShouCang, btAnswer;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before InitUI, because InitUI looks up every view by id.
		setContentView(R.layout.shiti_layout);

		InitUI();
		// Needs the views from InitUI. If the bank has no records it calls finish(), but onCreate
		// still goes on to wire the listeners and the ad.
		ShowShiti();

		// Hands each touch to the ScrollView's own onTouchEvent so it keeps scrolling. It reports
		// the event as consumed and ignores what that call returned.
		scTiJia.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				view.onTouchEvent(motionevent);
				return true;
			}
		});
		// 下一题
		btNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});
		// 上一题
		btPre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				previousQuestion();
			}
		});
		// 查看答案
		btAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is read from the question the current error record points at, and
				// markAnswer colours the options against it.
				ErrorModel errorModel = errorList.get(currentIndex - 1);
				int question_type = errorModel.getType();
				// For example, a record with number 4 reads element 3 of the list chosen by its
				// type.
				int index = errorModel.getNumber() - 1;
				String answer = "";

				// A type outside 1 to 6 leaves answer empty, which clears tvAnswer.
				switch (question_type) {
				case 1:
					answer = singleList.get(index).getAnswer();
					
					break;
				case 2:
					answer = multiList.get(index).getAnswer();
					
					break;

				case 3:
					answer = judgeList.get(index).getAnswer();
					
					break;
				case 4:
					answer = fillList.get(index).getAnswer();
					
					break;
				case 5:
					answer = shortAnswerList.get(index).getAnswer();
					
					break;
				case 6:
					answer = essayList.get(index).getAnswer();
					
					break;
				}
				tvAnswer.setText(answer);
				// markAnswer only colours types 1 to 3; fill, short-answer and essay questions get
				// only the answer text.
				markAnswer(currentIndex - 1, answer);
			}
		});
		// 结构树
		btShouCang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intentaa = new Intent(YcActivity.this,
						ShiTiFenLeiActivity.class);
				startActivity(intentaa);
				// Finishing here means going back from ShiTiFenLeiActivity does not return to this
				// screen.
				finish();
			}
		});

		// 收藏
		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isChecked is read after the click has flipped the state. Unchecking removes the
				// record. Checking only sets the model's flag and makes no DAO call.
				updateError(toggleButton.isChecked());
			}
		});

		AdSettings.setKey(new String[] { "baidu", "中国" });

		// adAppId is an instance field initialiser, so it already holds its value here even though
		// it is declared further down.
		adView = new AdView(this, adAppId);
		// Each callback only logs the event under an empty tag.
		adView.setListener(new AdViewListener() {

			@Override
			public void onAdSwitch() {
				Log.w("", "onAdSwitch");

			}

			@Override
			public void onAdShow(JSONObject info) {
				Log.w("", "onAdShow " + info.toString());

			}

			@Override
			public void onAdReady(AdView adWrap) {
				Log.w("", "onAdReady " + adWrap);

			}

			@Override
			public void onAdFailed(String reason) {
				Log.w("", "onAdFailed " + reason);

			}

			@Override
			public void onAdClick(JSONObject info) {
				Log.w("", "onAdClick " + info.toString());

			}
		});

		// 将adView添加到父控件中(注：该父控件不一定为您的根控件，只要该控件能通过addView添加广告视图即可)
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		relativeLayout1.addView(adView, params);
		// The banner is attached and its container is then set to GONE, so it takes no space in
		// the layout.
		relativeLayout1.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 手指触屏动
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 设置按下时的x轴坐标
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		}
		// 获取松开时的x轴坐标
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			// The threshold is 100 pixels. For example, down at 400 and up at 250 gives 150, a
			// left swipe, so nextQuestion runs. Moves of 100 or less either way change nothing.
			if (touchDownX - touchUpX > 100) {
				// 向左滑动
				nextQuestion();
			} else if (touchUpX - touchDownX > 100) {
				// 向右滑动
				previousQuestion();
			}
		}
		// The event still reaches the default handling whatever the swipe did.
		return super.onTouchEvent(event);
	}

	String adAppId = "YOUR_AD_PLACE_ID";

	final void nextQuestion() {

		// Stops at the last record with a toast instead of wrapping around.
		if (currentIndex == questionCount) {
			showToast("最后一题");
		} else {
			currentIndex++;
			// currentIndex has already moved, so the 0-based index passed is the new position
			// minus 1.
			ShowShiti(currentIndex - 1);
		}
	}

	final void previousQuestion() {
		// Same bound at the start; index 1 never goes below 1.
		if (currentIndex == 1)
			showToast("第一题");
		else {
			currentIndex--;
			ShowShiti(currentIndex - 1);
		}
	}

	/**
	 * 显示指定索引的题目
	 * 
	 * @param index
	 *            List<ErrorModel> 的索引
	 */
	void ShowShiti(int index) {
		// index must be within 0 to errorList.size() - 1.
		ErrorModel errorModel = errorList.get(index);
		int question_type = errorModel.getType();
		// ErrorModel.getNumber() is 1-based within the per-type list chosen by getType(). Types 1
		// to 6 map to single, multi, judge, fill, short answer and essay. Other types change no
		// views.
		int indext = errorModel.getNumber() - 1;

		switch (question_type) {
		case 1:// 单选题
			tvClass.setText("单选");
			singleLayout.setVisibility(View.VISIBLE);
			multiLayout.setVisibility(View.GONE);
			judgeLayout.setVisibility(View.GONE);
			// Options A to C are always shown. D and E are hidden when their text is an empty
			// string, so questions with three or four options fit the same group.
			SingleModel singelModel = singleList.get(indext);
			tvShiTi.setText(singelModel.getNumber() + "." + singelModel.getQuestion());
			singleSelA.setText("A." + singelModel.getOptionA());
			singleSelB.setText("B." + singelModel.getOptionB());
			singleSelC.setText("C." + singelModel.getOptionC());

			// 如果选项为空，隐藏选项
			if (singelModel.getOptionD().equals("")) {
				singleSelD.setVisibility(View.GONE);
			} else {
				singleSelD.setVisibility(View.VISIBLE);
				singleSelD.setText("D." + singelModel.getOptionD());
			}
			if (singelModel.getOptionE().equals("")) {
				singleSelE.setVisibility(View.GONE);
			} else {
				singleSelE.setVisibility(View.VISIBLE);
				singleSelE.setText("E." + singelModel.getOptionE());
			}
			// Clears the previous question's choice so markAnswer does not read a stale selection.
			singleLayout.check(-1);
			// The toggle mirrors the question model's own error flag, which updateError also sets.
			toggleButton.setChecked(singelModel.isError());
			tvAnswer.setText("");
			break;
		case 2:// 多选题
			singleLayout.setVisibility(View.GONE);
			multiLayout.setVisibility(View.VISIBLE);
			judgeLayout.setVisibility(View.GONE);
			tvClass.setText("多选");
			MultiChoiceModel multiModel = multiList.get(indext);

			tvShiTi.setText(multiModel.getNumber() + "." + multiModel.getQuestion());
			mutiSelA.setText("A." + multiModel.getOptionA());
			mutiSelB.setText("B." + multiModel.getOptionB());
			mutiSelC.setText("C." + multiModel.getOptionC());
			if (multiModel.getOptionD().equals("")) {
				mutiSelD.setVisibility(View.GONE);
			} else {
				mutiSelD.setVisibility(View.VISIBLE);
				mutiSelD.setText("D." + multiModel.getOptionD());
			}
			if (multiModel.getOptionE().equals("")) {
				mutiSelE.setVisibility(View.GONE);
			} else {
				mutiSelE.setVisibility(View.VISIBLE);
				mutiSelE.setText("E." + multiModel.getOptionE());
			}
			// Unchecks every box so the selection starts empty for each question.
			mutiSelA.setChecked(false);
			mutiSelB.setChecked(false);
			mutiSelC.setChecked(false);
			mutiSelD.setChecked(false);
			mutiSelE.setChecked(false);
			toggleButton.setChecked(multiModel.isError());
			tvAnswer.setText("");
			break;

		case 3:// 判断题

			singleLayout.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeLayout.setVisibility(View.VISIBLE);
			tvClass.setText("判断");
			PanduanModel panduanModel = judgeList.get(indext);
			tvShiTi.setText(panduanModel.getNumber() + "." + panduanModel.getQuestion());
			toggleButton.setChecked(panduanModel.isError());
			panduanYes.setText("对");
			panduanNo.setText("错");
			// Clears the judge choice. In markAnswer, -1 from getCheckedRadioButtonId means
			// nothing is chosen.
			judgeLayout.check(-1);
			tvAnswer.setText("");

			break;
		case 4:// 填空题
			// Types 4 to 6 hide all three option groups, leaving only the question text, the
			// toggle and the answer view.
			singleLayout.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeLayout.setVisibility(View.GONE);
			tvClass.setText("填空");
			FillBlankModel tiankModel = fillList.get(indext);
			tvShiTi.setText(tiankModel.getNumber() + "." + tiankModel.getQuestion());
			toggleButton.setChecked(tiankModel.isError());
			tvAnswer.setText("");

			break;

		case 5:// 简答题
			singleLayout.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeLayout.setVisibility(View.GONE);
			tvClass.setText("简答");
			ShortAnswerModel jiandModel = shortAnswerList.get(indext);
			tvShiTi.setText(jiandModel.getNumber() + "." + jiandModel.getQuestion());
			toggleButton.setChecked(jiandModel.isError());
			tvAnswer.setText("");

			break;

		case 6:// 问答题
			singleLayout.setVisibility(View.GONE);
			multiLayout.setVisibility(View.GONE);
			judgeLayout.setVisibility(View.GONE);
			tvClass.setText("问答");
			WenDModel wendModel = essayList.get(indext);
			tvShiTi.setText(wendModel.getNumber() + "." + wendModel.getQuestion());
			toggleButton.setChecked(wendModel.isError());
			tvAnswer.setText("");

			break;
		}

		// 设置文字颜色
		ErrorModel bankChoice = errorList.get(index);
		int type = bankChoice.getType();
		int sel = bankChoice.getNumber();
		switch (type) {
		case 1:
			singleSelA.setTextColor(Color.BLACK);
			singleSelB.setTextColor(Color.BLACK);
			singleSelC.setTextColor(Color.BLACK);
			singleSelD.setTextColor(Color.BLACK);
			singleSelE.setTextColor(Color.BLACK);

			break;
		case 2:
			mutiSelA.setTextColor(Color.BLACK);
			mutiSelB.setTextColor(Color.BLACK);
			mutiSelC.setTextColor(Color.BLACK);
			mutiSelD.setTextColor(Color.BLACK);
			mutiSelE.setTextColor(Color.BLACK);

			break;
		case 3:
			panduanYes.setTextColor(Color.BLACK);
			panduanNo.setTextColor(Color.BLACK);
			break;
		}
	}

	/**
	 * 初始化布局文件
	 */
	private void InitUI() {
		// 题库布局
		singleLayout = (RadioGroup) this.findViewById(R.id.ly_single_body);
		judgeLayout = (RadioGroup) this.findViewById(R.id.ly_panduan_body);
		multiLayout = (LinearLayout) this.findViewById(R.id.ly_muti_body);
		// 百度广告管理
		relativeLayout1 = (RelativeLayout) this.findViewById(R.id.ly_ads);

		scTiJia = (ScrollView) this.findViewById(R.id.sv_answer);

		tvShiTi = (TextView) this.findViewById(R.id.tv_shiti);
		tvClass = (TextView) this.findViewById(R.id.tv_class);
		tvAnswer = (TextView) this.findViewById(R.id.tv_answer);
		// 单选
		singleSelA = (RadioButton) this.findViewById(R.id.rd_sela);
		singleSelB = (RadioButton) this.findViewById(R.id.rd_selb);
		singleSelC = (RadioButton) this.findViewById(R.id.rd_selc);
		singleSelD = (RadioButton) this.findViewById(R.id.rd_seld);
		singleSelE = (RadioButton) this.findViewById(R.id.rd_sele);

		// 判断
		panduanYes = (RadioButton) this.findViewById(R.id.rd_panduana);
		panduanNo = (RadioButton) this.findViewById(R.id.rd_panduanb);

		// 多选
		mutiSelA = (CheckBox) this.findViewById(R.id.cb_sela);
		mutiSelB = (CheckBox) this.findViewById(R.id.cb_selb);
		mutiSelC = (CheckBox) this.findViewById(R.id.cb_selc);
		mutiSelD = (CheckBox) this.findViewById(R.id.cb_seld);
		mutiSelE = (CheckBox) this.findViewById(R.id.cb_sele);

		// 按钮
		toggleButton = (ToggleButton) this.findViewById(R.id.tb_error);
		btPre = (Button) this.findViewById(R.id.bt_preview);
		btNext = (Button) this.findViewById(R.id.bt_next);
		btShouCang = (Button) this.findViewById(R.id.bt_tree);
		btAnswer = (Button) this.findViewById(R.id.bt_answer);

		bdErrorDao = new BdErrorDao(this);
		xlErrorDao = new XlErrorDao(this);
		pdErrorDao = new PdErrorDao(this);

	}

	/**
	 * 按题库设置加载数据并显示当前题目
	 */
	void ShowShiti() {

		// Each case binds all seven lists to the same bank, so a record's type and number always
		// point into that bank's own question lists.
		switch (MyDataSource.mnSetting) {

		case 0:

			singleList = MyDataSource.mListBdSingelModels;
			errorList = MyDataSource.mListBdErrorModels;
			multiList = MyDataSource.mListBdMutiModels;
			judgeList = MyDataSource.mListBdPanduanModels;
			fillList = MyDataSource.mListBdTiankModels;
			shortAnswerList = MyDataSource.mListBdJianDModels;
			essayList = MyDataSource.mListBdWenDModels;

			break;
		case 1:

			singleList = MyDataSource.mListXlSingelModels;
			errorList = MyDataSource.mListXlErrorModels;
			multiList = MyDataSource.mListXlMutiModels;
			judgeList = MyDataSource.mListXlPanduanModels;
			fillList = MyDataSource.mListXlTiankModels;
			shortAnswerList = MyDataSource.mListXlJianDModels;
			essayList = MyDataSource.mListXlWenDModels;

			break;

		case 2:
			singleList = MyDataSource.mListPdSingelModels;
			errorList = MyDataSource.mListPdErrorModels;
			multiList = MyDataSource.mListPdMutiModels;
			judgeList = MyDataSource.mListPdPanduanModels;
			fillList = MyDataSource.mListPdTiankModels;
			shortAnswerList = MyDataSource.mListPdJianDModels;
			essayList = MyDataSource.mListPdWenDModels;

			break;
		}
		// An empty errorList gives questionCount 0, so currentIndex 1 is greater and the screen
		// closes with a toast.
		questionCount = errorList.size();
		if (currentIndex > questionCount) {
			showToast("当前没有错题");
			this.finish();
		} else {
			// 显示指定索引的试题
			ShowShiti(currentIndex - 1);
		}

	}

	/**
	 * 对照正确答案标记选项颜色：答对标蓝，答错时把正确答案标红
	 */
	private void markAnswer(int index, String answer) {
		// index is 0-based, and answer is the raw answer text taken from the question model.
		ErrorModel errorModel = errorList.get(index);
		int question_type = errorModel.getType();
		errorModel.getNumber();
		// Trimming lets surrounding whitespace in the stored answer still match the single letters
		// built below.
		String rightAnswer = answer.trim();
		String selected = "";

		switch (question_type) {
		case 1: {
			// Returns -1 when no option is checked. Then no case matches and selected stays empty.
			int checkedId = singleLayout.getCheckedRadioButtonId();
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
			}
			// A match turns only the checked option blue. For example, answer "B" with B checked.
			if (selected.equals(rightAnswer)) {
				((RadioButton) findViewById(checkedId)).setTextColor(Color.BLUE);
				break;
			}
			// Otherwise the first letter found, checked in order A to E, turns red and the rest
			// are skipped. For example, answer "C" with A checked leaves A black and turns C red.
			if (rightAnswer.contains("A")) {
				singleSelA.setTextColor(Color.RED);
				break;
			}
			if (rightAnswer.contains("B")) {
				singleSelB.setTextColor(Color.RED);
				break;
			}
			if (rightAnswer.contains("C")) {
				singleSelC.setTextColor(Color.RED);
				break;
			}
			if (rightAnswer.contains("D")) {
				singleSelD.setTextColor(Color.RED);
				break;
			}
			if (rightAnswer.contains("E")) {
				singleSelE.setTextColor(Color.RED);
			}
			break;
		}
		case 2: {
			// 多选答案以分号结尾拼接，便于整体比较
			String rightAnswers = rightAnswer + ";";
			if (mutiSelA.isChecked()) {
				selected = selected + "A;";
			}
			if (mutiSelB.isChecked()) {
				selected = selected + "B;";
			}
			if (mutiSelC.isChecked()) {
				selected = selected + "C;";
			}
			if (mutiSelD.isChecked()) {
				selected = selected + "D;";
			}
			if (mutiSelE.isChecked()) {
				selected = selected + "E;";
			}
			// On an exact match, each letter found in the answer turns its checkbox blue.
			if (rightAnswers.equals(selected)) {
				if (rightAnswers.contains("A")) {
					mutiSelA.setTextColor(Color.BLUE);
				}
				if (rightAnswers.contains("B")) {
					mutiSelB.setTextColor(Color.BLUE);
				}
				if (rightAnswers.contains("C")) {
					mutiSelC.setTextColor(Color.BLUE);
				}
				if (rightAnswers.contains("D")) {
					mutiSelD.setTextColor(Color.BLUE);
				}
				if (rightAnswers.contains("E")) {
					mutiSelE.setTextColor(Color.BLUE);
				}
				break;
			}
			// On a mismatch, every letter in the answer turns red, whatever was checked. Wrongly
			// checked boxes stay black.
			if (rightAnswers.contains("A")) {
				mutiSelA.setTextColor(Color.RED);
			}
			if (rightAnswers.contains("B")) {
				mutiSelB.setTextColor(Color.RED);
			}
			if (rightAnswers.contains("C")) {
				mutiSelC.setTextColor(Color.RED);
			}
			if (rightAnswers.contains("D")) {
				mutiSelD.setTextColor(Color.RED);
			}
			if (rightAnswers.contains("E")) {
				mutiSelE.setTextColor(Color.RED);
			}
			break;
		}
		case 3: {
			int checkedId = judgeLayout.getCheckedRadioButtonId();
			switch (checkedId) {
			case R.id.rd_panduana:
				selected = "正确";
				break;
			case R.id.rd_panduanb:
				selected = "错误";
				break;
			}
			// With no choice made, the correct side is shown in red: Yes when the answer equals
			// "正确", otherwise No.
			if (checkedId == -1) {
				if (rightAnswer.equals("正确")) {
					panduanYes.setTextColor(Color.RED);
					break;
				}
				panduanNo.setTextColor(Color.RED);
				break;
			}
			// For example, answer "正确" with Yes chosen turns Yes blue.
			if (rightAnswer.contains(selected)) {
				((RadioButton) findViewById(checkedId)).setTextColor(Color.BLUE);
				break;
			}
			// On a wrong choice the other option, which is the correct one, turns red.
			if (selected.equals("正确")) {
				panduanNo.setTextColor(Color.RED);
				break;
			}
			panduanYes.setTextColor(Color.RED);
			break;
		}
		}
	}

	/**
	 * 更新当前题目的错题标记，取消标记时从错题库中移除
	 */
	private void updateError(Boolean isError) {
		// Acts on the record at the current position; isError is the toggle's new state.
		ErrorModel errorModel = errorList.get(currentIndex - 1);
		int question_type = errorModel.getType();
		int index = errorModel.getNumber() - 1;

		// Sets the flag on the question model, and ShowShiti(int) later reads it back into the
		// toggle.
		switch (question_type) {
		case 1:
			singleList.get(index).setError(isError);
			break;
		case 2:
			multiList.get(index).setError(isError);
			break;
		case 3:
			judgeList.get(index).setError(isError);
			break;
		case 4:
			fillList.get(index).setError(isError);
			break;
		case 5:
			shortAnswerList.get(index).setError(isError);
			break;
		case 6:
			essayList.get(index).setError(isError);
			break;
		}
		// Only clearing the flag deletes the record, by its id, from the DAO of the active bank,
		// then drops it from errorList and questionCount.
		if (!isError) {
			switch (MyDataSource.mnSetting) {
			case 0:
				bdErrorDao.delete(errorModel.getId());
				break;
			case 1:
				xlErrorDao.delete(errorModel.getId());
				break;
			case 2:
				pdErrorDao.delete(errorModel.getId());
				break;
			}
			errorList.remove(currentIndex - 1);
			questionCount--;
			// 删除的是最后一题时退回上一题，已无错题则关闭页面
			if (currentIndex == questionCount + 1) {
				if (currentIndex == 1) {
					finish();
					return;
				}
				currentIndex--;
			}
			// Redraws the record that now sits at currentIndex.
			ShowShiti(currentIndex - 1);
		}
	}

}
