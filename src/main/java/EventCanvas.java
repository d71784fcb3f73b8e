/*
 * Relays an LCDUI Canvas to a single CanvasHandler: each paint, key, pointer and visibility
 * callback is passed on unchanged, and commands are turned into the handler's soft-key calls. The
 * canvas is its own CommandListener, set in the constructor, so commandAction receives the
 * commands it adds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class EventCanvas extends Canvas implements ListenerHolder, MenuListener, CommandListener {

	/**
	 * Null until setListener runs, so any callback arriving earlier throws a NullPointerException.
	 */
	private CanvasHandler listener;
    Command leftCommand;
    Command rightCommand;

    public EventCanvas() {
        setCommandListener(this);
    }

    protected final void paint(Graphics g) {
        listener.paint(g);
    }

    public final void setListener(CanvasHandler handler) {
        listener = handler;
    }

    public final void keyPressed(int keyCode) {
        listener.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        listener.keyReleased(keyCode);
    }

    public final void keyRepeated(int keyCode) {
        listener.keyRepeated(keyCode);
    }

    public final void hideNotify() {
        listener.hideNotify();
    }

    public final void showNotify() {
        listener.showNotify();
    }

    public final void pointerPressed(int i, int j) {
        listener.pointerPressed(i, j);
    }

    public final void pointerReleased(int i, int j) {
        listener.pointerReleased(i, j);
    }

    public final void pointerDragged(int i, int j) {
        listener.pointerDragged(i, j);
    }
    
    /**
     * Creates a BACK-type command with the given label and keeps it in leftCommand, since
     * commandAction tells commands apart by identity.
     */
    public final void onMenuItem(String label) {
    	leftCommand = new Command(label, Command.BACK, 1);
    	addCommand(leftCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == leftCommand) {
            listener.leftSoftKey();
        } else if (c == rightCommand) {
            listener.rightSoftKey();
        }
    }
}
