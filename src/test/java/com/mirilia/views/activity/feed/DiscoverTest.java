package com.mirilia.views.activity.feed;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirilia.activity.R;
import com.mirilia.constant.LocationConstant;
import com.mirilia.views.fragments.DiscoverFragment;

import org.junit.Test;

import java.util.Arrays;

public class DiscoverTest extends FeedTestBase {

    @Test
    public void theHotPostsWhereTheUserIsShowOnDiscover() throws Exception {
        startAs(10001);
        // the phone is in New York, United States
        waitFor(() -> LocationConstant.sGpsLocation != null, 10000);
        openTab(main, R.id.main_tab_discover);
        // the first page: the hot posts
        Fragment hot = tab((FragmentActivity) main, DiscoverFragment.class).getChildFragmentManager().getFragments().get(0);
        waitFor(() -> posts(hot.getView()).size() == 3, 10000);
        // anyone's posts of the country (Bob's book was read in Canada), most reactions and comments first
        assertEquals(Arrays.asList(102L, 101L, 103L), posts(hot.getView()));
    }
}
