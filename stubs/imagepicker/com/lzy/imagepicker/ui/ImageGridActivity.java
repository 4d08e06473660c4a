/*
 * Stand-in for imagepicker (com.lzy.imagepicker.ui.ImageGridActivity), which no registry here serves. A
 * plain picker screen: a grid of the device's images (MediaStore), newest first, with a camera cell when
 * ImagePicker says so; with the extra "TAKE" it opens the camera at once. In single mode a tap picks the
 * image (cropped first, on a CropImageView, when ImagePicker crops); in multi mode taps mark up to the
 * select limit and OK returns them. The result (RESULT_CODE_ITEMS) holds the ImageItems in
 * EXTRA_RESULT_ITEMS.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    private final ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
    private GridAdapter adapter;
    private boolean takeOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takeOnly = getIntent().getBooleanExtra(ImagePicker.EXTRA_TAKE, false);
        if (takeOnly) {
            openCamera();
            return;
        }
        showGrid();
    }

    /**
     * Shows one flat grid of every image, with no folder list, no check boxes and no preview
     * screen. The library groups the images by folder. In multi mode a tap there opens a preview,
     * and a check box selects the image.
     */
    private void showGrid() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (picker.isMultiMode()) {
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnItems(selected);
                }
            });
            root.addView(done);
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - (picker.isShowCamera() ? 1 : 0);
                if (index < 0) {
                    openCamera();
                } else {
                    onPicked(images.get(index));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        loadImages();
    }

    /**
     * Reads the images without asking for the storage permission. If that permission is missing,
     * the query throws and the grid stays empty. The library asks the user for the permission
     * first.
     */
    private void loadImages() {
        images.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
        } catch (SecurityException e) {
            // no permission to read the images: the grid stays empty (the camera cell still works)
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (takeOnly) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The photo is the small bitmap that the camera app puts in the "data" extra when it is
        // given no output file. It is then saved to the cache folder at that size. The library
        // gives the camera a file, so the full-size picture is written there.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            if (takeOnly) {
                finish();
            }
            return;
        }
        ImageItem item = new ImageItem();
        item.path = save(photo, "camera");
        if (item.path == null) {
            finish();
            return;
        }
        if (picker.isMultiMode()) {
            selected.add(item);
            returnItems(selected);
        } else {
            onPicked(item);
        }
    }

    private void onPicked(ImageItem item) {
        if (picker.isMultiMode()) {
            if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() < picker.getSelectLimit()) {
                selected.add(item);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        if (picker.isCrop()) {
            showCrop(item);
            return;
        }
        ArrayList<ImageItem> one = new ArrayList<ImageItem>();
        one.add(item);
        returnItems(one);
    }

    private void showCrop(ImageItem item) {
        Bitmap bitmap = BitmapFactory.decodeFile(item.path);
        if (bitmap == null) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final CropImageView cropView = new CropImageView(this);
        cropView.setImageBitmap(bitmap);
        cropView.setFocus(picker.getFocusWidth(), picker.getFocusHeight());
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = cropView.getCropBitmap(picker.getOutPutX(), picker.getOutPutY(), picker.isSaveRectangle());
                ImageItem croppedItem = new ImageItem();
                croppedItem.path = save(cropped, "crop");
                ArrayList<ImageItem> one = new ArrayList<ImageItem>();
                if (croppedItem.path != null) {
                    one.add(croppedItem);
                }
                returnItems(one);
            }
        });
        root.addView(done);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** Writes the bitmap to a JPEG in the cache folder and returns its path (null if that fails). */
    private String save(Bitmap bitmap, String prefix) {
        File file = new File(getCacheDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the file is written already
                }
            }
        }
    }

    private void returnItems(ArrayList<ImageItem> items) {
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (picker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() / 3;
            ImageView view = new ImageView(ImageGridActivity.this);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(size, 1)));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int index = position - (picker.isShowCamera() ? 1 : 0);
            if (index < 0) {
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setImageResource(android.R.drawable.ic_menu_camera);
                return view;
            }
            ImageItem item = images.get(index);
            if (picker.getImageLoader() != null) {
                picker.getImageLoader().displayImage(ImageGridActivity.this, item.path, view, size, size);
            }
            view.setAlpha(selected.contains(item) ? 0.5f : 1f);
            return view;
        }
    }
}
