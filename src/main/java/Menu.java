/*
 * Draws a wrapping, five-row text menu centred on the current selection and moves that selection
 * up or down, wrapping at both ends. paint picks the item two places before the selection and the
 * items after it, drawing the selection in black between arrow marks and the rest in red. moveUp
 * and moveDown also set scrollOffset and scrollStep, which run steps toward zero with a repaint
 * every 20 ms.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu implements Runnable
{       
    Vector items = new Vector();
    int selected = 0;
    Canvas canvas;
    /**
     * x, y, width and height bound the menu box, and rows sit height / 3 apart.
     */
    int x, y, width, height, scrollOffset, scrollStep; 
    
	public Menu( Canvas canvas, int x, int y, int width, int height )
	{
	    this.canvas = canvas;
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
	    scrollOffset = 0;
	}
    
    public final void addItem( String item )
    {
        items.addElement( item );
    }
    
    public final void insertItem( String item, int index )
    {
    	items.insertElementAt( item, index );
    }
    
    public final void removeItem( int index )
    {
    	items.removeElementAt( index );
    }

    public final String getItem( int index )
    {
		return (String) items.elementAt( index );
	}
    
    public final int getSelected()
    {
        return selected;
    }
    
    public final int getItemCount()
    {
    	return items.size();
    }
    
    public final void moveUp()
    {
        // Wraps to the last item, so with 6 items a selection of 0 becomes 5; on an empty list it
        // becomes -1.
        if (selected > 0)
            selected--;
        else
            selected = items.size() -1;
        
        // With height 45 this is 15, so run takes 15 steps of 20 ms each.
        scrollOffset = height / 3;
        scrollStep = -1;
        
        canvas.repaint();
    }
    
    public final void moveDown()
    {
        if (selected < items.size() -1)
            selected++;
        else
            selected = 0;
        
        scrollOffset = height / 3 * -1;
        scrollStep = 1;
        
        canvas.repaint();
    }
    
    public final void setSelected( int index )
    {
        selected = index;
    }

    public final void paint( Graphics g )
    {
        Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        
        String shown[] = { "", "", "", "", "" };
        int index = selected -2;
        
        if (items.size() == 0)
            return;

        // Adds the size until the start index is non-negative: 6 items with selection 0 give -2
        // and then 4, and a single item takes two passes.
        while (index < 0)
        {
        	index = items.size() + index;
        }
        
        // Indexes wrap, so short lists repeat: 3 items with selection 0 show 1, 2, 0, 1, 2.
        for (int i = 0; i < 5; i++)
        {
        	shown[i] = ( String ) items.elementAt( index );
        	index++;

        	if (index >= items.size())
        		index = 0;
        }
        
        // The first and last rows are drawn above and below this box, so only the part of them
        // inside it shows.
        g.setClip( x, y, width+1, height+1 );
        g.setFont( font );

        g.setColor( 0xFF0000 );
        g.drawString( shown[0], x + width/2, y - height/3, Graphics.TOP | Graphics.HCENTER );
        
        g.setColor( 0xFF0000 );
        g.drawString( shown[1], x + width/2, y, Graphics.TOP | Graphics.HCENTER );

        g.setColor( 0x000000 );
        g.drawString( "<", x + 10, y + height/3, Graphics.TOP | Graphics.HCENTER );
        g.drawString( ">", x + width - 10, y + height/3, Graphics.TOP | Graphics.HCENTER );
        g.drawString( shown[2], x + width/2, y + height/3, Graphics.TOP | Graphics.HCENTER );
        
        g.setColor( 0xFF0000 );
        g.drawString( shown[3], x + width/2, y + height/3*2, Graphics.TOP | Graphics.HCENTER );
        
        g.setColor( 0xFF0000 );
        g.drawString( shown[4], x + width/2, y + height + 1, Graphics.TOP | Graphics.HCENTER );
        
        // Restores a full-canvas clip for any drawing done after the menu.
        g.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
    }

	public final void run() 
	{
		while ( scrollOffset != 0 )
		{
			try 
			{
				scrollOffset += scrollStep;
				
				canvas.repaint();
				
				Thread.sleep( 20 );
				
			} 
			catch ( InterruptedException e ) 
			{
			}
		}
	}
}
