/*
 * An about screen that inflates its layout, looks up a back image and three rows, and wires each
 * row to open PaylaterDetailActivity with a fixed web page and title, while the back image
 * finishes the activity. bindViews must run before bindListeners, because the listeners are
 * attached to the fields that bindViews fills.
 */
package com.mirilia.views.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;

public class AboutMiriliaActivity extends MangerActivity {

    private ImageView backButton;
    private RelativeLayout californiaLayout, privacyPolicyLayout, termsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_mirilia);
        // Order matters: bindListeners calls setOnClickListener on these fields, so running it
        // first would hit null references.
        bindViews();
        bindListeners();
    }

    /**
     * Each row passes this activity, a fixed page address and a screen title to
     * PaylaterDetailActivity.launch; only the page and title differ between rows.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaylaterDetailActivity.launch(AboutMiriliaActivity.this, "http://app.example/web_app.php?m=App&a=privacy_policy_app", "Privacy Policy");
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaylaterDetailActivity.launch(AboutMiriliaActivity.this, "http://app.example/web_app.php?m=App&a=use_terms_app", "Term of Use");
            }
        });

        californiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaylaterDetailActivity.launch(AboutMiriliaActivity.this, "http://app.example/web_app.php?m=App&a=privacy_disclosures_app", "California Consumer Privacy Act");
            }
        });
    }

    /**
     * Every lookup is cast to a concrete widget type, so the layout must use an ImageView for
     * back_iv and RelativeLayouts for the three rows.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        privacyPolicyLayout = (RelativeLayout) findViewById(R.id.privacy_policy_layout);
        termsLayout = (RelativeLayout) findViewById(R.id.terms_of_layout);
        californiaLayout = (RelativeLayout) findViewById(R.id.california_layout);
    }
}
