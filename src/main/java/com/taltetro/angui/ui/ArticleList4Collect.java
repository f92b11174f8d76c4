/*
 * Shows the current user's collected articles as a paged list. The app service's collect records
 * are filtered to this user's type-1 entries that are not deleted, and their article ids are split
 * into pages of ten. Each page is fetched by sending a bracketed id list, and the next page loads
 * when scrolling stops at the position one past the last article. loading, noMoreData and
 * currentPage gate paging across loadPage, the scroll listener and onTaskComplete. Tapping an
 * article opens ArticleActivity, except for type 3, whose detail is fetched and its content opened
 * through a VIEW intent.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ArticleListAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.ArticleDetail;
import com.taltetro.angui.model.net.UserCollect;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleList4Collect extends BaseUi {
	RecyclerView recyclerView;
	RecyclerView.OnScrollListener scrollListener;
	
	Toolbar toolbar;
	
	boolean noMoreData = false;
	boolean loading = false;
	boolean firstLoad = true;
	
	LinearLayoutManager layoutManager;
	ArticleListAdapter articleAdapter;
	SelectListener clickListener;
	
	int currentPage = 1;
	int pageSize = 10;
	/**
	 * Rounded-up page count: 23 collects give 23 / 10 = 2, and since 2 × 10 < 23 it becomes 3.
	 */
	int pageCount = 0; //总页数
	
	List<UserCollect> collects = new ArrayList<>();
	List<Article> articles = new ArrayList<>();
	
	AnguiApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_article_list);
		app = (AnguiApp) getApplication();
		bindViews();
		loadCollects();
		setScrollListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		recyclerView.removeOnScrollListener(scrollListener);
		scrollListener = null;
		
		recyclerView = null;
		toolbar = null;
		collects = null;
		articles = null;
		layoutManager = null;
		articleAdapter = null;
		clickListener = null;
		app = null;
	}
	
	/**
	 * For example [4, 7, 9] gives "[4,7,9]", and an empty list gives "[]".
	 */
	private String joinIds(List<Integer> li) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		int L = li.size();
		for(int i = 0; i < L; i++) {
			sb.append(li.get(i));
			if(i != L - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Refuses while a request is pending; loading is cleared in onTaskComplete. currentPage only
	 * advances when the response arrives.
	 */
	private void loadPage(int pageNo) {
		if(loading) {
			showToast("正在加载，请稍后");
			return;
		}
		loading = true;
		if(noMoreData || pageNo > pageCount) {
			noMoreData = true;
			loading = false;
			articleAdapter.setNoMoreData(true);
			return;
		}
		//获得对应页的集合
		List<Integer> ids = new ArrayList<>();
		// For page 2 of 23 collects the range is 10 to 20; for page 3 it is 20 to 23, capped by
		// the list size.
		int startIndex = (pageNo - 1) * pageSize;
		int endIndex;
		int L = collects.size();
		
		if(L > pageSize * pageNo) {
			endIndex = pageSize * pageNo;
		}
		else {
			endIndex = collects.size();
		}
		for(; startIndex < endIndex; startIndex++) {
			ids.add(collects.get(startIndex).getArticleId());
		}
		startTaskWithFlag(1052, "article/getUserCollectArticles", joinIds(ids), true);
	}
	
	private void setScrollListener() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p) {
				onBackPressed();
			}
		});
		scrollListener = new RecyclerView.OnScrollListener() {
			int lastVisibleItem;

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				super.onScrollStateChanged(view, newState);
				if(articles == null) {
					return;
				}
				// 滑动停止在列表末尾时加载下一页
				if(newState == 0 && lastVisibleItem == articles.size()) {
					if(!noMoreData) {
						loadPage(currentPage);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				// Tracked on every scroll so the idle check can see the last row on screen.
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
	}
	
	private void bindViews() {
		recyclerView = findViewById(R.id.rv_activity_article_list);
		toolbar = findViewById(R.id.toolbar_activity_article_list);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("我的收藏");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void loadCollects() {
		List<UserCollect> allCollects = app.getService().getCollects();
		// Both empty paths still call setupAdapter, so the list and its adapter exist even with
		// nothing to show.
		if(allCollects == null || allCollects.size() == 0) {
			noMoreData = true;
			loading = false;
			setupAdapter();
			return;
		}
		for(UserCollect c : allCollects) {
			if(c.getUserId() == UserSession.userId &&
					c.getCollectType() == 1 && c.getIsDel() == 0) {
				collects.add(c);
			}
		}
		if(collects.size() == 0) {
			noMoreData = true;
			loading = false;
			setupAdapter();
			return;
		}
		if(collects.size() <= pageSize) {
			pageCount = 1;
		}
		else {
			pageCount = collects.size() / pageSize;
			if(pageCount * pageSize < collects.size()) {
				pageCount += 1;
			}
		}
		loadPage(currentPage);
	}
	
	private void setupAdapter() {
		// The first call creates the listener, layout manager and adapter; later calls only
		// refresh the shared articles list.
		if(firstLoad) {
			firstLoad = false;
			clickListener = new SelectListener() {

				@Override
				public void onSelect(int i) {
					Bundle bundle;
					// A tap on the extra row one past the last article is ignored.
					if(articles == null || i == articles.size()) {
						return;
					}
					Article a = articles.get(i);
					bundle = new Bundle();
					bundle.putSerializable("article", a);
					if(a.getType() == 3) {
						requestDetail(a);
					}
					else {
						startActivityWithBundle(ArticleActivity.class, bundle);
					}	
				}
			};
			layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			articleAdapter = new ArticleListAdapter(this, articles, clickListener);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(articleAdapter);
		}
		else {
			articleAdapter.notifyDataSetChanged();
		}
	}
	
	protected void requestDetail(Article a) {
		HashMap<String, Object> param = new HashMap<>();
		param.put("id", String.valueOf(a.getId()));
		param.put("uid", String.valueOf(a.getUid()));
		startTaskWithParams(1042, "article/getArticleDetail", param);
	}
	
	private void openDetailUrl(ArticleDetail info) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(info.getContent());
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public void onTaskComplete(int requestCode, HttpResponse resp) {
		super.onTaskComplete(requestCode, resp);
		switch(requestCode) {
			case 1052:
				// loading is cleared and currentPage advanced even when the code is non-zero. A
				// failing code, an empty result or a parse error all set noMoreData, which stops
				// later page loads.
				loading = false;
				currentPage += 1;
				int code = Integer.parseInt(resp.getCode());
				if(code != 0) {
					showToast(resp.getMessage());
					noMoreData = true;
					return;
				}
				try {
					List<Article> result = resp.getList(Article.class);
					if(result == null || result.size() == 0) {
						noMoreData = true;
					}
					else {
						for(Article a : result) {
							// pic2List is called on each article before it is added to the shared
							// list.
							a.pic2List();
						}
						articles.addAll(result);
					}
				}
				catch (Exception e) {
					noMoreData = true;
					e.printStackTrace();
				}
				setupAdapter();
				break;
			case 1042:
				// A non-zero code, a null detail or a parse error each show the same failure
				// toast; otherwise the detail's content is opened as a URL.
				int code2 = Integer.parseInt(resp.getCode());
				if(code2 != 0) {
					showToast("获取信息失败");
					return;
				}

				try {
					ArticleDetail info = resp.getObject(ArticleDetail.class);
					if(info == null) {
						showToast("获取信息失败");
						return;
					}
					openDetailUrl(info);
				}
				catch (Exception e) {
					e.printStackTrace();
					showToast("获取信息失败");
				}
				break;
		}
	}
}
