package com.example.antivirusguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.example.antivirusguard.bluetooth.AGBTManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Runs each test on a fresh app: the AGBTManager singleton would outlive a test otherwise. */
@SuppressWarnings("unchecked")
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

    /** Opens the scan page from the device tab and lets a second of adverts come in. */
    static ActivityController<SearchDeviceActivity> scan(MainActivity main) throws Exception {
        main.findViewById(R.id.device).performClick();
        main.findViewById(R.id.scanDeviceButton).performClick();
        ActivityController<SearchDeviceActivity> search = (ActivityController<SearchDeviceActivity>)
                AppStart.start(shadowOf(main).getNextStartedActivity());
        idleFor(1);
        return search;
    }

    /** From the app's start: scans, taps the first lamp and goes back to the main screen. */
    static ActivityController<MainActivity> connected() throws Exception {
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) AppStart.launch();
        ActivityController<SearchDeviceActivity> search = scan(main.get());
        main.pause().stop();
        ((ListView) search.get().findViewById(R.id.searchDeviceListView)).performItemClick(null, 0, 0);
        idle();
        close(search, R.id.searchDeviceBack);
        main.restart().resume();
        idle();
        return main;
    }

    /** Taps a back view and ends the activity as the system would. */
    static void close(ActivityController<? extends Activity> controller, int backId) {
        controller.get().findViewById(backId).performClick();
        controller.pause().stop().destroy();
    }

    /** Clicks a view of the activity and starts the activity that the click asked for. */
    static <T extends Activity> T open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return (T) start(from);
    }

    static Activity start(Activity from) throws Exception {
        return AppStart.start(shadowOf(from).getNextStartedActivity()).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
