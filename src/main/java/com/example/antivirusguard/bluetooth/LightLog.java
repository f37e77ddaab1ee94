/*
 * Holds one disinfection log entry decoded from a 0x05 reply.
 */
package com.example.antivirusguard.bluetooth;

public class LightLog {
    public int model;
    public String startTime;
    public int duration; // 消杀时长

}
