import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import ru.dralero.utils.DebugEx;

/**
 * Canvas that drives the whole game as a state machine on its own thread; the key handlers and run
 * take turns through the pause flag, so state changes never overlap key handling.
 */
public class MainGameLoop extends Canvas implements Runnable 
{  
    // состояния gameLoopState:
    //   0   - игра создана, загрузить данные
    //   10  - показ заставки
    //   1   - главное меню
    //   2   - игра запущена
    //  -1   - перестроить основной игровой цикл
    //  -10  - перестроить экран SPLASH
    //  -2   - перестроить основной игровой цикл и запустить игру
    //  -11  - начать завершение

    public static final int SPLASH_SHOW_TIME  = 20;//в циклах
    
    private MeBubblesMIDlet     gameMIDlet;       //адрес основного класса    
    public  Display             display;
    public  Graphics            backCanvas;
    public  MainMenu      mainMenu;
    public  GameCanvas    gameCanvas;
    
    /**
     * The screen size is fixed at 128x128 and is passed to the menu, the game canvas and the
     * off-screen buffer, whatever the real display size is.
     */
    private int width=128;
    private int height=128 ;
    private Image backImage;
    private int curSplashShowTime = 0;
    
    /**
     * Starting at -10 makes the first tick of run build the splash screen.
     */
    public int gameLoopState = -10;
    boolean oldGameLoadOk  = false;
    /**
     * Shared by the loop thread and the key-event thread and used as a busy flag, so it is
     * volatile for every read to see the latest write.
     */
    volatile boolean pause = false;
    boolean exit = false;    
    boolean save_exit_ok = false;    
    
    public MainGameLoop(MeBubblesMIDlet gameMIDlet)
    {
        this.gameMIDlet = gameMIDlet;
        display = Display.getDisplay(gameMIDlet);
        // захватываем события в main loop
        display.setCurrent(this);
        // создвем объекты меню и игры
        mainMenu = new  MainMenu(this, width, height);
        gameCanvas = new GameCanvas(this, width, height); 
    }
    
