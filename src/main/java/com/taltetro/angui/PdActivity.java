/*
 * Runs a practice quiz over six question categories held in MyDataSource lists, showing one
 * question at a time and letting the user move forward or back by button or by horizontal swipe.
 * The pair nType (category 1 to 6) and nCur (1-based position) is the shared cursor: doNext and
 * doPre move it across category borders, countTotal keeps nSum equal to the current list's size,
 * and showQuestion redraws the screen for it. The answer button shows the stored answer and
 * colours the options, and the error toggle flags the question and syncs an error list with its
 * DAO. The cursor is restored from MyDataSource in onCreate and written back in onDestroy.
 */
package com.taltetro.angui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

import com.baidu.appx.BDBannerAd;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.taltetro.angui.dao.PdErrorDao;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.FillBlankModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.ShortAnswerModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.model.WenDModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import org.json.JSONObject;

public class PdActivity extends ActivityBase {

	private static String appPrefix = "csh";
	

	private TextView tv_time, tv_class;// 文字显示
	private Button bt_preview, bt_next, bt_tree, bt_answer;// 按钮
	// 当前1~n题
	int nCur = 1;
	/**
	 * Size of the current category's list, refreshed by countTotal whenever nType changes; nCur ==
	 * nSum marks the category's last question.
	 */
	private int nSum = 0;
	/**
	 * Category of the current question: 1 single choice, 2 multiple choice, 3 true/false, 4
	 * fill-in, 5 short answer, 6 question-and-answer; navigation walks them in that order.
	 */
	int nType = 1;
	// radio选项性质
	RadioGroup rg_single, rg_panduan;
	private LinearLayout ly_muti;
	RadioButton rd_sela, rd_selb, rd_selc, rd_seld, rd_sele, rd_panduana,
			rd_panduanb;
	// 多选
	CheckBox cb_sela, cb_selb, cb_selc, cb_seld, cb_sele;
	ToggleButton tb_error;
	private ScrollView sv_answer;
	TextView tv_answer;

	PdErrorDao dao;
	/**
	 * X positions of the last touch down and touch up, compared in onTouchEvent to detect a
	 * horizontal swipe.
	 */
	float touchDownX = 0;
	float touchUpX = 0;

	private static BDBannerAd adv = null;

	RelativeLayout adsRl;
	String ReporterId = "YOUR_AD_PLACE_ID";
	// 声明AdView对象
	AdView adView;

