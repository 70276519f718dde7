// Replacement for xUtils' @OnItemClick, written for this project from its callers.
package com.lidroid.xutils.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列表项点击：AdapterView.OnItemClickListener，方法签名 (AdapterView, View, int, long)。
 * InjectUtils 把 value 中每个 id 的控件（布局中没有的 id 跳过）的监听绑定到被注解的方法。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	/** 控件 id 列表 */
	int[] value();
}