    /**
     * Returns false if the menu or the off-screen buffer cannot be created; the MIDlet then
     * destroys itself and never starts the loop thread.
     */
    public boolean createMainGameLoop()
    {
        DebugEx.debugOut("Creat main game loop");
        //Load Menu

        if (!mainMenu.createMainMenu())
        {
            DebugEx.debugOut("   main game loop create error");
            return false;
        }
        try
        {
            backImage = Image.createImage(width,height);
            backCanvas = backImage.getGraphics();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //загрузка игры
    public boolean loadGameEngine()
    {
        DebugEx.debugOut("Load game engine");
        if (!gameCanvas.createGameCanvas())
        {
            DebugEx.debugOut("   game engine load error");
            return false;
        }
        // Copies the menu's vibration, sound and music settings into the game; this runs only
        // after createGameCanvas has succeeded.
        gameCanvas.mainGame.vibrationOn = mainMenu.vibrationOn;//передать параметр
        gameCanvas.mainGame.soundOn = mainMenu.soundOn;
        gameCanvas.mainGame.musicOn = mainMenu.musicOn;
        return true;
    }
    //загрузка старой игры сохраненной
    public boolean  tryLoadOldGame()
    {
        DebugEx.debugOut("try load old game");
        if (gameCanvas.loadOldGame())
        {
            //если загружена сохраненная игра, то
            //создать меню с продолжением и начать ее
            mainMenu.createMenuMeBubbles();
            // Both branches set state -1, so the next tick shows whichever menu was just built.
            gameLoopState = -1;
            // With this flag set, state -2 resumes the restored game instead of loading a new one.
            oldGameLoadOk = true;
            return true;
        }
        else
        {
            DebugEx.debugOut("   load old game error. load new Game");
            //иначе загрузит как новую 
            resetOldLoadedGame();
            //создать меню
            mainMenu.createMenuMainMenu();
            gameLoopState = -1;
            return false;
        }
    }
    //загрузка новой игры  - из главного меню
    public boolean tryLoadNewGame(int gameMode, int gameDifficulty, int gameLevel)
    {
        DebugEx.debugOut ("try load New game");
        if (gameCanvas.loadGame(gameMode, gameDifficulty, gameLevel))
        {
            gameLoopState = -2;
            return true;
        }
        else
        {
            DebugEx.debugOut("   load new game error");
            return false;
        }
    }
    //сохранение текущей игры и данные об игроках
    public void saveCurGameAndExit()
    {
        // The running game is saved only while in state 2; other states save only the menu
        // settings and scores.
        if (gameLoopState == 2)
        {
            DebugEx.debugOut("   Save game");
            gameCanvas.saveCurGame();
            // Saving is checked only after each paint into the off-screen buffer, so this keeps
            // painting until curGameSaved reports true.
            while (!gameCanvas.curGameSaved())
            {
                    gameCanvas.paint(backCanvas);
            }
        }
        mainMenu.saveGameParam();    //сохранить настройки меню
        mainMenu.savePlayerScore(); //сохранить результаты игрока
        DebugEx.debugOut("All data Saved");
        // Set last, because destroyApp polls this flag and returns once it is true.
        save_exit_ok = true;
    }
    public boolean isAllDataSaved()
    {
        return save_exit_ok;
    }
    //пауза
    public void pause(boolean pause) 
    {
        this.pause = pause;
    }
    //занять цикл, если он свободен
    private synchronized boolean tryPause()
    {
        if (pause)
        {
            return false;
        }
        pause = true;
        return true;
    }
    //выход из игры
    public void exitGame() 
    {
        exit = true;
    }
    
    public void resetOldLoadedGame()
    {
        oldGameLoadOk  = false;
        mainMenu.gameLevel = 0;
        gameCanvas.resetCurPlayerScore();
    }
    //отобразить 
    public void paint (Graphics g)
    {
        // All drawing goes to backImage, so states other than 10, 1 and 2 show the last frame
        // again.
        switch (gameLoopState)
        {
            case 10: //показ заставки
                 mainMenu.menu.paint(backCanvas);
                break;
            case 1: //главное меню
                 mainMenu.menu.paint(backCanvas);
                 break;
            case 2: //игра
                 //рисовать основной игровой экран
                 gameCanvas.paint(backCanvas);
                 break;
            default:
                break;
        }
        // Anchor 0 is treated as TOP|LEFT, so the buffer covers the screen from the corner.
        g.drawImage (backImage, 0, 0, 0);
    }
    //нажатие клавиши
    protected void keyPressed(int keyCode)
    {
        while (!tryPause());//ожидание окончания цикла отрисовки
        // Key input reaches the menu or the game only while the loop is not in the middle of a
        // tick.
        switch (gameLoopState)
        {
            case 1: //главное меню
                 // здесь обрабатываем событие
                 // передаем главному меню на обработку
                 mainMenu.menu.keyPressed(keyCode,getGameAction(keyCode));
                 break;
            case 2: //игра
                 //передаем обработку клавиш объекту GAME
                 gameCanvas.keyPressed(keyCode,getGameAction(keyCode));
                default:
                    break;
        }
        // Releases the flag; if this is left out, run and every later key event spin forever.
        pause = false; 
    }
    //отпускание клавиши
    protected void keyReleased(int keyCode)
    {
        while (!tryPause()); //ожидание окончания цикла отрисовки
        switch (gameLoopState)
        {
            case 1: //главное меню
                 //передаем обработку меню главному меню
                 mainMenu.menu.keyReleased(keyCode,getGameAction(keyCode));
                 break;
            case 2: //игра
                 //передаем обработку клавиш объекту GAME
                 gameCanvas.keyReleased(keyCode,getGameAction(keyCode));
                 break;
            default:
                 break;
        }
        pause = false; 
    }
    
    public void run()
    {
        // Cleared here so that the first tryPause in the loop can succeed.
        pause = false;
        while (!exit)
        {
            try
            {
                // One tick is at least 20 ms plus the work done in it.
                Thread.sleep(20);
                while (pause);
                while (!tryPause());
                //заблокировали пересотр меню
                switch (gameLoopState)
                {
                    // No case handles 1000, so the loop only idles until exit is set.
                    case -11: //начать завершение
                         gameLoopState = 1000;
                         break;
                    // Reached once the splash time is over; the return value of loadGameEngine is
                    // not checked.
                    case 0: //игра создана
                         //если Объект загружен, то Загрузить данные игры
                         //загрузка игры
                         loadGameEngine();
                         //загрузка старой игры
                         tryLoadOldGame();
                         break;
                    case 10: //показ заставки
                        curSplashShowTime++;
                        // The counter runs from 1 and the state changes on the tick where it
                        // passes 20, so the splash lasts 21 ticks, at least about 420 ms.
                        if (curSplashShowTime > SPLASH_SHOW_TIME)
                        {
                             curSplashShowTime = 0;
                             gameLoopState = 0;
                        }
                        break;
                    case 1: //главное меню
                         //перерисовать меню
                         repaint();       
                         //если в меню выборанное значение стало = exit_game=-1, то выходим
                         switch (mainMenu.getMenuState())
                         {
                                // New game from the menu: the -2 step loads it with the mode,
                                // difficulty and level chosen in the menu.
                                case 1: //новая игра
                                    gameLoopState = -2;
                                    break;
                                case -1: //выход
                                    exit = true;
                                    break;
                         }
                         break;
                    case 2: //игра
                         //перерисовать режим INRUN
                         repaint();
                         //если в режиме Game Game Ower stste = exit_game=-1, 
                         //то загрузить главное меню
                         switch (gameCanvas.getGameState())
                         {
                             // Quitting mid-game drops the score and resets the level to 0 before
                             // the main menu is shown.
                             case -1: //выход из игры
                                  mainMenu.createMenuMainMenu();             
                                  gameCanvas.resetCurPlayerScore();
                                  mainMenu.gameLevel = 0;
                                  gameLoopState = -1;
                                  break;
                             case 1: //игра проиграна
                                  mainMenu.createMenuGameOwer(gameCanvas.getPlayerScore());             
                                  gameCanvas.resetCurPlayerScore();
                                  mainMenu.gameLevel = 0;
                                  gameLoopState = -1;
                                  break;
                             case 2: //уровень пройден
                                  // Mode 0 plays one level and then shows the result; mode 1 moves
                                  // to the next level.
                                  if (mainMenu.gameMode == 0)
                                  {
                                         //если режим трапировка, то  отобразить результаты
                                         mainMenu.createMenuYouWin(gameCanvas.getPlayerScore());
                                         gameCanvas.resetCurPlayerScore();
                                         gameLoopState = -1;
                                  }
                                  else if (mainMenu.gameMode == 1)
                                  {
                                      mainMenu.gameLevel++;
                                      DebugEx.debugOut("   load new level="+mainMenu.gameLevel);
                                      //установить номер следующего уровня, всего уровней 10
                                      if (mainMenu.gameLevel >= MainGame.LEVEL_COUNT)
                                      {
                                           mainMenu.createMenuYouWin(gameCanvas.getPlayerScore());
                                           gameCanvas.resetCurPlayerScore();
                                           mainMenu.gameLevel = 0;    
                                           gameLoopState = -1;
                                      }     
                                      else
                                      {
                                           gameLoopState = -2;
                                      }
                                      
                                  }
                                  break;
                         }
                         break;
                    case -1: //перестроить основной игровой цикл
                         //перестроить режим основного цикла - переключиться на меню
                         display.setCurrent(this);
                         gameLoopState = 1;
                         break;
                    case -2: //перестроить основной игровой цикл и запустить игру
                         //если в меню событие = "новая игра"
                         //пересоздать игровой экран и запустить
                         if (this.oldGameLoadOk)
                         {
                             this.oldGameLoadOk = false;
                         }
                         else if (!tryLoadNewGame(mainMenu.gameMode, mainMenu.gameDifficulty, mainMenu.gameLevel))
                         {
                             //если при загрузке игры возникла ошибка, то выйти из игры
                             DebugEx.debugOut("   load new game error.Abort Game");
                             // This ends the loop; state is still -2, so only the settings and
                             // scores get saved.
                             exit = true;
                             break;    
                         }
                         display.setCurrent(this);
                         gameLoopState = 2;
                         break;
                    case -10: //перестроить экран SPLASH
                         //если заставка появилась, то начать показывать
                         DebugEx.debugOut("Show Splash");
                         mainMenu.createMenuGreetings();
                         gameLoopState = 10;
                         //перерисовать режим INSPALSH
                         repaint();
                         break;
                    default:
                        break;
                }
                //перестроение окончено
                pause=false;
            }
            catch (InterruptedException e)
            {
            }
        }
        ////////Закончить завершение игры
        DebugEx.debugOut("Exit!!!!!!!!");
        //сохранить игру и настройки
        saveCurGameAndExit();
        //уничтожить мидлет
        gameMIDlet.notifyDestroyed();
    }
}
