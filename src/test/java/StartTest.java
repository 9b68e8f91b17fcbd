/*
 * Starting the midlet must pass the splash, with tick above 60, and reach state 1 with Play laid
 * out at (312, 113).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theSplashGivesWayToTheLaidOutMenu() throws Exception {
        GameScreen screen = Midlet.start();
        assertEquals(1, screen.screenState);
        assertTrue(screen.tick > 60);
        assertEquals(312, screen.playButton.x);
        assertEquals(113, screen.playButton.y);
    }
}
