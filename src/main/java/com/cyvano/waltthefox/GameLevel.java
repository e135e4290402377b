/*
 * Runs one stage-based tapping level in which dots spawn on a timer and each finished dot becomes
 * a physics body in a shared world. update advances the timers, spawns dots from the per-stage
 * tables, steps the world and animates every drawable list. onPress turns hits into score and
 * handles the totem discharge. The onDotAdded and onDotRemoved callbacks turn dots into explosions
 * and bodies, and getDrawables builds the draw list. Each ArrayList is guarded by synchronizing on
 * the list itself, and stage selects entries from the parallel 19-entry tables. setupWorld must
 * run before initStage, and initStage(false), reached through onResize, must run before update or
 * getDrawables, because both dereference the fox, HUD, background and basket objects that only
 * that call creates.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.cyvano.waltthefox.dots.CrownDot;
import com.cyvano.waltthefox.dots.DeathDot;
import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.dots.Dot2;
import com.cyvano.waltthefox.dots.InsaneDot;
import com.cyvano.waltthefox.dots.LifeDot;
import com.cyvano.waltthefox.dots.MagicDot;
import com.cyvano.waltthefox.dots.NormalDot;
import com.cyvano.waltthefox.dots.SlowDot;
import com.cyvano.waltthefox.physics.AnimatedCircle;
import com.cyvano.waltthefox.physics.BoxBody;
import com.cyvano.waltthefox.physics.PhysicsBody;
import com.cyvano.waltthefox.physics.PhysicsWorld;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;

public class GameLevel extends BaseScreen {
    /**
     * Static and shared by every instance; onResize overwrites both, and every position in
     * setupWorld and initStage is read from them at build time, so objects made before a resize
     * keep the old layout.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    static final byte[] keyBytes;
    /**
     * Unscaled dot size; onResize sets dotSize to baseDotSize * scale, so 100 at scale 1.5 gives
     * 150.
     */
    public static int baseDotSize = 100;
    /**
     * Set by onResize to the shorter screen side divided by 480, so a 720x1280 screen gives 1.5;
     * every pixel constant in this class is multiplied by it.
     */
    public static float scale = 1.0f;
    /**
     * Sound ids returned by soundPool.load in loadSounds and later passed to soundPool.play; each
     * one is checked against soundEnabled before it is played.
     */
    protected int dropSoundId;
    protected int chickenSoundId;
    protected int pigSoundId;
    protected int crowSoundId;
    protected int ouchSoundId;
    protected int chargeTotemSoundId;
    protected int chargeElecSoundId;
    protected int elecSoundId;
    protected int pufSoundId;
    protected int rrrSoundId;
    protected int slowSoundId;
    protected int deadBellSoundId;
    protected int bonusSoundId;
    /**
     * Created by loadSounds and released by releaseSounds (which also sets it to null) or by
     * releaseAndClear.
     */
    protected SoundPool soundPool;

    /**
     * Built only by initStage(false); until then update, onPress and getDrawables cannot run
     * because they dereference it.
     */
    Fox fox;
    /**
     * Static circle near the bottom-left corner; updateWorld uses it to push chickens and crows
     * away and to count chickens within 150 scaled pixels, and onPress uses it for the 300-pixel
     * crow-damage radius.
     */
    AnimatedCircle foxSprite;
    /**
     * Static box at the right edge; it is both the tap target for the totem discharge in onPress
     * and a no-spawn area in isSpotFree, and updateWorld uses it to push chicks away.
     */
    BoxBody totemZone;
    /**
     * Stream ids of the two looping charge sounds (loop count -1), so they keep playing until
     * stopped explicitly at round end or on discharge.
     */
    private int chargeTotemStream;
    private int chargeElecStream;

    /**
     * Tap targets; each access is wrapped in synchronized(dots), and spawnDot is the only method
     * here that adds to it.
     */
    ArrayList dots;
    ArrayList explosions;
    ArrayList popups;
    ArrayList particles;
    ArrayList flashes;
    /**
     * Physics bodies living in world; any body removed from this list also has world.destroyBody
     * called on it so the list and the world stay in step.
     */
    ArrayList bodies;
    ArrayList overlays;
    ArrayList bonuses;
    /**
     * Three overlapping sprites at the totem: [0] and [2] take their timers from the chick count,
     * and [1].alpha == 1 marks a full charge that enables the totem tap in onPress.
     */
    FlashingSprite[] baskets;
    /**
     * livesDigits holds tens and ones of lives; scoreDigits holds seven digits of score, most
     * significant first.
     */
    PhysicsDot[] livesDigits;
    PhysicsDot[] scoreDigits;
    /**
     * Slots [0] full-screen background, [1] ground strip, [2] and [3] totem back and front;
     * transitionLayers holds copies of the previous stage's four layers while they shrink away,
     * and stays null until a stage is completed.
     */
    MovingDot[] backgroundLayers;
    MovingDot[] transitionLayers;
    /**
     * Ten HUD slots; the code relies on [1] and [2] being stage digits, [3] the multiplier digit,
     * [8] the progress marker and [9] the pause button.
     */
    Dot2[] hudElements;

    /**
     * Scaled dot size; it sets spawn ranges, the spacing test in isSpotFree and pig radii.
     */
    public int dotSize = 100;
    /**
     * Lives, which also equals the number of pig bodies the round-end check in update expects; a
     * value below zero starts the game-over sequence.
     */
    public int lives = 1;
    public int score = 0;
    public int totalScore = 0;
    /**
     * streak counts scored hits toward streakGoal; reaching the goal raises multiplierLevel and
     * grows the goal (times 2 on a tap, times 3 on a totem discharge).
     */
    public int streak = 0;
    public int streakGoal = 10;
    /**
     * Milliseconds between intro ticks; three ticks end the intro (see ticksToEnd).
     */
    public int spawnInterval = 200;
    public int dotLimit = 150;
    public int multiplier = 1;
    public int multiplierLevel = 0;
    public int maxMultiplier = 8;
    public int maxDots = 20;
    public int slowDotsSpawned = 0;
    public int magicDotsSpawned = 0;
    public int lifeDotsSpawned = 0;
    /**
     * When true, blocks random magic dots; onDotRemoved sets it and a totem discharge clears it.
     */
    public boolean crowPending = false;
    /**
     * 1 normally, 0.5 in slow motion; update multiplies the frame delta by it and updateWorld
     * decides its next value.
     */
    protected float speedFactor = 1.0f;
    /**
     * False during the intro; update runs the main gameplay branch only once it is true.
     */
    public boolean finished = false;
    public long tapCount = 0L;
    public int missCount = 0;
    public int catchCount = 0;
    public long timeLimit = 2000L;
    public int mode = 0;
    public boolean hardMode = false;
    public GameScene2 playerController;
    /**
     * Initial offsets from the default screen size; initStage recomputes them with scale.
     */
    float offsetX = (1024.0f - (float) screenWidth) / 2.0f / 1024.0f;
    float offsetY = (1024.0f - (float) screenHeight) / 2.0f / 1024.0f;
    public LevelStats roundInfo;
    protected PhysicsWorld world;
    /**
     * Set by startNextRound; the round ends only after dotsRemaining is spent, no dots are left
     * and bodies holds exactly lives entries.
     */
    boolean waitingForTotem = false;
    /**
     * Starts true so the first update with no popups calls startNextRound.
     */
    boolean roundOver = true;
    /**
     * Event code that update passes to onEvent after the game-over popup has finished.
     */
    public int startAction = 1;
    boolean playing = false;
    public int stage = 0;
    /**
     * Spawns still owed this round; it is decremented only by normal and random insane spawns.
     */
    int dotsRemaining = 0;
    /**
     * Milliseconds of wall-clock time between spawn ticks, refilled from stageTimeLimit for each
     * round.
     */
    public int roundTimeLimit = 900;
    /**
     * Parallel tables indexed by stage 0..18: dots per round and spawn interval in milliseconds,
     * so stage 0 spawns 55 dots 920 ms apart and stage 18 spawns 330 dots 190 ms apart.
     */
    int[] stageDotGoal = {55, 64, 70, 78, 85, 95, 105, 115, 125, 140, 155, 170, 185, 205, 225, 250, 275, 303, 330};
    int[] stageTimeLimit = {920, 850, 780, 715, 650, 600, 550, 505, 460, 423, 385, 353, 320, 295, 270, 248, 225, 208, 190};
    /**
     * All zero as built; only a positive entry changes the round-start popup frames in update and
     * initStage.
     */
    int[] stageBonus = new int[19];
    int[] magicDotSchedule;
    int[] lifeDotSchedule;
    int[] magicDotLimit;
    int[] slowDotLimit;
    int[] totemSchedule;
    int[] insaneDotSchedule;
    int[] stageBackground;
    int stageCount;
    /**
     * Source of a unique value for each pig body; updateWorld compares pig values with
     * world.totemValue when it picks which pig to lose.
     */
    int pigIdCounter;
    /**
     * Reset each round by startNextRound and cleared by spawnCatchEffect; at the last stage it
     * decides whether controller.onSurvivor is called.
     */
    public boolean noMissYet;

    String timeText;
    String popupText;
    String multiplierText;
    String statusText;
    String separator;
    Rect touchRect;
    Rect bufferRect;
    Rect cacheRect;
    protected boolean slowTriggered;
    /**
     * Combo state: comboLevel counts hits made within 130 time units of each other, comboActive
     * false means a combo is building, and update closes it once timeSinceTap passes 130.
     */
    int lastComboLevel;
    int comboLevel;
    public long lastTouchTime;
    boolean comboActive;
    /**
     * Starts above the 130 combo window so the first hit cannot extend a combo.
     */
    int timeSinceTap;
    boolean hudHidden;
    /**
     * Wall-clock time of the last intro or spawn tick; the update timers compare
     * System.currentTimeMillis() against it.
     */
    public long lastTickTime;
    public boolean endingStarted;
    /**
     * Counts intro ticks; the third one sets finished.
     */
    protected int ticksToEnd;
    protected long elapsedMillis;
    protected long startTime;
    public boolean started;

    /**
     * Order matters: playerController takes the roundInfo built next, setupWorld must exist before
     * initStage, and initStage(true) only creates empty collections, so HUD, fox and baskets stay
     * null until onResize.
     */
    private GameLevel(Context context, int mode, Handler handler, SaveData controller) {
        // Entries of 1 enable random death dots from stage 5 on.
        this.magicDotSchedule = new int[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // Entries of 1 are replaced by randomizeSchedules with the dotsRemaining value at which
        // the stage's life dot appears.
        this.lifeDotSchedule = new int[] {0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        this.magicDotLimit = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 10, 10};
        this.slowDotLimit = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3};
        // A nonzero entry makes update pause and call onEvent(1062) once at the start of that
        // stage, then it is cleared; onEvent also forwards the current entry to
        // playerController.stage.
        this.totemSchedule = new int[] {1, 0, 0, 0, 0, 2, 0, 0, 0, 4, 0, 0, 3, 0, 0, 5, 0, 0, 0};
        // Entries of 1 for stages 15..18 both enable random insane dots and, because update
        // compares the entry with dotsRemaining, force one insane dot when a single spawn is left.
        this.insaneDotSchedule = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
        this.stageBackground = new int[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3};
        this.stageCount = 19;
        this.pigIdCounter = 0;
        this.noMissYet = true;
        this.timeText = "";
        this.popupText = "";
        this.multiplierText = "";
        this.statusText = "";
        this.separator = "||";
        this.touchRect = new Rect();
        this.bufferRect = new Rect();
        this.cacheRect = new Rect();
        this.slowTriggered = false;
        this.lastComboLevel = 1;
        this.comboLevel = 1;
        this.lastTouchTime = 0L;
        this.comboActive = true;
        this.timeSinceTap = 200;
        this.hudHidden = false;
        this.lastTickTime = 0L;
        this.endingStarted = false;
        this.ticksToEnd = 0;
        this.elapsedMillis = 0L;
        this.startTime = 0L;
        this.started = false;
        this.context = context;
        this.controller = controller;
        this.handler = handler;
        // soundEnabled here is still the inherited field's value, because the public constructor
        // assigns it only after this one returns.
        this.playerController = new GameScene2(context, handler, controller, soundEnabled);
        // Stats start with stage 0's goal of 55 dots.
        this.roundInfo = new LevelStats(this.stageDotGoal[this.stage]);
        this.playerController.params = this.roundInfo;
        // Builds the world with the default 480x800 layout and one pig for the starting life.
        this.setupWorld();
        this.initStage(true);
        // Assigned after initStage, so nothing that initStage does can depend on mode.
        this.mode = mode;
        this.loadSounds();
    }

    /**
     * Public entry point; soundEnabled gates every sound played by this level and by the player
     * controller.
     */
    public GameLevel(Context context, int mode, Handler handler, SaveData saveData, boolean soundEnabled) {
        // Delegates the whole build, then applies the sound flag that the private constructor
        // could not see yet.
        this(context, mode, handler, saveData);
        this.soundEnabled = soundEnabled;
        // The controller was created before soundEnabled was set, so its own flag is updated here.
        this.playerController.soundOn = soundEnabled;
    }

    /**
     * Spawns large fading digit particles for number (up to three digits) plus glyph 110 to their
     * left; digit sprites use index digit + 100. Every angle is 0, so digits lie in a row and
     * direction only sets the vertical speed: speedY = -direction, so 10 rises and -0.5 sinks.
     */
    private void spawnScoreDigits(
        int number,
        float x,
        float y,
        float size,
        float direction
    ) {
        // Digit count from log10: 12 gives floor(1.08 + 1) = 2.
        int digits = (int)Math.floor(Math.log10(number) + 1.0);
        // Position of the ones digit; for 12 with size 64 at scale 1 it is 18 + x + 36 * 1 / 2 = x
        // + 36, and each higher digit sits one 36-pixel step to the left.
        float startX = 9.0f * size / 32.0f + x + (float)(9.0f * size / 16.0f * Math.cos(0.0)) * GameLevel.scale * (digits - 1) / digits;
        float step = 9.0f * size / 16.0f;
        synchronized (this.particles) {
            // The four-argument PhysicsDot takes a sprite index; number % 10 + 100 picks the ones
            // digit's glyph.
            PhysicsDot physicsDot = new PhysicsDot(startX, y, GameLevel.scale * size, number % 10 + 100);
            physicsDot.speedY = -3.0f;
            physicsDot.decay = 0.5f;
            // With angle 0 this is 0 horizontally and -direction vertically, replacing the -3 set
            // just above.
            physicsDot.speedX = (float)(-direction * Math.sin(0.0));
            physicsDot.speedY = (float)(-direction * Math.cos(0.0));
            physicsDot.state.rotation = -57.29578f * (float)0.0;
            physicsDot.alphaFixed = false;
            physicsDot.fadeDivisor = 30.0f;
            physicsDot.fadeRatio = 0.99f;
            physicsDot.reset();
            this.particles.add(physicsDot);
            // Tens digit one step to the left of the ones digit.
            if (number > 9) {
                PhysicsDot higherDigit = new PhysicsDot((float)(startX - step * Math.cos(0.0) * GameLevel.scale), (float)(step * Math.sin(0.0)) * GameLevel.scale + y, GameLevel.scale * size, number % 100 / 10 + 100);
                higherDigit.speedY = -3.0f;
                higherDigit.decay = 0.5f;
                higherDigit.speedX = (float)(-direction * Math.sin(0.0));
                higherDigit.speedY = (float)(-direction * Math.cos(0.0));
                higherDigit.state.rotation = -57.29578f * (float)0.0;
                higherDigit.alphaFixed = false;
                higherDigit.fadeDivisor = 30.0f;
                higherDigit.fadeRatio = 0.99f;
                higherDigit.reset();
                this.particles.add(higherDigit);
            }
            if (number > 99) {
                PhysicsDot higherDigit = new PhysicsDot((float)(startX - 2.0f * step * Math.cos(0.0) * GameLevel.scale), (float)(2.0f * step * Math.sin(0.0)) * GameLevel.scale + y, GameLevel.scale * size, number % 1000 / 100 + 100);
                higherDigit.speedY = -3.0f;
                higherDigit.decay = 0.5f;
                higherDigit.speedX = (float)(-direction * Math.sin(0.0));
                higherDigit.speedY = (float)(-direction * Math.cos(0.0));
                higherDigit.state.rotation = -57.29578f * (float)0.0;
                higherDigit.alphaFixed = false;
                higherDigit.fadeDivisor = 30.0f;
                higherDigit.fadeRatio = 0.99f;
                higherDigit.reset();
                this.particles.add(higherDigit);
            }
            // The sign glyph sits one step left of the highest digit.
            step *= Math.min(digits, 3);
            // With two digits the sign sits (4 + 72) * scale left of startX.
            PhysicsDot signDot = new PhysicsDot((float)(startX - (4.0f + step) * Math.cos(0.0) * GameLevel.scale), (float)((step + 4.0f) * Math.sin(0.0)) * GameLevel.scale + y, GameLevel.scale * size, 110);
            signDot.speedY = -3.0f;
            signDot.decay = 0.5f;
            signDot.speedX = (float)(-direction * Math.sin(0.0));
            signDot.speedY = (float)(-direction * Math.cos(0.0));
            signDot.state.rotation = -57.29578f * (float)0.0;
            signDot.alphaFixed = false;
            signDot.fadeDivisor = 30.0f;
            signDot.fadeRatio = 0.99f;
            signDot.reset();
            this.particles.add(signDot);
        }
    }

    /**
     * Rejects a candidate top-left (x, y) if three of its corner points touch totemZone, or if its
     * centre point (x + dotSize/2, y + dotSize/2) lies inside the dotSize square around any
     * existing dot. Example with dotSize 100: the candidate (200, 300) tests (250, 350), which a
     * dot centred at (300, 380) covers (250..350 by 330..430), so the spot is taken.
     */
    private boolean isSpotFree(float x, float y) {
        synchronized (this.dots) {
            if (this.totemZone.contains(x, y) || this.totemZone.contains(this.dotSize / 2 + x, y) || this.totemZone.contains(this.dotSize / 2 + x, this.dotSize / 2 + y)) {
                return false;
            }
            // Holding the dots lock keeps spawnDot's retry loop from seeing the list while another
            // thread changes it.
            for (final Dot2 dot : (ArrayList<Dot2>) this.dots) {
                PointF pointF = dot.getPosition();

                RectF rectF = new RectF(pointF.x - this.dotSize / 2, pointF.y - this.dotSize / 2, pointF.x + this.dotSize / 2, pointF.y + this.dotSize / 2);

                if (rectF.contains(this.dotSize / 2 + x, this.dotSize / 2 + y)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Linear scan under the dots lock; true as soon as one dot reports dotType, false for an empty
     * list.
     */
    private boolean containsDotType(int dotType) {
        synchronized (this.dots) {
            for (Object dot : this.dots) {
                if (((Dot) dot).getType() != dotType) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new world and replaces bodies and bonuses, so a second call (from onResize) drops
     * every earlier body and starts again with one pig per life.
     */
    private void setupWorld() {
        this.world = new PhysicsWorld(GameLevel.screenWidth, GameLevel.screenHeight);
        this.world.initWorld();
        this.bodies = new ArrayList();
        this.bonuses = new ArrayList();
        // Static boxes: a floor near the bottom, walls at both screen edges, and several boxes
        // around the totem at the bottom right, one of them named "totem".
        BoxBody boxBody = new BoxBody(GameLevel.screenWidth / 2, GameLevel.screenHeight - 25.0f * GameLevel.scale, GameLevel.screenWidth / 2, 2.0f * GameLevel.scale, -0.08f);
        boxBody.body = this.world.createBody(boxBody, BodyType.STATIC);
        BoxBody boxBody2 = new BoxBody(0.0f, GameLevel.screenHeight / 2, 2.0f * GameLevel.scale, GameLevel.screenHeight / 2, 0.0f);
        boxBody2.body = this.world.createBody(boxBody2, BodyType.STATIC);
        BoxBody boxBody3 = new BoxBody((float)GameLevel.screenWidth, GameLevel.screenHeight / 2, 2.0f * GameLevel.scale, GameLevel.screenHeight / 2, 0.0f);
        boxBody3.body = this.world.createBody(boxBody3, BodyType.STATIC);
        BoxBody boxBody4 = new BoxBody((float)GameLevel.screenWidth - 40.0f * GameLevel.scale, (float)GameLevel.screenHeight - 235.0f * GameLevel.scale, 35.0f * GameLevel.scale, 35.0f * GameLevel.scale, 10.0f);
        boxBody4.body = this.world.createBody(boxBody4, BodyType.STATIC);
        BoxBody boxBody5 = new BoxBody((float)GameLevel.screenWidth - 40.0f * GameLevel.scale, (float)GameLevel.screenHeight - 85.0f * GameLevel.scale, 40.0f * GameLevel.scale, 7.0f * GameLevel.scale, 0.0f);
        boxBody5.body = this.world.createBody(boxBody5, BodyType.STATIC);

        BoxBody boxBody6;
        boxBody6 = new BoxBody((float)GameLevel.screenWidth - 45.0f * GameLevel.scale, (float)GameLevel.screenHeight - 150.0f * GameLevel.scale, 20.0f * GameLevel.scale, 60.0f * GameLevel.scale, 0.0f);
        boxBody6.name = "totem";
        boxBody6.body = this.world.createBody(boxBody6, BodyType.STATIC);
        BoxBody boxBody7 = new BoxBody((float)GameLevel.screenWidth - 15.0f * GameLevel.scale, (float)GameLevel.screenHeight - 40.0f * GameLevel.scale, 15.0f * GameLevel.scale, 40.0f * GameLevel.scale, 0.0f);
        boxBody7.body = this.world.createBody(boxBody7, BodyType.STATIC);
        // One pig per life, all placed at the bottom centre; update's round-end check expects
        // bodies to hold exactly lives entries.
        for (int i = 0; i < this.lives; ++i) {
            // Collision radius is 55% of half the dot size, so 27.5 pixels at dotSize 100.
            AnimatedCircle pig = new AnimatedCircle(GameLevel.screenWidth / 2, GameLevel.screenHeight - this.dotSize, (float)(this.dotSize / 2) * 0.55f, this.dotSize);
            pig.type = 8;
            pig.decayRate = 0.0f;
            pig.frames = new int[1];
            pig.lastFrame = 0;
            pig.frameStep = 0;
            pig.frameIndex = 0;
            pig.setFilter(1, 1);
            pig.name = "pig";
            // Each pig gets the next counter value so updateWorld can tell pigs apart when
            // matching world.totemValue.
            pig.value = this.pigIdCounter;
            ++this.pigIdCounter;
            pig.body = this.world.createBody(pig, BodyType.DYNAMIC);
            this.bodies.add(pig);
        }
        this.foxSprite = new AnimatedCircle(70.0f * GameLevel.scale, (float)GameLevel.screenHeight - 80.0f * GameLevel.scale, 64.0f * GameLevel.scale * 0.55f, 64.0f * GameLevel.scale);
        this.foxSprite.setFilter(4369, 0);
        this.foxSprite.name = "fox";
        this.foxSprite.body = this.world.createBody(this.foxSprite, BodyType.STATIC);
        // Wider and taller than the totem box above, so it covers the whole right edge area that
        // taps and spawn exclusion use.
        this.totemZone = new BoxBody((float)GameLevel.screenWidth - 50.0f * GameLevel.scale, (float)GameLevel.screenHeight - 150.0f * GameLevel.scale, 50.0f * GameLevel.scale, 150.0f * GameLevel.scale, 0.0f);
        this.totemZone.setFilter(4113, 0);
        this.totemZone.name = "totemeffect";
        this.totemZone.body = this.world.createBody(this.totemZone, BodyType.STATIC);
    }

    /**
     * Per-frame step. dt is the frame delta; elapsedTime scales it by speedFactor so slow-motion
     * also slows timers fed by elapsedTime.
     */
    @Override
    public void update(final float dt) {
        float elapsedTime = dt * this.speedFactor;
        // Closes a combo once 130 time units pass without a hit: the level reached is saved, shown
        // as large digits by the totem with a flash, and reported to the controller. With dt 1
        // each frame adds 50, so the third frame without a hit (150) ends it.
        if (this.timeSinceTap > 130 && !this.comboActive) {
            this.comboActive = true;
            this.lastComboLevel = this.comboLevel;
            this.comboLevel = 1;
            synchronized (this.flashes) {
                PhysicsDot physicsDot;
                // The five-argument PhysicsDot takes x, y, width, height and frame 16.
                physicsDot = new PhysicsDot(GameLevel.screenWidth - GameLevel.screenHeight / 16, GameLevel.screenHeight / 2, GameLevel.screenHeight / 8, GameLevel.screenHeight, 16);
                physicsDot.speedX = (float)(0.0 * Math.sin(0.0));
                physicsDot.speedY = (float)(0.0 * Math.cos(0.0));
                physicsDot.state.rotation = -57.29578f * (float)0.0;
                physicsDot.decay = 1.0f;
                this.flashes.add(physicsDot);
            }
            // Reads the totem layer, so this branch needs initStage(false) to have run.
            float x = this.backgroundLayers[2].getPosition().x;
            this.spawnScoreDigits(this.lastComboLevel, 20.0f * GameLevel.scale + x, GameLevel.screenHeight - GameLevel.screenWidth * 3 / 5, 64.0f, 10.0f);
            this.controller.onCombo(this.lastComboLevel);
        }
        // Dividing by speedFactor undoes the slow-motion scaling, so the combo window runs at real
        // speed. Example: dt 1, speedFactor 0.5: elapsedTime 0.5, still adds 50.
        this.timeSinceTap = (int)(this.timeSinceTap + 50.0f * elapsedTime / this.speedFactor);
        // A new round starts only after every popup, including the round-start popup, has finished
        // and been removed.
        if (this.roundOver && this.popups.size() == 0) {
            this.startNextRound();
        }
        // Advances by 50 per unit of scaled time, so slow motion also slows the clock; the text is
        // hours, minutes and seconds of elapsedMillis.
        this.elapsedMillis = (long)(this.elapsedMillis + 50.0f * elapsedTime);
        this.timeText = String.format(("%02d:%02d:%02d"), this.elapsedMillis / 3600000L % 24L, this.elapsedMillis / 60000L % 60L, this.elapsedMillis / 1000L % 60L);
        this.roundInfo.name = this.timeText;
        // Game over runs once: lives is clamped to 0, the bell plays, the fox switches to state 2
        // and a single-frame popup (frame 20) is queued.
        if (this.lives < 0 && !this.endingStarted) {
            this.endingStarted = true;
            this.lives = 0;
            if (this.soundEnabled) {
                this.soundPool.play(this.deadBellSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
            }
            this.fox.setState(2);
            AnimatedDot animatedDot = new AnimatedDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, 256.0f * GameLevel.scale, 64.0f * GameLevel.scale, 23);
            animatedDot.frames = new int[] {20};
            animatedDot.speed = 0.5f;
            animatedDot.framesLeft = animatedDot.frameDuration;
            synchronized (this.popups) {
                this.popups.add(animatedDot);
            }
        }
        // During game over only the popups keep animating.
        if (this.endingStarted && this.popups.size() > 0) {
            this.updateObjects(this.popups, elapsedTime);
        }
        // After the last popup has gone, everything is released and the controller takes over with
        // startAction; onEvent sets playing, so this block does not run again.
        if (this.endingStarted && this.popups.size() == 0 && !this.playing) {
            this.releaseAndClear();
            this.onEvent(this.startAction);
        }
        // While the controller is active it receives every scaled frame step.
        if (this.playing) {
            this.playerController.update(elapsedTime);
        }
        // In controller state 1062 only the fox animates behind it.
        if (this.playing && this.playerController.state == 1062) {
            this.fox.update(elapsedTime);
        }
        // Controller state 2 is the stage-change screen: the shrinking transition layers, effects,
        // world and fox keep moving behind it.
        if (this.playing && this.playerController.state == 2) {
            // transitionLayers stay null until the first stage is completed, so the check skips
            // the very first round.
            if (this.transitionLayers[0] != null) {
                this.transitionLayers[0].update(elapsedTime);
                this.transitionLayers[1].update(elapsedTime);
                this.transitionLayers[2].update(elapsedTime);
                this.transitionLayers[3].update(elapsedTime);
            }
            this.updateObjects(this.particles, elapsedTime);
            this.updateObjects(this.flashes, elapsedTime);
            this.updateObjects(this.explosions, elapsedTime);
            this.updateWorld(elapsedTime);
            this.fox.update(elapsedTime);
        }
        // Main gameplay branch: runs after the intro, outside game over, and while nothing has
        // paused the level.
        if (!this.endingStarted && this.finished && !this.hudHidden && !this.isPaused) {
            this.updateWorld(elapsedTime);
            this.updateObjects(this.dots, elapsedTime);
            this.updateObjects(this.explosions, elapsedTime);
            this.updateObjects(this.particles, elapsedTime);
            this.updateObjects(this.flashes, elapsedTime);
            this.updateObjects(this.overlays, elapsedTime);
            this.updateObjects(this.popups, elapsedTime);
            ((PhysicsDot)this.hudElements[3]).colorIndex = this.multiplier;
            ((PhysicsDot)this.hudElements[1]).colorIndex = (this.stage + 1) / 10;
            ((PhysicsDot)this.hudElements[2]).colorIndex = (this.stage + 1) % 10;
            // Every world impact from the last step costs impact * 10 points, shown as a grey
            // popup with glyph 11 tilted up to π/16 either way; an impact of 1.5 costs 15 points.
            if (this.baskets != null) {
                this.baskets[0].update(elapsedTime);
                this.baskets[1].update(elapsedTime);
                this.baskets[2].update(elapsedTime);
            }
            this.fox.update(elapsedTime);
            for (final Float impact : (ArrayList<Float>) this.world.impacts) {
                final float tilt = (float)(Math.random() * Math.PI / 8.0 - Math.PI / 16.0);
                this.spawnScorePopup((int)(impact * 10.0f), this.fox.centerX(), this.fox.top, 0.2f, 0.2f, 0.2f, 11, tilt);
                this.score = (int)(this.score - impact * 10.0f);
                this.fox.setState(2);
                if (this.soundEnabled) {
                    this.soundPool.play(this.ouchSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
                }
            }
            // Digit i is (score mod 10^(7-i)) / 10^(6-i), cut to an int: for 1234567, i = 0 gives
            // 1.23 and so 1, and i = 6 gives 7.
            for (int i = 0; i < this.scoreDigits.length; ++i) {
                this.scoreDigits[i].colorIndex = (int)(this.score % Math.pow(10.0, (double)(7 - i)) / Math.pow(10.0, (double)(6 - i)));
            }
            // Spawn ticks use wall-clock time, so slow motion does not slow the spawning.
            final long now = System.currentTimeMillis();
            if (this.dotsRemaining > 0) {
                if (now - this.lastTickTime >= this.roundTimeLimit) {
                    // Hard mode spawns only insane dots, and none of these spawns lowers
                    // dotsRemaining.
                    if (this.hardMode) {
                        this.spawnDot(5);
                    }
                    else if (this.lifeDotSchedule[this.stage] == this.dotsRemaining) {
                        this.lifeDotSchedule[this.stage] = 0;
                        this.spawnDot(2);
                    }
                    else if (this.dotsRemaining == this.stageDotGoal[this.stage] && this.lives == 0 && this.dots.size() == 0) {
                        this.spawnDot(2);
                    }
                    else if (this.insaneDotSchedule[this.stage] == this.dotsRemaining) {
                        this.insaneDotSchedule[this.stage] = 0;
                        this.spawnDot(5);
                    }
                    else {
                        // One random draw is tested against rising thresholds, so each branch
                        // takes the slice above the previous one; with 0.05 and the death-dot flag
                        // set, a death dot (type 3) spawns. Only the random insane and normal
                        // spawns lower dotsRemaining.
                        final double random = Math.random();
                        // A magic dot needs the 3% slice, no magic dot on screen, a nonzero
                        // per-stage limit not yet reached, no pending crow and fewer than two
                        // magic dots tapped.
                        if (random < 0.03 && !this.containsDotType(1) && this.magicDotLimit[this.stage] > 0 && !this.crowPending && this.magicDotsSpawned < this.magicDotLimit[this.stage] && this.lifeDotsSpawned < 2) {
                            this.spawnDot(1);
                            ++this.magicDotsSpawned;
                        }
                        else if (random < 0.04 && !this.containsDotType(4) && this.slowDotLimit[this.stage] > 0 && this.speedFactor > 0.5f && this.slowDotsSpawned < this.slowDotLimit[this.stage]) {
                            this.spawnDot(4);
                            ++this.slowDotsSpawned;
                        }
                        else if (random < 0.08 && this.magicDotSchedule[this.stage] > 0) {
                            this.spawnDot(3);
                        }
                        else if (random < 0.12 && this.insaneDotSchedule[this.stage] > 0) {
                            this.spawnDot(5);
                            --this.dotsRemaining;
                        }
                        else {
                            // A normal dot also moves the progress marker by 92 * scale / goal, so
                            // the whole goal moves it 92 scaled pixels; goal 55 gives about 1.67
                            // pixels each.
                            this.spawnDot(0);
                            ((AnimatedDot)this.hudElements[8]).posX += 92.0f * GameLevel.scale / this.stageDotGoal[this.stage];
                            ((AnimatedDot)this.hudElements[8]).update(elapsedTime);
                            --this.dotsRemaining;
                        }
                    }
                    // The timer restarts only when a spawn actually happens.
                    this.lastTickTime = now;
                }
            }
            else if (this.waitingForTotem && this.dots.size() == 0 && this.bodies.size() == this.lives) {
                this.totalScore += this.score;
                this.roundInfo.lives = this.totalScore;
                // Stage 18 is the last; the survivor callback needs a round with no
                // spawnCatchEffect call.
                if (this.stage == 18 && this.noMissYet) {
                    this.controller.onSurvivor();
                }
                // Empties the totem charge and stops both looping charge sounds so they do not
                // carry over to the next round.
                this.baskets[0].alpha = 0.0f;
                this.baskets[0].timer = 0.0f;
                this.baskets[2].alpha = 0.0f;
                this.baskets[2].timer = 0.0f;
                this.baskets[1].alpha = 0.0f;
                this.soundPool.stop(this.chargeTotemStream);
                this.soundPool.stop(this.chargeElecStream);
                // Hands control to the controller in state 2, which update uses to animate the
                // stage change.
                this.onEvent(2);
                // isPaused pauses gameplay until the player controller clears it.
                this.isPaused = true;
                this.score = 0;
                this.fox.setState(1);
                // On the last stage nothing advances; the stage-change screen is shown and the
                // stage stays at 18.
                if (this.stage < 18) {
                    synchronized (this.popups) {
                        // roundOver makes update call startNextRound once this popup is gone.
                        this.roundOver = true;
                        this.waitingForTotem = false;
                        ++this.stage;
                        this.dotsRemaining = 0;
                        final AnimatedDot animatedDot = new AnimatedDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, 128.0f * GameLevel.scale, 64.0f * GameLevel.scale, 23);
                        // stageBonus is all zero as built, so the popup normally plays frames 0,
                        // 1, 2, 25, and framesLeft covers all four.
                        if (this.stageBonus[this.stage] > 0) {
                            animatedDot.frames = new int[] { 5, this.stageBonus[this.stage] };
                        }
                        else {
                            animatedDot.frames = new int[] { 0, 1, 2, 25 };
                        }
                        animatedDot.framesLeft = animatedDot.frameDuration * animatedDot.frames.length;
                        animatedDot.speed = 1.0f;
                        this.popups.add(animatedDot);
                    }
                    // Multiplier and streak start over each stage: multiplier 1, goal 10.
                    this.multiplier = 1;
                    this.multiplierLevel = 0;
                    this.streak = 0;
                    this.streakGoal = 10;
                    // The transition layers keep the old stage's frames and shrink away (negative
                    // growthRate) while the background layers switch to the new stage's frame.
                    final MovingDot background = new MovingDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, GameLevel.screenWidth, GameLevel.screenHeight, 12);
                    background.frameIndex = this.backgroundLayers[0].frameIndex;
                    // Texture rows run from (1024 - h*512/w)/1024 to 1; at 480x800, 800*512/480 =
                    // 853 in integer math, so the top is about 0.167.
                    background.sprite.setTexCoords(new float[] { 0.0f, 1.0f, 0.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f, 1.0f, 1.0f, 1.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f });
                    background.scale = 1.0f;
                    background.growthRate = -0.01f;
                    this.transitionLayers[0] = background;
                    final MovingDot totemLayer = new MovingDot(GameLevel.screenWidth - 60.0f * GameLevel.scale, GameLevel.screenHeight - 240.0f * GameLevel.scale, 120.0f * GameLevel.scale, 480.0f * GameLevel.scale, 24);
                    totemLayer.frameIndex = this.backgroundLayers[2].frameIndex;
                    totemLayer.scale = 1.0f;
                    totemLayer.growthRate = -0.15f;
                    this.transitionLayers[2] = totemLayer;
                    final MovingDot groundLayer = new MovingDot(GameLevel.screenWidth / 2, GameLevel.screenHeight - GameLevel.screenWidth / 16, GameLevel.screenWidth, GameLevel.screenWidth / 8, 13);
                    groundLayer.frameIndex = this.backgroundLayers[1].frameIndex;
                    groundLayer.scale = 1.0f;
                    groundLayer.growthRate = -0.15f;
                    this.transitionLayers[1] = groundLayer;
                    final MovingDot totemFrontLayer = new MovingDot(GameLevel.screenWidth - 60.0f * GameLevel.scale, GameLevel.screenHeight - 240.0f * GameLevel.scale, 120.0f * GameLevel.scale, 480.0f * GameLevel.scale, 241);
                    totemFrontLayer.frameIndex = this.backgroundLayers[3].frameIndex;
                    totemFrontLayer.scale = 1.0f;
                    totemFrontLayer.growthRate = -0.15f;
                    this.transitionLayers[3] = totemFrontLayer;
                    this.backgroundLayers[0].frameIndex = this.stageBackground[this.stage];
                    this.backgroundLayers[1].frameIndex = this.stageBackground[this.stage];
                    this.backgroundLayers[2].frameIndex = this.stageBackground[this.stage];
                    this.backgroundLayers[3].frameIndex = this.stageBackground[this.stage];
                }
            }
        }
        // Intro phase: runs until finished is set, but not while paused.
        if (!this.finished && !this.isPaused) {
            final long now = System.currentTimeMillis();
            // A scheduled totem event pauses the level and hands control to the controller once
            // per stage.
            if (this.totemSchedule[this.stage] > 0) {
                this.isPaused = true;
                this.onEvent(1062);
                this.totemSchedule[this.stage] = 0;
            }
            // Counts intro ticks every spawnInterval milliseconds; the third tick, about 600 ms at
            // 200, ends the intro, clears the intro overlay and, in hard mode, sets 250 ms between
            // spawns.
            if (now - this.lastTickTime >= this.spawnInterval) {
                ++this.ticksToEnd;
                if (this.ticksToEnd == 3) {
                    this.finished = true;
                    synchronized (this.overlays) {
                        this.overlays.clear();
                    }
                    if (this.hardMode) {
                        this.roundTimeLimit = 250;
                    }
                }
                this.lastTickTime = now;
            }
        }
    }

    @Override
    public final void onTap(float x, float y) {
        if (this.playing) {
            this.playerController.onTap(x, y);
        }
        // Resets a combo level left over after the combo window has already closed.
        if (this.comboLevel > 1 && this.comboActive) {
            this.comboLevel = 1;
        }
    }

    /**
     * Touch-down handler; (x, y) are screen coordinates and time is the press time.
     */
    @Override
    public void onPress(final float x, final float y, final long time) {
        // The pause button works only while the controller is not active.
        if (!this.playing && this.hudElements[9].contains(x, y)) {
            this.sendMessage("pause", true);
        }
        if (this.playing) {
            this.playerController.onPress(x, y, time);
        }
        // Points from every dot hit by this press are summed, then multiplied once by comboLevel
        // and multiplier.
        float points = 0.0f;
        // Scoring is ignored between rounds, during game over and while paused.
        if (!this.roundOver && !this.endingStarted && !this.isPaused) {
            // Totem discharge: allowed only when the basket charge is full (baskets[1].alpha == 1,
            // set in updateWorld by a second chick).
            if (this.baskets != null && this.totemZone.contains(x, y) && this.baskets[1].alpha == 1.0f) {
                new MagicDot(0.0f, 0.0f, 0.0f, this);
                this.baskets[0].alpha = 0.0f;
                this.baskets[0].timer = 0.0f;
                this.baskets[2].alpha = 0.0f;
                this.baskets[2].timer = 0.0f;
                this.baskets[1].alpha = 0.0f;
                synchronized (this.particles) {
                    PhysicsDot physicsDot;
                    physicsDot = new PhysicsDot(GameLevel.screenWidth - 70.0f * GameLevel.scale, GameLevel.screenHeight - 280.0f * GameLevel.scale, 128.0f * GameLevel.scale, 64.0f * GameLevel.scale, 15);
                    physicsDot.speedX = 0.0f;
                    physicsDot.speedY = 0.0f;
                    physicsDot.decay = 0.5f;
                    this.particles.add(physicsDot);
                }
                // Every dot on screen is caught at once: life dots are reported as pigs, normal
                // dots add to the streak and chicken count, each dot adds its unscaled size to
                // points with a yellow popup, and a particle runs from the totem to the dot.
                synchronized (this.dots) {
                    // A discharge counts as a combo of 2; comboActive false lets update close and
                    // show it after the combo window.
                    this.comboLevel = 2;
                    this.comboActive = false;
                    int nBlueCircles = 0;
                    for (final Dot2 dot : (ArrayList<Dot2>) this.dots) {
                        final PointF pointF = dot.getPosition();
                        if (dot.getType() == 2) {
                            ((LifeDot)dot).caught = true;
                            this.controller.onAnimalEaten("pig", 1);
                        }
                        else if (dot.getType() == 0) {
                            ((NormalDot)dot).caught = true;
                            ++nBlueCircles;
                            this.roundInfo.addSample(dot.getSize() / GameLevel.scale);
                            ++this.streak;
                            // Here the streak goal triples; multiplier is level * 2 capped at
                            // maxMultiplier, so levels 1..4 give 2, 4, 6, 8 and level 5 is capped
                            // at 8.
                            if (this.streak == this.streakGoal) {
                                this.streak = 0;
                                this.streakGoal *= 3;
                                ++this.multiplierLevel;
                                this.multiplier = this.multiplierLevel * 2;
                                this.multiplier = ((this.multiplier >= this.maxMultiplier) ? this.maxMultiplier : this.multiplier);
                                this.multiplierText = "*" + this.multiplier;
                                this.updateMultiplierDisplay();
                            }
                        }
                        points += dot.getSize() / GameLevel.scale;
                        this.popupText = "+1";
                        this.spawnScorePopup((int)(dot.getSize() / GameLevel.scale), pointF.x, pointF.y - 20.0f * GameLevel.scale, 0.9411765f, 0.94509804f, 0.46666667f, 10, 0.0f);
                        ((Dot)dot).consumed = true;
                        synchronized (this.overlays) {
                            this.overlays.add(new FadeParticle(GameLevel.screenWidth - 40.0f * GameLevel.scale, GameLevel.screenHeight - 250.0f * GameLevel.scale, pointF.x, pointF.y));
                        }
                    }
                    this.controller.onAnimalEaten("chicken", nBlueCircles);
                    // Three size-100 dots at scale 1 give 300 points; with combo 2 and multiplier
                    // 2 that adds 1200.
                    this.score = (int)(this.score + points * this.comboLevel * this.multiplier);
                    if (this.soundEnabled) {
                        this.soundPool.play(this.elecSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
                        this.soundPool.stop(this.chargeTotemStream);
                        this.soundPool.stop(this.chargeElecStream);
                    }
                }
                // Clearing these lets magic dots spawn again after a discharge.
                this.crowPending = false;
                this.lifeDotsSpawned = 0;
            }
            else {
                // Tapping the fox growls and plays a ripple unless the fox is already in state 3
                // or in the paused state 4; every crow within 300 scaled pixels loses one health
                // point, so a crow that starts at 3 needs three taps.
                if (this.fox.contains(x, y)) {
                    if (this.fox.getState() != 4 && this.fox.getState() != 3) {
                        if (this.soundEnabled) {
                            this.soundPool.play(this.rrrSoundId, 0.7f, 0.2f, 0, 0, 1.0f);
                        }
                        this.fox.setState(3);
                        synchronized (this.particles) {
                            PhysicsDot ripple;
                            ripple = new PhysicsDot(this.fox.getCenter().x, this.fox.top - 96.0f * GameLevel.scale, 96.0f * GameLevel.scale, 192.0f * GameLevel.scale, 25);
                            ripple.alphaFixed = true;
                            ripple.speedX = 0.0f;
                            ripple.speedY = 0.0f;
                            ripple.state.rotation = 0.0f;
                            ripple.decay = 0.75f;
                            this.particles.add(ripple);
                        }
                    }
                    synchronized (this.bodies) {
                        for (final Dot2 body : (ArrayList<Dot2>) this.bodies) {
                            final float distance = (float)Math.sqrt(Math.pow(this.foxSprite.getPosition().x - body.getPosition().x, 2.0) + Math.pow(this.foxSprite.getPosition().y - body.getPosition().y, 2.0));
                            if (body.getType() == 9 && distance < 300.0f * GameLevel.scale) {
                                final AnimatedCircle animatedCircle = (AnimatedCircle)body;
                                animatedCircle.health -= 1.0f;
                            }
                        }
                    }
                }
                // Set when the running hit count reaches a multiple of 200; a life dot is then
                // spawned after the loop.
                boolean bonusLife = false;
                synchronized (this.dots) {
                    // Each dot under the press is handled; pan follows x (0 at the left edge, 1 at
                    // the right) and pitch rises for smaller dots: dotSize 100 and size 60 gives
                    // 0.8 + 0.4 = 1.2.
                    for (final Dot2 dot : (ArrayList<Dot2>) this.dots) {
                        if (dot.hitTest(x, y)) {
                            if (this.soundEnabled) {
                                final float pan = dot.getPosition().x / GameLevel.screenWidth;
                                this.soundPool.play(this.dropSoundId, 1.0f - pan, pan, 0, 0, 0.8f + (this.dotSize - dot.getSize()) / this.dotSize);
                            }
                            // A hit within 130 units of the previous one raises the combo.
                            if (this.timeSinceTap < 130) {
                                ++this.comboLevel;
                                this.comboActive = false;
                            }
                            this.timeSinceTap = 0;
                            this.lastTouchTime = time;
                            if (++this.tapCount % 200L == 0L) {
                                bonusLife = true;
                            }
                            // Type 4 only arms slow motion, type 3 scores nothing, type 1 (magic)
                            // counts toward the crow rule, type 2 adds a life, and every other
                            // type scores its size.
                            switch (dot.getType()) {
                                case 4: {
                                    this.slowTriggered = true;
                                    // continue skips the magic-dot break below.
                                    continue;
                                }
                                case 3: {
                                    break;
                                }
                                case 1: {
                                    if (this.fox.getState() != 4) {
                                        this.fox.setState(1);
                                    }
                                    if (this.soundEnabled) {
                                        final float pan = dot.getPosition().x / GameLevel.screenWidth;
                                        this.soundPool.play(this.chickenSoundId, 1.0f - pan, pan, 0, 0, 0.8f + (this.dotSize - dot.getSize()) / this.dotSize);
                                    }
                                    // This counter rises on each magic-dot tap; onDotRemoved uses
                                    // it for the crow rule and the spawn logic caps it at 2.
                                    ++this.lifeDotsSpawned;
                                    break;
                                }
                                case 2: {
                                    // The new life shows at once in the HUD digits, while the pig
                                    // body is created later in onDotRemoved.
                                    ++this.lives;
                                    if (this.fox.getState() != 4) {
                                        this.fox.setState(1);
                                    }
                                    this.updateLivesDisplay();
                                    if (this.soundEnabled) {
                                        final float pan = dot.getPosition().x / GameLevel.screenWidth;
                                        this.soundPool.play(this.pigSoundId, 1.0f - pan, pan, 0, 0, 0.8f + (this.dotSize - dot.getSize()) / this.dotSize);
                                    }
                                    synchronized (this.particles) {
                                        PhysicsDot physicsDot;
                                        physicsDot = new PhysicsDot(dot.getPosition().x, dot.getPosition().y, 128.0f * GameLevel.scale, 64.0f * GameLevel.scale, 21);
                                        physicsDot.speedX = (float)(-3.0 * Math.sin(0.0));
                                        physicsDot.speedY = (float)(-3.0 * Math.cos(0.0));
                                        physicsDot.state.rotation = -57.29578f * (float)0.0;
                                        physicsDot.decay = 1.0f;
                                        this.particles.add(physicsDot);
                                    }
                                    continue;
                                }
                                default: {
                                    ++this.catchCount;
                                    points += dot.getSize() / GameLevel.scale;
                                    this.popupText = "+" + (int)(dot.getSize() / GameLevel.scale);
                                    final PointF position = dot.getPosition();
                                    this.spawnScorePopup((int)(dot.getSize() / GameLevel.scale), position.x, position.y - 20.0f * GameLevel.scale, 1.0f, 1.0f, 1.0f, 10, 0.0f);
                                    ++this.streak;
                                    // Here the goal doubles, so multipliers 2, 4, 6, 8 are reached
                                    // after 10, 30, 70 and 150 straight hits; once the cap clamps
                                    // the value, the display is not refreshed.
                                    if (this.streak == this.streakGoal) {
                                        this.streak = 0;
                                        this.streakGoal *= 2;
                                        ++this.multiplierLevel;
                                        this.multiplier = this.multiplierLevel * 2;
                                        if (this.multiplier > this.maxMultiplier) {
                                            this.multiplier = this.maxMultiplier;
                                        }
                                        else {
                                            this.updateMultiplierDisplay();
                                        }
                                    }
                                    this.roundInfo.addSample(dot.getSize() / GameLevel.scale);
                                    // Normal dots report their unscaled size to the controller and
                                    // insane dots (type 5) report a rabbit hunt.
                                    if (dot.getType() == 0) {
                                        this.controller.onScore((int)(dot.getSize() / GameLevel.scale));
                                        continue;
                                    }
                                    if (dot.getType() != 5) {
                                        continue;
                                    }
                                    this.controller.onRabbitHunt();
                                    continue;
                                }
                            }
                            // A magic dot ends the hit test for this touch
                            if (dot.getType() == 1) {
                                break;
                            }
                        }
                    }
                    // Example: one size-80 dot at scale 1, combo 3 and multiplier 4 adds 960.
                    this.score = (int)(points * this.comboLevel * this.multiplier + this.score);
                    this.roundInfo.level = this.score;
                }
                // Bonus life dots appear only after stage 5, or in LevelPlayScene at any stage.
                if (bonusLife && (this.stage > 5 || this instanceof LevelPlayScene)) {
                    this.spawnDot(2);
                }
            }
        }
    }

    /**
     * Hands control to the player controller with eventCode and marks the level as playing; also
     * sends the current stage's totem entry and roundInfo.
     */
    @Override
    public final void onEvent(int eventCode) {
        // The controller is driven by this code: 2 for the stage change, 1062 for the totem event,
        // startAction after game over.
        this.playerController.state = eventCode;
        // The current totem schedule entry goes along, which is 9 after a type-2020 chicken dies
        // in updateWorld.
        this.playerController.stage = this.totemSchedule[this.stage];
        this.playerController.params = this.roundInfo;
        this.playerController.initLayout(true);
        // playing stays true until onResumed clears it.
        this.playing = true;
    }

    /**
     * Floating score popup: digits of number tilted by angle (radians), tinted by (red, green,
     * blue), followed by the sign sprite. number must be positive and only three digits are drawn.
     */
    public void spawnScorePopup(
        int number,
        float x,
        float y,
        float red,
        float green,
        float blue,
        int sign,
        float angle
    ) {
        // Digit count from log10: 7 gives 1, 27 gives 2, 150 gives 3.
        int digits = (int)Math.floor(Math.log10(number) + 1.0);
        // Example: 27 at angle 0 and scale 1 puts the ones digit at x + 9 + 9 = x + 18; each
        // further digit is 18 scaled pixels to the left along the tilt.
        float startX = 18.0f / 2.0f + x + (float)(18.0 * Math.cos(angle)) * GameLevel.scale * (float)(digits - 1) / digits;
        float signOffset = 18.0f;
        synchronized (this.particles) {
            // Digit sprites 0..9 use the digit value itself as the index, unlike the +100 glyphs
            // in spawnScoreDigits.
            PhysicsDot physicsDot = new PhysicsDot(startX, y, 32.0f * GameLevel.scale, number % 10);
            physicsDot.speedY = -3.0f;
            physicsDot.decay = 1.0f;
            // Moves at speed 3 along the tilted up direction: angle π/16 gives about -0.59
            // horizontally and -2.94 vertically.
            physicsDot.speedX = (float)(-3.0 * Math.sin(angle));
            physicsDot.speedY = (float)(-3.0 * Math.cos(angle));
            // The sprite rotation is in degrees, with the opposite sign to the tilt angle.
            physicsDot.state.rotation = (float)(-angle * 180.0f / Math.PI);
            physicsDot.setColor(red, green, blue);
            this.particles.add(physicsDot);
            if (number > 9) {
                PhysicsDot higherDigit = new PhysicsDot((float)(startX - 18.0 * Math.cos(angle) * GameLevel.scale), (float)(18.0 * Math.sin(angle)) * GameLevel.scale + y, 32.0f * GameLevel.scale, number % 100 / 10);
                higherDigit.speedY = -3.0f;
                higherDigit.decay = 1.0f;
                higherDigit.speedX = (float)(-3.0 * Math.sin(angle));
                higherDigit.speedY = (float)(-3.0 * Math.cos(angle));
                higherDigit.state.rotation = (float)(-angle * 180.0f / Math.PI);
                higherDigit.setColor(red, green, blue);
                this.particles.add(higherDigit);
                // signOffset tracks how far left the sign glyph goes: 18, 36 or 54 for one, two or
                // three digits.
                signOffset = 36.0f;
            }
            if (number > 99) {
                PhysicsDot higherDigit = new PhysicsDot((float)(startX - 36.0 * Math.cos(angle) * GameLevel.scale), (float)(36.0 * Math.sin(angle)) * GameLevel.scale + y, 32.0f * GameLevel.scale, number % 1000 / 100);
                higherDigit.speedY = -3.0f;
                higherDigit.decay = 1.0f;
                higherDigit.speedX = (float)(-3.0 * Math.sin(angle));
                higherDigit.speedY = (float)(-3.0 * Math.cos(angle));
                higherDigit.state.rotation = (float)(-angle * 180.0f / Math.PI);
                higherDigit.setColor(red, green, blue);
                this.particles.add(higherDigit);
                signOffset = 54.0f;
            }
            // The sign sits 4 extra pixels beyond the highest digit, along the same tilt.
            PhysicsDot signDot = new PhysicsDot((float)(startX - (4.0f + signOffset) * Math.cos(angle) * GameLevel.scale), (float)((signOffset + 4.0f) * Math.sin(angle)) * GameLevel.scale + y, 32.0f * GameLevel.scale, sign);
            signDot.speedY = -3.0f;
            signDot.decay = 1.0f;
            signDot.speedX = (float)(-3.0 * Math.sin(angle));
            signDot.speedY = (float)(-3.0 * Math.cos(angle));
            signDot.state.rotation = (float)(-angle * 180.0f / Math.PI);
            signDot.setColor(red, green, blue);
            this.particles.add(signDot);
        }
    }

    @Override
    public final void onResize(final int screenWidth, final int screenHeight) {
        // The static sizes change for every instance, and the whole world and all collections are
        // then rebuilt, so anything on screen is dropped.
        GameLevel.screenWidth = screenWidth;
        GameLevel.screenHeight = screenHeight;
        // The shorter side decides: 1080x1920 gives 1080 / 480 = 2.25, so dotSize becomes 225.
        GameLevel.scale = ((GameLevel.screenHeight <= GameLevel.screenWidth) ? ((float)GameLevel.screenHeight / 480.0f) : ((float)GameLevel.screenWidth / 480.0f));
        this.dotSize = (int)(GameLevel.baseDotSize * GameLevel.scale);
        // setupWorld reads lives and dotSize, so it has to follow the dotSize update above.
        this.setupWorld();
        this.initStage(false);
    }

    @Override
    public final void onDotAdded(Dot dot) {
        // Each dot gets an explosion the size of the dot at its centre.
        synchronized (this.explosions) {
            this.explosions.add(new Explosion(dot.centerX(), dot.centerY(), dot.size, this));
        }
    }

    /**
     * Any call marks the round as not flawless, then plays frame 20 at the dot and a ripple (frame
     * 24) above the fox.
     */
    public final void spawnCatchEffect(final NormalDot normalDot) {
        this.noMissYet = false;
        synchronized (this.particles) {
            PhysicsDot physicsDot;
            physicsDot = new PhysicsDot(normalDot.getPosition().x, normalDot.getPosition().y, 128.0f * GameLevel.scale, 64.0f * GameLevel.scale, 20);
            physicsDot.speedX = (float)(-3.0 * Math.sin(0.0));
            physicsDot.speedY = (float)(-3.0 * Math.cos(0.0));
            physicsDot.state.rotation = -57.29578f * (float)0.0;
            physicsDot.decay = 1.0f;
            this.particles.add(physicsDot);

            PhysicsDot ripple;
            ripple = new PhysicsDot(this.fox.getCenter().x, this.fox.top - 96.0f * GameLevel.scale, 96.0f * GameLevel.scale, 192.0f * GameLevel.scale, 24);
            ripple.alphaFixed = true;
            ripple.speedX = 0.0f;
            ripple.speedY = 0.0f;
            ripple.state.rotation = 0.0f;
            ripple.decay = 0.75f;
            this.particles.add(ripple);
        }
    }

    /**
     * Updates every item and removes dead ones through the iterator, the only way to remove while
     * iterating without a ConcurrentModificationException.
     */
    public void updateObjects(final ArrayList list, final float dt) {
        synchronized (list) {
            final Iterator iterator = list.listIterator();
            while (iterator.hasNext()) {
                final Dot2 dot;
                // A type-14 overlay starts shrinking once speed is back to normal, and the fox
                // returns to state 0.
                if ((dot = (Dot2)iterator.next()).getType() == 14 && this.speedFactor > 0.5f && dot instanceof MovingDot) {
                    ((MovingDot)dot).growthRate = -0.07f;
                    this.fox.setState(0);
                }
                dot.update(dt);
                if (dot.isDead()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Resets all per-stage collections. With collectionsOnly false it also builds the HUD,
     * backgrounds, fox and baskets; with true those stay null.
     */
    public void initStage(boolean collectionsOnly) {
        // Every array and list is replaced, so earlier contents are not kept.
        this.baskets = new FlashingSprite[3];
        this.backgroundLayers = new MovingDot[4];
        this.transitionLayers = new MovingDot[4];
        this.hudElements = new Dot2[10];
        this.livesDigits = new PhysicsDot[2];
        this.scoreDigits = new PhysicsDot[7];
        this.dots = new ArrayList();
        this.explosions = new ArrayList();
        this.popups = new ArrayList();
        this.particles = new ArrayList();
        this.flashes = new ArrayList();
        this.overlays = new ArrayList();
        // Texture offsets of the visible area: width 720 at scale 1.5 gives (1024 - 480) / 2 /
        // 1024, about 0.266.
        this.offsetX = (1024.0f - (float)GameLevel.screenWidth / GameLevel.scale) / 2.0f / 1024.0f;
        this.offsetY = (1024.0f - (float)GameLevel.screenHeight / GameLevel.scale) / 2.0f / 1024.0f;
        if (!collectionsOnly) {
            // Layer layout matches the copies update makes for transitionLayers: full background,
            // ground strip, totem back and totem front.
            this.backgroundLayers[0] = new MovingDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, GameLevel.screenWidth, GameLevel.screenHeight, 12);
            this.backgroundLayers[0].frameIndex = this.stageBackground[this.stage];
            this.backgroundLayers[0].sprite.setTexCoords(new float[] { 0.0f, 1.0f, 0.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f, 1.0f, 1.0f, 1.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f });
            this.backgroundLayers[1] = new MovingDot(GameLevel.screenWidth / 2, GameLevel.screenHeight - GameLevel.screenWidth / 16, GameLevel.screenWidth, GameLevel.screenWidth / 8, 13);
            this.backgroundLayers[1].frameIndex = this.stageBackground[this.stage];

            this.backgroundLayers[2] = new MovingDot(GameLevel.screenWidth - 60.0f * GameLevel.scale, GameLevel.screenHeight - 240.0f * GameLevel.scale, 120.0f * GameLevel.scale, 480.0f * GameLevel.scale, 24);
            this.backgroundLayers[2].frameIndex = this.stageBackground[this.stage];
            this.backgroundLayers[3] = new MovingDot(GameLevel.screenWidth - 60.0f * GameLevel.scale, GameLevel.screenHeight - 240.0f * GameLevel.scale, 120.0f * GameLevel.scale, 480.0f * GameLevel.scale, 241);
            this.backgroundLayers[3].frameIndex = this.stageBackground[this.stage];
            // Lives shown as two digits, tens then ones.
            this.livesDigits[0] = new PhysicsDot(GameLevel.screenWidth - 44.0f * GameLevel.scale, 32.0f * GameLevel.scale, GameLevel.scale * 32.0f, this.lives / 10);
            this.livesDigits[1] = new PhysicsDot(GameLevel.screenWidth - 26.0f * GameLevel.scale, 32.0f * GameLevel.scale, GameLevel.scale * 32.0f, this.lives % 10);

            final AnimatedDot animatedDot = new AnimatedDot(GameLevel.screenWidth - 66.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            animatedDot.frames = new int[] { 7 };
            this.hudElements[4] = animatedDot;
            final AnimatedDot animatedDot2 = new AnimatedDot(GameLevel.screenWidth - 90.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            animatedDot2.frames = new int[] { 16 };
            this.hudElements[5] = animatedDot2;
            final AnimatedDot animatedDot3 = new AnimatedDot(64.0f * GameLevel.scale + 10.0f * GameLevel.scale, 32.0f * GameLevel.scale, 64.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            animatedDot3.frames = new int[] { 6 };
            this.hudElements[0] = animatedDot3;
            // Stage shown one-based as two digits: stage 0 shows 0 and 1.
            this.hudElements[1] = new PhysicsDot(112.0f * GameLevel.scale, 32.0f * GameLevel.scale, GameLevel.scale * 32.0f, (this.stage + 1) / 10);
            this.hudElements[2] = new PhysicsDot(130.0f * GameLevel.scale, 32.0f * GameLevel.scale, GameLevel.scale * 32.0f, (this.stage + 1) % 10);
            final AnimatedDot animatedDot4 = new AnimatedDot(26.0f * GameLevel.scale, 96.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            animatedDot4.frames = new int[] { 7 };
            this.hudElements[6] = animatedDot4;
            // Multiplier digit starts at 1.
            this.hudElements[3] = new PhysicsDot(26.0f * GameLevel.scale + 18.0f * GameLevel.scale, 96.0f * GameLevel.scale, GameLevel.scale * 32.0f, 1);

            // Seven score digits, 18 scaled pixels apart, starting at 26.
            for (int i = 0; i < 7; i++) {
                this.scoreDigits[i] = new PhysicsDot(26.0f * GameLevel.scale + i * 18 * GameLevel.scale, 64.0f * GameLevel.scale, GameLevel.scale * 32.0f, 0);
            }

            final AnimatedDot animatedDot5 = new AnimatedDot(GameLevel.screenWidth / 2, 32.0f * GameLevel.scale, 128.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            animatedDot5.frames = new int[] { 23 };
            this.hudElements[7] = animatedDot5;
            final AnimatedDot animatedDot6 = new AnimatedDot(GameLevel.screenWidth / 2 - 48.0f * GameLevel.scale, 26.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            animatedDot6.frames = new int[] { 24 };
            this.hudElements[8] = animatedDot6;
            this.hudElements[9] = new PhysicsDot(26.0f * GameLevel.scale, 32.0f * GameLevel.scale, 32.0f * GameLevel.scale, 23);
            // Round-start popup; it blocks startNextRound in update until it has finished.
            final AnimatedDot animatedDot7 = new AnimatedDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, 128.0f * GameLevel.scale, 64.0f * GameLevel.scale, 23);
            // Only a positive stage bonus gets the five-frame sequence; otherwise the popup keeps
            // its default frames.
            if (this.stageBonus[this.stage] > 0) {
                animatedDot7.frames = new int[] { this.stageBonus[this.stage], 0, 1, 2, 25 };
                animatedDot7.framesLeft = animatedDot7.frameDuration * 5.0f;
                animatedDot7.lastFrame = 4;
            }
            animatedDot7.speed = 1.0f;
            this.popups.add(animatedDot7);
            this.fox = new Fox(70.0f * GameLevel.scale, 82.0f * GameLevel.scale, 128.0f * GameLevel.scale);
            // Intro overlay (type 14) that shrinks in updateObjects; update clears it when the
            // intro ends.
            final MovingDot movingDot = new MovingDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, GameLevel.screenWidth, GameLevel.screenHeight, 14);
            movingDot.sprite.setTexCoords(new float[] { 0.0f, 1.0f, 0.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f, 1.0f, 1.0f, 1.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f });
            movingDot.scale = 1.0f;
            movingDot.growthRate = -0.15f;
            synchronized (this.overlays) {
                this.overlays.add(movingDot);
            }
            // roundInfo.score holds the stage index.
            this.roundInfo.score = this.stage;
            // Entries already cleared stay 0, so a stage whose life dot has appeared gets none
            // after a rebuild.
            this.randomizeSchedules();
            (this.baskets[0] = new FlashingSprite(GameLevel.screenWidth - GameLevel.screenWidth / 8, GameLevel.screenHeight - GameLevel.screenWidth / 2, GameLevel.screenWidth / 4, GameLevel.screenWidth)).frames = new int[1];
            // All three baskets share one rectangle and start invisible; [1] carries the 16-frame
            // charge animation.
            this.baskets[0].lastFrame = 0;
            this.baskets[0].alpha = 0.0f;
            this.baskets[0].timer = 0.0f;
            (this.baskets[1] = new FlashingSprite(GameLevel.screenWidth - GameLevel.screenWidth / 8, GameLevel.screenHeight - GameLevel.screenWidth / 2, GameLevel.screenWidth / 4, GameLevel.screenWidth)).frames = new int[] { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3 };
            this.baskets[1].lastFrame = 15;
            this.baskets[1].alpha = 0.0f;
            this.baskets[1].timer = 0.0f;
            (this.baskets[2] = new FlashingSprite(GameLevel.screenWidth - GameLevel.screenWidth / 8, GameLevel.screenHeight - GameLevel.screenWidth / 2, GameLevel.screenWidth / 4, GameLevel.screenWidth)).frames = new int[] { 4 };
            this.baskets[2].lastFrame = 0;
            this.baskets[2].alpha = 0.0f;
            this.baskets[2].timer = 0.0f;
            return;
        }

    }

    @Override
    public final void onResumed() {
        // Stops the controller's updates, taps and drawables until onEvent is called again.
        this.playing = false;
    }

    public void loadSounds() {
        // Up to 30 simultaneous streams on the music stream.
        this.soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads asynchronously, so a play call made before loading finishes may be
        // silent.
        this.dropSoundId = this.soundPool.load(this.context, R.raw.dropsound, 1);
        this.chickenSoundId = this.soundPool.load(this.context, R.raw.dotchickelec, 1);
        this.pigSoundId = this.soundPool.load(this.context, R.raw.pig, 1);
        this.crowSoundId = this.soundPool.load(this.context, R.raw.crowsound, 1);
        this.ouchSoundId = this.soundPool.load(this.context, R.raw.ouch, 1);
        this.chargeTotemSoundId = this.soundPool.load(this.context, R.raw.chargetotem2, 1);
        this.chargeElecSoundId = this.soundPool.load(this.context, R.raw.chargeelec, 1);
        this.pufSoundId = this.soundPool.load(this.context, R.raw.puf, 1);
        this.deadBellSoundId = this.soundPool.load(this.context, R.raw.deadbell, 1);
        this.rrrSoundId = this.soundPool.load(this.context, R.raw.rrr, 1);
        this.elecSoundId = this.soundPool.load(this.context, R.raw.elec, 1);
        this.slowSoundId = this.soundPool.load(this.context, R.raw.slow5, 1);
    }

    public void updateWorld(final float dt) {
        // The world is stepped first, then every body is updated and inspected in one pass that
        // sets fox state, speed and pig loss.
        this.world.stepWorld(dt);
        // Float counters, compared with lives and zero after the loop.
        float idlePigs = 0.0f;
        float chickensNearFox = 0.0f;
        float nextSpeedFactor = 1.0f;
        int index = 0;
        // -1 means no idle pig found yet.
        int pigToLose = -1;
        // Bodies created during the pass are collected here and added after it, because adding to
        // bodies while iterating would break the iterator.
        final ArrayList<AnimatedCircle> list = new ArrayList<AnimatedCircle>();
        synchronized (this.bodies) {
            final Iterator iterator = this.bodies.listIterator();
            while (iterator.hasNext()) {
                final PhysicsBody physicsBody = (PhysicsBody)iterator.next();
                // Slow motion continues only while a type-10 body exists and the level is already
                // slowed; otherwise the next speed is 1.
                nextSpeedFactor = ((physicsBody.getType() == 10 && this.speedFactor < 1.0f) ? 0.5f : nextSpeedFactor);
                // A pig on frame 0 is idle; the pig whose value matches world.totemValue is chosen
                // first, otherwise the first idle pig found.
                if (physicsBody.getType() == 8 && ((AnimatedCircle)physicsBody).getCurrentFrame() == 0) {
                    ++idlePigs;
                    if (physicsBody.value == this.world.totemValue) {
                        pigToLose = index;
                    }
                    else if (pigToLose == -1) {
                        pigToLose = index;
                    }
                }
                // Type-77 bodies are pushed upward every step.
                if (physicsBody.getType() == 77) {
                    physicsBody.body.applyForce(new Vec2(0.0f, 480.0f), physicsBody.body.getWorldCenter());
                }
                if (physicsBody.getType() == 9 && ((AnimatedCircle)physicsBody).name.equals("crow")) {
                    this.foxSprite.pushAway(((AnimatedCircle)physicsBody).body);
                }
                if (physicsBody.getType() == 7 && ((AnimatedCircle)physicsBody).name.equals("chick")) {
                    this.totemZone.pushAway(((AnimatedCircle)physicsBody).body);
                }
                // Chickens (types 6 and 2020) within 150 scaled pixels of the fox are counted for
                // the fox's state below.
                if (physicsBody.getType() == 6 || physicsBody.getType() == 2020) {
                    chickensNearFox = (((float)Math.sqrt(Math.pow(this.foxSprite.getPosition().x - physicsBody.getPosition().x, 2.0) + Math.pow(this.foxSprite.getPosition().y - physicsBody.getPosition().y, 2.0)) < 150.0f * GameLevel.scale) ? (chickensNearFox + 1.0f) : chickensNearFox);
                    if (((AnimatedCircle)physicsBody).name.equals("chicken")) {
                        this.foxSprite.pushAway(((AnimatedCircle)physicsBody).body);
                    }
                }
                // Each body updates after the checks above, then dead bodies are handled and
                // removed.
                physicsBody.update(dt);
                if (physicsBody.isDead()) {
                    // A dead crow leaves a decaying type-9 body where it was and plays a puff.
                    if (physicsBody.getType() == 9 && ((AnimatedCircle)physicsBody).name.equals("crow")) {
                        final AnimatedCircle animatedCircle = new AnimatedCircle(physicsBody.getPosition().x, physicsBody.getPosition().y, physicsBody.getSize() / 2.0f, physicsBody.getSize());
                        animatedCircle.type = 9;
                        animatedCircle.decayRate = 1.0f;
                        animatedCircle.setFilter(4, 2);
                        animatedCircle.body = this.world.createBody(animatedCircle, BodyType.DYNAMIC);
                        list.add(animatedCircle);
                        if (this.soundEnabled) {
                            this.soundPool.play(this.pufSoundId, 0.7f, 0.2f, 0, 0, 1.0f);
                        }
                    }
                    // A dead chick charges the totem: the first one sets both timers to 2 and
                    // starts the totem loop; a second, with the timer already set, raises them to
                    // 3, shows the full charge on baskets[1] and starts the electric loop.
                    if (physicsBody.getType() == 7) {
                        if (this.baskets[0].timer != 0.0f) {
                            this.baskets[0].timer = 3.0f;
                            this.baskets[2].timer = 3.0f;
                            this.baskets[1].alpha = 1.0f;
                            this.baskets[1].frames = new int[] { 1, 1, 1, 2, 2, 3, 3 };
                            this.baskets[1].scale = 0.55f;
                            this.baskets[1].lastFrame = 7;
                            this.baskets[1].frameStep = 2;
                            if (this.soundEnabled) {
                                // A basket that is already full stops its running loop first.
                                this.soundPool.stop(this.chargeElecStream);
                                this.chargeElecStream = this.soundPool.play(this.chargeElecSoundId, 0.1f, 0.1f, 1, -1, 1.0f);
                            }
                        }
                        else {
                            this.baskets[0].timer = 2.0f;
                            this.baskets[2].timer = 2.0f;
                            if (this.soundEnabled) {
                                this.chargeTotemStream = this.soundPool.play(this.chargeTotemSoundId, 0.2f, 0.6f, 1, -1, 0.8f);
                            }
                        }
                    }
                    // A dead chicken throws a particle from the fox, tilted by a random angle of
                    // up to 22 degrees.
                    if (physicsBody.getType() == 6 && ((AnimatedCircle)physicsBody).name.equals("chicken")) {
                        synchronized (this.particles) {
                            PhysicsDot physicsDot;
                            physicsDot = new PhysicsDot(this.fox.centerX(), this.fox.top, 256.0f * GameLevel.scale, 32.0f * GameLevel.scale, 13);
                            final float random = (float)Math.random();
                            physicsDot.state.rotation = -random * 22.0f;
                            physicsDot.speedX = (float)(Math.sin(random * Math.PI / 8.0) * -5.0);
                            physicsDot.speedY = (float)(Math.cos(random * Math.PI / 8.0) * -5.0);
                            physicsDot.decay = 2.0f;
                            this.particles.add(physicsDot);
                        }
                    }
                    // A dead type-2020 chicken gives a bonus: the fox switches to state 6, the
                    // totem entry becomes 9 and control passes to the controller in state 1062.
                    if (physicsBody.getType() == 2020) {
                        if (((AnimatedCircle)physicsBody).name.equals("chicken")) {
                            this.fox.setState(6);
                            if (this.soundEnabled) {
                                this.soundPool.play(this.bonusSoundId, 0.6f, 0.6f, 0, 0, 1.0f);
                            }
                            this.totemSchedule[this.stage] = 9;
                            this.onEvent(1062);
                        }
                    }
                    // The world body is destroyed together with its list entry, keeping the two in
                    // step.
                    this.world.destroyBody(physicsBody.body);
                    iterator.remove();
                }
                else {
                    // Index into the bodies list as it stands after removals
                    ++index;
                }
            }
            // More idle pigs than lives means one pig is lost: it explodes, its body is destroyed,
            // and a type-77 ghost rises from the totem.
            if (idlePigs > this.lives && idlePigs > 0.0f) {
                PhysicsBody lostPig;

                // index counts only the bodies that stay, so pigToLose matches the list after
                // removals.
                lostPig = (PhysicsBody)this.bodies.remove(pigToLose);
                synchronized (this.explosions) {
                    Explosion explosion;
                    explosion = new Explosion(lostPig.getPosition().x, lostPig.getPosition().y, lostPig.getSize(), this);
                    explosion.frames = new int[] { 3, 3, 4, 4, 5, 5, 5 };
                    explosion.lastFrame = 5;
                    this.explosions.add(explosion);
                    if (this.soundEnabled) {
                        this.soundPool.play(this.pufSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        this.soundPool.play(this.deadBellSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                }
                // Ghost at the totem, radius 75% of dotSize.
                final AnimatedCircle animatedCircle = new AnimatedCircle(GameLevel.screenWidth - 32.0f * GameLevel.scale, GameLevel.screenHeight - 230.0f * GameLevel.scale, this.dotSize * 0.75f, this.dotSize * 0.75f * 2.0f);
                animatedCircle.type = 77;
                animatedCircle.decayRate = 6.0f;
                animatedCircle.frames = new int[] { 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 };
                animatedCircle.pingPong = true;
                animatedCircle.lastFrame = 11;
                animatedCircle.frameIndex = 0;
                animatedCircle.setFilter(8, 8);
                animatedCircle.body = this.world.createBody(animatedCircle, BodyType.DYNAMIC);
                // The upward impulse adds to the steady force applied to type 77 in the loop.
                animatedCircle.body.applyLinearImpulse(new Vec2(0.0f, 180.0f), animatedCircle.body.getWorldCenter());
                list.add(animatedCircle);
                this.world.destroyBody(lostPig.body);
            }
            if (list.size() > 0) {
                for (final AnimatedCircle newBody : list) {
                    this.bodies.add(newBody);
                }
            }
        }
        // The fox switches to state 5 while chickens are near and it is in state 0, and back to 0
        // when none are near; other states are left alone.
        if (chickensNearFox == 0.0f) {
            if (this.fox.getState() == 5) {
                this.fox.setState(0);
            }
        }
        else if (this.fox.getState() == 0) {
            this.fox.setState(5);
        }
        // Applied after the pass so every body in this step saw the same speedFactor.
        this.speedFactor = nextSpeedFactor;
    }

    /**
     * Places a dot of the given type at a random free spot and adds it to the dots list. The retry
     * loop has no cap, so a full screen blocks here.
     */
    public final void spawnDot(final int type) {
        // Top-left x in [dotSize/3, width - dotSize*5/3 + dotSize/3) with integer math: 480 wide
        // and dotSize 100 give 33 up to 347; y at 800 high gives 33 up to 633.
        float x = (float)(Math.random() * (GameLevel.screenWidth - this.dotSize * 5 / 3) + this.dotSize / 3);
        float y = (float)(Math.random() * (GameLevel.screenHeight - this.dotSize * 6 / 3) + this.dotSize / 3);
        while (!this.isSpotFree(x, y)) {
            x = (float)(Math.random() * (GameLevel.screenWidth - this.dotSize * 5 / 3) + this.dotSize / 3);
            y = (float)(Math.random() * (GameLevel.screenHeight - this.dotSize * 6 / 3) + this.dotSize / 3);
        }

        Dot dot;
        // Type codes map to dot classes; 2021 is a crown dot, and 0 or any unknown code gives a
        // normal dot.
        switch (type) {
            case 2021: {
                dot = new CrownDot(x, y, this.dotSize, this);
                break;
            }
            case 3: {
                dot = new DeathDot(x, y, this.dotSize, this);
                break;
            }
            case 4: {
                dot = new SlowDot(x, y, this.dotSize, this);
                break;
            }
            case 2: {
                dot = new LifeDot(x, y, this.dotSize, this);
                break;
            }
            case 1: {
                dot = new MagicDot(x, y, this.dotSize, this);
                break;
            }
            case 5: {
                dot = new InsaneDot(x, y, this.dotSize, this);
                break;
            }
            // The default means a bad type code still spawns a dot.
            case 0:
            default: {
                dot = new NormalDot(x, y, this.dotSize, this);
                break;
            }
        }

        synchronized (this.dots) {
            this.dots.add(dot);
        }
    }

    @Override
    public void onDotRemoved(final Dot dot) {
        // Turns a finished dot into a physics body at its centre with a radius of 55% of half its
        // size; the type set here decides how updateWorld treats it later.
        synchronized (this.bodies) {
            final AnimatedCircle animatedCircle = new AnimatedCircle(dot.centerX(), dot.centerY(), dot.size / 2.0f * 0.55f, dot.size);
            switch (dot.getType()) {
                // A magic dot becomes a chick, which charges the totem when it dies; after an even
                // number of magic spawns, with two magic dots tapped, a crow becomes pending.
                case 1: {
                    animatedCircle.type = 7;
                    animatedCircle.frames = new int[] { 1, 1, 1, 2, 2, 2, 3, 3, 3 };
                    animatedCircle.frameStep = 1;
                    animatedCircle.pingPong = true;
                    animatedCircle.lastFrame = 8;
                    animatedCircle.frameIndex = 0;
                    animatedCircle.decayRate = 0.5f;
                    animatedCircle.setFilter(256, 256);
                    animatedCircle.name = "chick";
                    if (this.magicDotsSpawned % 2 == 0 && this.lifeDotsSpawned == 2) {
                        this.crowPending = true;
                    }
                    break;
                }
                case 2: {
                    // A life dot caught by a discharge becomes a short-lived pig animation; one
                    // that was not caught becomes a lasting pig with a new id, matching the life
                    // added in onPress.
                    if (((LifeDot)dot).caught) {
                        animatedCircle.type = 8;
                        animatedCircle.decayRate = 0.5f;
                        animatedCircle.frames = new int[] { 1, 1, 2 };
                        animatedCircle.frameDuration = 1.4f;
                        animatedCircle.frameStep = 1;
                        animatedCircle.lastFrame = -1;
                        animatedCircle.frameIndex = 0;
                        animatedCircle.setFilter(1, 1);
                    }
                    else {
                        animatedCircle.type = 8;
                        animatedCircle.decayRate = 0.0f;
                        animatedCircle.frames = new int[1];
                        animatedCircle.frameStep = 0;
                        animatedCircle.lastFrame = 0;
                        animatedCircle.frameIndex = 0;
                        animatedCircle.setFilter(1, 1);
                        animatedCircle.name = "pig";
                        animatedCircle.value = this.pigIdCounter;
                        ++this.pigIdCounter;
                    }
                    break;
                }
                // A death dot larger than 50 scaled pixels becomes a crow with 3 health that fox
                // taps wear down; a smaller one becomes a plain decaying body.
                case 3: {
                    animatedCircle.type = 9;
                    if (dot.getSize() > 50.0f * GameLevel.scale) {
                        if (this.soundEnabled) {
                            this.soundPool.play(this.crowSoundId, 0.2f, 0.2f, 0, 0, 1.0f);
                        }
                        animatedCircle.decayRate = 0.0f;
                        animatedCircle.health = 3.0f;
                        animatedCircle.frames = new int[] { 5 };
                        animatedCircle.frameStep = 0;
                        animatedCircle.lastFrame = 0;
                        animatedCircle.frameIndex = 0;
                        animatedCircle.name = "crow";
                        animatedCircle.setFilter(4096, 4096);
                    }
                    else {
                        animatedCircle.decayRate = 1.0f;
                        animatedCircle.setFilter(256, 272);
                    }
                    break;
                }
                // An insane dot becomes a type-11 body whose lifeSpan and health equal the dot's
                // size.
                case 5: {
                    animatedCircle.type = 11;
                    animatedCircle.decayRate = 1.0f;
                    animatedCircle.setFilter(4352, 4352);
                    animatedCircle.lifeSpan = dot.size;
                    animatedCircle.health = dot.size;
                    break;
                }
                // A slow dot enters slow motion only if it was tapped and the level is not already
                // slowed: speed halves, a growing overlay and a popup appear, and the slow sound
                // plays once.
                case 4: {
                    animatedCircle.type = 10;
                    animatedCircle.decayRate = 0.5f;
                    animatedCircle.setFilter(16, 16);
                    if (this.speedFactor > 0.5f && this.slowTriggered) {
                        this.speedFactor = 0.5f;
                        final MovingDot splashScreenEffect = new MovingDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, GameLevel.screenWidth, GameLevel.screenHeight, 14);
                        splashScreenEffect.sprite.setTexCoords(new float[] { 0.0f, 1.0f, 0.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f, 1.0f, 1.0f, 1.0f, (1024.0f - (float)(GameLevel.screenHeight * 512 / GameLevel.screenWidth)) / 1024.0f });
                        splashScreenEffect.scale = 0.0f;
                        splashScreenEffect.growthRate = 0.07f;
                        synchronized (this.overlays) {
                            this.overlays.add(splashScreenEffect);
                        }
                        final AnimatedDot animatedDot = new AnimatedDot(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2, 256.0f * GameLevel.scale, 64.0f * GameLevel.scale, 23);
                        animatedDot.frames = new int[] { 3 };
                        animatedDot.framesLeft = animatedDot.frameDuration;
                        animatedDot.speed = 0.5f;
                        synchronized (this.popups) {
                            this.popups.add(animatedDot);
                        }
                        if (this.soundEnabled) {
                            this.soundPool.play(this.slowSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                        }
                    }
                    // Cleared in every case so a later slow dot needs its own tap.
                    this.slowTriggered = false;
                    break;
                }
                // Every other type becomes a chicken; a caught one animates, otherwise it stays on
                // one frame.
                case 0:
                default: {
                    animatedCircle.type = 6;
                    animatedCircle.setFilter(17, 17);
                    animatedCircle.name = "chicken";
                    if (((NormalDot)dot).caught) {
                        animatedCircle.decayRate = 0.2f;
                        animatedCircle.frames = new int[] { 1, 1, 2 };
                        animatedCircle.frameDuration = 1.4f;
                        animatedCircle.frameStep = 1;
                        animatedCircle.lastFrame = -1;
                        animatedCircle.frameIndex = 0;
                    }
                    else {
                        animatedCircle.frames = new int[1];
                        animatedCircle.frameStep = 0;
                        animatedCircle.lastFrame = 0;
                        animatedCircle.frameIndex = 0;
                        animatedCircle.decayRate = 0.2f;
                    }
                    break;
                }
            }
            // The body is created after its type and filter are set.
            animatedCircle.body = this.world.createBody(animatedCircle, BodyType.DYNAMIC);
            // Insane bodies are thrown away from the screen centre: size 100 right of centre gives
            // impulse (25, 25) and spin -10.
            if (dot.getType() == 5) {
                final float direction = Math.signum(dot.centerX() - GameLevel.screenWidth / 2);
                final float impulse = dot.size / 4.0f;
                final float spin = dot.size / 10.0f;
                animatedCircle.body.applyLinearImpulse(new Vec2(direction * impulse, impulse), animatedCircle.body.getWorldCenter());
                animatedCircle.body.applyAngularImpulse(-direction * spin);
            }
            this.bodies.add(animatedCircle);
        }
    }

    /**
     * Changes only this level's flag; the controller's soundOn keeps its earlier value.
     */
    public final void setSoundEnabled(final boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * Setting the field to null keeps a second call from releasing the pool again.
     */
    public final void releaseSounds() {
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        this.soundPool = null;
    }

    @Override
    public final void onTouchMove(float x) {
    }

    public final void setHardMode(final boolean hardMode) {
        this.hardMode = hardMode;
    }

    /**
     * Each positive life-dot entry becomes a random whole number from 5 up to goal - 1, the
     * dotsRemaining value at which update spawns the stage's life dot; goal 64 gives 5..63.
     */
    public final void randomizeSchedules() {
        for (int i = 0; i < this.stageCount; ++i) {
            if (this.lifeDotSchedule[i] > 0) {
                this.lifeDotSchedule[i] = (int)Math.floor(5.0 + Math.random() * (this.stageDotGoal[i] - 5));
            }
        }
    }

    @Override
    public final void onPauseStateChanged(boolean paused) {
        // State 4 marks pause; onPress checks it so fox taps and pickups do not override it.
        if (paused) {
            this.fox.setState(4);
        }
        else {
            this.fox.setState(0);
        }
    }

    /**
     * Per-round reset: flags and counters, HUD stage digits, clock and multiplier display, then
     * the new stage's goal, interval and stats.
     */
    public void startNextRound() {
        this.noMissYet = true;
        this.magicDotsSpawned = 0;
        this.slowDotsSpawned = 0;
        this.crowPending = false;
        ((PhysicsDot)this.hudElements[1]).colorIndex = (this.stage + 1) / 10;
        ((PhysicsDot)this.hudElements[2]).colorIndex = (this.stage + 1) % 10;
        // Levels that are not LevelPlayScene, GamePlayScene or GameScene move the progress marker
        // back to its start.
        if (!(this instanceof LevelPlayScene) && !(this instanceof GamePlayScene) && !(this instanceof GameScene)) {
            ((AnimatedDot)this.hudElements[8]).posX = GameLevel.screenWidth / 2 - 48.0f * GameLevel.scale;
        }
        this.elapsedMillis = 0L;
        this.updateMultiplierDisplay();
        // These two table reads set the dot count and spawn interval for the round.
        this.dotsRemaining = this.stageDotGoal[this.stage];
        this.roundTimeLimit = this.stageTimeLimit[this.stage];
        // roundInfo is replaced, so the controller sees the new stats only after the next onEvent.
        this.roundInfo = new LevelStats(this.stageDotGoal[this.stage]);
        this.roundInfo.score = this.stage;
        this.roundInfo.attempts = this.stageTimeLimit[this.stage];
        // From here update spawns dots and waits for the round-end condition.
        this.roundOver = false;
        this.waitingForTotem = true;
    }

    /**
     * Two digits, so lives above 99 do not display correctly; 12 shows 1 and 2.
     */
    public final void updateLivesDisplay() {
        this.livesDigits[0].colorIndex = this.lives / 10;
        this.livesDigits[1].colorIndex = this.lives % 10;
    }

    /**
     * The HUD digit always shows the multiplier, and a value above 1 also gets a flash and large
     * sinking digits (direction -0.5 gives speedY 0.5).
     */
    public void updateMultiplierDisplay() {
        ((PhysicsDot)this.hudElements[3]).colorIndex = this.multiplier;
        if (this.multiplier > 1) {
            synchronized (this.flashes) {
                PhysicsDot physicsDot;
                physicsDot = new PhysicsDot(GameLevel.screenWidth / 2, GameLevel.screenWidth / 3, GameLevel.screenWidth, GameLevel.screenWidth / 4, 19);
                physicsDot.speedX = (float)(Math.sin(0.0) * 0.0);
                physicsDot.speedY = (float)(0.5 * Math.cos(0.0));
                physicsDot.state.rotation = -57.29578f * (float)0.0;
                physicsDot.decay = 0.5f;
                physicsDot.fadeDivisor = 30.0f;
                physicsDot.fadeRatio = 0.99f;
                this.flashes.add(physicsDot);
            }
            this.spawnScoreDigits(this.multiplier, GameLevel.screenWidth / 2, GameLevel.screenWidth / 3 + GameLevel.screenWidth / 8, 72.0f, -0.5f);
        }
    }

    /**
     * Synchronized on the level, like getDrawables, so a draw list is not built mid-clear;
     * overlays and the HUD arrays are left as they are.
     */
    public final synchronized void releaseAndClear() {
        // The pool is released but the field keeps its reference.
        this.soundPool.release();
        this.dots.clear();
        this.bodies.clear();
        this.explosions.clear();
        this.popups.clear();
        this.particles.clear();
        this.flashes.clear();
    }

    @Override
    public synchronized ArrayList getDrawables() {
        final ArrayList list = new ArrayList();
        // The background goes before the overlays once the intro is over and after them during the
        // intro.
        if (this.finished) {
            list.add(this.backgroundLayers[0]);
        }
        // Transition layers are added even while null, before the first stage change.
        list.add(this.transitionLayers[0]);
        synchronized (this.overlays) {
            for (final Dot2 drawable : (ArrayList<Dot2>) this.overlays) {
                list.add(drawable);
            }
        }
        if (!this.finished) {
            list.add(this.backgroundLayers[0]);
        }
        synchronized (this.flashes) {
            for (final Dot2 drawable : (ArrayList<Dot2>) this.flashes) {
                list.add(drawable);
            }
        }
        list.add(this.backgroundLayers[2]);
        list.add(this.transitionLayers[2]);
        // Baskets are hidden during the intro and on the controller's stage-change screen.
        if (this.finished && (!this.playing || this.playerController.state != 2)) {
            list.add(this.baskets[2]);
        }
        list.add(this.fox);
        synchronized (this.bodies) {
            for (final Dot2 drawable : (ArrayList<Dot2>) this.bodies) {
                list.add(drawable);
            }
        }
        synchronized (this.explosions) {
            for (final Dot2 drawable : (ArrayList<Dot2>) this.explosions) {
                list.add(drawable);
            }
        }
        synchronized (this.particles) {
            for (final Dot2 drawable : (ArrayList<Dot2>) this.particles) {
                list.add(drawable);
            }
        }
        // HUD digits and elements are left out while the controller shows the totem event.
        if (!this.playing || this.playerController.state != 1062) {
            synchronized (this.livesDigits) {
                for (final PhysicsDot digit : this.livesDigits) {
                    list.add(digit);
                }
            }

            synchronized (this.scoreDigits) {
                for (final PhysicsDot digit : this.scoreDigits) {
                    list.add(digit);
                }
            }
            synchronized (this.hudElements) {
                for (final Dot2 drawable : this.hudElements) {
                    list.add(drawable);
                }
            }
        }
        list.add(this.backgroundLayers[3]);
        list.add(this.transitionLayers[3]);
        if (this.finished && (!this.playing || this.playerController.state != 2)) {
            list.add(this.baskets[0]);
            list.add(this.baskets[1]);
        }
        list.add(this.backgroundLayers[1]);
        list.add(this.transitionLayers[1]);
        synchronized (this.dots) {
            for (final Dot2 drawable : (ArrayList<Dot2>) this.dots) {
                list.add(drawable);
            }
        }
        // Popups are hidden while paused.
        if (!this.isPaused) {
            synchronized (this.popups) {
                for (final Dot2 drawable : (ArrayList<Dot2>) this.popups) {
                    list.add(drawable);
                }
            }
        }
        // The controller's drawables come last, on top of everything else.
        if (this.playing) {
            list.addAll(this.playerController.getDrawables());
        }
        return list;
    }

    @Override
    public String toString() {
        // Reports the number of dots on screen.
        return "Level " + this.dots.size();
    }

    static {
        // Salt placeholder; supply the real values
        keyBytes = new byte[20];
    }
}
