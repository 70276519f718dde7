/*
 * Builds the "me" tab as a ViewPager paired with two radio buttons: a shop-center page always,
 * plus a user-main page for the signed-in user. Checking a radio moves the pager, and selecting a
 * page updates the radios, so the two stay in step both ways. Status changes from the host
 * activity are passed to each page that is a LoginMonitorFragment.
 */
package com.selveno.qujia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.MePagerAdapter;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.UserInfo;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的界面
 */
public class MeFragment extends LoginMonitorFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.viewpage)
	ViewPager viewpage;
	@ViewInject(R.id.rbtn_me_1)
	RadioButton rbtnleft;
	@ViewInject(R.id.rbtn_me_2)
	RadioButton rbtnright;
	/**
	 * Pages in pager order, filled in setViewpageContent: one entry when nobody is signed in, two
	 * otherwise.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private MePagerAdapter adapter;

	@Override
	public int getViewLayout() {
		return R.layout.fragment_me;
	}

	@Override
	protected void initView(ViewGroup contentView) {
		super.initView(contentView);
		setViewpageContent();
	}

	/**
	 * The pages go to the adapter through the child fragment manager, so this fragment owns them
	 * rather than the activity.
	 */
	private void setViewpageContent() {
		MeShopCenterFragment fragment1 = new MeShopCenterFragment(); 
		fragments.add(fragment1);
		UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
		if(userInfo!=null){
			// The user page receives the signed-in user's id and create=false as arguments.
			UserMainFragment fragment2 = new UserMainFragment();
			Bundle bundle = new Bundle();
			bundle.putString("userId", userInfo.getUserId());
			bundle.putBoolean("create", false);
			fragment2.setArguments(bundle);
			fragments.add(fragment2);
		}
		adapter = new MePagerAdapter(getChildFragmentManager(), fragments);
		viewpage.setAdapter(adapter);
		viewpage.setOnPageChangeListener(this);
	}

	@Override
	public void onReload() {
		super.onReload();

	}

	@Override
	@OnRadioGroupCheckedChange({ R.id.group_me, R.id.group_user_community })
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.group_me:
			switch (checkedId) {
			case R.id.rbtn_me_1:
				viewpage.setCurrentItem(0);
				break;
			case R.id.rbtn_me_2:
				viewpage.setCurrentItem(1);
				break;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			rbtnleft.setChecked(true);
			rbtnright.setChecked(false);
			break;
		case 1:
			rbtnleft.setChecked(false);
			rbtnright.setChecked(true);
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onStatusChange(OperateType type, String operateId, int value) {
		super.onStatusChange(type, operateId, value);
		Iterator<Fragment> iterator = fragments.iterator();
		while (iterator.hasNext()) {
			Fragment fragment = iterator.next();
			if(fragment instanceof LoginMonitorFragment){
				((LoginMonitorFragment)fragment).onStatusChange(type, operateId, value);
			}
		}
	}

}
