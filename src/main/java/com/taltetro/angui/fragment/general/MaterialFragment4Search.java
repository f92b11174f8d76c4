/*
 * Shows a searchable, paged list of materials in a RecyclerView, filled from network replies that
 * arrive in onTaskComplete. Submitting the search box resets the list and calls requestPage(0).
 * Later pages come from the scroll listener when the list settles on its footer row, and from
 * swipe-to-refresh, which puts the fetched page at the top instead of the bottom. The flags
 * loading, noMore and refreshing are shared by these paths: loading blocks a second request while
 * one is in flight, noMore stops further paging, and refreshing chooses where showMaterials
 * inserts the next reply.
 */
package com.taltetro.angui.fragment.general;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppLog;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.MaterialAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Material;
import com.taltetro.angui.model.net.PagesMaterial;
import com.taltetro.angui.pub.PubMaterialFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through materials matching searchText. Nothing is loaded until onQueryTextSubmit in the query listener
 * starts a search, and each new search clears the list and begins again at page 0.
 */
public class MaterialFragment4Search extends PubMaterialFragment {

    private View rootView;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Last page reply received; null before the first reply and after each new search, and its
     * current and total page counts decide the next request.
     */
    PagesMaterial materialPages;
    /**
     * Created on the first showMaterials call and then only cleared or appended to, never
     * reassigned.
     */
    ArrayList<Material> materials;
    /**
     * Null until the first showMaterials call, so its null state also marks that the adapter has
     * not been built yet.
     */
    LinearLayoutManager layoutManager;
    MaterialAdapter adapter;

    IntPairListener itemClickListener;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    RecyclerView.OnScrollListener scrollListener;

    /**
     * Query of the current search; requestPage sends an empty string while it is still null.
     */
    String searchText;

    /**
     * True from the moment requestPage starts a task until a 1078 reply is handled; refresh and
     * scroll callbacks return early while it is set.
     */
    boolean loading = false;
    /**
     * Once true, no more pages are requested until a new search resets it.
     */
    boolean noMore = false;
    /**
     * Set by a pull-to-refresh so that showMaterials inserts the next reply at index 0;
     * showMaterials clears it.
     */
    boolean refreshing = false;

    //region Lifecycle

