/*
 * Main-menu tests on a fresh start: arrow wrap and the confirm keys, Continue with nothing to
 * continue, the help screens, the stored sound setting and the ranking screen. menuIndex is read
 * through reflection on the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest {

    private byte menuIndex(GameDriver game) {
        return ((Byte) game.get("menuIndex")).byteValue();
    }

    @Test
    public void arrowsWrapAndEachConfirmKeyRunsTheItemShown() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        // UP from item 0 wraps to the last item, 5, and DOWN then wraps back to 0.
        game.gameKey(Canvas.UP);
        assertEquals(5, menuIndex(game));
        game.gameKey(Canvas.DOWN);
        assertEquals(0, menuIndex(game));
        game.gameKey(Canvas.UP);
        game.gameKey(Canvas.UP);
        // Two more UPs reach item 4, and 5 runs it and opens the ranking.
        game.key(Canvas.KEY_NUM5);
        assertEquals(BattleCanvas.STATE_RANKING, game.state());
        assertEquals(4, menuIndex(game));
        game.key(GameDriver.SOFT_RIGHT);
        // Leaving the ranking keeps menuIndex at 4, so one UP selects item 3, which SOFT_LEFT runs
        // just as 5 would; FIRE later runs item 2 the same way.
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        game.gameKey(Canvas.UP);
        game.key(GameDriver.SOFT_LEFT);
        assertSame(game.get("settingsForm"), game.current());
        game.command(Command.BACK, game.current());
        game.gameKey(Canvas.UP);
        game.gameKey(Canvas.FIRE);
        assertSame(game.get("helpList"), game.current());
    }

    @Test
    public void continueWithNoBattleAndNoSaveDoesNothing() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.menu(1);
        // A wiped start has no save, so item 1 has nothing to load.
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        assertSame(game.canvas, game.current());
    }

    @Test
    public void helpOpensEachEntryAndBackReturns() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.menu(2);
        List help = (List) game.current();
        assertEquals(GameConfig.helpMenuItems.length, help.size());
        for (int i = 0; i < help.size(); i++) {
            help.setSelectedIndex(i, true);
            game.command(Command.OK, help);
            Form entry = (Form) game.current();
            assertEquals(GameConfig.helpMenuItems[i], entry.getTitle());
            assertEquals(GameConfig.storyTexts[i], ((StringItem) entry.get(0)).getText());
            game.command(Command.BACK, entry);
            assertSame(help, game.current());
        }
        game.command(Command.BACK, help);
        assertSame(game.canvas, game.current());
    }

    @Test
    public void soundSettingIsStoredAndReadAtTheNextStart() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        assertTrue(game.canvas.soundEnabled);
        game.menu(3);
        Form settings = (Form) game.current();
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(0, false);
        // The ChoiceGroup is the settings form's first item; unselecting its entry 0 turns sound
        // off, and BACK applies the change.
        game.command(Command.BACK, settings);
        assertSame(game.canvas, game.current());
        assertFalse(game.canvas.soundEnabled);
        // A second start with records kept reads the stored setting.
        assertFalse(new GameDriver(true).canvas.soundEnabled);
    }

    @Test
    public void rankingShowsTheStoredBestLastAndReturns() throws Exception {
        // This start only wipes the records and brings up the emulator; saveRanking then writes
        // the store directly.
        GameDriver.atMenu(false);
        GameConfig.saveRanking(3000, "b");
        // Ranks are kept lowest first: 3000 walks up to slot 4, then 9000 moves it down to slot 3
        // and takes slot 4, leaving slots 0 to 2 empty.
        GameConfig.saveRanking(9000, "a");
        GameDriver game = GameDriver.atMenu(true);
        game.menu(4);
        game.frames(1);
        assertEquals(BattleCanvas.STATE_RANKING, game.state());
        assertEquals("a", GameConfig.rankNames[4]);
        assertEquals(9000, GameConfig.rankScores[4]);
        assertEquals("b", GameConfig.rankNames[3]);
        assertEquals(0, GameConfig.rankScores[2]);
        assertEquals("", GameConfig.rankNames[0]);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
    }
}
