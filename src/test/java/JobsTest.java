/*
 * End-to-end tests that start the game in the headless emulator, press the host's key codes
 * through the MidletHost helpers and then check the game's fields, the screen on show and the
 * shared record store. Each test calls start() itself, and the helpers wait on the display or on
 * game fields, so the asserts run only after keys are handled or states are reached. Board colours
 * are read back by painting the game into an off-screen image with pixel, which lets a test
 * compare a cell with its mirror across the 8-column board.
 */
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** One test for each thing the game does for the player, through the MIDlet in the host. */
public class JobsTest extends MidletHost
{
    @Test
    public void startScreenRollsItsMenuAndPicksTheMiddleItem() throws Exception
    {
        start();
        Menu menu = midlet.startScreen.menu;
        assertNotNull( midlet.startScreen.background );
        // The start screen's menu keeps this order, and index 0, New Game, is the item in the
        // middle when the screen first shows.
        assertEquals( "[New Game, About, Top 5, Instruction, Exit, Funland]", menu.items.toString() );
        assertEquals( 0, menu.getSelected() );
        // DOWN steps back with wrap-around: from index 0 it lands on index 5, Funland, and three
        // UPs then step forward through 0 and 1 to index 2, Top 5.
        press( DOWN );
        assertEquals( "Funland", menu.getItem( menu.getSelected() ) );
        press( UP, UP, UP );
        assertEquals( "Top 5", menu.getItem( menu.getSelected() ) );
        // The key code comes from the canvas for the FIRE game action, so this checks that firing
        // picks the middle item just as # does in pick.
        press( midlet.startScreen.getCanvas().getKeyCode( Canvas.FIRE ) );
        waitFor( "Top 5", () -> current() == midlet.game.getCanvas() && "showScore".equals( midlet.game.state ) );
    }

    @Test
    public void newGameShowsTheMirroredBoardAndCountsFoundDifferences() throws Exception
    {
        start();
        pick( "New Game" );
        waitForBoard( 0 );
        int[] card = midlet.game.cards[0];
        int[] plain = plainCell();
        // A cell with no difference paints the same as its mirror in column 7 - c, while a
        // difference cell paints differently, so column 1 pairs with column 6.
        assertEquals( pixel( plain[0], plain[1] ), pixel( 7 - plain[0], plain[1] ) );
        assertNotEquals( pixel( card[0], card[1] ), pixel( 7 - card[0], card[1] ) );
        // waitForBoard already saw the clock drop below its start, and this checks it keeps going
        // down.
        int time = midlet.game.timeLeft;
        waitFor( "the clock", () -> midlet.game.timeLeft < time );

        // From the starting cursor, one LEFT and one UP leave it at column 7, row 7.
        press( LEFT, UP );
        assertEquals( 7, midlet.game.cursorColumn );
        assertEquals( 7, midlet.game.cursorRow );
        // Finding one of the five differences drops pairsLeft from 5 to 4, sets the card's third
        // field to 1 and costs no life.
        moveTo( card[0], card[1] );
        press( POUND );
        assertEquals( 4, midlet.game.pairsLeft );
        assertEquals( 1, card[2] );
        assertEquals( 3, midlet.game.livesLeft );
    }

    @Test
    public void fiveDifferencesLeadToTheNextLevelAndTheThirdToTheWin() throws Exception
    {
        start();
        pick( "New Game" );
        int used = 0;
        int[] colours = new int[3];
        for (int level = 0; level < 3; level++)
        {
            waitForBoard( level );
            int[] plain = plainCell();
            colours[level] = pixel( plain[0], plain[1] );
            // findAll picks every card, which ends the level, and the time left is read at once so
            // that 1200, the clock's start, minus it is the time that level used.
            findAll();
            used += 1200 - midlet.game.timeLeft;
        }
        waitForState( "win" );
        // Each level shows a different board, so the same plain cell paints in a new colour.
        assertNotEquals( colours[0], colours[1] );
        assertNotEquals( colours[1], colours[2] );
        // The score is the sum of the times used, with a delta of 6 for clock ticks between each
        // read and the end of its level.
        assertEquals( used, midlet.game.score, 6 );
    }

