package com.mirilia.holder;

/**
 * EventBus event: a mall category was picked. id is the kind of pick (1 = open its products), key
 * the picked category or subtype, parentKey the key of the group it sits in ("" when none), name
 * the name shown ("" when none).
 */
public class FourFieldBean {

    private int id;
    private String key;
    private String parentKey;
    private String name;

    public FourFieldBean(int id, String key, String parentKey, String name) {
        this.id = id;
        this.key = key;
        this.parentKey = parentKey;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getName() {
        return name;
    }
}
