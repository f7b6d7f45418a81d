/*
 * Keeps the hexagonal grid of a bubble-shooting game. It builds a level from random rows, from a
 * level resource file or from a saved record store, converts between grid cells and screen pixels,
 * snaps a flying bubble into the grid, and runs the pop and fall searches with their
 * frame-by-frame animations and scoring. The grid is bubbles[column][row], holding image-index
 * codes, with row firstRowWithBubbles holding the wall and the rows down to rowWithBubbles holding
 * bubbles. Set-up runs loadPhizBubbles, connectFieldData, one of the three map builders and then
 * createField. deadBubblesVector is shared: foundDeadBubbles fills it with dying cells for
 * redrawDeadBubbles, and foundFallBubbles clears it and refills it with falling Bubble copies for
 * redrawFallBubbles.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ru.dralero.utils.DebugEx;
import ru.dralero.utils.PointXY;
import ru.dralero.utils.Rect;

public class BubbleField {

    /**
     * Cell codes in bubbles index straight into phizBubbles. -1 is empty, 0–6 are plain colors,
     * 7–13 are prizes whose color is the code mod 7 (prize 12 has color 5), 14 is multicolor, 15
     * is bomb, 16–18 are wall pieces and 19–23 are death frames.
     */
    public static final int TOTAL_BUBBLE_COUNT = 7;           //Кол-во "обычных" шариков
    public static final int BUBBLE_PRIZE_IMAGE_FIRST_INDEX = 7; //Индекс первого цветного приза-шарика
    public static final int BUBBLE_PRIZE_IMAGE_LAST_INDEX = 13; //Индекс последнего цветного приза-шарика
    public static final int BUBBLE_MULTICOLOR_IMAGE_INDEX = 14; //Индекс приза-мультишарика
    public static final int BUBBLE_BOMB_IMAGE_INDEX = 15; //Индекс приза-бомбы

    public static final int BUBBLE_WALL_INDEX_LEFT = 16; //Индекс левой стенки
    public static final int BUBBLE_WALL_INDEX_CENTER = 17; //Индекс средней стенки
    public static final int BUBBLE_WALL_INDEX_RIGHT = 18; //Индекс правой стенки

    public static final int BUBBLE_DEAD_ANIMATON_INDEX = 19; //Индекс к началу индексов анимации смерти шарика
    public static final int BUBBLE_ENDDEAD_ANIMATON_INDEX = 23; //Индекс к последней анимационной картинке смерти шарика
    /**
     * Each death frame is shown for BUBBLE_DEAD_SPEED + 1 calls of redrawDeadBubbles, so with a
     * value of 2 and frames 19–23 a pop lasts 15 calls.
     */
    public static final int BUBBLE_DEAD_SPEED = 2; //Скорость анимации смерти

    /**
     * Points are added to newPlayerScore per bubble. Four popped bubbles give 60, three dropped
     * bubbles give 75, and each empty row counted by addScoreWhenPlayerWins gives 100.
     */
    public static final int SCORE_FOR_DEAD_BUBBLE = 15; //Кол-во очков за одиночный шарик
    public static final int SCORE_FOR_FALL_BUBBLE = 25; //Кол-во очков за одиночный упавший шарик
    public static final int SCORE_FOR_EMPTY_ROW = 100; //Кол-во очков за пустой ряд в конце игры

    /**
     * Both offset tables hold this many {dx, dy} pairs around a bomb: two cells on each side in
     * its own row, four in each adjacent row, one two rows up and one two rows down. The first
     * table serves unshifted rows and leans left in the adjacent rows. The second serves shifted
     * rows and leans right, because shifted and unshifted rows alternate.
     */
    public static final int BUBBLE_BOMB_DETONATION_ARRAY_SIZE = 14; //Размер массивов взрыва
    /*Смещения взрыва для рядов без сдвига*/
    public static final int[][] BUBBLE_BOMB_DETONATION_ARRAY_1 = {
            {0, 2}, {-2, 1}, {-1, 1}, {0, 1}, {1, 1}, {-2, 0}, {-1, 0}, {1, 0}, {2, 0}, {-2, -1}, {-1, -1}, {0, -1}, {1, -1}, {0, -2}
    };
    /*Смещения взрыва для сдвинутых рядов*/
    public static final int[][] BUBBLE_BOMB_DETONATION_ARRAY_2 = {
            {0, 2}, {-1, 1}, {0, 1}, {1, 1}, {2, 1}, {-2, 0}, {-1, 0}, {1, 0}, {2, 0}, {-1, -1}, {0, -1}, {1, -1}, {2, -1}, {0, -2}
    };

    public static final int FALL_BUBBLE_BEGIN_SPEED = 0; //Запальная скорость падения упавшего
    /**
     * redrawFallBubbles adds this to each falling bubble's dy after every move, so after n frames
     * the speed is n × 7000 in the units setDyFR uses.
     */
    public static final int FALL_BUBBLE_ACCELERATION_FR = 7000; //ускорение свободного падения

    /**
     * addScoreWhenPlayerWins waits this many calls between bonus rows by counting addNextBonusTime
     * down, so a row is added on every sixth call.
     */
    public static final int SHOW_NEXT_BONUS_DELAY = 5; //Задержка между подстчетом бонуса за пустой ряд
    private int addNextBonusTime = 0;

    public static final int PUZZLE_SHOW_NEXT_LEVEL_TEXT_DELAY = 80; //Задержка отображения информации о следующем уровне
    /**
     * Stays -1 until the end-of-level text is started, then counts down from
     * PUZZLE_SHOW_NEXT_LEVEL_TEXT_DELAY to 0. The map builders reset it to -1 so that the next win
     * shows the text again.
     */
    private int showLevelInfoDelay = -1; //Задержка отобраения текущего уровня

    private int fieldGameX = 0;                     //Координаты на экране
    private int fieldGameY = 0;                     //"Большого" игрового поля
    private int fieldWidth = 0;                     //Его размеры
    private int fieldHeight = 0;                    //в пикселях

    private int bubbleWidth = 0;                    //Размеры шарика
    private int bubbleHeight = 0;                   //в пикселях
    private int bubbleRadius = 0;                   //в пикселях

    /**
     * Starting values only; createField derives both spacings from the bubble image radius.
     */
    private int bubblesDX = 12;     					//Расстояния между центрами "соседних" шариков
    private int bubblesDY = 12;     					//по X и по Y

    /**
     * Grows with placed and generated bubbles and shrinks as pops and falls finish; isPlayerWin
     * checks it for zero.
     */
    private int totalBubbleCount = 0;                  //Кол-во "статичных", оставшихся на поле

    private int bubbleInRow = 0;                    //Кол-во шариков в ряду
    private int rows = MainGame.MAX_ROWS_ON_FIELD;  //Кол-во рядов на поле

    /**
     * Indexed [column][row]. Row firstRowWithBubbles holds the wall pieces, and the rows after it
     * hold bubble codes.
     */
    private int[][] bubbles;                        //Массив шариков на игровом поле
    /**
     * True marks a cell not yet reached by the anchor search in foundFallBubbles; the search sets
     * reached cells to false and sets them back to true afterwards.
     */
    private boolean[][] bubblesFlags;				//Флаги для поиска падающих шариков
    /**
     * Row index of the wall row. It starts at 0, and addEmptyRow moves it down together with the
     * wall.
     */
    private int firstRowWithBubbles = 0;            //В этом и выше первже ряда счиатем, что шариков нет
    /**
     * Lowest row that the draw loops and the searches visit; isGameOwer compares it with the last
     * grid row.
     */
    private int rowWithBubbles = 0;                 //Последний ряд в котором точно есть шарики

    /**
     * Queue of codes for the gun, saved and loaded together with bubbleGun.curRandBubble.
     */
    public int randBubblesCount = 0;				//Кол-во "рандомных шариков" в массиве
    public int[] randBubbles;						//Массив "рандомных шариков" шариков

    /**
     * True shifts a row right by half a bubble. The builders and both row inserts keep adjacent
     * rows opposite, and the neighbor math in the searches depends on that.
     */
    private boolean rowOffset[];                    //Признак сдвига каждого ряда на полшарика

    private Graphics gameCanvas;                    //Канва для отрисовки поля

    private MainGame mainGame;                      //Указатель на "главный холс данной игры

    private Rect displayRect;                       //Прямоугольник для отображения
    public int phizBubblesCount = 0;                //Кол-во "физических шариков"
    /**
     * One loaded Bubble per image index. Drawing moves the shared instance to each cell in turn
     * instead of keeping one object per cell.
     */
    public Bubble[] phizBubbles;                    //Массив "физических шариков" игры

    /**
     * Created in loadPhizBubbles and reused by redrawFallBubbles as the output of the clip
     * intersection.
     */
    private Rect tempRect;                          //Временный прямоугольник для различных промежуточных вычислений

    private Random rand;
    /**
     * Holds PointXY cells while a pop is found and animated, then Bubble copies while detached
     * bubbles fall; it is created in createField.
     */
    private Vector  deadBubblesVector;              //Векторов упавших и "убиваемых" шариков

    /**
     * Frame index and hold counter of the pop animation, shared by all dying cells and rewound
     * when the animation ends.
     */
    private int curDeadBubbleIndex = BUBBLE_DEAD_ANIMATON_INDEX;
    private int curBubbleDeadState = BUBBLE_DEAD_SPEED;

    /**
     * playerScore is the value last drawn and newPlayerScore is the running total. The -1 makes
     * the first redraw after a reset always draw.
     */
    public int playerScore = -1;                      //Отображенные очки текущего игрока
    private int newPlayerScore = 0;                    //Очки текущего игрока

    private Font scoreFont;
    private Font levelInfoFont;

    /**
     * Fonts are fetched once: scoreFont for the score and the bonus text, levelInfoFont for the
     * level summary.
     */
    BubbleField() {
        rand = new Random();
        scoreFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        levelInfoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * @param phizBubblesCount
     */
    public boolean loadPhizBubbles(int phizBubblesCount) {

        // Loads ball_0.png, ball_1.png and so on into slots 0 to count-1, so the count must cover
        // every code that gets drawn, walls and death frames included. The first image that fails
        // to load stops the loop and returns false, leaving the later slots null.
        this.phizBubblesCount = phizBubblesCount;
        phizBubbles = new Bubble[phizBubblesCount];

        // tempRect is made here, so this must run before redrawFallBubbles.
        tempRect = new Rect();

        //Загружем все шарики
        for (int i = 0; i < phizBubblesCount; i++) {
            phizBubbles[i] = new Bubble();
            if (!phizBubbles[i].loadBubble("/images/balls/ball_" + i + ".png", i, 0, 0, 0, 0)) {
                DebugEx.debugOut("loading bubble fail i=" + i);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a level from random rows. It resets the score and the level-text delay, lays out the
     * wall row and empty rows, inserts autoFillRow random rows with addRandomRow, then fills the
     * gun queue. mainGame must already be set by connectFieldData, because the queue rules depend
     * on gameDifficulty.
     */
    public boolean createBubblesMap(int newBubbleInRow, int newRows,
                                    int autoFillRow, int newRandBubblesCount, int maxPrize, int maxBomb, int maxMulticolor) {
        totalBubbleCount = 0;
        int[] ballCount = null;
        int mostCommonBall = 0;

        bubbleInRow = newBubbleInRow;
        rows = newRows;
        showLevelInfoDelay = -1;
        resetCurPlayerScore();

        try {
            //Создаем массив шариков нового уровня
            bubbles = new int[bubbleInRow][rows];
            bubblesFlags = new boolean[bubbleInRow][rows];
            rowOffset = new boolean[rows];
            randBubblesCount = newRandBubblesCount;
            this.randBubbles = new int[this.randBubblesCount];

            //Всегда есть первый ряд с границами уровня
            for (int i = 0; i < bubbleInRow; i++) {
                // Row 0 is the wall, with its own pieces at the left and right ends. Its flags are
                // false, unlike the true of every empty row below.
                bubbles[i][0] = BUBBLE_WALL_INDEX_CENTER;
                bubblesFlags[i][0] = false;
            }

            bubbles[0][0] = BUBBLE_WALL_INDEX_LEFT;
            bubbles[bubbleInRow - 1][0] = BUBBLE_WALL_INDEX_RIGHT;
            rowOffset[0] = false;
            // Rows below the wall alternate, starting with row 1 shifted, so with rows = 4 the
            // offsets are false, true, false, true.
            boolean offsetFlag = true;

            for (int i = 1; i < rows; i++) {
                for (int j = 0; j < bubbleInRow; j++) {
                    bubbles[j][i] = -1; //Убираем все шарики
                    bubblesFlags[j][i] = true;
                }

                rowOffset[i] = offsetFlag;
                offsetFlag = !offsetFlag;
            }

            // Both markers start at the wall row. Each addRandomRow call then inserts a row right
            // under it and moves rowWithBubbles down by one.
            firstRowWithBubbles = 0;
            rowWithBubbles = 0;

            for (int i = 0; i < autoFillRow; i++) {
                addRandomRow(); //Добавляем случайную строку
            }

            // mostCommonBall is the color counted most often so far, and a draw of that color is
            // refused and redrawn. Example: after 2 then 3, a second 3 is allowed and becomes most
            // common, and 3 is then refused until another color's count passes it.
            ballCount = new int[BubbleField.TOTAL_BUBBLE_COUNT];
            mostCommonBall = -1;
            // The special counters start at 1, and a draw is refused once a counter exceeds its
            // limit. So at most maxMulticolor multicolors and maxBomb bombs enter the queue, and a
            // limit of 0 admits none.
            int multishar = 1;

            int bomba = 1;
            int priz = 1;
            //Если выбрана средняя и высокая сложность, генерируем еще и шарики-призы
            if (mainGame.gameDifficulty > 0) {
                // Above the easiest difficulty, a draw of 0–9 maps 8 to multicolor, 9 to bomb, 7
                // to a prize of random color (at most maxPrize of them) and 0–6 to plain colors.
                int randInt;
                for (int i = 0; i < this.randBubblesCount; i++) {
                    randInt = Math.abs(rand.nextInt()) % 10;
                    if (randInt == 8) {
                        //Бросаем этот шарик, если многоцветных бонусов уже целых {maxMulticolor} штук
                        if (multishar > maxMulticolor) {
                            // Stepping i back makes the loop draw again for the same slot.
                            i--;
                        } else {
                            this.randBubbles[i] = BUBBLE_MULTICOLOR_IMAGE_INDEX;
                            multishar++;
                        }
                    } else if (randInt == 9) { //Бросаем этот шарик, если бомб уже целых {maxBomb} штук
                        if (bomba > maxBomb) {
                            i--;
                        } else {
                            this.randBubbles[i] = BUBBLE_BOMB_IMAGE_INDEX;
                            bomba++;
                        }
                    } else {
                        if (randInt == 7) { //или призов уже целых maxPrize штук
                            if (priz > maxPrize) {
                                i--;
                                continue;
                            }
                            // A prize code is 7 plus a random color, so it lies in 7–13.
                            randInt = BUBBLE_PRIZE_IMAGE_FIRST_INDEX + Math.abs(rand.nextInt()) % TOTAL_BUBBLE_COUNT;
                            priz++;
                        }
                        // A prize such as 11 counts as color 4, so the rule against the most
                        // common color applies to prizes as well.
                        int ballColor = randInt % BubbleField.TOTAL_BUBBLE_COUNT; //у приза берется только цвет, поэтому 8 должна стать 1
                        if (ballColor != mostCommonBall) {//устанавливаем цвет, если он не самый частый
                            if (ballColor >= 0 && ballColor < BubbleField.TOTAL_BUBBLE_COUNT) {
                                ballCount[ballColor]++;
                            }
                            if (mostCommonBall < 0) {
                                mostCommonBall = ballColor;
                            } else {
                                if (ballCount[mostCommonBall] < ballCount[ballColor]) {
                                    mostCommonBall = ballColor;
                                }
                            }
                            // The queue keeps the prize code itself; only the counting uses the
                            // color.
                            this.randBubbles[i] = randInt;
                        } else { //Иначе если повторение цвета - повторяем поиск на это же i
                            i--;
                        }
                    }
                } //for по i
            } else {
                int randInt;
                for (int i = 0; i < this.randBubblesCount; i++) {
                    // On the easiest difficulty draws are 0–8: 7 is multicolor, 8 is bomb and 0–6
                    // are plain. No prizes are made here, and maxPrize is not used.
                    randInt = Math.abs(rand.nextInt()) % 9;
                    if (randInt == 7) {
                        //Бросаем этот шарик, если многоцветных бонусов уже целых {maxMulticolor} штук
                        if (multishar > maxMulticolor) {
                            i--;
                        } else {
                            this.randBubbles[i] = BUBBLE_MULTICOLOR_IMAGE_INDEX;
                            multishar++;
                        }
                    } else if (randInt == 8) { //Бросаем этот шарик, если бомб уже целых {maxBomb} штук
                        if (bomba > maxBomb) {
                            i--;
                        } else {
                            this.randBubbles[i] = BUBBLE_BOMB_IMAGE_INDEX;
                            bomba++;
                        }
                    } else {
                        randInt = randInt % BubbleField.TOTAL_BUBBLE_COUNT;
                        if (randInt != mostCommonBall) {//устанавливаем цвет, если он не самый частый
                            if (randInt >= 0 && randInt < BubbleField.TOTAL_BUBBLE_COUNT) {
                                ballCount[randInt]++;
                            }
                            if (mostCommonBall < 0) {
                                mostCommonBall = randInt;
                            } else {
                                if (ballCount[mostCommonBall] < ballCount[randInt]) {
                                    mostCommonBall = randInt;
                                }
                            }
                            this.randBubbles[i] = randInt;
                        } else { //Иначе если повторение цвета - повторяем поиск на это же i
                            i--;
                        }
                    }
                } //for по i
            }

        } catch (Exception e) {
            // Any failure returns false and leaves the field partly built, for example a negative
            // size from the arguments, or a zero bubbleInRow making the right wall index -1.
            e.printStackTrace();
            DebugEx.debugOut("Err create bubbles array");
            return false;
        }

        return true;
    }

    /**
     * Сохранение игрового поля
     *
     * @param onlyDelete только удалить сохранение
     * @return
     */
    public boolean saveCurBubblesMap(boolean onlyDelete) {

        // Writes the game as five records after wiping the old store, and loadCurBubblesMap reads
        // them back by ids 1–5. With onlyDelete set it stops after the wipe.
        RecordStore saveBubbleFieldStore = null;


        try {

            // Opening with create set first makes sure the store exists, so deleteRecordStore does
            // not fail on a first save; the store has to be closed before it can be deleted.
            saveBubbleFieldStore = RecordStore.openRecordStore("LastBubbleFieldMap", true);
            saveBubbleFieldStore.closeRecordStore();
            RecordStore.deleteRecordStore("LastBubbleFieldMap");

            if (onlyDelete) return true;
            //Открываем рекорд-стор для сохранениея игры
            saveBubbleFieldStore = RecordStore.openRecordStore(
                    "LastBubbleFieldMap", true);

            if (saveBubbleFieldStore == null) {
                throw new Exception();
            }

            /*Сохранение очков текуего игрока*/

            DebugEx.debugOut("Saving Player Score");
            // Record 1 holds the displayed score playerScore as decimal text, for example "1250".
            // After a reset and before any redraw this text is "-1".
            byte[] scoreBuf = (playerScore + "").getBytes();
            saveBubbleFieldStore.addRecord(scoreBuf, 0, scoreBuf.length);

            /*Сохранение параметров для загрузки игры*/

            DebugEx.debugOut("Saving Player Score");
            // Record 2 holds eight single bytes. Each value is cast to byte, so it keeps its
            // meaning only within -128..127, and loadCurBubblesMap reads it back as a signed byte.
            byte[] curParamForLoadBuf = new byte[8];

            //Режим игры
            curParamForLoadBuf[0] = (byte) mainGame.gameMode;
            //Сложность игры
            curParamForLoadBuf[1] = (byte) mainGame.gameDifficulty;
            //Уровень игры
            curParamForLoadBuf[2] = (byte) mainGame.gameLevel;
            //Первый ряд в котором есть шарики
            curParamForLoadBuf[3] = (byte) firstRowWithBubbles;
            //Последний ряд с шариками
            curParamForLoadBuf[4] = (byte) rowWithBubbles;
            //Режим заряжающейся пушки
            curParamForLoadBuf[5] = (byte) mainGame.gunExModeFireCount;
            //Кол-во шариков на поле
            curParamForLoadBuf[6] = (byte) totalBubbleCount;
            //Состояние игры
            curParamForLoadBuf[7] = (byte) mainGame.gameState;

            saveBubbleFieldStore.addRecord(curParamForLoadBuf, 0, curParamForLoadBuf.length);

            /*Сохранение текуего рамера поля и массива шариков*/

            DebugEx.debugOut("Saving Bubbles Map");

            // Record 3 holds width and height, then a (code, flag) byte pair per cell in row
            // order, top row first. Eight columns by 12 rows make 2 + 192 = 194 bytes, and code -1
            // is stored as byte -1.
            byte[] bubblesArraysBuf = new byte[rows * bubbleInRow * 2 + 2];

            //Ширина поля  в шариках
            bubblesArraysBuf[0] = (byte) bubbleInRow;
            //Высота поля  в шариках
            bubblesArraysBuf[1] = (byte) rows;

            //Индекс массива для записи в рекорд
            int bubblesArraysArrayIndex = 2;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < bubbleInRow; j++) {
                    bubblesArraysBuf[bubblesArraysArrayIndex++] = (byte) bubbles[j][i];
                    bubblesArraysBuf[bubblesArraysArrayIndex++] = (byte) (bubblesFlags[j][i] ? 1 : 0);
                }
            }

            saveBubbleFieldStore.addRecord(bubblesArraysBuf, 0, bubblesArraysBuf.length);

            /*Сохранение масива смещения рядов*/

            DebugEx.debugOut("Saving Bubbles Offsets");
            // Record 4 holds one 0/1 byte per row offset.
            byte[] rowBubblesOffsetBuf = new byte[rows];
            bubblesArraysArrayIndex = 0;
            for (int i = 0; i < rows; i++) {
                rowBubblesOffsetBuf[bubblesArraysArrayIndex++] = (byte) (rowOffset[i] ? 1 : 0);
            }

            saveBubbleFieldStore.addRecord(rowBubblesOffsetBuf, 0, rowBubblesOffsetBuf.length);

            /*Сохранение массива шариков для пушки*/

            DebugEx.debugOut("Saving Rand Bubbles Arr");
            // Record 5 holds the gun's curRandBubble, the queue length, then one byte per queued
            // code.
            byte[] randBubblesArrBuf = new byte[randBubblesCount + 2];

            //Текущий шарик
            randBubblesArrBuf[0] = (byte) mainGame.bubbleGun.curRandBubble;

            randBubblesArrBuf[1] = (byte) randBubblesCount;
            bubblesArraysArrayIndex = 2;

            for (int i = 0; i < randBubblesCount; i++) {
                randBubblesArrBuf[bubblesArraysArrayIndex++] = (byte) randBubbles[i];
            }

            saveBubbleFieldStore.addRecord(randBubblesArrBuf, 0, randBubblesArrBuf.length);

            DebugEx.debugOut("Save. Rec in store=" + saveBubbleFieldStore.getNumRecords());
            //Если все успешно сохранено
            //Закрываем рекорд-стор
            saveBubbleFieldStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            // Any failure closes the store if it was opened and returns false. Records already
            // added stay, and loadCurBubblesMap rejects a store with fewer than five.
            try {
                //Если возникли хоть какие-то ошибки
                //Закрываем рекорд-стор
                if (saveBubbleFieldStore != null) saveBubbleFieldStore.closeRecordStore();
            } catch (RecordStoreException ee) {
                ee.printStackTrace();
                DebugEx.debugOut("Error close game stote.");
                return false;
            }
            e.printStackTrace();
            DebugEx.debugOut("Error loading game.");
            return false;
        }

    }

    /**
     * Restores a game written by saveCurBubblesMap, reading records by the ids 1–5 that a fresh
     * store gives in add order. It writes straight into this field and into mainGame's mode,
     * difficulty, level, gun and state fields, so a failure midway leaves those partly overwritten
     * and returns false.
     */
    public boolean loadCurBubblesMap() {

        RecordStore loadBubbleFieldStore = null;

        //Обнуляем таймер задержки отображения текущего уровня при начале новой игры
        showLevelInfoDelay = -1;

        try {

            //Открываем рекорд стор для сохранения игры
            DebugEx.debugOut("Opening Save Game Store.");
            loadBubbleFieldStore = RecordStore.openRecordStore(
                    "LastBubbleFieldMap", true);

            int numOfRec = loadBubbleFieldStore.getNumRecords();
            DebugEx.debugOut("Load. Rec in store=" + numOfRec);

            // Fewer than five records means no complete save. For example, after
            // saveCurBubblesMap(true) the store is recreated empty here.
            if (numOfRec < 5) {
                DebugEx.debugOut("Not all data saved");
                try {
                    //Закрываем рекорд-стор
                    loadBubbleFieldStore.closeRecordStore();
                    return false;
                } catch (RecordStoreException ee) {
                    ee.printStackTrace();
                    DebugEx.debugOut("Error close game stote.");
                    return false;
                }
            }

            if (loadBubbleFieldStore == null) {
                throw new Exception();
            }

            /*Загрузка очков текуего игрока*/

            DebugEx.debugOut("Loading Player Score");

            // Record 1 must hold at least one byte and must parse as a decimal int.
            byte[] scoreBuf = loadBubbleFieldStore.getRecord(1);

            if (scoreBuf.length <= 0) //Если данные не полученыб или некорректны
            {
                DebugEx.debugOut("Error recev saved data.");
                throw new Exception();
            }

            //Попытка преобразовать полученный мусор в целое число
            String tempScoreStr = new String(scoreBuf);
            try {
                // The score goes into newPlayerScore, not playerScore, so the next
                // redrawCurPlayerScore sees a change and draws it.
                newPlayerScore = Integer.parseInt(tempScoreStr);
            } catch (NumberFormatException e) {
                DebugEx.debugOut("This is not a Interger:" + tempScoreStr);
                throw new Exception();
            }

            /*Загрузка парметров игры*/
            DebugEx.debugOut("Loading Game Param");

            byte[] loadParamBuf = loadBubbleFieldStore.getRecord(2);

            if (loadParamBuf.length < 8) {
                DebugEx.debugOut("Error receve saved data.");
                throw new Exception();
            }

            //Режим игры
            mainGame.gameMode = loadParamBuf[0];
            //Сложность игры
            mainGame.gameDifficulty = loadParamBuf[1];
            //Уровень игры
            mainGame.gameLevel = loadParamBuf[2];
            //Первый ряд в котором есть шарики
            firstRowWithBubbles = loadParamBuf[3];
            //Последний ряд с шариками
            rowWithBubbles = loadParamBuf[4];
            //Режим заряжающейся пушки
            mainGame.gunExModeFireCount = loadParamBuf[5];
            //Кол-во шариков на поле
            totalBubbleCount = loadParamBuf[6];
            //Состояние игры
            mainGame.gameState = loadParamBuf[7];

            /*Загрузка текуего рамера поля и массива шариков*/
            DebugEx.debugOut("Loading Bubble Map");

            // Width and height are read before the full length check, so the expected size width ×
            // rows × 2 + 2 can be computed. The arrays are allocated from these values before that
            // check.
            byte[] bubblesArraysBuf = loadBubbleFieldStore.getRecord(3);

            if (bubblesArraysBuf.length < 3) {
                DebugEx.debugOut("Error receve saved data.");
                throw new Exception();
            }
            //Ширина поля  в шариках
            bubbleInRow = bubblesArraysBuf[0];
            //Высота поля  в шариках
            rows = bubblesArraysBuf[1];

            //Создаем массив шариков нового уровня
            bubbles = new int[bubbleInRow][rows];
            bubblesFlags = new boolean[bubbleInRow][rows];

            //Проверяем не лучено ли слишком мало данных для массива
            if (bubblesArraysBuf.length < bubbleInRow * rows * 2 + 2) {
                DebugEx.debugOut("Error receve saved data.");
                throw new Exception();
            }

            //Индекс массива для чтения из рекорда
            int bubblesArraysArrayIndex = 2;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < bubbleInRow; j++) {
                    // Bytes are signed, so an empty cell saved as -1 comes back as -1. A flag
                    // comes back true for any nonzero byte.
                    bubbles[j][i] = bubblesArraysBuf[bubblesArraysArrayIndex++];
                    bubblesFlags[j][i] = bubblesArraysBuf[bubblesArraysArrayIndex++] != 0;
                }
            }// for по rows

            /*Загрузка масива смещения рядов*/

            DebugEx.debugOut("Load Bubbles Offsets");
            byte[] rowBubblesOffsetBuf = loadBubbleFieldStore.getRecord(4);

            //Проверяем не лучено ли слишком мало данных для массива
            if (rowBubblesOffsetBuf.length < rows) {
                DebugEx.debugOut("Error receve saved data.");
                throw new Exception();
            }

            //Создаем массив смещений
            rowOffset = new boolean[rows];

            bubblesArraysArrayIndex = 0;
            for (int i = 0; i < rows; i++) {
                rowOffset[i] = rowBubblesOffsetBuf[bubblesArraysArrayIndex++] != 0;
            }

            /*Загрузка массива шариков для пушки*/

            DebugEx.debugOut("Loading Rand Bubbles Array");
            // The store is closed once record 5 is read; the remaining steps only parse the
            // buffer.
            byte[] randBubblesArrBuf = loadBubbleFieldStore.getRecord(5);
            //Закрываем рекорд-стор
            loadBubbleFieldStore.closeRecordStore();
            //Проверяем не лучено ли слишком мало данных для массива
            if (randBubblesArrBuf.length <= 2) {
                // At least three bytes are required: the current gun bubble, the count and one
                // code.
                DebugEx.debugOut("Error receve saved data.");
                throw new Exception();
            }
            //Текущий шарик
            mainGame.bubbleGun.curRandBubble = randBubblesArrBuf[0];


            // The queue length comes from the record itself; saveCurBubblesMap writes exactly
            // count + 2 bytes.
            randBubblesCount = randBubblesArrBuf[1];

            //Создаем массив шариков для пушки
            randBubbles = new int[randBubblesCount];

            bubblesArraysArrayIndex = 2;

            for (int i = 0; i < randBubblesCount; i++) {
                randBubbles[i] = randBubblesArrBuf[bubblesArraysArrayIndex++];
            }

        } catch (Exception e) {
            try {
                //Если возникли хоть какие-то ошибки
                //Закрываем рекорд-стор
                if (loadBubbleFieldStore != null) loadBubbleFieldStore.closeRecordStore();
            } catch (RecordStoreException ee) {
                ee.printStackTrace();
                DebugEx.debugOut("Error close game stote.");
                return false;
            }
            e.printStackTrace();
            DebugEx.debugOut("Error loading game.");
            return false;
        }
        return true;
    }

    /**
     * @param difficulty
     * @param level
     * @param randBallsCount
     */
    public boolean loadBubblesMap(int difficulty, int level, int randBallsCount) {
        // Reads the level resource /level/<difficulty>/<level>.dat as tokens split by spaces or
        // CR. Token 0 is the row width, and token 1 only triggers building an empty grid. Then one
        // token per cell fills the rows from row 1, "-" for empty or a number for a code, until a
        // "$" token. The token after "$" lists gun colors as digits, and randBallsCount is the
        // least queue length.
        String mapFileName = "/level/" + difficulty + "/" + level + ".dat";
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(mapFileName));
        int mapNumOfLine = 0;
        boolean endOfFile = false;
        char[] tempChar = new char[100];
        byte tempByte = 0;
        int tempTokenLength = 0;
        int colNum = 0;
        int rowNum = 1; //Ряд 0 занят стенками
        boolean endOfString = false;
        // Phase 0 is before and after the layout, phase 1 is reading cells, and phase 2 is waiting
        // for the color token.
        byte mapFazis = 0;
        totalBubbleCount = 0;
        showLevelInfoDelay = -1;

        firstRowWithBubbles = 0;
        rowWithBubbles = 0;

        do {
            tempTokenLength = 0;
            endOfString = false;
            do {
                try {
                    tempByte = input.readByte();

                    // readByte returns signed bytes, so any byte of 128 or more reads as negative
                    // and ends parsing like the end of the stream. The real end of the stream
                    // arrives as an IOException, caught below.
                    if (tempByte < 0) {
                        endOfFile = true;
                        DebugEx.debugOut("EOF");
                    } else if (tempByte == 0xD) {
                        // CR ends the token, and the byte after it, normally the LF of a CRLF
                        // pair, is skipped unread.
                        input.readByte();
                        endOfString = true;
                    } else if (tempByte == 0x20) {
                        endOfString = true;
                    } else {
                        // Token characters build up in a 100-char buffer that is reused for every
                        // token.
                        tempChar[tempTokenLength++] = (char) tempByte;
                    }
                } catch (IOException e) {
                    endOfFile = true;
                }

            } while (!endOfFile && !endOfString);

            if (!endOfFile) {
                // Empty tokens from two separators in a row are skipped, yet mapNumOfLine still
                // counts them. So the width and the token after it must be the first two reads.
                if (endOfString && tempTokenLength > 0) {
                    // 0 Кол-во шариков в ряду
                    // 1 После него создается пустое игровое поле
                    // позже Раскладка шариков, "$" и строка цветов шариков для пушки
                    tempChar[tempTokenLength++] = 0;
                    String tempStr = new String(tempChar).trim();
                    if (mapNumOfLine == 0) {
                        try {
                            bubbleInRow = Integer.parseInt(tempStr);
                        } catch (NumberFormatException e) {
                            DebugEx.debugOut("This is not a Interger:" + tempStr);
                            return false;
                        }
                    } else if (mapNumOfLine == 1) {
                        try {
                            //Создаем массив шариков нового уровня
                            bubbles = new int[bubbleInRow][rows];
                            // The grid height is the current rows value, left by an earlier
                            // builder or the MAX_ROWS_ON_FIELD default; the file supplies only the
                            // width.
                            bubblesFlags = new boolean[bubbleInRow][rows];
                            rowOffset = new boolean[rows];

                            //Всегда есть первый ряд с границами уровня
                            for (int i = 0; i < bubbleInRow; i++) {
                                bubbles[i][0] = BUBBLE_WALL_INDEX_CENTER;
                                bubblesFlags[i][0] = false;
                            }

                            bubbles[0][0] = BUBBLE_WALL_INDEX_LEFT;
                            bubbles[bubbleInRow - 1][0] = BUBBLE_WALL_INDEX_RIGHT;
                            rowOffset[0] = false;
                            boolean offsetFlag = true;

                            for (int i = 1; i < rows; i++) {
                                for (int j = 0; j < bubbleInRow; j++) {
                                    bubbles[j][i] = -1; //Убираем все шарики
                                    bubblesFlags[j][i] = true;
                                }

                                rowOffset[i] = offsetFlag;
                                offsetFlag = !offsetFlag;
                            }

                        } catch (Exception e) {
                            DebugEx.debugOut("Err create bubbles array");
                            return false;
                        }
                        tempStr = null;
                        mapFazis = 1;
                    } else if (mapNumOfLine > 1 && mapFazis == 1) {
                        // "$" closes the layout, and rowWithBubbles becomes the last row started.
                        // For example, 24 cells in 8 columns fill rows 1–3, so rowNum is 4 and
                        // rowWithBubbles becomes 3.
                        if (tempStr.compareTo("$") == 0) {
                            mapFazis = 2;
                            rowWithBubbles = rowNum - 1;
                            DebugEx.debugOut(" array=" + rowWithBubbles);
                            tempStr = null;
                        } else {
                            if (tempStr.compareTo("-") == 0) {
                                bubbles[colNum][rowNum] = -1;
                            } else {
                                // Only numbered cells count toward totalBubbleCount; "-" cells
                                // stay empty.
                                totalBubbleCount++;
                                try {
                                    bubbles[colNum][rowNum] = Integer.parseInt(tempStr);
                                } catch (NumberFormatException e) {
                                    DebugEx.debugOut("This is not a Interger:" + tempStr);
                                    return false;
                                }
                            }
                        }
                        // Columns wrap to the next row after bubbleInRow cells.
                        colNum++;
                        if (colNum >= bubbleInRow) {
                            rowNum++;
                            colNum = 0;
                        }
                    } else if (mapNumOfLine > 1 && mapFazis == 2) {
                        // Example: colors "3310" with randBallsCount 6 give a queue of six, with
                        // 3, 3, 1, 0 from the file and two random colors after them.
                        int colorsLength = tempStr.length();
                        randBubblesCount = colorsLength;
                        if (randBubblesCount > 0) {
                            if (randBubblesCount < randBallsCount) {
                                randBubblesCount = randBallsCount;
                            }
                            this.randBubbles = new int[randBubblesCount];

                            int[] ballCount = new int[BubbleField.TOTAL_BUBBLE_COUNT];
                            int mostCommonBall = -1;
                            int randInt;
                            for (int i = 0; i < randBubblesCount; i++) {
                                if (i < colorsLength) //если еще не достигнут конец строки с введными цветами
                                {
                                    try {
                                        // Each character is taken as one decimal digit, so every
                                        // listed color is a single-digit code.
                                        randBubbles[i] = Character.digit(tempStr.charAt(i), 10);
                                    } catch (NumberFormatException e) {
                                        DebugEx.debugOut("This is not a Interger:" + tempStr);
                                        return false;
                                    }
                                } else { //или сгенерировать случайный шарик
                                    // Padding colors follow the same most-common rejection as
                                    // createBubblesMap, counting only the random colors.
                                    randInt = Math.abs(rand.nextInt()) % BubbleField.TOTAL_BUBBLE_COUNT;
                                    if (randInt != mostCommonBall) {//устанавливаем цвет, если он не самый частый
                                        if (randInt >= 0 && randInt < BubbleField.TOTAL_BUBBLE_COUNT) {
                                            ballCount[randInt]++;
                                        }

                                        if (mostCommonBall < 0) {
                                            mostCommonBall = randInt;
                                        } else {
                                            if (ballCount[mostCommonBall] < ballCount[randInt]) {
                                                mostCommonBall = randInt;
                                            }
                                        }
                                        this.randBubbles[i] = randInt;
                                    } else { //Иначе если повторение цвета - повторяем поиск на это же i
                                        i--;
                                    }
                                }
                            }
                        }
                        // Back to phase 0, so any later tokens are ignored.
                        mapFazis = 0;
                    }
                } // <- if( endOfString && tempTokenLength > 0 )
            } // <- if( !endOfFile )
            // Counts every read, empty tokens included.
            mapNumOfLine++;
        } while (!endOfFile);

        try {
            input.close();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * @param mainGame
     * @return
     */
    public boolean connectFieldData(MainGame mainGame) {

        // Must run before any builder or drawing, because createBubblesMap reads
        // mainGame.gameDifficulty and drawing uses the canvas copied here. A null game is refused
        // and leaves the old links in place.
        if (mainGame == null) {
            return false;
        }

        this.mainGame = mainGame;
        gameCanvas = mainGame.gameCanvas;

        return true;
    }

    /**
     * @param fieldRect
     * @return
     */
    public boolean createField(Rect fieldRect) {
        // Needs a built map (bubbleInRow > 0) and loaded images, since the cell size comes from
        // image 0.
        if (bubbleInRow <= 0 || phizBubblesCount <= 0) {
            return false;
        }

        bubbleWidth = phizBubbles[0].rect.width;
        bubbleHeight = phizBubbles[0].rect.height;
        bubbleRadius = phizBubbles[0].rect.getRadius();

        bubblesDX = (bubbleRadius * 2) + 2; //дополнительные пиксели на то, что бы шарики не соприкасались и сильно не проваливались друг за друга при проверке на пересечение

        //Расстояние между рядами: bubblesDX * sin(60)
        bubblesDY = (bubblesDX * 8660) / 10000;
        // Example: radius 6 gives bubblesDX 14 and bubblesDY 14 × 8660 / 10000 = 12. With 8
        // bubbles per row the width is 14 × 8 + 7 + 2 = 121, the extra half cell fitting shifted
        // rows. With 12 rows the height is 12 × 12 + 6 = 150.
        fieldWidth = bubblesDX * bubbleInRow + bubblesDX / 2 + 2;
        fieldHeight = bubblesDY * rows + bubblesDY / 2;

        if (fieldWidth <= 0 || fieldHeight <= 0) {
            return false;
        }

        // The field is centered horizontally in fieldRect, kept at x = 1 or more, and aligned to
        // the bottom. On a short fieldRect its top can therefore sit above fieldRect.y.
        fieldGameX = fieldRect.x + fieldRect.width / 2 - fieldWidth / 2;

        if (fieldGameX <= 0) {
            fieldGameX = 1;
        }

        fieldGameY = fieldRect.y + fieldRect.height - fieldHeight;


        displayRect = new Rect(fieldGameX, fieldGameY, fieldWidth, fieldHeight);

        try {
            // The vector is made here, so createField must run before any pop or fall search.
            deadBubblesVector = new Vector();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * @return
     */
    public boolean isGameOwer() {
        //Если последний ряд с шариками достиг нижнего ряда поля
        if (rowWithBubbles >= rows - 1) {
            // True once the lowest bubble row is the last grid row; addEmptyRow and addRandomRow
            // refuse to add rows from then on.
            return true;
        }
        return false;
    }

    /**
     * @return
     */
    public boolean isPlayerWin() {
        //Если все шарики уничтожены
        if (totalBubbleCount == 0) {
            // The count reaches zero only after pops and falls have removed every counted bubble.
            return true;
        }
        return false;
    }

    /**
     * @return
     */
    public Rect getFieldRect() {
        return displayRect;
    }

    /**
     * @param i
     * @param j
     * @return
     */
    public PointXY getBubbleXY(int i, int j) {
        // Returns the top-left pixel of cell (column i, row j), with shifted rows moved right by
        // (bubbleWidth + 1) / 2. With fieldGameX 10, bubblesDX 14 and bubbleWidth 13, cell 3 of a
        // shifted row starts at 10 + 1 + 7 + 42 = 60.
        int bx = 0;

        if (rowOffset[j])
        {
            bx = fieldGameX + 1 + (bubbleWidth + 1) / 2 + bubblesDX * i;
        } else {
            bx = fieldGameX + 1 + bubblesDX * i;
        }
        int by = fieldGameY + 1 + bubblesDY * j;
        return new PointXY(bx, by);
    }

    /**
     * @return
     */
    public int getFirstRowBotY() {
        // Returns the y just below the wall row, which is the top of the first bubble row.
        return fieldGameY + 1 + bubblesDY * (firstRowWithBubbles + 1);
    }

    /**
     * @param i
     * @param j
     * @return
     */
    public Rect getBubbleRect(int i, int j) {
        // Same origin as getBubbleXY, but one pixel smaller than the cell spacing in each
        // direction so that neighboring cells do not overlap.
        int bx = 0;

        if (rowOffset[j]) {
            bx = fieldGameX + 1 + (bubbleWidth + 1) / 2 + bubblesDX * i;
        } else {
            bx = fieldGameX + 1 + bubblesDX * i;
        }
        int by = fieldGameY + 1 + bubblesDY * j;
        return new Rect(bx, by, bubblesDX - 1, bubblesDY - 1);
    }

    /**
     * @param x
     * @param y
     * @return
     */
    public PointXY getBubbleOffset(int x, int y) {
        // Inverse of getBubbleXY: maps a pixel to the cell containing it, clamped into the grid.
        // With fieldGameY 20, bubblesDY 12 and y 50 the row is 29 / 12 = 2. If row 2 is shifted, x
        // 60 gives column (60 - 10 - 1 - 7) / 14 = 3. Points outside the field land on the nearest
        // edge cell.
        int sy = (y - fieldGameY - 1) / bubblesDY;
        int sx = 0;

        if (sy < 0) {
            sy = 0;
        } else if (sy >= rows) {
            sy = rows - 1;
        }

        int d = 0;
        if (rowOffset[sy]) {
            d = (bubbleWidth + 1) / 2;
            sx = (x - fieldGameX - 1 - d) / bubblesDX;
        } else {
            sx = (x - fieldGameX - 1) / bubblesDX;
        }

        if (sx < 0) sx = 0;
        else if (sx >= bubbleInRow) sx = bubbleInRow - 1;

        return new PointXY(sx, sy);
    }

    /**
     * Draws the rows from the top down to rowWithBubbles by moving the shared image Bubble for
     * each code to its cell. Empty -1 cells are skipped, and walls and death frames are drawn from
     * their own image slots.
     */
    public void redrawAllField() {
        int color = -1;

        //Рисуем шарики до последнего ряда с ними
        for (int j = 0; j <= rowWithBubbles; j++) {
            for (int i = 0; i < bubbleInRow; i++) {

                color = bubbles[i][j];

                if (color >= 0 && color < 100) {
                    Bubble tmpBubble = phizBubbles[color];
                    tmpBubble.setXY(getBubbleXY(i, j));
                    tmpBubble.drawBubble(gameCanvas);
                }
            }
        }
    }

    /**
     * @param chBubble
     * @param isShot
     * @return
     */
    public boolean testBubbleStick(Bubble chBubble, boolean isShot) {

        // Probes the cells under the four corners of a cell-sized box at the moving bubble's
        // position, with chBubblePoint giving the right and bottom edges. The first probe holding
        // a drawable code whose cell circle touches the box decides contact, and its code is kept
        // for the multicolor rule.
        Rect chBubbleRect = new Rect(chBubble.rect.x, chBubble.rect.y, bubblesDX, bubblesDY);
        PointXY chBubblePoint = chBubbleRect.getLower();
        PointXY[] testPoint = new PointXY[4];
        int[] pixColor = new int[4];
        PointXY tempPointXY = null;
        PointXY bubblePointXY = null;
        boolean stickDownBubble = false;
        int stickBubbleIndex = -1;

/*******************************Левый-верхний угол**************************************/
        testPoint[0] = getBubbleOffset(chBubbleRect.x, chBubbleRect.y);
        pixColor[0] = bubbles[testPoint[0].x][testPoint[0].y];
        // Empty cells (-1) and codes outside the loaded image range do not count. Wall codes count
        // when phizBubblesCount covers them, so a bubble can also stick to the top.
        if ((pixColor[0] >= 0 && pixColor[0] < phizBubblesCount)) {
            if (chBubbleRect.intersectRound(getBubbleRect(testPoint[0].x, testPoint[0].y))) {
                stickDownBubble = true;
                stickBubbleIndex = pixColor[0]; //Цвет шарика, к которому прилипли
            }
        }
/*******************************Правый-верхний угол**************************************/
        testPoint[1] = getBubbleOffset(chBubblePoint.x, chBubbleRect.y);
        pixColor[1] = bubbles[testPoint[1].x][testPoint[1].y];
        if (!stickDownBubble && (pixColor[1] >= 0 && pixColor[1] < phizBubblesCount)) {
            if (chBubbleRect.intersectRound(getBubbleRect(testPoint[1].x, testPoint[1].y))) {
                stickDownBubble = true;
                stickBubbleIndex = pixColor[1];
            }
        }
/*******************************Левый-нижний угол**************************************/
        testPoint[2] = getBubbleOffset(chBubbleRect.x, chBubblePoint.y);
        pixColor[2] = bubbles[testPoint[2].x][testPoint[2].y];
        if (!stickDownBubble && (pixColor[2] >= 0 && pixColor[2] < phizBubblesCount)) {
            if (chBubbleRect.intersectRound(getBubbleRect(testPoint[2].x, testPoint[2].y))) {
                stickDownBubble = true;
                stickBubbleIndex = pixColor[2];
            }
        }
/*******************************Правый-нижний угол**************************************/
        testPoint[3] = getBubbleOffset(chBubblePoint.x, chBubblePoint.y);
        pixColor[3] = bubbles[testPoint[3].x][testPoint[3].y];
        if (!stickDownBubble && (pixColor[3] >= 0 && pixColor[3] < phizBubblesCount)) {
            if (chBubbleRect.intersectRound(getBubbleRect(testPoint[3].x, testPoint[3].y))) {
                stickDownBubble = true;
                stickBubbleIndex = pixColor[3];
            }
        }

        // With no contact the bubble keeps flying.
        if (!stickDownBubble) {
            return false;
        }

        //Выбираем ближайшую свободную ячейку
        int minLen = Integer.MAX_VALUE;
        // Among the four probed cells, the empty one whose top-left lies nearest the box's
        // top-left by squared distance wins; a cell 4 px right and 3 px down scores 25. If all
        // four are occupied, minBubble stays -1, the switch matches no case and the method returns
        // false even though there was contact.
        int testLen = 0;
        int minBubble = -1;

        if (pixColor[0] < 0) {
            tempPointXY = getBubbleXY(testPoint[0].x, testPoint[0].y);
            testLen = ((tempPointXY.x - chBubbleRect.x) * (tempPointXY.x - chBubbleRect.x) + (tempPointXY.y - chBubbleRect.y) * (tempPointXY.y - chBubbleRect.y));
            if (minLen > testLen) {
                minLen = testLen;
                minBubble = 0;
            }
        }
        if (pixColor[1] < 0) {
            tempPointXY = getBubbleXY(testPoint[1].x, testPoint[1].y);
            testLen = ((tempPointXY.x - chBubbleRect.x) * (tempPointXY.x - chBubbleRect.x) + (tempPointXY.y - chBubbleRect.y) * (tempPointXY.y - chBubbleRect.y));
            if (minLen > testLen) {
                minLen = testLen;
                minBubble = 1;
            }
        }
        if (pixColor[2] < 0) {
            tempPointXY = getBubbleXY(testPoint[2].x, testPoint[2].y);
            testLen = ((tempPointXY.x - chBubbleRect.x) * (tempPointXY.x - chBubbleRect.x) + (tempPointXY.y - chBubbleRect.y) * (tempPointXY.y - chBubbleRect.y));
            if (minLen > testLen) {
                minLen = testLen;
                minBubble = 2;
            }
        }
        if (pixColor[3] < 0) {
            tempPointXY = getBubbleXY(testPoint[3].x, testPoint[3].y);
            testLen = ((tempPointXY.x - chBubbleRect.x) * (tempPointXY.x - chBubbleRect.x) + (tempPointXY.y - chBubbleRect.y) * (tempPointXY.y - chBubbleRect.y));
            if (minLen > testLen) {
                minLen = testLen;
                minBubble = 3;
            }
        }

        // The four cases differ only in which probe they take.
        switch (minBubble) {
            case 0:
                bubblePointXY = testPoint[0];
                //Мультишарик принимает цвет шарика, к которому прилип
                if (chBubble.phizBubbleIndex == BUBBLE_MULTICOLOR_IMAGE_INDEX) {
                    // A multicolor takes the color of the bubble it touched when that bubble is
                    // plain or a prize, so touching prize 9 gives color 2. When it touched a wall,
                    // bomb, multicolor or dying cell it takes a random color instead, and its
                    // image is swapped to match.
                    if (stickBubbleIndex <= BUBBLE_PRIZE_IMAGE_LAST_INDEX) {
                        chBubble.phizBubbleIndex = stickBubbleIndex % BubbleField.TOTAL_BUBBLE_COUNT;
                    } else {
                        chBubble.phizBubbleIndex = Math.abs(rand.nextInt()) % BubbleField.TOTAL_BUBBLE_COUNT;
                    }
                    chBubble.img = phizBubbles[chBubble.phizBubbleIndex].img;
                }

                // The bubble snaps to the cell's pixel position whether or not it is a shot.
                chBubble.setXY(getBubbleXY(bubblePointXY.x, bubblePointXY.y));

                // Only a shot writes into the grid. It extends rowWithBubbles if it landed lower,
                // starts the pop search from the new cell and counts itself; redrawDeadBubbles
                // later subtracts the popped group.
                if (isShot) {
                    bubbles[bubblePointXY.x][bubblePointXY.y] = chBubble.phizBubbleIndex;
                    if (rowWithBubbles < bubblePointXY.y) rowWithBubbles = bubblePointXY.y;
                    foundDeadBubbles(bubblePointXY);
                    totalBubbleCount++;
                }

                return true;
            case 1:
                bubblePointXY = testPoint[1];
                //Мультишарик принимает цвет шарика, к которому прилип
                if (chBubble.phizBubbleIndex == BUBBLE_MULTICOLOR_IMAGE_INDEX) {
                    if (stickBubbleIndex <= BUBBLE_PRIZE_IMAGE_LAST_INDEX) {
                        chBubble.phizBubbleIndex = stickBubbleIndex % BubbleField.TOTAL_BUBBLE_COUNT;
                    } else {
                        chBubble.phizBubbleIndex = Math.abs(rand.nextInt()) % BubbleField.TOTAL_BUBBLE_COUNT;
                    }
                    chBubble.img = phizBubbles[chBubble.phizBubbleIndex].img;
                }

                chBubble.setXY(getBubbleXY(bubblePointXY.x, bubblePointXY.y));

                if (isShot) {
                    bubbles[bubblePointXY.x][bubblePointXY.y] = chBubble.phizBubbleIndex;
                    if (rowWithBubbles < bubblePointXY.y) rowWithBubbles = bubblePointXY.y;
                    foundDeadBubbles(bubblePointXY);
                    totalBubbleCount++;
                }

                return true;
            case 2:
                bubblePointXY = testPoint[2];
                //Мультишарик принимает цвет шарика, к которому прилип
                if (chBubble.phizBubbleIndex == BUBBLE_MULTICOLOR_IMAGE_INDEX) {
                    if (stickBubbleIndex <= BUBBLE_PRIZE_IMAGE_LAST_INDEX) {
                        chBubble.phizBubbleIndex = stickBubbleIndex % BubbleField.TOTAL_BUBBLE_COUNT;
                    } else {
                        chBubble.phizBubbleIndex = Math.abs(rand.nextInt()) % BubbleField.TOTAL_BUBBLE_COUNT;
                    }
                    chBubble.img = phizBubbles[chBubble.phizBubbleIndex].img;
                }

                chBubble.setXY(getBubbleXY(bubblePointXY.x, bubblePointXY.y));

                if (isShot) {
                    bubbles[bubblePointXY.x][bubblePointXY.y] = chBubble.phizBubbleIndex;
                    if (rowWithBubbles < bubblePointXY.y) rowWithBubbles = bubblePointXY.y;
                    foundDeadBubbles(bubblePointXY);
                    totalBubbleCount++;
                }

                return true;
            case 3:
                bubblePointXY = testPoint[3];
                //Мультишарик принимает цвет шарика, к которому прилип
                if (chBubble.phizBubbleIndex == BUBBLE_MULTICOLOR_IMAGE_INDEX) {
                    if (stickBubbleIndex <= BUBBLE_PRIZE_IMAGE_LAST_INDEX) {
                        chBubble.phizBubbleIndex = stickBubbleIndex % BubbleField.TOTAL_BUBBLE_COUNT;
                    } else {
                        chBubble.phizBubbleIndex = Math.abs(rand.nextInt()) % BubbleField.TOTAL_BUBBLE_COUNT;
                    }
                    chBubble.img = phizBubbles[chBubble.phizBubbleIndex].img;
                }

                chBubble.setXY(getBubbleXY(bubblePointXY.x, bubblePointXY.y));

                if (isShot) {
                    bubbles[bubblePointXY.x][bubblePointXY.y] = chBubble.phizBubbleIndex;
                    if (rowWithBubbles < bubblePointXY.y) rowWithBubbles = bubblePointXY.y;
                    foundDeadBubbles(bubblePointXY);
                    totalBubbleCount++;
                }

                return true;
        }

        return false;
    }

    /**
     * @return
     */
    public boolean addEmptyRow() {
        /*Если конец игры, то не добавляем ряд*/
        if (isGameOwer()) {
            return false;
        }

        // Moves rows 0 to rowWithBubbles of each column down by one and empties row 0, so the wall
        // moves with them and firstRowWithBubbles follows. Because isGameOwer returned false,
        // rowWithBubbles < rows - 1, and the copy (for example rows 0–5 into 1–6) stays inside the
        // array.
        for (int i = 0; i < bubbleInRow; i++) {
            //Сдвигаем отдельные массивы вместо одного общего
            System.arraycopy(bubbles[i], 0, bubbles[i], 1, rowWithBubbles + 1);
            System.arraycopy(bubblesFlags[i], 0, bubblesFlags[i], 1, rowWithBubbles + 1);
            bubbles[i][0] = -1;
            bubblesFlags[i][0] = false;
        }

        // Offsets shift for every row, and the new row 0 takes the opposite of row 1 to keep the
        // alternation.
        System.arraycopy(rowOffset, 0, rowOffset, 1, rows - 1);
        rowOffset[0] =
                !rowOffset[1];
        rowWithBubbles++;
        firstRowWithBubbles++;

        return true;
    }

    /**
     * Добавление ряда именно с шариками, а не пустой
     *
     * @return
     */
    public boolean addRandomRow() {
        /*Если конец игры, то не добавляем ряд*/
        if (isGameOwer()) {
            return false;
        }

        // Inserts a row of random plain colors 0–6 right under the wall at firstRowWithBubbles + 1
        // and pushes the rows below down by one. The content of the last grid row is overwritten;
        // that row lies below rowWithBubbles since isGameOwer returned false. Flags are set only
        // for the new row.
        for (int i = 0; i < bubbleInRow; i++) {
            //Сдвигаем отдельные массивы вместо одного общего
            System.arraycopy(bubbles[i], firstRowWithBubbles + 1, bubbles[i], firstRowWithBubbles + 2, (rows - firstRowWithBubbles - 2));

            bubbles[i][firstRowWithBubbles + 1] = Math.abs(rand.nextInt()) % TOTAL_BUBBLE_COUNT;
            bubblesFlags[i][firstRowWithBubbles + 1] = true;
        }

        System.arraycopy(rowOffset, firstRowWithBubbles + 1, rowOffset, firstRowWithBubbles + 2, (rows - firstRowWithBubbles - 2));

        // The inserted row takes the opposite offset of the row now below it.
        rowOffset[firstRowWithBubbles + 1] = !rowOffset[firstRowWithBubbles + 2];
        // Every cell of the new row is a bubble, so the count grows by the full width.
        totalBubbleCount += bubbleInRow;
        rowWithBubbles++;

        return true;
    }


    /**
     * Добавляем в вектор шарик того же цвета для последующей обработки
     *
     * @param searchX
     * @param searchY
     * @param type
     */
    private void addDeadBubbles(int searchX, int searchY, int type) {
        //Проверяем граничные условия
        if (!(searchX >= 0 && searchX < bubbleInRow) || !(searchY > firstRowWithBubbles && searchY <= rowWithBubbles) || searchY >= rows)
        {
            return;
        }

        // Only codes 0–13 can join. A cell already marked as dying (19) fails this test, which is
        // what keeps the flood fill from adding a cell twice. The bound check above excludes the
        // wall row and the rows below rowWithBubbles.
        if (!(bubbles[searchX][searchY] >= 0 && bubbles[searchX][searchY] <= BUBBLE_PRIZE_IMAGE_LAST_INDEX)) return;

        // Prizes match by color, so prize 10 joins a group of type 3.
        if (bubbles[searchX][searchY] % TOTAL_BUBBLE_COUNT != type) return;

        // The original code is kept in z so that a group too small to pop can be restored.
        deadBubblesVector.addElement(new PointXY(searchX, searchY, bubbles[searchX][searchY]));
        bubbles[searchX][searchY] = BUBBLE_DEAD_ANIMATON_INDEX;

        return;
    }

    /**
     * Добавляем в вектор шарик, задетый взрывом бомбы
     *
     * @param searchX
     * @param searchY
     */
    private void addDeadBombBubbles(int searchX, int searchY) {
        //Проверяем граничные условия
        if (!(searchX >= 0 && searchX < bubbleInRow) || !(searchY > firstRowWithBubbles && searchY <= rowWithBubbles) || searchY >= rows)
        {
            return;
        }

        //Тут сравнивем именно с 13, так как 14 зарезервированно под разноцвтный бонус
        if (!(bubbles[searchX][searchY] >= 0 && bubbles[searchX][searchY] <= BUBBLE_PRIZE_IMAGE_LAST_INDEX)) return;

        // Any plain or prize cell within blast range dies whatever its color, while walls,
        // multicolor and bomb codes stay. The point is made without an original code, since a
        // blast is never restored.
        bubbles[searchX][searchY] = BUBBLE_DEAD_ANIMATON_INDEX;
        deadBubblesVector.addElement(new PointXY(searchX, searchY));

        return;
    }

    /**
     * @param pivotBubbleOffset
     */
    public int foundDeadBubbles(PointXY pivotBubbleOffset) {
        // Finds the group popped by the bubble just placed at pivotBubbleOffset, marks every
        // member as dying and leaves them in deadBubblesVector for redrawDeadBubbles. Returns the
        // group size, or 0 when fewer than three matched.
        deadBubblesVector.removeAllElements();

        //Запоминаем исходный тип шарика и приводим приз к его цвету
        int bubbleType = bubbles[pivotBubbleOffset.x][pivotBubbleOffset.y];
        // The pivot's raw code rides in z, and the pivot becomes the first vector entry, which
        // seeds the search.
        pivotBubbleOffset.z = bubbleType;
        if (bubbleType >= BUBBLE_PRIZE_IMAGE_FIRST_INDEX && bubbleType <= BUBBLE_PRIZE_IMAGE_LAST_INDEX) {
            bubbleType = bubbleType % TOTAL_BUBBLE_COUNT;
        }

        bubbles[pivotBubbleOffset.x][pivotBubbleOffset.y] = BUBBLE_DEAD_ANIMATON_INDEX;
        deadBubblesVector.addElement(pivotBubbleOffset);

        //Если это приз-бомба
        if (bubbleType == BUBBLE_BOMB_IMAGE_INDEX) {
            //для сдвинутых рядов
            if (rowOffset[pivotBubbleOffset.y]) {
                // Shifted rows use the right-leaning table and unshifted rows the left-leaning
                // one; a bomb at (4, 6) in an unshifted row hits (2, 7), (3, 7), (4, 7) and (5, 7)
                // below it. A bomb pops even with no neighbors, since the size rule applies only
                // in the other branch.
                for (int i = 0; i < BUBBLE_BOMB_DETONATION_ARRAY_SIZE; i++) {
                    addDeadBombBubbles(pivotBubbleOffset.x + BUBBLE_BOMB_DETONATION_ARRAY_2[i][0], pivotBubbleOffset.y + BUBBLE_BOMB_DETONATION_ARRAY_2[i][1]);
                }
            } else { //для рядов без сдвига
                for (int i = 0; i < BUBBLE_BOMB_DETONATION_ARRAY_SIZE; i++) {
                    addDeadBombBubbles(pivotBubbleOffset.x + BUBBLE_BOMB_DETONATION_ARRAY_1[i][0], pivotBubbleOffset.y + BUBBLE_BOMB_DETONATION_ARRAY_1[i][1]);
                }
            }
        } else { //Просто соединенные шарики
            int i = 0;
            int nx = 0;
            int ux = 0;
            PointXY tempBubbleOfssetXY = null;

            //Пока смотрим вектор шариков, для которых еще не посмотрели соседей
            for (i = 0; i < deadBubblesVector.size(); i++) {
                // Breadth-first fill: the vector grows while it is walked, so each added cell gets
                // visited in turn. Each cell checks left and right, then two cells in each
                // adjacent row, the second at x - 1 when that row is shifted and at x + 1 when it
                // is not.
                tempBubbleOfssetXY = (PointXY) deadBubblesVector.elementAt(i);
                nx = tempBubbleOfssetXY.x - 1;
                ux = tempBubbleOfssetXY.x + 1;
                int uy = tempBubbleOfssetXY.y - 1;
                int ly = tempBubbleOfssetXY.y + 1;

                addDeadBubbles(nx, tempBubbleOfssetXY.y, bubbleType); //left
                addDeadBubbles(ux, tempBubbleOfssetXY.y, bubbleType); //right

                nx = tempBubbleOfssetXY.x;
                if (rowOffset[uy]) {
                    ux = tempBubbleOfssetXY.x - 1;
                } else {
                    ux = tempBubbleOfssetXY.x + 1;
                }

                addDeadBubbles(nx, uy, bubbleType);
                addDeadBubbles(ux, uy, bubbleType);

                nx = tempBubbleOfssetXY.x;

                //если ряд не последний, то смотрим на возможную нижниюю строку
                if (ly < rows) {
                    if (rowOffset[ly]) {
                        ux = tempBubbleOfssetXY.x - 1;
                    } else {
                        ux = tempBubbleOfssetXY.x + 1;
                    }

                    addDeadBubbles(nx, ly, bubbleType);
                    addDeadBubbles(ux, ly, bubbleType);
                }
            }

            //Меньше трех соединенных шариков не лопаются
            if (deadBubblesVector.size() < 3) {
                // Groups of one or two get their z codes back and the vector is emptied, so the
                // call returns 0 and nothing animates.
                for (i = 0; i < deadBubblesVector.size(); i++) {
                    tempBubbleOfssetXY = (PointXY) deadBubblesVector.elementAt(i);
                    bubbles[tempBubbleOfssetXY.x][tempBubbleOfssetXY.y] = tempBubbleOfssetXY.z; //Востанавливаем исходный цвет шарика
                }

                deadBubblesVector.removeAllElements();
            } else {
                //Если среди лопнувших был шарик-приз, заряжаем пушку
                for (i = 0; i < deadBubblesVector.size(); i++) {
                    // One or more prizes in the popped group charge the gun once; the loop stops
                    // at the first prize.
                    tempBubbleOfssetXY = (PointXY) deadBubblesVector.elementAt(i);
                    if (tempBubbleOfssetXY.z >= BUBBLE_PRIZE_IMAGE_FIRST_INDEX && tempBubbleOfssetXY.z <= BUBBLE_PRIZE_IMAGE_LAST_INDEX) {
                        mainGame.addGunExModeFireCount();
                        break;
                    }
                }
            }
        }
        return deadBubblesVector.size();
    }

    /**
     * @param gameCanvas
     */
    public int redrawDeadBubbles(Graphics gameCanvas) {
        // Called once per frame while a pop animates. Returns -1 with nothing to animate, 0 while
        // frames remain, and 1 on the call that removes the group. Each call draws every dying
        // cell with its current code and then stamps it with curDeadBubbleIndex, so a frame change
        // shows on the next call.
        if (deadBubblesVector.size() == 0) {
            return -1;
        }

        int color = -1;
        PointXY tempBubbleIndex = null;

        for (int i = 0; i < deadBubblesVector.size(); i++) {
            tempBubbleIndex = (PointXY) deadBubblesVector.elementAt(i);

            color = bubbles[tempBubbleIndex.x][tempBubbleIndex.y];

            if (color >= 0 && color < 100) {
                Bubble tmpBubble = phizBubbles[color];
                tmpBubble.setXY(getBubbleXY(tempBubbleIndex.x, tempBubbleIndex.y));
                tmpBubble.drawBubble(gameCanvas);
                bubbles[tempBubbleIndex.x][tempBubbleIndex.y] = curDeadBubbleIndex;
            }
        }

        // Each frame holds for BUBBLE_DEAD_SPEED + 1 calls: the counter runs 2, 1, 0 and then the
        // frame advances, so frames 19–23 take 15 calls.
        if (curBubbleDeadState > 0) {
            curBubbleDeadState--;
        } else {
            curDeadBubbleIndex++; //переключили на следующую картинку смерти шарика
            curBubbleDeadState = BUBBLE_DEAD_SPEED; //сбросили счетчик скорости
        }

        if (curDeadBubbleIndex > BUBBLE_ENDDEAD_ANIMATON_INDEX) {
            curDeadBubbleIndex = BUBBLE_DEAD_ANIMATON_INDEX; //Готовим индекс изображения смерти шарика к следующей анимации
            curBubbleDeadState = BUBBLE_DEAD_SPEED; //Готовим скорость для анимации смерти к следующей анимации

            for (int i = 0; i < deadBubblesVector.size(); i++) {
                tempBubbleIndex = (PointXY) deadBubblesVector.elementAt(i);
                // Cells are emptied first so the full redraw leaves them out. Then the background
                // is repainted over each cell, using phizBubbles[0].rect moved there as a
                // cell-sized box.
                bubbles[tempBubbleIndex.x][tempBubbleIndex.y] = -1;
            }

            mainGame.redrawAll();

            for (int i = 0; i < deadBubblesVector.size(); i++) {
                tempBubbleIndex = (PointXY) deadBubblesVector.elementAt(i);
                phizBubbles[0].setXY(getBubbleXY(tempBubbleIndex.x, tempBubbleIndex.y));
                mainGame.redrawBackBufferRect(gameCanvas, phizBubbles[0].rect);
            }


            // Trims rowWithBubbles upward past rows left empty. The wall row holds nonnegative
            // codes, so the scan stops there at the latest.
            boolean haveBubbleInRow = false;

            while (rowWithBubbles >= firstRowWithBubbles)
            {
                for (int i = 0; i < bubbleInRow; i++) {
                    if (bubbles[i][rowWithBubbles] >= 0) {
                        haveBubbleInRow = true;
                        break;
                    }
                }

                if (haveBubbleInRow)
                    break;
                rowWithBubbles--;
            }

            // Example: a popped group of 5 removes 5 from the count and adds 75 points.
            totalBubbleCount -= deadBubblesVector.size();
            newPlayerScore += SCORE_FOR_DEAD_BUBBLE * deadBubblesVector.size();

            deadBubblesVector.removeAllElements();
            return 1;
        }

        return 0;
    }

    /**
     * @param searchX
     * @param searchY
     */
    private void addNotFallBubbles(int searchX, int searchY) {

        //Проверяем граничные условия
        if (!(searchX >= 0 && searchX < bubbleInRow) || !(searchY > firstRowWithBubbles && searchY <= rowWithBubbles) || searchY >= rows) {
            return;
        }

        /*если уже был добавлен стоящий шарик, то второй раз добавлять его не нужно*/
        if(!bubblesFlags[searchX][searchY]) {
            return;
        }

        /*пробуем добавить стоящий шарик*/
        if (!(bubbles[searchX][searchY] >= 0 && bubbles[searchX][searchY] <= BUBBLE_PRIZE_IMAGE_LAST_INDEX))
            return;

        // A reached bubble is flagged false before it is queued, which both marks it as anchored
        // and keeps it from being queued twice; only codes 0–13 can anchor.
        bubblesFlags[searchX][searchY] = false;
        deadBubblesVector.addElement(new PointXY(searchX, searchY));

        return;
    }

    /**
     * Finds bubbles no longer linked to the wall. A flood fill from the row under the wall flags
     * every connected bubble, and the unflagged rest become falling Bubble copies in
     * deadBubblesVector. The vector is cleared first, so any pop still listed there is dropped,
     * and this must run after redrawDeadBubbles has finished. Returns how many bubbles fall.
     */
    public int foundFallBubbles() {
        //Отмечаем все шарики, связанные с верхним рядом; остальные падают
        deadBubblesVector.removeAllElements();

        /*Проверяем на "стоячесть" шарики по первому НЕ пустому ряду*/
        for (int i = 0; i < bubbleInRow; i++) {
            addNotFallBubbles(i, firstRowWithBubbles + 1);
        }

        int nx = 0;
        int ux = 0;
        PointXY tempBubbleOfssetXY = null;

        // Same neighbor walk as in foundDeadBubbles, here without a color match.
        for (int i = 0; i < deadBubblesVector.size(); i++) {
            tempBubbleOfssetXY = (PointXY) deadBubblesVector.elementAt(i);

            nx = tempBubbleOfssetXY.x - 1;
            ux = tempBubbleOfssetXY.x + 1;
            int uy = tempBubbleOfssetXY.y - 1;
            int ly = tempBubbleOfssetXY.y + 1;

            /*Проверка по горизонтали*/
            addNotFallBubbles(nx, tempBubbleOfssetXY.y); //left
            addNotFallBubbles(ux, tempBubbleOfssetXY.y); //right

            //Проверяем шарики верхнего ряда
            nx = tempBubbleOfssetXY.x;
            if (rowOffset[uy]) {
                //смотрим второй ряд назад
                ux = tempBubbleOfssetXY.x - 1;
            } else {
                //смотрим второй ряд вперед
                ux = tempBubbleOfssetXY.x + 1;
            }
            addNotFallBubbles(nx, uy);
            addNotFallBubbles(ux, uy);

            //если ряд не последний, то смотрим на возможную нижнию строку
            if (ly < rows) {
                nx = tempBubbleOfssetXY.x;

                if (rowOffset[ly]) {
                    ux = tempBubbleOfssetXY.x - 1;
                } else {
                    ux = tempBubbleOfssetXY.x + 1;
                }

                addNotFallBubbles(nx, ly);
                addNotFallBubbles(ux, ly);
            }
        } //размер вектора растет по ходу обхода

        //Шарики, не попавшие в вектор, падают

        int totalFallBubbles = deadBubblesVector.size();

        // totalFallBubbles holds the anchored count at this point. If it covers the whole bubble
        // count nothing is detached: the reached flags go back to true and 0 is returned without
        // scanning.
        if (totalBubbleCount - totalFallBubbles <= 0) {
            int i = 0;
            //Сбрасываем флаги
            for (i = 0; i < totalFallBubbles; i++) {
                tempBubbleOfssetXY = (PointXY) deadBubblesVector.elementAt(i);
                bubblesFlags[tempBubbleOfssetXY.x][tempBubbleOfssetXY.y] = true;
            }

            deadBubblesVector.removeAllElements();
            return 0;
        }

        deadBubblesVector.removeAllElements();

        int color = -1;

        // Scanning from the bottom up, unflagged cells with codes 0–15 are copied into new Bubble
        // objects at their pixel position with zero vertical speed, then cleared from the grid.
        // Every flag in these rows is reset to true for the next search.
        for (int j = rowWithBubbles; j > firstRowWithBubbles; j--) {
            boolean isZeroRow = true;

            for (int i = 0; i < bubbleInRow; i++) {

                color = bubbles[i][j];

                if (color >= 0 && color < BUBBLE_BOMB_IMAGE_INDEX + 1) {
                    if (bubblesFlags[i][j]) {
                        Bubble tmpBubble = new Bubble(phizBubbles[color]);
                        tmpBubble.setXY(getBubbleXY(i, j));
                        tmpBubble.setDyFR(0);
                        deadBubblesVector.addElement(tmpBubble);
                        bubbles[i][j] = -1;
                    } else {
                        isZeroRow = false;
                    }
                }

                //Обнуляем флаги для всех строк, в том числе для пустых
                bubblesFlags[i][j] = true;
            }

            // An anchored bubble connects to the wall through an anchored bubble in every row
            // above it, so rows without one lie below all anchored ones, and each such row lowers
            // rowWithBubbles by one.
            if (isZeroRow) {
                this.rowWithBubbles--;
            }
        } //for по j

        totalBubbleCount -= deadBubblesVector.size();
        // Each dropped bubble scores 25, so 4 dropped bubbles give 100.
        newPlayerScore += SCORE_FOR_FALL_BUBBLE * deadBubblesVector.size();

        return deadBubblesVector.size();
    }

    /**
     * @param gameCanvas
     */
    public boolean redrawFallBubbles(Graphics gameCanvas) {
        // Advances each falling bubble by one frame. It restores the background under the old
        // position where that overlaps the field, moves the bubble inside mainGame.bigFieldRect
        // and adds gravity. It then either removes the bubble once it hits the bottom wall or
        // draws it clipped to the field. Returns true when called with nothing falling or while
        // bubbles remain, and false on the frame the last one leaves.
        if (deadBubblesVector.size() == 0) {
            return true;
        }

        Bubble tempBubble = null;
        for (int i = 0; i < deadBubblesVector.size(); i++) {
            tempBubble = (Bubble) deadBubblesVector.elementAt(i);

            if (displayRect.intersection(tempBubble.rect, tempRect)) {
                mainGame.redrawBackBufferRect(gameCanvas, tempRect);
            }

            tempBubble.move(mainGame.bigFieldRect);

            tempBubble.setDyFR(tempBubble.getDyFR() + FALL_BUBBLE_ACCELERATION_FR);

            if (tempBubble.bubbleHitBotWall) {
                // Removing at i and stepping back keeps the next element from being skipped.
                deadBubblesVector.removeElementAt(i);
                i--;
            } else {
                // The clip stays set on gameCanvas after this method returns.
                gameCanvas.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
                tempBubble.drawBubble(gameCanvas);
            }
        }

        if (deadBubblesVector.size() == 0) return false;


        return true;
    }

    /**
     * @param gameCanvas
     * @param rect
     * @param onlyIfChanged
     */
    public void redrawCurPlayerScore(Graphics gameCanvas, Rect rect, boolean onlyIfChanged) {
        //Если очки не изменились
        if (playerScore == newPlayerScore && onlyIfChanged) {
            return;
        }

        // Drawing copies the running total into playerScore, so with onlyIfChanged set, later
        // calls are skipped until the score moves again.
        playerScore = newPlayerScore;

        String scoreStr = null;

        mainGame.redrawBackBufferRect(gameCanvas, rect);

        gameCanvas.setColor(255, 255, 255);

        // Scores of four digits or more get a space before the last three digits, zero-padded:
        // 12345 draws as "12 345" and 1005 as "1 005".
        if (playerScore >= 1000) {
            scoreStr = (playerScore / 1000) + " " + ((playerScore % 1000) / 100) + ((playerScore % 100) / 10) + (playerScore % 10);
        } else {
            scoreStr = "" + playerScore;
        }

        gameCanvas.setFont(scoreFont);
        gameCanvas.drawString(scoreStr,
                rect.x + rect.width, rect.y, Graphics.TOP | Graphics.RIGHT
        );

    }

    /**
     * -1 can never equal the nonnegative running total, so the next redrawCurPlayerScore draws
     * even with onlyIfChanged.
     */
    public void resetCurPlayerScore() {
        playerScore = -1;
        newPlayerScore = 0;
    }

    /**
     * @param gameCanvas
     */
    public boolean addScoreWhenPlayerWins(Graphics gameCanvas) {
        //Добавлем по одному новому ряду, пока не достигнем самого низа
        if (rowWithBubbles < rows - 1) {
            // Called once per frame after a win. While empty rows remain below rowWithBubbles, it
            // adds one worth 100 points on every sixth call and prints "+ 100" on it; from row 3
            // in a 10-row grid, rows 4–9 add 600. Then it may show the level text, and it returns
            // true only once that delay has run out.
            if (addNextBonusTime != 0) {
                addNextBonusTime--;
                return false;
            } else {
                addNextBonusTime = SHOW_NEXT_BONUS_DELAY;
            }
            newPlayerScore += SCORE_FOR_EMPTY_ROW;
            //Высчитываем смещение от "большого" игрового поля и еще под 1 ряд
            int yPos = fieldGameY + 1 + bubblesDY * (rowWithBubbles + 1);
            String scoreStr = "+ " + SCORE_FOR_EMPTY_ROW;

            // Each bonus step counts the next row as filled, and once rowWithBubbles reaches rows
            // - 1 the other branch takes over.
            rowWithBubbles++;

            gameCanvas.setColor(0, 0, 0);

            gameCanvas.setFont(scoreFont);
            gameCanvas.drawString(scoreStr, displayRect.x + displayRect.width / 2, yPos,
                    Graphics.TOP | Graphics.HCENTER);

        } else //А если самый нижний ряд уже есть 
        {
            //Задержка начала рисования информации о текущем уровне

            if (showLevelInfoDelay < 0) {
                //Если текущая игра - Упражнения
                if (mainGame.gameMode == 1) {
                    //Задержка перед тем, как исчезнет информация о текущем уровне
                    showLevelInfoDelay = PUZZLE_SHOW_NEXT_LEVEL_TEXT_DELAY;

                    //Если уровень не последний, показываем сообщение о переходе на следующий
                    if (mainGame.gameLevel < MainGame.LEVEL_COUNT) {

                        // Only gameMode 1 shows the text, and only below LEVEL_COUNT. The panel is
                        // drawn once, when the delay is first set, and stays while the 80-call
                        // countdown runs. At the last level the countdown still runs with nothing
                        // drawn.
                        mainGame.redrawBackImageInRect(gameCanvas, displayRect);

                        gameCanvas.setFont(levelInfoFont);

                        gameCanvas.setColor(0, 0, 0);

                        // Each text is drawn twice, a black copy offset by one pixel under the
                        // colored one, which gives it a shadow.
                        gameCanvas.drawString("Level",
                                displayRect.x + displayRect.width / 2 - 5, displayRect.y + displayRect.height / 2 - 22, Graphics.TOP | Graphics.HCENTER);

                        // The number shown is gameLevel + 2.
                        gameCanvas.drawString("" + (mainGame.gameLevel + 2),
                                displayRect.x + displayRect.width / 2 + 20, displayRect.y + displayRect.height / 2 - 22, Graphics.TOP | Graphics.HCENTER);

                        gameCanvas.setColor(255, 255, 0);

                        gameCanvas.drawString("Level",
                                displayRect.x + displayRect.width / 2 - 6, displayRect.y + displayRect.height / 2 - 23, Graphics.TOP | Graphics.HCENTER);

                        gameCanvas.setColor(255, 0, 255);

                        gameCanvas.drawString("" + (mainGame.gameLevel + 2),
                                displayRect.x + displayRect.width / 2 + 19, displayRect.y + displayRect.height / 2 - 23, Graphics.TOP | Graphics.HCENTER);

                        gameCanvas.setColor(0, 0, 0);

                        gameCanvas.drawString("Difficulty:",
                                displayRect.x + displayRect.width / 2 + 1, displayRect.y + displayRect.height / 2 + 1, Graphics.TOP | Graphics.HCENTER);

                        gameCanvas.setColor(255, 48, 99);

                        gameCanvas.drawString("Difficulty:",
                                displayRect.x + displayRect.width / 2, displayRect.y + displayRect.height / 2, Graphics.TOP | Graphics.HCENTER);

                        // Difficulty values other than 0–2 show "none".
                        String diffStr = "none";

                        switch (mainGame.gameDifficulty) {
                            case 0: {
                                diffStr = "Easy";
                            }
                            break;
                            case 1: {
                                diffStr = "Medium";
                            }
                            break;
                            case 2: {
                                diffStr = "Hard";
                            }
                            break;
                        }

                        gameCanvas.setColor(0, 0, 0);

                        gameCanvas.drawString(diffStr,
                                displayRect.x + displayRect.width / 2 + 1, displayRect.y + displayRect.height / 2 + 16, Graphics.TOP | Graphics.HCENTER);

                        gameCanvas.setColor(123, 255, 123);

                        gameCanvas.drawString(diffStr,
                                displayRect.x + displayRect.width / 2, displayRect.y + displayRect.height / 2 + 15, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // Other modes skip the text and finish on this same call.
                    showLevelInfoDelay = 0;
                }
            }

            // Returns false on each call until the countdown reaches 0, then true.
            if (showLevelInfoDelay > 0) {
                showLevelInfoDelay--;
                return false;
            }

            return true;

        }

        // Also reached after each bonus row, so the win sequence goes on in later calls.
        return false;
    }

}
