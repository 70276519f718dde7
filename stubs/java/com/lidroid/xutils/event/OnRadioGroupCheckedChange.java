// Replacement for xUtils' @OnRadioGroupCheckedChange, written for this project from its callers.
package com.lidroid.xutils.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 单选组选中变化：RadioGroup.OnCheckedChangeListener，方法签名 (RadioGroup, int)。
 * InjectUtils 把 value 中每个 id 的控件（布局中没有的 id 跳过）的监听绑定到被注解的方法。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {
	/** 控件 id 列表 */
	int[] value();
}
