/*
 * Customer service menu with five rows and a back image: each row starts a different help screen
 * and the back image closes this one. onCreate looks the views up first and then attaches the
 * listeners, an order that matters because setClickListeners uses the fields that findViews
 * assigns.
 */
package com.mirilia.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.views.activity.about.AboutMiriliaActivity;
import com.mirilia.views.activity.about.OrderShippingActivity;
import com.mirilia.views.activity.about.PaymentsActivity;
import com.mirilia.views.activity.about.ReturnsRefundsActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.paylater.ServiceDetailActivity;

public class CustomerServiceActivity extends MangerActivity {
    /**
     * Each row field is assigned in findViews and given its click action in setClickListeners.
     */
    private RelativeLayout aboutLayout,paymentLayout,merchantLayout,offersLayout,questionsLayout;
    private ImageView backImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        findViews();
        setClickListeners();
    }
    @Override
    protected void onResume(){
        // Adds nothing to the base class resume, as the menu has no data to refresh.
        super.onResume();
    }
    
    private void setClickListeners(){
        backImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();                
            }
        });
        // The row with id about_mirilia_layout opens the order and shipping page.
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerServiceActivity.this,OrderShippingActivity.class);
                startActivity(intent);                
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerServiceActivity.this,PaymentsActivity.class);
                startActivity(intent);
            }
        });
        merchantLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CustomerServiceActivity.this,ReturnsRefundsActivity.class);
                startActivity(intent);                
            }
        });
        // The row with id special_offers_layout opens the about page.
        offersLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerServiceActivity.this,AboutMiriliaActivity.class);
                startActivity(intent);
            }
        });
        questionsLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // This row opens ServiceDetailActivity with a fixed web page address and the title
                // Customer Service.
                ServiceDetailActivity.start(CustomerServiceActivity.this, "http://203.0.113.10:8788/web_app.php?m=App&a=getProblemInfo&Key=oth_pbm", "Customer Service");
            }
        });
    }
   
    /**
     * Must run before setClickListeners; every field used there is assigned here, and an id
     * missing from the layout would leave its field null.
     */
    private void findViews(){
        
        aboutLayout = (RelativeLayout)findViewById(R.id.about_mirilia_layout);
        paymentLayout = (RelativeLayout)findViewById(R.id.payment_problems_layout);
        merchantLayout = (RelativeLayout)findViewById(R.id.cooperation_with_merchants_layout);
        offersLayout = (RelativeLayout)findViewById(R.id.special_offers_layout);
        questionsLayout = (RelativeLayout)findViewById(R.id.other_questions_layout);
        backImage = (ImageView)findViewById(R.id.back_iv);
    }
    
}
