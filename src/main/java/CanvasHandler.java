/*
 * Implemented by code that draws a canvas and reacts to its key, pointer and visibility events.
 */
import javax.microedition.lcdui.Graphics;

/** 
 * Receives the drawing and input events of a canvas.
 */
public interface CanvasHandler
{
	public abstract void paint( Graphics g );
	public abstract void keyPressed( int keyCode );
	public abstract void keyReleased( int keyCode );
	public abstract void keyRepeated( int keyCode );
	public abstract void pointerPressed( int x, int y );
	public abstract void pointerReleased( int x, int y );
	public abstract void pointerDragged( int x, int y );
    public abstract void showNotify(); 
    public abstract void hideNotify(); 
	/**
	 * NokiaCanvas calls these when a soft key is pressed, and never passes those key codes to
	 * keyPressed.
	 */
	public abstract void leftSoftKey();
	public abstract void rightSoftKey();
}
