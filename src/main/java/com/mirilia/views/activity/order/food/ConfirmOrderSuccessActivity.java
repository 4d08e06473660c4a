/*
 * Shows the confirmation screen after a food order. onCreate reads the table number, the
 * serialized order and a "from" code out of the launching Intent; initViews then fills the header,
 * the item list and the item count, and setListeners wires the two buttons. The "from" code drives
 * each variant. With 0 it shows the placed-order icon and text. With 1 it hides the table rows and
 * sends "add more" to OrderFoodNewMainActivity. With 2 it hides "add more", clears the title and
 * posts an IdNameDetail event on back. Extras must be read before initViews, and initViews must
 * run before setListeners, which uses views it assigns.
 */
package com.mirilia.views.activity.order.food;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.holder.IdNameDetail;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.food.FoodItemsBean;
import com.mirilia.model.food.OrderSuccessBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.food.adapter.OrderItemAdapter;

import org.greenrobot.eventbus.EventBus;

public class ConfirmOrderSuccessActivity extends AppCompatActivity{

    private TextView titleTv,orderNumberTv,timeTv,orderItemsTv,addMoreTv,text1Tv,tableNumberTv,paidTv,orderPaidTv;

    private OrderSuccessBean orderSuccessBean;

    private RecyclerView orderList;

    private OrderItemAdapter itemsAdapter;

    private ImageView backButton,paidIv;

    /**
     * Variant code from the "from" extra; it is 0 when the extra is absent, and values other than
     * 0, 1 and 2 match none of the variant branches.
     */
    private int fromType = 0;

    private String tableNumber;

    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_success);
        tableNumber = getIntent().getStringExtra("table");
        // initViews dereferences this bean and its item list, so the launching Intent must carry a
        // "list" extra.
        orderSuccessBean = (OrderSuccessBean) getIntent().getSerializableExtra("list");
        fromType = getIntent().getIntExtra("from", 0);
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"));
        // Lets the layout extend under the status bar and draws dark status icons on the white
        // bar; initViews offsets the title bar by the status bar height to make up for it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initViews();
        setListeners();
    }

    private void setListeners() {
        addMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 goes to OrderFoodNewMainActivity; any other code, including 2 where this
                // view is hidden, goes to OrderFoodMainActivity.
                if (fromType == 1) {
                    Intent mainIntent = new Intent(ConfirmOrderSuccessActivity.this,OrderFoodNewMainActivity.class);
                    startActivity(mainIntent);
                } else {
                    Intent mainIntent = new Intent(ConfirmOrderSuccessActivity.this,OrderFoodMainActivity.class);
                    startActivity(mainIntent);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromType == 2) {
                    // Only the code-2 path announces the close with an empty IdNameDetail event
                    // before finishing.
                    EventBus.getDefault().post(new IdNameDetail());
                }
                finish();
            }
        });
    }

    private void initViews() {
        paidTv = (TextView) findViewById(R.id.paid_tv);
        orderPaidTv = (TextView) findViewById(R.id.order_paid_tv);
        paidIv = (ImageView) findViewById(R.id.paid_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        text1Tv = (TextView) findViewById(R.id.text1);
        orderNumberTv = (TextView) findViewById(R.id.order_number_tv);
        orderNumberTv.setText("Order number: "+orderSuccessBean.getOrderNumber());
        timeTv = (TextView) findViewById(R.id.time_tv);
        timeTv.setText("Date/Time: "+orderSuccessBean.getTime());
        addMoreTv = (TextView) findViewById(R.id.add_more_tv);

        orderList = (RecyclerView) findViewById(R.id.order_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemsAdapter = new OrderItemAdapter(this,orderSuccessBean.getItems());
        orderList.setLayoutManager(linearLayoutManager);
        orderList.setAdapter(itemsAdapter);

        orderItemsTv = (TextView) findViewById(R.id.order_item_tv);
        // Counts units, not lines: items with quantities 2 and 3 give "Order items(5)"; an empty
        // list gives "Order items(0)".
        int num = 0;
        for(int i=0;i<orderSuccessBean.getItems().size();i++) {
            num = num + orderSuccessBean.getItems().get(i).getQty();
        }
        orderItemsTv.setText("Order items("+num+")");

        tableNumberTv = (TextView) findViewById(R.id.order_table_number_tv);
        tableNumberTv.setText(tableNumber);
        if (fromType == 1) {
            tableNumberTv.setVisibility(View.GONE);
            text1Tv.setVisibility(View.GONE);
        }
        if (fromType == 0) {
            paidIv.setBackground(getResources().getDrawable(R.drawable.received));
            paidTv.setText("Your order has been successfully placed.");
            orderPaidTv.setText("You may check out after finished the meal");
        }

        // Looked up late in initViews but still before setListeners, which attaches the click
        // handler to it.
        backButton = (ImageView) findViewById(R.id.back_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        // Pushes the title bar below the status bar, which the fullscreen layout flag set in
        // onCreate would otherwise draw over.
        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        laParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(laParams);

        // The code-2 variant offers no way to add more items and shows an empty title.
        if (fromType == 2) {
            addMoreTv.setVisibility(View.GONE);
            titleTv.setText("");
        }
    }
}
