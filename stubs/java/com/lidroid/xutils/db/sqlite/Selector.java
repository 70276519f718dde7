// Replacement for xUtils' Selector, written for this project from its callers.
package com.lidroid.xutils.db.sqlite;

/**
 * 查询条件：实体类（表）和排序列，交给 DbUtils.findAll。
 */
public class Selector {

	private final Class<?> entityType;
	private String orderColumn;
	private boolean orderDesc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	/**
	 * 查询实体类对应的表
	 */
	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * 按 column 排序，desc 为 true 时降序
	 */
	public Selector orderBy(String column, boolean desc) {
		this.orderColumn = column;
		this.orderDesc = desc;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** 排序列，未设置时为 null */
	public String getOrderColumn() {
		return orderColumn;
	}

	public boolean isOrderDesc() {
		return orderDesc;
	}
}
