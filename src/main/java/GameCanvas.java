/*
 * Turns key events into gun and fire commands for a MainGame and drives it once per paint call.
 * createGameCanvas must run first, since the load, save and state methods all go through mainGame.
 * Key presses set direction flags that paint applies every frame, faster the longer a key is held,
 * and keyReleased clears them; fire and abort act at once on the key press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.dralero.utils.DebugEx;
import ru.dralero.utils.Rect;

public class GameCanvas
{
	public final static int GUN_SPEED_UP = 10;					// button hold time to start fast gun move
	public final static int GUN_MOVE_SPEED_1 = 1;			// SLOW gun speed
	public final static int GUN_MOVE_SPEED_2 = 5;			// FAST gun speed
	
//	Main game loop
	MainGameLoop mainGameLoop;

//	display variables
	private int width = 128;
	private int height = 128;
	
//	Game variables
	public	MainGame		mainGame;																// Main game object
	/**
	 * Set by key code -8, reported by getGameState as -1, and cleared by loadGame and loadOldGame.
	 */
	private	boolean			gameAbort = false;															// Exit from game

	private	boolean			moveGunLeft = false;															// Flag to move gun in left direction
	private	boolean			moveGunRight = false;														// Flag to move gun in right direction
	private int		buttonPressTime = 0;													// How long the key has been held

	/**
	 * Copies of the MainGame settings, refreshed after each successful load.
	 */
	public int gameMode = 0;
	public int gameDifficulty = 0;
	public int gameLevel = 0;
	
	public GameCanvas(MainGameLoop mainGameLoop, int width, int height)
	{
		this.mainGameLoop = mainGameLoop;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Creates the MainGame and loads its background images for the whole width by height area,
	 * logging and returning false if loading fails.
	 */
	public boolean	createGameCanvas()
{
		boolean ret = true;

		DebugEx.debugOut("Creat main");
		mainGame = new MainGame();
		if (mainGame != null)
		{
			if (!mainGame.loadGameImages(new Rect(0, 0, width, height), 24, "/images/BackFieldImage.png", "/images/BackGunImage.png"))
			{
				ret = false;
			}
		}
		else
		{
			ret = false;
		}
		
		if (!ret)
		{
			DebugEx.debugOut("   create Game Canvas error");
		}
		return ret;
}

/**
 * Restores the saved game, then asks the field to save its current bubble map. If either step
 * fails, the mirrored settings and key state keep their old values and false is returned.
 */
public boolean loadOldGame()
{
	boolean ret = true;

	gameAbort = false;
	
	if (ret)
	{
		if (!mainGame.loadOldGame())
		{
			ret = false;
		}
	}

	if (ret)
	{
		if (!mainGame.bubbleField.saveCurBubblesMap(true))
		{
			ret = false;
		}
	}

	if (ret)
	{
		gameMode = mainGame.gameMode;
		gameDifficulty = mainGame.gameDifficulty;
		gameLevel = mainGame.gameLevel;
		moveGunLeft = false;											
		moveGunRight = false;										
		buttonPressTime = 0;									
	}
	else
	{
		DebugEx.debugOut("    load old Game error");
	}
	return ret;
}


public boolean loadGame(int gameMode, int gameDifficulty, int gameLevel)
{
	boolean ret = true;

	gameAbort = false;
	
	if (!mainGame.createGame(gameMode, gameDifficulty, gameLevel))
	{
		DebugEx.debugOut("    create main error");
		ret = false;
	}
	else
	{
		this.gameMode = gameMode;
		this.gameDifficulty = gameDifficulty;
		this.gameLevel = gameLevel;
		moveGunLeft = false;											
		moveGunRight = false;										
		buttonPressTime = 0;									
	}

	return ret;
}


public void   saveCurGame()
{
	mainGame.saveCurGame();
}

public boolean   curGameSaved()
{
	return 	mainGame.curGameSaved();
}

public int   getPlayerScore()
{
	return 	mainGame.bubbleField.playerScore;
}
public void   resetCurPlayerScore()
{
	mainGame.bubbleField.resetCurPlayerScore();
}


/**
 * Game over takes precedence over a win reported in the same frame, and both over an abort: 1, 2,
 * -1, else 0 while play goes on.
 */
public int getGameState()
{
	if (mainGame.isGameOwer())
		return 1;

	if (mainGame.isPlayerWin())
		return 2;
	
	if (gameAbort)
		return -1;
	else
		return 0;
}


/**
 * buttonPressTime counts paint calls since the press, so frames 1 to 9 of a hold move by
 * GUN_MOVE_SPEED_1 and the 10th onward by GUN_MOVE_SPEED_2. Left takes precedence if both flags
 * are set. The frame is drawn either way.
 */
public void paint(Graphics g2d)
{
	if (moveGunLeft)
	{
		buttonPressTime++;
		if (buttonPressTime < GUN_SPEED_UP)
		{
			mainGame.moveSightLeft(GUN_MOVE_SPEED_1);
		}
		else
		{
			mainGame.moveSightLeft(GUN_MOVE_SPEED_2);
		}
	}
	else if (moveGunRight)
	{
		buttonPressTime++;
		if (buttonPressTime < GUN_SPEED_UP)
		{
			mainGame.moveSightRight(GUN_MOVE_SPEED_1);
		}
		else
		{
			mainGame.moveSightRight(GUN_MOVE_SPEED_2);
		}
	}
	
	mainGame.drawGame(g2d);
}




/**
 * Game actions are checked first. gameAction 0, a key with no game action, falls back to the raw
 * key code, where -8 aborts the game.
 */
public void keyPressed(int keyCode, int gameAction)
{
	switch (gameAction)
	{
		case Canvas.UP:
			mainGame.fire();
			break;
	
		case Canvas.DOWN:
			mainGame.fire();
			break;
	
		case Canvas.LEFT:
		case Canvas.GAME_A:
		case Canvas.GAME_C:
			moveGunLeft = true;
			break;
	
		case Canvas.RIGHT:
		case Canvas.GAME_B:
		case Canvas.GAME_D:
			moveGunRight = true;
			break;
	
		case 0:
			switch (keyCode)
			{
				case Canvas.KEY_NUM8:
				case Canvas.KEY_NUM0:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM5:
					mainGame.fire();
					break;

				case Canvas.KEY_NUM9:
				case Canvas.KEY_POUND:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM6:
					moveGunRight = true;
					break;
	
				case Canvas.KEY_NUM7:
				case Canvas.KEY_STAR:
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM4:
					moveGunLeft = true;
					break;
	
				case -8:
					// abort the game
					gameAbort = true;
					break;
			}
			break;
	}
}

/**
 * Any release stops both directions and resets the hold counter, even for a key that never moved
 * the gun.
 */
public void keyReleased(int keyCode, int gameAction)
{
	buttonPressTime = 0;

	moveGunLeft = false;											
	moveGunRight = false;										
}



}
