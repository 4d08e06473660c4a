/*
 * Lets a user with a too-low score invite contacts. onCreate registers finishReceiver for both
 * closing actions and wires three buttons. Invite calls openContactList at once if READ_CONTACTS
 * is granted; otherwise it asks, and onRequestPermissionsResult continues. openContactList calls
 * readContacts, which folds each contact's phone rows into one MyContacts, then passes that list
 * and cashierFlag to ContactListActivity. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.mirilia.views.activity.paylater;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.utils.model.MyContacts;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Pay-later application step for a credit score too low for a limit (SSN state 61): the user can
 * invite friends from the phone's contacts to have the limit worked out again. The invite opens
 * ContactListActivity with the contacts ("list") and the "isCashier" flag it was given; this screen
 * closes when the invitations are sent ("send_message_success") or the application ends
 * ("patlater_finish").
 */
public class PaylaterLowActivity extends MangerActivity {
    /**
     * Permission results under other request codes are ignored here.
     */
    private static final int REQUEST_CONTACTS = 61;
    /**
     * Passed on unchanged to ContactListActivity; 0 when the "isCashier" extra is missing.
     */
    private int cashierFlag = 0;

    /**
     * Either registered action finishes the screen; the intent's action is not checked.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_low);
        cashierFlag = getIntent().getIntExtra("isCashier", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_message_success");
        filter.addAction("patlater_finish");
        // Registered for the whole life of the activity, not only while visible, so a broadcast
        // sent while another screen is on top still closes this one.
        registerReceiver(finishReceiver, filter);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Later just closes the screen, the same as back.
        findViewById(R.id.later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted no dialog appears and the list opens at
                // once.
                if (ContextCompat.checkSelfPermission(PaylaterLowActivity.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    openContactList();
                } else {
                    ActivityCompat.requestPermissions(PaylaterLowActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            // An empty result array, as when the request is interrupted, is treated as a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactList();
            } else {
                ToastUtils.showToast(this, R.string.paylater_low_contacts_denied);
            }
        }
    }

    private void openContactList() {
        Intent intent = new Intent(this, ContactListActivity.class);
        // Contacts are read on the main thread at the moment of the tap, and the whole list
        // travels in the intent extra.
        intent.putExtra("list", readContacts());
        intent.putExtra("isCashier", cashierFlag);
        startActivity(intent);
    }

    /**
     * The phone's contacts with their phone numbers, one entry a contact.
     */
    private ArrayList<MyContacts> readContacts() {
        // Keyed by contact id. LinkedHashMap keeps first-seen order, which follows the query's
        // sort by display name.
        LinkedHashMap<String, MyContacts> byId = new LinkedHashMap<String, MyContacts>();
        // One cursor row per phone number. Rows with contact ids 5, 5, 9 give two contacts, the
        // first holding two numbers.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 is the id, 1 the display name,
                    // 2 the number.
                    String id = cursor.getString(0);
                    MyContacts contact = byId.get(id);
                    if (contact == null) {
                        contact = new MyContacts();
                        contact.setName(cursor.getString(1));
                        // the contact list shows the nickname
                        contact.setNickname(cursor.getString(1));
                        // The emails list stays empty; only phone numbers are read.
                        contact.setPhones(new ArrayList<String>());
                        contact.setEmails(new ArrayList<String>());
                        byId.put(id, contact);
                    }
                    String number = cursor.getString(2);
                    // Null numbers and exact repeats are skipped; the same number written
                    // differently counts as a second number.
                    if (number != null && !contact.getPhones().contains(number)) {
                        contact.getPhones().add(number);
                    }
                }
            } finally {
                // The finally block closes the cursor even when reading throws.
                cursor.close();
            }
        }
        // A null cursor gives an empty list, so the contact list then opens with no entries.
        return new ArrayList<MyContacts>(byId.values());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
