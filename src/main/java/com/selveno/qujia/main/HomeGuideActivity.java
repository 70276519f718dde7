/*
 * Shows a swipeable in-app guide: one page per entry of the guide text array, each pairing
 * formatted HTML text with an image, then a final fixed page. The button label and the indicator
 * dots under the pager follow the selected page. The next button advances one page at a time; on
 * the third page, or on back, it stores the "config.guide" flag and closes the activity. The text,
 * button-label and dot-count resources must each have an entry for every page, because they are
 * indexed by page position.
 */
package com.selveno.qujia.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ResInject;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.view.ResType;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_guide)
public class HomeGuideActivity extends BaseDialogActivity {

    @ViewInject(R.id.guide_viewPager)
    ViewPager viewPager;

    @ViewInject(R.id.btn_next)
    Button btnNext;

    @ViewInject(R.id.llt_points)
    LinearLayout lltPoint;

    @ResInject(id = R.array.activity_guide_button_text, type = ResType.StringArray)
    String[] buttonName;
    @ResInject(id = R.array.activity_guide_text, type = ResType.StringArray)
    String[] texts;
    /**
     * Indexed in step with texts, so there must be at least as many images as text entries.
     */
    int[] drawables = new int[]{R.drawable.img_guide_1,
            R.drawable.img_guide_2};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Builds every page up front, and the adapter below reuses these same View objects for the
        // life of the activity.
        for (int i = 0; i < texts.length; i++) {
            View view = inflater.inflate(R.layout.p_guide_1, null);
            // Each text entry takes two format arguments that wrap part of it in big tags, e.g. "a
            // %sb%s" becomes "a <big>b</big>", which Html.fromHtml renders with "b" enlarged.
            String text = String.format(texts[i], "<big>", "</big>");
            ((TextView) view.findViewById(R.id.tv_txt)).setText(Html.fromHtml(text));
            ((ImageView) view.findViewById(R.id.iv_image)).setImageResource(drawables[i]);
            views.add(view);
        }
        // The closing page has no text or image binding, so the pager holds texts.length + 1
        // pages.
        views.add(inflater.inflate(R.layout.p_guide_3, null));

        // Sets the initial state by hand, because onPageSelected is not called for the page shown
        // first.
        btnNext.setText(buttonName[0]);
        lltPoint.getChildAt(0).setSelected(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // buttonName needs an entry for every page position, including the closing page.
                btnNext.setText(buttonName[pos]);
                int size = lltPoint.getChildCount();
                // Selects exactly one dot, the one at pos, and clears the rest, so the dots in
                // llt_points must be in page order.
                for (int i = 0; i < size; i++) {
                    lltPoint.getChildAt(i).setSelected(i == pos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new GuidePagerAdapter(views));
    }

    @OnClick(R.id.btn_next)
    @Override
    public void onClick(View v) {
        // Only forwards to the base class; the btn_next action itself lives in delayClick.
        super.onClick(v);
    }

    /**
     * Serves the prebuilt pages. Each page's View is also its key object, so isViewFromObject is
     * an identity check and destroyItem simply detaches the View, which is later re-added as the
     * same instance.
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int pos) {
            vg.addView(list.get(pos));
            return list.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup vg, int pos, Object object) {
            vg.removeView((View) object);
        }
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                final int position = viewPager.getCurrentItem();
                // The third page ends the guide: going forward from positions 0 and 1 moves on,
                // while position 2 stores the flag and finishes.
                if (position < 2) {
                    viewPager.setCurrentItem(position + 1, true);
                } else if (position == 2) {
                    LConfigUtils.setBoolean(mContext, "config.guide", true);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports touch events outside any child view as not consumed, so the activity itself
        // reacts to none of them.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back counts as finishing the guide: the flag is stored and true is returned, so the
        // default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LConfigUtils.setBoolean(mContext, "config.guide", true);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
