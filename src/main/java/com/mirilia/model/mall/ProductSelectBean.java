/*
 * Holds a title and a list of SelectLabelBean entries and carries them between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: title first, list second.
 */
package com.mirilia.model.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductSelectBean implements Parcelable{

    private String title;
    private List<SelectLabelBean> selectBeans;


    public ProductSelectBean() {
    }

    public ProductSelectBean(String title, List<SelectLabelBean> selectBeans) {
        this.title = title;
        this.selectBeans = selectBeans;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SelectLabelBean> getSelectBeans() {
        return selectBeans;
    }

    public void setSelectBeans(List<SelectLabelBean> selectBeans) {
        this.selectBeans = selectBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // A null list is written as a length marker that createTypedArrayList turns back into
        // null, so null survives the round trip.
        dest.writeTypedList(this.selectBeans);
    }

    protected ProductSelectBean(Parcel in) {
        this.title = in.readString();
        // Reading each element needs SelectLabelBean.CREATOR, so SelectLabelBean must stay
        // Parcelable and read its fields in the order it writes them.
        this.selectBeans = in.createTypedArrayList(SelectLabelBean.CREATOR);
    }

    public static final Creator<ProductSelectBean> CREATOR = new Creator<ProductSelectBean>() {
        @Override
        public ProductSelectBean createFromParcel(Parcel source) {
            return new ProductSelectBean(source);
        }

        @Override
        public ProductSelectBean[] newArray(int size) {
            return new ProductSelectBean[size];
        }
    };
}
