/*
 * Shows a paged list of businesses around a business circle or the device's last GPS fix, with a
 * kind filter and a sort order picked from two drop-down tabs. onCreate works out the title and
 * coordinates, then applySelection starts the first request. requestBusinessCircles posts JSON
 * over HTTP, parses the reply on the callback thread and passes either a ResponseData or an empty
 * failure message to resultHandler, which updates the list on the UI thread. A kind or sort change
 * is stored in the pending fields and is copied into the selected fields only when its response
 * arrives, so the handler can tell a new selection, whose rows replace the list, from a next page,
 * whose rows are appended. Scrolling to the footer or touching its button goes through
 * updateLoadMoreState and loadMoreIfIdle, which send the saved page cursor and use the requesting
 * flag to avoid overlapping next-page requests.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.callback.ResponseData;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.BusinessListAdapter;
import com.mirilia.views.adapters.list.OrderByAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all list, menu and paging state in fields shared by the UI listeners, the HTTP callback
 * thread and resultHandler.
 */
public class BusiCircleListActivity extends BaseImageLoadActivity {

    /**
     * Lets the anonymous listeners and the handler use the activity as a Context without
     * qualifying this.
     */
    private final Activity activity = this;

    /**
     * Read from the "businessCircle" extra; its name, distance text and coordinates seed the
     * request, and it stays null when that extra is absent.
     */
    private MainBusiness.BusinessCircle businessCircle;

    private final String tag = "BusiCircleListActivity";

    private LoadingDialog2 loadingDialog;

    private ImageView errorImage;
    private TextView backButton;
    private TextView titleText;

    private ListView exploreListView;
    private BusinessListAdapter businessAdapter;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private LinearLayout footerView;
    private Button loadMoreButton;
    private LinearLayout loadMoreLayout;
    private TextView guideTextView;

    /**
     * Last result delivered to resultHandler; its message field carries the server's "Code" value,
     * which becomes the next page cursor.
     */
    private ResponseData<ArrayList<Business>> result;
    /**
     * Every business shown so far, in page order; the HTTP callback thread checks whether it is
     * empty while the UI thread edits it. Item clicks index into it by list position, so a click
     * at or past its size, such as on the footer, is ignored.
     */
    private CopyOnWriteArrayList<Business> businesses = new CopyOnWriteArrayList<>();
    private int pfType;
    /**
     * Cursor sent with the next page request; it is empty for a first page and is replaced from
     * each non-empty result.
     */
    private String pageCursor = "";
    /**
     * Set after loadMoreIfIdle starts a request and cleared at the end of every handled response;
     * requests started by applySelection do not set it.
     */
    private boolean requesting;

    /**
     * selectedKind and selectedOrder index the choice the list currently shows.
     */
    private int selectedKind = 0;
    private int selectedOrder = 0;
    /**
     * pendingKind and pendingOrder hold the choice the latest request asked for; they differ from
     * the selected pair only until that response or failure is handled.
     */
    private int pendingKind = 0;
    private int pendingOrder = 0;

    private LinearLayout kindTab;
    private TextView kindTabText;
    private ImageView kindTabArrow;

    private LinearLayout otherTab;
    private TextView otherTabText;
    private ImageView otherTabArrow;

    private FrameLayout orderByMenu;
    private ListView kindListView;
    private ListView otherListView;
    private OrderByAdapter kindAdapter;
    private OrderByAdapter otherAdapter;

    private final String sortWeight = "Weight DESC";
    private final String sortDistance = "ShowDistance ASC";
    private final String sortRanking = "Ranking DESC";
    private final String sortPriceDesc = "length(PriceRange) DESC";
    private final String sortPriceAsc = "length(PriceRange) ASC";
    private final String sortStar = "Star DESC";
    private final String sortFeedNum = "FeedNum DESC";
    /**
     * Index-aligned with sortLabels: position 5, labelled lowest price, sends the ascending
     * PriceRange length clause, and position 6 sends the descending one. Each string is passed
     * unchanged as the sort argument of the request.
     */
    private String[] sortValues = { sortWeight, sortDistance, sortRanking, sortStar, sortFeedNum, sortPriceAsc,
            sortPriceDesc };
    private int[] sortLabels = { R.string.best_match, R.string.sort_distance, R.string.rank, R.string.sort_rating,
            R.string.most_reviewed, R.string.lowest_price, R.string.highest_price };

