/*
 * Starts the game once and aborts it to the menu, then drives its field directly. Before each
 * test, layout() rewrites the field's private arrays by reflection. Each test then calls one rule
 * method and reads the cells back. The field stays 6 columns by 11 rows until loadBubblesMap()
 * replaces it with a level from the game.
 */
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.dralero.utils.PointXY;

import static org.junit.Assert.*;

/** The field's rules, on the field of a Classic Easy game (6 bubbles a row) left for the menu. */
public class BubbleFieldTest
{
    /**
     * Shared by every test in the class, so a test may rely only on what layout() resets, not on
     * what an earlier test left.
     */
    static GameHarness game;
    static BubbleField field;

    @BeforeClass
    public static void startGame() throws Exception
    {
        game = GameHarness.fresh();
        game.startGame();
        // Backspace aborts the started game, and the wait returns once loop state 1, the menu, is
        // back.
        game.key(GameHarness.BACKSPACE);
        game.waitFor(() -> game.loop.gameLoopState == 1);
        field = game.loop.gameCanvas.mainGame.bubbleField;
    }

    @AfterClass
    public static void stop()
    {
        game.midlet.destroyApp(true);
    }

    @Before
    public void emptyField() throws Exception
    {
        layout();
    }

    /** Lays rows 1, 2, ... under the wall: a ball index a cell, or - for none. */
    static void layout(String... rows) throws Exception
    {
        // Indexed [column][row]: 6 columns and 11 rows, with row 0 the wall.
        int[][] bubbles = new int[6][11];
        boolean[][] flags = new boolean[6][11];
        boolean[] offsets = new boolean[11];
        int count = 0;
        for (int j = 0; j < 11; j++)
        {
            offsets[j] = j % 2 == 1;
            for (int i = 0; i < 6; i++)
            {
                // Row j below the wall reads string j - 1, split on single spaces; rows past the
                // strings given stay empty (-1).
                String[] cells = j > 0 && j <= rows.length ? rows[j - 1].split(" ") : null;
                bubbles[i][j] = j == 0 ? BubbleField.BUBBLE_WALL_INDEX_CENTER
                    : cells == null || cells[i].equals("-") ? -1 : Integer.parseInt(cells[i]);
                flags[i][j] = j > 0;
                // Only real bubbles below the wall are counted, so totalBubbleCount matches the
                // layout.
                count += j > 0 && bubbles[i][j] >= 0 ? 1 : 0;
            }
        }
        GameHarness.set(field, "bubbleInRow", 6);
        GameHarness.set(field, "bubbles", bubbles);
        GameHarness.set(field, "bubblesFlags", flags);
        GameHarness.set(field, "rowOffset", offsets);
        GameHarness.set(field, "firstRowWithBubbles", 0);
        // The last row holding bubbles is the number of strings given, 0 for an empty layout.
        GameHarness.set(field, "rowWithBubbles", rows.length);
        GameHarness.set(field, "totalBubbleCount", count);
        GameHarness.set(field, "newPlayerScore", 0);
    }

    static int[][] bubbles() throws Exception
    {
        return (int[][]) GameHarness.get(field, "bubbles");
    }

    static int get(String name) throws Exception
    {
        return (Integer) GameHarness.get(field, name);
    }

    @Test
    public void fewerThanThreeOfAColourKeepTheirColoursAndThreePop() throws Exception
    {
        layout("7 0 1 1 2 2");
        // From (1,1) the lone 0 finds too few of its colour, so nothing dies and both cells keep
        // their indices.
        assertEquals(0, field.foundDeadBubbles(new PointXY(1, 1)));
        assertEquals(7, bubbles()[0][1]);
        assertEquals(0, bubbles()[1][1]);

        layout("7 0 0 1 2 2");
        // Cleared first so the last assertion shows that the pop set it.
        game.loop.gameCanvas.mainGame.gunExModeFireCount = 0;
        assertEquals(3, field.foundDeadBubbles(new PointXY(1, 1)));
        assertEquals(BubbleField.BUBBLE_DEAD_ANIMATON_INDEX, bubbles()[0][1]);
        assertEquals(1, bubbles()[3][1]);
        // a prize among them charges the gun
        assertEquals(MainGame.GUN_EX_MODE_MAX_FIRE_COUNT, game.loop.gameCanvas.mainGame.gunExModeFireCount);
    }

    @Test
    public void looseBubblesFall() throws Exception
    {
        layout("1 - - - - -",
               "1 - - - - 2");
        // Both 1s hang from column 0, but the 2 at the end of row 2 has no path to the wall. Only
        // it falls: 3 bubbles become 2, and one fall is scored.
        assertEquals(1, field.foundFallBubbles());
        assertEquals(-1, bubbles()[5][2]);
        assertEquals(1, bubbles()[0][2]);
        assertEquals(2, get("totalBubbleCount"));
        assertEquals(BubbleField.SCORE_FOR_FALL_BUBBLE, get("newPlayerScore"));
    }

