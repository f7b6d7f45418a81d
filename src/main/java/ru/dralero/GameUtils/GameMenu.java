/*
 * Manages a menu drawn over an off-screen back buffer the size of the display rect, plus a list of
 * loaded images and a list of MenuItem objects. createMenu must run first. Callers then load
 * images, add items, paint the background into the back buffer, and choose which item indices are
 * static, which are dynamic (focusable) and which serve the soft keys. keyPressed and keyReleased
 * only set flags. The next paint call sends one key to the focused dynamic item, fires soft-key
 * items and sends focus-change callbacks. It then blits the back buffer and draws every item, or
 * redraws only the flagged previous and current dynamic items. tempRect is shared scratch for
 * every clipped draw.
 */
package ru.dralero.GameUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.dralero.utils.DebugEx;
import ru.dralero.utils.PointXY;
import ru.dralero.utils.Rect;

public class GameMenu
{
    /**
     * Back buffer sized in createMenu; menuCanvas draws into it, and redrawBackImage copies it
     * back to the screen to erase items.
     */
    private Image menuImage;
    public Graphics menuCanvas;
    /**
     * Screen position and size of the menu; every clipped draw restores the clip to this rect when
     * it finishes.
     */
    private Rect displayRect;
    private Vector images;
    private Vector items;
    /**
     * Indices into items, not copies of items; setActiveStaticItems stores the caller's array
     * itself, so later changes to its entries are seen.
     */
    private int activeStaticItems[];
    private int activeStaticItemsLen = 0;
    private int activeDynamicItems[];
    private int activeDynamicItemsLen = 0;
    /**
     * Index into activeDynamicItems, not into items; -1, or any value outside
     * 0..activeDynamicItemsLen-1, means nothing has focus.
     */
    private int curActiveDynamicItem = -1;
    /**
     * Value curActiveDynamicItem had at the end of the last paint; a difference between the two
     * triggers the focus callbacks.
     */
    private int prevActiveDynamicItem = -1;
    /**
     * Starts true so the first paint blits the back buffer and draws every item.
     */
    boolean isForceFullRedraw = true;
    /**
     * These two flags are set only by the force methods and cleared only by resetMenu, so once set
     * they apply to every later partial paint.
     */
    boolean isForceRedrawCurActiveDynamicItem = false;
    boolean isForceRedrawPrevActiveDynamicItem = false;
    /**
     * Receives each intersection result, so its contents are only valid until the next clipped
     * draw or redrawBackImage call.
     */
    private Rect tempRect;
    /**
     * Key flags are set by keyPressed, consumed by paint and all cleared by keyReleased.
     */
    boolean keyPressed = false;
    boolean keyUp = false;
    boolean keyDown = false;
    boolean keyLeft = false;
    boolean keyRight = false;
    boolean keyFire = false;
    boolean keySoftLeft = false;
    boolean keySoftRight = false;
    /**
     * Soft-key item indices point into items directly, not into activeDynamicItems; -1 disables
     * the key and its drawing.
     */
    private int itemSoftKeyLeftIndex = -1;
    private int itemSoftKeyRightIndex = -1;

    /**
     * Returns false if creating the back buffer throws, for example when the rect has a zero or
     * negative size. Every other method relies on the objects created here.
     */
    public boolean createMenu(Rect rectNewDisplay)
    {
        try
        {
            if (rectNewDisplay == null)
            {
                // With no rect, the menu takes a 128x128 area at the origin.
                displayRect = new Rect(0, 0, 128, 128);
            }
            else
            {
                displayRect = rectNewDisplay;
            }

            menuImage  = Image.createImage(displayRect.width, displayRect.height);
            menuCanvas = menuImage.getGraphics();
            tempRect   = new Rect();
            images     = new Vector();
            items      = new Vector();
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
            return (false);
        }
        return (true);
    }

