/*
 * Lets the user pick a photo from the device's folders, crop it in a header area above the photo
 * grid, and return the result as a JPEG. onCreate builds the views and starts loadFolders on a
 * worker thread, whose result reaches the main thread through mainHandler and then dataHandler,
 * which calls selectFolder(0). selectFolder and taps on grid cells go through cropPhoto, which
 * sets sourceUri and outputUri before loadPicture decodes the image into picture and
 * pictureHandler shows it. Grid cell 0 is a placeholder that opens the camera; the capture returns
 * through onActivityResult to rotateAndSave, which writes cropped.jpg and reloads the folders. The
 * Next button runs startCrop, cropAndSave and saveBitmapToUri, which writes the clipped bitmap to
 * outputUri and finishes with RESULT_OK.
 */
package com.mirilia.views.activity.crop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;

import com.mirilia.utils.device.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.crop.PhotoFolderInfo;
import com.mirilia.model.crop.PhotoInfo;
import com.mirilia.utils.PhotoFolderLoader;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.adapters.gallery.PhotoFolderAdapter;
import com.mirilia.views.adapters.gallery.PhotoGridAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.gallery.lib.PictureHolder;
import com.soundcloud.android.crop.ClipImageLayout;
import com.soundcloud.android.crop.CropUtil;
import com.soundcloud.android.crop.MonitoredActivity;
import com.stay.pull.lib.GridViewWithHeaderAndFooter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One onItemClick serves both the photo grid and the folder list and tells them apart by the
 * parent view's id. The EasyPermissions callbacks receive the results of the camera permission
 * request.
 */
