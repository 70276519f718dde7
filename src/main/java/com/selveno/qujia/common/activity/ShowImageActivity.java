/*
 * Shows a full-screen pager of images from a URL list, starting at a chosen page, with a title
 * giving the page number and the total. initCreateValue reads the list and the start position.
 * onCreate closes the screen for a null or empty list, builds one ImageView per URL that loads its
 * image, and clamps the start position into range. Clicking any image closes the screen, and
 * onPageSelected keeps the title in step as the user swipes.
 */
package com.selveno.qujia.common.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.ViewPageAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右滑动浏览，点图片关闭
 * <p>
 * extras：imgUrls（图片地址列表），position（先显示第几张）。
 */
@ContentView(R.layout.activity_show_image)
public class ShowImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.viewpage)
	ViewPager viewPager;
	@ViewInject(R.id.tv_title)
	TextView tvTitle;

	private ArrayList<String> imgUrls;
	private int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (imgUrls == null || imgUrls.isEmpty()) {
			finish();
			return;
		}
		List<View> views = new ArrayList<View>();
		for (String url : imgUrls) {
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each image's click goes to this activity, whose delayClick closes the screen.
			iv.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(url, iv, ApplicationContext.options);
			views.add(iv);
		}
		viewPager.setAdapter(new ViewPageAdapter(mContext, views));
		viewPager.setOnPageChangeListener(this);
		// An out-of-range start falls back to the first image. For example, position 5 with 3
		// images shows image 1.
		if (position < 0 || position >= views.size()) {
			position = 0;
		}
		viewPager.setCurrentItem(position);
		// Setting the pager to position 0, which is already its current item, fires no
		// page-selected event. The title is therefore filled here directly.
		onPageSelected(position);
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		if (getIntent().getExtras() != null) {
			imgUrls = getIntent().getExtras().getStringArrayList("imgUrls");
			position = getIntent().getExtras().getInt("position", 0);
		}
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		// 点任意一张图片关闭
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		// Pages are 0-based but the title is 1-based. Page 0 of 4 images shows 1 and 4.
		tvTitle.setText(getString(R.string.activity_show_image_title, position + 1, imgUrls.size()));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
