/*
 * Shows search suggestions as rows whose look depends on their kind: each SearchKey's tag is used
 * as its view type and picks one of four layouts. Tag 7 rows hold a Business and show its name,
 * its address and up to three offer icons. Tags 1 to 6, 8 and 9 hold a String shown as one
 * ellipsized line. Because ListView recycles views per view type, a recycled view comes back with
 * a holder of the matching kind, so the holder can be cast by tag without checks. setKeys replaces
 * the data and redraws.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.SearchKey;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;

import java.util.List;

public class ShopSearchAdapter extends BaseAdapter {
    private Activity activity;
    private List<SearchKey> keys;

    public ShopSearchAdapter(Activity context, List<SearchKey> keys) {
        this.activity = context;
        this.keys = keys;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type, so every tag that getItemViewType returns must
        // lie between 0 and 9.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position).getTag();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder = null;
        int viewType = getItemViewType(position);

        if (convertView == null) {
            switch (viewType) {
                // Tag 1 uses the group layout. Tags 2 to 5 and 8 share the address layout, and
                // tags 6 and 9 share the dishes layout.
                case 1:
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_group, null);
                    holder = new SearchItemHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 2:
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_address, null);
                    holder = new SearchItemHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 3:
                    holder = new SearchItemHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_address, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 4:
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_address, null);
                    holder = new SearchItemHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 5:
                    holder = new SearchItemHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_address, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 6:
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_dishes, null);
                    holder = new SearchItemHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 7:
                    // Only tag 7 builds a ShopItemHolder, the subclass that adds the address and
                    // the three icon views. It is stored as the base holder so the shared name
                    // setup below also applies to it.
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_shop, null);
                    ShopItemHolder shopHolder = new ShopItemHolder();
                    shopHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    shopHolder.addressView = (TextView)convertView.findViewById(R.id.tv_address);
                    shopHolder.addressView.setMaxLines(1);
                    shopHolder.addressView.setEllipsize(TextUtils.TruncateAt.END);
                    shopHolder.moneyIcon = (ImageView) convertView.findViewById(R.id.img_c);
                    shopHolder.shanhuiIcon = (ImageView) convertView.findViewById(R.id.img_q);
                    shopHolder.grouponIcon = (ImageView) convertView.findViewById(R.id.img_s);
                    holder = shopHolder;
                    break;
                case 8:
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_address, null);
                    holder = new SearchItemHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
                case 9:
                    convertView = activity.getLayoutInflater().inflate(R.layout.shopsearch_item_dishes, null);
                    holder = new SearchItemHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    break;
            }
            // Set once at inflation, since recycled views keep these settings.
            holder.nameView.setMaxLines(1);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            convertView.setTag(holder);
        }
        else {
            holder = (SearchItemHolder) convertView.getTag();
        }

        SearchKey key = keys.get(position);

        // Every tag except 7 needs getT to return a String, which is cast directly into the name
        // view.
        switch (viewType) {
            case 1:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 2:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 3:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 4:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 5:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 6:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 7:{
                ShopItemHolder shopHolder = (ShopItemHolder)holder;
                // For tag 7, getT must return a Business.
                Business business = (Business)key.getT();
                if (business != null) {
                    shopHolder.nameView.setText(business.getName());
                    shopHolder.addressView.setText(business.getLocation());
                    // countTicket counts the offers that take space next to the name: one for a
                    // non-empty shanhui list, plus one for each groupon or money ticket. So two
                    // groupon tickets count as two even though only one icon shows.
                    int countTicket = 0;
                    if (!ValidationUtils.isEmpty(business.getShanHuiList())) {
                    	countTicket ++;
                    	shopHolder.shanhuiIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                    	shopHolder.shanhuiIcon.setVisibility(View.GONE);
                    }

                    List<BusinessTicket> ticketList = business.getTicketList();
                    // Both ticket icons are hidden before the loop so a recycled row shows icons
                    // only for this business's tickets.
                    shopHolder.moneyIcon.setVisibility(View.GONE);
                    shopHolder.grouponIcon.setVisibility(View.GONE);
                    if (!ValidationUtils.isEmpty(ticketList)) {
	                    for (int i = 0; i < ticketList.size(); i++) {
	                    	BusinessTicket ticket = ticketList.get(i);
	                    	String type = ticket.getType();
	                    	// Tickets of any other type are skipped and add nothing to the count.
	                    	if (!StringUtils.isEmpty(type) && "groupon".equals(type)) {
	                    		countTicket ++;
	                    		shopHolder.grouponIcon.setVisibility(View.VISIBLE);
	                    	}
	                    	else if (!StringUtils.isEmpty(type) && "money".equals(type)) {
	                    		countTicket ++;
	                    		shopHolder.moneyIcon.setVisibility(View.VISIBLE);
	                    	}
	                    }
                    }
                    else {
                    	shopHolder.moneyIcon.setVisibility(View.GONE);
                		shopHolder.grouponIcon.setVisibility(View.GONE);
                    }

                    // leave room for the visible ticket icons
                    int screenWidth = ScreenUtils.getScreenWidth(activity);
                    // The name's maximum width is the screen width minus 28dp per counted offer
                    // and another 40dp. With a shanhui list and one money ticket the count is 2,
                    // so 96dp is held back: 192 px at density 2, leaving 888 px on a 1080 px
                    // screen.
                    int pxWidth = (int) ScreenUtils.dipToPx(activity, countTicket * 28 + 40);
                	shopHolder.nameView.setMaxWidth(screenWidth - pxWidth);
                }

                break;
            }
            case 8:{
                holder.nameView.setText((String)key.getT());
                break;
            }
            case 9:{
                holder.nameView.setText((String)key.getT());
                break;
            }
        }
        return convertView;
    }
    
    public void setKeys(List<SearchKey> keys) {
        // The list is kept by reference and getKeys returns that same object, so changes made
        // through either one show on the next redraw.
        this.keys = keys;
        this.notifyDataSetChanged();
    }
    
    public List<SearchKey> getKeys() {
    	return this.keys;
    }
    
    /**
     * Adds the address line and the three offer icons that only tag 7 rows use.
     */
    static class ShopItemHolder extends SearchItemHolder {
    	TextView addressView;
    	ImageView moneyIcon;
        ImageView shanhuiIcon;
        ImageView grouponIcon;
    }
    /**
     * Base holder for every row, kept as the view tag.
     */
    static class SearchItemHolder {
    	public TextView nameView;
	}
}
