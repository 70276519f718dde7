/*
 * Serializable shake result. Type is the only settable field, and setting it to 3 turns the result
 * into a no-prize one.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 摇一摇抽中的结果：type 3 为未抽中
 */
public class Shake implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 对象 id */
	private String shakeId;
	/** 类型 */
	private int type;
	/** 名称 */
	private String name;
	/** 图片 */
	private String image;

	public String getShakeId() {
		return shakeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
