/*
 * Binds Community items into rows showing a rounded cover, a name and a description. The
 * rounded-corner image options depend on a dimension resource, so they are created on the first
 * getView, when a Context is available through the parent, and then reused for every row.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Community;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区列表适配器：社区封面（圆角）、名称和简介；点击整行由CommunityFragment处理
 */
public class CommunityAdapter extends BaseAdapter {

	private ArrayList<Community> list;
	/**
	 * Null until the first row is bound; after that, one shared instance serves every cover.
	 */
	private DisplayImageOptions coverOption;

	public CommunityAdapter(ArrayList<Community> list) {
		this.list = list;
	}

	public List<Community> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing rather than failing.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_fragment_community_left_item,
					parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The radius comes from R.dimen.corners_size in pixels. It is read only once, so a later
		// change of resources would not be picked up.
		if (coverOption == null) {
			coverOption = ImageLoaderConfig.getRadiusOptions(parent.getContext().getResources()
					.getDimensionPixelSize(R.dimen.corners_size));
		}
		Community community = list.get(position);
		ImageLoader.getInstance().displayImage(community.getCover(), holder.ivImage, coverOption);
		holder.tvName.setText(community.getName());
		holder.tvDes.setText(community.getDes());
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_image) ImageView ivImage;// 封面
		@ViewInject(R.id.tv_name) TextView tvName;// 名称
		@ViewInject(R.id.tv_des) TextView tvDes;// 简介
	}
}
