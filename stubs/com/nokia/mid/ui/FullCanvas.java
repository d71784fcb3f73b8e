/*
 * Stand-in for the Nokia UI API of Nokia phones (com.nokia.mid.ui), which no
 * package registry serves: only the members this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole screen and hands the soft keys to keyPressed.
 */
public abstract class FullCanvas extends Canvas
{
    /** Key code of the left soft key on a full-screen canvas. */
    public static final int KEY_SOFTKEY1 = -6;

    /** Key code of the right soft key on a full-screen canvas. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas()
    {
        setFullScreenMode( true );
    }
}