    @Override
    public void onTaskComplete(final int msgId, HttpResponse response) {
        super.onTaskComplete(msgId, response);
        // Only replies tagged 1078, the id requestPage passes to startTaskWithParams, are handled
        // here.
        if (msgId == 1078) {
            // refreshing itself stays true here. showMaterials clears it after inserting any
            // refreshed items.
            if (refreshing)
                refreshLayout.setRefreshing(false);
            // A code of -1, a null body and a parse failure all end paging the same way: noMore is
            // set, loading is cleared, and showMaterials(null) runs so the list is shown without
            // new items.
            if (Integer.parseInt(response.getCode()) == -1) {
                noMore = true;
                loading = false;
                showMaterials(null);
            } else {
                try {
                    PagesMaterial materialPages = response.getObject(PagesMaterial.class);
                    if (materialPages != null) {
                        loading = false;
                        this.materialPages = materialPages;
                        // A page with fewer than 10 items is taken as the last; for example 7
                        // items sets noMore, while exactly 10 leaves paging open until a later
                        // reply or the total-page check stops it.
                        if(materialPages.getData().size() < 10){
                            noMore = true;
                        }
                        AppLog.debug("is no more:" + noMore);
                        showMaterials(this.materialPages.getData());
                    } else {
                        noMore = true;
                        loading = false;
                        showMaterials(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noMore = true;
                    loading = false;
                    showMaterials(null);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not get onCreateOptionsMenu, where the search box is
        // wired.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_material_list, container, false);
        toolbar = rootView.findViewById(R.id.tb_fragment_material_list);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("资料下载");

        recyclerView = rootView.findViewById(R.id.rv_fragment_material_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_fragment_material_list);

        // Both setup calls use the toolbar and views found above, so they must follow the lookups;
        // unlike the list of a user's own materials, nothing is loaded here.
        setupRefresh();
        setupListeners();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.browser, menu);

        final MenuItem action_search = menu.findItem(R.id.action_browser_search);

        SearchView search = null;

        if (null != action_search) {
            search = (SearchView) action_search.getActionView();
        }

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Set by onQueryTextChange and cleared by onQueryTextSubmit, so a search only runs if the text changed since the last
            // one.
            boolean queryChanged = false;

            @Override
            public boolean onQueryTextChange(String newText) {

                queryChanged = true;

                AppLog.debug("query text changed");

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (queryChanged) {

                    queryChanged = false;

                    searchText = query;

                    // With materialPages null, requestPage skips its total-page check, so page 0
                    // of a new search is always sent.
                    noMore = false;

                    if (null != materials) {
                        materials.clear();
                    }

                    materialPages = null;

                    requestPage(0);
                }

                // Returning false lets the SearchView carry out its own default submit handling as
                // well.
                return false;
            }
        });

        search.setSubmitButtonEnabled(true);
        search.setQueryHint("查找");
        search.setIconifiedByDefault(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners stops refresh and scroll callbacks from calling requestPage
        // once the view is gone.
        refreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    //endregion

    //region Show

    private void showMaterials(List<Material> fetched) {

        if (null == materials) {
            materials = new ArrayList<>();
        }

        if (null != fetched) {
            // Refreshed items go in ahead of the existing items, in their own order.
            if (refreshing) {
                materials.addAll(0, fetched);
            } else {
                materials.addAll(fetched);
            }
        }
        // Cleared even when fetched is null, so a failed refresh does not send the next normal
        // page to the top.
        refreshing = false;

        // On the first call the layout manager and adapter are built around materials; on later
        // calls the adapter is only told that paging has ended or to redraw.
        if (null == layoutManager) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new MaterialAdapter(getContext(), materials, itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            if (noMore) {
                adapter.setNoMore(true);
            } else {
                adapter.refresh();
            }
        }
    }

    //endregion

    //region Setup

    private void requestPage(int pageNum) {

        // pageNum counts from 0 and is sent one higher, so requestPage(0) asks for pageNum 1; with
        // a total of 3 pages, requestPage(3) would ask for page 4, so it sets noMore and sends
        // nothing.
        if (null != materialPages && pageNum >= materialPages.getTotalPage()) {
            noMore = true;
            loading = false;
            return;
        }

        if(searchText == null)
            searchText = "";

        HashMap<String, Object> vals = new HashMap<>();
        vals.put("pageNum", pageNum + 1);
        vals.put("searchText", searchText);

        // Set before the task starts so that scroll and refresh callbacks arriving meanwhile
        // return early.
        loading = true;
        startTaskWithParams(1078, "material/getMaterial4UserBySearch", vals);
    }

    private void setupRefresh() {

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // 24 dp converted to pixels for this screen, used as the end offset of the refresh
        // spinner.
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, top);

        itemClickListener = new IntPairListener() {
            @Override
            public void onValuesChanged(int pos, int opt) {
                // A pos equal to materials.size() is the footer row after the last material and is
                // ignored; opt 1 starts a download and any other value goes to the inherited
                // checkEvaluateAllowed.
                if (null != materials && pos != materials.size()) {
                    if (opt == 1) {
                        startDownload(materials.get(pos));
                    } else {
                        checkEvaluateAllowed(materials.get(pos));
                    }
                }
            }
        };
    }

    private void setupListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the back button.
                getActivity().onBackPressed();
            }
        });

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull while a request runs, or after paging has ended, only hides the spinner.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                if (noMore) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // Before the first search reply there is no page to follow, so the pull just hides
                // the spinner.
                if (null == materialPages) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (materialPages.getCurrentPage() >= materialPages.getTotalPage()) {
                        noMore = true;
                        adapter.setNoMore(true);
                        refreshLayout.setRefreshing(false);
                        return;
                    } else {
                        // Set before requestPage so the reply lands at the top; requestPage adds
                        // 1, so a current page of 2 asks for pageNum 3.
                        refreshing = true;
                        requestPage(materialPages.getCurrentPage());
                    }
                }
            }
        };

        scrollListener = new RecyclerView.OnScrollListener() {

            // Written by onScrolled and read when scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                if (null == materials) {
                    return;
                }

                // the footer row sits right after the last material
                boolean end = newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == materials.size();

                // A request is made only when scrolling has stopped with the footer row as the
                // last visible position.
                if (end) {

                    if (loading) {
                        return;
                    }

                    if (noMore) {
                        return;
                    }

                    // When the last reply's current page has reached the total, the adapter is
                    // told the list has ended instead of requesting.
                    if (materialPages.getCurrentPage() >= materialPages.getTotalPage()) {
                        noMore = true;
                        adapter.setNoMore(true);
                        return;
                    }

                    requestPage(materialPages.getCurrentPage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Updated on every scroll callback so that onScrollStateChanged sees the position from the latest
                // movement.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        };

        // Both listeners are removed again in onDestroyView.
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    //endregion
}
