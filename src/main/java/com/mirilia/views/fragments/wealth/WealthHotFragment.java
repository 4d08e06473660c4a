/*
 * Shows a titled list of wealth entries for one category and growth type, and fetches them from
 * the server when the list it holds is empty. The view is inflated once and cached in rootView,
 * and on first creation it is handed to the pager's addPageView. Each onStart calls loadData,
 * which builds a GETWEALTHCATEGROYINFO command, posts it as JSON from a background thread and
 * sends the parsed result code to the handler. The parsed body itself travels through the shared
 * response field, and on code 1 the handler refills the items list that the adapter displays.
 */
package com.mirilia.views.fragments.wealth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.wealth.GetWealthCateGroyInfoReqBean;
import com.mirilia.model.wealth.GetWealthCateGroyInfoResBean;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.view.AdaptiveViewPager;
import com.mirilia.views.adapters.wealth.WealthModel6Adapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WealthHotFragment extends Fragment {


    private Context context;
    private RecyclerView recyclerView;
    private View rootView;
    private List<GetWealthHomeBean> items;
    private WealthModel6Adapter adapter;
    private AdaptiveViewPager viewPager;
    private TextView titleView;
    private String title;
    private String category;
    private String growthType;
    /**
     * Written on the HTTP callback thread and read in the handler; the message carries only the
     * result code, so the data reaches the handler through this field.
     */
    private BaseResponseBean<GetWealthCateGroyInfoResBean> response;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, which is where list updates run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 is also sent on request start, on failure and when parsing yields null,
                // and it leaves the list unchanged.
                case 0:
                    break;
                case 1:
                    // Clearing and refilling keeps the same list instance the adapter was built
                    // with, so notifyDataSetChanged shows the new entries.
                    items.clear();
                    items.addAll(response.getCommand().getGETWEALTHCATEGROYINFO().getData());
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Leaves every field null: the title is blank, initRecycler creates an empty list, and
     * loadData sends no category or growth type because Gson omits null fields by default.
     */
    public WealthHotFragment(){

    }
    /**
     * The caller's list becomes the adapter's list; while it has entries, loadData sends no
     * request and the data is shown as given.
     */
    public WealthHotFragment(Context context,List<GetWealthHomeBean> items,String category,String growthType,AdaptiveViewPager viewPager,String title){
        this.viewPager = viewPager;
        this.title = title;
        this.category  = category;
        this.context = context;
        this.growthType = growthType;
        this.items = items;
    }
    /**
     * Leaves items null, so initRecycler creates an empty list and the first onStart fetches data.
     */
    public WealthHotFragment(Context context,String category,String growthType,AdaptiveViewPager viewPager,String title){
        this.viewPager = viewPager;
        this.title = title;
        this.category  = category;
        this.growthType = growthType;
        this.context = context;
    }

    /**
     * The bundle is empty, so the fragment has the same null fields as with the no-argument
     * constructor.
     */
    public static WealthHotFragment newInstance() {

        Bundle args = new Bundle();

        WealthHotFragment fragment = new WealthHotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once per instance and returned again on later calls, so
        // addPageView and initRecycler also run only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wealth_hot, container, false);
            titleView = (TextView) rootView.findViewById(R.id.tv_fragment_wealth_hot);
            titleView.setText(title);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rc_fragment_wealth_hot);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (viewPager != null) {
                viewPager.addPageView(rootView,0);
            }
            // Must come after recyclerView is assigned, because initRecycler sets its adapter.
            initRecycler();

        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but loadData sends a request only while the list is null or empty.
        loadData();


    }
    private void initRecycler() {
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new WealthModel6Adapter(items);
        recyclerView.setAdapter(adapter);
    }

    private void loadData(){
        if (items == null || items.size() <= 0) {
            BaseRequestBean baseRequestBean = new BaseRequestBean();
            baseRequestBean.setCommandOrder(new String[]{"GETWEALTHCATEGROYINFO"});
            // The count comes from the order array, which holds one command here, so it is 1.
            baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
            baseRequestBean.setCommand(new GetWealthCateGroyInfoReqBean());
            // The request detail is an inner class, so creating it needs the enclosing command
            // object, which is why the cast and qualified new are used.
            GetWealthCateGroyInfoReqBean.GetWealthCateGroyInfo info = ((GetWealthCateGroyInfoReqBean) baseRequestBean.getCommand()).new GetWealthCateGroyInfo();
            info.setCategory(category);
            info.setGrowthtype(growthType);
            ((GetWealthCateGroyInfoReqBean) baseRequestBean.getCommand()).setGETWEALTHCATEGROYINFO(info);
            Gson gson = new Gson();
            // Serialized before the thread switch; the final string is what the background
            // runnable captures.
            final String json = gson.toJson(baseRequestBean);
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The API URL is read from the currently active domain when the request is
                    // sent.
                    HttpClient2.postJson(context, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogHelper.logSafely("" + result);
                            final Type type = new TypeToken<BaseResponseBean<GetWealthCateGroyInfoResBean>>() {
                            }.getType();
                            // The result is stored before any message is sent, so the handler
                            // reads this response and not an earlier one.
                            response = new Gson().fromJson(result, type);
                            if (response != null) {
                                // check UnixTime
                                if (response.getUnixTime() > 0) {
                                    // Only positive server times update the shared timestamp; zero
                                    // or negative values are skipped.
                                    TimestampHolder.setTimestamp(response.getUnixTime());
                                }
                                // The server's result code becomes the message code: 1 refreshes
                                // the list, and 0 or any other value leaves it alone.
                                handler.sendEmptyMessage(response.getCommand().getGETWEALTHCATEGROYINFO().getResult());
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            // The request start and failure both report 0, which the handler
                            // ignores.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure2(Request request, IOException exception) {
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }
    }
}
