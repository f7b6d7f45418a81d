package ru.dralero.utils;

/**
 * Console logging for the game; nothing else is kept.
 */
public class DebugEx
{
    // The game's log line, written to the console
    public static void debugOut(String text)
    {
        // Each call prints one line, since println adds the line break.
        System.out.println(text);
    }
}
