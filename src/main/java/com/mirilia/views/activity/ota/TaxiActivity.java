/*
 * Shows a hotel's name, address, a static map and its phone number, all taken from the
 * Serializable "hotel" extra. The map URL is built from the hotel's latitude and longitude and
 * loaded by the image loader. One click listener serves the back button, the map and the phone
 * number by switching on the view id. Tapping the map opens TagsLocationActivity with the
 * coordinates, and tapping the number opens the dialer. Without a hotel extra, only the back
 * button reacts.
 */
package com.mirilia.views.activity.ota;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.model.ota.Hotel;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.base.MangerActivity;

public class TaxiActivity extends MangerActivity {
	private ImageView mapImage;
	private Button backButton;
	private TextView hotelName, address, tvCall;
	private LinearLayout llCall;
	private Hotel hotel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_activity);
		// initViews must run first, because the hotel fields are written into the views it looks
		// up.
		initViews();
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		if (hotel != null) {
			hotelName.setText(hotel.getName());
			address.setText(hotel.getAddress());
			String latLng = hotel.getLat() + "," + hotel.getLng();
			// The static map is centred on the hotel with one marker at the same point, at zoom 13
			// and 240x180 pixels.
			StringBuffer buffer = new StringBuffer("http://ditu.google.cn/maps/api/staticmap?center=");
			buffer.append(latLng).append("&zoom=13&size=240x180&markers=size:mid|color:blue|label:A|");
			buffer.append(latLng).append("&key=YOUR_GOOGLE_MAPS_API_KEY").append("&language=en");
			ImageLoader.getInstance().displayImage(buffer.toString(), mapImage);
			if (!StringUtils.isEmpty(hotel.getTel())) {
				tvCall.setText(hotel.getTel());
				// The number view gets the listener only when a number exists, so the tv_call case
				// always has a hotel with a non-empty number.
				tvCall.setOnClickListener(clickListener);
			}else {
				tvCall.setText(getResources().getString(R.string.taxi_no_phone_number));
			}
			mapImage.setOnClickListener(clickListener);
		}
	}
	
	private void initViews() {
		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(clickListener);
		mapImage = (ImageView) findViewById(R.id.img_map);
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// The map is two fifths of the screen width tall, and 16:9 of that wide. A 1080-pixel
		// width gives a height of 432 and a width of 768.
		mapImage.getLayoutParams().height = screenWidth*2/5;
		mapImage.getLayoutParams().width = screenWidth*2/5*16/9;
		hotelName = (TextView) findViewById(R.id.tv_hotel_name);
		address = (TextView) findViewById(R.id.tv_address);
		llCall = (LinearLayout) findViewById(R.id.ll_call);
		tvCall = (TextView) findViewById(R.id.tv_call);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				TaxiActivity.this.finish();
				// Called right after finish, so the exit uses these animations instead of the
				// default ones.
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				break;
			case R.id.img_map:
				// The map screen opens only when the latitude is non-zero (coordinates present).
				if (hotel != null && hotel.getLat() != 0 ) {
					Intent mapIntent = new Intent(TaxiActivity.this,TagsLocationActivity.class);
					mapIntent.putExtra("latitude", hotel.getLat());
					mapIntent.putExtra("longitude", hotel.getLng());							
					TaxiActivity.this.startActivity(mapIntent);
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
				break;
			case R.id.tv_call:
				Uri number = Uri.parse("tel:" + hotel.getTel()); 
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent call = new Intent(Intent.ACTION_DIAL, number);
				startActivity(call);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			default:
				break;
			}				
		}
	};
}
