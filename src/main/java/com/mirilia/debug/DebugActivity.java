package com.mirilia.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.BuildInfo;
import com.mirilia.application.AppLogFileUtil;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.account.AccountInfo;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.adapters.debug.DebugLogAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Debug tools (opened from the debug tip of the login screen and from "About" when the debug marker
 * or log file exists): the build, the server in use, the debug flags, and the log and crash files
 * written so far, each opened by a tap.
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
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        view.setText(text);
        // the log and crash files written so far; a tap shows one (LogDetailActivity)
        List<AccountInfo> logs = new ArrayList<AccountInfo>();
        listFiles(logs, new File(AppLogFileUtil.getLogFilePath()));
        listFiles(logs, new File(AppLogFileUtil.getCarshLogFilePath()));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new DebugLogAdapter(logs));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /** Each file as the debug list shows it: its name, when it was written and its path */
    private static void listFiles(List<AccountInfo> logs, File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                logs.add(new AccountInfo(f.getName(), DateUtils.formatDate("yyyy-MM-dd HH:mm", new Date(f.lastModified())), f.getPath()));
            }
        }
    }
}
