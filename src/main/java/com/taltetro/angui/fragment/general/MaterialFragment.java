/*
 * Shows a paged list of materials requested from material/material4user with request code 1074.
 * loadPage sends a request, onTaskComplete parses the reply into pagesMaterial and hands its data
 * to showMaterials, which merges it into the materials list and builds or updates the adapter. The
 * flags loading, noMore and refreshing are shared by the pull-to-refresh listener, the scroll
 * listener and the reply handler: loading blocks a second request while one is pending, noMore
 * stops further paging, and refreshing makes the next page go to the top of the list. Item taps go
 * to startDownload or checkEvaluateAllowed from the base class.
 */
package com.taltetro.angui.fragment.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.taltetro.angui.ui.DbAddActivity;
import com.taltetro.angui.ui.MaterialAddActivity;
import com.taltetro.angui.ui.MaterialList4Search;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialFragment extends PubMaterialFragment {
    private View rootView;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Holds the last parsed reply; its current and total page counts decide which page is asked
     * for next, and it stays null until the first reply parses.
     */
    PagesMaterial pagesMaterial;
    /**
     * Passed to the adapter when the adapter is built; later pages are added to this same list
     * object rather than to a new one.
     */
    ArrayList<Material> materials;
    LinearLayoutManager layoutManager;
    MaterialAdapter adapter;
    ImageView searchButton;
    IntPairListener itemClickListener;
    /**
     * True from sending a request until its reply is handled; the refresh and scroll listeners
     * return early while it is set.
     */
    boolean loading = false;
    /**
     * Set by a -1 result, a page under 10 items, an unparsable reply, or reaching the total page
     * count; once set, no further page is requested.
     */
    boolean noMore = false;
    /**
     * Set by a pull just before its request; showMaterials reads it to choose prepend or append
     * and then clears it.
     */
    boolean refreshing = false;

    public MaterialFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_material, container, false);

        toolbar = rootView.findViewById(R.id.tb_fragment_material);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("资料下载");

        fab = rootView.findViewById(R.id.fab_fragment_material);
        recyclerView = rootView.findViewById(R.id.rv_fragment_material);
        swipeRefresh = rootView.findViewById(R.id.sr_fragment_material);

        searchButton = rootView.findViewById(R.id.iv_fragment_material);

        initRefresh();
        initListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the two registrations made in initListeners, so neither listener stays attached
        // to the old views.
        swipeRefresh.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Also called with null after a failed or final reply, so the adapter is still created on the
     * first call, or marked finished or refreshed on later ones.
     */
    private void showMaterials(List<Material> materialList) {
        if (materials == null) {
            materials = new ArrayList<>();
        }
        if (materialList != null) {
            // A refresh page goes to the head of the list in its own order.
            if (refreshing) {
                // 下拉刷新得到的数据插到列表最前面
                materials.addAll(0, materialList);
            } else {
                materials.addAll(materialList);
            }
        }
        // Cleared on every call, including null input, so a failed refresh does not leave the next
        // scrolled page being prepended.
        refreshing = false;
        // layoutManager also marks whether the adapter exists; on this first call noMore is not
        // passed to the adapter.
        if (layoutManager == null) {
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

    /**
     * pageNum is zero-based and sent as pageNum + 1; after a reply whose current page is 2, the
     * listeners call loadPage(2), which sends pageNum 3.
     */
    private void loadPage(int pageNum) {
        // Before the first reply pagesMaterial is null, so page 0 is requested without a bound
        // check; for example, with 3 pages in total, loadPage(3) returns here and sets noMore.
        if (null != pagesMaterial && pageNum >= pagesMaterial.getTotalPage()) {
            noMore = true;
            loading = false;
            return;
        }
        loading = true;
        HashMap<String, Object> data = new HashMap<>();
        data.put("pageNum", pageNum + 1);
        // The code 1074 is what onTaskComplete matches to handle this reply.
        startTaskWithParams(1074, "material/material4user", data);
    }

    private void initRefresh() {
        // 设置下拉进度的背景颜色，默认就是白色的
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // 设置下拉进度的主题颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light
                , android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // The end offset is 24 dp converted to pixels, so at a density of 2 the spinner comes to
        // rest 48 pixels from the top.
        swipeRefresh.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()) );
        // first is an item position and second picks the action: 1 calls startDownload, any other
        // value calls checkEvaluateAllowed. It is built before loadPage(0) so it exists when
        // showMaterials hands it to the adapter.
        itemClickListener = new IntPairListener() {
            @Override
            public void onValuesChanged(int first, int second) {
                // A position equal to the list size is one past the last item and is ignored.
                if (materials != null && first != materials.size()) {
                    if (second == 1) {
                        startDownload(materials.get(first));
                    } else {
                        checkEvaluateAllowed(materials.get(first));
                    }
                }
            }
        };

        // Loading starts here, while the view is being created.
        loadPage(0);
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // A pull fetches the page after the current one, not page one, and sets refreshing so that
        // page is placed at the top.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is pending the spinner is stopped at once, so a pull cannot
                // start a second request.
                if (loading) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                if (!noMore) {
                    // For example, with current page 3 of 3 there is nothing left, so the footer
                    // switches to its end state instead of loading.
                    if (pagesMaterial.getCurrentPage() >= pagesMaterial.getTotalPage()) {
                        noMore = true;
                        adapter.setNoMore(true);
                        swipeRefresh.setRefreshing(false);
                    } else {
                        refreshing = true;
                        loadPage(pagesMaterial.getCurrentPage());
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        };
        // lastVisible is taken from the latest onScrolled call, because onScrollStateChanged only
        // reports the new state.
        scrollListener = new RecyclerView.OnScrollListener() {
            int lastVisible;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (materials == null) return;

                // lastVisible is the last visible position. When it equals the item count, the
                // footer row is on screen, so reaching the bottom while idle triggers the next
                // page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible == materials.size()) {
                    if (loading) {
                        return;
                    }
                    if (!noMore) {
                        if (pagesMaterial.getCurrentPage() >= pagesMaterial.getTotalPage()) {
                            noMore = true;
                            adapter.setNoMore(true);
                        } else {
                            loadPage(pagesMaterial.getCurrentPage());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisible = layoutManager.findLastVisibleItemPosition();
            }
        };

        swipeRefresh.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), DbAddActivity.class);
                startActivityByClass(MaterialAddActivity.class);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityByClass(MaterialList4Search.class);
            }
        });
    }

    /**
     * Handles only request code 1074. A result code of -1, a reply that parses to null, or an
     * exception while parsing all end paging and still call showMaterials(null).
     */
    @Override
    public void onTaskComplete(int code, HttpResponse result) {
        super.onTaskComplete(code, result);
        if (code == 1074) {
            // Only the spinner is stopped here; refreshing stays set until showMaterials clears
            // it.
            if (refreshing) {
                swipeRefresh.setRefreshing(false);
            }
            if (Integer.parseInt(result.getCode()) == -1) {
                noMore = true;
                loading = false;
                showMaterials(null);
            } else {
                try {
                    PagesMaterial pagesMaterial1 = result.getObject(PagesMaterial.class);
                    if (null != pagesMaterial1) {
                        loading = false;
                        pagesMaterial = pagesMaterial1;
                        // A page of fewer than 10 items is taken as the last one, so 7 items set
                        // noMore while exactly 10 leave another request possible.
                        if (pagesMaterial.getData().size() < 10) {
                            noMore = true;
                        }
                        AppLog.debug("is no more:" + noMore);
                        showMaterials(pagesMaterial.getData());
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
}
