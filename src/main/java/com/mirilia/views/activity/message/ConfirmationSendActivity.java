package com.mirilia.views.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.webservice.task.AddressBookDoc;

public class ConfirmationSendActivity extends BaseImageLoadActivity {

	private Button sendButton;
	private Button cancelButton;
	private ImageView previewImage;
	private ImageView defaultImage;
	private ProgressBar progressBar;

	private UploadFileInfo uploadFileInfo;
	private AddressBookDoc addressBookDoc;

	/**
	 * Prepended to the stored path so the image loader reads it as a local file URI; both loading
	 * and cache eviction build their key through toFileUri, so the two keys always match.
	 */
	final String fileUrlPrefix = "file://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.confirmationsend);

		sendButton = (Button) findViewById(R.id.send_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		previewImage = (ImageView) findViewById(R.id.imageview);
		defaultImage = (ImageView) findViewById(R.id.df_image);
		progressBar = (ProgressBar) findViewById(R.id.loading_pro);

		addressBookDoc = AppApplication.getInstance(getApplicationContext())
				.getAddressBookDoc();

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle outBundle = new Bundle();
				outBundle.putSerializable("uploadFileInfo", uploadFileInfo);

				// The object goes back under the same "uploadFileInfo" key it arrived with, on an
				// intent with action "inline-data".
				setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(
						outBundle));
				ConfirmationSendActivity.this.finish();
			}
		});

		// Finishing without setResult leaves the caller with Android's default RESULT_CANCELED, so
		// nothing is sent.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmationSendActivity.this.finish();
			}
		});

		// The click handlers only read uploadFileInfo when clicked, so assigning it here, after
		// they are attached, is enough for them.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			uploadFileInfo = (UploadFileInfo) bundle
					.getSerializable("uploadFileInfo");
		}

		imageLoader.loadImage(toFileUri(uploadFileInfo.getPath()),
				ImageDisplayUtils.squareLoadingOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						previewImage.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						defaultImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// Fit the bitmap into the screen, leaving 50dp for the buttons
						float screenWidth = ScreenUtils.getScreenWidth(ConfirmationSendActivity.this);
						float availableHeight = ScreenUtils.getScreenHeight(ConfirmationSendActivity.this) - ScreenUtils
								.dipToPx(ConfirmationSendActivity.this, 50.0F);
						float widthScale = screenWidth / bitmap.getWidth();
						float heightScale = availableHeight / bitmap.getHeight();
						// Taking the smaller ratio keeps both sides inside the area: a 2160x1440
						// bitmap on a 1080px-wide screen with 1770px free gives widthScale 0.5 and
						// heightScale about 1.23, so scale 0.5 yields 1080x720. A bitmap smaller
						// than the area gets a scale above 1 and is enlarged.
						float scale = widthScale > heightScale ? heightScale
								: widthScale;
						Matrix scaleMatrix = new Matrix();
						scaleMatrix.setScale(scale, scale);
						Bitmap bitmapScaled = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(),
								scaleMatrix, true);

						previewImage.setVisibility(View.VISIBLE);
						previewImage.setImageBitmap(bitmapScaled);
						progressBar.setVisibility(View.GONE);
						// INVISIBLE rather than GONE keeps the default image's layout space.
						defaultImage.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// While the file decodes, the progress bar is shown together with the
						// default image as a placeholder.
						previewImage.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						defaultImage.setVisibility(View.VISIBLE);
					}
				});
	}

	private String toFileUri(String uploadFilePath) {
		return fileUrlPrefix + uploadFilePath;
	}

	@Override
	protected void onDestroy() {
		if (uploadFileInfo != null) {
			// Builds the same URI string as the load did, so it matches the cached entry and the
			// decoded preview does not stay in memory after the screen closes.
			MemoryCacheUtils.removeFromCache(toFileUri(uploadFileInfo.getPath()), imageLoader.getMemoryCache());
		}
		super.onDestroy();
	}
}
