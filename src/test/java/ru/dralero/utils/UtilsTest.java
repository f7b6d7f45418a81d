/*
 * Worked cases for the Rect overlap tests and the integer square root, including edges that only
 * touch and inputs at the ends of long's range.
 */
package ru.dralero.utils;

import org.junit.Test;

import static org.junit.Assert.*;

public class UtilsTest
{
    @Test
    public void intersectionWritesTheOverlap()
    {
        Rect result = new Rect();
        // left max(0,5)=5, top max(0,8)=8, right min(10,15)=10, bottom min(10,18)=10, so the
        // overlap is 5 by 2.
        assertTrue(new Rect(0, 0, 10, 10).intersection(new Rect(5, 8, 10, 10), result));
        assertEquals(5, result.x);
        assertEquals(8, result.y);
        assertEquals(5, result.width);
        assertEquals(2, result.height);

        assertTrue(new Rect(0, 0, 128, 128).intersection(new Rect(20, 30, 4, 6), result));
        assertEquals(20, result.x);
        assertEquals(6, result.height);

        // Edges that only touch, side by side or one above the other, give no overlap.
        assertFalse(new Rect(0, 0, 10, 10).intersection(new Rect(10, 0, 10, 10), new Rect()));
        assertFalse(new Rect(0, 0, 10, 10).intersection(new Rect(0, -10, 10, 10), new Rect()));
    }

    @Test
    public void intersectRoundComparesTheInscribedCircles()
    {
        Rect ball = new Rect(0, 0, 10, 10);
        // Centres (5,5) and (13,5) are 8 apart: 64 is below (5 + 5) squared, 100.
        assertTrue(ball.intersectRound(new Rect(8, 0, 10, 10)));
        // the corners overlap, the circles do not
        assertFalse(ball.intersectRound(new Rect(8, 8, 10, 10)));
        // Centres 10 apart: 100 is not below 100.
        assertFalse(ball.intersectRound(new Rect(10, 0, 10, 10)));
        // a wide rectangle counts by its smaller side
        assertFalse(new Rect(0, 0, 40, 4).intersectRound(new Rect(0, 6, 4, 4)));
    }

    @Test
    public void sqrtFastIsTheIntegerRoot()
    {
        assertEquals(0, MathEx.sqrt_fast(0));
        assertEquals(1, MathEx.sqrt_fast(3));
        assertEquals(4, MathEx.sqrt_fast(16));
        assertEquals(4, MathEx.sqrt_fast(24));
        assertEquals(270000, MathEx.sqrt_fast(270000L * 270000L));
        assertEquals(269999, MathEx.sqrt_fast(270000L * 270000L - 1));
        // 3037000499 squared is the largest square not above Long.MAX_VALUE.
        assertEquals(3037000499L, MathEx.sqrt_fast(Long.MAX_VALUE));
        // the gun asks past its reach: no root, no hang
        assertEquals(0, MathEx.sqrt_fast(-100));
    }
}
