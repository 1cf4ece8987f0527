/*
 * Checks startup against the real clock: the first frame shows logo 1, logo 2 follows after three
 * seconds, and the menu after two more. Any key jumps straight to the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void logosThenMenu() throws Exception {
        GameDriver game = new GameDriver(false);
        game.frames(1);
        assertEquals(BattleCanvas.STATE_LOGO, game.state());
        assertEquals(1, ((Byte) game.get("logoIndex")).byteValue());
        // These sleeps are wall-clock time, so the logo change depends on elapsed time, not on the
        // number of frames.
        Thread.sleep(3000);
        game.frames(1);
        assertEquals(2, ((Byte) game.get("logoIndex")).byteValue());
        assertEquals(BattleCanvas.STATE_LOGO, game.state());
        Thread.sleep(2000);
        game.frames(1);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        assertEquals(game.canvas, game.current());
    }

    @Test
    public void anyKeySkipsLogos() throws Exception {
        GameDriver game = new GameDriver(false);
        game.key(Canvas.KEY_NUM1);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
    }
}
