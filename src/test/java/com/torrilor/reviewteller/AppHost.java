/*
 * Finds the launcher activity through the package manager and starts it through its full
 * Robolectric lifecycle. It then prints that activity's view tree by resource name, and prints the
 * first activity it started, with that activity's extras.
 */
package com.torrilor.reviewteller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, with Robolectric as the host, and prints the first screen
 * and what it opens. Not part of the test suite: mvn -B -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The same intent the home screen would use, taken from the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the first screen is laid
        // out before it is printed.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", showing:");
        print(activity.findViewById(android.R.id.content), "  ");
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("It opened " + next + (next.getExtras() == null ? "" : " with " + next.getExtras()));
    }

    /**
     * Prints one line per view, depth first, indenting two more spaces per level; a view without
     * an id shows only its class name.
     */
    private void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId())));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
