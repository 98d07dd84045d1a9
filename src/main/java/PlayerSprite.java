/*
 * Runs one sprite as either the key-driven player (forms 0 to 3) or one of two walking attackers
 * (forms 6 and 8), with tick() doing the logic and update() queueing the drawing. tick() resets
 * per-tick values, starts dying when hp runs out and hands off to the routine for forms 0 to 3, 6
 * or 8. Each routine steps layerTicks through the current layer's frame table and switches layers
 * with setState(byte); setState(int) changes the form instead, so the argument's type picks which
 * field changes. The player forms follow the camera through updateCamera and keepInScreen, while
 * key handling sets moveDirection between ticks. The attacker forms cycle walk, stand and strike,
 * hurting game.player, and their deaths add score and rage through the shared static game, which
 * PlayerSprite(GameMain) must set before the other constructor runs.
 */
import java.util.Vector;

/**
 * One class serves several forms: state selects the form (0 to 3 take key input; 6 and 8 attack
 * game.player), layer the current behaviour, and layerTicks counts ticks within that layer.
 */
public final class PlayerSprite extends Actor {
  public static final byte STATE_STILL = 0;
  public static final byte STATE_WALK = 1;
  public static final byte STATE_JUMP = 2;
  /**
   * Same heights the attacker constructor gives for row codes 0, 1 and 2 (190, 175, 160), which it
   * writes as literals.
   */
  public static final int ROW_LOW = 0xBE;
  public static final int ROW_MID = 0xAF;
  public static final int ROW_HIGH = 0xA0;
  public static final byte NO_KEY = -2;
  public static final byte ANIM_IDLE = 0;
  public static final byte ANIM_RUN = 1;
  public static final byte ANIM_JUMP = 2;
  public static final byte ANIM_FALL = 3;
  public static final byte ANIM_HURT = 4;
  public static final byte ANIM_CLIMB = 6;
  public static final byte ANIM_DIE = 8;
  public static final byte ANIM_WIN = 12;
  public static final byte ANIM_SHOOT = 6;
  public static final byte ANIM_SPIN = 10;
  public static final byte ANIM_BASE = 0;
  /**
   * Shared by every instance and assigned only by PlayerSprite(GameMain); the other constructor
   * and all update code read it, so that constructor must run first.
   */
  public static GameMain game;
  public boolean firstRun = false;
  boolean collected;
  Vector pendingEvents = new Vector();
  short moveStep = 4;
  byte bounceCount;
  /**
   * Set to 4 by takeDamage and lowered by one each tick(); while above 0 both damage methods
   * ignore hits, and update() skips drawing forms 6 and 8 on odd values, so they blink.
   */
  byte invulnTimer;
  byte spareByte;
  boolean isDying = false;
  byte frame2;
  /**
   * The form set by setState(int); tick(), update() and updateSpriteSize dispatch on it.
   */
  int state;
  /**
   * The damage the weapon deals: set per weapon by setState(int) and read by
   * GameMain.checkPlayerCollisions.
   */
  int damage;
  /**
   * The drawn position this tick, and the box that collisions and pickups test.
   */
  int screenX;
  int screenY;
  /**
   * The most hit points; hp holds the current ones.
   */
  int maxHp;
  /**
   * Width and height of the current form's frame, taken from frameRects by updateSpriteSize for
   * forms 0 to 3 and used to centre and clamp the drawn position.
   */
  int spriteWidth;
  int spriteHeight;
  /**
   * Pixels the camera and the sprite advance together per updateCamera call while the map still
   * has room.
   */
  int scrollSpeed = 2;
  int velocityX;
  int velocityY;
  byte[] frameSeqA = null;
  byte[] frameSeqB = null;
  /**
   * Random extra length of the current walk in layer 25, drawn on the walk's second tick; the 5
   * here is replaced before it is compared.
   */
  int extraWalkTicks = 5;
  boolean facingRight = true;
  boolean stunned = false;
  /**
   * Picked from per-layer tables by updatePatrol and updateChase according to which third of the
   * screen the sprite centre lies in.
   */
  int animIndex = 0;
  int animSpeed = 2;
  int jumpCount = 2;
  /**
   * The form before the last setState(int), which updateChase restores when the state-3 form ends.
   */
  int prevState;
  /**
   * One row per frame2 value in state 6: {backPad, frontPad, hitLeft, hitTop}. frame2 must
   * stay below 27; updateIntro sets at most 15.
   */
  static int[][] stateBoxesA = { {5, 4, 1, 0}, {
        5, 0, 1, 0}, {5, 3, 1, -1}, {5, -1, 1, 0}, {0, 3, 1, 1}, {
      0, 3, 1, 1}, {0, 9, 1, 1}, {1, 6, 1, 1}, {1, 6, 1, 1}, {
      2, 6, 1, 1}, {3, 4, 1, 2}, {0, 8, 1, 0}, {0, 16, -3, 1}, {
      0, 17, -3, 5}, {
      0, 14, -5, 5}, {0, 7, -17, 0}, {0, 5, -3, 1}, {0, 4, -6, 0}, {
      0, 6, -13, 0}, {
      0, 5, -8, 0}, {0, 3, -16, 0}, {0, 4, -18, 0}, {0, 12, -15, 6}, {
      0, -2, 3, 0}, {0, 0, -25, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}
  };
  /**
   * Same layout as stateBoxesA, for form 8; it has 16 rows and updateAltIntro sets frame2 to at
   * most 14.
   */
  static int[][] stateBoxesB = { {0, 0, -3, 0}, {0, -4, -3, 0}, {
        0, -4, -3, 0}, {0, 0, -3, 0}, {0, 2, -3, 0}, {
      8, -4, -7, 1}, {8, -4, -7, 1}, {8, -4, -7, -2}, {
      0, -1, -7, 0}, {0, 4, -12, 0}, {0, 4, -18, 0}, {0, 3, -13, 0}, {
      0, -2, -21, 0}, {
      0, -1, -23, 0}, {5, 3, -21, 0}, {0, 3, -15, 0}
  };
  /**
   * The layer held before the last setState(byte).
   */
  int prevAnim;
  /**
   * Source passed to the last takeDamage call that actually hurt.
   */
  int hurtSource;
  boolean startFacingLeft;
  int bonusPoints;
  /**
   * Rows of four shorts handed to queueSpriteRect; entries 2 and 3 are the width and height read
   * by updateSpriteSize. Forms 0, 1, 2 and 3 draw rows frame2, frame2+4, frame2+6 and frame2+8
   * with frame2 at 0 or 1, so form 2 uses rows 6 and 7 (36x17).
   */
  short[][] frameRects = { {0, 0, 17, 17}, {17, 0, 17, 17}, {0, 0, 34, 34}, {34, 0, 34, 34}, {0,
                             0, 32, 32},
      {32, 0, 32, 32}, {0, 0, 36, 17}, {0, 17, 36, 17}, {0, 0, 80, 28}, {
      80, 0, 80, 28}, {0, 0, 34, 34}, {34, 0, 34, 34}
  };
  public static final byte EVENT_HIT = 100;
  public static final byte EVENT_SYNC = 101;
  boolean updatedFlag = false;

