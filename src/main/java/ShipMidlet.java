/*
 * MIDlet entry point that shows the game screen on start and plays sound effects and vibration on
 * request. Each WAV player is created the first time its effect is requested and then reused.
 * Sound code 0 plays the drop sound, 1 the blast and 2 the catch sound. playSound and vibrate do
 * nothing unless the game screen's soundOn or vibrateOn flag is set, but stopSound always runs.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class ShipMidlet extends MIDlet {
    /**
     * This runs during field initialization, before the constructor body, so the screen exists
     * before display is fetched.
     */
    public GameScreen gameScreen = new GameScreen(this);
    public Player dropSound;
    public Player catchSound;
    public Player blastSound;
    public Display display;

    public ShipMidlet() {
        display = Display.getDisplay(this);
    }

    /**
     * The platform may call startApp again after pauseApp; each call simply shows the same screen
     * again.
     */
    public void startApp() {
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exit() {
        // destroyApp is called by hand because notifyDestroyed tells the platform the midlet has
        // already cleaned up, so the platform will not call destroyApp itself.
        destroyApp(true);
        notifyDestroyed();
    }

    public void playSound(int sound) {
        if (gameScreen.soundOn) {
            try {
                // Any exception from creating or starting a player is swallowed, so a missing
                // resource only means silence. Codes other than 0 to 2 do nothing.
                switch (sound) {
                case 0:
                    if (blastSound != null) {
                        // A running blast is cut off so the drop sound can be heard.
                        if (blastSound.getState() == Player.STARTED) {
                            blastSound.stop();
                        }
                    }
                    if (dropSound == null) {
                        // A player that is already started is not restarted, so a repeat request
                        // while the sound is still playing is ignored.
                        dropSound = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/Drop.wav"), "audio/x-wav");
                        if (dropSound.getState() != Player.STARTED) {
                            dropSound.start();
                        }
                    } else {
                        if (dropSound.getState() != Player.STARTED) {
                            dropSound.start();
                        }
                    }
                    break;
                case 1:
                    if (blastSound == null) {
                        blastSound = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/blast.wav"), "audio/x-wav");
                        if (blastSound.getState() != Player.STARTED) {
                            blastSound.start();
                        }
                    } else {
                        if (blastSound.getState() != Player.STARTED) {
                            blastSound.start();
                        }
                    }
                    break;
                case 2:
                    if (catchSound == null) {
                        catchSound = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/iconCatched.wav"), "audio/x-wav");
                        if (catchSound.getState() != Player.STARTED) {
                            catchSound.start();
                        }
                    } else {
                        if (catchSound.getState() != Player.STARTED) {
                            catchSound.start();
                        }
                    }
                    break;
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Only players that exist and are currently started are stopped.
     */
    public void stopSound() {
        try {
            if (dropSound != null) {
                if (dropSound.getState() == Player.STARTED) {
                    dropSound.stop();
                }
            }
            if (blastSound != null) {
                if (blastSound.getState() == Player.STARTED) {
                    blastSound.stop();
                }
            }
            if (catchSound != null) {
                if (catchSound.getState() == Player.STARTED) {
                    catchSound.stop();
                }
            }
        } catch (Exception exception) {
        }
    }

    public void vibrate() {
        if (gameScreen.vibrateOn) {
            try {
                // This probes for the Nokia vibration class. If the class is missing or startVibra
                // throws, the catch falls back to the standard 300 ms Display vibration.
                Class.forName("com.nokia.mid.ui.DeviceControl");
                DeviceControl.startVibra(100, 1000L);
            } catch (Exception exception) {
                display.vibrate(300);
            }
        }
    }
}
