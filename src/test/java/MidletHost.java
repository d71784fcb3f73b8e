import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts MatchingMIDlet the way the host does and drives it with the host's key codes.
 */
abstract class MidletHost
{
    /**
     * The host's key codes: arrows and soft keys are negative, and # is its character code 35.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, POUND = 35, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MatchingMIDlet midlet;

    final void start() throws Exception
    {
        // The system class loader lets the MIDlet be cast to the test's own MatchingMIDlet class;
        // the 128 by 128 screen matches the board the tests paint.
        Headless.main( new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "128", "128", "MatchingMIDlet" } );
        midlet = (MatchingMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor( "start screen", () -> current() == midlet.startScreen.getCanvas() );
    }

    @After
    public final void quit()
    {
        // Null when start failed or the test has already destroyed the MIDlet.
        if (midlet != null)
            midlet.quit();
    }

    final Displayable current()
    {
        return Display.getDisplay( midlet ).getCurrent();
    }

    static void waitFor( String what, BooleanSupplier condition ) throws InterruptedException
    {
        // A condition that never holds fails after 15 seconds, polling every 20 milliseconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail( "timed out waiting for " + what );
            Thread.sleep( 20 );
        }
    }

    final void waitForState( String state ) throws InterruptedException
    {
        waitFor( "state " + state, () -> state.equals( midlet.game.state ) );
    }

    /** Hands the keys to the screen on show, as the host does, and waits until they are handled
     * (or the MIDlet is gone). */
    final void press( int... keys ) throws InterruptedException
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
        for (int key : keys)
            display.keyPressed( key );
        CountDownLatch handled = new CountDownLatch( 1 );
        // A serial call runs only after the keys before it are handled.
        Display.getDisplay( midlet ).callSerially( handled::countDown );
        // Once the MIDlet is gone, the serial call may never run, so that also ends the wait.
        waitFor( "the keys handled", () -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet );
    }

    /** Rolls the start screen's menu until the item is in the middle, then picks it with #. */
    final void pick( String item ) throws InterruptedException
    {
        waitFor( "start screen", () -> current() == midlet.startScreen.getCanvas() );
        Menu menu = midlet.startScreen.menu;
        // Bounded by the item count, so a missing item ends the loop and # picks whatever is
        // selected.
        for (int i = 0; i < menu.getItemCount() && !menu.getItem( menu.getSelected() ).equals( item ); i++)
            press( DOWN );
        press( POUND );
    }

    /** Waits for the board of the level, then for its clock to run. */
    final void waitForBoard( int level ) throws InterruptedException
    {
        // A time below 1200 shows the clock has ticked, so the level is running.
        waitFor( "board of level " + level, () -> midlet.game.level == level && "normal".equals( midlet.game.state )
                && midlet.game.timeLeft < 1200 );
    }

    final void moveTo( int column, int row ) throws InterruptedException
    {
        // Moves only right and down, relying on the cursor wrapping; a cell outside the board
        // never ends the loop.
        while (midlet.game.cursorColumn != column)
            press( RIGHT );
        while (midlet.game.cursorRow != row)
            press( DOWN );
    }

    final void findAll() throws InterruptedException
    {
        int[][] cards = midlet.game.cards;
        for (int i = 0; i < cards.length; i++)
        {
            moveTo( cards[i][0], cards[i][1] );
            press( POUND );
        }
    }

    /** Plays from the board of the given level to the win banner. */
    final void winFrom( int level ) throws InterruptedException
    {
        for (int i = level; i < 3; i++)
        {
            waitForBoard( i );
            findAll();
        }
        waitForState( "win" );
    }

    /** A cell of the board's right half that holds no difference. */
    final int[] plainCell()
    {
        // Columns 4 to 7 are the right half of the eight columns.
        for (int row = 1; row < midlet.game.rows; row++)
            for (int column = 4; column < midlet.game.columns; column++)
            {
                boolean difference = false;
                for (int[] card : midlet.game.cards)
                    difference |= card[0] == column && card[1] == row;
                if (!difference)
                    return new int[] { column, row };
            }
        // Every cell searched holds a difference.
        throw new IllegalStateException();
    }

    /** Types digits on the start screen. */
    final void type( String digits ) throws InterruptedException
    {
        for (int i = 0; i < digits.length(); i++)
            press( digits.charAt( i ) );
    }
}
