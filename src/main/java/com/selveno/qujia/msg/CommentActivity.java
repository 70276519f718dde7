/*
 * Shows a paged list of comments on either a found post or a special topic, picked by type, and
 * lets a logged-in user post a new comment or reply to one. Pull-to-refresh and load-more both
 * send one list request, and success clears or appends the adapter's list, sets the footer and
 * pull mode, and broadcasts the total. Sending goes through edtContent, whose tag holds the Reply
 * or reply id being answered; a successful post starts a new refresh from page one. page and
 * oldPage are shared with the failure handlers so a failed load rolls the page back, and the last
 * total is returned to the caller as "count" on finish.
 */
package com.selveno.qujia.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.KeyBoardUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.CommentAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.MsgReply;
import com.selveno.qujia.common.model.Reply;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.CommentResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;

import java.util.ArrayList;

/**
 * 评论列表
 */
@ContentView(R.layout.activity_comment)
public class CommentActivity extends LoginMonitorActivity {
    @ViewInject(R.id.llt_community_model_top)
    LinearLayout lltTop;
    @ViewInject(R.id.edt_content)
    EditText edtContent;
    @ViewInject(R.id.list_comment)
    NotMoreListView listComment;
    @ViewInject(R.id.refresh_view)
    PullRefreshLayout refreshView;

    /**
     * Logged-in user, read in onCreate and again in onReload; null means not logged in, so list
     * requests send an empty user id and the comment actions open the login prompt.
     */
    private UserInfo user = null;
    /**
     * Page asked for by the next list request, starting at 1; refresh resets it to 1 and load-more
     * adds one.
     */
    private int page = 1;
    /**
     * Page before the current request, restored by failure and dataFailure: a failed load-more
     * from 2 to 3 puts page back to 2, so the next load-more asks for 3 again.
     */
    private int oldPage = 1;
    /**
     * Items per page; a response with fewer replies than this is treated as the last page in
     * success.
     */
    private int pagesize = 20;
    /**
     * Any value other than 1 is handled as a special-topic comment list.
     */
    @BundleValue(type = BundleType.INTEGER)
    private int type = 1;// 1发现评论 2专题评论

    /**
     * Only passed to CommentAdapter when it is created; the requests use the logged-in user's id
     * instead.
     */
    @BundleValue(type = BundleType.STRING)
    private String userId;// 用户ID
    @BundleValue(type = BundleType.STRING)
    private String foundId;// 帖子ID
    @BundleValue(type = BundleType.STRING)
    private String specialId;// 专题ID

    /**
     * Created on the first successful list response and null until then, which the failure
     * handlers use to tell whether any page ever loaded.
     */
    private CommentAdapter commentAdapter = null;
    /**
     * -1 means no list response has set it yet; finish only returns a result once it has changed.
     */
    @BundleValue(type = BundleType.INTEGER)
    private int total = -1;// 总数

