/*
 * Lets the user pick a nearby place and returns the chosen PoiItem to the caller through
 * setResult. It reads the stored GPS fix and asks either the Foursquare venues API or the HERE
 * places API for points of interest around it. Edits in the search box call loadPois, which builds
 * the request URL and sends it through OkHttpUtil with a ResponseCallback. handleResponse parses
 * the JSON into PoiItems, sorts them and hands them to the list through listHandler; scrolling
 * near the end asks for the next page when a HERE response supplied one. The fields requestSeq and
 * usingNextPageUrl are shared between UI code and callbacks: the first drops stale responses, the
 * second stops a second page load starting while one is pending.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.PoiItem;
import com.mirilia.model.feed.PoiItemSortComparator;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.feed.PoiListAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.smart.httplibrary.net.OkHttpUtil;
import com.smart.httplibrary.net.RawCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be started for a result: both a row tap and the delete button finish with RESULT_OK and
 * a "poiItem" extra.
 */
public class PoiSearchActivity extends MangerActivity {
    /**
     * viewHandler reads codes 1, 2, 4 and 5 as show or hide of the search button and the progress
     * bar, while listHandler reads 1 as "show poiItems", 2 as "clear" and 3 as "load next page".
     */
    private static final int MSG_SHOW_PROGRESS = 4;
    private static final int MSG_HIDE_PROGRESS = 5;
    LinearLayout progressLayout;
    private final String categoryList = "餐饮服务|购物服务|生活服务住宿服务|风景名胜|商务住宅|政府机构及社会团体地名地址信息|公共设施|公司企业";
    private TextView deleteAddressButton;
    private List<PoiItem> poiItems = new ArrayList();
    private static final int MSG_SHOW_SEARCH_BUTTON = 1;
    private static final int MSG_HIDE_SEARCH_BUTTON = 2;
    private static final int MSG_LOAD_NEXT_PAGE = 3;

    private PoiListAdapter poiAdapter;
    /**
     * Row the list jumps to after a refresh: 0 for a fresh result, or the old item count when a
     * page is appended, so the view stays at the join.
     */
    private int selectionPosition;
    private ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue(1);

    // view
    private ListView poiListView;
    private EditText searchEdit;
    private TextView searchButton;
    private TextView backButton;
    private LocationPoint currentLocation;
    private LocationDbService locationProvider;
    private long resumeTime;
    private AddressBookDoc addressBookDoc;
    /**
     * Created while the activity is constructed on the UI thread, so messages posted from network
     * callbacks make their view changes on that thread.
     */
    private Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SEARCH_BUTTON:
                    searchButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_SEARCH_BUTTON:
                    searchButton.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_PROGRESS:
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_PROGRESS:
                    progressLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Applies list changes on the UI thread and reuses the search-button codes as commands for the
     * adapter.
     */
    private Handler listHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SEARCH_BUTTON:
                    // handleResponse may have replaced poiItems or added to it, so the adapter is
                    // given the current list before the scroll to selectionPosition.
                    poiAdapter.setItems(poiItems);
                    poiListView.setSelection(selectionPosition);
                    break;
                case MSG_HIDE_SEARCH_BUTTON:
                    poiAdapter.clear();
                    break;
                case MSG_LOAD_NEXT_PAGE:
                    // nextPageUrl is only filled by the HERE parser, so with Foursquare results it
                    // stays empty and no page is fetched.
                    if (!StringUtils.isEmpty(nextPageUrl)) {
                        // The URL is non-empty, so loadPois sends it as given and the text passed
                        // here is not used in the request.
                        loadPois(nextPageUrl, searchText.trim(), useFoursquare);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.poisearch_activity);
        backButton = (TextView) findViewById(R.id.back_btn);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        progressLayout = (LinearLayout)findViewById(R.id.progress_lay);
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();


