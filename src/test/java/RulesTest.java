/*
 * Checks the rules beneath the screens: the save record round trip, record-store defaults and
 * one-time tip flags, the five-place ranking, resource pack lookup, hitbox collision, and how
 * sprites claim places in BattleCanvas.spriteSlots. Most tests first build a driver with
 * GameDriver.atMenu(false) and then call GameConfig and BattleCanvas statics directly. State kept
 * in those statics, such as the stored records, the loaded pack data and the sprite slots,
 * therefore carries from one call to the next within a test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {

    @Test
    public void saveRecordIsReadBackFieldForField() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.newShip("Ark", 4);
        game.gameKey(Canvas.RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
        Actor ship = game.canvas.playerSprite;
        // Each field gets its own distinct value, so a field saved or loaded from the wrong place
        // shows up as a mismatch.
        game.canvas.chapterNo = 3;
        ship.totalScore = 123456;
        ship.points = 321;
        ship.maxHealth = 47;
        ship.hasSubWeapon = true;
        ship.weaponType = 3;
        ship.shots = 17;
        game.set("armorUpgraded", Boolean.TRUE);
        ship.shotCount = 4;
        ship.reloadSpeed = 7;
        ship.variant = 8;
        ship.speed = 9;
        // The left soft key leaves play. A second driver built with atMenu(true) then loads
        // through menu entry 1, so only what was stored comes back.
        game.key(GameDriver.SOFT_LEFT);

        game = GameDriver.atMenu(true);
        game.menu(1);
        ship = game.canvas.playerSprite;
        assertEquals("Ark", game.canvas.shipName);
        // stageIndex is never set by hand here, so 6 is the value the key presses after newShip
        // led to, saved and read back.
        assertEquals(6, game.canvas.stageIndex);
        assertEquals(3, game.canvas.chapterNo);
        assertArrayEquals(new int[] {123456, 321, 47, 3, 17, 4, 7, 8, 9},
            new int[] {ship.totalScore, ship.points, ship.maxHealth, ship.weaponType, ship.shots, ship.shotCount,
                ship.reloadSpeed, ship.variant, ship.speed});
        assertTrue(ship.hasSubWeapon);
        assertEquals(Boolean.TRUE, game.get("armorUpgraded"));
    }

    @Test
    public void recordStoreDefaultsAndOneTimeTips() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        // Before anything is written, readWriteRecord in read mode gives null, and storeByte in
        // read mode returns the default passed in: 1 for rate and 7 for firstCR.
        assertNull(GameConfig.readWriteRecord(true, null, "rate"));
        assertEquals(1, GameConfig.storeByte(true, 1, "rate"));
        assertEquals(7, GameConfig.storeByte(true, 7, "firstCR"));
        game.newShip("Ark", 0);
        // With a fresh store, all three first-time tips are set to show.
        assertTrue(game.canvas.showFirstAttack);
        assertTrue(game.canvas.showFirstReport);
        assertTrue(game.canvas.showFirstTorpedo);

        // storeByte with false writes the value. The read that follows returns the stored 2 rather
        // than the default 1.
        GameConfig.storeByte(false, 2, "firstattacked");
        GameConfig.storeByte(false, 2, "firstCR");
        GameConfig.storeByte(false, 2, "firstTinfish");
        assertEquals(2, GameConfig.storeByte(true, 1, "firstCR"));
        game.key(GameDriver.SOFT_LEFT);
        game.newShip("Ark", 0);
        // Once the three keys hold a value, the next new ship shows none of the tips.
        assertFalse(game.canvas.showFirstAttack);
        assertFalse(game.canvas.showFirstReport);
        assertFalse(game.canvas.showFirstTorpedo);
    }

    @Test
    public void rankingKeepsTheFiveBestInOrderBestLast() throws Exception {
        GameDriver.atMenu(false);
        // Seven scores go in. After 500 x and 650 f, both 500 entries are gone, and loadRankings
        // reads back 600 d, 650 f, 700 c, 800 b and 900 a in ascending order, with the best in the
        // last place.
        GameConfig.saveRanking(500, "e");
        GameConfig.saveRanking(900, "a");
        GameConfig.saveRanking(700, "c");
        GameConfig.saveRanking(600, "d");
        GameConfig.saveRanking(800, "b");
        GameConfig.saveRanking(500, "x");
        GameConfig.saveRanking(650, "f");
        GameConfig.loadRankings();
        assertArrayEquals(new String[] {"d", "f", "c", "b", "a"}, GameConfig.rankNames);
        assertArrayEquals(new int[] {600, 650, 700, 800, 900}, GameConfig.rankScores);
    }

    @Test
    public void resourcePacksGiveTheirEntries() throws Exception {
        GameDriver.atMenu(false);
        GameConfig.loadResources("/img1.pkg");
        // While /img1.pkg is loaded, a request naming /img.pkg finds coast.png, an image 54 pixels
        // wide, but not sea.png.
        byte[] coast = GameConfig.takeResource("/img.pkg", "coast.png");
        Image image = Image.createImage(coast, 0, coast.length);
        assertEquals(54, image.getWidth());
        assertNull(GameConfig.takeResource("/img.pkg", "sea.png"));
        // Clearing resourceData makes the next call load /img2.pkg, which holds sea.png. After
        // that, coast.png is not found even though /img.pkg is named again, so the pack loaded at
        // the time answers the request.
        GameConfig.resourceData = null;
        assertNotNull(GameConfig.takeResource("/img2.pkg", "sea.png"));
        assertNull(GameConfig.takeResource("/img.pkg", "coast.png"));
    }

    @Test
    public void actorsCollideWhenTheirBoxesOverlapOrTouch() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        TileSprite sprite = game.canvas.smallBulletSprite;
        Actor ship = new Actor(game.canvas, sprite, 0, 0);
        ship.setPosition(100, 80);
        // Reading the hitbox as x offset, y offset, width and height, the ship's box spans x 100
        // to 128 and y 85 to 96, and the shot's box is 3 by 3 from its position.
        ship.setHitbox(0, 5, 28, 11);
        Actor shot = new Actor(game.canvas, sprite, 0, 0);
        shot.setHitbox(0, 0, 3, 3);
        shot.setPosition(110, 88);
        // The check is made both ways round, so collidesWith must give the same answer from either
        // actor.
        assertTrue(shot.collidesWith(ship));
        assertTrue(ship.collidesWith(shot));
        // At 128,96 the shot shares only the ship's corner and still hits, so the edges count. At
        // 129 it misses, and at y 81 the shot's box ends at 84, short of 85.
        shot.setPosition(128, 96);
        assertTrue(shot.collidesWith(ship));
        shot.setPosition(129, 96);
        assertFalse(shot.collidesWith(ship));
        shot.setPosition(110, 81);
        assertFalse(shot.collidesWith(ship));
    }

    @Test
    public void spritesTakeTheFirstFreeSlotOfTheirKind() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        // spriteSlots is static, so every slot is cleared first to drop sprites left by earlier
        // tests.
        for (int i = 0; i < BattleCanvas.spriteSlots.length; i++) {
            BattleCanvas.spriteSlots[i] = null;
        }
        Actor[] enemies = new Actor[7];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Actor(game.canvas, game.canvas.chaserSprite, 0, 0);
            enemies[i].kind = 2;
        }
        Actor player = new Actor(game.canvas, game.canvas.darterSprite, 0, 0);
        player.kind = 1;
        Actor effect = new Actor(game.canvas, game.canvas.bombSprite, 0, 0);
        BattleCanvas.addSprite(effect);
        BattleCanvas.addSprite(player);
        // The effect, whose kind is left at its default, lands in slot 6, and the kind 1 player
        // lands in slot 5.
        assertSame(effect, BattleCanvas.spriteSlots[6]);
        assertSame(player, BattleCanvas.spriteSlots[5]);
        for (int i = 0; i < enemies.length; i++) {
            BattleCanvas.addSprite(enemies[i]);
        }
        // Kind 2 fills slots 0 to 4 first. The sixth and seventh enemies skip the taken slots 5
        // and 6 and land in 7 and 8, the first free ones after them.
        assertSame(enemies[4], BattleCanvas.spriteSlots[4]);
        assertSame(enemies[5], BattleCanvas.spriteSlots[7]);
        assertSame(enemies[6], BattleCanvas.spriteSlots[8]);
        BattleCanvas.removeSprite(enemies[5]);
        assertNull(BattleCanvas.spriteSlots[7]);
        // Thirty more effects go into free slots but leave every sprite already placed where it
        // is.
        for (int i = 0; i < 30; i++) {
            BattleCanvas.addSprite(new Actor(game.canvas, game.canvas.bombSprite, 0, 0));
        }
        assertSame(enemies[6], BattleCanvas.spriteSlots[8]);
        assertSame(enemies[0], BattleCanvas.spriteSlots[0]);
    }
}
