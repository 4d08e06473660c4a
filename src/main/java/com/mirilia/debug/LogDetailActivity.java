/*
 * Shows a file's text: start() puts the path in an Intent extra, onCreate reads it back, loads the
 * whole file via readFile into a selectable, scrollable TextView and titles the screen with the
 * file name.
 */
package com.mirilia.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Debug screen: shows the text of one log file (opened from the debug log list).
 */
public class LogDetailActivity extends Activity {

    /**
     * Key shared by start() and onCreate.
     */
    private static final String EXTRA_PATH = "path";

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, LogDetailActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when launched without the extra; then both the text and the title stay empty.
        String path = getIntent().getStringExtra(EXTRA_PATH);
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        view.setTextIsSelectable(true);
        view.setText(path == null ? "" : readFile(new File(path)));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
        setTitle(path == null ? "" : new File(path).getName());
    }

    private static String readFile(File file) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so '\n' is added back; "a\nb" comes out as "a\nb\n".
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // Lines read before the failure stay, followed by the path and the error message.
            text.append(file.getPath()).append(": ").append(e.getMessage());
        }
        return text.toString();
    }
}