    /**
     * Index-aligned with kindTypes; both arrays are replaced by the server's BusinessTypes list
     * when a successful first page arrives, so their length is not fixed at five.
     */
    private String[] kindNames = { "All", "Food", "Coffee", "NightLife", "" };
    /**
     * Value sent as the request's pfType for the kind at the same index.
     */
    private int[] kindTypes = { 0, 1, 2, 3, 4 };

    private String circleName = "";
    /**
     * Zero in either coordinate counts as no location and makes onCreate fall back to the stored
     * GPS fix.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Sent as the request range; when it is empty the request uses "20000" instead.
     */
    private String distanceText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busicircle_activity);

        errorImage = (ImageView) findViewById(R.id.error_image);
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

        titleText = (TextView) findViewById(R.id.title_text);

        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(menuClickListener);

        errorLayout = (LinearLayout) findViewById(R.id.error);

        exploreListView = (ListView) findViewById(R.id.explore_listview);
        // The adapter starts empty; resultHandler later hands it the shared businesses list after
        // each successful page.
        businessAdapter = new BusinessListAdapter(this, new ArrayList<Business>());
        exploreListView.setAdapter(businessAdapter);
        // Assigns loadMoreButton and loadMoreLayout, which the scroll listener and resultHandler
        // use later.
        initLoadMoreFooter();
        exploreListView.setVerticalScrollBarEnabled(false);
        exploreListView.setOnScrollListener(new LoadMoreScrollListener());
        exploreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is a list row too, so its position equals businesses.size() and is
                // filtered out here.
                if (!ListUtils.isEmpty(businesses) && position < businesses.size()) {
                    Intent intent = new Intent(activity, YelpDetailActivity.class);
                    intent.putExtra("", (Serializable) businesses.get(position));
                    intent.putExtra("PfType", "" + pfType);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    Business mBusiness = businesses.get(position);
                }
            }
        });

        loadingDialog = new LoadingDialog2(this);
        // Stays visible until resultHandler dismisses it after the first response.
        loadingDialog.show();

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        guideTextView = (TextView) findViewById(R.id.guide_a_textview);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            businessCircle = (MainBusiness.BusinessCircle) bundle.getSerializable("businessCircle");
            if (businessCircle != null) {
                circleName = businessCircle.getName();
                distanceText = businessCircle.getShowDistance();
                latitude = Double.valueOf(businessCircle.getLat());
                longitude = Double.valueOf(businessCircle.getLng());
            }

            // A NearbyPlaces extra overrides the circle's name and distance but not its
            // coordinates; without a circle the coordinates stay zero, which sends onCreate to the
            // GPS fallback below.
            MainBusiness.NearbyPlaces nearbyPlaces = (MainBusiness.NearbyPlaces) bundle
                    .getSerializable("NearbyPlaces");
            if (nearbyPlaces != null) {
                circleName = nearbyPlaces.getName();
                distanceText = nearbyPlaces.getShowDistance();
            }
        }

        // without a usable circle, fall back to the last known GPS location
        if (latitude == 0 || longitude == 0 || StringUtils.isEmpty(circleName)) {
            // Any one missing piece, for example a circle at longitude 0 or an empty name, is
            // enough to switch to the nearby title and GPS coordinates.
            titleText.setText(getResources().getString(R.string.nearby_places));
            LocationPoint point = LocationDbService.getInstance(this).getGpsLocation();
            // When no fix is stored, or its strings do not parse, the coordinates keep their
            // earlier values, possibly zero, and are sent as they are.
            if (point != null) {
                try {
                    latitude = Double.parseDouble(point.getLatitude());
                    longitude = Double.parseDouble(point.getLongitude());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            titleText.setText(circleName);
        }

        // Must run before applySelection, which writes to the tab views and adapters created here.
        initOrderByViews();

        // With a connection this requests the first page for kind 0 and sort 0; without one, only
        // the error layout is shown and no request is made.
        if (NetworkUtils.isNetworkConnected(this)) {
            applySelection(selectedKind, selectedOrder, true);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            orderByMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the two drop-down tabs and their lists. A tap on a row whose index differs from the
     * current choice records it as pending and reloads from the first page, keeping the other
     * choice as it is.
     */
    private void initOrderByViews() {
        kindTab = (LinearLayout) findViewById(R.id.ll_orderby_tab_kind);
        kindTabText = (TextView) findViewById(R.id.tv_orderby_tab_kind);
        kindTabArrow = (ImageView) findViewById(R.id.img_orderby_tab_kind);

        otherTab = (LinearLayout) findViewById(R.id.ll_orderby_tab_other);
        otherTabText = (TextView) findViewById(R.id.tv_orderby_tab_other);
        otherTabArrow = (ImageView) findViewById(R.id.img_orderby_tab_other);

        orderByMenu = (FrameLayout) findViewById(R.id.fl_orderby_menu);
        kindListView = (ListView) findViewById(R.id.lv_kind);
        otherListView = (ListView) findViewById(R.id.lv_other);

        kindTab.setOnClickListener(menuClickListener);
        otherTab.setOnClickListener(menuClickListener);
        orderByMenu.setOnClickListener(menuClickListener);

        kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only pendingKind moves here; selectedKind stays on the shown choice, so
                // resultHandler sees the mismatch and clears the list when the new rows arrive.
                if (selectedKind != position) {
                    pendingKind = position;
                    applySelection(pendingKind, selectedOrder, true);
                }
            }
        });

        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedOrder != position) {
                    pendingOrder = position;
                    applySelection(selectedKind, pendingOrder, true);
                }
            }
        });

        // Built from kindNames as they are now; after the server replaces kindNames, resultHandler
        // builds a new adapter over them.
        kindAdapter = new OrderByAdapter(this, kindNames);
        kindListView.setAdapter(kindAdapter);

        otherAdapter = new OrderByAdapter(this, sortLabels);
        otherListView.setAdapter(otherAdapter);
    }

    /**
     * Handles both tabs, the menu background and the back button: each tab toggles its own list
     * and closes the other, the background closes the menu, and back closes an open menu before it
     * finishes the activity.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_orderby_tab_kind:
                    // The visibility of this tab's own list, not of the menu frame, decides
                    // whether the tap opens or closes.
                    if (kindListView.getVisibility() == View.VISIBLE) {
                        orderByMenu.setVisibility(View.GONE);
                        kindListView.setVisibility(View.GONE);
                        otherListView.setVisibility(View.GONE);
                        kindTabArrow.setImageResource(R.drawable.ic_drop_down);
                        otherTabArrow.setImageResource(R.drawable.ic_drop_down);
                    } else {
                        orderByMenu.setVisibility(View.VISIBLE);
                        kindListView.setVisibility(View.VISIBLE);
                        otherListView.setVisibility(View.GONE);
                        kindTabArrow.setImageResource(R.drawable.ic_drop_up);
                        otherTabArrow.setImageResource(R.drawable.ic_drop_down);
                    }
                    break;

                case R.id.ll_orderby_tab_other:
                    if (otherListView.getVisibility() == View.VISIBLE) {
                        orderByMenu.setVisibility(View.GONE);
                        kindListView.setVisibility(View.GONE);
                        otherListView.setVisibility(View.GONE);
                        kindTabArrow.setImageResource(R.drawable.ic_drop_down);
                        otherTabArrow.setImageResource(R.drawable.ic_drop_down);
                    } else {
                        orderByMenu.setVisibility(View.VISIBLE);
                        otherListView.setVisibility(View.VISIBLE);
                        kindListView.setVisibility(View.GONE);
                        kindTabArrow.setImageResource(R.drawable.ic_drop_down);
                        otherTabArrow.setImageResource(R.drawable.ic_drop_up);
                    }
                    break;

                case R.id.fl_orderby_menu:
                    orderByMenu.setVisibility(View.GONE);
                    kindListView.setVisibility(View.GONE);
                    otherListView.setVisibility(View.GONE);
                    kindTabArrow.setImageResource(R.drawable.ic_drop_down);
                    otherTabArrow.setImageResource(R.drawable.ic_drop_down);
                    break;

                case R.id.back_btn:
                    if (orderByMenu.getVisibility() == View.VISIBLE) {
                        orderByMenu.setVisibility(View.GONE);
                        kindTabArrow.setImageResource(R.drawable.ic_drop_down);
                        otherTabArrow.setImageResource(R.drawable.ic_drop_down);
                    } else {
                        // Finishes with a slide-out transition when no menu is open.
                        BusiCircleListActivity.this.finish();
                        BusiCircleListActivity.this.overridePendingTransition(R.anim.push_not_move,
                                R.anim.push_right_out);
                    }
                    break;
            }
        }
    };

    /**
     * Shows the given kind and sort in the tabs and lists and closes the menu; with reload set it
     * also requests the first page for them with an empty cursor. Indices at or beyond either
     * array's length leave everything unchanged. With reload false it only syncs the labels, which
     * resultHandler uses after committing a pending choice that returned nothing.
     */
    private void applySelection(int kindPosition, int sortPosition, boolean reload) {
        if (kindPosition >= kindNames.length || sortPosition >= sortLabels.length) {
            return;
        }
        kindTabText.setText(kindNames[kindPosition]);
        otherTabText.setText(sortLabels[sortPosition]);
        kindAdapter.setSelectedPosition(kindPosition);
        otherAdapter.setSelectedPosition(sortPosition);
        orderByMenu.setVisibility(View.GONE);
        kindListView.setVisibility(View.GONE);
        otherListView.setVisibility(View.GONE);
        kindTabArrow.setImageResource(R.drawable.ic_drop_down);
        otherTabArrow.setImageResource(R.drawable.ic_drop_down);
        if (reload) {
            loadingDialog.show();
            // kindTypes, not the list position, supplies pfType: position 2 sends kindTypes[2],
            // which is 2 for the built-in arrays but whatever the server listed after a
            // replacement.
            requestBusinessCircles(latitude, longitude, kindTypes[kindPosition], "",
                    sortValues[sortPosition], distanceText);
        }
    }

    // what == 1 carries a parsed result, anything else means the request failed
    private Handler resultHandler = new Handler() {
        // Runs on the main thread's looper, because the Handler was created without one while the
        // activity was built there, so it may update views. Every path ends by dismissing the
        // dialog and clearing requesting.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                result = (ResponseData<ArrayList<Business>>) msg.obj;
                if (!ValidationUtils.isEmpty(result.getData())) {
                    loadMoreButton.setVisibility(View.GONE);
                    // A page of fewer than 15 rows hides the footer loading row; the request asks
                    // for 20, so 20 rows keep it shown and 12 rows hide it.
                    if (result.getData().size() < 15) {
                        loadMoreLayout.setVisibility(View.GONE);
                    } else {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                    }
                    // An empty list means this is a first page, the only case in which the HTTP
                    // callback may have replaced kindNames, so the kind list gets a fresh adapter
                    // over the new names.
                    if (ValidationUtils.isEmpty(businesses)) {
                        kindAdapter = new OrderByAdapter(activity, kindNames);
                        kindListView.setAdapter(kindAdapter);
                    }
                    // A pending choice that differs from the shown one means these rows belong to
                    // a new kind or sort, so the old rows are dropped; otherwise the page is
                    // appended after the existing rows.
                    if (selectedKind != pendingKind || selectedOrder != pendingOrder) {
                        businesses.clear();
                    }
                    businesses.addAll(result.getData());
                    // Stores the cursor for loadMoreIfIdle from the result's message, which holds
                    // the server's Code field.
                    pageCursor = result.getMessage();

                    businessAdapter.setBusinesses(businesses);
                    exploreListView.setVisibility(View.VISIBLE);
                    if (selectedKind != pendingKind || selectedOrder != pendingOrder) {
                        exploreListView.setSelection(0);
                    }
                    // Committing only after the rows are in place keeps both mismatch checks above
                    // consistent within this message.
                    selectedKind = pendingKind;
                    selectedOrder = pendingOrder;
                } else {
                    // An empty page hides the footer loading row in every case below.
                    loadMoreLayout.setVisibility(View.GONE);
                    // With no pending change, either the first load found nothing, which shows the
                    // empty layout, or a next page found nothing, which keeps the list and shows a
                    // toast.
                    if (selectedKind == pendingKind && selectedOrder == pendingOrder) {
                        if (ValidationUtils.isEmpty(businesses)) {
                            kindAdapter = new OrderByAdapter(BusiCircleListActivity.this, kindNames);
                            kindListView.setAdapter(kindAdapter);
                            emptyLayout.setVisibility(View.VISIBLE);
                            guideTextView.setText(R.string.info_empty);
                            exploreListView.setVisibility(View.GONE);
                        } else {
                            exploreListView.setVisibility(View.VISIBLE);
                            ToastUtils.showToast(activity, R.string.view_more_nothing);
                        }
                    } else {
                        // A new choice returned nothing: it is committed anyway and the labels are
                        // refreshed without a request, so the tabs match the empty screen.
                        selectedKind = pendingKind;
                        selectedOrder = pendingOrder;
                        applySelection(selectedKind, selectedOrder, false);
                        emptyLayout.setVisibility(View.VISIBLE);
                        guideTextView.setText(R.string.info_empty);
                        exploreListView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Failures follow the same split as empty results, with the network failure text
                // instead.
                if (selectedKind == pendingKind && selectedOrder == pendingOrder) {
                    if (ValidationUtils.isEmpty(businesses)) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        guideTextView.setText(R.string.str_common_network_fail);
                        exploreListView.setVisibility(View.GONE);
                    } else {
                        exploreListView.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(activity, R.string.str_common_network_fail);
                    }
                } else {
                    selectedKind = pendingKind;
                    selectedOrder = pendingOrder;
                    applySelection(selectedKind, selectedOrder, false);
                    exploreListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    guideTextView.setText(R.string.str_common_network_fail);
                }
            }

            loadingDialog.dismiss();
            // Clearing the flag here lets the next scroll or footer touch start another page
            // request.
            requesting = false;
            super.handleMessage(msg);
        }
    };

    /**
     * Sends one page request for the given point, kind and sort and reports back only through
     * resultHandler. It posts what 1 with the parsed page when Result is 1, and an empty what 0
     * message for any other Result, a missing Result, a non-success HTTP status, a JSON error or a
     * network failure.
     */
    private void requestBusinessCircles(double latitude, double longitude, int pfType,
            String cursor, String sort, String range) {
        emptyLayout.setVisibility(View.GONE);
        // Asks for 20 rows per page; an empty range becomes "20000".
        String json = JsonCommandBuilder.businessCircleCommand(latitude, longitude, pfType, cursor,
                sort, 20, StringUtils.isEmpty(range) ? "20000" : range);
        LogHelper.logInfo(tag, "getBusiCircleList send json = " + json);
        // HttpClient2 takes an OkHttp Callback, whose methods run on a background thread, so no
        // view is touched below and every outcome is posted to the handler.
        HttpClient2.post(DomainCache.getActiveDomain().getBusinessUrl().toString(), json,
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogHelper.logInfo(tag, "getBusiCircleList onFailure");
                        e.printStackTrace();
                        resultHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check so it can be logged either way.
                        String responseString = response.body().string();

                        LogHelper.logInfo(tag, "getBusiCircleList onResponse response = "
                                + responseString);

                        if (response.isSuccessful()) {
                            LogHelper.logInfo(tag,
                                    "getBusiCircleList onResponse response.isSuccessful");

                            Message msg;

                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                JsonCommandBuilder.syncServerTime(jsonObject);

                                JSONObject commandObject = jsonObject.getJSONObject("Command")
                                        .getJSONObject("GETBUSINESSCIRCLE");

                                if (ProtocolParser.hasValue(commandObject, "Result")) {
                                    ResponseData<ArrayList<Business>> sGetBusinesses = new ResponseData<ArrayList<Business>>();
                                    int resultCode = commandObject.getInt("Result");
                                    sGetBusinesses.setCode(resultCode);
                                    // The Code string is kept as the message and later becomes the
                                    // next page cursor.
                                    sGetBusinesses.setMessage(commandObject.getString("Code"));

                                    if (resultCode == 1) {
                                        JSONArray businessesArray = commandObject.getJSONArray(
                                                "List");
                                        ArrayList<Business> businesses = new ArrayList<Business>();

                                        for (int i = 0; i < businessesArray.length(); i++) {
                                            Business business = ProducerWebService.parseBusiness(
                                                    (JSONObject) businessesArray.get(i));
                                            businesses.add(business);
                                        }
                                        sGetBusinesses.setData(businesses);

                                        // org.json getJSONArray throws when the key is missing, so
                                        // a reply without BusinessTypes is reported as a failure
                                        // even if its List parsed.
                                        JSONArray typesArray = commandObject.getJSONArray(
                                                "BusinessTypes");
                                        if (typesArray != null) {
                                            int size = typesArray.length();
                                            String[] typeNames = new String[size];
                                            int[] types = new int[size];
                                            for (int i = 0; i < size; i++) {
                                                JSONObject typeObject = (JSONObject) typesArray.get(i);
                                                typeNames[i] = typeObject.getString("Name");
                                                types[i] = typeObject.getInt("PfType");
                                            }
                                            // the kinds are only replaced on the first page
                                            if (ValidationUtils.isEmpty(BusiCircleListActivity.this.businesses)) {
                                                // The emptiness check reads the activity's list from
                                                // this background thread; on later pages the
                                                // server's types are ignored, so selectedKind keeps
                                                // indexing the same arrays while paging.
                                                kindNames = typeNames;
                                                kindTypes = types;
                                            }
                                        }

                                        msg = new Message();
                                        msg.what = 1;
                                        msg.obj = sGetBusinesses;

                                        resultHandler.sendMessage(msg);
                                    } else {
                                        resultHandler.sendEmptyMessage(0);
                                    }
                                } else {
                                    resultHandler.sendEmptyMessage(0);
                                    LogHelper.logInfo(tag,
                                            "getBusiCircleList onResponse has not key-Result");
                                }
                            } catch (JSONException e) {
                                LogHelper.logInfo(tag,
                                        "getBusiCircleList onResponse JSONException");
                                e.printStackTrace();
                                resultHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                LogHelper.logInfo(tag, "getBusiCircleList onResponse Exception");
                                e.printStackTrace();
                                resultHandler.sendEmptyMessage(0);
                            }
                        } else {
                            resultHandler.sendEmptyMessage(0);
                            LogHelper.logInfo(tag,
                                    "getBusiCircleList onResponse response.isNotSuccessful");
                        }
                    }
                });
    }

    /**
     * Inflates the footer only once and adds it only if the list has none, so repeated calls do
     * not stack footers; the retry button and the loading row both start hidden.
     */
    private void initLoadMoreFooter() {
        if (footerView == null) {
            footerView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.ic_public_listview_more, null);
        }
        if (exploreListView.getFooterViewsCount() == 0) {
            exploreListView.addFooterView(footerView);
        }
        loadMoreButton = (Button) footerView.findViewById(R.id.bt_more);
        loadMoreButton.setText(getString(R.string.tryAgain));
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.ll_load);
        loadMoreLayout.setVisibility(View.GONE);

        loadMoreButton.setVisibility(View.GONE);
        loadMoreButton.setOnTouchListener(new LoadMoreTouchListener(footerView));
    }

    /**
     * Reacts only when scrolling stops with the last row in view, and that row is the footer
     * because it counts in getCount; onScroll does nothing.
     */
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // not scroll state
                    // With 21 rows, for example 20 businesses plus the footer, a last visible
                    // position of 20 equals getCount() - 1 and triggers the load-more check.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        updateLoadMoreState(loadMoreButton, loadMoreLayout);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    }

    /**
     * Drives the retry button by hand: a press changes its background, a release swaps it for the
     * loading row and reruns the load-more check, and a cancel restores the button. Returning true
     * consumes every event, so the button receives no clicks.
     */
    private class LoadMoreTouchListener implements View.OnTouchListener {

        private LinearLayout footerLayout;

        public LoadMoreTouchListener(LinearLayout footerView) {
            footerLayout = footerView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    loadMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_UP:
                    loadMoreButton.setVisibility(View.INVISIBLE);
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    updateLoadMoreState(loadMoreButton, loadMoreLayout);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    loadMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    loadMoreButton.setVisibility(View.VISIBLE);
                    loadMoreLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

    /**
     * A true result from checkNetworkOrToast shows the retry button and hides the loading row; a
     * false result shows the loading row and asks loadMoreIfIdle for the next page.
     */
    private void updateLoadMoreState(Button buttonView, LinearLayout layout) {
        if (NetworkUtils.checkNetworkOrToast(this)) {
            buttonView.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            buttonView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.GONE);
            loadMoreIfIdle();
        }
    }

    // requests the next page unless a request is still running
    private void loadMoreIfIdle() {
        // requesting is set after the call returns, which is still before resultHandler can run,
        // because the response is posted to the main thread that is running this method.
        if (!requesting) {
            requestBusinessCircles(latitude, longitude, kindTypes[selectedKind], pageCursor,
                    sortValues[selectedOrder], distanceText);
            requesting = true;
        }
    }

    /**
     * Back first closes an open order menu and returns false without reaching super; with no menu
     * open it finishes the activity with the slide-out transition and then passes the key to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orderByMenu.getVisibility() == View.VISIBLE) {
                orderByMenu.setVisibility(View.GONE);
                kindTabArrow.setImageResource(R.drawable.ic_drop_down);
                otherTabArrow.setImageResource(R.drawable.ic_drop_down);
                return false;
            }
            BusiCircleListActivity.this.finish();
            BusiCircleListActivity.this.overridePendingTransition(R.anim.push_not_move,
                    R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
