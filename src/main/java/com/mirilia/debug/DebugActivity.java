package com.mirilia.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirilia.activity.BuildInfo;
import com.mirilia.application.AppLogFileUtil;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.config.DomainCache;

import java.io.File;

/**
 * Debug tools (opened from the debug tip of the login screen and from "About" when the debug marker
 * or log file exists): the build, the server in use, the debug flags, and the log and crash files
 * written so far.
 */
public class DebugActivity extends Activity {

    public static void start2(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        text.append("Version: ").append(BuildInfo.VERSION_NAME).append(" (").append(BuildInfo.VERSION_CODE).append(")\n");
        text.append("Server: ").append(DomainCache.getActiveDomain().getBaseUrl()).append('\n');
        text.append("Language: ").append(CSConstants.defaultLanguage).append('\n');
        text.append("Debug marker: ").append(ConfigFlags.getMarkerFileExists()).append('\n');
        text.append("Log file: ").append(ConfigFlags.getLogFileExists()).append('\n');
        listFiles(text, "Logs", new File(AppLogFileUtil.getLogFilePath()));
        listFiles(text, "Crashes", new File(AppLogFileUtil.getCarshLogFilePath()));
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    private static void listFiles(StringBuilder text, String title, File dir) {
        text.append('\n').append(title).append(" (").append(dir.getPath()).append("):\n");
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            text.append("  none\n");
            return;
        }
        for (File f : files) {
            text.append("  ").append(f.getName()).append("  ").append(f.length()).append(" B\n");
        }
    }
}
