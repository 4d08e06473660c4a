/*
 * Screen that asks the server for the current refer-a-friend event and lets the user spread the
 * invite through several channels. onCreate binds the views, attaches the listeners, then loads
 * data: the stored country and city go into a JSON request that is posted on a background thread.
 * The parsed reply is stored in the response field, and a Handler message tells the main thread to
 * dismiss the loading dialog and, for message 1, fill the grid and tips. Share taps from the grid
 * or the "more" text read the event URL and text from that same response field, so they act only
 * after a successful load.
 */
package com.mirilia.views.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.whatsapp.WhatsApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.callback.HttpCallback;
import com.mirilia.constant.SharedConstant;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.share.GetReferFriendReqBean;
import com.mirilia.model.share.GetReferFriendResBean;
import com.mirilia.model.share.ShareRecyBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.ClipboardUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.api.HttpClient2;
import com.mirilia.views.adapters.share.ShareRecyAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 推荐好友Activity
 */

public class ShareReferFriendActivity extends Activity implements View.OnClickListener, PlatformActionListener, ShareRecyAdapter.OnShareItemClickListener {

    private AppToolbar toolbar;
    private TextView wechatText;
    private TextView facebookText;
    private TextView lineText;
    private TextView whatsappText;
    private TextView moreText;
    private TextView tipText;
    private TextView tip1Text;
    private TextView tip2Text;
    private TextView tip3Text;
    private ImageView tip1Image;
    private ImageView tip2Image;
    private ImageView tip3Image;
    private ImageView shareImage;
    private View networkErrorView;
    private ImageView networkErrorIcon;

    /**
     * Written by the network callback and read by the Handler and the click handlers on the main
     * thread. It stays null until a reply parses, and click paths check for that before reading
     * it.
     */
    private BaseResponseBean<GetReferFriendResBean> response;

    private LoadingDialog2 progressDialog;

    private LinearLayout detailsLayout;

    private RecyclerView shareList;

    private ShareRecyAdapter shareAdapter;

    private TextView codeText;

    private TextView codeTips;

    private ImageView shareIcon;

