/*
 * Returns a NokiaCanvas when FullCanvas can be loaded, otherwise an EventCanvas; any reflection
 * exception selects the fallback.
 */
import javax.microedition.lcdui.Canvas;

public class CanvasFactory 
{
    public final static Canvas create()
    {
        try 
        {
			Class.forName( "com.nokia.mid.ui.FullCanvas" );
			return (Canvas) Class.forName( "NokiaCanvas" ).newInstance();
		} 
        catch (Exception e) 
        {
			return new EventCanvas();
        }
    }
}
