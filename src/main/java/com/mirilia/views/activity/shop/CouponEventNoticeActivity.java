/*
 * Shows the current user's locally stored type-25 notices as coupon event rows and marks them
 * read. `onCreate` gets the user id from the AddressBookDoc and opens a NoticeDao for it.
 * `loadNotices` then turns each notice's JSON note into a small string map. `setupViews` binds
 * those maps to CouponAdapter, or shows the error layout when there are none, and `syncNotices`
 * marks the notices read on a background thread. The order matters: `setupViews` relies on
 * `noticeList`, which `loadNotices` must fill first.
 */
package com.mirilia.views.activity.shop;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Notice;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.NoticeDao;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponEventNoticeActivity extends BaseImageLoadActivity {

    private TextView backButton;
    private TextView titleText;
    private ListView listView;
    private ImageView errorImage;
    private LinearLayout errorLayout;
    protected NoticeDao noticeProvider;
    /**
     * One map per displayed row, holding at most the keys "type", "money" and "time". It is filled
     * once in `loadNotices` and only read by CouponAdapter.
     */
    private ArrayList<Map<String, String>> noticeList;
    private AddressBookDoc addressBookDoc = null;

    private final String typeKey = "type";
    private final String moneyKey = "money";
    private final String timeKey = "time";
    /**
     * Month.day.year followed by 24-hour time. One instance is shared by all rows and is used only
     * on the UI thread inside getView.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy, HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_message_notice);
        listView = (ListView) findViewById(R.id.order_listview);
        backButton = (TextView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.mirilia_dollar_msg));
        errorLayout = (LinearLayout) findViewById(R.id.error);

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        // The notice store is scoped to the uid of the current account, so each user sees only
        // their own notices.
        noticeProvider = NoticeDao.getInstance(addressBookDoc.getCurrentUid(), this);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorImage.setBackgroundResource(R.drawable.vouerror);

        // `loadNotices` must run before `setupViews`, because `setupViews` decides between the
        // list and the error layout from `noticeList`.
        loadNotices();
        setupViews();
        syncNotices();
    }

    private void loadNotices() {
        noticeList = new ArrayList<Map<String, String>>();
        List<DBNotice> type25Notices = noticeProvider.getType25Notices();
        if (type25Notices != null && type25Notices.size() > 0) {
            Map<String, String> map;
            // A notice with an empty note is skipped entirely. A note that is not valid JSON
            // throws in the JSONObject constructor, so its map stays empty but is still added as a
            // row.
            for (int i = 0; i < type25Notices.size(); i++) {
                map = new HashMap<String, String>();
                Notice favoriteNotice = type25Notices.get(i).getNotice();
                String note = favoriteNotice.getNote();
                if (StringUtils.isEmpty(note)) {
                    continue;
                }
                JSONObject notices = null;
                try {
                    notices = new JSONObject(note);
                    // `hasValue` guards each key, so a missing "type" leaves no entry and the row
                    // later falls to the expiry text.
                    if (ProtocolParser.hasValue(notices,typeKey))
                        map.put(typeKey, notices.getString(typeKey));

                    if (ProtocolParser.hasValue(notices,moneyKey))
                        map.put(moneyKey, notices.getString(moneyKey));

                    // The change time is stored as a string and later parsed as seconds since the
                    // epoch. It is set only when the note parsed, so rows from bad JSON have no
                    // time.
                    map.put(timeKey, favoriteNotice.getChangeTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                noticeList.add(map);
            }
        }
    }

    private void setupViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });

        // With no usable notices, the error layout is shown and no adapter is set.
        if (ValidationUtils.isEmpty(noticeList)) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setAdapter(new CouponAdapter());
        }

    }

    private void syncNotices() {

        // Marking runs on a plain thread with no callback, so rows already on screen are not
        // refreshed afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (noticeProvider != null) {
                    noticeProvider.markType25Read();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Keeps the same slide-out transition that the back button on the title bar uses.
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return noticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder;
            // Standard view recycling: the holder is created once per inflated row and reused
            // through the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.coupon_event_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> eventMap = noticeList.get(position);
            // Only the exact type "collectcoupon" produces the success row. Any other type, or a
            // missing one, shows the expiry title and text.
            if (eventMap.containsKey(typeKey) && !StringUtils.isEmpty(eventMap.get(typeKey))
                    && "collectcoupon".equals(eventMap.get(typeKey))){
                holder.titleView.setText(getString(R.string.cupon_event_succ_title));
                // The money value is wrapped in a red font tag and parsed as HTML. For money "5",
                // the text reads info01, then a red 5, then info02, and a missing money value
                // gives an empty red span.
                holder.infoView.setText(Html.fromHtml(getString(R.string.cupon_event_succ_info01) + " <font color=\"#e75452\">" +
                        (eventMap.get(moneyKey) != null ? eventMap.get(moneyKey) : "") + "</font> " + getString(R.string.cupon_event_succ_info02)));
            }else{
                holder.titleView.setText(getString(R.string.cupon_event_expiry_title));
                holder.infoView.setText(getString(R.string.cupon_event_expiry_info));
            }

            try {
                // The stored time is in seconds, so it is multiplied by 1000 for Date's
                // milliseconds; "1500000000" becomes 1500000000000 ms. A missing or non-numeric
                // time makes Long.parseLong throw NumberFormatException, which hides the time
                // view.
                holder.timeView.setText(dateFormat.format(new Date(Long.parseLong(eventMap.get(timeKey)) * 1000)));
                holder.timeView.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.timeView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the three row views so recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView infoView;
        }

    }
}
