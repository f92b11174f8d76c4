/*
 * Wraps one page of Article items together with paging counters: the current page, the total
 * pages, the items per page and the total items, all set and read through plain accessors.
 */
package com.taltetro.angui.model.net;

import java.util.List;

/**
 * 资源文章
 */
public class PagesArticle {
    /**
     * No code relates these counters. totalPage is never derived here, so with totalItem 45 and
     * itemCountInPage 10, the value 5 is present only if the source supplied it.
     */
    private int currentPage;
    private int totalPage;
    private int itemCountInPage;
    private int totalItem;
    private List<Article> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Article> getData() {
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

    public void setData(List<Article> data) {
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
