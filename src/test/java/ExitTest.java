/*
 * Starts the game, taps Exit, and expects MicroEmulator to no longer report this midlet as
 * current.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameScreen screen = Midlet.start();
        Midlet.tap(screen.exitButton);
        assertNotSame(Midlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
