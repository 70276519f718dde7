package com.selveno.qujia.common.adapter;

import android.text.TextUtils;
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
 * 消息中心“赞”列表：谁赞了我的内容。
 * 头像(iv_head)以该行的MsgReply为tag交给页面的点击监听（打开点赞者主页），点击整行由页面打开被赞的内容。
 */
public class MsgGoodAdapter extends BaseAdapter {

	private List<MsgReply> list;
	private View.OnClickListener listener;
	private DisplayImageOptions headOption;

	public MsgGoodAdapter(List<MsgReply> list, View.OnClickListener listener) {
		this.list = list;
		this.listener = listener;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
	}

	public List<MsgReply> getList() {
		return list;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_msg_good_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			holder.ivHead.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgReply reply = list.get(position);
		ImageLoader.getInstance().displayImage(reply.getReplyUserHead(), holder.ivHead, headOption);
		holder.ivHead.setTag(reply);
		holder.tvName.setText(reply.getReplyUserName());
		holder.tvDes.setText(R.string.activity_message_gooded);
		// 被赞的内容摘要，没有时不显示
		if (TextUtils.isEmpty(reply.getContent())) {
			holder.tvContent.setVisibility(View.GONE);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(reply.getContent());
		}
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
