package com.selveno.pull;

/**
 * What a {@link RefreshStateLayout} shows in place of its content.
 */
public enum RefreshState {
	/** the content itself */
	NORMAL,
	/** a spinner: the first page is being loaded */
	LOADING,
	/** nothing to show */
	EMPTY,
	/** loading failed (network); tapping it retries in a PullRefreshLayout */
	FAIL,
	/** the server answered with an error; its message is shown */
	ERROR
}
