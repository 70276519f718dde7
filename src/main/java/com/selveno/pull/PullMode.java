package com.selveno.pull;

/**
 * Which pulls a {@link PullRefreshLayout} answers.
 */
public enum PullMode {
	/** no pulling */
	DISABLED,
	/** pull down to refresh only */
	PULL_DOWN,
	/** pull up (at the end of the content) to load more only */
	PULL_UP,
	/** both */
	ALL;

	/**
	 * ALL answers both checks and DISABLED neither.
	 */
	boolean canPullDown() {
		return this == PULL_DOWN || this == ALL;
	}

	boolean canPullUp() {
		return this == PULL_UP || this == ALL;
	}
}
