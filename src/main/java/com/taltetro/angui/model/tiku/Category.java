package com.taltetro.angui.model.tiku;

/**
 * 目录
 */


public class Category {
	/**
	 * Plain counters; nothing here keeps done at or below total.
	 */
	private int done;
	private int total;
	private int id;
	/**
	 * Type number 1 to 7 as used by ClassifiedModels.fillCategories; other values are never picked
	 * there.
	 */
	private int type;
	private String remark;
	private String name;
	
	

	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * @return the done
	 */
	public int getDone() {
		return done;
	}

	/**
	 * @param done
	 *            the done to set
	 */
	public void setDone(int done) {
		this.done = done;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param value
	 *            the type to set
	 */
	public void setType(int value) {
		this.type = value;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}



}
