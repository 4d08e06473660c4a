/*
 * Lets the user pick a hotel name by typing, from saved search history or from live suggestions,
 * and hands the chosen name back to the calling screen through setResult. Typing queues a
 * MSG_SEARCH on SearchHandler 800 ms after the last edit; that calls search3, which starts a
 * HotelListTask unless one is running, and searchResultHandler fills suggestions with distinct
 * hotel names and shows them through suggestAdapter. When history is shown, suggestions begins
 * with a header row; tapping it opens a confirmation whose OK button clears the history through
 * clearHandler. Back, the search key and a row tap all leave through returnResult, which also
 * reports whether the clear button was pressed.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.jsonentity.HotelListResult;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Hotel;
import com.mirilia.provider.HotelSearchHistory;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.HistoryAdapter;
import com.mirilia.views.adapters.list.SearchAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.webservice.task.HotelListTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hotel Search History screen with autocomplete.
 */
public class HotelWithHistorySearchActivity extends BaseImageLoadActivity {
    private static final String TAG = HotelWithHistorySearchActivity.class.getSimpleName();

    private TextView backButton;
    private SearchClearEditText searchEdit;
    private ListView resultList;

    private HotelListTask searchTask;
    /**
     * The list the visible adapter displays and the list that row clicks index into. loadHistory
     * replaces it with a new list and search results clear and refill it, so it must match
     * whatever adapter the ListView currently shows.
     */
    private ArrayList<String> suggestions = new ArrayList<String>();
    private SearchAdapter suggestAdapter;
    private HistoryAdapter historyAdapter;

    /**
     * Persistent store of past search terms, obtained from the application context in onCreate.
     */
    private HotelSearchHistory historyDb;

    // Search condition
    private HotelListResult searchResult;
    /**
     * Schedules the delayed searches; it holds the activity only weakly.
     */
    private SearchHandler searchHandler;
    private String hotelId;
    private String area;
    private String district;
    /**
     * The filter fields are read from the launching intent and passed unchanged to every
     * HotelListTask.
     */
    private String minPrice;         // Minimum price filter
    private String maxPrice;         // Maximum price filter
    private String cityId = "";      // City ID
    private String checkIn = "";     // Check-in date
    private String checkOut = "";    // Check-out date
    private String startDay = "";    // Start date
    private String star;             // Star rating filter
    private City city;               // City
    private String searchName = "";  // Search keyword
    private int pageSize = 30;       // Results per page

    /**
     * Set when the clear button is pressed and reset by the search key; it is passed back to the
     * caller with the result.
     */
    private boolean isClearClicked = false;

    /**
     * Runs after the OK button in the clear-history dialog: empties the store and the list, then
     * shows the now empty history adapter again.
     */
    private Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            historyDb.clearHistory();

