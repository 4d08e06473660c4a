/*
 * Shows a paged list of businesses for a ranking passed in the "rank" extra, fetched through
 * BusinessTopRequest. Each request goes through requestRanking, which cancels the previous one and
 * tags the new one as first page or more. The single RequestCallback tells the two apart:
 * first-page results use a full-screen loading dialog and error panel, while later pages use the
 * list footer and toasts. The server's next-page token is kept in nextPage, and the code sets it
 * to "-111" once it decides no further pages exist. Scrolling to the bottom or tapping the footer
 * button asks for the next page.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.BusinessListAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.shop.BusinessTopRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家排行
 */
public class RankingListActivity extends MangerActivity{
    private TextView backButton, titleView;
    private ListView listView;
    private BusinessListAdapter adapter;
    private LoadingIndicator loadingDialog;
    private LinearLayout errorLayout;
    private TextView errorText;
    private ImageView errorImage;
    private Button moreButton;
    private LinearLayout loadLayout, footerView;
    private BusinessTopRequest rankingRequest;
    private ArrayList<Business> businesses = new ArrayList<>();
    /**
     * Page size sent with every request; a page shorter than this is treated as the last one.
     */
    private final int pageSize = 30;
    /**
     * Next-page token from the last response's message; it starts empty for the first request and
     * is "-111" once the end is reached.
     */
    private String nextPage = "";
    private MainBusiness.Ranking ranking;
    /**
     * Id of the in-flight request, or -1 before the first one, so requestRanking knows whether
     * there is something to cancel.
     */
    private int requestId = -1;
    /**
     * Tags passed through the request and back into the callback to choose full-screen handling
     * (first page) or footer handling (more pages).
     */
    private final int requestFirst = 0x0B, requestMore = 0x0C;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        initViews();
        // If the extra is missing, nothing is requested and the list stays empty with the default
        // title.
        ranking = (MainBusiness.Ranking)getIntent().getSerializableExtra("rank");
        if (ranking != null) {
            titleView.setText(ranking.getTxt());
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                // When offline at start only a toast is shown; no error panel or retry footer
                // exists yet.
                requestId = requestRanking(nextPage, ranking.getParam(), requestFirst);
            }else{
                ToastUtils.showToast(this, R.string.str_common_network_fail);
            }
        }
    }

    private void initViews(){
        errorImage = (ImageView) findViewById(R.id.error_image);
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

        backButton = (TextView)findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });
        titleView = (TextView)findViewById(R.id.tv_title);
        listView = (ListView)findViewById(R.id.lv_shops);
        adapter = new BusinessListAdapter(this, new ArrayList<Business>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollLoadListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits after the entries, so its position equals businesses.size()
                // and is excluded; with 30 entries, a tap at position 30 does nothing.
                if (!ListUtils.isEmpty(businesses) && position < businesses.size()) {
                    Intent intent = new Intent(RankingListActivity.this, YelpDetailActivity.class);
                    intent.putExtra("yelp", (Serializable)businesses.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            }
        });

        loadingDialog = new LoadingIndicator(this);
        errorLayout = (LinearLayout)findViewById(R.id.ll_error);
        errorText = (TextView)findViewById(R.id.tv_erro);
        // The footer is inflated without a parent and only added to the list once the first page
        // proves full; its button reads "try again" because it becomes visible mainly after a
        // failed load.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ic_public_listview_more, null);
        moreButton = (Button) footerView.findViewById(R.id.bt_more);
        moreButton.setText(getString(R.string.tryAgain));
        loadLayout = (LinearLayout) footerView.findViewById(R.id.ll_load);
    }

    /**
     * When offline, the button is restored and the spinner hidden so the user can retry by tapping
     * again.
     */
    private void loadMore(Button moreButton, LinearLayout loadLayout) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.str_common_network_fail);
            moreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            moreButton.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if ("-111".equals(nextPage) ) {
            loadLayout.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
        // Shows the spinner in the footer and hides the button while the next page is requested
        // with the stored token.
        loadLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        requestId = requestRanking(nextPage, ranking.getParam(), requestMore);
    }

    /**
     * Adds the footer only if none is attached yet, so repeated calls do not stack footers; both
     * controls start hidden until a load or failure shows one of them.
     */
    private void setupFooter() {
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        loadLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnTouchListener(new LoadMoreTouchListener(footerView));
    }

    private class LoadMoreTouchListener implements View.OnTouchListener {
        private LinearLayout footer;
        public LoadMoreTouchListener(LinearLayout footer) {
            this.footer = footer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true from every branch consumes the touch, so the button's click never
            // fires and loading is driven only by ACTION_UP.
            switch (event.getAction()) {//获取事件
                case MotionEvent.ACTION_UP:
                    // Hides the button immediately on release so a second tap cannot queue another
                    // load before loadMore runs.
                    moreButton.setVisibility(View.INVISIBLE);
                    loadLayout.setVisibility(View.VISIBLE);
                    loadMore(moreButton, loadLayout);
                    break;
                case MotionEvent.ACTION_DOWN://按下view
                    moreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                // A cancelled gesture resets the pressed background and puts the retry button
                // back.
                case MotionEvent.ACTION_CANCEL://会失去焦点
                    moreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    moreButton.setVisibility(View.VISIBLE);
                    loadLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

    private class ScrollLoadListener implements android.widget.AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loads the next page only when the scroll settles with the last row, which is
                    // the footer once it is attached, in view and the end marker is not set;
                    // getCount includes footer rows.
                    if ((view.getLastVisiblePosition()==view.getCount()-1)&&!"-111".equals(nextPage)) {
                        loadMore(moreButton, loadLayout);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }
    }

    /**
     * Cancels the previous request before issuing a new one, so a scroll-triggered load and a tap
     * cannot both deliver pages; the request object is created once and reused with the same
     * callback.
     */
    private int requestRanking(String nextPage, String orderType, int requestType) {
        if (requestId != -1) {
            HttpClient2.cancelRequest(requestId);
        }
        if (rankingRequest == null) {
            rankingRequest = new BusinessTopRequest(callback);
        }
        return rankingRequest.requestBusinessTop(pageSize, orderType, nextPage, requestType);
    }

    private RequestCallback callback = new RequestCallback() {
        @Override
        public void onStart(int requestType) {
            // 显示进度动画
            if (requestType == requestFirst) {
                loadingDialog.show();
                errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNetErro(int requestType) {
            // 隐藏进度动画
            loadingDialog.hide();
            // 显示提示
            if (requestType == requestFirst) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.str_common_network_fail);
            }else {
                ToastUtils.showToast(RankingListActivity.this, R.string.str_common_network_fail);
                moreButton.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDataParseErro(int requestType) {
            // 隐藏进度动画
            loadingDialog.hide();
            // 显示提示
            if (requestType == requestFirst) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.data_parse_erro);
            }else {
                ToastUtils.showToast(RankingListActivity.this, R.string.data_parse_erro);
                moreButton.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onSuccesful(int requestType, ResponseData<?> result) {
            // 隐藏进度动画
            loadingDialog.hide();
            // A null result or any code other than 1 counts as no data: an empty-data panel on the
            // first page, and the end marker on later pages.
            if (result == null || result.getCode() != 1) {
                if (requestType == requestFirst) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.empty_date);
                }else {
                    nextPage = "-111";
                    loadLayout.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                    ToastUtils.showToast(RankingListActivity.this, R.string.view_more_nothing);
                }
                return;
            }
            // 获取下一页
            nextPage = result.getMessage();
            ArrayList<Business> datas = (ArrayList<Business>) result.getData();
            if(!ValidationUtils.isEmpty(datas)) {
                if (requestType == requestFirst) {
                    // The list object is replaced by the response list, and later pages are
                    // appended to that same object.
                    businesses = datas;
                    // A full first page (30 or more entries) gets the footer; a shorter one, for
                    // example 12 entries, sets the end marker and no footer is added.
                    if (businesses.size() >= pageSize) {
                        setupFooter();
                    } else {
                        nextPage = "-111";
                    }
                } else {
                    // A short later page ends paging; for example 30 entries plus a page of 12
                    // gives 42 rows and hides both footer controls.
                    if(datas.size() < pageSize) {
                        nextPage = "-111";
                        loadLayout.setVisibility(View.GONE);
                        moreButton.setVisibility(View.GONE);
                    }
                    businesses.addAll(datas);
                }
                // The adapter is given the whole accumulated list each time, not just the new
                // page.
                adapter.setBusinesses(businesses);
            } else if (requestType == requestFirst) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.empty_date);
            }else{
                nextPage = "-111";
                loadLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                ToastUtils.showToast(RankingListActivity.this, R.string.view_more_nothing);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the back button, so both ways of leaving look the same.
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }
}
