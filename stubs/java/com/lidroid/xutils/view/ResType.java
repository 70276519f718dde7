// Replacement for xUtils' ResType, written for this project from its callers.
package com.lidroid.xutils.view;

/**
 * @ResInject 的资源类型（本项目只用到字符串数组）。
 */
public enum ResType {
	/** 字符串数组 (R.array.x) -> String[] */
	StringArray
}