            suggestions.clear();
            historyAdapter.setHistoryItems(suggestions);
            resultList.setAdapter(historyAdapter);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ota_with_history_hotel_search);
        searchHandler = new SearchHandler(this);

        // When extras are present the city extra is dereferenced at once, so a launcher that sends
        // extras must include it. Bundle.getInt gives 0 for a missing key, so an absent area or
        // price becomes the string "0".
        if (null != getIntent().getExtras()) {
            Bundle bundle = getIntent().getExtras();
            checkIn = bundle.getString("check-in");
            checkOut = bundle.getString("check-out");
            city = (City) bundle.getSerializable("city");
            cityId = city.getCityid() + "";
            area = bundle.getInt("area") + "";
            minPrice = bundle.getInt("miniprice") + "";
            maxPrice = bundle.getInt("maxPrice") + "";

            startDay = bundle.getString("startday");
            star = bundle.getString("star");
            searchName = bundle.getString("search_name");
        }

        historyDb = HotelSearchHistory.getInstance(getApplicationContext());

        // Find activity layout ui controls
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the focused view's window token, then returns a null
                // name.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        getCurrentFocus()
                                .getWindowToken(),
                        0);
                returnResult(null);
            }
        });
        searchEdit = (SearchClearEditText) findViewById(R.id.et_search);
        searchEdit.requestFocus();
        searchEdit.setText(searchName);
        // The keyboard request runs on a one-second timer rather than immediately.
        toggleKeyboard(searchEdit, "open");  // Show keyboard
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; blank input still consumes the action but
                // neither saves anything nor closes the screen.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isClearClicked = false;
                    String hotelName = searchEdit.getText().toString().trim();
                    if (hotelName.length() > 0) {
                        // The typed name is stored before returning, so it appears in history on
                        // the next visit.
                        historyDb.addToHistory(hotelName);
                        // Hide keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        returnResult(hotelName);
                    }
                    return true;
                }
                return false;
            }

        });

        searchEdit.setTextChangeListener(new SearchClearEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: removing the pending MSG_SEARCH before posting a new one means only
                // the text present 800 ms after the last edit is searched. For example, "a" at 0
                // ms and "ab" at 300 ms lead to a single search for "ab" at 1100 ms. Blank text
                // posts nothing and leaves the current list shown.
                if (s.toString().trim().length() != 0) {
                    searchHandler.removeMessages(MSG_SEARCH);
                    Message m = searchHandler.obtainMessage();
                    m.what = MSG_SEARCH;
                    m.obj = s.toString().trim();
                    searchHandler.sendMessageDelayed(m, 800);
                } else {
                    LogHelper.logInfo(TAG, "afterTextChanged : length == 0");
                }
            }
        });

        searchEdit.setClearListener(new SearchClearEditText.ClearListener() {

            @Override
            public void onClear() {
                // Pressing clear switches the list back to history: loadHistory replaces
                // suggestions with the stored terms plus header before the history adapter is
                // reattached.
                isClearClicked = true;
                if (!ValidationUtils.isEmpty(suggestions)) {
                    suggestions.clear();
                }

                loadHistory();
                historyAdapter.setHistoryItems(suggestions);
                resultList.setAdapter(historyAdapter);
            }
        });

        // Load user search history
        loadHistory();

        suggestAdapter = new SearchAdapter(this, suggestions);
        historyAdapter = new HistoryAdapter(this, suggestions);

        resultList = (ListView) findViewById(R.id.lv_search);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row is recognised only by its text matching the recently_viewed
                // string while the history adapter is shown; a suggestion with the same text in
                // the suggestion adapter is treated as a normal row.
                if ((resultList.getAdapter() instanceof HistoryAdapter) &&
                        (resultList.getAdapter().getItem(position).equals(getResources().getString(R.string.recently_viewed)))) {
                    String title = HotelWithHistorySearchActivity.this.getString(R.string.friend);
                    String message = HotelWithHistorySearchActivity.this.getString(R.string.clear_history);
                    String okBtnText = HotelWithHistorySearchActivity.this.getResources().getString(R.string.ok);

                    final ConfirmDialog2 dialog = new ConfirmDialog2(
                            HotelWithHistorySearchActivity.this, title, message, false, false);
                    // Clear history
                    dialog.setOkButton(okBtnText, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clearing is posted to clearHandler, so it runs after the dismiss has
                            // been handled.
                            clearHandler.sendEmptyMessage(0);
                        }
                    });
                    dialog.setCancelButton(HotelWithHistorySearchActivity.this.getResources().getString(R.string.str_common_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    // Save to history
                    historyDb.addToHistory(suggestions.get(position));
                    // Return selected hotel
                    returnResult(suggestions.get(position));
                }
            }
        });
        resultList.setAdapter(historyAdapter);

        // Touching this view hides the keyboard; returning false leaves the touch unconsumed so it
        // continues to other handlers.
        findViewById(R.id.v_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent MotionEvent) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Always finishes with RESULT_OK; a null name means the user left without choosing, and the
     * caller also receives the clear-button flag.
     */
    private void returnResult(String selectedHotelName) {
        Intent intent = new Intent();
        intent.putExtra("hotel-name", selectedHotelName);
        intent.putExtra("isClearClicked", isClearClicked);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Replaces suggestions with the stored history cast to ArrayList and prepends the header only
     * when there is at least one entry. For example, history A, B becomes header, A, B, so row 1
     * is A; empty history stays empty with no header.
     */
    private List<String> loadHistory() {
        suggestions = (ArrayList<String>) historyDb.getHistory();
        if (null != suggestions && 0 < suggestions.size()) {
            suggestions.add(0, getResources().getString(R.string.recently_viewed));
        }
        return suggestions;
    }

    /**
     * Gate for search3: true from the start of a task until searchResultHandler handles its reply.
     * A debounced search that arrives in between is dropped, not queued.
     */
    private boolean searching = false;
    /**
     * Executes search based on search text
     */
    private void search3(String searchText) {
        LogHelper.logDebug(TAG, "search():" + searchText);

        // Waiting for search result, so if there are some continue search action, it will skip
        if (!searching) {
            searching = true;
            // Each task combines the stored filters with the current text and pageSize and reports
            // to searchResultHandler.
            searchTask =
                    new HotelListTask(
                            HotelWithHistorySearchActivity.this, checkIn, checkOut, hotelId, cityId, area,
                            district, minPrice, maxPrice, star, "", searchText,
                            pageSize, searchResultHandler);
            searchTask.start();
        }
    }

    private Handler searchResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Only what == 1 replaces the list; any other message just reopens the gate so the
            // next text change can search.
            if (msg.what == 1) {
                searchResult = (HotelListResult) msg.obj;
                suggestions.clear();

                if (!ValidationUtils.isEmpty(searchResult.getHotels())) {
                    // contains keeps the first occurrence of each name, so hotels that share a
                    // name produce a single row.
                    for (Hotel hotel : searchResult.getHotels())
                        if (!suggestions.contains(hotel.getName())) {
                            suggestions.add(hotel.getName());
                        }
                }

                suggestAdapter.setTags(suggestions);
                resultList.setAdapter(suggestAdapter);
            }
            searching = false;
            super.handleMessage(msg);
        }
    };


    /**
     * Same value as the success code checked in searchResultHandler, but the two go to different
     * handlers, so they never mix.
     */
    private static final int MSG_SEARCH = 1;

    /**
     * Static with a WeakReference so queued search messages do not keep a finished activity alive;
     * if it has been collected the message is ignored.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<HotelWithHistorySearchActivity> activityRef;

        public SearchHandler(HotelWithHistorySearchActivity activity) {
            this.activityRef = new WeakReference<HotelWithHistorySearchActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HotelWithHistorySearchActivity selectHotelActivity = activityRef
                    .get();
            if (null != selectHotelActivity) {
                switch (msg.what) {
                    case MSG_SEARCH:
                        selectHotelActivity.search3((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Toggles keyboard visibility with delay
     */
    public static void toggleKeyboard(final EditText editText, final String action) {
        // Each call creates a Timer whose task runs once after 1000 ms: "open" forces the keyboard
        // up, any other action hides it, and the timer is then cancelled so its thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = ((InputMethodManager) editText.getContext().getSystemService(
                        Activity.INPUT_METHOD_SERVICE));
                if ("open".equals(action)) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                if (null != timer) {
                    timer.cancel();
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with a null name, the same as the back button.
        returnResult(null);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending debounced search so search3 is not called after destruction; a task
        // already started still reports to searchResultHandler.
        searchHandler.removeMessages(MSG_SEARCH);
        super.onDestroy();
    }

}
