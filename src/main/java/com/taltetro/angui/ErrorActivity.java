/*
 * Pages through one stored list of wrongly answered questions and shows each one in the fragment
 * that fits its type. The intent extra "MAJOR" picks the list and its saved progress from
 * MyDataSource. Progress is a 1-based position: onCreate reads it, the listener classes move it,
 * and onDestroy writes it back. showQuestion turns a position into the model's number and type and
 * puts the matching fragment on screen through switchFragment. All five fragments share one
 * AnswerCallback and one toggle button, so next, previous and unmarking from any fragment act on
 * the same progress and list.
 */
package com.taltetro.angui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.taltetro.angui.fragment.AnlFragment;
import com.taltetro.angui.fragment.MultiFragment;
import com.taltetro.angui.fragment.PanduanFragment;
import com.taltetro.angui.fragment.SingleFragment;
import com.taltetro.angui.fragment.WendFragment;
import com.taltetro.angui.listener.AnswerCallback;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import java.util.List;

public class ErrorActivity extends ActivityBase
{
	/**
	 * Stays -1 until read from the intent; values 1, 2 and 3 pick the list and progress counter in
	 * onCreate and onDestroy.
	 */
	int majorType = -1;
	/**
	 * 1-based position in errorModels; the index passed to showQuestion is always progress - 1.
	 */
	int progress = 1;
	/**
	 * Cached size of errorModels; ToggleClickListener reads the size again after a fragment call,
	 * since the list can shrink.
	 */
	int count = 0;
	List<ErrorModel> errorModels = null;
	private AnswerCallback controller;
	int fragmentType = 1;

	private FragmentManager fragmentManager;

	SingleFragment singleFragment;
	MultiFragment multiFragment;
	PanduanFragment panduanFragment;
	WendFragment wendFragment;
	AnlFragment anlFragment;
	/**
	 * Null until the first switch; switchFragment takes null as "nothing shown yet" and adds
	 * without hiding.
	 */
	private Fragment currentFragment = null;
	private String[] fragmentTags = {"single","multi","panduan","wend","anl"};
	/**
	 * The model's number, not the list index, is what each fragment is told to show. On a
	 * fragment's first showing, MAJOR and NNOW go in as arguments, because arguments can only be
	 * set before the fragment is added. Later showings just bring it to the front and call its
	 * jump method.
	 */
	private void showQuestion(int nQNind,Boolean isNew)
{
	ErrorModel model = errorModels.get(nQNind);
	int nnow = model.getNumber();
	// Kept in the field because showAnswer dispatches on the type of the question shown last.
	// Types 1, 2, 3, 6 and 7 have a fragment; the others change nothing on screen.
	fragmentType = model.getType();
	Bundle args = new Bundle();
	FragmentTransaction trans = fragmentManager.beginTransaction();
	// Every caller in this file passes true; the else branch assumes the type's fragment is
	// already the one on screen.
	if (isNew)
	{
		switch(fragmentType)
		{
			case 1:
			if (!singleFragment.isAdded())
			{
				args.putInt("MAJOR", majorType);
				args.putInt("NNOW", nnow);
				singleFragment.setArguments(args);
				switchFragment(currentFragment, singleFragment, 0);
			}
			else
			{
				switchFragment(currentFragment, singleFragment, 0);
				singleFragment.jumpTo(nnow);
			}
				break;
			case 2:
			if(!multiFragment.isAdded())
			{
				args.putInt("MAJOR", majorType);
				args.putInt("NNOW", nnow);
				multiFragment.setArguments(args);
				switchFragment(currentFragment, multiFragment, 0);
			}
			else
			{
				switchFragment(currentFragment, multiFragment, 0);
				multiFragment.setPosition(nnow);
			}
			break;
			case 3:
			if(!panduanFragment.isAdded())
			{
				args.putInt("MAJOR", majorType);
				args.putInt("NNOW", nnow);
				panduanFragment.setArguments(args);
				switchFragment(currentFragment, panduanFragment, 0);
			}
			else
			{
				switchFragment(currentFragment, panduanFragment, 0);
				panduanFragment.setPosition(nnow);
			}
			break;
			case 6:
			if(!wendFragment.isAdded())
			{
				args.putInt("MAJOR", majorType);
				args.putInt("NNOW", nnow);
				wendFragment.setArguments(args);
				switchFragment(currentFragment, wendFragment, 3);
			}
			else
			{
				switchFragment(currentFragment, wendFragment, 3);
				wendFragment.jumpTo(nnow);
			}
			break;
			case 7:
			if(!anlFragment.isAdded())
			{
				args.putInt("MAJOR", majorType);
				args.putInt("NNOW", nnow);
				anlFragment.setArguments(args);
				switchFragment(currentFragment, anlFragment, 4);
			}
			else
			{
				switchFragment(currentFragment, anlFragment, 4);
				anlFragment.goToPosition(nnow);
			}
			break;
		}
	}
	else
	{
		switch(fragmentType)
		{
			case 1:
			singleFragment.jumpTo(nnow);
			break;
			case 2:
			multiFragment.setPosition(nnow);
			break;
			case 3:
			panduanFragment.setPosition(nnow);
			break;
			case 6:
			wendFragment.jumpTo(nnow);
			break;
			case 7:
			anlFragment.goToPosition(nnow);
			break;
		}
	}
}
	

