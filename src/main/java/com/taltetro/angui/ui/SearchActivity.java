/*
 * Provides a quick-search screen over the question lists held by the application object, filtered
 * by question class and by the typed text. The two radio groups act as one six-way choice that
 * sets currentClass, and changing it rewrites the search text so the TextWatcher filters again.
 * Each text change classifies the input, takes the list for the current class from
 * getModelsByClass and gives the adapter a filtered list. A long press offers collect or hide,
 * which create or update a Collect record through the shared CollectDao, numbered by the position
 * that toPosition derives from the model id.
 */
package com.taltetro.angui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.SearchResultAdapter2;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.pub.AnswerItem;
import app.util.InputValidator;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseUi {
	/**
	 * Result codes of classifyText, which also returns -1 for empty or unclassified text; the
	 * TextWatcher filters on question text for TYPE_LETTER and on pinyin initials for TYPE_WORD,
	 * and shows the whole list for anything else.
	 */
	private static final int TYPE_LETTER = 1; // 字母
	private static final int TYPE_WORD = 2; // 文字
	private static final int TYPE_CHINESE = 3; // 汉字
	private static final int TYPE_SYMBOL = 4; // 标点
	
	EditText searchEdit;
	ListView listView;
	SearchResultAdapter2 adapter;
	RadioGroup typeGroupFirst;
	RadioGroup typeGroupSecond;
	/**
	 * Selected question class, 1 to 6 as listed in RadioChangeListener; it starts at 1, matching
	 * the list initList shows first.
	 */
	int currentClass = 1;
	private String keyword = "";
	private RadioButton singleButton;
	private RadioButton multiButton;
	private RadioButton judgeButton;
	private RadioButton wendaButton;
	private RadioButton anliButton;
	private RadioButton zhanweiButton;
	/**
	 * Static, so it is shared by every instance of this screen; initViews creates it only when
	 * null, and onDestroy clears it so the next instance builds a new one.
	 */
	private static CollectDao collectDao;
	private AnguiApp app;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
		setContentView(R.layout.activity_search);
		initViews();
		initList();
		bindListeners();
	}
	
	private class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
		//nQuestionClass: 1"单选题" 2"多选" 3"判断" 4"填空"和"名词解释" 5"问答("简答")" 6 "案例分析"
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Calling check(-1) on the other group below fires this listener again with -1;
			// returning here stops that call from changing the class.
			if(checkedId == -1) {
				return;
			}
			int toCheck = 0;
			switch (checkedId) {
			case R.id.rb_search_single:
				toCheck = 1;
				break;
			case R.id.rb_search_multi:
				toCheck = 2;
				break;
			case R.id.rb_search_judge:
				toCheck = 3;
				break;
			case R.id.rb_search_zhanwei:
				toCheck = 4;
				break;
			case R.id.rb_search_wenda:
				toCheck = 5;
				break;
			case R.id.rb_search_anli:
				toCheck = 6;
				break;
			default:
				break;
			}
			// Reselecting the class that is already active does nothing, so the search text is not
			// rewritten.
			if(currentClass == toCheck) {
				return;
			}
			int id = group.getId();
			if(id == R.id.rg_search_first) {
				switch (checkedId) {
				case R.id.rb_search_single:
					toCheck = 1;
					break;
				case R.id.rb_search_multi:
					toCheck = 2;
					break;
				case R.id.rb_search_judge:
					toCheck = 3;
					break;
				default:
					break;
				}
				// Only one button across both groups may stay checked, so selecting in the first
				// group clears the second, and the reverse below.
				typeGroupSecond.check(-1);
			} else {
				switch (checkedId) {
				case R.id.rb_search_zhanwei:
					toCheck = 4;
					break;
				case R.id.rb_search_wenda:
					toCheck = 5;
					break;
				case R.id.rb_search_anli:
					toCheck = 6;
					break;
				default:
					break;
				}
				typeGroupFirst.check(-1);
			}
			currentClass = toCheck;
			// Must run after currentClass is updated, because the rewritten text triggers
			// onTextChanged, which reads currentClass to choose the list.
			resetSearchText();
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the EditText rather than s, so it also works when the change comes from
			// resetSearchText.
			int searchTextType = classifyText(searchEdit.getText().toString());
			Log.i("csh", "text type:" + searchTextType);
			List<GeneralModel> toSearchList = getModelsByClass(app, currentClass);
			List<GeneralModel> targetList = new ArrayList<GeneralModel>();
			for (GeneralModel singleModel : toSearchList) {
				if (searchTextType == TYPE_LETTER) {
					if(singleModel.getQuestion().contains(searchEdit.getText())) {
						targetList.add(singleModel);
					}
				} else if (searchTextType == TYPE_WORD) {
					if(singleModel.getPinyinFirst().contains(searchEdit.getText())) {
						targetList.add(singleModel);
					}
				} else {
					// 无法过滤时显示全部
					targetList = toSearchList;
					break;
				}
			}
			// Only plain text searches pass the typed string to the adapter; other cases pass
			// null.
			if(searchTextType == TYPE_LETTER) {
				adapter.setData(targetList, currentClass, searchEdit.getText().toString());
			} else {
				adapter.setData(targetList, currentClass, null);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void bindListeners() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		RadioGroup.OnCheckedChangeListener listener = new RadioChangeListener();
		typeGroupFirst.setOnCheckedChangeListener(listener);
		typeGroupSecond.setOnCheckedChangeListener(listener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The expanded state lives on the row's ViewHolder, so toggling it and notifying
				// the adapter redraws that row opened or closed.
				SearchResultAdapter2.ViewHolder curHolder = (SearchResultAdapter2.ViewHolder) view.getTag();
				if(!curHolder.expanded) {
					curHolder.expanded = true;
				} else {
					curHolder.expanded = false;
				}
				adapter.notifyDataSetChanged();
				
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final GeneralModel model = (GeneralModel) adapter
						.getItem(position);
				// 实例化PopupMenu，第一个参数是上下文，第二个参数是依附的视图
				PopupMenu popup = new PopupMenu(SearchActivity.this, view);
				// 使用菜单资源
				MenuInflater inflater = popup.getMenuInflater();
				// The popup reads the current class and the model captured here only when an item
				// is tapped, not when the menu is built.
				inflater.inflate(R.menu.esearch, popup.getMenu());
				// 为menu的item设置点击相应事件
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (model == null) {
							return false;
						}
						AppLog.debug("class:" + currentClass + "--modelId:"
								+ model.getId());
						switch (item.getItemId()) {
						case R.id.action_esearch_collect:
							setCollectFlag(model, true, currentClass,
									model.getId());
							break;
						case R.id.action_esearch_hide:
							setCollectHidden(model, true, currentClass,
									model.getId());
							break;
						default:
							break;
						}
						return false;
					}
				});
				// 显示Popup菜单
				popup.show();
				// Returning true consumes the long press, so the normal item click does not also
				// toggle the row.
				return true;
			}
		});
		// Added last, after the adapter and radio listeners exist, so the first text change finds
		// everything in place.
		searchEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Builds a string of category types joined by "-" and tests it for each class digit; for types
	 * 1 and 3 it gives "1-3-", so only the single-choice and judge buttons stay visible.
	 */
	private void updateTypeButtons() {
		ArrayList<Category> categoryList = app.getExerciseList();
		StringBuilder builder = new StringBuilder();
		for (Category singleCat : categoryList) {
			builder.append(singleCat.getType()).append("-");
		}
		String typeStr = builder.toString();
		if(typeStr.contains("1")) {
			singleButton.setVisibility(View.VISIBLE);
		} else {
			singleButton.setVisibility(View.GONE);
		}
		if(typeStr.contains("2")) {
			multiButton.setVisibility(View.VISIBLE);
		} else {
			multiButton.setVisibility(View.GONE);
		}
		if(typeStr.contains("3")) {
			judgeButton.setVisibility(View.VISIBLE);
		} else {
			judgeButton.setVisibility(View.GONE);
		}
		if(typeStr.contains("4")) {
			zhanweiButton.setVisibility(View.VISIBLE);
		} else {
			zhanweiButton.setVisibility(View.GONE);
		}
		if(typeStr.contains("5")) {
			wendaButton.setVisibility(View.VISIBLE);
		} else {
			wendaButton.setVisibility(View.GONE);
		}
		if(typeStr.contains("6")) {
			anliButton.setVisibility(View.VISIBLE);
		} else {
			anliButton.setVisibility(View.GONE);
		}
	}
	
	private void initViews() {
		app = (AnguiApp) getApplication();
		toolbar = (Toolbar) findViewById(R.id.tb_activity_search);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("快速检索");
		searchEdit = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.lv_search_main);
		typeGroupFirst = (RadioGroup) findViewById(R.id.rg_search_first);
		typeGroupSecond = (RadioGroup) findViewById(R.id.rg_search_sec);
		singleButton = (RadioButton) findViewById(R.id.rb_search_single);
		multiButton = (RadioButton) findViewById(R.id.rb_search_multi);
		judgeButton = (RadioButton) findViewById(R.id.rb_search_judge);
		wendaButton = (RadioButton) findViewById(R.id.rb_search_wenda);
		anliButton = (RadioButton) findViewById(R.id.rb_search_anli);
		zhanweiButton = (RadioButton) findViewById(R.id.rb_search_zhanwei);
		// Needs app set on the line above, because the DAO is built with the application's
		// database helper.
		if (collectDao == null) {
			collectDao = new CollectDao(getContext().getApplicationContext(), app.getDbHelper());
		}
		updateTypeButtons();
	}

	private void initList() {
		adapter = new SearchResultAdapter2(this);
		setTitle(app.getCurrentDb().getName());
		// Shows the full class-1 list at start-up, before any text is typed.
		adapter.setData(app.getGeneralListD(), currentClass, null);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Turns a model id into a 1-based position within the current class list, assuming ids in that
	 * list run in order from its first item; with a first id of 101, model id 105 gives 5.
	 */
	private int toPosition(int modelId) {
		ArrayList<GeneralModel> classList = null;
		switch (currentClass) {
		case 1:
			classList = app.getGeneralListD();
			break;
		case 2:
			classList = app.getGeneralListA();
			break;
		case 3:
			classList = app.getGeneralListY();
			break;
		case 4:
			classList = app.getGeneralListM();
			break;
		case 5:
			classList = app.getGeneralListN();
			break;
		case 6:
			classList = app.getGeneralListR();
			break;
		}
		return modelId - classList.get(0).getId() + 1;
	}
	
	/**
	 * Returns -1 for null or empty text, otherwise one of the TYPE_ constants as decided by the
	 * InputValidator checks below.
	 */
	private int classifyText(String text) {
		if(text == null || text.equals("")) {
			return -1;
		}
		boolean isNumber = InputValidator.isNumber(text);
		boolean isLetter = InputValidator.isLetter(text);
		boolean isChinese = InputValidator.isChinese(text);
		boolean isSymbol = InputValidator.isSymbol(text);
		
		// Number or letter input is checked first, so a string that InputValidator reports as both
		// number and Chinese is treated as TYPE_LETTER.
		if (isNumber || isLetter) {
			return TYPE_LETTER;
		}
		// Chinese text is also sent to the question-text search, like letters and digits.
		if (isChinese) {
			return TYPE_LETTER;
		}
		if (isSymbol) {
			return TYPE_SYMBOL;
		}
		if (isNumber || isChinese || isSymbol || isLetter) {
			return -1;
		}
		return TYPE_WORD;
	}

	// 重新设置文本以触发按新题型过滤
	private void resetSearchText() {
		// Stores the current text and writes it back unchanged; setText fires the TextWatcher,
		// which repeats the search under the newly selected class.
		keyword = searchEdit.getText().toString();
		searchEdit.setText(keyword);
	}
	
	/**
	 * Maps class 1 to 6 to the matching list on the application object; any other value returns
	 * null.
	 */
	protected ArrayList<GeneralModel> getModelsByClass(AnguiApp app, int currentClass) {
		ArrayList<GeneralModel> list = null;
		switch (currentClass) {
		case 1:
			list = app.getGeneralListD();
			break;
		case 2:
			list = app.getGeneralListA();
			break;
		case 3:
			list = app.getGeneralListY();
			break;
		case 4:
			list = app.getGeneralListM();
			break;
		case 5:
			list = app.getGeneralListN();
			break;
		case 6:
			list = app.getGeneralListR();
			break;
		default:
			break;
		} 
		return list;
	}

	/**
	 * Hides a question: with ischeckbox true it creates a Collect marked hidden (inserted,
	 * attached to the model and added to the cache) or, if one exists, marks it hidden and clears
	 * its collect flag; with false it only clears the hidden flag of an existing record.
	 */
	protected void setCollectHidden(AnswerItem model, Boolean ischeckbox, int classnum, int   modelId) {
		int position = toPosition(modelId);
		Collect collect = model.getCollect();
		if (ischeckbox) {
			if (collect == null) {
				collect = new Collect();
				collect.setnNum(position);
				collect.setM_nIsHidden(1);
				collect.setnClass(classnum);
				// The database id is stored as a String on the application object and parsed here,
				// so it must hold an integer.
				collect.setnDbType(Integer.valueOf(app.getDbId()));
				collectDao.insert(collect);
				model.setCollect(collect);
				app.getCollectCache().add(classnum, collect);
			} else {
				collect.setM_nIsHidden(1);
				collect.setIsCollect(0);
				collectDao.update(collect);
			}
		} else {
			if (collect != null) {
				collect.setM_nIsHidden(0);
				collectDao.update(collect);
			}
		}
	}

	/**
	 * Marks a question as collected, the mirror of setCollectHidden: a new record is inserted with
	 * its collect flag set, and an existing one is set collected and unhidden, so the two flags
	 * are not left on together.
	 */
	protected void setCollectFlag(AnswerItem model, Boolean ischeckbox, int classnum, int   modelId) {
		int position = toPosition(modelId);
		Collect collect = model.getCollect();
		if (ischeckbox) {
			if (collect == null) {
				collect = new Collect();
				collect.setnNum(position);
				collect.setIsCollect(1);
				collect.setnClass(classnum);
				collect.setnDbType(Integer.valueOf(app.getDbId()));
				collectDao.insert(collect);
				model.setCollect(collect);
				app.getCollectCache().add(classnum, collect);
			} else {
				collect.setIsCollect(1);
				collect.setM_nIsHidden(0);
				collectDao.update(collect);
			}
		} else {
			if (collect != null) {
				collect.getIsCollect();
				collect.setIsCollect(0);
				collectDao.update(collect);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the fields drops this screen's view and adapter references, and clearing the
		// static DAO lets the next instance create it again.
		super.onDestroy();
		searchEdit = null;
		listView = null;
		adapter = null;
		typeGroupFirst = null;
		typeGroupSecond = null;
		keyword = null;
		singleButton = null;
		multiButton = null;
		judgeButton = null;
		wendaButton = null;
		anliButton = null;
		zhanweiButton = null;
		collectDao = null;
		app = null;
		toolbar = null;
	}
}
