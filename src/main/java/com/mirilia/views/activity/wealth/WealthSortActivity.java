/*
 * Shows a paged fund ranking list that can be filtered by category and by growth period, both
 * picked from dropdown popups under a menu bar. onCreate builds the views and fires the first
 * fetchRank. fetchRank serialises a FUNDRANK request and posts it off the main thread; the reply
 * is parsed into the shared response and nextPage fields, and a message code goes to handler,
 * which updates the list on the main thread. A reply whose next page is 1 also fills categoryList
 * and growthList, which the two header labels open as popups; choosing an item resets nextPage to
 * 0 and fetches again, while load-more fetches the stored nextPage.
 */
package com.mirilia.views.activity.wealth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.wealth.FundRankBean;
import com.mirilia.model.wealth.FundRankReqBean;
import com.mirilia.model.wealth.FundRankResBean;
import com.mirilia.model.wealth.GrowthBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.wealth.FundRankAdapter;
import com.mirilia.views.adapters.wealth.GrowthPopupAdapter;
import com.mirilia.views.adapters.wealth.WealthSortAdapter2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 *  排序
 */

public class WealthSortActivity extends MangerActivity implements View.OnClickListener {

    /**
     * MSG_SUCCESS equals 1, the server's success result, so fetchRank can pass that result
     * straight to the handler as the message code.
     */
    private static final int MSG_FAILURE = 0;
    private static final int MSG_SUCCESS = 1;
    /**
     * A no-more message carries the requested page in arg1, so the handler can tell an empty first
     * page from an exhausted later one.
     */
    private static final int MSG_NO_MORE = 13159;

    private int docVersion;
    private AppToolbar toolbar;
    private TextView timeView;
    private TextView typeView;
    private View menuLayout;
    private LoadingDialog2 loadingDialog;


    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private FundRankAdapter rankAdapter;
    private WealthSortAdapter2 sortAdapter;

    /**
     * rankList is the same list instance given to FundRankAdapter, so the handler changes it in
     * place and then notifies the adapter.
     */
    private List<FundRankBean> rankList;
    private List<GrowthBean> growthList;
    /**
     * categoryList and growthList stay null until a reply with next page 1 has been parsed.
     */
    private List<GrowthBean> categoryList;
    private PopupWindow popupWindow;

    private String title;
    private String growthType = "";
    private String growthName = "";
    private String category = "";
    /**
     * Page 0 is the first request; afterwards this holds the next page number returned by the
     * server.
     */
    private int nextPage = 0;
    /**
     * Set by onClick to 0 for the category popup and 1 for the growth period popup.
     */
    private int sortType = -1;
    /**
     * Written on the network callback thread and read later by the handler on the main thread, so
     * a newer reply can replace it before an older message is handled.
     */
    private BaseResponseBean<FundRankResBean> response;