	/**
	 * Each fragment is added once and then hidden or shown, so its state survives switches. For
	 * example, single on screen and a multi question comes: hide single, add multi. Back to
	 * single: hide multi, show single. If `to` is already current, nothing is committed.
	 */
	private void switchFragment(Fragment from, Fragment to, int tagIndex)
	{
		FragmentTransaction transaction = fragmentManager
			.beginTransaction();
		if (from == null)
		{
			currentFragment = to;
			transaction.add(R.id.ly_shijuan_up, to, fragmentTags[tagIndex]).commit();
		}
		else if (currentFragment != to)
		{
			currentFragment = to;
			if (!to.isAdded())
			{
				transaction.hide(from)
					.add(R.id.ly_shijuan_up, to, fragmentTags[tagIndex]).commit();
			}
			else
			{
				transaction.hide(from).show(to).commit();
			}
		}
	}

	static void goToQuestion(ErrorActivity activity, int index, Boolean isNew)
	{
		activity.showQuestion(index, isNew);
	}

	// passes the answer display state to the fragment of the current question type
	static void showAnswer(ErrorActivity activity, Boolean show)
	{
		// Reaches the fragment on screen only because fragmentType was set by the latest
		// showQuestion.
		switch(activity.fragmentType)
		{
			case 1:
			activity.singleFragment.showAnswer();
			break;
			case 2:
			activity.multiFragment.checkAnswer();
			break;
			case 3:
			activity.panduanFragment.checkAnswer();
			break;
			case 6:
			activity.wendFragment.showAnswer();
			break;
			case 7:
			activity.anlFragment.showAnswer();
			break;
		}
	}

