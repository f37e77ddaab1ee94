/*
 * Drives the app from launch through AppTest's helpers against StandInLamp objects. It checks that
 * scanning lists only some lamps and stops on leaving, that fine location is requested, that
 * tapping a row connects and sends three frames, and that disconnecting swaps the device tab back.
 * The helpers at the end read the scan list's rows as maps and build expected frames from hex
 * ints.
 */
package com.example.antivirusguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import lamp.StandInLamp;

/** Scan, connect and disconnect, from the app's start, against stand-in lamps. */
public class ConnectionTest extends AppTest {

    @Test
    public void scanListsEachNamedLampOnceAndStopsOnLeaving() throws Exception {
        new StandInLamp("00:00:00:00:00:01", "UVC-One");
        new StandInLamp("00:00:00:00:00:02", "Headphones");
        // A lamp with a null name, like Headphones, must stay out of the list counted below.
        new StandInLamp("00:00:00:00:00:03", null);
        new StandInLamp("00:00:00:00:00:04", "My UVC lamp");
        MainActivity main = launch();
        // GPS is switched off after launch but before the scan page opens, so that page must show
        // the turn-on-GPS toast.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SearchDeviceActivity> search = scan(main);
        // Four seconds of scanning in all pass before the rows are counted.
        idleFor(3);

        assertTrue(Arrays.asList(shadowOf(search.get()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(main.getString(R.string.Please_turn_on_GPS), ShadowToast.getTextOfLatestToast());
        ListAdapter rows = rows(search);
        // Of the four lamps, only the two with UVC in their names are listed, once each and in the
        // order they were made.
        assertEquals(2, rows.getCount());
        assertEquals("UVC-One", row(rows, 0).get("name"));
        assertEquals("My UVC lamp", row(rows, 1).get("name"));

        close(search, R.id.searchDeviceBack);
        assertTrue(search.get().isFinishing());
        // No LE scan callback left on the adapter shows that closing the page stopped the scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void locationIsAskedForOnApi23Too() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.device).performClick();
        main.findViewById(R.id.scanDeviceButton).performClick();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 23 only around the start of the scan page, after the clicks, and is
        // restored in finally so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            SearchDeviceActivity search = (SearchDeviceActivity) start(main);
            assertTrue(Arrays.asList(shadowOf(search).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void tappedLampConnectsAndIsAskedForClockStateAndBattery() throws Exception {
        StandInLamp lamp = new StandInLamp("00:00:00:00:00:01", "UVC-One");
        ActivityController<SearchDeviceActivity> search = scan(launch());
        ((ListView) search.get().findViewById(R.id.searchDeviceListView)).performItemClick(null, 0, 0);
        // Before the looper runs, the tapped row's connect column already reads Connecting; after
        // idle it must read Connected.
        assertEquals(search.get().getString(R.string.Connecting), row(rows(search), 0).get("connect"));
        idle();

        assertEquals(search.get().getString(R.string.Connected), row(rows(search), 0).get("connect"));
        assertEquals(3, lamp.received.size());
        // The first frame's third byte is 0x06, and after it lamp.now() must equal the phone's
        // current epoch second.
        assertEquals(0x06, lamp.received.get(0)[2]);
        assertEquals(System.currentTimeMillis() / 1000, lamp.now());
        // In each expected frame, the byte before 0x5A is the low byte of the sum of the bytes
        // before it: 0xA5 + 0x06 + 0x01 + 0x00 = 0xAC.
        assertArrayEquals(frame(0xA5, 0x06, 0x01, 0x00, 0xAC, 0x5A), lamp.received.get(1));
        assertArrayEquals(frame(0xA5, 0x06, 0x07, 0x00, 0xB2, 0x5A), lamp.received.get(2));
    }

    @Test
    public void deviceTabFollowsTheConnection() throws Exception {
        StandInLamp lamp = new StandInLamp("00:00:00:00:00:01", "UVC-One");
        lamp.battery = 85;
        MainActivity main = connected().get();
        TextView name = main.findViewById(R.id.currentDeviceNameTextView);
        assertEquals("UVC-One", name.getText().toString());
        // A null scan button means DeviceFragment's view is not in the hierarchy while a lamp is
        // connected.
        assertNull(main.findViewById(R.id.scanDeviceButton));

        main.findViewById(R.id.disconnectButton).performClick();
        idle();
        assertEquals(main.getString(R.string.electricityZero),
                ((TextView) main.findViewById(R.id.electricityTextView)).getText().toString());
        assertNotNull(main.findViewById(R.id.scanDeviceButton));
        assertNull(main.findViewById(R.id.currentDeviceNameTextView));

        // With the lamp gone no frame goes out until a write characteristic is found again.
        int sent = lamp.received.size();
        // Clicking the home tab is enough to refresh the lamp state in LampControlTest, so here it
        // checks that nothing is sent.
        main.findViewById(R.id.homepage).performClick();
        idle();
        assertEquals(sent, lamp.received.size());
    }

    private static ListAdapter rows(ActivityController<SearchDeviceActivity> search) {
        return ((ListView) search.get().findViewById(R.id.searchDeviceListView)).getAdapter();
    }

    private static Map<?, ?> row(ListAdapter rows, int position) {
        return (Map<?, ?>) rows.getItem(position);
    }

    static byte[] frame(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so 0xA5 becomes the byte -91 and tests can write
            // unsigned hex.
            frame[i] = (byte) bytes[i];
        }
        return frame;
    }
}
