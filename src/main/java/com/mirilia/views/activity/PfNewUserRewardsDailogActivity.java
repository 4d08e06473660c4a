/*
 * Shows the coupons carried by a serialized MyNewCoupons extra as a dialog-style list with a
 * title. When that extra is missing, nothing is bound, including the close handlers. CouponAdapter
 * turns each UseCoupon into a row, reusing recycled rows through ViewHolder. Both the close button
 * and the background layout finish the activity.
 */
package com.mirilia.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.MyNewCoupons;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.views.activity.base.MangerActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PfNewUserRewardsDailogActivity extends MangerActivity {

    private ListView listView;

    private CouponAdapter adapter;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pf_new_user_rewards_dailog );

        Intent intent = getIntent();
        // The extra key must match the one the launching code uses; a missing or null extra leaves
        // the layout unbound.
        MyNewCoupons coupons = (MyNewCoupons) intent.getSerializableExtra( "MyNewCoupons" );
        if ( coupons != null ) {
            this.listView = (ListView) findViewById( R.id.activity_pf_new_usr_rewards_list );
            // The adapter keeps the application context, not the activity.
            adapter = new CouponAdapter( getApplication(), coupons.getCouponList() );
            this.listView.setAdapter( adapter );

            TextView titleView = (TextView) findViewById( R.id.activity_pf_new_usr_rewards_title );
            titleView.setText( coupons.getTitle() );

            View btn = findViewById( R.id.activity_pf_new_usr_rewards_close );
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    finish();
                }
            } );
            btn = findViewById( R.id.activity_pf_dialog_bg_lyt );
            btn.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    finish();
                }
            } );
        }
    }
    
    /**
     * Caches a row's five text views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView currencyView;
        TextView numView;
        TextView titleView;
        TextView ruleView;
        TextView expireView;
    }
    
    private static class CouponAdapter extends BaseAdapter {
        private Context context;
        private List<UseCoupon> coupons;
        
        /**
         * One formatter per adapter, producing month.day.year.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
        
        public CouponAdapter( Context context, List<UseCoupon> coupons ) {
            this.coupons = coupons;
            // A null list is replaced with an empty one only when a context is given; with a null
            // context the list is kept as passed.
            if ( context != null ) {
                this.context = context.getApplicationContext();
                if ( this.coupons == null ) {
                    this.coupons = new ArrayList<UseCoupon>();
                }
            }
        }

        @Override
        public int getCount() {
            return this.coupons.size();
        }

        @Override
        public Object getItem( int position ) {
            return this.coupons.get( position );
        }

        @Override
        public long getItemId( int position ) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // With no context nothing is inflated or bound, and convertView is returned as
            // received.
            if ( this.context != null ) {
                ViewHolder holder = null;
                if ( convertView == null ) {
                    holder = new ViewHolder();
                    // Inflated against parent without attaching, so the layout params come from
                    // the parent while the ListView attaches the row.
                    convertView = LayoutInflater.from( this.context ).inflate( R.layout.activity_pf_new_user_rewards_item, parent, false );
                    convertView.setTag( holder );

                    holder.currencyView = (TextView) convertView.findViewById( R.id.activity_pf_new_usr_rewards_money_type );
                    holder.numView = (TextView) convertView.findViewById( R.id.activity_pf_new_usr_rewards_num );
                    holder.titleView = (TextView) convertView.findViewById( R.id.activity_pf_new_usr_rewards_mirilia_dollar );
                    holder.ruleView =  (TextView) convertView.findViewById( R.id.activity_pf_new_usr_rewards_rule );
                    holder.expireView = (TextView) convertView.findViewById( R.id.activity_pf_new_usr_rewards_expire_time );
                    // Size adaptation runs only when a row is first inflated, not when it is
                    // reused.
                    AutoUtils.autoSize( convertView );
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                UseCoupon coupon = this.coupons.get( position );
                if ( coupon != null) {
                    holder.currencyView.setText( coupon.getCurrency() );
                    // The price is truncated to a whole number: 9.99 shows as 9.
                    holder.numView.setText( String.valueOf( (int)coupon.getPrice() ) );
                    holder.titleView.setText( coupon.getTitle() );
                    // A zero minimum spend shows the general-use text; otherwise the rule text
                    // gets the currency string followed directly by the minimum amount.
                    if ( coupon.getMin_use_price() == 0 ) {
                        holder.ruleView.setText( context.getString( R.string.coupon_use_items ) );
                    } else {
                        holder.ruleView.setText( context.getString( R.string.coupon_use_case2, coupon.getCurrency() + coupon.getMin_use_price() ) );
                    }
                    // getEtm is in seconds; multiplying by 1000L converts it to milliseconds as a
                    // long before building the Date.
                    holder.expireView.setText( String.format( context.getString( R.string.coupon_valid_until ), dateFormat.format( new Date( coupon.getEtm() * 1000L )  ) ) );  
                }
            }
            
            return convertView;
        }      
    }
}
