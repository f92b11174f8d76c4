/*
 * Wraps one page of NetDb items with the current page, the total pages, the page size and the
 * total item count, all through plain accessors.
 */
package com.taltetro.angui.model.net;

import java.util.List;

public class PagesNetDb {
	private int currentPage;
	private int totalPage;
	private int itemCountInPage;
	private int totalItem;
	/**
	 * getData returns this same list reference, so edits made through it change the page object
	 * too.
	 */
	private List<NetDb> data;
	public int getCurrentPage() {
		return currentPage;
	}
	public List<NetDb> getData() {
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
	public void setData(List<NetDb> data) {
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
