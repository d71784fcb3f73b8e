/*
 * Stand-in for the Nokia UI API of Nokia phones (com.nokia.mid.ui), which no
 * package registry serves: only the members this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws images turned or mirrored, through MIDP 2 drawRegion.
 */
public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = Sprite.TRANS_MIRROR;

    public static final int ROTATE_180 = Sprite.TRANS_ROT180;

    private final Graphics graphics;

    DirectGraphics( Graphics graphics )
    {
        this.graphics = graphics;
    }

    public void drawImage( Image img, int x, int y, int anchor, int manipulation )
    {
        graphics.drawRegion( img, 0, 0, img.getWidth(), img.getHeight(), manipulation, x, y, anchor );
    }
}
