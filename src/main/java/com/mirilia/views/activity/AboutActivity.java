package com.mirilia.views.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.debug.DebugActivity;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.toolbar.AppToolbar;

/**
 * Shows the app version line; the debug entry and the inner version label appear only when the
 * matching ConfigFlags checks hold.
 */
public class AboutActivity extends MangerActivity implements
		View.OnClickListener {
	private TextView innerVersionText;
	private TextView versionText;
	private AppToolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Must run first, because the version block and setupDebugInfo both use the fields it
		// assigns.
		initViews();

		// If the package lookup fails, the version text keeps its layout value and the error is
		// only logged.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = packageInfo.versionName;
			String copyright = getResources().getString(R.string.mirilia_copyright);
			String strVer = getResources().getString(R.string.version);
			versionText.setText(copyright + " (" + strVer + " " + version + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogHelper.logError(e.getMessage());
		}

		setupDebugInfo();
	}


	/**
	 * The two flags are independent, so the debug click can be active while the inner version
	 * label keeps its layout text.
	 */
	private void setupDebugInfo() {
		//显示调试界面入口
		if (ConfigFlags.getLogFileExists()) {
			innerVersionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugActivity.start2(AboutActivity.this);
				}
			});
		}

		if (ConfigFlags.getMarkerFileExists()) {
			//显示inner版本号
			try {
				ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				// metaData is null when the manifest declares none; a missing INNER_VER key gives
				// the text "inner ver:null".
				if (info != null && info.metaData != null) {
					String innerVer = info.metaData.getString("INNER_VER");
					innerVersionText.setText("inner ver:" + innerVer);
				}
			}catch (Exception e){
				LogHelper.logError(e.getMessage());
			}

		}
	}


	private void initViews() {
		toolbar = (AppToolbar) findViewById(R.id.toolbar_ay_about);

		toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
			@Override
			public void onBackClick() {
				onBackPressed();
			}

			@Override
			public void onRightClick() {
			}

			@Override
			public void onTitleClick() {
			}
		});

		innerVersionText = (TextView) findViewById(R.id.inner_version);
		versionText = (TextView)findViewById(R.id.tv_version);
	}

	/**
	 * The toolbar back button also routes here, so both exits play the same push-right animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
	}
}
