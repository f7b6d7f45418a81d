/*
 * Builds and drives the game's menu screens on a GameMenu and keeps the player's settings and a
 * seven-entry high-score table in MIDP record stores. createMainMenu must run first: it allocates
 * the score arrays and the reusable menu items, paints the shared backdrop, and loads the stored
 * settings and scores. Each createMenu… method resets the menu and re-adds items in a fixed order;
 * the indices passed to setActiveStaticItems, setActiveDynamicItems and the soft-key setters are
 * positions in that order. Key and focus events reach the MenuItemEx subclass, which forwards them
 * to the perform… handlers. These switch on itemID to open other screens, change settings, or set
 * the startPlay and exitMenu flags that the game loop reads through getMenuState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ru.dralero.GameUtils.GameMenu;
import ru.dralero.GameUtils.MenuItem;
import ru.dralero.utils.DebugEx;
import ru.dralero.utils.Rect;

/**
 * Holds the menu state shared by all screens; the game loop reads and writes the public flags and
 * settings, and the options handlers also copy settings into mainGameLoop.gameCanvas.mainGame.
 */
public class MainMenu
{
	/**
	 * Capacity of the high-score table; the score store holds STORE_SIZE + 1 records, one count
	 * record and one per entry.
	 */
	static public final int STORE_SIZE = 7;
	
	private MainGameLoop mainGameLoop = null;
	
	public GameMenu menu = null;
	private int width = 128;
	private int height = 128;
	/**
	 * 0 for the Classic item, 1 for Puzzle; it is set when the item takes focus and is saved as
	 * one byte.
	 */
	public int gameMode = 0;
	/**
	 * 0, 1 or 2 for Easy, Medium and Hard, set the same way as gameMode.
	 */
	public int gameDifficulty = 0;
	public int gameLevel = 0;
	/**
	 * Score a finished game must beat to be offered name entry; it is 1 while the table has free
	 * slots, otherwise the lowest stored score.
	 */
	public int minPlayerScore = 1;
	/**
	 * Points of the last finished game, kept so that the name entered later can be stored with
	 * them.
	 */
	public int curPlayerScore = 0;
	public boolean vibrationOn = true;
	public boolean soundOn = false;
	public boolean musicOn = true;
	/**
	 * Set by the start actions and cleared by the next getMenuState call, so a start is reported
	 * only once.
	 */
	public boolean startPlay = false;
	/**
	 * Set by the Exit action and not cleared anywhere in this class, so getMenuState keeps
	 * returning -1 after it.
	 */
	public boolean exitMenu = false;
	/**
	 * Count of valid leading entries in the three parallel score arrays, from 0 to STORE_SIZE.
	 */
	private int scoreSize = 0;
	private int[] playerScore = null;
	private String[] playerName = null;
	private int[] playerGameMode = null;
	public TextBox textBox = null;
	private Command okCommand = null;
	private CommandListener softKeyListener = null;
	
	/**
	 * Reusable items: 0 is the Select soft key, 1 is the right soft key relabelled Exit or Back,
	 * and 2 to 7 are reconfigured by each screen.
	 */
	private MenuItem[] menuItems = null;
	private Font menuFont1 = null;
	private Font menuFont2 = null;
	private Font menuFont3 = null;
	private int curMenuState = 0;
	private Sound sound = null;
	
	public MainMenu(MainGameLoop parent, int width, int height)
	{
	  mainGameLoop = parent;
	  this.width = width;
	  this.height = height;
	}
	
