/*
 * Turns a picked or captured photo into a crop request and reports the crop outcome.
 * onActivityResult reads the EXIF rotation, then loads the image asynchronously through the shared
 * image loader. rotateBitmap straightens it, writes it to cropped.jpg in the app temp directory
 * and calls startCrop. The crop comes back into onActivityResult as REQUEST_CROP and goes to the
 * listener and onCropResult. Loader callbacks and rotateBitmap touch the UI only by posting
 * message codes to handler, which creates and dismisses progressDialog.
 */
package com.mirilia.views.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.utils.log.LogHelper;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;
import com.soundcloud.android.crop.CropLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCropActivity extends BaseImageLoadActivity {
    private static final String TAG = BaseCropActivity.class.getSimpleName();
    /**
     * Optional and may stay null; both call sites check for null first.
     */
    private CropListener cropListener ;

    public void setCropListener(CropListener cropListener){
        this.cropListener=cropListener;
    }

    protected  List<UploadFileInfo> uploadFiles = new ArrayList<>();
    /**
     * Set and cleared in handleMessage below; null after a hide.
     */
    protected ProgressDialog progressDialog=null;
    /**
     * Message codes understood by handler; any other code reaches default and is ignored.
     */
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_HIDE_PROGRESS = 2;
    private final int MSG_TOAST_ERROR   = 3;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * handleMessage runs on the main thread's looper, where dialogs and toasts may be shown.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    // Indeterminate and not cancelable by the user, so only a MSG_HIDE_PROGRESS
                    // message closes it.
                    progressDialog = ProgressDialog.show(BaseCropActivity.this, "",
                            getResources().getString(R.string.crop__wait), true, false);
                    progressDialog.show();
                    break;
                case MSG_HIDE_PROGRESS:
                    // A hide with no dialog open only resets the field.
                    if(progressDialog!=null){progressDialog.dismiss();}
                    progressDialog=null;
                    break;
                case MSG_TOAST_ERROR:
                    Toast.makeText(BaseCropActivity.this, R.string.pic_max_upload_size_err,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    } ;

    /**
     * onCancel fires when any request is cancelled; onSuccess fires only for a crop that returns
     * RESULT_OK.
     */
    public interface CropListener {
        void onSuccess();
        void onCancel();
    }


    /**
     * Example: REQUEST_CROP with RESULT_OK calls onSuccess, then onCropResult. REQUEST_CROP with
     * RESULT_CANCELED takes the first branch, so only onCancel runs and onCropResult is skipped. A
     * pick or capture result that is neither OK nor cancelled, or any non-cancel result for
     * another request code, reaches only super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result){
        // A cancel from any request, whether pick, capture or crop, ends here. super still runs
        // below.
        if(resultCode == RESULT_CANCELED){//用户取消当前的操作
            if (cropListener!=null)cropListener.onCancel();
        }else if ((requestCode == Crop.REQUEST_PICK||requestCode == Crop.REQUEST_CAPTURE)
                && resultCode == RESULT_OK) {
            // REQUEST_CAPTURE reads the fixed temp file cropped_cache.jpg, not the result data, so
            // that file must exist before this result arrives.
            if (requestCode == Crop.REQUEST_CAPTURE){
                try{
                    File rotateFile = new File(AppApplication.getInstance(getApplicationContext())
                            .getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg");
                    // Read from the file before loading, because a decoded Bitmap keeps no EXIF
                    // data; the angle in degrees is handed to rotateBitmap.
                    int rotate = CropUtil.getExifRotation(rotateFile);
                    Uri	cropImg = Uri.fromFile(new File(
                            AppApplication.getInstance(getApplicationContext()).getTempDirectory()
                            .getAbsoluteFile(), "cropped_cache.jpg"));
                    LogHelper.logDebug(TAG,"cropImg:"+cropImg.toString());
                    // Loading is asynchronous: start shows the progress, failure and cancel hide
                    // it, and completion hands off to rotateBitmap, which hides it once the file
                    // is saved.
                    imageLoader.loadImage(cropImg.toString(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            rotateBitmap(rotate,loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }

            }else{
                // The picked Uri is resolved to a media file so its EXIF rotation can be read
                // before the load starts.
                int transform = CropUtil.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(), result.getData()));

                try{
                    // Same flow as the REQUEST_CAPTURE branch, but the image is loaded from the picked Uri.
                    imageLoader.loadImage(result.getData().toString(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            rotateBitmap(transform, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }else if(requestCode == Crop.REQUEST_CROP){
            if(resultCode==RESULT_OK){
                if(cropListener!=null) cropListener.onSuccess();
            }
            // Runs for every crop result that is not RESULT_CANCELED, including non-OK codes,
            // after onSuccess when the code is RESULT_OK.
            onCropResult(resultCode, result);
        }

        super.onActivityResult(requestCode, resultCode, result);
    }
    /**
     * Subclasses read the crop from the result Intent or from cropped.jpg in the temp directory,
     * which startCrop sets as the output.
     */
    protected abstract void onCropResult(int resultCode, Intent result);


    /**
     * 根据图片的旋转角度转正
     * @param rorate
     */
    private void rotateBitmap(int rorate,Bitmap myBitmap) {
        // Example: a 4000x3000 image with rotation 90 becomes 3000x4000. If that allocation fails,
        // the image is first halved to 2000x1500 and then rotated to 1500x2000. With rotation 0
        // the loaded Bitmap itself is saved.
        Bitmap newBitmap = null;
        if (rorate != 0) {
            Matrix m = new Matrix();
            m.setRotate(rorate);
            try{
                newBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
                        myBitmap.getHeight(), m, true);
            }catch(OutOfMemoryError e){

                float width = myBitmap.getWidth();
                float height = myBitmap.getHeight();
                // 计算缩放比例
                // 取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                // Frees the loader's cached bitmaps before the smaller retry.
                ImageLoader.getInstance().clearMemoryCache();
                // Halving each side leaves about a quarter of the pixels, e.g. 12 million down to
                // 3 million.
                matrix.postScale((float)0.50,(float)0.50);
                // An OutOfMemoryError in either scaling call hides the progress, shows the error
                // toast and returns.
                Bitmap middleBitmap = null;
                try{
                    middleBitmap = Bitmap.createBitmap(myBitmap, 0, 0, (int) width, (int) height, matrix,
                            true);
                    newBitmap = Bitmap.createBitmap(middleBitmap, 0, 0, middleBitmap.getWidth(), middleBitmap.getHeight(),
                            m, true);
                    LogHelper.logInfo("Bitmap","newBitmap w:"+newBitmap.getWidth()+"; heigh:"+newBitmap.getHeight());
                }catch(OutOfMemoryError ex){
                    ex.printStackTrace();
                    if(newBitmap!=null){
                        newBitmap.recycle();
                        newBitmap = null;
                    }
                    if(middleBitmap!=null){
                        middleBitmap.recycle();
                        middleBitmap = null;
                    }
                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    handler.sendEmptyMessage(MSG_TOAST_ERROR);
                    return;
                }


            }
        }else{
            newBitmap = myBitmap;
            myBitmap = null;
        }
        // The same path is the crop output in startCrop, so the crop overwrites its own source.
        File sourceFile = new File(AppApplication.getInstance(getApplicationContext())
                .getTempDirectory().getAbsoluteFile(), "cropped.jpg");
        // Compression must finish before the recycle below, since a recycled Bitmap can no longer
        // be compressed.
        saveBitmap(newBitmap, sourceFile);
        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        if (newBitmap != null) {
            newBitmap.recycle();
            newBitmap = null;
        }
        // Launched after saveBitmap has closed the stream, so the crop screen reads the finished
        // file.
        startCrop(Uri.fromFile(sourceFile));
    }

    /**
     * 剪切图片
     *
     * @param uri
     */
    private void startCrop(final Uri uri) {
        Uri destination = Uri.fromFile(new File(AppApplication.getInstance(getApplicationContext())
                .getTempDirectory().getAbsoluteFile(), "cropped.jpg"));
        new Crop(uri).output(destination).start(this);
    }

    /**
     * Writes a JPEG at quality 100. An open failure goes to CropLog.e, and the stream is closed either
     * way.
     */
    private void saveBitmap( Bitmap bitmap, File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
        } catch (IOException e) {
            CropLog.e("Cannot open file: " + file, e);
        } finally {
            CropUtil.closeSilently(outputStream);
        }
    }
}
