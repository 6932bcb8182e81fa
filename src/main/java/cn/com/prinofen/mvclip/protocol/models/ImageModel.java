/*
 * Holds an image entry: an id and three picture strings in big, middle and small sizes. fastjson
 * fills it through setters whose JSON keys equal the field names, and the getters return the
 * stored values unchanged.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class ImageModel extends BaseSeaMonsterModel {
	
	/**
	 * Stays 0 when the JSON has no "id" key.
	 */
	private int id;
	private String picture_big;
	private String picture_middle;
	private String picture_small;

	public int getId() {
		return id;
	}

	public String getPicture_big() {
		return picture_big;
	}

	public String getPicture_middle() {
		return picture_middle;
	}

	public String getPicture_small() {
		return picture_small;
	}

	@JSONField(name = "id")
	public void setId(int id) {
		this.id = id;
	}

	@JSONField(name = "picture_big")
	public void setPicture_big(String picture_big) {
		this.picture_big = picture_big;
	}

	@JSONField(name = "picture_middle")
	public void setPicture_middle(String picture_middle) {
		this.picture_middle = picture_middle;
	}

	@JSONField(name = "picture_small")
	public void setPicture_small(String picture_small) {
		this.picture_small = picture_small;
	}

}
