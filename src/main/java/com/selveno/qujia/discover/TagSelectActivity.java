/*
 * Lets the user type a tag or pick a past one, and returns it to the caller as the "tag" extra
 * with `RESULT_OK`. Past tags are stored in a local "QuJia" database through xUtils `DbUtils` and
 * listed by id in descending order. Before a tag is saved, stored rows with the same title are
 * deleted so the history holds no duplicates. Every way out closes with a pop-down exit animation.
 */
package com.selveno.qujia.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selveno.bdlibrary.utils.KeyBoardUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.TagSelectAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.model.Tag;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.utils.DbUtils;

import java.util.List;

@ContentView(R.layout.activity_select_tag)
public class TagSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.et_key)
	EditText etKey;
	@ViewInject(R.id.myList)
	ListView lvHistory;
	DbUtils db = null;
	/**
	 * Cap on history rows, checked after duplicates are removed and before the new tag is saved.
	 */
	private int MAX_HISTORY_COUNT = 50;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DbUtils.create(mContext,"QuJia");
		db.configAllowTransaction(true);
		db.configDebug(true);
		try {
			// Descending id order puts the most recently inserted rows first; if the query throws,
			// the list gets no adapter.
			List<Tag> list = db.findAll(Selector.from(Tag.class).orderBy("id", true));
			lvHistory.setAdapter(new TagSelectAdapter(list));
		} catch (DbException e) {
			e.printStackTrace();
		}
		lvHistory.setOnItemClickListener(this);
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.llt_sure })
	public void onClick(View view) {
		super.onClick(view);
	}
	
	@Override
	public void delayClick(View view) {
		super.delayClick(view);
		switch (view.getId()) {
		case R.id.llt_sure:
			String tag = etKey.getText().toString();
			// Empty input closes the screen without setting a result.
			if (!TextUtils.isEmpty(tag)) {
				Intent intent = new Intent();
				intent.putExtra("tag", tag);
				setResult(RESULT_OK, intent);
				Tag historyTag = new Tag();
				historyTag.setTitle(tag);
				try {
					// Removes any earlier row with the same title so the tag is stored only once.
					db.delete(Tag.class, WhereBuilder.b("title", "=", tag));
					long count = db.count(Tag.class);
					// Removes only one row, the one `findFirst` returns, and only when the count
					// is strictly above the cap. Example: 51 rows after removing duplicates drops
					// to 50, and saving the new tag brings it back to 51.
					if(count > MAX_HISTORY_COUNT){
						Tag first = db.findFirst(Tag.class);
						db.deleteById(Tag.class,first.getId());
					}
					db.save(historyTag);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;

		}
		// Hides the soft keyboard after any handled click, including the one that finishes.
		KeyBoardUtils.hideKeyBoard(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close uses this exit animation, including the back key and a tapped history row.
		overridePendingTransition(0, R.anim.pop_down_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through `finish` so the custom exit animation is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent ,View view, int position,long id) {
		Tag historyTag = (Tag) lvHistory.getAdapter().getItem(position);
		try {
			// Deletes the stored rows with this title, then saves the tapped entry again before
			// returning it.
			db.delete(Tag.class, WhereBuilder.b("title", "=", historyTag.getTitle()));
			db.save(historyTag);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("tag", historyTag.getTitle());
		setResult(RESULT_OK, intent);
		finish();
	}
}
