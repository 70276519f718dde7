// Replacement for xUtils' DbException, written for this project from its callers.
package com.lidroid.xutils.exception;

/**
 * DbUtils 的数据库操作失败（SQL 错误、实体映射错误）。
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException() {
		super();
	}

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}

	public DbException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
