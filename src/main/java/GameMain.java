/*
 * Runs one game stage: it holds the TileMap camera, the player, the live sprite list and two
 * static int-array queues, and advances and draws all of them each frame. The animations queue
 * carries drops and homing rewards, and the particles queue carries effects. tick() moves the
 * stage clock forward and spawns every spawnTable row whose time matches. It then updates the
 * sprites, the player and the camera, and checks whether the stage has ended. render() paints the
 * map and updates the player, then draws animations, culls sprites and queues the HUD and
 * particles before it resolves collisions, drops and the air strike. GameCanvas state codes arrive
 * through onStateChange(), which resets a run, preloads images, builds the spawn table and map, or
 * saves best scores and unlocked levels to a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores itself in the static instance field, so the GameMain built most recently
 * is the one that static callers reach.
 */
public final class GameMain {

    // =========================
    // 核心引用（共享实例）
    // =========================
    GameCanvas canvas;
    /**
     * Its cameraX and cameraY anchor the spawn-row x values, the drop positions, the HUD, the cull
     * edges and the pickup search window, and its size is fixed at 240 by 320 in the constructor.
     */
    TileMap screen;        // 地图/背景滚动（camera）
    PlayerSprite player;      // 玩家
    /**
     * Each row is {tick, then six values passed in order to the six-argument PlayerSprite
     * constructor, the last cast to byte}. loadSpawnTable fixes the x column from cameraX at load
     * time, not when the row fires.
     */
    int[][] spawnTable;    // 当前关卡刷怪表

    // 活跃对象池
    Vector effects;
    /**
     * effects and overlays stay null until onStateChange(3) creates them. tick() passes both to
     * clearList, whose body is empty.
     */
    Vector overlays;
    /**
     * Holds PlayerSprite objects built from spawnTable rows. updateAndCull removes them, and
     * checkEndConditions waits for the list to be empty before it ends a stage.
     */
    Vector sprites = new Vector();
    /**
     * Selects the spawn table, the map, the per-stage images and the end rule. Every reader uses
     * the value it holds at the moment of the call.
     */
    int    stage         = 0;

    /**
     * Shared by randomBelow and randomRange. Because it is never reseeded here, drop positions and
     * jitter differ from run to run.
     */
    static Random rng = new Random();
    /**
     * Static stage clock. It rises only while canvas.state is 7, and onStateChange(3) sets it back
     * to 0. Spawn rows match it by equality, so each row fires once per run.
     */
    static int tick = 0;

    /**
     * Set by the constructor. A second GameMain replaces the first one here.
     */
    static GameMain instance;
    public static final byte MODE_MENU  = 0;
    public static final byte MODE_GAME  = 1;
    public static final byte MODE_PAUSE = 2;
    int spawnCounter = 0;
    /**
     * handleKey flips this on key code 35. Nothing else in this class reads it.
     */
    boolean paused=false;
    byte lastKey;
    /**
     * Counts down one step per tick in shakeScreen, and each step nudges cameraY by 2 px up or
     * down.
     */
    static byte shakeTimer=0;
    static int unusedCounter=0;
    /**
     * score, bombs and rockets are static, so they outlive any single GameMain. Reward animations
     * raise them, and onStateChange(3) puts them back to 0, 3 and 3.
     */
    static int score   = 0;
    static int bombs   = 3;
    static int rockets   = 3;
    /**
     * Countdown used by drawHud while the player has a non-zero state. It starts at 300 when the
     * object is built and is set to 0 by onStateChange(3).
     */
    int weaponTimer    = 300;
    public static final byte TYPE_NONE    = 0;
    public static final byte TYPE_ENEMY_A = 1;
    public static final byte TYPE_ENEMY_B = 2;
    public static final byte TYPE_ENEMY_C = 3;
    public static final byte TYPE_BULLET  = 4;
    public static final byte TYPE_POWER   = 5;
    public static final byte TYPE_BOMB    = 6;
    public static final byte TYPE_ITEM    = 7;
    public static final byte TYPE_BOSS    = 8;

    /**
     * Each entry is an int[8] from addAnimation: {x, y, width, height, frame counter, type, state,
     * follow-up type}. drawAnimations and checkPickups read and change these arrays in place.
     */
    public static Vector animations = new Vector();

    /**
     * These codes are matched against the animation type (slot 5), the particle type (slot 3) and
     * the sprite layer. A sprite in layer KIND_12 is removed by updateAndCull and skipped by both
     * damage tests.
     */
    public static final byte KIND_00= 0;

    public static final byte KIND_02= 2;
    public static final byte KIND_03= 3;
    public static final byte KIND_05= 5;
    public static final byte KIND_08= 8;
    public static final byte KIND_09= 9;
    public static final byte KIND_11= 11;
    public static final byte KIND_12= 12;
    public static final byte KIND_13= 13;
    public static final byte KIND_14= 14;
    public static final byte KIND_15= 15;
    public static final byte KIND_16= 16;
    public static final byte KIND_17= 17;
    public static final byte KIND_18= 18;
    public static final byte KIND_19= 19;
    public static final byte KIND_20= 20;
    public static final byte KIND_21= 21;

    /**
     * Each entry is an int[5] from addParticle: {x, y, frame counter, type, scale}. The frame
     * counter starts at 0 and drawParticles raises it once per render.
     */
    public static Vector particles = new Vector();
    boolean dirty=false;
    /**
     * frameOrder, frameRects, altRects, offsetY, offsetX, altOffsets, spriteId and jumpOffsets are
     * scratch values that drawParticles overwrites per case. Its default branch sets none of them
     * itself and reads whatever an earlier case last stored.
     */
    byte[] frameOrder=null;
    short[][] frameRects=null;
    short[][] altRects=null;
    byte[] offsetY=null;
    byte[] offsetX=null;
    byte[] altOffsets=null;
    short spriteId=-1;
    short[] jumpOffsets=null;

    static final int BOSS_HIT_CODE  = 100;
    static final int OTHER_HIT_CODE = 99;

    /**
     * Cleared to false by state 8 and state 0 in onStateChange.
     */
    boolean stopped = false;
    /**
     * Opened by openStore and closed again by saveRecord and loadRecord on their normal paths.
     */
    static RecordStore recordStore;

    /**
     * Cap used by clampedStep and as the divisor and threshold in computeDelay. At 5, a step never
     * exceeds 5 px in either direction.
     */
    byte speedLimit=5;

    static byte[][] clipTable01;
    static byte[][] clipTable02;
    static byte[][] clipTable03;
    static byte[][] clipTable04;
    static byte[][] clipTable05;
    static byte[][] clipTable06;
    static byte[][] clipTable07;
    static byte[][] clipTable08;
    static byte[][] clipTable09;
    static byte[][] clipTable10;
    static byte[][] enemy1midClips;
    static byte[][] enemy1midFrames;
    static byte[][] enemy02smallClips;
    static byte[][] enemy02smallFrames;
    static byte[][] clipTable15;
    static byte[][] clipTable16;
    static byte[][] clipTable17;
    static byte[][] clipTable18;
    static byte[][] clipTable19;
    static byte[][] clipTable20;
    static byte[][] clipTable21;
    static byte[][] clipTable22;
    static byte[][] clipTable23;
    static byte[][] clipTable24;
    static byte[][] clipTable25;
    static byte[][] clipTable26;
    static byte[][] clipTable27;
    static byte[][] clipTable28;
    static byte[][] clipTable29;
    static byte[][] clipTable30;
    static byte[][] clipTable31;
    static byte[][] clipTable32;
    static byte[][] clipTable33;
    static byte[][] clipTable34;
    /**
     * Frames left in the current air strike. Values of 0 or below make updateAirStrike return at
     * once.
     */
    short airStrikeTimer;

    short[] scores={0,0,0,0,0,0,0,0,0};

    short maxMeter;
    short powerCap;
    int pressCounter=0;

    int gameSpeed=9;

    boolean bombUsed;
    /**
     * Construction order matters. GameCanvas.instance must already exist, and TileMap and
     * PlayerSprite are given this object after the static instance field points at it.
     */
    public GameMain() {
        instance = this;

        // Read once here, so canvas stays whatever GameCanvas.instance held at construction time.
        canvas = GameCanvas.instance;
        screen = new TileMap(240, 320, this);
        player = new PlayerSprite(this);

    }

    /**
     * Delegates the idle frame entirely to the player.
     */
    public void update() {
        player.onIdle();
    }



    /**
     * Key code 35 toggles paused, and every key, 35 included, is still forwarded to the player
     * afterwards.
     */
    public void handleKey(int keyCode) {
        switch (keyCode) {
            case 35:      // '#'
                paused = !paused;
                break;
        }
        player.onKeyEvent(keyCode);
    }

