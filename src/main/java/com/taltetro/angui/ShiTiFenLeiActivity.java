/*
 * Builds its list screen in code, with no layout file: it counts the entries of one error list by
 * question kind and shows each kind's name followed by its count.
 */
package com.taltetro.angui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltetro.angui.model.ErrorModel;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The error list of the bank MyDataSource.mnSetting picks (0 Bd, 1 Xl, 2 Pd) counted by kind of
 * question; tapping a row goes back to the review in YcActivity.
 */
public class ShiTiFenLeiActivity extends ActivityBase {
	private static final String[] KINDS = {"单选", "多选", "判断", "填空", "简答", "问答", "案例分析"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<ErrorModel> errors;
		// Any value other than 1 or 2 picks the Bd list.
		switch (MyDataSource.mnSetting) {
		case 1:
			errors = MyDataSource.mListXlErrorModels;
			break;
		case 2:
			errors = MyDataSource.mListPdErrorModels;
			break;
		default:
			errors = MyDataSource.mListBdErrorModels;
			break;
		}
		// Types outside 1 to 7 are not counted. For example, types 1, 1, 3 give rows 单选  2, 多选  0,
		// 判断  1.
		int[] counts = new int[KINDS.length];
		for (ErrorModel error : errors) {
			if (error.getType() >= 1 && error.getType() <= KINDS.length) {
				counts[error.getType() - 1]++;
			}
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < KINDS.length; i++) {
			rows.add(KINDS[i] + "  " + counts[i]);
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row opens YcActivity without passing the tapped position. finish takes
				// this screen off the back stack.
				startActivity(new Intent(ShiTiFenLeiActivity.this, YcActivity.class));
				finish();
			}
		});
		setContentView(listView);
	}
}
