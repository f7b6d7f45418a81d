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
        game.key(GameHarness.UP);
        assertEquals("Instruction", game.focused());
        game.key('8');
        assertEquals("New Game", game.focused());
        game.key('2');
        game.key(GameHarness.DOWN);
        game.key(GameHarness.DOWN);
        assertEquals("Options", game.focused());
    }

    @Test
    public void softKeysFireTheirItems() throws Exception
    {
        game = GameHarness.fresh();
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
