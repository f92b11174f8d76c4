/*
 * Wraps one page of Material items along with its paging counters: the current page, the total
 * pages, the items per page and the total items, each through a plain accessor.
 */
package com.taltetro.angui.model.net;

import java.util.List;

/**
 * 资源数据
 */
public class PagesMaterial {
    private int currentPage;
    private int totalPage;
    private int itemCountInPage;
    private int totalItem;
    /**
     * Null until setData is called, and its size is not checked against itemCountInPage, so a
     * caller looping over it has to handle null.
     */
    private List<Material> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Material> getData() {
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

    public void setData(List<Material> data) {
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
