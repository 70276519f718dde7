/*
 * Binds Post items into community feed rows: author block, essence mark, title, heat, text, an
 * image grid, and like, praise and comment state. Every clickable view and the image grid are
 * wired once when a row is inflated. Each bind then refreshes their tags to the current Post, and
 * refills the grid's own CommunityImageAdapter in place. mainUserId decides whether the follow
 * button appears, and anonymous posts replace the author block with a default avatar and a generic
 * name.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.FoundInfo;
import com.selveno.qujia.common.model.Post;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区帖子列表适配器（社区详情：最新/精华）
 * <p>
 * Follow (iv_add), comment, share, like, praise and avatar (cirHead) call the click listener with
 * the row's Post as tag; the image grid gets the touch listener, also with the Post as tag, so a
 * tap on the pictures opens the post. The follow button is hidden on the viewer's own and on
 * anonymous posts.
 */
public class CommunityDetailAdapter extends BaseAdapter {

	private ArrayList<Post> list;
	private View.OnTouchListener touchListener;
	private View.OnClickListener listener;
	/** 当前登录用户id */
	private String mainUserId;
	private DisplayImageOptions headOption;

	public CommunityDetailAdapter(ArrayList<Post> list, View.OnTouchListener touchListener,
			View.OnClickListener listener, String mainUserId) {
		this.list = list;
		this.touchListener = touchListener;
		this.listener = listener;
		this.mainUserId = mainUserId;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
	}

	public List<Post> getList() {
		return list;
	}

	/**
	 * 设置当前登录用户id（登录/退出后）
	 */
	public void setMainUserId(String mainUserId) {
		// Does not refresh the list. Rows pick up the new id only on their next bind, so callers
		// need notifyDataSetChanged to update visible rows.
		this.mainUserId = mainUserId;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_community_detail_item, parent,
					false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// The listeners are attached once per inflated row. The Post they report comes from
			// the tags set at the end of each bind.
			holder.lbtnShare.setOnClickListener(listener);
			holder.lbtnPraise.setOnClickListener(listener);
			holder.lbtnLike.setOnClickListener(listener);
			holder.lbtnComment.setOnClickListener(listener);
			holder.ivAdd.setOnClickListener(listener);
			holder.cirHead.setOnClickListener(listener);
			// Each grid keeps its own adapter; binding refills its list.
			holder.gridView.setAdapter(new CommunityImageAdapter(new ArrayList<FoundInfo.ImagesEntity>()));
			// The touch listener is given the grid itself as its view, and the grid's tag holds
			// the Post, so a touch on the pictures can identify the post.
			holder.gridView.setOnTouchListener(touchListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Post post = list.get(position);

		if (post.isAnonymity()) {
			// INVISIBLE, not GONE, for level and follow keeps the header layout the same size as
			// on named posts.
			holder.cirHead.setImageResource(R.drawable.icon_user_default_head);
			holder.tvItemUserName.setText(R.string.activity_post_list_anonymity);
			holder.tvItemLevel.setVisibility(View.INVISIBLE);
			holder.ivAdd.setVisibility(View.INVISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(post.getUserHead(), holder.cirHead, headOption);
			holder.tvItemUserName.setText(post.getUsername());
			holder.tvItemLevel.setVisibility(View.VISIBLE);
			holder.tvItemLevel.setText("level " + post.getUserGrade());
			// Selected marks sex value 1, so the level badge can draw a different state. Any other
			// value draws the unselected look.
			holder.tvItemLevel.setSelected(post.getUserSex() == 1);
			// Own posts hide the follow button but keep its space, in the same way as anonymous
			// posts.
			holder.ivAdd.setVisibility(mainUserId != null && mainUserId.equals(post.getUserId()) ? View.INVISIBLE
					: View.VISIBLE);
			// The icon reflects the current follow state, so a followed author shows the cancel
			// icon.
			holder.ivAdd.setImageResource(post.isAttention() ? R.drawable.ic_cancel : R.drawable.btn_add_attention);
		}
		// Status 0 is an ordinary post; any other status is an essence post.
		holder.ivEssence.setVisibility(post.getStatus() == 0 ? View.GONE : View.VISIBLE);
		holder.tvItemTitle.setText(post.getPostName());
		// The + "" turns the number into text. A bare int would be taken by setText as a string
		// resource id.
		holder.tvItemHot.setText(post.getHot() + "");
		holder.tvItemContent.setText(post.getContent() != null ? post.getContent().getText() : "");

		// This cast holds because every grid receives a CommunityImageAdapter when its row is
		// inflated.
		CommunityImageAdapter imageAdapter = (CommunityImageAdapter) holder.gridView.getAdapter();
		// Cleared in place, so a recycled grid drops the previous post's images before the new
		// ones are added. A missing content or image list leaves it empty.
		imageAdapter.getList().clear();
		if (post.getContent() != null && post.getContent().getImages() != null) {
			imageAdapter.getList().addAll(post.getContent().getImages());
		}
		imageAdapter.notifyDataSetChanged();
		// The grid is hidden when there are no images, so a text-only post takes no space for it.
		holder.gridView.setVisibility(imageAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

		holder.ivLike.setSelected(post.isLike());
		holder.ivGood.setSelected(post.isAssist());
		// The count is capped in the display: 150 becomes "99+", and 99 stays "99".
		holder.tvComment.setText(post.getCommentCount() > 99 ? "99+" : post.getCommentCount() + "");

		// All tags are reset on each bind. A recycled row would otherwise report the Post from its
		// earlier position when clicked or touched.
		holder.gridView.setTag(post);
		holder.lbtnComment.setTag(post);
		holder.lbtnLike.setTag(post);
		holder.lbtnPraise.setTag(post);
		holder.lbtnShare.setTag(post);
		holder.cirHead.setTag(post);
		holder.ivAdd.setTag(post);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.cirHead) ImageView cirHead;// 头像（CircleImageView）
		@ViewInject(R.id.tv_item_title) TextView tvItemTitle;// 标题
		@ViewInject(R.id.tv_item_level) TextView tvItemLevel;// 等级
		@ViewInject(R.id.tv_item_username) TextView tvItemUserName;// 用户名
		@ViewInject(R.id.iv_essence_icon) ImageView ivEssence;// 精华
		@ViewInject(R.id.tv_item_hot) TextView tvItemHot;// 热度
		@ViewInject(R.id.tv_item_content) TextView tvItemContent;// 内容
		@ViewInject(R.id.imte_gridview) GridView gridView;// 图片
		@ViewInject(R.id.lbtn_share) LinearLayout lbtnShare;// 分享
		@ViewInject(R.id.lbtn_praise) LinearLayout lbtnPraise;// 鼓励
		@ViewInject(R.id.iv_like) ImageView ivLike;
		@ViewInject(R.id.iv_good) ImageView ivGood;
		@ViewInject(R.id.lbtn_like) LinearLayout lbtnLike;// 喜欢
		@ViewInject(R.id.lbtn_comment) LinearLayout lbtnComment;// 评论
		@ViewInject(R.id.tv_item_comment) TextView tvComment;// 评论数
		@ViewInject(R.id.iv_add) ImageView ivAdd;// 关注
	}
}
