/*
 * Shows the user's wallet for one selectable country, with its currency, balance and entry points
 * for withdrawing, managing cards and viewing transactions. On create it shows the last wallet
 * stored by DefaultPaymentStore, then fetches all wallets and supported countries from the server.
 * It also refetches whenever CardManager reports changed debit cards. applyWalletData reconciles
 * the selected country and wallet with each response, and refreshViews renders that pair. The
 * country picker, the forced address picker and the withdrawal screen report back through
 * onActivityResult. The selected wallet is written back to the store on destroy, and the debit
 * listener registered in onCreate is removed there.
 */
package com.mirilia.views.activity.wallet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.common.Country;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.DrawableUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.pay2.DefaultPaymentStore;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.gold.WithdrawActivity;
import com.mirilia.views.activity.pay.ReceiveMoneyBankCardActivity;
import com.mirilia.views.activity.shop.AddressSelectActivity;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.gold.EditBankCardWebActivity;
import com.mirilia.views.web.gold.TransactionsWebActivity;
import com.mirilia.webservice.shop.WalletWebService;

import java.util.List;

public class MyWalletActivity extends MangerActivity implements
		View.OnClickListener, RequestCallback, CardManager.DebitListener {

	private TitleBar toolbar;
	private LoadingDialog5 loadingHelper;

	// 当前钱包是第一次进入
	private WalletBean savedWallet;

	// 支持开通的国家
	private List<Country> countries;

	// 当前所选中的国家
	private Country selectedCountry;

	// 钱包情况
	private List<WalletBean> wallets;

	// 当前所选的钱包
	private WalletBean selectedWallet;

	private TextView openWalletText;
	private TextView currencyText;
	private TextView balanceText;
	private TextView withdrawalsText;

	private TextView cardsText;
	private TextView balanceDetailText;

	private WalletWebService walletRequest;
	/**
	 * Request codes: 101 tags the wallet web request, while 501 to 503 tell apart the screens
	 * whose results onActivityResult handles.
	 */
	private final int walletRequestCode = 101;

	private final int countryRequestCode = 501;
	private final int addressRequestCode = 502;
	private final int withdrawRequestCode = 503;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initViews();
		// Must be paired with removeDebitListener in onDestroy, since the manager holds this
		// activity as a listener.
		CardManager.getInstance().addDebitListener(this);
		if (NetworkUtils.isNetworkConnected(this)) {
			// 获取钱包，和国家列表
			loadWallets();
			CardManager.getInstance().pullWallets();
		} else {
			loadingHelper.showError(R.string.str_common_network_fail);
		}
	}

	private void initViews() {
		toolbar = new TitleBar(this, true);
		toolbar.setTitle(R.string.wallet);
		toolbar.titleText.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
		toolbar.titleLayout.setBackgroundColor(getResources().getColor(R.color.c_ff5155));
		toolbar.dividerLine.setVisibility(View.GONE);
		toolbar.setBackIcon(R.drawable.sl_back_left);
		
		toolbar.backButton.setBackgroundColor(getResources().getColor(R.color.c_ff5155));

		int dip = (int) ScreenUtils.dpToPx(this, 9.0F);
		Drawable down = DrawableUtils.loadDrawable(this, R.drawable.more_city_ico, dip, dip);
		toolbar.rightButton.setCompoundDrawables(null, null, down, null);
		toolbar.rightButton.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
		toolbar.rightButton.setPadding(10, 0, 18, 0);
		toolbar.rightButton.setBackgroundColor(getResources().getColor(R.color.c_ff5155));
		toolbar.setRightClickListener(this);

		loadingHelper = new LoadingDialog5(this);

		currencyText = (TextView) findViewById(R.id.tv_mywallet_corrency);

		openWalletText = (TextView) findViewById(R.id.tv_open_wallet);
		openWalletText.setOnClickListener(this);

		balanceText = (TextView) findViewById(R.id.tv_mywallet_balance);

		withdrawalsText = (TextView) findViewById(R.id.tv_mywallet_withdrawals);
		withdrawalsText.setOnClickListener(this);

		cardsText = (TextView) findViewById(R.id.tv_mywallet_cards);
		cardsText.setOnClickListener(this);

		balanceDetailText = (TextView) findViewById(R.id.tv_mywallet_balancedetail);
		balanceDetailText.setOnClickListener(this);

		savedWallet = DefaultPaymentStore.getDefaultWallet(this);
		if (savedWallet != null) {
			selectedWallet = savedWallet;
			// Renders the stored wallet immediately so the screen is not blank while the server
			// request runs; false keeps the address picker from opening.
			refreshViews(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (selectedWallet != null) {
			DefaultPaymentStore.saveDefaultWallet(this, selectedWallet);
		}
		CardManager.getInstance().removeDebitListener(this);
		super.onDestroy();
	}

	private void loadWallets() {
		if (walletRequest == null) {
			walletRequest = new WalletWebService(this);
		}
		walletRequest.getWalletAllInfo(walletRequestCode);
	}

	@Override
	public void onDebitsChanged() {
		loadWallets();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == countryRequestCode || requestCode == addressRequestCode) {
				// Both pickers return the chosen Country under "Selected". The matching wallet is
				// looked up by country name and may be null, which makes refreshViews show the
				// not-opened state.
				Country selectedCountry = (Country) data.getSerializableExtra("Selected");
				if (selectedCountry != null) {
					this.selectedCountry = selectedCountry;
					selectedWallet = findWallet(wallets, this.selectedCountry);
					refreshViews(false);
				}
			} else if (requestCode == withdrawRequestCode) {
				double withdrawal = data.getDoubleExtra("Withdrawal", 0);
				if (selectedWallet != null && withdrawal > 0) {
					// Adjusts the balance locally instead of refetching, e.g. 100.0 minus a
					// withdrawal of 30.5 shows 69.5. A missing or zero "Withdrawal" extra leaves
					// it unchanged.
					selectedWallet.setBalance(selectedWallet.getBalance() - withdrawal);
					refreshViews(false);
				}
			}
		} else {
			// The address picker is opened automatically only when the user has no wallet, so
			// cancelling it closes this screen as well. A cancelled country picker changes
			// nothing.
			if (requestCode == addressRequestCode) {
				finish();
			}
		}
	}

	@Override
	public void onStart(int reqCode) {
		// These callbacks do not check reqCode, so a result for any request routed here drives the
		// shared loading view.
		loadingHelper.clearError();
	}

	@Override
	public void onNetErro(int reqCode) {
		loadingHelper.showError(R.string.str_common_network_fail);
	}

	@Override
	public void onDataParseErro(int reqCode) {
		loadingHelper.showError(R.string.data_parse_erro);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccesful(int reqCode, ResponseData<?> result) {
		loadingHelper.hideError();
		if (reqCode == walletRequestCode) {
			WalletWebService.WalletInfo info = ((ResponseData<WalletWebService.WalletInfo>) result).getData();

			applyWalletData(info.getWallets(), info.getCountries());
		}
	}

	private void applyWalletData(List<WalletBean> wallets, List<Country> countries) {

		// Three cases follow: countries but no wallets forces a country choice, both present
		// selects a wallet, and no countries shows the empty error even if wallets were returned.
		if (!ValidationUtils.isEmpty(countries) && ValidationUtils.isEmpty(wallets)) {
			// 有开通国家,没有钱包
			this.countries = countries;
			if (savedWallet != null) {
				// May be null when the stored wallet's country is no longer offered; refreshViews
				// then opens the picker with no preselection.
				selectedCountry = findCountry(this.countries, savedWallet);
			} else {
				selectedCountry = this.countries.get(0);
			}
			this.selectedWallet = null;
			this.wallets = null;
			refreshViews(true);
		} else if (!ValidationUtils.isEmpty(countries) && !ValidationUtils.isEmpty(wallets)) {
			// 有开通国家,有钱包
			this.countries = countries;

			this.wallets = wallets;

			// With no country chosen yet, the wallet is chosen first and the country is derived
			// from it. Once a country is chosen, that choice wins and the wallet follows it.
			if (selectedCountry == null) {
				// Keep the previously selected wallet's country if the server still has it
				if (selectedWallet != null) {
					boolean find = false;
					for (WalletBean wallet : wallets) {
						// Keeps the same wallet country across refreshes, e.g. after
						// onDebitsChanged, but takes the fresh server object so the balance is
						// updated.
						if (wallet.getCountry().equals(selectedWallet.getCountry())) {
							selectedWallet = wallet;
							find = true;
							break;
						}
					}
					if (!find) {
						selectedWallet = wallets.get(0);
					}
				} else {
					selectedWallet = wallets.get(0);
				}
				selectedCountry = findCountry(this.countries, selectedWallet);
			} else if (selectedCountry != null) {
				selectedWallet = findWallet(this.wallets, selectedCountry);
			}

			refreshViews(false);
		} else {

			// 无开通国家
			this.countries = null;
			selectedCountry = null;
			selectedWallet = null;
			this.wallets = null;
			loadingHelper.showError(R.string.empty_date);
		}
	}

	/**
	 * Pass true only when there is no wallet and the user must pick a country. With a wallet
	 * present the flag has no effect.
	 */
	private void refreshViews(boolean addressSelect) {
		if (selectedWallet != null) {
			openWalletText.setVisibility(View.GONE);

			currencyText.setVisibility(View.VISIBLE);
			currencyText.setText(getString(R.string.account_balance) + " (" + selectedWallet.getCurrency() + ")");
			balanceText.setText(String.valueOf(selectedWallet.getBalance()));
			
			toolbar.setRightText(selectedWallet.getCountry());
		} else {
			if (addressSelect) {
				AddressSelectActivity.start(this, countries, selectedCountry, addressRequestCode);
			}
			openWalletText.setVisibility(View.VISIBLE);

			currencyText.setVisibility(View.GONE);
			balanceText.setText(R.string.wallet_not_opened);
		}

		// Runs after the wallet branch, so the selected country's name replaces the wallet's
		// country string in the title whenever a country is set.
		if (selectedCountry != null) {
			toolbar.setRightText(selectedCountry.getName());
		}
	}

	/**
	 * Matches the wallet's country string against the country's name, and returns null for an
	 * empty list or no match. findCountry below applies the same comparison in the other
	 * direction.
	 */
	private WalletBean findWallet(List<WalletBean> wallets, @NonNull Country selectedCountry) {
		if (!ValidationUtils.isEmpty(wallets)) {
			for (WalletBean wallet : wallets) {
				if (wallet.getCountry().equals(selectedCountry.getName())) {
					return wallet;
				}
			}
		}
		return null;
	}

	private Country findCountry(List<Country> countries, @NonNull WalletBean wallet) {
		if (!ValidationUtils.isEmpty(countries)) {
			for (Country country : countries) {
				if (wallet.getCountry().equals(country.getName())) {
					return country;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_right:
			if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
				ToastUtils.showToast(this, R.string.str_common_network_fail);
			} else {
				// The picker opens only after the server has returned countries; before that the
				// tap does nothing.
				if (!ValidationUtils.isEmpty(countries)) {
					// 打开国家列表
					AddressSelectActivity.start(this, countries, selectedCountry, countryRequestCode);
				}
			}
			break;

		case R.id.tv_open_wallet:
			if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
				ToastUtils.showToast(this, R.string.str_common_network_fail);
			} else {
				if (selectedCountry != null) {
					// Needs a selected country; it is null until the server answers with at least
					// one supported country.
					EditBankCardWebActivity.startActivity(MyWalletActivity.this, "", selectedCountry);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}
			}
			break;

		case R.id.tv_mywallet_withdrawals:
			// 提现，需要把钱包信息传过去
			if (selectedWallet != null) {
				// The withdrawal screen reports the amount back under withdrawRequestCode, which
				// onActivityResult subtracts from the shown balance.
				WithdrawActivity.start(this, withdrawRequestCode, selectedWallet);
			}
			break;

		case R.id.tv_mywallet_cards:
			if (selectedWallet != null) {
				ReceiveMoneyBankCardActivity.startWithWallet(this, selectedWallet);
			}
			break;

		case R.id.tv_mywallet_balancedetail:
			// Unlike the other actions, this one needs neither a selected wallet nor a network
			// check.
			TransactionsWebActivity.startActivity(this);
			break;
		}
	}

}
