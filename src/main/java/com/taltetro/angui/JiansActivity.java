/*
 * Searches one of three single-choice question lists, picked by the intent extra "MAJOR", and
 * shows the matches in a list. Each edit to the input goes through SearchTextWatcher to
 * ResultAdapter.search, with the text, its kind from getSearchType and the field in searchMode.
 * Changing the radio choice writes the same text back into the input, which fires the watcher
 * again, so the results are filtered anew under the new field. Tapping a result shows its answer
 * and analysis in a toast.
 */
package com.taltetro.angui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.taltetro.angui.adapter.ResultAdapter;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.util.SearchTextUtil;
import com.taltetro.mystudiolib.mybases.ActivityBase;

public class JiansActivity extends ActivityBase
{
    /**
     * Starts at 1, and setData receives this first value; only RadioCheckListener changes it
     * later.
     */
    int searchMode = 1;
    int majorType=-1;
	ResultAdapter adapter;
    String keyword = "";
	
    RadioGroup firstGroup;
    RadioGroup secondGroup;
    
	EditText searchInput;
	ListView resultList;
	
	private TextWatcher watcher = new SearchTextWatcher(this);

	// classifies the search text: 1, 3 or 4 by its kind, 2 for any other text, -1 when empty
	static int getSearchType(String s)
	{
		// Empty text gives -1 without running any check. Otherwise the checks run in the order
		// numeric, alphabetic, Chinese, and the first that passes decides the result.
		if (!s.equals(""))
		{
			boolean numeric = SearchTextUtil.isNumeric(s);
			boolean alphabetic = SearchTextUtil.isAlphabetic(s);
			boolean chinese = SearchTextUtil.isChinese(s);
			if (numeric)
			{
				return 1;
			}
			if (alphabetic)
			{
				return 3;
			}
			if (chinese)
			{
				return 4;
			}
			return 2;
		}
		return -1;
	}

	/**
	 * setText always notifies TextWatchers, even with unchanged text, so this reruns the search
	 * with the current searchMode.
	 */
	static void refreshKeyword(JiansActivity activity)
	{
		activity.keyword = activity.searchInput.getText().toString();
		activity.searchInput.setText(activity.keyword);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiansuo_layout);
        
        Intent intent = getIntent();
		try
		{
			majorType = intent.getIntExtra("MAJOR", -1);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		Log.i("csh", "JiansActivity type:" + majorType);
		
		searchInput = (EditText) findViewById(R.id.et_js);
		resultList = (ListView) findViewById(R.id.lv_shiti);
		firstGroup = (RadioGroup) findViewById(R.id.rg_search_first);
		secondGroup = (RadioGroup) findViewById(R.id.rg_search_sec);
		
		adapter = new ResultAdapter(this);
		
		// The title and the adapter's data come from the same majorType, so they always match.
		switch(majorType)
		{
			case 1:
			setTitle("变电安规");
			adapter.setData(MyDataSource.mListBdSingelModels, searchMode);
			break;
			case 2:
			setTitle("线路安规");
			adapter.setData(MyDataSource.mListXlSingelModels, searchMode);
			break;
			case 3:
			setTitle("配电安规");
			adapter.setData(MyDataSource.mListPdSingelModels, searchMode);
			break;
		}
		resultList.setAdapter(adapter);
		
		RadioCheckListener radioListener = new RadioCheckListener(this);
		
		firstGroup.setOnCheckedChangeListener(radioListener);
		secondGroup.setOnCheckedChangeListener(radioListener);
		
		resultList.setOnItemClickListener(new ResultClickListener(this));
		searchInput.addTextChangedListener(watcher);
        
	}

	// Filters the list by the text as it is typed
	static class SearchTextWatcher implements TextWatcher
	{
		private final JiansActivity activity;

		SearchTextWatcher(JiansActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			String text = s.toString();
			// Also reached through refreshKeyword, which is how a radio change refilters.
			activity.adapter.search(text, getSearchType(text), activity.searchMode);
		}
	}

	// The two groups make one choice of the field searched: 1 question, 2 options, 3 answer, 4 analysis
	static class RadioCheckListener implements RadioGroup.OnCheckedChangeListener
	{
		private final JiansActivity activity;

		RadioCheckListener(JiansActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Clearing the other group calls this again with -1
			if (checkedId == -1)
			{
				return;
			}
			switch (checkedId)
			{
				case R.id.rb_js_question:
				activity.searchMode = 1;
				break;
				case R.id.rb_js_option:
				activity.searchMode = 2;
				break;
				case R.id.rb_js_answer:
				activity.searchMode = 3;
				break;
				case R.id.rb_js_analysis:
				activity.searchMode = 4;
				break;
			}
			// Clears the other group so only one button is checked across both groups.
			if (group == activity.firstGroup)
			{
				activity.secondGroup.check(-1);
			}
			else
			{
				activity.firstGroup.check(-1);
			}
			refreshKeyword(activity);
		}
	}

	// Shows the answer of the question tapped
	static class ResultClickListener implements AdapterView.OnItemClickListener
	{
		private final JiansActivity activity;

		ResultClickListener(JiansActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The cast holds because the adapter is filled only with SingleModel lists in
			// onCreate.
			SingleModel model = (SingleModel) activity.adapter.getItem(position);
			activity.showToast("答案：" + model.getAnswer() + "; " + model.getAnalysis());
		}
	}
}
