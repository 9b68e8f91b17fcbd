import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A puff of smoke that moves in a straight line and disappears when too old
public final class SmokePuff {
    public Image image;
    public double x, y;  // Decimal for smooth position change calculation
    public int direction;  // Direction of motion
    /**
     * Starting at 230 keeps a new puff hidden and still until set is called.
     */
    public int age = 230;  // When too old the smoke is invisible

    public final void set(int startX, int startY, Image image, int heading) {
        x = startX; y = startY;
        this.image = image;
        direction = heading;
        age = 0;
    }

    /**
     * From age 0 a puff moves 16 times, 15 pixels each and 240 in all. It then reaches age 240 and
     * is hidden.
     */
    public final void update() {
        if (age < 230) {  // Don't invoke cos and sin if not needed
            // Update position based on angle
            x = x + 15 * Math.cos(Math.toRadians(direction));
            y = y + 15 * Math.sin(Math.toRadians(direction));
            age += 15;
        } else {
            age = 230;  // Keep the age from growing any further
        }
    }

    public final void paint(Graphics g) {
        if (age < 230) {  // Don't bother painting if the puff is over-old
            g.drawImage(image, (int) x, (int) y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
