package com.mirilia.utils;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mirilia.model.contacts.Country;
import com.mirilia.utils.device.RegionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The list of countries with their dialling codes, and look-ups in it.
 */
public class CountryUtils {

    private CountryUtils() {
        throw new AssertionError();
    }

    /**
     * Every region libphonenumber knows, as Country(ISO code, name in the device language,
     * dialling code without "+", no flag), sorted by name.
     */
    public static List<Country> loadCountries(Context context) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;
        List<Country> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry(locale);
            countries.add(new Country(region, name, String.valueOf(phoneUtil.getCountryCodeForRegion(region)), null));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getCountryName().compareToIgnoreCase(b.getCountryName());
            }
        });
        return countries;
    }

    /**
     * The name of the country the phone is used in (RegionDetector); the first country of the list
     * when that one is not in it.
     */
    public static String detectCountryFromSim(Context context, List<Country> countries) {
        String iso = RegionDetector.getInstance(context).getRegionCode();
        for (Country country : countries) {
            if (country.getCountryCode() != null && country.getCountryCode().equalsIgnoreCase(iso)) {
                return country.getCountryName();
            }
        }
        return countries.isEmpty() ? "" : countries.get(0).getCountryName();
    }

    /**
     * The name of the country with this dialling code ("+86" or "86"); "" when none has it.
     */
    public static String getCountryNameByCode(List<Country> countries, String code) {
        String digits = code == null ? "" : code.replace("+", "").trim();
        for (Country country : countries) {
            if (digits.equals(country.getPhoneCode())) {
                return country.getCountryName();
            }
        }
        return "";
    }

    /**
     * The position of the country given by name or dialling code; 0 when it is not in the list.
     */
    public static int findCountryIndex(List<Country> countries, String country) {
        String digits = country == null ? "" : country.replace("+", "").trim();
        for (int i = 0; i < countries.size(); i++) {
            Country c = countries.get(i);
            if (digits.equals(c.getPhoneCode()) || (country != null && country.equals(c.getCountryName()))) {
                return i;
            }
        }
        return 0;
    }
}
