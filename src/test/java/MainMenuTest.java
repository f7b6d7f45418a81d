/*
 * Checks the menu's score table and settings stores on a fresh phone. Entries are kept best first
 * up to the table's size. Empty stores leave the defaults and are then created. A lost game with
 * no score goes straight back to the menu.
 */
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class MainMenuTest
{
    GameHarness game;

    @After
    public void stop()
    {
        game.midlet.destroyApp(true);
    }

    @Test
    public void addNewPlayerScoreKeepsTheSevenBestInOrder() throws Exception
    {
        game = GameHarness.fresh();
        MainMenu menu = game.loop.mainMenu;
        // Eight scores, given out of order, for a table of seven.
        int[] scores = {50, 80, 10, 70, 60, 20, 40, 30};
        for (int i = 0; i < scores.length; i++)
        {
            assertTrue(menu.addNewPlayerScore(scores[i], "p" + scores[i], 0));
            // the score to beat: 1 while the table has room, then its lowest entry (10, then 20)
            assertEquals(i < 6 ? 1 : i == 6 ? 10 : 20, menu.minPlayerScore);
        }
        // 15 is below the current lowest entry, 20, so it is refused.
        assertFalse(menu.addNewPlayerScore(15, "late", 0));

        int[] kept = (int[]) GameHarness.get(menu, "playerScore");
        String[] names = (String[]) GameHarness.get(menu, "playerName");
        // The first lowest, 10, was pushed out by the eighth score, 30.
        assertArrayEquals(new int[] {80, 70, 60, 50, 40, 30, 20}, kept);
        assertEquals("p80", names[0]);
        assertEquals("p20", names[6]);
        assertEquals(MainMenu.STORE_SIZE, GameHarness.get(menu, "scoreSize"));
    }

    @Test
    public void emptyStoresLeaveTheDefaultsAndMakeTheScoreStore() throws Exception
    {
        game = GameHarness.fresh();
        MainMenu menu = game.loop.mainMenu;
        // With nothing stored yet, loading fails and the defaults stand: music and vibration on,
        // mode 0.
        assertFalse(menu.loadGameParam());
        assertTrue(menu.musicOn);
        assertTrue(menu.vibrationOn);
        assertEquals(0, menu.gameMode);
        // Loading the empty table succeeds, with no entries and 1 as the score to beat.
        assertTrue(menu.loadPlayerScoreStore());
        assertEquals(0, GameHarness.get(menu, "scoreSize"));
        assertEquals(1, menu.minPlayerScore);
        RecordStore store = RecordStore.openRecordStore("GameScoreStore", false);
        // One record per table entry, plus one more.
        assertEquals(MainMenu.STORE_SIZE + 1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void gameOverWithoutAScoreSkipsTheNameEntry() throws Exception
    {
        game = GameHarness.fresh();
        game.startGame();
        // Nine rows, all colour 1, meet a gun ball of 0 that matches none of them. The test
        // expects the shot to end the game with a score of 0.
        GameHarness.set(game.loop.gameCanvas.mainGame.bubbleField, "rowWithBubbles", 9);
        game.fillField(1, 1);
        game.loop.gameCanvas.mainGame.bubbleField.randBubbles[game.loop.gameCanvas.mainGame.bubbleGun.curRandBubble] = 0;
        game.key(GameHarness.UP);
        game.waitFor(() -> game.loop.gameLoopState == 1);
        assertEquals("Your score is|0|Ok|", game.menuTexts());
        // Ok with a score of 0 leads to the after-game menu instead of the name box, and the loop
        // stays on screen.
        game.key(GameHarness.SOFT_RIGHT);
        assertEquals("Play Again|Main Menu|Select|Exit|", game.menuTexts());
        assertSame(game.loop, javax.microedition.lcdui.Display.getDisplay(game.midlet).getCurrent());
    }
}
