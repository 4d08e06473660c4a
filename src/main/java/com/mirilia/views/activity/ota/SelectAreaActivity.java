/*
 * Shows the zones of one city, loaded in the background, and returns either the zone the user taps
 * or an all-areas zone as the "zone" result extra. onCreate reads the city and current zone ids,
 * shows a loading indicator and starts GetZoneListThread. That thread's message on responseHandler
 * fills the list.
 */
package com.mirilia.views.activity.ota;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.Zone;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task.GetZoneListThread;

import java.util.ArrayList;

/**
 * 选择区域
 */
public class SelectAreaActivity extends MangerActivity {

    /** 返回按钮 **/
    private TextView backButton;

    /** 全部区域 **/
    private TextView allAreaButton;

    /** 区域列表布局 **/
    private LinearLayout areaLayout;

    /** 全部区域的数据 **/
    private ArrayList<Zone> zones = new ArrayList<Zone>();

    /** 当前城市的ID **/
    private int cityId;

    /**
     * Id of the zone the caller already chose, used only to place the checkmark; 0 when the extra
     * is absent.
     */
    private int zoneId;

    private LoadingIndicator loadingDialog;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_area);
        initViews();

        Bundle bundle = this.getIntent().getExtras();
        cityId = bundle.getInt("cityId");
        // The zone id arrives as a string; Integer.parseInt throws NumberFormatException if it is
        // not numeric.
        zoneId = Integer.parseInt(bundle.getString("zoneId", "0"));
        loadingDialog.show();
        // The worker thread reports back through responseHandler, which hides the indicator and
        // builds the rows.
        new GetZoneListThread(cityId, responseHandler).start();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        loadingDialog = new LoadingIndicator(this);
        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        allAreaButton = (TextView) findViewById(R.id.all_area);
        allAreaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                // Only the name is set, taken from the button's own text; no zone id is assigned
                // here.
                Zone zone = new Zone();
                zone.setZone_name(allAreaButton.getText().toString());

                data.putExtra("zone", zone);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        areaLayout = (LinearLayout) findViewById(R.id.area_layout);
    }

    /**
     * 加载所有区域
     */
    private void populateAreas() {
        // Each row captures its own zone in a final local, so tapping a row returns that row's
        // zone.
        boolean allAreaFlag = false;// 是否选中了某个具体区域
        for (int i = 0; i < zones.size(); i++) {
            final Zone zone = zones.get(i);
            final View item = LayoutInflater.from(SelectAreaActivity.this).inflate(
                    R.layout.area_item, null);
            TextView areaText = (TextView) item.findViewById(R.id.area_text);
            ImageView choose = (ImageView) item.findViewById(R.id.img_choose);
            // A row whose id matches zoneId shows the checkmark and sets the flag.
            if (zone.getZoneid() == zoneId) {
                allAreaFlag = true;
                choose.setVisibility(View.VISIBLE);
            }
            areaText.setText(zones.get(i).getZone_name());

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("zone", zone);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            areaLayout.addView(item);
        }
        // When no row matches, for example when zoneId is not among the loaded ids, the checkmark
        // goes on the all-areas entry instead.
        if (!allAreaFlag) {
            findViewById(R.id.all_area_choose).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.all_area_choose).setVisibility(View.GONE);
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Only what == 1
     * carries a zone list; any other code just hides the indicator.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.hide();
            switch (msg.what) {
                case 1:
                    zones = (ArrayList<Zone>) msg.obj;
                    populateAreas();
                    break;
            }
        }
    };
}
