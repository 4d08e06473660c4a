/*
 * Lists people, each given as a map of text fields, under a heading taken from the "peoType"
 * entry. Every other entry becomes one "key:  value" line, built at run time as a TextView inside
 * the row's info container, in the map's iteration order. getView reuses the inflated row through
 * its cached holder, clears the container, adds the lines, and then sets the container's height by
 * hand from the number of lines it added.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderPeopleAdapter extends BaseAdapter {
    private Activity activity;
    
    private List<Map<String, String>> peopleInfo;
    
    public OrderPeopleAdapter(Activity activity, List<Map<String, String>> peopleInfo) {
        this.activity = activity;
        this.peopleInfo = peopleInfo;
    }
    
    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return peopleInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return peopleInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderPeopleHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.order_people_item, null);
            holder = new OrderPeopleHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.order_peo_type);
            holder.infoContainer = (LinearLayout) convertView.findViewById(R.id.ll_peo_info);
            convertView.setTag(holder);
        } else {
            holder = (OrderPeopleHolder) convertView.getTag();
        }
        
        Map<String, String> peo = peopleInfo.get(position);
        if (peo != null) {
            // The else branch clears the text, so a recycled row does not keep the previous
            // person's type.
            if (peo.containsKey("peoType")){
                holder.typeView.setText(peo.get("peoType"));
            } else {
                holder.typeView.setText("");
            }
            
            // Clearing first stops the lines of the person this recycled row showed before from
            // piling up under the new ones.
            holder.infoContainer.removeAllViews();
            
            Iterator<Map.Entry<String, String>> iterator = peo.entrySet().iterator();
            // Both sizes are given in dp and converted to pixels, so the computed height follows
            // the screen density.
            int paddingtop = (int)ScreenUtils.dipToPx(activity, 2);
            int lineHeight = ScreenUtils.dipToPxInt(activity, 18);
            // the container is sized by hand: a base line plus one line for each info row
            int height = paddingtop*3 + lineHeight + 1;
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // The type entry is shown in the heading, so it is skipped here and adds nothing
                // to the height.
                if (!"peoType".equals(entry.getKey())) {
                    String value = entry.getValue();
                    // Values that StringUtils.isEmpty treats as empty are shown as the text
                    // "None".
                    if (StringUtils.isEmpty(value)) {
                        value = "None";
                    }
                    TextView infoView = new TextView(activity);
                    infoView.setPadding(0, paddingtop, 0, paddingtop);
                    infoView.setTextColor(activity.getResources().getColor(R.color.feed_text_color));
                    infoView.setTextSize(14);
                    infoView.setSingleLine(true);
                    infoView.setText(entry.getKey() + ":  " + value);
                    LogHelper.logInfo("ja_user_info_item", "adapter key:" + entry.getKey() + "value" + value);
                    holder.infoContainer.addView(infoView);
                    // Each line adds lineHeight plus 2 pixels. Example at a density of 1, where
                    // paddingtop is 2 and lineHeight is 18: the base is 2*3 + 18 + 1 = 25, and a
                    // person with a type and two other fields gets 25 + 20 + 20 = 65.
                    height = lineHeight + 2 + height;
                }
            }
            
            // The height is written into the container's existing layout params rather than into a
            // new params object.
            holder.infoContainer.getLayoutParams().height = height;
        }

        return convertView;
    }
    
    class OrderPeopleHolder {
        TextView                typeView;
        LinearLayout            infoContainer;
    }

}
