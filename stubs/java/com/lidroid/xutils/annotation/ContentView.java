// Replacement for xUtils' @ContentView, written for this project from its callers.
package com.lidroid.xutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面的布局：InjectUtils.inject(Activity) 用 value 调用 setContentView。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
	/** 布局 id (R.layout.x) */
	int value();
}
