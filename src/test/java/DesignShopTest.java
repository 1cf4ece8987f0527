/*
 * Tests of the design screen and the sub-weapon shop, each starting from wiped records with a
 * freshly named ship on the design screen. A type 4 ship starts with 65 points and no shots, so
 * every cost shows up as a change in points. A shot level costs 15, any other upgrade costs its
 * new level, and each shop item has a fixed price.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DesignShopTest {

    private GameDriver designing(int type) throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.newShip("Ark", type);
        return game;
    }

    private String hint(GameDriver game) {
        return (String) game.get("hintLine1");
    }

    /** Buys the selected slot with 5; the shop then draws a frame, as between two presses. */
    private void buy(GameDriver game) {
        game.key(Canvas.KEY_NUM5);
        game.frames(1);
    }

    @Test
    public void rightBuysAndLeftRefundsOnlyWhatWasBought() throws Exception {
        GameDriver game = designing(4);
        Actor ship = game.canvas.playerSprite;
        game.gameKey(Canvas.RIGHT);
        game.gameKey(Canvas.RIGHT);
        assertEquals(2, ship.shotCount);
        // Two shot levels at 15 each: 65 - 30 = 35.
        assertEquals(35, ship.points);
        game.gameKey(Canvas.LEFT);
        game.gameKey(Canvas.LEFT);
        // The third LEFT finds nothing left to refund and changes nothing.
        game.gameKey(Canvas.LEFT);
        assertEquals(0, ship.shotCount);
        assertEquals(65, ship.points);
        game.gameKey(Canvas.DOWN);
        game.gameKey(Canvas.RIGHT);
        game.gameKey(Canvas.RIGHT);
        assertEquals(2, ship.reloadSpeed);
        // Raising reloadSpeed from 0 to 1 costs 1 and from 1 to 2 costs 2, so 65 - 3 = 62; LEFT
        // refunds only the last level's 2.
        assertEquals(62, ship.points);
        game.gameKey(Canvas.LEFT);
        assertEquals(1, ship.reloadSpeed);
        assertEquals(64, ship.points);

        game = designing(0);
        ship = game.canvas.playerSprite;
        game.gameKey(Canvas.RIGHT);
        // Type 0 has only 2 points, too few for a 15-point level, so shotCount stays at 3 and LEFT
        // has nothing bought to take back.
        assertEquals(3, ship.shotCount);
        game.gameKey(Canvas.LEFT);
        assertEquals(3, ship.shotCount);
        assertEquals(2, ship.points);
    }

    @Test
    public void sailingNeedsAShotAndStartsStageOneOne() throws Exception {
        GameDriver game = designing(4);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(BattleCanvas.STATE_DESIGN, game.state());
        // Sailing with no shots is refused and raises the warning instead.
        assertTrue(((Boolean) game.get("zeroAmmoWarn")).booleanValue());
        game.gameKey(Canvas.RIGHT);
        // The first RIGHT after the warning only clears it, so shotCount is still 0; the second
        // RIGHT buys the shot.
        assertFalse(((Boolean) game.get("zeroAmmoWarn")).booleanValue());
        assertEquals(0, game.canvas.playerSprite.shotCount);
        game.gameKey(Canvas.RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(BattleCanvas.STATE_PLAY, game.state());
        assertEquals(1, game.canvas.chapterNo);
        assertEquals(1, game.canvas.stageNo);
        assertEquals(4, game.canvas.enemyCount);
        assertEquals(game.canvas.playerSprite.maxHealth, game.canvas.playerSprite.health);
    }

    @Test
    public void leftSoftKeySavesTheDesignAndContinueReturnsToIt() throws Exception {
        GameDriver game = designing(4);
        game.gameKey(Canvas.RIGHT);
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        assertTrue(GameConfig.storeByte(true, 1, "rate") != 1);
        game.menu(1);
        assertEquals(BattleCanvas.STATE_DESIGN, game.state());
        // The save holds the design as it was entered, not the unconfirmed upgrade.
        game = GameDriver.atMenu(true);
        game.menu(1);
        assertEquals(BattleCanvas.STATE_DESIGN, game.state());
        assertEquals("Ark", game.canvas.shipName);
        assertEquals(0, game.canvas.playerSprite.shotCount);
        assertEquals(65, game.canvas.playerSprite.points);
    }

    @Test
    public void shopBuysRefundsAndRefuses() throws Exception {
        GameDriver game = designing(4);
        Actor ship = game.canvas.playerSprite;
        // UP selects the sub-weapon item of the design screen, 5 opens the shop, and the frame
        // lets the shop draw before the next press.
        game.gameKey(Canvas.UP);
        game.key(Canvas.KEY_NUM5);
        game.frames(1);
        assertEquals(BattleCanvas.STATE_SHOP, game.state());

        buy(game);
        assertEquals("装备成功", hint(game));
        // Weapon 1 costs 10 and comes with 20 shots: 65 - 10 = 55.
        assertEquals(55, ship.points);
        assertTrue(ship.hasSubWeapon);
        assertEquals(1, ship.weaponType);
        assertEquals(20, ship.shots);
        buy(game);
        // Buying the weapon already fitted is refused, with no charge.
        assertEquals("该武器已装备", hint(game));
        assertEquals(55, ship.points);

        // The unused weapon 1 is refunded on switching to weapon 2.
        game.gameKey(Canvas.RIGHT);
        buy(game);
        // The refund and the new price together: 55 + 10 - 5 = 60.
        assertEquals(60, ship.points);
        assertEquals(2, ship.weaponType);
        assertEquals(75, ship.shots);

        game.gameKey(Canvas.DOWN);
        game.gameKey(Canvas.DOWN);
        buy(game);
        // Two steps down is the armor slot, which costs 50: 60 - 50 = 10, and maxHealth becomes
        // 40.
        assertEquals(10, ship.points);
        assertEquals(40, ship.maxHealth);
        buy(game);
        // Armor can be bought only once, so the second try is refused.
        assertEquals("该装备只能使用", hint(game));
        assertEquals(10, ship.points);

        game.gameKey(Canvas.LEFT);
        game.gameKey(Canvas.LEFT);
        game.gameKey(Canvas.LEFT);
        buy(game);
        assertEquals("剩余点数不够", hint(game));
        // A weapon that the 10 points cannot pay for is refused before any refund: weapon 2 stays
        // fitted and points stay at 10.
        assertEquals(2, ship.weaponType);
        assertEquals(10, ship.points);

        game.key(GameDriver.SOFT_RIGHT);
        // SOFT_RIGHT in the shop goes back to design rather than sailing.
        assertEquals(BattleCanvas.STATE_DESIGN, game.state());
    }

    @Test
    public void leftSoftKeySavesTheShopAndContinueReopensIt() throws Exception {
        GameDriver game = designing(4);
        game.gameKey(Canvas.UP);
        game.key(Canvas.KEY_NUM5);
        // The second 5 buys weapon 1 at once, and SOFT_LEFT then saves while the shop is open.
        game.key(Canvas.KEY_NUM5);
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        game.menu(1);
        assertEquals(BattleCanvas.STATE_SHOP, game.state());
        game = GameDriver.atMenu(true);
        game.menu(1);
        assertEquals(1, game.canvas.playerSprite.weaponType);
        // The restarted game holds weapon 1 and 65 - 10 = 55 points.
        assertEquals(55, game.canvas.playerSprite.points);
    }
}
