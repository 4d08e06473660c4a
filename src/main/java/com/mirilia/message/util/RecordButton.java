/*
 * A press-and-hold button that records a voice clip to a file and shows a dialog with volume,
 * elapsed seconds and a cancel hint. Touching down plays a start sound. If the finger is still
 * down 500 ms later, the button starts the recorder, a one-second timer and a 200 ms amplitude
 * polling thread. Releasing finishes or cancels the take, and sliding far enough up marks it for
 * cancelling. The timer and poll thread post to handlers, which update the dialog, report progress
 * every five seconds and end the take at the 60th second. Takes under two seconds are deleted.
 */
package com.mirilia.message.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.PermissionUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.custom_views.VolumeViewer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordButton extends Button {
    private Context context;

    /**
     * what value that makes timerHandler finish the take automatically.
     */
    private static final int MSG_FINISH_RECORD = 2;  //结束语音录制
    public static final int MAX_AMPLITUDE_LEVEL = 8;

    private static final int SHORT_RECORD_MS = 2000; //录音最短时间(ms)
    private VoiceTimerTask voiceTimerTask;

    //录音状态界面
    public LinearLayout recordingLayout;
    public LinearLayout tooShortLayout;
    public LinearLayout loadingLayout;
    public RelativeLayout recordLayout;
    public RelativeLayout cancelLayout;
    private VolumeViewer volumeViewer;

    /**
     * Set by ACTION_CANCEL or by sliding into the cancel zone, and reset on each release.
     */
    boolean cancelRequested;
    private boolean recording;    //是否开始录音
    /**
     * Set in RecordDialog.onCreate and cleared when a take ends; it gates volume updates and the
     * time popup.
     */
    private boolean dialogShowing; //是否开始显示
    private RecordDialog recordDialog;  //显示录音的dialog
    /**
     * Holds the result of startRecorder: 1 on success, -1 on failure.
     */
    private int recordState;      //录音状态
    private long startTime;          //录音开始时间
    private TextView timeText;  // 计时
    private PopupWindow timePopup;
    private SoundPool soundPool;    //录音提示音
    private Toast toast;

    /**
     * Handles only what == 1, which switches the dialog from the loading view to the normal
     * recording view.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:  //正在录音界面
                    volumeViewer.setVisibility(LinearLayout.VISIBLE);
                    recordingLayout.setVisibility(LinearLayout.VISIBLE);
                    loadingLayout.setVisibility(LinearLayout.GONE);
                    tooShortLayout.setVisibility(LinearLayout.GONE);
                    recordLayout.setVisibility(LinearLayout.VISIBLE);
                    cancelLayout.setVisibility(LinearLayout.GONE);
                    if (recordCallback != null) {
                        recordCallback.onRecordNormal();
                    }
                    break;
            }
        }
    };

    /**
     * Any dismissal of the dialog also stops polling, the recorder and the timer.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            stopRecorder();
        }
    };

    private AmplitudeThread amplitudeThread;    //音量轮询线程
    private AudioRecorder audioRecorder;        //录音核心类
    private String filePath;                   //录音存储路径

    /**
     * Read once during construction and used as the reference for the slide-to-cancel threshold.
     */
    private int screenY = 0;   //屏幕Y值（最上）
    public interface OnRecordFinishListener {
        /**
         * 录音回调
         *
         * @param voiceFilePath 文件名
         * @param recordTime    录音时长(秒)
         * @param recordOp      0 - 录音中(每5秒回调一次)
         *                      1 - 录音完成
         */
        void onRecordFinished(String voiceFilePath, int recordTime, int recordOp);
    }

    private OnRecordFinishListener recordListener;
    private String fileName;

    private Timer timer;
    /**
     * Counts timer ticks from 0; stopTimer resets it for the next take.
     */
    private int elapsedSeconds = 0;     //时间计时
    /**
     * what value of the once-a-second tick message; its arg1 holds the elapsed seconds.
     */
    private static final int MSG_FINISH_RECORD2 = 1; //定时轮询


    /**
     * Each take gets a file named from the current milliseconds with .amr, in the voice cache
     * directory. fileName is what listeners receive; filePath is used to delete the file.
     */
    public void prepareFilePath() {

        String fileName = System.currentTimeMillis() + ".amr";
        this.fileName = fileName;
        filePath = AppApplication.getInstance(context).getAddressBookDoc()
                .getVoiceCacheDir().getAbsolutePath()
                + File.separator + fileName;

    }

    /**
     * Delays the teardown after a too-short take so the hint stays visible.
     */
    private Handler delayHandler = new Handler();

    public void setRecordListener(OnRecordFinishListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public RecordButton(Context context) {
        super(context);
        this.context = context;
        initRecorder();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initRecorder();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initRecorder();
    }

    /**
     * The pool is limited to 10 streams. The load's returned id is not kept, and showRecordDialog
     * plays sound id 1.
     */
    private void initRecorder() {
        //初始化声音资源
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(context, R.raw.message_recond_start, 1);

        volumeHandler = new VolumeHandler();
        //初始化录音
        audioRecorder = new AudioRecorder();

        // Records the view's screen position once, at construction time.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        screenY = location[1];
    }

    /**
     * Rebuilds the sound pool if a detach released it, so a reattached button still plays the
     * start sound.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            soundPool.load(context, R.raw.message_recond_start, 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Without RECORD_AUDIO permission, every touch just shows a toast. The method always returns
     * true, so the button keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(context, getResources().getString(R.string.recordt_audio_permission), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: //按下开始录音
                    setPressed(true);
                    showRecordDialog();
                    // A tap released within 500 ms never starts the recorder, because isPressed is
                    // false by then.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isPressed() && !recording) {
                                startRecording();
                            }
                        }
                    }, 500);
                    LogHelper.logDebug("RecordButton", "ACTION_DOWN");
                    break;
                // Falls through to ACTION_UP after marking the cancel, so a cancelled gesture
                // takes the cancel path below.
                case MotionEvent.ACTION_CANCEL:
                    cancelRequested = true;
                case MotionEvent.ACTION_UP:
                    LogHelper.logDebug("RecordButton", "ACTION_UP");
                    setPressed(false);
                    // With no dialog, as after an automatic finish at 60 seconds, a release only
                    // resets the flags.
                    if (recordDialog != null) {
                        // A release before the recorder started also cancels.
                        if (cancelRequested || !recording) {
                            cancelRecording();
                        } else {
                            finishRecording();
                        }
                    }
                    cancelRequested = false;
                    recording = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogHelper.logDebug("RecordButton", "ACTION_MOVE");
                    if (recordDialog != null && dialogShowing) {
                        // Example: with screenY at 0, the cancel view shows once getY() goes below
                        // -100, and sliding back above that restores the normal view.
                        if (event.getY() + 100 < screenY) {
                            cancelRequested = true;
                            recordingLayout.setVisibility(LinearLayout.VISIBLE);
                            loadingLayout.setVisibility(LinearLayout.GONE);
                            tooShortLayout.setVisibility(LinearLayout.GONE);
                            recordLayout.setVisibility(LinearLayout.GONE);
                            cancelLayout.setVisibility(LinearLayout.VISIBLE);
                            if (recordCallback != null) {
                                recordCallback.onRecordCancel();
                            }
                        } else {
                            cancelRequested = false;
                            recordingLayout.setVisibility(LinearLayout.VISIBLE);
                            loadingLayout.setVisibility(LinearLayout.GONE);
                            tooShortLayout.setVisibility(LinearLayout.GONE);

                            recordLayout.setVisibility(LinearLayout.VISIBLE);
                            cancelLayout.setVisibility(LinearLayout.GONE);

                            if (recordCallback != null) {
                                recordCallback.onRecordNormal();
                            }
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Builds the dialog once and reuses it until a take ends and clears it. It does not show the
     * dialog; startRecording does that only after the recorder starts. The key listener swallows
     * the back key, so back cannot dismiss the dialog.
     */
    private void showRecordDialog() {
        if (null == recordDialog) {
            recordDialog = new RecordDialog(this.getContext());
            Window window = recordDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.bg_voice_rcd_hint_bg);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            window.setGravity(Gravity.CENTER);

            recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                        default:
                            return false;
                    }
                }
            });
            recordDialog.setOnDismissListener(dismissListener);
        }

        if (AppUtils.isSoundEnabled(context)) {
            //播放提示声音
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
        if (recordCallback != null) {
            recordCallback.onRecordPrepare();
        }
    }

    /**
     * recording, the dialog, timer, poll thread and vibration are set only on a result of 1.
     */
    private void startRecording() {
        recordState = startRecorder();
        if (recordState == 1) {
            recording = true;
            if (null != recordDialog) {
                recordDialog.show();
            }
            startTimer();
            startTime = System.currentTimeMillis();
            amplitudeThread = new AmplitudeThread();
            amplitudeThread.start();
            // These layout fields are filled by RecordDialog.onCreate, which Dialog.show triggers
            // on first display, so the show above must come first.
            recordingLayout.setVisibility(LinearLayout.GONE);
            loadingLayout.setVisibility(LinearLayout.VISIBLE);
            tooShortLayout.setVisibility(LinearLayout.GONE);
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);  //震动50ms
            // The queued message replaces this loading view with the recording view once the
            // handler runs it.
            stateHandler.sendEmptyMessage(1);
        }
    }

    private void finishRecording() {
        stopRecorder();
        // Elapsed milliseconds; for example, 1500 is under 2000 and takes the too-short branch.
        long time = System.currentTimeMillis() - startTime;
        if (time < SHORT_RECORD_MS) {  //录音时间小于2s
            recordingLayout.setVisibility(LinearLayout.GONE);
            loadingLayout.setVisibility(LinearLayout.GONE);
            tooShortLayout.setVisibility(LinearLayout.VISIBLE);
            final RecordDialog shortDialog = recordDialog;
            // Cleared now so the next press builds a fresh dialog.
            recordDialog = null;
            // Waits 500 ms so the too-short hint is visible, then deletes the file and closes the
            // captured dialog.
            delayHandler.postDelayed(new Runnable() {   //延时500ms执行
                @Override
                public void run() {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (null != shortDialog) {
                        shortDialog.dismiss();
                    }
                    dialogShowing = false;


                    if (recordCallback != null) {
                        recordCallback.onRecordEnd();
                    }
                }
            }, 500);
        } else {   //不小于2s正常录音
            if (null != recordDialog) {
                recordDialog.dismiss();
            }
            recordDialog = null;
            dialogShowing = false;

            if (null != recordListener) {
                // Whole seconds, truncated: 2999 ms reports 2. recordOp 1 marks completion.
                recordListener.onRecordFinished(fileName, (int) ((System.currentTimeMillis() - startTime) / 1000), 1);
            }

            if (recordCallback != null) {
                recordCallback.onRecordEnd();
            }
        }


    }

    /**
     * Deletes the file only if this gesture's recorder actually started, so an early release never
     * removes an earlier take's file.
     */
    private void cancelRecording() {
        stopRecorder();
        if (null != recordDialog) {
            recordDialog.dismiss();
        }
        recordDialog = null;
        dialogShowing = false;

        if (recording) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }


        if (recordCallback != null) {
            recordCallback.onRecordEnd();
        }
    }


    /**
     * Inner class whose onCreate fills the button's layout fields. A fresh instance is built for
     * each take, because ending a take clears recordDialog.
     */
    class RecordDialog extends Dialog {

        private Context context;

        public RecordDialog(Context context) {
            super(context, R.style.record_dialog_style);
            this.context = context;
            LogHelper.logDebug("RecordButton", "RecordDialog");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.voice_rcd_window);


            LogHelper.logDebug("RecordButton", "RecordDialog onCreate");

            recordingLayout = (LinearLayout) this
                    .findViewById(R.id.voice_rcd_hint_rcding_lay);
            loadingLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading_lay);
            tooShortLayout = (LinearLayout) this
                    .findViewById(R.id.voice_rcd_hint_tooshort_lay);
            recordLayout = (RelativeLayout) findViewById(R.id.voice_rcd_lay);
            cancelLayout = (RelativeLayout) findViewById(R.id.voice_rcd_cancel_lay);
            volumeViewer = (VolumeViewer) this.findViewById(R.id.volume_viewer);
            // Set on creation, so it is true only for the dialog of the current take.
            dialogShowing = true;

            //录音时间显示框
            if (timePopup == null) {
                // The popup and its text view are built once per button and reused across dialogs.
                timeText = new TextView(context);
                timeText.setBackgroundResource(R.drawable.sp_time_recond_bg);
                timeText.setTextColor(context.getResources().getColor(kankan.wheel.R.color.white));
                timeText.setTextSize(13);
                timePopup = new PopupWindow(timeText, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    //启动录音
    private int startRecorder() {
        // Any recorder result other than -1 counts as success and maps to 1.
        prepareFilePath();
        audioRecorder.setOutputPath(filePath);
        int result = audioRecorder.start();
        if (-1 != result) {
            return 1;
        }
        return -1;
    }

    //结束录音
    private void stopRecorder() {
        // Stops the poll thread first, then the recorder, then the timer, which also resets the
        // second count, and finally hides the popup. Repeat calls skip the thread and timer
        // because both are nulled.
        if (null != amplitudeThread) {
            amplitudeThread.stopRunning();
            amplitudeThread = null;
        }
        if (null != audioRecorder) {
            audioRecorder.stop();
        }
        stopTimer();
        if (null != timePopup && timePopup.isShowing()) {
            timePopup.dismiss();
        }
    }

    /**
     * msg.what carries the amplitude level; levels arriving after the dialog closes are dropped.
     */
    class VolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (dialogShowing) {
                volumeViewer.setVolume(msg.what);
            }
        }
    }

    /**
     * Polls every 200 ms and posts only nonzero levels. running is volatile so that stopRunning,
     * called from another thread, is seen by this loop.
     */
    private class AmplitudeThread extends Thread {
        private volatile boolean running = true;

        public void stopRunning() {
            this.running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Rechecks running after the sleep, so no level is posted once stopping has begun.
                if (audioRecorder != null && running) {
                    int amplitude = audioRecorder.getAmplitudeLevel();
                    if (amplitude != 0) {
                        volumeHandler.sendEmptyMessage(amplitude);
                    }
                } else {
                    break;
                }
            }
        }
    }

    //定时器
    private void startTimer() {
        timer = new Timer();
        voiceTimerTask = new VoiceTimerTask();
        //每隔1s执行一次
        timer.schedule(voiceTimerTask, 10, 1000);
    }

    private void stopTimer() {
        if (voiceTimerTask != null)
            voiceTimerTask.cancel();
        if (timer != null)
            timer.cancel();
        voiceTimerTask = null;
        timer = null;
        elapsedSeconds = 0;
    }

    /**
     * Runs on the Timer's thread and only posts messages. Ticks 0 to 59 post progress, tick 50
     * vibrates as a warning, and tick 60 posts the automatic finish. Later ticks do nothing but
     * keep counting until stopTimer runs.
     */
    private class VoiceTimerTask extends TimerTask {
        @Override
        public void run() {
            if (elapsedSeconds == 60) {
                timerHandler.sendEmptyMessage(MSG_FINISH_RECORD);
            } else if (elapsedSeconds < 60) {
                LogHelper.logError("free", "voiceTimer  VOICETIMETASK_NOTICE  " + elapsedSeconds);
                if (elapsedSeconds == 50) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);  //震动50ms
                }
                Message msg = timerHandler.obtainMessage();
                msg.what = MSG_FINISH_RECORD2;
                msg.arg1 = elapsedSeconds;
                timerHandler.sendMessage(msg);
                LogHelper.logError("free", "voiceTimer  VOICETIMETASK_END  " + elapsedSeconds);
            }
            elapsedSeconds++;
        }
    }

    /**
     * Progress calls with recordOp 0 go out at seconds 0, 5, 10 and so on up to 55, and only while
     * recording. The time popup appears on the first tick, provided the dialog is showing.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_RECORD2:
                    int temp = msg.arg1;
                    if (recordListener != null && recording) {
                        if (temp % 5 == 0) {
                            recordListener.onRecordFinished(fileName, (int) ((System.currentTimeMillis() - startTime) / 1000), 0);
                        }
                    }

                    LogHelper.logError("free", "value VOICETIMETASK_NOTICE   " + temp);
                    if (null != timeText)
                        timeText.setText(temp + "\"");

                    if (null != timePopup && !timePopup.isShowing() && dialogShowing) {
                        timePopup.showAtLocation(RecordButton.this, Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources().getDimension(R.dimen.time_recond_bottom));
                    }
                    break;
                // The automatic finish clears recordDialog, so the later release finds no dialog
                // and only resets the flags.
                case MSG_FINISH_RECORD:
                    finishRecording();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    private Handler volumeHandler;
    /**
     * Flipped to true by the first onRecordStart from the listener that getRecordAction returns.
     */
    public boolean hasRecorded = false;
    private RecordCallback recordCallback;

    public interface OnRecordListener {
        public void onRecordStart();
    }

    private OnRecordListener recordFinishListener;

    /**
     * Each call makes and stores a new listener. Its first onRecordStart only sets hasRecorded.
     * Later calls finish the take, but only while a poll thread exists, which means a recording is
     * running.
     */
    public OnRecordListener getRecordAction() {
        recordFinishListener = new OnRecordListener() {

            @Override
            public void onRecordStart() {

                if (!hasRecorded) {
                    hasRecorded = true;
                    LogHelper.logError("free", "OnRecordListener    " + hasRecorded);
                } else if (amplitudeThread != null) {
                    LogHelper.logError("free", "OnRecordListener finishRecord();   " + hasRecorded);
                    finishRecording();
                }

            }
        };
        return recordFinishListener;
    }

    /**
     * onRecordPrepare fires on press and onRecordNormal when recording starts or the finger
     * returns from the cancel zone. onRecordCancel fires while the finger is in that zone, and
     * onRecordEnd fires when a take finishes or is cancelled.
     */
    public interface RecordCallback {

        void onRecordPrepare();

        void onRecordNormal();

        void onRecordCancel();

        void onRecordEnd();
    }
}
