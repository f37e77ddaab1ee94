/*
 * Checks the home tab, runs and the run log end to end. Each test connects through
 * AppTest.connected, changes what the lamp reports or taps the app's controls. It then reads
 * either the frames the lamp received or the views MainActivity filled. The helpers set both time
 * pickers and save, read the last frame, and wait for or assert the home tab's state.
 */
package com.example.antivirusguard;

import static com.example.antivirusguard.ConnectionTest.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.antivirusguard.bluetooth.AGBTManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import lamp.StandInLamp;

/** Battery, lamp state, runs and the run log, from the app's start against the stand-in lamp. */
public class LampControlTest extends AppTest {
    private final StandInLamp lamp = new StandInLamp("00:00:00:00:00:01", "UVC-One");

    @Test
    public void batteryShowsOnEveryStart() throws Exception {
        lamp.battery = 85;
        ActivityController<MainActivity> main = connected();
        assertEquals(main.get().getString(R.string.electricity) + ":85%", text(main.get(), R.id.electricityTextView));
        lamp.battery = 60;
        // Going to the background and back with the lamp now at 60 must update the text, so the
        // battery is read again on each return, not only at connect.
        main.pause().stop().restart().resume();
        idle();
        assertEquals(main.get().getString(R.string.electricity) + ":60%", text(main.get(), R.id.electricityTextView));
    }

    @Test
    public void homeFollowsTheLampState() throws Exception {
        MainActivity main = connected().get();
        main.findViewById(R.id.homepage).performClick();
        idle();
        assertHome(main, R.mipmap.start, "0", "0", 0);
        // A run that began 600 s ago and spans 1800 s shows 30 min total and 10 worked. Progress
        // is 33, that is 600 / 1800 of 100 with the fraction dropped.
        lamp.runStart = lamp.now() - 600;
        lamp.runSpan = 1800;
        main.findViewById(R.id.homepage).performClick();
        idle();
        assertHome(main, R.mipmap.puase, "30", "10", 33);
    }

    @Test
    public void runNowStartsAndStopsTheLamp() throws Exception {
        MainActivity main = connected().get();
        CustomTimeActivity custom = open(main, R.id.homeStartButton);
        // 8:00 to 8:15 is 900 s, which the frame carries high byte first as 0x03 0x84 after 0x02
        // 0x01.
        save(custom, 8, 0, 8, 15);
        idle();
        // The byte before 0x5A: 0xA5 + 0x08 + 0x02 + 0x01 + 0x03 + 0x84 = 0x137, of which 0x37 is
        // kept.
        assertArrayEquals(frame(0xA5, 0x08, 0x02, 0x01, 0x03, 0x84, 0x37, 0x5A), lastFrame());
        assertTrue(lamp.isOn());
        awaitHome(main, R.mipmap.puase);
        assertEquals("15" + main.getString(R.string.Min), text(main, R.id.totalTimeTextView));

        // Pressing the control while the lamp is on sends the same command with 0x00 and a zero
        // duration.
        main.findViewById(R.id.homeStartButton).performClick();
        idle();
        assertArrayEquals(frame(0xA5, 0x08, 0x02, 0x00, 0x00, 0x00, 0xAF, 0x5A), lastFrame());
        assertFalse(lamp.isOn());
        awaitHome(main, R.mipmap.start);
    }

    @Test
    public void runNowTakesOneToSixtyMinutes() throws Exception {
        MainActivity main = connected().get();
        int sent = lamp.received.size();
        CustomTimeActivity custom = open(main, R.id.homeStartButton);
        // 7:59 ends a minute before the start and brings the error toast. 9:01 (61 min) and 8:00
        // (0 min) are also refused, leaving the page open with no frame sent.
        save(custom, 8, 0, 7, 59);
        assertEquals(custom.getString(R.string.CustomeTimeErrorTips), ShadowToast.getTextOfLatestToast());
        save(custom, 8, 0, 9, 1);
        save(custom, 8, 0, 8, 0);
        assertFalse(custom.isFinishing());
        idle();
        assertEquals(sent, lamp.received.size());
        save(custom, 8, 0, 9, 0);
        idle();
        // 9:00 gives 60 min, the largest run accepted; 3600 s is 0x0E 0x10.
        assertArrayEquals(frame(0xA5, 0x08, 0x02, 0x01, 0x0E, 0x10, 0xCE, 0x5A), lastFrame());
    }

