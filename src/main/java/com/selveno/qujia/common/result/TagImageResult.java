/*
 * Response holding one page of images for a tag plus the total count across pages, both exposed
 * read-only through getters.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.FoundImage;

import java.util.List;

/**
 * 标签对应的图片墙
 */
public class TagImageResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 图片 */
	private List<FoundImage> list;

	public int getTotal() {
		return total;
	}

	public List<FoundImage> getList() {
		return list;
	}
}
