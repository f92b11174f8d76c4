/*
 * Wraps one page of Anguidb results with the current page number, the total page count, the page
 * size and the total item count. Because it implements Serializable, writing it out also writes
 * the data list. That succeeds only if the list and its elements are serializable as well.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;
import java.util.List;

public class PagesAnguiDb implements Serializable{

    private static final long serialVersionUID = 1L;
    private int currentPage;
    private int totalPage;
    private int itemCountInPage;
    private int totalItem;
    /**
     * Null until setData is called; nothing here compares its size with itemCountInPage.
     */
    private List<Anguidb> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Anguidb> getData() {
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

    public void setData(List<Anguidb> data) {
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
