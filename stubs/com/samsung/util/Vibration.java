// Stand-in for the Samsung device API (com.samsung.util), which can't be had off the phone.
// The emulator has no motor: vibration does nothing.
package com.samsung.util;

public class Vibration
{
    public static boolean isSupported()
    {
        return (true);
    }

    /**
     * Ignores both arguments, unlike the device.
     */
    public static void start(int timeMsec, int strength)
    {
    }

    public static void stop()
    {
    }
}
