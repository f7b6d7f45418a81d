import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.dralero.utils.PointXY;
import ru.dralero.utils.Rect;

/**
 * Holds position and velocity in fixed point scaled by FR_PRECISION, while rect keeps the
 * whole-pixel position and the image size used for drawing and collisions.
 */
public class Bubble
{
	/**
	 * One pixel equals 10000 units, so a dxFR of 15000 moves 1.5 pixels per move() call.
	 */
	public final static int FR_PRECISION = 10000;


	private int dxFR = FR_PRECISION;							// Move distance.
	private int dyFR = FR_PRECISION;							// Move distance.

	private int xFR = 0;											// position (fixed point)
	private int yFR = 0;									

	public int phizBubbleIndex;
	public Image img;											// Bubble Image
	public Rect rect;

	public boolean bubbleHitUpWall = false;
	public boolean bubbleHitBotWall = false;


	public Bubble()
	{
	}

	/**
	 * The copy gets its own Rect object, so moving it leaves the source bubble's rect untouched;
	 * the image is shared.
	 */
	public Bubble(Bubble bb)
	{
		dxFR = bb.dxFR;										
		dyFR = bb.dyFR;
		xFR = bb.xFR;
		yFR = bb.yFR;
		rect = new Rect(bb.rect);
		img = bb.img;									
		phizBubbleIndex = bb.phizBubbleIndex;
	}

	// Load bubble image from a resource file.
	public boolean loadBubble(String sFileName, int phizBubbleIndex, int xx, int yy, int dx, int dy)
	{
		// Initialize position and motion direction.
		rect = new Rect();

		// setX/setY write into rect, so rect must be created before these calls.
		setX(xx);
		setY(yy);
		// dx and dy are already fixed point, unlike xx and yy, which are pixels.
		dxFR = dx;											// Motion increment.
		dyFR = dy;

		this.phizBubbleIndex = phizBubbleIndex;
		
		try
		{
			img = Image.createImage(sFileName);		// Load the bubble image resource.
			rect.width = img.getWidth();	// Width & Height
			rect.height = img.getHeight();
		}
		catch (IOException e)
		{
			System.out.println(sFileName);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void move(Rect canvasRect)
	{
		// Move bubble by modifying its position.
		xFR += dxFR;										
		yFR += dyFR;
		
		// if on hit left wall
		int minXFR = canvasRect.x * FR_PRECISION;
		// A wall hit clamps the position onto the wall and reverses only that axis's velocity.
		if (xFR < minXFR)
		{
			dxFR *= -1;									// travel the other direction
			xFR = minXFR;
		} // if on hit right side
		else if (xFR > (canvasRect.x + canvasRect.width - rect.width) * FR_PRECISION)
		{
			dxFR *= -1;									// travel the other direction
			xFR = (canvasRect.x + canvasRect.width - rect.width) * FR_PRECISION;
		}
		// if on hit top wall
		int minYFR = canvasRect.y * FR_PRECISION;
		if (yFR < minYFR)
		{
			dyFR *= -1;									// travel the other direction
			yFR = minYFR;
			// The wall flags are set here and never cleared by this class; callers reset them
			// before reuse.
			bubbleHitUpWall = true;
		} // if on hit bottom
		else if (yFR > (canvasRect.y + canvasRect.height - rect.height) * FR_PRECISION)
		{
			dyFR *= -1;									// travel the other direction
			yFR = (canvasRect.y + canvasRect.height - rect.height) * FR_PRECISION;
			bubbleHitBotWall = true;
		}

		// Integer division truncates, so xFR 25999 gives rect.x 2.
		rect.x = xFR / FR_PRECISION;
		rect.y = yFR / FR_PRECISION;
	}

	public int getDxFR()
	{
		return dxFR;
	}

	public int getDyFR()
	{
		return dyFR;
	}

	public int getDx()
	{
		return dxFR / FR_PRECISION;
	}

	public int getDy()
	{
		return dyFR / FR_PRECISION;
	}

	public void setDxFR(int dx)
	{
		dxFR = dx;
	}

	public void setDyFR(int dy)
	{
		dyFR = dy;
	}

	public int getXFR()
	{
		return xFR;
	}

	public int getYFR()
	{
		return yFR;
	}

	public int getX()
	{
		return xFR / FR_PRECISION;
	}

	public int getY()
	{
		return yFR / FR_PRECISION;
	}

	
	public void setX(int xx)
	{
		xFR = xx * FR_PRECISION;
		rect.x = xx;
	}
	public void setY(int yy)
	{
		yFR = yy * FR_PRECISION;
		rect.y = yy;
	}
	public void setXY(PointXY xy)
	{
		xFR = xy.x * FR_PRECISION;
		rect.x = xy.x;
		yFR = xy.y * FR_PRECISION;
		rect.y = xy.y;
	}
	public void setCenterX(int xx)
	{
		// Half the width is rounded down: width 15 with centre 100 gives rect.x 93, and any
		// sub-pixel part of xFR is dropped.
		rect.x = xx - (rect.width / 2);
		xFR = rect.x * FR_PRECISION;
	}
	public void setCenterY(int yy)
	{
		rect.y = yy - (rect.height / 2);
		yFR = rect.y * FR_PRECISION;
	}

	public boolean collisionDetect(Bubble bubble)
	{
		return rect.intersectRound(bubble.rect);
	}

	public void drawBubble(Graphics g2d)
	{
		g2d.drawImage(img, rect.x, rect.y, 0);		// Draw the buble.
	}

	public String toString()
	{
		return getClass().getName() + "[" + //
			"x1=" + rect.x + //
			",y1=" + rect.y + //
			",dx=" + dxFR + //
			",dy=" + dyFR + //
			",width=" + rect.width + //
			",height=" + rect.height + //
			"]";
	}
}
