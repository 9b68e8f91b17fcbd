import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Weapon type.  Travels in a straight line until it leaves the screen.
public final class Missile {
    public double x, y;  // Decimal for smooth position change calculation
    public boolean enabled;
    public int direction;  // Direction of motion in degrees
    public Sprite sprite;  // The graphic used to represent the missile

    // Make the missile come into existence at a point and move in a direction
    public final void launch(int startX, int startY, Sprite sprite, int heading) {
        x = startX; y = startY;
        direction = heading;
        // Only the first sprite given is kept
        if (this.sprite == null) {
            this.sprite = sprite;
        }
        enabled = true;
    }

    public final void update() {
        // Only update position if the missile is alive
        if (enabled) {
            // If it goes off screen then make it cease to exist
            if (x < 0 || x > GameScreen.worldWidth || y < 0 || y > GameScreen.worldHeight) {
                enabled = false;
            } else {
                // Update position based on angle of motion
                x = x + 15 * Math.cos(Math.toRadians(direction));
                y = y + 15 * Math.sin(Math.toRadians(direction));
            }
        }
    }

    // Checks if the missile hit object o
    public final boolean hits(Object o) {
        // Check to see if it hits a meteor
        if (o instanceof Meteor) {
            Meteor meteor = (Meteor) o;
            // Position the warhead image to the missile's coordinates
            sprite.setPosition((int) x, (int) y);
            // Pixel-level test against the meteor image at its current position. Any other object
            // type never hits.
            if (sprite.collidesWith(meteor.image, (int) meteor.x, (int) meteor.y, true)) {
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (enabled) {
            sprite.setPosition((int) x, (int) y);
            sprite.paint(g);
        }
    }
}
