package ru.dralero.utils;

public class MathEx
{
    // Integer square root, bit by bit (no floating point on the phone); 0 where there is no root
    public static long sqrt_fast(long value)
    {
        long root = 0;
        // 2^62 is the largest power of four a long holds; the root is built from it down.
        long bit = 1L << 62;

        if (value <= 0)
        {
            return (0);
        }
        while (bit > value)
        {
            bit >>= 2;
        }
        while (bit != 0)
        {
            if (value >= root + bit)
            {
                value -= root + bit;
                root = (root >> 1) + bit;
            }
            else
            {
                root >>= 1;
            }
            bit >>= 2;
        }
        // Rounded down: 24 gives 4, and 270000² - 1 gives 269999.
        return (root);
    }
}