        // Builds a hint of " 1 " plus the search prompt, then replaces the "1" (index 1 up to 2)
        // with the magnifier image aligned on the baseline; setBounds is needed because ImageSpan
        // draws the drawable at its bounds.
        Drawable img = getResources().getDrawable(R.drawable.magnifier);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        String searchInput = getResources().getString(R.string.search_poi);
        SpannableString ss = new SpannableString(" 1 " + searchInput);
        ss.setSpan(new ImageSpan(img, 1), 1, " 1 ".length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchEdit.setHint(ss);
        deleteAddressButton = (TextView) findViewById(R.id.delAddressButton);
        searchButton = (TextView) findViewById(R.id.search_btn);
        poiListView = (ListView) findViewById(R.id.poi_listview);
        poiListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Reads the item from the adapter, which holds the list last passed to setItems,
                // and returns it under "poiItem".
                PoiItem pPoi = (PoiItem)parent.getAdapter().getItem(position);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("poiItem",pPoi);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });

        poiListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                LogHelper.logError("free", "firstVisibleItem+visibleItemCount "
                        + (firstVisibleItem + visibleItemCount));
                // Fires when the last visible row is within two of the end, e.g. first 10 +
                // visible 8 + 2 = 20 >= 20 items. It runs on every scroll callback, even for an
                // empty list (0 + 0 + 2 >= 0), so repeated triggers rely on the nextPageUrl check
                // and the usingNextPageUrl gate in loadPois.
                if (firstVisibleItem + visibleItemCount + 2 >= totalItemCount) {
                    // Keeps the old count so that after a page is appended the list is positioned
                    // at the first new row.
                    selectionPosition = totalItemCount;
                    listHandler.sendEmptyMessage(MSG_LOAD_NEXT_PAGE);
                    LogHelper.logError("free", "NEXT_RESULT  " + totalItemCount);
                }
            }
        });


        poiListView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent)
            {
                // Returns false so the list still handles the touch and scrolls; the keyboard only
                // closes.
                hideKeyboard(v.getWindowToken());
                return false;
            }
        });
        
        locationProvider = LocationDbService.getInstance(getApplicationContext());
        // The fix is read once here; every later search is centred on this point.
        currentLocation = locationProvider.getGpsLocation();
        poiAdapter = new PoiListAdapter(this,poiItems);
        // Optional text from the caller that the adapter highlights in rows.
        String text = getIntent().getStringExtra("selectStr");
        poiAdapter.setHighlightText(text);
        poiListView.setAdapter(poiAdapter);

        // Without a fix loadPois would only show a failure toast, so the first nearby load is
        // skipped.
        if (currentLocation != null) {
            loadPois("", "", useFoursquare);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text fires afterTextChanged, which already starts a nearby load;
                // the load below bumps requestSeq again, so the earlier response is dropped when
                // it arrives.
                searchEdit.setText("");
                loadPois("", "", useFoursquare);
                searchButton.setVisibility(View.GONE);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                //nothing
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                //nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh request; requestSeq lets only the latest one's
                // response reach the list.
                searchText = s.toString();
                // An empty box hides the search button and goes back to browsing nearby places.
                if ("".equals(searchEdit.getText().toString())) {
                    Message selectMessage = viewHandler.obtainMessage();
                    selectMessage.what = MSG_HIDE_SEARCH_BUTTON;
                    viewHandler.sendMessage(selectMessage);
                    loadPois("", "", useFoursquare);
                } else {
                    pageIndex = 0;
                    // The untrimmed text is both the query sent and the field handleResponse
                    // checks to choose the Foursquare response format.
                    searchText = searchEdit.getText().toString();
                    if(!StringUtils.isEmpty(searchText)){
                        loadPois("", searchText, useFoursquare);
                    }
                    Message selectMessage = viewHandler.obtainMessage();
                    selectMessage.what = MSG_SHOW_SEARCH_BUTTON;
                    viewHandler.sendMessage(selectMessage);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        deleteAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent returnIntent = new Intent();
                // Sends RESULT_OK with a null poiItem extra, which the caller can tell apart from
                // a row tap and from backing out, where no result is set and RESULT_CANCELED is
                // returned.
                returnIntent.putExtra("poiItem",(Parcelable)null);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                                     Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    public void checkQueue() {
        int size = queue.size();
        if (size == 0) {
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeat, closes with the slide animation; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void hideKeyboard(IBinder binder){
        // A view that is not attached to a window has no token, in which case nothing is done.
        if(binder != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(
                                         Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onResume() {
        // Start of the visible period that onPause measures.
        resumeTime = System.currentTimeMillis();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Reports one record per resume and pause: time on screen is end minus start, e.g. resumed
        // at 1,000 ms and paused at 6,000 ms gives a ttm of 5,000.
        long duration = System.currentTimeMillis();
        LogObj.LogDetail d = new LogObj.LogDetail();
        d.setActid(66);
        // addressBookDoc is fetched in onCreate, which always runs before onPause.
        d.setUid(addressBookDoc.getCurrentUid());
        d.setTtm(duration - resumeTime);
        d.setStartTime(resumeTime);
        d.setEtm(duration);
        d.setStatus(1);
        LogReporter.report(this, d);
        super.onPause();
    }
    private int pageIndex = 0;
    private final int stateLoading = 1;
    private final int stateEmpty = 2;
    private final int stateError = 3;
   
    private String searchText ="";

    /** Counts fresh searches; responses that belong to an older search are dropped. */
    private volatile int requestSeq = 0;

    /**
     * Next-page link from the last HERE response, or "" when there is none.
     */
    private String nextPageUrl="";
    /**
     * True while a page load is pending; loadPois refuses further page loads until handleResponse,
     * onRequestFailed or a dropped response clears it.
     */
    private boolean usingNextPageUrl = false;
    
    /**
     * Makes three kinds of request: an empty urlNextPage with empty query browses nearby places
     * (explore), an empty urlNextPage with text searches, and a non-empty urlNextPage fetches that
     * link as is. Only the first two bump requestSeq, so a page load still belongs to the search
     * it extends.
     */
    private void loadPois(final String urlNextPage,final String queryString,boolean userFourSquare) {
        if (currentLocation == null) {
            ToastUtils.showToast(this,"定位失败");
            return;
        }
        // Fresh loads always pass; a page load passes only when no other is pending.
        if( StringUtils.isEmpty(urlNextPage)|| !usingNextPageUrl){
            final double currentLatitude = Double.valueOf(currentLocation
                    .getLatitude());
            final double currentLongtitude = Double.valueOf(currentLocation
                    .getLongitude());
            // HERE bounding box of plus or minus 0.005 degrees around the fix in
            // left,bottom,right,top order; at lat 31.23, lng 121.47 it is about
            // 121.465,31.225,121.475,31.235, roughly a kilometre tall.
            Double leftLon = currentLongtitude-0.005;
            Double bottomLat = currentLatitude-0.005;
            Double rightLon = currentLongtitude+0.005;
            Double topLat = currentLatitude+0.005;
            String left = leftLon + "," + bottomLat+","+rightLon+","+topLat;
            final String urlString;
            if (StringUtils.isEmpty(urlNextPage)) {
                // A new search makes every response still in flight stale, including pending page
                // loads.
                requestSeq++;
                if (StringUtils.isEmpty(queryString)) {
                    if(userFourSquare){
                        StringBuilder sb = new StringBuilder();
                        sb.append(foursquareBaseUrl).append(foursquareExplorePath);
                        sb.append(foursquareLatLngParam).append(currentLatitude).append(",")
                        .append(currentLongtitude);
                        // Foursquare's v parameter takes a yyyyMMdd date, and today's date is
                        // sent.
                        String dateString =  new SimpleDateFormat(
                                "yyyyMMdd").format(new Date());
                        sb.append(foursquareVersionParam).append(dateString);
                        sb.append(foursquareClientParam);
                        urlString=sb.toString();
                    } else {
                        // Explore request with the fixed category filter and no text.
                        urlString = hereBaseUrl + hereExplorePath + left + hereCategoryParam +hereAppParam;
                    }
                } else {
                    if(userFourSquare){
                        StringBuilder sb = new StringBuilder();
                        sb.append(foursquareBaseUrl).append(foursquareSearchPath);
                        sb.append(foursquareLatLngParam).append(currentLatitude).append(",")
                        .append(currentLongtitude);
                        String dateString =  new SimpleDateFormat(
                                "yyyyMMdd").format(new Date());
                        sb.append(foursquareVersionParam).append(dateString);
                        // The query is URL-encoded so spaces and non-ASCII letters survive in the
                        // query string.
                        sb.append(foursquareQueryParam).append(encodeQuery(queryString));
                        sb.append(foursquareClientParam);
                        urlString=sb.toString();
                    } else {
                        urlString = hereBaseUrl + hereSearchPath
                                + left + hereQueryParam + encodeQuery(queryString)
                                + hereAppParam;
                    }
                }
            } else {
                // The lock is set before sending and cleared in the response and failure paths.
                usingNextPageUrl = true;
                urlString = urlNextPage;
            }
    
            // only the part before the query is logged, the query carries the credentials
            LogHelper.logInfo("get_Response","getData url" + urlString.split("\\?")[0]);       
            viewHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            // The callback gets urlNextPage in its query slot; handleResponse uses it to choose
            // between replacing and appending the list.
            ResponseCallback callback = new ResponseCallback(this,userFourSquare,currentLatitude,currentLongtitude,urlNextPage);
            // Stamped after construction; a page load carries the seq of the search it continues.
            callback.seq = requestSeq;
            OkHttpUtil.get(urlString,callback);
        }
    }

    /**
     * UTF-8 form encoding, e.g. "coffee shop" becomes "coffee+shop"; if encoding throws, the raw
     * text is used.
     */
    private static String encodeQuery(String query) {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return query;
        }
    }

    private final String hereBaseUrl = "https://places.demo.api.here.com/places/v1/discover/";
    private final String hereSearchPath="search?in=";
    private final String hereQueryParam ="&q=";
    private final String hereExplorePath = "explore?in=";
    private final String hereCategoryParam = "&cat=restaurant,eat-drink,coffee-tea,natural-geographical,administrative-areas-buildings,amusement-holiday-park,leisure-outdoor,facilities,business-services,police-emergency,shopping,kiosk-convenience-store,accommodation,transport,sights-museums,going-out";
    private final String hereAppParam = "&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE";
    /**
     * Chooses between Foursquare and HERE for both requests and parsing; this class never changes
     * it, so Foursquare is used.
     */
    private boolean useFoursquare = true;
    private final String foursquareBaseUrl="https://api.foursquare.com/v2/venues/";
    private final String foursquareSearchPath = "search?";
    private final String foursquareExplorePath="explore?";
    private final String foursquareLatLngParam="ll=";
    private final String foursquareVersionParam="&v=";
    private final String foursquareQueryParam="&query=";
    private final String foursquareClientParam="&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&limit=50&radius=20000";
     /**
      * Holds the activity weakly so a pending request does not keep a finished activity in memory;
      * if the activity has been collected the result is ignored. lat and lng are the search
      * centre, used for HERE items that have no position.
      */
     private static class ResponseCallback implements RawCallback {
         private boolean useFoursquare;
         private double lat,lng;
         private String query;
         private int seq;
         private WeakReference<PoiSearchActivity> activityRef;
         public ResponseCallback(PoiSearchActivity activity, boolean useFourSquare,double lat,
                 double lng,String query) {
             activityRef = new WeakReference<PoiSearchActivity>(activity);
             this.useFoursquare = useFourSquare;
             this.lat = lat;
             this.lng = lng;
             this.query = query;
         }
         @Override
         public void onFailure(Call call, IOException e) {
             // On failure only the progress bar is hidden and the page-load lock released; the
             // shown list is unchanged.
             PoiSearchActivity activity = activityRef.get();
             if(activity!=null){
                 activity.onRequestFailed(call.request(), e);
             }
             
         }
         @Override
         public void onResponse(Call call, final Response response)
                 throws IOException {
             PoiSearchActivity activity = activityRef.get();
             // Only a response whose seq matches the latest fresh search is handled; any other is
             // closed to release the connection, and if it was a page load the lock is released so
             // paging can resume.
             if(activity!=null && seq == activity.requestSeq){
                 activity.handleResponse(response, useFoursquare,lat,lng,query);
             } else {
                 response.close();
                 if(activity!=null && !StringUtils.isEmpty(query)){
                     activity.usingNextPageUrl = false;
                 }
             }
             
         }
     }

    /**
     * poiItems is left as it was, so a failed search keeps showing the previous results.
     */
    private void onRequestFailed(Request request, IOException e){
        viewHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        usingNextPageUrl = false;
    }
    /**
     * Parses one response into PoiItems from HERE items, Foursquare explore groups or Foursquare
     * search venues. The results are sorted and either replace poiItems (fresh load, query empty)
     * or are appended (page load), then listHandler refreshes the list.
     */
    private void handleResponse(Response response, boolean useFourSquare,double lat,
        double lng,String query) throws IOException{
        viewHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        if (null != response) {             
            // The lock is cleared whether or not the body parses.
            usingNextPageUrl = false;
            if (response.isSuccessful()) {
                JSONObject mJSON;
                try {
                    mJSON = new JSONObject(response.body().string());
                    LogHelper.logInfo("get_Response", "getData mJSON"+mJSON.toString());
                    JSONObject jsonResponse;                        
                    ArrayList<PoiItem> lstPoi = new ArrayList<PoiItem>();               
                    if (!useFourSquare) {
                        // Items may be wrapped in "results" or sit at the top level, and both
                        // forms are read.
                        if (ProtocolParser.hasValue(mJSON, "results")) {
                            jsonResponse = mJSON.getJSONObject("results");
                        }else {
                            jsonResponse = mJSON;    
                        }
                        // A missing "next" clears nextPageUrl, which stops paging.
                        if (ProtocolParser.hasValue(jsonResponse, "next")) {
                            nextPageUrl = jsonResponse.getString("next");
                            LogHelper.logInfo("get_Response","getData urlNextPage="+nextPageUrl);
                        } else{
                            nextPageUrl = "";
                        }
                        
                        if(ProtocolParser.hasValue(jsonResponse, "items")){
                            JSONArray items = jsonResponse.getJSONArray("items");
                            if(items != null && items.length() > 0){
                                for(int i=0; i<items.length();i++){
                                    JSONObject item = items.getJSONObject(i);
                                    String title="";
                                    if(ProtocolParser.hasValue(item, "title")){
                                        title = item.getString("title");
                                        LogHelper.logInfo("get_Response","getData title="+title);
                                    }
                                    // Items without a distance get 100 as their sort value.
                                    int distance = 100;
                                    if(ProtocolParser.hasValue(item, "distance")){
                                        distance = item.getInt("distance");
                                        LogHelper.logInfo("get_Response","getData distance="+distance);
                                    }
                                    String vicinity="";
                                    if(ProtocolParser.hasValue(item, "vicinity")){
                                        vicinity = item.getString("vicinity");
                                        String sub = vicinity;
                                        // Line breaks in the address become two spaces for
                                        // one-line display; sub only goes to the log.
                                        vicinity = vicinity.replace("<br/>", "  ");
                                        if(sub.contains("<br/>")){
                                            sub = sub.substring(0,sub.indexOf("<br/>"));
                                        }
                                        LogHelper.logInfo("get_Response","getData vicinity="+vicinity+"\nsub="+sub);
                                    }
                                    
                                    JSONArray position;
                                    // Without a position array the item sits at the search centre;
                                    // otherwise element 0 is latitude and element 1 longitude.
                                    double lat2 =lat, lon2=lng;
                                    if(ProtocolParser.hasValue(item, "position")){
                                        position = item.getJSONArray("position");
                                        if(position != null){
                                            lat2=position.getDouble(0);
                                            lon2 = position.getDouble(1);
                                            LogHelper.logInfo("get_Response","getData lat="+lat2+"\nlon="+lon2);
                                        }
                                    }
                                    PoiItem poi = new PoiItem(title,new LatLng(lat2, lon2),title,vicinity);
                                    poi.setSortOrder(distance);
                                    lstPoi.add(poi);
                                    LogHelper.logInfo("get_Response","getData PoiItem Title="+poi.getName()+ "\nvicinity="+poi.getAddress());
                                }                                    
                            }
                        }                        
                    } else
                    if (StringUtils.isEmpty(searchText)) {
                        if(ProtocolParser.hasValue(mJSON, "response")){
                            jsonResponse  = mJSON.getJSONObject("response");
                            if(ProtocolParser.hasValue(jsonResponse, "groups")){
                                JSONArray groups = jsonResponse.getJSONArray("groups");
                                if(groups != null && groups.length() > 0){
                                    for(int i=0; i<groups.length();i++){
                                        JSONObject group = groups.getJSONObject(i);
                                        if(ProtocolParser.hasValue(group, "items")){
                                            JSONArray items = group.getJSONArray("items");
                                            if(items != null && items.length()> 0){
                                                for(int j=0;j<items.length();j++){
                                                    JSONObject item =items.getJSONObject(j);
                                                    if(ProtocolParser.hasValue(item, "venue")){
                                                        item = item.getJSONObject("venue");
                                                        parseVenue(item,lstPoi);
                                                    }                                                        
                                                }                                                
                                            }                                                
                                        }
                                    }
                                }
                            }
                        }
                    }  else {
                        // Search responses list venues directly under response.venues.
                        if(ProtocolParser.hasValue(mJSON, "response")){
                            jsonResponse = mJSON.getJSONObject("response");
                            if(ProtocolParser.hasValue(jsonResponse, "venues")){
                                JSONArray venues = jsonResponse.getJSONArray("venues");
                                if(venues!=null && venues.length() > 0){
                                    for(int i = 0;i< venues.length();i++){
                                        JSONObject venue = venues.getJSONObject(i);
                                        parseVenue(venue, lstPoi);
                                    }
                                }
                            }
                        }
                    }
                    // An empty or unparseable result leaves the list as it was.
                    if (!ValidationUtils.isEmpty(lstPoi)) {
                        PoiItemSortComparator comparator = new PoiItemSortComparator();
                        // Sorts a copy by the sort value that each parser set from the place's
                        // distance.
                        List<PoiItem> poiItemResult = new ArrayList<PoiItem>(lstPoi);
                        Collections.sort(poiItemResult, comparator);
                        ArrayList<PoiItem> resultPoiItem = (ArrayList<PoiItem>)poiItemResult;
                        for(int i = 0; i<resultPoiItem.size();i++){
                            LogHelper.logInfo("get_Response","getData PoiItem distance = "+resultPoiItem.get(i).getSortOrder());
                        }
                        // query holds the request's next-page URL; empty means a fresh load, whose
                        // sorted list replaces poiItems and resets the scroll target to the top.
                        if (StringUtils.isEmpty(query)) {
                            poiItems = resultPoiItem;
                            listHandler.sendEmptyMessage(MSG_SHOW_SEARCH_BUTTON);
                            selectionPosition = 0;
                        } else {
                            // A page is sorted on its own and added after the existing rows, so
                            // the whole list is ordered page by page.
                            poiItems.addAll(resultPoiItem);
                            listHandler.sendEmptyMessage(MSG_SHOW_SEARCH_BUTTON);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Closed here because the body is not read on this path.
                response.close();
            }
        }
    }
    /**
     * Turns one Foursquare venue into a PoiItem. Missing fields keep their defaults of "" text, 0
     * coordinates and 0 distance, so such a venue gets a sort value of 0.
     */
    private void parseVenue(JSONObject venue,ArrayList<PoiItem> poiList) throws JSONException{
        String title = "";
        String vicinity = "";
        double latitude = 0;
        double longtitude = 0;
        int distance = 0;
        String city = "";
        String iconUrl = "";
        if(ProtocolParser.hasValue(venue, "name")){
            title = venue.getString("name");
            LogHelper.logInfo("get_Response","getData fourSquare title="+title);
        }
        if(ProtocolParser.hasValue(venue, "location")){
            JSONObject location = venue.getJSONObject("location");
            if(ProtocolParser.hasValue(location, "lat")){
                latitude = location.getDouble("lat");
                LogHelper.logInfo("get_Response","getData fourSquare lat="+latitude);
            }
            if(ProtocolParser.hasValue(location, "lng")){
                longtitude = location.getDouble("lng");
                LogHelper.logInfo("get_Response","getData fourSquare lng="+longtitude);
            }
            if(ProtocolParser.hasValue(location, "distance")){
                distance = location.getInt("distance");
                LogHelper.logInfo("get_Response","getData fourSquare distance="+distance);
            }
            if(ProtocolParser.hasValue(location, "city")){
                city = location.getString("city");
                LogHelper.logInfo("get_Response","getData fourSquare city="+city);
            }
            // The state value is stored in the PoiItem's image URL slot, and the city in its
            // website slot.
            if(ProtocolParser.hasValue(location, "state")){
                iconUrl = location.getString("state");
                LogHelper.logInfo("get_Response","getData fourSquare state="+iconUrl);
            }
            if(ProtocolParser.hasValue(location, "country")){                
                String country = location.getString("country");
                LogHelper.logInfo("get_Response","getData fourSquare country="+country);
            } 
            // The street address is used first, otherwise the first formattedAddress line.
            if(ProtocolParser.hasValue(location, "address")){
                vicinity = location.getString("address");
                LogHelper.logInfo("get_Response","getData fourSquare address="+vicinity);
            }
            else if(ProtocolParser.hasValue(location, "formattedAddress")){
                JSONArray addressList = location.getJSONArray("formattedAddress");
                if(addressList != null && addressList.length() > 0){
                    vicinity = addressList.getString(0);
                    LogHelper.logInfo("get_Response","getData fourSquare formattedAddress ="+vicinity);
                }
            }
        }
        PoiItem poi = new PoiItem(title,new LatLng(latitude, longtitude),title,vicinity);
        poi.setSortOrder(distance);
        poi.setWebsite(city);
        poi.setImageUrl(iconUrl);
        poiList.add(poi);
        LogHelper.logInfo("get_Response","getData PoiItem fourSquare Title="+poi.getName()+ "\nvicinity="+poi.getAddress());
    }

}
