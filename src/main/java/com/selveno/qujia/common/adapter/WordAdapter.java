/*
 * Adapter that shows a list of ArticleOrLike items in three row layouts, chosen by each item's
 * type: 1 is a tagged picture, 2 is a community post with an image grid, and 3 is a cover picture.
 * getItemViewType turns the type into an Item ordinal, so the ListView only hands back a recycled
 * view of the same layout. getView builds and injects a holder once per new view, wires the one
 * shared click listener, and then binds the row on every call. Binding puts the row's
 * ArticleOrLike on each clickable view's tag, which is how that listener and the grid's touch
 * handler find the item. The follow button is hidden on rows whose user id equals userId.
 */
package com.selveno.qujia.common.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.ArticleOrLike;
import com.selveno.qujia.common.model.FoundInfo;
import com.selveno.qujia.common.views.CircleImageView;
import com.example.TagImageView.tagview.TagInfo;
import com.example.TagImageView.tagview.TagsView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WordAdapter extends BaseAdapter{

	/**
	 * Stored and returned through getState and setState only; getView does not read it.
	 */
	public RefreshState state = RefreshState.NORMAL;
	/**
	 * -1 means not yet measured; the first tag row inflated sets it to screen width minus twice
	 * the horizontal spacing (for example 1080 - 2*32 = 1016 px), and every later tag row reuses
	 * it.
	 */
	private int tagHeight = -1;
	/**
	 * getCount treats null as an empty list, so no rows are requested then; getItem, getView and
	 * getItemViewType index it directly.
	 */
	private List<ArticleOrLike> list; 
	/**
	 * Shared by every clickable view in every row; it tells rows apart by the ArticleOrLike held
	 * in the clicked view's tag.
	 */
	private View.OnClickListener listener;
	/**
	 * Compared with each item's user id to hide the follow button; when null, the button is shown
	 * on every row.
	 */
	private String userId;
	private DisplayImageOptions headOption;
	private DisplayImageOptions imageOption;
	/**
	 * headOption uses the default head drawable as placeholder, and imageOption reuses the
	 * application-wide options.
	 */
	public WordAdapter(List<ArticleOrLike> list, View.OnClickListener listener,String mainUserId){
		this.list = list; 
		this.listener = listener;
		this.userId = mainUserId;
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
		imageOption = ApplicationContext.options;
	}
	
	/**
	 * Returns the list field itself, so changes made through it show after notifyDataSetChanged.
	 */
	public List<ArticleOrLike> getList() {
		return list;
	}
	
	/**
	 * Affects only rows bound after the call.
	 */
	public void setMainUserId(String mainUserId) {
		this.userId = mainUserId;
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
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow positions rather than items when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		BaseViewHolder holder;
		if (convertView == null) {
			// An item type outside 1 to 3 gets the image layout here, and the binding switch then
			// leaves it unbound.
			if (getItemViewType(position) == Item.COMMUNITY_ITEM.ordinal()) {
				holder = new NormalHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_community_detail_item, null);
				final NormalHolder normalHolder =  (NormalHolder) holder;
				InjectUtils.inject(normalHolder, convertView);
				normalHolder.lbtnShare.setOnClickListener(listener);
				normalHolder.lbtnPraise.setOnClickListener(listener);
				normalHolder.lbtnLike.setOnClickListener(listener);
				normalHolder.ivAdd.setOnClickListener(listener);
				normalHolder.lbtnComment.setOnClickListener(listener);
				normalHolder.cirHead.setOnClickListener(listener);
				normalHolder.lltContent.setOnClickListener(listener);
				
				// Each grid gets its own adapter over an empty list once; binding refills that
				// list in place.
				normalHolder.gridView.setAdapter(new CommunityImageAdapter(new ArrayList<FoundInfo.ImagesEntity>()));
				// Turns a tap on the image grid into opening the post, which the grid would
				// otherwise take for itself. Example: slop 24 px, down at (100,200), up at
				// (110,205); both offsets are under 24, so the post detail opens and the event is
				// consumed. Larger moves return false and the grid handles them.
				normalHolder.gridView.setOnTouchListener(new View.OnTouchListener() {
					private int touchX = 0;
					private int touchY = 0;
					private int touchSlop ;
					{
						// Read once per listener from the system's scaled touch slop.
						touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
					}
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Raw coordinates are screen based, so scrolling of the grid itself
							// does not change the measured distance.
							touchX = (int) event.getRawX();
							touchY = (int) event.getRawY();
							break;
						case MotionEvent.ACTION_UP:
							if (Math.abs(touchX - event.getRawX()) < touchSlop
									&& Math.abs(touchY - event.getRawY()) < touchSlop) {// 移动的距离很小,触发onClick事件
								// Set during type 2 binding to the row's item.
								ArticleOrLike cinfo = (ArticleOrLike) v.getTag();
								Bundle bundle = new Bundle();
								bundle.putString("postId", cinfo.getPostId());
								ApplicationContext.showPostDetail(parent.getContext(), bundle);
								return true;
							}
							break;
						default:
							break;
						}	
						return false;
					}
				});
		 } else if (getItemViewType(position) == Item.TAB_ITEM.ordinal()) {
			 if (tagHeight == -1) {
					tagHeight = WindowUtils.getWidth(parent.getContext()) - parent.getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_spacing) * 2;
				}
			holder = new TabHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_fragment_found_item, null);
			TabHolder tabHolder = (TabHolder) holder;
			InjectUtils.inject(tabHolder, convertView);
			tabHolder.tagsView.setTagListener(new TagsView.TagClickListener() {
				@Override
				public void onTagClicked(View v, TagInfo tag) {
					// goodType 0 opens the tag image screen keyed by the brand name; any other
					// type opens the goods detail, but only when goodId is non-empty, so a tag
					// without an id does nothing.
					if (tag.goodType == 0) {
						Bundle bundle = new Bundle();
						bundle.putString("key", tag.bname);
						ApplicationContext.showTagImage(parent.getContext(), bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("goodId", tag.goodId);
						if (!TextUtils.isEmpty(tag.goodId)) {
							ApplicationContext.showGoodDetail(parent.getContext(), bundle);
						}
					}
				}
			});
			tabHolder.tagsView.setImageScale(ImageView.ScaleType.FIT_CENTER);
			tabHolder.tagsView.setOnClickListener(listener);
			tabHolder.lbtnLike.setOnClickListener(listener);
			tabHolder.lbtnPraise.setOnClickListener(listener);
			tabHolder.lbtnShare.setOnClickListener(listener);
			tabHolder.ivAdd.setOnClickListener(listener);
			tabHolder.ivHead.setOnClickListener(listener);
			tabHolder.lbtnComment.setOnClickListener(listener);
			// The package label is hidden on every tag row this adapter builds.
			tabHolder.tvPackage.setVisibility(View.GONE);
			// Changes the existing params in place; the cast requires the tag view's parent to be
			// a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabHolder.tagsView.getLayoutParams();
			layoutParams.height = tagHeight;
		}else {
			holder = new ImageHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_fragment_special_item, null);
			InjectUtils.inject(holder, convertView);
			ImageHolder imageHolder = (ImageHolder) holder;
			// Looks up the follow button again by id after injection, which sets the same field.
			imageHolder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
			imageHolder.ivAdd.setOnClickListener(listener);
			imageHolder.cirHead.setOnClickListener(listener);
			// The cover height comes from the screen width and the 0.33 ratio through
			// getImageHeight; its width matches the parent.
			int height = 	ApplicationContext.getImageHeight(WindowUtils.getWidth(parent.getContext()), 0.33f);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);  
			imageHolder.ivCover.setLayoutParams(layoutParams);
		}
		// Kept on the view so a recycled view reaches its holder without another lookup.
		convertView.setTag(holder);
		}else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		
		ArticleOrLike info = list.get(position); 
		// The holder cast in each case matches because getItemViewType maps the same type to the
		// layout this holder was built for.
		switch (info.getType()) {
		case 1:
			final TabHolder tabHolder = (TabHolder) holder;
			tabHolder.tagsView.setVisiable(true);
			tabHolder.tvUsername.setText(info.getUsername());
			if (info.getImages() != null && info.getImages().size() > 0) {
				Object obj = tabHolder.tagsView.getBackImage().getTag();
				// Skips reloading when the back image already carries this URL in its tag, so
				// rebinding the same row does not reload the picture; the tag is refreshed just
				// after.
				if (obj == null || !info.getImages().get(0).getImage().equals(obj)) {
					// Inside this branch the condition always holds, so the first image's URL is
					// the one passed.
					ImageLoader.getInstance().displayImage(info.getImages() != null && info.getImages().size()> 0 ? info.getImages().get(0).getImage() : "", tabHolder.tagsView.getBackImage(),imageOption);
				}
				tabHolder.tagsView.getBackImage().setTag(info.getImages().get(0).getImage());	
				tabHolder.tagsView.setTagInfoModels(info.getImages().get(0).getPoint());
			} else {
				// With no images the row shows the default picture, without a URL tag or tag points.
				tabHolder.tagsView.getBackImage().setImageResource(R.drawable.img_default_image);
				tabHolder.tagsView.getBackImage().setTag(null);
				tabHolder.tagsView.setTagInfoModels(null);
			}
			// The head view's tag holds the item bound last time; the head is reloaded only when
			// the head URL differs.
			Object obj = tabHolder.ivHead.getTag();
			if (obj == null || !TextUtils.equals(((ArticleOrLike)obj).getUserHead(), info.getUserHead())) {
				ImageLoader.getInstance().displayImage(info.getUserHead(), tabHolder.ivHead, headOption);
			}
			tabHolder.ivHead.setTag(info);
			tabHolder.lbtnComment.setTag(info);
			tabHolder.lbtnLike.setTag(info);
			tabHolder.lbtnPraise.setTag(info);
			tabHolder.lbtnShare.setTag(info);
			tabHolder.ivLike.setSelected(info.isLike());
			tabHolder.ivGood.setSelected(info.isAssist());
			
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift on
			// the user's own rows.
			if (userId != null && userId.equals(info.getUserId())) {
				tabHolder.ivAdd.setVisibility(View.INVISIBLE);
			} else {
				tabHolder.ivAdd.setVisibility(View.VISIBLE);
			}
			// Shows the cancel icon when the item is already followed and the add icon otherwise.
			tabHolder.ivAdd.setImageResource(info.isAttention() ? R.drawable.ic_cancel : R.drawable.btn_add_attention);
			tabHolder.ivAdd.setTag(info);
			tabHolder.tvContent.setText(info.getDes());
			tabHolder.tvHot.setText(info.getHot() + "");
			// Counts above 99 are capped: 150 shows "99+", while 99 shows "99".
			tabHolder.tvComment.setText(info.getCommentCount() > 99 ? "99+" : info.getCommentCount() + "");
			tabHolder.tvGrade.setText("Level " + info.getUserGrade());
			// Sex 1 marks the level label selected, so its background selector can switch style.
			tabHolder.tvGrade.setSelected(info.getUserSex() == 1);
			break;
		case 2:
			NormalHolder normalHolder = (NormalHolder) holder;
			final CommunityImageAdapter adapter = (CommunityImageAdapter) normalHolder.gridView.getAdapter();
			// Anonymous posts show the default head and no follow button; the level label is
			// hidden below.
			if (info.isAnonymity()) {
				normalHolder.cirHead.setImageResource(R.drawable.icon_user_default_head);
				normalHolder.ivAdd.setVisibility(View.INVISIBLE);
			} else {
				ImageLoader.getInstance().displayImage(info.getUserHead(), normalHolder.cirHead, headOption);
				if (userId != null && userId.equals(info.getUserId())) {
					normalHolder.ivAdd.setVisibility(View.INVISIBLE);
				} else {
					normalHolder.ivAdd.setVisibility(View.VISIBLE);
				}
				normalHolder.ivAdd.setImageResource( info.isAttention() ? R.drawable.ic_cancel : R.drawable.btn_add_attention);
				normalHolder.tvItemLevel.setText("level " + info.getUserGrade());
			}
			
			normalHolder.tvItemLevel.setVisibility(info.isAnonymity() ? View.INVISIBLE : View.VISIBLE);
			normalHolder.tvItemLevel.setSelected(info.getUserSex() == 1);
			// Status 0 shows the essence icon. ivEssence, set below, is bound to the same view id
			// and set the opposite way. Because that line runs later, its visibility is the one
			// that stays.
			normalHolder.ivEssenceIcon.setVisibility(info.getStatus() == 0 ? View.VISIBLE : View.GONE);
			normalHolder.tvIteHot.setText(info.getHot() + "");
			normalHolder.tvItemContent.setText(info.getContent() != null ? info.getContent().getText() : "");
			
			normalHolder.ivEssence.setVisibility(info.getStatus() == 0 ? View.GONE : View.VISIBLE);
			// Refills the grid adapter's own list; when the content or its images are null the
			// grid is emptied rather than keeping the previous row's pictures.
			adapter.getList().clear();
			adapter.getList().addAll( info.getContent() != null && info.getContent().getImages() !=null?info.getContent().getImages(): new ArrayList<FoundInfo.ImagesEntity>());
			adapter.notifyDataSetChanged();
			normalHolder.ivLike.setSelected(info.isLike());
			normalHolder.ivGood.setSelected(info.isAssist());
			normalHolder.tvComment.setText(info.getCommentCount() > 99 ? "99+" : info.getCommentCount() + "");
			normalHolder.tvItemTitle.setText(info.getPostName());
			normalHolder.tvItemUserName.setText(info.isAnonymity() ? convertView.getContext().getString(R.string.activity_post_list_anonymity):info.getUsername());
			// Read back by the grid's touch listener to open this post.
			normalHolder.gridView.setTag(info);
			normalHolder.lbtnComment.setTag(info);
			normalHolder.lbtnLike.setTag(info);
			normalHolder.lbtnPraise.setTag(info);
			normalHolder.lbtnShare.setTag(info);
			normalHolder.cirHead.setTag(info);
			normalHolder.lltContent.setTag(info);
			normalHolder.ivAdd.setTag(info);
			break;
		case 3:
			ImageHolder imageHolder = (ImageHolder) holder;
			// Type 3 uses its own head placeholder, and its options are fetched on each bind.
			ImageLoader.getInstance().displayImage(info.getUserHead(), imageHolder.cirHead, ImageLoaderConfig.getOptions(R.drawable.img_default_head));
			imageHolder.tvItemLevel.setText("level " + info.getUserGrade());
			imageHolder.tvItemLevel.setSelected(info.getUserSex() == 1);
			imageHolder.tvItemTitle.setText(info.getTitle());
			imageHolder.tvItemUserName.setText(info.getUsername());
			// The cover is requested on each bind, with no check against the URL shown before.
			ImageLoader.getInstance().displayImage(info.getCover(), imageHolder.ivCover,imageOption);
			imageHolder.ivCover.setTag(info);
			imageHolder.cirHead.setTag(info);
			if (userId != null && userId.equals(info.getUserId())) {
				imageHolder.ivAdd.setVisibility(View.INVISIBLE);
			} else {
				imageHolder.ivAdd.setVisibility(View.VISIBLE);
			}
			imageHolder.ivAdd.setImageResource(info.isAttention() ? R.drawable.ic_cancel : R.drawable.btn_add_attention);
			imageHolder.ivAdd.setTag(info);
			break;
		default:
			break;
		}
		return convertView;
	}
	@Override
	public int getViewTypeCount() {
		// Three, one per Item constant; getItemViewType only returns ordinals 0 to 2.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Types other than 1, 2 and 3 fall back to the image layout.
		int type = Item.IMAGE_ITEM.ordinal();
		switch (list.get(position).getType()) {
		case 1:
			type = Item.TAB_ITEM.ordinal();
			break;
		case 2:
			type = Item.COMMUNITY_ITEM.ordinal();
			break;
		case 3:
			type = Item.IMAGE_ITEM.ordinal();
			break;
		default:
			break;
		}
		return type;
	}
	
	/**
	 * Views of the tag picture row, filled by InjectUtils from the annotated ids.
	 */
	private class TabHolder  extends BaseViewHolder {
		@ViewInject(R.id.iv_add) ImageView ivAdd;
		@ViewInject(R.id.cirHead) CircleImageView ivHead;
		@ViewInject(R.id.tagImage) TagsView tagsView;
		@ViewInject(R.id.iv_like) ImageView ivLike;
		@ViewInject(R.id.tv_username) TextView tvUsername;
		@ViewInject(R.id.lbtn_share) LinearLayout lbtnShare;
		@ViewInject(R.id.lbtn_praise) LinearLayout lbtnPraise;
		@ViewInject(R.id.lbtn_like) LinearLayout lbtnLike;
		@ViewInject(R.id.iv_good) ImageView ivGood;
		@ViewInject(R.id.lbtn_comment) LinearLayout lbtnComment;
		@ViewInject(R.id.tv_item_comment) TextView tvComment;
		@ViewInject(R.id.tv_item_hot) TextView tvHot;
		@ViewInject(R.id.tv_content) TextView tvContent;
		@ViewInject(R.id.tv_item_level) TextView tvGrade;
		@ViewInject(R.id.iv_package) TextView tvPackage;
	}
	
	/**
	 * Views of the community post row, including the image grid.
	 */
	private class NormalHolder  extends BaseViewHolder {
		@ViewInject(R.id.cirHead) CircleImageView cirHead;
		@ViewInject(R.id.tv_item_title) TextView tvItemTitle;
		@ViewInject(R.id.tv_item_level) TextView tvItemLevel;
		@ViewInject(R.id.tv_item_username) TextView tvItemUserName;
		@ViewInject(R.id.iv_essence_icon) ImageView ivEssenceIcon;
		@ViewInject(R.id.tv_item_hot) TextView tvIteHot;
		@ViewInject(R.id.tv_item_content) TextView tvItemContent;
		@ViewInject(R.id.llt_content) LinearLayout lltContent;
		@ViewInject(R.id.iv_essence_icon) ImageView ivEssence;
		@ViewInject(R.id.lbtn_share) LinearLayout lbtnShare;
		@ViewInject(R.id.lbtn_praise) LinearLayout lbtnPraise;
		@ViewInject(R.id.iv_like) ImageView ivLike;
		@ViewInject(R.id.iv_good) ImageView ivGood;
		@ViewInject(R.id.lbtn_like) LinearLayout lbtnLike;
		@ViewInject(R.id.lbtn_comment) LinearLayout lbtnComment;
		@ViewInject(R.id.tv_item_comment) TextView tvComment;
		@ViewInject(R.id.iv_add) ImageView ivAdd;
		@ViewInject(R.id.imte_gridview) GridView gridView;
	}

	/**
	 * Views of the cover picture row.
	 */
	private class ImageHolder extends BaseViewHolder {
		@ViewInject(R.id.cirHead) CircleImageView cirHead;
		@ViewInject(R.id.tv_item_title) TextView tvItemTitle;
		@ViewInject(R.id.tv_item_level) TextView tvItemLevel;
		@ViewInject(R.id.tv_item_username) TextView tvItemUserName;
		@ViewInject(R.id.iv_special_cover) ImageView ivCover; 
		@ViewInject(R.id.iv_add) ImageView ivAdd;
	}
	
	/**
	 * The ordinals serve as view type ids: COMMUNITY_ITEM 0, TAB_ITEM 1, IMAGE_ITEM 2. Reordering
	 * the constants changes the ids but keeps them below getViewTypeCount.
	 */
	enum Item {
		COMMUNITY_ITEM, TAB_ITEM,  IMAGE_ITEM
	}
}
