import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ru.dralero.GameUtils.GameMenu;

import static org.junit.Assert.assertTrue;

/** Runs the real MIDlet in MicroEmulator's headless host, as the phone does. */
class GameHarness
{
    /**
     * Negative, so they cannot clash with the digits tests send as characters, such as '2' and
     * '8'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACKSPACE = -8;

    MeBubblesMIDlet midlet;
    MainGameLoop loop;

    // MicroEmulator keeps its record stores under user.home, read once
    static final File HOME = home();

    static File home()
    {
        try
        {
            // A new temporary home keeps the record stores out of the real one. It must be set
            // before the emulator first reads it.
            File home = Files.createTempDirectory("mebubbles").toFile();
            System.setProperty("user.home", home.getPath());
            return home;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the MIDlet on a fresh phone: no record stores. */
    static GameHarness fresh() throws Exception
    {
        // Deleting the emulator folder wipes every record store: no saved game, options or scores.
        delete(new File(HOME, ".microemulator"));
        return start();
    }

    static void delete(File file)
    {
        File[] files = file.listFiles();
        // listFiles() gives null for a plain file or a missing one, and that ends the recursion.
        for (int i = 0; files != null && i < files.length; i++)
        {
            delete(files[i]);
        }
        // A failed delete is ignored, so a missing folder is fine.
        file.delete();
    }

    /** Starts the MIDlet on the phone as it is (the record stores kept). */
    static GameHarness start() throws Exception
    {
        GameHarness game = launch();
        // State 1 is the main menu; launch() alone may return before it shows.
        game.waitFor(() -> game.loop.gameLoopState == 1);
        return game;
    }

    /** Starts the MIDlet and returns at once. */
    static GameHarness launch() throws Exception
    {
        GameHarness game = new GameHarness();
        // Record stores go to files under user.home, and the MIDlet's classes come from the test
        // classpath.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "MeBubblesMIDlet"});
        game.midlet = (MeBubblesMIDlet) MIDletBridge.getCurrentMIDlet();
        // The MIDlet's current screen is the game loop canvas.
        game.loop = (MainGameLoop) Display.getDisplay(game.midlet).getCurrent();
        return game;
    }

    /** Closes the MIDlet as the phone does, then starts it again. */
    GameHarness restart() throws Exception
    {
        // destroyApp(true) lets the game save, and the tests that restart rely on that.
        midlet.destroyApp(true);
        return start();
    }

    /**
     * A key press. The headless host paints the canvas on the game's own thread at each repaint(),
     * and a menu reads its keys as it paints: the key is held until the menu has read it,
     * and the call returns once the menu has done with it. For that, an empty key press is
     * read twice more: the first may be lost to the resetMenu() of a new menu being built.
     */
    void key(int keyCode) throws Exception
    {
        GameMenu menu = loop.mainMenu.menu;
        // Read before the press, since afterwards the state may already have left the menu.
        boolean inMenu = loop.gameLoopState == 1;
        loop.keyPressed(keyCode);
        // At most three rounds, and none once the press has taken the game out of the menu.
        for (int i = 0; i < 3 && inMenu && loop.gameLoopState == 1; i++)
        {
            if (i > 0)
            {
                // The empty press from the note above.
                menu.keyPressed(0, 0);
            }
            waitFor(() -> !(Boolean) get(menu, "keyPressed") || loop.gameLoopState != 1);
        }
        // Released only after the menu has read the press; released earlier, the press could be
        // missed.
        loop.keyReleased(keyCode);
    }

    /** Waits until the condition holds, the game's thread running on. */
    void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // 1000 rounds of 10 ms, about ten seconds before the assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
        }
        // Checked once more, so a condition met during the last sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** From the main menu: New Game, Start with the mode and difficulty chosen there. */
    void startGame() throws Exception
    {
        // The first SELECT opens New Game's settings, and the second picks Start.
        key(SELECT);
        key(SELECT);
        waitForPlay();
    }

    /** Waits until a game is on the screen, ready for a shot. */
    void waitForPlay() throws Exception
    {
        // State 2 is play, and gameState 0 is ready to fire.
        waitFor(() -> loop.gameLoopState == 2 && loop.gameCanvas.mainGame.gameState == 0);
    }

    /** Fires, and waits until the game is ready for the next shot and shows its score. */
    void fire() throws Exception
    {
        MainGame game = loop.gameCanvas.mainGame;
        key(UP);
        // Done once no ball is in flight and the shown score has caught up, or once the game has
        // left play.
        waitFor(() -> game.gameState == 0 && game.curFireBubble == null
            && game.bubbleField.playerScore == (Integer) get(game.bubbleField, "newPlayerScore")
            || loop.gameLoopState != 2);
    }

    /** The texts of the items on the menu screen, in order. */
    String menuTexts() throws Exception
    {
        Vector items = (Vector) get(loop.mainMenu.menu, "items");
        StringBuffer texts = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
        {
            Object text = get(items.elementAt(i), "itemText");
            // Items with no text are left out.
            if (text != null)
            {
                // Every text ends with '|', as the expected strings in the tests do.
                texts.append(text).append('|');
            }
        }
        return texts.toString();
    }

    /** The text of the menu item that has the focus. */
    String focused() throws Exception
    {
        return (String) get(loop.mainMenu.menu.getCurActiveDynamicItem(), "itemText");
    }

    int[][] bubbles() throws Exception
    {
        return (int[][]) get(loop.gameCanvas.mainGame.bubbleField, "bubbles");
    }

    /** Paints the bubbles from a row down to the last in one colour, and loads the gun with it. */
    void fillField(int fromRow, int colour) throws Exception
    {
        BubbleField field = loop.gameCanvas.mainGame.bubbleField;
        int[][] bubbles = bubbles();
        for (int i = 0; i < bubbles.length; i++)
        {
            // Rows fromRow to rowWithBubbles inclusive, in every column.
            for (int j = fromRow; j <= (Integer) get(field, "rowWithBubbles"); j++)
            {
                bubbles[i][j] = colour;
            }
        }
        // The ball the gun fires next gets the same colour.
        field.randBubbles[loop.gameCanvas.mainGame.bubbleGun.curRandBubble] = colour;
    }

    static Field field(Object owner, String name) throws Exception
    {
        // Walks up the superclasses, so a field declared in a parent is found too.
        for (Class type = owner.getClass(); ; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException e)
            {
                // The field is nowhere in the hierarchy.
                if (type.getSuperclass() == null)
                {
                    throw e;
                }
            }
        }
    }

    /** A private field's value; unchecked, so that a waitFor() condition can read it. */
    static Object get(Object owner, String name)
    {
        try
        {
            return field(owner, name).get(owner);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        field(owner, name).set(owner, value);
    }
}
