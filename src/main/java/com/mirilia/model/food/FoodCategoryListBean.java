/*
 * Read-only cuisine entry holding an id, a display name and an image string; the class has getters
 * only, so unset fields read as null.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/** 餐厅菜系 */
public class FoodCategoryListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cuisine_id;
    private String name;
    private String image;

    public String getCuisine_id() {
        return cuisine_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
