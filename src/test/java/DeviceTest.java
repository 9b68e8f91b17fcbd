/*
 * Checks the game's sound and vibration on a midlet that Midlet starts once. The sound test plays
 * each of the three sound indices first with sound off, then with it on. It checks that a Player
 * is created only when sound is on and is then kept. The vibration test redirects standard output,
 * where DeviceControl.startVibra prints its arguments. It then checks collisions with a rock on
 * the ship, once with vibration on and once with it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.Test;

public class DeviceTest {
    @Test
    public void eachSoundIsCreatedOnceThenReusedAndNoneWithSoundOff() throws Exception {
        GameScreen screen = Midlet.start();
        ShipMidlet midlet = Midlet.midlet;
        screen.soundOn = false;
        for (int sound = 0; sound < 3; ++sound) {
            midlet.playSound(sound);
        }
        assertNull(midlet.dropSound);
        assertNull(midlet.blastSound);
        assertNull(midlet.catchSound);
        screen.soundOn = true;
        for (int sound = 0; sound < 3; ++sound) {
            midlet.playSound(sound);
        }
        Player[] players = {midlet.dropSound, midlet.blastSound, midlet.catchSound};
        for (int sound = 0; sound < 3; ++sound) {
            assertNotNull(players[sound]);
            midlet.playSound(sound);
        }
        // The check is assertSame, not equality, because a second play of each index must reuse
        // the Player the first play made.
        assertSame(players[0], midlet.dropSound);
        assertSame(players[1], midlet.blastSound);
        assertSame(players[2], midlet.catchSound);
    }

    @Test
    public void aStoneHittingTheShipVibratesOnlyWithVibrationOn() throws Exception {
        GameScreen screen = Midlet.round();
        Midlet.pause();
        Midlet.<Meteor[]>get("largeStones")[0].x = 600;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (boolean on : new boolean[] {true, false}) {
                screen.vibrateOn = on;
                Midlet.rockOnShip();
                Midlet.call("checkCollisions");
            }
        } finally {
            System.setOut(out);
        }
        // Exactly one line is expected. The pass with vibration on prints one call with frequency
        // 100 and duration 1000, and the pass with it off prints nothing.
        assertEquals("DeviceControl.startVibra 100 1000", printed.toString().trim());
    }
}