public class CropPhotoActivity extends MonitoredActivity implements AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CAMERA_CODE = 123;
    /**
     * Passed to the settings dialog as its request code; onActivityResult does not check for it.
     */
    private static final int REQUEST_SETTINGS_CODE = 125;
    /**
     * Joined with TEMP_DIR_NAME by getMiriliaTempDir to give "mirilia/temp/" under the external
     * storage root.
     */
    private static final String APP_DIR_NAME = "mirilia";
    private static final String TEMP_DIR_NAME = "temp";
    /**
     * The activity is built on the main thread, so this handler runs posted work there; worker
     * threads use it to touch views and the adapter lists.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Built in onCreate, and shown or dismissed only through progressHandler messages.
     */
    private ProgressDialog progressDialog;
    /**
     * File of the photo now shown in the crop area; cropPhoto sets it, and loadPicture and
     * decodeCropRegion read it.
     */
    private Uri sourceUri;
    /**
     * Destination for the saved crop; cropPhoto always points it at cropped.jpg in the application
     * temp directory.
     */
    private Uri outputUri;
    /**
     * Holds the decoded bitmap shown in clipLayout; recycleBitmaps and onDestroy recycle it, and
     * the field keeps its reference afterwards.
     */
    private PictureHolder picture;
    /**
     * EXIF rotation of sourceUri, read in loadPicture; it rotates the decoded pixels there and
     * maps a crop rectangle back to file coordinates in decodeCropRegion.
     */
    private int rotationDegrees;
    /**
     * inSampleSize used when loadPicture decodes the source; the OutOfMemoryError retry recomputes
     * it.
     */
    private int sampleSize;
    /**
     * Set by startCrop so repeated taps on Next start only one save; only cropAndSave clears it
     * again, when clip() returns null.
     */
    private boolean cropInProgress;
    private LinearLayout folderPanel;
    private ImageView arrowView;
    private ListView folderListView;
    private TextView nextView;
    private TextView backView;
    private TextView folderNameView;
    private GridViewWithHeaderAndFooter photoGrid;
    private PhotoFolderAdapter folderAdapter;
    private PhotoGridAdapter photoAdapter;
    /**
     * The adapters keep these same list objects, so later code clears and refills them instead of
     * assigning new ones.
     */
    private ArrayList<PhotoFolderInfo> folders = new ArrayList<>();
    /**
     * After each load, index 0 holds an empty PhotoInfo that stands for the camera cell; real
     * photos start at index 1.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<>();
    //添加头布局
    private View headerView;
    /**
     * Found inside headerView, so the crop area is part of the grid header and scrolls with the
     * grid.
     */
    private ClipImageLayout clipLayout;
    /**
     * Hidden in initViews, but still wired to clickListener, which cycles the crop ratio.
     */
    private TextView scaleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress dialog is built after initViews; the show message is queued, so the dialog
        // appears once onCreate returns to the main loop.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_photo_activity);
        initViews();
        progressDialog = new ProgressDialog(CropPhotoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getResources().getString(R.string.crop__wait));
        progressDialog.setCanceledOnTouchOutside(false);

        // Frees ImageLoader's memory cache before this screen decodes full-size photos.
        ImageLoader.getInstance().clearMemoryCache();
        progressHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        // Folder loading runs on its own thread; the dismiss message comes later from dataHandler
        // when the folders are in place.
        loadFolders();
    }

    /**
     * Wires every view, adapter and listener; it must run before anything that reads scaleView,
     * clipLayout or the adapters.
     */
    private void initViews() {
		/* 获取标题 */
        backView = (TextView) findViewById(R.id.back);
        nextView = (TextView) findViewById(R.id.next);
        folderNameView = (TextView) findViewById(R.id.folder_name);
        arrowView = (ImageView) findViewById(R.id.img_arrow);
        //获取ClipImageLayout操作
        headerView = getLayoutInflater().inflate(R.layout.crop_head, null);
        clipLayout = (ClipImageLayout) headerView.findViewById(R.id.clipImage_lay);
        scaleView = (TextView) headerView.findViewById(R.id.tv_crop_scale);
        scaleView.setVisibility(View.GONE);
        // 获取Body布局
        photoGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_pics_body);

        //为Body Grid布局添加头动部局gridView
        photoGrid.addHeaderView(headerView);

		/* 更新Conten布局 */
        photos = new ArrayList<PhotoInfo>();
        // photos is replaced with a fresh list here, before the adapter takes it; from then on the
        // adapter and this activity share the same object.
        photoAdapter = new PhotoGridAdapter(CropPhotoActivity.this, photos);
        photoGrid.setAdapter(photoAdapter);

        folderListView = (ListView) findViewById(R.id.lv_folder_list);
        folderPanel = (LinearLayout) findViewById(R.id.ll_folder_panel);
        // folders is replaced the same way, before PhotoFolderAdapter receives it.
        folders = new ArrayList<PhotoFolderInfo>();
        folderAdapter = new PhotoFolderAdapter(CropPhotoActivity.this, folders);
        folderListView.setAdapter(folderAdapter);

        // Both lists use this activity as their item listener; onItemClick checks the parent id to
        // choose the action.
        photoGrid.setOnItemClickListener(this);
        folderListView.setOnItemClickListener(this);
        // 1:1 scaleMode:1;3:4 scaleMode:2;4:3 scaleMode:3
        scaleView.setOnClickListener(clickListener);
        arrowView.setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.next).setOnClickListener(clickListener);
        findViewById(R.id.folder_name).setOnClickListener(clickListener);

        // Called last because setCropScale calls photoAdapter.notifyDataSetChanged, and the
        // adapter only exists from the lines above.
        setCropScale(1);
    }

    /**
     * Back either closes an open folder panel or clears the temp folder and cancels; the folder
     * title and arrow toggle the panel; the ratio label cycles 1 to 2 to 3 and back to 1; Next
     * starts the crop.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // With the panel closed, back leaves the screen: files in the external temp
                    // folder are deleted and RESULT_CANCELED is set before finish.
                    if (folderPanel.getVisibility() == View.GONE) {
                        //清除temp文件夹中的资源
                        clearTempDir();
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        // hide folder list
                        folderPanel.setVisibility(View.GONE);
                        nextView.setVisibility(View.VISIBLE);
                        arrowView.setImageResource(R.drawable.ic_drop_down);
                    }
                    break;
                case R.id.folder_name:
                case R.id.img_arrow:
                    if (folderPanel.getVisibility() == View.GONE) {
                        // show folder list
                        folderPanel.setVisibility(View.VISIBLE);
                        nextView.setVisibility(View.GONE);
                        arrowView.setImageResource(R.drawable.ic_drop_up);
                    } else {
                        // hide folder list
                        folderPanel.setVisibility(View.GONE);
                        nextView.setVisibility(View.VISIBLE);
                        arrowView.setImageResource(R.drawable.ic_drop_down);
                    }
                    break;
                case R.id.tv_crop_scale:
                    // Any value other than 1 or 2, including 3, goes back to mode 1, so taps cycle
                    // 1:1, 3:4, 4:3, 1:1.
                    switch (scaleMode) {
                        case 1:
                            setCropScale(2);
                            break;
                        case 2:
                            setCropScale(3);
                            break;
                        default:
                            setCropScale(1);
                            break;
                    }
                    break;
                case R.id.next:
                    startCrop();
                    break;
            }
        }
    };

    /**
     * Declared after clickListener, but the listener reads it only when clicked, when every field
     * initializer has already run.
     */
    private int scaleMode = 1;

    /**
     * @param scaleMode 1:1 scaleMode:1;3:4 scaleMode:2;4:3 scaleMode:3
     */
    private void setCropScale(int scaleMode) {
        this.scaleMode = scaleMode;
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Starts equal to the width, so mode 1 and any unknown mode give a square; an unknown mode
        // also leaves the label text unchanged.
        int imageVh = screenWidth;
        switch (scaleMode) {
            case 1:
                scaleView.setText("1:1");
                break;
            case 2:
                scaleView.setText("3:4");
                // Integer math with the multiply first: a 1080 px wide screen gives 4*1080/3 =
                // 1440 px; a 1000 px one gives 4000/3 = 1333.
                imageVh = 4 * screenWidth / 3;
                break;
            case 3:
                scaleView.setText("4:3");
                // For a 1080 px screen, 3*1080/4 = 810 px, a crop window wider than it is tall.
                imageVh = 3 * screenWidth / 4;
                break;
            default:
                break;
        }
        // The same width and height go both into the layout params and into setClipSize.
        clipLayout.getLayoutParams().width = screenWidth;
        clipLayout.getLayoutParams().height = imageVh;
        clipLayout.setClipSize(screenWidth, imageVh);
        photoAdapter.notifyDataSetChanged();
    }

    private static final int MSG_DISMISS_PROGRESS = 0;
    private static final int MSG_SHOW_PROGRESS = 1;
    /**
     * Built on the main thread during field initialization, so messages sent from worker threads
     * or ImageLoader callbacks touch the dialog on the UI thread.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    // Both cases skip the dialog once the activity is finishing.
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                    break;
                case MSG_DISMISS_PROGRESS:
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Takes the destination from EXTRA_OUTPUT and the source from the intent data; the log line
     * dereferences both, so both must be non-null.
     */
    private void readIntentUris() {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            outputUri = extras.getParcelable(android.provider.MediaStore.EXTRA_OUTPUT);
        }
        sourceUri = intent.getData();
        Log.i("pgedit_handler",
                "saveUri:" + outputUri.getPath() + "\n" + "sourceUri:"+sourceUri.getPath());
    }

    /**
     * 将图片从Uri中加载到内存
     */
    private void loadPicture() {
        // The job runs a Runnable that posts the decode to the main thread, then waits on a latch
        // until that posted work has run.
        if (!isFinishing()) {
            CropUtil.startBackgroundJob(CropPhotoActivity.this, null,
                    getResources().getString(R.string.crop__wait), new Runnable() {
                        @Override
                        public void run() {
                            // One count: the posted runnable counts down once the picture is set,
                            // or skipped when there is no source.
                            final CountDownLatch latch = new CountDownLatch(1);
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (sourceUri != null) {
                                        // EXIF rotation is read before decoding so the pixels can
                                        // be turned upright once decoded.
                                        rotationDegrees = CropUtil.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(),
                                                sourceUri));
                                        InputStream is = null;
                                        try {
                                            DisplayMetrics dm = new DisplayMetrics();
                                            getWindowManager().getDefaultDisplay()
                                                    .getMetrics(dm);
                                            // Screens narrower than 900 px still ask for a 900 px
                                            // target: a 720 px screen uses 900, a 1440 px screen
                                            // uses 1440.
                                            if(dm.widthPixels<900){
                                                sampleSize = CropUtil.calculateSampleSize(sourceUri, 900,
                                                        CropPhotoActivity.this.getApplication());
                                            }else {
                                                sampleSize = CropUtil.calculateSampleSize(sourceUri,dm.widthPixels,
                                                        CropPhotoActivity.this.getApplication());
                                            }
                                            //根据屏幕实际像素尽量加载宽度完整图片。
                                            is = getContentResolver().openInputStream(sourceUri);
                                            final BitmapFactory.Options option = new BitmapFactory.Options();
                                            option.inSampleSize = sampleSize;
                                            Bitmap bitmap = BitmapFactory.decodeStream(is, null,
                                                    option);
                                            // If decoding yields no bitmap, a bundled default
                                            // picture is shown instead, so the crop area is never
                                            // left empty here.
                                            if(bitmap==null){
                                                bitmap = BitmapFactory.decodeResource(CropPhotoActivity.this.getResources(), R.drawable.default_picture_big);
                                            }
                                            // Only positive rotations are applied; the rotated
                                            // copy goes into the holder with 0 because its pixels
                                            // are already upright.
                                            if (rotationDegrees > 0) { // 图片好像会旋转90°
                                                Matrix m = new Matrix();
                                                m.postRotate(rotationDegrees);
                                                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0,
                                                        0, bitmap.getWidth(), bitmap.getHeight(),
                                                        m, true);
                                                picture = new PictureHolder(rotateBitmap, 0);
                                            } else {
                                                picture = new PictureHolder(bitmap, 0);
                                            }
                                            // Notifies pictureHandler so clipLayout receives the
                                            // new bitmap through that handler.
                                            pictureHandler.sendEmptyMessage(0);
                                        } catch (final IOException e) {
                                            reportError(e);
                                        } catch (OutOfMemoryError e1) {
                                            e1.printStackTrace();
                                            ImageLoader.getInstance().clearMemoryCache();
                                            InputStream retryIs = null;
                                            try {
                                                DisplayMetrics dm = new DisplayMetrics();
                                                getWindowManager().getDefaultDisplay()
                                                        .getMetrics(dm);
                                                    sampleSize = CropUtil.calculateSampleSize(sourceUri, 800,
                                                            CropPhotoActivity.this.getApplication());

                                                retryIs = getContentResolver().openInputStream(sourceUri);
                                                final BitmapFactory.Options option = new BitmapFactory.Options();
                                                option.inSampleSize = sampleSize;
                                                Bitmap bitmap = BitmapFactory.decodeStream(retryIs, null, option);
                                                if (bitmap == null) {
                                                    bitmap = BitmapFactory.decodeResource(CropPhotoActivity.this.getResources(), R.drawable.default_picture_big);
                                                }
                                                if (rotationDegrees > 0) { // 图片好像会旋转90°
                                                    Matrix m = new Matrix();
                                                    m.postRotate(rotationDegrees);
                                                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0,
                                                            0, bitmap.getWidth(), bitmap.getHeight(),
                                                            m, true);
                                                    picture = new PictureHolder(rotateBitmap, 0);
                                                } else {
                                                    picture = new PictureHolder(bitmap, 0);
                                                }
                                                pictureHandler.sendEmptyMessage(0);
                                            } catch (IOException e) {
                                                reportError(e);
                                            } catch (OutOfMemoryError e) {
                                                reportError(e);
                                            } finally {
                                                CropUtil.closeSilently(retryIs);
                                            }
                                        } finally {
                                            CropUtil.closeSilently(is);
                                        }
                                        // Counting down here releases the waiting job thread once
                                        // this branch finishes.
                                        latch.countDown();
                                    } else {
                                        latch.countDown();
                                    }
                                }
                            });
                            try {
                                // Keeps the job running until the main-thread decode has finished.
                                latch.await();
                            } catch (InterruptedException e) {
                                // The interrupt is rethrown as an unchecked exception, since
                                // Runnable.run cannot throw checked ones.
                                throw new RuntimeException(e);
                            }
                            new PostingHelper().post();
                        }

                    }, mainHandler);
        }
    }

    /**
     * Runs on the main thread; setSelection(0) scrolls the grid back to its top, where the header
     * with the crop area is.
     */
    private Handler pictureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (picture != null) {
                clipLayout.setImageBitmap(picture.getBitmap());
                photoGrid.setSelection(0);
            } else {
                ToastUtils.showToast(CropPhotoActivity.this, "Picture is null");
            }
            super.handleMessage(msg);
        }
    };

    private class PostingHelper {
        private void reset() {
        }

        /**
         * Queues an empty runnable on the main thread, so the call at the end of loadPicture
         * changes no state.
         */
        public void post() {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * 开始裁剪
     */
    private void startCrop() {
        // The flag is set before the job starts, so a second tap while saving does nothing.
        if (clipLayout != null && !cropInProgress) {
            cropInProgress = true;
            cropAndSave();
        }
    }

    /**
     * 裁剪并保存图片到指定路径
     */
    private void cropAndSave() {
        CropUtil.startBackgroundJob(this, null, getResources().getString(
                R.string.crop__saving), new Runnable() {
            @Override
            public void run() {
                // A null clip clears the flag so the user can tap Next again; otherwise
                // saveBitmapToUri finishes the activity, and the flag stays set.
                Bitmap bitmap = clipLayout.clip();
                if (bitmap != null) {
                    saveBitmapToUri(bitmap);
                } else {
                    cropInProgress = false;
                }
            }
        }, mainHandler);
    }

    /**
     * BitmapRegionDecoder arrived in API level 10, hence the annotation; the region is decoded
     * from the original file, not from the sampled bitmap on screen.
     */
    @TargetApi(10)
    private Bitmap decodeCropRegion(Bitmap source, Rect cropRect, int requiredWidth,
                                    int requiredHeight) {
        Bitmap result = source;
        InputStream is = null;
        // The on-screen picture is recycled before the region decoder opens the file.
        recycleBitmaps();
        try {
            is = getContentResolver().openInputStream(sourceUri);
            final BitmapRegionDecoder bitmapDecoder = BitmapRegionDecoder
                    .newInstance(is, false);
            final int bitmapWidth = bitmapDecoder.getWidth();
            final int bitmapHeight = bitmapDecoder.getHeight();
            // crop rect in original photo coordinates system
            final RectF originalRect = new RectF();
            // The crop rectangle comes in rotated coordinates; rotating by the negative angle
            // about the origin lands it at negative coordinates, and the offset shifts it back. At
            // 90 degrees, (0,0,100,50) maps to (0,-100,50,0), and with a 3000 px tall file it
            // becomes (0,2900,50,3000).
            if (rotationDegrees != 0) {
                Matrix toOriginalRotation = new Matrix();
                toOriginalRotation.setRotate(-rotationDegrees);
                RectF rotated = new RectF(cropRect);
                toOriginalRotation.mapRect(originalRect, rotated);
                originalRect.offset(originalRect.left < 0 ? bitmapWidth : 0,
                        originalRect.top < 0 ? bitmapHeight : 0);
                cropRect = new Rect((int) originalRect.left, (int) originalRect.top,
                        (int) originalRect.right, (int) originalRect.bottom);
            }
            try {
                result = bitmapDecoder.decodeRegion(cropRect, new BitmapFactory.Options());
                // If the decoded region is not the requested size it is scaled: a 200x100 region
                // with a 100x50 request is scaled by 0.5 on each axis.
                if (cropRect.width() != requiredWidth
                        || cropRect.height() != requiredHeight) {
                    Matrix correctRotation = new Matrix();
                    correctRotation.postScale(requiredWidth / (float) cropRect.width(),
                            requiredHeight / (float) cropRect.height());
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                            result.getHeight(), correctRotation, true);
                }
            } catch (IllegalArgumentException e) {
                // rethrow with some extra information
                throw new IllegalArgumentException("Rectangle " + cropRect
                        + " is outside of the image ("
                        + bitmapWidth + "," + bitmapHeight + ","
                        + rotationDegrees + ")", e);
            }
        } catch (IOException e) {
            // On an IOException the activity finishes and the source bitmap passed in is returned
            // as the result.
            com.soundcloud.android.crop.CropLog.e("Error cropping picture: " + e.getMessage(), e);
            finish();
        } finally {
            CropUtil.closeSilently(is);
        }
        return result;
    }

    /**
     * 按裁剪区域把图片绘制到指定尺寸的新Bitmap上
     */
    private Bitmap drawCroppedBitmap(PictureHolder pictureHolder,
                                     Bitmap playBitmap, Rect cropRect, int canvasWidth,
                                     int canvasHeight, int requiredWidth,
                                     int requiredHeight) {
        // Starts as playBitmap, so an OutOfMemoryError while building the new bitmap returns
        // playBitmap unchanged.
        Bitmap croppedImage = playBitmap;
        System.gc();
        try {
            // The output is RGB_565, with no alpha channel, at the requested size.
            croppedImage = Bitmap.createBitmap(requiredWidth,
                    requiredHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(croppedImage);

            RectF canvasRect = new RectF(0, 0, canvasWidth, canvasHeight);
            Matrix m = new Matrix();
            // FILL maps cropRect exactly onto the canvas rectangle; preConcat applies the holder's
            // own matrix to the bitmap first, then the crop-to-canvas mapping.
            m.setRectToRect(new RectF(cropRect), canvasRect, Matrix.ScaleToFit.FILL);
            m.preConcat(pictureHolder.getMatrix());
            canvas.drawBitmap(pictureHolder.getBitmap(), m, null);
        } catch (OutOfMemoryError e) {
            com.soundcloud.android.crop.CropLog.e("Error cropping picture:  mark 2 --------------" + e.getMessage(),
                    e);
            System.gc();
        }
        // The holder's bitmap is recycled once it has been drawn; the returned bitmap is a
        // separate one unless the OutOfMemoryError path ran.
        recycleBitmaps();
        return croppedImage;
    }

    /**
     * 回收内存空间
     */
    private void recycleBitmaps() {
        if (picture != null) {
            picture.recycle();
        }
        System.gc();
    }

    /**
     * 将一个Bitmap对象保存到Uri指定路径的资源文件上
     *
     * @param bitmap Bitmap对象
     */
    private void saveBitmapToUri(final Bitmap bitmap) {
        if (outputUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(outputUri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 100;
                // Compressed into memory first, so the size can be checked before anything reaches
                // the output stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // The decrement follows the compress, so attempts run at 100, 100, 98, 96 and so
                // on. Integer division means the loop stops once the data is under 922,624 bytes:
                // 922,623/1024 is 900.
                while(baos.toByteArray().length / 1024>900) {//判断如果图片大于900kb,更改质量，直到图片小于900kb
                    baos.reset();//重置baos即让下一次的写入覆盖之前的内容
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= 2;//图片质量每次减少2
                }
                // Data is written only when a stream was opened; finishWithResult still follows in
                // both cases.
                if (outputStream != null) {
                    baos.writeTo(outputStream);
                }
            } catch (IOException e) {
                // The error result is set before finish, and the return skips finishWithResult, so
                // RESULT_OK does not replace it.
                reportError(e);
                com.soundcloud.android.crop.CropLog.e("Cannot open file: " + outputUri, e);
                finish();
                return;
            } finally {
                CropUtil.closeSilently(outputStream);
            }
            finishWithResult(outputUri);

        } else {
            // With no destination nothing is written; the bitmap is recycled on the main thread
            // and no result is set here.
            mainHandler.post(new Runnable() { //如果为空就不写

                @Override
                public void run() {
                    bitmap.recycle();
                }
            });
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is cleared of the bitmap before the holder recycles it.
        clipLayout.setImageBitmap((Bitmap) null);
        clipLayout.setBackgroundResource(0);
        if (picture != null) {
            picture.recycle();
        }
        System.gc();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from opening the search UI on this screen.
        return false;
    }

    public boolean isCropInProgress() {
        return cropInProgress;
    }

    private void finishWithResult(Uri outputUri) {
        // The caller gets the output Uri back under MediaStore.EXTRA_OUTPUT with RESULT_OK.
        final Intent intent = new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the throwable under "error" with result code RESULT_ERROR but does not finish. A
     * later setResult replaces it.
     */
    private void reportError(Throwable t) {
        final Intent intent = new Intent().putExtra("error", t);
        setResult(com.soundcloud.android.crop.Crop.RESULT_ERROR, intent);
    }

    @Override
    public void onBackPressed() {
        // Reached when onKeyDown passes the back key on to the framework; the temp folder has
        // already been cleared there.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CAPTURE is handled. cropped_cache.jpg is the same file passed along in
        // openCamera and onPermissionsGranted.
        if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_PICK || requestCode == com.soundcloud.android.crop.Crop.REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_CAPTURE) {
                    // The EXIF rotation is read now because onLoadingComplete deletes this file
                    // before rotateAndSave runs.
                    final int rotation = CropUtil.getExifRotation(new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg"));
                    final Uri croppedUri = Uri.fromFile(new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg"));
                    Log.i("REQUEST_PICKPHOTO", "Uri=" + croppedUri.toString());
                    try {
                        ImageLoader.getInstance().loadImage(croppedUri.toString(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                progressHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                progressHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The capture file is deleted once its bitmap is in memory, so
                                // only cropped.jpg remains from the capture.
                                File temp = new File(croppedUri.getPath());
                                if (temp != null && temp.exists()) {
                                    temp.delete();
                                }
                                rotateAndSave(rotation, bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                progressHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 获取得到passfeed目录下子目录temp，在android中passfeed子目录temp对应的完整路径getMiriliaTempDir
     *
     * @return passfeed子目录temp对应的完整路径getMiriliaTempDir
     */
    public static File getMiriliaTempDir() {
        File file = getExternalStorageFile(APP_DIR_NAME + File.separator
                + TEMP_DIR_NAME + File.separator);
        if (file != null && !file.exists()) {
            file.mkdirs();
        } else if (file != null && !file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获得android中sd card根目录下的指定文件
     *
     * @return sd card根目录下的指定文件，sd card不可用时为null
     */
    public static File getExternalStorageFile(final String relativePath) {
        // Read-only storage does not equal MEDIA_MOUNTED, so it also yields null.
        boolean sdCardExist = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            return new File(Environment.getExternalStorageDirectory(),
                    relativePath);
        } else {
            return null;
        }
    }

    /**
     * Reads the folders on a new thread, hides a fresh camera photo from the first folder, then
     * hands the result to the main thread, which fills the shared lists and notifies dataHandler.
     */
    private void loadFolders() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<PhotoFolderInfo> folderList = PhotoFolderLoader.loadPhotoFolders(CropPhotoActivity.this);
                String removeCameraPath = "";
                if (!ValidationUtils.isEmpty(folderList)) {
                    for (int i = 0; i < folderList.size(); i++) {
                        // The name is compared in lower case, so "Camera" and "CAMERA" both match;
                        // both branches break, so only the first matching folder is checked.
                        if ("camera".equals(folderList.get(i).getName().toLowerCase())) {
                            PhotoFolderInfo folderInfo = folderList.get(i);
                            ArrayList<PhotoInfo> cameras = folderInfo.getPhotos();
                            File cameraFile = new File(cameras.get(0).getPath());
                            long size = cameraFile.length();
                            long modifyTime = cameraFile.lastModified();
                            // 记录15秒内修改过的相机图片路径，稍后从首个文件夹中移除
                            LogHelper.logInfo("Camera", "path:" + cameras.get(0).getPath() + "\nsize:" + size + "; modify:" + modifyTime + "; system:" + System.currentTimeMillis());
                            // Only a first camera photo modified within the last 15,000 ms counts:
                            // modified 10,000 ms ago it is removed, 20,000 ms ago it stays.
                            if ((System.currentTimeMillis() - modifyTime) < 15 * 1000) {
                                removeCameraPath = (cameras.get(0).getPath());
                                LogHelper.logInfo("Camera", "cameras.size" + cameras.size());
                                LogHelper.logInfo("Camera", "remove cameras.size" + cameras.size());
                                folderInfo.setPhotos(cameras);
                                folderInfo.setCover(cameras.get(0));
                                LogHelper.logInfo("Camera", "allFolderList cameras.size" + folderList.get(i).getPhotos().size());
                                LogHelper.logInfo("Camera", "---remove---");
                                break;
                            }
                            break;
                        }
                    }
                }
                // Removes at most one entry, the first in folder 0 whose path equals the camera
                // path found above.
                if (!ValidationUtils.isEmpty(folderList)) {
                    PhotoFolderInfo folderInfo = folderList.get(0);
                    ArrayList<PhotoInfo> photoInFolder = folderInfo.getPhotos();
                    for (int i = 0; i < photoInFolder.size(); i++) {
                        if (photoInFolder.get(i).getPath().equals(removeCameraPath)) {
                            photoInFolder.remove(i);
                            break;
                        }
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the lists the adapters share change only
                        // there.
                        folders.clear();
                        folders.addAll(folderList);

                        photos.clear();
                        if (folderList.size() > 0 && folderList.get(0).getPhotos() != null) {
                            photos.addAll(folderList.get(0).getPhotos());
                        }
                        // The empty PhotoInfo at index 0 is the camera cell that onItemClick
                        // checks for.
                        photos.add(0, new PhotoInfo());
                        dataHandler.sendEmptyMessage(MSG_FOLDERS_LOADED);
                    }
                });
            }
        }.start();
    }

    private static final int MSG_NOOP = 1000;
    private static final int MSG_FOLDERS_LOADED = 1002;
    /**
     * Also built on the main thread; MSG_NOOP and the progress codes belong to different handlers,
     * so their values can't clash.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FOLDERS_LOADED:
                    progressHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                    photoAdapter.notifyDataSetChanged();
                    folderAdapter.notifyDataSetChanged();
                    // selectFolder reads folders.get(position), so it runs only when folders
                    // holds at least one entry.
                    if (!folders.isEmpty()) {
                        // selectFolder rebuilds photos from the same first folder, so the grid
                        // ends up in selectFolder's order.
                        selectFolder(0);
                    }
                    break;
                case MSG_NOOP:
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Folder list taps switch folders; on the grid, position 0 opens the camera and any other
        // position loads that photo.
        if (parent.getId() == R.id.lv_folder_list) {
            selectFolder(position);
        } else {
            if (position == 0) {
                // Without mounted external storage, a toast shows near the top, offset down by the
                // bottom_toast_h dimension.
                if (!StorageUtils.isExternalStorageMounted()) {
                    int Margin_top = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.TOP, 0, Margin_top);
                } else {
                    openCamera();
                }
            } else {
                onPhotoSelected(view, position);
            }
        }
    }

    /**
     * Closes the folder panel, rebuilds photos from the chosen folder with the camera cell first,
     * moves a cropped.jpg entry next, and opens the first real photo.
     */
    private void selectFolder(int position) {
        //隐藏文件夹列表面板
        folderPanel.setVisibility(View.GONE);
        nextView.setVisibility(View.VISIBLE);
        arrowView.setImageResource(R.drawable.ic_arrow_down);
        photos.clear();

        PhotoFolderInfo folderInfo = folders.get(position);
        if (folderInfo.getPhotos() != null) {
            photos.addAll(folderInfo.getPhotos());
        }
        photos.add(0, new PhotoInfo());

        // Moves the first path ending in "cropped.jpg" to index 1. For [camera, a, b,
        // cropped.jpg], removing index 3 leaves three entries, so it is inserted at 1: [camera,
        // cropped.jpg, a, b].
        for (int i = 1; i < photos.size(); i++) {
            PhotoInfo photoInfo = photos.get(i);
            if (!StringUtils.isEmpty(photoInfo.getPath()) && photoInfo.getPath().endsWith("cropped.jpg")) {
                photos.remove(i);
                // If only the camera cell is left after the removal, the photo is appended, which
                // also puts it at index 1.
                if (photos.size() < 2) {
                    photos.add(photoInfo);
                } else {
                    photos.add(1, photoInfo);
                }
                break;
            } else {
                continue;
            }
        }

        photoAdapter.notifyDataSetChanged();

        folderNameView.setText(folderInfo.getName());

        folderAdapter.setSelectedFolder(folderInfo);
        folderAdapter.notifyDataSetChanged();

        //打开默认第一张图片
        if (photos != null && photos.size() > 1) {
            cropPhoto(photos.get(1));
        }
        if (photos.size() == 0) {
        }
    }

    private void onPhotoSelected(View view, int position) {
        // Positions match the photos list, where index 0 is the camera cell that onItemClick has
        // already handled.
        cropPhoto(photos.get(position));
    }

    private void cropPhoto(PhotoInfo photo) {
        //设置裁剪后的文件名
        outputUri = Uri.fromFile(new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), "cropped.jpg"));
        // Only photos with a path change sourceUri and trigger a decode; outputUri is set in any
        // case.
        if (photo != null && !StringUtils.isEmpty(photo.getPath())) {
            sourceUri = Uri.fromFile(new File(photo.getPath()));
            loadPicture();
        }
    }

    /**
     * Only a non-zero rotation is applied, scaled to fit a 1280x720 box; the result is written as
     * cropped.jpg, announced to the media scanner, recycled, and the folders are reloaded to show
     * it.
     */
    private void rotateAndSave(int rotation, Bitmap bitmap) {
        if (rotation != 0) {
            // 旋转图片 动作
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                float screenWidth = 1280;
                float screenHeight = 720;
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                float scaleWidth = screenWidth / w;
                float scaleHeight = screenHeight / h;
                // The smaller factor keeps both sides in the box, measured on the unrotated size:
                // 4000x3000 gives 0.32 and 0.24, so 0.24 is used, and after a 90 degree turn the
                // result is 720x960.
                if (scaleWidth > scaleHeight) {
                    matrix.postScale(scaleHeight, scaleHeight); //长和宽放大缩小的比例
                    LogHelper.logInfo("Bitmap", "scaleHeight---" + scaleHeight + "; width=" + w + "; height=" + h);

                } else {
                    matrix.postScale(scaleWidth, scaleWidth); //长和宽放大缩小的比例
                    LogHelper.logInfo("Bitmap", "scaleWidth---" + scaleWidth + "; width=" + w + "; height=" + h);
                }
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
                LogHelper.logInfo("Bitmap", "try --------------" + rotation + "\n" + "bitmap w:" + resizeBmp.getWidth() + "; heigh:" + resizeBmp.getHeight());
                bitmap = resizeBmp;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.i("Bitmap", "OutOfMemoryError");

                /**对图片进行缩放1/2操作**/
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
                try {
                    /**生成新位图对象**/
                    Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
                    LogHelper.logInfo("Bitmap", "bitmap w:" + resizeBmp.getWidth() + "; heigh:" + resizeBmp.getHeight());
                    bitmap = resizeBmp;
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    return;
                }
            }
        }
        // Same cropped.jpg name as cropPhoto's outputUri, in the application temp directory.
        File resultFile = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), "cropped.jpg");
        /**生成新图片文件**/
        writeJpegFile(bitmap, resultFile);
        // 广播通知文件改变
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + resultFile.getAbsolutePath())));
        //记得回收
        if (bitmap != null) {
            bitmap.recycle();
        }
        LogHelper.logInfo("Bitmap", "save rotation" + CropUtil.getExifRotation(resultFile));
        progressHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);

        loadFolders();
    }

    /**
     * Creates any missing parent directories, then writes the bitmap as JPEG at quality 100; an
     * open failure is logged, not thrown.
     */
    private void writeJpegFile(Bitmap bitmap, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            com.soundcloud.android.crop.CropLog.e("Cannot open file: " + file, e);
        } finally {
            CropUtil.closeSilently(outputStream);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the folder panel open, back only closes it and the key is consumed.
        if (folderPanel.getVisibility() != View.GONE && keyCode == KeyEvent.KEYCODE_BACK) {
            // hide folder list
            folderPanel.setVisibility(View.GONE);
            nextView.setVisibility(View.VISIBLE);
            arrowView.setImageResource(R.drawable.ic_arrow_down);
            return true;
        }
        //设置后退按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //清除temp文件夹中的资源
            clearTempDir();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes only the direct children of the external mirilia/temp directory; File.delete leaves
     * non-empty subdirectories in place. Does nothing when storage is not mounted.
     */
    private void clearTempDir() {
        File temp = CropPhotoActivity.getMiriliaTempDir();
        if (temp != null && temp.isDirectory()) {
            Log.i("ADD_NEW_FEED_SUCCESSFUL", "temp.isDirectory");
            File[] files = temp.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    Log.i("ADD_NEW_FEED_SUCCESSFUL", "files[i].delete");
                    files[i].delete();
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows the dialog that leads to the app's settings; a plain
        // denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this,
                    getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.str_common_cancel), null)
                    .setRequestCode(REQUEST_SETTINGS_CODE)
                    .build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (REQUEST_CAMERA_CODE == requestCode) {
            // Starts the capture into cropped_cache.jpg, the file onActivityResult reads when
            // REQUEST_CAPTURE returns.
            final File cropped = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg");
            com.soundcloud.android.crop.Crop.takePicture(this, cropped);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and any @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(REQUEST_CAMERA_CODE)
    public void openCamera() {
        // With CAMERA already granted the capture starts at once; otherwise the request shows the
        // rationale and its result comes back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this.getApplicationContext(), new String[]{Manifest.permission.CAMERA})) {
            //授权通过
            final File cropped = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg");
            com.soundcloud.android.crop.Crop.takePicture(this, cropped);
        } else {
            //没有获得授权，请求授权
            EasyPermissions.requestPermissions(CropPhotoActivity.this, getString(R.string.rationale_camera), REQUEST_CAMERA_CODE, new String[]{Manifest.permission.CAMERA});
        }
    }

}