    @Test
    public void aWrongPickWithNoLifeLeftOrTheTimeRunningOutLoses() throws Exception
    {
        start();
        pick( "New Game" );
        waitForBoard( 0 );
        int[] cell = plainCell();
        moveTo( cell[0], cell[1] );
        // Three wrong picks on a plain cell still leave the game running; the fourth loses.
        press( POUND, POUND, POUND );
        assertEquals( "normal", midlet.game.state );
        press( POUND );
        waitForState( "lose" );
        // Once lost, the clock stays still: two reads 300 ms apart must match.
        Thread.sleep( 1000 );
        int time = midlet.game.timeLeft;
        Thread.sleep( 300 );
        assertEquals( time, midlet.game.timeLeft );

        press( RIGHT_SOFT );
        waitFor( "menu", () -> current() == midlet.startScreen.getCanvas() );
        // After a loss the menu offers Top 5 again and no Continue.
        assertTrue( midlet.startScreen.menu.items.contains( "Top 5" ) );
        assertFalse( midlet.startScreen.menu.items.contains( "Continue" ) );

        pick( "New Game" );
        waitForBoard( 0 );
        // Setting the clock to 1 makes it run out on the next tick, which loses the game as well.
        midlet.game.timeLeft = 1;
        waitForState( "lose" );

        press( RIGHT_SOFT );
        waitFor( "menu", () -> current() == midlet.startScreen.getCanvas() );
        // Typing today's date as yyMMdd followed by 2 on the start screen starts level index 1,
        // skipping the first board.
        type( new SimpleDateFormat( "yyMMdd" ).format( new Date() ) + "2" );
        waitForBoard( 1 );
    }

    @Test
    public void pauseShowsContinueAndContinueReturnsToTheGameAsItStood() throws Exception
    {
        start();
        pick( "New Game" );
        waitForBoard( 0 );
        // The right soft key pauses the game: the menu shows with Continue in the middle, Top 5 is
        // taken out and the clock stops.
        press( RIGHT_SOFT );
        waitFor( "menu", () -> current() == midlet.startScreen.getCanvas() );
        Menu menu = midlet.startScreen.menu;
        assertEquals( "Continue", menu.getItem( menu.getSelected() ) );
        assertFalse( menu.items.contains( "Top 5" ) );
        int time = midlet.game.timeLeft;
        Thread.sleep( 300 );
        assertEquals( time, midlet.game.timeLeft );

        // # picks Continue, which goes back to the same game in state normal with its clock
        // running again.
        press( POUND );
        waitFor( "the game", () -> current() == midlet.game.getCanvas() );
        assertEquals( "normal", midlet.game.state );
        waitFor( "the clock", () -> midlet.game.timeLeft < time );

        // pauseApp from the host also sets the pause state, and Continue from the menu brings it
        // back to normal.
        midlet.pauseApp();
        assertEquals( "pause", midlet.game.state );
        press( RIGHT_SOFT );
        pick( "Continue" );
        waitForState( "normal" );
    }

    @Test
    public void aWinThatMakesTheTop5AsksForTheNameAndSavesIt() throws Exception
    {
        start();
        pick( "New Game" );
        // Each start gets an empty in-memory record store, so the first win always qualifies and
        // asks for a name.
        winFrom( 0 );
        waitForState( "enterName" );
        press( UP, POUND, DOWN, POUND, UP, UP, LEFT, RIGHT_SOFT );
        assertEquals( "BC", midlet.game.nameEntry.getName() );

        // The left soft key saves the name with the game's score and moves on to the score list.
        press( LEFT_SOFT );
        assertEquals( "showScore", midlet.game.state );
        Vector entries = MatchingMIDlet.recordStore.getEntries();
        assertEquals( 1, entries.size() );
        assertEquals( "BC", ((ScoreEntry) entries.elementAt( 0 )).getName() );
        assertEquals( midlet.game.score, ((ScoreEntry) entries.elementAt( 0 )).getScore() );
    }

    @Test
    public void top5ShowsTheBestTimesFirstFromTheRecordStore() throws Exception
    {
        start();
        MatchingMIDlet.recordStore.addScore( 700, "SLOW" );
        MatchingMIDlet.recordStore.addScore( 300, "FAST" );
        pick( "Top 5" );
        // Top 5 lists the lowest time first, so 300 comes before 700 whatever the order they were
        // added in.
        waitFor( "Top 5", () -> current() == midlet.game.getCanvas() && midlet.scores != null );
        assertEquals( "FAST", ((ScoreEntry) midlet.scores.elementAt( 0 )).getName() );
        assertEquals( "SLOW", ((ScoreEntry) midlet.scores.elementAt( 1 )).getName() );
        // A fresh store opened under the name huntrms sees both entries, so the game's store
        // writes there.
        assertEquals( 2, new ScoreStore( "huntrms" ).getEntries().size() );
    }

