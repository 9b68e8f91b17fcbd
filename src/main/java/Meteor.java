import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A meteor which drifts from one side of the screen to another, either as a large
// stone or as a small rock.  On collision it plays a blast animation; a large stone
// then comes into existence at another point on the edge of the screen, while a
// small rock disappears.
public final class Meteor {

    public Image image;
    public Sprite sprite;
    public double x, y;  // Decimal for smooth position change calculation
    public double startX, startY;
    public int direction;  // Direction of motion in degrees
    public int frame;  // Animation frame
    public int distance;
    public boolean exploding;  // Indicates when blasting animation is playing
    public byte kind;  // 0 for a large stone, otherwise a small rock

    // Update the position, or animate
    public final void update() {
        // While blasting, each update shows the next blast frame. Once the frames run out, a small
        // rock is removed and a large stone falls through to respawn.
        if (exploding) {
            frame++;
            if (frame < sprite.getRawFrameCount()) {
                sprite.setFrame(frame);
                return;
            } else if (kind != 0) {
                // Meteor is a small rock, and has finished blasting
                image = null;
                exploding = false;
                return;
            }
            // Meteor is a large stone, and has finished blasting
        } else if (image == null) {
            // Meteor is already gone and does not need to be relocated
            return; // Nothing to update
        } else {
            // Meteor is not gone yet
            distance += 2;
            // Update movement
            x = startX + distance * Math.cos(Math.toRadians(direction));
            y = startY + distance * Math.sin(Math.toRadians(direction));
            // If it goes off screen, move it onto screen again
            if (y + image.getHeight() < 0 || y > GameScreen.worldHeight) {
                respawn();
            }
            if (x + image.getWidth() < 0 || x > GameScreen.worldWidth) {
                respawn();
            }
            return;
        }
        respawn();
    }

    /**
     * Places the meteor on a random edge heading inward, and resets its travel and blast state.
     * Math.abs is needed because % keeps the sign of a negative nextInt, giving 0 to n-1.
     */
    public final void respawn() {
        // Pick a random image matching the meteor's type
        if (kind == 0) {
            frame = Math.abs(GameScreen.random.nextInt() % GameScreen.largeStoneImages.length);
            image = GameScreen.largeStoneImages[frame];
        } else {
            frame = Math.abs(GameScreen.random.nextInt() % GameScreen.smallStoneImages.length);
            image = GameScreen.smallStoneImages[frame];
        }
        // Use the shared blast animation for explosions
        if (sprite == null) {
            // All meteors share the blast sprite, so paint sets its frame and position every time
            // before drawing.
            sprite = GameScreen.blastSprite;
        }
        // Choose which edge of the screen the meteor will start on, and a
        // random place along the edge
        switch (Math.abs(GameScreen.random.nextInt() % 4)) {
        // Top edge: 10 pixels of the image show, and headings 0 to 179 move downward.
        case 0:
            x = Math.abs(GameScreen.random.nextInt() % GameScreen.worldWidth);
            y = -(image.getHeight()) + 10;
            direction = Math.abs(GameScreen.random.nextInt() % 180);
            break;
        // Bottom edge: headings 180 to 359 move upward.
        case 1:
            x = Math.abs(GameScreen.random.nextInt() % GameScreen.worldWidth);
            y = GameScreen.worldHeight - 10;
            direction = 180 + Math.abs(GameScreen.random.nextInt() % 180);
            break;
        // Left edge: 270 to 449 wraps to 270-359 or 0-89, all moving rightward.
        case 2:
            y = Math.abs(GameScreen.random.nextInt() % GameScreen.worldHeight);
            x = -(image.getWidth()) + 10;
            direction = (270 + Math.abs(GameScreen.random.nextInt() % 180)) % 360;
            break;
        // Right edge: headings 90 to 269 move leftward.
        case 3:
            y = Math.abs(GameScreen.random.nextInt() % GameScreen.worldHeight);
            x = GameScreen.worldWidth - 10;
            direction = 90 + Math.abs(GameScreen.random.nextInt() % 180);
            break;
        }
        startX = x;
        startY = y;
        exploding = false;
        distance = 0;
    }

    public final void paint(Graphics g) {
        // While the blast animation plays, draw it centred over the meteor
        if (exploding) {
            // Minus binds tighter than shift, so each offset is half the size difference. A 40
            // pixel blast over a 20 pixel meteor is drawn 10 pixels up and left.
            sprite.setFrame(frame);
            sprite.setPosition((int) x - (sprite.getWidth() - image.getWidth() >> 1),
                              (int) y - (sprite.getHeight() - image.getHeight() >> 1));
            sprite.paint(g);
        } else {
            if (image != null) {
                g.drawImage(image, (int) x, (int) y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