    @Test
    public void theBombClearsItsNeighboursOfAnyColour() throws Exception
    {
        layout("0 1 2 3 4 5",
               "1 2 15 3 4 5");
        // The bomb at column 2 of row 2 kills nine cells whatever their colour. It reaches [0][1]
        // and [4][2] but not [4][1] or [5][2], and the wall row is left as it is.
        assertEquals(9, field.foundDeadBubbles(new PointXY(2, 2)));
        assertEquals(BubbleField.BUBBLE_DEAD_ANIMATON_INDEX, bubbles()[0][1]);
        assertEquals(BubbleField.BUBBLE_DEAD_ANIMATON_INDEX, bubbles()[4][2]);
        assertEquals(4, bubbles()[4][1]);
        assertEquals(5, bubbles()[5][2]);
        assertEquals(BubbleField.BUBBLE_WALL_INDEX_CENTER, bubbles()[2][0]);
    }

    @Test
    public void theMulticolourBallTakesTheColourItSticksTo() throws Exception
    {
        layout("10 10 10 10 10 10");
        Bubble ball = new Bubble(field.phizBubbles[BubbleField.BUBBLE_MULTICOLOR_IMAGE_INDEX]);
        ball.setCenterX(64);
        // Raises the ball one pixel a step from y 100 until testBubbleStick() reports contact or y
        // reaches 0.
        for (int y = 100; y > 0 && !field.testBubbleStick(ball, false); y--)
        {
            ball.setY(y);
        }
        assertEquals(3, ball.phizBubbleIndex);
        assertSame(field.phizBubbles[3].img, ball.img);
    }

    @Test
    public void newRowsShiftTheFieldDown() throws Exception
    {
        layout("0 1 2 3 4 5");
        // One empty row goes in at the top: the wall moves to row 1, the old row 1 to row 2, and
        // both row counters rise by one.
        assertTrue(field.addEmptyRow());
        assertEquals(1, get("firstRowWithBubbles"));
        assertEquals(2, get("rowWithBubbles"));
        assertEquals(-1, bubbles()[0][0]);
        assertEquals(BubbleField.BUBBLE_WALL_INDEX_CENTER, bubbles()[0][1]);
        assertEquals(5, bubbles()[5][2]);

        // The random row goes in under the wall and adds 6 bubbles to the 6 already there, pushing
        // the old row to row 3.
        assertTrue(field.addRandomRow());
        assertEquals(3, get("rowWithBubbles"));
        assertEquals(12, get("totalBubbleCount"));
        assertEquals(BubbleField.BUBBLE_WALL_INDEX_CENTER, bubbles()[0][1]);
        assertTrue(bubbles()[0][2] >= 0 && bubbles()[0][2] < BubbleField.TOTAL_BUBBLE_COUNT);
        assertEquals(5, bubbles()[5][3]);
    }

    @Test
    public void theGameIsOverWhenARowReachesTheBottom() throws Exception
    {
        layout("0 0 0 0 0 0", "1 1 1 1 1 1", "0 0 0 0 0 0", "1 1 1 1 1 1", "0 0 0 0 0 0",
               "1 1 1 1 1 1", "0 0 0 0 0 0", "1 1 1 1 1 1", "0 0 0 0 0 0");
        assertFalse(field.isGameOwer());
        // With nine rows plus the wall filling rows 0 to 9, one more row reaches row 10 and ends
        // the game. After that, neither kind of row is taken and rowWithBubbles stays 10.
        assertTrue(field.addEmptyRow());
        assertTrue(field.isGameOwer());
        assertFalse(field.addRandomRow());
        assertFalse(field.addEmptyRow());
        assertEquals(10, get("rowWithBubbles"));
    }

    @Test
    public void loadBubblesMapReadsALevelAndRefusesAMalformedOne() throws Exception
    {
        // The loaded level brings its own 10-wide, 6-row field and the first two queue entries;
        // the rest of the queue only has to hold valid ball indices.
        assertTrue(field.loadBubblesMap(2, 9, MainGame.RANDOM_BUBBLES_ARR_LEN));
        assertEquals(10, get("bubbleInRow"));
        assertEquals(6, get("rowWithBubbles"));
        assertEquals(60, get("totalBubbleCount"));
        assertEquals(4, bubbles()[0][1]);
        assertEquals(-1, bubbles()[0][7]);
        assertEquals(MainGame.RANDOM_BUBBLES_ARR_LEN, field.randBubblesCount);
        assertEquals(3, field.randBubbles[0]);
        assertEquals(5, field.randBubbles[1]);
        for (int i = 2; i < field.randBubblesCount; i++)
        {
            assertTrue(field.randBubbles[i] >= 0 && field.randBubbles[i] < BubbleField.TOTAL_BUBBLE_COUNT);
        }

        // The arguments 3 and 0 must be refused.
        assertFalse(field.loadBubblesMap(3, 0, MainGame.RANDOM_BUBBLES_ARR_LEN));
    }
}
