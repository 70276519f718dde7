/*
 * Shows timed sale slots as a horizontally scrolling strip and a paged list of goods for the slot
 * in focus. The slot list is fetched once in onCreate. Its success callback builds one TextView
 * per slot, tags each with its Limit, and starts a per-second tick that recomputes statuses and
 * the countdown. Selecting a slot, by tap, by the snapping touch handler or by the delayed
 * auto-click, goes through updateScroll, which centers it, resets paging and requests page one of
 * its goods. Goods responses arrive in success, dataFailure or failure, which share page, oldPage
 * and the adapter to replace, append or roll back.
 */
package com.selveno.qujia.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.LimitAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.Limit;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.LimItResult;
import com.selveno.qujia.common.result.LimitGoodsResult;
import com.selveno.qujia.common.utils.LimitUtils;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时抢购界面
 */
@ContentView(R.layout.activity_limit_buy)
public class LimitBuyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Each URL serves both as the request address and as the key the callbacks compare against to
     * tell slot-list responses from goods responses.
     */
    private static final String URL_LIMIT_BUY_LIST = "http://www.shop.example/api/index/limitBuyList.api";
    private static final String URL_GET_LIMIT_GOODS = "http://www.shop.example/api/index/getLimitGoods.api";

    @ViewInject(R.id.iv_action_left)
    TextView tvLeft;

    @ViewInject(R.id.refresh_view)
    PullRefreshLayout refreshView;
    @ViewInject(R.id.lv_limit_buy)
    NotMoreListView lvLimit;
    @ViewInject(R.id.hzView)
    private HorizontalScrollView hzView;
    @ViewInject(R.id.llt_get_time)
    LinearLayout lltGetTime;
    @ViewInject(R.id.tvLimitTip)
    TextView tvLimitTip;
    @ViewInject(R.id.tvLimitTime)
    TextView tvLimitTime;


    /**
     * page is the goods page to request next; oldPage keeps the previous value so a failed request
     * can roll page back. Both restart at 1 when another slot is selected.
     */
    private int page = 1;
    private int oldPage = 1;
    /**
     * Items per goods request; success also uses it to judge whether more pages may exist.
     */
    private int pagesize = 10;

    private LimitAdapter adapter;
    /**
     * Highlighted slot view; null until initTime runs, and the tick only updates the countdown
     * once it is set.
     */
    private TextView selectText;
    /**
     * The selected slot, the same object as selectText's tag, so status changes the tick writes
     * into the tags show up here. getLimitGoods sends nothing while it is null.
     */
    private Limit limit;
    /**
     * Status labels indexed by Limit status; out-of-range statuses fall back to the last label.
     */
    private String[] limitStatus;
    private Handler timeHandler = new Handler();
    // Refreshes the status of every time slot and the countdown of the selected one once per second
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A slot's status depends on the next slot's start time, with null passed for the last
            // slot, so statuses are recomputed in strip order on the tagged Limit objects.
            int size = lltGetTime.getChildCount();
            for (int i = 0; i < size; i++) {
                TextView tv = (TextView) lltGetTime.getChildAt(i);
                Limit limit = (Limit) tv.getTag();
                Limit next = null;
                if (i != size - 1) {
                    next = (Limit) lltGetTime.getChildAt(i + 1).getTag();
                }
                limit.setStatus(LimitUtils.getLimitStatus(limit.getStartTime(), limit.getEndTime(), next == null ? null : next.getStartTime()));
                // Index example with four labels: status 2 picks the third label, while 7 or -1
                // picks the fourth.
                tv.setText(LimitUtils.getLimitTime(limit.getStartTime()) + "\n" + limitStatus[(limit.getStatus() >= 0 && limit.getStatus() < limitStatus.length) ? limit.getStatus() : (limitStatus.length - 1)]);
            }
            // Below the loop, limit is the field again, the selected slot, whose status the loop
            // has just refreshed.
            if (selectText != null) {
                if (limit != null) {
                    tvLimitTime.setVisibility(View.VISIBLE);
                    // Status 0 counts down to the start via calcStartTime, 1 and 2 count down via
                    // calcRemindTime, 3 shows a fixed text; any other value leaves the previous
                    // text.
                    switch (limit.getStatus()) {
                        case 0:
                            long time = LimitUtils.calcStartTime(limit.getStartTime());
                            tvLimitTime.setText(getString(R.string.activity_limit_buy_start_time, LimitUtils.formatTime(time)));
                            break;
                        case 1:
                        case 2:
                            long time1 = LimitUtils.calcRemindTime(limit.getStartTime(), limit.getEndTime());
                            tvLimitTime.setText(getString(R.string.activity_limit_buy_end_time, LimitUtils.formatTime(time1)));
                            break;
                        case 3:
                            tvLimitTime.setText(R.string.activity_limit_buy_end_over);
                            break;
                    }
                    if (adapter != null && limit != null) {
                        // Passing the status every second lets the list redraw when the selected
                        // slot changes state while shown.
                        adapter.setStatus(limit.getStatus());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            timeHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Last goods page received; written only in success.
     */
    LimitGoodsResult result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvLeft.setText(R.string.activity_limit_buy_title);
        // Loaded before the slot request, since initTime and the tick index into it.
        limitStatus = getResources().getStringArray(R.array.activity_limit_buy_status);
        tvLeft.setVisibility(View.VISIBLE);
        // Pulling stays off until the first goods page arrives and success picks a mode.
        refreshView.setMode(PullMode.DISABLED);
        lvLimit.setOnItemClickListener(this);
        refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                // Saving page in oldPage lets dataFailure and failure restore it if this request
                // fails.
                oldPage = page;
                page = 1;
                getLimitGoods();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                oldPage = page;
                // Example: with page 2 shown, loading more requests page 3; if that fails, page
                // returns to 2.
                page++;
                getLimitGoods();
            }
        });
        hzView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Snap to the nearest time slot
                        int scrollX = hzView.getScrollX();
                        // Each slot is a quarter of the screen wide, so slot i is centered at
                        // scrollX i*item. With a 1080 px screen item is 270; scrollX 400 leaves
                        // 130, not over 135, so index 1; scrollX 420 leaves 150, so index 2 and
                        // the strip snaps to 540.
                        int item = WindowUtils.getWidth(mContext) / 4;
                        int tmp = scrollX % item;
                        final int index = scrollX / item + (tmp > item / 2 ? 1 : 0);
                        if (index >= 0 && index < lltGetTime.getChildCount()) {
                            updateScroll(lltGetTime.getChildAt(index));
                        }
                        hzView.smoothScrollTo(item * index, 0);
                        // Returning true consumes the release, so the scroll view's own handling
                        // of it does not run after the snap.
                        return true;
                }
                return false;
            }
        });
        // Only the slot list is requested here; goods follow once a slot is selected.
        limitBuyList();
    }

    @Override
    @OnClick({R.id.iv_action_left, R.id.iv_action_right})
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);

        // The left button closes the screen, and finish also stops the tick.
        switch (v.getId()) {
            case R.id.iv_action_left:
                finish();
                break;
            case R.id.iv_action_right:
                clickListener.onClick(v);
                break;
        }
    }

    private void limitBuyList() {
        BaseHandler handler1 = new NormalHandler(LimItResult.class);
        // The response comes back through success, dataFailure or failure with this URL.
        handler1.setHandler(new BaseNetHandler(new INetProxy(mContext, this, true), URL_LIMIT_BUY_LIST));
        HttpUtils_2.post(mContext, URL_LIMIT_BUY_LIST, Params.limitBuyList(), handler1);
    }

    private void getLimitGoods() {
        // Without a selected slot there is no limit id to send, so a refresh or load-more before
        // the first selection sends nothing.
        if (limit != null) {
            BaseHandler handler1 = new NormalHandler(LimitGoodsResult.class);
            handler1.setHandler(new BaseNetHandler(this, URL_GET_LIMIT_GOODS));
            HttpUtils_2.post(mContext, URL_GET_LIMIT_GOODS, Params.getLimitGoods(limit.getLimitId(), page, pagesize), handler1);
        }
    }

    /**
     * Shared by every slot view built in initTime; a tap selects and centers that slot.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            updateScroll(v);
        }
    };

    private void initTime(final List<Limit> datas) {
        // Side padding lets the first and last slots sit centered. With a 1080 px screen each slot
        // is 270 px and each side gets (1080-270)/2 = 405 px.
        int width = WindowUtils.getWidth(mContext) / 4;
        lltGetTime.setPadding((WindowUtils.getWidth(mContext) - width) / 2, 0, (WindowUtils.getWidth(mContext) - width) / 2, 0);
        int pading = getResources().getDimensionPixelSize(R.dimen.activity_limit_buy_time_padding);
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            Limit limit = datas.get(i);
            TextView tv = new TextView(mContext);
            // The last slot gets null as the next start time.
            limit.setStatus(LimitUtils.getLimitStatus(limit.getStartTime(), limit.getEndTime(), i == size - 1 ? null : datas.get(i + 1).getStartTime()));
            tv.setText(LimitUtils.getLimitTime(limit.getStartTime()) + "\n" + limitStatus[(limit.getStatus() >= 0 && limit.getStatus() < limitStatus.length) ? limit.getStatus() : (limitStatus.length - 1)]);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pading, 0, pading);
            tv.setLines(2);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTag(limit);
            // The loop keeps going, so the last slot with status 1 or 2 wins; if none matches, the
            // first slot is used below.
            if (limit.getStatus() == 1 || limit.getStatus() == 2) {
                selectText = tv;
            }
            lltGetTime.addView(tv, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setOnClickListener(onClickListener);
        }

        if (selectText == null && datas.size() > 0) {
            selectText = (TextView) lltGetTime.getChildAt(0);
        }

        // After 500 ms, performClick runs onClickListener and so updateScroll, which reads the
        // slot's laid-out position and loads its goods; before layout getLeft would be 0.
        timeHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (selectText != null) {
                    selectText.performClick();
                }
            }
        }, 500);
        // Starts the once-per-second refresh. The runnable reposts itself every 1000 ms until
        // finish or onDestroy clears the handler.
        timeHandler.post(runnable);
        // Runs once after the strip is laid out, gives llt_red the strip's measured height, then
        // unregisters itself so later layouts don't repeat it.
        hzView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.llt_red).getLayoutParams();
                layoutParams.height = hzView.getMeasuredHeight();
                findViewById(R.id.llt_red).setLayoutParams(layoutParams);
                hzView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void updateScroll(View v) {
        // The highlight moves from the previous slot to v.
        if (selectText != null) {
            selectText.setSelected(false);
        }
        selectText = (TextView) v;
        v.setSelected(true);
        int width = v.getMeasuredWidth();
        int screenWidth = WindowUtils.getWidth(mContext);
        int distance = v.getLeft();
        // With a 1080 px screen and 270 px slots, slot i's left is 405 + 270i, so dx is 270i, the
        // same positions the snap handler uses.
        int dx = distance - (screenWidth - width) / 2;
        hzView.smoothScrollTo(dx, 0);

        Limit tmp = (Limit) v.getTag();
        // Reference comparison: choosing the slot already shown only recenters it and keeps its
        // list and page.
        if (limit != tmp) {
            if (adapter != null) {
                adapter.setStatus(tmp.getStatus());
                // The old slot's goods are cleared at once so they don't appear under the new
                // slot's tip while page one loads.
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }
            page = 1;
            oldPage = 1;
            tvLimitTip.setText(TextUtils.isEmpty(tmp.getTip()) ? "" : Html.fromHtml(tmp.getTip()));
            // Drops requests still running for this context, such as pages of the previous slot,
            // so their responses cannot land in the new list; any refresh in progress is ended as
            // cancelled.
            HttpUtils_2.getClient().cancelRequests(mContext, true);
            refreshView.refreshFinish(PullRefreshLayout.CANCEL);
            // limit must be set before getLimitGoods, which sends its id.
            limit = tmp;
            tvLimitTime.setVisibility(View.VISIBLE);
            switch (limit.getStatus()) {
                case 0:
                    long time = LimitUtils.calcStartTime(limit.getStartTime());
                    tvLimitTime.setText(getString(R.string.activity_limit_buy_start_time, LimitUtils.formatTime(time)));
                    break;
                case 1:
                case 2:
                    long time1 = LimitUtils.calcRemindTime(limit.getStartTime(), limit.getEndTime());
                    tvLimitTime.setText(getString(R.string.activity_limit_buy_end_time, LimitUtils.formatTime(time1)));
                    break;
                case 3:
                    tvLimitTime.setText(R.string.activity_limit_buy_end_over);
                    break;
            }
            lvLimit.hideFooter();
            getLimitGoods();
        }
    }

    @Override
    public void finish() {
        // Called here and again in onDestroy; the second call finds the handler null and does
        // nothing.
        stopTick();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also destroyed without finish (e.g. on rotation): the tick must not outlive the screen.
        stopTick();
        super.onDestroy();
    }

    private void stopTick() {
        if (timeHandler != null) {
            // A null token removes every pending callback, both the tick and the delayed
            // auto-click. The handler is then nulled, which success checks before building slots.
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
    }

    @Override
    public boolean success(String url, Object data) {
        // The parsed result object is expected as the second element of the array.
        Object[] results = (Object[]) data;
        // Without the handler the screen is already closing, and the slots are not built.
        if (URL_LIMIT_BUY_LIST.equals(url) && timeHandler != null) {
            List<Limit> list = ((LimItResult) results[1]).getLimit();
            initTime(list);
        } else if (URL_GET_LIMIT_GOODS.equals(url)) {
            result = (LimitGoodsResult) results[1];
            List<Goods> list = result.getGoods();
            int total = result.getTotal();
            // Page 1 replaces the list, creating the adapter on the first response; later pages
            // append.
            if (page == 1) {
                if (adapter == null) {
                    adapter = new LimitAdapter(new ArrayList<Goods>());
                    lvLimit.setAdapter(adapter);
                } else {
                    adapter.getList().clear();
                }
            }
            adapter.getList().addAll(list);
            adapter.notifyDataSetChanged();
            // EMPTY is shown only when nothing is listed and the server total is zero.
            if (adapter.getCount() == 0 && total == 0) {
                refreshView.show(RefreshState.EMPTY);
                lvLimit.hideFooter();
            } else {
                refreshView.show(RefreshState.NORMAL);
                //如果返回的列表实际小于分页请求的pagesize就认为数据已经全部返回
                if (adapter.getCount() < total && list.size() >= pagesize) {
                    // Example with total 25 and pagesize 10: pages 1 and 2 leave 10 and 20 items,
                    // full pages below the total, so load-more stays on; page 3 brings 5, the
                    // total is reached, so only pull-down remains and the footer shows.
                    refreshView.setMode(PullMode.ALL);
                    lvLimit.hideFooter();
                } else {
                    refreshView.setMode(PullMode.PULL_DOWN);
                    lvLimit.showFooter();
                }
            }
            adapter.notifyDataSetChanged();
            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
        }
        return super.success(url, data);
    }

    @Override
    public boolean dataFailure(String url, Object data) {
        Object[] results = (Object[]) data;
        if (URL_GET_LIMIT_GOODS.equals(url)) {
            // Rolling back means the next load-more asks for the same page again. After the
            // rollback, the error view with the server message replaces the screen only if no
            // goods list exists yet.
            page = oldPage;
            if (adapter == null && page == 1) {
                refreshView.showError((String) results[1]);
            } else {
                refreshView.show(RefreshState.NORMAL);
            }
            // The server message is toasted in both cases.
            ToastUtils.show(mContext, (String) results[1]);
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.dataFailure(url, data);
    }

    @Override
    public boolean failure(String url, Object data) {
        if (URL_GET_LIMIT_GOODS.equals(url)) {
            // Same rollback as dataFailure; the FAIL state replaces the view only when nothing has
            // loaded, otherwise the list stays and a toast reports the failure.
            page = oldPage;
            if (adapter == null && page == 1) {
                refreshView.show(RefreshState.FAIL);
            } else {
                refreshView.show(RefreshState.NORMAL);
                ToastUtils.show(mContext, R.string.loading_dialog_fail);
            }
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.failure(url, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.lv_limit_buy:
                // Position i indexes the adapter's list directly, and the goods id goes to the
                // detail screen under the key goodId.
                Goods goods = adapter.getList().get(i);
                Bundle bundle = new Bundle();
                bundle.putString("goodId", goods.getGoodId());
                ApplicationContext.showGoodDetail(mContext, bundle);
                break;
        }
    }
}
