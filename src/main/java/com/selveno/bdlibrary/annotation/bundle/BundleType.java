package com.selveno.bdlibrary.annotation.bundle;

/**
 * Kind of the Intent extra a {@link BundleValue} field is filled from.
 */
public enum BundleType {
	/** getStringExtra */
	STRING,
	/** getIntExtra, keeping the field's own value as the default */
	INTEGER,
	/** getBooleanExtra, keeping the field's own value as the default */
	BOOLEAN,
	/** getSerializableExtra */
	SERIALIZABLE
}
