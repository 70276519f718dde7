// Replacement for xUtils' @OnCompoundButtonCheckedChange, written for this project from its callers.
package com.lidroid.xutils.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 复选框选中变化：CompoundButton.OnCheckedChangeListener，方法签名 (CompoundButton, boolean)。
 * InjectUtils 把 value 中每个 id 的控件（布局中没有的 id 跳过）的监听绑定到被注解的方法。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnCompoundButtonCheckedChange {
	/** 控件 id 列表 */
	int[] value();
}
