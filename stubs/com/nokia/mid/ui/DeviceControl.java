package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, the phone's vibrator, which no package registry
 * serves. It only reports the vibration that was asked for.
 */
public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl.startVibra " + frequency + " " + duration);
    }
}
