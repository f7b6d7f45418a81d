/*
 * Plays the game through the running MIDlet, one test per feature: start-up, settings, shots,
 * levels, winning, scores, options, instructions, aborting and saving. Each test drives keys
 * through GameHarness and checks menu texts, focus and private fields read by reflection.
 * restart() closes the MIDlet and starts it again on the same record stores, which is how the
 * tests check that data persists.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** One test a job, through the running MIDlet. */
public class JobsTest
{
    /**
     * The main menu's item texts in order, each followed by '|', as GameHarness.menuTexts() builds
     * them.
     */
    static final String MAIN_MENU = "New Game|Options|High Scores|Instruction|Select|Exit|";

    GameHarness game;

    @After
    public void stop()
    {
        // Closes the MIDlet unless it already reports all its data saved; nothing is closed if the
        // test started no game.
        if (game != null && !game.loop.isAllDataSaved())
        {
            game.midlet.destroyApp(true);
        }
    }

    static Object music(MainMenu menu) throws Exception
    {
        // Reads the menu's sound object and, inside it, the MIDI player, which is null while music
        // is off.
        return GameHarness.get(GameHarness.get(menu, "sound"), "midiMusic");
    }

    @Test
    public void startShowsTheSplashWithMusicThenTheMainMenu() throws Exception
    {
        // Uses launch() rather than fresh(), since fresh() waits for the menu and would miss the
        // splash state 10.
        GameHarness.delete(new java.io.File(GameHarness.HOME, ".microemulator"));
        game = GameHarness.launch();

        game.waitFor(() -> game.loop.gameLoopState == 10);
        assertEquals(128, game.loop.mainMenu.menu.getImageSize(0).x);
        assertNotNull(music(game.loop.mainMenu));
        game.waitFor(() -> game.loop.gameLoopState == 1);
        assertEquals(MAIN_MENU, game.menuTexts());
        assertEquals("New Game", game.focused());

        // the phone pauses the MIDlet and resumes it: the game runs on
        game.midlet.pauseApp();
        game.midlet.startApp();
        game.key(GameHarness.DOWN);
        assertEquals("Options", game.focused());
    }

    @Test
    public void newGameSettingsChangeModeAndDifficulty() throws Exception
    {
        game = GameHarness.fresh();
        MainMenu menu = game.loop.mainMenu;
        game.key(GameHarness.SELECT);
        assertEquals("Start", game.focused());
        game.key(GameHarness.DOWN);
        // RIGHT on the mode item moves from the default mode 0 to 1, shown as Puzzle.
        game.key(GameHarness.RIGHT);
        assertEquals(1, menu.gameMode);
        assertEquals("<   Puzzle   >", game.focused());
        game.key(GameHarness.DOWN);
        game.key(GameHarness.RIGHT);
        assertEquals(1, menu.gameDifficulty);
        game.key(GameHarness.LEFT);
        game.key(GameHarness.LEFT);
        assertEquals(2, menu.gameDifficulty);
        // The right soft key leaves the settings for the main menu, and the chosen mode stays.
        game.key(GameHarness.SOFT_RIGHT);
        assertEquals(MAIN_MENU, game.menuTexts());
        assertEquals(1, menu.gameMode);
    }

    @Test
    public void classicShotSticksAndThreeOfAColourPop() throws Exception
    {
        game = GameHarness.fresh();
        game.startGame();
        BubbleField field = game.loop.gameCanvas.mainGame.bubbleField;
        int last = (Integer) GameHarness.get(field, "rowWithBubbles");
        // Rows 1 to the last are painted 1, then the last row and the gun ball 0, so the shot
        // meets only the bottom row.
        game.fillField(1, 1);
        game.fillField(last, 0);
        int bubbles = (Integer) GameHarness.get(field, "totalBubbleCount");

        game.fire();
        // bubbles().length is the column count, so row is the number of bubbles in one row.
        int row = game.bubbles().length;
        // The shot and its whole row of 0s die, yet the count drops by only row, since the shot
        // was never counted. Nothing falls, because the 1s above still hang from the wall.
        assertEquals(bubbles - row, GameHarness.get(field, "totalBubbleCount"));
        assertEquals(-1, game.bubbles()[0][last]);
        assertEquals(1, game.bubbles()[0][last - 1]);
        // Every dead bubble scores, the shot included: row + 1 of them.
        assertEquals(BubbleField.SCORE_FOR_DEAD_BUBBLE * (row + 1), game.loop.gameCanvas.getPlayerScore());
    }

