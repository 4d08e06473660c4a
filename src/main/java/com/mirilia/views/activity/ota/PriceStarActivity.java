/*
 * Lets the user pick a hotel price band and star levels, then hands both back to the calling
 * activity as intent extras. On creation the nested PriceEnum bands are reset to their base
 * values, scaled by the exchange rate from the "rate" extra, and written as labels onto the price
 * radio buttons. The previous choice is then restored from PriceEnum's static fields. The confirm
 * handler rewrites those same static fields, so a selection carries over into the next launch of
 * this screen. onCheckedChanged keeps star1Button and the star check boxes mutually exclusive.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.Rate;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;

import java.util.ArrayList;

/**
 * 价格星级
 */
public class PriceStarActivity extends MangerActivity implements
		CompoundButton.OnCheckedChangeListener {

	/** 返回按钮 **/
	private TextView backButton;

	/** 确认按钮 **/
	private Button confirmButton;

	/** 价位Group **/
	private RadioGroup priceGroup;

	/** 二星级 **/
	private CheckBox star2Box;

	/** 三星级 **/
	private CheckBox star3Box;

	/** 四星级 **/
	private CheckBox star4Box;

	/** 五星级 **/
	private CheckBox star5Box;

	/** 星级Group **/
	private LinearLayout starGroupLayout;

	/** 一星级 **/
	private RadioButton star1Button;

	/** 价位1 **/
	private RadioButton price1Button;
	/** 价位2 **/
	private RadioButton price2Button;
	/** 价位3 **/
	private RadioButton price3Button;
	/** 价位4 **/
	private RadioButton price4Button;
	/** 价位5 **/
	private RadioButton price5Button;
	/** 价位6 **/
	private RadioButton price6Button;

	/** 选中星级 **/
	private String selectedStarNames;

	/** 选中价位 **/
	private String selectedPriceText;

	/** 当时城市的币种信息 **/
	private Rate rate;

	/**
	 * 跳转到当前界面
	 * 
	 * @param context
	 * @param rate
	 */
	public static void start(Activity context, Rate rate) {
		// Plain launch with no request code, so the result set on confirm is not delivered back to
		// this caller.
		Intent intent = new Intent(context, PriceStarActivity.class);
		intent.putExtra("rate", rate);

		context.startActivity(intent);
	}

	/**
	 * 跳转到当前界面(带参)
	 * 
	 * @param context
	 * @param rate
	 * @param requestCode
	 */
	public static void startForResult(Activity context, Rate rate,
			int requestCode) {
		// Used when the caller needs the chosen stars and price back in onActivityResult under
		// requestCode; the rate travels as a Serializable extra that onCreate reads back.
		Intent intent = new Intent(context, PriceStarActivity.class);
		intent.putExtra("rate", rate);

		context.startActivityForResult(intent, requestCode);
		// Applies the slide-in animation only on this path; start keeps the default transition.
		context.overridePendingTransition( R.anim.push_left_in, R.anim.push_not_move);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_star);

		initViews();

		// Read after initViews; this rate drives every price label shown below.
		rate = (Rate) (getIntent().getSerializableExtra("rate"));

		// The enum constants keep their ranges between launches, so they are reset to base values
		// first. Without this, a second launch would scale numbers that are already scaled: at
		// rate 0.5, 370 would become 180 and then 90.
		PriceEnum.resetPriceRanges();
		PriceEnum.computePriceRanges(rate);
		// Must run after computePriceRanges because it copies the freshly built labels onto the
		// buttons.
		restoreSelection();
	}

	/**
	 * 恢复以前的选择
	 */
	private void restoreSelection() {
		// Child 0 of priceGroup is skipped, so PRICE1 to PRICE5 label children 1 to 5, the same
		// offset that selectedPriceIndex uses.
		int len = PriceEnum.values().length;
		PriceEnum[] pes = PriceEnum.values();
		for(int i = 0 ; i < len; i++){
			 ((RadioButton)priceGroup.getChildAt(i+1)).setText(pes[i].getLabel());	
		}
		
		// selectedPriceIndex is -1 when no band was chosen, which checks child 0; index 2 (PRICE3)
		// checks child 3.
		int checkIndex = PriceEnum.selectedPriceIndex;
		((RadioButton) priceGroup.getChildAt(checkIndex + 1)).setChecked(true);
		
		
		// Expects selectedStars to be non-null, filled by resetStarFilter or an earlier confirm.
		// Values 1 to 4 index the check boxes inside starGroupLayout, and 0 selects the radio
		// button at child 0.
		int starSize = PriceEnum.selectedStars.size();
		for(int i = 0; i < starSize; i++){
			int star = PriceEnum.selectedStars.get(i);
			if(star > 0){
				((CheckBox)starGroupLayout.getChildAt(star)).setChecked(true);;
			}else{
				((RadioButton)starGroupLayout.getChildAt(star)).setChecked(true);;
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		/** 返回按钮 **/
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		starGroupLayout = (LinearLayout) findViewById(R.id.star_group);

		/** 确认按钮 **/
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This intent is only the payload handed to setResult; its target class does not
				// decide where the result goes.
				Intent data = new Intent(PriceStarActivity.this,
						HotelMainActivity.class);
				String starText = "";
				selectedStarNames = "";
				selectedPriceText = "";
				// The static star list is rebuilt from scratch so that restoreSelection on the
				// next launch sees exactly this choice.
				PriceEnum.selectedStars = new ArrayList<Integer>();

				// star1Button excludes the boxes (see onCheckedChanged), so it alone yields star
				// code "0" and stored index 0.
				if (star1Button.isChecked()) {
					starText = "0";
					data.putExtra("star", starText);
					PriceEnum.selectedStars.add(0);
				} else {

					// Each checked box appends its codes, joined by commas: box 2 gives 25, 3
					// gives 30,35, 4 gives 40,45 and 5 gives 50,55. With boxes 3 and 5 checked,
					// starText is "30,35,50,55", selectedStarNames is the two box texts joined by
					// a comma, and selectedStars is [2, 4].
					if (star2Box.isChecked()) {
						selectedStarNames = star2Box.getText().toString();
						starText = "25";
						PriceEnum.selectedStars.add(1);
					}
					if (star3Box.isChecked()) {
						selectedStarNames += StringUtils.isEmpty((CharSequence) selectedStarNames) ? star3Box
								.getText().toString() : "," + star3Box.getText();
						if (!StringUtils.isEmpty((CharSequence) starText)) {
							starText += ",";
						}
						starText += "30,35";
						PriceEnum.selectedStars.add(2);
					}
					if (star4Box.isChecked()) {
						selectedStarNames += StringUtils.isEmpty((CharSequence) selectedStarNames) ? star4Box
								.getText().toString() : "," + star4Box.getText();
						if (!StringUtils.isEmpty((CharSequence) starText)) {
							starText += ",";
						}
						starText += "40,45";
						PriceEnum.selectedStars.add(3);
					}
					if (star5Box.isChecked()) {
						selectedStarNames += StringUtils.isEmpty((CharSequence) selectedStarNames) ? star5Box
								.getText().toString() : "," + star5Box.getText();
						if (!StringUtils.isEmpty((CharSequence) starText)) {
							starText += ",";
						}
						starText += "50,55";
						PriceEnum.selectedStars.add(4);
					}

					data.putExtra("star", starText);
				}

				// Maps the checked button to the index saved for restoreSelection and to the band
				// whose scaled limits are returned; price_1 means no band and index -1.
				int checkedID = priceGroup.getCheckedRadioButtonId();
				PriceEnum priceEnum = null;
				switch (checkedID) {
				case R.id.price_1:
					PriceEnum.selectedPriceIndex = -1;
					priceEnum = null;
					break;
				case R.id.price_2:
					PriceEnum.selectedPriceIndex = 0;
					priceEnum = PriceEnum.PRICE1;
					break;
				case R.id.price_3:
					PriceEnum.selectedPriceIndex = 1;
					priceEnum = PriceEnum.PRICE2;
					break;
				case R.id.price_4:
					PriceEnum.selectedPriceIndex = 2;
					priceEnum = PriceEnum.PRICE3;
					break;
				case R.id.price_5:
					PriceEnum.selectedPriceIndex = 3;
					priceEnum = PriceEnum.PRICE4;
					break;
				case R.id.price_6:
					PriceEnum.selectedPriceIndex = 4;
					priceEnum = PriceEnum.PRICE5;
					break;

				default:
					break;
				}

				RadioButton priceButton = (RadioButton) findViewById(checkedID);

				// selectedPriceText stays empty for price_1, so the summary below treats the price
				// as unset.
				if (checkedID != R.id.price_1) {
					selectedPriceText = priceButton.getText().toString();
				}

				// 星级价位Str
				String starPrice;

				// Builds the summary text. With neither part set it is the no_limit string; with
				// both set it is the price, a semicolon, then the stars; with one set it is just
				// that part, since the other is empty.
				if (StringUtils.isEmpty((CharSequence) selectedStarNames)
						&& StringUtils.isEmpty((CharSequence) selectedPriceText)) {
					starPrice = getString(R.string.no_limit);
				} else if (!StringUtils.isEmpty((CharSequence) selectedStarNames)
						&& !StringUtils.isEmpty((CharSequence) selectedPriceText)) {
					starPrice = selectedPriceText + ";" + selectedStarNames;
				} else {
					starPrice = selectedPriceText + selectedStarNames;
				}
				data.putExtra("starprice", starPrice);
				// 0 for both limits signals no price filter. PRICE5 itself also returns maxprice
				// 0, meaning open-ended above its minimum.
				if (priceEnum == null) {
					data.putExtra("minprice", 0);
					data.putExtra("maxprice", 0);
				} else {
					data.putExtra("minprice", priceEnum.getMinPrice());
					data.putExtra("maxprice", priceEnum.getMaxPrice());
				}
				/* 回传选中的价位与星级数据 */
				setResult(RESULT_OK, data);
				finish();
			}
		});

		priceGroup = (RadioGroup) findViewById(R.id.price_group);
		star2Box = (CheckBox) findViewById(R.id.star_2);
		star2Box.setOnCheckedChangeListener(this);
		star3Box = (CheckBox) findViewById(R.id.star_3);
		star3Box.setOnCheckedChangeListener(this);
		star4Box = (CheckBox) findViewById(R.id.star_4);
		star4Box.setOnCheckedChangeListener(this);
		star5Box = (CheckBox) findViewById(R.id.star_5);
		star5Box.setOnCheckedChangeListener(this);
		star1Button = (RadioButton) findViewById(R.id.star_1);
		star1Button.setOnCheckedChangeListener(this);
		price1Button = (RadioButton) findViewById(R.id.price_1);
		price2Button = (RadioButton) findViewById(R.id.price_2);
		price3Button = (RadioButton) findViewById(R.id.price_3);
		price4Button = (RadioButton) findViewById(R.id.price_4);
		price5Button = (RadioButton) findViewById(R.id.price_5);
		price6Button = (RadioButton) findViewById(R.id.price_6);

		priceGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) PriceStarActivity.this
								.findViewById(radioButtonId);
						selectedPriceText = rb.getText().toString();
					}
				});

	}

	/**
	 * 星级选择监听
	 * 
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		// Keeps the star choice in one of two states: star1Button alone, or one or more boxes.
		// Checking star1Button clears every box. Changing any box unchecks star1Button while some
		// box is still checked, and re-checks it once the last box is cleared.
		switch (buttonView.getId()) {
		case R.id.star_1:
			if (star1Button.isChecked()) {

				star2Box.setChecked(false);
				star3Box.setChecked(false);
				star4Box.setChecked(false);
				star5Box.setChecked(false);
			}
			break;
		case R.id.star_2:
			// The same rule repeats for each box. The setChecked calls re-enter this listener, but
			// the states they produce already satisfy the rule, so nothing changes on the second
			// pass.
			if (star2Box.isChecked() || star3Box.isChecked()
					|| star4Box.isChecked() || star5Box.isChecked()) {
				if (star1Button.isChecked()) {
					star1Button.setChecked(false);
				}

			} else {
				star1Button.setChecked(true);
			}
			break;
		case R.id.star_3:
			if (star2Box.isChecked() || star3Box.isChecked()
					|| star4Box.isChecked() || star5Box.isChecked()) {
				if (star1Button.isChecked()) {
					star1Button.setChecked(false);
				}

			} else {
				star1Button.setChecked(true);
			}

			break;
		case R.id.star_4:
			if (star2Box.isChecked() || star3Box.isChecked()
					|| star4Box.isChecked() || star5Box.isChecked()) {
				if (star1Button.isChecked()) {
					star1Button.setChecked(false);
				}

			} else {
				star1Button.setChecked(true);
			}

			break;
		case R.id.star_5:
			if (star2Box.isChecked() || star3Box.isChecked()
					|| star4Box.isChecked() || star5Box.isChecked()) {
				if (star1Button.isChecked()) {
					star1Button.setChecked(false);
				}

			} else {
				star1Button.setChecked(true);
			}

			break;
		default:

			break;
		}
	}

	/**
	 * 价位枚举
	 */
	public enum PriceEnum {
		/** 1 */
		PRICE1(0, 370),
		/** 2 */
		PRICE2(371, 740),
		/** 3 */
		PRICE3(741, 1100),
		/** 4 */
		PRICE4(1101, 1400),
		/** 5 */
		PRICE5(1400, 0);

		/**
		 * Each constant holds a price band in base currency; PRICE5 has max 0, which marks the
		 * open top band. The constants are singletons, so the setters change them for the whole
		 * process. selectedPriceIndex and selectedStars are static state shared between launches
		 * of the activity.
		 */
		private PriceEnum(int minPrice, int maxPrice) {
			this.minPrice = minPrice;
			this.maxPrice = maxPrice;
		}

		private int minPrice;
		private int maxPrice;
		private String label;

		/** 选中价位的索引值 ，如果没有选择价位则为-1 **/
		public static int selectedPriceIndex = -1;

		/** 选中的星级 **/
		public static ArrayList<Integer> selectedStars;

		/**
		 * 重置星级过滤选中的星级
		 */
		public static void resetStarFilter() {
			// Sets the star choice back to the single entry 0, which restoreSelection turns into
			// checking the radio button at child 0.
			selectedStars = new ArrayList<Integer>();
			selectedStars.add(0);
		}

		public int getMinPrice() {
			return minPrice;
		}

		public void setMinPrice(int minPrice) {
			this.minPrice = minPrice;
		}

		public int getMaxPrice() {
			return maxPrice;
		}

		public void setMaxPrice(int maxPrice) {
			this.maxPrice = maxPrice;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * 根据城市的汇率 计算出当前城市的价格区间值
		 * 
		 * @param rate
		 */
		public static void computePriceRanges(Rate rate) {
			// Float.parseFloat throws NumberFormatException if the rate string is not a number.
			float ra = Float.parseFloat(rate.getRate());
			PriceEnum[] pes = PriceEnum.values();
			int len = PriceEnum.values().length;

			for (int i = 0; i < len; i++) {
				// Only the first band scales its own minimum, truncated to tens. Later minimums
				// come from the previous band's already scaled maximum, so the bands stay
				// contiguous.
				if (i == 0) {
					int mina = pes[i].getMinPrice();
					mina = (int) (mina * ra);
					mina = mina / 10 * 10;
					pes[i].setMinPrice(mina);
				} else if (i == len - 1) {
					pes[i].setMinPrice(pes[i - 1].getMaxPrice());
				} else {
					pes[i].setMinPrice(pes[i - 1].getMaxPrice() + 1);
				}

				// At rate 0.5: PRICE1's max 370 becomes 185, then 180, giving 0-180. PRICE2 runs
				// 181-370, PRICE3 371-550 and PRICE4 551-700. PRICE5 starts at 700 with max 0 *
				// 0.5 = 0, so it is labelled 700+.
				int max = pes[i].getMaxPrice();
				max = (int) (max * ra);

				int mod = 10;

				// Values of 10 or less are kept rather than truncated, so a small positive maximum
				// does not drop to 0 and turn its band into an open-ended one.
				if (max > mod) {
					max = max / mod * mod;
				}

				pes[i].setMaxPrice(max);

				String label;
				// A maximum of 0 marks the open top band; the label is the currency symbol and the
				// minimum, followed by either "-max" or "+".
				if (max > 0) {
					label = rate.getSymbols() + pes[i].getMinPrice() + "-"
							+ pes[i].getMaxPrice();
				} else {
					label = rate.getSymbols() + pes[i].getMinPrice() + "+";
				}
				pes[i].setLabel(label);
			}
		}

		/**
		 * 重置价位的价格区间值
		 */
		public static void resetPriceRanges() {
			// Must mirror the constructor arguments; onCreate calls this before computePriceRanges
			// so that scaling always starts from base values.
			PRICE1.setMinPrice(0);
			PRICE1.setMaxPrice(370);
			PRICE2.setMinPrice(371);
			PRICE2.setMaxPrice(740);
			PRICE3.setMinPrice(741);
			PRICE3.setMaxPrice(1100);
			PRICE4.setMinPrice(1101);
			PRICE4.setMaxPrice(1400);
			PRICE5.setMinPrice(1400);
			PRICE5.setMaxPrice(0);
		}
	}
}
