/*
 * Shows the agreement screen: a scrolling text view filled from a fixed HTML string, plus accept
 * and back controls that both just close the activity. Neither control sets a result, so the
 * caller cannot tell which one was pressed.
 */
package com.mirilia.views.activity.login;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;

/**
 * AgreementAy.
 */
public class AgreementActivity extends MangerActivity {
    
    private TextView bodyText;
    private TextView acceptButton;
    private TextView backButton;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_on_manager_agreement);
        
        initViews();
    }
    
    private void initViews() {
        bodyText = (TextView) findViewById(R.id.agreementbody);
        // This movement method lets the TextView scroll by itself when the rendered HTML is taller
        // than the view.
        bodyText.setMovementMethod(ScrollingMovementMethod.getInstance());
        bodyText.setText(Html.fromHtml("<H1>aaa<H1><br>ccccc"));
        
        acceptButton = (TextView) findViewById(R.id.accept);
        acceptButton.setOnClickListener(new AcceptListener());
        
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new BackListener());
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Accepting records nothing; it behaves exactly like BackListener.
     */
    class AcceptListener implements View.OnClickListener {
        @Override
        public void onClick(View vw) {
            finish();
        }
    }
    
    class BackListener implements View.OnClickListener {
        
        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
