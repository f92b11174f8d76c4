/*
 * Searches the active local search libraries, listed by AnguidbManager, through a SearchManager
 * that is opened in initData and closed in onDestroy. A click on the search button validates the
 * keyword, picks a search mode from classifyQuery and runs helper.search inside a callback started
 * by startGetRequest. The result list is wrapped in a CommonResult JSON string and posted with
 * sendTaskResult under code 241, and onTaskComplete parses it back into SearchModel objects for
 * the adapter. A text watcher shows a clear button while the input is non-empty; that button
 * empties the input and resets the adapter.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.SearchResultAdapter;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.model.tiku.SearchModel;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.SearchManager;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import app.util.InputValidator;
import app.util.AppLog;

import java.util.List;

public class SearchActivity4Union extends BaseUi {
  EditText searchInput;
  Button searchButton;
  RecyclerView recyclerView;
  Toolbar toolbar;
  SearchResultAdapter adapter;
  ImageView clearButton;

  // 检索库管理者
  AnguidbManager manager;
  // 检索助手：对检索库进行检索
  SearchManager helper;

  // 文本变化监听，用于在有输入内容时显示清空按钮，没有输入内容时不显示
  private TextWatcher watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          // Only this callback acts; the other two are empty.
          String input = searchInput.getText().toString();
          if (!TextUtils.isEmpty(input)) {
              clearButton.setVisibility(View.VISIBLE);
          } else {
              clearButton.setVisibility(View.GONE);
          }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
  };

  /**
   * 设置监听器
   */
  private void setListeners() {
     searchInput.addTextChangedListener(watcher);
     // 单击搜索按钮时，执行对应的查询操作
     searchButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // 获取检索关键字
             final String text = searchInput.getText().toString();

             // 关键字校验，关键字不能为空，并且长度不能小于2
             if (TextUtils.isEmpty(text) || (text.length() < 2)) {
                 Toast.makeText(SearchActivity4Union.this, "\u8bf7\u8f93\u5165\u5173\u952e\u5b57", Toast.LENGTH_SHORT).show();
             } else {
                 // 对关键字进行分类
                 final int type = classifyQuery(text);

                 AppLog.debug("key:" + text);
                 // The search runs through startGetRequest. Its result is wrapped as a CommonResult JSON
                 // string and posted with sendTaskResult under code 241, so onTaskComplete handles it
                 // the same way as a network reply.
                 startGetRequest(0, new TaskCallback() {
                     @Override
                     public void onComplete() {
                         super.onComplete();
                         List<SearchModel> result;
                         // 根据不同的类型，进行不同的检索
                         if (type == 1) {
                             result = helper.search(getApplicationContext(), text, false);
                         } else {
                             result = helper.search(getApplicationContext(), text, true);
                         }

                         // 封装提交的数据
                         CommonResult commonResult = new CommonResult();
                         // onTaskComplete parses the data only when the code reads "0", so this
                         // value must stay 0.
                         commonResult.setCode(0);
                         commonResult.setMessage("success");
                         commonResult.setData(result);

                         // 发送数据
                         sendTaskResult(0, 241, JSON.toJSONString(commonResult));

                     }
                 }, 0);

             }
         }
     });

     // setText("") also fires the watcher, which hides this button; updateSearch(null, null)
     // resets the list to the no-search state.
     clearButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // 清空编辑框
             searchInput.setText("");

             // 更新adapter
             adapter.updateSearch(null, null);
         }
     });

     toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             onBackPressed();
         }
     });

  }

  /**
   * 绑定控件并设置标题
   */
  private void initViews() {
    // 初始化检索视图
    toolbar = (Toolbar) findViewById(R.id.tb_activity_search4union);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("\u878d\u5408\u68c0\u7d22");

      recyclerView = (RecyclerView) findViewById(R.id.rv_activity_search4union);

      searchInput = (EditText) findViewById(R.id.et_activity_search4union_search);
      clearButton = (ImageView) findViewById(R.id.iv_activity_search4union_clear);
      searchButton = (Button) findViewById(R.id.bt_activity_search4union_go);
  }

  /**
   * 对查询内容进行分类
   * @param query 需要查询的数据
   * @return 查询数据的分类，-1表示错误的值，1表示包含汉字、2表示其他情况、3表示包含英文字母
   * 4表示包含数字
   */
  private int classifyQuery(String query) {
      // From the click handler this branch is not reached, since text shorter than 2 is rejected
      // there.
      if (query == null || query.equals("")) {
          return -1;
      }

      // 包含汉字
      if (InputValidator.containsChinese(query)
              || InputValidator.isChinese(query)) {
          // Chinese is checked first, so mixed input such as "中a1" is type 1.
          return 1;
      }

      // 包含英文字母
      if (InputValidator.containsLetter(query)) {
          // Letters are checked before digits, so "a1" is type 3 and only digit input like "12"
          // reaches type 4.
          return 3;
      }

      // 包含数字
      if (InputValidator.containsDigit(query)) {
          return 4;
      }

      // 以上均不满足
      boolean contain = (InputValidator.containsChinese(query) || InputValidator.containsLetter(query)
              || InputValidator.containsDigit(query) || InputValidator.isChinese(query));

      // With the earlier checks all false, contain is false for the same input, so text with no
      // Chinese, letters or digits, such as "!?", gets 2.
      if (!contain) {
          return 2;
      }

      return -1;
  }

  /**
   * 初始化检索的数据
   */
  private void initData() {
      // 查询所有的检索库
      manager = AnguidbManager.getInstance();
      // The adapter gets the library list here but no results and no keyword until a search
      // completes.
      List<Anguidb> listDb = manager.queryActiveDbs();

      // 初始化列表信息
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(RecyclerView.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);

      // 初始化adapter，此时还不知道检索的内容
      adapter = new SearchResultAdapter(this, null, listDb, null);
      recyclerView.setAdapter(adapter);

      // 初始化检索助手
      helper = new SearchManager();
      // Must run before any search click, because the click callback calls helper.search.
      helper.openSearchHelper(getApplicationContext());
  }

  @Override
  public void onTaskComplete(int requestCode, HttpResponse response) {
      super.onTaskComplete(requestCode, response);
      if (requestCode == 241) {
          // Parse errors are only printed; the list then keeps its previous content.
          if (response.getCode().equals("0")) {
              try {
                  List<SearchModel> data = JSON.parseArray(response.getData(),
                          SearchModel.class);
                  // The highlight text is read from the input when the reply arrives, not when the
                  // button was clicked.
                  adapter.updateSearch(data, searchInput.getText().toString());
              } catch (Exception e) {
                  e.printStackTrace();
              }

          }
      }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_search4union);

    // initViews finds the RecyclerView that initData configures, and setListeners needs the
    // adapter and helper created by initData.
    initViews();

      initData();

    setListeners();
  }

  @Override
    protected void onDestroy() {
      super.onDestroy();

      // Closes the helper opened in initData.
      helper.close();
    }
}
