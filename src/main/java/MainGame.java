/*
 * Runs one bubble-shooter session that is drawn through an off-screen buffer image. loadGameImages
 * builds the buffer, images, gun, sound and field once; createGame or loadOldGame then sets up a
 * level and paints the static background and side borders into the buffer. drawGame is called
 * every frame and advances a state machine kept in gameState: idle aiming, bubble flight, kill
 * animation, falling bubbles, gun reload, then the new-row, wall, win and loss checks. fire only
 * launches a bubble while the machine is idle, and a save request is held until that idle state.
 * Erasing works by clipping to a rectangle and redrawing the tiled field image, the gun panel or
 * the buffer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.dralero.utils.DebugEx;
import ru.dralero.utils.Rect;

public class MainGame
{
    public final static int GAME_MODES = 2;
    public final static int DIFFICULTY_COUNT = 3;
    public final static int LEVEL_COUNT = 10;

    /**
     * Passed to the field as its row limit when an endless map is generated.
     */
    public final static int MAX_ROWS_ON_FIELD = 11;
    /**
     * Length handed to the field for its random-bubble array in both modes.
     */
    public final static int RANDOM_BUBBLES_ARR_LEN = 60;

    /**
     * These three are clamped into range by createGame and loadOldGame before being used as table
     * indexes.
     */
    public int gameMode = 0;
    public int gameDifficulty = 0;
    public int gameLevel = 0;

    // 0 -> MAX_COLS_ON_FIELD;            
    // 1 -> ROWS FILLED AT START
    // 2 -> NEW ROW APER BUBBLES          
    // 3 -> NEW ROW APPEAR WALL           
    // 4 -> NEXT BUBBLES SHOWN BY GUN
    // 5 -> MAX PRIZE BUBBLES
    // 6 -> MAX BOMBS
    // 7 -> MAX MULTICOLOR BUBBLES
    public final static int[][] ENDLESS_MODE_FIELS_MAP =
    {
        { 6, 4, 35, 25, 3, 3, 3, 3 },
        { 8, 4, 30, 20, 2, 2, 2, 2 },
        { 10, 4, 15, 25, 1, 1, 1, 1 }
    };

    /**
     * Extra-mode shot count. While gunExModeFireCount is above zero the gun is drawn with
     * drawGunEx; on difficulty 0 it is refilled to this value after every shot.
     */
    public final static int GUN_EX_MODE_MAX_FIRE_COUNT = 3;

    /**
     * Back buffer the size of the display; gameCanvas draws into it, and screen frames copy
     * regions of it to erase moving sprites.
     */
    private Image gameImage = null;
    public Graphics gameCanvas = null;
    private Rect displayRect = null; 

    public BubbleField bubbleField = null;
    public BubbleGun bubbleGun = null;
    /**
     * Non-null only while a shot is in flight: set by fire and cleared in state 1 once the bubble
     * sticks or hits the top.
     */
    public Bubble curFireBubble = null;

    /**
     * Further states used by drawGame: 2 kill animation, 3 search for falling bubbles, 4 fall
     * animation, 5 gun reload, 10 win scoring.
     */
    public int gameState = -2; // -2: full redraw, -1: Add new bubble type 0: init 1: Bubble Fily 2: Bubble kill  
    private Image borderLeftImage = null;
    private Image borderRight1Image = null;
    private Image borderRight2Image = null;
    private Image backFieldImage = null;
    private Rect fieldRect = null; 

    private Image backGunImage = null;
    private Rect gunRect = null; 

    /**
     * Field area extended down by the gun panel height; a flying bubble moves inside this bound.
     */
    public Rect bigFieldRect = null; 
    private Rect scoreOutRect = null;  
    /**
     * Scratch rectangle that receives every intersection result, so the redraw helpers overwrite
     * it on each call.
     */
    public Rect tempRect = null;

    /**
     * Shot countdowns. Each shot decrements both, and state -1 acts once one drops below zero.
     * Example: difficulty 1 starts the new-row count at 30, so the row comes after the 31st shot.
     */
    private int remainingFireBubblesToNewRow = 10;
    private int remainingFireBubblesToWallDown = 10;
    public int gunExModeFireCount = 0;

    private boolean isCurGameSaved = false;
    /**
     * Set by saveCurGame and consumed in state 0, so a save happens only between shots.
     */
    private boolean mustSaveGame = false;

    private boolean isRealGameOwer = false;
    private boolean isRealPlayerWin = false;

    public boolean vibrationOn = false;
    public boolean soundOn = false;
    public boolean musicOn = false;
    public Sound sound = null;

    /**
     * Must run before createGame or loadOldGame. It returns false if the display rectangle is
     * empty, if any image or object creation throws, or if loading field or gun images fails.
     */
    public boolean loadGameImages(Rect displRect, int phizBubblesCount,
                                  String backFieldImagePath, String backGunImagePath)
    {
        if (displRect.isEmpty())
            return false;
        displayRect = displRect;
        try
        {
            gameImage = Image.createImage(displayRect.width, displayRect.height);
            gameCanvas = gameImage.getGraphics();

            backFieldImage = Image.createImage(backFieldImagePath);
            backGunImage = Image.createImage(backGunImagePath);
            // Gun panel sits at x 0 along the bottom edge of the display.
            gunRect = new Rect(0, displayRect.y + displayRect.height - backGunImage.getHeight(),
                               backGunImage.getWidth(), backGunImage.getHeight());

            borderLeftImage = Image.createImage("/images/BorderLeft.png");
            borderRight1Image = Image.createImage("/images/BorderRight_1.png");
            borderRight2Image = Image.createImage("/images/BorderRight_2.png");

            bubbleGun = new BubbleGun();
            tempRect = new Rect();
            scoreOutRect = new Rect();


            sound = new Sound();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        bubbleField = new BubbleField();

        if (!bubbleField.loadPhizBubbles(phizBubblesCount))
        {
            DebugEx.debugOut("     error Loading phiz bubbles images");
            return false;
        }

        // The field receives this object so it can reach the shared canvas and redraw helpers.
        if (!bubbleField.connectFieldData(this))
        {
            DebugEx.debugOut("     error Connecting Field Data");
            return false;
        }

        if (!bubbleGun.loadGunImages("/images/SightImage_1.png", "/images/SightImage_2.png", "/images/FiringPin.png"))
        {
            DebugEx.debugOut("     error Loding Gun Iamges");
            return false;
        }
        return true;
    }

    /**
     * Out-of-range arguments are clamped, not rejected; difficulty and level end up between 0 and
     * their count minus one.
     */
    public boolean createGame(int gameMode, int gameDifficulty, int gameLevel)
    {
        isRealGameOwer = false;
        isRealPlayerWin = false;
        isCurGameSaved = false;
        gunExModeFireCount = 0;

        if (gameMode < 0)
            gameMode = 0;
        else
            if (gameMode >= GAME_MODES)
                gameMode = GAME_MODES;
        this.gameMode = gameMode;

        if (gameDifficulty < 0)
            gameDifficulty = 0;
        else
            if (gameDifficulty >= DIFFICULTY_COUNT)
                gameDifficulty = DIFFICULTY_COUNT - 1;
        this.gameDifficulty = gameDifficulty;

        // Easiest difficulty starts with the extra-mode shots already full.
        if (gameDifficulty == 0)
            gunExModeFireCount = GUN_EX_MODE_MAX_FIRE_COUNT;

        if (gameLevel < 0)
            gameLevel = 0;
        else
            if (gameLevel >= LEVEL_COUNT)
                gameLevel = LEVEL_COUNT - 1;
        this.gameLevel = gameLevel;

        remainingFireBubblesToNewRow = ENDLESS_MODE_FIELS_MAP[gameDifficulty][2];
        remainingFireBubblesToWallDown = ENDLESS_MODE_FIELS_MAP[gameDifficulty][3];

        // Mode 0 generates a map from the difficulty's table row; mode 1 loads a stored puzzle map
        // for the difficulty and level.
        switch (gameMode)
        {
            case 0:
                if (!bubbleField.createBubblesMap(ENDLESS_MODE_FIELS_MAP[gameDifficulty][0], MAX_ROWS_ON_FIELD,
                                                  ENDLESS_MODE_FIELS_MAP[gameDifficulty][1], RANDOM_BUBBLES_ARR_LEN,
                                                  ENDLESS_MODE_FIELS_MAP[gameDifficulty][5],
                                                  ENDLESS_MODE_FIELS_MAP[gameDifficulty][6],
                                                  ENDLESS_MODE_FIELS_MAP[gameDifficulty][7]))
                {
                    DebugEx.debugOut("     error Creating BubbleField Map on Endless Mode");
                    return false;
                }
                break;
            case 1:
                if (!bubbleField.loadBubblesMap(gameDifficulty, gameLevel, RANDOM_BUBBLES_ARR_LEN))
                {
                    DebugEx.debugOut("     error Loading BubbleField Map on Puzzle Mode");
                    return false;
                }
                break;
        }

        
        // Field area is the display with the gun panel height taken off the bottom.
        if (!bubbleField.createField(new Rect(0, 0, displayRect.width, displayRect.height - backGunImage.getHeight())))
        {
            DebugEx.debugOut("     create field error");
            return false;
        }

        fieldRect = bubbleField.getFieldRect();
        if (fieldRect == null)
        {
            DebugEx.debugOut("     error Creating BubbleField");
            return false;
        }

        bigFieldRect = new Rect(fieldRect.x, fieldRect.y, fieldRect.width, fieldRect.height + gunRect.height);

        if (!bubbleGun.createGun(this, gunRect, ENDLESS_MODE_FIELS_MAP[gameDifficulty][4]))
        {
            DebugEx.debugOut("     error Creating Gun");
        }
        // The gun is told the bottom y of the field's first row; the same call follows every wall
        // drop.
        bubbleGun.setFirstRowBotY(bubbleField.getFirstRowBotY());

        // Score output box is fixed at 87,3 inside the gun panel, 34 by 13 pixels.
        scoreOutRect.setRect(bubbleGun.displayRect.x + 87, bubbleGun.displayRect.y + 3, 34, 13);

        DebugEx.debugOut("Load All Ok");

        // The buffer is rebuilt first, and the borders are then drawn into the gaps beside the
        // field.
        redrawAll();

        // Borders are drawn only where a gap is wider than 2 pixels. Example: display width 176
        // and field from x 8, width 160: the left gap is 8 and the right gap is 176 - 168 = 8, so
        // all three images are drawn.
        if (fieldRect.x > 2)
            gameCanvas.drawImage(borderLeftImage,
                                 fieldRect.x - borderLeftImage.getWidth(), displayRect.y, 0);
        if (displayRect.x + displayRect.width - (fieldRect.x + fieldRect.width) > 2)
        {
            gameCanvas.drawImage(borderRight1Image,
                                 fieldRect.x + fieldRect.width, displayRect.y, 0);
            gameCanvas.drawImage(borderRight2Image,
                                 displayRect.x + displayRect.width - borderRight2Image.getWidth(), displayRect.y, 0);
        }
        // Makes the next drawGame copy the whole buffer to the screen.
        gameState = -2;
        return true;
    }

    /**
     * Restores the saved bubble map but keeps the current mode, difficulty and level fields, which
     * are clamped in place. Both shot countdowns restart at their full table values.
     */
    public boolean loadOldGame()
    {
        if (!bubbleField.loadCurBubblesMap())
        {
            DebugEx.debugOut("     error Loading Old Game.");
            return false;
        }
        isCurGameSaved = false;
        isRealGameOwer = false;
        isRealPlayerWin = false;

        if (gameMode < 0)
            gameMode = 0;
        else
            if (gameMode >= GAME_MODES)
                gameMode = GAME_MODES;

        if (gameDifficulty < 0)
            gameDifficulty = 0;
        else
            if (gameDifficulty >= DIFFICULTY_COUNT)
                gameDifficulty = DIFFICULTY_COUNT - 1;

        if (gameLevel < 0)
            gameLevel = 0;
        else
            if (gameLevel >= LEVEL_COUNT)
                gameLevel = LEVEL_COUNT - 1;

        remainingFireBubblesToNewRow = ENDLESS_MODE_FIELS_MAP[gameDifficulty][2];
        remainingFireBubblesToWallDown = ENDLESS_MODE_FIELS_MAP[gameDifficulty][3];
        
        if (!bubbleField.createField(new Rect(0, 0, displayRect.width, displayRect.height - backGunImage.getHeight())))
        {
            DebugEx.debugOut("     create field error");
            return false;
        }

        
        fieldRect = bubbleField.getFieldRect();
        if (fieldRect == null)
        {
            DebugEx.debugOut("     error Creating BubbleField");
            return false;
        }

        bigFieldRect = new Rect(fieldRect.x, fieldRect.y, fieldRect.width, fieldRect.height + gunRect.height);

     

        // The gun is re-created, so its curRandBubble value is kept across createGun and put back.
        int curRandBubble = bubbleGun.curRandBubble;
        if (!bubbleGun.createGun(this, gunRect, ENDLESS_MODE_FIELS_MAP[gameDifficulty][4]))
        {
            DebugEx.debugOut("     error Creating Gun");
            return false;
        }
        bubbleGun.curRandBubble = curRandBubble;
        bubbleGun.setFirstRowBotY(bubbleField.getFirstRowBotY());
        
        
        scoreOutRect.setRect(bubbleGun.displayRect.x + 87, bubbleGun.displayRect.y + 3, 34, 13);
        DebugEx.debugOut("Load All Ok");
        

        redrawAll();

        
        if (fieldRect.x > 2)
            gameCanvas.drawImage(borderLeftImage,
                                 fieldRect.x - borderLeftImage.getWidth(), displayRect.y, 0);
        if (displayRect.x + displayRect.width - (fieldRect.x + fieldRect.width) > 2)
        {
            gameCanvas.drawImage(borderRight1Image,
                                 fieldRect.x + fieldRect.width, displayRect.y, 0);
            gameCanvas.drawImage(borderRight2Image,
                                 displayRect.x + displayRect.width - borderRight2Image.getWidth(), displayRect.y, 0);
        }
        
        gameState = -2;
        return true;
    }

    /**
     * Only raises a flag; the map is written by drawGame in state 0.
     */
    public void saveCurGame()
    {
        mustSaveGame = true;
    }

    public boolean curGameSaved()
    {
        return isCurGameSaved;
    }

    public void addGunExModeFireCount()
    {
        gunExModeFireCount = GUN_EX_MODE_MAX_FIRE_COUNT;
    }

    public void fullRedraw()
    {
        gameState = -2;
        redrawAll();
    }

    /**
     * Rebuilds the whole buffer: the tiled field background clipped to the field, then the gun
     * panel, then field and gun contents. The clip is left at the full display.
     */
    public void redrawAll()
    {
        gameCanvas.setClip(fieldRect.x, fieldRect.y, fieldRect.width, fieldRect.height);
        drawBackFieldImage(gameCanvas, displayRect);

        gameCanvas.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
        gameCanvas.drawImage(backGunImage, gunRect.x, gunRect.y, 0);

        bubbleField.redrawAllField();
        bubbleGun.redrawAllGun();
    }

    /**
     * Tiles the background vertically in one column at tileRect.x, only over the current clip. The
     * start is snapped to a tile boundary at or above the clip top. Example: tile y 0, clip y 50
     * and height 40, image height 32: loopFrom = max(0, 50 - 18) = 32 and loopMax = 90, so tiles
     * are drawn at 32 and 64.
     */
    public void drawBackFieldImage(Graphics graphics, Rect tileRect)
    {
        int loopFrom = Math.max(tileRect.y, graphics.getClipY() - (graphics.getClipY() - tileRect.y) % backFieldImage.getHeight());
        int loopMax = Math.min(tileRect.y + tileRect.height, graphics.getClipY() + graphics.getClipHeight());
        int yStep = backFieldImage.getHeight();

        for (int y = loopFrom; y < loopMax; y += yStep)
            graphics.drawImage(backFieldImage, tileRect.x, y, 0);

    }

    /**
     * Restores background wherever rect overlaps the field or the gun panel, drawing on the given
     * graphics; the overload below does the same on the buffer. Both leave the clip at the full
     * display.
     */
    public void redrawBackImageInRect(Graphics graphics, Rect rect)
    {
        if (rect.intersection(fieldRect, tempRect))
        {
            graphics.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            drawBackFieldImage(graphics, displayRect);
        }
        if (rect.intersection(gunRect, tempRect))
        {
            graphics.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            graphics.drawImage(backGunImage, gunRect.x, gunRect.y, 0);
        }
        graphics.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
    }

    public void redrawBackImageInRect(Rect rect)
    {
        if (rect.intersection(fieldRect, tempRect))
        {
            gameCanvas.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            drawBackFieldImage(gameCanvas, displayRect);
        }
        if (rect.intersection(gunRect, tempRect))
        {
            gameCanvas.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            gameCanvas.drawImage(backGunImage, gunRect.x, gunRect.y, 0);
        }
        gameCanvas.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
    }

    /**
     * Erases a sprite on screen by copying the buffer through rect clipped to the display. The
     * clip is reset only when there is an overlap.
     */
    public void redrawBackBufferRect(Graphics graphics, Rect rect)
    {
        if (rect.intersection(displayRect, tempRect))
        {
            graphics.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            graphics.drawImage(gameImage, displayRect.x, displayRect.y, 0);
            graphics.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
        }
    }

    /**
     * Called every frame; it always returns true, and its outcome is read through isGameOver,
     * isPlayerWin and gameState.
     */
    public boolean drawGame(Graphics graphics)
    {
        switch (gameState)
        {
            // Copies the buffer, then overlays the gun and score directly on the screen.
            case -2: // full Redraw 
                graphics.drawImage(gameImage, displayRect.x, displayRect.y, 0);

                if (gunExModeFireCount == 0)
                    bubbleGun.drawGun(graphics, false);
                else
                    bubbleGun.drawGunEx(graphics, false, true);

                bubbleField.redrawCurPlayerScore(graphics, scoreOutRect, false);

                gameState = 0;
                break;

            case -1: // Add new bubble type 
            {
                boolean needRedraw = false;
                // New random rows come only in endless mode; wall drops happen in both modes.
                if (gameMode == 0 && remainingFireBubblesToNewRow < 0)
                {
                    remainingFireBubblesToNewRow = ENDLESS_MODE_FIELS_MAP[gameDifficulty][2];
                    if (soundOn)
                        sound.playMP3(4, 0);
                    bubbleField.addRandomRow();
                    needRedraw = true;
                }
         
                if (remainingFireBubblesToWallDown < 0)
                {
                    remainingFireBubblesToWallDown = ENDLESS_MODE_FIELS_MAP[gameDifficulty][3];
                    if (vibrationOn)
                        Sound.startVibration(500, 3);
                    if (soundOn)
                        sound.playMP3(3, 0);
                    bubbleField.addEmptyRow();
                    // The gun follows the lowered first row.
                    bubbleGun.setFirstRowBotY(bubbleField.getFirstRowBotY());
                    needRedraw = true;
                }

                if (needRedraw)
                {
                    // The buffer is rebuilt first, then its field part is copied to the screen.
                    redrawAll();
                    redrawBackBufferRect(graphics, fieldRect);
                }
                // Requests garbage collection, then waits while free memory is under 30000 bytes,
                // for at most 50 × 20 ms = 1 second.
                System.gc();
                int memWaitCount = 0;
                try
                {
                    while ((Runtime.getRuntime().freeMemory() < 30000) && (memWaitCount < 50))
                    {
                        Thread.sleep(20);
                        memWaitCount++;
                    }
                }
                catch (InterruptedException ex)
                {
                }
                DebugEx.debugOut(" game mem=" + Runtime.getRuntime().freeMemory());

                // Loss is checked before win. Returning here leaves gameState at -1, so the check
                // runs again next frame.
                if (bubbleField.isGameOwer())
                {
                    isRealGameOwer = true;
                    return true;
                }
                if (bubbleField.isPlayerWin())
                {
                    redrawBackBufferRect(graphics, displayRect);
                    // A win first copies the full buffer to the screen, then hands scoring to
                    // state 10.
                    gameState = 10;
                    return true;
                }
                gameState = 0;
                if (gunExModeFireCount == 0)
                    bubbleGun.drawGun(graphics, false);
                else
                    bubbleGun.drawGunEx(graphics, false, true);
                bubbleField.redrawCurPlayerScore(graphics, scoreOutRect, false);
                break;
            }
            // Idle state: the gun is drawn each frame until fire sets curFireBubble.
            case 0: // Init
                if (gunExModeFireCount == 0)
                    bubbleGun.drawGun(graphics, true);
                else
                {
                    bubbleGun.drawGunEx(graphics, true, true);
                    bubbleField.redrawCurPlayerScore(graphics, scoreOutRect, false);
                }

                if (curFireBubble != null)
                {
                    if (gunExModeFireCount == 0)
                        bubbleGun.eraseGun(graphics);
                    else
                    {
                        bubbleGun.eraseGunEx(graphics);
                        bubbleField.redrawCurPlayerScore(graphics, scoreOutRect, false);
                    }
                    if (soundOn)
                        sound.playMP3(0, 0);
                    // The shot leaves the gun: the gun is erased, both countdowns drop, and
                    // extra-mode shots are refilled on difficulty 0 or consumed on the others.
                    gameState = 1;
                  
                    remainingFireBubblesToNewRow--;
                    remainingFireBubblesToWallDown--;

                    if (gameDifficulty == 0)
                        gunExModeFireCount = GUN_EX_MODE_MAX_FIRE_COUNT;
                    else
                        if (gunExModeFireCount > 0)
                            gunExModeFireCount--;
                }

                // Saving happens only here, so a map is never stored mid-flight or mid-animation.
                if (mustSaveGame)
                {
                    mustSaveGame = false;
                    bubbleField.saveCurBubblesMap(false);
                    isCurGameSaved = true;
                }

                break;

            case 1: // Bubble Fily
            {
                // The old position is erased from the screen using the buffer before the move, so
                // no trail is left.
                if (curFireBubble != null)
                {
                    redrawBackBufferRect(graphics, curFireBubble.rect);
                    curFireBubble.move(bigFieldRect);

                    // A stuck bubble is drawn into the buffer so it stays, and onto the screen for
                    // this frame.
                    if (bubbleField.testBubbleStick(curFireBubble, true) ||
                        curFireBubble.bubbleHitUpWall)
                    {
                        curFireBubble.drawBubble(gameCanvas);
                        curFireBubble.drawBubble(graphics);
                        curFireBubble = null;
                        gameState = 2;
                        
                        if (soundOn)
                            sound.playMP3(1, 0);
                    }
                    else
                        curFireBubble.drawBubble(graphics);
                }
                break;
            }
            case 2: // Dead bubbles
            {
                // A result of 1 means bubbles were removed, so falling is checked next; -1 means
                // nothing was removed, so the gun reloads; any other value keeps animating.
                switch (bubbleField.redrawDeadBubbles(graphics))
                {
                    case 1: // Is Some Bubbles deaded
                    if (soundOn)
                        sound.playMP3(2, 0);
                    gameState = 3;
                    break;
                    case -1:
                    gameState = 5;
                    break;
                    default: // In Death view
                }
                break;
            }
            case 3: // Fall bubbles
                // If any bubble is left unattached, the buffer is rebuilt and the fall is
                // animated; otherwise the game goes straight to reload.
                if (bubbleField.foundFallBubbles() > 0)
                {
                    redrawAll();
                    gameState = 4;
                }
                else
                    gameState = 5;
                break;

            case 4: // Draw Fall Bubbles
                // Falling bubbles are clipped to the field and animated until redrawFallBubbles
                // returns false.
                graphics.setClip(fieldRect.x, fieldRect.y, fieldRect.width, fieldRect.height);
                if (!bubbleField.redrawFallBubbles(graphics))
                    gameState = 5;
                break;

            case 5: // Gun Reload
                // After the reload animation finishes, state -1 runs the row, wall, win and loss
                // checks.
                if (bubbleGun.drawGunReload(graphics))
                    gameState = -1;

                break;

            case 10: //player win redraw field
            {
                
                // Score is added frame by frame; when it is done the win becomes visible to
                // isPlayerWin and the machine goes back to idle.
                if (bubbleField.addScoreWhenPlayerWins(graphics))
                {
                    gameState = 0;
                    isRealPlayerWin = true;
                }
                
                bubbleField.redrawCurPlayerScore(graphics, scoreOutRect, true);
                break;
            }
        }
        return true;
    }

    public boolean moveSightLeft(int step)
    {
        return bubbleGun.moveSightLeft(step);
    }

    public boolean moveSightRight(int step)
    {
        return bubbleGun.moveSightRight(step);
    }

    public boolean isGameOwer()
    {
        return isRealGameOwer;
    }

    public boolean isPlayerWin()
    {
        return isRealPlayerWin;
    }

    /**
     * Launches only when idle with no bubble in flight. It returns false only when the gun yields
     * no bubble and true otherwise, including when the call is ignored.
     */
    public boolean fire()
    {
        if (curFireBubble == null && gameState == 0)
        {
            curFireBubble = bubbleGun.fire();
            if (curFireBubble == null)
                return false;

            curFireBubble.setCenterX(bubbleGun.getGunCenterX());
            curFireBubble.setCenterY(bubbleGun.getGunCenterY());
            // Speed is a quarter of the sight offset, truncated, with y negated so the bubble
            // moves up. Example: sightX 20 and sightY 40 give dx 5 and dy -10.
            curFireBubble.setDxFR(bubbleGun.sightX / 4);
            curFireBubble.setDyFR(-(bubbleGun.sightY / 4));
        }
        return true;
    }
}