    @Test
    public void puzzleLoadsItsMapAndWinningLoadsTheNextLevel() throws Exception
    {
        game = GameHarness.fresh();
        // SELECT opens the settings, DOWN and RIGHT pick Puzzle, UP returns to Start, and SELECT
        // starts.
        game.key(GameHarness.SELECT);
        game.key(GameHarness.DOWN);
        game.key(GameHarness.RIGHT);
        game.key(GameHarness.UP);
        game.key(GameHarness.SELECT);
        game.waitForPlay();
        MainGame main = game.loop.gameCanvas.mainGame;
        assertEquals(1, main.gameMode);
        assertEquals(12, GameHarness.get(main.bubbleField, "totalBubbleCount"));
        assertEquals(0, main.bubbleField.randBubbles[0]);

        // Every bubble and the gun ball are made colour 3, so one shot clears the field and the
        // game moves to level 1.
        game.fillField(1, 3);
        game.fire();
        game.waitFor(() -> game.loop.gameCanvas.gameLevel == 1 && main.gameState == 0);
        assertEquals(1, game.loop.mainMenu.gameLevel);
        assertEquals(12, GameHarness.get(main.bubbleField, "totalBubbleCount"));
        assertTrue(game.loop.gameCanvas.getPlayerScore() > 0);
    }

    @Test
    public void youWinTakesTheNameIntoTheHighScores() throws Exception
    {
        game = GameHarness.fresh();
        game.startGame();
        // Clearing the whole field in colour 2 wins the game, and the menu then shows the score.
        game.fillField(1, 2);
        game.fire();
        game.waitFor(() -> game.loop.gameLoopState == 1);
        int score = game.loop.mainMenu.curPlayerScore;
        assertEquals("Your score is|" + score + "|Ok|", game.menuTexts());

        game.key(GameHarness.SOFT_RIGHT);
        TextBox box = game.loop.mainMenu.textBox;
        game.waitFor(() -> Display.getDisplay(game.midlet).getCurrent() == box);
        box.setString("Ann");
        // Fires the name box's OK command the way the phone does on a key press.
        MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess()
            .commandAction((Command) GameHarness.get(game.loop.mainMenu, "okCommand"), box);
        game.waitFor(() -> game.loop.gameLoopState == 1);
        assertEquals("Play Again|Main Menu|Select|Exit|", game.menuTexts());

        // DOWN to Main Menu and SELECT, then two DOWNs to High Scores and SELECT.
        game.key(GameHarness.DOWN);
        game.key(GameHarness.SELECT);
        game.key(GameHarness.DOWN);
        game.key(GameHarness.DOWN);
        game.key(GameHarness.SELECT);
        assertEquals("Back|1.|Ann|" + score + "|", game.menuTexts());
    }

    @Test
    public void highScoresShowTheStoredEntriesInOrderAfterARestart() throws Exception
    {
        game = GameHarness.fresh();
        // Written straight into the table with the lower score first, so the shown order must come
        // from the scores.
        game.loop.mainMenu.addNewPlayerScore(200, "Ann", 0);
        game.loop.mainMenu.addNewPlayerScore(300, "Bob", 0);
        game = game.restart();
        game.key(GameHarness.DOWN);
        game.key(GameHarness.DOWN);
        game.key(GameHarness.SELECT);
        assertEquals("Back|1.|Bob|300|2.|Ann|200|", game.menuTexts());
        game.key(GameHarness.SOFT_RIGHT);
        assertEquals(MAIN_MENU, game.menuTexts());
    }

