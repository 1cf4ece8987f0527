/*
 * Boots the MIDlet in a headless MicroEmulator, then drives BattleCanvas by hand. The canvas
 * thread is stopped right after start, so nothing changes unless a test calls key, command or
 * frames. Every action ends with settle, which waits for queued display changes so that state()
 * and current() show the result. Private canvas fields are reached by reflection through get and
 * set, and the navigation helpers chain from the menu through name and type input to the design
 * screen.
 */
import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator, headless, on a 128x128 screen with its record stores in
 * target/rms-home, stops the canvas thread and steps the game by keys and frames.
 */
class GameDriver {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final File HOME = new File("target/rms-home").getAbsoluteFile();

    static {
        // The static initialiser runs before the first Headless.main, so the record stores land
        // under HOME.
        System.setProperty("user.home", HOME.getPath());
    }

    final GameMidlet midlet;
    final BattleCanvas canvas;
    private final Graphics graphics;

    /** Starts the game; with keepRecords false, the record stores of earlier starts are gone. */
    GameDriver(boolean keepRecords) throws Exception {
        if (!keepRecords) {
            // Removing the whole directory leaves no record store, so rankings, saves and settings
            // start empty.
            delete(HOME);
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice", "128", "128", "GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        // The first start shows the canvas a moment after startApp returns.
        while (!(current() instanceof BattleCanvas)) {
            Thread.sleep(10);
        }
        canvas = (BattleCanvas) current();
        // An offscreen 128x128 image supplies the Graphics that paint needs, so frames need no
        // real screen.
        graphics = Image.createImage(128, 128).getGraphics();
        // Once the loop is stopped, frames is the only source of game frames.
        stopLoop();
    }

    /** Starts the game and skips the logos with a key. */
    static GameDriver atMenu(boolean keepRecords) throws Exception {
        GameDriver game = new GameDriver(keepRecords);
        game.key(Canvas.KEY_NUM1);
        return game;
    }

    void stopLoop() throws InterruptedException {
        // The thread is read before stopThread so it can still be joined afterwards, and join
        // blocks until it has ended, so no loop frame runs alongside the test's frames. The field
        // is null when no loop was running.
        Thread loop = (Thread) get("gameThread");
        canvas.stopThread();
        if (loop != null) {
            loop.join();
        }
    }

    /** A press and release of the key, as the phone sends them. */
    void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        // settle lets any screen change caused by the key finish before the next step.
        settle();
    }

    void gameKey(int action) {
        key(canvas.getKeyCode(action));
    }

    /** n frames of the game loop, which paints only while the canvas is shown. */
    void frames(int n) {
        // Painting stops once another screen is shown, so frames does nothing while a form or list
        // is up.
        for (int i = 0; i < n && canvas.isShown(); i++) {
            canvas.paint(graphics);
            settle();
        }
    }

    byte state() {
        return canvas.getState();
    }

    Displayable current() {
        settle();
        return Display.getDisplay(midlet).getCurrent();
    }

    void command(int type, Displayable screen) {
        // Only the command type varies between the commands the tests send; the label is empty and
        // the priority is 1.
        canvas.commandAction(new Command("", type, 1), screen);
        settle();
    }

    /**
     * Waits until the display has carried out the screen changes asked for so far. A change
     * queues the hiding of the old screen and the showing of the new one as events of their own,
     * so the queue is passed through three times.
     */
    void settle() {
        for (int i = 0; i < 3; i++) {
            if (MIDletBridge.getMIDletContext(midlet) == null) {
                return; // the MIDlet has ended
            }
            final boolean[] ran = new boolean[1];
            // Holding the lock across callSerially and wait means the notify cannot run before
            // wait releases the lock, and the while loop also covers a wakeup that comes without
            // the flag.
            synchronized (ran) {
                Display.getDisplay(midlet).callSerially(new Runnable() {
                    public void run() {
                        synchronized (ran) {
                            ran[0] = true;
                            ran.notify();
                        }
                    }
                });
                try {
                    while (!ran[0]) {
                        ran.wait();
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Moves down the menu to the item and runs it with 5. */
    void menu(int item) {
        // The menu wraps at both ends, so DOWN alone reaches any of the six items.
        while (((Byte) get("menuIndex")).byteValue() != item) {
            gameKey(Canvas.DOWN);
        }
        key(Canvas.KEY_NUM5);
    }

    /** From the menu: New game, then * skips the tutorial to the name form. */
    void toNameForm() {
        menu(0);
        key(Canvas.KEY_STAR);
        // One frame lets the canvas put up the name form.
        frames(1);
    }

    /** From the menu to the name form, where the name is entered with OK. */
    void nameShip(String name) {
        toNameForm();
        ((javax.microedition.lcdui.TextField) get("nameField")).setString(name);
        command(Command.OK, current());
    }

    /** From the menu: New game, skip the tutorial, name the ship and pick the type. */
    void newShip(String name, int type) {
        nameShip(name);
        // If OK left the canvas in STATE_NAME_INPUT, a SCREEN command is sent before the type list
        // is used.
        if (state() == BattleCanvas.STATE_NAME_INPUT) {
            command(Command.SCREEN, current());
        }
        ((javax.microedition.lcdui.List) get("typeList")).setSelectedIndex(type, true);
        command(Command.OK, current());
    }

    Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) {
        try {
            // getDeclaredField finds fields declared in BattleCanvas itself, private ones
            // included, but not inherited ones; setAccessible lifts the access check.
            Field f = BattleCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }
}
