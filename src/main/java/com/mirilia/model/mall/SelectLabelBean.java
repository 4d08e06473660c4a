/*
 * Carries one chosen spec value between screens as a Parcelable. writeToParcel writes title, name,
 * stock and position, the Parcel constructor reads them back in that same order, and CREATOR uses
 * that constructor to rebuild instances.
 */
package com.mirilia.model.mall;

import android.os.Parcel;
import android.os.Parcelable;

/** 商品规格值 */
public class SelectLabelBean implements Parcelable {
    private String title;
    private String name;
    private int stock;
    private int position;

    public SelectLabelBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; swapping two
        // writes of the same type would silently swap their values when read back.
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeInt(this.stock);
        dest.writeInt(this.position);
    }

    protected SelectLabelBean(Parcel in) {
        this.title = in.readString();
        this.name = in.readString();
        this.stock = in.readInt();
        this.position = in.readInt();
    }

    /**
     * CREATOR is the field Android looks up by name to rebuild this class from a Parcel, so it
     * must stay public, static and final.
     */
    public static final Creator<SelectLabelBean> CREATOR = new Creator<SelectLabelBean>() {
        @Override
        public SelectLabelBean createFromParcel(Parcel source) {
            return new SelectLabelBean(source);
        }

        @Override
        public SelectLabelBean[] newArray(int size) {
            return new SelectLabelBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
