package com.example.antivirusguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.antivirusguard.bluetooth.AGBTManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Runs each test on a fresh app: the AGBTManager singleton would outlive a test otherwise. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshManager() throws Exception {
        Field singleton = AGBTManager.class.getDeclaredField("mSingleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    static MainActivity launch() throws Exception {
        return (MainActivity) AppStart.launch().get();
    }

    /** Clicks a view of the activity and starts the activity that the click asked for. */
    static <T extends Activity> T open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return (T) start(from);
    }

    static Activity start(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : AppStart.start(next).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
