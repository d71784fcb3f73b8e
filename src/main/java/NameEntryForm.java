/*
 * Edits a player name of one to MAX_LETTERS uppercase letters on a canvas, keeping a cursor index
 * into a buffer that starts as "A". The scroll methods cycle the letter under the cursor,
 * moveLeft, moveRight and select shift the cursor, select can also lengthen the name, and the
 * right soft key deletes a letter. Each edit asks the canvas to repaint, and paint then draws the
 * name centred with the cursor letter highlighted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 
 * Lets the player enter a name for the Top 5, one letter at a time.
 */
public class NameEntryForm
{
    public static final int MAX_LETTERS = 6;
    
    Canvas canvas;
    StringBuffer name = new StringBuffer( "A" );
    int cursor = 0;
    
    public NameEntryForm( Canvas canvas )
    {
        this.canvas = canvas;
    }
    
    public final String getName()
    {
        return name.toString();
    }
    
    public final void scrollUp()
    {
        changeLetter( 1 );
    }
    
    public final void scrollDown()
    {
        changeLetter( -1 );
    }
    
    private final void changeLetter( int step )
    {
        // Adding 26 keeps the sum non-negative before the modulo, so the letter wraps: 'A' with
        // step -1 gives (0 - 1 + 26) % 26 = 25, which is 'Z', and 'Z' with step 1 gives 0, which
        // is 'A'.
        int letter = (name.charAt( cursor ) - 'A' + step + 26) % 26;
        name.setCharAt( cursor, (char) ('A' + letter) );
        canvas.repaint();
    }
    
    public final void moveLeft()
    {
        if (cursor > 0)
            cursor--;
        
        canvas.repaint();
    }
    
    public final void moveRight()
    {
        if (cursor < name.length() -1)
            cursor++;
        
        canvas.repaint();
    }
    
    /** Confirms the letter at the cursor and goes on to the next one. */
    public final void select()
    {
        // A new 'A' is appended only when the cursor is on the last letter and the name is below
        // six letters, and moveRight then steps onto it. At six letters the cursor stays where it
        // is.
        if (cursor == name.length() -1 && name.length() < MAX_LETTERS)
            name.append( 'A' );
        
        moveRight();
    }
    
    /** Deletes the letter at the cursor. */
    public final void handleRightSoftKey()
    {
        name.deleteCharAt( cursor );
        
        // The name is never left empty, so charAt(cursor) stays valid. Deleting the last letter
        // pulls the cursor back onto the new last letter.
        if (name.length() == 0)
            name.append( 'A' );
        
        if (cursor >= name.length())
            cursor = name.length() -1;
        
        canvas.repaint();
    }
    
    public final void paint( Graphics g )
    {
        Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        int width = canvas.getWidth();
        int y = canvas.getHeight() / 2 - font.getHeight();
        
        g.setFont( font );
        g.setColor( 0x000000 );
        g.drawString( "Enter your name", width / 2, y - font.getHeight(), Graphics.TOP | Graphics.HCENTER );
        
        // Sets the start so the whole name is centred. Each letter then advances x by its own
        // width.
        int x = (width - font.stringWidth( getName() )) / 2;
        for (int i = 0; i < name.length(); i++)
        {
            int letterWidth = font.charWidth( name.charAt( i ) );
            
            if (i == cursor)
            {
                g.setColor( 0xFF0000 );
                // The red box reaches one pixel past each side of the letter, and the letter on it
                // is drawn in white.
                g.fillRect( x - 1, y, letterWidth + 2, font.getHeight() );
                g.setColor( 0xFFFFFF );
            }
            else
                g.setColor( 0x000000 );
            
            g.drawChar( name.charAt( i ), x, y, Graphics.TOP | Graphics.LEFT );
            x += letterWidth;
        }
        
        g.setColor( 0x000000 );
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
        g.drawString( "Left key saves", width / 2, y + font.getHeight() * 2, Graphics.TOP | Graphics.HCENTER );
    }
}
