/*
 * Lists contacts with a search box in the list header, either the confirmed friends (from_type 1,
 * the default) or a copy of all contacts (any other value). Typing filters contacts by a
 * case-insensitive substring of their final name. Two main-thread handlers split the work:
 * searchStateHandler switches the search UI state, and refreshHandler hands allContacts or
 * searchResults to the adapter and restores the saved scroll position. Both run on the same queue
 * in the order messages are sent. Tapping a row opens a message conversation only when from_type
 * is 2.
 */
package com.mirilia.views.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.adapters.contacts.ContactsAdapter;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * The list, adapter and search state all live in this activity and are driven through the two
 * message handlers.
 */
public class ChoiceContactsActivity extends BaseImageLoadActivity {

    /**
     * These codes are shared by both handlers, but each handler reacts to them differently: to
     * searchStateHandler they change UI state, to refreshHandler they pick which list to show.
     */
    private static final int SEARCH_RESULTS_MESSAGE = 1;
    private static final int RESET_SEARCH_MESSAGE = 2;
    private static final int CLEAR_FOCUS_MESSAGE = 3;
    private static final int REFRESH_MESSAGE = 4;
    protected AddressBookDoc addressBookDoc;
    protected ContactsAdapter contactAdapter;
    protected ListView contactListView;
    protected Bundle extras;
    protected TextView backButton;

    protected TextView titleText;
    /**
     * The first visible position saved when scrolling stops, counting the header row, and restored
     * after every refresh.
     */
    private int listScrollPosition = 0;

    protected EditText searchEditText;
    protected TextView cancelSearchButton;

    /**
     * True while the search box holds text, so that a REFRESH_MESSAGE shows searchResults instead
     * of allContacts.
     */
    private boolean searching = false;
    /**
     * Refilled in place by filterContacts, so the adapter is always handed this same list object.
     */
    private List<Contact> searchResults = new ArrayList<Contact>();
    private List<Contact> allContacts = new ArrayList<Contact>();
    /**
     * 1 shows confirmed friends and disables row taps, 2 lists contacts and opens a conversation
     * on tap, and other values list contacts with no tap action.
     */
    private int fromType = 1;

    /**
     * Swaps the adapter's data according to the message code, then scrolls back to
     * listScrollPosition so an update doesn't jump the list to the top.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_RESULTS_MESSAGE: {
                    contactAdapter.updateContacts(searchResults, fromType);
                }
                break;
                case CLEAR_FOCUS_MESSAGE: {
                    contactAdapter.updateContacts(allContacts, fromType);
                }
                break;
                case REFRESH_MESSAGE: {
                    if (searching) {
                        contactAdapter.updateContacts(searchResults, fromType);
                    } else {
                        contactAdapter.updateContacts(allContacts, fromType);
                    }
                }
                break;
                default:
                    break;
            }
            contactListView.setSelection(listScrollPosition);
        }
    };

    /**
     * Changes only the search flag, the cancel button and the text field, and leaves the list
     * contents to refreshHandler.
     */
    private Handler searchStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_RESULTS_MESSAGE: {
                    searching = true;
                    cancelSearchButton.setVisibility(View.VISIBLE);
                }
                break;
                case RESET_SEARCH_MESSAGE: {
                    searching = false;
                    // Clearing the text also fires afterTextChanged with empty text, which sends
                    // CLEAR_FOCUS_MESSAGE to both handlers once more; those messages only repeat
                    // the reset.
                    searchEditText.setText("");
                    searchEditText.setHint(getString(R.string.search));
                    searchEditText.clearFocus();
                    cancelSearchButton.setVisibility(View.GONE);
                }
                break;
                case CLEAR_FOCUS_MESSAGE: {
                    searching = false;
                    searchEditText.clearFocus();
                    cancelSearchButton.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choicecontacts);
        initViews();
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        extras = getIntent().getExtras();
        // A missing extras bundle or a missing from_type key both lead to fromType 1.
        if (extras == null) {
            fromType = 1;
        } else
            fromType = extras.getInt("from_type", 1);

