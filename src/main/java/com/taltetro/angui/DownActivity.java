/*
 * Shows one section fragment at a time in ly_shijuan_up for the paper chosen by the MAJOR intent
 * extra. currentSection 1–6 selects SingleFragment, MultiFragment, PanduanFragment, WendFragment,
 * AnlFragment or GzpFragment, and progress is the question inside it. For majorType 1–3 both are
 * restored from MyDataSource in onCreate and saved back in onDestroy after asking the visible
 * fragment for its position. Each fragment gets a listener that calls openSection when paging runs
 * past its start or end, and the shared answer button and error toggle forward to the current
 * section's fragment.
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
import com.taltetro.angui.fragment.FinishListener;
import com.taltetro.angui.fragment.FragmentCallback;
import com.taltetro.angui.fragment.GzpFragment;
import com.taltetro.angui.fragment.MultiFragment;
import com.taltetro.angui.fragment.MultiPageNavigator;
import com.taltetro.angui.fragment.PanduanFragment;
import com.taltetro.angui.fragment.PanduanPageNavigator;
import com.taltetro.angui.fragment.SingleFragment;
import com.taltetro.angui.fragment.WendCallback;
import com.taltetro.angui.fragment.WendFragment;
import com.taltetro.mystudiolib.mybases.ActivityBase;

public class DownActivity extends ActivityBase {
	SingleFragment singleFragment;
	MultiFragment multiFragment;
	PanduanFragment panduanFragment;
	WendFragment wendFragment;
	AnlFragment anliFragment;
	GzpFragment gzpFragment;
	ToggleButton errorToggle;
	private Button treeButton;
	Button answerButton;
	private FragmentManager fragmentManager;
	
    private FinishListener singleListener;
	private MultiPageNavigator multiListener;
	private PanduanPageNavigator panduanListener;
	private WendCallback wendListener;
	private FragmentCallback anliListener;
	private FragmentCallback gzpListener;
	
	/**
	 * Stays -1 without the extra; 1, 2 and 3 select which MyDataSource position fields are read
	 * and written.
	 */
	int majorType = -1;
	int progress = 1;
	private int sectionCount = 0;
	/**
	 * Section 1–6; index currentSection-1 in sectionNames is the tag of its fragment.
	 */
	int currentSection = 1;
	
	/**
	 * The fragment now shown, null until the first add; switchFragment hides it when another
	 * section is opened.
	 */
	Fragment currentFragment = null;
	
	/**
	 * Fragment tags, indexed by the last argument of switchFragment.
	 */
	private String[] sectionNames = {"single","multi","panduan","jianda","anli","gzp"};
	
	/**
	 * With isSj true, shows the fragment of currentSection. One not yet added gets MAJOR and NNOW
	 * arguments and starts from them; one already added is shown and moved to progress. With isSj
	 * false, only the current fragment is moved to progress.
	 */
	final void showCurrentFragment(Boolean isSj){
		Bundle argu = new Bundle();
		if(isSj){
			// Made visible on every switch because section 6 hides them.
			answerButton.setVisibility(View.VISIBLE);
			errorToggle.setVisibility(View.VISIBLE);
		switch(currentSection){
		case 1:
			if(!singleFragment.isAdded()){
				argu.putInt("MAJOR", majorType);
				argu.putInt("NNOW", progress);
				singleFragment.setArguments(argu);
				switchFragment(currentFragment, singleFragment,0);      
			}else{
				switchFragment(currentFragment,singleFragment,0);
				singleFragment.jumpTo(progress);
			}      
			break;
		case 2:
			if(!multiFragment.isAdded()){
				argu.putInt("MAJOR", majorType);
				argu.putInt("NNOW", progress);
				multiFragment.setArguments(argu);
				switchFragment(currentFragment, multiFragment,1);      
			}else{
				switchFragment(currentFragment,multiFragment,1);
				multiFragment.setPosition(progress);
			}      
			break;
		case 3:
			if(!panduanFragment.isAdded()){
				argu.putInt("MAJOR", majorType);
				argu.putInt("NNOW", progress);
				panduanFragment.setArguments(argu);
				switchFragment(currentFragment, panduanFragment,2);      
			}else{
				switchFragment(currentFragment,panduanFragment,2);
				panduanFragment.setPosition(progress);
			}      
			break;
		case 4:
			if(!wendFragment.isAdded()){
				argu.putInt("MAJOR", majorType);
				argu.putInt("NNOW", progress);
				wendFragment.setArguments(argu);
				switchFragment(currentFragment, wendFragment,3);      
			}else{
				switchFragment(currentFragment,wendFragment,3);
				wendFragment.jumpTo(progress);
			}      
			break;
		case 5:
			if(!anliFragment.isAdded()){
				argu.putInt("MAJOR", majorType);
				argu.putInt("NNOW", progress);
				anliFragment.setArguments(argu);
				switchFragment(currentFragment, anliFragment,4);      
			}else{
				switchFragment(currentFragment,anliFragment,4);
				anliFragment.goToPosition(progress);
			}      
			break;
		case 6:
			// Section 6 has no answer or error controls; DownAnswerListener and dispatchError have
			// no case for it either.
			answerButton.setVisibility(View.GONE);
			errorToggle.setVisibility(View.GONE);
			if(!gzpFragment.isAdded()){
				argu.putInt("MAJOR", majorType);
				argu.putInt("NNOW", progress);
				gzpFragment.setArguments(argu);
				switchFragment(currentFragment, gzpFragment,5);      
			}else{
				switchFragment(currentFragment,gzpFragment,5);
				gzpFragment.goToPage(progress);
			}      
			break;
		}
		} else {
			switch(currentSection){
			case 1: singleFragment.jumpTo(progress); break;
			case 2: multiFragment.setPosition(progress); break;
			case 3: panduanFragment.setPosition(progress); break;
			case 4: wendFragment.jumpTo(progress); break;
			case 5: anliFragment.goToPosition(progress); break;
			case 6: gzpFragment.goToPage(progress); break;
			}
		}	
	}
	
	// Passes the error flag on to the fragment of the current section
	static void dispatchError(DownActivity activity, Boolean isError){
		switch(activity.currentSection){
		case 1: activity.singleFragment.markError(isError); break;
		case 2: activity.multiFragment.recordResult(isError); break;
		case 3: activity.panduanFragment.recordResult(isError); break;
		case 4: activity.wendFragment.markError(isError); break;
		case 5: activity.anliFragment.markError(isError); break;
		}
	}
	
	/**
	 * Adds toFragment when nothing is shown yet; otherwise, when the target differs, hides
	 * fromFragment and either adds or shows toFragment. Switching to the fragment already shown
	 * does nothing. Each transaction is committed with commit(), so it runs later on the main
	 * thread.
	 */
	public final void switchFragment(Fragment fromFragment,Fragment toFragment,int i){
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    if(fromFragment==null){
	      currentFragment = toFragment;
	      ft.add(R.id.ly_shijuan_up, toFragment,sectionNames[i]).commit();
	      return;
	    }
	    if(currentFragment!=toFragment){
	      // Updated before the commit, so later calls already see the new fragment as current.
	      currentFragment = toFragment;
	      if(!toFragment.isAdded()){
	        ft.hide(fromFragment).add(R.id.ly_shijuan_up, toFragment,sectionNames[i]).commit();
	      }else{
	        ft.hide(fromFragment).show(toFragment).commit();
	      }
	    }

	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shijuan_layout);
		
		Intent majorIntent = getIntent();
		// With no intent the exception is caught and majorType stays -1.
		try{
			majorType = majorIntent.getIntExtra("MAJOR", -1);
		} catch(NullPointerException e){
			e.printStackTrace();
		}
		
		Log.i("csh","downActivity type:"+majorType);
		
		// Listeners are built before the fragments so they can be handed over below.
		singleListener = new SinglePageListener(this);
		multiListener = new MultiPageListener(this);
		panduanListener = new PanduanPageListener(this);
		wendListener = new WendPageListener(this);
		anliListener = new AnliPageListener(this);
		gzpListener = new GzpPageListener(this);
		
		errorToggle = (ToggleButton) findViewById(R.id.tb_shijuan_error);
		answerButton = (Button) findViewById(R.id.bt_shijuan_answer);
		treeButton = (Button) findViewById(R.id.bt_shijuan_tree);
		
        singleFragment = new SingleFragment();
        multiFragment = new MultiFragment();
        panduanFragment = new PanduanFragment();
        wendFragment = new WendFragment();
        anliFragment = new AnlFragment();
        gzpFragment = new GzpFragment();
        
        // Every fragment but GzpFragment also gets the shared error toggle.
        singleFragment.setFinishListener(singleListener);
        singleFragment.setAnswerToggle(errorToggle);
        multiFragment.setNavigator(multiListener);
        multiFragment.setFavoriteToggle(errorToggle);
        panduanFragment.setNavigator(panduanListener);
        panduanFragment.setFavoriteToggle(errorToggle);
        wendFragment.setCallback(wendListener);
        wendFragment.setAnswerToggle(errorToggle);
        anliFragment.setCallback(anliListener);
        anliFragment.setAnswerToggle(errorToggle);
        gzpFragment.setCallback(gzpListener);

		fragmentManager = getFragmentManager();
        
		// Only the single-choice list is checked, whatever majorType is; when it is null no
		// fragment is shown.
		if(MyDataSource.mListBdSingelModels == null){
			showToast("no data");

		} else {
			// Any other majorType keeps section 1 at progress 1.
			switch(majorType){
			case 1: currentSection = MyDataSource.mnBdClass; progress = MyDataSource.mnBdProg; break;
			case 2: currentSection = MyDataSource.mnXlClass; progress = MyDataSource.mnXlProg; break;
			case 3: currentSection = MyDataSource.mnPdClass; progress = MyDataSource.mnPdProg; break;
			}	 
	        showCurrentFragment(true);
		}
		 

		answerButton.setOnClickListener(new DownAnswerListener(this));
		treeButton.setOnClickListener(new DownTreeListener(this));
		errorToggle.setOnClickListener(new DownToggleListener(this));
	}

	
	@Override
	protected void onDestroy() {
		// The visible fragment holds the live position, so it is read back before saving.
		switch(currentSection){
		case 1: progress = singleFragment.getCurrentNumber(); break;
		case 2: progress = multiFragment.getCurrentIndex(); break;
		case 3: progress = panduanFragment.getCurrentIndex(); break;
		case 4: progress = wendFragment.getCurrentNumber(); break;
		case 5: progress = anliFragment.getPosition(); break;
		case 6: progress = gzpFragment.getPosition(); break;
		}
		// Position is stored only for majorType 1–3.
		switch(majorType){
		case 1: MyDataSource.mnBdClass = currentSection; MyDataSource.mnBdProg = progress; break;
		case 2: MyDataSource.mnXlClass = currentSection; MyDataSource.mnXlProg = progress; break;
		case 3: MyDataSource.mnPdClass = currentSection; MyDataSource.mnPdProg = progress; break;
		}
		super.onDestroy();
	}

	// Opens section and position after paging ran off a section; position -1 is its last question
	final void openSection(int section, int position){
		currentSection = section;
		progress = position;
		showCurrentFragment(true);
	}

	static class SinglePageListener implements FinishListener {
		private final DownActivity activity;

		SinglePageListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void onFinish(){
			// Finishing the single-choice section opens multiple choice at its first question.
			activity.openSection(2, 1);
		}
	}

	static class MultiPageListener implements MultiPageNavigator {
		private final DownActivity activity;

		MultiPageListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void switchPage(int direction){
			// A positive direction opens the next section at its first question; any other opens
			// the previous section at its last, shown as -1.
			if(direction > 0) activity.openSection(3, 1);
			else activity.openSection(1, -1);
		}
	}

	static class PanduanPageListener implements PanduanPageNavigator {
		private final DownActivity activity;

		PanduanPageListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void switchPage(int direction){
			if(direction > 0) activity.openSection(4, 1);
			else activity.openSection(2, -1);
		}
	}

	static class WendPageListener implements WendCallback {
		private final DownActivity activity;

		WendPageListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void onBoundaryReached(int direction){
			if(direction > 0) activity.openSection(5, 1);
			else activity.openSection(3, -1);
		}
	}

	static class AnliPageListener implements FragmentCallback {
		private final DownActivity activity;

		AnliPageListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void switchPage(int direction){
			if(direction > 0) activity.openSection(6, 1);
			else activity.openSection(4, -1);
		}
	}

	static class GzpPageListener implements FragmentCallback {
		private final DownActivity activity;

		GzpPageListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void switchPage(int direction){
			// Paging forward past the last section only shows a toast.
			if(direction > 0) activity.showToast("最后一页");
			else activity.openSection(5, -1);
		}
	}

	// Shows the answer of the question in the current section
	static class DownAnswerListener implements View.OnClickListener {
		private final DownActivity activity;

		DownAnswerListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// Section 6 has no case, so the button does nothing there.
			switch(activity.currentSection){
			case 1: activity.singleFragment.showAnswer(); break;
			case 2: activity.multiFragment.checkAnswer(); break;
			case 3: activity.panduanFragment.checkAnswer(); break;
			case 4: activity.wendFragment.showAnswer(); break;
			case 5: activity.anliFragment.showAnswer(); break;
			}
		}
	}

	// Lets the user pick a section and a question in NavigatoDlg
	static class DownTreeListener implements View.OnClickListener, JianDCallback {
		private final DownActivity activity;

		DownTreeListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// The dialog gets the paper type, the current section, 0 and this listener, and
			// reports a choice through onSelected.
			new NavigatoDlg(activity, activity.majorType, activity.currentSection, 0, this).show();
		}

		@Override
		public void onSelected(int category, int number){
			// The chosen category and number are opened like any other section switch.
			activity.openSection(category, number);
		}
	}

	static class DownToggleListener implements View.OnClickListener {
		private final DownActivity activity;

		DownToggleListener(DownActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// The toggle has already flipped when onClick runs, so the new state is forwarded;
			// section 6 is not handled.
			dispatchError(activity, activity.errorToggle.isChecked());
		}
	}
}
