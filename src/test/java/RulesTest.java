/*
 * Checks single game rules on a paused round. Before each test the thread is stopped, the small
 * rocks are cleared and the large stone is moved to x 600; after each test the thread is
 * restarted. Private fields and methods are reached by name through Midlet, so each rule runs as
 * direct calls with no timing. Text and the result screen are drawn into an image and checked
 * pixel by pixel against known colours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, checked with the game thread stopped after a real start. */
public class RulesTest {
    /**
     * The text colour that lines() looks for, kept to 24 bits because Midlet.pixel masks off
     * alpha.
     */
    private static final int FONT = 0xffffa0;
    private GameScreen screen;

    @Before
    public void pausedRound() throws Exception {
        screen = Midlet.round();
        Midlet.pause();
        for (Meteor rock : Midlet.<Meteor[]>get("smallStones")) {
            rock.image = null;
        }
        Midlet.<Meteor[]>get("largeStones")[0].x = 600;
    }

    @After
    public void resume() throws Exception {
        Midlet.resume();
    }

    /**
     * Returns true when a point past an edge faces back into the world. Past the left edge (x
     * below 0) the cosine must not be negative, and past the top (y below 0) the sine must not be;
     * at x 630 and y 350 the mirrored conditions apply. The 1e-9 margin accepts angles such as 90
     * degrees, whose cosine is a tiny rounding value rather than exactly zero.
     */
    private static boolean headsInward(double x, double y, int degrees) {
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        return x < 0 && cos > -1e-9 || y < 0 && sin > -1e-9 || x == 630 && cos < 1e-9 || y == 350 && sin < 1e-9;
    }

    @Test
    public void aButtonReportsAFreshPressOnceOnItsShapeAndItsLabelMovesWithIt() throws Exception {
        Button button = new Button(10, 10, "/res/play0.png", "/res/play1.png");
        // A press counts only once: repeating it on the same spot gives false. A release off the
        // button gives false but still returns the button to NORMAL.
        assertTrue(button.press(50, 30));
        assertFalse(button.press(50, 30));
        assertFalse(button.release(300, 300));
        assertEquals(Button.NORMAL, button.state);
        assertTrue(button.press(50, 30));
        assertTrue(button.release(50, 30));
        assertEquals(Button.NORMAL, button.state);
        int[] leftHalfOpaque = new int[40 * 20];
        for (int i = 0; i < leftHalfOpaque.length; ++i) {
            leftHalfOpaque[i] = i % 40 < 20 ? 0xffffffff : 0;
        }
        Button shaped = new Button(0, 0, Image.createRGBImage(leftHalfOpaque, 40, 20, true), null);
        // Hit mode 2 checks the image's alpha: x 30 falls on the transparent right half and
        // misses, while x 10 hits.
        shaped.hitMode = 2;
        assertFalse(shaped.press(30, 10));
        assertTrue(shaped.press(10, 10));
        Button labelled = new Button(10, 10, 50, 20, 0, 0);
        labelled.setPosition(100, 50);
        // The label moves with the button, landing at (105, 55) after the move to (100, 50).
        assertEquals(105, labelled.labelX);
        assertEquals(55, labelled.labelY);
    }

