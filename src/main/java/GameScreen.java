/*
 * Runs a rocket-and-meteor shooter on a full-screen MIDP canvas, with a background thread that
 * advances a tick counter, applies the held key, steps the simulation during play, then repaints
 * and pads each frame to a multiple of 16 ms. A single screenState value selects splash, menu,
 * play, result, options, touch-to-continue, help and about screens. setScreen lazily loads the
 * images and buttons for most of these and lays them out, and paint and the input handlers switch
 * on the same value. Key and touch callbacks mostly just store keyCode, which the thread reads
 * every tick, so a held key or pressed pad button keeps acting until release. Ship, stone pools,
 * bullets, puffs, pickups, score, fuel and shield live in fields shared by the thread and the
 * event callbacks.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Layout uses fixed pixel coordinates for a 640 by 360 world, with only some button positions
 * taken from the real screenWidth and screenHeight.
 */
public final class GameScreen extends Canvas implements Runnable {
    public ShipMidlet midlet;
    public Thread gameThread;
    public long frameStartMillis;
    /**
     * Current screen: 0 splash, 1 menu, 2 play, 4 result, 5 options, 6 touch-to-continue before
     * play, 7 help, 8 about. run, paint, keyboard and pointer handlers all switch on it.
     */
    public int screenState;
    /**
     * Set to 640 by 360 in the constructor and used for ship respawn edges, off-world checks, the
     * shield bar and the centered result layout.
     */
    public static int worldWidth;
    public static int worldHeight;
    /**
     * The key currently held, or 0 for none. keyPressed and the touch handlers set it, keyReleased
     * and several handlers clear it, and handleKeyHold reads it every tick, which is what makes
     * holding a key act repeatedly.
     */
    public int keyCode = 0;
    /**
     * Soft key codes are compared against Math.abs of the incoming key, and keyPressed ignores
     * both.
     */
    public int leftSoftKey = 6;
    public int rightSoftKey = 7;
    /**
     * Incremented once per pass of run and never reset, so splash timing counts from startup, and
     * its low bits act as the frame clock for thrust and fuel drain.
     */
    public int tick;
    /**
     * Menu choice 0 to 4 passed to handlePendingState; pointerReleased sets it back to -1 after
     * any release on the menu.
     */
    public int pendingState;
    public int screenWidth;
    public int screenHeight;
    public static Random random;
    /**
     * indexOf a character here gives that digit's cell in numbersImage, and -1 for any non-digit,
     * which drawDigits skips.
     */
    private String digitChars = "0123456789";
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public Button continueButton;
    public Button playButton;
    public Button optionButton;
    public Button helpButton;
    public Button aboutButton;
    public Button soundOnButton;
    public Button soundOffButton;
    public Button vibrateOnButton;
    public Button vibrateOffButton;
    public Button guideBox;
    public Button homeButton;
    public Button rightButton;
    public Button leftButton;
    public Button exitButton;
    /**
     * 0 shows the guide text, 1 shows the controls list; the help screen's arrows toggle it.
     */
    private byte helpPage;
    // Pixel width of each glyph in the bitmap font, starting at '!'
    public static final byte[][] glyphWidths;
    /**
     * Cell width and height per bitmap font, stored as pairs: fontIndex*2 is the cell width and
     * fontIndex*2+1 the cell height. Glyph g sits in sheet column g >> 4 and row g & 15.
     */
    public final byte[] glyphSizes;
    public Image[] fontImages;
    public Image logoImage;
    public Image backgroundImage;
    public Image touchToContinueImage;
    public Image gameOverImage;
    public Image levelCompleteImage;
    public Image youWinImage;
    public Image finalScoreImage;
    public Image numbersImage;
    public Image aboutLogoImage;
    /**
     * True once a round has been started. It adds Continue to the menu and switches the menu to
     * its five-button layout; the result screen's home button clears it after a win or a loss.
     */
    public boolean hasGame;
    public boolean soundOn;
    public boolean vibrateOn;
    public Image gameBackgroundImage;
    public static Image[] largeStoneImages;
    public static Image[] smallStoneImages;
    public Sprite shipSprite;
    public Sprite shipFireSprite;
    public Sprite bulletSprite;
    public Image[] stonePieceImages;
    /**
     * Top-left of the ship in world pixels, kept as doubles so small cos and sin steps accumulate;
     * they are cast to int only to place sprites and aim bullets.
     */
    private double shipX;
    private double shipY;
    /**
     * Heading in degrees, 0 to 359. moveShip adds cos to x and sin to y, so 0 moves right and 90
     * moves down the screen.
     */
    public int shipAngle;
    /**
     * Each speed is kept to 1..15 by moveShip.
     */
    public int forwardSpeed = 1;
    public int reverseSpeed = 1;
    /**
     * How many leading entries of largeStones take part in update, collision and paint.
     * setScreen(6) resets it to 1 and spawnStones raises it with score, up to the 5 slots.
     */
    public int activeLargeCount;
    /**
     * Five slots, created lazily: entry 0 in setScreen(6), the rest in spawnStones when
     * activeLargeCount grows.
     */
    private Meteor[] largeStones;
    /**
     * Ten fragment slots reused across explosions. spawnStones fills only slots whose image is
     * null, and collision and hit checks skip null-image slots.
     */
    private Meteor[] smallStones;
    /**
     * Ten puffs created once; spawnExplosion reuses only those whose age equals 230.
     */
    private SmokePuff[] particles;
    /**
     * 26 slots. Every loop over them stops at the first null entry, so only the first 13 take part
     * until the double bomb pickup creates the rest.
     */
    private Missile[] bullets;
    /**
     * Counts up to 3 in updateBullets; firing needs exactly 3 and sets it back to 0.
     */
    private byte bulletCooldown;
    private Image fuelIcon;
    /**
     * Up to two fuel pickups can be out at once. An x of 0 or less marks an empty slot; a positive
     * x means the icon is drawn, drifts upward and can be collected.
     */
    private int fuelDropX;
    private int fuelDropY;
    private int fuelDrop2X;
    private int fuelDrop2Y;
    private Image shieldIcon;
    /**
     * Shield and bomb pickups use the same convention, x of 0 meaning none, with at most one of
     * each showing.
     */
    private int shieldDropX;
    private int shieldDropY;
    private Image bombIcon;
    private int bombDropX;
    private int bombDropY;
    /**
     * Toggled by each bomb pickup; while true, one shot launches two bullets, 10 degrees either
     * side of the heading.
     */
    private boolean doubleBombs;
    /**
     * Static and shared: spawnStones assigns this same Sprite instance to every small stone it
     * activates.
     */
    public static Sprite blastSprite;
    public Image scoreImage;
    public Image shieldLevelImage;
    public Image fuelLevelImage;
    public int score;
    /**
     * Score that must be passed before a shield or bomb drop can appear; it advances 300 each time
     * such a drop is placed.
     */
    public int nextBonusScore;
    /**
     * Score that ends the current level; raised by 1000 each time it is reached.
     */
    public int nextLevelScore;
    /**
     * Fuel and shield both run up to 118, which is also the pixel width of their HUD bars; either
     * falling below 1 ends the round.
     */
    public int fuel;
    public int shield;
    private Button upButton;
    private Button downButton;
    private Button leftArrowButton;
    private Button rightArrowButton;
    private Button fireButton;
    private Button playAgainButton;
    private Button nextLevelButton;
    /**
     * Set by updateShipFrame and read by paint to decide whether shipFireSprite is drawn behind
     * the ship.
     */
    private boolean showFireEffect;
    private byte resultLoadStep;

    /**
     * Builds the canvas in splash state and starts the game thread, which drives everything after
     * this.
     */
    public GameScreen(final ShipMidlet shipMidlet) {
        this.glyphSizes = new byte[] { 23, 25 };
        this.resultLoadStep = -1;
        this.setFullScreenMode(true);
        this.midlet = shipMidlet;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        GameScreen.worldWidth = 640;
        GameScreen.worldHeight = 360;
        // setScreen(0) loads the splash images, digit strip and font on this thread before the
        // game thread exists.
        this.setScreen(0);
        this.startThread();
        GameScreen.random = new Random();
    }

