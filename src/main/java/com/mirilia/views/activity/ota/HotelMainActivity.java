/*
 * Builds the hotel search form: destination city, check-in and check-out dates, area and a
 * price/star filter, then starts the search with those values. onCreate sets the date formats,
 * binds views, loads a default city and fills default dates, in that order, since each step uses
 * what the previous one set. It then starts a background task whose handler stores the country
 * list later handed to the city picker. Each field is edited in a separate activity opened for a
 * result; onActivityResult uses the request code to update the matching state and labels. Price
 * range selection is shared through static state on PriceStarActivity.PriceEnum, which this screen
 * resets on creation.
 */
package com.mirilia.views.activity.ota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.jsonentity.GetHotelCountryListResult;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Rate;
import com.mirilia.model.ota.Zone;
import com.mirilia.provider.RecentCityDbService;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.ota.PriceStarActivity.PriceEnum;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task.GetHotelCountryListTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class HotelMainActivity extends MangerActivity implements View.OnClickListener {

    private TextView backButton;
    private ImageView cycleImageView;
    private LinearLayout destinationLayout, timeLayout, areaLayout, starLayout;
    private TextView destinationText, checkInText, departureText, totalText, areaText, starText;
    private Button selectButton;

    /**
     * City, zone, dates, star filter and price bounds together make up the search that select_btn
     * passes to HotelSearchActivity.launch.
     */
    private ArrayList<String> cityNames = new ArrayList<String>();
    private City city;
    private Zone zone;
    /**
     * All dates are kept as strings in apiFormat's pattern; startDate is the earliest date offered
     * to the date picker.
     */
    private String checkInDate, checkOutDate, startDate, starFilter = "";

    private GetHotelCountryListResult countryListResult;
    private RecentCityDbService dataProvider;
    private LoadingIndicator loadingDialog;

    private SimpleDateFormat displayFormat, apiFormat;

    private Rate rate;
    private int minPrice,maxPrice;

    private final int hotelId = 30000898;
    /**
     * Arrays.binarySearch is used on this array, so its values must stay sorted in ascending order
     * or membership checks can give wrong answers.
     */
    private final int[] countryIds = {70007, 70008, 70009};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_hotel_main);

        // Both patterns are MM-dd-yyyy, so parsing with apiFormat and formatting with
        // displayFormat keeps the digits and order the same.
        displayFormat = DateUtils.getCachedFormat("MM-dd-yyyy", Locale.ENGLISH);
        apiFormat = DateUtils.getFormat("MM-dd-yyyy");

        dataProvider = RecentCityDbService.getInstance(this);

        initViews();
        loadCity();
        // Needs both the city from loadCity and the text views from initViews, so it has to run
        // after both.
        setDefaultDates(city);
        // The handler receives the result of this task; until a message arrives countryListResult
        // stays null and is passed to the city picker as null.
        new GetHotelCountryListTask(this, handler).start();
    }

    private void initViews() {
        loadingDialog = new LoadingIndicator(this);
        final TextView textView = (TextView) this.findViewById(R.id.text_price);
        // Measuring with an UNSPECIFIED spec gives each label its natural single-line width before
        // layout, which is then copied to the other labels so their values start in the same
        // column.
        final int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecifiedSpec, unspecifiedSpec);
        int width = textView.getMeasuredWidth();
        TextView text = (TextView) this.findViewById(R.id.text_destination);
        text.getLayoutParams().width = width;
        text = (TextView) this.findViewById(R.id.text_time);
        text.getLayoutParams().width = width;
        text = (TextView) this.findViewById(R.id.text_area);
        text.getLayoutParams().width = width;
        final TextView dposit = (TextView) this.findViewById(R.id.text_out);
        dposit.measure(unspecifiedSpec, unspecifiedSpec);
        width = dposit.getMeasuredWidth();
        text = (TextView) this.findViewById(R.id.text_in);
        text.getLayoutParams().width = width;

        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        cycleImageView = (ImageView) findViewById(R.id.imagecycleview);
        // Multiplying before dividing keeps the integer math from rounding 9 / 16 down to 0; a
        // screen width of 1080 gives 9720 / 16 = 607.
        cycleImageView.getLayoutParams().height = 9 * ScreenUtils.getScreenWidth(this) / 16;

        destinationLayout = (LinearLayout) findViewById(R.id.destination_layout);
        destinationLayout.setOnClickListener(this);

        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        timeLayout.setOnClickListener(this);

        areaLayout = (LinearLayout) findViewById(R.id.area_layout);
        areaLayout.setOnClickListener(this);

        starLayout = (LinearLayout) findViewById(R.id.star_layout);
        starLayout.setOnClickListener(this);

        destinationText = (TextView) findViewById(R.id.destination);
        checkInText = (TextView) findViewById(R.id.check_time);
        departureText = (TextView) findViewById(R.id.dep_time);
        totalText = (TextView) findViewById(R.id.total);
        areaText = (TextView) findViewById(R.id.area);
        starText = (TextView) findViewById(R.id.star);

        selectButton = (Button) findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);

        zone = new Zone();
        zone.setZone_name(getString(R.string.all_area));

        rate = HotelOtaUtils.loadCachedRate(this);

        // PriceEnum holds static state that outlives this activity; -1 means no price range is
        // chosen, which onActivityResult checks before reading values() at that index.
        PriceStarActivity.PriceEnum.selectedPriceIndex = -1;
        PriceStarActivity.PriceEnum.resetStarFilter();

        Button orderBtn = (Button) findViewById(R.id.btn_ota_order);
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HotelMainActivity.this, HotelOrderListActivity.class);
                startActivity(intent);
                HotelMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogReporter.onPageStart(95);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogReporter.onPageEnd(95, this);
    }

    @Override
    public void onClick(View view) {
        // Request codes pair each picker with its branch in onActivityResult: 1 city, 2 dates, 3
        // area, 4 price and star.
        switch (view.getId()) {
            case R.id.area_layout:
                if (city != null) {
                    Intent i = new Intent(this, SelectAreaActivity.class);
                    i.putExtra("cityId", city.getCityid());
                    i.putExtra("zoneId", String.valueOf(zone.getZoneid()));
                    startActivityForResult(i, 3);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.destination_layout:
                Intent i = new Intent(this, SelectCityActivity.class);
                i.putExtra("destination", countryListResult);
                i.putExtra("city", city);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;
            case R.id.select_btn:
                if (city != null) {
                    // Saving the city before launching means loadCity will pick it as the latest
                    // searched city the next time this screen opens.
                    dataProvider.saveSearchedCity(city);
                    HotelSearchActivity.launch(this, city, checkInDate, checkOutDate, startDate, zone.getZoneid(), starFilter, minPrice, maxPrice, rate, 0);
                }
                break;
            case R.id.star_layout:
                PriceStarActivity.startForResult(this, rate, 4);
                break;
            case R.id.time_layout:
                // Without dates the picker would get no range to show, so the time picker stays
                // closed until they are set.
                if (checkInDate != null) {
                    Intent intent = new Intent(this, SelectDateActivity.class);
                    intent.putExtra("sp_inday", checkInDate);
                    intent.putExtra("sp_outday", checkOutDate);
                    intent.putExtra("start_date", startDate);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker that returns without data leaves every field unchanged, and the base class is
        // called only when data is present.
        if (null != data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 0:
                    String inDate = data.getStringExtra("startDate");
                    // This local shadows the field, so the field is reached through
                    // this.checkOutDate in the comparison and assignments below.
                    String checkOutDate = data.getStringExtra("endDate");
                    Zone selZone = (Zone) data.getSerializableExtra("zone");
                    Rate selRate = (Rate) data.getSerializableExtra("rate");
                    starFilter = data.getStringExtra("star");
                    String price = data.getStringExtra("starprice");
                    if (StringUtils.isEmpty(price))
                        price = starText.getText().toString();

                    // When a rate came back and a price index is selected, the ranges are rebuilt
                    // from that rate and the index gives the min and max. The text before the
                    // first ';' is replaced by the range label and anything after it is kept, so
                    // "old;4 stars" becomes label + ";4 stars".
                    if (selRate != null && PriceEnum.selectedPriceIndex != -1) {
                        String[] arrays = price.split(";");
                        PriceEnum.resetPriceRanges();
                        PriceEnum.computePriceRanges(selRate);
                        minPrice = PriceEnum.values()[PriceEnum.selectedPriceIndex].getMinPrice();
                        maxPrice = PriceEnum.values()[PriceEnum.selectedPriceIndex].getMaxPrice();
                        if (arrays.length > 1) {
                            price = PriceEnum.values()[PriceEnum.selectedPriceIndex].getLabel() + ";" + arrays[1];
                        } else {
                            price = PriceEnum.values()[PriceEnum.selectedPriceIndex].getLabel();
                        }
                    }

                    starText.setText(price);
                    // Date labels and the day count are rebuilt only when either date actually
                    // changed.
                    if (!inDate.equals(checkInDate) || !this.checkOutDate.equals(checkOutDate)) {
                        this.checkInDate = inDate;
                        this.checkOutDate = checkOutDate;
                        try {
                            checkInText.setText(displayFormat.format(apiFormat.parse(checkInDate)));
                            departureText.setText(displayFormat.format(apiFormat.parse(this.checkOutDate)));
                            totalText.setText(DateUtils.daysBetween(apiFormat.parse(checkInDate),
                                    apiFormat.parse(this.checkOutDate))
                                    + getResources()
                                    .getString(R.string.hotel_Number_of_days));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (selZone != null && selZone.getZoneid() != zone.getZoneid()) {
                        zone = selZone;
                        areaText.setText(zone.getZone_name());
                    }
                    if (selRate != null) {
                        rate = selRate;
                    }
                    break;
                case 1:// 城市choose
                    City newCity = (City) data.getSerializableExtra("city");
                    // Switching to a different city id resets the area to all areas, since a zone
                    // belongs to the old city.
                    if (city != null && city.getCityid() != newCity.getCityid()) {
                        areaText.setText(getString(R.string.all_area));
                        zone = new Zone();
                        zone.setZone_name(getString(R.string.all_area));
                    }
                    // Default dates are recomputed only when the city moves into or out of
                    // countryIds. For example, going from a city outside the list to one inside it
                    // moves check-in from tomorrow to today, while a move between two cities
                    // outside the list keeps the chosen dates.
                    if (Arrays.binarySearch(countryIds, city.getCountryid()) >= 0
                            && Arrays.binarySearch(countryIds, newCity.getCountryid()) < 0) {
                        setDefaultDates(newCity);
                    } else if (Arrays.binarySearch(countryIds, city.getCountryid()) < 0
                            && Arrays.binarySearch(countryIds, newCity.getCountryid()) >= 0) {
                        setDefaultDates(newCity);
                    }
                    city = newCity;
                    if (city != null && !StringUtils.isEmpty(city.getCity_name())) {
                        destinationText.setText(city.getCity_name());
                    }
                    break;
                case 2:// 入住天数
                    // The picker returns dates in apiFormat's pattern; a string that fails to
                    // parse is only logged, and the labels keep their previous text.
                    checkInDate = data.getStringExtra("check-in");
                    this.checkOutDate = data.getStringExtra("check-out");
                    try {
                        checkInText.setText(displayFormat.format(apiFormat.parse(checkInDate)));
                        departureText.setText(displayFormat.format(apiFormat.parse(this.checkOutDate)));
                        totalText.setText(DateUtils.daysBetween(apiFormat.parse(checkInDate),
                                apiFormat.parse(this.checkOutDate))
                                + getResources()
                                .getString(R.string.hotel_Number_of_days));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    zone = (Zone) data.getSerializableExtra("zone");
                    areaText.setText(zone.getZone_name());
                    break;
                case 4:
                    String sprice = data.getStringExtra("starprice");
                    starText.setText(sprice);
                    starFilter = data.getStringExtra("star");
                    // Missing extras fall back to 0 for both price bounds.
                    minPrice = data.getIntExtra("minprice", 0);
                    maxPrice = data.getIntExtra("maxprice", 0);
                    break;
            }
        }
    }

    /**
     * 加载默认城市
     */
    private void loadCity() {
        // Falls back from the last searched city to a database lookup by hotelId, and finally to a
        // City built here, so city is never null after this method.
        city = dataProvider.getLatestSearchedCity();
        if (city == null) {
            city = dataProvider.getCityById(hotelId);
            if (city == null) {
                city = new City();
                city.setCityid(hotelId);
                city.setCity_name("Hongkong");
                city.setCountryid(70008);
            }
        }
        if (city != null && !StringUtils.isEmpty(city.getCity_name())) {
            destinationText.setText(city.getCity_name());
        }
    }

    private void setDefaultDates(City city) {
        // Cities whose country is in countryIds default to check-in today; all others default to
        // tomorrow. In both cases check-out is one day after check-in, and startDate equals
        // check-in.
        if (city != null && Arrays.binarySearch(countryIds, city.getCountryid()) >= 0) {
            Calendar calendar = Calendar.getInstance();
            checkInDate = apiFormat.format(calendar.getTime());
            startDate = apiFormat.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            checkOutDate = apiFormat.format(calendar.getTime());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            checkInDate = apiFormat.format(calendar.getTime());
            startDate = apiFormat.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            checkOutDate = apiFormat.format(calendar.getTime());
        }
        try {
            checkInText.setText(displayFormat.format(apiFormat.parse(checkInDate)));
            departureText.setText(displayFormat.format(apiFormat.parse(checkOutDate)));
            totalText.setText(DateUtils.daysBetween(apiFormat.parse(checkInDate),
                    apiFormat.parse(checkOutDate))
                    + getResources()
                    .getString(R.string.hotel_Number_of_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 falls back to the country list stored in dataProvider; what 1 carries the
            // list in obj. Any other value is ignored.
            switch (msg.what) {
                case 0:
                    countryListResult = dataProvider.getRecentCountryList();
                    break;
                case 1:// 请求服务器返回的国家城市列表
                    countryListResult = (GetHotelCountryListResult) msg.obj;
                    break;
            }
        }
    };
}
