/*
 * Screen for searching a city by typed text and returning the chosen one to the caller. Typing
 * schedules a CitySearchRequest one second later, throttled so at most one search is scheduled per
 * second. Each new search cancels the request tracked in requestId. On a result code of 1, the
 * district names fill a single-text list; errors or empty results clear it and show the no-data
 * text. Tapping a row puts the matching UserLocationBean in the "city" extra, sets RESULT_OK and
 * closes; the keyboard is opened and closed through a one-shot timer.
 */
package com.mirilia.views.activity.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.location.UserLocationBean;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.webservice.city.CitySearchRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OTOCitySearchActivity extends MangerActivity {
    private RelativeLayout rootLayout;
    private RelativeLayout searchTitleLayout;
    private TextView noDataView;
    private TextView backTextView;
    private SearchClearEditText cityEditText;

    private ListView resultListView;
    /**
     * Created on the first successful result and reused afterwards. Until then it is null, and the
     * clear and error branches leave both the list and the no-data text untouched.
     */
    private ArrayAdapter resultAdapter;

    /**
     * Latest non-empty result list; its positions match the adapter rows, and onItemClick reads
     * from it. Failed or empty searches do not reset it.
     */
    private List<UserLocationBean> searchResults;
    private List<String> searchResultNames;

    private Handler handler = new Handler();
    /**
     * Passed as the last argument of every requestSearchCities call.
     */
    private final int searchType = 12;
    /**
     * Serves both as the minimum gap between scheduled searches and as the delay before each one
     * runs.
     */
    private final long searchDelayMillis = 1000L;
    /**
     * Starts at creation time, so text typed within the first second after onCreate schedules no
     * search.
     */
    private long lastSearchTime = System.currentTimeMillis();
    private CitySearchRequest searchRequest;
    /**
     * Id of the latest request, -1 before any is sent. It is cancelled when a new search starts,
     * when the field is cleared and in onDestroy.
     */
    private int requestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_otocity_search);

        this.rootLayout = (RelativeLayout) this.findViewById(R.id.activity_otocity_search);
        this.searchTitleLayout = (RelativeLayout) this.findViewById(R.id.ll_searchtitle);
        this.noDataView = (TextView) this.findViewById(R.id.tv_nodata);
        noDataView.setVisibility(View.GONE);
        this.backTextView = (TextView) this.findViewById(R.id.tv_back);
        this.cityEditText = (SearchClearEditText) this.findViewById(R.id.et_search_city);
        this.resultListView = (ListView) this.findViewById(R.id.lv_search);

        Drawable drawable = null;
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set to a 17dp
        // square first; without setBounds the icon would have no size.
        int iconSize = (int) ScreenUtils.dpToPx(OTOCitySearchActivity.this, 17.0F);
        drawable = this.getResources().getDrawable(R.drawable.search_gray_icon);
        drawable.setBounds(0, 0, iconSize, iconSize);
        cityEditText.setCompoundDrawables(drawable, null, null, null);

        // Opens the keyboard one second later via the timer in showOrHideKeyboard.
        showOrHideKeyboard(cityEditText, "open");

        this.initListeners();
    }

    private void initListeners() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide runs one second later through the timer, after onBackPressed has
                // already been called.
                showOrHideKeyboard(cityEditText, "close");
                onBackPressed();
            }
        });

        cityEditText.setTextChangeListener(new SearchClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogHelper.logInfo("SearchTextWatcher", "etSearchCity beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogHelper.logInfo("SearchTextWatcher", "etSearchCity onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogHelper.logInfo("SearchTextWatcher", "etSearchCity afterTextChanged");
                // Blank text, or an edit within one second of the last scheduled search, schedules
                // nothing. Example: typing "a" 1500ms after creation schedules a search for
                // 2500ms. Typing "b" at 2000ms is skipped, but the run at 2500ms reads the field
                // then and searches "ab".
                if (s.toString().trim().length() != 0 && System.currentTimeMillis() - lastSearchTime > searchDelayMillis) {
                    lastSearchTime = System.currentTimeMillis();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the run fires, not the text that scheduled it.
                            String searchCity = cityEditText.getText().toString().trim();
                            LogHelper.logInfo("SearchTextWatcher", "etSearchCity postDelayed -> " + searchCity);
                            searchCity(searchCity);
                        }
                    }, searchDelayMillis);
                }
            }
        });

        cityEditText.setClearListener(new SearchClearEditText.ClearListener() {
            @Override
            public void onClear() {
                // Cancels the request tracked in requestId and empties the list; a search still
                // posted to handler will then read the empty field and only clear again.
                HttpClient2.cancelRequest(requestId);
                if (resultAdapter != null) {
                    resultAdapter.clear();
                    noDataView.setVisibility(View.GONE);
                }
            }
        });

        cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action hides the keyboard; returning false lets the field's
                // default action handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(OTOCitySearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap before any result, or at a position beyond the stored results.
                if (ValidationUtils.isEmpty(searchResults) || position >= searchResults.size()) {
                    return;
                }
                showOrHideKeyboard(cityEditText, "close");
                Intent intent = new Intent();
                // The bean is cast to Serializable for the extra, so UserLocationBean has to be
                // serializable; the caller reads it back under "city".
                intent.putExtra("city", (Serializable) searchResults.get(position));
                OTOCitySearchActivity.this.setResult(Activity.RESULT_OK, intent);

                OTOCitySearchActivity.this.onBackPressed();
            }
        });
    }

    private void searchCity(String searchCity) {
        LogHelper.logInfo("ABTextUtil", "search tag = 16842961");
        // Blank text clears existing results and hides the no-data text without sending a request.
        if (StringUtils.isEmpty((CharSequence) searchCity)) {
            if (resultAdapter != null) {
                resultAdapter.clear();
                noDataView.setVisibility(View.GONE);
            }
            return;
        }
        // check internet status
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            // Cancels the previous request before sending, so requestId only ever tracks the
            // newest query.
            HttpClient2.cancelRequest(requestId);
            // The request and its callback are built once and reused for every later search.
            if (searchRequest == null) {
                searchRequest = new CitySearchRequest(new RequestCallback() {
                    @Override
                    public void onStart(int taskId) {
                    }

                    @Override
                    public void onNetErro(int taskId) {
                        // Network and parse failures both show the no-data text, but only once an
                        // adapter exists.
                        if (resultAdapter != null) {
                            resultAdapter.clear();
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onDataParseErro(int taskId) {
                        if (resultAdapter != null) {
                            resultAdapter.clear();
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccesful(int taskId, ResponseData<?> d) {
                        // Only code 1 is treated as success; its data is cast unchecked to a list
                        // of UserLocationBean.
                        if (d.getCode() == 1) {
                            List<UserLocationBean> tempList = (List<UserLocationBean>) d.getData();
                            if (!ValidationUtils.isEmpty(tempList)) {
                                searchResults = tempList;
                                searchResultNames = new ArrayList<String>();
                                // Fill the names shown in the list from the search results
                                for (int i = 0; i < tempList.size(); i++) {
                                    searchResultNames.add(tempList.get(i).getDistrict());
                                }
                                if (resultAdapter == null) {
                                    // On first creation the adapter is backed by this names list.
                                    // Later results are copied in with clear and addAll, so the
                                    // same adapter keeps serving the list view.
                                    resultAdapter = new ArrayAdapter<String>(OTOCitySearchActivity.this, R.layout.item_single_textview, R.id.tv_name, searchResultNames);
                                } else {
                                    resultAdapter.clear();
                                    resultAdapter.addAll(searchResultNames);
                                }

                                resultListView.setAdapter(resultAdapter);
                                noDataView.setVisibility(View.GONE);
                            } else {
                                // the list is empty，without any city
                                if (resultAdapter != null) {
                                    resultAdapter.clear();
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // code != 1, error
                            if (resultAdapter != null) {
                                resultAdapter.clear();
                                noDataView.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
            }
            // The arguments after the query are passed through unchanged; the returned id replaces
            // requestId for later cancellation.
            requestId = searchRequest.requestSearchCities(searchCity, 50, "", searchType);
        } else {
            // When offline, only a toast is shown, and the previous results stay on screen.
            ToastUtils.showToast(this, R.string.no_network);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops any delayed search still posted, so it cannot run after destruction, then cancels
        // the in-flight request.
        handler.removeCallbacksAndMessages(null);
        HttpClient2.cancelRequest(requestId);
        super.onDestroy();
    }

    /**
     * Shows or hides the soft keyboard for the given view after one second.
     *
     * @param mName      the EditText the keyboard belongs to
     * @param showOrhide "open" to show the keyboard, anything else to hide it
     */
    public static void showOrHideKeyboard(final EditText mName, final String showOrhide) {
        // Each call creates its own Timer, which runs the task once after one second on the
        // timer's own thread and then cancels itself, letting that thread end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any value other than "open", including null, hides the keyboard; "open" shows it
                // with SHOW_FORCED.
                if ("open".equals(showOrhide)) {
                    imm.showSoftInput(mName, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
                }
                if (timer != null) {
                    timer.cancel();
                }
            }
        }, 1000L);
    }

}
