package com.mirilia.views.custom_views.tagview;

/**
 * Told which tag of a TagView was tapped and its position in TagView.getTags().
 */
public interface TagClickListener {
    void onTagClick(TagItem tag, int position);
}
