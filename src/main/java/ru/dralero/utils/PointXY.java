/*
 * A mutable integer point; z stays 0 unless the three-argument constructor sets it.
 */
package ru.dralero.utils;

public class PointXY
{
    public int x = 0;
    public int y = 0;
    public int z = 0;

    public PointXY(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public PointXY(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
