/*
 * Wraps one page of Exam items with the current page, the total pages, the page size and the total
 * item count, all through plain accessors.
 */
package com.taltetro.angui.model.net;

import java.util.List;

public class PagesExam {
	/**
	 * Stored as given; whether counting starts at 0 or 1 is not fixed here, so callers have to
	 * match the source.
	 */
	private int currentPage;
	private int totalPage;
	private int itemCountInPage;
	private int totalItem;
	private List<Exam> data;
	public int getCurrentPage() {
		return currentPage;
	}
	public List<Exam> getData() {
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
	public void setData(List<Exam> data) {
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