    /**
     * Created with no Looper during field setup, which runs on the main thread, so handleMessage
     * can touch views. Message 0 only dismisses the loading dialog. Message 1 also shows the
     * loaded event.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    progressDialog.dismiss();
                    break;
                // The grid items are set whenever the message is 1. The three tip rows are filled
                // only when the direct list has at least three entries, because indexes 0 to 2 are
                // read without further checks.
                case 1:
                    progressDialog.dismiss();
                    shareAdapter.setItems(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getItems());
                    if (response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect() != null && response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().size() > 2) {
                        // Appending "" turns each value into a String for setText.
                        tipText.setText(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDesc() + "");
                        codeTips.setText(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getTips() + "");
                        codeText.setText(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getCode() + "");
                        tip1Text.setText(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().get(0).getTip() + "");
                        tip2Text.setText(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().get(1).getTip() + "");
                        tip3Text.setText(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().get(2).getTip() + "");
                        ImageDisplayUtils.displayWithOptions(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().get(0).getPic(), tip1Image, ImageDisplayUtils.squareLoadingOptions);
                        ImageDisplayUtils.displayWithOptions(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().get(1).getPic(), tip2Image, ImageDisplayUtils.squareLoadingOptions);
                        ImageDisplayUtils.displayWithOptions(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getDirect().get(2).getPic(), tip3Image, ImageDisplayUtils.squareLoadingOptions);
                    }
                    break;
                default:
                    // Any other what value, such as a server result other than 0 or 1, reaches the
                    // base Handler and changes no views.
                    super.handleMessage(message);
                    break;
            }
        }
    };

    /**
     * overridePendingTransition must follow startActivity so the slide-in animation applies to
     * this launch.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ShareReferFriendActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, because it calls setContentView and finds every view that
        // bindListeners and loadData use.
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        setContentView(R.layout.activity_share_refer_a_friend);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the animated network error GIF through Glide, with its source data cached on disk.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        codeTips = (TextView) findViewById(R.id.code_tips);
        codeText = (TextView) findViewById(R.id.code_text);
        detailsLayout = (LinearLayout) findViewById(R.id.details_layout);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_share);
        wechatText = (TextView) findViewById(R.id.tv_share_activity_wechat);
        facebookText = (TextView) findViewById(R.id.tv_share_activity_facebook);
        lineText = (TextView) findViewById(R.id.tv_share_activity_line);
        whatsappText = (TextView) findViewById(R.id.tv_share_activity_whatsapp);
        moreText = (TextView) findViewById(R.id.tv_share_activity_more);
        tipText = (TextView) findViewById(R.id.tv_share_activity_tip);
        tip1Text = (TextView) findViewById(R.id.tv_share_activity_tip1);
        tip2Text = (TextView) findViewById(R.id.tv_share_activity_tip2);
        tip3Text = (TextView) findViewById(R.id.tv_share_activity_tip3);
        tip1Image = (ImageView) findViewById(R.id.iv_share_activity_tip1);
        tip2Image = (ImageView) findViewById(R.id.iv_share_activity_tip2);
        tip3Image = (ImageView) findViewById(R.id.iv_share_activity_tip3);
        shareImage = (ImageView) findViewById(R.id.iv_share_activity);
        networkErrorView = findViewById(R.id.ic_public_network_error);
        progressDialog = new LoadingDialog2(this);

        shareList = (RecyclerView) findViewById(R.id.share_list);

        // Three-column vertical grid. The adapter starts with no items and is filled by Handler
        // message 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        shareList.setLayoutManager(layoutManager);
        shareAdapter = new ShareRecyAdapter(this, null);
        shareList.setAdapter(shareAdapter);
        shareAdapter.setListener(this);
    }

    private void bindListeners() {
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page in ShareDetailActivity only after a reply has loaded and
                // both the event and its rules URL are present. Before that, tapping does nothing.
                if (response != null && response.getCommand().getGETREFERFRIENDEVENT().getEvent() != null
                        && response.getCommand().getGETREFERFRIENDEVENT().getEvent().getRules_url() != null) {
                    ShareDetailActivity.start(ShareReferFriendActivity.this, response.getCommand().getGETREFERFRIENDEVENT().getEvent().getRules_url());
                }
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onTitleClick() {
            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });
        // Every one of these views goes to onClick. Only code_text and the "more" text have cases
        // there, so taps on the other four do nothing.
        facebookText.setOnClickListener(this);
        wechatText.setOnClickListener(this);
        lineText.setOnClickListener(this);
        whatsappText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        codeText.setOnClickListener(this);
    }

    private void loadData() {
        // When offline, no request is sent and only the error view is shown. The last saved
        // country and city are read from shared preferences.
        if (NetworkUtils.isNetworkConnected(this)) {
            String country = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
            String city = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY);
            requestReferInfo(country, city);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void requestReferInfo(String country, String city) {
        // If either value is missing, both fall back to United States / New York, so the request
        // always carries a matching pair.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(city)) {
            country = "United States";
            city = "New York";
        }
        // Maps the Simplified and Traditional Chinese names for China to the English name. An
        // exact match is needed, and any other localized name is sent as is.
        if (country.equals("中国") || country.equals("中國")) {
            country = "China";
        }
        progressDialog.show();


        // The envelope lists command names in commandOrder and their count in commandNum, here 1,
        // and puts each command's payload under a field of the same name.
        BaseRequestBean<GetReferFriendReqBean> requestBean = new BaseRequestBean<>();
        requestBean.setCommandOrder(new String[]{"GETREFERFRIENDEVENT"});

        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new GetReferFriendReqBean());
        // GetReferFriendEvent is an inner class, so it needs an enclosing GetReferFriendReqBean
        // instance, which the outer.new syntax supplies.
        GetReferFriendReqBean.GetReferFriendEvent event = requestBean.getCommand().new GetReferFriendEvent();
        event.setCity(city);
        event.setCountry(country);
        requestBean.getCommand().setGETREFERFRIENDEVENT(event);
        // Serialized on the main thread before the hand-off. The final local is what the
        // background Runnable captures.
        final String json = new Gson().toJson(requestBean);

        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        // The TypeToken keeps the generic parameter GetReferFriendResBean, so Gson
                        // can build the nested command objects rather than plain maps.
                        Type type = new TypeToken<BaseResponseBean<GetReferFriendResBean>>() {
                        }.getType();
                        response = new Gson().fromJson(body, type);
                        if (response != null) {
                            // A positive server Unix time is stored in TimestampHolder. Zero or
                            // negative values leave the stored time unchanged.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            // A result of 1 with an event posts message 1 so the event is shown. A
                            // result of 1 with no event posts 0 and only the dialog is dismissed.
                            // Any other result is posted as its own value, e.g. 0 dismisses and 2
                            // goes to the default branch.
                            if (response.getCommand().getGETREFERFRIENDEVENT().getResult() == 1) {
                                if (response.getCommand().getGETREFERFRIENDEVENT().getEvent() != null) {
                                    handler.sendEmptyMessage(response.getCommand().getGETREFERFRIENDEVENT().getResult());
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                handler.sendEmptyMessage(response.getCommand().getGETREFERFRIENDEVENT().getResult());
                            }
                        } else {
                            // If the body parses to null, message 0 is posted so the loading
                            // dialog is still dismissed.
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        // onStart2 posts 0, the same message that dismisses the loading dialog.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request response, IOException e) {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, false is passed to the ShareHelper share flag and the shared instance is
        // resumed. onDestroy passes true and releases it, so the two calls must stay paired.
        ShareHelper.setShareActive(this, false);
        ShareHelper.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ShareHelper.setShareActive(this, true);
        ShareHelper.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_text:
                // Copies the displayed invite code only when some text is present.
                if (codeText != null && !TextUtils.isEmpty(codeText.getText().toString())) {
                    ClipboardUtils.copyToClipboard(this, codeText.getText().toString());
                }
                break;
            case R.id.tv_share_activity_more:
                // Builds a plain-text system share. If the event text is empty, the URL alone is
                // sent. Otherwise the text and URL are joined with no separator, e.g. "Join me" +
                // URL.
                if (response != null && response.getCommand().getGETREFERFRIENDEVENT().getEvent() != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    if (TextUtils.isEmpty(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getTxt())) {
                        share.putExtra(Intent.EXTRA_TEXT, response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
                    } else {
                        share.putExtra(Intent.EXTRA_TEXT, response.getCommand().getGETREFERFRIENDEVENT().getEvent().getTxt() + response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
                    }
                    // The event title is used as the chooser heading.
                    startActivity(Intent.createChooser(share, response.getCommand().getGETREFERFRIENDEVENT().getEvent().getTitle()));
                }
                break;
            default:
                break;
        }
    }

    private void shareToPlatform(String platform, ShareRecyBean bean) {
        if (response != null && response.getCommand().getGETREFERFRIENDEVENT().getEvent() != null) {
            // Sets up a ShareSDK one-key share aimed at the given platform. The title comes from
            // the tapped item, and the link always comes from the loaded event.
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            if (platform != null) {
                oks.setPlatform(platform);
            }
            oks.setTitle(bean.getShare_title());
            // Body text is set only when the item has content, with the event URL appended
            // directly after it.
            if (!TextUtils.isEmpty(bean.getShare_content())) {
                oks.setText(bean.getShare_content() + response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
            }
            // An image URL is attached for every platform except "ShortMessage".
            if (!platform.equals("ShortMessage")) {
                oks.setImageUrl(bean.getShare_pic());
            }
            oks.setUrl(response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
            // The result comes back through onComplete, onError or onCancel below.
            oks.setCallback(this);
            oks.show(this);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(Facebook.NAME)) {
        } else if (platform.getName().equals(WhatsApp.NAME)) {
        } else if (platform.getName().equals(Line.NAME)) {
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Shows the platform's error message as a toast.
        ToastUtils.showToast(this, throwable.getMessage());

        if (platform.getName().equals(Facebook.NAME)) {
        } else if (platform.getName().equals(WhatsApp.NAME)) {
        } else if (platform.getName().equals(Line.NAME)) {
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Shows the common cancel text as a toast.
        ToastUtils.showToast(this, getString(R.string.str_common_cancel));
        if (platform.getName().equals(Facebook.NAME)) {
        } else if (platform.getName().equals(WhatsApp.NAME)) {
        } else if (platform.getName().equals(Line.NAME)) {
        }
    }


    @Override
    public void onItemClick(ShareRecyBean bean, int position) {

        // The item type picks the channel: 1 SMS, 2 Messenger, 3 Facebook, 4 email, 5 WhatsApp, 6
        // system share sheet. Any other type is ignored.
        switch (bean.getType()) {
            case 1:
                // The SMS body is the item content followed directly by the event URL.
                openSmsShare(this, bean.getShare_content() + response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
                break;
            case 2:
                shareToPlatform(FacebookMessenger.NAME, bean);
                break;
            case 3:
                shareToPlatform(Facebook.NAME, bean);
                break;
            case 4:
                shareByEmail(bean);
                break;
            case 5:
                shareToPlatform(WhatsApp.NAME, bean);
                break;
            case 6:
                // The item title goes in as the subject. When the item has no content, the text is
                // the event URL alone.
                if (response != null && bean != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(
                            android.content.Intent.EXTRA_SUBJECT, bean.getShare_title());
                    if (TextUtils.isEmpty(bean.getShare_content())) {
                        share.putExtra(android.content.Intent.EXTRA_TEXT,
                                response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
                    } else {
                        share.putExtra(android.content.Intent.EXTRA_TEXT,
                                bean.getShare_content() + response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
                    }
                    // An empty string is passed as the chooser title.
                    startActivity(Intent.createChooser(share, ""));
                }
                break;
        }
    }

    private static final String[] defaultMailComposer = new String[]{"com.android.email",
            "com.android.email.activity.MessageCompose"};// 默认邮箱

    private static final String[] samsungMailComposer = new String[]{
            "com.samsung.android.email.provider",
            "com.samsung.android.email.composer.activity.MessageCompose"};//三星邮箱

    private static final String[] kingsoftMailComposer = new String[]{"com.android.email",
            "com.kingsoft.mail.compose.ComposeActivity"};//wps邮箱

    public void shareByEmail(ShareRecyBean bean) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages. The
            // subject is the item title and the body is the item content plus the event URL.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_SUBJECT, bean.getShare_title());
            i.putExtra(Intent.EXTRA_TEXT, bean.getShare_content() + response.getCommand().getGETREFERFRIENDEVENT().getEvent().getUrl());
            this.startActivity(Intent.createChooser(i, "Open Email"));
        } catch (Exception e) { // 未能使用系统默认邮件客户端
            e.printStackTrace();
            // If building or starting the first chooser throws, a second, empty mail intent is
            // offered so the user still gets an email chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"+""));//设置数据
            intent.putExtra(Intent.EXTRA_EMAIL, "");//设置邮件地址
            intent.setType("text/plain");//设置类型
            this.startActivity(Intent.createChooser(intent, "Open Email"));

        }
    }

    /**
     * 获取手机厂商
     */
    public static String getPhoneBrand() {
        Log.e("--获取手机厂商--:", android.os.Build.BRAND);
        return android.os.Build.BRAND;
    }

    //调用系统发短信界面,smsTxt为短信内容
    public static void openSmsShare(Context content, String smsTxt) {
        // smsto: with no number opens a new message with no recipient, and sms_body pre-fills the
        // text.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent();
        sendIntent.setData(smsUri);
        sendIntent.putExtra("sms_body", smsTxt);
        sendIntent.setAction(Intent.ACTION_SENDTO);
        // From KitKat on, the intent is bound to the default SMS app when one is set. Otherwise
        // any app that handles smsto may open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(content);
            if (defaultSmsPackageName != null) {//设置默认打开的包名msg
                sendIntent.setPackage(defaultSmsPackageName);
            }
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(content instanceof Activity)) {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any failure to start is dropped, such as no app handling the intent, so the tap just
        // does nothing.
        try {
            content.startActivity(sendIntent);
        } catch (Exception e) {
        }
    }
}
