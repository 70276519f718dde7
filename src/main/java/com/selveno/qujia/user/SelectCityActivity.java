/*
 * Cascading area picker that walks down up to three levels of areas, loaded from the server by
 * parent id. The first load, for parent "0", runs through the pull-refresh layout; each tap
 * appends the tapped area's name and loads that area's children. After the third tap, or when a
 * level comes back empty, it returns the concatenated names and the last area's id with RESULT_OK.
 * A null adapter marks the first load: failures there show an error and allow a pull-down retry,
 * while later failures undo the last tap.
 */
package com.selveno.qujia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.SelectCityAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Area;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.SelectCityResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_city)
public class SelectCityActivity extends BaseActivity {

	//返回按钮
	@ViewInject(R.id.iv_action_left)
	TextView tvBack;
	
	
	//城市列表
	@ViewInject(R.id.list_city)
	ListView listCity;
	
	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshView;
	
	/**
	 * 城市列表适配器
	 */
	private SelectCityAdapter selectCityAdapter = null;
	
	
	
	
	private List<Area> areas = new ArrayList<Area>();   //请求服务器后返回的地区列表
	private List<String> city = new ArrayList<String>(); // 已选中的城市名
	private String cityString = "";                       //选中的所有城市字符串
	/**
	 * Index of the last tapped area, used when its children come back empty and the list still
	 * shows the level it was tapped in.
	 */
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
		tvBack.setText(R.string.activity_address_list_city);
		refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				getAreaInfo("0");
			}
			
			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				//do nothing
			}
		});
		// doRefresh fires onRefresh, which requests the top level with parent "0".
		refreshView.show(RefreshState.LOADING);
		refreshView.doRefresh();
	}
	
	/**
	 * 加载城市
	 */
	private void getAreaInfo(String parentId){
		BaseHandler parseHandler = new NormalHandler(SelectCityResult.class);
		// Top-level requests report to the activity directly; deeper levels wrap it in an
		// INetProxy.
		parseHandler.setHandler(new BaseNetHandler(("0".equals(parentId))?this :new INetProxy(mContext, this),"http://www.app-service.example/api/shop/getAreaInfo.api"));
		HttpUtils_2.post(mContext, "http://www.app-service.example/api/shop/getAreaInfo.api", Params.getAreaInfo(parentId),parseHandler);
	}
	@OnItemClick(R.id.list_city)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		//每次点击选中一级地区
		city.add(areas.get(position).getName());
		cityString += areas.get(position).getName();
		// The third tap returns at once without loading another level.
		if (city.size() == 3) {
			Intent intent = new Intent();
			intent.putExtra("city", cityString);
			intent.putExtra("id", areas.get(position).getId());
			setResult(RESULT_OK,intent);
			finish();
		}else{
			this.position = position;
			getAreaInfo(areas.get(position).getId());
		}
	}
	
	
	@Override
	@OnClick(R.id.iv_action_left)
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
		}
	}
	
	@Override
	public boolean success(String type, Object objects) {
		Object[] data = (Object[])objects;
		if("http://www.app-service.example/api/shop/getAreaInfo.api".equals(type)){
			// Runs once: the adapter is created, the refresh ends and pulling is disabled, so the
			// list is not refreshed by pulling again.
			if(selectCityAdapter == null){
				selectCityAdapter = new SelectCityAdapter(new ArrayList<Area>());
				listCity.setAdapter(selectCityAdapter);
				refreshView.show(RefreshState.NORMAL);
				refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
				refreshView.setMode(PullMode.DISABLED);
			}
			areas = ((SelectCityResult)data[1]).getAreas();
			// A non-empty reply replaces the list. An empty reply after at least one tap means the
			// tapped area has no children, so it is returned using the stored position. An empty
			// top-level reply changes nothing.
			if(selectCityAdapter.getList() != null && areas.size()>0){
				selectCityAdapter.getList().clear();
				selectCityAdapter.getList().addAll(areas);
				selectCityAdapter.notifyDataSetChanged();
			}else if (!city.isEmpty()) {
				Intent intent = new Intent();
				intent.putExtra("city", cityString);
				intent.putExtra("id", selectCityAdapter.getList().get(position).getId());
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		return super.success(type, objects);
	}
	
	@Override
	public boolean dataFailure(String type, Object objects) {
		Object[] data = (Object[])objects;
		if("http://www.app-service.example/api/shop/getAreaInfo.api".equals(type)){
			// Before any list is shown, the error appears in the refresh layout and pull-down is
			// enabled again so the user can retry.
			if(selectCityAdapter == null){
				refreshView.showError((String)data[1]);
				refreshView.refreshFinish(PullRefreshLayout.FAIL);
				refreshView.setMode(PullMode.PULL_DOWN);
			}else{
				dropLastCity();
			}
			ToastUtils.show(mContext, (String)data[1]);
		}
		return super.dataFailure(type, objects);
	}
	
	@Override
	public boolean failure(String type, Object objects) {
		if("http://www.app-service.example/api/shop/getAreaInfo.api".equals(type)){
			if(selectCityAdapter == null){
				refreshView.show(RefreshState.FAIL);
				refreshView.refreshFinish(PullRefreshLayout.FAIL);
				refreshView.setMode(PullMode.PULL_DOWN);
			}else{
				dropLastCity();
			}
		}
		return super.failure(type, objects);
	}

	/**
	 * 下一级没有加载成功，列表仍是这一级：撤回这次点选的地区名
	 */
	private void dropLastCity() {
		if (!city.isEmpty()) {
			// Removes the trailing name by its length; with city ["A","B"] and cityString "AB",
			// removing "B" leaves "A". This depends on cityString being the names of city joined
			// in order.
			cityString = cityString.substring(0, cityString.length() - city.remove(city.size() - 1).length());
		}
	}
	
}