    /**
     * Passes the title as the "title" extra, which onCreate reads back.
     */
    public static void start(Activity activity, String title) {

        Intent intent = new Intent(activity, WealthSortActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        docVersion = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        // The title must be read before initViews, which puts it on the toolbar; the views and
        // loadingDialog must exist before bindListeners and fetchRank use them.
        title = getIntent().getStringExtra("title");
        initViews();
        bindListeners();
        fetchRank(category, growthType, nextPage);
    }

    /**
     * Builds a popup listing either categories (type 0, with the current category marked) or
     * growth periods (type 1, with the current growth type marked), anchored under the menu bar.
     */
    private void showSortPopup(List<GrowthBean> list, final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.adapter_wealth_sort_rc_popou, null);
        RecyclerView recyclerView = view.findViewById(R.id.rc_wealth_ay_sort_popou);

        GrowthPopupAdapter growthPopupAdapter;
        if(type==0){
            growthPopupAdapter = new GrowthPopupAdapter(list,type, category, "");
        }else{
            growthPopupAdapter = new GrowthPopupAdapter(list,type, "", growthType);
        }

        growthPopupAdapter.setListener(new GrowthPopupAdapter.OnSortSelectedListener() {
            @Override
            public void onSelected(String category, String growthType) {

                // Resetting to page 0 makes the new fetch start over, so a reply with next page 1
                // clears the old rows.
                nextPage = 0;
                if (type == 0) {
                    WealthSortActivity.this.category = category;
                    typeView.setText(""+WealthSortActivity.this.category);

                    fetchRank(WealthSortActivity.this.category, WealthSortActivity.this.growthType, nextPage);

                } else {
                    // For the period popup, the chosen value arrives in the first argument and is
                    // stored as the growth type.
                    WealthSortActivity.this.growthType = category;
                    timeView.setText(""+growthType);

                    fetchRank(WealthSortActivity.this.category, WealthSortActivity.this.growthType, nextPage);
                }

                // Dismissing runs the dismiss listener below, which restores both arrow icons.
                popupWindow.dismiss();

            }
        });


        // A tap on this part of the popup view, outside the list, closes the popup without
        // changing the filters.
        view.findViewById(R.id.v_popou_wealth_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(growthPopupAdapter);


        // Cap the popup list at half the screen height
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        int Height = getResources().getDisplayMetrics().heightPixels;
        // Only a fixed pixel height can exceed the cap; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and pass through unchanged. On a 1920 px tall screen the cap is 960 px.
        if(layoutParams.height > Math.round(Height*.5f)){
            layoutParams.height = Math.round(Height*.5f);
        }

        recyclerView.setLayoutParams(layoutParams);

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);

        // Focus plus outside touch let a tap outside the popup, or the back key, dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景能响应返回键
        // Shows the popup directly below the menu bar, whichever label opened it.
        popupWindow.showAsDropDown(menuLayout);

        // Resets both labels to the closed arrow, even though only one was switched to the open
        // arrow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_wealth_arrow_up_more), null);
                typeView.setCompoundDrawablePadding(5);

                timeView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_wealth_arrow_up_more), null);
                timeView.setCompoundDrawablePadding(5);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_wealth_sort);

        toolbar = findViewById(R.id.toolbar_wealth_ay_sort);

        if (!TextUtils.isEmpty(title)) {
            toolbar.getTitleView().setText(title);
        }
        menuLayout = findViewById(R.id.layout_wealth_ay_sort_menu);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout_wealth_ay_sort);
        // With auto load-more off, the next page loads only when the user pulls up at the end of
        // the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableNestedScroll(true);


        recyclerView = findViewById(R.id.rc_wealth_ay_sort);
        timeView = findViewById(R.id.tv_wealth_ay_sort_time);
        typeView = findViewById(R.id.tv_wealth_ay_sort_type);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is empty until the first successful reply fills it.
        rankList = new ArrayList<>();
        rankAdapter = new FundRankAdapter(rankList);
        recyclerView.setAdapter(rankAdapter);

        // Created here because every fetchRank call shows it.
        loadingDialog = new LoadingDialog2(this);
    }

    private void bindListeners() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });

        typeView.setOnClickListener(this);
        timeView.setOnClickListener(this);

        // Load-more reuses the current filters and the next page returned by the last reply.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchRank(category, growthType, nextPage);
            }
        });
    }


    /**
     * The parameters are the values to request; the reply callbacks write results back to the
     * same-named fields through WealthSortActivity.this.
     */
    private void fetchRank(final String category, final String growthType, final int nextPage) {
        // Shown on the calling thread; each message path in the handler dismisses it.
        loadingDialog.show();

        final BaseRequestBean<FundRankReqBean> requestBean = new BaseRequestBean<>();
        // One command, FUNDRANK, so the command count is 1.
        requestBean.setCommandOrder(new String[]{"FUNDRANK"});
        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new FundRankReqBean());

        // FundRank is an inner class of FundRankReqBean and needs an instance of the request
        // command to be created.
        FundRankReqBean.FundRank fundRank = requestBean.getCommand().new FundRank();
        // "All" is sent as an empty category; an empty value or any other name is sent unchanged.
        fundRank.setCategory(TextUtils.isEmpty(category) || !category.equals("All")?category:"");//*全部
        fundRank.setGrowthtype(growthType);
        fundRank.setPage(nextPage);
        requestBean.getCommand().setFUNDRANK(fundRank);
        // Serialised before handing off, so the request reflects the filters at call time.
        final String reqStr = new Gson().toJson(requestBean);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The callbacks run away from the main thread and reach the UI only through
                // handler messages.
                HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), reqStr, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseStr) {
                        // TypeToken keeps the generic type so Gson can build the nested response
                        // beans.
                        Type type = new TypeToken<BaseResponseBean<FundRankResBean>>() {
                        }.getType();
                        response = new Gson().fromJson(responseStr, type);

                        if (response != null) {
                            // Only a positive server time updates the shared timestamp.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }

                            if (response.getCommand().getFUNDRANK().getResult() == 1) {

                                // A non-empty list is a success; an empty or missing list means no
                                // more rows for the requested page.
                                if (response.getCommand().getFUNDRANK().getList() != null && response.getCommand().getFUNDRANK().getList().size() > 0) {



                                    WealthSortActivity.this.nextPage = response.getCommand().getFUNDRANK().getNextPage();
                                    // A next page of 1 is treated as a first-page reply: filter
                                    // lists and current filters are reloaded from it, and the
                                    // handler clears the old rows.
                                    if (WealthSortActivity.this.nextPage == 1) {
                                        // 获取分类
                                        categoryList = response.getCommand().getFUNDRANK().getCategoryList();
                                        // "All" is put first each time, on the list freshly parsed
                                        // from this reply.
                                        categoryList.add(0,new GrowthBean("All"));
                                        // 获取汇总日期
                                        growthList = response.getCommand().getFUNDRANK().getGrowthList();

                                        WealthSortActivity.this.category = response.getCommand().getFUNDRANK().getCategory();
                                        // An empty category from the server is shown as "All",
                                        // matching the entry added above.
                                        if(TextUtils.isEmpty(WealthSortActivity.this.category)){WealthSortActivity.this.category = "All";}

                                        WealthSortActivity.this.growthType = response.getCommand().getFUNDRANK().getGrowthtype();
                                        if (growthList != null && growthList.size() > 0) {
                                            // growthName takes the name of the last item whose
                                            // growth type matches; if none matches, it keeps its
                                            // previous value.
                                            for (GrowthBean item : growthList) {
                                                if (item.getGrowthtype().equals("" + WealthSortActivity.this.growthType)) {
                                                    WealthSortActivity.this.growthName = item.getName();
                                                }
                                            }
                                        }
                                    }

                                    // The result is 1 here, so this sends MSG_SUCCESS.
                                    handler.sendEmptyMessage(response.getCommand().getFUNDRANK().getResult());
                                } else {
                                    // arg1 is the page that was requested, not the field updated
                                    // by earlier replies.
                                    handler.obtainMessage(MSG_NO_MORE, nextPage, 0).sendToTarget();
                                }

                            } else {
                                // Any result other than 1 is handled as MSG_FAILURE.
                                handler.sendEmptyMessage(MSG_FAILURE);
                            }

                        } else {
                            handler.sendEmptyMessage(MSG_FAILURE);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(MSG_FAILURE);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        handler.sendEmptyMessage(MSG_FAILURE);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wealth_ay_sort_type:
                // A tap on an open popup closes it; otherwise the arrow flips to the open icon and
                // the matching list is shown.
                sortType = 0;

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_wealth_arrow_top_more), null);
                    typeView.setCompoundDrawablePadding(5);
                    showSortPopup(categoryList, sortType);
                }

                break;

            case R.id.tv_wealth_ay_sort_time:
                sortType = 1;

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    timeView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_wealth_arrow_top_more), null);
                    timeView.setCompoundDrawablePadding(5);
                    showSortPopup(growthList, sortType);

                }

                break;
        }
    }

    /**
     * Created on the main thread with the default constructor, so its messages run there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FAILURE:{
                    // Reports the load-more as failed so the refresh layout leaves its loading
                    // state.
                    refreshLayout.finishLoadMore(false);
                    loadingDialog.dismiss();
                    break;
                }
                case MSG_SUCCESS:{

                    loadingDialog.dismiss();
                    refreshLayout.finishLoadMore(true);

                    if (response.getCommand().getFUNDRANK().getList() != null && response.getCommand().getFUNDRANK().getList().size() > 0) {

                        // On a first-page reply, the labels are refreshed and the rows cleared
                        // before appending; later pages append. For example, next page 1 replaces
                        // the rows, then next page 2 adds to them.
                        if (WealthSortActivity.this.nextPage == 1) {
                            typeView.setText(""+WealthSortActivity.this.category);
                            timeView.setText(""+WealthSortActivity.this.growthName);
                            rankList.clear();//清除列表
                        }
                        rankList.addAll(response.getCommand().getFUNDRANK().getList());
                    }

                    rankAdapter.notifyDataSetChanged();

                    break;
                }
                case MSG_NO_MORE: {

                    ToastUtils.showToast(WealthSortActivity.this,"no more");
                    // An empty reply to page 0 (first load or new filter) empties the list; an
                    // empty later page keeps the rows already shown.
                    if (msg.arg1 == 0) {
                        rankList.clear();
                        rankAdapter.notifyDataSetChanged();
                    }
                    loadingDialog.dismiss();
                    refreshLayout.finishLoadMore(true);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The popup is closed before the activity is destroyed, so its window does not outlive the
        // activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }
}
