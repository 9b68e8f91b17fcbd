import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

    // Button rendering modes
    static final byte NORMAL = 0;
    static final byte PRESSED = 1;
    // A counter for buttons, so that each one can be uniquely identified
    public static byte buttonCount;
    public int x;
    public int y;
    public int width;
    public int height;
    // Current button state
    public byte state = NORMAL;
    // Hit testing mode: 2 tests against the image mask, otherwise the bounding box
    public byte hitMode = 1;
    public Image images[];
    // Image to test for collision on
    public Sprite hitSprite;
    // Base colors for each different state
    public int colors[] = {0x00000000, 0x00ff0000};
    public String label = "button";
    public int labelColor = 0x00000000;
    public int labelX, labelY;

    /**
     * Both image slots are null. Paint then draws nothing, because the color path is used only
     * when images itself is null.
     */
    public Button() {
        images = new Image[2];
    }

    // Build a button from two images
    public Button(int x, int y, Image normal, Image pressed) {
        this.x = x;
        this.y = y;
        // Create new images array storage
        if (images == null) {
            images = new Image[2];
        }
        try { images[NORMAL] = normal; } catch(Exception e) {}
        try { images[PRESSED] = pressed; } catch(Exception e) {}
        // Fill missing button renderings
        if (images[PRESSED] == null && images[NORMAL] != null) {
            images[PRESSED] = images[NORMAL];
        }
        // Calculate the size of the button based on the provided images
        if (images[NORMAL] != null) {
            width = images[NORMAL].getWidth();
            height = images[NORMAL].getHeight();
        } else {
            if (images[PRESSED] != null) {
                width = images[PRESSED].getWidth();
                height = images[PRESSED].getHeight();
            }
        }
        // The bounding-box test. Set hitMode to 2 afterwards to use the image test.
        hitMode = 1;
        buttonCount++;
        label = "button" + buttonCount;
    }

    // Build a plain colored button with a text label
    public Button(int x, int y, int width, int height, int normalColor, int pressedColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Store as base colors for each state
        colors[NORMAL] = normalColor;
        colors[PRESSED] = pressedColor;
        hitMode = 1;
        buttonCount++;
        label = "button" + buttonCount;
        labelX = x + 5;
        labelY = y + 5;
    }

    public Button(int x, int y, String normal, String pressed) {
        this.x = x;
        this.y = y;
        // Create new images array storage
        if (images == null) {
            images = new Image[2];
        }
        // An image that fails to load leaves its slot null. A normal image's failure is printed; the
        // pressed path may be null on purpose (see homeButton).
        try { images[NORMAL] = Image.createImage(normal); } catch(Exception e) { e.printStackTrace(); }
        try { images[PRESSED] = Image.createImage(pressed); } catch(Exception e) {}
        // Fill missing button renderings
        if (images[PRESSED] == null && images[NORMAL] != null) {
            images[PRESSED] = images[NORMAL];
        }
        // Calculate the size of the button based on the provided images
        if (images[NORMAL] != null) {
            width = images[NORMAL].getWidth();
            height = images[NORMAL].getHeight();
        } else {
            if (images[PRESSED] != null) {
                width = images[PRESSED].getWidth();
                height = images[PRESSED].getHeight();
            }
        }
        hitMode = 1;
        buttonCount++;
        label = "button" + buttonCount;
    }

    public final void setPosition(int newX, int newY) {
        // The label keeps its offset from the button.
        labelX += newX - x;
        labelY += newY - y;
        x = newX;
        y = newY;
    }

    // Returns true only on the first call that detects the button is pressed
    // Returns false when pressed and tested repeatedly
    public final boolean press(int testX, int testY) {
        boolean fresh = false;
        // Only a NORMAL button can report a fresh press, so repeated tests while it is held return
        // false.
        if (state == NORMAL) {
            if (hitMode == 2 && images != null) {  // graphic mask
                // The 2x2 probe sprite is created once and reused for later tests.
                if (hitSprite == null) {
                    // Uses the graphic mask to determine hit
                    Image testImage = Image.createImage(2, 2);
                    hitSprite = new Sprite(testImage);
                }
                hitSprite.setPosition(testX, testY);
                if (images[NORMAL] != null) {
                    fresh = hitSprite.collidesWith(images[NORMAL], x, y, true);
                } else {
                    fresh = hitSprite.collidesWith(images[PRESSED], x, y, true);
                }
            } else {
                // Use dimension bounding box to determine hit
                fresh = testX > x && testX < x + width &&
                        testY > y && testY < y + height;
            }
            if (fresh) {
                state = PRESSED;
            }
        }
        return fresh;
    }

    // Call the first time after the press state is detected, to restore button
    // Returns true if the pointing device is still over the button when released
    public final boolean release(int testX, int testY) {
        boolean clicked = false;
        if (state == PRESSED) {
            // Reset first so press runs its hit test again. Whatever it finds, the button ends
            // NORMAL.
            state = NORMAL;
            // Test again whether the pointing device is still over the button
            press(testX, testY);
            if (state == PRESSED) {  // still over the button
                state = NORMAL;
                clicked = true;
            }
        }
        return clicked;
    }

    // Painting a button onto the graphics
    public final void paint(Graphics g) {
        if (images != null) {
            // state indexes images and colors, so it must stay 0 or 1.
            if (images[state] != null) {
                g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // 0xffffffff marks a state with no fill; only the label is drawn then.
            if (colors[state] != 0xffffffff) {
                g.setColor(colors[state]);
                g.fillRect(x, y, width, height);
            }
            // Draw button label text
            g.setColor(labelColor);
            g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
