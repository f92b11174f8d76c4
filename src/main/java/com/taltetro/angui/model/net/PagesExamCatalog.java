/*
 * Wraps one page of ExamCatalog items with the current page, the total pages, the items per page
 * and the total items, set and read without any checks.
 */
package com.taltetro.angui.model.net;

import java.util.List;

/**
 * 我的考试
 */

public class PagesExamCatalog {
    private int currentPage;
    private int totalPage;
    private int itemCountInPage;
    /**
     * totalItem and the data list's size are independent values. On a last page holding 3 of 23
     * items at 10 per page, the list has 3 entries while totalItem stays 23.
     */
    private int totalItem;
    private List<ExamCatalog> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<ExamCatalog> getData() {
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

    public void setData(List<ExamCatalog> data) {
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
