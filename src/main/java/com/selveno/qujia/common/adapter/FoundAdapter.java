package com.selveno.qujia.common.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.FoundInfo;
import com.example.TagImageView.model.TagInfoModel;
import com.example.TagImageView.tagview.TagInfo;
import com.example.TagImageView.tagview.TagsView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现列表适配器（发现 type 0 / 部落 type 1）
 * <p>
 * Each row is a square tag image with the author, text and action bar. Follow (iv_add), avatar
 * (cirHead), comment, share, like and praise call the click listener with the row's FoundInfo as
 * tag (so does iv_package, hidden like on the found detail); a tap on the image
 * (tagImage) goes to the listener too, which shows or hides the tags. A tag opens its goods, or
 * the tag image list for a plain tag.
 */
public class FoundAdapter extends BaseAdapter {

	private ArrayList<FoundInfo> list;
	private View.OnClickListener listener;
	/** 当前登录用户id */
	private String currentUserId;
	/**
	 * -1 means not yet computed. It is computed once, from the first parent's screen width, and
	 * then used for every row.
	 */
	private int tagHeight = -1;
	private DisplayImageOptions headOption;
	private DisplayImageOptions imageOption;

	/**
	 * @param type
	 *            0 发现，1 部落：两种动态的行完全相同
	 */
	public FoundAdapter(ArrayList<FoundInfo> list, View.OnClickListener listener, int type) {
		this.list = list;
		this.listener = listener;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
		imageOption = ApplicationContext.options;
	}

	public List<FoundInfo> getList() {
		return list;
	}

	/**
	 * 设置当前登录用户id（自己的动态不显示关注按钮）
	 */
	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			if (tagHeight == -1) {
				// Square image as wide as the row without its side spacing.
				tagHeight = WindowUtils.getWidth(parent.getContext()) - parent.getContext().getResources()
						.getDimensionPixelSize(R.dimen.activity_horizontal_spacing) * 2;
			}
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_fragment_found_item, parent,
					false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// One tag listener per row view. It reads the clicked tag, not the row position, so
			// recycling needs no rebinding.
			holder.tagsView.setTagListener(new TagsView.TagClickListener() {
				@Override
				public void onTagClicked(View v, TagInfo tag) {
					// goodType 0 is a plain tag: list the images with that tag; otherwise open
					// the goods when it has an id.
					Bundle bundle = new Bundle();
					// goodType 0 opens the tag image list keyed by the tag's bname. Any other type
					// opens the goods only when goodId is non-empty; otherwise the click does
					// nothing.
					if (tag.goodType == 0) {
						bundle.putString("key", tag.bname);
						ApplicationContext.showTagImage(parent.getContext(), bundle);
					} else if (!TextUtils.isEmpty(tag.goodId)) {
						bundle.putString("goodId", tag.goodId);
						ApplicationContext.showGoodDetail(parent.getContext(), bundle);
					}
				}
			});
			// FIT_CENTER shows the whole image inside the square, letterboxed where the ratio
			// differs.
			holder.tagsView.setImageScale(ImageView.ScaleType.FIT_CENTER);
			holder.tagsView.setOnClickListener(listener);
			holder.ivAdd.setOnClickListener(listener);
			holder.ivHead.setOnClickListener(listener);
			holder.lbtnComment.setOnClickListener(listener);
			holder.lbtnShare.setOnClickListener(listener);
			holder.lbtnLike.setOnClickListener(listener);
			holder.lbtnPraise.setOnClickListener(listener);
			// Hidden as on the found detail; tagged and wired in case a layout shows it.
			holder.tvPackage.setVisibility(View.GONE);
			holder.tvPackage.setOnClickListener(listener);
			// The cast assumes tagImage sits in a LinearLayout. The height is set once, at
			// inflation, because every row shares the same square size.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tagsView.getLayoutParams();
			layoutParams.height = tagHeight;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoundInfo info = list.get(position);

