/*
 * Shows one hotel's detail screen: a photo banner, the star level, a static map, the distance from
 * the user's last GPS fix, the check-in and check-out dates, and an expandable list of bookable
 * rooms grouped by type. Rooms come from one of two sources. One is a server request, answered
 * through the RequestCallback methods and told apart by request code. The other fetches the
 * hotel's site page and parses its HTML in htmlHandler. Both sources fill roomPriceGroups,
 * roomFacilityMap and the original currency fields, then call showRooms, which builds one ToOrder
 * per room. The date and currency pickers answer through onActivityResult, which either reloads
 * the rooms or converts the loaded prices in place and redraws them.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Hotel;
import com.mirilia.model.ota.HotelDetailRespond;
import com.mirilia.model.ota.Rate;
import com.mirilia.model.ota.Room;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.device.CryptoUtils;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.FlyBanner;
import com.mirilia.views.custom_views.MyOnTouchScrollView;
import com.mirilia.webservice.home.HotelRoomService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for every fixed view and as the callback for HotelRoomService
 * requests. onSuccesful, onNetErro and onDataParseErro each receive the request code that was
 * handed to the service, so one instance can serve both the room request and the detail request.
 */
public class HotelDetailActivity extends MangerActivity implements OnClickListener, RequestCallback
{
    private AddressBookDoc               addressBookDoc  = null;
    /**
     * Points at the most recently created instance. onDestroy clears it only while it still points
     * at the instance being destroyed, so an older screen closing never clears a newer one.
     */
    public static HotelDetailActivity    current         = null;

    /**
     * Comes either from the intent or from the detail response, and stays null until one of them
     * arrives. This is why most click handlers and redraw paths check it before use.
     */
    private Hotel                        hotel;
    /**
     * Earliest date the date picker may offer, sent to it as start_date. It is reset to the
     * check-in date whenever default dates are filled in.
     */
    private String                       startDay        = "";
    /**
     * Read from the intent first, then replaced by the hotel's own id when a hotel is present.
     * Requests, retries and HTML fetches run only while it is above zero.
     */
    private int                          hotelId;
    private String                       currencyUnit, currencySymbols, currencyRate, hotelName;
    /**
     * Currency that the currently loaded prices were fetched in, copied from the active currency
     * each time rooms arrive. A currency switch converts from originalCurrencyRate rather than
     * from the active rate, so repeated switches always start from the loaded prices and never
     * compound.
     */
    private String                       originalCurrencyUnit, originalCurrencySymbol, originalCurrencyRate;
    private RoomDetailPopup              bookingPopup;
    private FacilitiesPopup              introDialog;
    /**
     * facilityMap maps a prefix such as "facilities" or "acceptcustom" plus a code to a Facility
     * whose note is the display text. roomFacilityMap does the same for bed type, rate type and
     * breakfast codes, keyed as the code followed by the field name.
     */
    private HashMap<String, Facility>    facilityMap, roomFacilityMap;
    private LocationPoint                userLocation;
    private List<Room>                   roomList;
    /**
     * Holds one inner list per room type, each with that type's price options. In showRooms the
     * first entry of a group supplies the type header, and each entry becomes one bookable row.
     */
    private List<List<Room>>             roomPriceGroups;

    /**
     * Rebuilt on every showRooms call so the expand handlers can find and collapse every other
     * type.
     */
    List<RoomTypeHolder>                 roomTypeHolders;
    /**
     * Hold the last inflated row views and are overwritten on each create call; each holder keeps
     * its own reference to its view.
     */
    View                                 roomTypeView;
    View                                 roomItemView;

    private Button                       backButton;
    private ImageView                    currencyButton;
    private TextView                     titleText;
    private RelativeLayout               titleLayout;
    private MyOnTouchScrollView          scrollView;
    private FlyBanner                    headBanner;
    private TextView                     picNumText; // banner picture count
    private TextView                     hotelNameText; // hotel name
    private ImageView                    starImage1, starImage2, starImage3, starImage4, starImage0; // hotel
    // star
    // level
    private TextView                     hotelLevelText;
    private ImageView                    mapImage; // google map
    private LinearLayout                 callDriverLayout; // call driver
    private LinearLayout                 navigateLayout; // map navigation
    private LinearLayout                 mapLayout; // map info card
    private TextView                     mapInfoText; // map info
    private TextView                     distanceText; // distance from current
    // location

    private LinearLayout                 toDetailLayout;
    private LinearLayout                 timeLayout;
    private TextView                     checkInText;
    private TextView                     checkOutText;
    private TextView                     dayNumText;
    private TextView                     roomsResultText;
    private LinearLayout                 roomsContainer;
    /**
     * Request codes for the room list and for the hotel detail; onSuccesful tells the two
     * responses apart by them.
     */
    private final int                    roomsRequestCode = 11;
    private final int                    detailRequestCode= 22;

    /**
     * Number of nights between check-in and check-out. showDates recomputes it and showRooms
     * copies it into each ToOrder; it keeps its previous value if the dates fail to parse.
     */
    private int                          nightCount       = 1;

    private LoadingIndicator             loadingDialog;
    private LinearLayout                 errorLayout;
    /**
     * Pattern of every check-in and check-out string kept in this class and handed to the pickers,
     * the site URL and showDates.
     */
    private SimpleDateFormat             dateFormat       = new SimpleDateFormat("MM-dd-yyyy");

    /**
     * Kept in ascending order because bindHotel looks up the hotel's country with
     * Arrays.binarySearch, which gives undefined results on an unsorted array.
     */
    private final int[]                  specialCountryCodes = new int[] { 70007, 70008, 70009 };
    /**
     * Request codes for the date picker and the currency picker, matched in onActivityResult.
     */
    private final int                    dateRequestCode  = 10;
    private final int                    rateRequestCode  = 20;
    private ImageView                    errorImage;
    private GifImageView                 loadingView;
    private String                       checkInDate      = "", checkOutDate = "";
    /**
     * Last rate picked in the currency screen; its code, rate and symbols become the active
     * currency.
     */
    private Rate                         selectedRate;

    /**
     * Starts the screen for a hotel already in memory. The extra keys written here are the ones
     * onCreate reads, so renaming a key on only one side silently drops that value. No hotel id or
     * name is written, so onCreate reads 0 and null for them and takes the id from the hotel.
     */
    public static void launch(Activity activity, Hotel hotel, String startDate,
            String startDay, String endDate, String currencyUnit, String currencySymbols,
            String currencyRate, HashMap<String, Facility> facilities)
    {
        Intent intent = new Intent(activity, HotelDetailActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("startDate", startDate);
        intent.putExtra("startDay", startDay);
        intent.putExtra("endDate", endDate);
        intent.putExtra("currencyUnit", currencyUnit);
        intent.putExtra("currencySymbols", currencySymbols);
        intent.putExtra("currencyRate", currencyRate);
        intent.putExtra("facilitieHashMap", facilities);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_not_move);
    }