    @Test
    public void runAtASetTimeSendsTodaysStart() throws Exception {
        MainActivity main = connected().get();
        CustomTimeActivity custom = open(main, R.id.homeTimingButton);
        save(custom, 10, 0, 10, 30);
        idle();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The expected start is today at 10:00:00.000 local time, in whole epoch seconds.
        int seconds = (int) (start.getTimeInMillis() / 1000);
        byte[] sent = lastFrame();
        assertEquals(11, sent.length);
        assertEquals(0x04, sent[2]);
        // Bytes 3 to 6 carry that start, decoded through AGBTManager.byteArrayToInt.
        assertEquals(seconds, AGBTManager.byteArrayToInt(
                new byte[] {sent[3], sent[4], sent[5], sent[6]}));
        assertEquals(0x08, sent[7]); // 1800 s, low byte first
        assertEquals(0x07, sent[8]);
        // The lamp logs this run as type 2, the same number the timing control passes to
        // CustomTimeActivity.
        assertEquals(2, lamp.log.get(0)[0]);
        assertEquals(seconds, lamp.log.get(0)[1]);
        assertEquals(1800, lamp.log.get(0)[2]);
    }

    @Test
    public void runLogListsEachRunOnce() throws Exception {
        int first = lamp.now() - 7200;
        int second = lamp.now() - 3600;
        lamp.log.add(new int[] {1, first, 900});
        lamp.log.add(new int[] {2, second, 1800});
        lamp.log.add(new int[] {2, second, 1800});
        // Of these four entries, the repeated second run and the entry starting at 0 must add no
        // rows, so only two remain.
        lamp.log.add(new int[] {1, 0, 600});
        MainActivity main = connected().get();
        LightLogActivity log = open(main, R.id.lightLogItem);
        idle();

        ListView list = log.findViewById(R.id.lightLogListView);
        assertEquals(2, list.getAdapter().getCount());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // first * 1000L multiplies as a long, because epoch seconds times 1000 overflows an int;
        // 900 s shows as 15 min.
        assertRow(list, 0, format.format(new Date(first * 1000L)), "15" + log.getString(R.string.Min));
        assertRow(list, 1, format.format(new Date(second * 1000L)), "30" + log.getString(R.string.Min));
    }

    private static void save(CustomTimeActivity custom, int startHour, int startMinute, int stopHour, int stopMinute) {
        TimePicker start = custom.findViewById(R.id.tp_start_time);
        TimePicker stop = custom.findViewById(R.id.tp_stop_time);
        start.setHour(startHour);
        start.setMinute(startMinute);
        stop.setHour(stopHour);
        stop.setMinute(stopMinute);
        // The pickers are set through setHour and setMinute, and saving then runs the page's own
        // range checks.
        custom.findViewById(R.id.saveButton).performClick();
    }

    private byte[] lastFrame() {
        // Throws IndexOutOfBoundsException if the lamp has received nothing.
        return lamp.received.get(lamp.received.size() - 1);
    }

    /** Waits for the state that the app asks for again a second after the lamp's reply. */
    private static void awaitHome(MainActivity main, int image) throws InterruptedException {
        ImageView button = main.findViewById(R.id.homeStartButton);
        // The wait is at most 50 rounds of a 100 ms real sleep plus a looper idle, about five
        // seconds, before the final assert reports any mismatch.
        for (int i = 0; i < 50 && shadowOf(button.getDrawable()).getCreatedFromResId() != image; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static void assertHome(MainActivity main, int image, String total, String worked, int progress) {
        ImageView button = main.findViewById(R.id.homeStartButton);
        // The drawn image is matched by the resource id it was created from.
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
        String min = main.getString(R.string.Min);
        assertEquals(total + min, text(main, R.id.totalTimeTextView));
        assertEquals(main.getString(R.string.WorkedTime) + ":" + worked + min, text(main, R.id.workedTimeTextView));
        assertEquals(progress, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
    }

    private static void assertRow(ListView list, int position, String start, String duration) {
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(position);
        assertEquals(start, row.get("logStartTime"));
        assertEquals(duration, row.get("logDuration"));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
