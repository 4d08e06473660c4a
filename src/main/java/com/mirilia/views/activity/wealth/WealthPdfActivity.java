/*
 * Shows a PDF downloaded from a URL that arrives, with a toolbar title, in the launching intent's
 * extras. onCreate reads the extras, wires the views and then checks connectivity: offline shows
 * the error layout, online shows a loading dialog and fetches the file with OkHttp from a
 * background task. The HTTP callback reports back only through the handler field, where what 0
 * dismisses the dialog and shows the error layout and what 1 passes the response body stream to
 * the PDFView. Because the handler touches views set up in initViews, initViews has to finish
 * before any download starts.
 */
package com.mirilia.views.activity.wealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.mirilia.activity.R;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WealthPdfActivity extends MangerActivity {

    private static final String TAG = WealthPdfActivity.class.getSimpleName();
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private AppToolbar toolbar;
    private View networkErrorView;
    private PDFView pdfView;
    // indicator
    private LoadingDialog2 loadingDialog;
    private ImageView networkErrorIcon;
    private ProgressBar progressBar;
    // data
    private String title;
    private String url;

    /**
     * Puts title and url under the same extra keys that onCreate reads back.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WealthPdfActivity.class);
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_URL, url);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_pdf);
        // With no extras, title and url stay null; the toolbar keeps its layout title, and a null
        // url makes the OkHttp request builder throw, which the catch in downloadPdf turns into
        // the error layout.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString(EXTRA_TITLE);
            url = extras.getString(EXTRA_URL);
        }
        // initViews must come before checkNetworkAndLoad, which uses networkErrorView and
        // loadingDialog.
        initViews();
        initData();
        checkNetworkAndLoad();
    }

    private void checkNetworkAndLoad() {
        // Connectivity is checked once here; when offline the error layout is shown and no request
        // is made.
        if (NetworkUtils.isNetworkConnected(this)) {
            downloadPdf();
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the error animation as a GIF into the error icon, with Glide's SOURCE strategy
        // caching the undecoded source on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.ic_activity_universal_web_view);
        if (!TextUtils.isEmpty(title)) {
            toolbar.getTitleView().setText(title);
        }
        // Only the back button does anything: it goes through onBackPressed. The right-button and
        // title callbacks are empty.
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                WealthPdfActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
        pdfView = (PDFView) findViewById(R.id.v_wealth_activity_pdf);
        networkErrorView = findViewById(R.id.layout_mall_universal_wb_network_error);
        loadingDialog = new LoadingDialog2(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_universal_web_view);
    }

    private void initData() {
    }

    /**
     * Created without a Looper while the activity is constructed on the main thread, so messages
     * from the OkHttp callback thread run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    loadingDialog.dismiss();
                    // PDFView reads the still-open response body stream, scrolls pages vertically
                    // and fits the page width once the first render finishes; the load and error
                    // callbacks only log.
                    pdfView.fromStream((InputStream) msg.obj).onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int pages, float width, float height) {
                            pdfView.fitToWidth();
                        }
                    }).swipeHorizontal(false).onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int i) {
                            LogHelper.logObject("" + i);
                        }
                    }).onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable throwable) {
                            LogHelper.logObject("" + throwable.getMessage());
                        }
                    }).load();
                    break;
                default:
                    break;
            }
        }
    };

    private void downloadPdf() {
        loadingDialog.show();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client with 5-second connect and read timeouts is built for each
                    // download; enqueue runs the call on OkHttp's own threads, so this task only
                    // builds and queues it.
                    new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .build()
                            .newCall(new Request.Builder().get().url(url).build())
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    Message message = handler.obtainMessage();
                                    // Only status 200 renders; any other code, such as 404 or 204,
                                    // closes the body and sends what 0 to show the error layout.
                                    if (200 == response.code()) {
                                        message.what = 1;
                                        message.obj = response.body().byteStream();
                                    } else {
                                        message.what = 0;
                                        response.body().close();
                                        LogHelper.logObject("!=200");
                                    }
                                    handler.sendMessage(message);
                                }
                            });
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
