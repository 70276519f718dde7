/*
 * Binds Reply items with the sender's head, username, content and a time formatted to the minute.
 * It sets no click listener on any child view, so taps reach only the list's own item handling. A
 * row is inflated once and then reused through the holder in its tag, and every bind overwrites
 * the image and all three texts.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Reply;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息中心“私信”列表：发信人头像、昵称、内容、时间
 */
public class PrivateAdapter extends BaseAdapter {

	private List<Reply> list;
	/**
	 * Built once from the default head resource and shared by every row's image request.
	 */
	private DisplayImageOptions headOption;

	public PrivateAdapter(List<Reply> list) {
		this.list = list;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
	}

	public List<Reply> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are built.
		return list == null ? 0 : list.size();
	}

	@Override
	public Reply getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_msg_private_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Reply reply = list.get(position);
		// Re-targeted on every bind, so a recycled row's image view loads this sender's head
		// instead of the earlier one.
		ImageLoader.getInstance().displayImage(reply.getUserHead(), holder.ivHead, headOption);
		holder.tvName.setText(reply.getUsername());
		holder.tvContent.setText(reply.getContent());
		// The time is read as milliseconds and shown as year-month-day hour:minute.
		holder.tvDate.setText(TimeUtils.formatMillisTo(reply.getTime(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_head) ImageView ivHead;
		@ViewInject(R.id.tx_name) TextView tvName;
		@ViewInject(R.id.tv_content) TextView tvContent;
		@ViewInject(R.id.tv_date) TextView tvDate;
	}
}
