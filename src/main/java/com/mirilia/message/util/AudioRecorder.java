package com.mirilia.message.util;

import android.media.MediaRecorder;

/**
 * Records the microphone into an AMR file for a voice message, and tells how loud it is now as a
 * level from 1 to 7 (0 when not recording).
 */
public class AudioRecorder {

    private static final int MAX_LEVEL = 7;

    private MediaRecorder recorder;
    private String outputPath;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /** Starts recording into the output path; 0 on success, -1 when the recorder could not start. */
    public int start() {
        stop();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return -1;
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: the file is unusable
                e.printStackTrace();
            }
            release();
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public int getAmplitudeLevel() {
        if (recorder == null) {
            return 0;
        }
        try {
            int amplitude = recorder.getMaxAmplitude();
            return Math.min(MAX_LEVEL, 1 + amplitude * MAX_LEVEL / 32768);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
