/*
 * Renders users with head, nickname, mood, level and a follow button. Both clickable views share
 * the one listener given at construction and carry the row's User as their tag, so the listener
 * learns which user was tapped. mainUserId, replaceable through setMainUser, hides the button on
 * that user's own row. A RefreshState starting at NORMAL is held for the page through getState and
 * setState.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.User;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 个人主页的关注/粉丝列表。
 * 头像(head_attention)点击进入该用户主页，关注按钮(iv_no_add)点击关注/取消关注，
 * 两者都以该行的User为tag交给页面的点击监听。
 */
public class HomeUserAdapter extends BaseAdapter {

	private RefreshState state = RefreshState.NORMAL;
	private List<User> list;
	private String mainUserId;
	private View.OnClickListener listener;
	private DisplayImageOptions headOption;

	/**
	 * mainUserId may be null, in which case no row hides its follow button.
	 */
	public HomeUserAdapter(List<User> list, String mainUserId, View.OnClickListener listener) {
		this.list = list;
		this.mainUserId = mainUserId;
		this.listener = listener;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
	}

	public List<User> getList() {
		return list;
	}

	/**
	 * 当前登录用户，自己那一行不显示关注按钮
	 */
	public void setMainUser(String mainUserId) {
		this.mainUserId = mainUserId;
	}

	public RefreshState getState() {
		return state;
	}

	public void setState(RefreshState state) {
		this.state = state;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public User getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_user_home_attention, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// Listeners are attached only when a row is inflated; on reuse only the tags change,
			// so the shared listener must read the tag to tell rows apart.
			holder.ivHead.setOnClickListener(listener);
			holder.ivAdd.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = list.get(position);
		ImageLoader.getInstance().displayImage(user.getHead(), holder.ivHead, headOption);
		holder.tvName.setText(user.getNickname());
		holder.tvMood.setText(user.getMood());
		// For example, grade 3 shows as "Level 3".
		holder.tvLevel.setText("Level " + user.getGrade());
		// The selected state is true only when sex is 1, so the level view can style that case
		// through its selected state.
		holder.tvLevel.setSelected(user.getSex() == 1);
		// 自己不能关注自己
		if (mainUserId != null && mainUserId.equals(user.getUserId())) {
			// INVISIBLE keeps the button's space, so the row's layout matches the other rows.
			holder.ivAdd.setVisibility(View.INVISIBLE);
		} else {
			// Reset to VISIBLE because a recycled row may have been the current user's row.
			holder.ivAdd.setVisibility(View.VISIBLE);
		}
		// When isAttention is true the button shows the cancel icon; otherwise it shows the add
		// icon.
		holder.ivAdd.setImageResource(user.isAttention() ? R.drawable.ic_cancel : R.drawable.btn_add_attention);
		// Tags are reset on every bind, so a recycled row reports its current user and not the one
		// it showed before.
		holder.ivHead.setTag(user);
		holder.ivAdd.setTag(user);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.head_attention) ImageView ivHead;
		@ViewInject(R.id.tx_user_name) TextView tvName;
		@ViewInject(R.id.tx_user_mood) TextView tvMood;
		@ViewInject(R.id.tv_item_level) TextView tvLevel;
		@ViewInject(R.id.iv_no_add) ImageView ivAdd;
	}
}
