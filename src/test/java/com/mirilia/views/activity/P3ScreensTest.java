package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mirilia.activity.R;
import com.mirilia.views.activity.feed.PublishFeedActivity;

import org.junit.Test;

/** P3: the feed screens start the way the app starts them and show */
public class P3ScreensTest extends ScreensTestBase {

    @Test
    public void feedScreensStart() throws Exception {
        Activity main = startApp();
        click(main, "Me");
        FragmentActivity moments = (FragmentActivity) open(main, R.id.ll_feeds);
        assertTrue(moments.getSupportFragmentManager().findFragmentById(R.id.fragment_feeds).isResumed());

        // writing a post, as the moments list opens it
        main.startActivity(new Intent(main, PublishFeedActivity.class)
                .putExtra("feed_memu_selected", 1).putExtra("mode", 2).putExtra("tag", 11));
        Activity compose = shows(main);
        click(compose, "Show tags");
        assertTrue(texts(compose).contains(compose.getString(R.string.add_feed_tags)));
    }
}
