/*
 * Shows one selected value in a text view and, on tap, lets the user pick another from a wheel
 * dialog. The wheel lists each country's getPhoneCode() value in list order. Confirming stores the
 * picked value as selectedCountry, rebuilds phoneCode as "+" plus
 * CountryUtils.getCountryNameByCode for it, updates the text and calls the listener. Taps are
 * debounced through a static timestamp that every instance shares. Only the three-argument
 * constructor inflates the layout and fills the fields.
 */
package com.mirilia.views.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Country;
import com.mirilia.utils.CountryUtils;

import java.util.List;

import kankan.wheel.dialog.SingleWheelDialog;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class OtaCountryListView extends LinearLayout {
	private List<Country> countries;
	private Context context;
	private String[] countryNames;
	private CountrySelectedListener countrySelectedListener;
	private String selectedCountry;
	private String phoneCode;
	private TextView countryText;
	private LinearLayout countryLayout;
	/**
	 * Static, so a tap on any instance within 1000 ms of the last accepted tap on any other
	 * instance is ignored too.
	 */
	private static long lastClickTime = 0;

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	/**
	 * Inflates nothing and sets no fields; only the three-argument constructor builds the view.
	 */
	public OtaCountryListView(Context context) {
		super(context);
	}

	public OtaCountryListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public OtaCountryListView(final Context context,
			final List<Country> countries, String selectedCountry) {
		super(context);
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ota_countrylist, this, true);
		countryText = (TextView) findViewById(R.id.country_text);

		this.selectedCountry = selectedCountry;

		this.countries = countries;
		this.context = context;
		countryLayout = (LinearLayout) findViewById(R.id.country_layout);
		// One entry per country at the same index, so wheel item i matches countries.get(i); that
		// is what lets findCountryIndex choose the starting wheel item.
		countryNames = new String[countries.size()];

		for (int i = 0; i < countries.size(); i++) {
			countryNames[i] = countries.get(i).getPhoneCode();
		}

		countryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounce example: last accepted tap at 5000 ms, a tap at 5800 gives 800 and is
				// ignored, a tap at 6100 gives 1100 and opens the wheel.
				if (1000 < System.currentTimeMillis() - lastClickTime) {
					OtaCountryListView.this.showWheelDialog(null, null, 0,
							CountryUtils.findCountryIndex(countries,
									OtaCountryListView.this.selectedCountry));
					lastClickTime = System.currentTimeMillis();
				}
			}
		});

		// The text shows selectedCountry itself, while phoneCode is "+" followed by the lookup
		// result for it.
		phoneCode = "+"
				+ CountryUtils.getCountryNameByCode(countries, selectedCountry);
		countryText.setText(selectedCountry);
	}

	/**
	 * Re-sends the current selection to the listener without opening the dialog, recomputing the
	 * "+" value the same way the confirm handler does.
	 */
	public void notifyCountryChanged() {
		if (null != countrySelectedListener) {
			countrySelectedListener.onCountrySelected(
					"+" + CountryUtils.getCountryNameByCode(countries, selectedCountry),
					selectedCountry);
		}
	}

	/**
	 * Same debounce and starting index as the layout's click handler, for callers that open the
	 * wheel from code.
	 */
	public void showCountryWheel() {
		if (1000 < System.currentTimeMillis() - lastClickTime) {
			OtaCountryListView.this.showWheelDialog(null, null, 0,
					CountryUtils.findCountryIndex(countries,
							selectedCountry));
			lastClickTime = System.currentTimeMillis();
		}
	}

	/**
	 * Builds a new adapter and dialog on every call, and the pos argument only reaches
	 * WheelItemClickListener. The adapter starts with a single empty item and is filled with
	 * countryNames before the wheel is positioned.
	 */
	private void showWheelDialog(final SingleWheelDialog dialog,
			final ArrayWheelAdapter<String> adapter,
			int pos, int countryIndex) {
		final ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(context, new String[] { "" });
		wheelAdapter.setItemResource(R.layout.wheel_text_item);
		wheelAdapter.setItemTextResource(R.id.wheel_text);
		final SingleWheelDialog wheelDialog = new SingleWheelDialog(context);
		wheelDialog.wheel.setViewAdapter(wheelAdapter);
		wheelDialog.confirmButton.setOnClickListener(new WheelItemClickListener(
				pos, wheelDialog, wheelAdapter));
		wheelDialog.cancelButton.setOnClickListener(new WheelCancelListener(
				wheelDialog));

		wheelAdapter.setItems(countryNames);
		// Runs after setItems so that countryIndex is checked against the full list, not the
		// one-item placeholder.
		wheelDialog.wheel.setCurrentItem(countryIndex);
		wheelDialog.wheel.setCyclic(false);
		wheelDialog.show();
	}

	private class WheelItemClickListener implements View.OnClickListener {
		SingleWheelDialog dialog;
		int position;
		ArrayWheelAdapter<String> wheelAdapter;

		WheelItemClickListener(int pos, SingleWheelDialog dialog,
				ArrayWheelAdapter<String> wheelAdapter) {
			this.position = pos;
			this.dialog = dialog;
			this.wheelAdapter = wheelAdapter;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// The centered wheel item's text is a countryNames entry, and it becomes the new
			// selectedCountry.
			String phoneNumber = (String) wheelAdapter.getItemText(dialog.wheel.getCurrentItem());
			phoneCode = "+"
					+ CountryUtils.getCountryNameByCode(countries,
							phoneNumber);
			countryText.setText(phoneNumber);
			selectedCountry = phoneNumber;
			if (null != countrySelectedListener) {
				countrySelectedListener.onCountrySelected(phoneCode,
						countryText.getText().toString());
			}
		}
	}

	/**
	 * Cancel only dismisses, so selectedCountry, phoneCode and the text keep their previous
	 * values.
	 */
	private class WheelCancelListener implements View.OnClickListener {
		SingleWheelDialog dialog;

		WheelCancelListener(SingleWheelDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	public void setCountrySelectedListener(
			CountrySelectedListener countrySelectedListener) {
		this.countrySelectedListener = countrySelectedListener;
	}

	public interface CountrySelectedListener {
		public void onCountrySelected(String phoneCode, String selectedCountry);
	}
}