    /**
     * Clears images, items, focus, key flags and soft-key indices, and re-arms a full redraw. The
     * back buffer contents and displayRect are kept, so the menu can be rebuilt without another
     * createMenu call.
     */
    public void resetMenu()
    {
        DebugEx.debugOut(" 1 mem=" + Runtime.getRuntime().freeMemory());
        removeAllImages();
        isForceFullRedraw = true;
        isForceRedrawCurActiveDynamicItem = false;
        isForceRedrawPrevActiveDynamicItem = false;
        items.removeAllElements();
        System.gc();
        activeStaticItemsLen = 0;
        activeDynamicItemsLen = 0;
        curActiveDynamicItem = -1;
        prevActiveDynamicItem = -1;
        keyPressed = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        keySoftLeft = false;
        keySoftRight = false;
        itemSoftKeyLeftIndex = -1;
        itemSoftKeyRightIndex = -1;

        // Give the garbage collector some time to free memory (bounded wait)
        try
        {
            int j = 0;

            // Waits at most 200 × 20 ms = 4 s for free memory to reach 50000 bytes; an interrupt
            // ends the wait at once.
            while ((Runtime.getRuntime().freeMemory() < 50000L) && (j < 200))
            {
                Thread.sleep(20L);
                j++;
            }
        }
        catch (InterruptedException ex)
        {
        }

        DebugEx.debugOut(" 2 mem=" + Runtime.getRuntime().freeMemory());
    }

    /**
     * The image's index is its position in the vector, so the order of calls fixes the indices
     * that items and draw calls use. On IOException the name is printed, the vector is unchanged
     * and false is returned.
     */
    public boolean addNewImage(String nameImg)
    {
        try
        {
            Image  img = Image.createImage(nameImg);
            images.addElement(img);
        }
        catch (IOException exx)
        {
            System.out.println(nameImg);
            exx.printStackTrace();
            return (false);
        }
        return (true);
    }

    public void removeAllImages()
    {
        images.removeAllElements();
    }

    /**
     * Returns null for an index out of range; MenuItem relies on this to skip drawing an image and
     * to leave a rect's size unchanged.
     */
    public PointXY getImageSize(int imageIndex)
    {
        if ((imageIndex >= 0) && (imageIndex < images.size()))
        {
            Image image = (Image)images.elementAt(imageIndex);
            return (new PointXY(image.getWidth(), image.getHeight()));
        }
        else
        {
            return (null);
        }
    }

    public boolean addNewItem(MenuItem menuItem)
    {
        if (menuItem == null)
        {
            return (false);
        }
        else
        {
            items.addElement(menuItem);
            return (true);
        }
    }

