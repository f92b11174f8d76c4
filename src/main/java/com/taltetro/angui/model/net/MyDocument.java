/*
 * Holds one document record with a string id, a link, a date and a description, each through a
 * plain getter and setter; extending BaseModel lets it be passed wherever that base type is
 * expected.
 */
package com.taltetro.angui.model.net;

import com.taltetro.mystudiolib.httpbase.BaseModel;

/**
 * 网络备课草稿
 */
public class MyDocument extends BaseModel{
	String id;
	String link;
	String date;
	String descripe;
	public String getDate() {
		return date;
	}
	public String getDescripe() {
		return descripe;
	}
	public String getId() {
		return id;
	}
	public String getLink() {
		return link;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDescripe(String descripe) {
		this.descripe = descripe;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