	/**
	 * Shared by all five fragments, which get it in onCreate. ToggleClickListener reads its
	 * checked state.
	 */
	ToggleButton errorToggle;
	private Button answerButton;
	private Button treeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.shijuan_layout);
        
        Intent intent = getIntent();
		try
		{
			majorType = intent.getIntExtra("MAJOR", -1);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		Log.i("csh", "downActivity type:" + majorType);
		
		// One callback for all fragments, so next and previous from any question type move the
		// same progress.
		controller = new AnswerListener(this);
		errorToggle = (ToggleButton) findViewById(R.id.tb_shijuan_error);
	 	answerButton= (Button) findViewById(R.id.bt_shijuan_answer);
		treeButton= (Button) findViewById(R.id.bt_shijuan_tree);
		// Created once and reused for the activity's life; switchFragment relies on isAdded to
		// tell first use from later use.
		singleFragment = new SingleFragment();
		multiFragment = new MultiFragment();
		panduanFragment = new PanduanFragment();
		wendFragment = new WendFragment();
		anlFragment = new AnlFragment();
		
		
		singleFragment.setAnswerListener(controller);
		singleFragment.setAnswerToggle(errorToggle);
		
		multiFragment.setAnswerListener(controller);
		multiFragment.setFavoriteToggle(errorToggle);
		
		panduanFragment.setAnswerListener(controller);
		panduanFragment.setFavoriteToggle(errorToggle);
		
		wendFragment.setAnswerListener(controller);
		wendFragment.setAnswerToggle(errorToggle);
		
		anlFragment.setNavigator(controller);
		anlFragment.setAnswerToggle(errorToggle);
		
		// Must be set before showQuestion below, which opens transactions on it.
		fragmentManager = getFragmentManager();
		
		switch(majorType)
		{
			case 1:
			// Holds the shared static list itself, so a size read later reflects any change made
			// to that list.
			errorModels=MyDataSource.mListBdErrorModels;
			progress = MyDataSource.mnYcBdProg;
			break;
			case 2:
			errorModels=MyDataSource.mListXlErrorModels;
			progress = MyDataSource.mnYcXlProg;
			break;
			case 3:
			errorModels=MyDataSource.mListPdErrorModels;
			progress=MyDataSource.mnYcPdProg;
			break;
		}
		count = errorModels.size();
		if(count==0)
		{
			showToast("没有错题");
			finish();
		}
		else
		{
			// A stored position past the end is clamped. For example, progress 8 with 5 errors
			// becomes 5, and index 4 is shown.
			if(progress>count)progress=count;
			showQuestion(progress-1,true);
		}
		answerButton.setOnClickListener(new AnswerClickListener2(this));
		treeButton.setOnClickListener(new TreeClickListener2(this));
		errorToggle.setOnClickListener(new ToggleClickListener(this));
	}
	
	@Override
	protected void onDestroy()
	{
		// Stores the position back in the counter the list came from, so the next opening resumes
		// there.
		switch(majorType)
		{
			case 1:
			MyDataSource.mnYcBdProg = progress;
			break;
			case 2:
			MyDataSource.mnYcXlProg = progress;
			break;
			case 3:
			MyDataSource.mnYcPdProg = progress;
			break;
		}
		super.onDestroy();
	}

	// Pages through the error list for the fragments; the choice on a question is not kept
	static class AnswerListener implements AnswerCallback
	{
		private final ErrorActivity activity;

		AnswerListener(ErrorActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onNext(String answer)
		{
			// At the last question, progress stays put and a toast is shown. Otherwise, 3 of 5
			// becomes 4 and index 3 is shown.
			if (activity.progress == activity.count)
			{
				activity.showToast("最后一题");
				return;
			}
			activity.progress++;
			goToQuestion(activity, activity.progress - 1, true);
		}

		@Override
		public void onPrevious(String answer)
		{
			// The first position is 1, so it cannot go below it; from 4 it goes to 3 and shows
			// index 2.
			if (activity.progress == 1)
			{
				activity.showToast("第一题");
				return;
			}
			activity.progress--;
			goToQuestion(activity, activity.progress - 1, true);
		}
	}

	/**
	 * Answer button: reveals the answer on whichever fragment showQuestion put up last.
	 */
	static class AnswerClickListener2 implements View.OnClickListener
	{
		private final ErrorActivity activity;

		AnswerClickListener2(ErrorActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			showAnswer(activity, true);
		}
	}

	// Lists the numbers of the error list and goes to the one picked
	static class TreeClickListener2 implements View.OnClickListener, JianDCallback
	{
		private final ErrorActivity activity;

		TreeClickListener2(ErrorActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// 40 + majorType gives 41 to 43, the error-list mode of NavigatoDlg. A selectedNumber
			// of 0 leaves its spinner alone.
			new NavigatoDlg(activity, 40 + activity.majorType, 0, activity.count, this).show();
		}

		@Override
		public void onSelected(int category, int number)
		{
			// The dialog's number is 1-based like progress. The category, always 0 in error-list
			// mode, is not needed here.
			activity.progress = number;
			goToQuestion(activity, number - 1, true);
		}
	}

	// Unmarking takes the question off the error list and shows the one that takes its place
	static class ToggleClickListener implements View.OnClickListener
	{
		private final ErrorActivity activity;

		ToggleClickListener(ErrorActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// ToggleButton has already flipped its state when the click listener runs, so this is
			// the new state.
			boolean checked = activity.errorToggle.isChecked();
			switch(activity.fragmentType)
			{
				case 1:
				activity.singleFragment.markError(checked);
				break;
				case 2:
				activity.multiFragment.recordResult(checked);
				break;
				case 3:
				activity.panduanFragment.recordResult(checked);
				break;
				case 6:
				activity.wendFragment.markError(checked);
				break;
				case 7:
				activity.anlFragment.markError(checked);
				break;
			}
			// Read again because the fragment call above may have shortened the shared list.
			activity.count = activity.errorModels.size();
			// Still marked: the question stays in the list and nothing on screen changes.
			if (checked)
			{
				return;
			}
			if (activity.count == 0)
			{
				activity.showToast("没有错题");
				activity.finish();
				return;
			}
			// Removing the last item, e.g. 5 of 5 leaving 4, steps progress back to 4. Otherwise
			// the same position now shows the question that moved into the slot.
			if (activity.progress > activity.count) activity.progress = activity.count;
			goToQuestion(activity, activity.progress - 1, true);
		}
	}
	
}