  /**
   * Stores the game in the static field, so the last instance built this way decides game for
   * every PlayerSprite.
   */
  public PlayerSprite(GameMain gameMain) {
    game = gameMain;
  }

  /**
   * Readies the sprite for a level: no held direction (5), layer 10 with layerTicks at 0, damage
   * 50 and no invulnerability. Levels 0 to 8 have no break, so after centring the sprite at
   * (cameraX + 120, cameraY + 160) they also run the default, and every level ends with maxHp, hp,
   * rage and maxRage at 100, angle 0 and flipped set.
   */
  public void resetForLevel(int level) {
    this.moveDirection = 5;
    this.setState((byte)10);
    this.layer = 10;
    this.damage = 50;
    this.isDying = false;
    this.bounceCount = 0;
    this.invulnTimer = 0;
    this.moveStep = 4;
    switch (level) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      // start in the middle of the visible screen
      this.x = game.screen.cameraX + 240 / 2;
      this.y = game.screen.cameraY + 320 / 2;
      this.maxHp = 200;
    default:
      this.maxHp = 100;
      this.hp = 100;
      this.maxRage = 100;
      this.rage = 100;
      this.angle = 0;
      this.dirX = 100;
      this.flipped = true;
    }
  }

  private void reserved() {
  }

  /**
   * Patrols a living actor in layer 25: it walks by walkSpeed through tryMoveX and turns once its
   * centre passes patrolMin going left or patrolMin + patrolRange going right. Example: patrolMin
   * 100, range 60, width 20, walking right from x 120, it turns once x + 10 exceeds 160. Actors in
   * other layers or with hp 0 or less are left alone.
   */
  public void moveWithPlatform(Actor actor, Actor other, int mode) {
    if (actor.hp <= 0) return;

    int centerX = actor.x + actor.width / 2;
    int otherCenterX = other.x + other.width / 2;
    switch (actor.layer) {
    case 25:
      if (actor.flipped) {
        if (centerX < actor.patrolMin) {
          actor.flipped = false;
        } else {
          this.tryMoveX(actor, -actor.walkSpeed, 0);
        }
      } else if (centerX > actor.patrolMin + actor.patrolRange) {
        actor.flipped = true;
      } else {
        this.tryMoveX(actor, actor.walkSpeed, 0);
      }
    }
  }

  /**
   * Moves actor by dx only if the map at its leading edge is passable, testing x + dx for leftward
   * steps and x + dx + width otherwise, 5 px above y. A blocked step reverses facing, except in
   * layer 17, where the actor just stays.
   */
  public void tryMoveX(Actor actor, int dx, int dy) {
    if (game.screen.isPassable(actor.x + dx + (dx < 0 ? 0 : actor.width),
          actor.y - 5)) {
      actor.x += dx;
    } else {
      switch (actor.layer) {
      case 17:
        break;
      default:
        actor.flipped = !actor.flipped;
      }
    }
  }

  public void keepInScreen() {
    // moveDirection picks the direction (0 up, 1 down, 2 left, 3 right), 14 px per call, until the
    // sprite is 10 px past that edge of the 240x320 view. Any other value, such as 5 from
    // resetMotion, moves nothing.
    int step = 14;
    switch (this.moveDirection) {
    case 0:
      if (this.y > game.screen.cameraY - 10) {
        this.y -= step;
      }
      break;
    case 1:
      if (this.y < game.screen.cameraY + 320 + 10) {
        this.y += step;
      }
      break;
    case 2:

      if (this.x > game.screen.cameraX - 10) {
        this.x -= step;
      }
      break;
    case 3:
      if (this.x < game.screen.cameraX + 240 + 10) {
        this.x += step;
      }
    }
  }

  /**
   * Runs once per tick for forms 0 to 3: it scrolls, applies the held direction, then computes the
   * drawn position. Scrolling happens only while canvas state is 7 and the camera's right edge is
   * short of the map width, and it carries the sprite along so the sprite keeps its place on
   * screen.
   */
  public void updateCamera(int dx, int dy) {
    if (game.screen.cameraX < game.screen.mapSize[0] * game.screen.tileWidth - 240 && game
        .canvas.state == 7) {
      game.screen.cameraX += this.scrollSpeed;
      this.x += this.scrollSpeed;
    }

    this.keepInScreen();
    // A dying sprite keeps the screenX/screenY of -1000 that its layer-7 branch set, which puts it
    // off screen.
    if (this.isDying) {
    } else {
      this.screenX = this.x;
      this.screenY = this.y;
      // clamp the drawn position to the visible screen
      if (game.canvas.state == 7) {
        // Form 2 clamps with a quarter of its width on the left and three quarters on the right;
        // the others split the width in half. Example at cameraX 0: form 0 (17 px) stays within
        // -5..229, and form 2 (36 px) within -6..210.
        if (this.state == 2) {
          this.screenX = (short)Math.max(game.screen.cameraX - this
              .spriteWidth / 4 + 3, this.screenX);
          this.screenX = (short)Math.min(this.screenX,
                                         game.screen.cameraX + 240 - this
                                         .spriteWidth * 3 / 4 - 3);
        } else {
          this.screenX = (short)Math.max(game.screen.cameraX - this
              .spriteWidth / 2 + 3, this.screenX);
          this.screenX = (short)Math.min(this.screenX,
                                         game.screen.cameraX + 240 - this
                                         .spriteWidth / 2 - 3);
        }

        // Vertically the sprite stays at least 30 px below the top and fully above the bottom; a
        // 17 px sprite at cameraY 0 gets 30..303.
        this.screenY = (short)Math.max(game.screen.cameraY + 30, this
                                       .screenY);
        this.screenY = (short)Math.min(this.screenY,
                                       game.screen.cameraY + 320 - this
                                       .spriteHeight);
      }
    }
  }

  /**
   * Queues this tick's drawing from the values tick() left. Forms 0 to 3 draw a clipped frame at
   * screenX/screenY with 500 as the last argument; forms 6 and 8 draw a shadow, a frame set and
   * sometimes a marker, all passing y as the last argument.
   */
  public void update() {
    this.updateSpriteSize();
    switch (this.state) {
    case 0:

      // In layer 10 a particle is added every fourth tick, when layerTicks % 4 is 1 (2 for form
      // 3), near the sprite's centre.
      if (this.layerTicks % 4 == 1 && this.layer == 10) {
        game.addParticle(this.screenX + this.spriteWidth / 2 + 2, this
                         .screenY - this.spriteHeight / 2 + 1, 14, 0);
      }

      GameGraphics.queueSpriteRect(0, this.screenX, this.screenY,
                                     this.frameRects[this.frame2], 36,
                                     (byte)0, 500);
      break;
    case 1:
      // Shifts frame2 to this form's pair of rows in frameRects; updatePatrol and updateChase set
      // frame2 back to 0 or 1 in layers 7, 9 and 10.
      this.frame2 += 4;
      if (this.layerTicks % 4 == 1 && this.layer == 10) {
        game.addParticle(this.screenX + this.spriteWidth / 2 + 2, this
                         .screenY - this.spriteHeight / 2 + 1, 12, 0);
      }

      GameGraphics.queueSpriteRect(1, this.screenX, this.screenY,
                                     this.frameRects[this.frame2], 36,
                                     (byte)0, 500);
      break;
    case 2:
      this.frame2 += 6;
      if (this.layerTicks % 4 == 1 && this.layer == 10) {
        // Form 2 adds two particles 19 px apart instead of one at its centre.
        game.addParticle(this.screenX + 8 + 2, this.screenY - this
                         .spriteHeight / 2 + 1, 12, 0);
        game.addParticle(this.screenX + 19 + 8 + 2, this
                         .screenY - this.spriteHeight / 2 + 1, 12, 0);
      }

      GameGraphics.queueSpriteRect(2, this.screenX, this.screenY,
                                     this.frameRects[this.frame2], 36,
                                     (byte)0, 500);
      break;
    case 3:
      this.frame2 += 8;
      if (this.layerTicks % 4 == 2 && this.layer == 10) {
        game.addParticle(this.screenX + this.spriteWidth / 2 - 10, this
                         .screenY - this.spriteHeight / 2 + 1, 5, 0);
      }

      GameGraphics.queueSpriteRect(3, this.screenX, this.screenY,
                                     this.frameRects[this.frame2], 36,
                                     (byte)0, 500);
      break;
    case 6:
      // blink while invulnerable
      if (this.invulnTimer % 2 == 1) return;

      // Reloads the pads and hit offsets for the frame2 that tick() just chose, since tick()
      // cleared the pads.
      this.applyStateRectA();
      // The origin shifts by the pad on the facing side (frontPad when flipped, backPad
      // otherwise) and the width includes both pads.
      int[] shadowA = new int[]{this.x + (this.flipped ? -this.frontPad : -this
                                       .backPad), this.y + 1, this
          .width + this.frontPad + this.backPad, 4};
      GameGraphics.queueFilledArc(shadowA[0], shadowA[1], shadowA[2], shadowA[3],
                              this.y);
      // The body is drawn from the same shifted origin, lowered by hitTop, and mirrored when
      // flipped is false.
      GameGraphics.queueFrames((byte)24, this.x + (this.flipped ? -this
                               .frontPad : -this.backPad), this.y + this.hitTop,
                              !this.flipped, GameMain.enemy1midClips, game.
                              enemy1midFrames[this.frame2], this.y);
      // While standing in layer 9, after its fifth tick, sprite 6 is shown above the head on even
      // ticks, so it flashes.
      if (this.layer == 9 && this.layerTicks > 5 && this.layerTicks % 2 == 0) {
        GameGraphics.queueSprite(6, this.x + this.width / 2 - 6, this.y - this.height,
                                 36, (byte)0, this.y);
      }
      break;
    case 8:
      if (this.invulnTimer % 2 == 1) return;

      this.applyStateRectB();
      // Same drawing as form 6 but with stateBoxesB, frame set 22 and the enemy02small clips.
      int[] shadowB = new int[]{this.x + (this.flipped ? -this.frontPad : -this
                                       .backPad), this.y + 1, this
          .width + this.frontPad + this.backPad, 4};
      GameGraphics.queueFilledArc(shadowB[0], shadowB[1], shadowB[2], shadowB[3],
                              this.y);
      GameGraphics.queueFrames((byte)22, this.x + (this.flipped ? -this
                               .frontPad : -this.backPad), this.y + this.hitTop,
                              !this.flipped, GameMain.enemy02smallClips, game.
                              enemy02smallFrames[this.frame2], this.y);
      if (this.layer == 9 && this.layerTicks > 5 && this.layerTicks % 2 == 0) {
        GameGraphics.queueSprite(6, this.x + this.width / 2 - 6, this.y - this.height,
                                 36, (byte)0, this.y);
      }
    }

  }

  /**
   * One logic step, where order matters. Pads are cleared before the form routine reloads them,
   * and a layer change zeros layerTicks before the routine reads it. screenX/screenY are zeroed
   * because updateIntro and updateAltIntro add x and y to them.
   */
  public void tick() {
    this.backPad = 0;
    this.frontPad = 0;
    if (this.lastLayer != this.layer) {
      this.layerTicks = 0;
      this.lastLayer = this.layer;
    }

    this.screenY = 0;
    this.screenX = 0;
    // Counts invulnerability down one per tick, so the 4 from takeDamage lasts four ticks.
    if (this.invulnTimer > 0) {
      --this.invulnTimer;
    }

    // Layers 7 and 12 are excluded so a dying or finished sprite is not sent back into layer 7.
    if (this.layer != 7 && this.layer != 12 && this.hp <= 0) {
      this.isDying = true;
      this.hp = 0;
      this.setState((byte)7);
    }

    // For forms 0 to 4, being in layer 7 switches the canvas to state 32 on every such tick.
    if (this.layer == 7 && this.state < 5) {
      game.canvas.changeState((byte)32);
    }

    // Refreshes the size or hit box before the form routine runs, so the routine works with this
    // frame's values.
    this.updateSpriteSize();
    switch (this.state) {
    case 0:
    case 1:
    case 2:
      this.updatePatrol();
      break;
    case 3:
      this.updateChase();
      break;
    case 6:
      this.updateIntro();
      break;
    case 8:
      this.updateAltIntro();
    }

  }

  /**
   * Form 6's layer machine: 25 walks, 9 stands for 30 ticks, then 10 strikes for 10 ticks and
   * returns to 25, while 7 plays the death frames and ends in 12. Each branch picks frame2 from a
   * table indexed by layerTicks and advances layerTicks itself.
   */
  public void updateIntro() {
    switch (this.layer) {
    case 7:
      byte[] dieFrames = new byte[]{12, 12, 13, 13, 14, 14, 15, 15, 15, 15,
                               15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                               15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                               15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                               15};
      // Entering layer 7 zeroes layerTicks, so each entry is shown once; after the last one the
      // sprite moves to layer 12.
      this.frame2 = dieFrames[this.layerTicks];
      if (++this.layerTicks == dieFrames.length) {
        this.setState((byte)12);
      }
      break;
    case 9:
      this.frame2 = 4;
      if (++this.layerTicks == 30) {
        this.setState((byte)10);
      }
      break;
    case 10:
      byte[] attackFrames = new byte[]{5, 5, 6, 6};
      // Only on the strike's second tick and only if the sprite is on screen: a screen-wide
      // overlay is queued, the player loses 10 and a 10-tick shake starts unless one is already
      // running.
      if (this.layerTicks == 1 && GameGraphics.isOnScreen(this.x, this.y,
                                                      this.width, this.height, 36)) {
        GameGraphics.queueRectShapeFilled((byte)1, game.screen.cameraX, game
                                       .screen.cameraY, 240, 320, true, 20, 16711680, 3333);
        game.player.reduceHealth(10);
        if (game.shakeTimer == 0) {
          game.shakeTimer = 10;
        }
      }

      // Ticks 0 to 9 show frames 5, 5, 6, 6 repeating.
      this.frame2 = attackFrames[this.layerTicks % 4];
      if (++this.layerTicks == 10) {
        this.setState((byte)25);
      }
      break;
    case 25:
      byte[] walkFrames = new byte[]{0, 1, 2, 3};
      this.frame2 = walkFrames[this.layerTicks % 4];
      // Walks walkSpeed px per tick toward its facing, leftward when flipped.
      this.x += this.flipped ? -this.walkSpeed : this.walkSpeed;
      if (this.layerTicks == 1) {
        // The length is picked on the second tick, so a walk lasts 5 plus randomBelow(25) ticks.
        this.extraWalkTicks = GameMain.randomBelow(25);
      }

      // after walking a while, stop only if well inside the screen
      if (++this.layerTicks == 5 + this.extraWalkTicks) {
        // Example at cameraX 0: x 20 or x 215 keeps walking, while x 100 stops and stands.
        if (this.x <= game.screen.cameraX + 30) {
          // Calling setState(25) again resets layerTicks, so a new walk with a fresh length begins.
          this.setState((byte)25);
          break;
        }

        if (this.x >= game.screen.cameraX + 240 - 30) {
          this.setState((byte)25);
        } else {
          this.setState((byte)9);
        }
      }
    }

    // tick() zeroed screenX/screenY, so these become x and y.
    this.screenX += this.x;
    this.screenY += this.y;
  }

  /**
   * Form 8's counterpart of updateIntro, with its own frame tables and a 10-entry death. Its extra
   * layer 17 plays four frames for 10 ticks, then goes back to walking.
   */
  public void updateAltIntro() {
    switch (this.layer) {
    case 7:
      byte[] dieFrames = new byte[]{8, 9, 10, 11, 12, 13, 14, 14, 14, 14};
      this.frame2 = dieFrames[this.layerTicks];
      if (++this.layerTicks == dieFrames.length) {
        this.setState((byte)12);
      }
      break;
    case 9:
      this.frame2 = 0;
      if (++this.layerTicks == 30) {
        this.setState((byte)10);
      }
      break;
    case 10:
      byte[] attackFrames = new byte[]{3, 3, 4, 4};
      if (this.layerTicks == 1 && GameGraphics.isOnScreen(this.x, this.y,
                                                      this.width, this.height, 36)) {
        GameGraphics.queueRectShapeFilled((byte)1, game.screen.cameraX, game
                                       .screen.cameraY, 240, 320, true, 20, 16711680, 3333);
        game.player.reduceHealth(10);
        if (game.shakeTimer == 0) {
          game.shakeTimer = 10;
        }
      }

      this.frame2 = attackFrames[this.layerTicks % 4];
      if (++this.layerTicks == 10) {
        this.setState((byte)25);
      }
      break;
    case 17:
      byte[] hitFrames = new byte[]{5, 6, 6, 7};
      this.frame2 = hitFrames[this.layerTicks % 4];
      if (++this.layerTicks == 10) {
        this.setState((byte)25);
      }
      break;
    case 25:
      byte[] walkFrames = new byte[]{1, 1, 2, 2};
      this.frame2 = walkFrames[this.layerTicks % 4];
      this.x += this.flipped ? -this.walkSpeed : this.walkSpeed;
      if (this.layerTicks == 1) {
        this.extraWalkTicks = GameMain.randomBelow(25);
      }

      if (++this.layerTicks == 5 + this.extraWalkTicks) {
        if (this.x <= game.screen.cameraX + 30) {
          this.setState((byte)25);
          break;
        }

        if (this.x >= game.screen.cameraX + 240 - 30) {
          this.setState((byte)25);
        } else {
          this.setState((byte)9);
        }
      }
    }

    this.screenX += this.x;
    this.screenY += this.y;
  }

  /**
   * Layer routine for forms 0, 1 and 2, ending with updateCamera, which moves and clamps the
   * sprite.
   */
  public void updatePatrol() {
    byte[] moveFrames = null;
    this.screenY = 0;
    this.screenX = 0;
    switch (this.layer) {
    case 7:
      // This off-screen value survives because isDying stops updateCamera from overwriting it;
      // after 10 ticks the canvas moves to state 32.
      this.screenX = -1000;
      this.screenY = -1000;
      this.frame2 = 0;
      if (this.layerTicks == 1) {
      }

      if (++this.layerTicks == 10) {
        game.canvas.changeState((byte)32);
      }
      break;
    case 9:
      // pick the animation by screen third
      byte[] idleFrames;
      // Example: cameraX 0, spriteWidth 17 and x 100 put the centre at 108, in the middle third,
      // so animIndex is 10.
      if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 80) {
        idleFrames = new byte[]{9, 9};
      } else if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 160) {
        idleFrames = new byte[]{10, 10};
      } else {
        idleFrames = new byte[]{11, 11};
      }

      this.animIndex = idleFrames[this.layerTicks % idleFrames.length];
      this.frame2 = 0;
      ++this.layerTicks;
      break;
    case 10:
      if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 80) {
        moveFrames = new byte[]{0, 1, 2};
      } else if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 160) {
        moveFrames = new byte[]{3, 4, 5};
      } else {
        moveFrames = new byte[]{6, 7, 8};
      }

      byte[] blinkFrames = new byte[]{0, 1};
      this.animIndex = moveFrames[this.layerTicks % moveFrames.length];
      // frame2 alternates between 0 and 1, so update() flips between the form's two frameRects
      // rows.
      this.frame2 = blinkFrames[this.layerTicks % blinkFrames.length];
      ++this.layerTicks;
    }

    this.updateCamera(2, 2);
  }

  /**
   * Layer routine for form 3, which updateCamera also moves; its screen-third tables run in the
   * reverse order of updatePatrol's.
   */
  public void updateChase() {
    byte[] moveFrames = null;
    this.screenY = 0;
    this.screenX = 0;
    switch (this.layer) {
    case 7:
      this.screenX = -1000;
      this.screenY = -1000;
      this.frame2 = 0;
      if (this.layerTicks == 1) {
      }

      if (++this.layerTicks == 30) {
        game.canvas.changeState((byte)32);
      }
      break;
    case 9:
      byte[] idleFrames;
      if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 80) {
        idleFrames = new byte[]{11, 11};
      } else if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 160) {
        idleFrames = new byte[]{7, 7};
      } else {
        idleFrames = new byte[]{3, 3};
      }

      this.animIndex = idleFrames[this.layerTicks % idleFrames.length];
      this.frame2 = 0;
      ++this.layerTicks;
      break;
    case 10:
      if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 80) {
        // Six entries, so the form 3 run lasts six ticks before the check below ends it.
        moveFrames = new byte[]{8, 9, 10, 10, 10, 10};
      } else if (this.x + this.spriteWidth / 2 < game.screen.cameraX + 160) {
        moveFrames = new byte[]{4, 5, 6, 6, 6, 6};
      } else {
        moveFrames = new byte[]{0, 1, 2, 2, 2, 2};
      }

      byte[] blinkFrames = new byte[]{0, 1};
      this.animIndex = moveFrames[this.layerTicks % moveFrames.length];
      this.frame2 = blinkFrames[this.layerTicks % blinkFrames.length];
      // the special form lasts one animation cycle, then reverts
      if (++this.layerTicks == moveFrames.length) {
        // Layer 10 restarts from tick 0, then setState(prevState) restores the form held before 3
        // and undoes its 29 px and 5 px offset.
        this.setState((byte)10);
        this.setState(this.prevState);
      }
    }

    this.updateCamera(2, 2);
  }

  /**
   * Changes the form (int overload; a byte argument goes to setState(byte), which changes the
   * layer instead). Form 3 is placed 29 px left and 5 px lower, so that offset is applied on
   * entering form 3 and removed on leaving it; going from 3 to 3 nets zero.
   */
  public void setState(int newState) {
    if (newState == 3) {
      this.x -= 29;
      this.y += 5;
    }

    if (this.state == 3) {
      this.x += 29;
      this.y -= 5;
    }

    this.prevState = this.state;
    this.state = newState;
    switch (newState) {
    case 0:
      this.damage = 10;
      break;
    // Forms 1 and 2 also restart layer 10 and set game.weaponTimer to 300. Forms 0 and 3 only
    // change damage, and any other form keeps the old damage.
    case 1:
      this.damage = 20;
      this.setState((byte)10);
      game.weaponTimer = 300;
      break;
    case 2:
      this.damage = 30;
      game.weaponTimer = 300;
      this.setState((byte)10);
      break;
    case 3:
      this.damage = 200;
    }

  }

  /**
   * Only forms 0 to 3 react to keys; the attacker forms ignore them.
   */
  public void handleInput(int key) {
    switch (this.state) {
    case 0:
    case 1:
    case 2:
    case 3:
      this.onKeyEvent(key);
    default:
    }
  }

  /**
   * Handles one key press, and each action accepts two key codes. Direction keys set moveDirection
   * and move the sprite once right away, and updateCamera keeps applying that direction every tick
   * until resetMotion clears it.
   */
  public void onKeyEvent(int key) {
    if (this.isDying) return;

    switch (key) {
    case -5:
    case 53:
      // Starts layer 10 only from layer 9.
      if (this.layer == 9) {
        this.setState((byte)10);
      }
      break;
    case -4:
    case 54:
      // Moving is allowed only in layers 9 and 10.
      if (this.layer != 9 && this.layer != 10) {
        break;
      }

      this.moveDirection = 3;
      this.keepInScreen();
      break;
    case -3:
    case 52:
      if (this.layer != 9 && this.layer != 10) {
        break;
      }

      this.moveDirection = 2;
      this.keepInScreen();
      break;
    case -2:
    case 56:
      if (this.layer != 9 && this.layer != 10) {
        break;
      }

      this.moveDirection = 1;
      this.keepInScreen();
      break;
    case -1:
    case 50:
      if (this.layer != 9 && this.layer != 10) {
        break;
      }

      this.moveDirection = 0;
      this.keepInScreen();
      break;
    case 35:
      // Only while bombUsed is false, so one bomb at most.
      if (game.bombs > 0 && !game.bombUsed) {
        --game.bombs;
        game.bombUsed = true;
      }
      break;
    case 42:
      // Costs one rocket. Entering state 3 and then layer 10 starts layerTicks at 0, so updateChase
      // runs its full six ticks. Blocked while already in state 3.
      if (game.rockets > 0 && this.state != 3) {
        this.setState(3);
        this.setState((byte)10);
        --game.rockets;
      }
      break;
    case 48:
      // Spends half of maxRage from the rage meter on a 30-tick air strike; with maxRage 100 it
      // needs 50 and leaves the rest.
      if (this.rage >= this.maxRage / 2 && game.airStrikeTimer == 0) {
        game.airStrikeTimer = 30;
        this.rage -= this.maxRage / 2;
      }
    }

  }

  /**
   * Clears the held direction through resetMotion.
   */
  public void onIdle() {
    this.resetMotion();
  }

  /**
   * Sets moveDirection to 5, which keepInScreen ignores, but only in layers 9 and 10 and not while
   * dying.
   */
  public void resetMotion() {
    if (this.isDying) return;

    if (this.layer == 9 || this.layer == 10) {
      this.moveDirection = 5;
    }

  }

  /**
   * Forms 0 to 3 take the size of their first frameRects row (17x17, 32x32, 36x17, 80x28); forms 6
   * and 8 load their per-frame box instead.
   */
  public void updateSpriteSize() {
    switch (this.state) {
    case 0:
      this.spriteWidth = this.frameRects[0][2];
      this.spriteHeight = this.frameRects[0][3];
      break;
    case 1:
      this.spriteWidth = this.frameRects[4][2];
      this.spriteHeight = this.frameRects[4][3];
      break;
    case 2:
      this.spriteWidth = this.frameRects[6][2];
      this.spriteHeight = this.frameRects[6][3];
      break;
    case 3:
      this.spriteWidth = this.frameRects[8][2];
      this.spriteHeight = this.frameRects[8][3];
      break;
    case 6:
      this.applyStateRectA();
      break;
    case 8:
      this.applyStateRectB();
    }

  }

  /**
   * Copies row frame2 of stateBoxesA into the pads and hit offsets and fixes the box at 18x33;
   * frame2 must index a row.
   */
  public void applyStateRectA() {
    this.backPad = stateBoxesA[this.frame2][0];
    this.frontPad = stateBoxesA[this.frame2][1];
    this.hitLeft = stateBoxesA[this.frame2][2];
    this.hitTop = stateBoxesA[this.frame2][3];
    this.width = 18;
    this.height = 33;
  }

  /**
   * Same as applyStateRectA for form 8, reading stateBoxesB, with a 19x37 box.
   */
  public void applyStateRectB() {
    this.backPad = stateBoxesB[this.frame2][0];
    this.frontPad = stateBoxesB[this.frame2][1];
    this.hitLeft = stateBoxesB[this.frame2][2];
    this.hitTop = stateBoxesB[this.frame2][3];
    this.width = 19;
    this.height = 37;
  }

  /**
   * Changes the layer (byte overload) and restarts layerTicks.
   */
  public void setState(byte newLayer) {
    // an enemy dying rewards the player
    if (newLayer == 7 && this.state > 4) {
      game.canvas.killCount++;
      // Example: rage 98 becomes 103 and is capped at maxRage 100; a kill of form 6 or 8 also adds
      // 200 to the score.
      game.player.rage += 5;
      if (game.player.rage > game.player.maxRage) {
        game.player.rage = game.player.maxRage;
      }

      switch (this.state) {
      case 6:
      case 8:
        this.bonusPoints = 200;
        break;
      default:
        this.bonusPoints = 0;
      }

      GameMain.score += this.bonusPoints;
    }

    this.prevAnim = this.layer;
    this.layerTicks = 0;
    // lastLayer is left holding the old layer, so the next tick() sees it differ and zeros
    // layerTicks again; the new layer's tick count restarts there too.
    this.lastLayer = this.layer;
    this.layer = newLayer;
  }

  /**
   * Applies a hit unless stunned, invulnerable or dying, records its source and starts 4 ticks of
   * invulnerability. hp may drop below 0; the next tick() then sets it to 0 and starts dying.
   */
  public void takeDamage(int amount, int source) {
    if (!this.stunned && this.invulnTimer <= 0 && this.layer != 7) {
      this.hurtSource = source;
      this.hp -= amount;
      this.invulnTimer = 4;
    }

  }

  /**
   * Like takeDamage, but it ignores stunned, keeps no source and starts no invulnerability, so
   * repeated calls each count.
   */
  public void reduceHealth(int amount) {
    if (this.invulnTimer <= 0 && this.layer != 7) {
      this.hp -= amount;
    }
  }

  public void scrollLevel() {
    // shake the camera vertically, kept inside the map
    game.screen.cameraY = (short)(game.tick % 2 == 0
                                  ? game.screen.cameraY + 4
                                  : game.screen.cameraY - 4);
    // Example: at cameraY 0 an odd tick gives -4, which is clamped to 0; the upper bound is the
    // map height in pixels minus screenHeight.
    game.screen.cameraY = (short)Math.max(game.screen.cameraY, 0);
    game.screen.cameraY = (short)Math.min(game.screen.cameraY,
                                          game.screen.mapSize[1] * game.screen.tileHeight - game.screen
                                          .screenHeight);
  }

  /**
   * Builds a sprite of the given form at a screen edge; it reads game.screen, so game must already
   * be set by PlayerSprite(GameMain).
   */
  public PlayerSprite(int x, int y, int form, int hp, int direction,
                      byte layer) {
    this.x = x;
    this.y = y;
    // Assigned directly, not through setState(int), so no state-3 offset or damage applies.
    this.state = form;
    this.hp = this.maxHp = hp;
    // direction -1 faces left (flipped); any other value faces right.
    if (direction == -1) {
      this.flipped = true;
    } else {
      this.flipped = false;
    }

    this.startFacingLeft = this.flipped;
    this.layer = layer;
    // enter from the side the sprite is facing away from
    if (this.startFacingLeft) {
      // Example at cameraX 0: a sprite facing left starts at x 260 and one facing right at -10,
      // both outside the 240 px view.
      this.x = 240 + game.screen.cameraX + 20;
    } else {
      this.x = game.screen.cameraX - 10;
    }

    // Row codes 0, 1 and 2 become heights 190, 175 and 160; any other value is used as the y
    // coordinate.
    switch (y) {
    case 0:
      this.y = 190;
      break;
    case 1:
      this.y = 175;
      break;
    case 2:
      this.y = 160;
      break;
    default:
      this.y = y;
    }

    // Forms 6 and 8 start walking in layer 25 at 5 px per tick with damage 1 and replace the given
    // hp with 25 or 40; other forms keep the given hp and layer.
    switch (form) {
    case 6:
      this.setState((byte)25);
      this.walkSpeed = 5;
      this.damage = 1;
      this.maxHp = this.hp = 25;
      break;
    case 8:
      this.setState((byte)25);
      this.walkSpeed = 5;
      this.damage = 1;
      this.maxHp = this.hp = 40;
    }

  }

  /**
   * Returns 0 to n inclusive for n of 0 or more: the unsigned shift clears the sign bit, so the
   * remainder is never negative. Example: n 25 gives 0 to 25.
   */
  static int randomBelow(int n) {
    return (GameMain.rng.nextInt() >>> 1) %
       (n + 1);
  }

}
