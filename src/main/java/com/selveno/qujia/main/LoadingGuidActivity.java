/*
 * Shows the first-run guide as three full-screen image pages with indicator dots. Only the last
 * page shows a "try" button. Tapping it stores "config.first_guide" (the flag LoadingActivity
 * checks) and opens the main screen when user info exists, otherwise the pre-login screen. Back
 * also stores the flag but only closes the guide.
 */
package com.selveno.qujia.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.model.UserInfo;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_loading_guide)
public class LoadingGuidActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.llt_points)
    LinearLayout lltPoints;
    @ViewInject(R.id.viewPager)
    private ViewPager pager;
    private int[] bgRes = new int[]{R.drawable.bg_guide_page_1, R.drawable.bg_guide_page_2,
            R.drawable.bg_guide_page_3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < bgRes.length; i++) {
            View view = inflater.inflate(R.layout.p_loading_guide_item, null, false);
            ImageView ivGuide = (ImageView) view.findViewById(R.id.ivGuide);
            view.findViewById(R.id.btn_once_try).setOnClickListener(this);
            // Every page gets the click listener, but only the page at index bgRes.length - 1
            // shows the button, so the guide can only be completed from the last page.
            view.findViewById(R.id.btn_once_try).setVisibility(i == bgRes.length - 1 ? View.VISIBLE : View.GONE);
            ivGuide.setImageResource(bgRes[i]);
            views.add(view);
        }

        pager.setAdapter(new GuidePagerAdapter(views));
        // Marks the first dot selected by hand, since onPageSelected does not fire for the initial
        // page.
        lltPoints.getChildAt(0).setSelected(true);
        pager.setOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references and clears the shared image loader's memory cache when the
        // guide is destroyed.
        lltPoints = null;
        pager = null;
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Serves the prebuilt page Views: each View is its own key, pages are attached in
     * instantiateItem and detached in destroyItem, and the same instances are reused when the user
     * swipes back.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private List<View> list = null;

        public GuidePagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back marks the guide as seen without opening any next screen, and returning true
            // skips the default back handling.
            LConfigUtils.setBoolean(mContext, "config.first_guide", true);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        LConfigUtils.setBoolean(mContext, "config.first_guide", true);
        UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
        if (userInfo != null) {
            ApplicationContext.showMain(mContext);
        } else {
            ApplicationContext.showPreLogin(mContext, null);
        }
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dots in llt_points must line up with page indexes, since each dot is selected only
        // when its index equals the page position.
        int size = lltPoints.getChildCount();
        for (int i = 0; i < size; i++) {
            lltPoints.getChildAt(i).setSelected(position == i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
