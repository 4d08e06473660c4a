/*
 * Shows a list of image URLs passed in through the launching intent as a thumbnail grid, with a
 * full-screen pager overlay on top of it. onCreate wires both views, reads the "imgUrls" extra and
 * measures the display, then hands the same list to a grid adapter that loads small-size URLs and
 * a pager adapter that loads original-size URLs. Tapping a grid cell reveals the overlay at that
 * index with an "n/total" title, and paging keeps the title current. The back button, the back key
 * or a tap on a full-size image hides the overlay and restores the album title; a back press with
 * the overlay already hidden finishes the activity. The request callbacks only hide a loading
 * indicator when one is set.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;

import java.util.ArrayList;

/**
 * 商户相册
 */
public class YelpPhotoActivity extends BaseImageLoadActivity implements View.OnClickListener, RequestCallback{

    private GridView photoGrid;
    private Business merchant;
    private View pagerLayout;
    private int screenWidth;
    private int screenHeight;
    private ViewPager viewPager;
    private TextView titleView;
    private LoadingIndicator loadingView;
    private ArrayList<String> imgUrls;
    private PhotoPagerAdapter pagerAdapter;
    private DisplayImageOptions displayOptions= new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.img_public_def_load_square)
        .showImageForEmptyUri(R.drawable.img_public_def_load_square)
        .showImageOnFail(R.drawable.img_public_def_load_square)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

    /**
     * Puts the list under the "imgUrls" key, which onCreate reads back, and applies the
     * push_left_in transition right after starting.
     */
    public static void start(Activity act, ArrayList<String> imgUrls) {
        Intent intent = new Intent(act, YelpPhotoActivity.class);
        intent.putExtra("imgUrls", imgUrls);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yelp_photo_activity);
        // Views and listeners are set up before the intent is checked, so they exist even when the
        // activity finishes early; the listeners null-check imgUrls for that reason.
        initViews();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The extra must have been stored as an ArrayList<String>; a missing extra gives null and
        // the activity closes.
        imgUrls = (ArrayList<String>) intent.getSerializableExtra("imgUrls");
        if (imgUrls == null) {
            finish();
            return;
        }
        // The screen size must be read before setupPhotos, because the grid cell width and the
        // full-size image size are both derived from it.
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        setupPhotos(imgUrls);
    }

    //初始化视图
    private void initViews() {
        pagerLayout = findViewById(R.id.yelp_photo_view_pager_lyt);
        titleView = (TextView) findViewById(R.id.title_txtview);
        photoGrid = (GridView) findViewById(R.id.yelp_photo_grid_view);
        // Grid and pager are built on the same list, so a grid position is also the pager index.
        // For example, tapping the third cell of 10 opens page index 2 with the title "3/10".
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                pagerLayout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(position);
                if (imgUrls != null && imgUrls.size() > 0) {
                    titleView.setText((position + 1) + "/" + imgUrls.size());
                }
            }
        });
        // The back button is handled in onClick, which the hardware back key also reuses.
        findViewById(R.id.back_btn).setOnClickListener(this);
        // slide view
        viewPager = (ViewPager)findViewById(R.id.gallery_viewpage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Keeps the "n/total" title in step with swipes, using the same formula as the grid
            // click.
            public void onPageSelected(int position) {
                if (imgUrls != null && imgUrls.size() > 0) {
                    titleView.setText((position + 1) + "/" + imgUrls.size());
                }
            }

            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    //装载图片
    private void setupPhotos(ArrayList<String> photoStrUrls) {
        // A null list leaves both views without adapters.
        if (photoStrUrls != null) {
            final PhotoGridAdapter adapter = new PhotoGridAdapter(this, photoStrUrls);
            photoGrid.setAdapter(adapter);
            pagerAdapter = new PhotoPagerAdapter(photoStrUrls);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void onStart(int tag) {}

    @Override
    public void onNetErro(int tag) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
        });
    }

    @Override
    public void onDataParseErro(int tag) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
        });
    }

    @Override
    public void onSuccesful(int tag, ResponseData<?> data) {}

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.back_btn:
            // An open overlay is closed first; the activity finishes only when the overlay is
            // already hidden.
            if (pagerLayout.getVisibility() == View.VISIBLE) {
                pagerLayout.setVisibility(View.GONE);
                titleView.setText(getString(R.string.merchant_photo_album));
            } else {
                finish();
            }
            break;
        }
    }

    public void onBackPressed() {
        // Routes the back key through the back button's branch so both behave the same.
        onClick(findViewById(R.id.back_btn));
    }

    /**
     * 横向轮播图片适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter{

        /**
         * Each page is inflated from item_pager_image; no views are cached, so every page is
         * created afresh in instantiateItem.
         */
        private LayoutInflater inflater ;
        private ArrayList<String> photoUrls;

        PhotoPagerAdapter(ArrayList<String> photoUrls) {
            this.photoUrls = photoUrls ;
            this.inflater = getLayoutInflater();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, which isViewFromObject also
            // relies on.
            container.removeView((View) object);
        }

        public void finishUpdate(View view) {
        }

        public int getCount() {
            return photoUrls.size();
        }

        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the view is added to the container explicitly
            // below.
            View imageLayout = this.inflater.inflate(R.layout.item_pager_image, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(com.facebook.R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            String url  =  photoUrls.get(position);
            // Only non-empty URLs are rewritten to the original-size form; an empty one goes to
            // the loader unchanged, which then shows the empty-URI placeholder.
            if (!TextUtils.isEmpty(url)) {
                url = ImageDisplayUtils.getOriginalUrl(url);
            }
            imageLoader.displayImage(url, imageView, displayOptions ,
                new SimpleImageLoadingListener() {

                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Turns the loader's failure type into a short English toast and hides the
                    // spinner.
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                        }
                        ToastUtils.showToast(YelpPhotoActivity.this, message, Toast.LENGTH_SHORT);
                        progressBar.setVisibility(View.GONE);
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // After a load, the image view is stretched to the screen size measured in
                        // onCreate.
                        imageView.getLayoutParams().width = screenWidth;
                        imageView.getLayoutParams().height = screenHeight;
                        progressBar.setVisibility(View.GONE);
                    }
                });

            view.addView(imageLayout, 0);

            // Tapping a full-size image closes the overlay, just as the back button does.
            imageLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    pagerLayout.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.merchant_photo_album));
                }
            });

            return imageLayout;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View arg0) {
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page on
            // notifyDataSetChanged, so updateData rebuilds all pages from the new list.
            return POSITION_NONE;
         }

        public void updateData(ArrayList<String> photoUrls) {
            this.photoUrls = photoUrls;
            notifyDataSetChanged();
        }
    }

    /**
     * 网格预览图片适配器
     */
    public class PhotoGridAdapter extends BaseAdapter{

        private Context context;
        private ArrayList<String> urls;

        public PhotoGridAdapter(Context context, ArrayList<String> urls){
            this.context = context;
            this.urls = urls;
        }

        public int getCount() {
            return urls.size();
        }

        public Object getItem(int position) {
            // No item object or id is provided; the grid click listener relies only on the
            // position.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells are square, a third of the screen width after subtracting 60 px. For
            // example, a 1080 px screen gives (1080 - 60) / 3 = 340 px. Recycled cells keep their
            // earlier size.
            if (convertView == null) {
                imageView = new ImageView(context);
                int width = (screenWidth - 60)/3;
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            String url  =  urls.get(position);
            if (!TextUtils.isEmpty(url)) {
                url = ImageDisplayUtils.getSmallUrl(url);
            }
            // Uses the ImageLoader singleton, while the pager uses the imageLoader inherited from
            // the base activity; both use the same displayOptions.
            ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
            return imageView;
        }
    }

}
