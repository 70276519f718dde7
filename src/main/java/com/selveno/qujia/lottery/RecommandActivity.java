/*
 * Dialog-style screen that shows the `Shake` passed under the "shake" extra. `onCreate` chooses a
 * layout by `shake` type: types 1 and 2 show an image, a name and two bottom buttons, while types
 * 3 and -1 show the third panel with a single confirm button. For type -1, that panel also shows
 * the shake's name or a default text. The right button opens a goods detail for type 1 and a post
 * detail for any other type, and each handled button closes the screen.
 */
package com.selveno.qujia.lottery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.selveno.qujia.common.model.Shake;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

@ContentView(R.layout.activity_lottery_recommand)
public class RecommandActivity extends BaseDialogActivity{
	@BundleValue(type=BundleType.SERIALIZABLE)
	private Shake shake;
	@ViewInject ( R.id.llt_style_1 )
	LinearLayout lltStyle1;
	@ViewInject ( R.id.llt_style_2 )
	LinearLayout lltStyle2;
	@ViewInject ( R.id.llt_style_3 )
	LinearLayout lltStyle3;
	@ViewInject ( R.id.llt_bottom )
	LinearLayout lltBottom;
	@ViewInject ( R.id.btn_recommend_left )
	Button btnLeft;
	@ViewInject ( R.id.btn_recommend_right )
	Button btnRight;
	@ViewInject ( R.id.tx_none )
	TextView txNone;
	@ViewInject ( R.id.btn_ensure )
	Button btnEnsure;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null `shake`, or a type other than 1, 2, 3 or -1, leaves the layout as inflated.
		if(shake!=null){
			int type=shake.getType();
			switch (type) {
				case 1:
				case 2:
					// Types 1 and 2 share this layout; only the top-right image level differs,
					// since it is set to the type itself.
					lltStyle1.setVisibility(View.VISIBLE);
					lltStyle2.setVisibility(View.GONE);
					lltStyle3.setVisibility(View.GONE);
					lltBottom.setVisibility(View.VISIBLE);
					btnEnsure.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.iv_top_left)).setImageLevel(1);
					((ImageView)findViewById(R.id.iv_top_right)).setImageLevel(type);
					// The image loads asynchronously with the app-wide display options.
					ImageLoader.getInstance().displayImage(shake.getImage(), ((ImageView)findViewById(R.id.iv_pic)), ApplicationContext.options);
					((TextView)findViewById(R.id.tx_name)).setText(shake.getName());
					break;
				case 3:
					lltStyle1.setVisibility(View.GONE);
					lltStyle2.setVisibility(View.GONE);
					lltStyle3.setVisibility(View.VISIBLE);
					lltBottom.setVisibility(View.GONE);
					btnEnsure.setVisibility(View.VISIBLE);
					((ImageView)findViewById(R.id.iv_top_left)).setImageLevel(3);
					((ImageView)findViewById(R.id.iv_top_right)).setImageLevel(3);
					break;
				// Same layout as type 3, plus a text that falls back to a string resource when the
				// name is empty.
				case -1:
					lltStyle1.setVisibility(View.GONE);
					lltStyle2.setVisibility(View.GONE);
					lltStyle3.setVisibility(View.VISIBLE);
					lltBottom.setVisibility(View.GONE);
					btnEnsure.setVisibility(View.VISIBLE);
					txNone.setText(TextUtils.isEmpty(shake.getName())?getString(R.string.activity_recommand_nothing):shake.getName());
					((ImageView)findViewById(R.id.iv_top_left)).setImageLevel(3);
					((ImageView)findViewById(R.id.iv_top_right)).setImageLevel(3);
					break;
			}
		}
	}
	@Override
	@OnClick({R.id.btn_recommend_left, R.id.btn_recommend_right,R.id.btn_ensure})
	public void onClick(View view) {
		super.onClick(view);
	}
	
	@Override
	public void delayClick(View view) {
		super.delayClick(view);
		switch (view.getId()) {
		//确定
		case R.id.btn_ensure:
			finish();
			break;
		case R.id.btn_recommend_left:
			finish();
			break;
		case R.id.btn_recommend_right: 
			Bundle bundle=new Bundle();
			// Type 1 opens a goods detail only when the id is non-empty; any other type opens a
			// post detail with the id unchecked.
			if(shake.getType()==1){//好货
				bundle.putString("goodId", shake.getShakeId());
				if(!TextUtils.isEmpty(shake.getShakeId())){
					ApplicationContext.showGoodDetail(mContext, bundle);
				}
			}else {
				bundle.putString("postId", shake.getShakeId());
				ApplicationContext.showPostDetail(mContext, bundle);
			}
			// Closes whether or not a detail screen was opened.
			finish();
			break;
		}
	}
	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// `shake` is replaced only when the extra is present.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("shake"))
			shake = (Shake)getIntent().getExtras().getSerializable("shake");
	}
	
	
}