    @Test
    public void aboutInstructionAndFunlandShowTheirFormsAndBackReturnsToNewGame() throws Exception
    {
        start();
        for (String item : new String[] { "About", "Instruction", "Funland" })
        {
            pick( item );
            waitFor( item, () -> current() instanceof Form );
            Form form = (Form) current();
            assertEquals( item, form.getTitle() );
            if (item.equals( "Funland" ))
                assertNotNull( ((ImageItem) form.get( 0 )).getImage() );
            // Back from each form returns to the start screen with the selection reset to New
            // Game.
            midlet.commandAction( midlet.backCommand, form );
            waitFor( "menu", () -> current() == midlet.startScreen.getCanvas() );
            assertEquals( 0, midlet.startScreen.menu.getSelected() );
        }
    }

    @Test
    public void exitStopsTheGameThreadAndDestroysTheMidlet() throws Exception
    {
        start();
        pick( "New Game" );
        waitForBoard( 0 );
        press( RIGHT_SOFT );
        pick( "Exit" );
        waitFor( "the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet );
        // Forcing the state back to normal shows the game thread has stopped: the clock does not
        // move in 300 ms.
        midlet.game.state = "normal";
        int time = midlet.game.timeLeft;
        Thread.sleep( 300 );
        assertEquals( time, midlet.game.timeLeft );
        // Clearing the field stops quit in the @After method from quitting a MIDlet that is
        // already destroyed.
        midlet = null;
    }

    @Test
    public void theLevelCodeStartsLevel3WithNoScoreAndALaterNewGameAsksForTheName() throws Exception
    {
        start();
        type( new SimpleDateFormat( "yyMMdd" ).format( new Date() ) + "3" );
        waitForBoard( 2 );
        // Winning from a level started by code goes from win straight to showScore without asking
        // for a name.
        findAll();
        waitForState( "win" );
        waitForState( "showScore" );

        press( RIGHT_SOFT );
        // A new game started later from the menu scores again, so winning all three levels asks
        // for the name.
        pick( "New Game" );
        winFrom( 0 );
        waitForState( "enterName" );
    }

    @Test
    public void canvasFactoryPicksNokiaCanvasWhereFullCanvasExistsElseEventCanvas() throws Exception
    {
        start();
        assertTrue( CanvasFactory.create() instanceof NokiaCanvas );
        URL classes = CanvasFactory.class.getProtectionDomain().getCodeSource().getLocation();
        // The loader refuses any com.nokia class, hands other packaged names to its parent and
        // defines default-package game classes itself from the same code location, so
        // CanvasFactory and the canvases it touches are fresh copies that cannot see FullCanvas.
        ClassLoader withoutNokia = new URLClassLoader( new URL[] { classes }, getClass().getClassLoader() )
        {
            protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException
            {
                if (name.startsWith( "com.nokia." ))
                    throw new ClassNotFoundException( name );
                if (name.indexOf( '.' ) >= 0)
                    return super.loadClass( name, resolve );
                // Taking the per-name lock and checking findLoadedClass first keeps one class from
                // being defined twice, which the JVM rejects with a LinkageError.
                synchronized (getClassLoadingLock( name ))
                {
                    Class<?> loaded = findLoadedClass( name );
                    return loaded != null ? loaded : findClass( name );
                }
            }
        };
        Object canvas = withoutNokia.loadClass( "CanvasFactory" ).getMethod( "create" ).invoke( null );
        assertEquals( "EventCanvas", canvas.getClass().getName() );
    }

    /** The colour at the middle of a board cell, as the game paints it now. */
    private int pixel( int column, int row )
    {
        Image image = Image.createImage( 128, 128 );
        midlet.game.paint( image.getGraphics() );
        int[] rgb = new int[1];
        // Each cell is 16 pixels square, so the middle of column 3, row 2 is at (56, 40) in the
        // 128 by 128 image.
        image.getRGB( rgb, 0, 1, column * 16 + 8, row * 16 + 8, 1, 1 );
        return rgb[0];
    }
}