    @Test
    public void optionsTurnMusicAndVibrationOffAndKeepThem() throws Exception
    {
        game = GameHarness.fresh();
        game.key(GameHarness.DOWN);
        game.key(GameHarness.SELECT);
        assertEquals("music|< ON  >|< OFF >|vibration|< ON  >|< OFF >|Select|Back|", game.menuTexts());
        // RIGHT on music's first item turns music off and drops the MIDI player.
        game.key(GameHarness.RIGHT);
        assertEquals("< OFF >", game.focused());
        assertFalse(game.loop.mainMenu.musicOn);
        assertNull(music(game.loop.mainMenu));
        game.key(GameHarness.DOWN);
        // DOWN moves to vibration's item, where LEFT turns vibration off in both the menu and the
        // game.
        game.key(GameHarness.LEFT);
        assertFalse(game.loop.mainMenu.vibrationOn);
        assertFalse(game.loop.gameCanvas.mainGame.vibrationOn);

        game = game.restart();
        assertFalse(game.loop.mainMenu.musicOn);
        assertFalse(game.loop.gameCanvas.mainGame.vibrationOn);
        assertNull(music(game.loop.mainMenu));
    }

    @Test
    public void instructionsTurnTheirPagesAndGoBack() throws Exception
    {
        game = GameHarness.fresh();
        game.key(GameHarness.UP);
        game.key(GameHarness.SELECT);
        assertEquals("Next|Back|", game.menuTexts());
        // The first picture's width, 127 then 128, tells the two instruction pages apart.
        assertEquals(127, game.loop.mainMenu.menu.getImageSize(0).x);
        game.key(GameHarness.SOFT_LEFT);
        assertEquals("Prev|Back|", game.menuTexts());
        assertEquals(128, game.loop.mainMenu.menu.getImageSize(0).x);
        game.key(GameHarness.SOFT_LEFT);
        assertEquals("Next|Back|", game.menuTexts());
        game.key(GameHarness.SOFT_RIGHT);
        assertEquals(MAIN_MENU, game.menuTexts());
    }

    @Test
    public void backspaceAbortsTheGame() throws Exception
    {
        game = GameHarness.fresh();
        game.startGame();
        game.key(GameHarness.BACKSPACE);
        game.waitFor(() -> game.loop.gameLoopState == 1);
        assertEquals(MAIN_MENU, game.menuTexts());
    }

    @Test
    public void exitSavesTheGameAndContinueResumesIt() throws Exception
    {
        game = GameHarness.fresh();
        game.startGame();
        MainGame main = game.loop.gameCanvas.mainGame;
        // Only the last row and the gun ball get colour 4, so the shot pops that row and the score
        // rises above 0.
        game.fillField((Integer) GameHarness.get(main.bubbleField, "rowWithBubbles"), 4);
        game.fire();
        String field = java.util.Arrays.deepToString(game.bubbles());
        int score = game.loop.gameCanvas.getPlayerScore();
        int next = main.bubbleGun.curRandBubble;
        int bubble = main.bubbleField.randBubbles[next];

        // Closed and started again; the menu offers Continue, which must bring back the field, the
        // score and the queue position exactly.
        game = game.restart();
        assertEquals("Continue|Main Menu|Select|Exit|", game.menuTexts());
        game.key(GameHarness.SELECT);
        game.waitForPlay();
        main = game.loop.gameCanvas.mainGame;
        assertEquals(field, java.util.Arrays.deepToString(game.bubbles()));
        assertTrue(score > 0);
        assertEquals(score, game.loop.gameCanvas.getPlayerScore());
        assertEquals(next, main.bubbleGun.curRandBubble);
        assertEquals(bubble, main.bubbleField.randBubbles[next]);
    }
}
