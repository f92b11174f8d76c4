/*
 * A RecyclerView that shows a separate view only while its adapter has no items. An observer on
 * the current adapter and both setters call updateEmptyView, which sets the empty view visible at
 * zero items and gone otherwise.
 */
package com.taltetro.lfilepickerlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Only onChanged is overridden, so the empty view refreshes on a full data-set change but not
     * on ranged item notifications.
     */
    RecyclerView.AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateEmptyView() {
        // Nothing happens until both an empty view and an adapter are set.
        if (emptyView == null || getAdapter() == null)
            return;
        int count = getAdapter().getItemCount();
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        // Unregister from the old adapter first so its later changes no longer toggle this view's
        // empty state.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
    }

    public void setmEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
