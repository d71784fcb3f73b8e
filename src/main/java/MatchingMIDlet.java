/*
 * Sets up the score store, the start screen and the game canvas at construction, shows the start
 * screen, and acts as the hub that the start screen calls back into. Menu labels arrive in
 * handleMenuCommand, which starts or resumes the game, opens an About, Funland or Instruction
 * form, switches the game canvas to its score view, or quits. The Back command on a form returns
 * to the start screen through commandAction, and quit stops the game thread before ending the
 * MIDlet.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MatchingMIDlet extends MIDlet implements CommandListener
{
	    
    /**
     * Recreated by every buildForm call, and commandAction matches Back by reference against the
     * latest instance.
     */
    Command backCommand;
	
	/**
	 * Holds the last form built, which commandAction compares against to tell a form's Back from
	 * other screens.
	 */
	Form form;
	
	MatchingGame game;
	
	static ScoreStore recordStore;
	
	/**
	 * Holds the Vector last read by loadScores, so the returned Enumeration walks this same list.
	 */
	Vector scores;
	
	StartScreen startScreen;
	
	public MatchingMIDlet()
	{
	    // A failure in any step is printed and swallowed, so the fields assigned after it in this
	    // block stay unset.
	    try
	    {
			recordStore = new ScoreStore( "huntrms" );
			startScreen = new StartScreen( this, CanvasFactory.create() );

	        game = new MatchingGame(this, CanvasFactory.create());
			
			showDisplay( startScreen.getCanvas() );

	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Entries come back in ScoreStore.compare order, lowest score first.
	 */
	public final Enumeration loadScores()
	{
		scores = recordStore.getEntries();
		return scores.elements();
	}
	
	private final void showScores()
	{
		// Scores are shown on the game canvas in a separate state, not on a screen of their own.
		game.setState( "showScore" );
		showDisplay( game.getCanvas() );
	}
	
	private final void buildForm( String title )
	{
        // Compares references; menu labels are string literals, so the About and Funland items
        // match here, and any other title builds the instruction form.
        if (title == "About")
        {
        	form = new Form( "About" );
            form.append( "Something Wrong I\n \nVersion 1.0.0\n Copyright (c) 2003\n\n" );
            form.append( "Northwind Games & Bluepoint Studio\nAll rights reserved\nDistributed by Harbor Soft\n\n\n" );
            form.append( "www.studio-one.example\nwww.games-two.example\nwww.distributor.example" );
        }
        else if (title == "Funland")
        {
            form = new Form( "Funland" );
            ShiftedImageLoader loader = new ShiftedImageLoader( 50 );
            Image funlandLogo = loader.loadImage("/images/funland-logo.png");
            form.append( funlandLogo );
            form.append( "\nFunland provides different mini games that bring YOU to Utopia . The character Andy and May, " );
            form.append( "and a group of funny and cute animals are living there to make interesting games for you." );
            form.append( " There are online and mobile versions of the games so that you can enjoy them anytime and anywhere." );
        }
        else
        {
        	form = new Form( "Instruction" );
            form.append( "Control:\n" );
            form.append( "Use arrow keys to select the differences and press # to confirm\nUse right button to return to menu\n" );
            form.append( "Game Objective:\n" );
            form.append( "To find the differences in the symmetric picture\n\n" );

            form.append( "Rules:\n" );
            form.append( "- The game has 3 levels.\n" );
            form.append( "- Each level has 5 differences and contains 3 chances.\n" );
            form.append( "- The game will be over when the player has used up all the chances.\n" );
        }
		
		backCommand = new Command( "Back", Command.BACK, 0 );
		
		form.addCommand( backCommand );
        form.setCommandListener( this );		
	}
	
	/**
	 * Empty because the constructor already set the first screen.
	 */
	public final void startApp()
	{
	}
	
	public final void startLevel( int level )
	{
	    // Fallback for when the constructor left game unset.
	    if (game == null)
            game = new MatchingGame(this, startScreen.getCanvas(), CanvasFactory.create()); 
            
        game.nextLevel( level );
        
        showDisplay( game.getCanvas() );
	}
	
    public final void startNewGame()
    {
        if (game == null)
            game = new MatchingGame( this, startScreen.getCanvas(), CanvasFactory.create() );
        
        game.startGame();

        showDisplay( game.getCanvas() );
    }
	
    public final void addMenuItem( String item )
    {
    	// ensureMenuItem only inserts Continue or Top 5; other labels are just reselected if they
    	// are present.
    	startScreen.ensureMenuItem( item );
    }
    
    public final void removeMenuItem( String item )
    {
    	startScreen.removeMenuItem( item );
    }
    
    public final void showStartScreen()
    {
        try 
        {
			// Repaints first so a reset selection is drawn when the canvas becomes current.
			startScreen.repaint();
			showDisplay( startScreen.getCanvas() );
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
    }
    
    public final void showDisplay( Displayable display )
    {
        Display.getDisplay( this ).setCurrent( display );
    }
	
	public final void pauseApp()
	{
	    // The game is resumed later through the Continue menu item.
	    game.pauseGame();   
	}
	
	public final void destroyApp( boolean unconditional )
	{
		if (game != null)
			game.stopThread();
	}
	
	public final void handleMenuCommand( String command )
	{
		try
		{
			if (command.equals( "New Game" ))
				startNewGame();
			else if (command.equals( "About" ) | command.equals( "Instruction" ) | command.equals( "Funland" ))
			{
				buildForm( command );
				showDisplay( form );
			}
			else if (command.equals( "Top 5" ))
				showScores();
			else if (command.equals( "Continue" ))
			{
				showDisplay( game.getCanvas() );
				game.resumeGame();
			}
			else if (command.equals( "Exit" ))
				quit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void commandAction( Command cmd, Displayable d )
    {
        try
        {
	        if (d == form && cmd == backCommand)
	        {
	        	// Back from any form lands on index 0, the New Game item.
	        	startScreen.setSelection( 0 );
	        	showStartScreen();
	        }
	        else if (d == game.getCanvas())
	        {
	        }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	public final void quit()
	{
        try
        {
        	if (game != null)
	            game.stopThread();
            // destroyApp is run by hand because notifyDestroyed does not invoke it.
            destroyApp( false );
            notifyDestroyed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

}
