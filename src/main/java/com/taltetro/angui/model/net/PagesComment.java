/*
 * Wraps one page of Comment items with its paging counters: the current page, the total pages, the
 * items per page and the total items, each through a plain getter and setter.
 */
package com.taltetro.angui.model.net;

import java.util.List;

public class PagesComment {

    private int currentPage;
    private int totalPage;
    private int itemCountInPage;
    private int totalItem;
    /**
     * getData hands back this same list object, so changes a caller makes to it show up here; it
     * stays null until setData runs.
     */
    private List<Comment> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Comment> getData() {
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

    public void setData(List<Comment> data) {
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
