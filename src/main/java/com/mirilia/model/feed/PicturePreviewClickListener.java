package com.mirilia.model.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a picture viewer (the given activity class) on a feed's pictures, at the tapped one.
 * The viewer reads the extras picUrlList, selectedIndex and feedId.
 */
public class PicturePreviewClickListener implements View.OnClickListener {

    protected final List<String> picUrls;
    protected final int currentCellIndex;
    protected final Activity activity;
    protected final Class<?> cls;
    protected final long id;

    public PicturePreviewClickListener(List<String> picUrls, int currentCellIndex, Activity activity,
                                       Class<?> cls, long id) {
        this.picUrls = picUrls;
        this.currentCellIndex = currentCellIndex;
        this.activity = activity;
        this.cls = cls;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, cls);
        intent.putStringArrayListExtra("picUrlList", new ArrayList<String>(picUrls));
        intent.putExtra("selectedIndex", currentCellIndex);
        intent.putExtra("feedId", id);
        activity.startActivity(intent);
    }
}