	/**
	 * Returns false if the menu area cannot be created; on success everything the screens and the
	 * store methods rely on is ready.
	 */
	public boolean createMainMenu()
	{
		menu = new GameMenu();
		sound = new Sound();
		if(menu != null)
		{
			if(menu.createMenu(new Rect(0, 0, width, height)))
			{
				// The arrays must exist before loadPlayerScoreStore runs, because it fills them in
				// place.
				playerScore = new int[STORE_SIZE];
				playerName = new String[STORE_SIZE];
				playerGameMode = new int[STORE_SIZE];
				menuItems = new MenuItem[8];
				
				// Image indices follow the order of addition: 0 is the background tile, 1 the left
				// border, 2 and 3 the right border parts, as the draw calls below use them.
				menu.addNewImage("/images/BackFieldImage.png");
				menu.addNewImage("/images/BorderLeft.png");
				menu.addNewImage("/images/BorderRight_1.png");
				menu.addNewImage("/images/BorderRight_2.png");

				menu.drawImageToBackBufTile(0, 0, 0);
				menu.drawImageToBackBuf(1, 0, 0, new Rect(23, 0, 7, 111));
				menu.drawImageToBackBuf(2, 122, 0);
				menu.drawImageToBackBuf(3, 126, 0);
				// White strip along the bottom 13 rows, under the soft-key labels placed at y 115.
				menu.fillBackBuf(new Rect(0, 115, 128, 13), 0xFFFFFF);
				// The backdrop now lives in the back buffer, so the source images are dropped and
				// a collection is requested to free their memory.
				menu.removeAllImages();
				System.gc();
				
				// Stored settings overwrite the field defaults before any screen reads them.
				loadGameParam();
				loadPlayerScoreStore();
				
				// Name entry accepts at most 11 characters; the listener below routes the OK
				// command to onSoftKeyPressed.
				textBox = new TextBox("Enter your name", "", 11, TextField.ANY);
				okCommand = new Command("OK", Command.OK, 1);
				textBox.addCommand(okCommand);
			    softKeyListener = 
			    new CommandListener() 
			    {
			      public void commandAction(Command command, Displayable screen)
			      {
			    	  onSoftKeyPressed(command, screen);
			      }
			    };
			    textBox.setCommandListener(softKeyListener);

				menuFont1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				menuFont2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				menuFont3 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				
				// Select has itemID -1, which performOnKeyFire treats as firing the focused
				// dynamic item.
				menuItems[0] = new MenuItemEx(menu, -1, new Rect(3, 115, 40, 13), "Select", menuFont2, new int[]{0}, 0, false, true, -1);
				menuItems[0].itemID = -1;
				menuItems[1] = new MenuItemEx(menu, -1, new Rect(98, 115, 27, 13), "Exit", menuFont2, new int[]{0}, 0, false, true, 1);
				// Placeholders with no rectangle or text; each screen gives them real content
				// through createItem before adding them.
				menuItems[2] = new MenuItemEx(menu, -1, null, null, null, null, 0, false, false);
				menuItems[3] = new MenuItemEx(menu, -1, null, null, null, null, 0, false, false);
				menuItems[4] = new MenuItemEx(menu, -1, null, null, null, null, 0, false, false);
				menuItems[5] = new MenuItemEx(menu, -1, null, null, null, null, 0, false, false);
				menuItems[6] = new MenuItemEx(menu, -1, null, null, null, null, 0, false, false);
				menuItems[7] = new MenuItemEx(menu, -1, null, null, null, null, 0, false, false);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Menu item whose key and focus callbacks are all forwarded to the enclosing MainMenu
	 * handlers, passing itself so the handlers can switch on its itemID.
	 */
	class MenuItemEx extends MenuItem
	{

		public MenuItemEx()
		{
			super();
		}
		
		public MenuItemEx(GameMenu menu, int itemID, Rect itemRect, String itemText, Font itemFont, int[] itemColorText, int param, boolean itemActive,
                boolean visible)
		{
			super();
			
			createItem(menu, itemID, itemRect, itemText, itemFont, itemColorText, param, itemActive, visible);
		}
		
		/**
		 * Same as the constructor above, with an extra soft-key identifier passed through to
		 * createItem.
		 */
		public MenuItemEx(GameMenu menu, int itemID, Rect itemRect, String itemText, Font itemFont, int[] itemColorText, int param, boolean itemActive,
                boolean visible, int softKeysID)
		{
			super();
			
			createItem(menu, itemID, itemRect, itemText, itemFont, itemColorText, param, itemActive, visible, softKeysID);
		}
		
		public void onKeyFire()
		{
			performOnKeyFire(this);
		}
		
		public void onLossFocus()
		{
			performOnLossFocus(this);
		}
		
		public void onSetFocus()
		{
			performOnSetFocus(this);
		}
		
		public void onKeyUp()
		{
			performOnKeyUp(this);
		}
		
		public void onKeyDown()
		{
			performOnKeyDown(this);
		}
		
		public void onKeyLeft()
		{
			performOnKeyLeft(this);
		}
		
		public void onKeyRight()
		{
			performOnKeyRight(this);
		}
	}
	
	/**
	 * Runs the action bound to the fired item's itemID; the IDs set by the screen builders double
	 * as action codes. IDs with no case do nothing.
	 */
	public void performOnKeyFire(MenuItem curActiveItem)
	{
		MenuItem item = null;
		
		switch(curActiveItem.itemID)
		{
		// Select soft key: forwards the fire to the focused dynamic item, so Select and the fire
		// key act alike.
		case -1:
			item = menu.getCurActiveDynamicItem();
			if(item != null)
				item.onKeyFire();
			break;
		case 0:
			exitMenu = true;
			DebugEx.debugOut("   Exit");
			break;
		// 1 is Continue and 20 is Start or Play Again; the menu is cleared and the music stopped
		// before the game loop sees startPlay.
		case 1:
		case 20:
			menu.resetMenu();
			startPlay = true;
			sound.stopMIDI();
			DebugEx.debugOut("   Fire Start Play");
			break;
		// Main Menu from the pause or play-again screen: the previous game is dropped before the
		// main menu is rebuilt.
		case 2:
			mainGameLoop.resetOldLoadedGame();
			createMenuMainMenu();
			DebugEx.debugOut("   Fire Mein Menu");
			break;
		case 10:
			createMenuNewGame();
			DebugEx.debugOut("   Fire Mein Menu");
			break;
		case 11:
			createMenuOptions();
			DebugEx.debugOut("   Fire Options");
			break;
		case 12:
			createMenuHighScores();
			DebugEx.debugOut("   Fire High Scores");
			break;
		case 13:
			createMenuInstuction1();
			DebugEx.debugOut("   Fire Instruction");
			break;
		// Firing a value selector steps it as the right key would, e.g. Easy to Medium.
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			curActiveItem.onKeyRight();
			break;
		// Back soft key on the sub-screens.
		case 26:
			createMenuMainMenu();
			break;
		// 40 and 41 are the Ok button after a game: 40 when the score qualifies for the table, 41
		// otherwise.
		case 40:
			createMenuEnterPlayerName();
			break;
		case 41:
			createMenuPlayAgain();
			break;
		case 60:
			createMenuInstuction2();
			break;
		case 61:
			createMenuInstuction1();
			break;
		
		}
	}
	
	/**
	 * Un-highlights each selectable item as it loses focus (third argument 0) and redraws it; soft
	 * keys and captions are not listed and are left alone.
	 */
	public void performOnLossFocus(MenuItem curActiveItem)
	{
		switch(curActiveItem.itemID)
		{
		case 1:
		case 2:
		case 10:
		case 11:
		case 12:
		case 13:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			curActiveItem.setItemParam(false, true, 0);
			menu.forceRedrawPrevActiveDynamicItem();
			break;
		}
	}
	
	/**
	 * Highlights the newly focused item (third argument 1) and, for value selectors, applies the
	 * value it stands for at once, so moving onto a selector item is what changes the setting.
	 */
	public void performOnSetFocus(MenuItem curActiveItem)
	{
		switch(curActiveItem.itemID)
		{
		case 1:
		case 2:
		case 10:
		case 11:
		case 12:
		case 13:
		case 20:
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 21:
			gameMode = 0;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 22:
			gameMode = 1;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 23:
			gameDifficulty = 0;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 24:
			gameDifficulty = 1;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 25:
			gameDifficulty = 2;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		// Option values go into the running game as well as into these fields, which saveGameParam
		// writes out.
		case 30:
			soundOn = true;
			mainGameLoop.gameCanvas.mainGame.soundOn = soundOn;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 31:
			soundOn = false;
			mainGameLoop.gameCanvas.mainGame.soundOn = soundOn;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		// Music starts or stops right away so the choice is heard in the menu; it plays with the
		// same arguments the other screens use.
		case 32:
			musicOn = true;
			mainGameLoop.gameCanvas.mainGame.musicOn = musicOn;
			if(musicOn)
			{
				sound.playMIDI(0, 255);
			}
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 33:
			musicOn = false;
			mainGameLoop.gameCanvas.mainGame.musicOn = musicOn;
			sound.stopMIDI();
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 34:
			vibrationOn = true;
			mainGameLoop.gameCanvas.mainGame.vibrationOn = vibrationOn;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 35:
			vibrationOn = false;
			mainGameLoop.gameCanvas.mainGame.vibrationOn = vibrationOn;
			curActiveItem.setItemParam(true, true, 1);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		}
	}
	
	/**
	 * Up and down move focus among the screen's active dynamic items; GameMenu decides which item
	 * counts as previous or next.
	 */
	public void performOnKeyUp(MenuItem curActiveItem)
	{
		switch(curActiveItem.itemID)
		{
		case 1:
		case 2:
		case 10:
		case 11:
		case 12:
		case 13:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			menu.setPrevActiveDynamicItem();
			break;
		}
	}
	
	
	public void performOnKeyDown(MenuItem curActiveItem)
	{
		switch(curActiveItem.itemID)
		{
		case 1:
		case 2:
		case 10:
		case 11:
		case 12:
		case 13:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			menu.setNextActiveDynamicItem();
			break;
		}
	}
	
	/**
	 * Left and right swap the focused selector for a sibling at the given item index. Indices are
	 * build-order positions: on New Game 3 is Classic, 4 Puzzle and 6 to 8 Easy to Hard; on
	 * Options 2 and 3 are music ON and OFF, 5 and 6 vibration ON and OFF.
	 */
	public void performOnKeyLeft(MenuItem curActiveItem)
	{
		switch(curActiveItem.itemID)
		{
		// Two-valued selectors jump to the other value whichever key is pressed, so left and right
		// act the same.
		case 21:
			menu.changeCurActiveDynamicItem(4, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 22:
			menu.changeCurActiveDynamicItem(3, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		// Difficulty wraps around going left: Easy goes to Hard (8), Medium to Easy (6), Hard to
		// Medium (7).
		case 23:
			menu.changeCurActiveDynamicItem(8, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 24:
			menu.changeCurActiveDynamicItem(6, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 25:
			menu.changeCurActiveDynamicItem(7, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 30:
			menu.changeCurActiveDynamicItem(3, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 31:
			menu.changeCurActiveDynamicItem(2, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 32:
			menu.changeCurActiveDynamicItem(3, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 33:
			menu.changeCurActiveDynamicItem(2, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 34:
			menu.changeCurActiveDynamicItem(6, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 35:
			menu.changeCurActiveDynamicItem(5, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		}
	}
	
	public void performOnKeyRight(MenuItem curActiveItem)
	{
		switch(curActiveItem.itemID)
		{
		case 21:
			menu.changeCurActiveDynamicItem(4, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 22:
			menu.changeCurActiveDynamicItem(3, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		// Going right: Easy goes to Medium (7), Medium to Hard (8), Hard back to Easy (6).
		case 23:
			menu.changeCurActiveDynamicItem(7, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 24:
			menu.changeCurActiveDynamicItem(8, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 25:
			menu.changeCurActiveDynamicItem(6, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 30:
			menu.changeCurActiveDynamicItem(3, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 31:
			menu.changeCurActiveDynamicItem(2, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 32:
			menu.changeCurActiveDynamicItem(3, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 33:
			menu.changeCurActiveDynamicItem(2, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 34:
			menu.changeCurActiveDynamicItem(6, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		case 35:
			menu.changeCurActiveDynamicItem(5, false, true, 0);
			menu.forceRedrawCurActiveDynamicItem();
			break;
		}
	}
	
	/**
	 * Intro splash made of a single static image item, with music started if it is enabled.
	 */
	public void createMenuGreetings()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/Intro.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(0, 0, 0, 0), null, null, null, -1, true, false));
		menu.setActiveStaticItems(new int[]{0});
		if(musicOn)
		{
			sound.playMIDI(0, 255);
		}
	}
	
	/**
	 * Pause screen offering Continue (1) and Main Menu (2). The build order is 0 title, 1 and 2
	 * the choices, 3 Select, 4 Exit, which is why the soft-key setters get 3 and 4.
	 */
	public void createMenuMeBubbles()
	{
		menu.resetMenu();
		if(musicOn)
		{
			sound.playMIDI(0, 255);
		}
		menu.addNewImage("/images/menu/MeBubblesTitle.png");
		menu.addNewImage("/images/menu/MeBubblesItem.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 5, 108, 25), null, null, null, -1, true, false));
		
		menuItems[2].itemID = 1;
		menuItems[2].createItem(menu, 1, new Rect(9, 55, 111, 16), "Continue", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[2]);
		

		menuItems[3].itemID = 2;
		menuItems[3].createItem(menu, 1, new Rect(9, 75, 111, 16), "Main Menu", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[3]);
		
		menu.addNewItem(menuItems[0]);
		
		menuItems[1].itemID = 0;
		menuItems[1].setItemText("Exit");
		menu.addNewItem(menuItems[1]);
		
		menu.setActiveStaticItems(new int[]{0});
		menu.setActiveDynamicItems(new int[]{1, 2});
		menu.setCurActiveDynamicItem(0);
		menu.setItemIndexForSoftKeyLeft(3);
		menu.setItemIndexForSoftKeyRight(4);
	}
	
	/**
	 * Main menu with New Game (10), Options (11), High Scores (12) and Instruction (13) at
	 * 20-pixel spacing; focus starts on New Game, the first dynamic item.
	 */
	public void createMenuMainMenu()
	{
		menu.resetMenu();
		if(musicOn)
		{
			sound.playMIDI(0, 255);
		}
		menu.addNewImage("/images/menu/MainMenuTitle.png");
		menu.addNewImage("/images/menu/MainMenuItem.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 5, 108, 25), null, null, new int[]{0xFFFFFF}, 0, true, false));

		menuItems[2].itemID = 10;
		menuItems[2].createItem(menu, 1, new Rect(9, 32, 111, 16), "New Game", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[2]);
		
		menuItems[3].itemID = 11;
		menuItems[3].createItem(menu, 1, new Rect(9, 52, 111, 16), "Options", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[3]);
		
		menuItems[4].itemID = 12;
		menuItems[4].createItem(menu, 1, new Rect(9, 72, 111, 16), "High Scores", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[4]);
		
		menuItems[5].itemID = 13;
		menuItems[5].createItem(menu, 1, new Rect(9, 92, 111, 16), "Instruction", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[5]);
		
		menu.addNewItem(menuItems[0]);
		
		menuItems[1].itemID = 0;
		menuItems[1].setItemText("Exit");
		menu.addNewItem(menuItems[1]);
		
		menu.setActiveStaticItems(new int[]{0});
		menu.setActiveDynamicItems(new int[]{1, 2, 3, 4});
		menu.setCurActiveDynamicItem(0);
		menu.setItemIndexForSoftKeyLeft(5);
		menu.setItemIndexForSoftKeyRight(6);
	}

	/**
	 * Both mode items share one rectangle and the three difficulty items share another; only the
	 * item matching the current value is made active, so one of each is shown and left or right
	 * swaps it.
	 */
	public void createMenuNewGame()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/NewGameTitle.png");
		menu.addNewImage("/images/menu/NewGameItem.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 0, 108, 20), null, null, null, -1, true, false));

		menuItems[2].itemID = 20;
		menuItems[2].createItem(menu, 1, new Rect(9, 28, 111, 16), "Start", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[2]);
		
		menu.addNewItem(new MenuItem(menu, -1, new Rect(10, 47, 108, 10), "game mode", menuFont3, new int[]{0x146d86}, 0, false, true));

		menuItems[3].itemID = 21;
		menuItems[3].createItem(menu, 1, new Rect(9, 57, 111, 16), "<  Classic  >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[3]);
		
		menuItems[4].itemID = 22;
		menuItems[4].createItem(menu, 1, new Rect(9, 57, 111, 16), "<   Puzzle   >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[4]);
		
		menu.addNewItem(new MenuItem(menu, -1, new Rect(10, 79, 108, 10), "difficulty", menuFont3, new int[]{0x146d86}, 0, false, true));

		menuItems[5].itemID = 23;
		menuItems[5].createItem(menu, 1, new Rect(9, 89, 111, 16), "<  Easy  >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[5]);
		
		menuItems[6].itemID = 24;
		menuItems[6].createItem(menu, 1, new Rect(9, 89, 111, 16), "<  Medium  >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[6]);

		menuItems[7].itemID = 25;
		menuItems[7].createItem(menu, 1, new Rect(9, 89, 111, 16), "<  Hard  >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[7]);
		
		menu.addNewItem(menuItems[0]);
		
		menuItems[1].itemID = 26;
		menuItems[1].setItemText("Back");
		menu.addNewItem(menuItems[1]);
		
		// Static items 0, 2 and 5 are the title and the two captions.
		menu.setActiveStaticItems(new int[]{0, 2, 5});
		// E.g. gameMode 1 and gameDifficulty 2 give dynamic items {1, 4, 8}: Start, Puzzle, Hard.
		menu.setActiveDynamicItems(new int[]{1, gameMode == 0 ? 3 : 4, gameDifficulty == 0 ? 6 : (gameDifficulty == 1 ? 7 : 8)});
		menu.setCurActiveDynamicItem(0);
		menu.setItemIndexForSoftKeyLeft(9);
		menu.setItemIndexForSoftKeyRight(10);
	}
	
	/**
	 * Music and vibration selectors, built like the New Game selectors; focus starts on the music
	 * selector.
	 */
	public void createMenuOptions()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/OptionsTitle.png");
		menu.addNewImage("/images/menu/OptionsItem.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 2, 108, 23), null, null, null, -1, true, false));

		
		menu.addNewItem(new MenuItem(menu, -1, new Rect(10, 36, 108, 10), "music", menuFont3, new int[]{0x146d86}, 0, false, true));

		menuItems[4].itemID = 32;
		menuItems[4].createItem(menu, 1, new Rect(9, 46, 111, 16), "< ON  >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[4]);
		
		menuItems[5].itemID = 33;
		menuItems[5].createItem(menu, 1, new Rect(9, 46, 111, 16), "< OFF >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[5]);
		
		menu.addNewItem(new MenuItem(menu, -1, new Rect(10, 66, 108, 10), "vibration", menuFont3, new int[]{0x146d86}, 0, false, true));

		menuItems[6].itemID = 34;
		menuItems[6].createItem(menu, 1, new Rect(9, 76, 111, 16), "< ON  >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[6]);
		
		menuItems[7].itemID = 35;
		menuItems[7].createItem(menu, 1, new Rect(9, 76, 111, 16), "< OFF >", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[7]);

		
		menu.addNewItem(menuItems[0]);
		
		menuItems[1].itemID = 26;
		menuItems[1].setItemText("Back");
		menu.addNewItem(menuItems[1]);
		
		menu.setActiveStaticItems(new int[]{0, 1, 4});
		// E.g. music off and vibration on give {3, 5}.
		menu.setActiveDynamicItems(new int[]{musicOn ? 2 : 3, vibrationOn ? 5 : 6});
		menu.setCurActiveDynamicItem(0);
		menu.setItemIndexForSoftKeyLeft(7);
		menu.setItemIndexForSoftKeyRight(8);
	}
	
	/**
	 * Shows the final score with a single Ok soft key whose action depends on whether the score
	 * beats minPlayerScore.
	 */
	public void createMenuYouWin(int playerPoints)
	{
		curPlayerScore = playerPoints;
		
		menu.resetMenu();
		menu.addNewImage("/images/menu/YouWIN.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 0, 108, 100), null, null, null, -1, true, false));

		menu.addNewItem(new MenuItem(menu, -1, new Rect(8, 81, 108, 15), "Your score is", menuFont1, new int[]{0}, 0, false, true));
		menu.addNewItem(new MenuItem(menu, -1, new Rect(8, 96, 108, 15), "" + playerPoints, menuFont1, new int[]{0}, 0, false, true));
		// The test is strictly greater, so a score equal to minPlayerScore is not offered name
		// entry; while the table has free slots the threshold is 1, so any score above 1
		// qualifies.
		if(playerPoints > minPlayerScore)
		{
			menuItems[2].itemID = 40;
		}
		else
		{
			menuItems[2].itemID = 41;
		}
		menuItems[2].createItem(menu, -1, new Rect(98, 115, 27, 13), "Ok", menuFont2, new int[]{0}, 0, false, true, 1);
		menu.addNewItem(menuItems[2]);
		
		menu.setActiveStaticItems(new int[]{0, 1, 2});
		menu.setItemIndexForSoftKeyRight(3);
	}
	
	/**
	 * Same flow as createMenuYouWin, with the game-over image and the text shifted.
	 */
	public void createMenuGameOwer(int playerPoints)
	{
		curPlayerScore = playerPoints;
		
		menu.resetMenu();
		menu.addNewImage("/images/menu/GameOver.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 0, 108, 100), null, null, null, -1, true, false));
		menu.addNewItem(new MenuItem(menu, -1, new Rect(13, 86, 108, 15), "Your score is", menuFont1, new int[]{0}, 0, false, true));
		menu.addNewItem(new MenuItem(menu, -1, new Rect(10, 98, 108, 15), "" + playerPoints, menuFont1, new int[]{0}, 0, false, true));
		if(playerPoints > minPlayerScore)
		{
			menuItems[2].itemID = 40;
		}
		else
		{
			menuItems[2].itemID = 41;
		}
		menuItems[2].createItem(menu, -1, new Rect(98, 115, 27, 13), "Ok", menuFont2, new int[]{0}, 0, false, true, 1);
		menu.addNewItem(menuItems[2]);

		menu.setActiveStaticItems(new int[]{0, 1, 2});
		menu.setItemIndexForSoftKeyRight(3);
	}
	
	/**
	 * Leaves the canvas for the name TextBox; the game loop state is set to 1000 here, and
	 * onSoftKeyPressed sets it to -1 once the name is confirmed.
	 */
	public void createMenuEnterPlayerName()
	{
		DebugEx.debugOut("    enter name.");
		mainGameLoop.gameLoopState = 1000;
		mainGameLoop.display.setCurrent(textBox);
	}
	
	/**
	 * Stores the typed name with curPlayerScore and gameMode in the in-memory table, then builds
	 * the Play Again screen for when the canvas returns. Commands other than OK are ignored.
	 */
	public void onSoftKeyPressed(Command command, Displayable screen)
	{
		if(command == okCommand)
		{
			addNewPlayerScore(textBox.getString());
			createMenuPlayAgain();
			mainGameLoop.gameLoopState = -1;
		}
	}
	
	/**
	 * Play Again uses ID 20, the same start action as Start on New Game, so it keeps the last
	 * chosen mode and difficulty.
	 */
	public void createMenuPlayAgain()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/MeBubblesTitle.png");
		menu.addNewImage("/images/menu/MeBubblesItem.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 5, 108, 25), null, null, null, -1, true, false));
		
		menuItems[2].itemID = 20;
		menuItems[2].createItem(menu, 1, new Rect(9, 45, 111, 25), "Play Again", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[2]);
		

		menuItems[3].itemID = 2;
		menuItems[3].createItem(menu, 1, new Rect(9, 65, 111, 25), "Main Menu", menuFont1, new int[]{0, 0xFFFFFF}, 0, false, true);
		menu.addNewItem(menuItems[3]);
		
		menu.addNewItem(menuItems[0]);
		
		menuItems[1].itemID = 0;
		menuItems[1].setItemText("Exit");
		menu.addNewItem(menuItems[1]);
		menu.setActiveStaticItems(new int[]{0});
		menu.setActiveDynamicItems(new int[]{1, 2});
		menu.setCurActiveDynamicItem(0);
		menu.setItemIndexForSoftKeyLeft(3);
		menu.setItemIndexForSoftKeyRight(4);
	}
	
	/**
	 * Lists the stored entries in three columns; Back is item 1, so the rows start at item index
	 * 2.
	 */
	public void createMenuHighScores()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/HighScoresTitle.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(10, 2, 108, 25), null, null, null, -1, true, false));

		menuItems[1].itemID = 26;
		menuItems[1].setItemText("Back");
		menu.addNewItem(menuItems[1]);
		
		Rect curNumColumRect = new Rect(10, 28, 12, 10);
		Rect curNameColumRect = new Rect(23, 28, 62, 10);
		Rect curScoreColumRect = new Rect(86, 28, 34, 10);
		int[] curColor = null;
		// Room for the title plus three items per row, e.g. scoreSize 2 gives {0, 2, 3, 4, 5, 6,
		// 7}.
		int[] curItemInds = new int[scoreSize * 3 + 1];
		int curItemIndsSize = 0;
		int curID = 2;
		
		int[] orangePlayerColor = {0xf75d00};
		int[] greenPlayerColor = {0x18a200};
		int[] bluePlayerColor = {0x0055c6};
		
		curItemInds[curItemIndsSize++] = 0;
		
		if(scoreSize > 0)
		{
			for(int i = 0; i < scoreSize; i++)
			{
				// First place is orange, second and third are green, the rest blue.
				if(i == 0)
				{
					curColor = orangePlayerColor; 
				}
				else
				{
					if((i > 0) && (i < 3))
					{
						curColor = greenPlayerColor;
					}
					else
					{
						curColor = bluePlayerColor; 
					}
				}
			
				menu.addNewItem(new MenuItem(menu, -1, new Rect(curNumColumRect), "" + (i + 1) + ".", menuFont3, curColor, 0, false, true, -1));
				menu.addNewItem(new MenuItem(menu, -1, new Rect(curNameColumRect), playerName[i], menuFont3, curColor, 0, false, true, -1));
				menu.addNewItem(new MenuItem(menu, -1, new Rect(curScoreColumRect), "" + playerScore[i], menuFont3, curColor, 0, false, true, -1));
			
				// Rows are 12 pixels apart: with 7 entries the last row starts at y 28 + 6 * 12 =
				// 100.
				curNumColumRect.move(0, 12);
				curNameColumRect.move(0, 12);
				curScoreColumRect.move(0, 12);
				curItemInds[curItemIndsSize++] = curID++;
				curItemInds[curItemIndsSize++] = curID++;
				curItemInds[curItemIndsSize++] = curID++;
			}
		}
		menu.setActiveStaticItems(curItemInds);
		menu.setItemIndexForSoftKeyRight(1);
	}

	/**
	 * First instruction page, with Next (60) on the left soft key and Back on the right.
	 */
	public void createMenuInstuction1()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/Instruction1.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(1, 0, 127, 112), null, null, null, -1, true, false));

		menuItems[2].itemID = 60;
		menuItems[2].createItem(menu, -1, new Rect(3, 115, 40, 13), "Next", menuFont2, new int[]{0}, 0, false, true, -1);
		menu.addNewItem(menuItems[2]);
		
		menuItems[1].itemID = 26;
		menuItems[1].setItemText("Back");
		menu.addNewItem(menuItems[1]);
		
		menu.setActiveStaticItems(new int[]{0});
		menu.setItemIndexForSoftKeyLeft(1);
		menu.setItemIndexForSoftKeyRight(2);
	}

	/**
	 * Second instruction page; Prev (61) goes back to the first.
	 */
	public void createMenuInstuction2()
	{
		menu.resetMenu();
		menu.addNewImage("/images/menu/Instruction2.png");
		menu.addNewItem(new MenuItem(menu, 0, new Rect(0, 0, 128, 115), null, null, null, -1, true, false));

		menuItems[2].itemID = 61;
		menuItems[2].createItem(menu, -1, new Rect(3, 115, 40, 13), "Prev", menuFont2, new int[]{0}, 0, false, true, -1);
		menu.addNewItem(menuItems[2]);
		
		menuItems[1].itemID = 26;
		menuItems[1].setItemText("Back");
		menu.addNewItem(menuItems[1]);
		
		menu.setActiveStaticItems(new int[]{0});
		menu.setItemIndexForSoftKeyLeft(1);
		menu.setItemIndexForSoftKeyRight(2);
	}
	
	/**
	 * Polled by the game loop: 1 once after a start action, -1 after Exit, otherwise 0.
	 */
	public int getMenuState()
	{
		if(startPlay)
		{
			startPlay = false;
			return 1;
		}
		if(exitMenu)
		{
			return -1;
		}
		return 0;
	}
	
	/**
	 * Replaces the settings store with one six-byte record: mode, difficulty and level, then
	 * vibration, sound and music as 0 or 1. After any store error it tries to close the store and
	 * returns false.
	 */
	public boolean saveGameParam()
	{
		RecordStore rs = null;
		try
		{
			// Opening with the create flag first makes sure the store exists for
			// deleteRecordStore; recreating it makes the new record record 1, which is the one
			// loadGameParam reads.
			rs = RecordStore.openRecordStore("GameParamStore", true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore("GameParamStore");
			rs = RecordStore.openRecordStore("GameParamStore", true);
			
			if(rs != null)
			{
				DebugEx.debugOut("Saving Game Param");
				byte[] outData = new byte[6];
				int curDataSize = 0;
				// Each value is narrowed to one byte, so only values from -128 to 127 survive a
				// round trip.
				outData[curDataSize++] = (byte)gameMode;
				outData[curDataSize++] = (byte)gameDifficulty;
				outData[curDataSize++] = (byte)gameLevel;
				outData[curDataSize++] = (byte)(vibrationOn ? 1 : 0);
				outData[curDataSize++] = (byte)(soundOn ? 1 : 0);
				outData[curDataSize++] = (byte)(musicOn ? 1 : 0);
				
				rs.addRecord(outData, 0, outData.length);
				
				int num = rs.getNumRecords();
				DebugEx.debugOut("Save. Rec in store=" + num);
				rs.closeRecordStore();
				return true;
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch (RecordStoreException e1)
			{
				e1.printStackTrace();
				DebugEx.debugOut("Error close game param stote.");
				return false;
			}
			e.printStackTrace();
			DebugEx.debugOut("Error saving param game.");
			return false;
		}
	}
	
	/**
	 * Reads record 1 of the settings store into the fields. If the store is empty, too short or
	 * unreadable it returns false and keeps the current values; the create flag makes an empty
	 * store on first use.
	 */
	public boolean loadGameParam()
	{
		RecordStore rs = null;
		try
		{
			DebugEx.debugOut("Opening Save Game Param.");
			rs = RecordStore.openRecordStore("GameParamStore", true);
			
			int num = rs.getNumRecords();
			DebugEx.debugOut("Load. Rec in store=" + num);
			
			byte[] inData = null;
			
			if(num >= 1)
			{
				if(rs != null)
				{
					int curDataPos = 0;
					
					DebugEx.debugOut("Loading Game Param");
					inData = rs.getRecord(1);
					rs.closeRecordStore();
					if(inData.length < 6)
					{
						DebugEx.debugOut("Error receve saved data.");
						throw new Exception();
					}
					// Bytes are sign-extended back to int, undoing the narrowing done in
					// saveGameParam.
					gameMode = inData[curDataPos++];
					gameDifficulty = inData[curDataPos++];
					gameLevel = inData[curDataPos++];
					vibrationOn = inData[curDataPos++] != 0;
					soundOn = inData[curDataPos++] != 0;
					musicOn = inData[curDataPos++] != 0;
					return true;
				}
				else
				{
					throw new Exception();
				}
			}
			else
			{
				DebugEx.debugOut("Not all data saved");
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreException e1)
				{
					e1.printStackTrace();
					DebugEx.debugOut("Error close game stote.");
					return false;
				}
				return false;
			}
		}
		catch (Exception e)
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch (RecordStoreException e1)
			{
				e1.printStackTrace();
				DebugEx.debugOut("Error close game param stote.");
				return false;
			}
			e.printStackTrace();
			DebugEx.debugOut("Error loading game param.");
			return false;
		}
	}
	
	/**
	 * Recreates the score store with STORE_SIZE + 1 one-byte zero records, so record 1 reads as a
	 * count of 0 and records 2 to 8 exist for setRecord to overwrite.
	 */
	public boolean createPlayerScoreStore(int storeSize)
	{
		RecordStore rs = null;
		try
		{	
			rs = RecordStore.openRecordStore("GameScoreStore", true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore("GameScoreStore");
			rs = RecordStore.openRecordStore("GameScoreStore", true);
			DebugEx.debugOut("Create new Score Store");
			byte[] curData = new byte[1];
			curData[0] = 0;
			// one record for the entry count plus one per entry
			for(int i = 0; i < STORE_SIZE + 1; i++)
			{
				rs.addRecord(curData, 0, curData.length);
			}
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch (RecordStoreException e1)
			{
				e1.printStackTrace();
				DebugEx.debugOut("Error close game param stote.");
				return false;
			}
			e.printStackTrace();
			DebugEx.debugOut("Error saving param game.");
			return false;
		}
	}
	
	/**
	 * Writes the in-memory table: record 1 gets scoreSize as one byte, and record i + 2 gets entry
	 * i as score, name and mode through a DataOutputStream. A store with too few records is
	 * rebuilt first.
	 */
	public boolean savePlayerScore()
	{
		RecordStore rs = null;
		try
		{
			DebugEx.debugOut("Save Players Score");
			rs = RecordStore.openRecordStore("GameScoreStore", true);
			
			if(rs.getNumRecords() < STORE_SIZE + 1)
			{
				rs.closeRecordStore();
				DebugEx.debugOut("No Store created.");
				if(!createPlayerScoreStore(STORE_SIZE))
				{
					return false;
				}
				rs = RecordStore.openRecordStore("GameScoreStore", true);
			}
			
			if(rs != null)
			{
				DebugEx.debugOut("Save. scoreSize=" + scoreSize);
				// With no entries nothing is written, and the store keeps its earlier contents.
				if(scoreSize > 0)
				{
					DebugEx.debugOut("Saving All Players Score");
					byte[] curData = new byte[1];
					curData[0] = (byte)scoreSize;
					
					rs.setRecord(1, curData, 0, curData.length);
					
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        DataOutputStream dos = new DataOutputStream(baos);
					for(int i = 0; i < scoreSize; i++)
					{
				        // The buffer is reset so that each record holds only its own entry.
				        baos.reset();
				        dos.writeInt(playerScore[i]);
				        dos.writeUTF(playerName[i]);
				        dos.writeInt(playerGameMode[i]);
				        curData = baos.toByteArray();
				        rs.setRecord(i + 2, curData, 0, curData.length);
					}
				}
				rs.closeRecordStore();
				return true;
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch (RecordStoreException e1)
			{
				e1.printStackTrace();
				DebugEx.debugOut("Error close game param stote.");
				return false;
			}
			e.printStackTrace();
			DebugEx.debugOut("Error saving param game.");
			return false;
		}
	}
	
	/**
	 * Fills the score arrays from the store and derives minPlayerScore; a store with fewer than
	 * STORE_SIZE + 1 records is first rebuilt blank.
	 */
	public boolean loadPlayerScoreStore()
	{
		RecordStore rs = null;
		try
		{
			DebugEx.debugOut("Opening Save Game Score.");
			rs = RecordStore.openRecordStore("GameScoreStore", true);
			
			int num = rs.getNumRecords();
			DebugEx.debugOut("Load. Rec in store=" + num);
			
			byte[] inData = null;
			
			if(num < STORE_SIZE + 1)
			{
				rs.closeRecordStore();
				DebugEx.debugOut("No Store created.");
				if(!createPlayerScoreStore(STORE_SIZE))
				{
					return false;
				}
				rs = RecordStore.openRecordStore("GameScoreStore", true);
			}
			
			if(rs != null)
			{
				int curDataPos = 0;
				
				DebugEx.debugOut("Loading Game Player Store");
				
				inData = rs.getRecord(1);
				if(inData.length < 1)
				{
					DebugEx.debugOut("Error receve saved data.");
					throw new Exception();
				}
				// The count is read as a signed byte; 0 leaves the arrays and minPlayerScore
				// unchanged.
				scoreSize = inData[curDataPos++];
				DebugEx.debugOut("          scoreSize=" + scoreSize);
				if(scoreSize > 0)
				{
					// Starts above the scores the table is meant to hold so the loop finds the
					// lowest entry; e.g. a full table ending at 150 gives 150.
					minPlayerScore = 2000000;
					for(int i = 0; i < scoreSize; i++)
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(i + 2));
						DataInputStream dis = new DataInputStream(bais);
						playerScore[i] = dis.readInt();
						playerName[i] = dis.readUTF();
						playerGameMode[i] = dis.readInt();
						if(minPlayerScore > playerScore[i])
						{
							minPlayerScore = playerScore[i];
						}
					}
					// A table with free slots takes any score above 1, so the threshold drops back
					// to 1.
					if(scoreSize < STORE_SIZE)
					{
						minPlayerScore = 1;
					}
				}

				rs.closeRecordStore();
				return true;
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch (RecordStoreException e1)
			{
				e1.printStackTrace();
				DebugEx.debugOut("Error close game param stote.");
				return false;
			}
			e.printStackTrace();
			DebugEx.debugOut("Error loading game param.");
			return false;
		}
	}

	/**
	 * Reports success whatever the inner call returns; it only changes the in-memory table, and
	 * savePlayerScore is what writes it to the store.
	 */
	public boolean addNewPlayerScore(String name)
	{
		addNewPlayerScore(curPlayerScore, name, gameMode);
		return true;
	}
	
	/**
	 * Inserts into the descending table at the first slot holding a lower score, shifting later
	 * entries down one and dropping the last when the table is full; returns false when no slot is
	 * lower.
	 */
	public boolean addNewPlayerScore(int newPlayerScore, String newPlayerName, int newPlayerGameMode)
	{
		for(int i = 0; i < STORE_SIZE; i++)
		{
			// E.g. scores 500, 300, 100 with scoreSize 3 and a new 200: i is 2, 100 moves to slot
			// 3, 200 goes into slot 2, and scoreSize becomes 4. Unused slots hold 0, so a score of
			// 0 or less never gets in.
			if(playerScore[i] < newPlayerScore)
			{
				System.arraycopy(playerScore, i, playerScore, i + 1, STORE_SIZE - i - 1);
				System.arraycopy(playerName, i, playerName, i + 1, STORE_SIZE - i - 1);
				System.arraycopy(playerGameMode, i, playerGameMode, i + 1, STORE_SIZE - i - 1);
				playerScore[i] = newPlayerScore;
				playerName[i] = newPlayerName;
				playerGameMode[i] = newPlayerGameMode;
				// A hit in an unused slot sets the count to that slot plus one; a hit inside the
				// filled part adds one unless the table was already full.
				if(i >= scoreSize)
				{
					scoreSize = i + 1;
				}
				else
				{
					if(scoreSize < STORE_SIZE)
					{
						scoreSize++;
					}
				}
				// The threshold follows the same rule as in loadPlayerScoreStore: the lowest entry
				// when the table is full, 1 otherwise.
				minPlayerScore = playerScore[scoreSize - 1];
				if(scoreSize < STORE_SIZE)
				{
					minPlayerScore = 1;
				}
				return true;
			}
		}
		return false;
	}
}