        if (fromType == 1) {
            // With from_type 1 the list shows confirmed friends under the "with" title, and
            // otherwise all contacts under the contacts title.
            allContacts = addressBookDoc.getSureFriends();
            titleText.setText(getResources().getString(R.string.with));
        } else {
            allContacts = addressBookDoc.getContactsCopy();
            titleText.setText(getResources().getString(R.string.contacts));
        }
        // The adapter starts on allContacts, and later calls to updateContacts swap in either
        // list.
        contactAdapter = new ContactsAdapter(this, allContacts, fromType);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(new ContactItemClickListener());
        contactListView.setOnScrollListener(new ContactScrollListener());
    }


    /**
     * Must run before any message is sent, because both handlers and the listeners use the views
     * found here.
     */
    protected void initViews() {
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        extras = getIntent().getExtras();
        backButton = (TextView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_text);
        // The search row is inflated without a parent, because the ListView takes ownership when
        // it is added as a header.
        LinearLayout searchRowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friend_headrow, null);
        searchEditText = (EditText) searchRowView.findViewById(R.id.autocomplete_edit);
        cancelSearchButton = (TextView) searchRowView.findViewById(R.id.search_cancel_btn);
        contactListView = (ListView) findViewById(R.id.firendslist);
        // Because of this header, list positions are one higher than adapter positions, and clicks
        // go through getItemAtPosition.
        contactListView.addHeaderView(searchRowView);
        contactListView.setVerticalScrollBarEnabled(false);

        searchEditText.clearFocus();

        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = searchStateHandler.obtainMessage();
                msg.what = RESET_SEARCH_MESSAGE;
                searchStateHandler.sendMessage(msg);

                Message msgr = refreshHandler.obtainMessage();
                msgr.what = CLEAR_FOCUS_MESSAGE;
                refreshHandler.sendMessage(msgr);
                hideSoftKeyboard();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable s) {
                                                      LogHelper.logError("free", "public void afterTextChanged(Editable s) " + s.toString());
                                                      if ("".equals(searchEditText.getText().toString())) {
                                                          // Empty text leaves search mode: the UI is reset,
                                                          // the full list comes back and the keyboard is
                                                          // hidden.
                                                          Message msg = searchStateHandler.obtainMessage();
                                                          msg.what = CLEAR_FOCUS_MESSAGE;
                                                          searchStateHandler.sendMessage(msg);

                                                          Message msgr = refreshHandler.obtainMessage();
                                                          msgr.what = CLEAR_FOCUS_MESSAGE;
                                                          refreshHandler.sendMessage(msgr);
                                                          hideSoftKeyboard();
                                                      } else {
                                                          Message msg = searchStateHandler.obtainMessage();
                                                          msg.what = SEARCH_RESULTS_MESSAGE;
                                                          searchStateHandler.sendMessage(msg);
                                                          // The filter runs at once on this thread, before the
                                                          // refresh message is sent, so searchResults is
                                                          // already filled when refreshHandler reads it.
                                                          filterContacts(s.toString());

                                                          Message msgr = refreshHandler.obtainMessage();
                                                          msgr.what = SEARCH_RESULTS_MESSAGE;
                                                          refreshHandler.sendMessage(msgr);
                                                      }
                                                  }
                                              }

        );

        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              finish();
                                              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                          }
                                      }

        );
    }


    /**
     * Fills searchResults with every contact in allContacts whose lower-cased final name contains
     * the lower-cased query; contacts or names that are null are skipped.
     */
    public void filterContacts(String s) {
        s = s.toLowerCase();
        // For an empty query searchResults is left as it was, but the text watcher only calls this
        // with non-empty text.
        if (s != null && !"".equals(s)) {
            searchResults.clear();
            String s1;
            for (int i = 0; i < allContacts.size(); i++) {
                Contact contact;
                contact = allContacts.get(i);
                if (contact != null && contact.getFinalName() != null) {
                    s1 = contact.getFinalName().toLowerCase();
                    // A plain substring test anywhere in the name, so the query "an" matches both
                    // "Anna" and "Ryan".
                    if (s1.indexOf(s) != -1) {
                        LogHelper.logError("free", "s2  " + s + "   s1  " + s1);
                        searchResults.add(contact);
                    }
                }
            }
        }
    }


    /**
     * Only the idle state matters here: the position is saved once scrolling stops, not on every
     * onScroll call.
     */
    private class ContactScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // This position counts the header row, which is the same numbering that
                // setSelection expects.
                listScrollPosition = contactListView.getFirstVisiblePosition();
                LogHelper.logError("free", "onScrollStateChanged  getFirstVisiblePosition " + listScrollPosition);
            }
        }
    }

    @Override
    public void onResume() {
        // The saved position is applied now, and again after the REFRESH_MESSAGE reloads the list
        // that matches the current search state.
        contactListView.setSelection(listScrollPosition);

        Message msgr = refreshHandler.obtainMessage();
        msgr.what = REFRESH_MESSAGE;
        refreshHandler.sendMessage(msgr);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, so a held key doesn't repeat it, and it closes
        // with the same slide-right animation as the back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token is used so the keyboard is hidden whichever view has
        // focus.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * 列表点击，跳转
     */
    private class ContactItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            LogHelper.logDebug("ContactOnItemClickListener", "position " + position);
            // Rows act only when from_type is 2; in every other mode taps are ignored.
            if (fromType == 2) {
                // getItemAtPosition goes through the list's own adapter, which accounts for the
                // header row, so the position maps to the right contact.
                Contact contact = (Contact) parent.getItemAtPosition(position);
                Intent intent = new Intent(ChoiceContactsActivity.this, MessageDetailActivity.class);
                // The uid is sent as a String, next to the display name and head picture name that
                // the conversation screen shows.
                intent.putExtra("uid", String.valueOf(contact.getUid()));
                intent.putExtra("name", contact.getFinalName());
                intent.putExtra("headpic", contact.getHeadPic());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }


}
