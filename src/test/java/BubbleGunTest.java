import org.junit.Test;

import static org.junit.Assert.*;

public class BubbleGunTest
{
    @Test
    public void theSightTurnsOnItsCircleAndStopsShortOfHorizontal()
    {
        BubbleGun gun = new BubbleGun();
        assertTrue(gun.moveSightLeft(1));
        assertEquals(-Bubble.FR_PRECISION, gun.newSightX);
        assertEquals(269814, gun.newSightY);

        gun.sightX = 256000;
        assertTrue(gun.moveSightRight(1));
        assertEquals(266000, gun.newSightX);
        assertEquals(46303, gun.newSightY);
        gun.sightX = gun.newSightX;
        assertFalse(gun.moveSightRight(1));
        assertEquals(266000, gun.newSightX);

        // past the gun's reach
        gun.sightX = -260000;
        assertFalse(gun.moveSightLeft(5));
    }
}
