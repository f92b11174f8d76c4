/*
 * Describes one local resource library entry, which is both a BaseModel and Java-serializable. It
 * holds strings for id, name, content, description, version, date, share code, a res path, pwd,
 * isactive and textlink, plus int netId and shareFlag. Besides the plain accessors, fetchSrcName
 * derives a file name from res.
 */
package com.taltetro.angui.model.net;

import com.taltetro.mystudiolib.httpbase.BaseModel;

import java.io.File;
import java.io.Serializable;

/**
 * 本地资源库
 */
public class LocalDb extends BaseModel implements Serializable{

	/**
	 * Fixed version id for Java serialization; it has to change when a field change makes older
	 * serialized copies incompatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private String discription;
	private String version;
	private String date;
	private int netId;
	private int shareFlag;
	private String shareCode;
	private String res;
	private String pwd;
	private String isactive;
	private String textlink;
	public String getContent() {
		return content;
	}
	public String getDate() {
		return date;
	}
	public String getDiscription() {
		return discription;
	}

	public String getId() {
		return id;
	}
	public String getIsactive() {
		return isactive;
	}
	public String getName() {
		return name;
	}
	public int getNetId() {
		return netId;
	}

	public String getPwd() {
		return pwd;
	}
	public String getRes() {
		return res;
	}
	public String getShareCode() {
		return shareCode;
	}
	public int getShareFlag() {
		return shareFlag;
	}
	public String getTextlink() {
		return textlink;
	}
	public String getVersion() {
		return version;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDiscription(String discription) {
		this.discription = discription;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsactive(String isactive) {
		this.isactive = isactive;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNetId(int netId) {
		this.netId = netId;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}
	public void setShareFlag(int shareFlag) {
		this.shareFlag = shareFlag;
	}
	public void setTextlink(String textlink) {
		this.textlink = textlink;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Takes the text after the last File.separatorChar in res. With '/' as the separator,
	 * "dbs/math/unit1.db" gives "unit1.db". With no separator, lastIndexOf returns -1 and
	 * substring(0) returns res whole. A trailing separator gives an empty string, and a null res
	 * throws NullPointerException.
	 */
	public String fetchSrcName(){
		return res.substring(res.lastIndexOf(File.separatorChar)+1);
	}
}
