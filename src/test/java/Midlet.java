import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ShipMidlet once in MicroEmulator's headless host, as the emulator window would, and
 * drives its canvas the way the host does. Each test class runs in a JVM of its own.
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
            await(() -> screen.screenState == 1);
        }
        return screen;
    }

    /** Waits for a state of the running game, never a fixed time. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Touches the middle of a button and holds it. */
    static void press(Button button) {
        screen.pointerPressed(button.x + button.width / 2, button.y + button.height / 2);
    }

    static void release(Button button) {
        screen.pointerReleased(button.x + button.width / 2, button.y + button.height / 2);
    }

    static void tap(Button button) {
        press(button);
        release(button);
    }

    /** The menu, laid out as the game lays it out. */
    static GameScreen menu() throws Exception {
        start();
        pause();
        call("setScreen", 1);
        resume();
        return screen;
    }

    /** A fresh round in play, reached as a player reaches it: Play, then a touch. */
    static GameScreen round() throws Exception {
        menu();
        tap(screen.playButton);
        await(() -> screen.screenState == 6);
        screen.pointerPressed(320, 180);
        screen.pointerReleased(320, 180);
        await(() -> screen.screenState == 2);
        return screen;
    }

    /** Stops the game thread after its current tick, the way the game itself stops it. */
    static void pause() throws Exception {
        Thread thread = screen.gameThread;
        screen.gameThread = null;
        thread.join();
    }

    static void resume() throws Exception {
        call("startThread");
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method method : GameScreen.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(screen, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Field field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        return (T) field(name).get(screen);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(screen, value);
    }

    /** Puts a small rock over the ship, as a split stone leaves one. */
    static Meteor rockOnShip() throws Exception {
        Meteor rock = Midlet.<Meteor[]>get("smallStones")[0];
        rock.image = GameScreen.smallStoneImages[0];
        rock.sprite = GameScreen.blastSprite;
        rock.exploding = false;
        rock.x = screen.shipSprite.getX() + 40;
        rock.y = screen.shipSprite.getY() + 40;
        return rock;
    }

    /** The colour of one pixel of what paint draws. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
