// Replacement for xUtils' WhereBuilder, written for this project from its callers.
package com.lidroid.xutils.db.sqlite;

/**
 * 一个条件 "列 运算符 值"，值作为 SQL 参数绑定。
 */
public class WhereBuilder {

	private final String column;
	private final String op;
	private final Object value;

	private WhereBuilder(String column, String op, Object value) {
		this.column = column;
		this.op = op;
		this.value = value;
	}

	/**
	 * 条件 column op value，op 为 =、!=、&lt;&gt;、&lt;、&gt;、&lt;=、&gt;= 或 LIKE
	 */
	public static WhereBuilder b(String column, String op, Object value) {
		String o = op.trim().toUpperCase();
		if (!(o.equals("=") || o.equals("!=") || o.equals("<>") || o.equals("<")
				|| o.equals(">") || o.equals("<=") || o.equals(">=") || o.equals("LIKE"))) {
			// IN and BETWEEN throw here; xUtils accepts them.
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		return new WhereBuilder(column, o, value);
	}

	public String getColumn() {
		return column;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}
