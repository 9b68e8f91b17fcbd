/*
 * Plays real rounds on the running game thread and waits on game state, never on a fixed time.
 * Most tests start from quietRound, which pauses a fresh round, clears the small rocks and places
 * the large stone. They then set fields and resume, so the following ticks show one rule. The
 * rules covered are starting, steering, firing, fuel drops and burn, losing, completing a level
 * and winning at 10000 points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    private GameScreen screen;

    private Meteor stone() throws Exception {
        return Midlet.<Meteor[]>get("largeStones")[0];
    }

    /** A fresh round, paused, with no small rocks and the large stone put where it is given. */
    private void quietRound(double stoneX, double stoneY) throws Exception {
        screen = Midlet.round();
        Midlet.pause();
        for (Meteor rock : Midlet.<Meteor[]>get("smallStones")) {
            // A null image marks a small rock as inactive, which is how the rock counts below read
            // it.
            rock.image = null;
        }
        Meteor stone = stone();
        stone.startX = stone.x = stoneX;
        stone.startY = stone.y = stoneY;
        stone.direction = 0;
        stone.distance = 0;
    }

    @Test
    public void playThenATouchStartsAFreshRound() throws Exception {
        screen = Midlet.menu();
        screen.score = 700;
        screen.fuel = 3;
        screen.shield = 4;
        Midlet.tap(screen.playButton);
        assertEquals(6, screen.screenState);
        assertEquals(0, screen.score);
        // Play resets the round: score 0, fuel and shield at 118 (the bar's full value), and one
        // large stone.
        assertEquals(118, screen.fuel);
        assertEquals(118, screen.shield);
        assertEquals(1, screen.activeLargeCount);
        Meteor stone = stone();
        double x = stone.x;
        double y = stone.y;
        screen.pointerPressed(320, 180);
        screen.pointerReleased(320, 180);
        // The centre touch leaves state 6. Play has really begun only once the stone has moved
        // from where Play left it.
        Midlet.await(() -> screen.screenState == 2 && (stone.x != x || stone.y != y));
    }

    @Test
    public void keysAndArrowsTurnAndThrustTheShip() throws Exception {
        screen = Midlet.round();
        int angle = screen.shipAngle;
        screen.keyPressed(54);
        Midlet.await(() -> screen.shipAngle != angle);
        screen.keyReleased(54);
        screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
        // The LEFT game action arrives as key 52, the same code key 4 sends.
        assertEquals(52, screen.keyCode);
        screen.keyReleased(0);
        int fuel = screen.fuel;
        Midlet.press(Midlet.get("upButton"));
        assertEquals(50, screen.keyCode);
        // Holding the up arrow must both raise the speed above 1 and burn at least 3 units of
        // fuel.
        Midlet.await(() -> screen.forwardSpeed > 1 && screen.fuel <= fuel - 3);
        Midlet.release(Midlet.get("upButton"));
        assertEquals(0, screen.keyCode);
    }

    @Test
    public void heldFireHitsAStoneWhichBlastsAndSplits() throws Exception {
        // With the stone at (300, 125) and the ship at (100, 100) facing angle 0, the held fire is
        // lined up on the stone.
        quietRound(300, 125);
        screen.shipAngle = 0;
        Midlet.set("shipX", 100.0);
        Midlet.set("shipY", 100.0);
        screen.score = 0;
        Midlet.resume();
        Midlet.press(Midlet.get("fireButton"));
        // Ten points means a first hit. The thread is paused before counting rocks so none can
        // change during the count.
        Midlet.await(() -> screen.score >= 10);
        Midlet.pause();
        Midlet.release(Midlet.get("fireButton"));
        int rocks = 0;
        for (Meteor rock : Midlet.<Meteor[]>get("smallStones")) {
            rocks += rock.image != null ? 1 : 0;
        }
        assertTrue(rocks > 0);
        Midlet.resume();
    }

    @Test
    public void holdingFireWithThirteenShotsInFlightKeepsPlayMoving() throws Exception {
        quietRound(300, 250);
        Missile[] bullets = Midlet.get("bullets");
        for (int i = 0; i < bullets.length; ++i) {
            // Half the slots hold shots in flight and the rest are null, so the held fire key
            // meets both live shots and empty slots.
            if (i < bullets.length / 2) {
                bullets[i].launch(10, 5, screen.bulletSprite, 0);
            } else {
                bullets[i] = null;
            }
        }
        // Setting keyCode to 53 directly acts as a held key. The stone's distance reaching 20
        // shows that ticks keep running.
        screen.keyCode = 53;
        Midlet.resume();
        Midlet.await(() -> stone().distance >= 20);
        screen.keyReleased(53);
    }

    @Test
    public void flyingIntoAFuelDropFillsTheTank() throws Exception {
        quietRound(600, 0);
        screen.fuel = 100;
        Midlet.set("fuelDropX", screen.shipSprite.getX() + 40);
        Midlet.set("fuelDropY", screen.shipSprite.getY() + 40);
        Midlet.resume();
        // A caught fuel drop has its x reset to 0, which marks the catch. Fuel must then have
        // risen from 100 by at least 4.
        Midlet.await(() -> (int) Midlet.get("fuelDropX") == 0);
        assertTrue(screen.fuel >= 104);
    }

    @Test
    public void fuelBurnsOneEverySixtyFourTicks() throws Exception {
        quietRound(600, 0);
        // Between tick 127 and tick 150 the count passes 128, a multiple of 64, exactly once, so
        // one unit burns and 50 becomes 49.
        screen.tick = 127;
        screen.fuel = 50;
        Midlet.resume();
        Midlet.await(() -> screen.tick >= 150);
        assertEquals(49, screen.fuel);
    }

    @Test
    public void anEmptyTankOrShieldEndsTheGameWithPlayAgainOrHomeWithoutContinue() throws Exception {
        screen = Midlet.round();
        screen.fuel = 0;
        // Fuel 0 ends the round in state 4. Play again restarts in state 6 with full fuel, and
        // shield 0 ends that round in the same way.
        Midlet.await(() -> screen.screenState == 4);
        Midlet.tap(Midlet.get("playAgainButton"));
        assertEquals(6, screen.screenState);
        assertEquals(118, screen.fuel);
        screen.shield = 0;
        screen.pointerPressed(320, 180);
        screen.pointerReleased(320, 180);
        Midlet.await(() -> screen.screenState == 4);
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
        // After a loss, Home clears hasGame, so the menu offers no Continue.
        assertFalse(screen.hasGame);
    }

    @Test
    public void theLevelScoreCompletesALevelAndNextLevelPlaysOn() throws Exception {
        screen = Midlet.round();
        screen.score = 1000;
        Midlet.await(() -> screen.screenState == 4);
        // A score of 1000 completes the level and sets the next target to 2000. Next level returns
        // straight to play, state 2, without the touch prompt.
        assertEquals(2000, screen.nextLevelScore);
        Midlet.tap(Midlet.get("nextLevelButton"));
        assertEquals(2, screen.screenState);
        assertTrue(screen.score >= 1000);
    }

    @Test
    public void tenThousandPointsWinAndHomeThenDropsContinue() throws Exception {
        screen = Midlet.round();
        screen.score = 10000;
        Midlet.await(() -> screen.screenState == 4);
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
        assertFalse(screen.hasGame);
    }
}
