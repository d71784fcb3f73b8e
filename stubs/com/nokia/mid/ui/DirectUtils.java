/*
 * Stand-in for the Nokia UI API of Nokia phones (com.nokia.mid.ui), which no
 * package registry serves: only the members this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics( Graphics g )
    {
        return new DirectGraphics( g );
    }
}
