/*
 * Drives a Bluetooth LE disinfection lamp: it scans for devices whose name contains "UVC",
 * connects over GATT and finds the read and write characteristics of service fff0. Every outgoing
 * frame is header A5, total length, command code, payload, a checksum byte and end 5A. Each frame
 * passes through writeResultData into waitingFrames, so only one GATT write is outstanding at a
 * time. Replies arrive as notifications on the read characteristic, are decoded by
 * processReceiveData and reported to the single listener. Enabling notifications triggers the
 * clock, light-state and electric-quantity requests, and a disconnect clears the characteristics
 * and the queue and closes the GATT.
 */
package com.example.antivirusguard.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.example.antivirusguard.MyApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AGBTManager {
    private static final String TAG = "AGBTManager";
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Raw list of the devices found in the current scan; startScanDevice clears it, and the same
     * list object is handed to the listener.
     */
    public ArrayList bluetoothDeviceArrayList = new ArrayList();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AGBTManager mSingleton = null;
    /**
     * Only one listener is held: setListener replaces any earlier one, and every callback site
     * checks it for null first.
     */
    public AGBTManagerInterface listener;
    public BluetoothDevice currentDevice;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    // GATT carries one request at a time: frames wait here, oldest first, until the one before
    // is answered.
    private final ArrayDeque<byte[]> waitingFrames = new ArrayDeque<>();

    /**
     * Set by light-state replies (0x01) and manual disinfection replies (0x02), but not by timed
     * replies (0x04).
     */
    public boolean lightState = false;
    /**
     * getLightLog replaces this with a new list before each log request; log replies (0x05) append
     * to it.
     */
    private  ArrayList<LightLog> lightLogArrayList;
    /**
     * 获得AGBTManager实例
     */
    public static AGBTManager getInstance() {
        if(mSingleton == null){
            synchronized (AGBTManager.class){
                // The second check under the lock stops two threads that both saw null from
                // building two instances.
                if(mSingleton == null){
                    mSingleton = new AGBTManager();
                }
            }
        }
        return mSingleton;
    }

    private byte[] HeaderByte = new byte[]{(byte)0xA5};
    private byte[] EndByte = new byte[]{(byte)0x5A};

    /**
     * 设置委托
     */
    public void setListener(AGBTManagerInterface listener) {
        this.listener = listener;
    }

    /**
     * 开始扫描设备
     */
    public void startScanDevice() {
        bluetoothDeviceArrayList.clear();
        // The same callback object must be passed to stopLeScan to end this scan.
        mBluetoothAdapter.startLeScan(callback);
    }

    /**
     * 停止扫描设备
     */
    public void stopScanDevice() {
        mBluetoothAdapter.stopLeScan(callback);
    }

    /**
     * 连接设备
     */
    public void connectBluetoothDevice(BluetoothDevice device){
        // autoConnect is false; progress arrives in gattCallback, and this replaces any earlier
        // mBluetoothGatt.
        mBluetoothGatt = device.connectGatt(MyApplication.currentapplication(),false,gattCallback);
    }

    /**
     * 断开设备
     */
    public void disconnectBluetoothDevice(){
        // This only starts the disconnect; the close and the cleanup happen when
        // STATE_DISCONNECTED reaches onConnectionStateChange.
        mBluetoothGatt.disconnect();
    }

    /**
     * 扫描设备的回调
     */
    final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            //判断是否有设备名称
            if(device.getName() == null) return;

            //判断名称是不是我们要找的设备
            if(!device.getName().contains("UVC")) return;

            //判断设备是不是已经添加完毕
            if(bluetoothDeviceArrayList.contains(device)){
                return;
            }

            //把找到的蓝牙设备加入到集合里面
            bluetoothDeviceArrayList.add(device);

            if (listener != null){
                // The live list is passed, so it keeps growing with later finds until the next
                // startScanDevice clears it.
                listener.AGBTManagerDidGetDevice(bluetoothDeviceArrayList);
            }
        }
    };

    /**
     * 连接成功之后的回调
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //状态已经连接
            if(newState == BluetoothGatt.STATE_CONNECTED){
                currentDevice = gatt.getDevice();
                //开始扫描服务
                Log.e(TAG, "设备连接上 开始扫描服务");
                // Characteristics are only known after onServicesDiscovered, so commands sent
                // before then are dropped by writeResultData because writeCharacteristic is still
                // null.
                mBluetoothGatt.discoverServices();
                if (listener != null){
                    listener.AGBTManagerDidConnectDevice(currentDevice);
                }
            }
            //状态正在连接
            if(newState == BluetoothGatt.STATE_CONNECTING){
                Log.e(TAG, "正在连接设备");
            }
            //正在断开连接
            if(newState == BluetoothGatt.STATE_DISCONNECTING){
                Log.e(TAG, "正在断开设备");
            }
            //状态已经断开
            if(newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "设备已经断开");
                // Clearing the characteristics makes writeResultData drop commands until the next
                // service discovery.
                currentDevice = null;
                writeCharacteristic = null;
                readCharacteristic = null;
                // This takes the same lock as every other access to the queue, so it cannot clear
                // the queue halfway through an enqueue or a dequeue.
                synchronized (waitingFrames) {
                    waitingFrames.clear();
                }
                // After close this gatt cannot be reused; a new connection is needed through
                // connectBluetoothDevice.
                mBluetoothGatt.close();
                if (listener != null){
                    listener.AGBTManagerDidDisconnectDevice(gatt.getDevice());
                }
            }
        }

        //发送数据的回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                Log.e(TAG, "发送成功");
            }
            // The head is the frame just written; it is removed whatever the status, so a failed
            // write is not retried and the queue moves on.
            byte[] next;
            synchronized (waitingFrames) {
                waitingFrames.poll();
                next = waitingFrames.peek();
            }
            // When the queue is now empty, next is null and writeWaitingFrame returns at once.
            writeWaitingFrame(next);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // If enabling notifications fails, none of the initial requests are sent.
            if(status == BluetoothGatt.GATT_SUCCESS){
                //监听开启成功后再写入数据
                Log.e(TAG, "开启监听成功");
                // Replies come back only as notifications, so these first requests wait until
                // notifications are enabled; they go out one after another through waitingFrames.
                sendRealTimeClock();
                getLightState();
                getElectricQuantity();
            }
        }

        //扫描到服务后的回调
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> services = mBluetoothGatt.getServices();
            Log.e(TAG, "onServicesDiscovered: 服务数量:" + services.size());
            for(int i = 0; i < services.size(); i++) {
                BluetoothGattService service = services.get(i);
                Log.e(TAG, "onServicesDiscovered: 服务" + i + "+" + service.getUuid().toString());
                // Only service fff0 is searched; both characteristics stay null if the device
                // lacks it.
                if(service.getUuid().equals(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))){
                    //扫描到指定的服务之后    开始扫描特征
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for(int j = 0; j < characteristics.size(); j++){
                        BluetoothGattCharacteristic characteristic = characteristics.get(j);
                        Log.e(TAG, "onServicesDiscovered: 特征" + j + "+" + characteristic.getUuid().toString());
                        //判断是不是读的讯息
                        if(characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")){
                            //找到读的特征后  需要设置一个监听
                            readCharacteristic = characteristic;
                            mBluetoothGatt.setCharacteristicNotification(readCharacteristic, true);
                            //开启监听的结果在 onDescriptorWrite 中回调
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            // Writing the enable value into the 2902 descriptor tells the device
                            // to notify; setCharacteristicNotification alone only enables local
                            // delivery to onCharacteristicChanged.
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                        if(characteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")){
                            writeCharacteristic = characteristic;
                        }
                    }
                }
            }
        }

        //表示接收到数据   开启特征通知后才会进入这个回调
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) {
                return;
            }
            Log.e(TAG, "onCharacteristicChanged: 接受到的数据：" + parseByte2HexStr(value, value.length));
            // Only the first byte is checked here; processReceiveData dispatches on the command
            // code at [2].
            if(value[0] == HeaderByte[0]){
                processReceiveData(value);
            }
            //注意   回调不在主线程，更新UI界面时需要切换到主线程
        }
    };

    /**
     * 收到数据后处理
     */
    private void processReceiveData(byte[] value){
        // Every reply needs at least the header, the length, the command code at [2] and a state
        // byte at [3].
        if (value.length < 4) {
            return;
        }
        if (value[2] ==0x01){ //灯光状态
            // Light-state layout: [3] is 1 for on, [4..7] is the start time high byte first, and
            // [8..9] is the duration high byte first.
            if (value.length < 10) {
                return;
            }
            lightState = value[3] ==0x01;
            byte[] times = new byte[4];
            for (int i = 0; i < times.length; i++) {
                times[i] = value[i+4];
            }
            // The start time goes to the listener as the decimal string of a big-endian int, so 00
            // 00 01 2C gives "300".
            String startTime = String.valueOf(byteArrayToInt(times));
            byte [] durations = new byte[4];
            // Only [8] and [9] carry the duration; the two upper bytes are zeroed, so 03 84 gives
            // 900.
            for (int i = 0; i < durations.length; i++) {
                if (i < 2){
                    durations[i] = (byte)0x00;
                }
                else {
                    durations[i] = value[i+6];
                }
            }
            int duration = byteArrayToInt(durations);

            if (listener != null){
                listener.AGBTManagerDidGetLightState(lightState,startTime,duration);
            }
        }
        else if (value[2] ==0x02){ //手动消杀返回
            lightState = value[3] ==0x01;

            if (listener != null){
                listener.AGBTManagerDidStartAntivirusState(lightState);
            }
        }
        else if (value[2] ==0x04){ //定时消杀返回
            // A timed reply is reported through the same callback as a manual one but leaves
            // lightState unchanged.
            boolean state = value[3] ==0x01;

            if (listener != null){
                listener.AGBTManagerDidStartAntivirusState(state);
            }
        }
        else if (value[2] ==0x05){ //日志
            Log.e(TAG, "processReceiveData: 接收到日志数据");
            // A log frame uses the light-state layout, with the mode byte at [3] in place of the
            // on/off state.
            if (value.length < 10) {
                return;
            }
            LightLog lightLog = new LightLog();
            lightLog.model = value[3];

            byte[] times = new byte[4];
            for (int i = 0; i < times.length; i++) {
                times[i] = value[i+4];
            }
            int startTime = byteArrayToInt(times);
            lightLog.startTime = String.valueOf(startTime);
            byte [] durations = new byte[4];
            for (int i = 0; i < durations.length; i++) {
                if (i < 2){
                    durations[i] = (byte)0x00;
                }
                else {
                    durations[i] = value[i+6];
                }
            }

            lightLog.duration = byteArrayToInt(durations);
            // An entry whose start time string matches one already in the list counts as a
            // duplicate, so repeated log frames don't grow the list.
            boolean contains = false;
            for (int i=0; i<lightLogArrayList.size(); i++){
                if (lightLogArrayList.get(i).startTime .equals(lightLog.startTime)){
                    contains = true;
                }
            }
            // A start time of 0 is also treated as a duplicate and is never stored.
            if (startTime == 0){
                contains = true;
            }
            if (! contains){
                lightLogArrayList.add(lightLog);
                if (listener != null){
                    // The listener receives the whole accumulated list each time a new entry is
                    // added.
                    listener.AGBTManagerDidGetLightLog(lightLogArrayList);
                }
            }
        }
        else if (value[2] ==0x07){ //电量
            // [3] is widened from a signed byte, so 0x64 gives 100.
            int electricQuantity = value[3];
            if (listener != null){
                listener.AGBTManagerDidGetElectricQuantity(electricQuantity);
            }
        }
    }

    /**
     * 获取灯光状态
     */

    public void getLightState(){
        // Frame A5 06 01 00, then the checksum and 5A; with A5+06+01 the checksum is AC.
        byte[] data = new byte[6];
        data[0] = HeaderByte[0];
        data[1] = 6;
        data[2] = 0x01;
        data[3] = 0;
        data[4] = (byte)summationWithData(data);
        data[5] = EndByte[0];
        writeResultData(data);
    }

    /**
     * 手动控制消杀
     */
    public void startAntivirus(Boolean open,int seconds){
        // Frame A5 08 02, then on/off at [3], seconds at [4..5], the checksum and 5A; turning the
        // lamp off sends zero seconds.
        byte[] data = new byte[8];
        data[0] = HeaderByte[0];
        data[1] = 8;
        data[2] = 0x02;
        if(open){
            data[3] = 1;
            // Seconds go high byte first; only the low 16 bits are sent, so 900 becomes 03 84.
            data[4] = (byte) (seconds>>8);
            data[5] = (byte) (seconds);
        }
        else {
            data[3] = 0;
            data[4] = 0;
            data[5] = 0;
        }
        data[6] = (byte)summationWithData(data);
        data[7] = EndByte[0];
        writeResultData(data);
    }

    /**
     * 定时消杀
     */
    public void timingAntivirus(String startTime,int seconds){
        byte[] times = new byte[4];

        // Integer.parseInt throws NumberFormatException for non-numeric text, before anything is
        // queued.
        int start = Integer.parseInt(startTime);

        times[0] = (byte) (start>>24);   //将start的高8位保存在times[0]
        times[1] = (byte) (start>>16);   //将start的中高8位保存在times[1]
        times[2] = (byte) (start>>8);    //将start的中低8位保存在times[2]
        times[3] = (byte) (start);

        // Frame A5 0B 04, then the start time at [3..6], seconds at [7..8], the checksum at [9]
        // and 5A at [10].
        byte[] data = new byte[11];
        data[0] = HeaderByte[0];
        data[1] = 11;
        data[2] = 0x04;
        int index = 3;
        for (int i = 0; i < times.length; i++) {
            data[index] = times[i];
            index++;
        }
        // Seconds are sent low byte first here, unlike startAntivirus.
        data[index] = (byte)(seconds);
        index++;
        data[index] = (byte)(seconds>>8);
        index++;
        data[index] = (byte)summationWithData(data);
        data[index+1] = EndByte[0];
        writeResultData(data);
    }

    /**
     * 获取消杀日志
     */
    public void getLightLog(){
        // A new list makes each request build its log history from empty.
        lightLogArrayList = new ArrayList<>();

        byte[] data = new byte[6];
        data[0] = HeaderByte[0];
        data[1] = 0x06;
        data[2] = 0x05;
        data[3] = 0x00;
        data[4] = (byte) summationWithData(data);
        data[5] = EndByte[0];
        writeResultData(data);
    }

    /**
     * 发送实时时钟
     */
    public void sendRealTimeClock(){
        // Unix seconds are truncated to an int and sent high byte first; the frame is A5 09 06,
        // the time, the checksum and 5A.
        int now=(int)(System.currentTimeMillis()/1000);
        byte[] times = new byte[4];

        times[0] = (byte) (now>>24);   //将now的高8位保存在times[0]
        times[1] = (byte) (now>>16);   //将now的中高8位保存在times[1]
        times[2] = (byte) (now>>8);    //将now的中低8位保存在times[2]
        times[3] = (byte) (now);

        byte[] data = new byte[9];
        data[0] = HeaderByte[0];
        data[1] = 9;
        data[2] = 0x06;
        int index = 3;
        for (int i = 0; i < times.length; i++) {
            data[index] = times[i];
            index++;
        }
        data[index] = (byte)summationWithData(data);
        data[index+1] = EndByte[0];
        writeResultData(data);
    }

    /**
     * 获取电量
     */
    public void getElectricQuantity(){
        byte[] data = new byte[6];
        data[0] = HeaderByte[0];
        data[1] = 6;
        data[2] = 0x07;
        data[3] = 0;
        data[4] = (byte)summationWithData(data);
        data[5] = EndByte[0];
        writeResultData(data);
    }

    //数据求和算法
    private int summationWithData(byte[] data){
        // Adds the signed bytes; the callers' (byte) cast keeps only the low 8 bits, which equal
        // the unsigned sum mod 256 (A5+06+01 gives AC). Callers call this while the checksum and
        // end slots are still 0, so those slots add nothing.
        int count = 0;
        for (int i = 0; i <data.length ; i++) {
            count += data[i];
        }
        return count;
    }

    //统一的告诉蓝牙发送数据
    private void writeResultData(byte[] data){
        // Every frame is logged, even one that is then dropped.
        Log.e(TAG, "writeResultData: " + parseByte2HexStr(data,data.length));
        // With no write characteristic, either nothing is connected or discovery has not finished;
        // the frame is dropped, not queued.
        if(writeCharacteristic == null){
            Log.e(TAG, "writeResultData: 请连接蓝牙");
            return;
        }
        synchronized (waitingFrames) {
            // The frame being written stays at the head until its write callback arrives; a second
            // entry means a write is pending, so onCharacteristicWrite will send this one later.
            waitingFrames.add(data);
            if (waitingFrames.size() > 1) return;
        }
        // The queue held only this frame, so nothing is in flight and it is written now, outside
        // the lock.
        writeWaitingFrame(data);
    }

    // Writes the frame at the head of waitingFrames; one the stack refuses is dropped and the next
    // goes out.
    private void writeWaitingFrame(byte[] data){
        // The loop ends when the queue is empty or a disconnect has cleared the characteristic.
        while (data != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            // Returning true means the stack accepted the write, and onCharacteristicWrite will
            // advance the queue; false means it was refused, so the frame is dropped and the next
            // one is tried.
            if (mBluetoothGatt.writeCharacteristic(writeCharacteristic)) return;
            synchronized (waitingFrames) {
                waitingFrames.poll();
                data = waitingFrames.peek();
            }
        }
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 需要转换的byte数组
     * @param size 需要转换的数组长度
     * @return 转换后的Hex字符串
     */
    public static String parseByte2HexStr(byte bytes[],int size) {
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF avoids sign extension, so (byte)0xA5 gives "a5" rather than
            // "ffffffa5".
            tmp = Integer.toHexString(bytes[i] & 0xFF);
            // A single digit is zero-padded, so 6 becomes "06" and every byte takes two
            // characters.
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 字节数组转int
     *
     * @param b 字节数组
     * @return 生成的int值
     */
    public static int byteArrayToInt(byte[] b) {
        // Big-endian, with b[0] as the high byte, and b must hold at least four bytes; masking
        // each byte stops sign extension, so 00 00 03 84 gives 900 rather than a negative number.
        return   b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }



}
