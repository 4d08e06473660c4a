/*
 * Takes a gallery pick or camera capture result, straightens the photo by its EXIF rotation,
 * stores it as cropped.jpg in the app temp directory and starts a crop on that file. The image
 * loader fetches the picture asynchronously, and its callbacks drive rotateBitmap and the progress
 * messages posted to handler, where progressDialog is created and dismissed. The crop result
 * returns through onActivityResult to the listener and the subclass's onCropResult. Each resume
 * also broadcasts an isbackground action Intent.
 */
package com.mirilia.views.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public abstract class BaseCropFragmentActivity extends MangerFragmentActivity {
    /**
     * Codes for handler; any other value reaches default and does nothing.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_HIDE_PROGRESS = 2;
    private static final int MSG_TOAST_ERROR   = 3;

    /**
     * May stay null; both uses test it before calling.
     */
    private CropFragmentListener listener ;
    /**处理裁剪时候的返回监听*/
    public void setListener(CropFragmentListener cropListener){
        this.listener=cropListener;
    }

    protected  List<UploadFileInfo> uploadFiles = new ArrayList<>();
    /**处理progress 提醒UI界面*/
    protected ProgressDialog progressDialog=null;
    /**
     * The no-argument constructor ties it to the looper of the thread that builds the activity,
     * the main thread, so the dialog and toast are shown there.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    // Indeterminate and not user-cancelable; only MSG_HIDE_PROGRESS removes it.
                    progressDialog = ProgressDialog.show(BaseCropFragmentActivity.this, "",
                            getResources().getString(R.string.crop__wait), true, false);
                    progressDialog.show();
                    break;
                case MSG_HIDE_PROGRESS:
                    // With no dialog open this only clears the field.
                    if(progressDialog!=null){progressDialog.dismiss();}
                    progressDialog=null;
                    break;
                case MSG_TOAST_ERROR:
                    Toast.makeText(BaseCropFragmentActivity.this, R.string.pic_max_upload_size_err,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    } ;

    /**
     * onCancel covers a cancel of any request; onSuccess covers only a crop ending in RESULT_OK.
     */
    public interface CropFragmentListener {
        void onSuccess();
        void onCancel();
    }


    /**
     * Example: a crop with RESULT_OK calls onSuccess, then onCropResult. A crop with
     * RESULT_CANCELED matches the first test, so onCancel runs and onCropResult does not. A pick
     * or capture that is neither OK nor cancelled, and any non-cancel result for another request
     * code, only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result){
        if(resultCode == RESULT_CANCELED){//用户取消当前的操作
            if (listener!=null) listener.onCancel();
        }else if ((requestCode == Crop.REQUEST_PICK||requestCode == Crop.REQUEST_CAPTURE)
                && resultCode == RESULT_OK) {
            // REQUEST_CAPTURE works on the fixed temp file cropped_cache.jpg, not on the result
            // data. That file must exist before this result arrives.
            if (requestCode == Crop.REQUEST_CAPTURE){
                File rotateFile = new File(AppApplication.getInstance(getApplicationContext())
                        .getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg");
                // The rotation comes from the file on disk, because the Bitmap the loader decodes
                // keeps no EXIF data.
                int rotate = CropUtil.getExifRotation(rotateFile);
                Uri	cropImg = Uri.fromFile(new File(AppApplication.getInstance(getApplicationContext())
                        .getTempDirectory().getAbsoluteFile(), "cropped_cache.jpg"));
                Log.i("cropImg", cropImg.toString());
                try{
                    // Asynchronous load: start shows the progress, failure or cancel hides it, and
                    // completion passes the Bitmap and angle to rotateBitmap.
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
                // The picked Uri is resolved to a media file so its EXIF rotation is known before
                // loading.
                int transform = CropUtil.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(), result.getData()));

                try{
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
                if(listener !=null) listener.onSuccess();
            }
            // Reached for every crop result except RESULT_CANCELED, non-OK codes included.
            onCropResult(resultCode, result);
        }

        super.onActivityResult(requestCode, resultCode, result);
    }
    /**
     * The crop is written to cropped.jpg in the temp directory, the destination given in
     * startCrop.
     */
    protected abstract void onCropResult(int resultCode, Intent result);


    /**
     * 根据图片的旋转角度转正
     * @param rorate
     */
    private void rotateBitmap(int rorate,Bitmap myBitmap) {
        // Example: a 4000x3000 photo with rotation 270 becomes 3000x4000. On OutOfMemoryError it
        // is first scaled to 2000x1500, then rotated to 1500x2000. Rotation 0 saves the loaded
        // Bitmap unchanged.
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
                // Releases the loader's memory cache before retrying at half size.
                ImageLoader.getInstance().clearMemoryCache();
                // Scaling each side by 0.5 cuts the pixel count to about a quarter.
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
        // Also the crop destination, so the crop result replaces this file.
        File sourceFile = new File(AppApplication.getInstance(getApplicationContext())
                .getTempDirectory().getAbsoluteFile(), "cropped.jpg");
        // Must run before recycle below, because a recycled Bitmap cannot be compressed.
        saveBitmap(newBitmap, sourceFile);
        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        if (newBitmap != null) {
            newBitmap.recycle();
            newBitmap = null;
        }
        // Runs after saveBitmap has closed the stream, so the crop opens the finished file.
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
     * JPEG at quality 100. Open failures go to CropLog.e, and the stream is closed in every case.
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

    /**
     * Declared after handler, but still set during construction, before any load callback can use
     * it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    protected void onPause() {
        super.onPause();
        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcast after super.onResume on each resume, carrying only the action string.
        sendBroadcast(new Intent("android.intent.action.isbackground"));

        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
