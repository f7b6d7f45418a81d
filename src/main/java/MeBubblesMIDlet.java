/*
 * Runs the game on its own thread: the constructor builds the game loop, startApp starts that
 * thread, and destroyApp tells the loop to exit and blocks until the loop has finished saving the
 * game and settings.
 */
import javax.microedition.midlet.MIDlet;

import ru.dralero.utils.DebugEx;

public class MeBubblesMIDlet extends MIDlet 
{    
    private   MainGameLoop            mainGameLoop ;
    private   Thread                  gameThread;
       
    public MeBubblesMIDlet()
    {
        mainGameLoop = new MainGameLoop(this);
        if ((mainGameLoop == null) || !mainGameLoop.createMainGameLoop()) 
        {
            DebugEx.debugOut("    Critical game error. Aborting game.");
            notifyDestroyed();
        } 
        else 
        {
            gameThread = new Thread(mainGameLoop); 
        }
    }

    public void startApp() 
    {
        DebugEx.debugOut("    RunGame");
        // после pauseApp поток игры уже запущен
        if (!gameThread.isAlive())
        {
            // A Thread can be started only once, so a later startApp call skips this while the
            // loop is still running.
            gameThread.start();
        }
    }
  
    public void pauseApp() 
    {
    }
    public void destroyApp(boolean unconditional) 
    {
        mainGameLoop.exitGame();
        try 
        {
            // ждем окончание сохранения игры 
            // пока не закончится выход будет заблокирован
            while(!mainGameLoop.isAllDataSaved()) {
                // Polls every 20 ms until run() has left its loop and saveCurGameAndExit has set
                // the saved flag.
                Thread.sleep(20);
            }
        } 
        catch (InterruptedException e) 
        {
        }
    }

    
}
