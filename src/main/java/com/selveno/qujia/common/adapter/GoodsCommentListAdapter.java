/*
 * Shows one row per Comments entry: the commenter name passed through ManageUtils.getCommentName,
 * a formatted time, three scores and the text. A row is inflated once and then reused through the
 * holder kept in its tag, so each bind overwrites all six texts. The list is held by reference and
 * returned by getList for the page to refill before notifying.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Comments;
import com.selveno.qujia.common.utils.ManageUtils;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价列表适配器：评价人（打码）、时间、商品/服务/物流三项评分和评价内容，与商品详情里的最新评价一致
 */
public class GoodsCommentListAdapter extends BaseAdapter {

	private ArrayList<Comments> list;

	public GoodsCommentListAdapter(ArrayList<Comments> list) {
		this.list = list;
	}

	public List<Comments> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are built.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_evaluate_item, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comments comments = list.get(position);
		holder.txCommentMan.setText(ManageUtils.getCommentName(comments.getCommentMan()));
		// The time is read as milliseconds and formatted down to the second, as year-month-day
		// hour:minute:second.
		holder.txTime.setText(TimeUtils.formatMillisTo(comments.getCommentTime(), "yyyy-MM-dd HH:mm:ss"));
		// Each score is cast to float, so it always shows a decimal part; for example, a score of
		// 4 shows as "4.0". Joining it with the empty string makes it text, so setText never
		// receives a bare number.
		holder.txHot.setText((float) comments.getGoodScore() + "");
		holder.txBlue.setText((float) comments.getServiceScore() + "");
		holder.txYellow.setText((float) comments.getLogisticsScore() + "");
		holder.txContent.setText(comments.getText());
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tx_commentMan) TextView txCommentMan;// 评价人
		@ViewInject(R.id.tx_time) TextView txTime;// 时间
		@ViewInject(R.id.tx_hot) TextView txHot;// 商品评分
		@ViewInject(R.id.tx_blue) TextView txBlue;// 服务评分
		@ViewInject(R.id.tx_yellow) TextView txYellow;// 物流评分
		@ViewInject(R.id.tx_content) TextView txContent;// 评价内容
	}
}
