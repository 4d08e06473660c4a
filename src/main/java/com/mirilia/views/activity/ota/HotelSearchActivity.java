/*
 * Shows hotel search results for a city, date range, area, price, star and currency taken from the
 * launching intent, and lets the user change those criteria through child screens. Each change
 * calls reloadHotels, which starts a HotelListTask that posts its result to RefreshHandler;
 * scrolling to the list end starts a second kind of task that posts to LoadMoreHandler. The two
 * handlers call handleRefreshResult and handleMoreResult on the activity, which fill the shared
 * hotels list, keep the paging cursor and endReached flag, and hand the list to the adapter. The
 * loadingMore flag is shared by both request paths, so a first-page fetch is skipped while a
 * next-page request is pending. On back, the chosen dates, zone, rate and star filter are returned
 * to the caller as the activity result.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.jsonentity.HotelListResult;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Hotel;
import com.mirilia.model.ota.Rate;
import com.mirilia.model.ota.Zone;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.ota.PriceStarActivity.PriceEnum;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.webservice.task.FetchByContextTask;
import com.mirilia.webservice.task.HotelListTask;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is its own click listener for the search bar and its own refresh and scroll-state
 * listener for the pull-to-refresh list, so onClick, onRefresh and onScrollStateChanged are all
 * called by those views.
 */