    /**
     * Reply passed in the "reply" extra; after the first successful load it opens the input aimed
     * at that reply, then is cleared so later refreshes don't reopen it.
     */
    MsgReply lastReply;

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        // Each extra is copied only when present, so missing ones keep the defaults (type 1, null
        // ids).
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userId")) {
            userId = getIntent().getExtras().getString("userId");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("foundId")) {
            foundId = getIntent().getExtras().getString("foundId");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("specialId")) {
            specialId = getIntent().getExtras().getString("specialId");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            type = getIntent().getExtras().getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = ApplicationContext.getUserInfo(mContext);
        // Must run before the first response arrives, since success reads lastReply.
        lastReply = (MsgReply) getIntent().getSerializableExtra("reply");
        // Without a target id the screen closes at once: type 1 needs foundId, any other type
        // needs specialId; returning skips setting up listeners on a finishing activity.
        if (type == 1) {
            if (TextUtils.isEmpty(foundId)) {
                finish();
                return;
            }
        } else {
            if (TextUtils.isEmpty(specialId)) {
                finish();
                return;
            }
        }
        refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                // Keep the current page for rollback, then restart at 1 so success replaces the
                // list instead of appending.
                oldPage = page;
                page = 1;
                if (type == 1) {
                    foundCommentList();
                } else {
                    specialCommentList();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                // Keep the current page so a failed load-more can undo the increment.
                oldPage = page;
                page++;
                if (type == 1) {
                    foundCommentList();
                } else {
                    specialCommentList();
                }
            }
        });
        ((TextView) findViewById(R.id.iv_action_left))
                .setText(type == 1 ? R.string.activity_found_comment_title : R.string.activity_special_Comment_title);
        // The empty view is set on the first global layout and the listener then removes itself,
        // so the layout is inflated only once.
        refreshView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                refreshView.getStateLayout()
                        .setEmptyView(getLayoutInflater().inflate(R.layout.layout_comment_empty, null, false));
                refreshView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Shows the loading state and starts the first request through onRefresh above, which asks
        // for page 1.
        refreshView.show(RefreshState.LOADING);
        refreshView.doRefresh();
    }

    @Override
    public void finish() {
        // The count is returned with RESULT_OK only after a list response has set total; otherwise
        // no result is set.
        if (total != -1) {
            Intent intent = new Intent();
            intent.putExtra("count", total);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish so the count result is set the same way as the title-bar back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 发现评论
    private void foundCommentList() {
        // NormalHandler parses the body as CommentResult; the request URL is also the key that
        // success, failure and dataFailure match on.
        BaseHandler handler = new NormalHandler(CommentResult.class);
        handler.setHandler(new BaseNetHandler(this, "http://www.api-host.example/api/found/foundCommentList.api"));
        // page and pagesize come from the fields set by the refresh listener.
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/found/foundCommentList.api",
                Params.foundCommentList(user == null ? "" : user.getUserId(), foundId, page, pagesize), handler);
    }

    // 专题评论
    private void specialCommentList() {
        // Same flow as foundCommentList, with specialId and the special-topic endpoint.
        BaseHandler handler = new NormalHandler(CommentResult.class);
        handler.setHandler(new BaseNetHandler(this, "http://www.api-host.example/api/special/specialCommentList.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/special/specialCommentList.api",
                Params.specialCommentList(user == null ? "" : user.getUserId(), specialId, page, pagesize), handler);
    }

    // 帖子评论
    private void foundComment(String content, String replyId) {
        // BoolHandler only reports the outcome; on success the list is refreshed in success. user
        // is read directly here, so it must not be null.
        BaseHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
                "http://www.api-host.example/api/found/foundComment.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/found/foundComment.api",
                Params.foundComment(user.getUserId(), foundId, content, replyId), handler);
    }

    // 专题评论
    private void specialComment(String content, String replyId) {
        // Same as foundComment, posting against specialId; user must not be null.
        BaseHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
                "http://www.api-host.example/api/special/specialComment.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/special/specialComment.api",
                Params.specialComment(user.getUserId(), specialId, content, replyId), handler);
    }

    @Override
    @OnClick({R.id.iv_action_left, R.id.v_close, R.id.tx_send, R.id.iv_comment, R.id.iv_action_right})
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
            case R.id.iv_action_right:
                clickListener.onClick(v);
                break;
            case R.id.iv_comment:
                // Opening the input without a login shows the login prompt instead.
                if (user == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                edtContent.setHint(R.string.activity_comment_say_something);
                // A null tag makes the next send a top-level comment rather than a reply.
                edtContent.setTag(null);
                lltTop.setVisibility(View.VISIBLE);
                break;
            case R.id.v_close:// 关闭
                // Closing drops any typed text; the tag is left as is and is reset the next time
                // the input is opened.
                edtContent.setText("");
                lltTop.setVisibility(View.GONE);
                KeyBoardUtils.hideKeyBoard(this);
                break;
            case R.id.tx_send:// 评论
                String content = edtContent.getText().toString();
                // Empty text is rejected with a toast and the input stays open.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(mContext, R.string.activity_comment_content_is_null);
                    return;
                }
                // The input is cleared and hidden before the request is sent, so the text is not
                // kept if posting fails.
                edtContent.setText("");
                KeyBoardUtils.hideKeyBoard(this);
                lltTop.setVisibility(View.GONE);
                // The tag is a Reply when set by a list tap, a String id when set from lastReply,
                // or null for a new comment; null is sent as an empty replyId.
                Object object = edtContent.getTag();
                String replyId = null;
                if (object instanceof Reply) {
                    replyId = ((Reply) object).getReplyId();
                } else if (object instanceof String) {
                    replyId = (String) object;
                }
                if (type == 1) {
                    if (replyId == null) {
                        foundComment(content, "");
                    } else {
                        foundComment(content, replyId);
                    }
                } else {
                    if (replyId == null) {
                        specialComment(content, "");
                    } else {
                        specialComment(content, replyId);
                    }
                }
                break;
            case R.id.iv_head:
                // The avatar's tag is cast to Reply, and its user id opens that user's home page.
                Reply reply = (Reply) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("userId", reply.getUserId());
                ApplicationContext.showUserHome(mContext, bundle);
                break;
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        // Re-reads the user after the login state may have changed and gives the adapter the
        // current id, or null when logged out.
        user = ApplicationContext.getUserInfo(mContext);
        if (commentAdapter != null) {
            commentAdapter.setMainId(user == null ? null : user.getUserId());
        }
    }

    @OnItemClick(R.id.list_comment)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (user == null) {
            ApplicationContext.showPreLogin(mContext);
            return;
        }
        // The input opens even if the list is empty; the hint and tag are then left unchanged.
        lltTop.setVisibility(View.VISIBLE);
        if (commentAdapter.getList() != null && commentAdapter.getList().size() > 0) {
            Reply reply = commentAdapter.getList().get(position);
            // Tapping someone else's comment sets an @name hint and makes that Reply the reply
            // target; tapping your own resets to a plain comment.
            if (!user.getUserId().equals(reply.getUserId())) {
                // 如果评论不是自己的
                edtContent.setHint("@" + reply.getUsername());
                edtContent.setTag(reply);
            } else {
                edtContent.setHint(R.string.activity_comment_say_something);
                edtContent.setTag(null);
            }
        }
    }

    @Override
    public boolean success(String url, Object result) {
        // For list calls the parsed CommentResult is the second element of this array.
        Object[] objs = (Object[]) result;
        if ("http://www.api-host.example/api/found/foundCommentList.api".equals(url)
                || "http://www.api-host.example/api/special/specialCommentList.api".equals(url)) {
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter(new ArrayList<Reply>(), userId, this);
                listComment.setAdapter(commentAdapter);
            }
            CommentResult commentResult = (CommentResult) objs[1];
            total = commentResult.getTotal();
            // Page 1 replaces the list; later pages append to it.
            if (page == 1) {
                commentAdapter.getList().clear();
            }
            if (commentResult.getReplys() != null) {
                commentAdapter.getList().addAll(commentResult.getReplys());
            }
            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);

            if (commentAdapter.getCount() > 0) {
                refreshView.show(RefreshState.NORMAL);
                // More pages exist only while fewer items than total are shown and this page was
                // full. With total 45: page 2 brings the count to 40 with 20 returned, so
                // load-more stays on (ALL); page 3 returns 5, fewer than 20, so the footer shows
                // and only pull-down remains.
                if (!(commentAdapter.getCount() < total && commentResult.getReplys() != null
                        && commentResult.getReplys().size() >= pagesize)) {
                    listComment.showFooter();
                    refreshView.setMode(PullMode.PULL_DOWN);
                } else {
                    listComment.hideFooter();
                    refreshView.setMode(PullMode.ALL);
                }
            } else {
                listComment.hideFooter();
                refreshView.show(RefreshState.EMPTY);
            }
            commentAdapter.notifyDataSetChanged();
            // Runs once after the first successful load; user is read directly, so this expects a
            // logged-in user.
            if (lastReply != null) {
                lltTop.setVisibility(View.VISIBLE);
                // A reply made by someone else becomes the reply target, stored as its reply id
                // string; your own reply resets to a plain comment.
                if (!user.getUserId().equals(lastReply.getReplyUserId())) {
                    // 如果评论不是自己的
                    edtContent.setHint("@" + lastReply.getReplyUserName());
                    edtContent.setTag(lastReply.getReplyId());
                } else {
                    edtContent.setHint(R.string.activity_post_detail_say_something);
                    edtContent.setTag(null);
                }
                lastReply = null;
            }
            // Broadcasts the new total with the item id so other screens can update their comment
            // counts.
            if (type == 1) {
                sendReceiverMsg(OperateType.FOUND_COMMENT, foundId, total);
            } else {
                sendReceiverMsg(OperateType.SPECIAL_COMMENT, specialId, total);
            }
        } else if ("http://www.api-host.example/api/found/foundComment.api".equals(url)
                || "http://www.api-host.example/api/special/specialComment.api".equals(url)) {
            // After a post, scroll to the top and reload from page 1 through onRefresh so the new
            // comment appears.
            listComment.setSelection(0);
            refreshView.doRefresh();
        }
        return super.success(url, result);
    }

    @Override
    public boolean failure(String url, Object result) {
        if ("http://www.api-host.example/api/found/foundCommentList.api".equals(url)
                || "http://www.api-host.example/api/special/specialCommentList.api".equals(url)) {
            page = oldPage;
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
            // The full-screen failure state is only shown when nothing has ever loaded; otherwise
            // the existing list stays visible.
            if (page == 1 && commentAdapter == null) {
                refreshView.show(RefreshState.FAIL);
            }
        }
        return super.failure(url, result);
    }

    @Override
    public boolean dataFailure(String url, Object result) {
        // The second element holds the server's message, shown in the error view on a first load
        // and always as a toast.
        Object[] objs = (Object[]) result;
        if ("http://www.api-host.example/api/found/foundCommentList.api".equals(url)
                || "http://www.api-host.example/api/special/specialCommentList.api".equals(url)) {
            page = oldPage;
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
            if (page == 1 && commentAdapter == null) {
                refreshView.showError((String) objs[1]);
            }
            ToastUtils.show(mContext, (String) objs[1]);
        }
        return super.dataFailure(url, result);
    }
}
