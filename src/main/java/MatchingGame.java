/*
 * Runs a timed board game on a Canvas. A picture is drawn plain on the left half and flipped on
 * the right, and the player moves a cursor to pick hidden cells whose picture is replaced from a
 * second image, while a worker thread counts down the clock. Game flow is a string state machine
 * shared by three paths: run advances the timed states, paint both draws and performs transitions
 * such as level change, win and loss, and keyPressed and the soft keys change the cursor, cards
 * and state. Scores are elapsed tenths of a second, checked against the MIDlet's saved scores and
 * stored with a name once a board is cleared at level 2 or above.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MatchingGame implements CanvasHandler, Runnable {
	
	/**
	 * Every image passes through this loader, which swaps the first two 50-byte blocks of each
	 * resource before decoding.
	 */
	private ShiftedImageLoader imageLoader = new ShiftedImageLoader(50);

    private final MatchingMIDlet midlet;

    private final Displayable displayable;

    private final Canvas canvas;

    /**
     * Raw key codes tested before the platform's game-action codes; the name-entry screen uses
     * only these raw values and the pound key.
     */
    final int upKey = -1;

    final int downKey = -2;

    final int leftKey = -3;

    final int rightKey = -4;

    final int hashKeyCode = Canvas.KEY_POUND;

    /**
     * Board grid of columns by rows cells; row 0 never holds a card or the cursor, and the timer
     * and icons are drawn across the top.
     */
    int columns;

    int rows;

    /**
     * Cards are placed only in columns minColumn to columns-1; each has a mirror column columns -
     * column - 1 on the left, e.g. column 5 mirrors to 2.
     */
    int minColumn;

    int cursorColumn;

    int cursorRow;

    int cellWidth;

    int cellHeight;

    int offsetY;

    /**
     * Countdown in tenths of a second, decremented by the worker about every 100 ms; 1201 shows as
     * 2:00:1, and the game is lost once it drops below zero.
     */
    int timeLeft;

    /**
     * Elapsed tenths accumulated as 1200 - timeLeft per board, so a lower score means a faster
     * run.
     */
    int score;

    /**
     * Starts at 3 per board; a fourth wrong pick makes it -1, which paint treats as a loss.
     */
    int livesLeft;

    /**
     * Number of hidden cards per board; pairsLeft counts down from it as they are found.
     */
    int pairCount;

    int pairsLeft;

    int level;

    int screenWidth;

    int screenHeight;

    /**
     * Compared with == against string literals, which works because every assignment here also
     * uses literals and literals are interned; any new state must be set from a literal too.
     */
    String state;

    String stateBeforePause;

    /**
     * When true, the next 'stay' pass of run dismisses the level banner; when false, run waits one
     * extra pass first.
     */
    boolean stayPending;

    /**
     * Set by a miss so drawBoard marks wrongColumn and wrongRow and run takes a 0.8 s clock
     * penalty before clearing it.
     */
    boolean wrongPick;

    /**
     * True after nextLevel, so the win path goes straight to the score table without name entry.
     */
    boolean advancing;

    int wrongColumn;

    int wrongRow;

    private Image pointerImage;

    private Image backgroundImage;

    private Image elementImage;

    private Image scoreBackground;

    NameEntryForm nameEntry;

    Image rightImage;

    Image wrongImage;

    /**
     * One row per hidden card: column, row, and a found flag that is 1 once picked, otherwise 0.
     */
    int[][] cards;

    /**
     * Current worker; run loops only while this still equals its own thread, so nulling it in
     * stopThread ends the loop.
     */
    private Thread thread;

    Random random;

    /**
     * Sets the starting defaults and collaborators only; unlike the other constructor it reads no
     * screen size, attaches no listener and loads no images.
     */
    public MatchingGame(MatchingMIDlet midlet, Displayable displayable, Canvas canvas) {
        columns = 8;
        rows = 8;
        minColumn = 4;
        cursorColumn = 0;
        cursorRow = 1;
        offsetY = 0;
        livesLeft = 3;
        pairCount = 5;
        state = "normal";
        stateBeforePause = "continue";
        stayPending = false;
        wrongPick = false;
        advancing = false;
        thread = null;
        random = new Random();
        this.midlet = midlet;
        this.displayable = displayable;
        this.canvas = canvas;
    }

    public MatchingGame(MatchingMIDlet midlet, Canvas canvas) {
        columns = 8;
        rows = 8;
        minColumn = 4;
        cursorColumn = 0;
        cursorRow = 1;
        offsetY = 0;
        livesLeft = 3;
        pairCount = 5;
        state = "normal";
        stateBeforePause = "continue";
        stayPending = false;
        wrongPick = false;
        advancing = false;
        thread = null;
        random = new Random();
        this.midlet = midlet;
        displayable = null;
        this.canvas = canvas;
        // Screen size is read once here; every cell size and layout position below derives from
        // it.
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        ((ListenerHolder) canvas).setListener(this);
        ((MenuListener) canvas).onMenuItem("Menu");
        try {
            // The loader returns null on failure, so a missing file leaves the field null rather
            // than throwing here.
            backgroundImage = imageLoader.loadImage("/images/SW128_combine.png");
            pointerImage = imageLoader.loadImage("/images/SW128_pointer.png");
            elementImage = imageLoader.loadImage("/images/SW128_element.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets a fresh run at level 0 with the level-1 images and a new layout, then shows the level
     * banner through state 'stay'; the worker thread is started only if none is running.
     */
    public final void startGame() {
        try {
            // Dropping the previous board images before collecting frees their memory before the
            // next pair loads.
            rightImage = null;
            wrongImage = null;
            System.gc();
            // With offsetY 0 each cell is an eighth of the screen, e.g. a 128-pixel screen width
            // gives 16-pixel cells.
            cellWidth = screenWidth / columns;
            cellHeight = (screenHeight - offsetY * 2) / rows;
            state = "stay";
            stayPending = true;
            level = 0;
            score = 0;
            wrongPick = false;
            advancing = false;
            livesLeft = 3;
            cursorColumn = 0;
            cursorRow = 1;
            rightImage = imageLoader.loadImage("/images/SW128_level1_right.png");
            wrongImage = imageLoader.loadImage("/images/SW128_level1_wrong.png");
            shuffleCards();
            pairsLeft = pairCount;
            timeLeft = 1201;
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Jumps to the board after the given level: advanceLevel increments level, so passing 0 plays
     * the second board with its images, and advancing skips name entry at the end.
     */
    public final void nextLevel(int level) {
        cellWidth = screenWidth / columns;
        cellHeight = (screenHeight - offsetY * 2) / rows;
        rightImage = null;
        wrongImage = null;
        System.gc();
        state = "stay";
        stayPending = true;
        this.level = level;
        score = 0;
        wrongPick = false;
        advancing = true;
        livesLeft = 3;
        cursorColumn = 0;
        cursorRow = 1;
        advanceLevel();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * For levels above 2 it does nothing; otherwise it increments level, loads that board's images
     * for level 1 or 2, reshuffles, adds the finished board's elapsed time to score and resets
     * clock, pairs and lives.
     */
    private void advanceLevel() {
        try {
            if (level > 2) {
                return;
            }
            level++;
            if (level == 1) {
                rightImage = imageLoader.loadImage("/images/SW128_level2_right.png");
                wrongImage = imageLoader.loadImage("/images/SW128_level2_wrong.png");
            } else if (level == 2) {
                rightImage = imageLoader.loadImage("/images/SW128_level3_right.png");
                wrongImage = imageLoader.loadImage("/images/SW128_level3_wrong.png");
            }
            shuffleCards();
            // Must run before timeLeft is reset, since the elapsed time comes from the old value:
            // clearing with timeLeft 900 adds 300 tenths, 30 seconds.
            score += 1200 - timeLeft;
            timeLeft = 1201;
            pairsLeft = pairCount;
            livesLeft = 3;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Places pairCount cards at distinct random cells. nextInt() % columns lies in -7..7 for 8
     * columns, so negatives are wrapped up and values below minColumn shifted by it, giving
     * columns 4..7 (-3 becomes 5, 2 becomes 6); rows map negatives up and 0 to 1, giving rows
     * 1..7.
     */
    private void shuffleCards() {
        int i = 0;
        int duplicate = 0;
        cards = new int[pairCount][3];
        while (i < pairCount) {
            cards[i][0] = random.nextInt() % columns;
            if (cards[i][0] < 0) {
                cards[i][0] += columns;
            }
            if (cards[i][0] < minColumn) {
                cards[i][0] += minColumn;
            }
            cards[i][1] = random.nextInt() % rows;
            if (cards[i][1] < 0) {
                cards[i][1] += rows;
            } else if (cards[i][1] == 0) {
                cards[i][1]++;
            }
            cards[i][2] = 0;
 
            // A clash leaves i unchanged, so the same slot is redrawn until it misses all earlier
            // cards; the loop cannot end if pairCount exceeds the free cells.
            duplicate = 0;
            for (int m = 0; m < i; m++) {
                if ((cards[i][0] == cards[m][0]) && (cards[i][1] == cards[m][1])) {
                    duplicate = 1;
                }
            }
            if (duplicate == 0) {
                i++;
            }
        }
    }

    /**
     * Draws the right image plain on the left half and mirrored on the right, then for each card
     * the matching cell of wrongImage, and for found cards a marker in both the card cell and its
     * mirror.
     */
    public final void drawBoard(Graphics g) {
        try {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 2 * rightImage.getWidth(), 2 * rightImage.getHeight());

            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(rightImage, screenWidth / 2, offsetY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.drawImage(rightImage, 0, offsetY, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, screenWidth, screenHeight);

            for (int i = 0; i < pairCount; i++) {
                int x = (cards[i][0] * cellWidth);
                int y = (cards[i][1] * cellHeight) + offsetY;
                // The clip limits wrongImage, which is placed at column minColumn, to this one
                // cell so only the card's patch replaces the mirrored picture.
                g.clipRect(x, y, cellWidth, cellHeight);
                g.drawImage(wrongImage, minColumn * cellWidth, offsetY, Graphics.TOP | Graphics.LEFT);
                // The clip is reset to the full screen after each cell because clipRect only
                // intersects with the current clip.
                g.setClip(0, 0, screenWidth, screenHeight);

                if (cards[i][2] == 1) {
                    int mirrorColumn = (columns - cards[i][0]) - 1;
                    g.clipRect(x, y, cellWidth, cellHeight);
                    g.drawImage(elementImage, x, y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.clipRect(mirrorColumn * cellWidth, y, cellWidth, cellHeight);
                    g.drawImage(elementImage, mirrorColumn * cellWidth, y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
            }

            if (wrongPick) {
                // Marks the missed cell with a 16 by 14 slice of elementImage taken 25 pixels down
                // the sheet.
                g.clipRect(wrongColumn * cellWidth, (wrongRow * cellHeight) + offsetY, 16, 14);
                g.drawImage(elementImage, wrongColumn * cellWidth, (wrongRow * cellHeight) + offsetY - 25, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Worker loop that acts on state each pass: 'stay' dismisses the level banner after 1.8 s,
     * 'waitUP' waits 1.5 s then asks paint to change level, 'win' waits 1.5 s then picks score
     * table or name entry, 'continue' becomes 'normal', and 'normal' decrements the clock every
     * 100 ms. It ends once thread no longer equals this thread.
     */
    public final void run() {
        Thread thread1 = Thread.currentThread();
        while (thread == thread1) {
            try {
                // Time has run out; stopThread makes this the last pass of the loop.
                if (timeLeft < 0) {
                    stopThread();
                    rightImage = null;
                    wrongImage = null;
                } else if (state == "pause") {
                    Thread.sleep(500L);
                } else if (state == "waitUP") {
                    for (int i = 0; i < 3; i++) {
                        Thread.sleep(500L);
                    }
                    // A pause during the wait keeps the board from advancing; after a resume
                    // restores 'waitUP' the full wait starts again.
                    if (state == "pause") {
                        continue;
                    }
                    state = "change";
                    canvas.repaint();
                } else if (state == "showScore") {
                    canvas.repaint();
                    Thread.sleep(500L);
                } else if (state == "win") {
                    for (int j = 0; j < 3; j++) {
                        Thread.sleep(500L);
                    }
                    rightImage = null;
                    wrongImage = null;
                    // Name entry is offered only when the score qualifies and this run did not
                    // begin with nextLevel; qualifiesForScore also creates the name form used by
                    // that screen.
                    if (!qualifiesForScore() || advancing) {
                        state = "showScore";
                    } else {
                        try {
                        	scoreBackground = imageLoader.loadImage("/images/SW128_score_BG.png");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        state = "enterName";
                    }
                    canvas.repaint();
                } else {
                    if (state == "stay") {
                        for (int k = 0; k < 3; k++) {
                            Thread.sleep(600L);
                        }
                        // Paused while the banner shows with stayPending still true, so after
                        // resuming the first 'stay' pass dismisses it.
                        if ((state == "pause") && stayPending) {
                            continue;
                        }
                        // When stayPending is false, an extra 1.8 s pass is taken before the
                        // banner goes.
                        if (!stayPending) {
                            stayPending = true;
                        } else {
                            stayPending = false;
                            state = "continue";
                        }
                        continue;
                    }
                    if (state == "change") {
                        canvas.repaint();
                    } else if (state == "continue") {
                        state = "normal";
                        canvas.repaint();
                    } else {
                        // A miss costs 8 extra ticks, 0.8 s of clock, with a repaint after each.
                        if (wrongPick) {
                            for (int l = 0; l < 8; l++) {
                                timeLeft--;
                                canvas.repaint();
                                Thread.sleep(100L);
                            }
                            wrongPick = false;
                        }
                        timeLeft--;
                        canvas.repaint();
                        Thread.sleep(100L);
                    }
                }
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Only clears the reference; run notices on its next check, so a sleeping worker first
     * finishes its current sleep.
     */
    public final void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    /**
     * Accepts any string, but paint and run compare states by reference, so only interned literals
     * such as 'pause' are recognised.
     */
    public final void setState(String state) {
        this.state = state;
    }

    /**
     * Shows the score table over a strip of backgroundImage, one line per saved entry with its
     * name and time as minutes:seconds:tenths, 16 pixels apart. Example: 754 tenths gives 1:15:4,
     * and 65 gives 0:06:5 with the seconds padded.
     */
    public final void drawScores(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        g.clipRect(3, 4, 120, 122);
        g.drawImage(backgroundImage, 3, -170, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawString("Name", 32, 25, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Time", 96, 25, Graphics.TOP | Graphics.HCENTER);
        Enumeration enumeration = midlet.loadScores();
        int row = 1;
        while (enumeration.hasMoreElements()) {
            ScoreEntry entry = (ScoreEntry) enumeration.nextElement();
            g.drawString(entry.getName(), 32, 16 * row + 28, Graphics.TOP | Graphics.HCENTER);
            int time = entry.getScore();
            int seconds = ((time / 10) % 60);
            int tenths = time % 10;
            if (seconds < 10) {
                g.drawString(String.valueOf(time / 600) + ":0" + String.valueOf(seconds) + ":" + String.valueOf(tenths),
                        96, 16 * row + 28, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(String.valueOf(time / 600) + ":" + String.valueOf(seconds) + ":" + String.valueOf(tenths),
                        96, 16 * row + 28, Graphics.TOP | Graphics.HCENTER);
            }
            row++;
        }
    }

    /**
     * Counts saved scores and keeps the last one enumerated; the run qualifies when fewer than 5
     * are saved, or when 5 or more are saved and that last score is above this run's time. A
     * qualifying call also creates a fresh NameEntryForm, so it must run before 'enterName' is
     * painted.
     */
    public final boolean qualifiesForScore() {
        int lastScore = 0;
        int count = 0;
        int qualifies = 0;

        Enumeration enumeration = midlet.loadScores();
        while (enumeration.hasMoreElements()) {
            ScoreEntry entry = (ScoreEntry) enumeration.nextElement();
            lastScore = entry.getScore();
            count++;
        }
        // qualifies is still 0 here, so qualifies < count just means at least one score exists.
        if (((qualifies < count) && (lastScore > score) && (count >= 5)) || (count < 5)) {
            qualifies = 1;
            nameEntry = new NameEntryForm(canvas);
        }
        if (qualifies != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the current state and also drives transitions: 'change' advances the level, a lost
     * clock or lives turns 'normal' into 'lose', and a cleared board becomes 'waitUP' or, from
     * level 2 on, 'win'. These changes happen only when a paint runs, so run and the key handlers
     * call repaint after setting the triggering state.
     */
    public final void paint(Graphics g) {
        try {
            // Nothing is drawn on this pass; the repaint after advanceLevel shows the new board
            // under the 'stay' banner.
            if (state == "change") {
                state = "stay";
                advanceLevel();
                canvas.repaint();
            } else {
                if (state == "enterName") {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);

                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    dg.drawImage(scoreBackground, screenWidth / 2, offsetY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    g.drawImage(scoreBackground, 0, offsetY, Graphics.TOP | Graphics.LEFT);

                    g.setClip(0, 0, screenWidth, screenHeight);
                    nameEntry.paint(g);
                } else if (state == "showScore") {
                    drawScores(g);
                } else if (((timeLeft < 0) || (livesLeft < 0)) && (state == "normal")) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // Shows a 120 by 53 strip of the combined background sheet centred on screen;
                    // the -121 offset picks the panel drawn on loss, and -69 below picks the one
                    // drawn on win.
                    g.clipRect(screenWidth / 2 - 60, screenHeight / 2 - 26, 120, 53);
                    g.drawImage(backgroundImage, screenWidth / 2 - 60, screenHeight / 2 - 26 - 121, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // Entering 'lose' stops the worker and drops the board images, and the
                    // 'normal' test keeps this branch from running again.
                    state = "lose";
                    rightImage = null;
                    wrongImage = null;
                    stopThread();
                } else if (state == "win") {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.clipRect(screenWidth / 2 - 60, screenHeight / 2 - 26, 120, 53);

                    g.drawImage(backgroundImage, screenWidth / 2 - 60, screenHeight / 2 - 26 - 69, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    rightImage = null;
                    wrongImage = null;
                } else {
                    // Taken while pairs remain or in any state other than 'normal'; the else
                    // branch handles a cleared board in 'normal'.
                    if ((pairsLeft != 0) || (state != "normal")) {
                        if (state == "waitUP") {
                            return;
                        }

                        if (state == "stay") {
                            drawBoard(g);
                            g.clipRect(screenWidth / 2 - 60, screenHeight / 2 - 12, 120, 23);
                            // Each level banner is a 23-pixel-high strip, picked by shifting the
                            // sheet up 23 pixels per level: level 2 starts 46 pixels down.
                            g.drawImage(backgroundImage, screenWidth / 2 - 60, screenHeight / 2 - 12 - 23 * level, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        } else {
                            if (state == "pause") {
                                drawBanner(g, "Pause");
                                return;
                            }
                            if (state == "normal") {
                                drawBoard(g);
                                // Same tenths formatting as the score table; 1201 shows as 2:00:1.
                                int minutes = timeLeft / 600;
                                int seconds = (timeLeft / 10) % 60;
                                int tenths = timeLeft % 10;
                                g.setColor(0, 0, 0);
                                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                                if (seconds < 10) {
                                    g.drawString(String.valueOf(minutes) + ":0" + String.valueOf(seconds) + ":" + String.valueOf(tenths),
                                            screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                                } else {
                                    g.drawString(String.valueOf(minutes) + ":" + String.valueOf(seconds) + ":" + String.valueOf(tenths),
                                            screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);

                                // One 15 by 14 icon per remaining life, placed leftward from the
                                // right edge and cut from elementImage 25 pixels down the sheet.
                                for (int life = livesLeft; life > 0; life--) {

                                    g.clipRect(screenWidth - life * 15, 0, 15, 14);

                                    g.drawImage(elementImage, screenWidth - life * 15, -25, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                                // One 9 by 9 icon per pair still hidden, placed rightward from x
                                // 0.
                                for (int pair = 0; pair < pairsLeft; pair++) {
                                    g.clipRect(pair * 9, 3, 9, 9);

                                    g.drawImage(elementImage, pair * 9 - 2, -13, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }

                                // On the bottom row the pointer is drawn rotated 180 degrees and
                                // 16 pixels higher than on other rows.
                                if (cursorRow + 1 != rows) {
                                    g.drawImage(pointerImage, cursorColumn * cellWidth + 2, cursorRow * cellHeight + offsetY + 9, Graphics.TOP | Graphics.LEFT);
                                } else if (cursorRow + 1 == rows) {
                                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                                    dg.drawImage(pointerImage, cursorColumn * cellWidth, cursorRow * cellHeight + offsetY - 7, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
                                }
                                return;
                            }
                        }
                    } else {
                        // Board cleared in 'normal': the final frame is drawn with clock and lives
                        // before the state changes below.
                        drawBoard(g);
                        int minutes = timeLeft / 600;
                        int seconds = (timeLeft / 10) % 60;
                        int tenths = timeLeft % 10;
                        g.setColor(0, 0, 0);
                        if (seconds < 10) {
                            g.drawString(String.valueOf(minutes) + ":0" + String.valueOf(seconds) + ":" + String.valueOf(tenths),
                                    screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString(String.valueOf(minutes) + ":" + String.valueOf(seconds) + ":" + String.valueOf(tenths),
                                    screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                        }
                        for (int life = livesLeft; life > 0; life--) {
                            g.clipRect(screenWidth - life * 16, 0, 16, 14);
                            g.drawImage(elementImage, screenWidth - life * 16, -25, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }

                        // From level 2 a cleared board ends the game: its time is added to score
                        // here, since advanceLevel will not run again, and run takes over in
                        // 'win'.
                        if (level >= 2) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.clipRect(screenWidth / 2 - 60, screenHeight / 2 - 26, 120, 53);

                            g.drawImage(backgroundImage, screenWidth / 2 - 60, screenHeight / 2 - 26 - 69, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            wrongPick = false;
                            score += 1200 - timeLeft;
                            state = "win";
                            return;
                        }
                        // Otherwise run waits in 'waitUP' and then sets 'change', whose paint
                        // calls advanceLevel.
                        state = "waitUP";
                        rightImage = null;
                        wrongImage = null;
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * In 'enterName' the arrows and pound key edit the name form. In 'normal' the arrows move the
     * cursor with wrap-around and fire or pound picks the cell: a card or its mirror is marked
     * found and reduces pairsLeft, a cell already found costs nothing, and any other cell costs a
     * life and sets the miss mark. Other states ignore keys.
     */
    public final void keyPressed(int keyCode) {
        int found = 0;
        int mirrorColumn = 0;
        int alreadyFound = 0;

        try {
            if (state == "enterName") {
                if (keyCode == upKey) {
                    nameEntry.scrollUp();
                } else if (keyCode == downKey) {
                    nameEntry.scrollDown();
                } else if (keyCode == hashKeyCode) {
                    nameEntry.select();
                } else if (keyCode == leftKey) {
                    nameEntry.moveLeft();
                } else if (keyCode == rightKey) {
                    nameEntry.moveRight();
                }
            } else if (state == "normal") {
                if (keyCode == upKey || keyCode == canvas.getKeyCode(Canvas.UP)) {
                    cursorRow--;
                } else if (keyCode == downKey || keyCode == canvas.getKeyCode(Canvas.DOWN)) {
                    cursorRow++;
                } else if (keyCode == leftKey || keyCode == canvas.getKeyCode(Canvas.LEFT)) {
                    cursorColumn--;
                } else if (keyCode == rightKey || keyCode == canvas.getKeyCode(Canvas.RIGHT)) {
                    cursorColumn++;
                }
                // Rows wrap within 1..rows-1, skipping row 0: moving down from 7 gives 1, and
                // moving up from 1 gives 7.
                if (cursorRow >= rows) {
                    cursorRow = (cursorRow - rows) + 1;
                }
                if (cursorRow <= 0) {
                    cursorRow = (cursorRow + rows) - 1;
                }
                if (cursorColumn >= columns) {
                    cursorColumn -= columns;
                }
                if (cursorColumn < 0) {
                    cursorColumn += columns;
                }
                // Repaints before the pick is checked, so a cursor move shows even when the key is
                // not fire.
                canvas.repaint();
                if (keyCode == hashKeyCode || keyCode == canvas.getKeyCode(Canvas.FIRE)) {
                    found = 0;
                    // Stops at the first card whose own cell or mirror cell matches the cursor.
                    for (int i = 0; i < pairCount && found == 0; i++) {
                        mirrorColumn = (columns - cards[i][0]) - 1;
                        if ((cursorColumn == cards[i][0]) && (cursorRow == cards[i][1])) {
                            if (cards[i][2] == 1) {
                                alreadyFound = 1;
                            }
                            found = 1;
                            cards[i][2] = 1;
                        } else if ((cursorColumn == mirrorColumn) && (cursorRow == cards[i][1])) {
                            if (cards[i][2] == 1) {
                                alreadyFound = 1;
                            }
                            found = 1;
                            cards[i][2] = 1;
                        }
                    }

                    // Only a newly found card counts; alreadyFound is set only together with
                    // found, so a repeated pick skips both branches.
                    if ((found == 1) && (alreadyFound == 0)) {
                        pairsLeft--;
                    } else if (alreadyFound == 0) {
                        livesLeft--;
                        wrongPick = true;
                        wrongColumn = cursorColumn;
                        wrongRow = cursorRow;
                        canvas.repaint();
                    }
                    // The repaint lets paint see pairsLeft 0 and start the level-end transition.
                    if (pairsLeft == 0) {
                        canvas.repaint();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Saves the current state unless already paused, pauses every state except the end screens,
     * swaps the Top 5 and Continue menu items, and sleeps 1 s when called on the worker thread.
     */
    public final void pauseGame() {
        try {
            if (state != "pause") {
                // Keeping the saved state on a second pause means resumeGame still returns to the
                // state before the first.
                stateBeforePause = state;
            }
            if ((state != "showScore") && (state != "lose") && (state != "enterName") && (state != "win")) {
                state = "pause";
            }
            if ((state == "showScore") || (state == "lose")) {
                midlet.addMenuItem("Top 5");
                midlet.removeMenuItem("Continue");
            } else {
                midlet.removeMenuItem("Top 5");
                midlet.addMenuItem("Continue");
            }
            if (thread == Thread.currentThread()) {
                Thread.sleep(1000L);
            }
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Restores the saved state only if paused; called from an end screen it just removes Continue.
     */
    public final void resumeGame() {
        if (state == "pause") {
            state = stateBeforePause;
        }
        midlet.removeMenuItem("Continue");
    }

    /**
     * Returning to a paused game sends the user to the MIDlet's start screen instead of the board.
     */
    public final void showNotify() {
        if (state == "pause") {
            midlet.showStartScreen();
        }
    }

    public final void hideNotify() {
        try {
            pauseGame();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private final void drawBanner(Graphics g, String s) {
        g.setColor(255, 255, 255);
        int i = screenHeight / 2 - 20;
        g.fillRoundRect(5, i, screenWidth - 10, 40, 15, 18);
        g.setColor(0, 0, 0);
        g.drawString(s, 10, i + 10, Graphics.TOP | Graphics.LEFT);
    }

    public final void pointerDragged(int i, int j) {
    }

    public final void pointerPressed(int i, int j) {
    }

    public final void pointerReleased(int i, int j) {
    }

    public final void keyReleased(int i) {
    }

    public final void keyRepeated(int i) {
    }

    public final Canvas getCanvas() {
        return canvas;
    }

    public final void leftSoftKey() {
        try {
            if (state == "enterName") {
                // Saves the run's total elapsed time under the entered name, then frees the score
                // background and shows the table.
                MatchingMIDlet.recordStore.addScore(score, nameEntry.getName());
                scoreBackground = null;
                state = "showScore";
                canvas.repaint();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Name entry gets its own right-key handling; otherwise play is paused and the start screen
     * shown, while on the score table or after a loss the menu offers Top 5 instead of Continue.
     */
    public final void rightSoftKey() {
        if (state == "enterName") {
            nameEntry.handleRightSoftKey();
        } else {
	    if ( state != "showScore" && state != "lose") {
		pauseGame();
		midlet.showStartScreen();
	    }
	    else {
		midlet.removeMenuItem("Continue");
		midlet.addMenuItem("Top 5");
		midlet.showStartScreen();
	    }
	}
	canvas.repaint();
    }
}
