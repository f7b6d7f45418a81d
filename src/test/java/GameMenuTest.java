/*
 * Drives the main menu by key codes through the running MIDlet and reads back which item holds the
 * focus. Focus moves, key waits and soft keys are checked as a player meets them.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** GameMenu, through the main menu. */
public class GameMenuTest
{
    GameHarness game;

    @After
    public void stop()
    {
        game.midlet.destroyApp(true);
    }

    @Test
    public void focusMovesWrapAround() throws Exception
    {
        game = GameHarness.fresh();
        // UP from the first item, New Game, wraps round to Instruction.
        game.key(GameHarness.UP);
        assertEquals("Instruction", game.focused());
        // '8' steps down, wrapping from Instruction back to New Game.
        game.key('8');
        assertEquals("New Game", game.focused());
        // '2' steps up to Instruction; the two DOWNs then wrap to New Game and move on to Options.
        game.key('2');
        game.key(GameHarness.DOWN);
        game.key(GameHarness.DOWN);
        assertEquals("Options", game.focused());
    }

    @Test
    public void aKeyWaitsWhileTheLoopIsTaken() throws Exception
    {
        game = GameHarness.fresh();
        Thread key = new Thread(() -> game.loop.keyPressed(GameHarness.DOWN));
        // The test expects keyPressed() to wait while this thread holds the loop's monitor, so the
        // focus is still on New Game.
        synchronized (game.loop)
        {
            key.start();
            Thread.sleep(200);
            assertEquals("New Game", game.focused());
        }
        key.join();
        // The key is released only after the menu has read it, as GameHarness.key() does.
        game.waitFor(() -> !(Boolean) GameHarness.get(game.loop.mainMenu.menu, "keyPressed"));
        game.loop.keyReleased(GameHarness.DOWN);
        assertEquals("Options", game.focused());
    }

    @Test
    public void softKeysFireTheirItems() throws Exception
    {
        game = GameHarness.fresh();
        // The left soft key fires Select, opening New Game's settings; the right one then returns
        // to the main menu.
        game.key(GameHarness.SOFT_LEFT);
        assertEquals("Start", game.focused());
        game.key(GameHarness.SOFT_RIGHT);
        assertEquals(JobsTest.MAIN_MENU, game.menuTexts());
        game.key(GameHarness.DOWN);
        game.key(GameHarness.SOFT_LEFT);
        assertEquals("< ON  >", game.focused());
        game.key(GameHarness.SOFT_RIGHT);
        assertEquals(JobsTest.MAIN_MENU, game.menuTexts());
    }
}
