/*
 * Shows a list of countries, each row with the country name and its phone code, and passes a
 * tapped row's Country to a single registered listener. The list given to the constructor is read
 * by position during binding, on each tap and in the letter lookup, so all three see the same
 * list. The listener is optional, and a tap with none set is ignored.
 */
package com.mirilia.views.adapters.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Country;
import com.mirilia.utils.text.StringUtils;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CountryCodeAdapter.class.getSimpleName();

    private Context context;
    private OnCountrySelectedListener listener;
    private List<Country> countries;

    public CountryCodeAdapter(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_login_country_code, parent, false);
        return new CountryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
        countryViewHolder.nameView.setText("" + countries.get(position).getCountryName());
        // The code is prefixed with a plus sign, so a phone code of 44 shows as +44.
        countryViewHolder.codeView.setText("+" + countries.get(position).getPhoneCode());
        // The handler keeps the position it was bound with and looks up the country in the list
        // only when tapped.
        countryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCountrySelected(countries.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built with null.
        return countries != null && countries.size() > 0 ?
                countries.size() : 0;
    }

    // Index of the first country whose name starts with the given letter, or -1.
    public int getPositionForLetter(char alphabet) {
        for (int i = 0; i < countries.size(); i++) {
            if (StringUtils.getFirstLetter(countries.get(i).getCountryName()) == alphabet){
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces any earlier listener; the click handlers read this field when tapped, so the change
     * also reaches rows that are already bound.
     */
    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView codeView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_login_ad_country_name);
            codeView = (TextView) itemView.findViewById(R.id.tv_login_ad_country_code);
        }

    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

}
