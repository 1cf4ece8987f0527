/*
 * Models the objects of a side-scrolling shooting level: the player, enemy units, their shots,
 * falling wreckage and short-lived effects, each as one Actor whose kind, subtype, motion and
 * phase fields select its behaviour. update() is the per-tick entry point. It sends the actor by
 * kind to updatePlayer (input, movement, camera), updateSpecial (enemy firing patterns),
 * updateEnemy (projectile paths and hits) or updateFlying (wreck parts), then steps the animation
 * and runs the lifeTicks countdown that ends or changes the actor. Actors share state through the
 * BattleCanvas: they scan its spriteSlots array for targets, read and move its scroll and limit
 * fields and bossStepX, and create or drop actors with addSprite and removeSprite. paint draws the
 * actor if it overlaps the view, and for the subtype 10 boss in phase 4 also draws the beam sweep
 * and applies its damage. Spawned helpers get their position, frames, kind and lifeTicks right
 * after construction, before addSprite.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Actor {
    /**
     * Level whose spriteSlots, scroll fields, limits, flags and sprite sheets this actor reads and
     * writes; every actor spawned here receives the same level.
     */
    BattleCanvas level;
    TileSprite sprites;
    /**
     * Cleared when the actor is finished; paint draws nothing while it is false.
     */
    boolean alive;
    /**
     * World coordinates; paint subtracts scrollX and mapOffset, and the origin, to get screen
     * coordinates.
     */
    int posX;
    int posY;
    /**
     * Anchor offset subtracted from the position both for drawing and for the hit box; every actor
     * created in this class passes 0, 0.
     */
    int originX;
    int originY;
    /**
     * Sequence of sheet cell indices played one per update; null leaves frameValue fixed.
     */
    byte[] frames;
    /**
     * Hit box as x offset, y offset, width and height, measured from posX - originX and posY -
     * originY.
     */
    byte[] hitbox;
    byte frameValue;
    /**
     * Position in frames of the cell the next advanceFrame will show.
     */
    byte frameIndex;
    boolean mirrored;
    /**
     * Timestamp in milliseconds of the last interval that checkInterval let through.
     */
    long lastTick;
    long spawnTime;
    /**
     * Scratch reference reused by the collision scans in updateEnemy for the slot being tested.
     */
    Actor target;
    /**
     * Ticks since launch; the trajectories in updateEnemy square it or offset it to get velocity,
     * the vertical step of the current tick.
     */
    int ageTicks;
    int velocity;
    /**
     * Length of the end-of-life countdown in ticks; 0 means no countdown. elapsedTicks counts up
     * towards it once it is set.
     */
    byte lifeTicks;
    byte elapsedTicks;
    /**
     * Cycle counter for firing patterns and, for the boss, the beam sweep that paint reads.
     */
    byte attackStep;
    /**
     * Selects the per-tick routine in update: 1 updatePlayer, 2 updateSpecial, 3 updateEnemy, 4
     * updateFlying. Kinds 5 to 8 have no routine there; paint also advances kinds 3, 7 and 8 while
     * a kind 6 actor is drawn.
     */
    byte kind;
    /**
     * For kind 2 the enemy type (1 to 10) that updateSpecial branches on; for player shots the
     * weapon that fired them; for wreck parts which of the three parts it is.
     */
    byte subtype;
    /**
     * Trajectory number that updateEnemy branches on for projectiles.
     */
    byte motion;
    public static final byte STATE_IDLE = 1;
    public static final byte STATE_WALK = 2;
    public static final byte STATE_JUMP = 3;
    public static final byte STATE_FALL = 4;
    public static final byte STATE_HIT = 5;
    public static final byte STATE_DIE = 6;
    public static final byte STATE_ATTACK = 7;
    public static final byte STATE_SPAWN = 8;
    public static final byte KIND_PLAYER = 1;
    public static final byte KIND_SHOOTER = 2;
    public static final byte KIND_WALKER = 3;
    public static final byte KIND_FLYER = 4;
    public static final byte KIND_BOSS = 5;
    public static final byte KIND_TURRET = 6;
    public static final byte KIND_COIN = 7;
    public static final byte KIND_BOMB = 8;
    public static final byte KIND_SHIELD = 9;
    public static final byte KIND_MINE = 10;
    private static final byte DIR_LEFT = 1;
    private static final byte DIR_RIGHT = 2;
    private static final byte DIR_UP = 3;
    private static final byte DIR_DOWN = 4;
    private static final byte DIR_NONE = 5;
    private final byte bodyFrame;
    private final byte headFrame;
    private final byte legFrame;
    public static final byte ANIM_IDLE = 1;
    public static final byte ANIM_RUN = 2;
    public static final byte ANIM_ATTACK = 3;
    public static final byte ANIM_HURT = 4;
    public static final byte ANIM_DEAD = 5;
    public static final byte ANIM_JUMP = 6;
    /**
     * Marks a projectile that slides along at a fixed height instead of arcing, and changes the
     * rule for when it can hit the player.
     */
    boolean stopped;
    /**
     * Meaning depends on the actor: aim level of a player shot, boss stage (0, 4, 5), whether a
     * torpedo is live, bombs dropped by a plane, or which landing effect a shell leaves.
     */
    private byte phase;
    /**
     * Bursts queued for updatePlayer, which fires one per tick.
     */
    public byte pendingShots;
    /**
     * Hit points; the level's health bar shows health * 74 / maxHealth pixels.
     */
    public byte health;
    public byte power ;
    /**
     * Score paid to the player when this enemy's countdown ends.
     */
    public int points ;
    /**
     * Random offset that spreads projectile paths and plane altitudes.
     */
    public int variant ;
    /**
     * Only active actors can be hit, or hit the player; enemy units set it once they are inside
     * the view.
     */
    public boolean active ;
    public byte maxHealth ;
    public byte shotCount ;
    public byte reloadSpeed ;
    /**
     * Ceiling that updatePlayer clamps level.reloadCounter to.
     */
    public byte limit ;
    /**
     * The player moves speed / 2 + 1 px per tick, so speed 4 gives a 3 px step.
     */
    public byte speed ;
    public int delay ;
    /**
     * Running total credited with each destroyed enemy's points.
     */
    public int score ;
    public int totalScore ;
    /**
     * A sub-weapon is held while shots is above zero; attack clears the flag when shots reaches 0.
     */
    public boolean hasSubWeapon ;
    public byte weaponType ;
    public byte shots ;
    /**
     * Beam column (-1, 0 or 1) chosen on even sweep steps and reused on the following odd step.
     */
    private int column ;
    public int frameHeight ;
    public int frameWidth ;
    /**
     * Ticks a shell spends rising before it starts to fall; derived from the horizontal gap to the
     * target.
     */
    private byte fallStart ;
    /**
     * Per-tick steps of a homing shot, or the horizontal drift of the bomber's shots.
     */
    private byte driftX;
    private byte driftY;
    
    /**
     * The sheet's cell size becomes frameWidth and frameHeight, so sprites must be non-null or the
     * constructor throws a NullPointerException.
     */
    public Actor(BattleCanvas level, TileSprite sprites, int originX, int originY) {
        this.level = null;
        this.sprites = null;
        this.alive = true;
        this.posX = 0;
        this.posY = 0;
        this.frames = null;
        this.hitbox = null;
        this.frameValue = 0;
        this.frameIndex = 0;
        this.mirrored = false;
        this.lastTick = 0L;
        this.spawnTime = 0L;
        this.target = null;
        this.ageTicks = 0;
        this.velocity = 0;
        this.lifeTicks = 0;
        this.elapsedTicks = 0;
        this.kind = 0;
        this.subtype = 0;
        this.motion = 0;
        this.bodyFrame = 1;
        this.headFrame = 2;
        this.legFrame = 3;
        this.stopped = false;
        this.phase = 0;
        this.pendingShots = 0;
        this.health = 0;
        this.power = 0;
        this.points = 0;
        this.variant = 0;
        this.active = false;
        this.maxHealth = 0;
        this.shotCount = 0;
        this.reloadSpeed = 0;
        this.limit = 0;
        this.speed = 0;
        this.delay = 0;
        this.score = 0;
        this.totalScore = 0;
        this.hasSubWeapon = false;
        this.weaponType = 0;
        this.shots = 0;
        this.column = 0;
        this.frameHeight = 0;
        this.frameWidth = 0;
        this.fallStart = 0;
        this.level = level;
        this.sprites = sprites;
        this.originX = originX;
        this.originY = originY;
        // A zeroed hit box shrinks collidesWith to the single point posX - originX, posY - originY
        // until setHitbox is called.
        this.hitbox = new byte[4];
        this.hitbox[3] = this.hitbox[2] = this.hitbox[1] = this.hitbox[0] = 0;
        this.frameWidth = sprites.cellWidth;
        this.frameHeight = sprites.cellHeight;
    }

    /**
     * Draws the actor when it overlaps the view. Before that, while play isn't paused or covered,
     * it ticks the alarm and, on stage 11 during auto-advance, shots and effects. For the boss in
     * phase 4 it also draws the beam sweep and applies the beam's damage.
     */
    public final void paint(Graphics graphics) {
        int i;
        if (!this.level.overlayShown && !this.level.paused) {
            // Each paint of an alarm actor advances every shot (kind 3), ground effect (kind 7)
            // and explosion (kind 8) in the slots, so they keep moving while the alarm is shown.
            if (this.kind == 6) {
                for(i = 0; i < this.level.spriteSlots.length; ++i) {
                    if (this.level.spriteSlots[i] != null) {
                        if (this.level.spriteSlots[i].kind != 3 && this.level.spriteSlots[i].kind != 7) {
                            if (this.level.spriteSlots[i].kind == 8) {
                                this.level.spriteSlots[i].update();
                            }
                        } else {
                            this.level.spriteSlots[i].update();
                        }
                    }
                }

                // The alarm counts its own life here. On expiry it stops the auto-advance, raises
                // the alert and sets statusFlag to chapterNo - 1.
                ++this.elapsedTicks;
                if (this.elapsedTicks >= this.lifeTicks) {
                    this.alive = false;
                    this.level.autoAdvance = false;
                    this.level.alertShown = true;
                    GameConfig.statusFlag = (byte)(this.level.chapterNo - 1);
                }

                // Pins the alarm to the same screen spot, 39 px left of centre at y 40, however
                // far the view has scrolled.
                this.setPosition(this.level.scrollX + this.level.screenWidth / 2 - 39, 40);
            }

            // On stage index 11, during the auto-advance, shots and effects are also advanced from
            // paint.
            if (this.level.stageIndex == 11 && this.level.autoAdvance && (this.kind == 3 || this.kind == 7 || this.kind == 8)) {
                this.update();
            }
        }

        // Culling: the sprite's cell must overlap the view on both axes. With scrollX 200,
        // screenWidth 128, cellWidth 20 and origin 0, it is drawn for posX from 180 through 328.
        if (this.alive && this.sprites != null && this.posX + this.sprites.cellWidth - this.originX >= this.level.scrollX && this.posX - this.originX <= this.level.scrollX + this.level.screenWidth && this.posY + this.sprites.cellHeight - this.originY >= this.level.mapOffset && this.posY - this.originY <= this.level.mapOffset + this.level.screenHeight) {
            // World coordinates become screen coordinates by subtracting the scroll and the
            // origin. A mirrored actor passes FLIP_HORIZONTAL as the draw flag, otherwise 0.
            this.sprites.draw(graphics, this.posX - this.level.scrollX - this.originX, this.posY - this.level.mapOffset - this.originY, this.frameValue, this.mirrored ? DirectGraphics.FLIP_HORIZONTAL : 0);
            if (this.subtype == 10) {
                // Boss laser sweep: even steps strike, odd steps flash white
                if (this.phase == 4) {
                    // The first sweep runs on attackStep 2 to 7, which updateSpecial advances only
                    // while the boss sits at the top of its climb.
                    if (this.attackStep >= 2 && this.attackStep <= 7) {
                        switch(this.attackStep) {
                            case 0:
                            case 2:
                            case 4:
                            case 6:
                            case 8:
                                graphics.setColor(16758528);
                                // Step 2 gives (5 - 3) / 2 = 1, step 4 gives 0 and step 6 gives -2
                                // / 2 = -1, so the beam moves right to left across three columns
                                // 30 px apart. Each odd step keeps the column of the step before
                                // it and only redraws the beam in white.
                                this.column = (5 - (this.attackStep + 1)) / 2;
                                // A beam at x = ultimateWeapon.posX + 9 + column * 30 hits when it
                                // falls in (ship.posX, ship.posX + frameWidth]. A hit on a living
                                // ship plays the sound and spawns an explosion. A miss, or a hit
                                // on a ship that is already dead, leaves a splash instead.
                                if (this.level.ultimateWeapon.posX + 9 + this.column * 30 > this.level.playerSprite.posX && this.level.ultimateWeapon.posX + 9 + this.column * 30 <= this.level.playerSprite.posX + this.level.playerSprite.frameWidth) {
                                    if (this.level.playerSprite.health > 0) {
                                        if (this.level.soundEnabled) {
                                            this.level.playSound();
                                        }

                                        Actor explosion = new Actor(this.level, this.level.bombSprite, 0, 0);
                                        explosion.lifeTicks = 5;
                                        explosion.setPosition(this.level.ultimateWeapon.posX + 9 + this.column * 30, this.level.playerSprite.posY - 8);
                                        explosion.setFrames(new byte[]{0, 1, 2, 3, 4});
                                        this.level.addSprite(explosion);
                                        // The centre third of the ship takes full power and the
                                        // outer thirds half. With ship posX 100 and frameWidth 24,
                                        // a beam at x 108 to 116 does full damage and one at 101
                                        // to 107 or 117 to 124 does half.
                                        if (this.level.ultimateWeapon.posX + 9 + this.column * 30 <= this.level.playerSprite.posX + this.level.playerSprite.frameWidth * 2 / 3 && this.level.ultimateWeapon.posX + 9 + this.column * 30 >= this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 3) {
                                            this.level.playerSprite.health -= this.power;
                                        } else {
                                            this.level.playerSprite.health -= this.power / 2;
                                        }
                                    } else {
                                        this.spawnSplash(this.level.ultimateWeapon.posX + 9 + this.column * 30);
                                    }
                                } else {
                                    this.spawnSplash(this.level.ultimateWeapon.posX + 9 + this.column * 30);
                                }
                                break;
                            case 1:
                            case 3:
                            case 5:
                            case 7:
                            case 9:
                                graphics.setColor(16777215);
                                break;
                            default:
                                break;
                        }

                        // Three adjacent lines make a 3 px wide beam from the weapon's muzzle down
                        // to y 89.
                        for(i = 0; i < 3; ++i) {
                            graphics.drawLine(this.level.ultimateWeapon.posX - this.level.scrollX + 8 + i, this.level.ultimateWeapon.posY + 7, this.level.ultimateWeapon.posX - this.level.scrollX + 8 + i + this.column * 30, 89);
                        }
                    }

                    // The second sweep runs on attackStep 12 to 17 of the same 40-step cycle.
                    if (this.attackStep >= 12 && this.attackStep <= 17) {
                        switch(this.attackStep) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                break;
                            case 10:
                            case 12:
                            case 14:
                            case 16:
                            case 18:
                                graphics.setColor(16758528);
                                // Step 12 gives (12 - 10 + 1 - 5) / 2 = -1, step 14 gives 0 and
                                // step 16 gives 1, so this sweep crosses the columns in the
                                // opposite order to the first.
                                this.column = (this.attackStep - 10 + 1 - 5) / 2;
                                if (this.level.ultimateWeapon.posX + 9 + this.column * 30 > this.level.playerSprite.posX && this.level.ultimateWeapon.posX + 9 + this.column * 30 <= this.level.playerSprite.posX + this.level.playerSprite.frameWidth) {
                                    if (this.level.playerSprite.health > 0) {
                                        if (this.level.soundEnabled) {
                                            this.level.playSound();
                                        }

                                        Actor explosion = new Actor(this.level, this.level.bombSprite, 0, 0);
                                        explosion.lifeTicks = 5;
                                        explosion.setPosition(this.level.ultimateWeapon.posX + 9 + this.column * 30, this.level.playerSprite.posY - 8);
                                        explosion.setFrames(new byte[]{0, 1, 2, 3, 4});
                                        this.level.addSprite(explosion);
                                        if (this.level.ultimateWeapon.posX + 9 + this.column * 30 <= this.level.playerSprite.posX + this.level.playerSprite.frameWidth * 2 / 3 && this.level.ultimateWeapon.posX + 9 + this.column * 30 >= this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 3) {
                                            this.level.playerSprite.health -= this.power;
                                        } else {
                                            this.level.playerSprite.health -= this.power / 2;
                                        }
                                    } else {
                                        this.spawnSplash(this.level.ultimateWeapon.posX + 9 + this.column * 30);
                                    }
                                } else {
                                    this.spawnSplash(this.level.ultimateWeapon.posX + 9 + this.column * 30);
                                }
                                break;
                            case 11:
                            case 13:
                            case 15:
                            case 17:
                            case 19:
                                graphics.setColor(16777215);
                        }

                        for(i = 0; i < 3; ++i) {
                            graphics.drawLine(this.level.ultimateWeapon.posX - this.level.scrollX + 8 + i, this.level.ultimateWeapon.posY + 7, this.level.ultimateWeapon.posX - this.level.scrollX + 8 + i + this.column * 30, 89);
                        }
                    }
                }

                // This runs on every paint of the boss, so a ship killed by the beam keeps frame 1
                // and a 4-tick countdown. The aim sprite is dropped at the same time.
                if (this.level.playerSprite.health <= 0) {
                    this.level.aimSprite = null;
                    this.level.playerSprite.setFrame(1);
                    this.level.playerSprite.lifeTicks = 4;
                }
            }
        }

    }

    public final void setAlive(boolean alive) {
        this.alive = alive;
    }

    /**
     * frames must have at least one entry. The first cell shows at once and is shown again by the
     * next advanceFrame, since frameIndex starts at 0.
     */
    public final void setFrames(byte[] frames) {
        this.frames = frames;
        this.frameIndex = 0;
        this.frameValue = this.frames[this.frameIndex];
    }

    /**
     * An index outside 0 to frameCount - 1 of the sheet falls back to cell 0.
     */
    public final void setFrame(int frame) {
        if (frame >= 0 && frame < this.sprites.frameCount) {
            this.frameValue = (byte)frame;
        } else {
            this.frameValue = 0;
        }
    }

    /**
     * Shows frames[frameIndex] and moves on; an index past the end wraps to 0, so frames {0, 1, 2}
     * loop as 0, 1, 2, 0, 1, 2.
     */
    private final void advanceFrame() {
        if (this.frames != null) {
            if (this.frameIndex >= this.frames.length || this.frameIndex < 0) {
                this.frameIndex = 0;
            }

            this.setFrame(this.frames[this.frameIndex]);
            ++this.frameIndex;
        }
    }

    /**
     * Each value is stored as a byte, so it keeps its meaning only within -128 to 127.
     */
    public final void setHitbox(int x, int y, int width, int height) {
        this.hitbox[0] = (byte)x;
        this.hitbox[1] = (byte)y;
        this.hitbox[2] = (byte)width;
        this.hitbox[3] = (byte)height;
    }

    /**
     * Builds both boxes in world coordinates and reports a hit when any corner of either box lies
     * inside the other, edges included. Box A at x 10 to 13, y 20 to 23 and box B at x 12 to 20, y
     * 15 to 22 collide through A's top-right corner (13, 20).
     */
    public final boolean collidesWith(Actor other) {
        int left = this.posX - this.originX + this.hitbox[0];
        int top = this.posY - this.originY + this.hitbox[1];
        int right = left + this.hitbox[2];
        int bottom = top + this.hitbox[3];
        int otherLeft = other.posX - other.originX + other.hitbox[0];
        int otherTop = other.posY - other.originY + other.hitbox[1];
        int otherRight = otherLeft + other.hitbox[2];
        int otherBottom = otherTop + other.hitbox[3];
        if (left >= otherLeft && left <= otherRight && top >= otherTop && top <= otherBottom) {
            return true;
        } else if (left >= otherLeft && left <= otherRight && bottom >= otherTop && bottom <= otherBottom) {
            return true;
        } else if (right >= otherLeft && right <= otherRight && top >= otherTop && top <= otherBottom) {
            return true;
        } else if (right >= otherLeft && right <= otherRight && bottom >= otherTop && bottom <= otherBottom) {
            return true;
        } else if (otherLeft >= left && otherLeft <= right && otherTop >= top && otherTop <= bottom) {
            return true;
        } else if (otherLeft >= left && otherLeft <= right && otherBottom >= top && otherBottom <= bottom) {
            return true;
        } else {
            return otherRight >= left && otherRight <= right && otherTop >= top && otherTop <= bottom ? true : otherRight >= left && otherRight <= right && otherBottom >= top && otherBottom <= bottom;
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Returns true at most once per interval milliseconds and restarts the interval when it does;
     * with lastTick still 0 the first call returns true.
     */
    private final boolean checkInterval(int interval) {
        if (System.currentTimeMillis() - this.lastTick >= interval) {
            this.lastTick = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Per-tick step: the kind routine, then the animation, then the countdown. Each branch of the
     * countdown is decided by kind and subtype, so an actor can change kind here and take a
     * different route on later ticks.
     */
    public final void update() {
        switch(this.kind) {
            case 1:
                this.updatePlayer();
                break;
            case 2:
                this.updateSpecial();
                break;
            case 3:
                this.updateEnemy();
                break;
            case 4:
                this.updateFlying();
        }

        if (this.frames != null) {
            this.advanceFrame();
        }

        // With lifeTicks at 0 the actor lives until its routine clears alive; a spawned explosion
        // with lifeTicks 5 ends on its fifth update, when its five frames have played once.
        if (this.lifeTicks != 0) {
            ++this.elapsedTicks;
            // A destroyed player sinks 2 px per tick until its countdown ends.
            if (this.kind == 1) {
                this.moveBy(0, 2);
            }

            // Applies to any counting-down actor with subtype 1, 2 or 3. On its first tick it
            // spawns a drop effect 25 px above and goes inactive so it can no longer be hit, then
            // it sinks 2 px per tick.
            if (this.subtype == 1 || this.subtype == 2 || this.subtype == 3) {
                if (this.elapsedTicks == 1) {
                    Actor drop = new Actor(this.level, this.level.dropSprite, 0, 0);
                    drop.lifeTicks = 4;
                    drop.setPosition(this.posX, this.posY - 25);
                    this.level.addSprite(drop);
                    this.active = false;
                }

                this.moveBy(0, 2);
            }

            // The boss breaks into three falling wreck parts
            if (this.subtype == 5 && this.elapsedTicks == 1) {
                // The three wreck parts swap sides when bossStepX is not negative, so they
                // match the boss's facing. Each becomes kind 4 with subtype 1–3, and updateFlying
                // drifts them at different speeds.
                Actor front = new Actor(this.level, this.level.bomberCrash1Sprite, 0, 0);
                if (this.level.bossStepX < 0) {
                    front.setPosition(this.posX, this.posY + 5);
                } else {
                    front.setPosition(this.posX + 36, this.posY + 5);
                    front.mirrored = true;
                }

                front.kind = 4;
                front.subtype = 1;
                this.level.addSprite(front);
                Actor middle = new Actor(this.level, this.level.bomberCrash2Sprite, 0, 0);
                if (this.level.bossStepX < 0) {
                    middle.setPosition(this.posX + 20, this.posY + 8);
                } else {
                    middle.setPosition(this.posX + 15, this.posY + 10);
                    middle.mirrored = true;
                }

                middle.kind = 4;
                middle.subtype = 2;
                this.level.addSprite(middle);
                Actor rear = new Actor(this.level, this.level.bomberCrash3Sprite, 0, 0);
                if (this.level.bossStepX < 0) {
                    rear.setPosition(this.posX + 36, this.posY + 5);
                } else {
                    rear.setPosition(this.posX, this.posY + 5);
                    rear.mirrored = true;
                }

                rear.kind = 4;
                rear.subtype = 3;
                this.level.addSprite(rear);
            }

            // One tick before the alarm's countdown ends, the alert is raised with statusFlag
            // chapterNo - 1.
            if (this.kind == 6 && this.elapsedTicks == this.lifeTicks - 1) {
                this.level.alertShown = true;
                GameConfig.statusFlag = (byte)(this.level.chapterNo - 1);
            }

            if (this.elapsedTicks >= this.lifeTicks) {
                if (this.kind == 1) {
                    this.alive = false;
                }

                if (this.kind == 2) {
                    // The score is credited before the subtype 10 branch below changes points. The
                    // first boss defeat therefore pays the starting points, and the second defeat
                    // pays the 5000 set at that point.
                    this.level.playerSprite.score += this.points;
                    // Subtype 4 planes don't count towards enemyCount; the count stops at 0.
                    if (this.subtype != 4) {
                        --this.level.enemyCount;
                        if (this.level.enemyCount <= 0) {
                            this.level.enemyCount = 0;
                        }
                    }
                }

                // These units stay on screen as a wreck: frame 1, kind 5 so no routine runs for
                // them, and no further countdown.
                if (this.subtype == 6 || this.subtype == 7 || this.subtype == 9 || this.subtype == 8) {
                    this.setFrame(1);
                    this.kind = 5;
                    this.lifeTicks = 0;
                } else if (this.subtype == 10) {
                    this.setFrame(1);
                    if (this.phase == 4) {
                        this.phase = 5;
                        this.points = 0;
                        this.level.leftCrater.frames = null;
                        this.level.leftCrater.setFrame(2);
                        this.level.rightCrater.frames = null;
                        this.level.rightCrater.setFrame(2);
                        this.level.ultimateWeapon.setFrame(1);
                        this.lifeTicks = 0;
                        // Stopping bossStepX also changes how the wreck parts drift in
                        // updateFlying, which uses it as a base.
                        this.level.bossStepX = 0;
                    } else if (this.phase != 4 && this.phase != 5) {
                        this.phase = 4;
                        this.attackStep = 0;
                        // Entering phase 4 fences the player between scrollX and scrollX + 128:
                        // mapLimit is the right wall and leftLimit the left wall. Clearing
                        // cameraFollows also stops the camera from following.
                        this.level.mapLimit = this.level.scrollX + 128;
                        this.level.leftLimit = this.level.scrollX;
                        this.level.cameraFollows = false;
                        // The health bar in phase 0 is drawn from health + 12, so it runs on from
                        // this value. With maxHealth 24, phase 0 falls from 74 px to 37 px, and
                        // phase 4 starts at 12 * 74 / 24 = 37 px.
                        this.health = 12;
                        this.power = 15;
                        this.points = 5000;
                        this.lifeTicks = 0;
                    }
                } else if (this.kind != 5) {
                    // Every other expiring actor simply ends; kind 5 wrecks are excluded so they
                    // stay drawn.
                    this.alive = false;
                }
            }
        }

    }

    /**
     * Handles the player each tick: queued bursts, reload and gauge refill, moving right on fire
     * or 6 up to the blocking enemy, moving left on left or 4 down to leftLimit, the camera, and
     * the sub-weapon key 3.
     */
    private void updatePlayer() {
        // Each tick with pendingShots left fires one burst, so pendingShots of N fires N bursts
        // over N ticks.
        if (this.pendingShots > 0) {
            this.fireShot();
            --this.pendingShots;
        }

        // Counts reloadCounter up by one per tick and holds it at limit.
        if (this.level.reloadCounter <= this.limit) {
            ++this.level.reloadCounter;
            if (this.level.reloadCounter > this.limit) {
                this.level.reloadCounter = this.limit;
            }
        }

        // The gauge refills only while a sub-weapon is held, one step per tick, and stops at
        // gaugeMax.
        if (this.hasSubWeapon) {
            if (this.level.gaugeValue <= this.level.gaugeMax) {
                ++this.level.gaugeValue;
            }

            if (this.level.gaugeValue > this.level.gaugeMax) {
                this.level.gaugeValue = this.level.gaugeMax;
            }
        }

        int i;
        int previousX;
        // Moving right is allowed only while enemies remain and the level is in STATE_PLAY; the
        // camera catch-up below needs only the first of these.
        if (BattleCanvas.keyFire || BattleCanvas.keyNum6) {
            if (this.level.enemyCount > 0) {
                if (this.level.getState() == BattleCanvas.STATE_PLAY) {
                    // Stop in front of the nearest enemy ship
                    if (this.level.chapterNo != 3 && this.level.chapterNo != 4 || this.level.chapterNo == 4 && this.level.stageNo == 1 || this.level.chapterNo == 4 && this.level.stageNo == 3) {
                        // Nearest means the smallest absolute posX difference among kind 2 actors
                        // other than subtypes 4 and 5; a tie keeps the earlier slot.
                        Actor nearest = null;

                        for(i = 0; i < this.level.spriteSlots.length; ++i) {
                            if (this.level.spriteSlots[i] != null && this.level.spriteSlots[i].kind == 2 && this.level.spriteSlots[i].subtype != 4 && this.level.spriteSlots[i].subtype != 5) {
                                if (nearest == null) {
                                    nearest = this.level.spriteSlots[i];
                                } else if (nearest != null && Math.abs(this.level.spriteSlots[i].posX - this.posX) < Math.abs(nearest.posX - this.posX)) {
                                    nearest = this.level.spriteSlots[i];
                                }
                            }
                        }

                        // The boss in phase 4 or 5 does not block, so the player can walk under
                        // it.
                        if (nearest != null && nearest.subtype == 10 && nearest.phase == 4 || nearest != null && nearest.subtype == 10 && nearest.phase == 5) {
                            nearest = null;
                        }

                        if (nearest == null) {
                            // With nothing in the way the limit is the map's right edge less the
                            // ship's width.
                            this.level.mapLimit = this.level.mapWidth - this.level.playerSprite.frameWidth;
                        }

                        if (nearest != null) {
                            // The player halts 3 px short of the enemy's left edge: an enemy at
                            // posX 300 with a 24 px wide player gives mapLimit 273.
                            this.level.mapLimit = nearest.posX - this.frameWidth - 3;
                        }

                        nearest = null;
                    }

                    // The clamp acts on the position before this tick's step to the right.
                    if (this.level.enemyCount != 0 && this.posX >= this.level.mapLimit) {
                        this.posX = this.level.mapLimit;
                    }

                    previousX = this.posX;
                    this.moveBy(this.speed / 2 + 1, 0);
                    // Comparing the old and new positions makes this fire only on the tick the
                    // player first crosses targetX - 30 on stage 3. It starts the auto-advance and
                    // spawns the 25-tick alarm.
                    if (this.posX > this.level.targetX - 30 && previousX <= this.level.targetX - 30 && this.level.stageNo == 3) {
                        this.level.scrollTarget = this.level.mapLimit - 35;
                        this.level.autoAdvance = true;
                        Actor alarm = new Actor(this.level, this.level.alarmSprite, 0, 0);
                        alarm.lifeTicks = 25;
                        alarm.kind = 6;
                        alarm.setPosition(this.level.scrollX + this.level.screenWidth / 2 - 39, 40);
                        this.level.addSprite(alarm);
                    }
                }

                // The camera scrolls one pixel faster than the player walks, so it catches up. It
                // stops at mapWidth - 128 and never passes 5 px left of the player.
                if (this.level.scrollX <= this.level.mapWidth - 128 && this.posX > 36 && this.level.cameraFollows) {
                    this.level.scrollX += this.speed / 2 + 1 + 1;
                    if (this.level.scrollX > this.level.mapWidth - 128) {
                        this.level.scrollX = this.level.mapWidth - 128;
                    }

                    if (this.level.scrollX >= this.posX - 5) {
                        this.level.scrollX = this.posX - 5;
                    }
                }
            }
        }

        // leftLimit acts as a left wall. Once the player walks back over targetX, the wall is
        // raised to targetX.
        if (this.level.getState() == BattleCanvas.STATE_PLAY && (BattleCanvas.keyLeft || BattleCanvas.keyNum4) && this.level.enemyCount > 0 && this.posX >= this.level.leftLimit) {
            previousX = this.posX;
            this.moveBy(-(this.speed / 2 + 1), 0);
            if (previousX > this.level.targetX && this.posX <= this.level.targetX) {
                this.level.leftLimit = this.level.targetX;
            }

            // The camera scrolls back only when the player is within 5 px of the view's left edge,
            // and stops at 0.
            if (this.level.scrollX > 0 && this.posX - this.level.scrollX < 5 && this.level.cameraFollows) {
                this.level.scrollX -= this.speed / 2 + 1;
                if (this.level.scrollX <= 0) {
                    this.level.scrollX = 0;
                }

                if (this.level.scrollX >= this.posX) {
                    this.level.scrollX = this.posX - 5;
                }
            }
        }

        // Only weapon type 1 fires from key 3 here.
        if (BattleCanvas.keyNum3 && this.hasSubWeapon && this.weaponType == 1) {
            this.attack();
        }

    }

    /**
     * Moves each projectile along the path set by motion, ends it with a landing effect when it
     * drops too low, then tests hits. Player shots (motion 1) hit enemy units; the other motions
     * hit the player.
     */
    private void updateEnemy() {
        int i;
        // Projectiles more than 50 px outside the view are dropped, except the bomber's shots
        // (motion 5).
        if (this.motion != 5 && (this.posX <= this.level.scrollX - 50 || this.posX >= this.level.scrollX + this.level.screenWidth + 50)) {
            this.alive = false;
        }

        if (this.motion == 7 || this.motion == 8) {
            if (this.motion == 7) {
                ++this.ageTicks;
                // An arc that rises and then falls while moving left 5 px per tick. With variant
                // 0: age 1 gives (0 - 10) / 2 = -5 (up 5 px), age 10 gives 0, and age 15 gives (22
                // - 10) / 2 = 6 (down 6 px).
                this.velocity = (this.ageTicks * this.ageTicks * 2 / 20 + this.variant - 10) / 2;
                this.posX -= 5;
                this.posY += this.velocity;
            }

            if (this.motion == 8) {
                ++this.ageTicks;
                this.velocity = this.ageTicks * this.ageTicks * 2 / 50;
                // The whole conditional is the amount subtracted: the shot moves left 6 + variant
                // px, or 4 px when that sum is 4 or less.
                this.posX -= 6 + this.variant <= 4 ? 4 : 6 + this.variant;
                this.posY += this.velocity;
            }

            // y 89 is the line that every landing effect is drawn on, with its bottom edge there.
            if (this.posY > 89) {
                this.alive = false;
                this.spawnDeathFx();
            }
        }

        if (this.motion == 6 || this.motion == 9 || this.motion == 10) {
            ++this.ageTicks;
            // The landing test uses last tick's position, so the shell is moved once more before
            // it is dropped. Phase 3 shells leave a splash and the others a flak burst.
            if (this.posY > 89) {
                this.alive = false;
                if (this.phase == 3) {
                    this.spawnDeathFx();
                } else {
                    this.spawnFallFx();
                }
            }

            // fallStart sets how long the shell rises. With fallStart 10 and variant 0, age 1
            // gives velocity -9 (up 9 px), age 10 gives 0 and age 20 gives 10 (down 10 px). Past
            // 15 the velocity / 15 term adds an extra pixel.
            this.velocity = this.ageTicks - this.fallStart + this.variant;
            this.posX -= 5;
            this.posY += this.velocity / 15;
            this.posY += this.velocity;
        }

        // The bomber's shots drift 3 px per tick the way the bomber was heading, with no drift
        // when bossStepX was 0. They fall faster each tick: age 5 drops 1 px, age 10 drops 4 px.
        // Phase 1 darters leave flak and phase 2 bullets a splash, at y 84.
        if (this.motion == 5) {
            ++this.ageTicks;
            this.velocity = this.ageTicks * this.ageTicks * 2 / 50;
            if (this.driftX < 0) {
                this.posX -= 3;
            }

            if (this.driftX > 0) {
                this.posX += 3;
            }

            this.posY += this.velocity;
            if (this.posY > 84) {
                this.alive = false;
                if (this.phase == 1) {
                    this.spawnFallFx();
                }

                if (this.phase == 2) {
                    this.spawnDeathFx();
                }
            }
        }

        // Plane bombs drift 2 px left and fall with the same speed-up as the bomber's shots. They
        // end at y 146, below the line the other shots end at.
        if (this.motion == 4) {
            ++this.ageTicks;
            this.velocity = this.ageTicks * this.ageTicks * 2 / 50;
            this.posX -= 2;
            this.posY += this.velocity;
            if (this.posY > 146) {
                this.alive = false;
                this.spawnDeathFx();
            }
        }

        if (this.motion == 2) {
            // A stopped projectile (torpedo) runs left 7 px per tick at its launch height and
            // never lands. Other motion 2 shots follow the shell arc at three quarters of the
            // vertical speed.
            if (this.stopped) {
                this.posX -= 7;
            } else {
                ++this.ageTicks;
                this.velocity = this.ageTicks - this.fallStart + this.variant;
                this.posX -= 5;
                this.posY += this.velocity * 3 / 4;
                if (this.posY > 89) {
                    this.alive = false;
                    this.spawnDeathFx();
                }
            }
        }

        // Player shots. Subtype 4 comes from the homing weapon and uses its own phases; all other
        // shots use the aim level copied into phase.
        if (this.motion == 1) {
            ++this.ageTicks;
            if (this.subtype == 4) {
                // Homing shot steers towards the boss
                if (this.phase == 1) {
                    // Every matching slot overwrites the steering, so the last boss found in the
                    // scan is the one followed.
                    for(i = 0; i < this.level.spriteSlots.length; ++i) {
                        if (this.level.spriteSlots[i] != null && (this.level.spriteSlots[i].subtype == 5 || this.level.spriteSlots[i].subtype == 10 && this.level.spriteSlots[i].phase == 4)) {
                            Actor homingTarget = this.level.spriteSlots[i];
                            // steps is how many 5 px rises it takes to reach the target's vertical
                            // centre. driftX spreads the horizontal gap over that many ticks. A
                            // shot 60 px below the centre gets steps 10, so driftX = dx / 10. A shot
                            // within 6 px of the centre gets steps 0 and takes the whole gap at once.
                            byte steps = (byte)((this.posY - (homingTarget.posY + homingTarget.frameHeight / 2)) / 6);
                            this.driftY = -5;
                            this.driftX = (byte)((homingTarget.posX + homingTarget.frameWidth / 2 - this.posX) / (steps == 0 ? 1 : steps));
                        }
                    }

                    this.posX += this.driftX;
                    this.posY += this.driftY;
                } else if (this.phase == 2) {
                    this.velocity = this.ageTicks - 6;
                    this.posY += this.velocity;
                    this.posX += 5;
                } else {
                    this.velocity = this.ageTicks - this.fallStart;
                    this.posY += this.velocity;
                    this.posX += 6;
                }
            } else {
                // The phase comes from level.aimLevel. Phases 3/15, 4/14, 5/13, 6/12, 7/11 and
                // 8/10 share the vertical formula but move in opposite x directions. Phase 9 moves
                // only by variant / 3.
                if (this.phase == 2) {
                    this.velocity = this.ageTicks - 3;
                    this.posX += 6 + this.variant % 3;
                    this.posY += this.velocity;
                }

                // With variant 0 a phase 3 shot rises 5 px at age 1 and levels off at age 6,
                // moving 6 px per tick.
                if (this.phase == 3 || this.phase == 15) {
                    this.velocity = this.ageTicks - 6 + this.variant % 4;
                    this.posY += this.velocity;
                    if (this.phase == 3) {
                        this.posX += 6 + (this.variant + 4) % 4;
                    }

                    if (this.phase == 15) {
                        this.posX -= 6 + (this.variant + 4) % 4;
                    }
                }

                if (this.phase == 4 || this.phase == 14) {
                    this.velocity = this.ageTicks - 9 + this.variant / 3 + 2;
                    if (this.phase == 4) {
                        this.posX = this.posX + 8 + this.variant % 3;
                    }

                    if (this.phase == 14) {
                        this.posX -= 8 + this.variant % 3;
                    }

                    this.posY += this.velocity;
                }

                if (this.phase == 5 || this.phase == 13) {
                    this.velocity = this.ageTicks - 10 + this.variant / 3;
                    this.posY += this.velocity;
                    if (this.phase == 5) {
                        this.posX += 8 + this.variant / 3;
                    }

                    if (this.phase == 13) {
                        this.posX -= 8 + this.variant / 3;
                    }
                }

                if (this.phase == 6 || this.phase == 12) {
                    this.velocity = this.ageTicks - 12 + this.variant / 3;
                    this.posY += this.velocity;
                    if (this.phase == 6) {
                        this.posX += 5 + this.variant / 3;
                    }

                    if (this.phase == 12) {
                        this.posX -= 5 + this.variant / 3;
                    }
                }

                if (this.phase == 7 || this.phase == 11) {
                    // Steep lob: with variant 0, age 1 gives (0 - 5) * 2 = -10 and age 30 gives
                    // (15 - 5) * 2 = 20. Phases 8 and 9 divide by 70 and 80, so they stay up
                    // longer.
                    this.velocity = (this.ageTicks * this.ageTicks / 60 - 5 + this.variant / 3) * 2;
                    this.posY += this.velocity;
                    if (this.phase == 7) {
                        this.posX += 3 + this.variant / 3;
                    }

                    if (this.phase == 11) {
                        this.posX -= 3 + this.variant / 3;
                    }
                }

                if (this.phase == 8 || this.phase == 10) {
                    this.velocity = (this.ageTicks * this.ageTicks / 70 - 5 + this.variant / 3) * 2;
                    this.posY += this.velocity;
                    if (this.phase == 8) {
                        this.posX += 2 + this.variant / 3;
                    }

                    if (this.phase == 10) {
                        this.posX -= 2 + this.variant / 3;
                    }
                }

                if (this.phase == 9) {
                    this.velocity = (this.ageTicks * this.ageTicks / 80 - 5 + this.variant / 3) * 2;
                    this.posY += this.velocity;
                    this.posX += this.variant / 3;
                }
            }

            // Weapon 3 shells (subtype 3) leave a flak burst where they land; other shots leave a
            // splash.
            if (this.posY > 89) {
                this.alive = false;
                if (this.subtype == 3) {
                    this.spawnFallFx();
                } else {
                    this.spawnDeathFx();
                }
            }
        }

        if (this.motion == 1) {
            for(i = 0; i < this.level.spriteSlots.length; ++i) {
                this.target = this.level.spriteSlots[i];
                // Ordinary shots hit any active enemy unit except planes. Weapon 2 shots (subtype
                // 2) hit only planes (subtype 4) and the bomber (subtype 5).
                if (this.target != null && this.target.alive && (this.target.kind == 2 && this.target.subtype != 4 && this.subtype != 2 || this.target.kind == 2 && (this.target.subtype == 4 || this.target.subtype == 5) && this.subtype == 2) && this.target.active && this.collidesWith(this.target)) {
                    if (this.level.soundEnabled) {
                        this.level.playSound();
                    }

                    Actor explosion = new Actor(this.level, this.level.bombSprite, 0, 0);
                    explosion.lifeTicks = 5;
                    explosion.setPosition(this.posX - 4, this.posY - 8);
                    explosion.setFrames(new byte[]{0, 1, 2, 3, 4});
                    explosion.kind = 8;
                    this.level.addSprite(explosion);
                    this.level.removeSprite(this);
                    // Health stops at 0 so the health bar width below never goes negative.
                    this.target.health -= this.power;
                    if (this.target.health < 0) {
                        this.target.health = 0;
                    }

                    // The boss bar in phase 0 adds 12, the health it gets for its second stage, so
                    // the bar spans both stages.
                    if (this.target.subtype == 10) {
                        if (this.target.phase == 0) {
                            this.level.healthBarWidth = (byte)((this.target.health + 12) * 74 / this.target.maxHealth);
                        }

                        if (this.target.phase == 4) {
                            this.level.healthBarWidth = (byte)(this.target.health * 74 / this.target.maxHealth);
                        }
                    } else {
                        this.level.healthBarWidth = (byte)(this.target.health * 74 / this.target.maxHealth);
                    }

                    // Subtypes 5 to 10 get a one-tick countdown so update turns them into wrecks
                    // or the next boss stage on the next tick. Other units show frame 1 and sink
                    // for 4 ticks.
                    if (this.target.health <= 0) {
                        if (this.target.subtype != 6 && this.target.subtype != 7 && this.target.subtype != 9 && this.target.subtype != 8 && this.target.subtype != 5 && this.target.subtype != 10) {
                            this.target.setFrame(1);
                            this.target.lifeTicks = 4;
                        } else {
                            this.target.lifeTicks = 1;
                        }
                    }
                }
            }
        }

        // Which enemy projectiles can hit the player: a stopped torpedo only in phase 1, so phase
        // 0 torpedoes pass harmlessly.
        if (this.motion == 2 && !this.stopped || this.motion == 2 && this.stopped && this.phase == 1 || this.motion == 4 || this.motion == 5 || this.motion == 6 || this.motion == 7 || this.motion == 9 || this.motion == 8 || this.motion == 10) {
            for(i = 0; i < this.level.spriteSlots.length; ++i) {
                this.target = this.level.spriteSlots[i];
                // A stopped projectile only hits while the player isn't moving
                if (this.target != null && this.target.alive && this.target.kind == 1 && this.target.active && (this.collidesWith(this.target) && !this.stopped || this.stopped && this.collidesWith(this.target) && !BattleCanvas.keyLeft && !BattleCanvas.keyFire)) {
                    if (this.level.soundEnabled) {
                        this.level.playSound();
                    }

                    Actor explosion = new Actor(this.level, this.level.bombSprite, 0, 0);
                    explosion.lifeTicks = 5;
                    explosion.setPosition(this.posX - 4, this.posY - 8);
                    explosion.setFrames(new byte[]{0, 1, 2, 3, 4});
                    this.level.addSprite(explosion);
                    this.level.removeSprite(this);
                    // A shot whose centre lies in the middle third of the ship does full power,
                    // otherwise half, with at least 1. Power 1 therefore always costs 1, and power
                    // 8 costs 8 or 4.
                    if (this.posX + this.frameWidth / 2 >= this.target.posX + this.target.frameWidth / 3 && this.posX + this.frameWidth / 2 <= this.target.posX + this.target.frameWidth * 2 / 3) {
                        this.target.health -= this.power;
                    }

                    if (this.posX + this.frameWidth / 2 < this.target.posX + this.target.frameWidth / 3 || this.posX + this.frameWidth / 2 > this.target.posX + this.target.frameWidth * 2 / 3) {
                        this.target.health -= this.power / 2 > 0 ? this.power / 2 : 1;
                    }

                    // The first hit taken raises a one-time alert (statusFlag 4) and stores a flag
                    // so it isn't shown again.
                    if (this.level.showFirstAttack) {
                        this.level.showFirstAttack = false;
                        this.level.alertShown = true;
                        GameConfig.statusFlag = 4;
                        GameConfig.storeByte(false, 2, "firstattacked");
                    }

                    // A player at 0 health loses the aim sprite, shows frame 1 and sinks for 4
                    // ticks in update.
                    if (this.target.health <= 0) {
                        this.level.aimSprite = null;
                        this.target.setFrame(1);
                        this.target.lifeTicks = 4;
                    }
                }
            }
        }

    }

    /**
     * Runs each enemy unit by subtype. Most fire only once they are within 128 px of scrollX, on
     * fixed steps of a repeating attackStep cycle, and go inactive again when they leave that
     * range. The boss subtypes move on their own paths.
     */
    private void updateSpecial() {
        // Ships (subtypes 1 and 2) stop firing once their health reaches 0.
        if ((this.subtype == 1 || this.subtype == 2) && this.health > 0) {
            if (this.posX < this.level.scrollX + 128) {
                this.active = true;
                ++this.attackStep;
                // On steps 1 and 26 of the 50-step cycle, a muzzle flash and a shell aimed by
                // fallStart.
                if (this.attackStep == 1 || this.attackStep == 26) {
                    Actor flash = new Actor(this.level, this.level.gunFlashSprite, 0, 0);
                    if (this.subtype == 1) {
                        flash.setPosition(this.posX - 4, this.posY - 4);
                    }

                    if (this.subtype == 2) {
                        flash.setPosition(this.posX - 3, this.posY - 4);
                    }

                    flash.lifeTicks = 3;
                    flash.setFrames(new byte[]{0, 1, 2});
                    flash.mirrored = true;
                    this.level.addSprite(flash);
                    // distance is the gap from the gun (posX + 10) to the player's centre in 5 px
                    // units: a ship at 300 and a 24 px player at 100 give 198 / 5 = 39, and
                    // fallStart 19.
                    byte distance = (byte)(Math.abs(this.posX + 10 - (this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 2)) / 5);
                    Actor bullet = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                    bullet.setPosition(this.posX - 1, this.posY);
                    bullet.kind = 3;
                    bullet.setHitbox(0, 0, 3, 3);
                    bullet.variant = GameConfig.randomInt() % 6;
                    bullet.motion = 2;
                    bullet.power = this.power;
                    bullet.fallStart = (byte)(distance / 2);
                    this.level.addSprite(bullet);
                }

                // On step 10 a torpedo is launched at y 86, power 4, which slides left in motion
                // 2.
                if (this.attackStep == 10) {
                    Actor torpedo = new Actor(this.level, this.level.torpedoSprite, 0, 0);
                    torpedo.setPosition(this.posX - 12, 86);
                    torpedo.kind = 3;
                    torpedo.setHitbox(0, 0, 3, 4);
                    torpedo.stopped = true;
                    torpedo.setFrames(new byte[]{0, 1});
                    torpedo.motion = 2;
                    torpedo.power = 4;
                    // With weapon 5 held, each torpedo has a 50/50 chance of getting the
                    // harmless phase 0. Otherwise the torpedo is always live.
                    if (this.level.playerSprite.hasSubWeapon && this.level.playerSprite.weaponType == 5) {
                        torpedo.phase = (byte)(GameConfig.randomNonNegativeInt() % 2);
                    } else {
                        torpedo.phase = 1;
                    }

                    this.level.addSprite(torpedo);
                    // The first torpedo raises a one-time alert (statusFlag 5) and stores a flag
                    // so it isn't shown again.
                    if (this.level.showFirstTorpedo) {
                        this.level.showFirstTorpedo = false;
                        this.level.alertShown = true;
                        GameConfig.statusFlag = 5;
                        GameConfig.storeByte(false, 2, "firstTinfish");
                    }
                }

                if (this.attackStep == 50) {
                    this.attackStep = 0;
                }
            }

            if (this.posX >= this.level.scrollX + 128) {
                this.active = false;
            }
        }

        // Carriers launch a plane on step 2 of every 20-step cycle while in range. The plane is a
        // kind 2 enemy with 1 hit point worth 100 points.
        if (this.subtype == 3) {
            if (this.posX <= this.level.scrollX + 127) {
                this.active = true;
                if (this.attackStep == 2) {
                    Actor plane = new Actor(this.level, this.level.planeSprite, 0, 0);
                    plane.setPosition(this.posX + 10, this.posY + 8);
                    plane.kind = 2;
                    plane.subtype = 4;
                    plane.active = true;
                    plane.points = 100;
                    plane.health = 1;
                    plane.maxHealth = 1;
                    plane.setHitbox(-2, -1, 13, 10);
                    plane.variant = GameConfig.randomInt() % 15;
                    plane.phase = 0;
                    this.level.addSprite(plane);
                }

                ++this.attackStep;
                if (this.attackStep == 20) {
                    this.attackStep = 0;
                }
            }

            if (this.posX > this.level.scrollX + 128) {
                this.active = false;
            }
        }

        // Planes fly left 4 px per tick and climb faster the lower they are. With variant 0, a
        // plane at y 80 climbs 5, then 4, 3 and 2 px per tick and settles at y 45. It is removed
        // at posX 5 or less.
        if (this.subtype == 4) {
            if (this.posX <= 5) {
                this.alive = false;
            }

            this.posX -= 4;
            if (this.posY <= 55 - this.variant && this.posY > 45 - this.variant) {
                this.posY -= 2;
            }

            if (this.posY <= 65 - this.variant && this.posY > 55 - this.variant) {
                this.posY -= 3;
            }

            if (this.posY <= 75 - this.variant && this.posY > 65 - this.variant) {
                this.posY -= 4;
            }

            if (this.posY > 75 - this.variant) {
                this.posY -= 5;
            }

            if (this.posY <= 45 - this.variant) {
                this.posY = 45 - this.variant;
            }

            // While the plane is 18 to 50 px ahead of the player, attackStep cycles 0, 1, 2 and a
            // bomb drops on step 1. phase counts the bombs, so a plane drops at most two.
            if (this.posX >= this.level.playerSprite.posX + 18 && this.posX <= this.level.playerSprite.posX + 50) {
                if (this.attackStep == 1 && this.phase < 2) {
                    Actor bomb = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                    bomb.setPosition(this.posX + 5, this.posY + 6);
                    bomb.kind = 3;
                    bomb.setHitbox(0, 0, 3, 3);
                    bomb.motion = 4;
                    bomb.power = 1;
                    this.level.addSprite(bomb);
                    ++this.phase;
                }

                ++this.attackStep;
                if (this.attackStep == 3) {
                    this.attackStep = 0;
                }
            }
        }

        Actor shot;
        // The bomber loops past the view. It turns right once 106 px left of scrollX, and turns
        // left past the right edge plus 53 px only after the player has reached targetX. bossStepX
        // is shared, so its shots and wreck parts use it too.
        if (this.subtype == 5) {
            if (this.posX <= this.level.scrollX + 128 && this.posX >= this.level.scrollX - this.frameWidth) {
                this.active = true;
            } else {
                this.active = false;
            }

            this.posX += this.level.bossStepX;
            if (this.posX <= this.level.scrollX - 53 - 53) {
                this.level.bossStepX = 5;
                this.mirrored = true;
            }

            if (this.posX >= this.level.scrollX + this.level.screenWidth + 53 && this.level.playerSprite.posX >= this.level.targetX) {
                this.level.bossStepX = -5;
                this.mirrored = false;
            }

            // In each 12-step block, steps 1, 2, 4 and 5 fire bullets (power 1) and steps 3 and 6
            // fire darters (power 8). The 60-step cycle repeats the block five times.
            if (this.attackStep % 12 == 6 || this.attackStep % 12 == 3) {
                shot = new Actor(this.level, this.level.darterSprite, 0, 0);
                shot.phase = 1;
                shot.setPosition(this.posX + 30, this.posY + 12);
                shot.kind = 3;
                shot.setHitbox(0, 0, 6, 9);
                shot.motion = 5;
                shot.driftX = this.level.bossStepX;
                shot.power = 8;
                this.level.addSprite(shot);
            }

            if (this.attackStep % 12 == 1 || this.attackStep % 12 == 2 || this.attackStep % 12 == 4 || this.attackStep % 12 == 5) {
                shot = new Actor(this.level, this.level.bsBulletSprite, 0, 0);
                shot.phase = 2;
                shot.setPosition(this.posX + 30, this.posY + 12);
                shot.kind = 3;
                shot.setHitbox(0, 0, 4, 7);
                shot.motion = 5;
                shot.driftX = this.level.bossStepX;
                shot.power = 1;
                this.level.addSprite(shot);
            }

            ++this.attackStep;
            if (this.attackStep == 60) {
                this.attackStep = 0;
            }
        }

        // Cannon: on step 1 of each 20-step cycle, a flash and a motion 6 shell of power 4 whose
        // phase 3 makes it splash.
        if (this.subtype == 6) {
            if (this.posX <= this.level.scrollX + 127) {
                this.active = true;
                if (this.attackStep == 1) {
                    shot = new Actor(this.level, this.level.cannonFlashSprite, 0, 0);
                    shot.setPosition(this.posX - 9, this.posY - 14);
                    shot.lifeTicks = 6;
                    shot.setFrames(new byte[]{0, 1, 2, 3, 4, 5});
                    this.level.addSprite(shot);
                    byte distance = (byte)(Math.abs(this.posX + 10 - (this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 2)) / 5);
                    Actor shell = new Actor(this.level, this.level.midBulletSprite, 0, 0);
                    shell.setPosition(this.posX, this.posY - 3);
                    shell.kind = 3;
                    shell.setHitbox(0, 0, 4, 4);
                    shell.motion = 6;
                    shell.power = 4;
                    shell.variant = GameConfig.randomInt() % 5;
                    shell.phase = 3;
                    shell.fallStart = (byte)(distance / 2);
                    this.level.addSprite(shell);
                }

                ++this.attackStep;
                if (this.attackStep == 20) {
                    this.attackStep = 0;
                }
            }

            if (this.posX > this.level.scrollX + 128) {
                this.active = false;
            }
        }

        // On step 1 of each 20-step cycle, a power 1 bullet on the motion 7 arc.
        if (this.subtype == 7) {
            if (this.posX <= this.level.scrollX + 127) {
                this.active = true;
                if (this.attackStep == 1) {
                    Actor bullet = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                    bullet.setPosition(this.posX + 2, this.posY - 3);
                    bullet.kind = 3;
                    bullet.setHitbox(0, 0, 3, 3);
                    bullet.motion = 7;
                    bullet.power = 1;
                    bullet.variant = GameConfig.randomInt() % 10;
                    this.level.addSprite(bullet);
                }

                ++this.attackStep;
                if (this.attackStep == 20) {
                    this.attackStep = 0;
                }
            }

            if (this.posX > this.level.scrollX + 128) {
                this.active = false;
            }
        }

        // On step 15 of each 20-step cycle, a large motion 9 shell of power 8 that leaves flak
        // where it lands.
        if (this.subtype == 9) {
            if (this.posX <= this.level.scrollX + 127) {
                this.active = true;
                if (this.attackStep == 15) {
                    Actor flash = new Actor(this.level, this.level.cannonFlashSprite, 0, 0);
                    flash.setPosition(this.posX - 14, this.posY - 14);
                    flash.lifeTicks = 6;
                    flash.setFrames(new byte[]{0, 1, 2, 3, 4, 5});
                    this.level.addSprite(flash);
                    byte distance = (byte)(Math.abs(this.posX + 10 - (this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 2)) / 5);
                    Actor shell = new Actor(this.level, this.level.bigBulletSprite, 0, 0);
                    shell.setPosition(this.posX - 10, this.posY - 10);
                    shell.kind = 3;
                    shell.setHitbox(0, 0, 6, 6);
                    shell.motion = 9;
                    shell.power = 8;
                    shell.fallStart = (byte)(distance / 2);
                    shell.variant = GameConfig.randomInt() % 5;
                    this.level.addSprite(shell);
                }

                ++this.attackStep;
                if (this.attackStep == 20) {
                    this.attackStep = 0;
                }
            }

            if (this.posX > this.level.scrollX + 128) {
                this.active = false;
            }
        }

        // The range test uses posX + 30. Steps 1 and 15 of the 30-step cycle fire from two
        // different muzzles.
        if (this.subtype == 8) {
            if (this.posX + 30 <= this.level.scrollX + 128) {
                this.active = true;
                if (this.attackStep == 1 || this.attackStep == 15) {
                    shot = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                    if (this.attackStep == 1) {
                        shot.setPosition(this.posX + 43, this.posY + 9);
                    }

                    if (this.attackStep == 15) {
                        shot.setPosition(this.posX + 29, this.posY + 21);
                    }

                    shot.kind = 3;
                    shot.setHitbox(0, 0, 3, 3);
                    shot.motion = 8;
                    shot.power = 1;
                    shot.variant = GameConfig.randomInt() % 5;
                    this.level.addSprite(shot);
                }

                ++this.attackStep;
                if (this.attackStep == 30) {
                    this.attackStep = 0;
                }
            }

            if (this.posX + 30 > this.level.scrollX + 128) {
                this.active = false;
            }
        }

        // The two-stage boss. Phase 0 fires shells, phase 4 climbs to the top and patrols while
        // paint runs the beam, and phase 5 sinks and is removed.
        if (this.subtype == 10) {
            if (this.posX + 5 <= this.level.scrollX + 127) {
                this.active = true;
                if (this.phase == 0) {
                    // On steps 1, 5 and 10 of the 20-step cycle, one big shell (power 8, lands as
                    // flak) and two mid shells (power 1, splash), each with a cannon flash at its
                    // own muzzle.
                    if (this.attackStep == 1 || this.attackStep == 5 || this.attackStep == 10) {
                        shot = new Actor(this.level, this.level.cannonFlashSprite, 0, 0);
                        byte distance;
                        Actor shell;
                        if (this.attackStep == 1) {
                            shot.setPosition(this.posX - 5, this.posY - 1);
                            distance = (byte)(Math.abs(this.posX + 10 - (this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 2)) / 5);
                            shell = new Actor(this.level, this.level.bigBulletSprite, 0, 0);
                            shell.setPosition(this.posX - 5, this.posY - 1);
                            shell.kind = 3;
                            shell.setHitbox(0, 0, 6, 6);
                            shell.motion = 10;
                            shell.power = 8;
                            shell.variant = GameConfig.randomInt() % 5;
                            shell.phase = 1;
                            shell.fallStart = (byte)(distance / 2);
                            this.level.addSprite(shell);
                        }

                        if (this.attackStep == 5) {
                            distance = (byte)(Math.abs(this.posX + 10 - (this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 2)) / 5);
                            shot.setPosition(this.posX, this.posY - 10);
                            shell = new Actor(this.level, this.level.midBulletSprite, 0, 0);
                            shell.setPosition(this.posX + 10, this.posY - 0);
                            shell.kind = 3;
                            shell.setHitbox(0, 0, 4, 4);
                            shell.motion = 10;
                            shell.power = 1;
                            shell.variant = GameConfig.randomInt() % 5;
                            shell.phase = 3;
                            shell.fallStart = (byte)(distance / 2);
                            this.level.addSprite(shell);
                        }

                        if (this.attackStep == 10) {
                            distance = (byte)(Math.abs(this.posX + 10 - (this.level.playerSprite.posX + this.level.playerSprite.frameWidth / 2)) / 5);
                            shot.setPosition(this.posX + 26, this.posY - 12);
                            shell = new Actor(this.level, this.level.midBulletSprite, 0, 0);
                            shell.setPosition(this.posX + 36, this.posY - 2);
                            shell.kind = 3;
                            shell.setHitbox(0, 0, 4, 4);
                            shell.motion = 10;
                            shell.power = 1;
                            shell.variant = GameConfig.randomInt() % 5;
                            shell.phase = 3;
                            shell.fallStart = (byte)(distance / 2);
                            this.level.addSprite(shell);
                        }

                        shot.lifeTicks = 6;
                        shot.setFrames(new byte[]{0, 1, 2, 3, 4, 5});
                        this.level.addSprite(shot);
                    }

                    ++this.attackStep;
                    if (this.attackStep >= 20) {
                        this.attackStep = 0;
                    }
                }

                // Climbs 2 px per tick to y 20 and bounces between the view's edges at 2 px per
                // tick.
                if (this.phase == 4) {
                    this.posY -= 2;
                    this.posX += this.level.bossStepX;
                    if (this.posY <= 20) {
                        this.posY = 20;
                    }

                    if (this.posX < this.level.scrollX - this.frameWidth / 2) {
                        this.level.bossStepX = 2;
                    }

                    if (this.posX + this.frameWidth / 2 > this.level.scrollX + 128) {
                        this.level.bossStepX = -2;
                    }

                    // attackStep advances only once the climb is done, so the beam sweeps in paint
                    // start at the top. The 40-step cycle gives one sweep pair per cycle.
                    if (this.posY <= 21) {
                        ++this.attackStep;
                    }

                    if (this.attackStep >= 40) {
                        this.attackStep = 0;
                    }
                }

                // Sinks 3 px per tick with an explosion at a random spot on every other tick. At y
                // 80 it is removed, and the alert with statusFlag 11 is raised only if the player
                // still has health.
                if (this.phase == 5) {
                    this.posY += 3;
                    if (this.posY >= 80) {
                        if (this.level.playerSprite.health > 0) {
                            this.level.alertShown = true;
                            GameConfig.statusFlag = 11;
                        }

                        this.level.removeSprite(this);
                    }

                    if (this.attackStep == 1) {
                        shot = new Actor(this.level, this.level.bombSprite, 0, 0);
                        shot.lifeTicks = 5;
                        shot.setPosition(this.posX + 33 + GameConfig.randomInt() % 33, this.posY + 9 + GameConfig.randomInt() % 9);
                        shot.setFrames(new byte[]{0, 1, 2, 3, 4});
                        shot.kind = 8;
                        this.level.addSprite(shot);
                    }

                    ++this.attackStep;
                    if (this.attackStep >= 2) {
                        this.attackStep = 0;
                    }
                }
            }

            if (this.posX > this.level.scrollX + 128) {
                this.active = false;
            }

            // The weapon and both craters follow the boss at fixed offsets every tick; paint takes
            // the beam's origin from ultimateWeapon.
            this.level.ultimateWeapon.setPosition(this.posX + 24, this.posY + 31);
            this.level.leftCrater.setPosition(this.posX + 12, this.posY + 33);
            this.level.rightCrater.setPosition(this.posX + 45, this.posY + 33);
        }
    }

    /**
     * Wreck parts fall 6 px per tick and drift toward zero from bossStepX. At -5 the front
     * moves -4, the middle -3 and the rear -2 px per tick.
     */
    private void updateFlying() {
        this.posY += 3;
        if (this.subtype == 1) {
            this.posY += 3;
            if (this.level.bossStepX < 0) {
                this.posX += this.level.bossStepX + 1;
            } else {
                this.posX += this.level.bossStepX - 1;
            }
        }

        if (this.subtype == 2) {
            this.posY += 3;
            if (this.level.bossStepX < 0) {
                this.posX += this.level.bossStepX + 2;
            } else {
                this.posX += this.level.bossStepX - 2;
            }
        }

        if (this.subtype == 3) {
            this.posY += 3;
            if (this.level.bossStepX < 0) {
                this.posX += this.level.bossStepX + 3;
            } else {
                this.posX += this.level.bossStepX - 3;
            }
        }

        // A part reaching y 79 ends with a flak burst placed on the y 89 line.
        if ((this.subtype == 3 || this.subtype == 2 || this.subtype == 1) && this.posY >= 79) {
            this.alive = false;
            Actor flak = new Actor(this.level, this.level.flakSprite, 0, 0);
            flak.lifeTicks = 4;
            flak.setPosition(this.posX + 4, 89 - flak.frameHeight);
            flak.setFrames(new byte[]{0, 1, 2, 3});
            this.level.addSprite(flak);
        }

    }

    /**
     * One burst: a muzzle flash and a bullet whose path is the current aim level, copied into
     * phase. The flash is kind 8 so paint keeps it moving while the alarm runs.
     */
    public void fireShot() {
        Actor flash = new Actor(this.level, this.level.gunFlashSprite, 0, 0);
        flash.setPosition(this.posX + 24, this.posY - 2);
        flash.lifeTicks = 3;
        flash.kind = 8;
        flash.setFrames(new byte[]{0, 1, 2});
        this.level.addSprite(flash);
        Actor bullet = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
        bullet.setPosition(this.posX + 13, this.posY + 8);
        bullet.kind = 3;
        bullet.setHitbox(0, 0, 3, 3);
        bullet.motion = 1;
        bullet.phase = this.level.aimLevel;
        bullet.power = 1;
        // The player's variant narrows the spread: the result stays below 11 - variant in
        // magnitude, so variant 0 allows up to 10 and variant 6 up to 4.
        bullet.variant = GameConfig.randomInt() % (11 - this.variant);
        this.level.addSprite(bullet);
    }

    /**
     * Fires one sub-weapon shot of weaponType and spends one of shots. Types 1 to 3 are aimed
     * shots of power 1, 2 and 8; type 4 is the homing shot.
     */
    public void attack() {
        Actor shot;
        switch(this.weaponType) {
            case 1:
                shot = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                shot.setPosition(this.posX + 17, this.posY + 8);
                shot.kind = 3;
                shot.setHitbox(0, 0, 4, 4);
                shot.motion = 1;
                shot.phase = this.level.aimLevel;
                shot.power = 1;
                shot.subtype = 1;
                this.level.addSprite(shot);
                break;
            case 2:
                shot = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                shot.setPosition(this.posX + 17, this.posY + 8);
                shot.kind = 3;
                shot.setHitbox(0, 0, 4, 4);
                shot.motion = 1;
                shot.phase = this.level.aimLevel;
                shot.power = 2;
                shot.subtype = 2;
                this.level.addSprite(shot);
                break;
            case 3:
                shot = new Actor(this.level, this.level.bigBulletSprite, 0, 0);
                shot.setPosition(this.posX + 16, this.posY);
                shot.kind = 3;
                shot.setHitbox(0, 0, 8, 8);
                shot.motion = 1;
                shot.phase = this.level.aimLevel;
                shot.power = 8;
                shot.subtype = 3;
                this.level.addSprite(shot);
                break;
            case 4:
                Actor nearest = null;

                // The homing target is the nearest active enemy unit by posX, planes excluded.
                for(int i = 0; i < this.level.spriteSlots.length; ++i) {
                    if (this.level.spriteSlots[i] != null && this.level.spriteSlots[i].kind == 2 && this.level.spriteSlots[i].subtype != 4 && this.level.spriteSlots[i].active) {
                        if (nearest == null) {
                            nearest = this.level.spriteSlots[i];
                        } else if (nearest != null && Math.abs(this.level.spriteSlots[i].posX - this.posX) < Math.abs(nearest.posX - this.posX)) {
                            nearest = this.level.spriteSlots[i];
                        }
                    }
                }

                byte distance = 0;
                if (nearest != null) {
                    // The gap to the target's centre in 6 px units sets the rise time: a 120 px
                    // gap gives distance 20 and fallStart 10. Subtype 8 adds 5 to the distance.
                    distance = (byte)(Math.abs(nearest.posX + nearest.frameWidth / 2 - (this.posX + 4)) / 6);
                    if (nearest.subtype == 8) {
                        distance += 5;
                    }
                }

                shot = new Actor(this.level, this.level.smallBulletSprite, 0, 0);
                shot.setPosition(this.posX + 17, this.posY + 8);
                shot.kind = 3;
                shot.setHitbox(0, 0, 4, 4);
                shot.motion = 1;
                shot.power = 6;
                shot.subtype = 4;
                // Phase 1 steers at the bomber or the boss in phase 4, phase 2 is the fixed arc
                // when nothing is found, and the default phase 0 lobs using fallStart.
                if (nearest != null && (nearest.subtype == 5 || nearest.subtype == 10 && nearest.phase == 4)) {
                    shot.phase = 1;
                }

                if (nearest == null) {
                    shot.phase = 2;
                }

                shot.fallStart = (byte)(distance / 2);
                this.level.addSprite(shot);
                nearest = null;
        }

        // shots is spent on every call; when it reaches 0 the sub-weapon is dropped.
        --this.shots;
        if (this.shots == 0) {
            this.hasSubWeapon = false;
        }

    }

    /**
     * Splash at the actor's x, resting on the y 89 line. Its four frames match its 4-tick life, so
     * it plays once.
     */
    private void spawnDeathFx() {
        Actor splash = new Actor(this.level, this.level.splashSprite, 0, 0);
        splash.lifeTicks = 4;
        splash.setPosition(this.posX - 2, 89 - splash.frameHeight);
        splash.kind = 7;
        splash.setFrames(new byte[]{0, 1, 2, 3});
        this.level.addSprite(splash);
    }

    /**
     * Same splash as spawnDeathFx but centred on a given x, used where the boss beam lands.
     */
    private void spawnSplash(int x) {
        Actor splash = new Actor(this.level, this.level.splashSprite, 0, 0);
        splash.lifeTicks = 4;
        splash.setPosition(x - 3, 89 - splash.frameHeight);
        splash.kind = 7;
        splash.setFrames(new byte[]{0, 1, 2, 3});
        this.level.addSprite(splash);
    }

    /**
     * Flak burst at the actor's x on the y 89 line, four frames over a 4-tick life.
     */
    private void spawnFallFx() {
        Actor flak = new Actor(this.level, this.level.flakSprite, 0, 0);
        flak.lifeTicks = 4;
        flak.setPosition(this.posX - 2, 89 - flak.frameHeight);
        flak.kind = 7;
        flak.setFrames(new byte[]{0, 1, 2, 3});
        this.level.addSprite(flak);
    }

    public int getWidth() {
        return this.frameWidth;
    }

    public int getHeight() {
        return this.frameHeight;
    }
}
