/*
 * An upgrade prompt shown as a dialog-style activity, with title, message and a must-update flag
 * read from the launching intent. Confirm starts UpgradeService in mode 1 and closes. The
 * must-update button starts the same service but stays open to show download progress, and cancel
 * sends mode 4 with the must flag. While the activity is started, a receiver takes four download
 * broadcasts and passes each through messageHandler to handleDownloadIntent. That method swaps
 * between the retry button, the progress bar and the install button. In must-update mode back is
 * ignored, and a back or home release before confirming stops the service and ends the process.
 */
package com.mirilia.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.service.UpgradeService;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;

public class PfDailogActivity extends MangerActivity {

    private static final String TAG = "PfDailogActivity";
    
    public static String EXTRA_DIALOG_TITLE = "DIALOGTITLE";
    public static String EXTRA_MESSAGE = "PROMTMESSAGE";
    public static String EXTRA_IS_MUST = "ISMUST";
    
    /**
     * mustUpdate comes from EXTRA_IS_MUST; userConfirmed becomes true once either download button
     * is pressed and is read in onKeyUp.
     */
    private boolean mustUpdate = false;
    private boolean userConfirmed = false;
    
    private View mustUpdateView;
    private View installView;
    
    private ProgressBar progressBar;
    /**
     * Set from the "filepath" extra of the success broadcast and used by installApk.
     */
    private String apkPath;
    private Uri apkUri;
    private IntentFilter filter;
    private DownloadReceiver receiver;
    
    /**
     * Bound to the thread that builds the activity; each message carries a received broadcast
     * Intent in obj.
     */
    private Handler messageHandler = new Handler(){
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            handleDownloadIntent(intent);
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pf_dailog );
        
        TextView titleView = (TextView) findViewById( R.id.activity_pf_dialog_title );
        TextView contentView = (TextView) findViewById( R.id.activity_pf_dialog_content );

        Intent intent = getIntent();
        titleView.setText( intent.getStringExtra( EXTRA_DIALOG_TITLE ) );
        contentView.setText( intent.getStringExtra( EXTRA_MESSAGE ) );
        mustUpdate = intent.getBooleanExtra( EXTRA_IS_MUST, false );