		boolean hasImage = info.getImages() != null && info.getImages().size() > 0;
		// Tags are shown again on each bind, so a recycled row hidden by an earlier tap starts
		// visible.
		holder.tagsView.setVisiable(true);
		if (hasImage) {
			// Only the first image is shown; later images in the list are ignored.
			FoundInfo.ImagesEntity image = info.getImages().get(0);
			// The back image's tag is the URL shown; reload only when it changes.
			Object shown = holder.tagsView.getBackImage().getTag();
			if (shown == null || !shown.equals(image.getImage())) {
				ImageLoader.getInstance().displayImage(image.getImage(), holder.tagsView.getBackImage(), imageOption);
				holder.tagsView.getBackImage().setTag(image.getImage());
			}
			// A null point list becomes an empty one, so a recycled row never keeps the previous
			// post's tags.
			holder.tagsView.setTagInfoModels(image.getPoint() != null ? image.getPoint()
					: new ArrayList<TagInfoModel>());
		} else {
			holder.tagsView.getBackImage().setImageResource(R.drawable.img_default_image);
			// The tag is cleared so the next post with an image on this view always reloads.
			holder.tagsView.getBackImage().setTag(null);
			holder.tagsView.setTagInfoModels(new ArrayList<TagInfoModel>());
		}

		ImageLoader.getInstance().displayImage(info.getUserHead(), holder.ivHead, headOption);
		holder.tvUsername.setText(info.getUsername());
		holder.tvGrade.setText("Level " + info.getUserGrade());
		holder.tvGrade.setSelected(info.getUserSex() == 1);
		holder.tvContent.setText(info.getDes());
		// Turned into a String so setText(int) does not treat the number as a resource id.
		holder.tvHot.setText(info.getHot() + "");
		// Capped display: 150 comments show "99+".
		holder.tvComment.setText(info.getCommentCount() > 99 ? "99+" : info.getCommentCount() + "");
		holder.ivLike.setSelected(info.isIsLike());
		holder.ivGood.setSelected(info.isIsAssist());

		// No follow button on the viewer's own posts (kept in place to hold the layout).
		holder.ivAdd.setVisibility(currentUserId != null && currentUserId.equals(info.getUserId()) ? View.INVISIBLE
				: View.VISIBLE);
		holder.ivAdd.setImageResource(info.isIsAttention() ? R.drawable.ic_cancel : R.drawable.btn_add_attention);

		// Every tag is reset on each bind so recycled views report the post now shown.
		holder.ivAdd.setTag(info);
		holder.ivHead.setTag(info);
		holder.lbtnComment.setTag(info);
		holder.lbtnShare.setTag(info);
		holder.lbtnLike.setTag(info);
		holder.lbtnPraise.setTag(info);
		holder.tvPackage.setTag(info);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_add) ImageView ivAdd;// 关注
		@ViewInject(R.id.cirHead) ImageView ivHead;// 头像（CircleImageView）
		@ViewInject(R.id.tagImage) TagsView tagsView;// 标签图
		@ViewInject(R.id.iv_like) ImageView ivLike;
		@ViewInject(R.id.tv_username) TextView tvUsername;// 用户名
		@ViewInject(R.id.lbtn_share) LinearLayout lbtnShare;// 分享
		@ViewInject(R.id.lbtn_praise) LinearLayout lbtnPraise;// 鼓励
		@ViewInject(R.id.lbtn_like) LinearLayout lbtnLike;// 喜欢
		@ViewInject(R.id.iv_good) ImageView ivGood;
		@ViewInject(R.id.lbtn_comment) LinearLayout lbtnComment;// 评论
		@ViewInject(R.id.tv_item_comment) TextView tvComment;// 评论数
		@ViewInject(R.id.tv_item_hot) TextView tvHot;// 热度
		@ViewInject(R.id.tv_content) TextView tvContent;// 描述
		@ViewInject(R.id.tv_item_level) TextView tvGrade;// 等级
		@ViewInject(R.id.iv_package) TextView tvPackage;// 套餐（TextView）
	}
}
