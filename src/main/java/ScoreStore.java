/*
 * Keeps high scores in a record store, where each record is an int score followed by a UTF name,
 * and serves as its own comparator and filter. compare orders records by ascending score, and
 * matches keeps records whose name equals the static matchName. addScore appends until MAX_SCORES
 * records exist and after that may replace one existing record, while getEntries reads every
 * record in comparator order into ScoreEntry objects. recordCount starts from the store's count at
 * open and grows only on appends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreStore implements RecordFilter, RecordComparator
{
    public static final int MAX_SCORES = 5;
    
    /**
     * Stays null when opening fails.
     */
    private RecordStore store = null;
    
    /**
     * Shared by all instances; while it is null, matches rejects every record.
     */
    public static String matchName = null;
    
    int recordCount = 0;
    
    public final boolean matches( byte[] buffer )
    {
        if (matchName == null)
            return false;

        ByteArrayInputStream bin = new ByteArrayInputStream( buffer );
        DataInputStream din = new DataInputStream( bin );
        String name = null;
        
        try
        {
            // Skips the score so the name can be read; if reading fails, name stays null and the
            // record does not match.
            din.readInt();
            name = din.readUTF();
        }
        catch (EOFException e)
        {
            System.out.println( e );
            e.printStackTrace();
        }
        catch (IOException e)
        { 
            System.out.println( e );
            e.printStackTrace();
        }

        return matchName.equals( name );
    }

    /*
     *  RecordComparator
     */
    public final int compare( byte[] rec1, byte[] rec2 )
    {
        int score1 = 0;
        int score2 = 0;
        
        ByteArrayInputStream bin = new ByteArrayInputStream( rec1 );
        DataInputStream din = new DataInputStream( bin );

        ByteArrayInputStream bin2 = new ByteArrayInputStream( rec2 );
        DataInputStream din2 = new DataInputStream( bin2 );
        
        try
        {
            score1 = din.readInt();
            score2 = din2.readInt();
        }
        catch (EOFException e)
        {
            System.out.println( e );
            e.printStackTrace();
        }
        catch (IOException e)
        { 
            System.out.println( e );
            e.printStackTrace();
        }
        
        if (score1 > score2)
            return RecordComparator.FOLLOWS;
        else if (score1 < score2)
            return RecordComparator.PRECEDES;
        else
            return RecordComparator.EQUIVALENT;   
    }
    
    public ScoreStore( String storeName )
    {
        try
        {
	       	// Passing true creates the store if it does not exist yet.
	       	store = RecordStore.openRecordStore( storeName, true );
	       	recordCount = store.getNumRecords();
        }
        catch (RecordStoreException e)
        {
        	System.out.println( e );
            e.printStackTrace();
        }
    }
    
    public final void addScore( int score, String name )
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream( bout );
        
        try
        {
            // The score goes first so compare and matches can read it with readInt before the
            // name.
            dout.writeInt( score );
            dout.writeUTF( name );
        }
        catch (IOException e)
        {
        	System.out.println( e );
            e.printStackTrace();
        }
        
        byte[] buffer = bout.toByteArray();
        
        // Replacement starts only at exactly MAX_SCORES records, and below that the record is
        // appended.
        if (recordCount == ScoreStore.MAX_SCORES)
        {
            try
            {
	            RecordEnumeration e = store.enumerateRecords( null, this, true );
	            int id = 0;
	            
	            // After the loop, id is the last record in ascending score order, which holds the
	            // highest stored score.
	            while (e.hasNextElement())
	                id = e.nextRecordId();
	            e.destroy();
	            
	            byte[] lowestScore = store.getRecord( id );
	            int result = compare( buffer, lowestScore );
	            
	            // Replaces that record when the new score is less than or equal to it; for
	            // example, a new 250 against a stored 300 gives PRECEDES.
	            if (result == RecordComparator.EQUIVALENT || result == RecordComparator.PRECEDES)
	            {
	                // Delete plus add keeps the count at MAX_SCORES, so recordCount is left
	                // unchanged.
	                store.deleteRecord( id );
	                store.addRecord( buffer, 0, buffer.length );
	            }
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
        else
        {
	       	try
	       	{
		        store.addRecord( buffer, 0, buffer.length );
		        recordCount++;
	       	}
	       	catch (RecordStoreException e)
	       	{
	       		System.out.println( e );
	            e.printStackTrace();
	       	}
        }
    }
    
    /**
     * A record that ends early is printed and skipped, but a store or other read error abandons
     * the whole list and returns null.
     */
    private final Vector readEntries( RecordEnumeration e )
    {
        try
        { 
	        Vector entries = new Vector();
	        
	        while (e.hasNextElement())
	        {
	            int id = e.nextRecordId();
	
	            ByteArrayInputStream bin = new ByteArrayInputStream( store.getRecord( id ) );
	            DataInputStream din = new DataInputStream( bin );
	            
	            try
	            {
	                int score = din.readInt();
	                String name = din.readUTF();
	                
	                entries.addElement( new ScoreEntry( name, score ) );
	            }
	            catch (EOFException ex)
	            {
	            	System.out.println( ex );
		            ex.printStackTrace();
	            }
	        }
	
	        return entries;
        }
        catch (RecordStoreException ex)
        {
        	System.out.println( ex );
            ex.printStackTrace();
        }
        catch (IOException ex)
        { 
            System.out.println( ex );
            ex.printStackTrace();
        }
        
        return null;
    }
    
    public final Vector getEntries()
    {
        try
        {
	        RecordEnumeration e = store.enumerateRecords( null, this, true );
	        Vector entries = readEntries( e );
	        // Releases the enumeration once every record has been read.
	        e.destroy();
	        return entries;
        }
        catch (RecordStoreException e)
        {
        	System.out.println( e );
            e.printStackTrace();
        }
        
        return null;
    }
}