    /**
     * 获取酒店房间信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_hotel_detail);
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        current = this;

        // get intent data
        hotelName = getIntent().getStringExtra("hotelName");
        // Both dates are MM-dd-yyyy strings; siteUrl splits them on "-" and showDates parses them
        // with that pattern.
        checkInDate = getIntent().getStringExtra("startDate");
        checkOutDate = getIntent().getStringExtra("endDate");
        startDay = getIntent().getStringExtra("startDay");
        hotelId = getIntent().getIntExtra("hotelId", 0);
        currencyUnit = getIntent().getStringExtra("currencyUnit");
        currencySymbols = getIntent().getStringExtra("currencySymbols");
        currencyRate = getIntent().getStringExtra("currencyRate");
        // The hotel and the facility map arrive as Serializable extras. roomList stays null when
        // no hotel was passed.
        hotel = (Hotel) getIntent().getSerializableExtra("hotel");
        facilityMap = (HashMap<String, Facility>) getIntent().getSerializableExtra("facilitieHashMap");
        roomList = hotel == null ? null : hotel.getRoom_info();
        // The views must exist before bindHotel, loadUrl or any request callback writes to them,
        // so initViews runs before those calls.
        initViews();
        // Last stored GPS fix, used for the distance text and as the start point of navigation. It
        // may be null, in which case the distance text is cleared and the navigation button does
        // nothing.
        userLocation = LocationDbService.getInstance(getApplicationContext()).getGpsLocation();
        // With no currency passed in, US dollars become the active currency. The choice is also
        // saved to the App_Ota preferences, where showRooms reads the symbol it prints before each
        // price.
        if (TextUtils.isEmpty(currencyUnit))
        {
            currencyUnit = "USD";
            currencySymbols = "$";
            SharedPrefs.putStringToFile(this, "OtaHotelCurrencyUnit", currencyUnit, "App_Ota");
            SharedPrefs.putStringToFile(this, "OtaHotelCurrencySymbols", currencySymbols, "App_Ota");
        }
        // Missing dates default to tomorrow for check-in and two days after that for check-out,
        // because c moves one day and then two more. The stay is therefore two nights, and
        // startDay follows the new check-in.
        if (StringUtils.isEmpty(checkInDate) || StringUtils.isEmpty(checkOutDate))
        {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            checkInDate = dateFormat.format(c.getTime());
            startDay = checkInDate;
            c.add(Calendar.DATE, 2);
            checkOutDate = dateFormat.format(c.getTime());
        }
        if(facilityMap != null)
        {
            for (String key : facilityMap.keySet())
            {
            }
        }
        // Both popups are created once here and reused for every facility or room display.
        introDialog = new FacilitiesPopup(this);
        bookingPopup = new RoomDetailPopup(this, true, currencyRate);
        // A passed hotel takes priority: its id replaces any id from the intent, and its fields
        // are shown at once, before any room data arrives.
        if (hotel != null)
        {
            hotelId = hotel.getHotelId();
            bindHotel(hotel);
            // The language parameter follows the device locale, and selected_currency carries
            // currencyUnit. Without a site URL the rooms are requested from the server.
            if (TextUtils.isEmpty(hotel.getSite()))
                requestRooms();
            else if (DeviceUtils.isChineseLocale(this))
                loadUrl(siteUrl("zh-cn"));
            else
                loadUrl(siteUrl("en-us"));
        }
        else if (hotelId > 0)
        {
            // Opened with the hotel's id alone (the home's hotels): its detail and rooms are loaded by id.
            new HotelRoomService(this).getHotelDetail(hotelId, currencyUnit, checkInDate, checkOutDate, detailRequestCode);
        }
    }

    /**
     * Appends the stay, currency and language to the hotel's site URL. Every parameter starts with
     * "&", so the site URL must already hold a query part. The MM-dd-yyyy dates split into month,
     * day and year in parts 0, 1 and 2. Guests are fixed at two adults, no children and one room.
     * Callers invoke it only when the hotel and its site are set.
     */
    private String siteUrl(String lang)
    {
        String checkInArray[] = checkInDate.split("-");
        String checkOutArray[] = checkOutDate.split("-");
        return hotel.getSite() + "&checkin_year=" + checkInArray[2] + "&checkin_month=" + checkInArray[0]
                + "&checkin_monthday=" + checkInArray[1] + "&checkout_year=" + checkOutArray[2]
                + "&checkout_month=" + checkOutArray[0] + "&checkout_monthday=" + checkOutArray[1]
                + "&selected_currency=" + currencyUnit + "&lang=" + lang
                + "&group_adults=2&group_children=0&no_rooms=1&from_sf=1";
    }

