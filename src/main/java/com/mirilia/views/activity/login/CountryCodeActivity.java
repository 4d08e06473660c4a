/*
 * Lists countries in a RecyclerView, with a letter side bar for fast scrolling, and returns the
 * tapped country to the caller as an activity result. Callers open it through start, which puts
 * the list in the intent under countryList and waits on the given request code. The chosen Country
 * comes back under country with RESULT_OK.
 */
package com.mirilia.views.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Country;
import com.mirilia.views.activity.login.view.SideBar;
import com.mirilia.views.adapters.login.CountryCodeAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeActivity extends Activity
    implements SideBar.OnLetterChangedListener, CountryCodeAdapter.OnCountrySelectedListener {

  private AppToolbar toolbar;
  private RecyclerView recyclerView;
  private HintSideBar sideBar;
  private LinearLayoutManager layoutManager;

  private List<Country> countries;
  private CountryCodeAdapter countryAdapter;

  /**
   * The list is cast to ArrayList so it can go into the intent as a Serializable. Passing any
   * other List type throws ClassCastException, and every Country in it must be serializable too.
   */
  public static void start(Activity activity, int requestCode, List<Country> countries) {
    Intent intent = new Intent(activity, CountryCodeActivity.class);
    intent.putExtra("countryList", (ArrayList<Country>) countries);
    activity.startActivityForResult(intent, requestCode);
    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_country_code);

    countries = (List<Country>) getIntent().getSerializableExtra("countryList");

    toolbar = (AppToolbar) findViewById(R.id.toolbar_login_country_code);
    toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
      @Override
      public void onBackClick() {
        CountryCodeActivity.this.finish();
      }

      @Override
      public void onRightClick() {

      }

      @Override
      public void onTitleClick() {

      }
    });
    recyclerView = (RecyclerView) findViewById(R.id.rc_login_ay_country_code);
    sideBar = (HintSideBar) findViewById(R.id.view_login_ay_hint_sidebar);
    sideBar.setListener(this);
    layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    countryAdapter = new CountryCodeAdapter(countries);
    countryAdapter.setOnCountrySelectedListener(this);
    recyclerView.setAdapter(countryAdapter);
  }

  @Override
  public void onLetterChanged(String newLetter) {
    // Only the first character of the letter is used. A position of -1 means no country matches,
    // and the list stays where it is; otherwise offset 0 puts the matching row at the top.
    int position = countryAdapter.getPositionForLetter(newLetter.charAt(0));
    if (position != -1) {
      layoutManager.scrollToPositionWithOffset(position, 0);
    }
  }

  @Override
  public void onLetterReleased() {
  }

  @Override public void onCountrySelected(Country country) {
    // Closing with the toolbar back sets no result, so the caller gets RESULT_CANCELED.
    setResult(Activity.RESULT_OK,new Intent().putExtra("country",country));
    finish();
  }
}
