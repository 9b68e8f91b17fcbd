import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theSplashGivesWayToTheMenu() throws Exception {
        GameScreen screen = Midlet.start();
        Midlet.await(() -> screen.screenState == 1);
        assertEquals(312, screen.playButton.x);
        assertEquals(113, screen.playButton.y);
    }
}
