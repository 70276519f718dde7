/*
 * Serializable, read-only pair of a product id and its picture, as listed under a special.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 专题里推荐的商品
 */
public class Recommend implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 商品 id */
	private String productid;
	/** 商品图片 */
	private String image;

	public String getProductid() {
		return productid;
	}

	public String getImage() {
		return image;
	}
}
