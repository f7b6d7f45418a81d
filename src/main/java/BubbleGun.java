/*
 * Aims, draws and reloads the player's bubble gun. A sight vector of fixed length, in the same
 * fixed-point units as Bubble, turns around the gun centre, and the upcoming bubbles from the
 * field's shared lists are shown beside it. loadGunImages must run before createGun, which links
 * the gun to MainGame and its bubble lists. moveSightLeft and moveSightRight only store a pending
 * direction; drawGun or drawGunEx commit it after restoring the old area from the back buffer.
 * fire hands out a copy of the current bubble and advances the queue, and drawGunReload then
 * slides the next bubble into place over several calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.dralero.utils.MathEx;
import ru.dralero.utils.PointXY;
import ru.dralero.utils.Rect;

public class BubbleGun
{
	
	/**
	 * Sight length in fixed point: 270000 / FR_PRECISION is 27 pixels from the gun centre.
	 */
	public final static long GUN_LEN = 270000L;

	private int gunWidth = 0;
	private int gunHeight = 0;
	private int gunCenterX = 0;
	private int gunCenterY = 0;

	/**
	 * Committed sight direction in fixed point, the one currently on screen; newSightX and
	 * newSightY hold the pending direction until drawGun or drawGunEx copy it over. Starting at
	 * (0, GUN_LEN) points straight up.
	 */
	public int sightX = 0;
	public int sightY = (int)GUN_LEN;
	public int newSightX = 0;
	public int newSightY = (int)GUN_LEN;
	private int sight1Width = 0;
	private int sight1Height = 0;
	private int sight1Width2 = 0;
	private int sight1Height2 = 0;
	private int sight2Width = 0;
	private int sight2Height = 0;
	private int sight2Width2 = 0;
	private int sight2Height2 = 0;
	private int pinWidth = 0;
	private int pinHeight = 0;
	private int pinWidth2 = 0;
	private int pinHeight2 = 0;

	/**
	 * Indices into phizBubbles in firing order, read as a ring that wraps to 0 after
	 * randBubblesCount.
	 */
	private int randBubblesCount = 0;
	private int randBubbles[];
	public int curRandBubble = 0;
	/**
	 * Number of upcoming bubbles drawn left of the gun; createGun limits it to at most 3.
	 */
	private int showNextRandBubble = 3;

	private int phizBubblesCount = 0;
	private Bubble phizBubbles[];

	private Image sightImage1;
	private Image sightImage2;
	private Image firingPin;
	private Graphics gameCanvas;
	private MainGame mainGame;
	private BubbleField bubbleField;

	private int gunGameX = 0;
	private int gunGameY = 0;
	public Rect displayRect;
	
	/**
	 * Set by fire and drawGunReload so that the next drawGun or drawGunEx restores the queue strip
	 * once.
	 */
	private boolean redrawFire = false;
	private Rect redrawFireRect;
	
	private Bubble tracerSmallBubble;
	private Bubble tracerBigBubble;
	/**
	 * Area the tracer moves in and that drawGunEx wipes; copied from MainGame.bigFieldRect, with
	 * its top later moved by setFirstRowBotY.
	 */
	private Rect maxTracerRect;
	private Rect tempRect;

	
	/**
	 * Loads the three sight images and caches their sizes and half sizes, then builds the two
	 * tracer bubbles and the work rectangles. Any exception yields false. createGun uses
	 * maxTracerRect created here, so this must succeed first.
	 */
	public boolean loadGunImages(String filename1, String filename2, String filename3)
	{
		try
		{
			sightImage1 = Image.createImage(filename1);
			sight1Width = sightImage1.getWidth();
			sight1Height = sightImage1.getHeight();
			sight1Width2 = sight1Width / 2;
			sight1Height2 = sight1Height / 2;

			sightImage2 = Image.createImage(filename2);
			sight2Width = sightImage2.getWidth();
			sight2Height = sightImage2.getHeight();
			sight2Width2 = sight2Width / 2;
			sight2Height2 = sight2Height / 2;

			firingPin = Image.createImage(filename3);
			pinWidth = firingPin.getWidth();
			pinHeight = firingPin.getHeight();
			pinWidth2 = pinWidth / 2;
			pinHeight2 = pinHeight / 2;

			tracerBigBubble = new Bubble();
			tracerBigBubble.loadBubble("/images/SightImage_1Big.png", 90, 0, 0, 0, 0);

			tracerSmallBubble = new Bubble();
			tracerSmallBubble.loadBubble("/images/SightImage_2Big.png", 91, 0, 0, 0, 0);

			maxTracerRect = new Rect();
			tempRect = new Rect();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Links the gun to the game's canvas and the field's bubble lists, then sizes it from
	 * displayRect. Fails when there are no bubbles or the rectangle is empty, but fields set
	 * before the failing check stay assigned.
	 */
	public boolean createGun(MainGame theGame, Rect displayRect, int showNextRandomBubbles)
	{
		if ((theGame != null) && (displayRect != null))
		{
			mainGame = theGame;
			gameCanvas = mainGame.gameCanvas;
			bubbleField = mainGame.bubbleField;
			randBubblesCount = bubbleField.randBubblesCount;
			randBubbles = bubbleField.randBubbles;
			curRandBubble = 0;

			phizBubblesCount = bubbleField.phizBubblesCount;
			phizBubbles = bubbleField.phizBubbles;
			if ((phizBubblesCount <= 0) || (randBubblesCount <= 0))
			{
				return false;
			}

			this.displayRect = displayRect;
			gunWidth = displayRect.width;
			gunHeight = displayRect.height;
			if ((gunWidth <= 0) || (gunHeight <= 0))
			{
				return false;
			}

			gunCenterX = gunWidth / 2;
			gunCenterY = gunHeight / 2;

			gunGameX = displayRect.x;
			gunGameY = displayRect.y;
			
			// Values of 4 or more become 3. Zero or negative hides the queue and leaves
			// redrawFireRect unset, which is why drawGun and drawGunEx also test
			// showNextRandBubble before using it.
			if (showNextRandomBubbles < 4)
			{
				showNextRandBubble = showNextRandomBubbles;
			}
			else
			{
				showNextRandBubble = 3;
			}

			if (showNextRandBubble > 0)
			{
				redrawFireRect = new Rect(gunGameX, gunGameY, gunGameX + 2 + (phizBubbles[0].rect.width + 1) * showNextRandBubble, gunHeight);
			}
			
			maxTracerRect.setRect(theGame.bigFieldRect);

		}
		else
		{
			return false;
		}

		return true;
	}

	
	

	/**
	 * Draws the current bubble centred on the gun by moving the shared prototype in phizBubbles,
	 * so afterwards its rect holds that screen position. Indices outside 0..99 are skipped as
	 * empty slots.
	 */
	public boolean redrawAllGun()
	{
		Bubble cBubble;
		int bubbleIndex = randBubbles[curRandBubble]; 
		if ((bubbleIndex >= 0) && (bubbleIndex < 100))
		{
			cBubble = phizBubbles[bubbleIndex];
			cBubble.setCenterX(gunGameX + gunCenterX);
			cBubble.setCenterY(gunGameY + gunCenterY);
			cBubble.drawBubble(gameCanvas);
		}

		// Draw the queue of upcoming bubbles to the left of the gun.
		if (showNextRandBubble > 0)
		{
			int nextRandBubble = curRandBubble + 1;
			// The nearest upcoming bubble goes to the rightmost slot, ii = showNextRandBubble - 1,
			// and later ones move left. With width 10 and three slots they sit at x + 24, x + 13
			// and x + 2.
			for (int ii = showNextRandBubble - 1; ii >= 0; ii--)
			{
				if (nextRandBubble >= randBubblesCount)
					nextRandBubble = 0;
				bubbleIndex = randBubbles[nextRandBubble];
				if ((bubbleIndex >= 0) && (bubbleIndex < 100))
				{
					cBubble = phizBubbles[bubbleIndex];
					cBubble.setX(gunGameX + 2 + (cBubble.rect.width + 1) * ii);
					cBubble.setCenterY(gunGameY + gunCenterY);
					cBubble.drawBubble(gameCanvas);
				}
				nextRandBubble++;
			}
		}

		return true;
	}

	public int getGunCenterX()
	{
		return gunGameX + gunCenterX;
	}
	public int getGunCenterY()
	{
		return gunGameY + gunCenterY;
	}

	/**
	 * Moves the sight tip left by stepX pixels and recomputes its height so the vector keeps
	 * length GUN_LEN: from (0, 270000), a step of 1 gives x = -10000 and y about 269815. It works
	 * from the committed sightX, so several calls before a draw do not add up. It returns false
	 * and changes nothing when the height would drop below 45000 (4.5 pixels).
	 */
	public boolean moveSightLeft(int stepX)
	{
		long newX = sightX - (stepX * Bubble.FR_PRECISION);
		long newY = MathEx.sqrt_fast(GUN_LEN * GUN_LEN - newX * newX);
		// Keep the sight from dropping too close to horizontal.
		if (newY < 45000L)
		{
			return false;
		}
		
		newSightX = (int)newX;
		newSightY = (int)newY;
		
		return true;
	}

	/**
	 * Mirror of moveSightLeft that steps the tip to the right.
	 */
	public boolean moveSightRight(int stepX)
	{
		long newX = sightX + (stepX * Bubble.FR_PRECISION);
		long newY = MathEx.sqrt_fast(GUN_LEN * GUN_LEN - newX * newX);
		// Keep the sight from dropping too close to horizontal.
		if (newY < 45000L)
		{
			return false;
		}
		
		newSightX = (int)newX;
		newSightY = (int)newY;

		return true;
	}
	

	

	/**
	 * Moves the top of the tracer area to firstRowBotY and keeps its bottom edge fixed: y 20 and
	 * height 200 with firstRowBotY 50 become y 50 and height 170.
	 */
	public void setFirstRowBotY(int firstRowBotY)
	{
		int bot = maxTracerRect.y + maxTracerRect.height;
		maxTracerRect.y = firstRowBotY;
		maxTracerRect.height = bot - firstRowBotY;
	}

	/**
	 * State of the reload slide: the ring slot being animated, whether its start x still has to be
	 * chosen, and its x offset from gunGameX.
	 */
	private int curMovingBubble = 0;
	private boolean curMovingBubbleInit = true;
	private int curMovingBubbleX = 0;
	/**
	 * Does anything only while curMovingBubble equals curRandBubble, which holds at start and
	 * after each fire. Each call erases the bubble at its old spot, moves it 5 pixels right and
	 * draws it. It starts off the left edge when no queue is shown, otherwise in the last queue
	 * slot.
	 */
	public boolean drawGunReload(Graphics g2d)
	{
		boolean ret = false;
		
		if (curMovingBubble == curRandBubble)
		{
			Bubble cBubble = phizBubbles[randBubbles[curMovingBubble]];
			Rect bubbleRect = cBubble.rect;
			if (curMovingBubbleInit)
			{
				curMovingBubbleX = -bubbleRect.width;
				if (showNextRandBubble > 0)
				{
					curMovingBubbleX = 2 + (bubbleRect.width + 1) * (showNextRandBubble - 1);
				}
				curMovingBubbleInit = false;
			}

			cBubble.setCenterY(gunGameY + gunCenterY);
			cBubble.setX(gunGameX + curMovingBubbleX);
			mainGame.redrawBackImageInRect(g2d, bubbleRect);
			curMovingBubbleX += 5;
			cBubble.setX(gunGameX + curMovingBubbleX);
			cBubble.drawBubble(g2d);

			// Finishes once the bubble's centre passes the gun centre. With start 24, width 10 and
			// gunCenterX 40, the offset goes 29, 34, 39, and the third call ends it. The gun is
			// then redrawn, the strip is restored up to 6 pixels past the bubble, and
			// curMovingBubble moves on so later calls do nothing until the next fire.
			if (gunGameX + curMovingBubbleX + bubbleRect.width / 2 > gunGameX + gunCenterX)
			{
				redrawAllGun();
				tempRect.setRect(displayRect);
				tempRect.width = (gunGameX + gunCenterX + (bubbleRect.width / 2) + 6) - tempRect.x;
				mainGame.redrawBackBufferRect(g2d, tempRect);
				redrawFire = true;
				curMovingBubble++;
				if (curMovingBubble >= randBubblesCount)
					curMovingBubble = 0;
				curMovingBubbleInit = true;
				ret = true;
			}
			
			
		}
		
		
		return ret;
	}


	/**
	 * Returns null without advancing if the current slot holds no valid bubble. Otherwise it steps
	 * the ring and points curMovingBubble at the new current slot to start the reload slide. It
	 * returns a copy centred on the gun, so moving the shot leaves the shared prototype alone.
	 */
	public Bubble fire()
	{
		int bubbleIndex = randBubbles[curRandBubble];
		if ((bubbleIndex < 0) || (bubbleIndex >= 100))
		{
			return null;
		}
		curRandBubble++;
		if (curRandBubble >= randBubblesCount)
			curRandBubble = 0;
		curMovingBubble = curRandBubble;

		
		Bubble bb = new Bubble(phizBubbles[bubbleIndex]);
		bb.setCenterX(gunGameX + gunCenterX);
		bb.setCenterY(gunGameY + gunCenterY);
		mainGame.redrawBackImageInRect(bb.rect);
		
		redrawFire = true;
		
		return bb;
	}

	/**
	 * Restores from the back buffer the four rectangles the sight images cover at the committed
	 * direction, at the same positions drawGun uses.
	 */
	public boolean eraseGun(Graphics gameCanvas)
	{
		tempRect.setRect(
			gunGameX + gunCenterX + (sightX / Bubble.FR_PRECISION - sight1Width2),
			gunGameY + gunCenterY - (sightY / Bubble.FR_PRECISION + sight1Height2),
			sight1Width,
			sight1Height);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		tempRect.setRect(
			gunGameX + gunCenterX + (2 * sightX / 3 / Bubble.FR_PRECISION - sight2Width2),
			gunGameY + gunCenterY - (2 * sightY / 3 / Bubble.FR_PRECISION + sight2Height2),
			sight2Width,
			sight2Height);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		tempRect.setRect(
			gunGameX + gunCenterX + (2 * sightX / 5 / Bubble.FR_PRECISION - sight2Width2),
			gunGameY + gunCenterY - (2 * sightY / 5 / Bubble.FR_PRECISION + sight2Height2),
			sight2Width,
			sight2Height);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		tempRect.setRect(
			gunGameX + gunCenterX - (1 * sightX / 3 / Bubble.FR_PRECISION + pinWidth2),
			gunGameY + gunCenterY + (1 * sightY / 3 / Bubble.FR_PRECISION - pinHeight2),
			pinWidth,
			pinHeight);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		return true;
	}
	
	/**
	 * With onlyIfChanged set and no pending move, it stops after the queue-strip restore.
	 * Otherwise it wipes the images at the old direction, commits the pending one and redraws:
	 * sight1 at the tip, sight2 at 2/3 and 2/5 of the way, and the pin 1/3 behind the centre.
	 * Straight up these image centres sit 27, 18 and 10 pixels above and 9 below. Screen y grows
	 * downward, hence minus sightY.
	 */
	public boolean drawGun(Graphics gameCanvas, boolean onlyIfChanged)
	{
		if ((redrawFire) && (showNextRandBubble > 0))
		{
			mainGame.redrawBackBufferRect(gameCanvas, redrawFireRect);
			redrawFire = false;
		}

		if ((sightX == newSightX) && (sightY == newSightY) && onlyIfChanged)
		{
			return true;
		}

		tempRect.setRect(
			gunGameX + gunCenterX + (sightX / Bubble.FR_PRECISION - sight1Width2),
			gunGameY + gunCenterY - (sightY / Bubble.FR_PRECISION + sight1Height2),
			sight1Width,
			sight1Height);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		tempRect.setRect(
			gunGameX + gunCenterX + (2 * sightX / 3 / Bubble.FR_PRECISION - sight2Width2),
			gunGameY + gunCenterY - (2 * sightY / 3 / Bubble.FR_PRECISION + sight2Height2),
			sight2Width,
			sight2Height);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		tempRect.setRect(
			gunGameX + gunCenterX + (2 * sightX / 5 / Bubble.FR_PRECISION - sight2Width2),
			gunGameY + gunCenterY - (2 * sightY / 5 / Bubble.FR_PRECISION + sight2Height2),
			sight2Width,
			sight2Height);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		tempRect.setRect(
			gunGameX + gunCenterX - (1 * sightX / 3 / Bubble.FR_PRECISION + pinWidth2),
			gunGameY + gunCenterY + (1 * sightY / 3 / Bubble.FR_PRECISION - pinHeight2),
			pinWidth,
			pinHeight);
		mainGame.redrawBackBufferRect(gameCanvas, tempRect);

		
		
		sightX = newSightX;
		sightY = newSightY;

		gameCanvas.drawImage(
			sightImage1,
			gunGameX + gunCenterX + (sightX / Bubble.FR_PRECISION - sight1Width2),
			gunGameY + gunCenterY - (sightY / Bubble.FR_PRECISION + sight1Height2),
			0);

		gameCanvas.drawImage(
			sightImage2,
			gunGameX + gunCenterX + (2 * sightX / 3 / Bubble.FR_PRECISION - sight2Width2),
			gunGameY + gunCenterY - (2 * sightY / 3 / Bubble.FR_PRECISION + sight2Height2),
			0);

		gameCanvas.drawImage(
			sightImage2,
			gunGameX + gunCenterX + (2 * sightX / 5 / Bubble.FR_PRECISION - sight2Width2),
			gunGameY + gunCenterY - (2 * sightY / 5 / Bubble.FR_PRECISION + sight2Height2),
			0);

		gameCanvas.drawImage(
			 firingPin,
			gunGameX + gunCenterX - (1 * sightX / 3 / Bubble.FR_PRECISION + pinWidth2),
			gunGameY + gunCenterY + (1 * sightY / 3 / Bubble.FR_PRECISION - pinHeight2),
			0);

		return true;
	}
	
	/**
	 * Wipes the whole tracer area that drawGunEx paints the trail into.
	 */
	public boolean eraseGunEx(Graphics gameCanvas)
	{
		mainGame.redrawBackBufferRect(gameCanvas, maxTracerRect);

		return true;
	}

	/**
	 * Variant that draws the pin and a dotted tracer instead of the sight images, wiping the whole
	 * tracer area rather than the old image spots.
	 */
	public boolean drawGunEx(Graphics gameCanvas, boolean onlyIfChanged, boolean tracer)
	{
		if ((redrawFire) && (showNextRandBubble > 0))
		{
			mainGame.redrawBackBufferRect(gameCanvas, redrawFireRect);
			redrawFire = false;
		}

		if ((sightX == newSightX) && (sightY == newSightY) && onlyIfChanged)
		{
			return true;
		}

		sightX = newSightX;
		sightY = newSightY;

		mainGame.redrawBackBufferRect(gameCanvas, maxTracerRect);

		gameCanvas.drawImage(
			firingPin,
			gunGameX + gunCenterX - (1 * sightX / 3 / Bubble.FR_PRECISION + pinWidth2),
			gunGameY + gunCenterY + (1 * sightY / 3 / Bubble.FR_PRECISION - pinHeight2),
			0);
		
		// Launch a small tracer bubble from the gun along the sight direction.
		tracerSmallBubble.setCenterX(gunGameX + gunCenterX);
		tracerSmallBubble.setCenterY(gunGameY + gunCenterY);
		// Each tracer step is a quarter of the sight vector; straight up that is 67500, or 6.75
		// pixels. bubbleHitUpWall is cleared because move only ever sets it.
		tracerSmallBubble.setDxFR(sightX / 4);
		tracerSmallBubble.setDyFR(-sightY / 4);
		tracerSmallBubble.bubbleHitUpWall = false;

		if (tracer)
		{
			// The tracer bounces off the side walls of maxTracerRect and stops at the top wall or
			// after 100 steps. When the field reports that it would stick, the big marker is drawn
			// at its centre and the trail ends there without a dot at that spot.
			for (int ii = 0; (!tracerSmallBubble.bubbleHitUpWall) && (ii < 100); ii++)
			{
				tracerSmallBubble.move(maxTracerRect);
				
				// Mark the point where the shot would stick.
				if (bubbleField.testBubbleStick(tracerSmallBubble, false))
				{
					PointXY bbPos = tracerSmallBubble.rect.getCenter();
					tracerBigBubble.setCenterX(bbPos.x);
					tracerBigBubble.setCenterY(bbPos.y);
					tracerBigBubble.drawBubble(gameCanvas);
					break;
				}

				tracerSmallBubble.drawBubble(gameCanvas);
			}
		}
		else
		{
			// Without tracer, each dot is drawn before the move, starting at the gun centre, and
			// the field is never consulted.
			for (int ii = 0; (!tracerSmallBubble.bubbleHitUpWall) && (ii < 100); ii++)
			{
				tracerSmallBubble.drawBubble(gameCanvas);
				tracerSmallBubble.move(maxTracerRect);
			}
		}

		return true;	
	}
	



}
