/*
 * Wraps one page of SearchItem results with its paging counters: the current page, the total
 * pages, the items per page and the total items, each with a plain getter and setter.
 */
package com.taltetro.angui.model.net;

import java.util.List;

public class PagesSearchItem {
    private int currentPage;
    /**
     * Nothing here derives this value. For 45 items at 10 per page, a caller expecting 5 depends
     * on the source having sent 5.
     */
    private int totalPage;
    private int itemCountInPage;
    private int totalItem;
    private List<SearchItem> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<SearchItem> getData() {
        return data;
    }

    public int getItemCountInPage() {
        return itemCountInPage;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setData(List<SearchItem> data) {
        this.data = data;
    }

    public void setItemCountInPage(int itemCountInPage) {
        this.itemCountInPage = itemCountInPage;
    }

    public void setTotalItem(int totalItem) {
        this.totalItem = totalItem;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