public class HotelSearchActivity extends BaseImageLoadActivity
        implements OnClickListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnScrollStateListener {
    private static final String TAG = HotelSearchActivity.class.getSimpleName();
    /***************Search Bar Views*********************/
    private TextView backView;
    private SearchClearEditText searchEditText;
    private ImageView calendarView;
    private RelativeLayout locationLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout currencyLayout;
    private RelativeLayout sortLayout;
    /*******************************************************/
    /*****************Hotel List View******************/
    private LinearLayout networkFailLayout;
    private View emptyLayout;
    private LinearLayout progressLayout;
    private ImageView progressImage;
    private TextView errorText;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout loadingLayout;
    private Button moreButton;
    private LinearLayout footerView;
    private LinearLayout errorLayout;
    /**
     * Holds the hotels currently shown. A refresh clears and refills it, a next-page result
     * appends to it, and the same list object is passed to adapter.updateData each time.
     */
    private CopyOnWriteArrayList<Hotel> hotels = new CopyOnWriteArrayList<Hotel>();
    private RefreshHandler refreshHandler;
    private LoadMoreHandler loadMoreHandler;
    private com.mirilia.views.adapters.hotel.HotelListAdapter adapter;
    private boolean refreshing;
    /***************************************************/
    /*******************POP Views*******************/
    private PopupWindow sortPopup;
    private LinearLayout sortOptionsLayout;
    private TextView sortLabel;
    private ImageView arrowImage;
    private TextView bestMatchText;
    private TextView distanceText;
    private TextView lowPriceText;
    private TextView highPriceText;
    private TextView ratingText;
    private TextView reviewText;
    /*******************************************************/
    /*******************Constants********************************/
    /** Order constants */
    private final String bestMatchOrder = "Weight DESC";
    /**
     * Each value is an ordering clause (a column plus ASC or DESC) that selectSortOption copies
     * into currentOrder; the two price entries order by the length of PriceRange rather than by a
     * numeric price.
     */
    private final String distanceOrder = "ShowDistance ASC";
    private final String highPriceOrder = "length(PriceRange) DESC";
    private final String lowPriceOrder = "length(PriceRange) ASC";
    private final String ratingOrder = "Star DESC";
    private final String reviewOrder = "FeedNum DESC";
    /*******************************************************/
    private String sortOrder;
    private String startDay = "";
    /**
     * These defaults only apply when the intent has no extras; otherwise onCreate overwrites the
     * dates, the city id, the zone, the prices and the star filter from the launch extras.
     */
    private String checkInDateValue = "2016-08-14";
    private String checkOutDateValue = "2016-08-16";
    private String hotelName = "";
    private String cityId = "30000898";
    /**
     * Decimal text of the int "area" extra; case 3 of onActivityResult parses it back with
     * Integer.parseInt to compare it with the picked zone.
     */
    private String zoneId;
    private String currencyCode = "USD";
    private String minPrice;
    private String maxPrice;
    private String exchangeRate;
    private String starFilter;
    /**
     * Paging token taken from the title of the last result and sent with the next-page request;
     * fetchHotels always sends an empty cursor, so a reload starts from the first page.
     */
    private String cursor;
    private int pageIndex;
    /**
     * Both the footer logic and endReached compare the number of hotels returned against this
     * size; a page shorter than 20 is taken as the last page.
     */
    private int pageSize = 20;
    /**
     * Once true, onScrollStateChanged stops asking for more pages; a refresh or next-page result
     * sets it again from the page size.
     */
    private boolean endReached = false;
    private City city;
    private Zone zone;
    private Rate rate;
    private HotelListTask hotelListTask;
    private FetchByContextTask pendingTask;
    /**
     * Received from the price and star filter screen (request code 4) and only passed back to the
     * caller on back.
     */
    private String starPriceRange;
    private String currencySymbol = "$";

    /**
     * currentOrder is the order last picked in selectSortOption; lastOrder is copied from it only
     * after a successful refresh, so a failed request can compare the two and restore the last
     * order that worked.
     */
    private String lastOrder = bestMatchOrder;
    private String currentOrder = bestMatchOrder;

    /**
     * Last result from either handler; item clicks pass its facilities map to the detail screen.
     */
    private HotelListResult searchResult;

    //sort id
    private int sortId = R.id.tv_orderby_bestmatch;
    /**
     * Sort option id that was active at the last successful refresh, used with lastOrder to
     * restore the highlighted option after a failure.
     */
    private int lastSortId = R.id.tv_orderby_bestmatch;

    public HotelSearchActivity() {
    }

    /**
     * Starts this screen for a result with the given requestCode. The extra keys here are the ones
     * onCreate reads; minIndex and maxIndex are stored under the keys that onCreate turns into
     * minPrice and maxPrice, and zoneId is stored as an int under "area".
     */
    public static void launch(Activity activity, City city, String checkinDay,
                              String checkoutDay, String startDay, int zoneId,
                              String starFilter, int minIndex, int maxIndex, Rate rate, int requestCode) {
        Intent intent = new Intent(activity, HotelSearchActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("check-in", checkinDay);
        intent.putExtra("check-out", checkoutDay);
        intent.putExtra("startday", startDay);
        intent.putExtra("area", zoneId);
        intent.putExtra("star", starFilter);
        intent.putExtra("miniprice", minIndex);
        intent.putExtra("maxprice", maxIndex);
        intent.putExtra("current", rate);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_not_move);
    }

    /**
     * Reads the search criteria, creates both result handlers, builds the views and starts the
     * first search. The handlers and views must exist before reloadHotels runs, because
     * fetchHotels uses progressImage and passes refreshHandler to the task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_hotel_search);
        Bundle bundle = getIntent().getExtras();
        // Without extras the field defaults stay in place; with extras a City must be present,
        // since its id is read at once.
        if (bundle != null) {
            checkInDateValue = bundle.getString("check-in");
            checkOutDateValue = bundle.getString("check-out");
            city = (City) bundle.getSerializable("city");
            cityId = String.valueOf(city.getCityid());
            zoneId = String.valueOf(bundle.getInt("area"));
            minPrice = String.valueOf(bundle.getInt("miniprice"));
            maxPrice = String.valueOf(bundle.getInt("maxprice"));
            startDay = bundle.getString("startday");
            starFilter = bundle.getString("star");
            rate = (Rate) bundle.getSerializable("current");

            // A passed Rate replaces the default code, exchange rate and symbol, and its code and
            // symbol are also written to the "App_Ota" preferences file so other screens can read
            // the chosen currency.
            if (rate != null) {
                currencyCode = rate.getCode();
                exchangeRate = rate.getRate();
                currencySymbol = rate.getSymbols();

                SharedPrefs.putStringToFile(this,
                        "OtaHotelCurrencyUnit",
                        rate.getCode(), "App_Ota");
                SharedPrefs.putStringToFile(this,
                        "OtaHotelCurrencySymbols",
                        rate.getSymbols(), "App_Ota");

            }
        }

        refreshHandler = new RefreshHandler(this);
        loadMoreHandler = new LoadMoreHandler(this);
        initViews();
        reloadHotels("");
    }

    /**
     * Looks up the search bar and list views and wires their listeners. The footer is added and
     * the adapter set here, before any result arrives, so the result handlers can assume
     * moreButton, loadingLayout and footerView exist.
     */
    private void initViews() {
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        searchEditText = (SearchClearEditText) findViewById(R.id.et_search);
        searchEditText.setOnClickListener(this);
        calendarView = (ImageView) findViewById(R.id.iv_calendar);
        calendarView.setOnClickListener(this);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
        currencyLayout = (RelativeLayout) findViewById(R.id.rl_currency);
        sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
        locationLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);

        errorLayout = (LinearLayout) findViewById(R.id.error);
        // The error view is used under both names; the refresh handler shows it through
        // networkFailLayout when a request fails.
        networkFailLayout = errorLayout;
        errorText = (TextView) findViewById(R.id.tv_erro);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_search);
        listView = pullListView.getRefreshableView();
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The bound check skips any position at or past the end of hotels, such as a
                // footer row after the last hotel, so only real hotel rows open the detail screen.
                if (!ListUtils.isEmpty(hotels) && position < hotels.size()) {

                    HotelDetailActivity.launch(HotelSearchActivity.this,
                            hotels.get(position), checkInDateValue,
                            startDay, checkOutDateValue,
                            currencyCode, currencySymbol, exchangeRate,
                            searchResult.getFacilities());

                }
            }

        });
        searchEditText.setTextChangeListener(new SearchClearEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the search text starts a new first-page search with that text, so
                // typing several characters starts one request per change unless loadingMore is
                // set.
                if (s != null) {
                    search2(s.toString());
                }
            }
        });
        // initFooter calls addFooterView before setAdapter below; on older Android releases a
        // footer could only be added before an adapter was set.
        initFooter();

        // The adapter starts with an empty list and an empty facilities map and is filled only
        // through updateData in the result handlers.
        adapter = new com.mirilia.views.adapters.hotel.HotelListAdapter(this, new ArrayList<Hotel>(), new HashMap<String, Facility>());
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        pullListView.setOnScrollStateListener(this);
        pullListView.setOnRefreshListener(this);
        emptyLayout = findViewById(R.id.empty_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progressbar_lay);
        progressImage = (ImageView) findViewById(R.id.progress_lay_image);

    }

    /**
     * Marks one of the six sort options as selected and records its ordering clause in
     * currentOrder. With isClick false it also starts a first-page request that posts to
     * refreshHandler, using the current cursor and an empty search name; handleRefreshResult calls
     * it this way after a failure to restore the last working order.
     */
    private void selectSortOption(int id, boolean isClick) {

        // Closing the options list and resetting the arrow comes first, so the panel always looks
        // closed after a choice.
        sortOptionsLayout.setVisibility(View.GONE);

        arrowImage.setImageResource(R.drawable.ic_arrow_down);
        sortId = id;
        // The id must belong to a TextView in this layout, since its text becomes the visible sort
        // label.
        TextView view = (TextView) findViewById(id);
        sortLabel.setText(view.getText());

        // All six options are first reset to black text on the list background, so that afterwards
        // only the option matched by the switch below is highlighted.
        bestMatchText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
        distanceText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
        ratingText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
        reviewText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
        lowPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
        highPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));

        bestMatchText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        distanceText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        ratingText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        reviewText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        lowPriceText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        highPriceText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        // An id matching none of the six cases leaves currentOrder unchanged and no option
        // highlighted.
        switch (id) {
            case R.id.tv_orderby_bestmatch:
                currentOrder = bestMatchOrder;
                bestMatchText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                bestMatchText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_distance:
                currentOrder = distanceOrder;
                distanceText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                distanceText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_high_price:

                currentOrder = highPriceOrder;
                highPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                highPriceText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_low_price:

                currentOrder = lowPriceOrder;
                lowPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                lowPriceText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_rating:

                currentOrder = ratingOrder;
                ratingText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                ratingText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_review:

                currentOrder = reviewOrder;
                reviewText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                reviewText.setBackgroundResource(R.color.white_smoke);
                break;
            default:
                break;
        }
        if (!isClick) {
            progressLayout.setVisibility(View.VISIBLE);
            hotelListTask = new HotelListTask(HotelSearchActivity.this,
                    checkInDateValue, checkOutDateValue, sortOrder,
                    cityId, zoneId, currencyCode, minPrice,
                    maxPrice, starFilter, cursor, "", pageSize,
                    refreshHandler);
            hotelListTask.start();
        }

    }

    /**
     * Logs the keyword and reloads from the first page with the full-screen progress shown.
     */
    private void search2(String searchName) {
        Log.d(TAG, "search() keyword : " + searchName);
        reloadHotels(searchName);
    }

    /**
     * 主动拉数据 下拉刷新
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        // When NetworkUtils.checkNetworkOrToast returns true the pull gesture is closed, the
        // last-updated label set to now and the list scrolled to the top without any request;
        // otherwise fetchHotels runs with an empty name and without the full-screen progress.
        if (NetworkUtils.checkNetworkOrToast(getApplicationContext())) {
            progressLayout.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            pullListView.setLastUpdatedLabel(DateUtils.formatDateWithoutYear(DateUtils.now(), getApplicationContext()));
            listView.setSelection(0);
        } else {
            fetchHotels("", false);
        }
    }

    /**
     * Receives first-page results. Created on the main thread in onCreate, so it handles messages
     * there; the activity is held only weakly so a pending task does not keep a finished activity
     * in memory, and a message that arrives after it is gone is dropped.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<HotelSearchActivity> activityRef;

        public RefreshHandler(HotelSearchActivity activity) {
            this.activityRef = new WeakReference<HotelSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "RefreshHanlder: handleMessage()");
            // Null when the activity has already been collected; the result is then ignored.
            HotelSearchActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleRefreshResult(msg);
            }

        }

    }

    /**
     * Receives next-page results on the main thread and, like RefreshHandler, drops them once the
     * activity has been collected.
     */
    private static class LoadMoreHandler extends Handler {

        private WeakReference<HotelSearchActivity> activityRef;

        public LoadMoreHandler(HotelSearchActivity activity) {
            this.activityRef = new WeakReference<HotelSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HotelSearchActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMoreResult(msg);
            }
        }
    }

    /**
     * Handles a first-page result. what equal to 1 means success: the old list is replaced, and
     * the footer, endReached, cursor and adapter are set from the new page. Any other value
     * restores the last working sort if needed and shows the network failure view.
     */
    private void handleRefreshResult(Message message) {
        Log.d(TAG, "onRefreshData() ");
        // Both flags are cleared first so a new refresh or next-page request can start even if the
        // steps below take the failure branch.
        loadingMore = false;
        refreshing = false;
        progressLayout.setVisibility(View.GONE);
        pullListView.onRefreshComplete();

        if (message.what == 1) {
            hotels.clear();

            searchResult = (HotelListResult) message.obj;
            // A non-empty page shows the footer's loading row, ready for the next page.
            if (!ValidationUtils.isEmpty(searchResult.getHotels())) {
                moreButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                hotels.addAll(searchResult.getHotels());
                // Example with pageSize 20: 13 hotels back means no further page can follow, so
                // the footer is dropped. With 20 back it stays or is added back, and reaching the
                // bottom may load more.
                if (hotels.size() < pageSize) {
                    if (listView.getFooterViewsCount() > 0)
                        listView.removeFooterView(footerView);
                } else if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                // Example: 20 hotels returned with pageSize 20 gives endReached false, so
                // scrolling to the end asks for more; 7 returned gives true.
                endReached = hotels.size() < pageSize;
                emptyLayout.setVisibility(View.GONE);
            } else {
                // An empty page means no further pages, no footer and the empty view; hotels is
                // cleared again before the adapter gets it.
                endReached = true;
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(footerView);
                hotels.clear();
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // The title of the result is kept as the cursor for the next-page request.
            cursor = searchResult.getTitle();
            adapter.updateData(hotels, searchResult.getFacilities());
            listView.setSelection(0);

            // Only a successful refresh makes the current order the one to fall back to.
            lastOrder = currentOrder;
            lastSortId = sortId;

        } else {
            // If the failed request used a different order than the last success, the last sort
            // option is selected again, which also starts a new request with it.
            if (!lastOrder.equals(currentOrder)) {
                selectSortOption(lastSortId, false);
            }

            networkFailLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.str_common_network_fail);
        }
    }

    /**
     * Appends a next-page result. Only what equal to 1 with a non-null result changes anything; on
     * failure only the loading row is hidden and loadingMore cleared, so a later scroll can try
     * again.
     */
    private void handleMoreResult(Message message) {
        Log.d(TAG, "onGotMoreData()");
        loadingLayout.setVisibility(View.GONE);
        loadingMore = false;
        if (message.what == 1) {
            searchResult = (HotelListResult) message.obj;
            if (searchResult != null) {

                List<Hotel> hotelList = searchResult.getHotels();
                if (!ValidationUtils.isEmpty(hotelList))
                    hotels.addAll(searchResult.getHotels());

                // Example: 20 returned with pageSize 20 keeps paging open, 5 returned marks the
                // end; a null list also keeps paging open.
                if (hotelList != null && hotelList.size() < pageSize) {
                    endReached = true;
                } else {
                    endReached = false;
                }
                // The cursor moves forward to the title of this page so the following request
                // continues after it.
                cursor = searchResult.getTitle();
                adapter.updateData(hotels, searchResult.getFacilities());
            }

        }
    }

    /**
     * Creates the list footer once and puts it in the list if no footer is present, so calling it
     * again does not add a second copy. Both footer children start hidden, and only the
     * onScrollStateChanged and result-handler paths make them visible.
     */
    private void initFooter() {
        if (footerView == null) {
            footerView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.ic_public_listview_more, null);
        }
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        moreButton = (Button) footerView.findViewById(R.id.bt_more);
        moreButton.setText(getString(R.string.tryAgain));
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.ll_load);
        loadingLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        // The touch listener replaces click handling on the button; it drives the pressed look and
        // the retry itself.
        moreButton.setOnTouchListener(new FooterTouchListener(footerView));

    }

    /**
     * Drives the retry button by raw touch events: press shows the focus background, release swaps
     * the button for the loading row and calls updateFooterState, and cancel restores the button.
     */
    private class FooterTouchListener implements OnTouchListener {

        private LinearLayout footer;

        public FooterTouchListener(LinearLayout footer) {
            this.footer = footer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_UP:
                    moreButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    updateFooterState(moreButton, loadingLayout);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    moreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    moreButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the button never receives a normal click.
            return true;
        }
    }

    /**
     * Chooses between the retry button and a next-page request. When
     * NetworkUtils.checkNetworkOrToast returns true the retry button is shown and nothing is
     * requested; otherwise the loading row is shown and loadMoreHotels starts a request.
     */
    private void updateFooterState(Button moreButton, LinearLayout loadingLayout) {
        if (NetworkUtils.checkNetworkOrToast(this)) {
            moreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            moreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            // 正在获取更多数据
            loadingLayout.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            loadMoreHotels();
        }
    }

    /**
     * Set by loadMoreHotels and cleared by both result handlers. While true, fetchHotels and
     * loadMoreHotels start no new request, so at most one next-page request runs at a time.
     */
    private boolean loadingMore = false;

    /**
     * Starts a next-page request with the current search text, the cursor from the last result and
     * the loadMoreHandler, then sets loadingMore so repeated scroll events do not start another.
     */
    private void loadMoreHotels() {
        if (!loadingMore) {
            // The current search text is sent again so the next page matches the same query as the
            // first.
            String searchName = searchEditText.getText().toString();
            if (TextUtils.isEmpty(searchName))
                searchName = "";
            hotelListTask = new HotelListTask(HotelSearchActivity.this, checkInDateValue, checkOutDateValue,
                    sortOrder,
                    cityId, zoneId, currencyCode, minPrice,
                    maxPrice, starFilter, cursor, searchName, pageSize, loadMoreHandler);
            hotelListTask.start();
            loadingMore = true;

        }

    }

    @Override
    public void onScrollStateChanged(int scrollState, boolean onGetMore) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Runs only when scrolling stops. getCount includes footer and any header rows, so
            // with pageSize 20 and 20 hotels plus the footer the count is at least 21; when the
            // last visible row is the last row and endReached is false, the footer logic decides
            // whether to load more, otherwise both footer children are hidden.
            int lastVisiblePosition = listView.getLastVisiblePosition();
            int countNum = listView.getCount();
            // 到达底部 并且 未显示footerView
            // 当数据没有达到总数或者网络链接异常时 要获取更多数据
            if (countNum >= pageSize && lastVisiblePosition >= countNum - 1 && !endReached) {
                updateFooterState(moreButton, loadingLayout);
            } else {
                loadingLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Routes the search bar taps: back returns the current criteria, and each criterion opens its
     * own child screen with a distinct request code (6 search, 2 dates, 3 area, 4 filter, 5
     * currency) that onActivityResult switches on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Same result extras as onBackPressed, so the caller gets the chosen dates, zone,
                // rate and star filter whichever way the user leaves.
                Intent intent = new Intent();
                intent.putExtra("startDate", checkInDateValue);
                intent.putExtra("endDate", checkOutDateValue);
                intent.putExtra("zone", zone);
                intent.putExtra("rate", rate);
                intent.putExtra("star", starFilter);
                intent.putExtra("starprice", starPriceRange);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_not_move,
                        R.anim.push_right_out);
                break;
            case R.id.et_search:
                Intent intentSearch = new Intent(this,
                        HotelWithHistorySearchActivity.class);
                // The launch extras are reused and the current search text added, so the search
                // screen starts with the same criteria and text.
                Bundle bundleSearch = getIntent().getExtras();
                bundleSearch.putString("search_name",
                        searchEditText.getEditableText().toString());
                intentSearch.putExtras(bundleSearch);
                startActivityForResult(intentSearch, 6);
                overridePendingTransition(R.anim.push_down_in,
                        R.anim.push_not_move);
                break;
             case R.id.iv_calendar:

                Intent calendarIntent = new Intent(this,
                        SelectDateActivity.class);
                calendarIntent.putExtra("sp_inday", checkInDateValue);
                calendarIntent.putExtra("sp_outday", checkOutDateValue);
                calendarIntent.putExtra("start_date", startDay);
                startActivityForResult(calendarIntent, 2);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_not_move);

                break;
            case R.id.rl_location:
                // The area screen opens only when a City came with the launch extras.
                if (city != null) {
                    Intent locationIntent = new Intent(this,
                            SelectAreaActivity.class);
                    locationIntent.putExtra("cityId", city.getCityid());
                    locationIntent.putExtra("zoneId", zoneId);
                    startActivityForResult(locationIntent, 3);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_not_move);

                }
                break;
            case R.id.rl_filter:
                PriceStarActivity.startForResult(HotelSearchActivity.this, rate, 4);
                break;
            case R.id.rl_currency:
                Intent currencyIntent = new Intent(this,
                        SelectRateActivity.class);
                currencyIntent.putExtra("code", currencyCode);
                startActivityForResult(currencyIntent, 5);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_not_move);

                break;
            case R.id.rl_sort:
                showSortPopup();
                break;
            // Tapping the progress overlay closes the screen with the same exit animation as back,
            // but sets no result.
            case R.id.progressbar_lay:
                finish();
                overridePendingTransition(R.anim.push_not_move,
                        R.anim.push_right_out);
                break;
        }

    }

    /**
     * Applies a child screen's result to the search criteria. Nothing happens when data is null,
     * and each case returns early or skips reloadHotels when the new values equal the current
     * ones, so an unchanged choice starts no request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // Example: the same check-in and check-out strings as now return at once; any
                // difference stores both and reloads with the current hotelName.
                case 2:
                    String newStartDate = data.getStringExtra("check-in");
                    String newEndDate = data.getStringExtra("check-out");
                    if (newStartDate.equals(checkInDateValue)
                            && newEndDate.equals(checkOutDateValue)) return;
                    checkInDateValue = newStartDate;
                    checkOutDateValue = newEndDate;

                    reloadHotels(hotelName);
                    break;
                case 3:
                    zone = (Zone) data.getSerializableExtra("zone");
                    if (zone != null) {

                        // Compares the picked zone id with the current one as ints and reloads
                        // only when they differ.
                        if (Integer.parseInt(zoneId) != zone.getZoneid()) {
                            zoneId = String.valueOf(zone.getZoneid());
                            reloadHotels(hotelName);
                        }

                    }
                    break;
                case 4:
                    starPriceRange = data.getStringExtra("starprice");
                    String newStarFilter = data.getStringExtra("star");

                    // Missing price extras read as 0, which becomes "0" and is compared as text
                    // with the stored minPrice and maxPrice.
                    String newMinPrice = String.valueOf(data.getIntExtra(
                            "minprice", 0));
                    String newMaxPrice = String.valueOf(data.getIntExtra(
                            "maxprice", 0));
                    // All three values must match for the early return; a change in any one of
                    // them replaces all three and reloads.
                    if (newStarFilter.equals(starFilter) && newMinPrice.equals(minPrice) && newMaxPrice.equals(maxPrice))
                        return;
                    starFilter = newStarFilter;

                    minPrice = newMinPrice;
                    maxPrice = newMaxPrice;
                    reloadHotels(hotelName);
                    break;
                case 5:
                    rate = (Rate) data.getSerializableExtra("rate");
                    if (rate != null) {
                        // A currency change rebuilds the PriceEnum price ranges for the new rate
                        // before anything else, so the selected price range can be reread in the
                        // new currency.
                        if (!rate.getCode().equals(currencyCode)) {
                            PriceEnum.resetPriceRanges();
                            PriceEnum.computePriceRanges(rate);
                            // A selectedPriceIndex of -1 means no range is chosen, and the current
                            // minPrice and maxPrice stay as they are.
                            if (PriceEnum.selectedPriceIndex != -1) {
                                minPrice = String.valueOf(PriceEnum.values()[PriceEnum.selectedPriceIndex].getMinPrice());
                                maxPrice = String.valueOf(PriceEnum.values()[PriceEnum.selectedPriceIndex ].getMaxPrice());

                            }
                            currencyCode = rate.getCode();
                            currencySymbol = rate.getSymbols();
                            exchangeRate = rate.getRate();
                            // The new code and symbol are written to the same preference keys as
                            // in onCreate.
                            SharedPrefs.putStringToFile(this, "OtaHotelCurrencyUnit", rate.getCode(), "App_Ota");
                            SharedPrefs.putStringToFile(this, "OtaHotelCurrencySymbols", rate.getSymbols(), "App_Ota");
                            reloadHotels(hotelName);
                        }
                    }
                    break;
                case 6:
                    // This case starts no request itself; it only sets the search field text,
                    // which the text-change listener from initViews passes to search2 when it
                    // fires. hotelName is kept for later reloads from the other cases.
                    if (resultCode == RESULT_OK) {
                        hotelName = data.getStringExtra("hotel-name");
                        boolean isClearClicked = data.getBooleanExtra("isClearClicked", false);
                        if (isClearClicked) {
                            searchEditText.setText("");
                        } else
                            searchEditText.setText(hotelName);
                    }
                    break;

            }
        }

    }

    /**
     * Shows the price-order popup over the sort bar. The first call builds it with ascending
     * marked as chosen; later calls rebuild the check marks from sortOrder before showing it
     * again. Choosing an option sets sortOrder, closes the popup and reloads the first page.
     */
    private void showSortPopup() {
        if (sortPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.hotel_sort_pop,
                    null);
            contentView.findViewById(R.id.view_space).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sortPopup.dismiss();
                        }
                    });

            final LinearLayout sortMin = (LinearLayout) contentView
                    .findViewById(R.id.sort_min);
            // On the first build the ascending row starts disabled with only its mark visible,
            // which matches the later rule that an empty sortOrder counts as ascending.
            sortMin.setEnabled(false);
            final LinearLayout sortMax = (LinearLayout) contentView
                    .findViewById(R.id.sort_max);
            final ImageView maxHook = (ImageView) contentView
                    .findViewById(R.id.img_max);
            maxHook.setVisibility(View.INVISIBLE);
            sortMin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sortOrder is the value sent with every request; it stays null until one of
                    // these two rows is chosen.
                    sortOrder = "min_price ASC";
                    sortPopup.dismiss();
                    reloadHotels(hotelName);
                }
            });
            sortMax.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortOrder = "min_price DESC";
                    sortPopup.dismiss();
                    reloadHotels(hotelName);
                }
            });
            // The popup fills the screen and takes focus; tapping view_space, the area around the
            // options, dismisses it.
            sortPopup = new PopupWindow(contentView,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, true);
            // A background drawable, here fully transparent, is set so the popup can be dismissed
            // by back or by touching outside it.
            sortPopup.setBackgroundDrawable(new ColorDrawable(0));
            View parentView = sortLayout;
            sortPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        } else {
            // A popup that is already showing is left as it is.
            if (!sortPopup.isShowing()) {
                View contentView = sortPopup.getContentView();
                final LinearLayout sortMin = (LinearLayout) contentView
                        .findViewById(R.id.sort_min);
                final ImageView minHook = (ImageView) contentView
                        .findViewById(R.id.img_min);
                final LinearLayout sortMax = (LinearLayout) contentView
                        .findViewById(R.id.sort_max);
                final ImageView maxHook = (ImageView) contentView
                        .findViewById(R.id.img_max);
                // Example: "min_price DESC" contains no "ASC", so the descending mark shows and
                // its row is disabled; empty or "min_price ASC" marks ascending instead.
                if (StringUtils.isEmpty(sortOrder)) {
                    minHook.setVisibility(View.VISIBLE);
                    sortMin.setEnabled(false);
                    maxHook.setVisibility(View.INVISIBLE);
                    sortMax.setEnabled(true);
                } else {
                    if (sortOrder.contains("ASC")) {
                        minHook.setVisibility(View.VISIBLE);
                        sortMin.setEnabled(false);
                        maxHook.setVisibility(View.INVISIBLE);
                        sortMax.setEnabled(true);
                    } else {
                        minHook.setVisibility(View.INVISIBLE);
                        sortMin.setEnabled(true);
                        maxHook.setVisibility(View.VISIBLE);
                        sortMax.setEnabled(false);
                    }
                }
                View parentView = sortLayout;
                sortPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Starts a first-page search with the full-screen progress view.
     */
    private void reloadHotels(String searchName) {
        fetchHotels(searchName, true);
    }

    /**
     * Starts a first-page request that posts to refreshHandler, always with an empty cursor and
     * the current dates, order, city, zone, currency, prices and star filter. Nothing happens
     * while loadingMore is true.
     */
    private void fetchHotels(String searchName, boolean needLoadingAnimation) {
        Log.d(TAG, "initHotelListData()" + searchName + " on_get_more:" + loadingMore);
        // This path does not set loadingMore, so several first-page requests can overlap; each
        // result replaces the list in handleRefreshResult.
        if (!loadingMore) {
            if (TextUtils.isEmpty(searchName))
                searchName = "";
            // The spinner animation is restarted on every request, even when the progress view
            // stays hidden.
            progressImage.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(HotelSearchActivity.this, R.anim.progress_dialog_anim);
            // A pull-to-refresh passes false and relies on the list's own refresh header instead
            // of the full-screen progress; true also hides the empty view.
            if (needLoadingAnimation) {
                progressLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
            progressImage.startAnimation(animation);
            hotelListTask = new HotelListTask(HotelSearchActivity.this, checkInDateValue, checkOutDateValue, sortOrder,
                    cityId, zoneId, currencyCode, minPrice,
                    maxPrice, starFilter, "", searchName, pageSize, refreshHandler);
            hotelListTask.start();
        }

    }

    /**
     * While the sort popup is showing, back falls through to the default handling; otherwise the
     * same criteria as the back button are returned and the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (sortPopup != null && sortPopup.isShowing()) {
            super.onBackPressed();
        } else {
            Intent backIntent = new Intent();
            backIntent.putExtra("startDate", checkInDateValue);
            backIntent.putExtra("endDate", checkOutDateValue);
            backIntent.putExtra("zone", zone);
            backIntent.putExtra("rate", rate);
            backIntent.putExtra("star", starFilter);
            backIntent.putExtra("starprice", starPriceRange);
            setResult(RESULT_OK, backIntent);
            finish();
            overridePendingTransition(R.anim.push_not_move,
                    R.anim.push_right_out);
        }
    }

    /**
     * Picks up a currency changed elsewhere. If the cached rate's code differs from currencyCode,
     * the rate, price range, symbol and exchange rate are updated the same way as in case 5 of
     * onActivityResult, and the first page is reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Rate cachedRate = HotelOtaUtils.loadCachedRate(this);
        // The cached rate is used directly, so loadCachedRate has to return a non-null Rate with a
        // code.
        if (!cachedRate.getCode().equals(currencyCode)) {

            rate = cachedRate;
            PriceEnum.resetPriceRanges();
            PriceEnum.computePriceRanges(rate);
            // As in case 5, the price bounds only move when a price range is selected in
            // PriceEnum.
            if (PriceEnum.selectedPriceIndex != -1) {
                minPrice = String.valueOf(PriceEnum.values()[PriceEnum.selectedPriceIndex].getMinPrice());
                maxPrice = String.valueOf(PriceEnum.values()[PriceEnum.selectedPriceIndex].getMaxPrice());
            }
            currencyCode = rate.getCode();
            currencySymbol = rate.getSymbols();
            exchangeRate = rate.getRate();

            reloadHotels(hotelName);
        }
        LogReporter.onPageResume(96);

    }

    /**
     * Ends the page report that onResume starts with the same page id.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogReporter.onPagePause(96, this);
    }

    /**
     * Reads msg.obj as a Rate list only when what is 1, so a message with another what value need
     * not carry a list.
     */
    private Handler rateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<Rate> rateList = (List<Rate>) msg.obj;
                Log.d("rateList", rateList.size() + "rateList");
                if (!ValidationUtils.isEmpty(rateList)) {

                }

            }
        }
    };


}
