/*
 * Runs a random practice paper for one major. It draws distinct question numbers from each of the
 * three banks, holds them in the static questionList, and shows them one at a time in one of three
 * fragments chosen by question type. onCreate reads the bank sizes and the saved counts and
 * scores, builds the list, and shows the first question. RandomActivityListener, keepAnswer and
 * the number grid move currentIndex and store each choice on the list entry being left, while
 * showQuestion and switchFragment keep currentType and currentFragment in step with the entry
 * shown. Handing in passes the counts and scores on to AnswerActivity.
 */
package com.taltetro.angui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.listener.AnswerListener;
import com.taltetro.angui.fragment.MultiFragment;
import com.taltetro.angui.fragment.PanduanFragment;
import com.taltetro.angui.fragment.SingleFragment;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomActivity extends ActivityBase {
	private FragmentManager fragmentManager;
	SingleFragment singleFragment;
	MultiFragment multiFragment;
	PanduanFragment panduanFragment;
	
	private AnswerListener callback;
	ToggleButton errorToggle;
	private Button answerButton;
	private Button treeButton;
	private SharedPreferences settings;
	
	/**
	 * Major sent by the caller in the MAJOR extra; 1, 2 and 3 select the bank sizes in onCreate,
	 * and any other value leaves every total at zero.
	 */
	int majorType=-1;
	
	/**
	 * Static and shared; loadQuestions empties and refills it for each paper, so no entry from an
	 * earlier paper remains.
	 */
	public static 	List<ErrorModel>  questionList=null;
	/**
	 * One-based position in questionList of the question shown; every list access uses
	 * currentIndex-1.
	 */
	int currentIndex=1;
	int totalCount=0; 
	/**
	 * Type of the question shown (1, 2 or 3), set by showQuestion from the entry; it picks which
	 * fragment takes answers and toggle clicks.
	 */
	int currentType=1;
	int singleTotal;
	int multiTotal;
	int panduanTotal;
	/**
	 * Defaults kept when a saved count is missing, does not parse or lies outside 0..bank size;
	 * they are then capped to the bank size.
	 */
	int singleCount=40;
	int multiCount=20;
	int panduanCount=20;
	
	/**
	 * Points per question of each type, replaced only by a saved value that parses and lies in
	 * 0..10, and passed on when the paper is handed in.
	 */
	float singleScore=1;
	float multiScore=2;
	float panduanScore=1;
	
	/**
	 * Request code for NavigateActivity; onActivityResult matches it as the literal 241.
	 */
	private final int requestCode=241;

	/**
	 * Handles the pick from the number grid: NOW holds a one-based position, and -1 or a missing
	 * extra means no pick. If the chosen entry has the type already on screen, that fragment just
	 * loads the new number; otherwise the fragment for that type is swapped in first. Example:
	 * with 40 singles and 20 multis, jumping from position 5 to 45 lands on a type 2 entry, so
	 * showQuestion runs with reload true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 241:
			if(resultCode==RESULT_OK){
				int now=-1;
				now=data.getIntExtra("NOW", now);
				if(now!=-1){
					currentIndex=now;
					ErrorModel me=questionList.get(currentIndex-1);
					if (currentType==me.getType()) {
						showQuestion(currentIndex-1,false);
					}else {
						showQuestion(currentIndex-1,true);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Shows questionList[index] with its stored answer. With isReload set, the fragment for the
	 * entry's type is brought in: on its first add it gets MAJOR, NNOW and ANSWER as arguments,
	 * and once added it is switched to and handed the number and answer directly. Without reload,
	 * the fragment of the new currentType is only given the number and answer, so callers pass
	 * true whenever the type changes.
	 */
	private void showQuestion(int index,Boolean isReload) {
		ErrorModel me=questionList.get(index);
		int pos=me.getNumber();
		String an=me.getAnswer();
		currentType=me.getType();
		Bundle bundle=new Bundle();
		if (isReload) {
			switch (currentType) {
			case 1:
				if(!singleFragment.isAdded()){
					bundle.putInt("MAJOR",majorType);
					bundle.putInt("NNOW", pos);
					bundle.putString("ANSWER", an);
					singleFragment.setArguments(bundle);
					switchFragment(currentFragment, singleFragment);
				}else {
					switchFragment(currentFragment, singleFragment);
					singleFragment.showQuestionWithAnswer(pos, an);
				}
				break;
			case 2:
				if(!multiFragment.isAdded()){
					bundle.putInt("MAJOR",majorType);
					bundle.putInt("NNOW", pos);
					bundle.putString("ANSWER", an);
					multiFragment.setArguments(bundle);
					switchFragment(currentFragment, multiFragment);
				}else {
					switchFragment(currentFragment, multiFragment);
					multiFragment.setPositionAndAnswer(pos, an);
				}
				break;
			case 3:
				if(!panduanFragment.isAdded()){
					bundle.putInt("MAJOR",majorType);
					bundle.putInt("NNOW", pos);
					bundle.putString("ANSWER", an);
					panduanFragment.setArguments(bundle);
					switchFragment(currentFragment, panduanFragment);
				}else {
					switchFragment(currentFragment, panduanFragment);
					panduanFragment.setPositionAndAnswer(pos, an);
				}
				break;

			default:
				break;
			}
		}else {
			switch (currentType) {
			case 1:
				singleFragment.showQuestionWithAnswer(pos, an);
				break;
			case 2:
				multiFragment.setPositionAndAnswer(pos, an);
				break;

			case 3:
				panduanFragment.setPositionAndAnswer(pos, an);
				break;
			default:
				break;
			}
		}
	}
	
	private void showAnswer(Boolean show) {
		switch (currentType) {
		case 1:
			singleFragment.showAnswer();
			break;
		case 2:
			multiFragment.checkAnswer();
			break;
		case 3:
			panduanFragment.checkAnswer();
			break;
		default:
			break;
		}
	}
	
	private Fragment currentFragment=null;
	private String[] fragmentTags = new String[] { "single","multi","panduan" };
	/**
	 * Keeps one fragment visible in ly_shijuan_up and records it in currentFragment. A null from
	 * means nothing is shown yet, so to is only added. Switching to the fragment already current
	 * does nothing. Otherwise from is hidden and to is shown, or added the first time, so each
	 * fragment instance stays alive across switches.
	 */
	private void switchFragment(Fragment from, Fragment to) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (from == null) {
			currentFragment = to;
			transaction.add(R.id.ly_shijuan_up, to, fragmentTags[0]).commit();
		} else if (currentFragment != to) {
			currentFragment = to;
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.ly_shijuan_up, to, fragmentTags[0]).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}
	
	/**
	 * Empties or creates questionList, then appends the singles, then the multis, then the panduan
	 * entries, each holding a bank number from pickRandomNumbers. Positions therefore group by
	 * type: with counts 40, 20 and 20, positions 1-40 are type 1, 41-60 type 2 and 61-80 type 3,
	 * and these same counts are what the grid and AnswerActivity receive.
	 */
	private void loadQuestions() {
		if (questionList!=null) {
			while (questionList.size()!=0) {
				questionList.remove(0);
			}
		}else {
			questionList=new ArrayList<ErrorModel>();
		}
		Integer[] a=pickRandomNumbers(singleTotal, singleCount);
		for (int i = 0; i < a.length; i++) {
			ErrorModel e=new ErrorModel();
			e.setType(1);
			e.setNumber(a[i]);
			questionList.add(e);
		}
		a=pickRandomNumbers(multiTotal, multiCount);
		for (int i = 0; i < a.length; i++) {
			ErrorModel e=new ErrorModel();
			e.setType(2);
			e.setNumber(a[i]);
			questionList.add(e);
		}
		a=pickRandomNumbers(panduanTotal, panduanCount);
		for (int i = 0; i < a.length; i++) {
			ErrorModel e=new ErrorModel();
			e.setType(3);
			e.setNumber(a[i]);
			questionList.add(e);
		}
	}
	
	// Picks distinct random numbers in the range 1..maxNumber
	private static Integer[] pickRandomNumbers(int maxNumber, int totalNumbersToPick) {
		Random rand = new Random();
		Integer[] numbers = new Integer[totalNumbersToPick];
		for (int i = 0; i < totalNumbersToPick; i++) {
			// nextInt(maxNumber) gives 0..maxNumber-1, so adding 1 yields 1..maxNumber; nextInt
			// needs a positive bound, which holds whenever a pick is made because counts are
			// capped to the bank size, and a count of 0 skips the loop.
			Integer candidate = rand.nextInt((maxNumber - 1) + 1) + 1;
			Boolean numberIsUnique = false;
			// Rejection sampling: a candidate already among the filled numbers is redrawn until it
			// is new. With maxNumber 5 and 5 picks, the last pick succeeds only on the one unused
			// value, one draw in five.
			while (!numberIsUnique) {
				numberIsUnique = true;
				for (int j = 0; j < numbers.length; j++) {
					// Slots fill from the front, so the first null ends the filled part and the
					// rest need not be scanned.
					if (numbers[j] == null)
						break;
					if (numbers[j].equals(candidate)) {
						numberIsUnique = false;
						break;
					}
				}
				if (numberIsUnique) {
					numbers[i] = candidate;
				} else {
					candidate = rand.nextInt((maxNumber - 1) + 1) + 1;
				}
			}
		}
		return numbers;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shijuan_layout);
		
		
		Intent intent=getIntent();
		try {
			majorType = intent.getIntExtra("MAJOR",majorType);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		Log.i("csh", "downActivity type:"+majorType);

		// One listener serves all three fragments and moves this activity's position.
		callback=new RandomActivityListener(this);

		errorToggle=(ToggleButton)findViewById(R.id.tb_shijuan_error);
		answerButton=(Button)findViewById(R.id.bt_shijuan_answer);
		treeButton=(Button)findViewById(R.id.bt_shijuan_tree);	
		errorToggle.setVisibility(View.GONE);
		answerButton.setText("交卷");
	
		
		singleFragment=new SingleFragment();
		multiFragment=new MultiFragment();
		panduanFragment=new PanduanFragment();

		// The three fragments are created once here and reused for the whole paper; each gets the
		// listener and the shared toggle before any is added.
		singleFragment.setAnswerListener(callback);
		singleFragment.setAnswerToggle(errorToggle);

		multiFragment.setAnswerListener(callback);
		multiFragment.setFavoriteToggle(errorToggle);

		panduanFragment.setAnswerListener(callback);
		panduanFragment.setFavoriteToggle(errorToggle);


		fragmentManager=getFragmentManager();
		
		settings =getSharedPreferences("settings", MODE_PRIVATE);
		// The sizes of the major's loaded lists bound both the saved counts and the numbers drawn.
		switch (majorType) {
		case 1:
			singleTotal=MyDataSource.mListBdSingelModels.size();
			multiTotal=MyDataSource.mListBdMutiModels.size();	
			panduanTotal=MyDataSource.mListBdPanduanModels.size();
			break;
		case 2:
			singleTotal=MyDataSource.mListXlSingelModels.size();
			multiTotal=MyDataSource.mListXlMutiModels.size();	
			panduanTotal=MyDataSource.mListXlPanduanModels.size();
			break;
		case 3:
			singleTotal=MyDataSource.mListPdSingelModels.size();
			multiTotal=MyDataSource.mListPdMutiModels.size();	
			panduanTotal=MyDataSource.mListPdPanduanModels.size();
			break;
		default:
			break;
		}
		
		// Each major reads its own prefixed keys, stored as strings. A value that fails to parse
		// keeps the default, and a value out of range also keeps the default rather than the bad
		// value. Example: "50" saved for singles with a bank of 30 fails the check, singleCount
		// stays 40, and the cap below lowers it to 30.
		if (settings!=null) {
			switch (majorType) {
			case 1:
				String s=settings.getString("BdSingle", "40");
				int n=40;
				try {
					n=Integer.parseInt(s);
				} catch (NumberFormatException e) {}
				if (n<=singleTotal&&n>=0) {
					singleCount=n;
				}
				s=settings.getString("BdMulti", "20");
				n=20;
				try {
					n=Integer.parseInt(s);
				} catch (NumberFormatException e) {}
				if (n<=multiTotal&&n>=0) {
					multiCount=n;
				}
				s=settings.getString("BdPanduan", "20");
				n=20;
				try {
					n=Integer.parseInt(s);
				} catch (NumberFormatException e) {}
				if (n<=panduanTotal&&n>=0) {
					panduanCount=n;
				}		
				s=settings.getString("Bdsscore", "1");
				float f=1;
				try {
					f=Float.parseFloat(s);
				} catch (NumberFormatException e) {}
				if (f<=10&&f>=0) {
					singleScore=f;
				}
				s=settings.getString("Bdmscore", "2");
				f=2;
				try {
					f=Float.parseFloat(s);
				} catch (NumberFormatException e) {}
				if (f<=10&&f>=0) {
					multiScore=f;
				}
				s=settings.getString("Bdpscore", "1");
				f=1;
				try {
					f=Float.parseFloat(s);
				} catch (NumberFormatException e) {}
				if (f<=10&&f>=0) {
					panduanScore=f;
				}
				break;
			// Same steps with the Xl keys; s, n and f were declared in the first case and stay in
			// scope for the whole switch block.
			case 2:
				s=settings.getString("XlSingle", "40");
			n=40;
			try {
				n=Integer.parseInt(s);
			} catch (NumberFormatException e) {}
			if (n<=singleTotal&&n>=0) {
				singleCount=n;
			}
			s=settings.getString("XlMulti", "20");
			n=20;
			try {
				n=Integer.parseInt(s);
			} catch (NumberFormatException e) {}
			if (n<=multiTotal&&n>=0) {
				multiCount=n;
			}
			s=settings.getString("XlPanduan", "20");
			n=20;
			try {
				n=Integer.parseInt(s);
			} catch (NumberFormatException e) {}
			if (n<=panduanTotal&&n>=0) {
				panduanCount=n;
			}		
			s=settings.getString("Xlsscore", "1");
			f=1;
			try {
				f=Float.parseFloat(s);
			} catch (NumberFormatException e) {}
			if (f<=10&&f>=0) {
				singleScore=f;
			}
			s=settings.getString("Xlmscore", "2");
			f=2;
			try {
				f=Float.parseFloat(s);
			} catch (NumberFormatException e) {}
			if (f<=10&&f>=0) {
				multiScore=f;
			}
			s=settings.getString("Xlpscore", "1");
			f=1;
			try {
				f=Float.parseFloat(s);
			} catch (NumberFormatException e) {}
			if (f<=10&&f>=0) {
				panduanScore=f;
			}
			break;
			case 3:
				s=settings.getString("PdSingle", "40");
			n=40;
			try {
				n=Integer.parseInt(s);
			} catch (NumberFormatException e) {}
			if (n<=singleTotal&&n>=0) {
				singleCount=n;
			}
			s=settings.getString("PdMulti", "20");
			n=20;
			try {
				n=Integer.parseInt(s);
			} catch (NumberFormatException e) {}
			if (n<=multiTotal&&n>=0) {
				multiCount=n;
			}
			s=settings.getString("PdPanduan", "20");
			n=20;
			try {
				n=Integer.parseInt(s);
			} catch (NumberFormatException e) {}
			if (n<=panduanTotal&&n>=0) {
				panduanCount=n;
			}		
			s=settings.getString("Pdsscore", "1");
			f=1;
			try {
				f=Float.parseFloat(s);
			} catch (NumberFormatException e) {}
			if (f<=10&&f>=0) {
				singleScore=f;
			}
			s=settings.getString("Pdmscore", "2");
			f=2;
			try {
				f=Float.parseFloat(s);
			} catch (NumberFormatException e) {}
			if (f<=10&&f>=0) {
				multiScore=f;
			}
			s=settings.getString("Pdpscore", "1");
			f=1;
			try {
				f=Float.parseFloat(s);
			} catch (NumberFormatException e) {}
			if (f<=10&&f>=0) {
				panduanScore=f;
			}
			break;

			default:
				break;
			}
		}

		// A bank smaller than the count gives all its questions, else pickRandomNumbers would
		// look for more distinct numbers than there are.
		if (singleCount>singleTotal) singleCount=singleTotal;
		if (multiCount>multiTotal) multiCount=multiTotal;
		if (panduanCount>panduanTotal) panduanCount=panduanTotal;

		loadQuestions();
		totalCount=questionList.size();
		// With an unknown major every total is 0, every count is capped to 0 and the list is
		// empty, so the activity leaves before showQuestion would read position 0.
		if (totalCount==0) {
			showToast("没有题目");
			finish();
			return;
		}
		// The first show passes true because currentFragment is still null, which sends
		// switchFragment down its add-only branch.
		showQuestion(currentIndex-1,true);
		
		answerButton.setOnClickListener(new AnswerClickListener(this));
		treeButton.setOnClickListener(new TreeClickListener(this));
		errorToggle.setOnClickListener(new ErrorToggleListener(this));

	}
	
	/**
	 * Leaving asks first; confirming finishes without starting AnswerActivity.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder=new AlertDialog.Builder(RandomActivity.this);
		builder.setTitle("确认放弃？").setPositiveButton("确定", new ConfirmExitListener(this)).
		setNegativeButton("取消", new CancelExitListener(this));
		builder.create().show();

	}

	// Keeps the choice made on the question being left and shows the next or previous one
	static class RandomActivityListener implements AnswerListener {
		private final RandomActivity activity;

		RandomActivityListener(RandomActivity activity) {
			this.activity = activity;
		}

		/**
		 * The answer is stored before the bounds check, so it is kept even on the last question,
		 * where the position does not move. Reload is asked for only when the next entry's type
		 * differs, e.g. moving from 40 to 41 with 40 singles.
		 */
		@Override
		public void onNext(String answer) {
			questionList.get(activity.currentIndex-1).setAnswer(answer);
			if (activity.currentIndex==activity.totalCount) {
				activity.showToast("最后一题");
				return;
			}
			activity.currentIndex++;
			activity.showQuestion(activity.currentIndex-1,
					questionList.get(activity.currentIndex-1).getType()!=activity.currentType);
		}

		/**
		 * Mirror of onNext, with position 1 as the lower bound.
		 */
		@Override
		public void onPrevious(String answer) {
			questionList.get(activity.currentIndex-1).setAnswer(answer);
			if (activity.currentIndex==1) {
				activity.showToast("第一题");
				return;
			}
			activity.currentIndex--;
			activity.showQuestion(activity.currentIndex-1,
					questionList.get(activity.currentIndex-1).getType()!=activity.currentType);
		}
	}

	// Keeps the choice on the question shown, as a swipe off it does
	private void keepAnswer() {
		// Any currentType other than 1 or 2 reads the panduan fragment.
		questionList.get(currentIndex-1).setAnswer(currentType==1 ? singleFragment.getSelectedOption()
				: currentType==2 ? multiFragment.getSelectedAnswer() : panduanFragment.getSelectedAnswer());
	}

	// Keeps the choice shown and hands the paper in; AnswerActivity grades questionList
	static class AnswerClickListener implements View.OnClickListener {
		private final RandomActivity activity;

		AnswerClickListener(RandomActivity activity) {
			this.activity = activity;
		}

		/**
		 * finish takes the paper off the back stack, so leaving the graded screen does not return
		 * to it.
		 */
		@Override
		public void onClick(View v) {
			activity.keepAnswer();
			Intent intent=new Intent(activity, AnswerActivity.class);
			intent.putExtra("SINGLE", activity.singleCount);
			intent.putExtra("MULTI", activity.multiCount);
			intent.putExtra("PANDUAN", activity.panduanCount);
			intent.putExtra("MAJOR", activity.majorType);
			intent.putExtra("SSINGEL", activity.singleScore);
			intent.putExtra("SMULTI", activity.multiScore);
			intent.putExtra("SPANDUAN", activity.panduanScore);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	// Keeps the choice shown and opens the number grid; the pick comes back in onActivityResult
	static class TreeClickListener implements View.OnClickListener {
		private final RandomActivity activity;

		TreeClickListener(RandomActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.keepAnswer();
			Bundle bundle=new Bundle();
			bundle.putInt("SINGLE", activity.singleCount);
			bundle.putInt("MULTI", activity.multiCount);
			bundle.putInt("PANDUAN", activity.panduanCount);
			// The result is matched against 241 in onActivityResult.
			activity.openActivityWithBundleForResult(NavigateActivity.class, bundle, activity.requestCode);
		}
	}

	// Adds the question shown to the error list of the major, or takes it off
	static class ErrorToggleListener implements View.OnClickListener {
		private final RandomActivity activity;

		ErrorToggleListener(RandomActivity activity) {
			this.activity = activity;
		}

		/**
		 * The toggle's state after the click decides whether the question is marked or unmarked;
		 * the fragment of currentType does the recording.
		 */
		@Override
		public void onClick(View v) {
			boolean checked=activity.errorToggle.isChecked();
			switch (activity.currentType) {
			case 1:
				activity.singleFragment.markError(checked);
				break;
			case 2:
				activity.multiFragment.recordResult(checked);
				break;
			case 3:
				activity.panduanFragment.recordResult(checked);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ends the paper without handing it in.
	 */
	static class ConfirmExitListener implements DialogInterface.OnClickListener {
		private final RandomActivity activity;

		ConfirmExitListener(RandomActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/**
	 * Only closes the dialog, leaving the paper as it was.
	 */
	static class CancelExitListener implements DialogInterface.OnClickListener {

		CancelExitListener(RandomActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

}
