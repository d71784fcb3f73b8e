/*
 * A full-screen Nokia canvas that passes each paint, visibility, pointer and key event to a
 * CanvasHandler, and setListener must be called before the first event arrives. The two soft keys
 * are filtered: a press becomes a leftSoftKey or rightSoftKey call, and their repeats and releases
 * are dropped.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class NokiaCanvas extends FullCanvas 
                         implements ListenerHolder, MenuListener
{
    /**
     * Null until setListener runs, and every event method dereferences it.
     */
    protected CanvasHandler handler;
    
    protected final void paint( Graphics g )
    {
        handler.paint( g );
    }
    
    public final void setListener( CanvasHandler handler )
    {
        this.handler = handler;
    }
    
    public final void keyPressed( int keyCode )
    { 
        if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY2)
        	handleSoftKey( keyCode );
        else
        	handler.keyPressed( keyCode );
    }
    
    public final void keyRepeated( int keyCode )
    {
        if (keyCode != KEY_SOFTKEY1 && keyCode != KEY_SOFTKEY2)
        	handler.keyRepeated( keyCode );
    }
    
    public final void keyReleased( int keyCode )
    {
        if (keyCode != KEY_SOFTKEY1 && keyCode != KEY_SOFTKEY2)
        	handler.keyReleased( keyCode );
    }
    
    public final void hideNotify()
    {
        handler.hideNotify();
    }
    
    public final void showNotify()
    {
        handler.showNotify();
    }
    
    public final void pointerPressed( int x, int y )
    {
        handler.pointerPressed( x, y );
    }

    public final void pointerReleased( int x, int y )
    {
        handler.pointerReleased( x, y );
    }

    public final void pointerDragged( int x, int y )
    {
        handler.pointerDragged( x, y );
    }
    
    /**
     * SOFTKEY1 maps to the left soft key and SOFTKEY2 to the right, and keyPressed only calls this
     * with one of those two codes.
     */
    private final void handleSoftKey( int keyCode )
    {
        switch (keyCode)
        {
            case KEY_SOFTKEY2:
                handler.rightSoftKey();
                break;
            case KEY_SOFTKEY1:
            	handler.leftSoftKey();
                break;
        }
    }

	/**
	 * Menu selections are accepted but ignored.
	 */
	public final void onMenuItem( String item ) 
	{
	}
}
