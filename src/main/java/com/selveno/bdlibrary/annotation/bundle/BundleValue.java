package com.selveno.bdlibrary.annotation.bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a screen that is filled from the starting Intent's extras. The extra is looked up
 * by {@link #name()}, or by the field's own name when no name is given, and read as {@link #type()}.
 * A missing extra leaves the field's initial value as it is.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BundleValue {
	/** Extra key; empty means the field name. */
	String name() default "";

	/** How the extra is read. */
	BundleType type();
}
