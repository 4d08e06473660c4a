/*
 * Shows a numeric score passed in through start and highlights which of five bands it falls in.
 * start puts the score and an optional date into the Intent, and onCreate reads them back, fills
 * the score and date labels, and calls updateLevel. updateLevel picks a band and hands its row,
 * icon, label and range text to highlightLevel. highlightLevel resets all five rows to the plain
 * look before marking the chosen one, so a single band is highlighted at a time.
 */
package com.mirilia.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;

public class FlicoActivity extends AppCompatActivity implements View.OnClickListener{


    private RelativeLayout excellentLayout,veryGoodLayout,goodLayout,notGoodLayout,poorLayout;
    private ImageView excellentIcon,veryGoodIcon,goodIcon,notGoodIcon,poorIcon;
    private TextView excellentText,veryGoodText,goodText,notGoodText,poorText;
    private TextView rangeText5,rangeText4,rangeText3,rangeText2,rangeText1;
    private RelativeLayout backLayout,titleLayout;
    private TextView flicoScoreText,flicoDateText;
    /**
     * Read from the flicoScore extra; it defaults to 0 when the extra is missing, which falls in
     * the lowest band.
     */
    private int flicoScore;
    /**
     * Optional; when it is null or empty, the date label is hidden.
     */
    private String flicoDate;



    /**
     * The extra keys set here must match those read in onCreate, flicoScore and date.
     */
    public static void start(Context context,int flicoScore,String date){
        Intent intent = new Intent(context, FlicoActivity.class);
        intent.putExtra("flicoScore",flicoScore);
        intent.putExtra("date",date);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flico);
        flicoScore = getIntent().getIntExtra("flicoScore",0);
        flicoDate = getIntent().getStringExtra("date");
        findViews();
        bindBackButton();
        flicoScoreText.setText(flicoScore+"");
        if(!TextUtils.isEmpty(flicoDate)){
            flicoDateText.setText("as of "+flicoDate);
        }else{
            flicoDateText.setVisibility(View.GONE);
        }
        // Must run after findViews, since highlightLevel touches every row, icon and label field.
        updateLevel();
    }

    private void bindBackButton() {
       
        backLayout.setOnClickListener(this);
    }

    private void findViews(){
        rangeText5 = (TextView)findViewById(R.id.text5);
        rangeText1 = (TextView)findViewById(R.id.text1);
        rangeText2 = (TextView)findViewById(com.facebook.R.id.text2);
        rangeText3 = (TextView)findViewById(R.id.text3);
        rangeText4 = (TextView)findViewById(R.id.text4);

        flicoScoreText = (TextView)findViewById(R.id.flico_score_tv);
        flicoDateText = (TextView)findViewById(R.id.flico_date_tv);
        // Loads the font bundled in assets; the file name has to match the asset exactly.
        Typeface tf = Typeface.createFromAsset(FlicoActivity.this.getAssets(), "BebasNeue.ttf");
        flicoScoreText.setTypeface(tf);
        excellentText = (TextView)findViewById(R.id.excellent_tv);
        veryGoodText = (TextView)findViewById(R.id.very_good_tv);
        goodText = (TextView)findViewById(R.id.good_tv);
        notGoodText = (TextView)findViewById(R.id.not_good_tv);
        poorText = (TextView)findViewById(R.id.poor_tv);

        excellentIcon = (ImageView)findViewById(R.id.excellent_iv);
        veryGoodIcon = (ImageView)findViewById(R.id.very_good_iv);
        goodIcon = (ImageView)findViewById(R.id.good_iv);
        notGoodIcon = (ImageView)findViewById(R.id.not_good_iv);
        poorIcon = (ImageView)findViewById(R.id.poor_iv);

        excellentLayout = (RelativeLayout)findViewById(R.id.excellent_layout);
        veryGoodLayout = (RelativeLayout)findViewById(R.id.very_good_layout);
        goodLayout = (RelativeLayout)findViewById(R.id.good_layout);
        notGoodLayout = (RelativeLayout)findViewById(R.id.not_good_layout);
        poorLayout = (RelativeLayout)findViewById(R.id.poor_layout);
        backLayout = (RelativeLayout)findViewById(R.id.back_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        StatusBarUtils.setColor(this,Color.parseColor("#e44445"),0);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Only the back layout is registered with this listener, so this is the single case
            // handled.
            case R.id.back_layout:
                finish();
                break;
        }
    }

    public void updateLevel(){
        // Bands are checked from the top down, and each upper bound only restates what the branch
        // before ruled out. For example, 750 fails >= 800, passes 740 to 799 and highlights the
        // very good row together with rangeText2.
        if(flicoScore >= 800 ){
            highlightLevel(excellentLayout,excellentIcon,excellentText,rangeText1);
        }else if(flicoScore >= 740 && flicoScore <= 799){
            highlightLevel(veryGoodLayout,veryGoodIcon,veryGoodText,rangeText2);
        }else if(flicoScore >= 670 && flicoScore <= 739){
            highlightLevel(goodLayout,goodIcon,goodText,rangeText3);
        }else if(flicoScore >= 580 && flicoScore <= 669){
            highlightLevel(notGoodLayout,notGoodIcon,notGoodText,rangeText4);
        }else{
            highlightLevel(poorLayout,poorIcon,poorText,rangeText5);
        }
    }

    /**
     * Resets all five bands to a white background, a hidden icon and normal text first, so a
     * second call with another band leaves only the new one marked.
     */
    public void highlightLevel(View layout,ImageView icon,TextView scoreText,TextView rangeText){
        excellentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        veryGoodLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        goodLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        notGoodLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        poorLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        veryGoodIcon.setVisibility(View.GONE);
        goodIcon.setVisibility(View.GONE);
        excellentIcon.setVisibility(View.GONE);
        notGoodIcon.setVisibility(View.GONE);
        poorIcon.setVisibility(View.GONE);

        poorText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        goodText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        veryGoodText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        notGoodText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        excellentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        rangeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        rangeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        rangeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        rangeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        rangeText5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // The chosen band gets a light grey background, a visible icon, and bold label and range
        // text.
        layout.setBackgroundColor(Color.parseColor("#f0f0f0"));
        icon.setVisibility(View.VISIBLE);
        scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rangeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }
}
