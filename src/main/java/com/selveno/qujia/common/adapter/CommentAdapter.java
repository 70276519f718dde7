/*
 * Binds a list of Reply objects into comment rows. Each row shows the avatar, username, formatted
 * time and content, plus the author badge when the reply's user id equals mainId. The avatar
 * listener is attached once per inflated row, but the avatar's tag is reset to the current Reply
 * on every bind, so a click always reports the reply now shown.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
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
import com.selveno.qujia.common.model.Reply;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器（发现/专题评论、帖子详情的回复）
 * <p>
 * The avatar (iv_head) calls the given listener with the Reply as tag. Replies written by the
 * main user (the author of the found, special or post, see {@link #setMainId(String)}) show the
 * author badge (iv_state); a reply to another reply starts with "回复 name".
 */
public class CommentAdapter extends BaseAdapter {

	private ArrayList<Reply> list;
	/** 楼主（作者）id，匿名帖为null */
	private String mainId;
	private View.OnClickListener listener;
	private DisplayImageOptions headOption;

	public CommentAdapter(ArrayList<Reply> list, String mainId, View.OnClickListener listener) {
		this.list = list;
		this.mainId = mainId;
		this.listener = listener;
		// Shared by all rows, with the default head image as placeholder while an avatar loads or
		// fails.
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
	}

	public List<Reply> getList() {
		return list;
	}

	/**
	 * 设置楼主（作者）id
	 */
	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			holder.ivHead.setOnClickListener(listener);
			// A focusable child inside a ListView row stops the row itself from receiving item
			// clicks. Turning focus off keeps the row clickable while the avatar still takes its
			// own clicks.
			holder.ivHead.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Reply reply = list.get(position);
		ImageLoader.getInstance().displayImage(reply.getUserHead(), holder.ivHead, headOption);
		// Must be set on every bind, because the holder, and with it the avatar view, is reused
		// for other positions.
		holder.ivHead.setTag(reply);
		holder.tvUsername.setText(reply.getUsername());
		// A null mainId hides the badge on every row. setMainId does not refresh the list, so a
		// new id shows only on rows bound afterwards.
		holder.ivState.setVisibility(mainId != null && mainId.equals(reply.getUserId()) ? View.VISIBLE : View.GONE);
		// The time is formatted to minute precision as year-month-day hour:minute.
		holder.tvDate.setText(TimeUtils.formatMillisTo(reply.getTime(), "yyyy-MM-dd HH:mm"));
		// A null content becomes an empty string, so the formatted reply text never contains a
		// null.
		String content = reply.getContent() == null ? "" : reply.getContent();
		// Both null and empty replyUserName leave the content as it is. Otherwise the resource is
		// formatted with the name first and the content second.
		if (!TextUtils.isEmpty(reply.getReplyUserName())) {
			content = context.getString(R.string.activity_comment_item_msg_reply, reply.getReplyUserName(), content);
		}
		holder.tvContent.setText(content);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_head) ImageView ivHead;// 头像
		@ViewInject(R.id.tv_username) TextView tvUsername;// 用户名
		@ViewInject(R.id.iv_state) View ivState;// 楼主标记
		@ViewInject(R.id.tv_date) TextView tvDate;// 时间
		@ViewInject(R.id.tv_content) TextView tvContent;// 内容
	}
}
