package lamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a UVC disinfection lamp: no device is to be had here, so this plays the Bluetooth
 * LE peripheral through Robolectric's Bluetooth shadows. It advertises its name to every running
 * LE scan once a second, accepts a GATT connection a moment after it is asked for, offers service
 * fff0 with fff1 (notify, with its 00002902 descriptor) and fff2 (write), and answers each frame
 * written to fff2 (A5, length, command, payload, sum, 5A) from its own clock, run, battery level
 * and run log. Like a GATT link it takes one write at a time: a write made before the last one is
 * answered is refused.
 */
public class StandInLamp {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Battery level in percent. */
    public int battery = 100;
    /** The lamp's run: start in epoch seconds and span in seconds; it is on while the run lasts. */
    public int runStart, runSpan;
    /** Each run it was asked for, as {model (1 manual, 2 timed), start, span}. */
    public final List<int[]> log = new ArrayList<>();
    /** Every frame written to fff2, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long clockOffset;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    /** A write is unanswered: the link carries one request at a time and refuses another. */
    private volatile boolean busy;

    public StandInLamp(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(connection -> handler.post(() -> accept(connection)));
        handler.post(advertising);
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback scan :
                    new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, new byte[0]);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** Lamp time in epoch seconds, as the app's clock frame set it. */
    public int now() {
        return (int) (System.currentTimeMillis() / 1000 + clockOffset);
    }

    public boolean isOn() {
        return runSpan > 0 && now() >= runStart && now() < runStart + runSpan;
    }

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        notifying = false;
        shadow.notifyConnection(device.getAddress());
    }

    /** Stands between the shadowed connection and the app's callback, as the lamp's side of the link. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            notifying = false;
            busy = false;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (busy) {
                return;
            }
            busy = true;
            byte[] frame = characteristic.getValue().clone();
            handler.post(() -> {
                receive(frame);
                busy = false;
                app.onCharacteristicWrite(g, characteristic, status);
            });
        }
    }

    private void receive(byte[] frame) {
        received.add(frame);
        int n = frame.length;
        if (n < 6 || (frame[0] & 0xff) != 0xA5 || frame[1] != n || frame[n - 1] != 0x5A || frame[n - 2] != sum(frame)) {
            return;
        }
        switch (frame[2]) {
            case 0x01:
                reply(0x01, isOn() ? 1 : 0, runStart >> 24, runStart >> 16, runStart >> 8, runStart, runSpan >> 8, runSpan);
                break;
            case 0x02:
                if (frame[3] == 1) {
                    run(1, now(), (frame[4] & 0xff) << 8 | (frame[5] & 0xff));
                } else {
                    runSpan = 0;
                }
                reply(0x02, isOn() ? 1 : 0);
                break;
            case 0x04:
                // A run at a set time: start big-endian, span low byte first.
                run(2, bigEndian(frame, 3), (frame[7] & 0xff) | (frame[8] & 0xff) << 8);
                reply(0x04, 1);
                break;
            case 0x05:
                for (int[] run : log) {
                    reply(0x05, run[0], run[1] >> 24, run[1] >> 16, run[1] >> 8, run[1], run[2] >> 8, run[2]);
                }
                break;
            case 0x06:
                clockOffset = bigEndian(frame, 3) - System.currentTimeMillis() / 1000;
                break;
            case 0x07:
                reply(0x07, battery);
                break;
        }
    }

    private void run(int model, int start, int span) {
        runStart = start;
        runSpan = span;
        log.add(new int[] {model, start, span});
    }

    /** Notifies a frame on fff1 holding the command and payload, once notifications are on. */
    private void reply(int... body) {
        byte[] frame = new byte[body.length + 4];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) frame.length;
        for (int i = 0; i < body.length; i++) {
            frame[i + 2] = (byte) body[i];
        }
        frame[frame.length - 2] = sum(frame);
        frame[frame.length - 1] = 0x5A;
        if (notifying) {
            handler.post(() -> {
                notify.setValue(frame);
                app.onCharacteristicChanged(gatt, notify);
            });
        }
    }

    /** Low byte of the sum of every byte before the sum's own place. */
    private static byte sum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }

    private static int bigEndian(byte[] frame, int at) {
        return (frame[at] & 0xff) << 24 | (frame[at + 1] & 0xff) << 16 | (frame[at + 2] & 0xff) << 8 | (frame[at + 3] & 0xff);
    }
}
