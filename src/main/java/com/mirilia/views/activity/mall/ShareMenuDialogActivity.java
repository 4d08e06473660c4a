/*
 * Presents a full-window grid of share targets and returns the tapped one to the caller as an
 * activity result. onCreate sizes the window, sets up a four-column grid, then fills it through
 * ShareAdapter, which reports taps back through onShareClick. That callback sets RESULT_OK with
 * the index under ShareIndex and closes the activity.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.model.share.ShareBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.share.ShareAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuDialogActivity extends MangerActivity implements ShareAdapter.OnShareClickListener {

    private RecyclerView recyclerView;
    private List<ShareBean> shareList;
    private ShareAdapter shareAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_share_mutual_aid);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // The RecyclerView must be found before initShareList attaches the adapter to it.
        initRecyclerView();
        initShareList();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rc_activity_mall_mutual_aid);
        // Four columns, so the four entries added below fit in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    private void initShareList() {
        shareList = new ArrayList<>(5);
        shareList.add(new ShareBean("WeChat", R.drawable.ic_share_wechat));
        shareList.add(new ShareBean("Facebook", R.drawable.ic_share_facebook));
        shareList.add(new ShareBean("Whatsapp", R.drawable.ic_share_whatsapp));
        shareList.add(new ShareBean("Line", R.drawable.ic_share_line));
        shareAdapter = new ShareAdapter(shareList);
        // The adapter reports a tap by calling onShareClick on this activity.
        shareAdapter.setListener(this);
        recyclerView.setAdapter(shareAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShareClick(int index) {
        // The caller reads the index under the key ShareIndex; leaving with back instead of a tap
        // keeps Android's default result, RESULT_CANCELED.
        setResult(Activity.RESULT_OK, new Intent().putExtra("ShareIndex", index));
        finish();
    }
}
