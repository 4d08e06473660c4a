/*
 * Base class for fragments that show a music-player header. initPlayHead inflates the header
 * layout and looks up its parts, which subclasses then reach through the protected fields. Each
 * resume cancels the recorded notifications and hides the music-play section. Subclasses must
 * provide refreshPlayState.
 */
package com.mirilia.views.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.service.NotificationService;

public abstract class BasePlayFragment extends BaseFragment {


    protected RelativeLayout headLayout;
    private Button playButton;
    private LinearLayout spacePeopleLayout;
    private LinearLayout musicPlayLayout;
    private TextView nameTextView, authorTextView;
    private RelativeLayout playLayout;
    protected LinearLayout progressLayout;
    protected LinearLayout tipsLayout;

    /**
     * Declared but never created or started in this class.
     */
    private HideOnFinishTimer hideTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before the header fields are used. Until then musicPlayLayout is null and onResume
     * skips hiding it. Inflates with the application context and no parent, hides the author line,
     * shows the people section and gives the play area a white background.
     */
    protected void initPlayHead() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity().getApplication());
        headLayout = (RelativeLayout) mInflater.inflate(R.layout.playmusic_head, null);
        musicPlayLayout = (LinearLayout) headLayout.findViewById(R.id.musicplay_lay);
        nameTextView = (TextView) headLayout.findViewById(R.id.name_textview);
        authorTextView = (TextView) headLayout.findViewById(R.id.author_textview);
        authorTextView.setVisibility(View.GONE);

        playButton = (Button) headLayout.findViewById(R.id.play_btn);
        playLayout = (RelativeLayout) headLayout.findViewById(R.id.play_lay);
        playLayout.setBackgroundColor(getResources().getColor(kankan.wheel.R.color.white));
        spacePeopleLayout = (LinearLayout) headLayout.findViewById(R.id.spacepeople_lay);
        spacePeopleLayout.setVisibility(View.VISIBLE);
        progressLayout = (LinearLayout) headLayout.findViewById(R.id.progress_lay);
        tipsLayout = (LinearLayout) headLayout.findViewById(R.id.tips_lay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 通知栏清除
        try {
            NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (NotificationService.notificationIds != null && NotificationService.notificationIds.size() > 0) {
                for (int i = 0; i < NotificationService.notificationIds.size(); ++i) {
                    nm.cancel(NotificationService.notificationIds.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The music-play section starts hidden each time the fragment resumes.
        if (musicPlayLayout != null) {
            musicPlayLayout.setVisibility(View.GONE);
        }
    }

    public abstract void refreshPlayState();

    /**
     * Timer that hides the play layout when it finishes.
     */
    private class HideOnFinishTimer extends CountDownTimer {

        /**
         * Takes the total duration and the tick interval in milliseconds, passed on to
         * CountDownTimer unchanged.
         */
        public HideOnFinishTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Nothing happens on ticks; only the finish matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Hides the music-play section once the countdown ends, if the header has been inflated.
         */
        @Override
        public void onFinish() {
            if (musicPlayLayout != null) {
                musicPlayLayout.setVisibility(View.GONE);
            }
        }
    }
}
