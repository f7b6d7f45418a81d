/*
 * Represents one menu entry: an image index into its GameMenu's image list, a screen rect, and
 * optional text with a font, a colour array and an alignment. It draws through the menu in three
 * steps: restore the background under the rect, centre the image clipped to the rect, then draw
 * the text vertically centred. The key and focus handlers are empty; GameMenu.paint calls them on
 * the focused or soft-key item.
 */
package ru.dralero.GameUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.dralero.utils.PointXY;
import ru.dralero.utils.Rect;

public class MenuItem
{
    /**
     * -1 makes getImageSize return null, so no image is drawn.
     */
    protected int    itemImageIndex = -1;
    protected Rect   itemRect;
    protected String itemText;
    protected Font   itemTextFont;
    protected int  itemTextColorArr[];
    /**
     * Selects a colour from itemTextColorArr; an out-of-range value leaves the Graphics colour
     * unchanged.
     */
    protected int    curItemTextColorIndex = -1;
    protected GameMenu menu;
    protected boolean showItemImage = true;
    protected boolean showItemText = true;
    /**
     * 0 centres the text, a negative value aligns it left, a positive value aligns it right.
     */
    protected int     textAlign = 0;
    public  int     itemID = -1;

    /**
     * Leaves menu and itemRect null, so createItem must be called before drawItem or eraseItem.
     */
    public MenuItem()   {
    }

    public MenuItem( GameMenu gameMenu, int indImg, Rect rect, String text, Font textFont,
                     int itemTextColorArr[], int curItemTextColorIndex, boolean showItemImage, boolean showItemText, int textAlign   )  {
         this.createItem( gameMenu, indImg, rect, text, textFont, itemTextColorArr, curItemTextColorIndex, showItemImage, showItemText, textAlign  );
    }

    public MenuItem( GameMenu gameMenu, int indImg, Rect rect, String text, Font textFont,
                     int itemTextColorArr[], int curItemTextColorIndex, boolean showItemImage, boolean showItemText  )  {
         this.createItem( gameMenu, indImg, rect, text, textFont, itemTextColorArr, curItemTextColorIndex, showItemImage, showItemText  );
    }

    public void createItem( GameMenu gameMenu, int indImg, Rect rect, String text, Font textFont,
                            int itemTextColorArr[], int curItemTextColorIndex, boolean showItemImage, boolean showItemText, int textAlign  )  {
         // The nine-argument version resets textAlign to 0, so the alignment has to be assigned
         // after it.
         this.createItem( gameMenu, indImg, rect, text, textFont, itemTextColorArr, curItemTextColorIndex, showItemImage, showItemText  );
         this.textAlign = textAlign;
    }

    public void createItem( GameMenu gameMenu, int indImg, Rect rect, String text, Font textFont,
                            int itemTextColorArr[], int curItemTextColorIndex, boolean showItemImage, boolean showItemText  )  {
         PointXY sizePoint;

         // An empty rect takes the size of the item image
         if( rect != null && rect.isEmpty() )  {
            sizePoint = gameMenu.getImageSize( indImg );
            if( sizePoint != null )  {
                // The caller's Rect object is resized in place, and its x and y stay unchanged.
                rect.width = sizePoint.x;
                rect.height = sizePoint.y;
            }
         }
         menu = gameMenu;
         itemImageIndex = indImg;
         itemRect = rect;
         itemText = text;
         itemTextFont = textFont;
         this.itemTextColorArr = itemTextColorArr;
         this.curItemTextColorIndex = curItemTextColorIndex;
         this.showItemImage = showItemImage;
         this.showItemText = showItemText;
         this.textAlign = 0;
    }

    /**
     * Returns false when the rect lies outside the display.
     */
    public boolean eraseItem( Graphics gg )   {
         return( menu.redrawBackImage( gg, itemRect ) );
    }

    /**
     * Returns false without drawing text when the image falls entirely outside the display.
     */
    public boolean drawItem( Graphics gg )   {
         PointXY sizePoint;

         // Erasing first clears the previous image and text, so a shorter new text leaves no
         // leftovers.
         menu.redrawBackImage( gg, itemRect );
         sizePoint = menu.getImageSize( itemImageIndex );
         if( showItemImage &&
             sizePoint != null &&
             !menu.drawImage( gg,
                              itemImageIndex,
                              itemRect.x + itemRect.width/2 - sizePoint.x/2,
                              itemRect.y + itemRect.height/2 - sizePoint.y/2,
                              itemRect )
           )  {
            return( false );
         }
         if( showItemText &&
             itemText != null )  {
            // With no font given, the font already set on the Graphics is used.
            if( itemTextFont != null )  {
                gg.setFont( itemTextFont );
            }
            PointXY itemRectCent = itemRect.getCenter();
            if( itemTextColorArr != null && curItemTextColorIndex >= 0 && curItemTextColorIndex < itemTextColorArr.length )   {
                gg.setColor( itemTextColorArr[curItemTextColorIndex] );
            }
            if(textAlign == 0 )   {
               // The text's top is placed half a font height above the rect's centre, which
               // centres it vertically.
               gg.drawString( itemText, itemRectCent.x, itemRectCent.y - gg.getFont().getHeight()/2, Graphics.TOP | Graphics.HCENTER );
            }  else if( textAlign < 0 )   {
               gg.drawString( itemText, itemRect.x, itemRectCent.y - gg.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT );
            }  else {
               gg.drawString( itemText, itemRect.x + itemRect.width, itemRectCent.y - gg.getFont().getHeight()/2, Graphics.TOP | Graphics.RIGHT );
            }
         }
         return( true );
    }

    public void onKeyUp()   {   }
    public void onKeyDown()   {   }
    public void onKeyLeft()   {   }
    public void onKeyRight()   {   }
    public void onKeyFire()   {   }

    public void onLossFocus()   {   }
    public void onSetFocus()   {   }

    public void setTextAlign( int textAlign )   {
         this.textAlign = textAlign;
    }

    public void setItemText( String itemTextNew )   {
         itemText = itemTextNew;
    }

    public void setItemParam(boolean showItemImage, boolean showItemText, int curItemTextColorIndex)     {
         this.showItemImage = showItemImage;
         this.showItemText = showItemText;
         this.curItemTextColorIndex = curItemTextColorIndex;
    }
}
