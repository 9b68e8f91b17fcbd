/*
 * Each test begins at the main menu, which Midlet.menu sets to screen state 1 with the game thread
 * restarted. From there it taps buttons through pointerPressed and pointerReleased at their
 * centres, as a touch would. The tests cover the options, about and help screens and the sound and
 * vibration toggles. They also cover how leaving a round through Home keeps it for Continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private GameScreen screen;

    @Before
    public void menu() throws Exception {
        screen = Midlet.menu();
    }

    @Test
    public void eachMenuButtonOpensItsScreenAndHomeComesBack() throws Exception {
        screen.soundOn = true;
        Midlet.tap(screen.optionButton);
        assertEquals(5, screen.screenState);
        assertNotNull("the drop sound plays on a handled release", Midlet.midlet.dropSound);
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
        Midlet.tap(screen.aboutButton);
        assertEquals(8, screen.screenState);
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
    }

    @Test
    public void optionsToggleSoundAndVibration() throws Exception {
        Midlet.tap(screen.optionButton);
        boolean sound = screen.soundOn;
        boolean vibrate = screen.vibrateOn;
        // Each tap goes to the button matching the current setting, which must flip that flag. The
        // tap on the opposite button then flips sound back.
        Midlet.tap(sound ? screen.soundOnButton : screen.soundOffButton);
        Midlet.tap(vibrate ? screen.vibrateOnButton : screen.vibrateOffButton);
        assertEquals(!sound, screen.soundOn);
        assertEquals(!vibrate, screen.vibrateOn);
        Midlet.tap(sound ? screen.soundOffButton : screen.soundOnButton);
        assertEquals(sound, screen.soundOn);
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
    }

    @Test
    public void helpPagesTurnByArrowAndByKey() throws Exception {
        Midlet.tap(screen.helpButton);
        assertEquals(7, screen.screenState);
        byte page = Midlet.get("helpPage");
        Midlet.tap(screen.rightButton);
        // Pages turn on the game thread, so the test waits for helpPage to change rather than
        // reading it at once. Key 52, MIDP's KEY_NUM4, must then turn the page back.
        Midlet.await(() -> (byte) Midlet.get("helpPage") != page);
        screen.keyPressed(52);
        Midlet.await(() -> (byte) Midlet.get("helpPage") == page);
        screen.keyReleased(52);
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
    }

    @Test
    public void leavingPlayByHomeKeepsTheRoundForContinue() throws Exception {
        Midlet.round();
        screen.score = 123;
        Midlet.tap(screen.homeButton);
        assertEquals(1, screen.screenState);
        assertTrue(screen.hasGame);
        // While a round is kept, Continue sits at y 115 and Play moves 51 pixels below it.
        assertEquals(115, screen.continueButton.y);
        assertEquals(screen.continueButton.y + 51, screen.playButton.y);
        Midlet.tap(screen.continueButton);
        assertEquals(6, screen.screenState);
        screen.pointerPressed(320, 180);
        screen.pointerReleased(320, 180);
        Midlet.await(() -> screen.screenState == 2);
        assertEquals(123, screen.score);
    }

    @Test
    public void hidingTheMidletInTheFirstRoundLaysOutTheMenu() throws Exception {
        // Clearing hasGame makes the next round the first one. hideNotify must then return to the
        // menu, with Continue at x 312 and Play at y 166.
        screen.hasGame = false;
        Midlet.round();
        screen.hideNotify();
        Midlet.await(() -> screen.screenState == 1);
        assertEquals(312, screen.continueButton.x);
        assertEquals(166, screen.playButton.y);
    }
}
