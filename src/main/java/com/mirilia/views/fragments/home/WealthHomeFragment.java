/*
 * Shows a wealth summary screen with a total balance, a last-day income figure and a list of
 * groups, all loaded by one server command and reloaded on pull-to-refresh. onCreateView builds
 * the views, wires the listeners and sends the first request. requestWealthHome sends its JSON
 * from a background thread and turns every callback outcome into message 1 (success) or 0
 * (failure) for the handler, which updates the views on its own thread. A successful reply is kept
 * in responseBean, which the handler, the balance toggle and both disclaimer paths read. A
 * disclaimer dialog is offered after each reply and when the page becomes visible, until the user
 * accepts it and a stored flag is set.
 */
package com.mirilia.views.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.holder.IdNameBean;
import com.mirilia.holder.IdNameSign;
import com.mirilia.holder.IdOrNameBean;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.wealth.GetWealthHomeGroupBean;
import com.mirilia.model.wealth.GetWealthHomeReqBean;
import com.mirilia.model.wealth.GetWealthHomeResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.adapters.wealth.WealthHomeAdapter;
import com.mirilia.views.common.dialog.WealthDisclaimerDialog;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.fragments.BaseFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WealthHomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Backing list handed to the adapter; the handler replaces its contents in place, so the
     * adapter keeps seeing the same instance.
     */
    private List<GetWealthHomeGroupBean> list;
    private WealthHomeAdapter adapter;

    /**
     * Set by onAttach or setActivity, and used as the context for the request, the preferences,
     * dpToPx and the dialogs.
     */
    private Activity activity;
    public Activity currentActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private AppToolbar toolbar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TextView tvTotalBalancesTitle;
    private TextView tvTotalBalancesValue;
    private TextView tvLastDayIncomeLabel;
    private TextView tvLastDayIncomeValue;
    private View llStatistics;

    private int addressBookCount;

    /**
     * Null until a reply with result 1 arrives. Every reader except the handler's case 1 checks
     * for null, and case 1 is only sent after this field has been set.
     */
    private BaseResponseBean<GetWealthHomeResBean> responseBean;
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wealth_home, null);
        addressBookCount = AppApplication.getInstance(getContext()).getAddressBookDoc().getTotalCount();

        initViews(view);

        bindListeners();

        // The first load starts as soon as the views exist, so the user does not have to pull the
        // refresh layout.
        requestWealthHome();
        return view;
    }

    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar_wealth_ay_home);

        tvTotalBalancesTitle = view.findViewById(R.id.tv_wealth_home_total_balances);
        tvTotalBalancesValue = view.findViewById(R.id.tv_wealth_home_total_balances_value);
        tvLastDayIncomeLabel = view.findViewById(R.id.tv_wealth_home_last_day_icome);
        tvLastDayIncomeValue = view.findViewById(R.id.tv_wealth_home_last_day_icome_value);
        llStatistics = view.findViewById(R.id.layout_wealth_home_assets);

        refreshLayout = view.findViewById(R.id.refreshLayout_wealth_home);
        // Only pull-to-refresh is enabled; load-more and overscroll drag are off, so rows come
        // only from requestWealthHome.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableNestedScroll(true);


        recyclerView = view.findViewById(R.id.rc_wealth_home);

        // Created before the adapter so that the adapter receives this exact list.
        list = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Uses the activity field, which onAttach sets before onCreateView runs.
        adapter = new WealthHomeAdapter(activity,list, getFragmentManager(),getChildFragmentManager());
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        tvLastDayIncomeLabel.setOnClickListener(this);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // Back does not pop anything here; it posts an IdNameSign event and leaves
                // navigation to its subscriber.
                EventBus.getDefault().post(new IdNameSign());
            }


            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull sends the same request again; the handler later ends the refresh as
                // either succeeded or failed.
                requestWealthHome();
            }
        });

        llStatistics.setOnClickListener(this);
    }

    private void requestWealthHome() {

        BaseRequestBean<GetWealthHomeReqBean> bean = new BaseRequestBean<>();
        bean.setCommandOrder(new String[]{"GETWEALTHHOME"});
        // One command name is listed, so the count is 1.
        bean.setCommandNum(bean.getCommandOrder().length);
        bean.setCommand(new GetWealthHomeReqBean());
        // GetWealthHome is an inner class, so it must be created through the outer request
        // instance that it is attached to.
        GetWealthHomeReqBean.GetWealthHome getWealthHome = bean.getCommand().new GetWealthHome();
        bean.getCommand().setGETWEALTHHOME(getWealthHome);
        // Serialized on the calling thread and declared final so that the background Runnable can
        // capture it.
        final String requestBody = new Gson().toJson(bean);

        ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                // The network call runs off the calling thread, and each callback reports back
                // only through the handler.
                HttpClient2.post(activity,
                        DomainCache.getActiveDomain().getWealthHomeUrl().toString(),
                        requestBody, new HttpCallback() {

                            @Override
                            public void onSuccess(final String result) {
                                LogHelper.logSafely(result + "");

                                Type type = new TypeToken<BaseResponseBean<GetWealthHomeResBean>>() {
                                }.getType();
                                // Written on the callback's thread and read later on the handler's
                                // thread. Only a result of 1 replaces it, before any message is sent.
                                final BaseResponseBean<GetWealthHomeResBean> parsed = new Gson().fromJson(result, type);
                                if (parsed != null && parsed.getCommand().getGETWEALTHHOME().getResult() == 1) {
                                    responseBean = parsed;
                                }

                                // Posted on every reply, whatever its result. showDisclaimer
                                // itself needs a stored responseBean, and the view and activity
                                // checks stop a dialog from opening over a screen that is gone.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null && !activity.isFinishing()) {
                                            showDisclaimer();
                                        }
                                    }
                                });

                                if (parsed != null) {
                                    // The server time is stored only when it is positive, so a
                                    // zero or missing value does not overwrite an earlier one.
                                    if (parsed.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(parsed.getUnixTime());
                                    }
                                    // Result 1 is success, and only then are the rows replaced, on
                                    // the handler's thread. Any other result keeps the old rows.
                                    // 1 fills the views and any other result ends the refresh as failed.
                                    handler.sendEmptyMessage(parsed.getCommand().getGETWEALTHHOME().getResult() == 1 ? 1 : 0);
                                } else {
                                    // A reply that Gson could not parse into an object ends the
                                    // refresh as failed.
                                    handler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                // The start callback also sends 0, which makes the handler call
                                // finishRefresh(false).
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException exception) {
                                // A network failure ends the refresh as failed and keeps the rows
                                // already shown.
                                handler.sendEmptyMessage(0);
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wealth_home_last_day_icome:
                // 是否显示全部明细
                boolean isPrivacy = SharedPrefs.readBooleanFromFile(activity, "EyeOpen", true, "App_Wealth");
                SharedPrefs.putBooleanToFile(activity, "EyeOpen", !isPrivacy, "App_Wealth");
                updateBalanceVisibility(!isPrivacy);
                break;
        }
    }

    /**
     * 更新余额可见性
     */
    private void updateBalanceVisibility(boolean visible) {
        // Before any successful reply nothing is drawn, but the flag is still flipped, and the
        // handler's case 1 applies it later.
        if (responseBean != null) {
            // The total is formatted with the currency symbols, and the income with an empty
            // prefix.
            WealthTextUtils.setTotalAmountText(visible, tvTotalBalancesValue,
                    responseBean.getCommand().getGETWEALTHHOME().getTop().getSymbols(),
                    responseBean.getCommand().getGETWEALTHHOME().getTop().getTotal_balance());
            WealthTextUtils.setTotalAmountText(visible, tvLastDayIncomeValue, "",
                    responseBean.getCommand().getGETWEALTHHOME().getTop().getLastday_income());

            // 切换显示/隐藏图标
            if (visible) {
                // With a density of 2.0, 10 dp becomes 20 px. If activity is null, dpToPx returns
                // -1, which casts to -1.
                tvLastDayIncomeLabel.setCompoundDrawablePadding((int) dpToPx(activity, 10));
                tvLastDayIncomeLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_wealth_show), null);

            } else {
                tvLastDayIncomeLabel.setCompoundDrawablePadding((int) dpToPx(activity, 10));
                tvLastDayIncomeLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_wealth_hide), null);
            }

        }
    }


    /**
     * dp转px，context 为空时返回 -1
     */
    public static float dpToPx(Context context, float dp) {
        // A null context is reported as -1 instead of throwing.
        if (context == null) {
            return -1;
        }
        // For example, 10 dp at a density of 3.0 gives 30.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The flag becomes true only through an accept button, so the dialog returns on each
            // visibility change until it is accepted.
            boolean wealthDisclaimer = SharedPrefs.getBoolean2(activity, "WealthDisclaimer");
            if(!wealthDisclaimer){
                if (responseBean != null) {
                    final WealthDisclaimerDialog dialog = new WealthDisclaimerDialog(activity,"",responseBean.getCommand().getGETWEALTHHOME().getRespons().getContent(),
                            responseBean.getCommand().getGETWEALTHHOME().getRespons().getData()
                    );
                    dialog.show();
                    // The buttons are wired after show(), and each one dismisses the dialog
                    // itself.
                    dialog.setAcceptButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPrefs.putBoolean(activity, "WealthDisclaimer",true);
                            dialog.dismiss();
                        }
                    });
                    dialog.setRefuseButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new IdOrNameBean(0));
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

    }

    /**
     * Called from the handler's thread after each reply; it does nothing once the disclaimer has
     * been accepted or while no successful reply is stored.
     */
    private void showDisclaimer() {

        boolean wealthDisclaimer = SharedPrefs.getBoolean2(activity, "WealthDisclaimer");
        if(!wealthDisclaimer){
            if (responseBean != null) {
                final WealthDisclaimerDialog  dialog = new WealthDisclaimerDialog(activity,"",responseBean.getCommand().getGETWEALTHHOME().getRespons().getContent(),
                        responseBean.getCommand().getGETWEALTHHOME().getRespons().getData()
                );
                dialog.show();
                dialog.setAcceptButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPrefs.putBoolean(activity, "WealthDisclaimer",true);
                        dialog.dismiss();
                    }
                });
                dialog.setRefuseButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusing dismisses the dialog first and then posts the same IdNameSign
                        // event as the toolbar back button.
                        dialog.dismiss();
                        EventBus.getDefault().post(new IdNameSign());
                    }
                });
            }
        }

    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the fragment; all view updates go through it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // The message is dropped once the view is destroyed, because the fields below would
            // refer to views that are no longer shown.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {
                case 1  : {
                    //成功更新数据
                    refreshLayout.finishRefresh(true);
                    // The raw values are written first. For example, symbols "$" and balance
                    // "100.00" make "$100.00". updateBalanceVisibility below then rewrites them
                    // according to the stored eye flag.
                    tvLastDayIncomeValue.setText(responseBean.getCommand().getGETWEALTHHOME().getTop().getLastday_income());
                    tvTotalBalancesValue.setText(responseBean.getCommand().getGETWEALTHHOME().getTop().getSymbols() + responseBean.getCommand().getGETWEALTHHOME().getTop().getTotal_balance());
                    // Tells subscribers that the wealth data changed, using the pair 2 and
                    // "change".
                    EventBus.getDefault().post(new IdNameBean(2,"change"));

                    // Cleared and refilled in place rather than reassigned, because the adapter
                    // holds this reference.
                    list.clear();
                    list.addAll(responseBean.getCommand().getGETWEALTHHOME().getList());
                    adapter.notifyDataSetChanged();

                    boolean visible = SharedPrefs.readBooleanFromFile(activity, "EyeOpen", true, "App_Wealth");
                    updateBalanceVisibility(visible);
                    break;
                }
                case 0  : {
                    // Ends the pull animation as failed; the old rows and amounts stay on screen.
                    refreshLayout.finishRefresh(false);
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
