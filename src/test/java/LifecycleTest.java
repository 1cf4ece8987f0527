/*
 * Tests of the MIDlet life cycle: pauseApp and startApp stop and restart the canvas thread, and a
 * battle interrupted by another screen becomes a menu state that can be resumed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LifecycleTest {

    private GameDriver sailing() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.newShip("Ark", 0);
        game.key(GameDriver.SOFT_RIGHT);
        return game;
    }

    @Test
    public void pauseStopsTheLoopAndStartRunsItAgain() throws Exception {
        GameDriver game = new GameDriver(false);
        game.midlet.startApp();
        Thread loop = (Thread) game.get("gameThread");
        assertTrue(loop.isAlive());
        game.midlet.pauseApp();
        loop.join(1000);
        assertTrue(!loop.isAlive());
        // pauseApp clears gameThread as well as ending the thread.
        assertNull(game.get("gameThread"));
        game.midlet.startApp();
        assertTrue(((Thread) game.get("gameThread")).isAlive());
        // stopLoop leaves no running thread behind for the next test.
        game.stopLoop();
    }

    @Test
    public void hiddenBattleReturnsToTheMenuAndExitSavesIt() throws Exception {
        GameDriver game = sailing();
        game.midlet.display.setCurrent(new Form("call"));
        game.settle();
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        // Hiding the canvas during play goes to the menu with Continue selected.
        assertEquals(1, ((Byte) game.get("menuIndex")).byteValue());
        game.midlet.display.setCurrent(game.canvas);
        game.settle();
        // A 1 here is storeByte's default, so no other rate byte has been written yet; exiting
        // with item 5 writes one, which the next start sees.
        assertEquals(1, GameConfig.storeByte(true, 1, "rate"));
        game.menu(5);
        assertNull(game.get("gameThread"));
        assertNull(MIDletBridge.getMIDletContext(game.midlet));
        new GameDriver(true);
        assertTrue(GameConfig.storeByte(true, 1, "rate") != 1);
    }
}
