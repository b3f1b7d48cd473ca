/*
 * Checks that the app's launcher entry resolves to MainActivity and that starting the activity
 * with that launch intent brings it to the resumed state.
 */
package com.galdemex.babyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {

    @Test
    public void launcherOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so this fails if the manifest's launcher
        // filter names another activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume in order, which isResumed below depends on.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.isResumed());
    }
}