    /** The coloured run of each text line: its first x and its width. */
    private int[][] lines(String text, int maxWidth, int align) throws Exception {
        Image image = Image.createImage(200, 100);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 200, 100);
        Midlet.call("drawWrappedText", text, graphics, 0, 0, 0, maxWidth, align);
        int[][] runs = new int[3][2];
        for (int line = 0; line < 3; ++line) {
            for (int x = 199; x >= 0; --x) {
                // The scan runs right to left, so the run's start ends as its leftmost coloured x
                // while the count gives its width. Rows 1, 28 and 55 sample each line, since lines
                // are 27 px apart.
                if (Midlet.pixel(image, x, line * 27 + 1) == FONT) {
                    runs[line][0] = x;
                    runs[line][1]++;
                }
            }
        }
        return runs;
    }

    @Test
    public void textWrapsAtSpacesCentresAndSplitsAnOverLongWord() throws Exception {
        // 'A' is 15 px wide and each glyph is clipped 1 px wider.
        int[][] wrapped = lines("AA AA", 40, 1);
        // Width 40 breaks "AA AA" at the space. Each two-glyph line is 30 px, centred at x 5, and
        // the clipped extra pixel makes the run 31. No third line is drawn.
        assertEquals(5, wrapped[0][0]);
        assertEquals(31, wrapped[0][1]);
        assertEquals(5, wrapped[1][0]);
        assertEquals(31, wrapped[1][1]);
        assertEquals(0, wrapped[2][1]);
        int[][] split = lines("AAAAAAAA", 50, 0);
        // A word with no space is split by width. Three glyphs fit in 50 px (45 plus 1 gives a 46
        // px run), so 8 glyphs make lines of 3, 3 and 2, and the last is 31 px.
        assertEquals(46, split[0][1]);
        assertEquals(46, split[1][1]);
        assertEquals(31, split[2][1]);
    }

    @Test
    public void meteorsBlastThenARockGoesAndAStoneReturnsHeadingInward() throws Exception {
        Meteor stone = new Meteor();
        stone.respawn();
        stone.exploding = true;
        stone.frame = 0;
        stone.update();
        // One update of an exploding stone advances the blast sprite to frame 1.
        assertEquals(1, stone.sprite.getFrame());
        stone.frame = stone.sprite.getRawFrameCount() - 1;
        stone.update();
        // At the last frame a large stone stops exploding and keeps its image, while a kind 1 rock
        // loses its image below.
        assertFalse(stone.exploding);
        assertNotNull(stone.image);
        Meteor rock = new Meteor();
        rock.kind = 1;
        rock.respawn();
        rock.exploding = true;
        rock.frame = rock.sprite.getRawFrameCount() - 1;
        rock.update();
        assertNull(rock.image);
        assertFalse(rock.exploding);
        // Because respawn places stones at random, 200 tries test the inward heading from many
        // start points.
        for (int i = 0; i < 200; ++i) {
            stone.respawn();
            assertTrue(headsInward(stone.x, stone.y, stone.direction));
        }
    }

    @Test
    public void aShipLeavingTheWorldReturnsHeadingInward() throws Exception {
        for (int i = 0; i < 200; ++i) {
            Midlet.call("respawnShip");
            assertTrue(headsInward(Midlet.get("shipX"), Midlet.get("shipY"), screen.shipAngle));
        }
    }

    @Test
    public void missilesStopOnceOutOfTheWorldAndPuffsAgeOut() throws Exception {
        Missile missile = new Missile();
        // Launched at x 630 facing angle 0, the missile stays enabled after one step and is
        // disabled after the next.
        missile.launch(630, 100, screen.bulletSprite, 0);
        missile.update();
        assertTrue(missile.enabled);
        missile.update();
        assertFalse(missile.enabled);
        SmokePuff puff = new SmokePuff();
        puff.set(0, 0, GameScreen.smallStoneImages[0], 0);
        // Fifteen updates raise age by 15 each, to 225. The sixteenth leaves x at 240, and the
        // seventeenth leaves age at 230.
        for (int i = 0; i < 15; ++i) {
            puff.update();
        }
        assertEquals(225, puff.age);
        puff.update();
        assertEquals(240, (int) puff.x);
        puff.update();
        assertEquals(230, puff.age);
    }

    @Test
    public void fireSendsOneVolleyEveryThreeTicksAndDoubleShotsSpread() throws Exception {
        Missile[] bullets = Midlet.get("bullets");
        screen.keyCode = 53;
        screen.shipAngle = 5;
        int[] fired = new int[2];
        for (int volley = 0; volley < 2; ++volley) {
            for (Missile bullet : bullets) {
                if (bullet != null) {
                    bullet.enabled = false;
                }
            }
            Midlet.set("doubleBombs", volley == 1);
            // Each volley runs a hold, two bullet updates, then a hold. With the cooldown at 3
            // this must give exactly one volley: one shot normally, two with doubleBombs.
            Midlet.set("bulletCooldown", (byte) 3);
            Midlet.call("handleKeyHold");
            Midlet.call("updateBullets");
            Midlet.call("updateBullets");
            Midlet.call("handleKeyHold");
            for (Missile bullet : bullets) {
                fired[volley] += bullet != null && bullet.enabled ? 1 : 0;
            }
        }
        assertEquals(1, fired[0]);
        assertEquals(2, fired[1]);
        // Double shots spread 10 degrees to either side of angle 5, giving 355 and 15.
        assertEquals(355, bullets[0].direction);
        assertEquals(15, bullets[1].direction);
        screen.keyCode = 0;
    }

    @Test
    public void theStoneLadderRaisesStonesAndPiecesWithTheScore() throws Exception {
        // Each row holds a score, the expected large stone count, and the fewest and most rocks
        // spawnStones adds. For example, 2600 gives two large stones and 2 to 4 rocks.
        int[][] ladder = {{100, 1, 1, 2}, {2600, 2, 2, 4}, {9500, 5, 6, 9}};
        Meteor[] rocks = Midlet.get("smallStones");
        for (int[] step : ladder) {
            for (Meteor rock : rocks) {
                rock.image = null;
            }
            screen.activeLargeCount = 1;
            screen.score = step[0];
            Midlet.call("spawnStones", 100, 100);
            assertEquals(step[1], screen.activeLargeCount);
            assertNotNull(Midlet.<Meteor[]>get("largeStones")[step[1] - 1]);
            int pieces = 0;
            for (Meteor rock : rocks) {
                pieces += rock.image != null ? 1 : 0;
            }
            assertTrue(pieces >= step[2] && pieces <= step[3]);
        }
    }

    @Test
    public void dropsAreCappedAtTheBarAndAStoneBouncesTheShip() throws Exception {
        // All three drops are placed 40 px into the ship sprite, so one checkCollisions call
        // catches them together.
        int x = screen.shipSprite.getX() + 40;
        int y = screen.shipSprite.getY() + 40;
        for (String drop : new String[] {"fuelDrop", "shieldDrop", "bombDrop"}) {
            Midlet.set(drop + "X", x);
            Midlet.set(drop + "Y", y);
        }
        screen.fuel = 116;
        screen.shield = 112;
        Midlet.set("doubleBombs", false);
        Midlet.call("checkCollisions");
        // Fuel 116 and shield 112 both stop at 118, so each drop is capped at the bar. The bomb
        // drop sets doubleBombs and leaves slot 13 of bullets non-null.
        assertEquals(118, screen.fuel);
        assertEquals(118, screen.shield);
        assertTrue((Boolean) Midlet.get("doubleBombs"));
        assertNotNull(Midlet.<Missile[]>get("bullets")[13]);
        Meteor rock = Midlet.rockOnShip();
        screen.forwardSpeed = 5;
        screen.reverseSpeed = 1;
        Midlet.call("checkCollisions");
        // The bounce moves forward speed 5 into reverse, zeroes forward speed, costs one shield
        // unit and sets the rock exploding.
        assertEquals(0, screen.forwardSpeed);
        assertEquals(5, screen.reverseSpeed);
        assertEquals(117, screen.shield);
        assertTrue(rock.exploding);
    }

    @Test
    public void theResultScreenShowsEachOfItsThreeOutcomes() throws Exception {
        Midlet.call("setScreen", 4);
        Image image = Image.createImage(640, 360);
        // Each row holds fuel, score and the colour expected at (320, 120): no fuel, a score of
        // 10000, and otherwise, each with its own colour.
        int[][] outcomes = {{0, 500, 0xdc2828}, {50, 10000, 0xf0c828}, {50, 500, 0x28c828}};
        for (int[] outcome : outcomes) {
            screen.fuel = outcome[0];
            screen.score = outcome[1];
            screen.paint(image.getGraphics());
            assertEquals(outcome[2], Midlet.pixel(image, 320, 120));
        }
    }
}