    /**
     * Starts the HTML fetch, whose outcome comes back to htmlHandler as message 0 for failure or
     * message 1 with the page in obj. With a network but no id or no URL, nothing happens and the
     * loading views stay as they are.
     */
    private void loadUrl(String url)
    {
        if (NetworkUtils.isNetworkConnected(this))
        {
            if (hotelId > 0 && !TextUtils.isEmpty(url))
            {
                HotelOtaUtils.fetchRoomHtml(url, htmlHandler);
            }
        }
        else
        {
            if(hotel != null)
            {
                titleText.setText(hotel.getName());
                hotelNameText.setText(hotel.getName());
            }
            // Offline, the title bar is forced visible at full opacity because the scroll listener
            // may never have run, and the error layout is shown.
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setTextColor(Color.argb(255, 255, 255, 255));
            titleLayout.setBackgroundColor(Color.argb(255, 240, 40, 50));
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every fixed view and sets its listener and size. It must run before any data
     * binding, since the other methods use these fields without null checks.
     */
    private void initViews()
    {
        loadingView = (GifImageView) findViewById(R.id.iv_ay_ota_hotel_detail_loading);
        errorImage = (ImageView) findViewById(R.id.error_image);
        // Glide plays the error GIF. The loading GIF is decoded from assets, and if that read
        // fails the loading view is left without a drawable.
        Glide.with(this).load(R.drawable.network_error_gif).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        try {
            GifDrawable gifFromAssets = new GifDrawable(getAssets(), "refresh_loading.gif");
            loadingView.setImageDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        currencyButton = (ImageView)findViewById(R.id.img_currency);
        currencyButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleTextView);
        titleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        // The title bar starts hidden and appears on the first scroll, then fades in through the
        // scroll listener below.
        titleLayout.setVisibility(View.GONE);
        // flyperbanner
        headBanner = (FlyBanner) findViewById(R.id.head_banner);
        // The banner and the map are sized to 16:9 of the screen width. On a 1080 px screen that
        // gives 1080 * 9 / 16 = 607 px in integer math.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        headBanner.getLayoutParams().width = screenWidth;
        headBanner.getLayoutParams().height = (screenWidth * 9) / 16;
        headBanner.setAutoPlay(false);

        // banner picture count
        picNumText = (TextView) findViewById(R.id.tv_pic_num);

        // hotel name
        hotelNameText = (TextView) findViewById(R.id.tv_hotel_name);

        // hotel star level and text
        starImage0 = (ImageView) findViewById(R.id.img_star0);
        starImage1 = (ImageView) findViewById(R.id.img_star1);
        starImage2 = (ImageView) findViewById(R.id.img_star2);
        starImage3 = (ImageView) findViewById(R.id.img_star3);
        starImage4 = (ImageView) findViewById(R.id.img_star4);
        hotelLevelText = (TextView) findViewById(R.id.tv_hotel_lev);

        // google map
        mapImage = (ImageView) findViewById(R.id.img_map);
        mapImage.setOnClickListener(this);
        mapImage.getLayoutParams().width = screenWidth;
        mapImage.getLayoutParams().height = (screenWidth * 9) / 16;

        // call driver
        callDriverLayout = (LinearLayout) findViewById(R.id.ll_call_driver);
        callDriverLayout.setOnClickListener(this);

        // map navigation
        navigateLayout = (LinearLayout) findViewById(R.id.ll_daohang);
        navigateLayout.setOnClickListener(this);

        // map info
        mapLayout = (LinearLayout) findViewById(R.id.ll_map);

        // map txt addr
        mapInfoText = (TextView) findViewById(R.id.tv_map_info);

        // distance
        distanceText = (TextView) findViewById(R.id.tv_distance);

        // to hotel detail
        toDetailLayout = (LinearLayout) findViewById(R.id.ll_to_detail);
        toDetailLayout.setOnClickListener(this);

        // date selection
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeLayout.setOnClickListener(this);
        checkInText = (TextView) findViewById(R.id.tv_in_time);
        checkOutText = (TextView) findViewById(R.id.tv_out_time);
        dayNumText = (TextView) findViewById(R.id.tv_day_num);

        // get room's result
        roomsResultText = (TextView) findViewById(R.id.tv_getRoomsResult);
        roomsResultText.setOnClickListener(this);

        // rooms container
        roomsContainer = (LinearLayout) findViewById(R.id.ll_rooms);

        // Uses the hotel name from the intent; bindHotel overwrites this text once a hotel is
        // known.
        hotelNameText.setText(hotelName);

        scrollView = (MyOnTouchScrollView) findViewById(R.id.scrollview);
        scrollView
                .setListener(new MyOnTouchScrollView.ScrollPositionListener()
                {

                    // Maps the scroll offset to an alpha over the banner height: scrollY / (width
                    // * 9 / 16) * 255. On a 1080 px screen, scrollY 300 gives 300 / 607.5 * 255 =
                    // 125. Values up to 20 snap to 0 and values from 200 snap to 255. So scrollY
                    // 40 gives 16 and then 0, while scrollY 500 gives 209 and then 255.
                    @Override
                    public void onScrollPosition(int scrollY)
                    {
                        titleLayout.setVisibility(View.VISIBLE);
                        // title alpha follows the scroll over the 16:9 banner height
                        float heightPixels = ScreenUtils
                                .getScreenWidth(HotelDetailActivity.this);
                        int goalWidth = (int) (scrollY
                                / ((heightPixels * 9 / 16f)) * 255);

                        // scrollview已滚动的距离
                        if (scrollY > 50)
                        {
                            // Past 50 px of scrolling the currency icon uses its white drawable;
                            // otherwise it uses the default one.
                            currencyButton.setBackgroundResource(R.drawable.hotel_rate_white);
                        }
                        else
                        {
                            currencyButton.setBackgroundResource(R.drawable.hotel_rate);
                        }
                        if (goalWidth <= 20)
                        {
                            goalWidth = 0;
                        }
                        if (goalWidth >= 200)
                        {
                            goalWidth = 255;
                        }
                        titleText.setTextColor(Color.argb(goalWidth, 255, 255,
                                255));
                        titleLayout.setBackgroundColor(Color.argb(goalWidth,
                                240, 40, 50));
                    }
                });

        errorLayout = (LinearLayout) findViewById(R.id.error);

        loadingDialog = new LoadingIndicator(this);
    }
    /**
     * Reports page enter with the same page id that onPause reports on leave, so each resume is
     * paired with a pause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        LogReporter.recordPageEnter(97);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        LogReporter.recordPageLeave(97, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The identity check keeps a newer instance published when an older one is destroyed after
        // it.
        if (current == this)
        {
            current = null;
        }
    }

    /**
     * Dispatches by view id for all fixed views. Clicks on room rows are handled by the listeners
     * set in showRooms.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back:
            finish();
            overridePendingTransition(R.anim.push_not_move,
                    R.anim.push_right_out);
            break;
        case R.id.img_currency:
            // Uses this instance as the Intent context, as current is cleared when a later
            // instance is destroyed. The picker starts with the active currency code.
            Intent intent = new Intent(this, SelectRateActivity.class);
            intent.putExtra("code", currencyUnit);
            startActivityForResult(intent, rateRequestCode);
            overridePendingTransition(R.anim.push_not_move,
                    R.anim.push_right_out);
            break;
        case R.id.img_map:
            // Only hotels with a non-zero latitude (coordinates present) open the map screen.
            if (hotel != null && hotel.getLat() != 0)
            {
                Intent intentMap = new Intent(this, TagsLocationActivity.class);
                intentMap.putExtra("latitude", hotel.getLat());
                intentMap.putExtra("longitude", hotel.getLng());
                startActivity(intentMap);
                overridePendingTransition(R.anim.push_not_move,
                        R.anim.push_right_out);
            }
            break;
        // The taxi screen gets the hotel as it is, which can still be null while the detail
        // request is pending.
        case R.id.ll_call_driver:
            Intent intentDriver = new Intent(this, TaxiActivity.class);
            intentDriver.putExtra("hotel", hotel);
            startActivity(intentDriver);
            overridePendingTransition(R.anim.push_not_move,
                    R.anim.push_right_out);
            break;
        case R.id.ll_daohang:
            openMap(hotel);
            break;
        // The date picker receives both current dates and the earliest start. Its answer arrives
        // in onActivityResult under dateRequestCode.
        case R.id.ll_time:
            Intent intentDate = new Intent(this, SelectDateActivity.class);
            intentDate.putExtra("sp_inday", checkInDate);
            intentDate.putExtra("sp_outday", checkOutDate);
            intentDate.putExtra("start_date", startDay);
            startActivityForResult(intentDate, dateRequestCode);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_not_move);
            break;
        // Facility codes are a comma list: "3,7" looks up "facilities3" and "facilities7", and a
        // code missing from facilityMap adds null to the list. facilityMap must be non-null
        // whenever the hotel lists facilities. The popup opens over the root view and the window
        // is dimmed to half alpha.
        case R.id.ll_to_detail:
            if (hotel != null)
            {
                List<Facility> facilities = null;
                if(!StringUtils.isEmpty(hotel.getFacilities()))
                {
                    facilities = new ArrayList<Facility>();
                    String codes[] = hotel.getFacilities().split(",");
                    for (int i = 0; i < codes.length; i++)
                    {
                        facilities.add(facilityMap.get("facilities" + codes[i]));
                    }
                }
                introDialog.show(this, facilities, hotel.getIntroducechn(),
                        findViewById(R.id.main));
                ScreenUtils.setBackgroundAlpha(this, 0.5f);
            }
            break;
        // Retry target shown after a failed request. It is clickable only in the error states, not
        // in the no-rooms state.
        case R.id.tv_getRoomsResult:

            // Retries always go to the server room request, even for hotels whose rooms came from
            // the site page.
            if (NetworkUtils.isNetworkConnected(this) && hotelId > 0)
            {
                requestRooms();
            }
            else
            {
                ToastUtils.showToast(this, R.string.str_common_network_fail);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens driving directions from the stored GPS fix to the hotel. If the Google Maps app is
     * installed, the intent is pinned to its map activity. When getPackageInfo throws
     * NameNotFoundException, the intent stays implicit and any app that handles the web URL opens
     * it. Nothing happens without a user location, a hotel, or a non-zero hotel latitude.
     */
    private void openMap(Hotel hotel)
    {
        if (userLocation != null && hotel != null && hotel.getLat() != 0)
        {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
                            + userLocation.getLatitude()
                            + ","
                            + userLocation.getLongitude()
                            + "&daddr="
                            + hotel.getLat()
                            + ","
                            + hotel.getLng()
                            + "&hl=en"));
            try
            {
                PackageManager packageManager = getPackageManager();
                packageManager.getPackageInfo("com.google.android.apps.maps",
                        0);
                intent.addFlags(0);
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
            }
            catch (NameNotFoundException e)
            {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    /**
     * No work is done when a request starts; requestRooms shows the loading indicator itself.
     */
    @Override
    public void onStart(int requestCode)
    {
    }

    /**
     * Clears any shown rooms and turns the result text into a clickable retry. Failures of both
     * request codes end up in this same state.
     */
    @Override
    public void onNetErro(int requestCode)
    {
        loadingView.setVisibility(View.GONE);
        loadingDialog.hide();
        roomsContainer.removeAllViews();
        roomsResultText.setVisibility(View.VISIBLE);
        roomsResultText.setText(getString(R.string.str_common_network_fail) + "\nTry again");
        roomsResultText.setClickable(true);
    }

    /**
     * Same retry state as a network error, but with the parse-error text.
     */
    @Override
    public void onDataParseErro(int requestCode)
    {
        loadingView.setVisibility(View.GONE);
        loadingDialog.hide();
        roomsContainer.removeAllViews();
        roomsResultText.setVisibility(View.VISIBLE);
        roomsResultText.setText(getString(R.string.data_parse_erro) + "\nTry again");
        roomsResultText.setClickable(true);
    }

    @Override
    public void onSuccesful(int requestCode, ResponseData<?> resData)
    {
        loadingDialog.hide();
        loadingView.setVisibility(View.GONE);
        // The server's rooms come in currencyUnit: as with the page's, currency switches convert from this base.
        originalCurrencyUnit = currencyUnit;
        originalCurrencySymbol = currencySymbols;
        originalCurrencyRate = currencyRate;
        // For the room response, code 1 with a non-empty list renders the rooms. Any other code or
        // an empty list shows the no-rooms text, which is not clickable, so no retry is offered.
        // The response tag carries the room facility map used for bed, rate and breakfast notes.
        if (requestCode == roomsRequestCode)
        {
            int status = resData.getCode();
            roomFacilityMap = (HashMap<String, Facility>) resData.getTag();
            List<List<Room>> rooms = roomPriceGroups = (List<List<Room>>) resData.getData();
            if (status == 1 && !ValidationUtils.isEmpty(rooms))
            {
                roomsResultText.setVisibility(View.GONE);
                showRooms(rooms);
            }
            else
            {
                roomsContainer.removeAllViews();
                roomsResultText.setVisibility(View.VISIBLE);
                roomsResultText.setText(R.string.hotel_no_rooms);
                roomsResultText.setClickable(false);
            }
        }
        else if (requestCode == detailRequestCode)
        {
            // For the detail response, code 1 replaces the hotel, binds it and renders its rooms.
            // Any other code leaves the screen as it was, with the loading views already hidden
            // above.
            int status = resData.getCode();
            if (status == 1)
            {
                HotelDetailRespond hotelDetailRespond = (HotelDetailRespond) resData
                        .getData();
                hotel = hotelDetailRespond.getHotel();
                bindHotel(hotel);
                roomFacilityMap = hotelDetailRespond.getRoomFacilities();
                List<List<Room>> rooms = roomPriceGroups = hotelDetailRespond.getRooms();
                if (ValidationUtils.isEmpty(rooms))
                {
                    roomsContainer.removeAllViews();
                    roomsResultText.setVisibility(View.VISIBLE);
                    roomsResultText.setText(R.string.hotel_no_rooms);
                    roomsResultText.setClickable(false);

                }
                else
                {
                    roomsResultText.setVisibility(View.GONE);
                    showRooms(rooms);
                }
            }
        }
    }

    /**
     * bind data
     */
    private void bindHotel(Hotel hotel)
    {
        // A null hotel only shows a toast, and every view keeps its current content.
        if (hotel == null)
        {
            ToastUtils.showToast(this, R.string.info_empty);
            return;
        }
        // hotel name
        titleText.setText(hotel.getName());
        // list of hotel picture urls
        List<String> urls = hotel.getPics();
        // The pictures are copied into a new list for the banner. The page counter appears only
        // for two or more pictures and starts at "1/" plus the count, for example "1/6".
        if (!ValidationUtils.isEmpty(urls))
        {
            List<String> urlList = new ArrayList<String>();
            for (int i = 0; i < urls.size(); i++)
            {
                urlList.add(urls.get(i));
            }

            headBanner.setImageUrls(urlList);

            if (urlList.size() > 1)
            {
                picNumText.setVisibility(View.VISIBLE);
                picNumText.setText("1/" + urlList.size());
                headBanner
                        .setOnBannerPageListener(new com.mirilia.views.custom_views.FlyBanner.OnBannerPageListener()
                        {

                            @Override
                            public void onPageChanged(int currentPosition,
                                    int totalPosition)
                            {
                                // Positions past the total are ignored, so the counter never shows
                                // a value such as 7/6.
                                if (currentPosition <= totalPosition)
                                {
                                    picNumText.setText(currentPosition + "/"
                                            + totalPosition);
                                }

                            }
                        });
            }
            else
            {
                picNumText.setVisibility(View.GONE);
            }
        }
        else
        {
            picNumText.setVisibility(View.GONE);
        }
        hotelNameText.setText(hotel.getName());
        // Reached only with an empty check-in date, since onCreate normally fills it. The default
        // depends on the country. A country found in specialCountryCodes starts today and leaves
        // tomorrow; any other starts tomorrow and leaves the day after. Both give one night,
        // unlike the two-night default in onCreate.
        if(StringUtils.isEmpty(checkInDate))
        {
            if(Arrays.binarySearch(specialCountryCodes, hotel.getCountry()) < 0)
            {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                checkInDate = dateFormat.format(c.getTime());
                c.add(Calendar.DATE, 1);
                checkOutDate = dateFormat.format(c.getTime());
            }
            else
            {
                checkInDate = dateFormat.format(new Date());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                checkOutDate = dateFormat.format(c.getTime());
            }
            startDay = checkInDate;
        }
        showDates(checkInDate, checkOutDate); // 设置入住的时间和日期
        // Star numbers count in tens per star. 45 falls in the 40 to 49 branch and fills four
        // stars, 50 or more fills five, and 30 to 39 fills three. Below 30 no star image is set
        // here.
        if (hotel.getStarNum() >= 50)
        {
            starImage0.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage1.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage2.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage3.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage4.setImageResource(R.drawable.yelp_star_yellow_small);
        }
        else if (hotel.getStarNum() >= 40 && hotel.getStarNum() < 50)
        {
            starImage0.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage1.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage2.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage3.setImageResource(R.drawable.yelp_star_yellow_small);
        }
        else if (hotel.getStarNum() >= 30 && hotel.getStarNum() < 40)
        {
            starImage0.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage1.setImageResource(R.drawable.yelp_star_yellow_small);
            starImage2.setImageResource(R.drawable.yelp_star_yellow_small);
        }

        // google map url
        String cord = hotel.getLat() + "," + hotel.getLng();
        // Builds a static map request centred on the hotel, with one marker at the same point and
        // a 640x360 size matching the 16:9 view. ImageLoader then fetches and shows it.
        StringBuffer sb = new StringBuffer();
        sb.append("http://ditu.google.cn/maps/api/staticmap?");
        sb.append("center=" + cord);
        sb.append("&zoom=15&size=640x360");
        sb.append("&markers=size:mid|color:blue|label:A|" + cord);
        sb.append("&key=YOUR_GOOGLE_MAPS_API_KEY");
        sb.append("&language=en");

        ImageLoader.getInstance().displayImage(sb.toString(), mapImage);

        // address info
        mapInfoText.setText(hotel.getAddress());

        // distance

        if (LocationConstant.isInLocatedCity())
        {

            // The distance is shown only when the located-city check passes, a GPS fix exists and
            // the hotel latitude is positive; otherwise the text is cleared.
            if (userLocation != null && hotel != null && hotel.getLat() > 0)
            {
                try
                {
                    DecimalFormat df = new DecimalFormat("##");
                    // greatCircleDistance takes longitude before latitude for both points, and its
                    // result is treated as metres.
                    double goal = GeoUtils.greatCircleDistance(
                            Double.valueOf(userLocation.getLongitude())
                                    .doubleValue(), Double.valueOf(
                                    userLocation.getLatitude()).doubleValue(),
                            hotel.getLng(), hotel.getLat());
                    // Over 1000 m it shows whole kilometres through DecimalFormat("##"), which
                    // rounds half-even, so 2345 m gives 2.345, shown as "2 km". Under 100 m it
                    // shows "<100 m". From 100 to 1000 m it shows whole metres, for example "350
                    // m".
                    if (goal > 1000)
                    {
                        String am = df
                                .format(goal
                                        /Double.valueOf(1000).doubleValue());
                        distanceText.setText(am + " km");
                    }
                    else if (goal < 100)
                    {
                        distanceText.setText("<100 m");
                    }
                    else
                    {
                        String am = df.format(goal);
                        distanceText.setText(am + " m");
                    }
                }
                catch (NumberFormatException e)
                {
                    // A NumberFormatException from the coordinate conversion falls back to a fixed
                    // "200 m" text.
                    e.printStackTrace();
                    distanceText.setText("200 m");
                }

            }
            else
            {
                distanceText.setText("");
            }
        }
        else
        {
            distanceText.setText("");
        }
        // check & day
        showDates(checkInDate, checkOutDate);
    }

    /**
     * Rebuilds the whole room list from scratch. It adds one collapsible type view per group, the
     * first expanded and the rest collapsed, and inside each one item row per price option with
     * its own ToOrder. Each group must hold at least one room and roomFacilityMap must be
     * non-null, as both are read without checks. An empty or null list leaves the current views
     * untouched.
     */
    private void showRooms(List<List<Room>> roomsList)
    {
        if (!ValidationUtils.isEmpty(roomsList))
        {
            roomTypeHolders = new ArrayList<RoomTypeHolder>();
            roomsContainer.removeAllViews();
            for (int k = 0; k < roomsList.size(); k++)
            {
                final RoomTypeHolder holder = createRoomTypeView();
                roomTypeHolders.add(holder);
                roomsContainer.addView(holder.view);
                final List<Room> roomKindItemList = roomsList.get(k);
                // Opening a type closes every other open type, so at most one stays expanded after
                // a click; closing a type just collapses it.
                holder.contentLayout.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (holder.roomsContainer.getVisibility() == View.VISIBLE)
                        {
                            holder.roomsContainer.setVisibility(View.GONE);
                            holder.arrowImage.setImageResource(R.drawable.ic_down_open);
                        }
                        else
                        {
                            holder.roomsContainer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < roomTypeHolders.size(); i++)
                            {
                                if (!roomTypeHolders.get(i).equals(holder)
                                        && roomTypeHolders.get(i).roomsContainer.getVisibility() == View.VISIBLE)
                                {
                                    roomTypeHolders.get(i).roomsContainer.setVisibility(View.GONE);
                                    roomTypeHolders.get(i).arrowImage.setImageResource(R.drawable.ic_down_open);
                                }
                            }
                            holder.arrowImage.setImageResource(R.drawable.ic_up_close);
                        }
                    }
                });
                // The group's first room supplies the type header: its picture, English name, bed
                // type, and the price shown as the lowest.
                final Room item = roomKindItemList.get(0);
                // room picture
                ImageLoader.getInstance().displayImage(item.getRoom_pic(), holder.roomImage, ImageDisplayUtils.squareLoadingOptions);
                // room type name
                holder.roomKindNameText.setText(item.getNameeng());
                // room type description
                String bedType = item.getBedtype();
                // Codes become text through roomFacilityMap with the field name appended. Bed type
                // "2" looks up "2bedtype", and with no such key the raw code is shown. Prices
                // below are prefixed with the symbol stored in the App_Ota preferences, defaulting
                // to "$".
                if (roomFacilityMap.containsKey(bedType + "bedtype"))
                {
                    bedType = roomFacilityMap.get(bedType + "bedtype").getNote();
                }
                holder.roomKindText.setText(bedType);
                // lowest price description
                holder.lowestPriceText.setText(Html.fromHtml("<small>"
                        + SharedPrefs.getStringFromFile(this, "OtaHotelCurrencySymbols", "$", "App_Ota") + "</small>"
                        + item.getSale_price()));
                // This arrow is replaced below, once the item rows are built, by the up or down
                // arrow depending on the group's position.
                holder.arrowImage.setImageResource(R.drawable.ic_arrow_left_gray);
                // room item VIEW
                if (!ValidationUtils.isEmpty(roomKindItemList))
                {
                    holder.roomsContainer.removeAllViews();
                    for (int i = 0; i < roomKindItemList.size(); i++)
                    {
                        final RoomItemHolder roomHolder = createRoomItemView();
                        holder.roomsContainer.addView(roomHolder.view);
                        // set room description
                        final Room roomItem = roomKindItemList.get(i);
                        // Rate type and breakfast codes resolve the same way as the bed type,
                        // through the "ratetype" and "includebreakfastqty2" suffixes. An empty
                        // rate type hides the row title.
                        String ratetype = "" + roomItem.getRatetype();
                        if (roomFacilityMap.containsKey(ratetype + "ratetype"))
                        {
                            ratetype = roomFacilityMap.get(ratetype + "ratetype").getNote();
                        }
                        if (!TextUtils.isEmpty(ratetype))
                        {
                            roomHolder.titleText.setText(ratetype);
                            roomHolder.titleText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            roomHolder.titleText.setVisibility(View.GONE);
                        }
                        
                        String breakfast = "" + roomItem.getIncludebreakfastqty2();
                        if (roomFacilityMap.containsKey(breakfast+"includebreakfastqty2"))
                        {
                            breakfast = roomFacilityMap.get(breakfast+"includebreakfastqty2").getNote();
                        }
                        roomHolder.bedAndFoodText.setText(breakfast);
                        roomHolder.cancelText
                                .setText(getString(R.string.no_cancelation));
                        // get accept group info
                        String goalInfo = "";
                        // Accept-custom codes become a list of notes joined with ", ". "1,3" with
                        // both keys present gives the two notes in that order, prefixed by the
                        // not_accept text. Codes without a facilityMap entry are skipped, and an
                        // empty result hides the text.
                        if (!StringUtils.isEmpty(hotel.getAcceptcustom()))
                        {
                            String accepts[] = hotel.getAcceptcustom().split(
                                    ",");
                            for (int i1 = 0; i1 < accepts.length; i1++)
                            {
                                if (facilityMap
                                        .containsKey("acceptcustom" + accepts[i1]))
                                {
                                    if (StringUtils.isEmpty(goalInfo))
                                    {
                                        goalInfo += facilityMap.get(
                                                "acceptcustom" + accepts[i1])
                                                .getNote();
                                    }
                                    else
                                    {
                                        goalInfo += ", "
                                                + facilityMap.get(
                                                        "acceptcustom" + accepts[i1])
                                                        .getNote();
                                    }
                                }
                            }

                        }
                        if (!StringUtils.isEmpty(goalInfo))
                        {
                            roomHolder.goalText.setVisibility(View.VISIBLE);
                            roomHolder.goalText.setText(getString(R.string.not_accept)
                                    + " " + goalInfo);
                        }
                        else
                        {
                            roomHolder.goalText.setVisibility(View.GONE);
                        }
                        // set room price
                        roomHolder.priceText.setText(Html
                                .fromHtml("<small>"
                                        + SharedPrefs
                                                .getStringFromFile(this,
                                                        "OtaHotelCurrencySymbols",
                                                        "$", "App_Ota")
                                        + "</small>" + roomItem.getSale_price()));
                        // room left num
                        if (roomItem.getQtyable() <= 5
                                && roomItem.getQtyable() > 0)
                        {
                            // The remaining count appears only for 1 to 5 rooms; for example 3
                            // fills only_left with "3". Larger counts, zero and negative counts
                            // clear the text.
                            roomHolder.leftNumText.setText(String.format(
                                    getString(R.string.only_left), ""
                                            + roomItem.getQtyable()));
                        }
                        else
                        {
                            roomHolder.leftNumText.setText("");
                        }
                        // buy button
                        if (roomItem.getQtyable() > 0)
                        {
                            // Any positive count can be booked. -2 marks the room as blocked and
                            // every other non-positive count as sold out, and both use the
                            // inactive background.
                            roomHolder.buyButton
                                    .setText(getString(R.string.book));
                            roomHolder.buyButton.setBackgroundResource(R.drawable.bg_shape_buy_bg);
                        }
                        else
                        {
                            if (roomItem.getQtyable() == -2)
                            {
                                roomHolder.buyButton.setText(getString(R.string.blocked));
                            }
                            else
                            {
                                roomHolder.buyButton.setText(getString(R.string.sold_out));
                            }
                            roomHolder.buyButton
                                    .setBackgroundResource(R.color.btnbackground);

                        }
                        // The order captures the dates, night count and currency as they are at
                        // this moment. After a date or currency change, showRooms must run again
                        // for bookings to carry the new values.
                        ToOrder toOder = new ToOrder();
                        toOder.setRoom(roomItem);
                        toOder.setCheck_in(checkInDate);
                        toOder.setCheck_out(checkOutDate);
                        toOder.setNum(nightCount);
                        toOder.setHotel(hotel);
                        toOder.setAccept(roomHolder.goalText.getText().toString());
                        // The summary text is the type's English name, this row's breakfast note
                        // and the type's bed note, joined by commas.
                        final String bedAndfood = item.getNameeng() + ", "
                                + breakfast + ", "
                                + bedType;
                        toOder.setBed_food(bedAndfood);
                        toOder.setCurrency_code(currencyUnit);
                        toOder.setRoomHashMap(roomFacilityMap);
                        final ToOrder order = toOder;
                        roomHolder.buyButton.setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // The count is checked again at click time, and unbookable rooms
                                // open the detail popup instead of the order screen.
                                if (roomItem.getQtyable() > 0)
                                {
                                    String goal = roomHolder.goalText.getText()
                                            .toString();
                                    OtaSubmitOrderActivity.start(
                                            HotelDetailActivity.this, order,
                                            hotel, goal, bedAndfood, currencyRate);
                                }
                                else
                                {
                                    bookingPopup.showRoom(
                                            HotelDetailActivity.this, order,
                                            findViewById(R.id.main),
                                            hotel.getUse_remark());
                                    ScreenUtils.setBackgroundAlpha(
                                            HotelDetailActivity.this, 0.5f);
                                }
                            }
                        });

                        roomHolder.itemLayout.setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // Tapping the row itself always opens the detail popup over the
                                // root view and dims the window.
                                bookingPopup.showRoom(HotelDetailActivity.this,
                                        order, findViewById(R.id.main),
                                        hotel.getUse_remark());
                                ScreenUtils.setBackgroundAlpha(
                                        HotelDetailActivity.this, 0.5f);
                            }
                        });
                    }
                    // After its rows are built, only the first type (k == 0) stays expanded and
                    // shows the up arrow; every later type collapses.
                    if (k != 0)
                    {
                        holder.arrowImage.setImageResource(R.drawable.ic_down_open);
                        holder.roomsContainer.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.arrowImage.setImageResource(R.drawable.ic_up_close);
                    }
                }
            }
        }
    }

    /**
     * Inflates one type row without a parent, so the root's own layout attributes are not applied.
     * The row starts with the down arrow.
     */
    private RoomTypeHolder createRoomTypeView()
    {
        RoomTypeHolder holder = new RoomTypeHolder();
        roomTypeView = getLayoutInflater().inflate(
                R.layout.hotel_room_type_item, null);
        holder.view = roomTypeView;
        holder.contentLayout = (RelativeLayout) roomTypeView
                .findViewById(kankan.wheel.R.id.relativeLayout1);
        holder.roomImage = (ImageView) roomTypeView
                .findViewById(R.id.img_room_ic);
        holder.arrowImage = (ImageView) roomTypeView
                .findViewById(R.id.img_arrow);
        holder.arrowImage.setImageResource(R.drawable.ic_down_open);
        holder.roomKindNameText = (TextView) roomTypeView
                .findViewById(R.id.tv_room_kind_name);
        holder.roomKindText = (TextView) roomTypeView
                .findViewById(R.id.tv_room_kind);
        holder.lowestPriceText = (TextView) roomTypeView
                .findViewById(R.id.tv_lowest_price);
        holder.roomsContainer = (LinearLayout) roomTypeView
                .findViewById(R.id.ll_rooms);
        return holder;
    }

    /**
     * Inflates one price-option row and collects its views for showRooms to fill.
     */
    private RoomItemHolder createRoomItemView()
    {
        RoomItemHolder holder = new RoomItemHolder();
        roomItemView = getLayoutInflater().inflate(R.layout.hotel_room_item,
                null);
        holder.view = roomItemView;
        holder.itemLayout = (RelativeLayout) roomItemView
                .findViewById(R.id.rl_room_item_main);
        holder.titleText = (TextView) roomItemView.findViewById(R.id.tv_title);
        holder.bedAndFoodText = (TextView) roomItemView
                .findViewById(R.id.tv_bedandfood);
        holder.cancelText = (TextView) roomItemView
                .findViewById(R.id.tv_cancancel);
        holder.goalText = (TextView) roomItemView.findViewById(R.id.tv_goal);
        holder.priceText = (TextView) roomItemView
                .findViewById(R.id.tv_room_price);
        holder.leftNumText = (TextView) roomItemView
                .findViewById(R.id.tv_left_num);
        holder.buyButton = (Button) roomItemView.findViewById(R.id.btn_buy);
        return holder;
    }

    /**
     * Shows the loading indicator and asks the server for the rooms of hotelId for the current
     * dates and currency. The answer comes back to onSuccesful, or to an error callback, under
     * roomsRequestCode.
     */
    private void requestRooms()
    {
        loadingDialog.show();
        HotelRoomService service = new HotelRoomService(this);
        service.getRoomInfo(hotelId, roomsRequestCode, checkInDate, checkOutDate, currencyUnit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The new dates are shown at once, then the rooms are reloaded from whichever source this
        // hotel uses.
        if (resultCode == Activity.RESULT_OK && requestCode == dateRequestCode)
        {
            // The date picker returns MM-dd-yyyy strings under these keys, and the URL built below
            // splits them that way.
            checkInDate = data.getStringExtra("check-in");
            checkOutDate = data.getStringExtra("check-out");
            showDates(checkInDate, checkOutDate); // 设置入住的时间和日期

            // Parameters are appended with "&", so the site URL is expected to already carry a
            // query part. Without a hotel or a site URL the rooms are requested from the server.
            if(hotel != null && !TextUtils.isEmpty(hotel.getSite()))
            {
                StringBuilder sb = new StringBuilder(hotel.getSite());
                // Expects MM-dd-yyyy strings: part 0 is the month, 1 the day and 2 the year. Fewer
                // than three parts throws ArrayIndexOutOfBoundsException.
                String checkInArray[] = checkInDate.split("-");
                String checkOutArray[] = checkOutDate.split("-");
                sb.append("&checkin_year=");
                sb.append(checkInArray[2]);
                sb.append("&checkin_month=");
                sb.append(checkInArray[0]);
                sb.append("&checkin_monthday=");
                sb.append(checkInArray[1]);
                sb.append("&checkout_year=");
                sb.append(checkOutArray[2]);
                sb.append("&checkout_month=");
                sb.append(checkOutArray[0]);
                sb.append("&checkout_monthday=");
                sb.append(checkOutArray[1]);
                sb.append("&selected_currency=");
                sb.append(currencyUnit);
                // This path sends zh-tw for Chinese locales, while the first load in onCreate
                // sends zh-cn.
                if(DeviceUtils.isChineseLocale(this))
                {
                    sb.append("&lang=zh-tw");
                }
                else
                {
                    sb.append("&lang=en-us");
                }
                // The loading GIF is shown here and hidden by htmlHandler on either outcome.
                // Offline, loadUrl shows the error layout instead of fetching.
                loadingView.setVisibility(View.VISIBLE);
                loadUrl(sb.toString());
            }
            else if (hotel == null && hotelId > 0)
            {
                // Without a hotel yet, the detail request reloads the hotel and its rooms together
                // for the new dates.
                new HotelRoomService(this).getHotelDetail(hotelId, currencyUnit, checkInDate, checkOutDate, detailRequestCode);
            }
            else if (hotelId > 0)
            {
                // A hotel without a site URL reloads only its rooms from the server.
                requestRooms();
            }
        }
        
        if (resultCode == Activity.RESULT_OK && requestCode == rateRequestCode)
        {
            Rate rate = (Rate) data.getSerializableExtra("rate");
            // Switches only to a different, non-empty currency code, and only when no rooms are
            // loaded or the base rate of the loaded rooms is known. Otherwise the result is
            // ignored and the active currency stays.
            if(rate != null && !StringUtils.isEmpty(rate.getCode())
                    && !rate.getCode().equals(currencyUnit)
                    && (ValidationUtils.isEmpty(roomPriceGroups) || !StringUtils.isEmpty(originalCurrencyRate)))
            {
                // Loaded rooms (the page's or the server's) convert from originalCurrencyRate;
                // before any rooms load nothing is converted.
                double exchangeRate = StringUtils.isEmpty(originalCurrencyRate) ? 0 : Double.parseDouble(originalCurrencyRate);
                if(roomPriceGroups != null && roomPriceGroups.size() > 0)
                {
                    Iterator<List<Room>> roomIterator = roomPriceGroups.iterator();
                    while(roomIterator.hasNext())
                    {
                        List<Room> roomList = roomIterator.next();
                        Iterator<Room> itemIterator = roomList.iterator();
                        while(itemIterator.hasNext())
                        {
                            Room item = itemIterator.next();
                            // Each price is converted from the web sale price, never from the last
                            // shown price. It goes through divideWithRounding with the base rate,
                            // then multiply4 with the chosen rate, and the int cast drops any
                            // fraction, so 99.9 is stored as 99.
                            double originalRate = item.getWeb_sale_price();
                            double price = DecimalUtils.divideWithRounding(originalRate, exchangeRate, 0, 1);
                            price = DecimalUtils.multiply4(price, Double.parseDouble(rate.getRate()));
                            item.setSale_price((int)price);
                        }
                    }
                }
                // The chosen rate becomes the active currency, while the originalCurrency fields
                // keep the base, so later switches still start from the loaded prices.
                selectedRate = rate;
                currencyUnit = selectedRate.getCode();
                currencyRate = selectedRate.getRate();
                currencySymbols = selectedRate.getSymbols();
                // Redraws with the converted prices; with no rooms loaded, showRooms returns
                // without changes.
                showRooms(roomPriceGroups);
            }
        }
    }

    /**
     * Holds the view references of one room type row. The expand handler compares holders with
     * equals, which is not overridden here, so it compares them by identity.
     */
    class RoomTypeHolder
    {
        View view;
        RelativeLayout contentLayout;
        ImageView roomImage; // room image
        TextView roomKindNameText; // type name
        TextView roomKindText; // type description
        TextView lowestPriceText; // lowest price text
        ImageView arrowImage;
        /**
         * Holds the type's price-option rows; this is the view that expands or collapses.
         */
        LinearLayout roomsContainer;

    }

    /**
     * Holds the view references of one price-option row, filled once in showRooms.
     */
    class RoomItemHolder
    {
        View view;
        RelativeLayout itemLayout;
        TextView titleText;
        TextView bedAndFoodText;
        TextView cancelText;
        /**
         * Holds the not-accepted note. Its text is copied into the order and passed on to the
         * order screen.
         */
        TextView goalText;
        TextView priceText;
        TextView leftNumText;
        Button buyButton;
    }

    /**
     * Parses both MM-dd-yyyy strings, stores the day count in nightCount, and shows the dates as
     * MM.dd with the count and its suffix. On a ParseException, nightCount and the texts keep
     * their previous values.
     */
    private void showDates(String start, String end)
    {
        SimpleDateFormat format = DateUtils.getFormat("MM-dd-yyyy");
        try
        {
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            nightCount = DateUtils.daysBetweenMillis(startDate.getTime(),
                    endDate.getTime());
            format = DateUtils.getFormat("MM.dd");
            checkInText.setText(format.format(startDate));
            checkOutText.setText(format.format(endDate));
            dayNumText.setText(nightCount
                    + getResources().getString(R.string.hotel_Number_of_days));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages from the fetch are
     * handled on that thread and may touch views.
     */
    private Handler htmlHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // A fetch failure gives the same clickable retry state as onNetErro.
            case 0:
                LogHelper.logObject("HTML FAIL");
                loadingView.setVisibility(View.GONE);
                loadingDialog.hide();
                roomsContainer.removeAllViews();
                roomsResultText.setVisibility(View.VISIBLE);
                roomsResultText.setText(getString(R.string.str_common_network_fail) + "\nTry again");
                roomsResultText.setClickable(true);
                break;
            // The page is parsed into rooms. Each of the hotel's rooms whose English name equals
            // CryptoUtils.encrypt of a parsed rate type gets the parsed price, stock, rate type
            // and breakfast written into the first entry of its price list, and that list becomes
            // a group. A room matched by several parsed items adds its list once per match,
            // holding the last match's values.
            case 1:
                loadingDialog.hide();
                loadingView.setVisibility(View.GONE);
                LogHelper.logObject("HTML SUCCESS");
                String html = (String) msg.obj;
                RoomParseRules rules = HotelOtaUtils.createRoomRules();
                List<Room> roomInfos = HotelOtaUtils.parseRooms(HotelDetailActivity.this, html, rules);
                roomPriceGroups = new ArrayList<List<Room>>();
                String currencyStr = SharedPrefs.getString2(HotelDetailActivity.this, "OtaHotelCurrencyInfo");
                // TypeToken keeps the List<Rate> element type, which a plain class literal would
                // lose to erasure.
                Type listType = new TypeToken<List<Rate>>(){}.getType();
                List<Rate> currencyList = (List<Rate>) new Gson().fromJson(currencyStr, listType);
                if (roomInfos != null && roomInfos.size() > 0)
                {
                    Iterator<Rate> iterator = currencyList.iterator();
                    while(iterator.hasNext())
                    {
                        Rate rate = iterator.next();
                        if(rate.getCode().equals(roomInfos.get(0).getWeb_sale_price_unit()))
                        {
                            break;
                        }
                    }
                }
                // The page was requested with selected_currency set to the active currency, so its
                // prices become the base for later currency switches.
                originalCurrencyUnit = currencyUnit;
                originalCurrencySymbol = currencySymbols;
                originalCurrencyRate = currencyRate;
                if (roomInfos != null)
                for (Room room : hotel.getRoom_info())
                {
                    for (Room saleItem : roomInfos)
                    {

                        if (room.getNameeng().equals(CryptoUtils.encrypt(saleItem.getRatetype())))
                        {
                            room.getRoomPriceList().get(0).setSale_price(saleItem.getWeb_sale_price());
                            room.getRoomPriceList().get(0).setWeb_sale_price(saleItem.getWeb_sale_price());
                            room.getRoomPriceList().get(0).setQtyable(saleItem.getQtyable());
                            room.getRoomPriceList().get(0).setRatetype(saleItem.getRatetype());
                            room.getRoomPriceList().get(0).setNameeng(saleItem.getRatetype());
                            room.getRoomPriceList().get(0).setBedtype(room.getBedtype());
                            room.getRoomPriceList().get(0).setRoom_pic(room.getRoom_pic());
                            room.getRoomPriceList().get(0).setRoomtypename(saleItem.getRatetype());
                            room.getRoomPriceList().get(0).setIncludebreakfastqty2(saleItem.getIncludebreakfastqty2());
                            roomPriceGroups.add(room.getRoomPriceList());
                        }
                        
                    }
                }
                // roomFacilityMap is replaced by a map built from facilityList, keyed as value
                // followed by field, which is the pattern showRooms looks up.
                List<Facility> facilityList = new ArrayList<Facility>();
                HashMap<String, Facility> facilityMap = new HashMap<String, Facility>();
                for (Facility facility : facilityList)
                    facilityMap.put(facility.getValue()+facility.getField(), facility);
                roomFacilityMap = facilityMap;
                
                
                // An empty result shows the non-clickable no-rooms text, as the server path does.
                if(ValidationUtils.isEmpty(roomPriceGroups))
                {
                    roomsContainer.removeAllViews();
                    roomsResultText.setVisibility(View.VISIBLE);
                    roomsResultText.setText(R.string.hotel_no_rooms);
                    roomsResultText.setClickable(false);
                }
                else
                {
                    roomsResultText.setVisibility(View.GONE);
                    showRooms(roomPriceGroups);
                }
                break;

            default:
                break;
            }
        }

    };

}
