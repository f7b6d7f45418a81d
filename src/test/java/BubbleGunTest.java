/*
 * Checks the gun on its own and inside a running game. Alone, the sight moves along its circle to
 * exact fixed-point coordinates and stops at its limits. In the game, a reloaded ball is drawn at
 * a set place next to the gun.
 */
import org.junit.Test;

import ru.dralero.utils.Rect;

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
        // From 266000, one more step right is refused and the new position stays put: this is
        // where the sight stops short of horizontal.
        assertFalse(gun.moveSightRight(1));
        assertEquals(266000, gun.newSightX);

        // past the gun's reach
        gun.sightX = -260000;
        assertFalse(gun.moveSightLeft(5));
    }

    @Test
    public void theReloadRollsTheNextBubbleOnFromItsPlaceInTheQueue() throws Exception
    {
        GameHarness game = GameHarness.fresh();
        game.startGame();
        game.key(GameHarness.BACKSPACE);
        game.waitFor(() -> game.loop.gameLoopState == 1);
        MainGame main = game.loop.gameCanvas.mainGame;
        // A copy made through Rect(Rect), so moving it to x 20 leaves the game's own gunRect
        // unchanged.
        Rect gunRect = new Rect((Rect) GameHarness.get(main, "gunRect"));
        gunRect.x = 20;
        BubbleGun gun = new BubbleGun();
        assertTrue(gun.loadGunImages("/images/SightImage_1.png", "/images/SightImage_2.png", "/images/FiringPin.png"));
        assertTrue(gun.createGun(main, gunRect, 2));
        gun.fire();
        // The bubble that the gun is to show next after the shot.
        Bubble next = main.bubbleField.phizBubbles[main.bubbleField.randBubbles[gun.curRandBubble]];
        gun.drawGunReload(main.gameCanvas);
        // from the queue's last place, as redrawAllGun() draws it, 5 px on
        assertEquals(20 + 2 + next.rect.width + 1 + 5, next.rect.x);
        // This class has no @After, so the test closes the game itself.
        game.midlet.destroyApp(true);
    }
}
