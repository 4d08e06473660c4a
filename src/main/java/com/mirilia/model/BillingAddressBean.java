/*
 * Six address parts held as nullable strings and passed between screens as a Parcelable:
 * writeToParcel writes them in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.mirilia.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A card's billing address, edited by BillingAddressActivity and sent with the card. */
public class BillingAddressBean implements Parcelable {
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;

    /**
     * Empty bean; every field starts null until set.
     */
    public BillingAddressBean() {
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Read order must match writeToParcel exactly; a field added to one and not the other shifts
     * every later value.
     */
    protected BillingAddressBean(Parcel in) {
        line1 = in.readString();
        line2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null.
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        // 0: the bean holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; the system uses it to rebuild the bean, and arrays of it, from a
     * Parcel.
     */
    public static final Creator<BillingAddressBean> CREATOR = new Creator<BillingAddressBean>() {
        @Override
        public BillingAddressBean createFromParcel(Parcel in) {
            return new BillingAddressBean(in);
        }

        @Override
        public BillingAddressBean[] newArray(int size) {
            return new BillingAddressBean[size];
        }
    };
}
