/*
 * Mutable holder for one news item. NewsAdapter shows title, content, created and the picture at
 * picurl, while NewsMainAdapter shows title and created.
 */
package com.selnefen.lvbb.model;

public class NewsModel {

	private String id;
	private String title;
	private String content;
	/**
	 * created is shown as given, with no date formatting.
	 */
	private String created;
	/**
	 * picurl goes unchanged to SyncLoadImgHandler in NewsAdapter as the image address.
	 */
	private String picurl;
	private String linkurl;
	private String type;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	public void setType(String type) {
		this.type = type;
	}
}
