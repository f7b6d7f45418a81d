// Stand-in for the Samsung device API (com.samsung.util), which can't be had off the phone.
// It checks that the clip is a resource of the suite and makes no sound.
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

public class AudioClip
{
    public AudioClip(int type, String fileName) throws IOException
    {
        InputStream input = AudioClip.class.getResourceAsStream(fileName);
        if (input == null)
        {
            throw new IOException("No resource " + fileName);
        }
        input.close();
    }

    public static boolean isSupported()
    {
        return (true);
    }

    /**
     * Both arguments ignored; the device uses them.
     */
    public void play(int loops, int volume)
    {
    }

    public void stop()
    {
    }
}
