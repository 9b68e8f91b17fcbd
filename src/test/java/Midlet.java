import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ShipMidlet once in MicroEmulator's headless host, as the emulator window would, and
 * drives its canvas the way the host does.
 */
final class Midlet {
    static ShipMidlet midlet;
    static GameScreen screen;

    static synchronized GameScreen start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--resizableDevice", "640", "360", "--appclassloader", "system", "ShipMidlet"});
            await(() -> MIDletBridge.getCurrentMIDlet() instanceof ShipMidlet);
            midlet = (ShipMidlet) MIDletBridge.getCurrentMIDlet();
            screen = midlet.gameScreen;
        }
        return screen;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
