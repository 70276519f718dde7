/*
 * Serializable image record. Its constructors cover local picks, and server images fill the other
 * two fields.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 图片：本地选中的图片（type、path），或服务器返回的图片（image、imageName）
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 类型：0 为“添加”占位，1 为选中的图片 */
	private int type;
	/** 本地文件路径 */
	private String path;
	/** 图片地址 */
	private String image;
	/** 图片名称 */
	private String imageName;

	public ImageInfo() {
	}

	/**
	 * For example, new ImageInfo(0, null) gives the add placeholder and new ImageInfo(1, path)
	 * gives a chosen picture; image and imageName stay null in both cases.
	 */
	public ImageInfo(int type, String path) {
		this.type = type;
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	public String getImageName() {
		return imageName;
	}
}
