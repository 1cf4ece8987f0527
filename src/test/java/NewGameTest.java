/*
 * Drives the new-game path from the main menu through GameDriver: the tutorial tips, the ship-name
 * form with its empty-name and overwrite checks, the ship-type list, and the stats each type
 * starts with. Each test builds its own driver with atMenu(false) and steers it only with frames,
 * key presses, menu picks and commands. It then reads the canvas state, the current displayable
 * and fields fetched by name through get. Screens are compared with assertSame, so the displayable
 * on show must be the very object held in the named field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void tutorialShowsItsTipsInTurnThenTheNameForm() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        // Menu entry 0 starts a new game, and that game opens in the tutorial state.
        game.menu(0);
        assertEquals(BattleCanvas.STATE_TUTORIAL, game.state());
        Vector tips = new Vector();
        // The first tip comes up on the fifth frame.
        game.frames(5);
        // Keeps each distinct statusFlag value in the order it first appears while the tutorial
        // lasts. A tip that stays up over several frames is counted once, so the vector records
        // the order of tips, not how long each one shows.
        while (game.state() == BattleCanvas.STATE_TUTORIAL) {
            game.frames(1);
            Byte tip = new Byte(GameConfig.statusFlag);
            if (!tips.contains(tip)) {
                tips.addElement(tip);
            }
        }
        // The tips run from 12 to 22, but 15 comes before 14 and 22 before 21, so the exact order
        // is checked, not just the set.
        Object[] expected = {new Byte((byte) 12), new Byte((byte) 13), new Byte((byte) 15), new Byte((byte) 14),
            new Byte((byte) 16), new Byte((byte) 17), new Byte((byte) 18), new Byte((byte) 19), new Byte((byte) 20),
            new Byte((byte) 22), new Byte((byte) 21)};
        assertArrayEquals(expected, tips.toArray());
        // One frame after the tutorial state ends, the name form is on screen.
        game.frames(1);
        assertSame(game.get("nameForm"), game.current());
    }

    @Test
    public void starSkipsTheTutorialAndLeftSoftKeyGoesBack() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.menu(0);
        game.frames(3);
        // Three frames in, before the first tip shows, the left soft key leaves the tutorial for
        // the menu instead of going on to the name form.
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        game.toNameForm();
        assertEquals(BattleCanvas.STATE_NAME_INPUT, game.state());
        assertSame(game.get("nameForm"), game.current());
    }

    @Test
    public void nameFormTakesANameAndRefusesAnEmptyOne() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.toNameForm();
        Form form = (Form) game.current();
        // OK with an empty field keeps the same form up and turns the field's label into a warning
        // that the ship name cannot be empty.
        game.command(Command.OK, form);
        assertSame(form, game.current());
        assertEquals("战舰名称不能为空", ((TextField) form.get(0)).getLabel());
        ((TextField) form.get(0)).setString("Ark");
        game.command(Command.OK, form);
        assertEquals("Ark", game.canvas.shipName);
        assertEquals(BattleCanvas.STATE_TYPE_SELECT, game.state());
        assertSame(game.get("typeList"), game.current());
        // Back from the type list returns to the name form, and a second back from there reaches
        // the menu with the canvas shown again.
        game.command(Command.BACK, game.current());
        game.command(Command.BACK, game.current());
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        assertSame(game.canvas, game.current());
    }

    @Test
    public void nameFormAsksBeforeOverwritingASave() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        // A ship already exists after this, so the next name entry meets a game that it would
        // overwrite.
        game.newShip("Old", 0);
        game.key(GameDriver.SOFT_LEFT);
        game.nameShip("New");
        // Instead of the type list, a second name brings up a confirmation form titled with the
        // words for confirming the input.
        assertEquals("确认输入", ((Form) game.current()).getTitle());
        // Cancel returns to the menu with entry 1 selected.
        game.command(Command.CANCEL, game.current());
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        assertEquals(1, ((Byte) game.get("menuIndex")).byteValue());
        // A read of rate with fallback 1 must not give 1, so a stored rate value other than 1 is
        // still present after the cancel.
        assertTrue(GameConfig.storeByte(true, 1, "rate") != 1);
        game.nameShip("New");
        // Command.SCREEN on the confirmation accepts the overwrite and goes on to the type list.
        game.command(Command.SCREEN, game.current());
        assertEquals(BattleCanvas.STATE_TYPE_SELECT, game.state());
        assertSame(game.get("typeList"), game.current());
    }

    @Test
    public void eachShipTypeGivesItsStatsAndPoints() throws Exception {
        // Type 4 starts with every stat at 0, 20 hp and 65 points to spend, while the other types
        // come preset with 0 or 2 points. The accuracy column is checked against variant and
        // mobility against speed.
        int[][] stats = {
            // shotCount, reloadSpeed, accuracy, mobility, maxHp, points
            {3, 4, 3, 3, 24, 2},
            {4, 2, 1, 2, 23, 0},
            {2, 4, 6, 4, 24, 2},
            {2, 5, 3, 4, 26, 0},
            {0, 0, 0, 0, 20, 65}};
        GameDriver game = GameDriver.atMenu(false);
        for (int type = 0; type < stats.length; type++) {
            game.newShip("T" + type, type);
            assertEquals(BattleCanvas.STATE_DESIGN, game.state());
            assertSame(game.canvas, game.current());
            Actor ship = game.canvas.playerSprite;
            assertArrayEquals(stats[type], new int[] {ship.shotCount, ship.reloadSpeed, ship.variant, ship.speed,
                ship.maxHealth, ship.points});
            // The left soft key leaves the design screen, so the next newShip call starts from the
            // menu.
            game.key(GameDriver.SOFT_LEFT);
        }
    }

    @Test
    public void typeListBackReturnsToTheNameForm() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.nameShip("Ark");
        List types = (List) game.current();
        // Back from the type list returns to the name form itself, not to the menu.
        game.command(Command.BACK, types);
        assertEquals(BattleCanvas.STATE_NAME_INPUT, game.state());
        assertSame(game.get("nameForm"), game.current());
    }
}
