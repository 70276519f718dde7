/*
 * Search screen with two tabs: hot keywords fetched from the server into a pull-to-refresh list,
 * and a search history kept in a local SQLite database through xUtils DbUtils. Typing a key and
 * pressing Enter, or tapping a hot keyword, first records the key in history (dropping any earlier
 * copy and trimming the oldest row past a cap) and then opens the goods list with the key in a
 * Bundle. The hots and list fields back the two adapters, and onItemClick indexes into whichever
 * one matches the checked tab. Server replies for the hot-keyword address come back through
 * success, dataFailure or failure, which update the refresh layout's state.
 */
package com.selveno.qujia.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.pull.RefreshStateLayout;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.SearchKeyAdapter;
import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Search;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.ArrayHandler;
import com.google.gson.JsonArray;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * 
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends LoginMonitorActivity implements
		View.OnFocusChangeListener, View.OnClickListener {
	@ViewInject(R.id.lv_search)
	ListView lvSearch;

	@ViewInject(R.id.rbtn_search_1)
	RadioButton rbtnSearch1;

	@ViewInject(R.id.tv_search_text)
	TextView tvText;

	@ViewInject(R.id.et_search_key)
	EditText etKey;

	@ViewInject(R.id.lltHistory)
	LinearLayout lltHistory;

	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshView;

	@ViewInject(R.id.lv_history)
	ListView lvHistory;

	private SearchKeyAdapter hotAdapter = null;

	private SearchKeyAdapter historyAdapter = null;

	private List<String> hots;

	private List<Search> list;

	private UserInfo user = null;

	DbUtils db = null;

	/**
	 * Trimming happens only when the row count before a save is above this value, and then removes
	 * one row; at 51 stored keys one row is deleted before the new one is saved.
	 */
	private int MAX_HISTORY_COUNT = 50;

	private RefreshStateLayout stateLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One database handle serves every history read, insert and delete made on this screen.
		db = DbUtils.create(mContext, "QuJia");
		db.configAllowTransaction(true);
		db.configDebug(true);

		((TextView) findViewById(R.id.iv_action_left))
				.setText(R.string.activity_search_title);
		findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
		hots = new ArrayList<String>();
		list = new ArrayList<Search>();
		// The adapter holds this same list object, so searchHistory() clears and refills it in
		// place rather than replacing it.
		historyAdapter = new SearchKeyAdapter(list, 1);
		lvHistory.setAdapter(historyAdapter);
		// Shows normal or empty states for the history list, chosen in searchHistory().
		stateLayout = new RefreshStateLayout(mContext, lvHistory);
		user = ApplicationContext.getUserInfo(this);
		etKey.addTextChangedListener(new TextChangeWatcher());
		etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the key-down of an Enter key submits; IME actions that arrive with a null event
				// fall through and return false.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String name = etKey.getText().toString();
					// An empty field shows a toast and returns false, so nothing is saved and no
					// screen opens.
					if (TextUtils.isEmpty(name)) {
						ToastUtils.show(mContext, R.string.activity_search_content_is_null);
					} else {
						Search search = new Search();
						search.setKey(name);
						try {
							// Removing rows with the same key first keeps each key once and moves
							// a repeated search to a newly saved row.
							db.delete(Search.class,
									WhereBuilder.b("key", "=", name));
							long count = db.count(Search.class);
							if (count > SearchActivity.this.MAX_HISTORY_COUNT) {
								Search oldest = db.findFirst(Search.class);
								db.deleteById(Search.class, oldest.getId());
							}
							// A database error is only logged; the goods list below still opens
							// with the key.
							db.save(search);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Bundle bundle = new Bundle();
						bundle.putString("key", etKey.getText().toString());
						ApplicationContext.showGoodsList(mContext, bundle);
						// Returning true consumes the Enter key once the search has been started.
						return true;
					}
				}
				return false;
			}
		});
		tvText.setOnFocusChangeListener(this);

		refreshView
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
						searchHot();
					}

					@Override
					public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {

					}
				});
		// Shows the loading state, then starts a refresh whose listener calls searchHot() to fetch
		// the first page of hot keywords.
		refreshView.show(RefreshState.LOADING);
		refreshView.doRefresh();
	}

	private void searchHot() {
		// The parsed reply reaches success() as a BaseResult holding a JSON array of keyword
		// strings.
		BaseHandler parseHandler = new ArrayHandler();
		parseHandler.setHandler(new BaseNetHandler(this,
				"http://www.mall.example/api/index/searchHot.api"));
		HttpUtils_2.post(mContext,
				"http://www.mall.example/api/index/searchHot.api",
				Params.searchHot(user == null ? "" : user.getUserId()),
				parseHandler);

	}

	@Override
	public void onReload() {
		super.onReload();
		// Reloading the stored user makes the next hot-keyword request send the current user id.
		user = ApplicationContext.getUserInfo(mContext);

	}

	private void searchHistory() {
		list.clear();
		try {
			// The descending flag on id puts the most recently saved key at the top of the history
			// list.
			List<Search> searches = db.findAll(Selector.from(Search.class)
					.orderBy("id", true));
			if (searches != null && searches.size() > 0) {
				list.addAll(searches);
				stateLayout.show(RefreshState.NORMAL);
			} else {
				stateLayout.show(RefreshState.EMPTY);
			}
			// Notifying after both branches makes an empty result clear rows still shown from an
			// earlier load.
			historyAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	@OnClick(R.id.iv_action_left)
	public void onClick(View v) {
		// Only forwards to the base implementation; the back button itself is handled in
		// delayClick.
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.iv_delete:
			// Each delete button carries its Search row as the view tag; deleting by key removes
			// every row with that key before the history reloads.
			Search search = (Search) v.getTag();
			try {
				db.delete(Search.class,
						WhereBuilder.b("key", "=", search.getKey()));
				searchHistory();
			} catch (DbException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	@OnItemClick({ R.id.lv_search, R.id.lv_history })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The position indexes hots when the hot tab is checked, otherwise list; only hot keywords
		// are written to history, so tapping a history entry leaves its order unchanged.
		if (rbtnSearch1.isChecked()) {
			Search search = new Search();
			search.setKey(hots.get(position));
			try {
				db.delete(Search.class,
						WhereBuilder.b("key", "=", hots.get(position)));
				long count = db.count(Search.class);
				if (count > MAX_HISTORY_COUNT) {
					Search oldest = db.findFirst(Search.class);
					db.deleteById(Search.class, oldest.getId());
				}
				db.save(search);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		bundle.putString("key", rbtnSearch1.isChecked() ? hots.get(position)
				: list.get(position).getKey());
		ApplicationContext.showGoodsList(mContext, bundle);

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// Focus landing on the hint text makes the edit field focusable.
			etKey.setFocusable(true);
		}
	}

	private class TextChangeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The hint text shows only while the field is empty and hides once any character is
			// typed.
			if (s.length() < 1) {
				tvText.setVisibility(View.VISIBLE);
			} else {
				tvText.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@OnRadioGroupCheckedChange(R.id.rg_search)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_search_1:
			// Switching back to hot keywords only changes visibility and sends no new request; the
			// history tab reloads from the database each time it is checked.
			refreshView.setVisibility(View.VISIBLE);
			lltHistory.setVisibility(View.GONE);
			break;
		case R.id.rbtn_search_2:
			searchHistory();
			refreshView.setVisibility(View.GONE);
			lltHistory.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean success(String url, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.mall.example/api/index/searchHot.api".equals(url)
				&& data[1] instanceof BaseResult) {
			// The adapter is created on the first hot-keyword reply that parses as a BaseResult;
			// until then, the failure handlers treat a null adapter as nothing shown yet.
			if (hotAdapter == null) {
				hotAdapter = new SearchKeyAdapter(hots, 0);
				lvSearch.setAdapter(hotAdapter);
			}
			hots.clear();
			JsonArray jsonArray = ((BaseResult) data[1]).getResult()
					.getAsJsonArray();
			if (jsonArray != null && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					// Each array element is read as a plain string keyword.
					hots.add(jsonArray.get(i).getAsString());
				}
				hotAdapter.notifyDataSetChanged();
				refreshView.show(RefreshState.NORMAL);
			} else {
				refreshView.show(RefreshState.EMPTY);
			}
			// Only pull-down refresh is enabled, which matches the empty onLoadMore.
			refreshView.setMode(PullMode.PULL_DOWN);
			refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
		}
		return super.success(url, objects);
	}

	@Override
	public boolean dataFailure(String url, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.mall.example/api/index/searchHot.api".equals(url)) {
			// The full-page error appears only before any list has loaded; later failures keep the
			// old keywords and show just the toast with the message string in data[1].
			if (hotAdapter == null) {
				refreshView.showError((String) data[1]);
			}
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			ToastUtils.show(mContext, (String) data[1]);
		}
		return super.dataFailure(url, objects);
	}

	@Override
	public boolean failure(String url, Object objects) {
		if ("http://www.mall.example/api/index/searchHot.api".equals(url)) {
			if (hotAdapter == null) {
				// As in dataFailure, the failure state covers the page only when no hot-keyword
				// list has been shown yet; the refresh still finishes as failed.
				refreshView.show(RefreshState.FAIL);
			}
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
		}
		return super.failure(url, objects);
	}

}
