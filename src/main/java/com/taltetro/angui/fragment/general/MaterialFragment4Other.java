/*
 * Shows the materials of a given user in a paged list, requested from material/getAllOtherMaterial
 * with request code 1081 and that user's id. The paging flow matches MaterialFragment: loadPage
 * sends a request, onTaskComplete parses the reply into pagesMaterial and hands its data to
 * showMaterials, and the loading, noMore and refreshing flags coordinate the pull-to-refresh and
 * scroll listeners with the reply handler. setUser must be called before onStart, because the
 * first page is requested from onStart rather than while the view is built, and loadPage reads the
 * user's id. initialLoaded limits that automatic first request to the first onStart.
 */
package com.taltetro.angui.fragment.general;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.pub.PubMaterialFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialFragment4Other extends PubMaterialFragment {
    private View rootView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RecyclerView.OnScrollListener scrollListener;
    PagesMaterial pagesMaterial;
    ArrayList<Material> materials;
    LinearLayoutManager layoutManager;
    MaterialAdapter adapter;
    IntPairListener itemClickListener;
    boolean loading = false;
    boolean noMore = false;
    boolean refreshing = false;
    /**
     * Set on the first onStart, so later onStart calls do not request page 0 again and duplicate
     * the list.
     */
    boolean initialLoaded = false;
    /**
     * Whose materials are listed; set through setUser and read on every loadPage call.
     */
    User user;

    public MaterialFragment4Other() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is applied during creation.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Does not reload anything; the id is read only when the next request is built.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_material_list, container, false);

        toolbar = rootView.findViewById(R.id.tb_fragment_material_list);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("他的资料");

        recyclerView = rootView.findViewById(R.id.rv_fragment_material_list);
        swipeRefresh = rootView.findViewById(R.id.sr_fragment_material_list);

        initRefresh();
        initListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        swipeRefresh.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Same merge as in MaterialFragment: a refresh page is prepended in its own order, other pages
     * are appended, and the adapter is created on the first call even with no data.
     */
    private void showMaterials(List<Material> materialList) {
        if (materials == null) {
            materials = new ArrayList<>();
        }
        if (materialList != null) {
            if (refreshing) {
                // 下拉刷新得到的数据插到列表最前面
                materials.addAll(0, materialList);
            } else {
                materials.addAll(materialList);
            }
        }
        // Cleared even when the reply had no data, so one failed refresh does not make the next
        // scrolled page go to the top.
        refreshing = false;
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
     * pageNum is zero-based and sent as pageNum + 1 together with the user's id; for a reply
     * reporting current page 1 of 4 the listeners call loadPage(1), which sends pageNum 2.
     */
    private void loadPage(int pageNum) {
        // Returns without a request once pageNum reaches the total page count, for example
        // loadPage(4) with 4 pages in total.
        if (null != pagesMaterial && pageNum >= pagesMaterial.getTotalPage()) {
            noMore = true;
            loading = false;
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("pageNum", pageNum + 1);
        data.put("userId", user.getId());
        loading = true;
        // onTaskComplete handles only replies tagged with 1081.
        startTaskWithParams(1081, "material/getAllOtherMaterial", data);
    }

    private void initRefresh() {
        // 设置下拉进度的背景颜色，默认就是白色的
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // 设置下拉进度的主题颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light
                , android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // The spinner rests 24 dp below the top, which is 72 pixels at a density of 3.
        swipeRefresh.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()) );
        // Only the item listener is built here; no page is loaded until onStart. A position equal
        // to materials.size() is one past the last item and does nothing, second == 1 calls
        // startDownload and other values call checkEvaluateAllowed.
        itemClickListener = new IntPairListener() {
            @Override
            public void onValuesChanged(int first, int second) {
                if (materials != null && first != materials.size()) {
                    if (second == 1) {
                        startDownload(materials.get(first));
                    } else {
                        checkEvaluateAllowed(materials.get(first));
                    }
                }
            }
        };
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pending request wins: the spinner stops and no second request is sent.
                if (loading) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                if (!noMore) {
                    // Unlike MaterialFragment, this guards against a pull before the first page
                    // has arrived, since loading starts later, in onStart.
                    if (pagesMaterial == null) {
                        swipeRefresh.setRefreshing(false);
                        return;
                    }
                    if (pagesMaterial.getCurrentPage() >= pagesMaterial.getTotalPage()) {
                        noMore = true;
                        adapter.setNoMore(true);
                        swipeRefresh.setRefreshing(false);
                    } else {
                        // A pull loads the next page, not the first, and refreshing makes
                        // showMaterials put it ahead of the items already shown.
                        refreshing = true;
                        loadPage(pagesMaterial.getCurrentPage());
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        };
        // Requests the next page when scrolling stops with the position one past the last item
        // visible.
        scrollListener = new RecyclerView.OnScrollListener() {
            int lastVisible;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (materials == null) return;

                // lastVisible equals materials.size() when the row after the last item is on
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible == materials.size()) {
                    if (loading) {
                        return;
                    }
                    if (!noMore) {
                        // The bound is checked against the last reply first, so the footer
                        // switches to its end state without sending a request.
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
    }

    @Override
    public void onStart() {
        super.onStart();
        // 第一次显示时才加载第一页
        if (!initialLoaded) {
            // Set before the request, so a repeated onStart while the first page is loading does
            // not send it again.
            initialLoaded = true;
            loadPage(0);
        }
    }

    /**
     * Handles code 1081 as MaterialFragment handles 1074: a -1 result, a null parse result or an
     * exception ends paging, and showMaterials(null) still builds or updates the adapter.
     */
    @Override
    public void onTaskComplete(int code, HttpResponse result) {
        super.onTaskComplete(code, result);
        if (code == 1081) {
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
                        // A page under 10 items marks the last one; 10 items leave noMore false,
                        // so scrolling to the end may request another page.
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
