/*
 * Shows a paged list of the materials belonging to UserSession.userId and lets items in it be
 * deleted. Page 0 is requested while the view is built, and later pages come from the scroll
 * listener at the footer row or from swipe-to-refresh, which inserts its page at the top. List
 * replies use id 1080 and share the loading, noMore and refreshing flags that gate every request.
 * Deletes form a queue in pendingDeletes: only its head is sent, and each 1079 reply or error
 * drops the head and sends the next one.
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
import com.taltetro.angui.adapter.MaterialStatusAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Material;
import com.taltetro.angui.model.net.PagesMaterial;
import com.taltetro.angui.pub.PubMaterialFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialFragment4User extends PubMaterialFragment {

    private View rootView;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Last page reply received, null until the first one; its current and total page counts decide
     * the next request.
     */
    PagesMaterial materialPages;
    /**
     * Created on the first showMaterials call and then only appended to or reduced by successful
     * deletes.
     */
    ArrayList<Material> materials;
    LinearLayoutManager layoutManager;
    MaterialStatusAdapter adapter;

    IntPairListener itemClickListener;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    RecyclerView.OnScrollListener scrollListener;

    /**
     * True from requestPage until a 1080 reply is handled; refresh and scroll callbacks return
     * early while it is set.
     */
    boolean loading = false;
    /**
     * Once true, no further pages are requested for the life of this fragment.
     */
    boolean noMore = false;
    /**
     * Set by a pull-to-refresh so that showMaterials inserts the next reply at index 0.
     */
    boolean refreshing = false;

    //region Lifecycle

    @Override
    public void onTaskComplete(final int msgId, HttpResponse response) {
        super.onTaskComplete(msgId, response);
        if (msgId == 1079) {
            // A code of 0 is the only one treated as a successful delete.
            if (Integer.parseInt(response.getCode()) == 0) {

                // downloadMaterial holds the item of the delete request in flight. It is removed
                // from the list only on a 0 code, then cleared.
                if (null != downloadMaterial) {
                    materials.remove(downloadMaterial);
                    downloadMaterial = null;
                    adapter.refresh();
                }

                showToast("删除成功");
            } else {

                showToast("删除失败，请重试");

            }
            // The head of pendingDeletes is the request just answered, so it is dropped whatever
            // the code and the new head, if any, is sent; with three deletes queued, each reply
            // sends the next until the queue is empty.
            if (!pendingDeletes.isEmpty()) {
                pendingDeletes.remove(0);
            }
            if (!pendingDeletes.isEmpty()) {
                sendDelete(pendingDeletes.get(0));
            }
        } else if (msgId == 1080) {
            // List replies are handled as in the search list: a code of -1, a null body or a parse
            // failure set noMore and show the list unchanged.
            if (refreshing)
                refreshLayout.setRefreshing(false);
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
                        // A page with fewer than 10 items is taken as the last; 9 items set
                        // noMore, 10 leave paging open.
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
        // Needed for the fragment to take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_material_list, container, false);
        toolbar = rootView.findViewById(R.id.tb_fragment_material_list);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("我的资料");

        recyclerView = rootView.findViewById(R.id.rv_fragment_material_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_fragment_material_list);

        // setupRefresh also starts the first page request, so it must run after recyclerView and
        // refreshLayout are found.
        setupRefresh();
        setupListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners keeps refresh and scroll callbacks from firing after the view
        // is gone.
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
            // Refreshed items go in at the top, in their own order.
            if (refreshing) {
                materials.addAll(0, fetched);
            } else {
                materials.addAll(fetched);
            }
        }
        // Cleared even when fetched is null, so a failed refresh does not send the next normal
        // page to the top.
        refreshing = false;

        // The first call builds the layout manager and the adapter around materials; later calls
        // only signal the end of paging or a redraw.
        if (null == layoutManager) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new MaterialStatusAdapter(getContext(), materials, itemClickListener);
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

        // pageNum counts from 0 and is sent one higher; with 3 total pages, requestPage(3) would
        // ask for page 4, so it sets noMore and sends nothing.
        if (null != materialPages && pageNum >= materialPages.getTotalPage()) {
            noMore = true;
            loading = false;
            return;
        }

        HashMap<String, Object> vals = new HashMap<>();
        vals.put("pageNum", pageNum + 1);
        // The list is chosen by the session's user id rather than by a search text.
        vals.put("userId", UserSession.userId);

        loading = true;
        startTaskWithParams(1080, "material/getAllUserMaterial", vals);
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
                // A pos equal to materials.size() is the footer row and is ignored; opt 2 is the
                // only action handled, and it queues a delete.
                if (null != materials && pos != materials.size()) {
                    if (opt == 2) {
                        deleteMaterial(materials.get(pos));
                    }
                }
            }
        };

        // The first load starts here, so setupRefresh has to run after recyclerView and
        // refreshLayout are bound in onCreateView.
        requestPage(0);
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

                if (null == materialPages) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // When the last reply's current page has reached the total, the end of the
                    // list is marked instead of requesting.
                    if (materialPages.getCurrentPage() >= materialPages.getTotalPage()) {
                        noMore = true;
                        adapter.setNoMore(true);
                        refreshLayout.setRefreshing(false);
                        return;
                    } else {
                        // Set before requestPage so the reply goes to the top; requestPage adds 1,
                        // so a current page of 2 asks for pageNum 3.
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

                // Refreshed on every scroll so the check in onScrollStateChanged uses the position
                // after the latest movement.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    //endregion

    //region Delete

    private final ArrayList<Material> pendingDeletes = new ArrayList<>();

    @Override
    public void onTaskError(int msgId) {
        super.onTaskError(msgId);
        // A failed delete leaves the queue, so the next one is still sent.
        if (msgId == 1079) {
            showToast("删除失败，请重试");
            if (!pendingDeletes.isEmpty()) {
                pendingDeletes.remove(0);
            }
            if (!pendingDeletes.isEmpty()) {
                sendDelete(pendingDeletes.get(0));
            }
        }
    }

    private void deleteMaterial(Material material) {
        // Deletes are sent one at a time, so each reply belongs to the item in downloadMaterial.
        pendingDeletes.add(material);
        // A size of 1 after adding means the queue was empty, so this item is sent at once;
        // otherwise it waits until the replies for the items ahead of it are handled.
        if (pendingDeletes.size() == 1) {
            sendDelete(material);
        }
    }

    private void sendDelete(Material material) {
        // Recorded so that a successful reply in onTaskComplete removes this exact item from
        // materials.
        downloadMaterial = material;
        HashMap<String, Object> vals = new HashMap<>();
        vals.put("id", material.getId());
        startTaskWithParams(1079, "material/delMaterialById", vals);
    }

    //endregion
}
