/*
 * End-to-end battle tests that drive the real game through GameDriver, each from wiped record
 * stores. sailing builds a ship and starts stage 1-1 with the opening tip closed. approach and
 * sinkAll advance stages by planting heavy shells on every enemy, and countShots and enemiesInView
 * inspect BattleCanvas.spriteSlots directly. All timing is counted in frames stepped by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {

    /** A new ship of the type, with the one shot bought that type 4 needs, sailed into 1-1. */
    private GameDriver sailing(int type) throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.newShip("Ark", type);
        game.gameKey(Canvas.RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
        // Frames are stepped while the canvas holds autoAdvance, so the * that follows reaches the
        // battle; keysAimSailFireAndPause checks that alertShown is false afterwards.
        while (game.canvas.autoAdvance) {
            game.frames(1);
        }
        game.key(Canvas.KEY_STAR);
        return game;
    }

    private int countShots(int subtype) {
        int n = 0;
        for (int i = 0; i < BattleCanvas.spriteSlots.length; i++) {
            Actor a = BattleCanvas.spriteSlots[i];
            // A kind-3 actor with motion 1 is a shot in flight, as shell builds them. Subtype 0
            // counts main-gun shots and subtype 2 the sub-weapon shot in threeFiresTheSubWeapon.
            if (a != null && a.kind == 3 && a.motion == 1 && a.subtype == subtype) {
                n++;
            }
        }
        return n;
    }

    private boolean enemiesInView() {
        for (int i = 0; i < BattleCanvas.spriteSlots.length; i++) {
            Actor a = BattleCanvas.spriteSlots[i];
            // Enemies of subtype 4 are not waited for; any other enemy with active false keeps the
            // approach going.
            if (a != null && a.kind == 2 && a.subtype != 4 && !a.active) {
                return false;
            }
        }
        return true;
    }

    /** Holds 6 until every enemy ship is in view, closing any tip with *. */
    private void approach(GameDriver game) {
        // The 600-frame cap turns a stage whose enemies never all appear into a failed assertTrue
        // instead of a hang. The 6 key is pressed anew each frame, after any * that closed a tip,
        // and released once at the end.
        for (int i = 0; i < 600 && !enemiesInView(); i++) {
            if (game.canvas.alertShown) {
                game.key(Canvas.KEY_STAR);
            }
            game.canvas.keyPressed(Canvas.KEY_NUM6);
            game.frames(1);
        }
        game.canvas.keyReleased(Canvas.KEY_NUM6);
        assertTrue(enemiesInView());
    }

    /** Lands a heavy shell on the enemy; it hits at the next frame. */
    private void shell(GameDriver game, Actor enemy) {
        Actor shell = new Actor(game.canvas, game.canvas.smallBulletSprite, 0, 0);
        shell.kind = 3;
        shell.motion = 1;
        shell.power = 100;
        // Placing the shell at the hitbox origin puts it inside the target without any travel.
        shell.setPosition(enemy.posX + enemy.hitbox[0], enemy.posY + enemy.hitbox[1]);
        BattleCanvas.addSprite(shell);
    }

    /** Lands a heavy shell on every enemy ship, then steps until the stage is over. */
    private void sinkAll(GameDriver game) {
        int stage = game.canvas.stageIndex;
        for (int i = 0; i < BattleCanvas.spriteSlots.length; i++) {
            if (BattleCanvas.spriteSlots[i] != null && BattleCanvas.spriteSlots[i].kind == 2) {
                shell(game, BattleCanvas.spriteSlots[i]);
            }
        }
        for (int i = 0; i < 300 && game.canvas.stageIndex == stage; i++) {
            game.frames(1);
        }
        // Stages are numbered 0 to 11 and the last wraps to 0: stage 2 expects 3, and stage 11
        // expects 0.
        assertEquals(stage == 11 ? 0 : stage + 1, game.canvas.stageIndex);
    }

    @Test
    public void keysAimSailFireAndPause() throws Exception {
        GameDriver game = sailing(0);
        BattleCanvas level = game.canvas;
        Actor ship = level.playerSprite;
        assertFalse(level.alertShown);
        game.key(Canvas.KEY_NUM2);
        game.key(Canvas.KEY_NUM2);
        game.key(Canvas.KEY_NUM8);
        assertEquals(5, level.aimLevel);

        int x = ship.posX;
        level.keyPressed(Canvas.KEY_NUM6);
        game.frames(5);
        level.keyReleased(Canvas.KEY_NUM6);
        // Holding 6 for five frames moves the ship 10 pixels, 2 per frame; two frames of 4 then
        // take back 4, leaving x + 6.
        assertEquals(x + 10, ship.posX);
        level.keyPressed(Canvas.KEY_NUM4);
        game.frames(2);
        level.keyReleased(Canvas.KEY_NUM4);
        assertEquals(x + 6, ship.posX);

        // A full reload fires shotCount shots, one a frame, and starts the reload over.
        game.key(Canvas.KEY_NUM5);
        // A press of 5 with a full reload empties reloadCounter at once, while the shots leave
        // over the following frames.
        assertEquals(0, level.reloadCounter);
        game.frames(3);
        assertEquals(3, countShots(0));
        // A second 5 straight away, before the reload refills, adds no shot.
        game.key(Canvas.KEY_NUM5);
        game.frames(1);
        assertEquals(3, countShots(0));

        game.key(GameDriver.SOFT_RIGHT);
        assertTrue(level.paused);
        game.frames(3);
        assertEquals(x + 6, ship.posX);
        game.key(Canvas.KEY_NUM6);
        assertFalse(level.paused);

        game.key(GameDriver.SOFT_LEFT);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        // storeByte returns its default 1 when no record exists, so any other value shows that the
        // save wrote a rate byte.
        assertTrue(GameConfig.storeByte(true, 1, "rate") != 1);
        game.menu(1);
        assertEquals(BattleCanvas.STATE_PLAY, game.state());
        assertEquals(x + 6, ship.posX);
    }

    @Test
    public void threeFiresTheSubWeapon() throws Exception {
        GameDriver game = GameDriver.atMenu(false);
        game.newShip("Ark", 4);
        game.gameKey(Canvas.RIGHT);
        // UP and 5 open the shop, RIGHT moves to weapon 2 and 5 buys it; the first SOFT_RIGHT
        // below returns to design and the second one sails.
        game.gameKey(Canvas.UP);
        game.key(Canvas.KEY_NUM5);
        game.gameKey(Canvas.RIGHT);
        game.key(Canvas.KEY_NUM5);
        game.key(GameDriver.SOFT_RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(BattleCanvas.STATE_PLAY, game.state());
        while (game.canvas.autoAdvance) {
            game.frames(1);
        }
        game.key(Canvas.KEY_STAR);
        game.key(Canvas.KEY_NUM3);
        assertEquals(1, countShots(2));
        // One press of 3 launches one subtype-2 shot and takes the weapon's 75 shots down to 74.
        assertEquals(74, game.canvas.playerSprite.shots);
    }

    @Test
    public void homingShotLevelWithItsTargetStillHomesIn() throws Exception {
        GameDriver game = sailing(0);
        Actor ship = game.canvas.playerSprite;
        Actor bomber = new Actor(game.canvas, game.canvas.cruiserSprite, 0, 0);
        bomber.kind = 2;
        bomber.subtype = 5;
        bomber.health = 12;
        bomber.maxHealth = 12;
        bomber.active = true;
        bomber.setHitbox(0, 0, 28, 11);
        // The bomber's vertical middle sits at ship.posY + 8, 60 pixels ahead, so it is level with
        // the ship, the case the test is named for.
        bomber.setPosition(ship.posX + 60, ship.posY + 8 - bomber.frameHeight / 2);
        BattleCanvas.addSprite(bomber);
        // Setting weaponType directly skips the shop before attack is called.
        ship.weaponType = 4;
        ship.attack();
        game.frames(3);
        // Health going from 12 to 6 means one hit of 6 landed within three frames.
        assertEquals(6, bomber.health);
    }

    @Test
    public void enemyShotsCostHpAndDefeatEndsTheGame() throws Exception {
        GameDriver game = sailing(0);
        Actor ship = game.canvas.playerSprite;
        approach(game);
        // Only the first enemy is shelled, so the others keep firing until health runs out. The
        // 3000-frame cap bounds the wait, and tips are closed as they appear.
        shell(game, BattleCanvas.spriteSlots[0]);
        for (int i = 0; i < 3000 && ship.health > 0; i++) {
            game.frames(1);
            if (game.canvas.alertShown) {
                game.key(Canvas.KEY_STAR);
            }
        }
        assertTrue(ship.health <= 0);
        assertEquals(2, GameConfig.storeByte(true, 1, "firstattacked"));
        int score = ship.score;
        assertEquals(200, score);
        game.frames(5);
        // After five more frames, key 1 leads to the menu with Continue (index 1) selected; by
        // then the 200 from the one sunk enemy is in totalScore and at the top of the ranking.
        game.key(Canvas.KEY_NUM1);
        assertEquals(BattleCanvas.STATE_MENU, game.state());
        assertEquals(1, ((Byte) game.get("menuIndex")).byteValue());
        assertEquals(score, ship.totalScore);
        GameConfig.loadRankings();
        assertEquals("Ark", GameConfig.rankNames[4]);

        // Continue after a defeat reloads the save into design, at full health.
        game.menu(1);
        assertEquals(BattleCanvas.STATE_DESIGN, game.state());
        assertEquals(score, game.canvas.playerSprite.totalScore);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(game.canvas.playerSprite.maxHealth, game.canvas.playerSprite.health);
    }

    @Test
    public void clearingAChapterShowsTheReportThenDesignAndTheNextChapter() throws Exception {
        GameDriver game = sailing(0);
        BattleCanvas level = game.canvas;
        Actor ship = level.playerSprite;
        for (int stage = 0; stage < 3; stage++) {
            approach(game);
            sinkAll(game);
        }
        assertEquals(BattleCanvas.STATE_REPORT, game.state());
        // Stage 1 has four ships at 200, stage 2 one at 500 and three at 200, and stage 3 three at
        // 500: 800 + 1100 + 1500 = 3400.
        assertEquals(4 * 200 + (500 + 3 * 200) + 3 * 500, ship.score);
        // The 2 points left in design, plus 3 for a score of 3400 at 1000 a point.
        assertEquals(2 + 3, ship.points);
        assertEquals(3400, ship.totalScore);
        game.key(GameDriver.SOFT_LEFT);
        // Continue from the menu reopens the report, so the report state is part of the save.
        game.menu(1);
        assertEquals(BattleCanvas.STATE_REPORT, game.state());
        game.frames(1);
        game.key(Canvas.KEY_NUM1);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(BattleCanvas.STATE_DESIGN, game.state());
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(BattleCanvas.STATE_PLAY, game.state());
        assertEquals(2, level.chapterNo);
        assertEquals(1, level.stageNo);
        assertEquals(4, level.enemyCount);
    }
}
