/*
 * Binds each Special to a row showing cover image, author avatar, title, author name, grade, heat
 * and a capped comment count. New rows are inflated, injected through InjectUtils and given a
 * cover height derived from the screen width; recycled rows reuse the holder stored in their tag.
 * Every getView call reloads both images through the shared ImageLoader and resets all texts, so
 * no state from a recycled row's previous item remains.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Special;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 社区“专题”列表：封面、标题、作者、热度、评论数。点击整行由页面打开专题详情。
 */
public class SpecialAdapter extends BaseAdapter {

	private List<Special> list;
	/**
	 * Avatar display options built from img_default_head once in the constructor and reused for
	 * every row.
	 */
	private DisplayImageOptions headOption;

	public SpecialAdapter(List<Special> list) {
		this.list = list;
		headOption = ImageLoaderConfig.getOptions(R.drawable.img_default_head);
	}

	public List<Special> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Special getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_fragment_community_right_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// 封面高度按屏幕宽度的0.33倍，与个人主页的专题行一致
			ViewGroup.LayoutParams params = holder.ivCover.getLayoutParams();
			// Height is set only when a row is inflated, because every row uses the same screen
			// width; a cover with no layout params keeps its layout height.
			if (params != null) {
				params.height = ApplicationContext.getImageHeight(WindowUtils.getWidth(parent.getContext()), 0.33f);
				holder.ivCover.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Special special = list.get(position);
		// The cover uses the app-wide options, while the avatar uses headOption.
		ImageLoader.getInstance().displayImage(special.getCover(), holder.ivCover, ApplicationContext.options);
		ImageLoader.getInstance().displayImage(special.getUserHead(), holder.ivHead, headOption);
		holder.tvTitle.setText(special.getTitle());
		holder.tvUsername.setText(special.getUsername());
		holder.tvLevel.setText("level " + special.getUserGrade());
		// The selected state is on only when getUserSex() is 1 and cleared for any other value,
		// which matters because a recycled row keeps its previous state otherwise.
		holder.tvLevel.setSelected(special.getUserSex() == 1);
		// Appending an empty string turns the number into text, because setText with a bare int
		// would be read as a string resource id.
		holder.tvHot.setText(special.getHot() + "");
		// Counts above 99 are capped: 100 shows "99+", while 99 shows "99".
		holder.tvComment.setText(special.getCommentCount() > 99 ? "99+" : special.getCommentCount() + "");
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_special_cover) ImageView ivCover;
		@ViewInject(R.id.cirHead) ImageView ivHead;
		@ViewInject(R.id.tv_item_title) TextView tvTitle;
		@ViewInject(R.id.tv_item_username) TextView tvUsername;
		@ViewInject(R.id.tv_item_level) TextView tvLevel;
		@ViewInject(R.id.tv_item_hot) TextView tvHot;
		@ViewInject(R.id.tv_item_comment) TextView tvComment;
	}
}
