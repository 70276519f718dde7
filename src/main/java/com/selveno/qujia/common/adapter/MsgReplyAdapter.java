/*
 * Binds MsgReply rows with the replier's head, name, a description, the content and the time.
 * getView fills the shared parts itself and leaves the layout choice to getLayout and the
 * description and content to showContent, which subclasses override. The head's click listener is
 * attached once per inflated row, while the row's MsgReply is set as the head's tag on every bind.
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
import com.selveno.qujia.common.model.MsgReply;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息中心“回复我的”列表。
 * 头像(iv_head)以该行的MsgReply为tag交给页面的点击监听（打开回复者主页），点击整行由页面打开对应内容。
 */
public class MsgReplyAdapter extends BaseAdapter {

	/**
	 * Held by reference and returned by getList, so the page's changes show once the adapter is
	 * notified.
	 */
	private List<MsgReply> list;
	private View.OnClickListener listener;
	private DisplayImageOptions headOption;

	public MsgReplyAdapter(List<MsgReply> list, View.OnClickListener listener) {
		this.list = list;
		this.listener = listener;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
	}

	public List<MsgReply> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are built.
		return list == null ? 0 : list.size();
	}

	@Override
	public MsgReply getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 行布局 */
	protected int getLayout() {
		return R.layout.p_msg_reply_item;
	}

	/** 说明与内容 */
	protected void showContent(TextView tvDes, TextView tvContent, MsgReply reply) {
		tvDes.setText(R.string.activity_message_reply_me);
		tvContent.setText(reply.getContent());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(getLayout(), null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			holder.ivHead.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgReply reply = list.get(position);
		ImageLoader.getInstance().displayImage(reply.getReplyUserHead(), holder.ivHead, headOption);
		// Reset on every bind, so the shared listener sees this row's reply and not a recycled
		// row's earlier one.
		holder.ivHead.setTag(reply);
		holder.tvName.setText(reply.getReplyUserName());
		showContent(holder.tvDes, holder.tvContent, reply);
		// The time is read as milliseconds and shown to the minute, as year-month-day hour:minute.
		holder.tvDate.setText(TimeUtils.formatMillisTo(reply.getTime(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_head) ImageView ivHead;
		@ViewInject(R.id.tx_name) TextView tvName;
		@ViewInject(R.id.tv_des) TextView tvDes;
		@ViewInject(R.id.tv_content) TextView tvContent;
		@ViewInject(R.id.tv_date) TextView tvDate;
	}
}
