/*
 * Plays stage 0 through Game.play, which goes from the main menu through the loading screens into
 * play (state 7), and checks one rule of play per test: spawning and scrolling, crosshair
 * movement, shooting, enemy attacks, crates, weapons, pause, stage end, continue, the menu bar and
 * hiding. Every test reuses the one launched MIDlet, so statics such as score, tick, rockets and
 * bombs carry over between tests; tests read them first and compare against what they read.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 12 and 18: a stage in play. */
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /** The first enemy of the stage's timeline, run up to its spawn tick. */
    static PlayerSprite firstEnemy() {
        // No frame limit here: the test's 60-second timeout is the only bound.
        while (Game.main.sprites.size() == 0) {
            Game.frames(1);
        }
        return (PlayerSprite) Game.main.sprites.elementAt(0);
    }

    static int crosshairOnScreen() {
        // The player's x is the crosshair in world coordinates, and subtracting cameraX keeps it
        // comparable while the camera scrolls.
        return Game.main.player.x - TileMap.cameraX;
    }

    @Test(timeout = 60000)
    public void aStageLoadsAndSpawnsOnItsTimeline() {
        PlayerSprite player = Game.play();
        // A fresh stage counts one enemy per spawn table row, no kills and full health; the player
        // draws in layer 10.
        assertEquals(Game.main.spawnTable.length, GameCanvas.totalEnemies);
        assertEquals(0, GameCanvas.killCount);
        assertEquals(100, player.hp);
        assertEquals(10, player.layer);
        PlayerSprite enemy = firstEnemy();
        // The first row spawns at tick 20, and its enemy is in layer 25.
        assertEquals(20, GameMain.tick);
        assertEquals(25, enemy.layer);
        int x = enemy.x;
        int cameraX = TileMap.cameraX;
        // One frame moves the enemy 5 pixels and the camera 2.
        Game.frames(1);
        assertEquals("walks in", x + 5, enemy.x);
        assertEquals("the camera scrolls", cameraX + 2, TileMap.cameraX);
    }

    @Test(timeout = 60000)
    public void theCrosshairMovesWhileAKeyIsHeld() {
        Game.play();
        int x = crosshairOnScreen();
        Game.canvas.keyPressed(-3);
        Game.frames(2);
        // The press and two held frames add up to three steps of 14 pixels; after the release, two
        // more frames leave it there.
        assertEquals(x - 3 * 14, crosshairOnScreen());
        Game.canvas.keyReleased(-3);
        Game.frames(2);
        assertEquals(x - 3 * 14, crosshairOnScreen());
        int y = Game.main.player.y;
        // A tap of 8 (key 56) moves the crosshair down one step of 14 at once, with no frame run.
        Game.canvas.keyPressed(56);
        Game.canvas.keyReleased(56);
        assertEquals(y + 14, Game.main.player.y);
    }

    @Test(timeout = 60000)
    public void theCrosshairShootsTheEnemyUnderIt() {
        PlayerSprite player = Game.play();
        PlayerSprite enemy = firstEnemy();
        GameMain.animations.removeAllElements();
        int score = GameMain.score;
        // Rage starts at 50 so the kill's gain shows: the first frame takes damage from the
        // enemy's 25 hp, the second has it dying in layer 7, with one kill, 200 points and 5 rage.
        player.rage = 50;
        player.x = enemy.x;
        player.y = enemy.y;
        Game.frames(1);
        assertEquals(25 - player.damage, enemy.hp);
        Game.frames(1);
        assertEquals(7, enemy.layer);
        assertEquals(1, GameCanvas.killCount);
        assertEquals(score + 200, GameMain.score);
        assertEquals(55, player.rage);
    }

    @Test(timeout = 60000)
    public void anAttackingEnemyHurtsThePlayerAndShakesTheCamera() {
        PlayerSprite player = Game.play();
        PlayerSprite enemy = firstEnemy();
        // The enemy is 180 pixels into the view and the crosshair 20, and state 10 makes the enemy
        // hurt the player within two frames: 10 hp lost and shakeTimer left at 9.
        enemy.x = TileMap.cameraX + 180;
        player.x = TileMap.cameraX + 20;
        enemy.setState((byte) 10);
        Game.frames(2);
        assertEquals(90, player.hp);
        assertEquals(9, GameMain.shakeTimer);
    }

    @Test(timeout = 60000)
    public void cratesOpenUnderTheCrosshairIntoTheirItems() {
        PlayerSprite player = Game.play();
        while (GameMain.tick < 20) {
            Game.frames(1);
        }
        // By tick 20 the timeline has also queued a crate: the last animation, whose int at index
        // 5 is 1.
        int[] crate = (int[]) GameMain.animations.lastElement();
        assertEquals(1, crate[5]);
        GameMain.animations.removeAllElements();

        int rockets = GameMain.rockets;
        int bonus = GameMain.bombs;
        int score = GameMain.score;
        // Item 0 gives a rocket and 1000 points; item 2 a bomb and 500 more, so score + 1500 since
        // the read above.
        openCrate(0);
        assertEquals(rockets + 1, GameMain.rockets);
        assertEquals(score + 1000, GameMain.score);
        openCrate(2);
        assertEquals(bonus + 1, GameMain.bombs);
        assertEquals(score + 1500, GameMain.score);
        // Item 5 sets weapon 2, then item 4 weapon 1 with a countdown below 300.
        openCrate(5);
        assertEquals("double gun", 2, player.state);
        openCrate(4);
        assertEquals("heavy machine gun", 1, player.state);
        assertTrue(Game.main.weaponTimer < 300);
        // Setting weaponTimer to 2 lets two frames run it out and return to weapon 0.
        Game.main.weaponTimer = 2;
        Game.frames(2);
        assertEquals("the countdown ran out", 0, player.state);
        player.hp = 30;
        // Item 8 heals 50 up to 100: 30 becomes 80, then 100 rather than 130; item 7 fills 30
        // straight to 100.
        openCrate(8);
        assertEquals(80, player.hp);
        openCrate(8);
        assertEquals(100, player.hp);
        player.hp = 30;
        openCrate(7);
        assertEquals(100, player.hp);
    }

    static void openCrate(int item) {
        // Sprites and animations are cleared, the crate is queued at the crosshair's screen
        // position with the item as the last argument, and 14 frames are run for it to open.
        Game.main.sprites.removeAllElements();
        GameMain.animations.removeAllElements();
        PlayerSprite player = Game.main.player;
        GameMain.addAnimation(player.screenX, player.screenY, 20, 17, 0, 1, 0, item);
        Game.frames(14);
    }

    @Test(timeout = 60000)
    public void theBazookaSpendsARocketForSixTicks() {
        PlayerSprite player = Game.play();
        int rockets = GameMain.rockets;
        int x = player.x;
        // Key * (42) switches to weapon 3 and spends one rocket; a second press while it is active
        // spends none.
        Game.key(42);
        assertEquals(3, player.state);
        assertEquals(rockets - 1, GameMain.rockets);
        Game.key(42);
        assertEquals(rockets - 1, GameMain.rockets);
        // The weapon lasts 6 frames: after 5 it is still 3 and the sixth returns 0, with x 12
        // pixels further on, 2 per frame as the camera scrolls.
        Game.frames(5);
        assertEquals(3, player.state);
        Game.frames(1);
        assertEquals(0, player.state);
        assertEquals(x + 6 * 2, player.x);
    }

    @Test(timeout = 60000)
    public void theAirStrikeSpendsHalfTheRageAndItsBlastsKill() {
        PlayerSprite player = Game.play();
        firstEnemy();
        Game.main.sprites.removeAllElements();
        // two enemies standing between the rows the bombs land on
        for (int y = 186; y <= 200; y += 14) {
            // Two enemies in state 9 at y 186 and 200, 60 pixels into the view, sit between the
            // rows the bombs land on.
            PlayerSprite enemy = new PlayerSprite(0, y, 6, 25, 1, (byte) 25);
            enemy.setState((byte) 9);
            enemy.x = TileMap.cameraX + 60;
            Game.main.sprites.addElement(enemy);
        }
        player.x = TileMap.cameraX + 230;
        player.y = TileMap.cameraY + 40;
        // Key 0 (48) halves the rage to 50 and sets airStrikeTimer to 30; a second press during
        // the strike costs nothing.
        Game.key(48);
        assertEquals(50, player.rage);
        assertEquals(30, Game.main.airStrikeTimer);
        Game.key(48);
        assertEquals(50, player.rage);
        // 45 frames cover the 30-tick countdown and the blasts that follow.
        Game.frames(45);
        assertTrue(GameCanvas.killCount >= 1);
    }

    @Test(timeout = 60000)
    public void poundTogglesPauseAndSpendsABomb() {
        Game.play();
        boolean paused = Game.main.paused;
        int bombs = GameMain.bombs;
        // Key # (35) toggles paused and spends one bomb.
        Game.key(35);
        assertEquals(!paused, Game.main.paused);
        assertEquals(bombs - 1, GameMain.bombs);
    }

    @Test(timeout = 60000)
    public void aClearedStageShowsItsResultAndLoadsTheNext() {
        Game.play();
        firstEnemy();
        // Tick 1700 puts the stage at its end, but the first enemy is still alive, so play goes
        // on.
        GameMain.score = 9000;
        GameMain.tick = 1700;
        Game.frames(1);
        assertEquals("enemies are left", 7, GameCanvas.state);
        // With no sprites the next frame shows the result (state 30), and the one after sets
        // rankText.
        Game.main.sprites.removeAllElements();
        Game.frames(1);
        assertEquals(30, GameCanvas.state);
        Game.frames(1);
        assertEquals("F", Game.canvas.rankText);
        // Right soft leaves the result: bestScores[0] takes the 9000, stage 1 is next and
        // unlocked, and it starts with score 0.
        Game.key(-7);
        Game.until(1, 40);
        assertEquals(9000, GameCanvas.bestScores[0]);
        assertEquals(1, Game.main.stage);
        assertEquals(1, GameCanvas.levelUnlocked[1]);
        Game.until(7, 40);
        assertEquals(0, GameMain.score);

        // after the last stage, "stage clear" and the menu
        Game.main.stage = 4;
        GameMain.tick = 1700;
        Game.main.sprites.removeAllElements();
        Game.frames(1);
        Game.key(-7);
        Game.until(18, 40);
        Game.until(2, 30);
    }

    @Test(timeout = 60000)
    public void aDeadPlayerMayContinueWithFullHealthAndCounters() {
        PlayerSprite player = Game.play();
        // Rockets and bombs are zeroed to see the continue refill them to 3, and weapon 2 is set
        // so its dying frame is checked against frameRects.
        GameMain.rockets = 0;
        GameMain.bombs = 0;
        player.setState(2);
        Game.frames(1);
        player.hp = 0;
        Game.frames(1);
        assertEquals(32, GameCanvas.state);
        assertTrue("the double gun's dying frame", player.frame2 < player.frameRects.length);
        // On the continue prompt (state 32) down moves to 1 and down again back to 0; up then 2
        // also end at 0.
        Game.key(-2);
        assertEquals(1, GameCanvas.frameCounter);
        Game.key(-2);
        assertEquals(0, GameCanvas.frameCounter);
        Game.key(-1);
        Game.key(50);
        assertEquals(0, GameCanvas.frameCounter);
        // Confirming 0 continues: play with 100 hp and 3 rockets and bombs, still in play a frame
        // later.
        Game.key(-5);
        assertEquals(7, GameCanvas.state);
        assertEquals(100, player.hp);
        assertEquals(3, GameMain.rockets);
        assertEquals(3, GameMain.bombs);
        Game.frames(1);
        assertEquals(7, GameCanvas.state);

        // Choosing 1 instead leads to state 15 and then the main menu.
        player.hp = 0;
        Game.frames(1);
        Game.key(-2);
        Game.key(-5);
        assertEquals(15, GameCanvas.state);
        Game.until(2, 40);
    }

    @Test(timeout = 60000)
    public void leftSoftPausesAndResumesPlay() {
        Game.play();
        int tick = GameMain.tick;
        // Left soft pauses into state 9, where frames leave tick unchanged; pressing it again
        // resumes, and the next frame adds one tick.
        Game.key(-6);
        assertEquals(9, GameCanvas.state);
        Game.frames(3);
        assertEquals(tick, GameMain.tick);
        Game.key(-6);
        Game.frames(1);
        assertEquals(tick + 1, GameMain.tick);
    }

    @Test(timeout = 60000)
    public void rightSoftOpensTheMenuBar() {
        Game.play();
        // Right soft opens the bar in state 3, and eight frames pass before each confirm; the
        // first entry continues play.
        Game.key(-7);
        assertEquals(3, GameCanvas.state);
        Game.frames(8);
        Game.key(-5);
        Game.frames(1);
        assertEquals("continue", 7, GameCanvas.state);
        Game.key(-7);
        Game.frames(8);
        // Left from the first entry reaches the one that leads to state 27 and then the main menu.
        Game.key(-3);
        Game.key(-5);
        Game.frames(1);
        assertEquals("back to the main menu", 27, GameCanvas.state);
        Game.until(2, 20);
    }

    @Test(timeout = 60000)
    public void hidingTheCanvasShowsThePauseOverlayUntilAKey() {
        Game.play();
        int tick = GameMain.tick;
        // Two hideNotify calls still lead to the overlay (state 99) with tick frozen; down is
        // ignored there, and right soft resumes play.
        Game.canvas.hideNotify();
        Game.canvas.hideNotify();
        Game.frames(3);
        assertEquals(99, GameCanvas.state);
        assertEquals(tick, GameMain.tick);
        Game.key(-2);
        assertEquals(99, GameCanvas.state);
        Game.key(-7);
        assertEquals(7, GameCanvas.state);
        // hidden while paused, it resumes play
        Game.key(-6);
        Game.canvas.hideNotify();
        Game.key(-5);
        assertEquals(7, GameCanvas.state);
        assertFalse(Game.canvas.wasHidden);
    }
}