	// 上一题 -滑动
	final void doPre() {
		// Only the very first question of the first category has nothing before it.
		if (nCur == 1 && nType == 1) {
			showToast("第一题");
		} else {
			// At a category's first question, back steps into the previous category; the
			// visibility changes here are partial, since showQuestion sets all three panels again
			// afterwards.
			if (nCur == 1) {
				int oldType = nType;
				nType--;
				switch (nType) {
				case 1:
					rg_single.setVisibility(View.VISIBLE);
					ly_muti.setVisibility(View.GONE);
					break;
				case 2:
					ly_muti.setVisibility(View.VISIBLE);
					rg_panduan.setVisibility(View.GONE);
					break;

				case 3:
					rg_panduan.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// nSum must hold the new category's size before nCur is set to it, so the jump
				// lands on that category's last question.
				countTotal();
				// Empty categories are skipped; with none left before, the position stays where it was.
				while (nSum == 0 && nType > 1) {
					nType--;
					countTotal();
				}
				// Every earlier category was empty: restore the old category and its size and stay
				// on its first question. Example: nType 2 at nCur 1 with an empty single-choice
				// list drops to nType 1 with nSum 0, so nType returns to 2 and nCur stays 1.
				if (nSum == 0) {
					nType = oldType;
					countTotal();
					showToast("第一题");
					nCur = 1;
				} else {
					// Land on the last question of the category reached, e.g. a list of 5 gives
					// nCur 5 and index 4 below.
					nCur = nSum;
				}
			} else {
				nCur--;
			}
			// showQuestion takes a 0-based list index, so the 1-based cursor is shifted down by
			// one.
			showQuestion(nCur - 1);
		}
	}

	// 显示 当前题目
	final void showQuestion(int nn) {
		// 不可见变化
		switch (nType) {
		// The first pass shows exactly the answer panel the category uses; categories 4 to 6 have
		// no options, so all three panels are hidden.
		case 1:// 单选
			ly_muti.setVisibility(View.GONE);
			rg_panduan.setVisibility(View.GONE);
			rg_single.setVisibility(View.VISIBLE);
			break;
		case 2:// 多选
			ly_muti.setVisibility(View.VISIBLE);
			rg_panduan.setVisibility(View.GONE);
			rg_single.setVisibility(View.GONE);
			break;
		case 3:// 判断
			ly_muti.setVisibility(View.GONE);
			rg_panduan.setVisibility(View.VISIBLE);
			rg_single.setVisibility(View.GONE);
			break;
		case 4:// 填空
		case 5:// 简答
		case 6:// 问答
			ly_muti.setVisibility(View.GONE);
			rg_panduan.setVisibility(View.GONE);
			rg_single.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// 有关变化：Title,题目，答案
		switch (nType) {
		case 1:// 单选
			tv_class.setText("单选");
			// nn indexes the category list from 0 and must lie within that list.
			SingleModel singelModel = MyDataSource.mListPdSingelModels.get(nn);

			tv_time.setText(singelModel.getNumber() + "." + singelModel.getQuestion());
			
			rd_sela.setText("A." + singelModel.getOptionA());
			rd_selb.setText("B." + singelModel.getOptionB());
			rd_selc.setText("C." + singelModel.getOptionC());
			// An empty option D or E hides its button, so questions with three or four options
			// show no blank rows.
			if (singelModel.getOptionD().equals("")) {
				rd_seld.setVisibility(View.GONE);
			} else {
				rd_seld.setVisibility(View.VISIBLE);
				rd_seld.setText("D." + singelModel.getOptionD());
			}
			if (singelModel.getOptionE().equals("")) {
				rd_sele.setVisibility(View.GONE);
			} else {
				rd_sele.setVisibility(View.VISIBLE);
				rd_sele.setText("E." + singelModel.getOptionE());
			}
			// 答案,不显示
			rg_single.check(-1);
			// The toggle mirrors the question's stored error flag, so the user sees whether it is
			// already marked.
			tb_error.setChecked(singelModel.isError());
			tv_answer.setText("");
			break;
		case 2:// 多选
			tv_class.setText("多选");
			MultiChoiceModel mutiModel = MyDataSource.mListPdMutiModels.get(nn);
			tv_time.setText(mutiModel.getNumber() + "." + mutiModel.getQuestion());
			cb_sela.setText("A." + mutiModel.getOptionA());
			cb_selb.setText("B." + mutiModel.getOptionB());
			cb_selc.setText("C." + mutiModel.getOptionC());
			if (mutiModel.getOptionD().equals("")) {
				cb_seld.setVisibility(View.GONE);
			} else {
				cb_seld.setVisibility(View.VISIBLE);
				cb_seld.setText("D." + mutiModel.getOptionD());
			}
			if (mutiModel.getOptionE().equals("")) {
				cb_sele.setVisibility(View.GONE);
			} else {
				cb_sele.setVisibility(View.VISIBLE);
				cb_sele.setText("E." + mutiModel.getOptionE());
			}
			// 答案
			cb_sela.setChecked(false);
			// All boxes are unchecked so the previous question's choices do not carry over.
			cb_selb.setChecked(false);
			cb_selc.setChecked(false);
			cb_seld.setChecked(false);
			cb_sele.setChecked(false);

			tb_error.setChecked(mutiModel.isError());
			tv_answer.setText("");

			break;
		case 3:// 判断
			tv_class.setText("判断");
			PanduanModel panduanModel = MyDataSource.mListPdPanduanModels.get(nn);
			tv_time.setText(panduanModel.getNumber() + "." + panduanModel.getQuestion());
			tb_error.setChecked(panduanModel.isError());
			rd_panduana.setText("对");
			rd_panduanb.setText("错");
			// 答案，默认不显示
			rg_panduan.check(-1);
			tv_answer.setText("");
			break;
		case 4:// 填空
			tv_class.setText("填空");
			FillBlankModel tianknModel = MyDataSource.mListPdTiankModels.get(nn);
			tv_time.setText(tianknModel.getNumber() + "." + tianknModel.getQuestion());
			tb_error.setChecked(tianknModel.isError());
			tv_answer.setText("");// 默认不显示
			break;
		case 5:// 简答
			tv_class.setText("简答");
			ShortAnswerModel jiandModel = MyDataSource.mListPdJianDModels.get(nn);
			tv_time.setText(jiandModel.getNumber() + "." + jiandModel.getQuestion());
			tb_error.setChecked(jiandModel.isError());
			tv_answer.setText("");// 默认不显示
			break;
		case 6:// 问答
			tv_class.setText("问答");
			WenDModel wendModel = MyDataSource.mListPdWenDModels.get(nn);
			tv_time.setText(wendModel.getNumber() + "." + wendModel.getQuestion());
			tb_error.setChecked(wendModel.isError());
			tv_answer.setText("");// 默认不显示
			break;
		default:
			break;
		}
		// Colours set by showAnswerColor, blue for a right answer and red for the correct option
		// after a miss, are reset to black for the new question.
		switch (nType) {
		case 1:// 单选
			rd_sela.setTextColor(Color.BLACK);
			rd_selb.setTextColor(Color.BLACK);
			rd_selc.setTextColor(Color.BLACK);
			rd_seld.setTextColor(Color.BLACK);
			rd_sele.setTextColor(Color.BLACK);
			break;
		case 2:// 多选
			cb_sela.setTextColor(Color.BLACK);
			cb_selb.setTextColor(Color.BLACK);
			cb_selc.setTextColor(Color.BLACK);
			cb_seld.setTextColor(Color.BLACK);
			cb_sele.setTextColor(Color.BLACK);
			break;
		case 3:// 判断
			rd_panduana.setTextColor(Color.BLACK);
			rd_panduanb.setTextColor(Color.BLACK);
			break;
		default:
			break;
		}

	}

	// 标记/取消当前题为错题，并同步错题库
	static void markError(PdActivity activity, Boolean isError) {
		// The single-choice list being null is taken as the sign that no data was loaded, so there
		// is nothing to flag.
		if (MyDataSource.mListPdSingelModels == null) {
			return;
		}
		// The flag is set on the model at index nCur - 1 of the current category, so nType and
		// nCur must describe a question that exists.
		switch (activity.nType) {
		case 1:// 单选
			MyDataSource.mListPdSingelModels.get(activity.nCur - 1).setError(isError);
			break;
		case 2:// 多选
			MyDataSource.mListPdMutiModels.get(activity.nCur - 1).setError(isError);
			break;
		case 3:// 判断
			MyDataSource.mListPdPanduanModels.get(activity.nCur - 1).setError(isError);
			break;
		case 4:// 填空
			MyDataSource.mListPdTiankModels.get(activity.nCur - 1).setError(isError);
			break;
		case 5:// 简答
			MyDataSource.mListPdJianDModels.get(activity.nCur - 1).setError(isError);
			break;
		case 6:// 问答
			MyDataSource.mListPdWenDModels.get(activity.nCur - 1).setError(isError);
			break;
		default:
			break;
		}
		// Unflagging removes the first error record with the same category and 1-based position
		// from both the in-memory list and the database, then stops; with no match nothing else
		// changes.
		if (!isError) {
			// 从错题库中移除
			int size = MyDataSource.mListPdErrorModels.size();
			for (int i = 0; i < size; i++) {
				ErrorModel errorModel = MyDataSource.mListPdErrorModels.get(i);
				// Records are matched by category and cursor position, not by the question's own
				// number field.
				if (errorModel.getType() == activity.nType && errorModel.getNumber() == activity.nCur) {
					MyDataSource.mListPdErrorModels.remove(i);
					activity.dao.delete(errorModel.getId());
					return;
				}
			}
			return;
		}
		// 加入错题库
		ErrorModel errorModel = new ErrorModel();
		// Flagging builds a record of category and position, stores it through the DAO and then
		// appends it to the in-memory list.
		errorModel.setType(activity.nType);
		errorModel.setNumber(activity.nCur);
		activity.dao.insert(errorModel);
		MyDataSource.mListPdErrorModels.add(errorModel);
	}

	// 按答案给选项着色：答对为蓝色，答错时正确答案为红色
	static void showAnswerColor(PdActivity activity, String answer) {
		// The answer is trimmed before comparison, so surrounding spaces in a stored answer do not
		// turn a right pick into a miss.
		String answerKey = answer.trim();
		String selected = "";
		switch (activity.nType) {
		case 1: {// 单选
			// The checked radio id is mapped to its option letter; with nothing checked the id is
			// -1 and selected stays empty.
			int checkedId = activity.rg_single.getCheckedRadioButtonId();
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
			// A correct pick turns that option blue; otherwise the first letter from A to E found
			// in the key marks the correct option red, and the user's wrong pick keeps its colour.
			// Example: key "C" with B checked gives selected "B", so only option C turns red.
			if (selected.equals(answerKey)) {
				((RadioButton) activity.findViewById(checkedId)).setTextColor(Color.BLUE);
				break;
			}
			if (answerKey.contains("A")) {
				activity.rd_sela.setTextColor(Color.RED);
				break;
			}
			if (answerKey.contains("B")) {
				activity.rd_selb.setTextColor(Color.RED);
				break;
			}
			if (answerKey.contains("C")) {
				activity.rd_selc.setTextColor(Color.RED);
				break;
			}
			if (answerKey.contains("D")) {
				activity.rd_seld.setTextColor(Color.RED);
				break;
			}
			if (answerKey.contains("E")) {
				activity.rd_sele.setTextColor(Color.RED);
			}
			break;
		}
		case 2: {// 多选
			// Checked boxes are joined as letters each followed by a semicolon, in A to E order,
			// and the key gets a trailing semicolon so both take the same form. Example: key "A;C"
			// becomes "A;C;", which matches boxes A and C checked.
			String answerList = answerKey + ";";
			if (activity.cb_sela.isChecked()) {
				selected = selected + "A;";
			}
			if (activity.cb_selb.isChecked()) {
				selected = selected + "B;";
			}
			if (activity.cb_selc.isChecked()) {
				selected = selected + "C;";
			}
			if (activity.cb_seld.isChecked()) {
				selected = selected + "D;";
			}
			if (activity.cb_sele.isChecked()) {
				selected = selected + "E;";
			}
			// Only an exact match counts: the same letters, in A to E order, with the same
			// separator; every letter in the key then turns blue.
			if (answerList.equals(selected)) {
				if (answerList.contains("A")) {
					activity.cb_sela.setTextColor(Color.BLUE);
				}
				if (answerList.contains("B")) {
					activity.cb_selb.setTextColor(Color.BLUE);
				}
				if (answerList.contains("C")) {
					activity.cb_selc.setTextColor(Color.BLUE);
				}
				if (answerList.contains("D")) {
					activity.cb_seld.setTextColor(Color.BLUE);
				}
				if (answerList.contains("E")) {
					activity.cb_sele.setTextColor(Color.BLUE);
				}
				break;
			}
			// On any miss each option named in the key turns red, showing the full correct set;
			// e.g. key "A;C;" with only A checked makes A and C red.
			if (answerList.contains("A")) {
				activity.cb_sela.setTextColor(Color.RED);
			}
			if (answerList.contains("B")) {
				activity.cb_selb.setTextColor(Color.RED);
			}
			if (answerList.contains("C")) {
				activity.cb_selc.setTextColor(Color.RED);
			}
			if (answerList.contains("D")) {
				activity.cb_seld.setTextColor(Color.RED);
			}
			if (answerList.contains("E")) {
				activity.cb_sele.setTextColor(Color.RED);
			}
			break;
		}
		case 3: {// 判断
			// The two buttons map to the answer texts "正确" and "错误" that the stored key is
			// compared with, not to their labels.
			int checkedId = activity.rg_panduan.getCheckedRadioButtonId();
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
			// With no choice made, the correct option is shown in red: 对 for a key of "正确", 错 for
			// anything else.
			if (checkedId == -1) {
				if (answerKey.equals("正确")) {
					activity.rd_panduana.setTextColor(Color.RED);
					break;
				}
				activity.rd_panduanb.setTextColor(Color.RED);
				break;
			}
			// For a key of "正确", picking 对 turns it blue and picking 错 turns 对 red.
			if (answerKey.equals("正确")) {
				if (selected.equals("正确")) {
					activity.rd_panduana.setTextColor(Color.BLUE);
					break;
				}
				activity.rd_panduana.setTextColor(Color.RED);
				break;
			}
			// For any other key 错 is correct: picking 对 turns 错 red, picking 错 turns it blue.
			if (selected.contains("正确")) {
				activity.rd_panduanb.setTextColor(Color.RED);
				break;
			}
			activity.rd_panduanb.setTextColor(Color.BLUE);
			break;
		}
		default:
			break;
		}
	}

	// 下一题——滑动到此
	final void doNext() {
		// Without loaded data there is no list to move in.
		if (MyDataSource.mListPdSingelModels == null) {
			return;
		}
		// 最后一题
		if (nCur == nSum && nType == 6) {
			showToast("最后一题");
		} else {
			// At a category's last question, forward steps into the next category and starts at
			// its first question.
			if (nCur == nSum) {
				int oldType = nType;
				nType++;
				switch (nType) {
				case 2:
					rg_single.setVisibility(View.GONE);
					ly_muti.setVisibility(View.VISIBLE);
					break;

				case 3:
					ly_muti.setVisibility(View.GONE);
					rg_panduan.setVisibility(View.VISIBLE);
					break;
				case 4:
					rg_panduan.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Sizing the new category first keeps later nCur == nSum checks against the right
				// list.
				countTotal();
				// nCur is set to 1 before empty categories are skipped, so a non-empty one found
				// later also starts at its first question.
				nCur = 1;
				// Empty categories are skipped; with none left after, the position stays where it was.
				while (nSum == 0 && nType < 6) {
					nType++;
					countTotal();
				}
				// Every later category was empty: restore the old category and its size and keep
				// the cursor on its last question. Example: nType 5 at nCur 3 of 3 with an empty
				// list 6 moves to nType 6 with nSum 0, then back to nType 5 with nCur 3.
				if (nSum == 0) {
					nType = oldType;
					countTotal();
					showToast("最后一题");
					nCur = nSum;
				}
			} else {
				nCur++;
			}
			showQuestion(nCur - 1);
		}
	}

	// 统计类型题目总数
	final void countTotal() {
		// An nType outside 1 to 6 leaves nSum unchanged; each listed case needs its list to be
		// non-null, or size() throws.
		switch (nType) {
		case 1:// 单选
			nSum = MyDataSource.mListPdSingelModels.size();
			break;
		case 2:// 多选
			nSum = MyDataSource.mListPdMutiModels.size();
			break;
		case 3:// 判断
			nSum = MyDataSource.mListPdPanduanModels.size();
			break;
		case 4:// 填空
			nSum = MyDataSource.mListPdTiankModels.size();
			break;
		case 5:// 简答
			nSum = MyDataSource.mListPdJianDModels.size();
			break;
		case 6:// 问答
			nSum = MyDataSource.mListPdWenDModels.size();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.shiti_layout);

		rg_single = (RadioGroup) findViewById(R.id.ly_single_body);
		rg_panduan = (RadioGroup) findViewById(R.id.ly_panduan_body);
		ly_muti = (LinearLayout) findViewById(R.id.ly_muti_body);
		adsRl = (RelativeLayout) findViewById(R.id.ly_ads);
		sv_answer = (ScrollView) findViewById(R.id.sv_answer);

		tv_time = (TextView) findViewById(R.id.tv_shiti);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_answer = (TextView) findViewById(R.id.tv_answer);
		rd_sela = (RadioButton) findViewById(R.id.rd_sela);
		rd_selb = (RadioButton) findViewById(R.id.rd_selb);
		rd_selc = (RadioButton) findViewById(R.id.rd_selc);
		rd_seld = (RadioButton) findViewById(R.id.rd_seld);
		rd_sele = (RadioButton) findViewById(R.id.rd_sele);
		rd_panduana = (RadioButton) findViewById(R.id.rd_panduana);
		rd_panduanb = (RadioButton) findViewById(R.id.rd_panduanb);
		// 多选
		cb_sela = (CheckBox) findViewById(R.id.cb_sela);
		cb_selb = (CheckBox) findViewById(R.id.cb_selb);
		cb_selc = (CheckBox) findViewById(R.id.cb_selc);
		cb_seld = (CheckBox) findViewById(R.id.cb_seld);
		cb_sele = (CheckBox) findViewById(R.id.cb_sele);

		tb_error = (ToggleButton) findViewById(R.id.tb_error);
		bt_preview = (Button) findViewById(R.id.bt_preview);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_tree = (Button) findViewById(R.id.bt_tree);

		bt_answer = (Button) findViewById(R.id.bt_answer);// 显示答案

		tv_class.setText("单选");

		dao = new PdErrorDao(this);

		// A null single-choice list is taken as no data loaded; the cursor then keeps its field
		// defaults and no question is shown.
		if (MyDataSource.mListPdSingelModels == null) {
			showToast("no data");
		} else {
			// 最后答题为题库
			nType = MyDataSource.mnPdClass;
			// The saved category and position resume the last session; countTotal runs before
			// showQuestion so nSum is right for the navigation checks that follow.
			nCur = MyDataSource.mnPdProg;
			countTotal();
			// 显示问题
			showQuestion(nCur - 1);
		}

		// Each listener is a static nested class holding this activity and reaching its fields and
		// methods through that reference.
		sv_answer.setOnTouchListener(new ScrollTouchListener(this));
		bt_next.setOnClickListener(new NextClickListener(this));
		bt_preview.setOnClickListener(new PreviousClickListener(this));
		bt_answer.setOnClickListener(new AnswerClickListener(this));
		bt_tree.setOnClickListener(new TreeClickListener(this));
		tb_error.setOnClickListener(new ErrorToggleListener(this));

		/******************************** 广告配置项 ************************************************/
		AdSettings.setKey(new String[] { "baidu", "中国" });
		// The banner is created for the placement id and attached to the ad container below.
		adView = new AdView(this, ReporterId);
		adView.setListener(new BannerAdListener(this));
		// 在其窗口中添adView
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adsRl.addView(adView, params);
		// The container starts hidden; BannerAdListener shows it when an ad switches in and hides
		// it again on failure.
		adsRl.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		// The cursor is saved to MyDataSource so the next onCreate can resume from it.
		MyDataSource.mnPdClass = nType;
		MyDataSource.mnPdProg = nCur;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touch down records the start X; touch up compares the end X against it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			// A drag of more than 100 pixels to the left goes to the next question and to the
			// right to the previous one; e.g. down at 400 and up at 250 gives 150, so doNext runs.
			// Shorter moves do nothing.
			if ((touchDownX - touchUpX) > 100) {
				doNext();
			} else if ((touchUpX - touchDownX) > 100) {
				doPre();
			}
		}
		return super.onTouchEvent(event);

	}

	// A swipe over the answer text turns the page as well
	static class ScrollTouchListener implements View.OnTouchListener {
		private final PdActivity activity;

		ScrollTouchListener(PdActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches on the answer ScrollView feed the same swipe detection; its result is
			// returned, so the ScrollView still handles the event whenever that result is false.
			return activity.onTouchEvent(event);
		}
	}

	static class NextClickListener implements View.OnClickListener {
		private final PdActivity activity;

		NextClickListener(PdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.doNext();
		}
	}

	static class PreviousClickListener implements View.OnClickListener {
		private final PdActivity activity;

		PreviousClickListener(PdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.doPre();
		}
	}

	// Shows the answer of the current question and colours the options against it
	static class AnswerClickListener implements View.OnClickListener {
		private final PdActivity activity;

		AnswerClickListener(PdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Without loaded data there is no answer to show.
			if (MyDataSource.mListPdSingelModels == null) {
				return;
			}
			// The stored answer is read from the current category's list at the 0-based index; a
			// category outside 1 to 6 leaves it empty.
			int index = activity.nCur - 1;
			String answer = "";
			switch (activity.nType) {
			case 1:
				answer = MyDataSource.mListPdSingelModels.get(index).getAnswer();
				break;
			case 2:
				answer = MyDataSource.mListPdMutiModels.get(index).getAnswer();
				break;
			case 3:
				answer = MyDataSource.mListPdPanduanModels.get(index).getAnswer();
				break;
			case 4:
				answer = MyDataSource.mListPdTiankModels.get(index).getAnswer();
				break;
			case 5:
				answer = MyDataSource.mListPdJianDModels.get(index).getAnswer();
				break;
			case 6:
				answer = MyDataSource.mListPdWenDModels.get(index).getAnswer();
				break;
			default:
				break;
			}
			// The answer text is shown for every category, while showAnswerColor colours options
			// only for categories 1 to 3.
			activity.tv_answer.setText(answer);
			showAnswerColor(activity, answer);
		}
	}

	// The tree button does nothing here, as in XlActivity
	static class TreeClickListener implements View.OnClickListener {

		TreeClickListener(PdActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	static class ErrorToggleListener implements View.OnClickListener {
		private final PdActivity activity;

		ErrorToggleListener(PdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A ToggleButton has already switched state when the click arrives, so its checked
			// state is the new flag to store.
			markError(activity, activity.tb_error.isChecked());
		}
	}

	// Shows the banner only while an ad is there
	static class BannerAdListener implements AdViewListener {
		private final PdActivity activity;

		BannerAdListener(PdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdReady(AdView adView) {
			Log.i(appPrefix, "onAdReady");
		}

		@Override
		public void onAdShow(JSONObject info) {
			Log.i(appPrefix, "onAdShow");
		}

		@Override
		public void onAdClick(JSONObject info) {
			Log.i(appPrefix, "onAdClick");
		}

		@Override
		public void onAdFailed(String reason) {
			Log.i(appPrefix, "onAdFailed " + reason);
			// A failed load hides the ad container so no empty space is left.
			activity.adsRl.setVisibility(View.GONE);
		}

		@Override
		public void onAdSwitch() {
			activity.adsRl.setVisibility(View.VISIBLE);
		}
	}

}
