// Replacement for xUtils' @ResInject, written for this project from its callers.
package com.lidroid.xutils.annotation;

import com.lidroid.xutils.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入资源：InjectUtils 把资源 id（类型为 type）载入该字段。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResInject {
	/** 资源 id */
	int id();

	/** 资源类型 */
	ResType type();
}