    // ---------------------------------------------------------------------
    // 敌机刷怪（按 tick 与关卡切换）
    // ---------------------------------------------------------------------
    public void spawnForStage(int currentStage) {
        int r=0;
        // Every row is scanned on every call, so rows that share a time, such as the two at 1460
        // in some tables, spawn on the same tick. The scan does not rely on the rows being in time
        // order.
        while (r < spawnTable.length) {
            if (tick == spawnTable[r][0]) // 出现时间到
            {
                // For the first stage-0 row this builds PlayerSprite(cameraX+260, 1, 6, 1800, 1,
                // 25), where cameraX is the value captured when the table was loaded.
                sprites.addElement
                        (new PlayerSprite(spawnTable[r][1], spawnTable[r][2], spawnTable[r][3], spawnTable[r][4], spawnTable[r][5], (byte) spawnTable[r][6]));
            }
            ++r;
        }

        // Stages 0 to 5 share one timetable of scripted drops, and other stages get none. Each
        // drop appears 10 px above the view at cameraX plus 120 to 179, because
        // randomRange(120,180) never returns 180.
        switch (currentStage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                switch (tick) {
                    // A type-1 drop with follow-up type 2. After it is picked up and revealed it
                    // becomes a KIND_02 animation, which adds 500 to score and one bomb.
                    case 20:
                    case 400:
                    case 800:
                    case 1000:
                        addAnimation(screen.cameraX + randomRange(120,180),
                                screen.cameraY - 10, 20, 17, 0, 1, 0, 2);
                        break;

                    // Follow-up type 0 becomes KIND_00, which adds 1000 to score and one rocket
                    // when it reaches the top-right corner of the view.
                    case 40:
                    case 500:
                    case 900:
                    case 1100:
                        addAnimation(screen.cameraX + randomRange(120,180),
                                screen.cameraY - 10, 20, 17, 0, 1, 0, 0);
                        break;

                    // Scroll is set to 0 at tick 100 and back to 2 at tick 300, so the player's
                    // scrolling is held still for those 200 ticks.
                    case 100:
                        player.scrollSpeed =0;
                        break;

                    // Follow-up type 5 becomes a KIND_05 message animation, which calls
                    // player.setState(2) once it finishes.
                    case 150:
                    case 1010:
                    case 2100:
                        addAnimation(screen.cameraX + randomRange(120,180),
                                screen.cameraY - 10, 20, 17, 0, 1, 0, 5);
                        break;

                    case 300:
                        player.scrollSpeed =2;
                        break;

                    // Follow-up type 4 becomes the type-4 message animation, which calls
                    // player.setState(1) once it finishes.
                    case 810:
                    case 1910:
                    case 2400:
                    case 410:
                        addAnimation(screen.cameraX + randomRange(120,180),
                                screen.cameraY - 10, 20, 17, 0, 1, 0, 4);
                        break;

                    // This entry is created as type 8 directly, so it skips the falling and pickup
                    // stage. It heads toward the bottom-left of the view and adds half of maxHp
                    // after six frames, and its r value of 2 is never read.
                    case 510:
                    case 1030:
                    case 1700:
                        addAnimation(screen.cameraX + randomRange(120,180),
                                screen.cameraY - 10, 20, 17, 0, 8, 0, 2);
                        break;

                    // Follow-up type 7 becomes a heal that fills hp to maxHp. Drops timed after
                    // the end threshold, such as those at 2200 or 3700, fire only while the stage
                    // is still running.
                    case 1300:
                    case 1500:
                    case 1900:
                    case 2200:
                    case 2600:
                    case 3200:
                    case 3700:
                        addAnimation(screen.cameraX + randomRange(120,180),
                                screen.cameraY - 10, 20, 17, 0, 1, 0, 7);
                        break;
                }
            }
            break;
        }
    }

    /**
     * Calls tick on every sprite in index order. Nothing is removed here, because removal happens
     * only in updateAndCull during render.
     */
    public void updateSprites() {
        for (int i=0;i< sprites.size();++i)
        {((PlayerSprite) sprites.elementAt(i)).tick();}
    }

    /**
     * The list is walked from the end so that removeElementAt(i) cannot shift an unvisited sprite
     * into a slot already passed. The graphics argument is not used.
     */
    public void updateAndCull(Graphics graphics) {
        int i=sprites.size()-1;
        for (;i>=0;--i)
        {
            PlayerSprite sprite; sprite=(PlayerSprite) sprites.elementAt(i);

            // A sprite in layer KIND_12 leaves the list here before its update is called, so it is
            // not updated again.
            if(sprite.layer==KIND_12) {
                sprites.removeElementAt(i);
                continue;
            }
            // update runs before the edge test below, so the test uses the sprite's fields as they
            // stand after this call.
            sprite.update();

            boolean shouldRemove = false;
            // Only one edge is tested per sprite. startFacingLeft sprites go once their right edge
            // (x + frontPad + width) is left of the camera. The others go once x passes
            // cameraX + 240. A sprite beyond the opposite edge is kept.
            if(sprite.startFacingLeft
                    && sprite.x + sprite.frontPad + sprite.width < screen.cameraX) {
                shouldRemove = true;
            } else if(!sprite.startFacingLeft
                    && sprite.x > screen.cameraX + 240) {
                shouldRemove = true;
            }
            // For example, with cameraX at 100, a sprite that is not startFacingLeft is removed at
            // x 341 and kept at x 340.
            if(shouldRemove)
                sprites.removeElementAt(i);
        }
    }

    /**
     * Draw order: map, animations, sprites, HUD, particles, then collisions and pickups, then the
     * air strike.
     */
    public void render(Graphics graphics,boolean forced)
    {
        // The map goes straight onto graphics before any queued sprite work for this frame.
        screen.paint(graphics);

        // Any exception from player.update is caught and ignored, so the rest of the frame still
        // draws.
        try
        {
            player.update();
        } catch(Exception ex){
            ;
        }

        // resetState and onStart both have empty bodies here.
        resetState();
        onStart();

        // drawAnimations runs before checkPickups, which sits inside updateAll. A drop the player
        // touches this frame therefore starts its reveal on the next render.
        drawAnimations(graphics);
        updateAndCull(graphics);
        drawHud(screen.cameraX,screen.cameraY);
        drawParticles(graphics);
        updateAll();
        updateAirStrike();
        if(player.invulnTimer%2==0&&player.invulnTimer>0)
        {
        }
    }

    /**
     * This runs every tick; changeState(30) leaves play for the result screen once a condition
     * holds. Stages with no case here never end from this method.
     */
    public void checkEndConditions() {
        // Stage 6 loads the same table as stage 5 but has no case here.
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Ends the stage only when tick is past the last spawn row (1700, or 1740 on stage
                // 5) and no sprite is left alive.
                if(tick>(stage==5?1740:1700)&&sprites.size()==0)
                {canvas.changeState((byte)30);}

                return;

            // Stage 7 ends once tick passes 2500 with no sprites left, or unconditionally once
            // tick passes 2800. Both checks can fire on the same tick, which calls changeState(30)
            // twice.
            case 7:
                if(tick>2500&&sprites.size()==0)
                {canvas.changeState((byte)30);}

                if(tick>2800)
                {canvas.changeState((byte)30);}

                return;
        }
    }

    public void tick() {
        // tick and spawning advance only while canvas.state is 7. Sprites, player, camera and
        // end checks still run in other states.
        if(canvas.state==7)
        {
            ++tick;
            spawnForStage(stage);
        }

        // The sprites tick before the player, and the camera is clamped only after player.tick, so
        // it follows the player's new position. shakeScreen comes after the clamp, so its 2 px
        // offset is applied to the camera position clampCamera has just produced.
        updateSprites();
        clearList(effects);
        clearList(overlays);
        player.tick();
        // Passes the player's horizontal centre, x plus half the width, together with y and the
        // facing flag.
        screen.clampCamera(player,player.x+player.width/2,player.y,player.flipped);
        shakeScreen();
        checkEndConditions();
    }

    /**
     * Tests the player's screen box against every sprite. The target sprite is never removed here;
     * only takeDamage is called on it.
     */
    public void checkPlayerCollisions() {
        int i=sprites.size()-1;
        for (;i>=0;--i)
        {
            PlayerSprite sprite; sprite=(PlayerSprite) sprites.elementAt(i);

            // The target's box width is widened by frontPad and backPad, the same widening
            // used in the KIND_16 damage test.
            if((sprite.hp>0)&&(sprite.invulnTimer<=0)&&(sprite.layer!=7)&&(sprite.layer!=KIND_12)&&
                    GameGraphics.overlaps(player.screenX,player.screenY,player.spriteWidth,player.spriteHeight,
                            sprite.screenX,sprite.screenY,sprite.width+sprite.frontPad+sprite.backPad,sprite.height))
            {
                // Only a player in layer 10 deals damage. The hit effect is then queued only while
                // player.layerTicks is even, and only for player.state 0 or 1.
                if(player.layer==10)

                {sprite.takeDamage(player.damage,player.state);

                    if(player.layerTicks%2==0)
                        switch (player.state) {
                            case 0:
                                // The effect is placed 2 px right of the player's horizontal
                                // centre and half a sprite height above screenY plus 1. Its last
                                // argument is the target's y plus 1.
                                GameGraphics.queueSprite(26,player.screenX+player.spriteWidth/2+2,
                                        (player.screenY-player.spriteHeight/2)+1,3,(byte)0,sprite.y+1);
                                break;

                            case 1:
                                GameGraphics.queueSprite(27,player.screenX+player.spriteWidth/2+2,
                                        (player.screenY-player.spriteHeight/2)+1,3,(byte)0,sprite.y+1);
                                break;
                        }}}}
    }

    /**
     * Returns false for every command.
     */
    public boolean handleCommand(int command) {
        return false;
    }

    // ---------------------------------------------------------------------
    // 主更新
    // ---------------------------------------------------------------------
    public void updateAll() {
        // Collisions are resolved before drop pickups. tickBackground and tickHud follow but have
        // empty bodies.
        checkPlayerCollisions();
        checkPickups();
        tickBackground();
        tickHud();
    }

    public void tickHud() {}

    public void tickBackground() {}

    /**
     * The offset alternates as the timer drops. From 4 the steps go 3 (down 2), 2 (up 2), 1 (down
     * 2), 0 (up 2), for a net change of zero. From 3 the net change is up 2.
     */
    public void shakeScreen() {
        if(shakeTimer>0)
        {
            --shakeTimer;
            screen.cameraY=shakeTimer%2==0?
                    (short)(screen.cameraY+2):(short)(screen.cameraY-2);
        }
    }

    /**
     * Walks the drops from the end. Only entries within 50 px outside the 240 by 320 view are
     * tested, and only while the player is in layer 10.
     */
    public void checkPickups() {
        int i=animations.size()-1;
        for (;i>=0;--i)
        {
            int[] v; v=(int[]) animations.elementAt(i);

            // The drop box uses the stored width and height in slots 2 and 3, which are 20 by 17
            // for the scripted drops in spawnForStage.
            if(v[0]>=(screen.cameraX-50)&&v[0]<=(screen.cameraX+240+50)&&v[1]>=(screen.cameraY-50)&&v[1]<=(screen.cameraY+320+50)&&
                    player.layer==10&&
                    GameGraphics.overlaps(player.screenX,player.screenY,player.spriteWidth,player.spriteHeight,v[0],v[1],v[2],v[3]))

                switch (v[5]) {
                    case 1:

                        if(v[6]==0)v[6]=1;
                }
        }
    }

    private void drawHud(int cameraX, int cameraY) {
        // Each row is {source x, source y, width, height} inside image 28. The first two rows are
        // the fixed frame, and the last three are scaled bars.
        int[][] bars={{0,0,114,33},{114,0,92,26},{0,36,43,2},{48,33,48,5},{114,26,92,13}};

        GameGraphics.queueSpriteRect(28,cameraX,cameraY,bars[0],0x14,(byte)0,226+107);
        GameGraphics.queueSpriteRect(28,cameraX+bars[0][2],cameraY,bars[1],0x14,(byte)0,226+107);
        // Bar widths are multiplied before they are divided, so with hp 50 of maxHp 100 the last
        // bar is 92*50/100 = 46 px wide, while hp 1 of 100 gives 0 px.
        GameGraphics.queueSpriteRegion(28,cameraX+35,cameraY+16,bars[2][0],bars[2][1],bars[2][2]*player.angle/player.dirX,bars[2][3],0x14,(byte)0,226+107);
        GameGraphics.queueSpriteRegion(28,cameraX+81,cameraY+9,bars[3][0],bars[3][1],bars[3][2]*player.rage/player.maxRage,bars[3][3],0x14,(byte)0,226+107);
        GameGraphics.queueSpriteRegion(28,cameraX+34,cameraY+19,bars[4][0],bars[4][1],bars[4][2]*player.hp/player.maxHp,bars[4][3],0x14,(byte)0,226+107);
        // The score is always six digits with leading zeros, while rockets are drawn with only as
        // many digits as they need.
        drawDigits((byte)40,score,cameraX+160,cameraY+2,5,9,0x14,226+107);
        drawNumberSprites((byte)41,rockets,cameraX+199-4,cameraY+16,4,7,0x14,226+107);

        // weaponTimer is a countdown. While player.state is non-zero it drops by one per HUD
        // draw, which means per render rather than per tick, and is shown divided by 10 (300 shows
        // as 30). At 0 the player is put back to state 0.
        if(player.state!=0&&weaponTimer>0){
            drawMessage(cameraX+2,cameraY+320-2,player.state);
            drawNumberSprites((byte)42,weaponTimer/10,cameraX+75,cameraY+320-2,7,11,0x24,226+107);
            --weaponTimer;

            if(weaponTimer<=0)
                player.setState(0);
        }}



    /**
     * index selects one of five strings. Indexes 0, 3 and 4 give empty text, and any index of 5 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    public void drawMessage(int x,int y,int index) {
        GameGraphics.queueText((byte)4,new String[]{"","\u91cd\u673a\u67aa","\u53cc\u67aa","",""}[index],x,y,0x24,16711680,2000);
    }

    public void onStart() {}

    public void clearList(Vector v) {}

    /**
     * Builds the table for the stage. Stages 3 and 4 share a table, and so do stages 5 and 6.
     * Every x value is computed from screen.cameraX at this call, so the camera should already be
     * in place.
     */
    public void loadSpawnTable(int currentStage) {
        switch(currentStage){
            case 0:

                // The last stage-0 row is at 1700, matching the tick > 1700 test in
                // checkEndConditions. The column-4 values 1800 and 5555 on some rows are passed
                // through unchanged, like the others.
                spawnTable = new int[][]{
                        {20,240+screen.cameraX+20,1,6,1800,1,25},
                        {30,screen.cameraX+240+10,0,6,180,-1,25},
                        {40,screen.cameraX+240+10,2,8,180,-1,25},
                        {60,screen.cameraX-20,2,8,10,1,25},
                        {70,screen.cameraX+240+10,1,6,180,-1,25},
                        {80,screen.cameraX+240+10,1,6,180,-1,25},
                        {90,screen.cameraX+240+10,1,6,180,-1,25},

                        {110,screen.cameraX+240+10,1,6,180,-1,25},
                        {120,screen.cameraX+240+10,1,6,180,-1,25},

                        {170,screen.cameraX+240+10,0,6,180,-1,25},
                        {180,screen.cameraX+240+10,0,6,180,-1,25},

                        {190,screen.cameraX+240+10,0,6,180,-1,25},
                        {195,screen.cameraX+240+10,2,8,180,-1,25},

                        {220,screen.cameraX+240+10,1,6,180,-1,25},
                        {230,screen.cameraX-20,2,8,10,1,25},

                        {270,screen.cameraX+240+10,1,6,180,-1,25},
                        {290,screen.cameraX+240+10,1,6,180,-1,25},
                        {300,screen.cameraX+240+10,1,6,180,-1,25},

                        {310,screen.cameraX-20,2,8,10,1,25},
                        {340,screen.cameraX-20,2,8,180,1,25},

                        {360,screen.cameraX+240+10,1,6,180,-1,25},
                        {370,screen.cameraX+240+10,1,6,180,-1,25},
                        {380,screen.cameraX+240+10,1,6,180,-1,25},

                        {420,screen.cameraX+240+10,2,8,180,-1,25},

                        {440,screen.cameraX+240+10,0,6,180,-1,25},
                        {450,screen.cameraX+240+10,0,6,180,-1,25},
                        {460,screen.cameraX+240+10,0,6,180,-1,25},

                        {500,screen.cameraX+240+10,1,6,180,-1,25},
                        {510,screen.cameraX+240+10,2,8,180,-1,25},

                        {600,screen.cameraX+240+10,2,8,180,-1,25},

                        {620,screen.cameraX-20,0,6,10,1,25},
                        {630,screen.cameraX-20,0,6,10,1,25},
                        {640,screen.cameraX-20,0,6,10,1,25},

                        {710,screen.cameraX+240+10,1,6,180,-1,25},
                        {720,screen.cameraX+240+10,1,6,180,-1,25},
                        {730,screen.cameraX+240+10,1,6,180,-1,25},
                        {750,screen.cameraX-20,0,6,10,1,25},
                        {760,screen.cameraX+240+10,1,6,180,-1,25},
                        {770,screen.cameraX+240+10,1,6,180,-1,25},
                        {780,screen.cameraX+240+10,1,6,180,-1,25},
                        {790,screen.cameraX-20,0,6,10,1,25},
                        {820,screen.cameraX+240+10,1,6,180,-1,25},

                        {870,screen.cameraX+240+10,1,6,180,-1,25},
                        {880,screen.cameraX+240+10,1,6,180,-1,25},
                        {890,screen.cameraX+240+10,1,6,180,-1,25},
                        {900,screen.cameraX-20,0,6,10,1,25},
                        {910,screen.cameraX-20,0,6,10,1,25},

                        {960,screen.cameraX-20,2,8,10,1,25},
                        {970,screen.cameraX+240+10,1,6,180,-1,25},
                        {980,screen.cameraX+240+10,1,6,180,-1,25},
                        {990,screen.cameraX+240+10,1,6,180,-1,25},
                        {1040,screen.cameraX+240+10,1,6,180,-1,25},
                        {1100,screen.cameraX+240+10,1,6,180,-1,25},

                        {1150,screen.cameraX-20,2,8,10,1,25},
                        {1155,screen.cameraX-20,2,8,10,1,25},
                        {1160,screen.cameraX-20,2,8,10,1,25},

                        {1280,screen.cameraX+240+10,1,6,180,-1,25},
                        {1290,screen.cameraX+240+10,1,6,180,-1,25},

                        {1300,screen.cameraX+ 10 ,1,6,5555,1,25},
                        {1320,screen.cameraX+240+10,1,6,5555,-1,25},

                        {1400,screen.cameraX+240+10,1,6,180,-1,25},
                        {1420,screen.cameraX+240+10,1,6,180,-1,25},
                        {1440,screen.cameraX+240+10,1,6,180,-1,25},

                        {1500,screen.cameraX+240+10,1,6,180,-1,25},
                        {1520,screen.cameraX+240+10,2,8,180,-1,25},
                        {1530,screen.cameraX+ 10 ,1,6,180,1,25},

                        {1540,screen.cameraX+240+10,1,6,180,-1,25},
                        {1550,screen.cameraX+240+10,1,6,180,-1,25},

                        {1580,screen.cameraX+240+10,1,6,180,-1,25},
                        {1585,screen.cameraX+240+10,1,6,180,-1,25},
                        {1590,screen.cameraX+240+10,1,6,180,-1,25},

                        {1610,screen.cameraX-20,2,8,180,1,25},

                        {1620,screen.cameraX-20,2,8,180,1,25},
                        {1635,screen.cameraX-20,2,8,180,1,25},

                        {1650,screen.cameraX+240+10,1,6,180,-1,25},
                        {1680,screen.cameraX+240+10,1,6,180,-1,25},
                        {1700,screen.cameraX+240+10,1,6,180,-1,25}

                }; break;

            case 1:
                // Stage 1 adds rows with column-5 values 3 and 4. Its last row is at 1650, but the
                // stage still cannot end before tick 1701.
                spawnTable = new int[][]{

                        {20,screen.cameraX+240+10,1,6,180,-1,25},
                        {30,screen.cameraX+240+10,0,6,180,-1,25},
                        {40,screen.cameraX+240+10,0,6,180,-1,25},
                        {50,240+screen.cameraX+20,0,6,10,3,25},
                        {60,screen.cameraX-20,2,8,10,1,25},
                        {70,screen.cameraX+240+10,1,6,180,-1,25},
                        {80,screen.cameraX+240+10,1,6,180,-1,25},
                        {90,screen.cameraX+240+10,1,6,180,-1,25},

                        {110,screen.cameraX+240+10,1,6,180,-1,25},
                        {120,screen.cameraX+240+10,1,6,180,-1,25},

                        {150,screen.cameraX-20,0,6,180,1,25},
                        {160,screen.cameraX-20,0,6,180,1,25},

                        {180,screen.cameraX+240+10,0,6,180,-1,25},
                        {190,screen.cameraX+240+10,0,6,180,-1,25},
                        {195,screen.cameraX+240+10,2,8,180,-1,25},

                        {220,screen.cameraX+240+10,1,6,180,-1,25},
                        {230,screen.cameraX-20,2,8,10,1,25},

                        {270,240+screen.cameraX+20,0,6,180,3,25},
                        {290,screen.cameraX-10,0,6,180,4,25},
                        {300,screen.cameraX+240+10,1,6,180,-1,25},
                        {310,screen.cameraX-20,2,8,10,1,25},
                        {330,screen.cameraX-10,0,6,10,4,25},
                        {340,screen.cameraX-20,2,8,180,1,25},

                        {360,screen.cameraX+240+10,1,6,180,-1,25},
                        {370,screen.cameraX+240+10,1,6,180,-1,25},
                        {380,screen.cameraX+240+10,1,6,180,-1,25},

                        {420,screen.cameraX+240+10,2,8,180,-1,25},

                        {440,screen.cameraX+240+10,0,6,180,-1,25},
                        {450,screen.cameraX+240+10,0,6,180,-1,25},
                        {460,screen.cameraX+240+10,0,6,180,-1,25},

                        {500,screen.cameraX+240+20,0,6,180,3,25},
                        {510,screen.cameraX+240+10,2,8,180,-1,25},

                        {525,screen.cameraX-20,2,8,10,1,25},
                        {540,screen.cameraX-20,0,6,10,4,25},

                        {600,screen.cameraX-20,2,8,180,1,25},

                        {620,screen.cameraX+240+10,0,6,10,-1,25},
                        {630,screen.cameraX+240+10,0,6,10,-1,25},
                        {640,screen.cameraX+240+10,0,6,10,-1,25},
                        {665,screen.cameraX-20,0,6,10,4,25},
                        {680,screen.cameraX+240+20,0,6,10,3,25},

                        {710,screen.cameraX+240+10,1,6,180,-1,25},
                        {720,screen.cameraX+240+10,1,6,180,-1,25},
                        {730,screen.cameraX+240+10,1,6,180,-1,25},
                        {750,screen.cameraX-20,0,6,10,1,25},
                        {760,screen.cameraX+240+10,1,6,180,-1,25},
                        {770,screen.cameraX+240+10,1,6,180,-1,25},
                        {780,screen.cameraX+240+10,1,6,180,-1,25},
                        {790,screen.cameraX-20,0,6,10,1,25},
                        {820,screen.cameraX+240+10,2,8,180,-1,25},
                        {835,screen.cameraX-20,2,8,180,-1,25},

                        {870,screen.cameraX+240+10,1,6,180,-1,25},
                        {880,screen.cameraX+240+10,1,6,180,-1,25},
                        {890,screen.cameraX+240+10,1,6,180,-1,25},
                        {900,screen.cameraX-20,0,6,10,1,25},
                        {910,screen.cameraX-20,0,6,10,1,25},
                        {930,screen.cameraX-20,0,6,10,4,25},
                        {950,screen.cameraX-20,2,8,10,1,25},
                        {960,screen.cameraX-20,2,8,10,1,25},
                        {970,screen.cameraX+240+10,1,6,180,-1,25},
                        {980,screen.cameraX+240+10,1,6,180,-1,25},
                        {990,screen.cameraX+240+10,1,6,180,-1,25},
                        {1040,screen.cameraX+240+10,1,6,180,-1,25},
                        {1100,screen.cameraX+240+10,1,6,180,-1,25},

                        {1130,screen.cameraX-20,0,6,10,4,25},
                        {1150,screen.cameraX-20,2,8,10,1,25},
                        {1155,screen.cameraX-20,2,8,10,1,25},
                        {1160,screen.cameraX-20,2,8,10,1,25},

                        {1230,screen.cameraX+240+10,0,6,180,-1,25},
                        {1240,screen.cameraX+240+10,0,6,180,-1,25},

                        {1255,screen.cameraX+240+10,2,8,180,-1,25},
                        {1265,screen.cameraX-20,2,8,180,1,25},

                        {1280,screen.cameraX+240+10,1,6,180,-1,25},
                        {1290,screen.cameraX+240+10,1,6,180,-1,25},

                        {1300,screen.cameraX+240+10,2,6,5555,1,25},

                        {1320,screen.cameraX+240+10,1,6,180,-1,25},
                        {1330,screen.cameraX-20,2,8,180,1,25},
                        {1345,screen.cameraX-20,2,8,180,1,25},
                        {1360,screen.cameraX+240+10,2,8,180,-1,25},

                        {1400,screen.cameraX+240+10,1,6,180,-1,25},
                        {1420,screen.cameraX+240+10,1,6,180,-1,25},
                        {1440,screen.cameraX+240+10,1,6,180,-1,25},

                        {1460,screen.cameraX+240+10,0,6,180,3,25},
                        {1460,screen.cameraX-20,0,6,180,4,25},

                        {1500,screen.cameraX+240+10,1,6,180,-1,25},
                        {1510,screen.cameraX+240+10,1,6,180,-1,25},
                        {1520,screen.cameraX-20,2,8,180,1,25},
                        //左边穿过去
                        {1550,screen.cameraX-20,1,6,180,1,25},
                        {1560,screen.cameraX-20,1,6,180,1,25},
                        {1550,screen.cameraX-20,1,6,180,1,25},

                        {1580,screen.cameraX+240+10,1,6,180,-1,25},
                        {1585,screen.cameraX+240+10,1,6,180,-1,25},
                        {1590,screen.cameraX+240+10,1,6,180,-1,25},

                        {1610,screen.cameraX-20,2,8,180,1,25},
                        {1620,screen.cameraX-20,2,8,180,1,25},
                        {1635,screen.cameraX-20,2,8,180,1,25},

                        {1650,screen.cameraX+240+10,0,6,180,3,25},

                }; break;

            case 2:
                // Stage 2 mirrors stage 1 in layout, with rows at 1400 and 1440 that start farther
                // right (cameraX+280 and cameraX+290).
                spawnTable = new int[][]{
                        {20,screen.cameraX+240+10,1,6,180,-1,25},
                        {30,screen.cameraX+240+10,0,6,180,-1,25},
                        {40,screen.cameraX+240+10,0,6,180,-1,25},
                        {50,screen.cameraX-20,0,6,10,4,25},
                        {60,screen.cameraX-20,2,8,10,1,25},
                        {70,screen.cameraX+240+10,1,6,180,-1,25},
                        {80,screen.cameraX+240+10,1,6,180,-1,25},
                        {90,screen.cameraX+240+10,1,6,180,-1,25},

                        {110,screen.cameraX+240+10,1,6,180,-1,25},
                        {120,screen.cameraX+240+10,1,6,180,-1,25},

                        {150,screen.cameraX-20,0,6,180,1,25},
                        {160,screen.cameraX-20,0,6,180,1,25},

                        {180,screen.cameraX+240+10,0,6,180,-1,25},
                        {190,screen.cameraX+240+10,0,6,180,-1,25},
                        {195,screen.cameraX+240+10,2,8,180,-1,25},

                        {220,screen.cameraX+240+10,1,6,180,-1,25},
                        {230,screen.cameraX-20,2,8,10,1,25},

                        {270,screen.cameraX+240+10,0,6,180,3,25},
                        {290,screen.cameraX+240+10,1,6,180,-1,25},
                        {300,screen.cameraX+240+10,1,6,180,-1,25},
                        {310,screen.cameraX-20,2,8,10,1,25},
                        {330,screen.cameraX-20,0,6,10,4,25},
                        {340,screen.cameraX-20,2,8,180,1,25},

                        {360,screen.cameraX+240+10,1,6,180,-1,25},
                        {370,screen.cameraX+240+10,1,6,180,-1,25},
                        {380,screen.cameraX+240+10,1,6,180,-1,25},

                        {420,screen.cameraX+240+10,2,8,180,-1,25},

                        {440,screen.cameraX+240+10,0,6,180,-1,25},
                        {450,screen.cameraX+240+10,0,6,180,-1,25},
                        {460,screen.cameraX+240+10,0,6,180,-1,25},

                        {500,screen.cameraX+240+10,0,6,180,3,25},
                        {510,screen.cameraX+240+10,2,8,180,-1,25},

                        {525,screen.cameraX-20,2,8,10,1,25},
                        {540,screen.cameraX-20,0,6,10,4,25},

                        {600,screen.cameraX-20,2,8,180,1,25},

                        {620,screen.cameraX+240+10,0,6,10,-1,25},
                        {630,screen.cameraX+240+10,0,6,10,-1,25},
                        {640,screen.cameraX+240+10,0,6,10,-1,25},
                        {665,screen.cameraX-20,0,6,10,4,25},
                        {680,screen.cameraX+240+10,0,6,10,3,25},

                        {710,screen.cameraX+240+10,1,6,180,-1,25},
                        {720,screen.cameraX+240+10,1,6,180,-1,25},
                        {730,screen.cameraX+240+10,1,6,180,-1,25},
                        {750,screen.cameraX-20,0,6,10,1,25},
                        {760,screen.cameraX+240+10,1,6,180,-1,25},
                        {770,screen.cameraX+240+10,1,6,180,-1,25},
                        {780,screen.cameraX+240+10,1,6,180,-1,25},
                        {790,screen.cameraX-20,0,6,10,1,25},
                        {820,screen.cameraX+240+10,2,8,180,-1,25},
                        {835,screen.cameraX-20,2,8,180,-1,25},

                        {870,screen.cameraX+240+10,1,6,180,-1,25},
                        {880,screen.cameraX+240+10,1,6,180,-1,25},
                        {890,screen.cameraX+240+10,1,6,180,-1,25},
                        {900,screen.cameraX-20,0,6,10,1,25},
                        {910,screen.cameraX-20,0,6,10,1,25},
                        {930,screen.cameraX-20,0,6,10,4,25},
                        {950,screen.cameraX-20,2,8,10,1,25},
                        {960,screen.cameraX-20,2,8,10,1,25},
                        {970,screen.cameraX+240+10,1,6,180,-1,25},
                        {980,screen.cameraX+240+10,1,6,180,-1,25},
                        {990,screen.cameraX+240+10,1,6,180,-1,25},
                        {1040,screen.cameraX+240+10,1,6,180,-1,25},
                        {1100,screen.cameraX+240+10,1,6,180,-1,25},

                        {1130,screen.cameraX-20,0,6,10,4,25},
                        {1150,screen.cameraX-20,2,8,10,1,25},
                        {1155,screen.cameraX-20,2,8,10,1,25},
                        {1160,screen.cameraX-20,2,8,10,1,25},

                        {1230,screen.cameraX+240+10,0,6,180,-1,25},
                        {1240,screen.cameraX+240+10,0,6,180,-1,25},

                        {1255,screen.cameraX+240+10,2,8,180,-1,25},
                        {1265,screen.cameraX-20,2,8,180,1,25},

                        {1280,screen.cameraX+240+10,1,6,180,-1,25},
                        {1290,screen.cameraX+240+10,1,6,180,-1,25},

                        {1300,screen.cameraX+240+10,1,6,180,-1,25},
                        {1320,screen.cameraX+240+10,1,6,180,-1,25},
                        {1330,screen.cameraX-20,2,8,180,1,25},
                        {1345,screen.cameraX-20,2,8,180,1,25},
                        {1360,screen.cameraX+240+10,2,8,180,-1,25},

                        {1400,screen.cameraX+240+40,1,6,7777,1,25},
                        {1420,screen.cameraX+240+10,1,6,180,-1,25},
                        {1440,screen.cameraX+240+50,1,6,6666,1,25},

                        {1460,screen.cameraX+240+10,0,6,180,3,25},
                        {1460,screen.cameraX-20,0,6,180,4,25},

                        {1500,screen.cameraX+240+10,1,6,180,-1,25},
                        {1510,screen.cameraX+240+10,1,6,180,-1,25},
                        {1520,screen.cameraX-20,2,8,180,1,25},

                        {1550,screen.cameraX-20,1,6,180,1,25},
                        {1560,screen.cameraX-20,1,6,180,1,25},
                        {1550,screen.cameraX-20,1,6,180,1,25},

                        {1580,screen.cameraX+240+10,1,6,180,-1,25},
                        {1585,screen.cameraX+240+10,1,6,180,-1,25},
                        {1590,screen.cameraX+240+10,1,6,180,-1,25},

                        {1610,screen.cameraX-20,2,8,180,1,25},
                        {1620,screen.cameraX-20,2,8,180,1,25},
                        {1635,screen.cameraX-20,2,8,180,1,25},

                        {1650,screen.cameraX+240+10,0,6,180,3,25},

                }; break;

            case 3:
            case 4:
                // Stages 3 and 4 end their spawns at 1690, still inside the 1700 end threshold.
                spawnTable = new int[][]{

                        {20,screen.cameraX+240+10,1,6,180,-1,25},

                        {40,screen.cameraX+240+10,0,6,180,3,25},
                        {40,screen.cameraX-20,0,6,10,4,25},
                        {60,screen.cameraX-20,2,8,10,1,25},
                        {70,screen.cameraX+240+10,1,6,180,-1,25},
                        {80,screen.cameraX+240+10,1,6,180,-1,25},
                        {90,screen.cameraX+240+10,1,6,180,-1,25},

                        {110,screen.cameraX+240+10,2,8,180,-1,25},
                        {120,screen.cameraX+240+10,1,6,180,-1,25},


                        {150,screen.cameraX-20,0,6,180,4,25},
                        {160,screen.cameraX-20,0,6,180,4,25},


                        {190,screen.cameraX+240+10,0,6,180,-1,25},

                        {195,screen.cameraX+240+10,2,8,180,-1,25},
                        {220,screen.cameraX+240+10,1,6,180,-1,25},
                        {230,screen.cameraX-20,2,8,10,1,25},

                        {270,screen.cameraX+240+10,0,6,180,3,25},
                        {290,screen.cameraX+240+10,1,6,180,-1,25},
                        {300,screen.cameraX+240+10,1,6,180,-1,25},
                        {310,screen.cameraX-20,2,8,10,1,25},
                        {330,screen.cameraX-20,0,6,10,4,25},
                        {340,screen.cameraX-20,2,8,180,1,25},

                        {360,screen.cameraX+240+10,1,6,180,-1,25},
                        {370,screen.cameraX+240+10,1,6,180,-1,25},
                        {380,screen.cameraX+240+10,1,6,180,-1,25},

                        {420,screen.cameraX+240+10,2,8,180,-1,25},

                        {440,screen.cameraX+240+10,0,6,180,-1,25},
                        {450,screen.cameraX+240+10,0,6,180,-1,25},
                        {460,screen.cameraX+240+10,0,6,180,-1,25},

                        {500,screen.cameraX+240+10,0,6,180,3,25},
                        {510,screen.cameraX+240+10,2,8,180,-1,25},

                        {525,screen.cameraX-20,2,8,10,1,25},
                        {540,screen.cameraX-20,0,6,10,4,25},

                        {600,screen.cameraX-20,2,8,180,1,25},

                        {620,screen.cameraX+240+10,0,6,10,3,25},
                        {630,screen.cameraX+240+10,0,6,10,3,25},
                        {640,screen.cameraX+240+10,0,6,10,3,25},
                        {665,screen.cameraX-20,0,6,10,4,25},

                        {710,screen.cameraX+240+10,1,6,180,-1,25},
                        {720,screen.cameraX+240+10,1,6,180,-1,25},
                        {730,screen.cameraX+240+10,1,6,180,-1,25},
                        {750,screen.cameraX-20,0,6,10,1,25},
                        {760,screen.cameraX+240+10,1,6,180,-1,25},
                        {770,screen.cameraX+240+10,1,6,180,-1,25},
                        {780,screen.cameraX+240+10,1,6,180,-1,25},
                        {790,screen.cameraX-20,0,6,10,1,25},
                        {820,screen.cameraX+240+10,2,8,180,-1,25},
                        {835,screen.cameraX-20,2,8,180,-1,25},

                        {870,screen.cameraX+240+10,1,6,180,-1,25},
                        {880,screen.cameraX+240+10,1,6,180,-1,25},
                        {890,screen.cameraX+240+10,1,6,180,-1,25},
                        {900,screen.cameraX-20,0,6,10,1,25},
                        {910,screen.cameraX-20,0,6,10,1,25},
                        {930,screen.cameraX-20,0,6,10,4,25},
                        {950,screen.cameraX-20,2,8,10,1,25},
                        {960,screen.cameraX-20,2,8,10,1,25},
                        {970,screen.cameraX+240+10,1,6,180,-1,25},
                        {980,screen.cameraX+240+10,1,6,180,-1,25},
                        {990,screen.cameraX+240+10,1,6,180,-1,25},
                        {1040,screen.cameraX+240+10,1,6,180,-1,25},
                        {1100,screen.cameraX+240+10,1,6,180,-1,25},

                        {1130,screen.cameraX-20,0,6,10,4,25},
                        {1150,screen.cameraX-20,2,8,10,1,25},
                        {1155,screen.cameraX-20,2,8,10,1,25},
                        {1160,screen.cameraX-20,2,8,10,1,25},

                        {1230,screen.cameraX+240+10,0,6,180,-1,25},
                        {1240,screen.cameraX+240+10,0,6,180,-1,25},

                        {1255,screen.cameraX+240+10,2,8,180,-1,25},
                        {1265,screen.cameraX-20,2,8,180,1,25},

                        {1280,screen.cameraX+240+10,1,6,180,-1,25},
                        {1290,screen.cameraX+240+10,1,6,180,-1,25},

                        {1320,screen.cameraX+240+10,1,6,180,-1,25},
                        {1330,screen.cameraX-20,2,8,180,1,25},
                        {1345,screen.cameraX-20,2,8,180,1,25},
                        {1360,screen.cameraX+240+10,2,8,180,-1,25},

                        {1400,screen.cameraX+240+10,1,6,180,-1,25},
                        {1420,screen.cameraX+240+10,1,6,180,-1,25},
                        {1440,screen.cameraX+240+10,1,6,180,-1,25},

                        {1460,screen.cameraX+240+10,0,6,180,-1,25},
                        {1460,screen.cameraX-20,0,6,180,-1,25},

                        {1500,screen.cameraX+240+10,1,6,180,-1,25},
                        {1510,screen.cameraX+240+10,1,6,180,-1,25},

                        {1550,screen.cameraX-20,1,6,180,1,25},
                        {1560,screen.cameraX-20,1,6,180,1,25},
                        {1570,screen.cameraX-20,1,6,180,1,25},

                        {1580,screen.cameraX+240+10,1,6,180,-1,25},
                        {1590,screen.cameraX+240+10,1,6,180,-1,25},

                        {1610,screen.cameraX-20,2,8,180,1,25},
                        {1620,screen.cameraX-20,2,8,180,1,25},
                        {1635,screen.cameraX-20,2,8,180,1,25},

                        {1650,screen.cameraX+240+10,0,6,180,3,25},

                        {1690,screen.cameraX+240+10,2,8,180,-1,25},

                }; break;
            case 5:
            case 6:

                // This table runs to tick 1740, which is why checkEndConditions waits past 1740 on
                // stage 5.
                spawnTable = new int[][]{

                        {20,screen.cameraX+240+10,1,6,180,-1,25},

                        {40,screen.cameraX-20,0,6,180,4,25},
                        {40,screen.cameraX+240+10,0,6,180,3,25},
                        {50,screen.cameraX-20,0,6,10,4,25},
                        {60,screen.cameraX-20,2,8,10,1,25},
                        {70,screen.cameraX+240+10,2,8,180,-1,25},
                        {80,screen.cameraX+240+10,1,6,180,-1,25},
                        {90,screen.cameraX+240+10,1,6,180,-1,25},

                        {120,screen.cameraX+240+10,1,6,180,-1,25},


                        {160,screen.cameraX-20,0,6,180,4,25},


                        {190,screen.cameraX+240+10,0,6,180,3,25},

                        {195,screen.cameraX+240+10,2,8,180,-1,25},

                        {220,screen.cameraX+240+10,1,6,180,-1,25},
                        {230,screen.cameraX-20,2,8,10,1,25},

                        {270,screen.cameraX+240+10,0,6,180,3,25},
                        {290,screen.cameraX+240+10,1,6,180,-1,25},
                        {300,screen.cameraX+240+10,1,6,180,-1,25},
                        {310,screen.cameraX-20,2,8,10,1,25},

                        {330,screen.cameraX-20,0,6,10,4,25},
                        {340,screen.cameraX-20,2,8,180,1,25},

                        {360,screen.cameraX+240+10,1,6,180,-1,25},
                        {370,screen.cameraX+240+10,1,6,180,-1,25},
                        {380,screen.cameraX+240+10,1,6,180,-1,25},

                        {420,screen.cameraX+240+10,2,8,180,-1,25},

                        {440,screen.cameraX+240+10,0,6,180,-1,25},
                        {450,screen.cameraX+240+10,0,6,180,-1,25},
                        {460,screen.cameraX+240+10,0,6,180,-1,25},

                        {500,screen.cameraX+240+10,0,6,180,3,25},
                        {510,screen.cameraX+240+10,2,8,180,-1,25},

                        {525,screen.cameraX-20,2,8,10,1,25},
                        {540,screen.cameraX-20,0,6,10,4,25},

                        {600,screen.cameraX-20,2,8,180,1,25},

                        {620,screen.cameraX+240+10,0,6,10,3,25},
                        {630,screen.cameraX+240+10,0,6,10,3,25},
                        {640,screen.cameraX+240+10,0,6,10,3,25},
                        {665,screen.cameraX-20,0,6,10,4,25},

                        {710,screen.cameraX+240+10,1,6,180,-1,25},
                        {710,screen.cameraX-20,1,6,180,1,25},
                        {730,screen.cameraX+240+10,1,6,180,-1,25},
                        {750,screen.cameraX-20,2,8,10,1,25},
                        {760,screen.cameraX+240+10,1,6,180,-1,25},
                        {770,screen.cameraX+240+10,1,6,180,-1,25},
                        {780,screen.cameraX+240+10,1,6,180,-1,25},
                        {790,screen.cameraX-20,0,6,10,1,25},
                        {820,screen.cameraX+240+10,2,8,180,-1,25},
                        {835,screen.cameraX-20,2,8,180,-1,25},

                        {870,screen.cameraX+240+10,1,6,180,-1,25},
                        {880,screen.cameraX+240+10,1,6,180,-1,25},
                        {890,screen.cameraX+240+10,1,6,180,-1,25},
                        {900,screen.cameraX-20,0,6,10,4,25},
                        {910,screen.cameraX-20,0,6,10,4,25},
                        {930,screen.cameraX+240+10,0,6,10,3,25},

                        {950,screen.cameraX-20,2,8,10,1,25},
                        {960,screen.cameraX+240+10,2,8,10,-1,25},
                        {970,screen.cameraX+240+10,1,6,180,-1,25},
                        {980,screen.cameraX+240+10,1,6,180,-1,25},
                        {980,screen.cameraX-20,2,8,180,1,25},
                        {1040,screen.cameraX+240+10,1,6,180,-1,25},
                        {1100,screen.cameraX+240+10,1,6,180,-1,25},

                        {1130,screen.cameraX-20,0,6,10,4,25},
                        {1150,screen.cameraX-20,2,8,10,1,25},
                        {1160,screen.cameraX+240+10,2,8,10,-1,25},

                        {1230,screen.cameraX+240+10,0,6,180,-1,25},
                        {1240,screen.cameraX+240+10,0,6,180,-1,25},

                        {1255,screen.cameraX+240+10,2,8,180,-1,25},
                        {1265,screen.cameraX-20,2,8,180,1,25},

                        {1280,screen.cameraX+240+10,1,6,180,-1,25},
                        {1290,screen.cameraX+240+10,1,6,180,-1,25},

                        {1300,screen.cameraX+240+10,1,6,180,-1,25},
                        {1320,screen.cameraX+240+10,1,6,180,-1,25},
                        {1330,screen.cameraX-20,2,8,180,1,25},
                        {1345,screen.cameraX-20,2,8,180,1,25},
                        {1360,screen.cameraX+240+10,2,8,180,-1,25},

                        {1400,screen.cameraX+240+10,1,6,180,-1,25},
                        {1420,screen.cameraX+240+10,1,6,180,-1,25},
                        {1440,screen.cameraX+240+10,1,6,180,-1,25},

                        {1460,screen.cameraX-20,0,6,180,3,25},

                        {1500,screen.cameraX+240+10,1,6,180,-1,25},
                        {1510,screen.cameraX+240+10,1,6,180,-1,25},

                        {1550,screen.cameraX-20,1,6,180,1,25},
                        {1560,screen.cameraX-20,1,6,180,1,25},
                        {1570,screen.cameraX-20,1,6,180,1,25},

                        {1580,screen.cameraX+240+10,1,6,180,-1,25},
                        {1590,screen.cameraX+240+10,1,6,180,-1,25},
                        {1610,screen.cameraX-20,2,8,180,1,25},
                        {1620,screen.cameraX-20,2,8,180,1,25},
                        {1635,screen.cameraX-20,2,8,180,1,25},

                        {1650,screen.cameraX+240+10,0,6,180,3,25},

                        {1690,screen.cameraX+240+10,2,8,180,-1,25},
                        {1705,screen.cameraX+240+10,2,8,180,-1,25},
                        {1720,screen.cameraX+240+10,2,8,180,-1,25},

                        {1740,screen.cameraX-20,0,6,180,3,25},
                        {1740,screen.cameraX+240+10,0,6,180,3,25}

                }; break;
        }

        // The enemy total is the row count, so repeated rows each count once.
        GameCanvas.totalEnemies=spawnTable.length;
    }

    public boolean onStateChange(int s) {
        switch (s) {
            // This is a full run reset. tick goes back to 0 so spawn rows can match again. The
            // static score, bombs and rockets are reset here alongside the GameCanvas
            // counters, and the animations and particles are cleared.
            case 3:
                canvas.killCount = 0;
                canvas.totalEnemies = 0;
                tick = 0;
                score = 0;
                player.scrollSpeed = 2;
                player.setState(0);
                particles.removeAllElements();
                animations.removeAllElements();
                GameGraphics.clearAllImages();
                canvas.runCount = 0;
                weaponTimer = 0;
                // New Vectors replace the old ones rather than emptying them, so anything still
                // holding the old sprites, effects or overlays list no longer sees the live one.
                sprites = new Vector();
                effects = new Vector();
                overlays = new Vector();

                score = 0;
                bombs = 3;
                rockets = 3;


                return false;
            // State 7 preloads images 11, 13 and 12 through GameGraphics.getImage.
            case 7:
                GameGraphics.getImage(11);
                GameGraphics.getImage(13);
                GameGraphics.getImage(12);

                return false;
            // State 4 resets the player for the current stage value.
            case 4:
                player.resetForLevel(stage);
                return false;
            // State 8 builds the spawn table from screen.cameraX as it stands now, and it also
            // clears stopped and the player's dying flag.
            case 8:
                loadSpawnTable(stage);
                stopped = false;
                player.isDying = false;
                return false;
            // State 5 selects the map for the current stage.
            case 5:
                screen.selectMap(stage);
                return false;
            // State 0 releases images 16, 17, 18 and 44 and clears stopped.
            case 0:
                GameGraphics.clearImage(16);
                GameGraphics.clearImage(17);
                GameGraphics.clearImage(18);
                GameGraphics.clearImage(44);
                stopped = false;
                return false;
            // State 16 saves best scores and unlocked levels, and any failure is ignored. It is
            // the only case that returns true.
            case 16:
                try {
                    saveRecord();
                } catch (Exception ex) {
                    ;
                }
                return true;
            // State 10 preloads images 35 and 0 to 3.
            case 10:
                GameGraphics.getImage(35);
                GameGraphics.getImage(0);
                GameGraphics.getImage(1);
                GameGraphics.getImage(2);
                GameGraphics.getImage(3);
                return false;
        }
        return false;
    }

    /**
     * Loads the images shared by every stage, then a stage-specific set. Stages 0 and 3 add image
     * 7, stages 1 and 4 add image 8, and stage 2 adds image 9, each together with image 24. Other
     * stages get only the shared set.
     */
    public void loadStageSprites() {
        GameGraphics.getImage(11);
        GameGraphics.getImage(13);
        GameGraphics.getImage(12);
        GameGraphics.getImage(28);
        GameGraphics.getImage(25);
        GameGraphics.getImage(26);
        GameGraphics.getImage(27);
        GameGraphics.getImage(30);
        GameGraphics.getImage(31);
        GameGraphics.getImage(47);
        switch (stage) {
            case 0:
            case 3:
                GameGraphics.getImage(7);
                GameGraphics.getImage(24);
                break;
            case 1:
            case 4:
                GameGraphics.getImage(8);
                GameGraphics.getImage(24);
                break;
            case 2:
                GameGraphics.getImage(9);
                GameGraphics.getImage(24);
                break;
        }

    }

    /**
     * Static, so outside code can queue drops too. Slot 7 matters only for type 1, where it names
     * the animation type that replaces the drop after its reveal.
     */
    public static void addAnimation(int x, int y, int width, int height,
                                    int frame, int type, int state, int r) {

        int[] annimation_data; annimation_data=new int[8];

        annimation_data[0]=x;
        annimation_data[1]=y;
        annimation_data[2]=width;
        annimation_data[3]=height;
        annimation_data[4]=frame;
        annimation_data[5]=type;
        annimation_data[6]=state;
        annimation_data[7]=r;

        animations.addElement(annimation_data);
    }

    /**
     * Walks from the end so removals are safe. Entries added by addAnimation land past the
     * starting index, so a follow-up created this frame is first drawn on the next render.
     */
    public void drawAnimations(Graphics graphics) {
        int[] step=null;
        int[] annimation_data=null;

        int i=animations.size()-1;
        for (;i>=0;--i)
        {
            annimation_data=(int[]) animations.elementAt(i);

            switch (annimation_data[5]) {
                case KIND_00:
                    GameGraphics.queueSpriteRegion(31,annimation_data[0],annimation_data[1],0,0,27,19,36,(byte)0,2999);
                    // Heads toward the top-right of the view, 25 px in from the right edge,
                    // covering a quarter of the remaining gap each frame.
                    step=computeStep(annimation_data[0],annimation_data[1],(screen.cameraX+240)-25,screen.cameraY,4);
                    annimation_data[0]+=step[0];
                    annimation_data[1]+=step[1];

                    // The counter reaches 6 on the sixth draw, so the reward is granted and the
                    // entry removed after exactly six frames, whether or not it has reached the
                    // corner.
                    if(++annimation_data[4]==6)
                    {annimation_data[4]=0;
                        animations.removeElementAt(i);
                        score+=1000;
                        rockets++;
                    }break;

                case 1:
                    // In state 0 the drop falls 2 px per frame and jitters sideways by
                    // randomRange(-3,3), which is -3 to 2 px. It is drawn as two pieces of image
                    // 30 and is not removed here while it keeps falling.
                    if(annimation_data[6]==0)
                    {annimation_data[1]+=2;
                        annimation_data[0]+=randomRange(-3,3);

                        GameGraphics.queueSpriteRegion(30,annimation_data[0],annimation_data[1],10,33,20,17,36,(byte)0,178+321);
                        GameGraphics.queueSpriteRegion(30,annimation_data[0]-10,annimation_data[1]-17,0,0,40,33,36,(byte)0,178+321);
                        break;
                    }

                    // After a pickup the counter runs 1 to 5. The drop is drawn only on counts 2
                    // and 4, so it blinks twice.
                    ++annimation_data[4];

                    if(annimation_data[4]%2==0)
                    {GameGraphics.queueSpriteRegion(30,annimation_data[0],annimation_data[1],10,33,20,17,36,(byte)0,178+321);
                        GameGraphics.queueSpriteRegion(30,annimation_data[0]-10,annimation_data[1]-17,0,0,40,33,36,(byte)0,178+321);
                    }

                    if(annimation_data[4]==5)
                    {
                        // The replacement keeps the current position with a 27 by 29 box, state 0
                        // and follow-up -1, and the type it takes is the r value stored when the
                        // drop was queued.
                        addAnimation(annimation_data[0],annimation_data[1],27,29,0,annimation_data[7],0,-1);
                        animations.removeElementAt(i);
                    }

                    break;

                case KIND_02:
                    GameGraphics.queueSpriteRegion(31,annimation_data[0],annimation_data[1],0,19,27,19,36,(byte)0,4999);
                    step=computeStep(annimation_data[0],annimation_data[1],(screen.cameraX+240)-25,screen.cameraY,4);
                    annimation_data[0]+=step[0];
                    annimation_data[1]+=step[1];
                    if(++annimation_data[4]==6)
                    {
                        annimation_data[4]=0;
                        animations.removeElementAt(i);
                        score+=500;
                        bombs++;
                    }break;

                case KIND_03:
                    GameGraphics.queueSpriteRegion(31,annimation_data[0],annimation_data[1],0,38,27,19,36,(byte)0,4999);
                    step=computeStep(annimation_data[0],annimation_data[1],(screen.cameraX+240)-25,screen.cameraY,4);
                    annimation_data[0]+=step[0];
                    annimation_data[1]+=step[1];
                    if(++annimation_data[4]==6)
                    {
                        annimation_data[4]=0;
                        animations.removeElementAt(i);
                        score+=200;

                        rockets++;
                    }break;

                case 4:
                    drawMessage(annimation_data[0],annimation_data[1],1);
                    // Message animations drift toward the bottom-left corner, 30 px below the
                    // view, while they show their text.
                    step=computeStep(annimation_data[0],annimation_data[1],screen.cameraX,(screen.cameraY+320)+30,4);
                    annimation_data[0]+=step[0];
                    annimation_data[1]+=step[1];
                    if(++annimation_data[4]==6)
                    {
                        annimation_data[4]=0;
                        animations.removeElementAt(i);
                        player.setState(1);
                    }break;

                case KIND_05:
                    drawMessage(annimation_data[0],annimation_data[1],2);
                    step=computeStep(annimation_data[0],annimation_data[1],screen.cameraX,(screen.cameraY+320)+30,4);
                    annimation_data[0]+=step[0];
                    annimation_data[1]+=step[1];
                    if(++annimation_data[4]==6)
                    {
                        annimation_data[4]=0;
                        animations.removeElementAt(i);
                        player.setState(2);
                    }break;

                case 7:
                case KIND_08:
                    // Type 7 reads the 25 by 17 region at source y 0 and type 8 reads it at source
                    // y 17.
                    GameGraphics.queueSpriteRegion(29,annimation_data[0],annimation_data[1],0,(annimation_data[5]==7?0:17),25,17,36,(byte)0,4999);
                    step=computeStep(annimation_data[0],annimation_data[1],screen.cameraX,(screen.cameraY+320)+30,4);
                    annimation_data[0]+=step[0];
                    annimation_data[1]+=step[1];
                    if(++annimation_data[4]==6)
                    {
                        annimation_data[4]=0;
                        animations.removeElementAt(i);
                        // Type 7 fills hp to maxHp. Type 8 adds half of maxHp. For
                        // example, with maxHp 100 and hp 70, 70 + 50 = 120, which the next
                        // check caps to 100.
                        if(annimation_data[5]==7)
                        { player.hp=player.maxHp;
                        } else
                        {player.hp+=player.maxHp/2;
                        }

                        if(player.hp>player.maxHp)
                        {player.hp=player.maxHp;}
                    } break;
            }
        }
    }

    /**
     * Each axis moves by a quarter of its gap, truncated toward zero. From (100, 50) to (215, 0)
     * the step is (28, -12). When both parts round to 0, the step becomes (10, 10).
     */
    public static int[] computeStep(int fromX,int fromY,int toX,int toY,int divisor) {
        int[] step; step=new int[2];
        step[0]=(toX-fromX)/divisor;
        step[1]=(toY-fromY)/divisor;

        if((step[0]==0)&&(step[1]==0))
        { step[0]=10; step[1]=10; }
        return step;
    }

    /**
     * Walks from the end so removals are safe. Each case draws the frame named by slot 2, advances
     * it, and removes the entry after its last frame.
     */
    public void drawParticles(Graphics graphics) {
        int i=particles.size()-1;
        for (;i>=0;--i)
        {
            int[] v; v=(int[]) particles.elementAt(i);

            switch (v[3]) {
                case KIND_05:
                    // Four rects from image 13. Entry n is drawn at the particle's position plus
                    // offsetX[n] and offsetY[n].
                    frameRects=new short[][]{{(short)0 ,(short)0 ,(short)21,(short)23},
                            {(short)21,(short)0 ,(short)43,(short)41},
                            {(short)0 ,(short)41,(short)35,(short)38},
                            {(short)35,(short)42,(short)29,(short)37}};
                    frameOrder=new byte[]{(byte)0,(byte)1,(byte)2,(byte)3};
                    offsetX=new byte[]{(byte)0,(byte)-16,(byte)-6,(byte)-7};
                    offsetY=new byte[]{(byte)0,(byte)6  ,(byte)2 ,(byte)-2};
                    GameGraphics.queueSpriteRect(13,v[0]+offsetX[v[2]],v[1]+offsetY[v[2]],frameRects[frameOrder[v[2]]],36,(byte)0,60);

                    if(++v[2]==frameOrder.length)
                    {particles.removeElementAt(i);
                    }break;

                // KIND_09 and KIND_08 draw a single frame of image 26 or 27 and are removed at
                // once.
                case KIND_09:
                    GameGraphics.queueSprite(26,v[0],v[1],3,(byte)0,50);
                    particles.removeElementAt(i);
                    break;

                case KIND_08:
                    GameGraphics.queueSprite(27,v[0],v[1],3,(byte)0,50);
                    particles.removeElementAt(i);
                    break;

                // KIND_14 and KIND_12 both step three 20 by 22 cells of image 45, using different
                // rows. KIND_14 advances its source x by 22 px per frame and KIND_12 by 20 px.
                case KIND_14:
                    frameOrder=new byte[]{(byte)0,(byte)1,(byte)2};
                    GameGraphics.queueSpriteRegion(45,v[0],v[1],22*v[2],22,20,22,33,(byte)0,60);

                    if(++v[2]==frameOrder.length)
                    {particles.removeElementAt(i);
                    }break;

                case KIND_12:
                    frameOrder=new byte[]{(byte)0,(byte)1,(byte)2};
                    GameGraphics.queueSpriteRegion(45,v[0],v[1],20*v[2],0,20,22,33,(byte)0,60);
                    if(++v[2]==frameOrder.length)
                    {particles.removeElementAt(i);
                    }break;

                // A KIND_13 entry draws nothing and is never removed here.
                case KIND_13:
                    break;

                case KIND_16:
                    // Each row lists the parts for one frame, in groups of five: rect index, x
                    // offset, y offset, alternate x offset and flip bit. For row 1 the first group
                    // draws rect 1 at x+5, y+0 unflipped; the 11 is used only when animate is
                    // true.
                    altRects=new short[][]{{(short)0,(short)0,(short)0,(short)0,(short)0},
                            {(short)1,(short)5 ,(short)0 ,(short)11,(short)0,(short)26,(short)17,(short)-58,(short)44,(short)0,(short)25,(short)0,(short)-15,(short)61,(short)0,(short)16,(short)58,(short)-18,(short)0,(short)0},
                            {(short)2,(short)16,(short)0 ,(short)17,(short)0,(short)10,(short)3 ,(short)-37,(short)63,(short)0,(short)24,(short)0,(short)-22,(short)73,(short)0,(short)5 ,(short)11,(short)-12,(short)59,(short)0,(short)19,(short)17,(short)-65,(short)56,(short)0,(short)15,(short)70,(short)-26,(short)0 ,(short)0,(short)27,(short)62,(short)-11,(short)11,(short)0},
                            {(short)3,(short)18,(short)-16,(short)20,(short)0,(short)12,(short)0,(short)-27,(short)74,(short)0,(short)11,(short)29,(short)-4 ,(short)45,(short)0,(short)17,(short)53,(short)-3 ,(short)25,(short)0,(short)21,(short)22,(short)0 ,(short)60,(short)0,(short)20,(short)1 ,(short)-14,(short)80,(short)0,(short)18,(short)68,(short)-32,(short)11,(short)0,(short)8 ,(short)79,(short)-16,(short)0 ,(short)0},
                            {(short)4,(short)18,(short)-21,(short)8 ,(short)0,(short)9 ,(short)3 ,(short)-16,(short)52,(short)0,(short)25,(short)26,(short)-19,(short)37,(short)0,(short)13,(short)26,(short)-2 ,(short)29,(short)0,(short)14,(short)48,(short)-6 ,(short)11,(short)0,(short)22,(short)61,(short)0 ,(short)3 ,(short)0,(short)23,(short)0 ,(short)-6 ,(short)64,(short)0,(short)7 ,(short)62,(short)-17,(short)0 ,(short)0}};
                    frameRects=new short[][]{{(short)0  ,(short)0 ,(short)57 ,(short)38},
                            {(short)58 ,(short)0 ,(short)48 ,(short)55},
                            {(short)107,(short)0 ,(short)43 ,(short)63},
                            {(short)0  ,(short)41,(short)46 ,(short)45},
                            {(short)51 ,(short)55,(short)40 ,(short)42},
                            {(short)96 ,(short)66,(short)6  ,(short)7 },
                            {(short)104,(short)67,(short)5  ,(short)6 },
                            {(short)110,(short)67,(short)4  ,(short)7 },
                            {(short)115,(short)67,(short)5  ,(short)6 },
                            {(short)124,(short)68,(short)11 ,(short)4 },
                            {(short)136,(short)65,(short)10 ,(short)9 },
                            {(short)96 ,(short)87,(short)10 ,(short)7 },
                            {(short)108,(short)87,(short)10 ,(short)7 },
                            {(short)120,(short)88,(short)11 ,(short)5 },
                            {(short)97 ,(short)81,(short)7  ,(short)4 },
                            {(short)105,(short)81,(short)6  ,(short)4 },
                            {(short)113,(short)81,(short)6  ,(short)5 },
                            {(short)120,(short)81,(short)6  ,(short)4 },
                            {(short)127,(short)81,(short)5  ,(short)5 },
                            {(short)98 ,(short)77,(short)3  ,(short)3 },
                            {(short)102,(short)77,(short)3  ,(short)3 },
                            {(short)107,(short)77,(short)2  ,(short)3 },
                            {(short)111,(short)77,(short)2  ,(short)3 },
                            {(short)114,(short)76,(short)2  ,(short)4 },
                            {(short)117,(short)78,(short)3  ,(short)2 },
                            {(short)121,(short)77,(short)3  ,(short)3 },
                            {(short)125,(short)76,(short)3  ,(short)4 },
                            {(short)129,(short)76,(short)3  ,(short)4 }};
                    frameOrder=new byte[]{(byte)0,(byte)1,(byte)2,(byte)3,(byte)4};
                    offsetX=new byte[]{(byte)-29,(byte)-33,(byte)-36,(byte)-42,(byte)-36};
                    offsetY=new byte[]{(byte)7  ,(byte)4  ,(byte)5  ,(byte)8  ,(byte)10 };

                    // Damage is applied only on frames 0 and 3, so a sprite can be hit at most
                    // twice by one KIND_16 entry.
                    if((v[2]==0)||(v[2]==3))
                    {int j=sprites.size()-1;
                        for (;j>=0;--j)
                        {
                            PlayerSprite sprite; sprite=(PlayerSprite) sprites.elementAt(j);

                            // These are the same eligibility tests checkPlayerCollisions uses:
                            // hp above 0, invulnTimer not positive, and layer neither 7 nor 12.
                            if(sprite.hp>0)
                                if(sprite.invulnTimer<=0)
                                    if(sprite.layer!=7)
                                        if(sprite.layer!=KIND_12)
                                            if(GameGraphics.overlaps(v[0]-28,v[1]+6,57,20,sprite.screenX,sprite.screenY,sprite.width+sprite.frontPad+sprite.backPad,sprite.height)){
                                                // Any sprite in the 57 by 20 box that starts 28 px
                                                // left of and 6 px below the particle takes 100
                                                // damage, and the player's state is passed along.
                                                sprite.takeDamage(100,player.state);

                                            }}}
                    // drawFrameRects is called with animate false, so each part uses its plain x
                    // offset and its own flip bit. The z value is y plus 2222.
                    drawFrameRects((short)11,altRects[frameOrder[v[2]]],frameRects,v[0]+offsetX[v[2]],v[1]+offsetY[v[2]],frameOrder[v[2]],false,v[1]+2222);

                    if(++v[2]==frameOrder.length)
                    {particles.removeElementAt(i);
                    }break;

                case KIND_17:
                    frameRects=new short[][]{{(short)0 ,(short)0,(short)10,(short)18},
                            {(short)10,(short)0,(short)12,(short)18},
                            {(short)22,(short)0,(short)12,(short)18}};
                    // Fourteen frames cycle the three rects. Entry n sits at x plus offsetX[n] and
                    // y plus jumpOffsets[n], so it slides 4 px left per frame and drops from 227
                    // px above to the target point.
                    frameOrder=new byte[]{(byte)1,(byte)0,(byte)2,(byte)0,(byte)1,(byte)0,(byte)2,(byte)0,(byte)1,(byte)0,(byte)2,(byte)0,(byte)1,(byte)0};
                    offsetX=new byte[]{(byte)52,(byte)48,(byte)44,(byte)40,(byte)36,(byte)32,(byte)28,(byte)24,(byte)20,(byte)16,(byte)12,(byte)8 ,(byte)4 ,(byte)0 };
                    jumpOffsets=new short[]{(short)-227,(short)-206,(short)-183,(short)-164,(short)-143,(short)-122,(short)-105,(short)-87,(short)-68,(short)-44,(short)-22,(short)-10,(short)-5 ,(short)0 };

                    GameGraphics.queueSpriteRect(10,v[0]+offsetX[v[2]],v[1]+jumpOffsets[v[2]],frameRects[frameOrder[v[2]]],36,(byte)0,v[1]);

                    // When the last frame is done, a KIND_16 particle starts 5 px right of the
                    // landing point.
                    if(++v[2]>=frameOrder.length)
                    {addParticle(v[0]+5,v[1],KIND_16,0);
                        particles.removeElementAt(i);
                    }break;

                default:
                    // A non-zero scale slot switches to altOffsets and flip value 1, while offsetY
                    // is shared by both.
                    GameGraphics.queueSpriteRect(spriteId,v[0]+(v[4]==0? offsetX[v[2]]:altOffsets[v[2]]),
                            v[1]+offsetY[v[2]],frameRects[frameOrder[v[2]]],36,(byte)(v[4]==0? 0:1),50);

                    if(++v[2]==frameOrder.length) particles.removeElementAt(i);
                    break;
            };
        }
    }

    /**
     * Static, and the frame counter starts at 0. The scale value is read only by the default
     * branch of drawParticles.
     */
    public static void addParticle(int x,int y,int type,int scale) {
        particles.addElement(new int[]{x,y,0,type,scale});
    }

    /**
     * Appends a 9-int record of type, x, y, w, h, hp, speedY, r, points to the given container.
     */
    public void addEntry(int type,int x,int y,int w,int h,int hp,int speedY,
                                int r,int points,Vector container) {
        // The container must be non-null. effects and overlays hold null until onStateChange(3)
        // creates them.
        int entry[]; entry=new int[9];

        entry[0]=type;
        entry[1]=x;
        entry[2]=y;
        entry[3]=w;
        entry[4]=h;
        entry[5]=hp;
        entry[6]=speedY;
        entry[7]=r;
        entry[8]=points;

        container.addElement(entry);
    }

    public void resetState() {}

    /**
     * The file under /dat/ is a big-endian short count followed by four signed bytes per entry. An
     * IOException prints the file name and returns null, or a partly filled array if the count was
     * already read.
     */
    public byte[][] readClipTable(String fileName) {
        DataInputStream stream=new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(fileName).toString()));
        byte[][] zones=null;short length;String line; line=new StringBuffer().append("readClipData:").append(fileName).toString();
        try{
            zones=new byte[length=stream.readShort()][4];
            for (int i=0;i<length;++i)
            {zones[i][0]=stream.readByte();
                zones[i][1]=stream.readByte();
                zones[i][2]=stream.readByte();
                zones[i][3]=stream.readByte();
            }stream.close();
        } catch(IOException ex){
            System.out.println(line);
            ex.printStackTrace();
        }

        return zones;
    }

    public byte[][] readFrameTable(String fileName) {
        InputStream inputStream=getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(fileName).toString());
        DataInputStream stream=new DataInputStream(inputStream);byte[][] frames = null;
        try{
            // The frame count is a signed byte, so a count byte above 127 gives a negative size.
            // That throws, is caught, and makes the method return null.
            frames=new byte[stream.readByte()][];
            for (int i=0;i<frames.length;++i)
            {
                // toUnsigned lets a frame hold up to 255 bytes rather than 127.
                frames[i]=new byte[GameGraphics.toUnsigned(stream.readByte())];
                for (int j=0;j<frames[i].length;++j)
                {frames[i][j]=stream.readByte();
                }}
            stream.close();
        } catch(Exception ex){ex.printStackTrace();
        }return frames;
    }

    /**
     * Each frame's length byte counts five-byte records, so a length byte of 3 reads 15 bytes. Any
     * exception prints the file name and returns whatever frames holds at that point.
     */
    public byte[][] readFrameData(String fileName) {
        DataInputStream stream=new DataInputStream((getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(fileName).toString())));String line; line=new StringBuffer().append("readFrameData_2:").append(fileName).toString();
        byte[][] frames=null;
        try{
            byte length=stream.readByte();
            frames=new byte[length][];
            for (int i=0;i<frames.length;++i)
            {
                frames[i]=new byte[stream.readByte()*5];

                for (int j=0;j<frames[i].length;++j)
                {frames[i][j]=stream.readByte();
                }}
            byte[][] anchors=new byte[length][2];

            for(int i=0;i<anchors.length;i++) {
                anchors[i][0] = stream.readByte();
                anchors[i][1] = stream.readByte();
            }
            stream.close();
        } catch(Exception ex){System.out.println(line);
        }return frames;
    }

    /**
     * Opens or creates the store named "kbz". A failure is printed and leaves recordStore as it
     * was.
     */
    private static void openStore() {
        try
        {recordStore=RecordStore.openRecordStore("kbz",true);
        } catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Record layout: each best score as a four-byte big-endian int, then the raw bytes of
     * levelUnlocked. loadRecord reads back in the same order.
     */
    public void saveRecord() throws Exception {
        openStore();
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        DataOutputStream stream= new DataOutputStream(outputStream);

        for (int i=0;i<GameCanvas.bestScores.length;++i)
        { stream.writeInt(GameCanvas.bestScores[i]);
        }
        stream.write(GameCanvas.levelUnlocked);
        byte[] data; data=outputStream.toByteArray();
        outputStream.close(); stream.close();

        // setRecord fails when record 1 does not exist yet. The fallback addRecord then creates
        // it, and in an empty store the first record ID is 1.
        try
        {recordStore.setRecord(1,data,0,data.length);
        } catch(Exception ex){recordStore.addRecord(data,0,data.length);}
        recordStore.closeRecordStore();
    }

    /**
     * An empty store returns true and leaves bestScores and levelUnlocked unchanged. Any exception
     * while reading returns false.
     */
    public static boolean loadRecord() {
        openStore();
        try{

            if(recordStore.getNumRecords()<1)
            {recordStore.closeRecordStore(); return true;
            }

            ByteArrayInputStream inputStream=new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream stream=new DataInputStream(inputStream);
            for (int i=0;i<GameCanvas.bestScores.length;++i)
            { GameCanvas.bestScores[i]=stream.readInt();
            }

            // read fills levelUnlocked up to its length from the bytes that follow the scores.
            stream.read(GameCanvas.levelUnlocked);
            inputStream.close(); stream.close();
            recordStore.closeRecordStore(); return true;

        } catch(Exception ex){ex.printStackTrace();}
        return false;
    }

    /**
     * Draws only as many digits as number has, digitWidth+2 px apart, and 0 draws a single "0". The
     * 10-slot buffer covers any non-negative int. A negative number ends the loop after one digit.
     */
    public static void drawNumberSprites(byte image,int number,int x,int y,int digitWidth,
                                         int digitHeight,int anchor,int z) {
        // Digits are collected lowest first and drawn highest first. For 305 with digitWidth 4,
        // they are stored as 5, 0, 3 and drawn as 3, 0, 5 at x, x+6 and x+12, from source x 12, 0
        // and 20.
        int digits[]; digits=new int[10];
        int j=0; int w=digitWidth+2;
        do
        {digits[j++]=number%10; number/=10;
        } while(number>0);

        for (int i=0;i<j;++i)
        { GameGraphics.queueSpriteRegion(image,x+i*w,y,digits[(j-i)-1]*digitWidth,0,digitWidth,digitHeight,anchor,(byte)0,z);
        }
    }

    public static void drawDigits(byte imgId, int number, int x, int y, int w, int h,
                                  int u, int z) {
        // Always draws six places with leading zeros, each w+1 px apart. 1234 shows as 001234, and
        // values above 999999 show only their lowest six digits.
        int[] digits = new int[6];
        for (int i = digits.length - 1; i >= 0; i--)
        {
            digits[i] = number % 10;
            number /= 10;
            GameGraphics.queueSpriteRegion(imgId, x + i * (w + 1), y, digits[i] * w, 0, w, h, u, (byte)0, z);
        }
    }

    public static int randomBelow(int limit) {
        // The unsigned shift clears the sign bit, so the result is 0 to limit-1 for a positive
        // limit.
        return (rng.nextInt() >>> 1) % limit;
    }

    /**
     * Returns a value from the lower bound up to but not including the upper, in either argument
     * order. randomRange(-3,3) gives -3 to 2, and randomRange(5,2) gives 2 to 4.
     */
    public static int randomRange(int i,int j) {
        if(j==i)
        {return j;}

        if(j<i)
        {return((rng.nextInt() >>> 1) % (i-j)+j);
        }
        else
        {
            return((rng.nextInt() >>> 1) % (j-i)+i);
        }
    }

    /**
     * Integer division truncates toward zero before the clamp. From 0 to 100 at speed 4, the step
     * is 25, capped to 5, and from 100 to 0 it is -5.
     */
    public int clampedStep(int from,int to,int speed) {
        int d=0;
        d=(to - from)
                /speed;
        if(d>speedLimit)
        {d=speedLimit;}

        if(d<-speedLimit)
        {d=-speedLimit;}
        return d;
    }

    /**
     * With d = to - from, the result is (v*v - 2d) / (2v). For v 10 and d 30 that is (100 - 60) /
     * 20 = 2. A v of 0 throws ArithmeticException.
     */
    public int computeArc(int from,int to,int v) {
        return
                (v*v-(to - from)*2)/(2*v);
    }

    /**
     * With speedLimit 5, a distance of 50 gives 50/20 = 2, below 5, so the result is 23. A
     * distance of 200 gives 10, so the result is 200/5 + 1 = 41.
     */
    public int computeDelay(int from,int to) {
        int d=0;

        if(Math.abs((to - from)/20)<speedLimit)
        {d=23;
        } else
        {d=Math.abs(to-from)/speedLimit+1;
        }return d;
    }

    public static void drawFrameRects(short imgId,short[] animation,short[][] rects,
                                      int x,int y,int frameIdx,boolean animate,
                                      int z) {
        // animation holds groups of five shorts, and rects[animation[i]] is the source rect for
        // each part. animate picks the alternate x offset and inverts the flip bit, and frameIdx
        // is not read.
        for (int i=0;i<animation.length;i+=5)
        { GameGraphics.queueSpriteRect(imgId,x+animation[i+(animate? 3:1)],y+
                        animation[i+2],rects[animation[i]],36,(byte)(animate?
                        animation[i+4]^1:animation[i+4]),z);
        }
    }

    void updateAirStrike() {
        // A positive timer runs one strike frame per render call, through updateAirStrike in
        // render.
        if(airStrikeTimer<=0) {
            return;
        }
        --airStrikeTimer;
        // airStrikeTimer has already been decremented here. With a start value of 30, x runs from
        // cameraX-144 (t=29) to cameraX+320 (t=0), moving 16 px per frame.
        GameGraphics.queueSprite(12,screen.cameraX-160+(30-airStrikeTimer)*16,
                screen.cameraY+screen.screenHeight-(10),36,(byte)0,11);
        // Particles are spawned only on frames where airStrikeTimer is a multiple of 3.
        if(airStrikeTimer%3!=0) {
        }
        else{
            // Starting from 30, frames 27, 24, and so on down to 0 each drop one KIND_17 particle,
            // ten in all, at cameraX + 18 to cameraX + 180 in 18 px steps. Each one lands between
            // 93 and 26 px above the bottom of the view, since randomBelow(0x44) gives 0 to 67.
            addParticle(screen.cameraX+(10-airStrikeTimer/3)*18,
                    (screen.cameraY+screen.screenHeight-93)
                            +(randomBelow(0x44)),17,0);}
    }
}
