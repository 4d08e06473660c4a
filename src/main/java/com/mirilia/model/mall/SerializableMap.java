/*
 * Packs a map from spec name to chosen SelectLabelBean into a Parcel and back, keeping entry
 * order. writeToParcel writes a count, then a key and a value for each entry, and the Parcel
 * constructor reads the same layout into a LinkedHashMap.
 */
package com.mirilia.model.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/** 规格选择（规格名 -> 所选标签），可放进 Bundle 在选择页与详情页之间传递 */
public class SerializableMap implements Parcelable {

    private Map<String, SelectLabelBean> map;

    public SerializableMap() {
    }

    protected SerializableMap(Parcel in) {
        int size = in.readInt();
        // A count of -1 marks a null map, so the map is left null rather than built empty; an
        // empty map writes 0 and reads back as an empty LinkedHashMap.
        if (size >= 0) {
            map = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                // Passing SelectLabelBean's class loader lets readParcelable find that class's
                // CREATOR.
                map.put(key, (SelectLabelBean) in.readParcelable(SelectLabelBean.class.getClassLoader()));
            }
        }
    }

    public Map<String, SelectLabelBean> getMap() {
        return map;
    }

    public void setMap(Map<String, SelectLabelBean> map) {
        this.map = map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, SelectLabelBean> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SerializableMap> CREATOR = new Creator<SerializableMap>() {
        @Override
        public SerializableMap createFromParcel(Parcel in) {
            return new SerializableMap(in);
        }

        @Override
        public SerializableMap[] newArray(int size) {
            return new SerializableMap[size];
        }
    };
}
