/*
 * Holds a mutable integer rectangle as its corner (x, y) plus a width and height, and derives its
 * centre, far corner and inscribed radius from them. intersection() clips two rectangles into a
 * result the caller supplies. intersectRound() tests the inscribed circles built from getCenter()
 * and getRadius().
 */
package ru.dralero.utils;

public class Rect
{
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect()
    {
    }

    public Rect(int x, int y, int width, int height)
    {
        setRect(x, y, width, height);
    }

    public Rect(Rect rect)
    {
        setRect(rect);
    }

    public void setRect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setRect(Rect rect)
    {
        setRect(rect.x, rect.y, rect.width, rect.height);
    }

    public boolean isEmpty()
    {
        // Zero or negative width or height counts as empty.
        return ((width <= 0) || (height <= 0));
    }

    public void move(int dx, int dy)
    {
        x += dx;
        y += dy;
    }

    public PointXY getCenter()
    {
        // Integer division: a 5-wide rectangle at x 0 centres on 2.
        return (new PointXY(x + width / 2, y + height / 2));
    }

    // The lower-right corner
    public PointXY getLower()
    {
        return (new PointXY(x + width, y + height));
    }

    // Radius of the circle inscribed in the rectangle
    public int getRadius()
    {
        return (Math.min(width, height) / 2);
    }

    // Writes the overlap of the two rectangles into result, when they overlap
    public boolean intersection(Rect rect, Rect result)
    {
        int left = Math.max(x, rect.x);
        int top = Math.max(y, rect.y);
        int right = Math.min(x + width, rect.x + rect.width);
        int bottom = Math.min(y + height, rect.y + rect.height);

        // Far edges are exclusive, so rectangles that only share an edge give right == left and no
        // overlap, and result is then left untouched.
        if ((right <= left) || (bottom <= top))
        {
            return (false);
        }
        result.setRect(left, top, right - left, bottom - top);
        return (true);
    }

    // Whether the circles inscribed in the two rectangles overlap
    public boolean intersectRound(Rect rect)
    {
        PointXY center = getCenter();
        PointXY otherCenter = rect.getCenter();
        // Widened to long so that the squares below cannot overflow int.
        long dx = center.x - otherCenter.x;
        long dy = center.y - otherCenter.y;
        long radii = getRadius() + rect.getRadius();

        // Strict: circles that only touch, such as radii 5 + 5 with centres 10 apart, do not
        // count.
        return ((dx * dx + dy * dy) < (radii * radii));
    }
}
