// Replacement for xUtils' @ViewInject, written for this project from its callers.
package com.lidroid.xutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入控件：InjectUtils 以 root.findViewById(value) 的结果填充该字段。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** 控件 id (R.id.x) */
	int value();
}
