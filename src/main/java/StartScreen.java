/*
 * Runs the title screen: draws a background image with a Menu on top and turns key presses into
 * menu moves, menu commands or a digit code. The # or fire key hands the selected label to
 * MatchingMIDlet.handleMenuCommand, and keys other than up, down, # and fire are appended to
 * enteredCode. A background thread ends code entry about three seconds after it starts, and
 * ensureMenuItem and removeMenuItem show or hide the Continue and Top 5 items.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartScreen implements CanvasHandler, Runnable {
    private final MatchingMIDlet midlet;

    private final Canvas canvas;

    Menu menu;

    Image background;

    Thread thread;

    /**
     * True while a code is being typed; keyPressed sets it and run clears it when the wait ends.
     */
    boolean keyBuffering = false;

    /**
     * Gates whether keyPressed appends a digit, and both keyPressed and run set it.
     */
    boolean collecting = false;

    /**
     * Counts the seconds waited so far; keyPressed resets it after seven characters, which
     * restarts the wait.
     */
    int waitCount = 0;

    int keyCount = 0;

    String dateCode;

    String enteredCode;

    public StartScreen(MatchingMIDlet midlet, Canvas canvas) {
        ShiftedImageLoader loader = new ShiftedImageLoader(50);

        this.midlet = midlet;
        this.canvas = canvas;

        // A box 45 pixels high, so menu rows sit 15 pixels apart.
        menu = new Menu(this.canvas, 5, 66, 118, 45);
        // New Game sits at index 0, which the Back command reselects.
        menu.addItem("New Game");
        menu.addItem("About");
        menu.addItem("Top 5");
        menu.addItem("Instruction");
        menu.addItem("Exit");
        menu.addItem("Funland");

        ((ListenerHolder) canvas).setListener(this);
        ((MenuListener) canvas).onMenuItem("Menu");

        // Any failure here is swallowed, which leaves the later fields unset and the thread
        // unstarted.
        try {
            background = loader.loadImage("/images/SW128_startpage.png");
            Calendar calendar = Calendar.getInstance();

            enteredCode = "";

            // today's date as yyMMdd
            dateCode = "";

            // Two-digit year with a leading zero, so a year ending in 7 becomes 07.
            int value = calendar.get(Calendar.YEAR) % 100;
            if (value < 10) {
                dateCode = "0";
            }
            dateCode += String.valueOf(value);

            // Calendar months count from 0, hence the +1.
            value = calendar.get(Calendar.MONTH) + 1;

            if (value < 10) {
                dateCode += "0";
            }

            dateCode += String.valueOf(value);

            value = calendar.get(Calendar.DAY_OF_MONTH);
            if (value < 10) {
                dateCode += "0";
            }

            dateCode += String.valueOf(value);

            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        } catch (Exception e) {
        }
    }

    public final void ensureMenuItem(String item) {
        boolean found = false;
        int size = menu.getItemCount();
        // Stops at the first match, and a found Top 5 selects index 0 instead of its own slot.
        for (int i = 0; i < size && found == false; i++) {
            if (menu.getItem(i).equals(item)) {
                found = true;

                if (item == "Top 5")
                    i = 0;

                // re-select the item
                menu.setSelected(i);
            }
        }
        // Only Continue (at index 1, then selected) and Top 5 (at index 2, with the selection
        // reset to 0) are ever inserted, and other missing labels are ignored. Labels are compared
        // by reference.
        if (found == false && item == "Continue") {
            menu.insertItem(item, 1);
            menu.setSelected(1);
        } else if (found == false && item == "Top 5") {
            menu.insertItem(item, 2);
            menu.setSelected(0);
        }
    }

    public final void removeMenuItem(String item) {
        boolean found = false;
        int size = menu.getItemCount();
        // Stopping after the first removal keeps the index from running past the shortened list.
        for (int i = 0; i < size && found == false; i++) {
            if (menu.getItem(i).equals(item)) {
                menu.removeItem(i);
                found = true;
            }
        }
    }

    public final void setSelection(int index) {
        menu.setSelected(index);
    }

    public final Canvas getCanvas() {
        return canvas;
    }

    public final void repaint() {
        canvas.repaint();
    }

    public final void hideNotify() {
    }

    public final void run() {
        try {
            while (true) {
                if (keyBuffering) {
                    // Sleeps one second per pass until waitCount reaches 3, then resets the code
                    // state.
                    while (waitCount < 3) {
                        collecting = true;
                        waitCount++;
                        Thread.sleep(1000);
                    }
                    waitCount = 0;
                    keyCount = 0;
                    keyBuffering = false;
                } else {
                    Thread.sleep(500);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {
        int keyValue = -1;

        try {

            // Raw codes -1 and -2 count as up and down alongside the mapped keys; up calls
            // menu.moveDown and down calls moveUp.
            if (keyCode != -1 && keyCode != canvas.getKeyCode(Canvas.UP)) {
                if (keyCode != -2 && keyCode != canvas.getKeyCode(Canvas.DOWN)) {
                    if (keyCode == Canvas.KEY_POUND || keyCode == canvas.getKeyCode(Canvas.FIRE)) {
                        midlet.handleMenuCommand(menu.getItem(menu.getSelected()));
                    } else {
                        if (!keyBuffering) {
                            collecting = true;
                            enteredCode = "";
                        }
                        keyBuffering = true;

                        if (collecting) {
                            // Digits give 0 to 9, while other keys give other values, such as -6
                            // for * (42 - 48), which adds two characters.
                            keyValue = keyCode - Canvas.KEY_NUM0;
                            enteredCode += String.valueOf(keyValue);
                        }

                        // today's date followed by 2 or 3 starts that level
                        if (enteredCode.length() == 7) {
                            if (enteredCode.startsWith(dateCode)) {
                                // keyValue is the last key pressed, so dateCode followed by 3, for
                                // example, gives level 1.
                                if (keyValue == 2) {
                                    midlet.startLevel(0);
                                } else if (keyValue == 3) {
                                    midlet.startLevel(1);
                                }
                            }

                            // The buffer is cleared and the wait restarted whether or not the code
                            // matched.
                            enteredCode = "";
                            waitCount = 0;
                        }
                    }
                } else {
                    menu.moveUp();
                }
            } else {
                menu.moveDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void leftSoftKey() {
    }

    public final void paint(Graphics g) {
        // The white fill covers any area that the background image leaves.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        try {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.paint(g);
    }

    /**
     * Touch, soft keys, key release and repeat, and visibility changes have no effect on this
     * screen.
     */
    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void rightSoftKey() {
    }

    public final void showNotify() {
    }
}
