package com.mirilia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void manifestPackageIsTheBuildsApplicationIdAndRIsItsResourceTable() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BuildInfo.PACKAGE_NAME, app.getPackageName());
        assertEquals(R.string.app_name, app.getResources().getIdentifier("app_name", "string", app.getPackageName()));
    }
}