    /**
     * Draws text in bitmap font fontIndex, word-wrapped to maxWidth. align 0 starts each line at
     * x, 1 centers it within x to x + maxWidth, and any other value right-aligns it to end at x.
     * Each pass of the outer loop measures one line, draws it glyph by glyph from the font sheet,
     * then moves y down by the cell height plus 2. Lines wholly above the clip are measured but
     * not drawn, and the method stops once y passes the clip's bottom.
     */
    private void drawWrappedText(String text, final Graphics graphics, final int x, int y, final int fontIndex, final int maxWidth, final int align) {
        final char[] charArray = text.toCharArray();
        int lineEnd = 0;
        // The caller's clip is saved because each glyph narrows it; it is restored after every
        // glyph and again after every line.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Set when a single word is wider than maxWidth and has to be cut mid-word; the next line
        // then resumes at the character that did not fit.
        boolean wordSplit = false;
        for (int lineStart = 0; lineStart < charArray.length; ++lineStart) {
            int lineWidth = 0;
            int wordWidth = 0;
            int index = lineStart;
            // Measure how much of the text fits into maxWidth
            while (lineWidth + wordWidth <= maxWidth) {
                // End of text or a newline ends the line here, taking the pending word with it.
                if (index == charArray.length || charArray[index] == '\n') {
                    lineWidth += wordWidth;
                    lineEnd = index;
                    break;
                }
                // A space or no-break space commits the pending word and becomes the break point.
                // The space's own 5 px then starts the next word's width, so it only counts if
                // that word also fits.
                if (charArray[index] == ' ' || charArray[index] == '\u00a0') {
                    lineWidth += wordWidth;
                    lineEnd = index;
                    wordWidth = 5;
                }
                else {
                    // Control characters and anything above 0x7F measure 3 px, the same advance
                    // they get when drawn.
                    if (charArray[index] <= ' ' || charArray[index] > '\u007f') {
                        lineWidth += wordWidth;
                        lineEnd = index;
                        wordWidth = 3;
                    }
                    else {
                        // Printable ASCII adds its table width at index code minus 33; for example
                        // 'A' (65) reads entry 32.
                        wordWidth += GameScreen.glyphWidths[fontIndex][charArray[index] - 33];
                        // A word that alone overflows an empty line is cut here; lineEnd is the
                        // overflowing character, which is left for the next line.
                        if (lineWidth == 0 && wordWidth > maxWidth) {
                            lineWidth += wordWidth;
                            lineEnd = index;
                            wordSplit = true;
                            break;
                        }
                    }
                }
                ++index;
            }
            int drawX;
            if (align == 0) {
                drawX = x;
            }
            else if (align == 1) {
                // Centered lines get half the unused width: maxWidth 315 and a 215 px line start
                // at x + 50.
                drawX = x + (maxWidth - lineWidth >> 1);
            }
            else {
                drawX = x - lineWidth;
            }
            // Lines lying wholly above the clip are skipped, using glyphSizes[1], the cell height
            // of font 0.
            if (y >= clipY - this.glyphSizes[1]) {
                for (int i = lineStart; i < lineEnd; ++i) {
                    final int glyph = charArray[i] - 33;
                    if (charArray[i] <= ' ' || charArray[i] == '\u00a0') {
                        drawX += 5;
                    }
                    else if (charArray[i] <= '\u007f') {
                        // clipRect intersects with the caller's clip, so the one-glyph window also
                        // stays inside it. The whole sheet is then drawn shifted so that the
                        // glyph's cell lands at drawX, y; for 'A', glyph 32 is column 2, row 0, so
                        // the sheet goes to drawX - 46, y.
                        graphics.clipRect(drawX, y, GameScreen.glyphWidths[fontIndex][glyph] + 1, this.glyphSizes[fontIndex * 2 + 1]);
                        graphics.drawImage(this.fontImages[fontIndex], drawX - (glyph >> 4) * this.glyphSizes[fontIndex * 2], y - (glyph & 0xF) * this.glyphSizes[fontIndex * 2 + 1], 20);
                        drawX += GameScreen.glyphWidths[fontIndex][glyph];
                    }
                    else if (charArray[i] == '\u2019' || charArray[i] == '\u2018' || charArray[i] == '\u201b') {
                        charArray[i] = '\'';
                        final int quoteGlyph = charArray[i] - 33;
                        graphics.clipRect(drawX, y, GameScreen.glyphWidths[fontIndex][quoteGlyph] + 1, this.glyphSizes[fontIndex * 2 + 1]);
                        graphics.drawImage(this.fontImages[fontIndex], drawX - (quoteGlyph >> 4) * this.glyphSizes[fontIndex * 2], y - (quoteGlyph & 0xF) * this.glyphSizes[fontIndex * 2 + 1], 20);
                        drawX += GameScreen.glyphWidths[fontIndex][quoteGlyph];
                    }
                    else {
                        // Other characters above 0x7F draw nothing and just advance 3 px.
                        drawX += 3;
                    }
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // Each line advances by the cell height plus 2, for font 0 that is 27 px.
            y += this.glyphSizes[fontIndex * 2 + 1] + 2;
            // The for loop's ++ then steps past the break character at lineEnd; after a mid-word
            // cut the -1 cancels that, so the cut character starts the next line.
            lineStart = lineEnd - (wordSplit ? 1 : 0);
            wordSplit = false;
            // Once y is below the clip, the remaining text is not even measured.
            if (y > clipY + clipHeight) {
                break;
            }
        }
    }

    /**
     * Starts a new round: score 0, full 118 fuel and shield, first bonus threshold 500, first
     * level end at 1000, and single shots. The ship position and large stones are reset separately
     * by setScreen(6).
     */
    private void resetGameState() {
        this.score = 0;
        this.fuel = 118;
        this.shield = 118;
        this.nextBonusScore = 500;
        this.nextLevelScore = 1000;
        this.doubleBombs = false;
    }

    /**
     * Called only from the constructor, after the splash screen has been prepared.
     */
    private void startThread() {
        (this.gameThread = new Thread(this)).start();
    }

    /**
     * Prepares a screen and then records it in screenState. Images and buttons are created on
     * first entry and kept, so returning to a screen only repeats layout and per-entry resets.
     * States 5 and 8 have no case and are entered elsewhere by assigning screenState directly.
     */
    private void setScreen(final int screenState) {
        // Every call first returns the home button to the bottom-right corner; the play, result
        // and touch-to-continue states then move it to the top-right. It is null until the menu
        // has been prepared.
        if (this.homeButton != null) {
            this.homeButton.setPosition(this.screenWidth - 55, this.screenHeight - 55);
        }
        switch (screenState) {
            case 7: {
                if (this.guideBox == null) {
                    // Holds the guide text and the rectangle that paint clips that text to on help
                    // page 0.
                    this.guideBox = new Button(270, 100, 315, 210, -1, -1);
                    this.guideBox.labelX = 270;
                    this.guideBox.labelY = 100;
                    this.guideBox.label = "Guide your rocket across space. Avoid the hurtling meteoroids that could damage your rocket. To keep your rocket charged try to collect the shields and fuel barrel as you travel. This game is all about timing and skill.";
                    // Reuses the play screen's arrow images when those buttons already exist
                    // instead of loading the files again; case 2 does the same in the other
                    // direction.
                    if (this.leftArrowButton != null) {
                        this.leftButton = new Button(289, this.screenHeight - 88, this.leftArrowButton.images[Button.NORMAL], this.leftArrowButton.images[Button.PRESSED]);
                    }
                    else {
                        this.leftButton = new Button(289, this.screenHeight - 88, "/res/left0.png", "/res/left1.png");
                    }
                    if (this.rightArrowButton != null) {
                        this.rightButton = new Button(this.screenWidth - 222, this.screenHeight - 88, this.rightArrowButton.images[Button.NORMAL], this.rightArrowButton.images[Button.PRESSED]);
                        break;
                    }
                    this.rightButton = new Button(this.screenWidth - 222, this.screenHeight - 88, "/res/right0.png", "/res/right1.png");
                    break;
                }
                break;
            }
            case 0: {
                try {
                    // Loads the splash assets plus the digit strip and bitmap font that later
                    // screens draw with. If a load throws, the stack trace is printed and the
                    // fields after it in this block are not assigned.
                    this.logoImage = Image.createImage("/res/logo.png");
                    this.backgroundImage = Image.createImage("/res/splash.png");
                    this.touchToContinueImage = Image.createImage("/res/touchToContinue.png");
                    this.numbersImage = Image.createImage("/res/numbers.png");
                    this.aboutLogoImage = Image.createImage("/res/aboutLogo.png");
                    (this.fontImages = new Image[1])[0] = Image.createImage("/res/font0.png");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 1: {
                // run clears backgroundImage when the splash ends, so the menu background is
                // loaded here; options, help and about draw the same image.
                if (this.backgroundImage == null) {
                    try {
                        this.backgroundImage = Image.createImage("/res/menubg.png");
                    }
                    catch (Exception ex) {}
                }
                // All menu and option buttons, plus exit and home, are built together on the first
                // visit.
                if (this.continueButton == null) {
                    this.continueButton = new Button(0, 0, "/res/continue0.png", "/res/continue1.png");
                    this.playButton = new Button(0, 0, "/res/play0.png", "/res/play1.png");
                    this.optionButton = new Button(0, 0, "/res/option0.png", "/res/option1.png");
                    this.helpButton = new Button(0, 0, "/res/help0.png", "/res/help1.png");
                    this.aboutButton = new Button(0, 0, "/res/about0.png", "/res/about1.png");
                    this.soundOnButton = new Button(224, 170, "/res/soundon0.png", "/res/soundon1.png");
                    this.soundOffButton = new Button(224, 170, "/res/soundoff0.png", "/res/soundoff1.png");
                    this.vibrateOnButton = new Button(224, 220, "/res/vibrateon0.png", "/res/vibrateon1.png");
                    this.vibrateOffButton = new Button(224, 220, "/res/vibrateoff0.png", "/res/vibrateoff1.png");
                    this.exitButton = new Button(this.screenWidth - 100, this.screenHeight - 42, "/res/exit0.png", "/res/exit1.png");
                    this.homeButton = new Button(this.screenWidth - 55, this.screenHeight - 55, "/res/homeIcon.png", null);
                }
                // With a round in progress, Continue heads a column of five buttons 51 px apart
                // starting at y 115; without one, four buttons are spread 67 px apart from y 113.
                if (this.hasGame) {
                    this.continueButton.setPosition(312, 115);
                    this.playButton.setPosition(this.continueButton.x, this.continueButton.y + 51);
                    this.optionButton.setPosition(this.continueButton.x, this.playButton.y + 51);
                    this.helpButton.setPosition(this.continueButton.x, this.optionButton.y + 51);
                    this.aboutButton.setPosition(this.continueButton.x, this.helpButton.y + 51);
                    break;
                }
                this.playButton.setPosition(312, 113);
                this.optionButton.setPosition(this.playButton.x, this.playButton.y + 67);
                this.helpButton.setPosition(this.playButton.x, this.optionButton.y + 67);
                this.aboutButton.setPosition(this.playButton.x, this.helpButton.y + 67);
                break;
            }
            case 2: {
                // The on-screen pad is built once; pointerPressed maps these buttons onto the same
                // key codes the keypad uses.
                if (this.upButton == null) {
                    this.upButton = new Button(80, this.screenHeight - 195, "/res/up0.png", "/res/up1.png");
                    this.downButton = new Button(80, this.screenHeight - 95, "/res/down0.png", "/res/down1.png");
                    if (this.leftButton != null) {
                        this.leftArrowButton = new Button(this.screenWidth - 200, this.screenHeight - 95, this.leftButton.images[Button.NORMAL], this.leftButton.images[Button.PRESSED]);
                    }
                    else {
                        this.leftArrowButton = new Button(this.screenWidth - 200, this.screenHeight - 95, "/res/left0.png", "/res/left1.png");
                    }
                    if (this.rightButton != null) {
                        this.rightArrowButton = new Button(this.screenWidth - 100, this.screenHeight - 95, this.rightButton.images[Button.NORMAL], this.rightButton.images[Button.PRESSED]);
                    }
                    else {
                        this.rightArrowButton = new Button(this.screenWidth - 100, this.screenHeight - 95, "/res/right0.png", "/res/right1.png");
                    }
                    this.fireButton = new Button(0, this.screenHeight - 90, "/res/fire0.png", "/res/fire1.png");
                }
                // During play the home button sits in the top-right corner.
                this.homeButton.setPosition(this.screenWidth - 55, 55);
                break;
            }
            case 4: {
                if (this.gameOverImage == null) {
                    try {
                        // resultLoadStep records how far loading got, so the result screen's error
                        // fallback in paint can show which step failed. -1 means no attempt yet.
                        this.resultLoadStep = 0;
                        this.gameOverImage = Image.createImage("/res/gameover.png");
                        this.resultLoadStep = 1;
                        this.levelCompleteImage = Image.createImage("/res/levelcomplete.png");
                        this.resultLoadStep = 2;
                        this.youWinImage = Image.createImage("/res/youwin.png");
                        this.resultLoadStep = 3;
                        this.finalScoreImage = Image.createImage("/res/finalScoreText.png");
                        this.resultLoadStep = 4;
                        // x comes from (worldWidth - 172) >> 1 = 234 and (worldWidth - 177) >> 1 =
                        // 231.
                        this.playAgainButton = new Button(GameScreen.worldWidth - 172 >> 1, 235, "/res/playAgain0.png", "/res/playAgain1.png");
                        this.resultLoadStep = 5;
                        this.nextLevelButton = new Button(GameScreen.worldWidth - 177 >> 1, 235, "/res/nextLevel0.png", "/res/nextLevel1.png");
                        this.resultLoadStep = 6;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Releases every held pad button and clears keyCode so nothing held during play
                // carries into the result screen or into the next level. It dereferences the pad
                // buttons, so case 2 must have run first.
                this.upButton.state = Button.NORMAL;
                this.downButton.state = Button.NORMAL;
                this.leftArrowButton.state = Button.NORMAL;
                this.rightArrowButton.state = Button.NORMAL;
                this.homeButton.setPosition(this.screenWidth - 55, 55);
                this.keyCode = 0;
                break;
            }
            case 6: {
                // Game assets are loaded on the first entry only. The ship and flame sheets are
                // cut into frames of the given sizes, which updateShipFrame selects by heading.
                if (this.gameBackgroundImage == null) {
                    try {
                        this.gameBackgroundImage = Image.createImage("/res/gamebg.png");
                        this.shipSprite = new Sprite(Image.createImage("/res/ship.png"), 110, 109);
                        this.shipFireSprite = new Sprite(Image.createImage("/res/shipFire.png"), 76, 74);
                        GameScreen.blastSprite = new Sprite(Image.createImage("/res/blast.png"), 130, 130);
                        GameScreen.largeStoneImages = new Image[2];
                        GameScreen.largeStoneImages[0] = Image.createImage("/res/largestone0.png");
                        GameScreen.largeStoneImages[1] = Image.createImage("/res/largestone1.png");
                        this.bulletSprite = new Sprite(Image.createImage("/res/bullet.png"));
                        this.stonePieceImages = new Image[3];
                        this.stonePieceImages[0] = Image.createImage("/res/stonePiece0.png");
                        this.stonePieceImages[1] = Image.createImage("/res/stonePiece1.png");
                        this.stonePieceImages[2] = Image.createImage("/res/stonePiece2.png");
                        GameScreen.smallStoneImages = new Image[2];
                        GameScreen.smallStoneImages[0] = Image.createImage("/res/smallstone0.png");
                        GameScreen.smallStoneImages[1] = Image.createImage("/res/smallstone1.png");
                        this.fuelIcon = Image.createImage("/res/fuelIcon.png");
                        this.shieldIcon = Image.createImage("/res/shieldIcon.png");
                        this.bombIcon = Image.createImage("/res/doubleBombIcon.png");
                        this.scoreImage = Image.createImage("/res/score.png");
                        this.fuelLevelImage = Image.createImage("/res/fuelLevel.png");
                        this.shieldLevelImage = Image.createImage("/res/shieldLevel.png");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                this.homeButton.setPosition(this.screenWidth - 55, 55);
                // Each entry restarts with a single large stone, respawned; the other large slots
                // keep their objects but are ignored until spawnStones raises activeLargeCount.
                if (this.largeStones == null) {
                    this.largeStones = new Meteor[5];
                }
                this.activeLargeCount = 1;
                for (int i = 0; i < this.activeLargeCount; ++i) {
                    if (this.largeStones[i] == null) {
                        (this.largeStones[i] = new Meteor()).kind = 0;
                    }
                    this.largeStones[i].respawn();
                }
                if (this.smallStones == null) {
                    this.smallStones = new Meteor[10];
                }
                // Small stones are created here as kind 1 only when their slot is empty; existing
                // ones keep their state between entries.
                for (int j = 0; j < this.smallStones.length; ++j) {
                    if (this.smallStones[j] == null) {
                        (this.smallStones[j] = new Meteor()).kind = 1;
                    }
                }
                if (this.bullets == null) {
                    this.bullets = new Missile[26];
                    // Only the first half is created; the rest comes with the double bomb pickup
                    for (int half = this.bullets.length >> 1, i = 0; i < half; ++i) {
                        if (this.bullets[i] == null) {
                            this.bullets[i] = new Missile();
                        }
                    }
                }
                // Puffs are created once and then reused by spawnExplosion for every explosion.
                if (this.particles == null) {
                    this.particles = new SmokePuff[10];
                    for (int i = 0; i < this.particles.length; ++i) {
                        if (this.particles[i] == null) {
                            this.particles[i] = new SmokePuff();
                        }
                    }
                }
                // Centers the ship horizontally at y 210; with its 110 px frame, x = (640 - 110)
                // >> 1 = 265.
                this.shipX = GameScreen.worldWidth - this.shipSprite.getWidth() >> 1;
                this.shipY = GameScreen.worldHeight - 150;
                // Both speeds go to 1, the minimum moveShip allows, so the ship starts drifting
                // forward slowly; shipAngle keeps its previous value.
                this.reverseSpeed = (this.forwardSpeed = 1);
                this.updateShipFrame();
                break;
            }
        }
        // The state is recorded only after the case's setup code above has run.
        this.screenState = screenState;
    }

    /**
     * Picks the ship frame and 90-degree transform from shipAngle and places the sprite. shipAngle
     * / 90 gives the quadrant and the remainder / 5 the frame, so each quadrant uses frames 0 to
     * 17; for example, 137 degrees is quadrant 1, TRANS_ROT180, frame 9. Small per-quadrant
     * offsets adjust the rotated sprite's position, and the flame sprite shifts 2 px per frame
     * step.
     */
    private void updateShipFrame() {
        // The flame shows only while KEY_NUM2 or KEY_NUM8 (thrust in either direction) is held.
        this.showFireEffect = false;
        switch (this.shipAngle / 90) {
            case 0: {
                this.shipSprite.setTransform(Sprite.TRANS_ROT90);
                this.shipSprite.setFrame(this.shipAngle / 5);
                this.shipSprite.setPosition((int)this.shipX, (int)this.shipY);
                if (this.keyCode == KEY_NUM2 || this.keyCode == KEY_NUM8) {
                    this.showFireEffect = true;
                    this.shipFireSprite.setTransform(Sprite.TRANS_ROT90);
                    this.shipFireSprite.setFrame(this.shipAngle / 5);
                    this.shipFireSprite.setPosition((int)this.shipX - 46 + this.shipAngle / 5 * 2, (int)this.shipY - 12 - this.shipAngle / 5 * 2);
                    break;
                }
                break;
            }
            case 1: {
                this.shipSprite.setTransform(Sprite.TRANS_ROT180);
                this.shipSprite.setFrame((this.shipAngle - 90) / 5);
                this.shipSprite.setPosition((int)this.shipX + 2, (int)this.shipY + 1);
                if (this.keyCode == KEY_NUM2 || this.keyCode == KEY_NUM8) {
                    this.showFireEffect = true;
                    this.shipFireSprite.setTransform(Sprite.TRANS_ROT180);
                    this.shipFireSprite.setFrame((this.shipAngle - 90) / 5);
                    this.shipFireSprite.setPosition((int)this.shipX + 2 + 46 + (this.shipAngle - 90) / 5 * 2, (int)this.shipY + 1 - 46 + (this.shipAngle - 90) / 5 * 2);
                    break;
                }
                break;
            }
            case 2: {
                this.shipSprite.setTransform(Sprite.TRANS_ROT270);
                this.shipSprite.setFrame((this.shipAngle - 180) / 5);
                this.shipSprite.setPosition((int)this.shipX + 2, (int)this.shipY + 3);
                if (this.keyCode == KEY_NUM2 || this.keyCode == KEY_NUM8) {
                    this.showFireEffect = true;
                    this.shipFireSprite.setTransform(Sprite.TRANS_ROT270);
                    this.shipFireSprite.setFrame((this.shipAngle - 180) / 5);
                    this.shipFireSprite.setPosition((int)this.shipX + 2 + 82 - (this.shipAngle - 180) / 5 * 2, (int)this.shipY + 3 + 47 + (this.shipAngle - 180) / 5 * 2);
                    break;
                }
                break;
            }
            case 3: {
                this.shipSprite.setTransform(Sprite.TRANS_NONE);
                this.shipSprite.setFrame((this.shipAngle - 270) / 5);
                this.shipSprite.setPosition((int)this.shipX - 1, (int)this.shipY + 3);
                if (this.keyCode == KEY_NUM2 || this.keyCode == KEY_NUM8) {
                    this.showFireEffect = true;
                    this.shipFireSprite.setTransform(Sprite.TRANS_NONE);
                    this.shipFireSprite.setFrame((this.shipAngle - 270) / 5);
                    this.shipFireSprite.setPosition((int)this.shipX - 1 - 12 - (this.shipAngle - 270) / 5 * 2, (int)this.shipY + 3 + 84 - (this.shipAngle - 270) / 5 * 2);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Called when the ship leaves the world. It places the ship 10 px inside a random edge, at a
     * random point along that edge, and gives it a heading into the world. With moveShip's axes,
     * the top edge gets 20 to 159 (down), the bottom 200 to 339 (up), the left 290 to 69 wrapping
     * through 0 (right) and the right 110 to 249 (left). abs of nextInt() % n always falls in 0 to
     * n - 1.
     */
    private void respawnShip() {
        switch (Math.abs(GameScreen.random.nextInt() % 4)) {
            case 0: {
                this.shipX = Math.abs(GameScreen.random.nextInt() % GameScreen.worldWidth);
                this.shipY = -this.shipSprite.getHeight() + 10;
                this.shipAngle = 20 + Math.abs(GameScreen.random.nextInt() % 140);
                break;
            }
            case 1: {
                this.shipX = Math.abs(GameScreen.random.nextInt() % GameScreen.worldWidth);
                this.shipY = GameScreen.worldHeight - 10;
                this.shipAngle = 200 + Math.abs(GameScreen.random.nextInt() % 140);
                break;
            }
            case 2: {
                this.shipY = Math.abs(GameScreen.random.nextInt() % GameScreen.worldHeight);
                this.shipX = -this.shipSprite.getWidth() + 10;
                this.shipAngle = (290 + Math.abs(GameScreen.random.nextInt() % 140)) % 360;
                break;
            }
            case 3: {
                this.shipY = Math.abs(GameScreen.random.nextInt() % GameScreen.worldHeight);
                this.shipX = GameScreen.worldWidth - 10;
                this.shipAngle = 110 + Math.abs(GameScreen.random.nextInt() % 140);
                break;
            }
        }
    }

    /**
     * Only active large stones are updated, but every small-stone slot is updated whether it is in
     * use or not.
     */
    private void updateStones() {
        for (int i = 0; i < this.activeLargeCount; ++i) {
            this.largeStones[i].update();
        }
        for (int j = 0; j < this.smallStones.length; ++j) {
            this.smallStones[j].update();
        }
    }

    /**
     * Updates each created bullet, stopping at the first null slot, and raises the fire cooldown
     * toward 3, where it stays.
     */
    private void updateBullets() {
        for (int i = 0; i < this.bullets.length && this.bullets[i] != null; ++i) {
            this.bullets[i].update();
        }
        if (this.bulletCooldown < 3) {
            ++this.bulletCooldown;
        }
    }

    /**
     * The forward and reverse speeds are both clamped to 1..15. The larger
     * one decides the direction, and equal speeds move forward. Because both are at least 1, the
     * ship never stops.
     */
    private void moveShip() {
        if (this.forwardSpeed < 1) {
            this.forwardSpeed = 1;
        }
        if (this.reverseSpeed < 1) {
            this.reverseSpeed = 1;
        }
        if (this.forwardSpeed > 15) {
            this.forwardSpeed = 15;
        }
        if (this.reverseSpeed > 15) {
            this.reverseSpeed = 15;
        }
        // Example: with forward 7 and reverse 1 the ship moves 7 px along shipAngle. After a crash
        // sets forward 0 and reverse 7, the clamp lifts forward to 1, and the ship moves 7 px
        // along the opposite heading.
        if (this.forwardSpeed >= this.reverseSpeed) {
            this.shipX += this.forwardSpeed * Math.cos(Math.toRadians(this.shipAngle));
            this.shipY += this.forwardSpeed * Math.sin(Math.toRadians(this.shipAngle));
        }
        else {
            this.shipX += this.reverseSpeed * Math.cos(Math.toRadians((this.shipAngle + 180) % 360));
            this.shipY += this.reverseSpeed * Math.sin(Math.toRadians((this.shipAngle + 180) % 360));
        }
        // Leaving the world completely, judged by the sprite's size, respawns the ship at a random
        // edge rather than wrapping it.
        if (this.shipY + this.shipSprite.getHeight() < 0.0 || this.shipY > GameScreen.worldHeight) {
            this.respawnShip();
        }
        if (this.shipX + this.shipSprite.getWidth() < 0.0 || this.shipX > GameScreen.worldWidth) {
            this.respawnShip();
        }
    }

    /**
     * Tests the ship sprite pixel by pixel against each pickup and each active stone. A collected
     * pickup is removed by setting its x to 0, and each stone hit starts exploding and costs one
     * shield. Each stone loop breaks on its first hit, so at most one large and one small stone
     * hit per tick. It runs before moveShip, so it uses the sprite position placed at the end of
     * the previous tick.
     */
    private void checkCollisions() {
        if (this.fuelDropX > 0 && this.shipSprite.collidesWith(this.fuelIcon, this.fuelDropX, this.fuelDropY, true)) {
            this.fuelDropX = 0;
            // Each fuel drop adds 5, capped at 118; the second fuel slot below works the same way.
            this.fuel += 5;
            if (this.fuel > 118) {
                this.fuel = 118;
            }
            this.midlet.playSound(2);
        }
        if (this.fuelDrop2X > 0 && this.shipSprite.collidesWith(this.fuelIcon, this.fuelDrop2X, this.fuelDrop2Y, true)) {
            this.fuelDrop2X = 0;
            this.fuel += 5;
            if (this.fuel > 118) {
                this.fuel = 118;
            }
            this.midlet.playSound(2);
        }
        // A shield drop adds 10, capped at 118.
        if (this.shieldDropX > 0 && this.shipSprite.collidesWith(this.shieldIcon, this.shieldDropX, this.shieldDropY, true)) {
            this.shieldDropX = 0;
            this.shield += 10;
            if (this.shield > 118) {
                this.shield = 118;
            }
            this.midlet.playSound(2);
        }
        if (this.bombDropX > 0 && this.shipSprite.collidesWith(this.bombIcon, this.bombDropX, this.bombDropY, true)) {
            this.bombDropX = 0;
            // Each bomb pickup toggles double shots, so a second pickup turns them off again. The
            // upper half of the bullet pool is only created on the first pickup, when bullets[13]
            // is still null.
            this.doubleBombs = !this.doubleBombs;
            int index = this.bullets.length >> 1;
            if (this.bullets[index] == null) {
                while (index < this.bullets.length) {
                    if (this.bullets[index] == null) {
                        this.bullets[index] = new Missile();
                    }
                    ++index;
                }
            }
            this.midlet.playSound(2);
        }
        for (int i = 0; i < this.activeLargeCount; ++i) {
            if (!this.largeStones[i].exploding) {
                if (this.shipSprite.collidesWith(this.largeStones[i].image, (int)this.largeStones[i].x, (int)this.largeStones[i].y, true)) {
                    // Bounce: the larger speed moves over to the other direction and the old one
                    // drops to 0, which moveShip lifts back to 1, so the ship reverses at the
                    // speed it had. Equal speeds become forward 1 and reverse 2, a slow reverse.
                    if (this.reverseSpeed > this.forwardSpeed) {
                        this.forwardSpeed = this.reverseSpeed;
                        this.reverseSpeed = 0;
                    }
                    else if (this.forwardSpeed > this.reverseSpeed) {
                        this.reverseSpeed = this.forwardSpeed;
                        this.forwardSpeed = 0;
                    }
                    else {
                        this.forwardSpeed = 1;
                        this.reverseSpeed = 2;
                    }
                    this.largeStones[i].exploding = true;
                    this.largeStones[i].frame = 0;
                    this.largeStones[i].sprite.setFrame(this.largeStones[i].frame);
                    // The explosion is centered on the stone's image; spawnExplosion then scores
                    // the stone and, for a large one, releases fragments.
                    this.spawnExplosion((int)this.largeStones[i].x + (this.largeStones[i].image.getWidth() >> 1), (int)this.largeStones[i].y + (this.largeStones[i].image.getHeight() >> 1), this.largeStones[i].kind);
                    --this.shield;
                    this.midlet.vibrate();
                    break;
                }
            }
        }
        for (int j = 0; j < this.smallStones.length; ++j) {
            if (!this.smallStones[j].exploding) {
                // A null image marks a small-stone slot that is not in use.
                if (this.smallStones[j].image != null) {
                    if (this.shipSprite.collidesWith(this.smallStones[j].image, (int)this.smallStones[j].x, (int)this.smallStones[j].y, true)) {
                        if (this.reverseSpeed > this.forwardSpeed) {
                            this.forwardSpeed = this.reverseSpeed;
                            this.reverseSpeed = 0;
                        }
                        else if (this.forwardSpeed > this.reverseSpeed) {
                            this.reverseSpeed = this.forwardSpeed;
                            this.forwardSpeed = 0;
                        }
                        else {
                            this.forwardSpeed = 1;
                            this.reverseSpeed = 2;
                        }
                        this.smallStones[j].exploding = true;
                        this.smallStones[j].frame = 0;
                        this.smallStones[j].sprite.setFrame(this.smallStones[j].frame);
                        this.spawnExplosion((int)this.smallStones[j].x + (this.smallStones[j].image.getWidth() >> 1), (int)this.smallStones[j].y + (this.smallStones[j].image.getHeight() >> 1), this.smallStones[j].kind);
                        --this.shield;
                        this.midlet.vibrate();
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each enabled bullet, any unexploded large or small stone it hits starts exploding and
     * the bullet is disabled. Scoring goes through spawnExplosion, as for a ship crash, but costs
     * no shield.
     */
    private void checkBulletHits() {
        for (int i = 0; i < this.bullets.length && this.bullets[i] != null; ++i) {
            if (this.bullets[i].enabled) {
                for (int j = 0; j < this.activeLargeCount; ++j) {
                    if (!this.largeStones[j].exploding) {
                        if (this.bullets[i].hits(this.largeStones[j])) {
                            this.bullets[i].enabled = false;
                            this.largeStones[j].exploding = true;
                            this.largeStones[j].frame = 0;
                            this.largeStones[j].sprite.setFrame(this.largeStones[j].frame);
                            this.spawnExplosion((int)this.largeStones[j].x + (this.largeStones[j].image.getWidth() >> 1), (int)this.largeStones[j].y + (this.largeStones[j].image.getHeight() >> 1), this.largeStones[j].kind);
                            break;
                        }
                    }
                }
                for (int k = 0; k < this.smallStones.length; ++k) {
                    if (!this.smallStones[k].exploding) {
                        if (this.smallStones[k].image != null) {
                            if (this.bullets[i].hits(this.smallStones[k])) {
                                this.bullets[i].enabled = false;
                                this.smallStones[k].exploding = true;
                                this.smallStones[k].frame = 0;
                                this.smallStones[k].sprite.setFrame(this.smallStones[k].frame);
                                this.spawnExplosion((int)this.smallStones[k].x + (this.smallStones[k].image.getWidth() >> 1), (int)this.smallStones[k].y + (this.smallStones[k].image.getHeight() >> 1), this.smallStones[k].kind);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every puff is updated, in use or not.
     */
    private void updateParticles() {
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i].update();
        }
    }

    /**
     * Spawns 3 to 7 stone-piece puffs at x, y with random images and headings, using only puffs
     * whose age is 230. Then it scores the stone: kind 0 earns 10 and calls spawnStones, any other
     * kind earns 5. Finally it may place a pickup at the same point and plays a sound.
     */
    private void spawnExplosion(final int x, final int y, final int kind) {
        int pieces = 3 + Math.abs(GameScreen.random.nextInt() % 5);
        for (int i = 0; i < this.particles.length && pieces > 0; ++i) {
            if (this.particles[i].age == 230) {
                --pieces;
                this.particles[i].set(x, y, this.stonePieceImages[Math.abs(GameScreen.random.nextInt() % this.stonePieceImages.length)], Math.abs(GameScreen.random.nextInt() % 360));
            }
        }
        if (kind == 0) {
            this.spawnStones(x, y);
            this.score += 10;
        }
        else {
            this.score += 5;
        }
        // Past nextBonusScore, a roll of 0 to 9 gives a shield drop on 6 to 9 and a bomb drop on 0
        // to 5, each only if none of that kind is showing. The threshold advances 300 only when a
        // drop is placed, so a blocked roll tries again on the next explosion. Example: score 505
        // with roll 7 and no shield showing places a shield here and moves the threshold to 800.
        if (this.score > this.nextBonusScore) {
            if (Math.abs(GameScreen.random.nextInt() % 10) > 5) {
                if (this.shieldDropX == 0) {
                    this.shieldDropX = x;
                    this.shieldDropY = y;
                    this.nextBonusScore += 300;
                }
            }
            else if (this.bombDropX == 0) {
                this.bombDropX = x;
                this.bombDropY = y;
                this.nextBonusScore += 300;
            }
        }
        else if (Math.abs(GameScreen.random.nextInt() % 20) > 15) {
            if (this.fuelDropX <= 0) {
                this.fuelDropX = x;
                this.fuelDropY = y;
            }
            else if (this.fuelDrop2X <= 0) {
                this.fuelDrop2X = x;
                this.fuelDrop2Y = y;
            }
        }
        this.midlet.playSound(1);
    }

    /**
     * Sets difficulty from score and releases small stones at x, y. Each score band sets
     * activeLargeCount, left unchanged below 500, and a small-stone count of smallCount plus a
     * random 0 to countRange - 1. For example, score 2200 gives 2 large stones and 1 to 3 small
     * ones, and score 9500 gives 5 large and 6 to 9 small.
     */
    private void spawnStones(final int x, final int y) {
        int smallCount;
        int countRange;
        int randomValue;
        // score here is still the value before this stone's 10 points, since spawnExplosion adds
        // them after this call.
        if (this.score < 500) {
            smallCount = 1;
            countRange = 2;
            randomValue = GameScreen.random.nextInt();
        }
        else if (this.score < 1000) {
            this.activeLargeCount = 2;
            smallCount = 2;
            countRange = 2;
            randomValue = GameScreen.random.nextInt();
        }
        else if (this.score < 1500) {
            this.activeLargeCount = 2;
            smallCount = 2;
            countRange = 2;
            randomValue = GameScreen.random.nextInt();
        }
        else if (this.score < 2000) {
            this.activeLargeCount = 2;
            smallCount = 3;
            countRange = 2;
            randomValue = GameScreen.random.nextInt();
        }
        else if (this.score < 2500) {
            this.activeLargeCount = 2;
            smallCount = 1;
            countRange = 3;
            randomValue = GameScreen.random.nextInt();
        }
        else if (this.score < 3000) {
            this.activeLargeCount = 2;
            smallCount = 2;
            countRange = 3;
            randomValue = GameScreen.random.nextInt();
        }
        else if (this.score < 4000) {
            this.activeLargeCount = 2;
            smallCount = 3;
            countRange = 3;
            randomValue = GameScreen.random.nextInt();
        }
        else {
            if (this.score < 5000) {
                this.activeLargeCount = 3;
                smallCount = 1;
            }
            else if (this.score < 6000) {
                this.activeLargeCount = 3;
                smallCount = 2;
            }
            else if (this.score < 7000) {
                this.activeLargeCount = 4;
                smallCount = 3;
            }
            else if (this.score < 8000) {
                this.activeLargeCount = 4;
                smallCount = 4;
            }
            else if (this.score < 9000) {
                this.activeLargeCount = 5;
                smallCount = 5;
            }
            else {
                this.activeLargeCount = 5;
                smallCount = 6;
            }
            countRange = 4;
            randomValue = GameScreen.random.nextInt();
        }
        // Example: smallCount 2 and countRange 3 give 2 plus a random 0 to 2.
        int remaining = smallCount + Math.abs(randomValue % countRange);
        // Raising activeLargeCount can expose slots never created; only those are created and
        // respawned here, while existing slots are taken as they are.
        for (int i = 0; i < this.activeLargeCount; ++i) {
            if (this.largeStones[i] == null) {
                (this.largeStones[i] = new Meteor()).kind = 0;
                this.largeStones[i].respawn();
            }
        }
        // Free small slots, with a null image, are filled until the count runs out or all ten are
        // checked. Each starts at the explosion point with a random heading, distance 0, one of
        // the small stone images chosen through frame, and the shared blastSprite.
        for (int j = 0; j < this.smallStones.length && remaining > 0; ++j) {
            if (this.smallStones[j].image == null) {
                --remaining;
                this.smallStones[j].x = x;
                this.smallStones[j].y = y;
                this.smallStones[j].startX = this.smallStones[j].x;
                this.smallStones[j].startY = this.smallStones[j].y;
                this.smallStones[j].direction = Math.abs(GameScreen.random.nextInt() % 360);
                this.smallStones[j].distance = 0;
                this.smallStones[j].frame = Math.abs(GameScreen.random.nextInt() % GameScreen.smallStoneImages.length);
                this.smallStones[j].image = GameScreen.smallStoneImages[this.smallStones[j].frame];
                this.smallStones[j].sprite = GameScreen.blastSprite;
                this.smallStones[j].exploding = false;
            }
        }
    }

    /**
     * One pass per frame.
     */
    @Override
    public final void run() {
        // The loop runs only while the current thread is still the one stored in gameThread.
        while (Thread.currentThread() == this.gameThread) {
            this.frameStartMillis = System.currentTimeMillis();
            try {
                ++this.tick;
                // handleKeyHold runs here for every state and again inside state 2, so during play
                // a held key acts twice per tick; for example, rotation turns 10 degrees per tick.
                this.handleKeyHold();
                switch (this.screenState) {
                    case 0: {
                        // The splash lasts 60 ticks; paint shows the logo for the first 40 and the
                        // splash image after. Dropping backgroundImage makes setScreen(1) load the
                        // menu background.
                        if (this.tick > 60) {
                            this.backgroundImage = null;
                            this.setScreen(1);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.handleKeyHold();
                        // A play tick moves stones, tests the ship against pickups and stones,
                        // moves bullets and tests their hits, ages puffs, then moves the ship and
                        // places its sprite for this repaint and the next tick's collision test.
                        this.updateStones();
                        this.checkCollisions();
                        this.updateBullets();
                        this.checkBulletHits();
                        this.updateParticles();
                        this.moveShip();
                        this.updateShipFrame();
                        // Pickups drift upward each tick, fuel 4 px and shield or bomb 3 px, and
                        // are removed once the icon is fully above the top.
                        if (this.fuelDropX > 0) {
                            this.fuelDropY -= 4;
                            if (this.fuelDropY + this.fuelIcon.getHeight() < 0) {
                                this.fuelDropX = 0;
                            }
                        }
                        if (this.fuelDrop2X > 0) {
                            this.fuelDrop2Y -= 4;
                            if (this.fuelDrop2Y + this.fuelIcon.getHeight() < 0) {
                                this.fuelDrop2X = 0;
                            }
                        }
                        if (this.shieldDropX > 0) {
                            this.shieldDropY -= 3;
                            if (this.shieldDropY + this.shieldIcon.getHeight() < 0) {
                                this.shieldDropX = 0;
                            }
                        }
                        if (this.bombDropX > 0) {
                            this.bombDropY -= 3;
                            if (this.bombDropY + this.bombIcon.getHeight() < 0) {
                                this.bombDropX = 0;
                            }
                        }
                        // Passive fuel drain: one unit every 64 ticks, when the low six bits of
                        // tick are all 0.
                        if ((this.tick & 0x3F) == 0x0) {
                            --this.fuel;
                        }
                        // A loss is tested before the level score, so running out on the tick the
                        // score is reached still counts as a loss.
                        if (this.shield < 1 || this.fuel < 1) {
                            this.setScreen(4);
                            break;
                        }
                        // Reaching the level score shows the result screen and moves the target
                        // 1000 higher: reaching 1000 sets it to 2000.
                        if (this.score >= this.nextLevelScore) {
                            this.nextLevelScore += 1000;
                            this.setScreen(4);
                            break;
                        }
                        break;
                    }
                }
                this.repaint();
                // Pad the frame time up to the next multiple of 16 ms
                if ((this.frameStartMillis = System.currentTimeMillis() - this.frameStartMillis) < (this.frameStartMillis >> 4) + 1L << 4) {
                    // Example: 20 ms elapsed gives ((20 >> 4) + 1) << 4 = 32, so it sleeps 12; 16
                    // ms gives 32 and sleeps 16, so every frame lasts at least 16 ms.
                    Thread.sleep(((this.frameStartMillis >> 4) + 1L << 4) - this.frameStartMillis);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Applies the currently held key once per call. KEY_NUM6 rotates right, KEY_NUM4 rotates left,
     * KEY_NUM2 is forward thrust, KEY_NUM8 is reverse thrust, and KEY_NUM5 fires. leftSoftKey does
     * nothing here, and rightSoftKey leaves play for the menu.
     */
    private void handleKeyHold() {
        // The left soft key is ignored in every state.
        if (this.keyCode == this.leftSoftKey) {
            return;
        }
        if (this.keyCode != this.rightSoftKey) {
            if (this.keyCode == KEY_NUM6) {
                switch (this.screenState) {
                    case 2: {
                        this.shipAngle = (this.shipAngle + 5) % 360;
                        break;
                    }
                    // On the help screen the key flips the page once and clears keyCode, so
                    // holding it does not flip the page every tick.
                    case 7: {
                        this.helpPage = (byte)((this.helpPage == 0) ? 1 : 0);
                        this.keyCode = 0;
                        break;
                    }
                }
                return;
            }
            if (this.keyCode == KEY_NUM4) {
                switch (this.screenState) {
                    case 2: {
                        this.shipAngle = (this.shipAngle + 355) % 360;
                        break;
                    }
                    case 7: {
                        this.helpPage = (byte)((this.helpPage == 0) ? 1 : 0);
                        this.keyCode = 0;
                        break;
                    }
                }
                return;
            }
            if (this.keyCode == KEY_NUM2) {
                switch (this.screenState) {
                    case 2: {
                        // Thrust applies on two ticks out of four, when tick mod 4 is 0 or 1. It
                        // first brakes reverse by 2, and forward only grows when that takes
                        // reverse below 1 or reverse was already 1. Example: reverse 3 becomes 1
                        // with no gain; reverse 2 becomes 0, forward gains 2, and moveShip lifts
                        // reverse back to 1.
                        if ((this.tick & 0x2) == 0x0) {
                            if (this.reverseSpeed > 1) {
                                this.reverseSpeed -= 2;
                                if (this.reverseSpeed < 1) {
                                    this.forwardSpeed += 2;
                                }
                            }
                            else {
                                this.forwardSpeed += 2;
                            }
                            // Thrusting burns one fuel on ticks divisible by 8, which always fall
                            // inside the thrust window above.
                            if ((this.tick & 0x7) == 0x0) {
                                --this.fuel;
                            }
                            break;
                        }
                        break;
                    }
                }
                return;
            }
            if (this.keyCode == KEY_NUM8) {
                switch (this.screenState) {
                    case 2: {
                        if ((this.tick & 0x2) == 0x0) {
                            // Mirror of forward thrust: forward speed is braked first, then
                            // reverse speed builds.
                            if (this.forwardSpeed > 1) {
                                this.forwardSpeed -= 2;
                                if (this.forwardSpeed < 1) {
                                    this.reverseSpeed += 2;
                                }
                            }
                            else {
                                this.reverseSpeed += 2;
                            }
                            if ((this.tick & 0x7) == 0x0) {
                                --this.fuel;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                return;
            }
            if (this.keyCode == KEY_NUM5) {
                switch (this.screenState) {
                    case 2: {
                        // At most one volley per 3 ticks: after firing sets the cooldown to 0,
                        // updateBullets needs three more ticks to bring it back to 3.
                        if (this.bulletCooldown != 3) {
                            break;
                        }
                        byte shotsLeft = 2;
                        for (int i = 0; i < this.bullets.length && this.bullets[i] != null; ++i) {
                            if (!this.bullets[i].enabled) {
                                // Bullets start 50 px out from the ship's center along the
                                // heading, shifted by half the bullet's size plus 2 px.
                                final int centerX = (int)this.shipX + (this.shipSprite.getWidth() >> 1);
                                final int centerY = (int)this.shipY + (this.shipSprite.getHeight() >> 1);
                                final int bulletX = centerX + (int)(50.0 * Math.cos(Math.toRadians(this.shipAngle))) - (this.bulletSprite.getWidth() >> 1) + 2;
                                final int bulletY = centerY + (int)(50.0 * Math.sin(Math.toRadians(this.shipAngle))) - (this.bulletSprite.getHeight() >> 1) + 2;
                                if (this.doubleBombs) {
                                    // In double mode, the first two free slots get the heading
                                    // minus 10, wrapped into 0 to 359, and the heading plus 10;
                                    // heading 5 fires at 355 and 15. If only one free slot is
                                    // found, only the first of the pair is launched.
                                    if (shotsLeft == 2) {
                                        this.bullets[i].launch(bulletX, bulletY, this.bulletSprite, (this.shipAngle - 10 >= 0) ? (this.shipAngle - 10) : (360 + (this.shipAngle - 10)));
                                        --shotsLeft;
                                    }
                                    else if (shotsLeft == 1) {
                                        this.bullets[i].launch(bulletX, bulletY, this.bulletSprite, (this.shipAngle + 10) % 360);
                                        --shotsLeft;
                                    }
                                }
                                else {
                                    this.bullets[i].launch(bulletX, bulletY, this.bulletSprite, this.shipAngle);
                                }
                                // The loop stops after one launch in single mode, and after both
                                // launches in double mode.
                                this.bulletCooldown = 0;
                                if (!this.doubleBombs) {
                                    break;
                                }
                                if (shotsLeft == 0) {
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                return;
            }
        }
        else {
            // The right soft key does nothing on the splash or menu and only acts during play.
            switch (this.screenState) {
                case 0:
                case 1: {
                    return;
                }
                case 2: {
                    // rightSoftKey during play (also set by hideNotify) returns to the menu
                    // directly, keeping the round for Continue.
                    this.setScreen(1);
                    this.keyCode = 0;
                    break;
                }
            }
        }
    }

    /**
     * Draws the digits of a string from numbersImage, a strip of 21 by 24 px cells where digit d
     * starts at d * 21. align 0 starts at x, 2 ends at x and draws right to left, and 1 centers on
     * x; non-digits are skipped. The caller's clip is restored at the end.
     */
    private void drawDigits(final String digits, final Graphics graphics, int x, final int y, final int align) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int digit = 0;
        if (align == 0) {
            for (int i = 0; i < digits.length(); ++i) {
                digit = this.digitChars.indexOf(digits.charAt(i));
                if (digit > -1) {
                    graphics.setClip(x, y, 21, 24);
                    graphics.drawImage(this.numbersImage, x - digit * 21, y, 20);
                    x += 21;
                }
            }
        }
        else if (align == 2) {
            for (int j = digits.length() - 1; j >= 0; --j) {
                digit = this.digitChars.indexOf(digits.charAt(j));
                if (digit > -1) {
                    x -= 21;
                    graphics.setClip(x, y, 21, 24);
                    graphics.drawImage(this.numbersImage, x - digit * 21, y, 20);
                }
            }
        }
        else if (align == 1) {
            // Centering counts every character, digit or not: "250" at x 320 starts at 320 - (63
            // >> 1) = 289.
            x -= digits.length() * 21 >> 1;
            for (int k = 0; k < digits.length(); ++k) {
                int centeredDigit;
                if ((centeredDigit = this.digitChars.indexOf(digits.charAt(k))) > -1) {
                    graphics.setClip(x, y, 21, 24);
                    graphics.drawImage(this.numbersImage, x - centeredDigit * 21, y, 20);
                    x += 21;
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Clears to black and draws the current state. Play, touch-to-continue and result share one
     * view: background, stones, bullets, puffs, pickups, flame, ship and HUD. The
     * touch-to-continue and result screens then draw their overlay and return, so the pad appears
     * only in play. The home button is drawn last for play, options, help and about.
     */
    @Override
    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setFont(this.font);
        switch (this.screenState) {
            case 0: {
                // For the first 40 ticks a white screen with the logo centered (anchor 3 is
                // HCENTER | VCENTER); after that the splash image until run switches to the menu
                // at tick 61.
                if (this.tick < 40) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
                    return;
                }
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                return;
            }
            case 1: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                // Continue is painted only while a round can be resumed.
                if (this.hasGame) {
                    this.continueButton.paint(graphics);
                }
                this.playButton.paint(graphics);
                this.optionButton.paint(graphics);
                this.helpButton.paint(graphics);
                this.aboutButton.paint(graphics);
                this.exitButton.paint(graphics);
                return;
            }
            case 4:
            case 6:
            case 2: {
                graphics.drawImage(this.gameBackgroundImage, 0, 0, 20);
                for (int i = 0; i < this.smallStones.length; ++i) {
                    this.smallStones[i].paint(graphics);
                }
                for (int j = 0; j < this.activeLargeCount; ++j) {
                    this.largeStones[j].paint(graphics);
                }
                for (int k = 0; k < this.bullets.length && this.bullets[k] != null; ++k) {
                    this.bullets[k].paint(graphics);
                }
                for (int l = 0; l < this.particles.length; ++l) {
                    this.particles[l].paint(graphics);
                }
                if (this.fuelDropX > 0) {
                    graphics.drawImage(this.fuelIcon, this.fuelDropX, this.fuelDropY, 20);
                }
                if (this.fuelDrop2X > 0) {
                    graphics.drawImage(this.fuelIcon, this.fuelDrop2X, this.fuelDrop2Y, 20);
                }
                if (this.shieldDropX > 0) {
                    graphics.drawImage(this.shieldIcon, this.shieldDropX, this.shieldDropY, 20);
                }
                if (this.bombDropX > 0) {
                    graphics.drawImage(this.bombIcon, this.bombDropX, this.bombDropY, 20);
                }
                if (this.showFireEffect) {
                    this.shipFireSprite.paint(graphics);
                }
                this.shipSprite.paint(graphics);
                // The score line is hidden on the result screen, which shows the score in its own
                // layout.
                if (this.screenState != 4) {
                    graphics.drawImage(this.scoreImage, 240, 10, 20);
                    this.drawDigits(String.valueOf(this.score), graphics, 310, 10, 0);
                }
                // Fuel bar: a 118 px red track with a green fill as wide as fuel, so fuel 59 fills
                // half. The shield bar works the same way on the right, starting at 640 - 10 - 185
                // = 445.
                graphics.setColor(16711680);
                graphics.fillRect(75, 12, 118, 16);
                graphics.setColor(65280);
                graphics.fillRect(75, 12, this.fuel, 16);
                graphics.drawImage(this.fuelLevelImage, 10, 10, 20);
                graphics.setColor(16711680);
                graphics.fillRect(GameScreen.worldWidth - 10 - 185, 26, 118, 16);
                graphics.setColor(65280);
                graphics.fillRect(GameScreen.worldWidth - 10 - 185, 26, this.shield, 16);
                // Anchor 24 is TOP | RIGHT, so the shield label ends 10 px from the world's right
                // edge.
                graphics.drawImage(this.shieldLevelImage, GameScreen.worldWidth - 10, 10, 24);
                if (this.screenState == 6) {
                    graphics.drawImage(this.touchToContinueImage, GameScreen.worldWidth >> 1, GameScreen.worldHeight >> 1, 3);
                    return;
                }
                if (this.screenState == 4) {
                    // Marks the step reached. If a draw throws, for example because a result image
                    // failed to load, the fallback below prints it together with resultLoadStep.
                    int lastKnownPaintStep = 0;
                    try {
                        // The outcome is decided from final values: an empty gauge is a loss, a
                        // score of 10000 or more a win, anything else a finished level.
                        // pointerPressed and pointerReleased use the same tests to choose the
                        // active button.
                        if (this.fuel < 1 || this.shield < 1) {
                            lastKnownPaintStep = 1;
                            graphics.drawImage(this.gameOverImage, GameScreen.worldWidth >> 1, 120, 3);
                            lastKnownPaintStep = 2;
                        }
                        else if (this.score >= 10000) {
                            lastKnownPaintStep = 3;
                            graphics.drawImage(this.youWinImage, GameScreen.worldWidth >> 1, 120, 3);
                            lastKnownPaintStep = 4;
                        }
                        else {
                            lastKnownPaintStep = 5;
                            graphics.drawImage(this.levelCompleteImage, GameScreen.worldWidth >> 1, 120, 3);
                            lastKnownPaintStep = 6;
                        }
                        lastKnownPaintStep = 7;
                        graphics.drawImage(this.finalScoreImage, GameScreen.worldWidth >> 1, 165, 3);
                        lastKnownPaintStep = 8;
                        this.drawDigits(String.valueOf(this.score), graphics, GameScreen.worldWidth >> 1, 190, 1);
                        lastKnownPaintStep = 9;
                        if (this.fuel < 1 || this.shield < 1) {
                            lastKnownPaintStep = 10;
                            this.playAgainButton.paint(graphics);
                            lastKnownPaintStep = 11;
                        }
                        else if (this.score < 10000) {
                            lastKnownPaintStep = 12;
                            this.nextLevelButton.paint(graphics);
                            lastKnownPaintStep = 13;
                        }
                        lastKnownPaintStep = 14;
                        this.homeButton.paint(graphics);
                        lastKnownPaintStep = 15;
                        return;
                    }
                    catch (Exception ex) {
                        graphics.drawString("resetEror:" + this.resultLoadStep, 10, 100, 20);
                        graphics.drawString("paintError:" + lastKnownPaintStep, 10, 130, 20);
                        return;
                    }
                }
                // While a pad button is pressed, its normal image is drawn at its place first, and
                // each pad button then paints itself on top.
                if (this.upButton.state == Button.PRESSED) {
                    graphics.drawImage(this.upButton.images[Button.NORMAL], this.upButton.x, this.upButton.y, 20);
                }
                else if (this.downButton.state == Button.PRESSED) {
                    graphics.drawImage(this.downButton.images[Button.NORMAL], this.downButton.x, this.downButton.y, 20);
                }
                else if (this.leftArrowButton.state == Button.PRESSED) {
                    graphics.drawImage(this.leftArrowButton.images[Button.NORMAL], this.leftArrowButton.x, this.leftArrowButton.y, 20);
                }
                else if (this.rightArrowButton.state == Button.PRESSED) {
                    graphics.drawImage(this.rightArrowButton.images[Button.NORMAL], this.rightArrowButton.x, this.rightArrowButton.y, 20);
                }
                this.upButton.paint(graphics);
                this.downButton.paint(graphics);
                this.leftArrowButton.paint(graphics);
                this.rightArrowButton.paint(graphics);
                this.fireButton.paint(graphics);
                break;
            }
            case 5: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                // Options shows whichever sound and vibrate button matches the current setting.
                if (this.soundOn) {
                    this.soundOnButton.paint(graphics);
                }
                else {
                    this.soundOffButton.paint(graphics);
                }
                if (this.vibrateOn) {
                    this.vibrateOnButton.paint(graphics);
                }
                else {
                    this.vibrateOffButton.paint(graphics);
                }
                break;
            }
            case 7: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                // Page 0 wraps the guide text centered inside the guide box's rectangle, clipped
                // to it; page 1 draws a fixed controls list.
                switch (this.helpPage) {
                    case 0: {
                        graphics.setClip(this.guideBox.x, this.guideBox.y, this.guideBox.width, this.guideBox.height);
                        this.drawWrappedText(this.guideBox.label, graphics, this.guideBox.labelX, this.guideBox.labelY, 0, this.guideBox.width, 1);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    }
                    case 1: {
                        // The controls list uses two columns 180 px apart, with rows 35 px apart
                        // starting at guideBox.y + 50.
                        this.drawWrappedText("CONTROLS", graphics, 194, this.guideBox.y, 0, 375, 1);
                        this.drawWrappedText("Up Arrow", graphics, this.guideBox.x - 20, this.guideBox.y + 50, 0, 375, 0);
                        this.drawWrappedText("-  Move Up", graphics, this.guideBox.x - 20 + 180, this.guideBox.y + 50, 0, 375, 0);
                        this.drawWrappedText("Down Arrow", graphics, this.guideBox.x - 20, this.guideBox.y + 85, 0, 375, 0);
                        this.drawWrappedText("-  Move Down", graphics, this.guideBox.x - 20 + 180, this.guideBox.y + 85, 0, 375, 0);
                        this.drawWrappedText("Left/Right Arrow", graphics, this.guideBox.x - 20, this.guideBox.y + 120, 0, 375, 0);
                        this.drawWrappedText("-  Rotation", graphics, this.guideBox.x - 20 + 180, this.guideBox.y + 120, 0, 375, 0);
                        this.drawWrappedText("Fire", graphics, this.guideBox.x - 20, this.guideBox.y + 155, 0, 375, 0);
                        this.drawWrappedText("-  Shooting", graphics, this.guideBox.x - 20 + 180, this.guideBox.y + 155, 0, 375, 0);
                        break;
                    }
                }
                this.leftButton.paint(graphics);
                this.rightButton.paint(graphics);
                // Page indicator, "1/2" or "2/2".
                this.drawWrappedText((this.helpPage + 1) + "/2", graphics, 390, this.screenHeight - 52, 0, 375, 0);
                break;
            }
            case 8: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.setColor(16777215);
                // Each line is centered within a 362 px column starting at x 260, measured with
                // the system font.
                graphics.drawString("Version 1.0", 260 + (362 - this.font.stringWidth("Version 1.0") >> 1), 115, 20);
                graphics.drawString("Developed by", 260 + (362 - this.font.stringWidth("Developed by") >> 1), 155, 20);
                if (this.aboutLogoImage != null) {
                    graphics.drawImage(this.aboutLogoImage, 326, this.screenHeight - 175, 20);
                }
                break;
            }
            default: {
                return;
            }
        }
        this.homeButton.paint(graphics);
    }

    /**
     * Stores a held number key in keyCode for handleKeyHold. Soft keys, 0, 7, 9, star and pound
     * are ignored, so rightSoftKey is never stored here; only hideNotify sets keyCode to it.
     */
    @Override
    public final void keyPressed(final int key) {
        if (Math.abs(key) == this.leftSoftKey) {
            return;
        }
        if (Math.abs(key) == this.rightSoftKey) {
            return;
        }
        if (key == KEY_NUM0) {
            return;
        }
        if (key == KEY_NUM1) {
            this.keyCode = KEY_NUM1;
            return;
        }
        if (key == KEY_NUM2) {
            this.keyCode = KEY_NUM2;
            return;
        }
        if (key == KEY_NUM3) {
            this.keyCode = KEY_NUM3;
            return;
        }
        if (key == KEY_NUM4) {
            this.keyCode = KEY_NUM4;
            return;
        }
        if (key == KEY_NUM5) {
            this.keyCode = KEY_NUM5;
            return;
        }
        if (key == KEY_NUM6) {
            this.keyCode = KEY_NUM6;
            return;
        }
        if (key == KEY_NUM7) {
            return;
        }
        if (key == KEY_NUM8) {
            this.keyCode = KEY_NUM8;
            return;
        }
        if (key == KEY_NUM9) {
            return;
        }
        if (key == KEY_STAR) {
            return;
        }
        if (key == KEY_POUND) {
            return;
        }
        // Map game actions onto the matching number keys
        switch (this.getGameAction(key)) {
            // Each recursive call passes a number key, which stops at its own branch above, so it
            // recurses at most once.
            case UP: {
                this.keyPressed(KEY_NUM2);
                break;
            }
            case LEFT: {
                this.keyPressed(KEY_NUM4);
                break;
            }
            case DOWN: {
                this.keyPressed(KEY_NUM8);
                break;
            }
            case RIGHT: {
                this.keyPressed(KEY_NUM6);
                break;
            }
            case FIRE: {
                this.keyPressed(KEY_NUM5);
                break;
            }
        }
    }

    @Override
    public final void keyReleased(final int key) {
        // Any release clears the held key, even the release of a different key from the one
        // stored.
        this.keyCode = 0;
    }

    @Override
    public final void keyRepeated(final int key) {
        // A repeat just stores the key again; the action already repeats every tick while keyCode
        // holds it.
        this.keyPressed(key);
    }

    /**
     * Dragging has no effect; only press and release positions matter.
     */
    @Override
    public final void pointerDragged(final int x, final int y) {
    }

    /**
     * Marks buttons pressed at the touch point, and actions run on release. Buttons are tried in a
     * fixed order and, in most states, the first that reports a press stops the rest. During play
     * a pressed pad button sets keyCode, which stays set until the pointer is released, so holding
     * a pad button works like holding a key.
     */
    @Override
    public final void pointerPressed(final int x, final int y) {
        boolean pressed = false;
        switch (this.screenState) {
            case 0: {
                return;
            }
            case 1: {
                if (this.hasGame) {
                    pressed = this.continueButton.press(x, y);
                }
                if (!pressed && !this.playButton.press(x, y) && !this.optionButton.press(x, y) && !this.helpButton.press(x, y) && !this.aboutButton.press(x, y)) {
                    this.exitButton.press(x, y);
                    return;
                }
                break;
            }
            case 8: {
                this.homeButton.press(x, y);
                break;
            }
            case 4: {
                if (!this.homeButton.press(x, y)) {
                    if (this.fuel < 1 || this.shield < 1) {
                        this.playAgainButton.press(x, y);
                        return;
                    }
                    if (this.score < 10000) {
                        this.nextLevelButton.press(x, y);
                        return;
                    }
                }
                break;
            }
            case 5: {
                if (this.soundOn) {
                    this.soundOnButton.press(x, y);
                }
                else {
                    this.soundOffButton.press(x, y);
                }
                if (!(this.vibrateOn ? this.vibrateOnButton : this.vibrateOffButton).press(x, y)) {
                    this.homeButton.press(x, y);
                    return;
                }
                break;
            }
            case 7: {
                if (this.leftButton.press(x, y) || this.rightButton.press(x, y) || this.guideBox.press(x, y)) {
                    return;
                }
                this.homeButton.press(x, y);
                break;
            }
            case 2: {
                // Home is tested first; up, down, left arrow, right arrow and fire then map to
                // keys 2, 8, 4, 6 and 5.
                if (!this.homeButton.press(x, y)) {
                    if (!this.upButton.press(x, y)) {
                        if (!this.downButton.press(x, y)) {
                            if (!this.leftArrowButton.press(x, y)) {
                                if (!this.rightArrowButton.press(x, y)) {
                                    if (this.fireButton.press(x, y)) {
                                        this.keyCode = KEY_NUM5;
                                    }
                                }
                                else {
                                    this.keyCode = KEY_NUM6;
                                }
                            }
                            else {
                                this.keyCode = KEY_NUM4;
                            }
                        }
                        else {
                            this.keyCode = KEY_NUM8;
                        }
                    }
                    else {
                        this.keyCode = KEY_NUM2;
                    }
                }
                break;
            }
        }
    }

    /**
     * Carries out a menu choice. Continue (0) goes straight to state 6 without setScreen, so the
     * round resumes as it was. Play (1) resets score and gauges and goes through setScreen(6),
     * which also recenters the ship and resets the large stones. Options (2) and about (4) are
     * entered by assignment only, and help (3) goes through setScreen(7) to build its buttons.
     */
    private void handlePendingState() {
        switch (this.pendingState) {
            case 0: {
                this.screenState = 6;
                return;
            }
            case 1: {
                this.resetGameState();
                this.hasGame = true;
                this.setScreen(6);
                return;
            }
            case 2: {
                this.screenState = 5;
                return;
            }
            case 3: {
                this.setScreen(7);
                return;
            }
            case 4: {
                this.screenState = 8;
                return;
            }
        }
    }

    /**
     * Acts on the button under the release point. handled records whether a button took the
     * release, and a click sound plays if so unless the resulting state is play.
     */
    @Override
    public final void pointerReleased(final int x, final int y) {
        boolean handled = false;
        switch (this.screenState) {
            case 6: {
                // On the touch-to-continue screen any release starts play.
                this.setScreen(2);
                break;
            }
            case 1: {
                // Exit is tested first; the other menu buttons are tried in order and each passes
                // its choice to handlePendingState. pendingState is reset to -1 afterwards.
                if (handled = this.exitButton.release(x, y)) {
                    this.midlet.exit();
                }
                else {
                    if (this.hasGame && (handled = this.continueButton.release(x, y))) {
                        this.pendingState = 0;
                        this.handlePendingState();
                    }
                    if (!handled) {
                        if (handled = this.playButton.release(x, y)) {
                            this.pendingState = 1;
                            this.handlePendingState();
                        }
                        else if (handled = this.optionButton.release(x, y)) {
                            this.pendingState = 2;
                            this.handlePendingState();
                        }
                        else if (handled = this.helpButton.release(x, y)) {
                            this.pendingState = 3;
                            this.handlePendingState();
                        }
                        else if (handled = this.aboutButton.release(x, y)) {
                            this.pendingState = 4;
                            this.handlePendingState();
                        }
                    }
                }
                this.pendingState = -1;
                break;
            }
            case 8: {
                if (handled = this.homeButton.release(x, y)) {
                    this.screenState = 1;
                }
                break;
            }
            case 4: {
                // Without home, the release acts on the button painted for the outcome. Next level
                // sets state 2 directly, so stones, ship and bullets carry on as they were.
                if (!(handled = this.homeButton.release(x, y))) {
                    if (this.fuel < 1 || this.shield < 1) {
                        if (handled = this.playAgainButton.release(x, y)) {
                            // Play again after a loss resets score and gauges and goes back
                            // through the touch-to-continue screen.
                            this.resetGameState();
                            this.setScreen(6);
                        }
                    }
                    else if (this.score < 10000 && (handled = this.nextLevelButton.release(x, y))) {
                        this.screenState = 2;
                    }
                }
                else {
                    // After a win or a lost round, Continue is removed from the menu.
                    if (this.score >= 10000 || this.fuel < 1 || this.shield < 1) {
                        this.hasGame = false;
                    }
                    this.setScreen(1);
                }
                break;
            }
            case 5: {
                // A release on the visible sound or vibrate button flips that setting, and paint
                // then shows the other image in the same place.
                if (this.soundOn) {
                    if (handled = this.soundOnButton.release(x, y)) {
                        this.soundOn = false;
                    }
                }
                else if (handled = this.soundOffButton.release(x, y)) {
                    this.soundOn = true;
                }
                if (this.vibrateOn) {
                    if (handled = this.vibrateOnButton.release(x, y)) {
                        this.vibrateOn = false;
                    }
                }
                else if (handled = this.vibrateOffButton.release(x, y)) {
                    this.vibrateOn = true;
                }
                if (!handled && (handled = this.homeButton.release(x, y))) {
                    this.screenState = 1;
                }
                break;
            }
            case 7: {
                // The arrows set keyCode so that the next tick's handleKeyHold flips the page and
                // clears it again.
                if (handled = this.leftButton.release(x, y)) {
                    this.keyCode = KEY_NUM4;
                }
                else if (handled = this.rightButton.release(x, y)) {
                    this.keyCode = KEY_NUM6;
                }
                else if (handled = this.homeButton.release(x, y)) {
                    this.screenState = 1;
                }
                else {
                    this.guideBox.release(x, y);
                }
                break;
            }
            case 2: {
                if (!(handled = this.homeButton.release(x, y))) {
                    // Lifting the pointer anywhere off home stops the held pad action.
                    this.keyCode = 0;
                    if (!(handled = this.upButton.release(x, y)) && !(handled = this.downButton.release(x, y)) && !(handled = this.leftArrowButton.release(x, y)) && !(handled = this.rightArrowButton.release(x, y))) {
                        handled = this.fireButton.release(x, y);
                    }
                }
                else {
                    // Home during play keeps the round available through Continue.
                    this.hasGame = true;
                    this.setScreen(1);
                }
                break;
            }
        }
        // The click sound is skipped when the release leaves the game in play.
        if (handled && this.screenState != 2) {
            this.midlet.playSound(0);
        }
    }

    @Override
    public final void hideNotify() {
        // Only play is affected; other screens stay as they are while hidden.
        if (this.screenState == 2) {
            // Leaving the foreground during play fakes rightSoftKey, so the next tick drops back to
            // the menu.
            this.keyCode = this.rightSoftKey;
        }
    }

    static {
        // Only row 0 exists, used as fontIndex 0 together with fontImages[0] and glyphSizes[0] and
        // [1]; entry c - 33 is the advance of character c.
        glyphWidths = new byte[][] { { 4, 8, 15, 13, 19, 15, 4, 8, 8, 8, 14, 4, 8, 4, 9, 12, 8, 12, 12, 13, 12, 12, 12, 12, 12, 4, 4, 12, 13, 13, 12, 23, 15, 14, 15, 15, 14, 13, 17, 15, 5, 10, 15, 12, 18, 15, 17, 14, 17, 17, 14, 14, 15, 15, 23, 15, 17, 14, 6, 9, 6, 10, 14, 5, 12, 12, 10, 12, 12, 9, 12, 12, 4, 6, 11, 4, 17, 12, 12, 12, 12, 8, 10, 6, 12, 13, 18, 11, 13, 12, 9, 4, 9, 14, 0, 0 } };
    }
}
