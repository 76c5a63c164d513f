/*
 * Shows a bottom popup with one show's comments, loaded page by page from a comment-list endpoint,
 * and lets a logged-in user post a new comment. onCreate finds the views, wires one click listener
 * to both the close and submit buttons, sets up the adapter with load-more, and then loads page 1.
 * The fields page, loading and isEnd are shared between the load-more listener and getList's
 * callbacks. loading stays true while a request is out, so at most one further page is requested
 * at a time. Posting a comment shows the server's message.
 */
package com.jalbeno.aigene.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.adapter.VideoCommentAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;

public class VideoCommentPopup extends BottomPopupView {

    public VideoCommentPopup(Context context,int showId) {
        super(context);
        // Field initialisers run before this statement, so the passed id overwrites the 0 default
        // on showId.
        this.showId = showId;
    }

    private ImageView close;
    private EditText commentInput;
    private TextView submit;
    private UIToast toast = BaseConfig.getToast();
    private UILoading UIloading = BaseConfig.getLoading();
    private TextView popupTitleView;
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    private RecyclerView recyclerview = null;
    private VideoCommentAdapter adapter = null;
    private int page = 1;
    /**
     * Starts true so that load-more requests are ignored until the first page has answered.
     */
    private boolean loading = true;
    private boolean isEnd = false;
    private int showId = 0;

    @Override
    protected void onCreate() {
        super.onCreate();
        close = findViewById(R.id.close);
        popupTitleView = findViewById(R.id.popupTitle);

        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // One listener serves both buttons and branches on the view id. submit is looked
                // up further down in onCreate, and that happens before any click can arrive.
                if(v.getId() == submit.getId())
                {
                    String commentText = String.valueOf(commentInput.getText()).trim();
                    // The text is trimmed first, so input of only spaces counts as empty and shows
                    // the empty-comment toast.
                    if(TextUtils.equals(commentText,""))
                    {
                        toast.setMessage("评论内容不能为空");
                        toast.show();
                        return;
                    }
                    // When no user is returned, nothing is sent and the toast asks the user to log
                    // in first.
                    User user = BaseConfig.getUser(1);
                    if(user != null)
                    {
                        UIloading.show();
                        RequestParams params = new RequestParams();
                        params.put("user_id",user.getUserId());
                        params.put("log_id",user.getLogId());
                        params.put("show_id",showId);
                        params.put("name",commentText);
                        // The comment goes out as query parameters of a GET. On success the loader
                        // closes and the server's msg field is shown.
                        Http.get("https://videohub.example/api/show/fav_comment_add",params,new Response(new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                UIloading.dismiss();
                                toast.setMessage(data.getString("msg"));
                                toast.show();
                            }

                            @Override
                            public void onFail() {
                                UIloading.dismiss();
                            }
                        }));
                    }
                    else
                    {
                        toast.setMessage("请先登录账号");
                        toast.show();
                    }
                }
                else if(v.getId() == close.getId())
                {
                    dismiss();
                }
            }
        };

        close.setOnClickListener(onClickListener);

        recyclerview = findViewById(R.id.recyclerview);
        adapter = new VideoCommentAdapter(R.layout.com_video_comment_item,list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        UILinearDivider divider = new UILinearDivider(getContext(),getContext().getResources().getColor(R.color.transparent,  getResources().newTheme()),1,LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(llm);
        recyclerview.addItemDecoration(divider);
        recyclerview.setAdapter(adapter);
        // Binding must come before setEmptyView with a layout id, because that call inflates the
        // empty view against the bound RecyclerView.
        adapter.bindToRecyclerView(recyclerview);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Ignored while a page is loading or after the server reported no next page. The
                // page number is raised before the fetch and lowered again if the fetch fails.
                if(!loading && !isEnd)
                {
                    page++;
                    getList(false);
                }
            }
        }, recyclerview);


        commentInput = findViewById(R.id.commentInput);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(onClickListener);

        getList(true);
    }

    /**
     * Fetches the current page for this show. isReset true replaces the adapter's data, as on the
     * first load; false appends to it, as on load more.
     */
    private void getList(boolean isReset)
    {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("page",page);
        params.put("show_id",showId);
        Http.get("https://videohub.example/api/show/show_comment_list",params,new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The title shows the total count from the response followed by the comments
                // label, for example 12 and then the label.
                int count = data.getInteger("count");
                popupTitleView.setText(count+"条评论");
                ArrayList<JSONObject> tmpList = (ArrayList<JSONObject>) JSONObject.parseArray(data.getString("data"),JSONObject.class);
                if(isReset)
                {
                    adapter.setNewData(tmpList);
                }
                else
                {
                    adapter.addData(tmpList);
                }

                // A has_next of 0 marks the last page: the footer switches to its end state and
                // later load-more calls are ignored. Any other value re-arms the footer.
                isEnd = data.getInteger("has_next") == 0;
                if(isEnd)
                {
                    adapter.loadMoreEnd();
                }
                else
                {
                    adapter.loadMoreComplete();
                }
                // Cleared only after the new data is in, so a load-more request fired during the
                // update is still ignored.
                loading = false;
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFail() {
                loading = false;
                // A failed next page is asked for again when the footer is tapped.
                if(!isReset)
                {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.com_comment_popup;
    }
}
