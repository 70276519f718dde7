/*
 * Reuses MsgReplyAdapter's row binding but supplies its own row layout and description text. When
 * the liked content's summary is null or empty, its line is removed from the layout.
 */
package com.selveno.qujia.common.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.model.MsgReply;

import java.util.List;

/**
 * 消息中心“赞”列表：谁赞了我的内容。
 * 头像(iv_head)以该行的MsgReply为tag交给页面的点击监听（打开点赞者主页），点击整行由页面打开被赞的内容。
 */
public class MsgGoodAdapter extends MsgReplyAdapter {

	public MsgGoodAdapter(List<MsgReply> list, View.OnClickListener listener) {
		super(list, listener);
	}

	@Override
	protected int getLayout() {
		return R.layout.p_msg_good_item;
	}

	@Override
	protected void showContent(TextView tvDes, TextView tvContent, MsgReply reply) {
		tvDes.setText(R.string.activity_message_gooded);
		// 被赞的内容摘要，没有时不显示
		if (TextUtils.isEmpty(reply.getContent())) {
			// Visibility is set in both branches, because a recycled row may have hidden the
			// content for an earlier item.
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(reply.getContent());
		}
	}
}