        // The same local is reused for the confirm button below; every click is routed to
        // onViewClicked by view id.
        View confirmView = findViewById( R.id.activity_pf_dialog_btn_cancel );
        confirmView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onViewClicked( v.getId() );
            }
            
        });
        confirmView = findViewById( R.id.activity_pf_dialog_btn_confirm );
        confirmView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onViewClicked( v.getId() );
            }
            
        });
        mustUpdateView = findViewById( R.id.ok_must_view );
        mustUpdateView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onViewClicked( v.getId() );
            }
            
        });
       
        View cancelBtn = findViewById(  R.id.activity_pf_dialog_btn_lyt );
        // A must-update prompt hides the cancel row and is not closed by touches outside the
        // dialog.
        if ( mustUpdate ) {
            cancelBtn.setVisibility( View.GONE );
            this.setFinishOnTouchOutside( false );
        } else {
            cancelBtn.setVisibility( View.VISIBLE );
        }
        
        
        this.installView = findViewById( R.id.activity_pf_dailog_install );
        installView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onViewClicked( v.getId() );
            }
            
        });
        
        // Built here but registered in onStart and unregistered in onStop, so progress reaches the
        // dialog only while it is started.
        receiver = new DownloadReceiver();
        filter = new IntentFilter();
        filter.addAction( "com.mirilia.UpgradeService.DOWN_STARTED" );
        filter.addAction( "com.mirilia.UpgradeService.DOWN_PROGRESS" );
        filter.addAction( "com.mirilia.UpgradeService.DOWN_SUCC" );
        filter.addAction( "com.mirilia.UpgradeService.DOWN_FAILED" );
        
        progressBar = (ProgressBar) findViewById( R.id.activity_pf_dialog_progress );
        progressBar.setVisibility( View.GONE );
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            // From API 33, a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
            // keeps out broadcasts sent by other apps.
            registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( receiver, filter );
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver( receiver );
    }
    
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // Hands the Intent to messageHandler rather than updating views here.
            Message message = messageHandler.obtainMessage();
            message.obj = intent;
            message.sendToTarget();
        }        
    }

    private void handleDownloadIntent( Intent intent ) {
        LogHelper.logDebug( TAG, "onReceivedIntent()" );
        String action = intent.getAction();
        LogHelper.logDebug( TAG, "onReceivedIntent() " + action );
        if ( action.equalsIgnoreCase( "com.mirilia.UpgradeService.DOWN_STARTED" ) ) {
            this.progressBar.setVisibility(  View.VISIBLE );
            // Download started: the progress bar replaces the must-update button.
            this.mustUpdateView.setVisibility( View.GONE );
        } else if ( action.equalsIgnoreCase( "com.mirilia.UpgradeService.DOWN_PROGRESS" ) ) {
            // A progress broadcast without the extra sets the bar to 0.
            int progress = intent.getIntExtra( "progress", 0 );
            
            LogHelper.logDebug( TAG, "onReceivedIntent() " + action + " " + progress );
            this.progressBar.setProgress( progress );
        }else if ( action.equalsIgnoreCase( "com.mirilia.UpgradeService.DOWN_SUCC" ) ) {
            this.progressBar.setVisibility(  View.GONE );
            // Success swaps the bar for the install button and keeps the file path for installApk.
            this.installView.setVisibility( View.VISIBLE );
            apkPath = intent.getStringExtra( "filepath" );
        } else if ( action.equalsIgnoreCase( "com.mirilia.UpgradeService.DOWN_FAILED" ) ) {
            // Failure restores the must-update button with the bar hidden and reset to 0, so the
            // user can start the download again.
            this.installView.setVisibility( View.GONE );
            this.progressBar.setVisibility(  View.GONE );
            this.progressBar.setProgress( 0 );
            this.mustUpdateView.setVisibility( View.VISIBLE );
        }
    }
    
    /**
     * Handles clicks on the dialog's views.
     * @param resId the view id
     */
    private void onViewClicked( int resId ) {
        Intent intent = null;
        switch( resId ) {
            case R.id.activity_pf_dialog_btn_confirm: {
                // Confirm starts the download in mode 1 and closes the dialog right away.
                userConfirmed = true;
                
                intent = new Intent( this, UpgradeService.class );
                intent.putExtra( "upgrade_mode", 1 );
                this.startService( intent );
                
                this.finish();
                break;
            }
            case R.id.activity_pf_dailog_install: {
                installApk();
                break;
            }
            case R.id.ok_must_view: {
                // Starts the same mode-1 download but keeps the dialog open, showing progress in
                // place of this button.
                userConfirmed = true;
                intent = new Intent( this, UpgradeService.class );
                intent.putExtra( "upgrade_mode", 1 );
                this.startService( intent );
                
                this.progressBar.setVisibility(  View.VISIBLE );
                this.mustUpdateView.setVisibility( View.GONE );
                break;
            }
            case R.id.activity_pf_dialog_btn_cancel: {
                intent = new Intent( this, UpgradeService.class );
                // Cancel sends mode 4 together with the must-update flag, then closes.
                intent.putExtra( "upgrade_mode", 4 );
                intent.putExtra( EXTRA_IS_MUST, mustUpdate );
                this.startService( intent );
                this.finish();
                break;
            }
        }
    }
    
    private void installApk() {
        // The path is parsed as a URI string and opened with the package-archive MIME type.
        // NEW_TASK lets the installer start as its own task, and the grant gives it read access to
        // that URI.
        Uri apkUri = Uri.parse( apkPath );
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        startActivity(install);
    }
    
    @Override
    public void onBackPressed() {
        // In must-update mode back is ignored, so only the dialog's buttons can close it.
        if ( !this.mustUpdate) {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if ( !mustUpdate ) {
            ret = super.onKeyUp(keyCode, event);
        } else {
            // Before confirming a must-update prompt, a back or home release stops UpgradeService
            // and ends the whole process with System.exit, not just this activity.
            if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && !userConfirmed ) {
                // 强制升级时未确认下载就点back或者home，停止升级服务并退出
                Intent intent = new Intent( this, UpgradeService.class );
                this.stopService( intent );
                System.exit( 0 );
                ret = true;
            } else {
                ret = super.onKeyUp(keyCode, event);
            }
        }

        return ret;
    }
    
    
}
