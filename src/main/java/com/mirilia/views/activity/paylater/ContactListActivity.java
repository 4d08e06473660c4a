/*
 * Lets the user pick contacts from a list passed in the launching intent and text them an
 * invitation. Clicking the send text shows the loading indicator and starts a LoginTask. When the
 * handler receives what 1, it hides the indicator, sets messagesSent and opens the SMS app with
 * the first phone number of each selected contact. Returning to the activity with messagesSent set
 * shows the buy-now layout and schedules what 10000 three seconds later, which broadcasts
 * send_message_success and moves on to PaylaterSSNCalculatActivity with the cashier flag. onPause
 * drops that pending message, so leaving within three seconds cancels the hand-off until the next
 * resume.
 */
package com.mirilia.views.activity.paylater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.paylater.adapter.ContactSelectAdapter;
import com.mirilia.utils.model.MyContacts;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.LoginTask;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends MangerActivity implements ContactSelectAdapter.SelectionListener {
    private RecyclerView contactRecyclerView;
    private TextView sendMessageText;
    private ImageView backImage;
    /**
     * Set by the handler's what 1 branch or through setMessagesSent; onResume reads it to decide
     * whether the user is coming back from the SMS app.
     */
    private boolean messagesSent = false;
    public boolean isMessagesSent() {
        return messagesSent;
    }

    public void setMessagesSent(boolean messagesSent) {
        this.messagesSent = messagesSent;
    }

    private RelativeLayout buyNowLayout;
    /**
     * Read from the isCashier extra, 0 when absent, and passed unchanged to
     * PaylaterSSNCalculatActivity.
     */
    private int cashierFlag = 0;
    /**
     * The unfiltered list from the list extra; initRecyclerView iterates it, so the launching
     * intent must supply it.
     */
    ArrayList<MyContacts> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // The loading views are set up first because showLoading and hideLoading are called from
        // the click listener and the handler.
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        contacts = (ArrayList<MyContacts>) getIntent().getSerializableExtra("list");
        cashierFlag = getIntent().getIntExtra("isCashier", 0);
        sendMessageText = (TextView) findViewById(R.id.send_message_tv);
        contactRecyclerView = (RecyclerView) findViewById(R.id.contact_recyclerview);
        backImage = (ImageView) findViewById(R.id.back_iv);
        buyNowLayout = (RelativeLayout) findViewById(R.id.paylater_buy_now_layout);
        initRecyclerView();
        bindClickListeners();
    }

    private void bindClickListeners() {
        buyNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The indicator shown here stays up until the handler receives a message, since
                // hideLoading runs at the start of every handleMessage.
                new LoginTask(ContactListActivity.this, handler, "62", "").start();

            }
        });
    }

    private ContactSelectAdapter adapter;

    private void initRecyclerView() {
        // Only contacts with at least one phone number can be invited
        List<MyContacts> list=new ArrayList<>();
        for(int i=0;i<contacts.size();i++){
            // Dropping contacts with an empty phone list matters because the handler later reads
            // getPhones().get(0) for every selected contact.
            if(contacts.get(i).getPhones().size()>0){
                list.add(contacts.get(i));
            }
        }
        adapter = new ContactSelectAdapter(this, list);
        adapter.setSelectionListener(this);

        contactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactRecyclerView.setAdapter(adapter);

    }

    /**
     * Called by the adapter: send is enabled and drawn dark only while selected is true, and
     * greyed out otherwise.
     */
    @Override
    public void onSelectionChanged(boolean selected) {
        sendMessageText.setEnabled(selected);
        if (selected) {
            sendMessageText.setTextColor(Color.parseColor("#333333"));
        } else {
            sendMessageText.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Builds an smsto: URI that lists all recipients with a separator and puts the message in the
     * sms_body extra. For example, numbers a and b give smsto:a;b, or smsto:a,b under the comma
     * rule below. A null or empty list gives a bare smsto:, leaving recipients to the SMS app.
     */
    public static void sendSms(Context context, String message, List<String> sendTo) {
        // Samsung messaging apps expect commas between recipients
        String separator = ";";
        if ("Samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            separator = ",";
        }
        Uri smsUri = Uri.parse("smsto:" + ((sendTo == null || sendTo.isEmpty()) ? "" :TextUtils.join(separator, sendTo)));
        Intent smsIntent = new Intent();
        smsIntent.setData(smsUri);
        smsIntent.putExtra("sms_body", message);
        smsIntent.setAction(Intent.ACTION_SENDTO);
        // On KitKat and later the intent is pinned to the reported default SMS package, so only
        // that app can receive it; with no default, or on older versions, any matching app may.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsPackageName != null) {
                smsIntent.setPackage(defaultSmsPackageName);
            }
        }

        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if(!(context instanceof Activity)){
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any exception from startActivity, such as no app able to handle the intent, is caught,
        // and the method returns without further action.
        try {
            context.startActivity(smsIntent);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is true only after the SMS intent was launched. The buy-now layout appears, and
        // what 10000 fires 3000 ms later on this activity's handler.
        if (messagesSent) {
            buyNowLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(10000,3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the delayed message means the hand-off only happens if the activity stays
        // resumed for the full 3000 ms.
        handler.removeMessages(10000);
    }

    /**
     * Created during field initialization on the main thread, so the task's replies and the
     * delayed message are handled there and can touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // hideLoading runs for every message, including what 10000.
            hideLoading();
            switch (msg.what){
                case 1:
                        // Set before sendSms so that the onResume following the return from the
                        // SMS app sees it.
                        messagesSent = true;
                        List<String> selectedContacts = new ArrayList<>();
                        for (int i=0;i<adapter.getSelectedContacts().size();i++){
                            // Only the first number of each selected contact is used;
                            // getSelectedContacts is called again on every pass of the loop.
                            selectedContacts.add(adapter.getSelectedContacts().get(i).getPhones().get(0));
                        }
                       ContactListActivity.sendSms(ContactListActivity.this, "Hey! Come to join with me at Shopmate Shopping, we wil win benefits together!>>https://www.shopmate.example", selectedContacts);

                    break;
                case 10000:
                    // Sent after returning from the SMS app
                    Intent intent2 = new Intent();
                    intent2.setAction("send_message_success");
                    sendBroadcast(intent2);
                    // The broadcast goes out before the next screen starts. ssn_state is always 2
                    // from this path, and this activity then finishes.
                    Intent intent = new Intent(ContactListActivity.this, PaylaterSSNCalculatActivity.class);
                    intent.putExtra("isCashier", cashierFlag);
                    intent.putExtra("bean",CSConstants.getCardBean());
                    intent.putExtra("ssn_state",2);
                    startActivity(intent);
                    finish();
                    break;

            }
        }
    };

    private LinearLayout loadingLayout;
    private LoadingIndicator loadingDialog;


    /**
     * Tracks whether showLoading or hideLoading ran last.
     */
    boolean loading = false;

    public void showLoading() {
        loading = true;
        loadingDialog.show();
        // The overlay layout is clickable only while loading; hideLoading reverses this.
        loadingLayout.setClickable(true);

    }


    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);

    }

}