    /**
     * Vector removal shifts later items down by one, so stored static, dynamic and soft-key
     * indices above indItem then name different items.
     */
    public boolean removeItem(int indItem)
    {
        if ((indItem >= 0) && (indItem < items.size()))
        {
            items.removeElementAt(indItem);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    public void removeAllItems()
    {
        items.removeAllElements();
    }

    /**
     * A null array returns false and keeps the previous selection. Entries are not range-checked
     * here, and each must be a valid index into items before drawing.
     */
    public boolean setActiveStaticItems(int[] activeStaticItemsIndexes)
    {
        if (activeStaticItemsIndexes == null)
        {
            return (false);
        }
        else
        {
            activeStaticItems = activeStaticItemsIndexes;
            activeStaticItemsLen = activeStaticItems.length;
            return (true);
        }
    }

    public boolean setActiveDynamicItems(int[] activeDynamicItemsIndexes)
    {
        if (activeDynamicItemsIndexes == null)
        {
            return (false);
        }
        else
        {
            activeDynamicItems = activeDynamicItemsIndexes;
            activeDynamicItemsLen = activeDynamicItems.length;
            return (true);
        }
    }

    /**
     * Applies new display parameters to the item now in the focused slot, then puts a different
     * items index into that slot. Setting prev to -1 makes the next paint call onSetFocus on the
     * new item without any onLossFocus. Example: slots {3,4} with focus on slot 1; item 4 gets the
     * parameters, slot 1 becomes indexOfItemInItemsVector. Nothing happens when no slot is
     * focused.
     */
    public void changeCurActiveDynamicItem(int indexOfItemInItemsVector, boolean showItemImage, boolean showItemText, int curItemTextColorIndex)
    {
        if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
        {
            ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).setItemParam(showItemImage, showItemText, curItemTextColorIndex);
            activeDynamicItems[curActiveDynamicItem] = indexOfItemInItemsVector;
            prevActiveDynamicItem = -1;
        }
    }

    /**
     * No range check; paint treats an out-of-range value as no focus.
     */
    public void setCurActiveDynamicItem(int indForActiveDynamicItems)
    {
        curActiveDynamicItem = indForActiveDynamicItems;
    }

    /**
     * Wraps to 0; with three slots, focus at 2 moves to 0. With no slots the result is 0, which
     * paint treats as no focus.
     */
    public void setNextActiveDynamicItem()
    {
        curActiveDynamicItem++;

        if (curActiveDynamicItem >= activeDynamicItemsLen)
        {
            curActiveDynamicItem = 0;
        }
    }

    /**
     * Wraps to the last slot; with three slots, focus at 0 moves to 2. With no slots it becomes
     * -1.
     */
    public void setPrevActiveDynamicItem()
    {
        curActiveDynamicItem--;

        if (curActiveDynamicItem < 0)
        {
            curActiveDynamicItem = activeDynamicItemsLen - 1;
        }
    }

    /**
     * A null rect fills the area given by displayRect; the colour is a 0xRRGGBB value for
     * Graphics.setColor.
     */
    public void fillBackBuf(Rect rectFill, int color)
    {
        menuCanvas.setColor(color);

        if (rectFill == null)
        {
            menuCanvas.fillRect(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
        }
        else
        {
            menuCanvas.fillRect(rectFill.x, rectFill.y, rectFill.width, rectFill.height);
        }
    }

    public boolean drawImageToBackBuf(int imageIndex, int destX, int destY)
    {
        if ((imageIndex >= 0) && (imageIndex < images.size()))
        {
            // Anchor 0 is treated by MIDP as top-left.
            menuCanvas.drawImage((Image)images.elementAt(imageIndex), destX, destY, 0);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * Repeats the image down one column from destY until it passes the back buffer height.
     * Example: 128-high buffer, 40-high image, destY 0 gives draws at 0, 40, 80 and 120.
     */
    public boolean drawImageToBackBufTile(int imageIndex, int destX, int destY)
    {
        if ((imageIndex >= 0) && (imageIndex < images.size()))
        {
            int hScr  = menuImage.getHeight();
            int hImg  = ((Image)images.elementAt(imageIndex)).getHeight();

            while (destY < hScr)
            {
                menuCanvas.drawImage((Image)images.elementAt(imageIndex), destX, destY, 0);
                destY += hImg;
            }

            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * Copies the part of the image at rectClip, trimmed to displayRect, so that its corner lands
     * on (destX, destY). Example: rectClip (10,20,30,15) sets the clip to (destX,destY,30,15) and
     * draws the image at (destX-10, destY-20). It returns false if the index is invalid or the
     * rects do not meet.
     */
    public boolean drawImageToBackBuf(int imageIndex, int destX, int destY, Rect rectClip)
    {
        if ((imageIndex >= 0) && (imageIndex < images.size()) && displayRect.intersection(rectClip, tempRect))
        {
            menuCanvas.setClip(destX, destY, tempRect.width, tempRect.height);
            menuCanvas.drawImage((Image)images.elementAt(imageIndex), destX - tempRect.x, destY - tempRect.y, 0);
            menuCanvas.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * Same source-region copy as the clipped drawImageToBackBuf, but onto the given Graphics
     * instead of the back buffer.
     */
    public boolean drawImagePart(Graphics gg, int imageIndex, int destX, int destY, Rect rectClip)
    {
        if ((imageIndex >= 0) && (imageIndex < images.size()) && displayRect.intersection(rectClip, tempRect))
        {
            gg.setClip(destX, destY, tempRect.width, tempRect.height);
            gg.drawImage((Image)images.elementAt(imageIndex), destX - tempRect.x, destY - tempRect.y, 0);
            gg.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * Unlike drawImagePart, the image is not shifted; the clip is the screen area rectImage ∩
     * displayRect, so only the part of the image inside rectImage shows. MenuItem uses this to
     * keep a centred image inside its rect.
     */
    public boolean drawImage(Graphics gg, int imageIndex, int destX, int destY, Rect rectImage)
    {
        if ((imageIndex >= 0) && (imageIndex < images.size()) && displayRect.intersection(rectImage, tempRect))
        {
            gg.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            gg.drawImage((Image)images.elementAt(imageIndex), destX, destY, 0);
            gg.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * Erases a screen area by blitting the whole back buffer at the display origin with the clip
     * narrowed to rectRedraw ∩ displayRect.
     */
    public boolean redrawBackImage(Graphics gg, Rect rectRedraw)
    {
        if (displayRect.intersection(rectRedraw, tempRect))
        {
            gg.setClip(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
            gg.drawImage(menuImage, displayRect.x, displayRect.y, 0);
            gg.setClip(displayRect.x, displayRect.y, displayRect.width, displayRect.height);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    public void forceFullRedraw()   {
         isForceFullRedraw = true;
    }
    public void forceRedrawCurActiveDynamicItem()   {
         isForceRedrawCurActiveDynamicItem = true;
    }
    public void forceRedrawPrevActiveDynamicItem()   {
         isForceRedrawPrevActiveDynamicItem = true;
    }

    /**
     * Soft-key items are range-checked and drawn after the static ones; static indices are not
     * checked.
     */
    public void drawStaticItems(Graphics gg)
    {
        for (int i = 0; i < activeStaticItemsLen; i++)
        {
            ((MenuItem)items.elementAt(activeStaticItems[i])).drawItem(gg);
        }

        if ((itemSoftKeyLeftIndex >= 0) && (itemSoftKeyLeftIndex < items.size()))
        {
            ((MenuItem)items.elementAt(itemSoftKeyLeftIndex)).drawItem(gg);
        }

        if ((itemSoftKeyRightIndex >= 0) && (itemSoftKeyRightIndex < items.size()))
        {
            ((MenuItem)items.elementAt(itemSoftKeyRightIndex)).drawItem(gg);
        }
    }

    public void eraseStaticItems(Graphics gg)
    {
        for (int i = 0; i < activeStaticItemsLen; i++)
        {
            ((MenuItem)items.elementAt(activeStaticItems[i])).eraseItem(gg);
        }

        if ((itemSoftKeyLeftIndex >= 0) && (itemSoftKeyLeftIndex < items.size()))
        {
            ((MenuItem)items.elementAt(itemSoftKeyLeftIndex)).eraseItem(gg);
        }

        if ((itemSoftKeyRightIndex >= 0) && (itemSoftKeyRightIndex < items.size()))
        {
            ((MenuItem)items.elementAt(itemSoftKeyRightIndex)).eraseItem(gg);
        }
    }

    public void drawDynamicItems(Graphics gg)
    {
        for (int i = 0; i < activeDynamicItemsLen; i++)
        {
            ((MenuItem)items.elementAt(activeDynamicItems[i])).drawItem(gg);
        }
    }

    public void eraseDynamicItems(Graphics gg)
    {
        for (int i = 0; i < activeDynamicItemsLen; i++)
        {
            ((MenuItem)items.elementAt(activeDynamicItems[i])).eraseItem(gg);
        }
    }

    /**
     * Returns null when no valid previous slot is recorded, for example right after
     * changeCurActiveDynamicItem.
     */
    public MenuItem getPrevActiveDynamicItem()
    {
        if ((prevActiveDynamicItem >= 0) && (prevActiveDynamicItem < activeDynamicItemsLen))
        {
            return ((MenuItem)items.elementAt(activeDynamicItems[prevActiveDynamicItem]));
        }
        else
        {
            return (null);
        }
    }

    public MenuItem getCurActiveDynamicItem()
    {
        if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
        {
            return ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem]));
        }
        else
        {
            return (null);
        }
    }

    /**
     * Call once per frame after key events; the order of key dispatch, focus callbacks, drawing
     * and then the prev update matters.
     */
    public void paint(Graphics gg)
    {
        if (keyPressed)
        {
            keyPressed = false;

            // Only one of left, right, up, down and fire is sent per paint, in that priority
            // order. keyPressed is cleared first, so any lower flag left set waits for the next
            // key press.
            if (keyLeft)
            {
                if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
                {
                    ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).onKeyLeft();
                }

                keyLeft = false;
            }
            else
            {
                if (keyRight)
                {
                    if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
                    {
                        ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).onKeyRight();
                    }

                    keyRight = false;
                }
                else
                {
                    if (keyUp)
                    {
                        if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
                        {
                            ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).onKeyUp();
                        }

                        keyUp = false;
                    }
                    else
                    {
                        if (keyDown)
                        {
                            if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
                            {
                                ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).onKeyDown();
                            }

                            keyDown = false;
                        }
                        else
                        {
                            if (keyFire)
                            {
                                if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
                                {
                                    ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).onKeyFire();
                                }

                                keyFire = false;
                            }
                        }
                    }
                }
            }

            // Soft keys call onKeyFire of their item, left before right. A soft flag is cleared
            // only when its item index is valid.
            if (keySoftLeft && (itemSoftKeyLeftIndex >= 0) && (itemSoftKeyLeftIndex < items.size()))
            {
                ((MenuItem)items.elementAt(itemSoftKeyLeftIndex)).onKeyFire();
                keySoftLeft = false;
            }
            else if (keySoftRight && (itemSoftKeyRightIndex >= 0) && (itemSoftKeyRightIndex < items.size()))
            {
                ((MenuItem)items.elementAt(itemSoftKeyRightIndex)).onKeyFire();
                keySoftRight = false;
            }
        }

        // The focus callbacks run before drawing, so any changes they make appear in this same
        // frame.
        if (curActiveDynamicItem != prevActiveDynamicItem)
        {
            if ((prevActiveDynamicItem >= 0) && (prevActiveDynamicItem < activeDynamicItemsLen))
            {
                ((MenuItem)items.elementAt(activeDynamicItems[prevActiveDynamicItem])).onLossFocus();
            }
            if ((curActiveDynamicItem >= 0) && (curActiveDynamicItem < activeDynamicItemsLen))
            {
                ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).onSetFocus();
            }
        }

        // A full redraw restores the whole background, then draws static items and soft-key items,
        // and finally the dynamic items on top.
        if (isForceFullRedraw)
        {
            gg.drawImage(menuImage, displayRect.x, displayRect.y, 0);
            drawStaticItems(gg);
            drawDynamicItems(gg);
            isForceFullRedraw = false;
        }
        else
        {
            // In a partial redraw only the items whose force flag is set are redrawn; each item's
            // drawItem erases its own rect first.
            if (isForceRedrawPrevActiveDynamicItem &&
                    (prevActiveDynamicItem >= 0) &&
                    (prevActiveDynamicItem < activeDynamicItemsLen))   {
                ((MenuItem)items.elementAt(activeDynamicItems[prevActiveDynamicItem])).drawItem(gg);
            }
            if (isForceRedrawCurActiveDynamicItem &&
                    (curActiveDynamicItem >= 0) &&
                    (curActiveDynamicItem < activeDynamicItemsLen))   {
                ((MenuItem)items.elementAt(activeDynamicItems[curActiveDynamicItem])).drawItem(gg);
            }
        }

        // prev follows cur only after drawing, so during this paint prev still names the item that
        // just lost focus and can be redrawn.
        if (curActiveDynamicItem != prevActiveDynamicItem)
        {
            prevActiveDynamicItem = curActiveDynamicItem;
        }
    }

    /**
     * Every press sets keyPressed, even for keys that set no other flag.
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        keyPressed = true;

        if (gameAction == 0)
        {
            // No game action: map raw key codes (numeric keys and soft keys)
            switch (keyCode)
            {
                // MIDP digit key codes equal their character codes, so '2' matches KEY_NUM2. Soft
                // keys are only reachable through this raw-code branch.
                case '2':
                    keyUp = true;
                    break;

                case '8':
                    keyDown = true;
                    break;

                case '4':
                    keyLeft = true;
                    break;

                case '6':
                    keyRight = true;
                    break;

                case '5':
                    keyFire = true;
                    break;

                case '1':
                case -6:
                    keySoftLeft = true;
                    break;

                case '3':
                case -7:
                    keySoftRight = true;
                    break;
            }
        }
        else
        {
            // When the device reports a game action, it alone decides the direction or fire, and
            // the raw code is ignored.
            switch (gameAction)
            {
                case Canvas.UP:
                    keyUp = true;
                    break;

                case Canvas.DOWN:
                    keyDown = true;
                    break;

                case Canvas.LEFT:
                    keyLeft = true;
                    break;

                case Canvas.RIGHT:
                    keyRight = true;
                    break;

                case Canvas.FIRE:
                    keyFire = true;
                    break;
            }
        }
    }

    /**
     * Any release clears every direction, fire and soft flag, so paint dispatches only a key that
     * is still held when it runs.
     */
    public void keyReleased(int keyCode, int gameAction)
    {
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        keySoftLeft = false;
        keySoftRight = false;
    }

    /**
     * An index into items; it is drawn and erased with the static items and fired by the left soft
     * key.
     */
    public void setItemIndexForSoftKeyLeft(int indItem)
    {
        itemSoftKeyLeftIndex = indItem;
    }

    public void setItemIndexForSoftKeyRight(int indItem)
    {
        itemSoftKeyRightIndex = indItem;
    }
}
