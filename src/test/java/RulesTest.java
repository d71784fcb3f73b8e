/*
 * Checks the single rules that the end-to-end tests depend on: top-five score keeping and
 * qualifying, loading a shifted image, how picks on the board count, the date-and-level code and
 * the name entry's letters. The @Before method starts the MIDlet for every test, since the game,
 * its start screen and the static record store only exist once it runs.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules that the jobs rest on. */
public class RulesTest extends MidletHost
{
    @Before
    public void startMidlet() throws Exception
    {
        start();
    }

    @Test
    public void scoreStoreKeepsTheFiveBestTimesBestFirst()
    {
        // The store keeps the five lowest times in rising order: 600 is worse than all five and is
        // dropped, while 50 goes first and pushes out 500.
        ScoreStore store = new ScoreStore( "rules" );
        for (int score : new int[] { 500, 100, 400, 200, 300 })
            store.addScore( score, "T" + score );
        assertEquals( "[100, 200, 300, 400, 500]", scores( store ) );
        store.addScore( 600, "WORSE" );
        assertEquals( "[100, 200, 300, 400, 500]", scores( store ) );
        store.addScore( 50, "BEST" );
        assertEquals( "[50, 100, 200, 300, 400]", scores( store ) );
    }

    @Test
    public void aTimeQualifiesWhileTheTop5IsNotFullOrWhenItBeatsTheWorst()
    {
        midlet.game.score = 900;
        // With the store empty, any time qualifies, even 900.
        assertTrue( midlet.game.qualifiesForScore() );
        for (int score = 100; score <= 500; score += 100)
            MatchingMIDlet.recordStore.addScore( score, "T" );
        assertFalse( midlet.game.qualifiesForScore() );
        midlet.game.score = 450;
        // Once the store is full with 100 to 500, 900 no longer qualifies, but 450 beats the
        // worst, 500, and does.
        assertTrue( midlet.game.qualifiesForScore() );
    }

    @Test
    public void shiftedImageLoaderRestoresAShiftedImage() throws Exception
    {
        InputStream in = getClass().getResourceAsStream( "/images/SW128_pointer.png" );
        // The stored file does not open with 0x89, the first byte of a PNG signature, so only the
        // shifted loader can read it.
        assertNotEquals( 0x89, in.read() );
        Image image = new ShiftedImageLoader( 50 ).loadImage( "/images/SW128_pointer.png" );
        assertEquals( 9, image.getWidth() );
        assertEquals( 9, image.getHeight() );
    }

    @Test
    public void theMirrorCellCountsARepeatedPickIsFreeAndAWrongPickCostsALife() throws Exception
    {
        pick( "New Game" );
        waitForBoard( 0 );
        int[] card = midlet.game.cards[0];
        // The mirror cell of a difference, in column 7 - c, counts the same as the difference
        // itself.
        moveTo( 7 - card[0], card[1] );
        press( POUND );
        assertEquals( 4, midlet.game.pairsLeft );
        // Picking a found difference again, or its other side, costs no life and is not a wrong
        // pick.
        press( POUND );
        moveTo( card[0], card[1] );
        press( POUND );
        assertEquals( 4, midlet.game.pairsLeft );
        assertEquals( 3, midlet.game.livesLeft );
        assertFalse( midlet.game.wrongPick );

        int[] cell = plainCell();
        moveTo( cell[0], cell[1] );
        int time = midlet.game.timeLeft;
        // A wrong pick costs a life and marks the picked column; the mark clears after a while,
        // during which the clock falls by at least 8.
        press( POUND );
        assertEquals( 2, midlet.game.livesLeft );
        assertTrue( midlet.game.wrongPick );
        assertEquals( cell[0], midlet.game.wrongColumn );
        waitFor( "the wrong pick's time", () -> !midlet.game.wrongPick );
        assertTrue( time - midlet.game.timeLeft >= 8 );
    }

    @Test
    public void theLevelCodeWithAnotherDateOrLevelStartsNothing() throws Exception
    {
        String today = midlet.startScreen.dateCode;
        // A code with another date, or today's date with level 4, starts nothing and leaves the
        // start screen on show.
        type( "000101" + "2" );
        type( today + "4" );
        assertEquals( "normal", midlet.game.state );
        assertEquals( 0, midlet.game.level );
        assertSame( midlet.startScreen.getCanvas(), current() );
    }

    @Test
    public void nameEntryWrapsItsLettersAndStaysWithinItsLimit()
    {
        NameEntryForm entry = new NameEntryForm( midlet.game.getCanvas() );
        // Letters wrap: scrolling down from A gives Z.
        entry.scrollDown();
        assertEquals( "Z", entry.getName() );
        entry.scrollUp();
        for (int i = 0; i < 10; i++)
            entry.select();
        assertEquals( "AAAAAA", entry.getName() );
        for (int i = 0; i < 10; i++)
            entry.handleRightSoftKey();
        assertEquals( "A", entry.getName() );
    }

    /**
     * Turns the stored scores into text like "[100, 200]" so a whole ranking can be checked with
     * one assert.
     */
    private static String scores( ScoreStore store )
    {
        Vector scores = new Vector();
        Vector entries = store.getEntries();
        for (int i = 0; i < entries.size(); i++)
            scores.addElement( Integer.valueOf( ((ScoreEntry) entries.elementAt( i )).getScore() ) );
        return scores.toString();
    }
}
