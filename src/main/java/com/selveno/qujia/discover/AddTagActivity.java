/*
 * Lets the user place up to five text tags on a local image. A tap on the image first records the
 * touch point in onTouch as fractions of the view's width and height; the click then opens
 * TagSelectActivity. The returned tag name becomes a TagInfoModel at that recorded point, is
 * appended to infos, and the whole list is pushed back into the TagsView. Tapping an existing tag
 * asks for confirmation and removes it the same way. The finish button returns the image path and
 * the list; the back button closes without setting a result.
 */
package com.selveno.qujia.discover;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.TagImageView.model.TagInfoModel;
import com.example.TagImageView.tagview.TagInfo;
import com.example.TagImageView.tagview.TagsView;
import com.selveno.bdlibrary.utils.DialogUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 给发布的图片加标签
 * <p>
 * extra "image_path" 为图片路径。点图片上的空白处，在 TagSelectActivity 里选一个标签，
 * 标签放在点的位置（相对宽、高的比例 0~1）；点已有标签可删除。
 * 完成时返回 RESULT_OK，extras "image_path" 与 "infos"（ArrayList&lt;TagInfoModel&gt;）。
 */
@ContentView(R.layout.activity_add_tag)
public class AddTagActivity extends BaseActivity implements View.OnTouchListener {

	private static final int TAG_SELECT_REQUEST = 1;
	private static final int MAX_TAG_COUNT = 5;

	@ViewInject(R.id.tagImage)
	TagsView tagsView;

	private String imagePath;
	private ArrayList<TagInfoModel> infos = new ArrayList<TagInfoModel>();

	/** 最近一次按下的位置（相对比例） */
	private float touchX, touchY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// imagePath is read from the intent in initCreateValue, so this check only works once that
		// has run; with no path the screen closes at once.
		if (TextUtils.isEmpty(imagePath)) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_add_tag_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		TextView tvRight = (TextView) findViewById(R.id.tv_action_right);
		tvRight.setText(R.string.activity_add_tag_finish);
		tvRight.setVisibility(View.VISIBLE);

		// 控件按图片比例占满屏宽，标签的相对位置即图片上的相对位置
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the image bounds are decoded, so no pixels are loaded just to size the view.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		// If the file cannot be decoded the sizes stay non-positive and the inflated height is
		// kept.
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			// The height keeps the image's aspect ratio at full screen width, in integer pixels:
			// an 800x600 image on a 1080-pixel-wide screen gives 1080 * 600 / 800 = 810.
			tagsView.getLayoutParams().height = WindowUtils.getWidth(mContext) * opts.outHeight / opts.outWidth;
		}
		tagsView.setImageScale(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("file://" + imagePath, tagsView.getBackImage());

		tagsView.setOnTouchListener(this);
		tagsView.setTagListener(new TagsView.TagClickListener() {
			@Override
			public void onTagClicked(final View view, TagInfo tagInfo) {
				DialogUtils.showConfirmNoTitle(mContext, getString(R.string.activity_add_tag_delete_tip),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// remove(Object) drops the first equal element and leaves the list
								// as it is when the tag is not in it; the view is then rebuilt
								// from what remains.
								infos.remove(view.getTag());
								tagsView.setTagInfoModels(infos);
							}
						});
			}
		});
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		imagePath = getIntent().getStringExtra("image_path");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.getWidth() > 0 && v.getHeight() > 0) {
			// A touch at x = 270 on a 1080-wide view stores 0.25; the size check avoids dividing
			// by zero before layout.
			touchX = event.getX() / v.getWidth();
			touchY = event.getY() / v.getHeight();
		}
		// 不消费，点击仍交给 onClick
		return false;
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.tv_action_right, R.id.tagImage })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.tv_action_right:
			Intent data = new Intent();
			data.putExtra("image_path", imagePath);
			data.putExtra("infos", infos);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.tagImage:
			// Five tags is the cap: the toast shows the limit and no picker opens.
			if (infos.size() >= MAX_TAG_COUNT) {
				ToastUtils.show(mContext, getString(R.string.activity_add_tag_max_count, MAX_TAG_COUNT));
			} else {
				startActivityForResult(new Intent(mContext, TagSelectActivity.class), TAG_SELECT_REQUEST);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAG_SELECT_REQUEST && resultCode == RESULT_OK && data != null) {
			String tag = data.getStringExtra("tag");
			// The position used is that of the last ACTION_DOWN, the tap that opened the picker;
			// an empty or missing name adds nothing.
			if (!TextUtils.isEmpty(tag)) {
				TagInfoModel model = new TagInfoModel();
				model.setTagName(tag);
				model.setTagX(touchX);
				model.setTagY(touchY);
				model.setType(0);
				infos.add(model);
				tagsView.setTagInfoModels(infos);
			}
		}
	}
}
