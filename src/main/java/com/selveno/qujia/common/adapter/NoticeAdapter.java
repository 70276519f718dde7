/*
 * Shows Notice rows with a title, the content and a time formatted to the minute. Rows reuse the
 * holder kept in the view tag, and every bind overwrites all three texts. The list is held by
 * reference and exposed through getList, so the page's removals show once the adapter is notified.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Notice;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.List;

/**
 * 系统通知列表：标题、内容、时间（长按删除由页面处理）
 */
public class NoticeAdapter extends BaseAdapter {

	private List<Notice> list;

	public NoticeAdapter(List<Notice> list) {
		this.list = list;
	}

	public List<Notice> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Notice getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_system_notice_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Notice notice = list.get(position);
		holder.tvTitle.setText(notice.getTitle());
		holder.tvContent.setText(notice.getContent());
		// The time is read as milliseconds and shown without seconds, as year-month-day
		// hour:minute.
		holder.tvDate.setText(TimeUtils.formatMillisTo(notice.getTime(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tv_title) TextView tvTitle;
		@ViewInject(R.id.tv_content) TextView tvContent;
		@ViewInject(R.id.tv_date) TextView tvDate;
	}
}
