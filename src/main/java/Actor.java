/**
 * Abstract base for moving game objects, holding public mutable state: position, size, collision
 * padding, a hit rectangle, health, rage, timers and patrol bounds. GameGraphics.collides and
 * collidesWith read the position, size, pads and flipped flag straight from these fields.
 */
public abstract class Actor {
  public static final byte STATE_5 = 5;
  public static final byte STATE_6 = 6;
  public static final byte STATE_7 = 7;
  public static final byte STATE_9 = 9;
  public static final byte STATE_10 = 10;
  public static final byte STATE_12 = 12;
  public static final byte STATE_13 = 13;
  public static final byte STATE_15 = 15;
  public static final byte STATE_17 = 17;
  public static final byte STATE_18 = 18;
  public static final byte STATE_25 = 25;
  public static final byte STATE_34 = 34;
  public static final byte STATE_35 = 35;
  public static final byte KIND_0 = 0;
  public static final byte KIND_1 = 1;
  public static final byte KIND_2 = 2;
  public static final byte KIND_3 = 3;
  public static final byte KIND_5 = 5;
  public int moveDirection;
  public byte layer;
  public int x;
  /**
   * GameGraphics.overlaps treats y as the bottom edge, so the collision box runs from y - height
   * up to y.
   */
  public int y;
  public int width;
  public int height;
  public int startX;
  public int startY;
  /**
   * collidesWith adds backPad and frontPad to the collision width on opposite sides.
   */
  public int backPad;
  public int frontPad;
  public int hitLeft;
  public int hitTop;
  public int hitRight;
  public int hitBottom;
  public int hp;
  public int rage;
  public int targetIndex;
  public int maxRage;
  public int angle;
  public int dirX;
  public int timer;
  public int cooldown;
  /**
   * This decides which side of the collision box gets frontPad.
   */
  public boolean flipped;
  public byte walkSpeed;
  public int layerTicks;
  public int spawnDelay;
  public byte priority;
  public short offsetX;
  public byte lastLayer;
  public short offsetY;
  public byte mode;
  /**
   * Layer 25 patrols by its centre between patrolMin and patrolMin + patrolRange.
   */
  public int patrolMin;
  public int patrolRange;

  /**
   * reset, setState and update have empty bodies here, so calling them on an Actor changes nothing
   * unless a subclass overrides them.
   */
  public void reset() {
  }

  public void setState(byte state) {
  }

  public void update() {
  }
}
