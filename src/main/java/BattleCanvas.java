/*
 * Runs the whole game on one full-screen canvas. A loop thread repaints about every 150 ms, and
 * paint switches on the current state byte both to draw a screen and to advance that screen's
 * logic, such as actor updates, logo timing, the curtain and the tutorial schedule. Key presses
 * set shared static flags and then call the current state's handler once per press. LCDUI forms
 * and lists for the name, ship type, help and settings report back through commandAction. Battle
 * actors live in the static spriteSlots array: addSprite fills it, and a slot is emptied once its
 * actor is no longer alive. Progress moves between the report, design, shop and battle screens,
 * and saveGame and loadSave write and read it in the same field order.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 游戏主画面类，负责绘制、事件分发及战斗逻辑。
 * <p>
 * 该类继承自 {@link FullCanvas}，并实现了 {@link Runnable} 接口，作为整个游戏的核心控制类。
 * 它管理着游戏的状态、界面绘制、输入处理以及核心的游戏逻辑。
 */
final class BattleCanvas extends FullCanvas implements Runnable, CommandListener {
    /** 游戏循环的运行间隔，单位：毫秒 */
    private static final int FRAME_DELAY = 150;

    /** 游戏主类实例 */
    public GameMidlet midlet = null;

    // --- 屏幕与地图参数 ---
    /** 手机屏幕宽度 */
    public static int screenWidth = 0;
    /** 手机屏幕高度 */
    public static int screenHeight = 0;
    /** 当前屏幕在地图上的X偏移，用于实现滚动效果 */
    public static int scrollX = 0;
    public static int mapOffset = 0;
    /** 游戏地图的宽度 */
    public static int mapWidth = 300;

    // --- 游戏状态定义 ---
    public static final byte STATE_INIT = 0;          // 初始状态
    /**
     * STATE_INIT, STATE_WAIT and STATE_LOADING have no case of their own in paint, so while one of
     * them is current the canvas shows the black "请稍候..." screen from the default branch.
     */
    public static final byte STATE_WAIT = 1;          // 等待状态
    public static final byte STATE_LOADING = 2;       // 加载资源状态
    public static final byte STATE_LOGO = 3;          // 开机Logo状态
    public static final byte STATE_MENU = 4;          // 主菜单状态
    public static final byte STATE_PLAY = 5;          // 游戏进行中状态
    public static final byte STATE_BLANK = 7;         // 空白状态
    public static final byte STATE_NAME_INPUT = 8;    // 输入战舰名称状态
    public static final byte STATE_TYPE_SELECT = 9;   // 选择战舰型号状态
    public static final byte STATE_SHOP = 10;         // 购买副武器状态
    public static final byte STATE_REPORT = 11;       // 战果报告状态
    public static final byte STATE_DESIGN = 12;       // 战舰设计状态
    public static final byte STATE_RANKING = 13;      // 排行榜状态
    public static final byte STATE_TUTORIAL = 14;     // 新手教程状态
    /** 当前游戏状态 */
    private byte state = STATE_INIT;

    // --- 音效 ---
    public boolean soundEnabled = true; // 音效是否开启
    /**
     * The settings form stores 1 or 0 under this key, and the constructor reads it back, treating
     * 1 as sound on.
     */
    private final String audioKey = "audioRMS"; // 保存在RMS中的音效设置键名
    public static Sound sound; // 音效实例
    /**
     * Milliseconds the last repaint took. run waits FRAME_DELAY minus this, so a 40 ms frame is
     * followed by a 110 ms wait.
     */
    long frameTime; // 帧时间

    /** 主游戏线程 */
    private volatile Thread gameThread;
    /**
     * Set by keyPressed and cleared by keyReleased, so it means a key is currently held. The logo,
     * report, design and battle code use it as "any key".
     */
    boolean anyKeyDown = false; // 是否有任意按键被按下

    // --- 按键状态 ---
    static boolean keyLeft = false;      // 左
    static boolean keyUp = false;        // 上
    static boolean keyRight = false;     // 右
    static boolean keyDown = false;      // 下
    static boolean keyFire = false;      // 确认键
    static boolean keyNum0 = false;      // 键盘0
    static boolean keyNum3;              // 键盘3
    static boolean keyNum7 = false;      // 键盘7
    static boolean keyNum9 = false;      // 键盘9
    static boolean keyNum2 = false;      // 键盘2
    static boolean keyNum4 = false;      // 键盘4
    static boolean keyNum6 = false;      // 键盘6
    static boolean keyNum8 = false;      // 键盘8
    static boolean keyStar = false;      // *键
    static boolean keySoftLeft = false;  // 左功能键
    static boolean keySoftRight = false; // 右功能键
    static boolean keySelect = false;    // 选择键
    static boolean keyNum5 = false;      // 键盘5
    static boolean keyHash = false;      // #键

    // --- 计时器 ---
    private long[] stateTimers = new long[10]; // 计时器起始时间
    /**
     * These constants are only indices into stateTimers. The shown code uses only slot
     * MODE_NORMAL, for logo timing, and the slots start at 0, so the first checkTimer on a slot is
     * already expired.
     */
    private static final byte MODE_NORMAL = 0; // 计时器编号
    private static final byte MODE_FAST = 1;
    private static final byte MODE_SLOW = 2;

    // --- UI图像 ---
    private Image logoImage = null;      // Logo图像
    /**
     * Number of logo images loaded so far. drawLogo loads "/logo_0.png" and then "/logo_1.png",
     * and leaves for the menu once this reaches 2.
     */
    private byte logoIndex = 0;          // Logo图像的索引
    private Image mainImage = null;      // 主菜单背景图像
    private Image backImage = null;
    private List helpList = null;        // 帮助项目列表
    private Form helpForm = null;        // 帮助信息表单
    private Form aboutForm = null;       // 关于页面表单
    private Form settingsForm = null;    // 设置页面表单
    private Form resultForm = null;
    /**
     * Ranges 0..5 with wraparound in handleMenuKeys. It indexes GameConfig.mainMenuItems for the
     * label and picks the runMenuItem case; several paths set it to 1 so the menu reopens on
     * Continue.
     */
    private byte menuIndex = 0;          // 菜单项的当前选择索引
    /**
     * True once a battle has been set up in this session. Continue resumes the session's screens
     * while it is set and otherwise reads the saved record.
     */
    private boolean battleStarted = false; // 战斗是否已开始
    /**
     * Computed once in resetBattle from the sky image width and then kept, because the check there
     * only runs while it is 0.
     */
    private byte skyTiles = 0;           // 天空背景的平铺数

    // --- 输入界面 ---
    private Form nameForm = null;        // 战舰名称输入表单
    private TextField nameField = null;  // 名称输入框
    public String shipName = "";         // 战舰名称
    private List typeList = null;        // 战舰型号选择列表
    /**
     * Starts at 6, outside the list indices 0..4, so the resetBattle run for the tutorial falls to
     * the default case and keeps the base stats. After the type list it holds the chosen index.
     */
    private int shipType = 6;            // 选择的战舰类型

    // --- 背景图像 ---
    private Image skyImage = null;       // 天空背景图像
    private Image radarImage = null;     // 雷达背景图像
    private Image panelImage = null;     // 控制面板图像
    private Image seaImage = null;       // 大海背景图像
    private Image failImage = null;      // 任务失败提示图像
    private Image doneImage = null;      // 任务完成提示图像
    public Image coastImage = null;      // 海岸背景图像

    public Actor aimSprite = null;       // 瞄准器
    public Actor playerSprite = null;    // 玩家战舰
    /**
     * Field initializers run before the constructor body assigns screenWidth, so this copies
     * whatever the static held at that moment. spawnWave overwrites it for chapters 3 and 4.
     */
    public int mapLimit = screenWidth;   // 玩家战舰可前进到的最大X坐标
    public int leftLimit = 0;
    public int targetX = 0;              // 最终关卡的目标X坐标

    // --- 精灵图 ---
    public TileSprite darterSprite = null;
    public TileSprite splashSprite = null;
    public TileSprite flakSprite = null;
    public TileSprite bombSprite = null;
    public TileSprite gunFlashSprite = null;
    public TileSprite smallBulletSprite = null;
    public TileSprite midBulletSprite = null;
    public TileSprite bigBulletSprite = null;
    public TileSprite dropSprite = null;
    public TileSprite alarmSprite = null;
    public TileSprite torpedoSprite = null;
    public TileSprite planeSprite = null;
    public TileSprite heavyBulletSprite = null;
    public TileSprite bsBulletSprite = null;
    public TileSprite bomberCrash1Sprite = null;
    public TileSprite bomberCrash2Sprite = null;
    public TileSprite bomberCrash3Sprite = null;
    public TileSprite explosionSprite = null;
    public TileSprite coastCannonSprite = null;
    public TileSprite blindageSprite = null;
    public TileSprite fortSprite = null;
    public TileSprite fortCannonSprite = null;
    public TileSprite cannonFlashSprite = null;
    public TileSprite ultimateWpSprite = null;
    public Actor ultimateWeapon = null;   // 终极武器
    public Actor leftCrater = null;       // 左侧弹坑
    public Actor rightCrater = null;      // 右侧弹坑
    public TileSprite chaserSprite = null;
    public TileSprite cruiserSprite = null;
    public TileSprite flattopSprite = null;
    public TileSprite bomberSprite = null;
    public TileSprite craterSprite = null;
    public TileSprite mfortSprite = null;
    public TileSprite collimatorSprite = null;

    /** 精灵插槽，管理游戏中的所有对象 */
    public static Actor[] spriteSlots = new Actor[30];

    // --- 游戏控制与状态 ---
    public int chapterNo = 0;            // 当前章节
    public int stageNo = 0;              // 当前章节中的关卡
    public int stageIndex = 0;           // 关卡总索引
    /**
     * Reload progress, compared against playerSprite.limit. The main gun fires only when the two
     * are equal, and firing sets this back to 0. The reload bar is 45 * reloadCounter / limit
     * pixels wide.
     */
    public byte reloadCounter = 0;       // 当前装填进度
    /**
     * Sub-weapons 3, 4 and 5 fire only when gaugeValue equals gaugeMax, and firing resets it to 0.
     * The bar is gaugeValue * 38 / gaugeMax pixels, so 15 of 15 draws 38.
     */
    public byte gaugeValue = 15;         // 副武器能量值
    public byte gaugeMax = 15;           // 副武器能量最大值
    public byte enemyCount = 0;          // 剩余敌人数量
    public byte bossStepX = 0;
    private int aimX = 0;                // 瞄准器X坐标
    private int aimY = 0;                // 瞄准器Y坐标
    /**
     * The battle keys keep this in 2..16. setAimOffset turns it into a point on an arc around the
     * ship: 9 is straight above and lower values lean right.
     */
    public byte aimLevel = 4;            // 瞄准器位置档位
    /**
     * Width in pixels of the thin bar drawn at (50, 23) on the battle screen; resetBattle sets it
     * to 0.
     */
    public byte healthBarWidth = 0;
    /**
     * Requests a tip popup whose text is chosen by GameConfig.statusFlag. overlayShown is set
     * while the popup is drawn, and while it is set drawBattle stops updating actors. The star key
     * in battle clears both.
     */
    public boolean alertShown = false;   // 是否需要显示提示
    public boolean overlayShown = false; // 提示层是否正在显示
    /**
     * While true, drawBattle skips actor updates and calls moveBy(3, 0) on the player each frame.
     * spawnWave sets it for stage 1, and drawCurtain sets it when the curtain reopens.
     */
    public boolean autoAdvance = false;  // 战舰自动移动中
    /**
     * spawnWave sets this to 0, and with 0 the automatic advance stops once the player's x is 0 or
     * more. A non-zero value selects the scrolling branch instead, which moves scrollX with the
     * player and caps the player at mapLimit.
     */
    public int scrollTarget = 0;         // 滚动目标
    public boolean itemBought = false;   // 道具是否购买成功
    public boolean armorUpgraded = false; // 装甲是否升级
    public boolean showFirstAttack = true;  // 是否显示首次攻击提示
    public boolean showFirstReport = true;  // 是否显示首次报告提示
    public boolean showFirstTorpedo = true; // 是否显示首次鱼雷提示
    public boolean cameraFollows = true;
    private boolean leftDesign = false;  // 从战舰设计画面返回菜单
    private boolean leftReport = false;  // 从战果报告画面返回菜单
    public boolean paused = false;       // 游戏是否暂停
    private byte selectedSlot = 0;       // 商店中选中的装备槽位
    private byte upgradeIndex = 0;       // 战舰设计中选中的项目
    private String hintLine1 = "";       // 提示信息第一行
    private String hintLine2 = "";       // 提示信息第二行
    /**
     * Keeps the "firstCR" store write to once per canvas, even though paint runs the report case
     * every frame.
     */
    private boolean firstCRSent = false; // 是否已记录首次战果报告
    /**
     * Set by hideNotify when a battle is interrupted. New Game and Exit save the record first
     * while it is set, and Continue clears it.
     */
    private boolean leavingPlay = false; // 游戏中被中断，返回菜单时需要保存
    /**
     * Set by unloadSeaImages. loadBattleImages reloads the sea, sky, radar, panel, fail and alarm
     * images only while this is set, then clears it. The logo reaches the menu through setState,
     * so this is already true before the first battle loads.
     */
    private boolean loadPending = false; // 战场图片需要重新加载
    byte bonusFlag = 0;

    // --- UI与交互 ---
    private Command okCommand = null;    // 确认命令
    private Command backCommand = null;  // 返回命令
    private byte pendingState = 0;
    /**
     * Number of the last bought sub weapon, 0 for none. It selects the row of upgradeTable, whose
     * rows are weapon numbers 1..5 with row 0 for none. A purchase compares shots with the row's
     * starting ammo to decide whether the current weapon is unused and can be refunded.
     */
    private int lastWeapon = 0;          // 当前装备的副武器
    /** 各副武器的{初始弹药数, 购买点数} */
    private int[][] upgradeTable = {
        {0, 0},
        {20, 10},
        {75, 5},
        {25, 50},
        {10, 50},
        {0, 30}
    };

    private boolean leftShop = false;          // 从商店画面返回菜单
    private boolean zeroAmmoWarn = false;      // 发射数为0的提示

    // --- 进入设计画面时保存的战舰属性 ---
    private byte savedShotCount;      // 发射数
    /**
     * savedShotCount through savedPoints are snapshots taken by saveStats. Design refunds never
     * lower a stat below its snapshot. While in STATE_DESIGN or STATE_SHOP, saveGame writes these
     * snapshots instead of the live values.
     */
    private byte savedReloadSpeed;    // 装填速度
    private byte savedVariant;        // 射击精度
    private byte savedSpeed;          // 机动性
    private byte savedArmor;          // 耐久性
    private int savedPoints;          // 剩余点数

    /**
     * Frames since the tutorial began. resetPlayer sets it to 0, and drawTutorial adds 1 per frame
     * to pick which demonstration step shows.
     */
    private int animTick = 0;         // 教程动画计时
    /**
     * Height in pixels of each black band. drawCurtain adds curtainSpeed on each unpaused frame,
     * turns back at half the screen height and stops at 0.
     */
    private int curtainHeight = 0;    // 帷幕高度
    private int curtainSpeed = 10;    // 帷幕速度
    /**
     * Set when the player sails past the right edge on stages 1 and 2. While true, the main gun
     * cannot fire, radar dots are hidden, and drawCurtain runs every frame until it clears this
     * flag.
     */
    private boolean showCurtain = false; // 过场帷幕效果

    /**
     * 构造函数，初始化游戏。
     * @param midlet 主游戏类实例。
     */
    public BattleCanvas(GameMidlet midlet) {
        // The screen size goes into statics shared by every method; the layout code below uses
        // fixed coordinates alongside these.
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Reads the stored sound setting; commandAction writes 1 or 0 under the same key when the
        // settings form closes.
        soundEnabled = GameConfig.storeByte(true, 1, audioKey) == 1;
        // The logo state is set first, so the first frame painted once the thread runs starts the
        // logo sequence.
        setState(STATE_LOGO);

        // 清空精灵
        for (int i = 0; i < spriteSlots.length; i++) {
            spriteSlots[i] = null;
        }

        // 加载img3.pkg的图片资源
        GameConfig.loadResources("/img3.pkg");
        if (bombSprite == null)
            bombSprite = new TileSprite("b.png", 11, 15);
        if (cannonFlashSprite == null)
            cannonFlashSprite = new TileSprite("c.png", 15, 15);
        // 加载img.pkg的图片资源
        if (doneImage == null) {
            // done.png is decoded from the bytes that takeResource returns for the "/img.pkg"
            // package.
            byte[] data = GameConfig.takeResource("/img.pkg", "done.png");
            doneImage = Image.createImage(data, 0, data.length);
        }
        if (splashSprite == null)
            splashSprite = new TileSprite("e.png", 5, 8);

        if (flakSprite == null)
            flakSprite = new TileSprite("a.png", 13, 21);

        if (gunFlashSprite == null)
            gunFlashSprite = new TileSprite("d.png", 6, 7);

        if (smallBulletSprite == null)
            smallBulletSprite = new TileSprite("smallbullet.png", 3, 3);

        if (midBulletSprite == null)
            midBulletSprite = new TileSprite("midbullet.png", 4, 4);

        if (dropSprite == null)
            dropSprite = new TileSprite("drop.png", 30, 16);

        if (bigBulletSprite == null)
            bigBulletSprite = new TileSprite("bigbullet.png", 6, 6);

        if (torpedoSprite == null)
            torpedoSprite = new TileSprite("f.png", 14, 4);

        if (chaserSprite == null)
            chaserSprite = new TileSprite("chaser.png", 24, 9);

        if (cruiserSprite == null)
            cruiserSprite = new TileSprite("cruiser.png", 28, 11);

        if (planeSprite == null)
            planeSprite = new TileSprite("plane.png", 9, 7);

        if (heavyBulletSprite == null)
            heavyBulletSprite = new TileSprite("bbbullet.png", 6, 9);

        if (bsBulletSprite == null)
            bsBulletSprite = new TileSprite("bsbullet.png", 4, 7);

        if (coastCannonSprite == null)
            coastCannonSprite = new TileSprite("coastcannon.png", 21, 10);

        if (blindageSprite == null)
            blindageSprite = new TileSprite("blindage.png", 8, 6);

        if (fortCannonSprite == null)
            fortCannonSprite = new TileSprite("fortcannon.png", 13, 12);

        if (darterSprite == null)
            darterSprite = new TileSprite("darter.png", 28, 11);
        if (aimSprite == null)
            collimatorSprite = new TileSprite("collimator.png", 11, 11);

        // Setting GameConfig.resourceData to null after the loads releases that buffer until the
        // next loadResources call.
        GameConfig.resourceData = null;
    }

    /**
     * 启动主游戏线程。
     */
    public synchronized void startThread() {
        // Installing a new thread replaces the reference, so any older loop sees it is no longer
        // gameThread and stops after its current frame.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 停止主游戏线程。
     */
    public synchronized void stopThread() {
        // Clearing the reference is the stop signal. run checks it at the top of every iteration,
        // and the field is volatile so the loop sees the change; the thread ends after the frame
        // or wait it is in.
        gameThread = null;
    }

    /**
     * 线程运行方法。
     * 不断重绘画面，每帧不足150毫秒时等待剩余时间。
     */
    public void run() {
        // The loop keeps its own thread object, so a later startThread that installs another
        // thread also ends this one.
        final Thread thisThread = Thread.currentThread();
        while (thisThread == gameThread) {
            long startTime = System.currentTimeMillis();
            // While a form or list is current the canvas is hidden, so no paint runs, and the game
            // logic inside paint pauses with it.
            if (isShown()) {
                // serviceRepaints makes the paint finish before the frame time is measured, so
                // frameTime covers the whole frame's drawing and logic.
                repaint();
                serviceRepaints();
            }
            try {
                frameTime = System.currentTimeMillis() - startTime;
                // Pads each frame to FRAME_DELAY: a 40 ms frame waits 110 ms, while a frame of 150
                // ms or more only yields. wait needs this object's monitor; the synchronized block
                // takes it, and wait releases it while waiting, so synchronized methods are not
                // blocked meanwhile.
                if (frameTime < FRAME_DELAY) {
                    synchronized(this) {
                        wait(FRAME_DELAY - frameTime);
                    }
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * 根据当前状态绘制画面。
     * @param g 图形上下文
     */
    public void paint(final Graphics g) {
        // Clears to white and sets black before each state draws. Logic for the battle, logo,
        // report tip and tutorial also runs inside these draw calls, so it advances once per
        // painted frame. Any exception is printed, and only that frame is lost.
        try {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x00000000);
        switch (getState()) {
            case STATE_LOGO:
                drawLogo(g);
                break;

            case STATE_MENU:
                drawMenu(g);
                break;

            case STATE_PLAY:
                drawBattle(g);
                break;

            case STATE_BLANK:
                break;

            case STATE_NAME_INPUT:
                // Called every frame in this state, but the form is built and shown only when it
                // is not already current. Once it is current the canvas is hidden and paint stops
                // until a command returns to the canvas; the type list below works the same way.
                showNameInput();
                break;

            case STATE_TYPE_SELECT:
                showTypeSelect();
                break;

            case STATE_SHOP:
                drawShop(g);
                break;

            case STATE_REPORT:
                // 首次显示战果报告时弹出提示
                if (showFirstReport) {
                    // statusFlag 6 selects battleTips[6] for the report's popup. The store then
                    // gets 2 under "firstCR", and resetBattle shows this tip only when that key
                    // reads as 1.
                    alertShown = true;
                    GameConfig.statusFlag = 6;
                    if (!firstCRSent) {
                        firstCRSent = true;
                        GameConfig.storeByte(false, 2, "firstCR");
                    }
                }
                drawReport(g);
                break;

            case STATE_DESIGN:
                drawDesign(g);
                break;

            case STATE_RANKING:
                drawRanking(g);
                break;

            case STATE_TUTORIAL:
                drawTutorial(g);
                break;

            default:
                // Reached for STATE_INIT, STATE_WAIT and STATE_LOADING; loadBattleImages forces
                // one frame of this screen while it loads.
                g.setColor(0x00000000);
                // Every text in the class uses this font.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0x00ffffff);
                g.drawString("请稍候...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                break;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void keyPressed(int keycode) {
        // Every flag is reset first, so only the keys of this press are set, and pressing a second
        // key while the first is held replaces it. The static flags are shared with other code and
        // describe the latest press only.
        keyHash = false;
        keyNum5 = false;
        keyFire = false;
        keyStar = false;
        keyNum9 = false;
        keyNum8 = false;
        keyNum7 = false;
        keyNum6 = false;
        keyNum4 = false;
        keyNum3 = false;
        keyNum2 = false;
        keyNum0 = false;
        keyDown = false;
        keyUp = false;
        keyRight = false;
        keyLeft = false;
        keySelect = false;
        keySoftRight = false;
        keySoftLeft = false;

        anyKeyDown = true; // 任意键被按下

        // Raw codes come first, for the soft keys, select, star, pound and digits. getGameAction
        // then maps the same code to a direction or fire, so one press can set flags in both
        // switches.
        switch (keycode) {
            case -7:
                keySoftRight = true;
                break;
            case -6:
                keySoftLeft = true;
                break;
            case -5:
                keySelect = true;
                break;
            case Canvas.KEY_POUND:
                keyHash = true;
                break;
            case Canvas.KEY_STAR:
                keyStar = true;
                break;
            case Canvas.KEY_NUM0:
                keyNum0 = true;
                break;
            case Canvas.KEY_NUM2:
                keyNum2 = true;
                break;
            case Canvas.KEY_NUM3:
                keyNum3 = true;
                break;
            case Canvas.KEY_NUM4:
                keyNum4 = true;
                break;
            case Canvas.KEY_NUM5:
                keyNum5 = true;
                break;
            case Canvas.KEY_NUM6:
                keyNum6 = true;
                break;
            case Canvas.KEY_NUM7:
                keyNum7 = true;
                break;
            case Canvas.KEY_NUM8:
                keyNum8 = true;
                break;
            case Canvas.KEY_NUM9:
                keyNum9 = true;
                break;
            default:
                break;
        }

        switch (getGameAction(keycode)) {
            case Canvas.UP:
                keyUp = true;
                break;
            case Canvas.LEFT:
                keyLeft = true;
                break;
            case Canvas.RIGHT:
                keyRight = true;
                break;
            case Canvas.DOWN:
                keyDown = true;
                break;
            case Canvas.FIRE:
                keyFire = true;
                break;
            default:
                break;
        }

        // Each handler runs once per press on the event thread, not once per frame, so menu and
        // aim moves step one unit per press.
        switch (getState()) {
            case STATE_LOGO:
                handleLogoKeys();
                break;

            case STATE_MENU:
                handleMenuKeys();
                break;

            case STATE_PLAY:
                handleBattleKeys();
                break;

            case STATE_SHOP:
                handleShopKeys();
                break;

            // The left soft key saves and returns to the menu with leftReport set, so Continue
            // reopens this report. Any other key first dismisses the first-report tip before the
            // right soft key can move on to design.
            case STATE_REPORT:
                if (keySoftLeft) {
                    saveGame();
                    leftReport = true;
                    menuIndex = 1;
                    setState(STATE_MENU);
                } else if (overlayShown) {
                    // 任意键关闭提示
                    if (anyKeyDown) {
                       overlayShown = false;
                       alertShown = false;
                       showFirstReport = false;
                       GameConfig.statusFlag = 8;
                    }
                } else if (keySoftRight) {
                    setState(STATE_DESIGN);
                    leftReport = false;
                }
                break;

            case STATE_DESIGN:
                handleDesignKeys();
                break;

            case STATE_RANKING:
                if (keySoftRight) {
                    setState(STATE_MENU);
                }
                break;

            case STATE_TUTORIAL:
                handleTutorialKeys();
                break;

            default:
                break;
        }
    }

    public void keyReleased(int keycode) {
        // Any release clears every flag and anyKeyDown, not only those of the released key.
        keyHash = false;
        keyNum5 = false;
        keyFire = false;
        keyStar = false;
        keyNum9 = false;
        keyNum8 = false;
        keyNum7 = false;
        keyNum6 = false;
        keyNum4 = false;
        keyNum3 = false;
        keyNum2 = false;
        keyNum0 = false;
        keyDown = false;
        keyUp = false;
        keyRight = false;
        keyLeft = false;
        keySelect = false;
        keySoftRight = false;
        keySoftLeft = false;

        anyKeyDown = false; // 任意键被松开

        switch (keycode) {
            case -7: keySoftRight = false; break;
            case -6: keySoftLeft = false; break;
            case -5: keySelect = false; break;
            case KEY_POUND: keyHash = false; break;
            case KEY_STAR: keyStar = false; break;
            case KEY_NUM0: keyNum0 = false; break;
            case KEY_NUM2: keyNum2 = false; break;
            case KEY_NUM3: keyNum3 = false; break;
            case KEY_NUM4: keyNum4 = false; break;
            case KEY_NUM5: keyNum5 = false; break;
            case KEY_NUM6: keyNum6 = false; break;
            case KEY_NUM7: keyNum7 = false; break;
            case KEY_NUM8: keyNum8 = false; break;
            case KEY_NUM9: keyNum9 = false; break;
            default: break;
        }

        switch (getGameAction(keycode)) {
            case Canvas.UP:
                keyUp = false;
                break;
            case Canvas.LEFT:
                keyLeft = false;
                break;
            case Canvas.RIGHT:
                keyRight = false;
                break;
            case Canvas.DOWN:
                keyDown = false;
                break;
            case Canvas.FIRE:
                keyFire = false;
                break;
            default:
                break;
        }
    }

    /**
     * 命令处理方法。
     * @param cmd 命令
     * @param displayable 显示对象
     */
    public void commandAction(Command cmd, Displayable displayable) {
        // Commands are routed first by the current state and then by the screen that sent them.
        // Forms opened from the menu leave the state at STATE_MENU while they are current.
        switch (getState()) {
            case STATE_MENU: // 主菜单画面
                // 关于页面
                if (displayable == aboutForm) {
                     midlet.display.setCurrent(this);
                }
                // 帮助内容页面
                else if (displayable == helpForm) {
                    midlet.display.setCurrent(helpList);
                }
                // 设置页面
                else if (displayable == settingsForm) {
                     // The settings form holds a single ChoiceGroup appended in runMenuItem, so
                     // item 0 is the sound checkbox and its element 0 is the "声音" choice.
                     if (cmd.getCommandType() == Command.BACK) {
                        Form f = (Form) displayable;
                         if (f != null) {
                            ChoiceGroup audioToggle = (ChoiceGroup) f.get(0);
                            if (audioToggle != null) {
                                soundEnabled = audioToggle.isSelected(0);
                            }
                        }
                        GameConfig.storeByte(false, soundEnabled ? 1 : 0, audioKey);
                        midlet.display.setCurrent(this);
                    }
                }
                // 帮助列表页面
                else if (displayable == helpList) {
                    if (cmd.getCommandType() == Command.BACK) {
                        midlet.display.setCurrent(this);
                    } else {
                        // The selected row indexes both GameConfig.helpMenuItems and
                        // GameConfig.storyTexts, so the two arrays must line up. set(0, ...)
                        // replaces the empty placeholder item that runMenuItem appended to
                        // helpForm.
                        helpForm.setTitle(GameConfig.helpMenuItems[helpList.getSelectedIndex()]);
                        helpForm.set(0, new StringItem(null, GameConfig.storyTexts[helpList.getSelectedIndex()]));
                        midlet.display.setCurrent(helpForm);
                    }
                }
                else if (displayable == resultForm) {
                    if (cmd.getCommandType() == Command.BACK) {
                        midlet.display.setCurrent(this);
                    }
                }
                break;

            case STATE_NAME_INPUT: // 战舰名字输入
                // OK with an empty name keeps the form and turns the field label into the error
                // text. Otherwise the name is cut to at most five characters, matching the
                // TextField's size limit.
                if (cmd.getCommandType() == Command.OK) {
                    shipName = nameField.getString();
                    if (shipName.equals("")) {
                        nameField.setLabel("战舰名称不能为空");
                    } else {
                        if (shipName.length() > 5) {
                            shipName = shipName.substring(0, 5);
                        }

                        // A "rate" value of 1 is taken as no earlier record, so the type list
                        // opens directly; otherwise a confirmation form asks before overwriting.
                        // That form's commands come back here because the state is still
                        // STATE_NAME_INPUT.
                        if (GameConfig.storeByte(true, 1, "rate") == 1) {
                            setState(STATE_TYPE_SELECT);
                            showTypeSelect();
                            clearNameInput();
                        } else {
                            // 已有存档，确认是否覆盖
                            Form form = new Form("确认输入");
                            form.append("\u4f60\u786e\u8ba4\u8981\u8986\u76d6\u4ee5\u524d\u7684\u8bb0\u5f55\u5417\uff1f");
                            form.addCommand(new Command("是", Command.SCREEN, 4));
                            form.addCommand(new Command("否", Command.CANCEL, 4));
                            form.setCommandListener(this);
                            midlet.display.setCurrent(form);
                        }
                    }
                }
                // These checks are separate ifs rather than else branches, but each tests a
                // different command type, so one command runs at most one of them.
                if (cmd.getCommandType() == Command.BACK) {
                    setState(STATE_MENU);
                    midlet.display.setCurrent(this);
                    clearNameInput();
                }
                // 确认覆盖存档
                if (cmd.getCommandType() == Command.SCREEN) {
                    // Confirming stores 1 under "rate", the value the OK branch treats as no
                    // earlier record, then continues to type selection the same way.
                    GameConfig.storeByte(false, 1, "rate");
                    setState(STATE_TYPE_SELECT);
                    showTypeSelect();
                    clearNameInput();
                }
                // Cancel returns to the menu with Continue selected and marks no battle as
                // started, so Continue reads the saved record.
                if (cmd.getCommandType() == Command.CANCEL) {
                    battleStarted = false;
                    setState(STATE_MENU);
                    midlet.display.setCurrent(this);
                    menuIndex = 1;
                    clearNameInput();
                }
                break;

            case STATE_TYPE_SELECT:  // 选择战舰型号画面
                // OK detaches the commands, returns to the canvas, and builds the ship for the
                // chosen type. saveStats runs after resetBattle, so the type's starting stats
                // become the floor the design screen cannot refund below.
                if (cmd.getCommandType() == Command.OK) {
                    typeList.removeCommand(okCommand);
                    typeList.removeCommand(backCommand);
                    midlet.display.setCurrent(this);
                    shipType = typeList.getSelectedIndex();
                    // 重置游戏状态
                    resetBattle();
                    saveStats();
                    setState(STATE_DESIGN);
                    battleStarted = true;
                    // Cleared so that showTypeSelect builds a fresh list next time.
                    typeList = null;
                } else if (cmd.getCommandType() == Command.BACK) {
                    // Back reopens the name form. typeList is dropped so the next visit builds a
                    // new list with its default selection.
                    setState(STATE_NAME_INPUT);
                    showNameInput();
                    typeList = null;
                }
                if (cmd.getCommandType() == Command.STOP) {
                    midlet.display.setCurrent(this);
                    setState(STATE_MENU);
                }
                if (cmd.getCommandType() == Command.ITEM) {
                    midlet.display.setCurrent(typeList);
                }
                break;

            default:
                break;
        }
    }

    protected void hideNotify() {
        // 清除按键状态
        keyDown = false;
        keyUp = false;
        keyNum8 = false;
        keyNum2 = false;
        keyFire = false;
        keyNum3 = false;
        keyNum6 = false;
        keyNum4 = false;
        keyRight = false;
        keyLeft = false;

       // The movement and fire flags are cleared above, so no key stays set while another screen
       // is shown. Leaving an active battle switches to the menu and sets leavingPlay, so New Game
       // or Exit saves first.
       if (getState() == STATE_PLAY) {
            // 游戏中被中断时返回菜单
            menuIndex = 1;
            setState(STATE_MENU);
            leavingPlay = true;
        }
    }

    /**
     * 设置当前状态。
     * @param s 状态
     */
    public final void setState(byte s) {
        // Two target states carry side effects: entering play loads the battle images, and
        // entering the menu releases them.
        state = s;

        if (state == STATE_PLAY) {
            battleStarted = true;
            // 加载图像资源
            loadBattleImages();
            // loadBattleImages switches to STATE_LOADING to show the wait screen, so the play
            // state has to be written again afterwards.
            state = STATE_PLAY;
        }

        // 进入菜单状态时释放战斗画面的大图
        if (state == STATE_MENU) {
            // The large battle images are released on every menu entry. This also sets
            // loadPending, so the next battle reloads them.
            unloadSeaImages();
        }
    }

    /**
     * 获取当前状态。
     * @return 状态
     */
    public final byte getState() {
        return state;
    }

    /**
     * 加载当前章节所需的图像资源。
     */
    public synchronized void loadBattleImages() {
        // The chapter comes from the stage index: stageIndex 7 gives 7 / 3 + 1 = 3.
        chapterNo = stageIndex / 3 + 1; // 计算当前章节
        // 显示加载提示
        setState(STATE_LOADING);
        repaint();
        serviceRepaints();
        // 加载img1.pkg的图片资源
        GameConfig.loadResources("/img1.pkg");

        // Each chapter sheet is created only while null and only in its own chapter, and spawnWave
        // drops the sheets of chapters already finished. The flattop sheet is created for chapters
        // 2 and 4.
        if (mfortSprite == null && chapterNo == 4) {
            ultimateWpSprite = new TileSprite("ultimatewp.png", 17, 12);
            mfortSprite = new TileSprite("mfort.png", 66, 37);
            craterSprite = new TileSprite("crater.png", 8, 18);
        }

        if (fortSprite == null && chapterNo == 3) {
            fortSprite = new TileSprite("fort.png", 56, 48);
        }

        if (bomberSprite == null && chapterNo == 2) {
            bomberSprite = new TileSprite("bomber.png", 53, 23);
            bomberCrash1Sprite = new TileSprite("bcrash1.png", 20, 18);
            bomberCrash2Sprite = new TileSprite("bcrash2.png", 20, 23);
            bomberCrash3Sprite = new TileSprite("bcrash3.png", 17, 18);
        }

        if (flattopSprite == null && chapterNo == 2 || flattopSprite == null && chapterNo == 4) {
            flattopSprite = new TileSprite("flattop.png", 45, 17);
        }
        // 加载img.pkg的图片资源
        if (coastImage == null) {
            byte[] data = GameConfig.takeResource("/img.pkg", "coast.png");
            coastImage = Image.createImage(data, 0, data.length);
        }

        GameConfig.resourceData = null;
        // 战场图片已被释放时重新加载
        if (loadPending) {
            // Cleared first, so a second call before the next menu visit skips this block. Each
            // image is decoded only if its field is null.
            loadPending = false;
        GameConfig.loadResources("/img2.pkg");
        if (seaImage == null) {
            byte[] data = GameConfig.takeResource("/img.pkg", "sea.png");
            seaImage = Image.createImage(data, 0, data.length);
        }
        if (alarmSprite == null)
            alarmSprite = new TileSprite("alarm.png", 78, 27);
        if (panelImage == null) {
            byte[] data = GameConfig.takeResource("/img.pkg", "panel.png");
            panelImage = Image.createImage(data, 0, data.length);
        }
        if (failImage == null) {
            byte[] data = GameConfig.takeResource("/img.pkg", "fail.png");
            failImage = Image.createImage(data, 0, data.length);
        }
        if (radarImage == null) {
            byte[] data = GameConfig.takeResource("/img.pkg", "radar.png");
            radarImage = Image.createImage(data, 0, data.length);
        }
        if (skyImage == null) {
            byte[] data = GameConfig.takeResource("/img.pkg", "sky.png");
            skyImage = Image.createImage(data, 0, data.length);
        }
        GameConfig.resourceData = null;
        }
    }

    /**
     * 重置游戏状态。
     */
    public synchronized void resetBattle() {
        // Returns the player to a new-game state: no sub-weapon bought, no armor, and the first
        // shop and design rows selected.
        playerSprite = null;
        lastWeapon = 0;
        armorUpgraded = false;
        healthBarWidth = 0;
        selectedSlot = 0;
        upgradeIndex = 0;
        keyFire = false;
        // The wait screen shows while the battle is rebuilt; callers set the next state
        // afterwards.
        setState(STATE_LOADING);
        // 首次提示标志
        showFirstAttack = GameConfig.storeByte(true, 1, "firstattacked") == 1;
        // Each first-time tip shows only while its store key reads as 1. paint writes 2 under
        // "firstCR" once the report tip has appeared.
        showFirstReport = GameConfig.storeByte(true, 1, "firstCR") == 1;
        showFirstTorpedo = GameConfig.storeByte(true, 1, "firstTinfish") == 1;

        // 音效初始化
        sound = new Sound(GameConfig.rawData, 1);
        // The static sound is built from GameConfig.rawData here, so playSound depends on a
        // resetBattle having run.
        sound.setGain(255);

        // Clearing every slot before adding the player puts the player in slot 5, the first slot
        // addSprite tries for kind 1.
        for (int i = 0; i < spriteSlots.length; i++) {
            spriteSlots[i] = null;
        }
        // A new game starts at stageIndex 0, which gives chapter 1, stage 1.
        stageIndex = 0;
        chapterNo = stageIndex / 3 + 1;
        stageNo = stageIndex % 3 + 1;

        // skyImage must be loaded by this point, which is why New Game calls loadBattleImages
        // before resetBattle. A 128-pixel screen with a 64-pixel-wide sky image gives 128 / 64 + 1
        // = 3.
        if (skyTiles == 0) {
            skyTiles = (byte) (screenWidth / skyImage.getWidth() + 1);
        }
        // 玩家战舰初始化
        playerSprite = new Actor(this, darterSprite, 0, 0);
        playerSprite.kind = 1;
        playerSprite.setHitbox(0, 5, 28, 11);
        playerSprite.active = true;
        playerSprite.health = 20; // 血量
        playerSprite.speed = 1;
        playerSprite.setPosition(5, 89 - playerSprite.frameHeight);
        playerSprite.hasSubWeapon = false;
        playerSprite.weaponType = 0;
        playerSprite.shots = 0;

        // 瞄准器初始化
        aimSprite = new Actor(this, collimatorSprite, 0, 0);
        aimSprite.setFrames(new byte[] { 0, 0, 1, 1 });
        // 根据战舰类型设置属性
        switch (shipType) {
            // Each type starts from hp 20 plus a bonus, and maxHealth is set to the result. Points
            // are left over for the design screen.
            case 0: // 平均型
                // Type 0 ends with health and maxHealth both 24 and 2 points left for design.
                playerSprite.shotCount = 3;
                playerSprite.reloadSpeed = 4;
                playerSprite.variant = 3;
                playerSprite.speed = 3;
                playerSprite.health += 4;
                playerSprite.maxHealth = playerSprite.health;
                playerSprite.points = 2;
                break;
            case 1: // 高火力型
                playerSprite.shotCount = 4;
                playerSprite.reloadSpeed = 2;
                playerSprite.variant = 1;
                playerSprite.speed = 2;
                playerSprite.health += 3;
                playerSprite.maxHealth = playerSprite.health;
                playerSprite.points = 0;
                break;
            case 2: // 高命中型
                playerSprite.shotCount = 2;
                playerSprite.reloadSpeed = 4;
                playerSprite.variant = 6;
                playerSprite.speed = 4;
                playerSprite.health += 4;
                playerSprite.maxHealth = playerSprite.health;
                playerSprite.points = 2;
                break;
            case 3: // 高耐久度型
                playerSprite.shotCount = 2;
                playerSprite.reloadSpeed = 5;
                playerSprite.variant = 3;
                playerSprite.speed = 4;
                playerSprite.health += 6;
                playerSprite.maxHealth = playerSprite.health;
                playerSprite.points = 0;
                break;
            case 4: // 自定义型
                // The custom type starts every stat at 0 with 65 points. shotCount must be raised
                // before sailing, or the design screen shows the zero-shot warning instead.
                playerSprite.shotCount = 0;
                playerSprite.reloadSpeed = 0;
                playerSprite.variant = 0;
                playerSprite.speed = 0;
                playerSprite.health += 0;
                playerSprite.maxHealth = playerSprite.health;
                playerSprite.points = 65;
                break;
            default:
                break;
        }
        // Added right after the slot clear, so it lands in slot 5.
        addSprite(playerSprite);
    }

    /**
     * 读取存档，包括战舰名称、关卡及战舰属性。
     * @return 是否存在存档
     */
    private final synchronized boolean loadSave() {
        // The record is read field by field in exactly the order saveGame writes it. Changing one
        // side alone would misread every later field.
        byte [] rateRecord = GameConfig.readWriteRecord(true, new byte[]{1}, "rate");
        // Only a non-null record is parsed; streams are closed only on the success path.
        if (rateRecord != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(rateRecord);
            DataInputStream dis = new DataInputStream(bis);
            try {
                shipName = dis.readUTF();
                // saveGame writes the first stage of the chapter here, so a chapter-2 save resumes
                // at stageIndex 3, which is stage 2-1. Health is not in the record; sailing from
                // the design screen sets it to maxHealth.
                stageIndex = dis.readByte();
                playerSprite.totalScore = dis.readInt();
                playerSprite.points = dis.readInt();
                playerSprite.maxHealth = dis.readByte();
                playerSprite.hasSubWeapon = dis.readBoolean();
                playerSprite.weaponType = dis.readByte();
                playerSprite.shots = dis.readByte();
                armorUpgraded = dis.readBoolean();
                playerSprite.shotCount = dis.readByte();
                playerSprite.reloadSpeed = dis.readByte();
                playerSprite.variant = dis.readByte();
                playerSprite.speed = dis.readByte();
                // Keeping lastWeapon in step with the loaded weapon lets the shop's refund rule
                // see a loaded weapon that is still unused.
                lastWeapon = playerSprite.weaponType;
                bis.close();
                dis.close();
            } catch (IOException e) {
                return false;
            }
        }
        // Returns false when there is no record or a read fails. On a failed read, fields read
        // before the error keep their new values.
        if (rateRecord == null) {
            return false;
        }
        return true;
    }

    /**
     * 绘制游戏启动画面。
     * @param g 图形对象
     */
    private final void drawLogo(final Graphics g) {
        final int logoCount = 2;
        // Timer slot 0 starts at 0, so the first frame loads logo_0 at once. logoIndex is then 1,
        // which selects 3000 ms for logo_0. After logo_1 loads it is 2, giving logo_1 2000 ms
        // before the menu.
        if (checkTimer(logoIndex == 1 ? 3000 : 2000, MODE_NORMAL) || anyKeyDown) {
            if (logoIndex >= logoCount) {
                // 全部显示完毕，进入主菜单
                logoImage = null;
                logoIndex = 0;
                setState(STATE_MENU);
            } else {
                // 加载下一张Logo
                logoImage = TileSprite.loadImage("/logo_" + logoIndex + ".png");
                // The timer restarts as each image loads, so each duration counts from that
                // image's first frame.
                resetTimer(MODE_NORMAL);
                logoIndex++;
            }
        }
        if (logoImage != null) {
            g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * 绘制主菜单。
     * @param g 图形对象
     */
    private final void drawMenu(final Graphics g) {
        // main.png is loaded on demand because clearImages drops it whenever a menu item leaves
        // for the game.
        if (mainImage == null) {
            mainImage = TileSprite.loadImage("/main.png");
        }
        if (mainImage != null) {
            g.drawImage(mainImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0x00ffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Only the selected item's label is drawn, at y 77, so the arrow keys cycle one label in
        // place.
        g.drawString(GameConfig.mainMenuItems[menuIndex], screenWidth / 2, 77, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * 显示名字输入界面。
     */
    private final void showNameInput() {
        // A new form and field are built whenever another screen is current; clearNameInput drops
        // them after each use.
        if (midlet.display.getCurrent() != nameForm) {
            nameForm = new Form("输入战舰名称");
            nameField = new TextField("战舰名称", "", 5, TextField.ANY);
            nameForm.append(nameField);
            nameForm.addCommand(new Command("确定", Command.OK, 1));
            nameForm.addCommand(new Command("返回", Command.BACK, 1));
            nameForm.setCommandListener(this);
            midlet.display.setCurrent(nameForm);
        }
    }

    /**
     * 显示型号选择界面。
     */
    private final void showTypeSelect() {
        if (midlet.display.getCurrent() != typeList) {
            // The list is built only while typeList is null. commandAction sets it back to null
            // after OK or Back, so the next visit rebuilds it.
            if (typeList == null) {
                okCommand = new Command("确定", Command.OK, 1);
                backCommand = new Command("返回", Command.BACK, 1);
                // 创建型号选择列表
                typeList = new List("选择战舰类型", List.EXCLUSIVE);
                typeList.append("平均型", null);
                typeList.append("高火力型", null);
                typeList.append("高命中型", null);
                typeList.append("高耐久度型", null);
                typeList.append("自定义型", null);
                typeList.setSelectedIndex(0, true);
                typeList.addCommand(okCommand);
                typeList.addCommand(backCommand);
                typeList.setCommandListener(this);
                midlet.display.setCurrent(typeList);
            }
        }
    }

    /**
     * 绘制副武器商店画面。
     * @param g 图形对象
     */
    private final void drawShop(final Graphics g) {
        // The six buttons form 2 columns by 3 rows. Slot s sits in column s % 2, at x 7 or 67, and
        // in row s / 2, at y 6 + 33 * row, so slot 3 is at (67, 39). Slot s sells weapon s + 1,
        // and slot 5 is armor.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // 绘制主窗口边框
        g.setColor(2435373);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(4745350);
        g.fillRect(2, 2, screenWidth - 4, screenHeight - 4);
        g.setColor(6127777);
        g.fillRect(4, 4, screenWidth - 8, screenHeight - 8);
        // 绘制按钮阴影
        g.setColor(3626354);
        g.fillRect(9, 8, 55, 29);
        g.fillRect(9, 41, 55, 29);
        g.fillRect(9, 74, 55, 29);
        g.fillRect(69, 8, 55, 29);
        g.fillRect(69, 41, 55, 29);
        g.fillRect(69, 74, 55, 29);
        // 绘制按钮外框
        g.setColor(1116716);
        g.fillRect(7, 6, 55, 29);
        g.fillRect(7, 39, 55, 29);
        g.fillRect(7, 72, 55, 29);
        g.fillRect(67, 6, 55, 29);
        g.fillRect(67, 39, 55, 29);
        g.fillRect(67, 72, 55, 29);
        // 绘制按钮背景
        g.setColor(1328244);
        g.fillRect(8, 7, 53, 27);
        g.fillRect(8, 40, 53, 27);
        g.fillRect(8, 73, 53, 27);
        g.fillRect(68, 7, 53, 27);
        g.fillRect(68, 40, 53, 27);
        g.fillRect(68, 73, 53, 27);

        g.fillRect(10, 132, 157, 27);
        g.setColor(862276);
        g.fillRect(9, 8, 51, 25);
        g.fillRect(9, 41, 51, 25);
        g.fillRect(9, 74, 51, 25);
        g.fillRect(69, 8, 51, 25);
        g.fillRect(69, 41, 51, 25);

        // Once armor is bought, slot 5's face is filled in a different color; the usual color is
        // then restored for the fills that follow.
        if (armorUpgraded) {
            // 装甲已购买，显示为灰色
            g.setColor(5986645);
            g.fillRect(69, 74, 51, 25);
            g.setColor(862276);
        } else {
            g.fillRect(69, 74, 51, 25);
        }

        g.setColor(797254);
        g.fillRoundRect(63, 105, 21, 14, 6, 6);
        g.setColor(862277);
        g.fillRoundRect(screenWidth - 30, screenHeight - 18, 27, 15, 5, 5);

        /** 画选中框 */
        g.setColor(16693760);
        // The two rectangles for each case follow the same slot layout, one pixel apart, to make a
        // thick outline.
        switch (selectedSlot) {
            case 0:
                g.drawRect(7, 6, 54, 29);
                g.drawRect(6, 5, 56, 31);
                break;
            case 1:
                g.drawRect(67, 6, 54, 29);
                g.drawRect(66, 5, 56, 31);
                break;
            case 2:
                g.drawRect(7, 39, 54, 29);
                g.drawRect(6, 38, 56, 31);
                break;
            case 3:
                g.drawRect(67, 39, 54, 29);
                g.drawRect(66, 38, 56, 31);
                break;
            case 4:
                g.drawRect(7, 72, 54, 29);
                g.drawRect(6, 71, 56, 31);
                break;
            case 5:
                g.drawRect(67, 72, 54, 29);
                g.drawRect(66, 71, 56, 31);
                break;
            default:
                break;
        }

        if (itemBought) {
            g.setColor(16756053);
            // The flash covers the selected button's face for one frame only, because itemBought
            // is cleared right after drawing. For slot 3 that is x 69 and y 17 + 33 - 9 = 41.
            g.fillRect((selectedSlot % 2 == 0 ? 9 : 69), 17 + selectedSlot / 2 * 33 - 9, 51, 25);
            itemBought = false;
        }

        // 标出已装备的副武器
        if (playerSprite.hasSubWeapon) {
            // Every purchase sets hasSubWeapon, so this outline follows the last weapon bought;
            // weaponType 5 outlines slot 4.
            g.setColor(8768741);
            // weaponType 1..5 maps back to slot weaponType - 1 to outline the equipped weapon.
            g.drawRect(((playerSprite.weaponType - 1) % 2 == 0 ? 8 : 68), 16 + (playerSprite.weaponType - 1) / 2 * 33 - 9, 52, 26);
        }
        // 绘制武器名称
        g.setColor(10525340);
        g.drawString("连射炮", 35, 9, Graphics.TOP | Graphics.HCENTER);
        g.drawString("10", 35, 21, Graphics.TOP | Graphics.HCENTER);
        g.drawString("大口径炮", 35, 42, Graphics.TOP | Graphics.HCENTER);
        g.drawString("50", 35, 54, Graphics.TOP | Graphics.HCENTER);
        g.drawString("电子干扰", 35, 75, Graphics.TOP | Graphics.HCENTER);
        g.drawString("30", 35, 87, Graphics.TOP | Graphics.HCENTER);

        g.drawString("对空炮", 95, 9, Graphics.TOP | Graphics.HCENTER);
        g.drawString("5", 95, 21, Graphics.TOP | Graphics.HCENTER);
        // The long weapon name is split: its first four characters on one line, the rest with the
        // price on the next.
        g.drawString("激光诱导飞弹".substring(0, 4), 95, 42, Graphics.TOP | Graphics.HCENTER);
        g.drawString("激光诱导飞弹".substring(4) + " 50", 95, 54, Graphics.TOP | Graphics.HCENTER);
        g.drawString("增加装甲", 95, 75, Graphics.TOP | Graphics.HCENTER);
        g.drawString("50", 95, 87, Graphics.TOP | Graphics.HCENTER);
        // 绘制剩余点数
        g.setColor(0x00000000);
        g.drawString("剩余点数", 10, 106, Graphics.TOP | Graphics.LEFT);
        // 绘制返回
        g.setColor(0x00ffffff);
        g.drawString("返回", screenWidth - 16, screenHeight - 17, Graphics.TOP | Graphics.HCENTER);
        // 绘制点数
        g.setColor(16693761);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(Integer.toString(playerSprite.points), 74, 107, Graphics.TOP | Graphics.HCENTER);
        g.setColor(927557);
        g.drawString("按键盘5键装备", (screenWidth / 2), 163, Graphics.TOP | Graphics.HCENTER);
        // 绘制提示框
        g.setColor(16164370);
        // The hint box sits below the selected row for rows 0 and 1 (y 37 and 70) and at y 37 for
        // row 2, so slot 4 puts it over the upper rows. The two text lines are drawn 2 and 16
        // pixels below its top.
        g.fillRoundRect(19, selectedSlot / 2 == 2 ? 37 + (selectedSlot / 2 - 2) * 33 : 37 + (selectedSlot / 2) * 33, 90, 30, 10, 10);
        g.setColor(3607046);
        g.drawRoundRect(19, selectedSlot / 2 == 2 ? 37 + (selectedSlot / 2 - 2) * 33 : 37 + (selectedSlot / 2) * 33, 90, 30, 10, 10);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(hintLine1, screenWidth / 2, (selectedSlot / 2) == 2 ? 37 + (selectedSlot / 2 - 2) * 33 + 2 : 37 + (selectedSlot / 2) * 33 + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(hintLine2, screenWidth / 2, (selectedSlot / 2) == 2 ? 37 + (selectedSlot / 2 - 2) * 33 + 2 + 14 : 37 + (selectedSlot / 2) * 33 + 2 + 14, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 绘制战果报告画面。
     * @param g 图形对象
     */
    private final void drawReport(Graphics g) {
        // drawFrame paints the whole background as well as the window, so it comes first.
        drawFrame(g, 7, 7, screenWidth - 14, 100);
        g.setColor(12310257);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("战果报告", (screenWidth / 2), 12, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(12179693);
        g.drawString("本关得分", 17, 32, Graphics.TOP | Graphics.LEFT);
        g.drawString("获得点数", 17, 50, Graphics.TOP | Graphics.LEFT);
        g.drawString("得分总计", 17, 68, Graphics.TOP | Graphics.LEFT);

        g.setColor(16734977);
        g.drawString(Integer.toString(playerSprite.score), 70, 32, Graphics.TOP | Graphics.LEFT);
        // Points earned are score / 1000, the same integer division that drawBattle and the defeat
        // handler add to points, so 4700 shows 4. totalScore already includes this stage's score
        // when the report opens.
        g.drawString(Integer.toString(playerSprite.score / 1000), 70, 50, Graphics.TOP | Graphics.LEFT);
        g.drawString(Integer.toString(playerSprite.totalScore), 70, 68, Graphics.TOP | Graphics.LEFT);
        // 绘制确定
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(862277);
        g.fillRoundRect(screenWidth - 28, screenHeight - 16, 27, 14, 5, 5);
        g.setColor(0x00ffffff);
        g.drawString("确定", screenWidth - 14, screenHeight - 15, Graphics.TOP | Graphics.HCENTER);

        // 提示层
        if (showFirstReport && alertShown) {
            // overlayShown makes the report's key handler treat the next key as dismissing the tip
            // before the soft keys act.
            overlayShown = true;
            drawPopup(g, 5, 10);
        }

        if (showCurtain) {
            drawCurtain(g);
        }
    }

    /**
     * 绘制战舰设计的页面。
     * @param g 传入的Graphics对象，用于在界面上绘制图形和文字。
     */
    private final void drawDesign(final Graphics g) {
        // Rows 0 to 4 are stats and row 5 opens the shop. The selected row gets a highlight strip
        // one row lower, which carries the cost hint.
        drawFrame(g, 2, 2, 124, 124);
        g.setColor(12310259);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("战舰设计", (screenWidth / 2), 5, Graphics.TOP | Graphics.HCENTER);

        g.setColor(12178671);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("发射数", 10, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("装填速度", 10, 35, Graphics.TOP | Graphics.LEFT);
        g.drawString("射击精度", 10, 50, Graphics.TOP | Graphics.LEFT);
        g.drawString("机动性", 10, 65, Graphics.TOP | Graphics.LEFT);
        g.drawString("耐久性", 10, 80, Graphics.TOP | Graphics.LEFT);
        g.drawString("添加副武器", (screenWidth / 2), 96, Graphics.TOP | Graphics.HCENTER);
        g.drawString("剩余点数", 28, 111, Graphics.TOP | Graphics.LEFT);
        /** 绘制进度条 */
        g.setColor(2318489);
        // Each bar track is 60 pixels for levels 0..10 at 6 pixels per level, so reloadSpeed 4
        // fills 24 pixels.
        g.fillRect(62, 37, 61, 9);
        g.fillRect(62, 52, 61, 9);
        g.fillRect(62, 67, 61, 9);
        g.fillRect(62, 82, 61, 9);
        g.setColor(134682);
        g.fillRect(62, 37, 60, 8);
        g.fillRect(62, 52, 60, 8);
        g.fillRect(62, 67, 60, 8);
        g.fillRect(62, 82, 60, 8);
        g.setColor(16759040);
        // Shot count is shown as a number instead of a bar; its limit is 5, and each step costs 15
        // points.
        g.drawString(Integer.toString(playerSprite.shotCount), 90, 20, Graphics.TOP | Graphics.LEFT);
        g.fillRect(62, 37, playerSprite.reloadSpeed * 6, 8);
        g.fillRect(62, 52, playerSprite.variant * 6, 8);
        g.fillRect(62, 67, playerSprite.speed * 6, 8);

        // Durability level is maxHealth above 20, or above 40 after armor. maxHealth 24 without
        // armor draws 24 pixels.
        g.fillRect(62, 82, armorUpgraded ? (playerSprite.maxHealth - 40) * 6 : (playerSprite.maxHealth - 20) * 6, 8);
        g.drawString(Integer.toString(playerSprite.points), 78, 111, Graphics.TOP | Graphics.LEFT);
        // 绘制选中框
        g.setColor(2383769);
        // The strip for row i is at 35 + 15 * i, directly under row i's label, so row 0, labelled
        // at 20, gets its strip at 35. Row 5 uses 35 + 75 - 30 = 80.
        g.fillRect(8, upgradeIndex == 5 ? 35 + upgradeIndex * 15 - 30 : 35 + upgradeIndex * 15, 115, 14);
        switch (upgradeIndex) {
            case 0:
                g.setColor(0x00ffffff);
                g.drawString("发射数", 10, 20, Graphics.TOP | Graphics.LEFT);
                g.setColor(15520257);
                g.drawRect(8, 19, 51, 15);
                hintLine1 = (playerSprite.shotCount == 5 ? "已不能再强化" : ("升级所需" + Integer.toString(15) + "点"));
                break;
            case 1:
                g.setColor(0x00ffffff);
                g.drawString("装填速度", 10, 35, Graphics.TOP | Graphics.LEFT);
                g.setColor(15520257);
                g.drawRect(8, 34, 51, 15);
                // Costs match handleDesignKeys: the next level costs its own value, so reloadSpeed
                // 4 shows "升级所需5点", and level 10 shows that no further upgrade is possible.
                hintLine1 = (playerSprite.reloadSpeed == 10 ? "已不能再强化" : ("升级所需" + Integer.toString(playerSprite.reloadSpeed + 1) + "点"));
                break;
            case 2:
                g.setColor(0x00ffffff);
                g.drawString("射击精度", 10, 50, Graphics.TOP | Graphics.LEFT);
                g.setColor(15520257);
                g.drawRect(8, 49, 51, 15);
                hintLine1 = (playerSprite.variant == 10 ? "已不能再强化" : ("升级所需" + Integer.toString(playerSprite.variant + 1) + "点"));
                break;
            case 3:
                g.setColor(0x00ffffff);
                g.drawString("机动性", 10, 65, Graphics.TOP | Graphics.LEFT);
                g.setColor(15520257);
                g.drawRect(8, 64, 51, 15);
                hintLine1 = (playerSprite.speed == 10 ? "已不能再强化" : ("升级所需" + Integer.toString(playerSprite.speed + 1) + "点"));
                break;
            case 4:
                g.setColor(0x00ffffff);
                g.drawString("耐久性", 10, 80, Graphics.TOP | Graphics.LEFT);
                g.setColor(15520257);
                g.drawRect(8, 79, 51, 15);
                hintLine1 = (armorUpgraded ? (playerSprite.maxHealth - 40) == 10 : (playerSprite.maxHealth - 20) == 10) ? "已不能再强化" : ("升级所需" + (armorUpgraded ? Integer.toString(playerSprite.maxHealth - 40 + 1) : Integer.toString(playerSprite.maxHealth - 20 + 1)) + "点");
                break;
            case 5:
                g.setColor(0x00ffffff);
                g.drawString("添加副武器", (screenWidth / 2), 96, Graphics.TOP | Graphics.HCENTER);
                g.setColor(15520257);
                g.drawRect(screenWidth / 2 - 35 - 1, 94, 68, 15);
                hintLine1 = "键盘5键确认";
                break;
            default:
                break;
        }

        // The line drawn next, in the strip's color, cuts the top edge of the selected label's
        // box, joining the box to the strip below it.
        g.drawRect(8, upgradeIndex == 5 ? 34 + upgradeIndex * 15 - 30 : 34 + upgradeIndex * 15, 114, 15);
        g.setColor(862277);
        g.drawLine((upgradeIndex == 5 ? screenWidth / 2 - 35 : 9), (upgradeIndex == 5 ? 94 : (34 + upgradeIndex * 15)), (upgradeIndex == 5 ? (screenWidth / 2 - 35 - 1) + 67 : 58), (upgradeIndex == 5 ? 94 : (34 + upgradeIndex * 15)));
        g.setColor(12310259);
        g.drawString(hintLine1, (screenWidth / 2), upgradeIndex == 5 ? (35 + upgradeIndex * 15 - 30 + 1) : (35 + upgradeIndex * 15 + 1), Graphics.TOP | Graphics.HCENTER);

        g.setColor(16693761);
        g.fillRoundRect(screenWidth - 28, screenHeight - 16, 27, 14, 5, 5);
        g.setColor(862277);
        g.drawString("起航", screenWidth - 14, screenHeight - 15, Graphics.TOP | Graphics.HCENTER);

        // Drawn last so the warning covers the design screen until handleDesignKeys clears the
        // flag on the next key.
        if (zeroAmmoWarn) {
            g.setColor(0x00000000);
            g.fillRect(screenWidth / 2 - 45, screenHeight / 2 - 9, 91, 18);
            g.setColor(0x00ffffff);
            g.drawRect(screenWidth / 2 - 44, screenHeight / 2 - 8, 88, 15);
            g.drawString("发射数不能为0", screenWidth / 2, screenHeight / 2 - 6, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 绘制带背景网格和切角立体边框的窗口。
     * @param g 传入的Graphics对象，用于在界面上绘制图形和文字。
     * @param x 绘制窗口的X坐标。
     * @param y 绘制窗口的Y坐标。
     * @param w 窗口的宽度。
     * @param h 窗口的高度。
     */
    private final void drawFrame(Graphics g, int x, int y, int w, int h) {
        // cut is the size of the clipped corners. The whole screen is filled first with three
        // nested rectangles, so callers need not clear it.
        int cut = 14;
        // 绘制背景边框
        g.setColor(2435117);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(4679815);
        g.fillRect(2, 2, screenWidth - 4, screenHeight - 4);
        g.setColor(6127776);
        g.fillRect(4, 4, screenWidth - 6, screenHeight - 6);
        // 画背景网格
        g.setColor(3364219);
        // Eight vertical lines split the width into ninths, and ten horizontal lines step by a
        // tenth of the height. With width 128 the vertical lines fall at x 16, 30, ... 114.
        for (int i = 0; i < 8; i++) {
            g.drawLine(screenWidth / 9 * (i + 1) + 2, 2, screenWidth / 9 * (i + 1) + 2, screenHeight - 3);
        }
        for (int i = 0; i < 10; i++) {
            g.drawLine(2, screenHeight / 10 * (i + 1), screenWidth - 3, screenHeight / 10 * (i + 1));
        }

        // 画边框外层
        g.setColor(1051180);
        // The outer outline is eight segments: four straight sides and four diagonals across the
        // cut corners. The inner outline repeats it one pixel further in.
        g.drawLine(x + cut, y, x + w - cut, y);
        g.drawLine(x + w - cut + 1, y + 1, x + w - 1, y + cut - 1);
        g.drawLine(x + w, y + cut, x + w, y + h - cut);
        g.drawLine(x + w - cut + 1, y + h - 1, x + w - 1, y + h - cut + 1);
        g.drawLine(x + cut, y + h, x + w - cut, y + h);
        g.drawLine(x + 1, y + h - cut + 1, x + cut - 1, x + h - 1);
        g.drawLine(x, y + cut, x, y + h - cut);
        g.drawLine(x + 1, y + cut - 1, x + cut - 1, y + 1);
        // 画边框内层
        g.setColor(5014457);
        g.drawLine(x + cut, y + 1, x + w - cut, y + 1);
        g.drawLine(x + w - cut + 1, y + 2, x + w - 2, y + cut - 1);
        g.drawLine(x + w - 1, y + cut, x + w - 1, y + h - cut);
        g.drawLine(x + w - cut + 1, y + h - 2, x + w - 2, y + h - cut + 1);
        g.drawLine(x + cut, y + h - 1, x + w - cut, y + h - 1);
        g.drawLine(x + 2, y + h - cut + 1, x + cut - 1, x + h - 2);
        g.drawLine(x + 1, y + cut, x + 1, y + h - cut);
        g.drawLine(x + 2, y + cut - 1, x + cut - 1, y + 1 + 1);
        // 填充窗口
        g.setColor(862277);
        // The corner triangles are filled with drawSlant and three rectangles fill the rest, so
        // the filled shape has the same cut corners as the outline.
        drawSlant(g, x + cut, y + 2, x + 2, y + cut, x + cut, y + cut);
        drawSlant(g, x + w - cut, y + 2, x + w - cut, y + cut, x + w - 2, y + cut);
        drawSlant(g, x + w - cut, y + h - 2, x + w - cut, y + h - cut, x + w - 2, y + h - cut);
        drawSlant(g, x + cut, y + h - 2, x + 2, y + h - cut, x + cut, y + h - cut);
        g.fillRect(x + cut, y + 2, w - cut * 2, cut - 1);
        g.fillRect(x + 2, y + cut, w - 3, h - cut * 2);
        g.fillRect(x + cut, y + h - cut, w - cut * 2, cut - 1);
        // 立体切角
        g.setColor(4948666);
        // Two more sets of smaller corner triangles in other colors give the cut corners a
        // bevelled look.
        drawSlant(g, x + cut, y + 7, x + 7, y + cut, x + cut, y + cut);
        drawSlant(g, x + w - cut + 1, y + 2 + 5, x + w - cut + 1, y + cut, x + w - 2 - 5 + 1, y + cut);
        drawSlant(g, x + w - cut, y + h - 1 - 5, x + w - cut, y + h - cut, x + w - 1 - 5, y + h - cut);
        drawSlant(g, x + cut, y + h - 2 - 5, x + 2 + 5, y + h - cut, x + cut, y + h - cut);
        g.setColor(12244464);
        drawSlant(g, x + cut - 1, y + 7 + 2, x + 7 + 2, y + cut - 1, x + cut - 1, y + cut - 1);
        drawSlant(g, x + w - cut + 1 + 1, y + 2 - 1 + 5 + 3, x + w - cut + 1 + 1, y + cut - 1, x + w - 2 + 1 - 5 - 3 + 1, y + cut - 1);
        drawSlant(g, x + w - cut + 1, y + h - 1 - 5 - 2, x + w - cut + 1, y + h - cut + 1, x + w - 1 - 5 - 2, y + h - cut + 1);
        drawSlant(g, x + cut - 1, y + h - 2 - 5 - 2, x + 2 + 5 + 2, y + h - cut + 1, x + cut - 1, y + h - cut + 1);
    }

    /**
     * 从一点向一条水平线段上的各点画线，形成三角形区域。
     * @param g 传入的Graphics对象，用于绘制图形。
     * @param x0 顶点X坐标。
     * @param y0 顶点Y坐标。
     * @param x1 线段起点X坐标。
     * @param y1 线段Y坐标。
     * @param x2 线段终点X坐标。
     * @param y2 线段终点Y坐标。
     */
    private final void drawSlant(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2) {
        // Draws x2 - x1 + 1 lines from (x0, y0) to each point from x1 to x2 on row y1, which fills
        // a triangle; drawFrame's top-left corner call draws 13. If x2 is less than x1, nothing is
        // drawn.
        for (int i = 0; i <= x2 - x1; i++) {
            g.drawLine(x0, y0, x1 + i, y1);
        }
    }

    /**
     * 绘制排行榜。
     * @param g 图形对象
     */
    private final void drawRanking(Graphics g) {
        // Entries are read from index 4 down to 0, so the entry at index 4 is listed as number 1.
        // A score of 0 is shown as a blank.
        drawFrame(g, 3, 3, screenWidth - 7, screenHeight - 21);
        g.setColor(12310257);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("排行榜", (screenWidth / 2), 7, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // 绘制排行榜项
        for (int i = 0; i <= 4; i++) {
            g.setColor(12310257);
            g.drawString(Integer.toString(i + 1) + ".", 7, 25 + i * 14, Graphics.TOP | Graphics.LEFT);
            g.setColor(12310257);
            g.drawString(GameConfig.rankNames[4 - i], 17, 25 + i * 14, Graphics.TOP | Graphics.LEFT);
            g.setColor(16734721);
            g.drawString(GameConfig.rankScores[4 - i] == 0 ? " " : Integer.toString(GameConfig.rankScores[4 - i]), 78, 25 + i * 14, Graphics.TOP | Graphics.LEFT);
        }

        // 绘制返回
        g.setColor(862277);
        g.fillRoundRect(screenWidth - 28, screenHeight - 16, 27, 14, 5, 5);
        g.setColor(0x00ffffff);
        g.drawString("返回", screenWidth - 14, screenHeight - 15, Graphics.TOP | Graphics.HCENTER);

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 处理主菜单的按键事件
     */
    private final void handleMenuKeys() {
        // 选择或确认
        if (keyFire || keySoftLeft || keyNum5) {
            // Confirm runs before the moves below, so a press acts on the item that was selected
            // before it.
            runMenuItem();
            keyFire = false;
        }
        // menuIndex is a byte, so decrementing from 0 gives -1, which wraps to 5; incrementing
        // past 5 wraps to 0.
        if (keyUp || keyLeft) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 5;
            }
        }

        if (keyDown || keyRight) {
            menuIndex++;
            if (menuIndex == 6) {
                menuIndex = 0;
            }
        }
    }

    /**
     * 执行当前菜单项。
     */
    private void runMenuItem() {
       switch (menuIndex) {
            case 0: // 新游戏，进入教程
                // A battle interrupted by hideNotify is saved before a new game replaces it.
                if (leavingPlay) {
                    saveGame();
                    leavingPlay = false;
                }
                zeroAmmoWarn = false;
                paused = false;
                leftDesign = false;
                leftShop = false;
                leftReport = false;
                battleStarted = false;
                // Order matters here. Images must be loaded before resetBattle, which reads the
                // sky image width, and resetPlayer then overrides the stats resetBattle set, for
                // the tutorial.
                clearImages();
                loadBattleImages();
                resetBattle();
                resetPlayer();
                setState(STATE_TUTORIAL);
                break;

            case 1: // 继续游戏
                leavingPlay = false;
                // For a battle from this session with hp left, return to the screen that was left,
                // chosen by whichever of leftDesign, leftReport or leftShop is set. If none
                // is set, resume the battle.
                if (battleStarted) {
                    if (playerSprite.health > 0) {
                        clearImages();
                        // 回到离开菜单前所在的画面
                        if (leftDesign) {
                            setState(STATE_DESIGN);
                            leftDesign = false;
                        } else if (leftReport) {
                            leftReport = false;
                            setState(STATE_REPORT);
                        } else if (leftShop) {
                            leftShop = false;
                            setState(STATE_SHOP);
                        } else {
                            loadBattleImages();
                            setState(STATE_PLAY);
                        }
                    }

                    // With no health left, the session's battle is replaced by the saved record.
                    // That restarts the saved chapter at its first stage, on the design screen.
                    if (playerSprite.health <= 0) {
                        clearImages();
                        loadBattleImages();
                        resetBattle();
                        loadSave();
                        chapterNo = stageIndex / 3 + 1;
                        stageNo = stageIndex % 3 + 1;
                        spawnWave();
                        saveStats();
                        setState(STATE_DESIGN);
                    }
                    break;
                }
                // 尚未开始时，从存档继续
                if (GameConfig.storeByte(true, 1, "rate") != 1) {
                    // A "rate" value other than 1 is taken to mean a record exists, the opposite
                    // of the name-input test.
                    clearImages();
                    loadBattleImages();
                    resetBattle();
                    loadSave();
                    // Called again after loadSave because the loaded stageIndex may be in a
                    // different chapter than the first call loaded sheets for.
                    loadBattleImages();
                    chapterNo = stageIndex / 3 + 1;
                    stageNo = stageIndex % 3 + 1;
                    spawnWave();
                    saveStats();
                    setState(STATE_DESIGN);
                    battleStarted = true;
                }
                break;

            case 2: // 帮助
                // Built once and kept until clearImages. The empty item appended to helpForm is
                // the placeholder that commandAction replaces with the chosen text.
                if (helpList == null) {
                    helpList = new List("帮助信息", List.IMPLICIT, GameConfig.helpMenuItems, null);
                    helpList.addCommand(new Command("选择", Command.OK, 1));
                    helpList.addCommand(new Command("返回", Command.BACK, 1));
                    helpList.setCommandListener(this);
                    if (helpForm == null) {
                        helpForm = new Form("");
                    }
                    helpForm.append("");
                    helpForm.addCommand(new Command("返回", Command.BACK, 1));
                    helpForm.setCommandListener(this);
                }
                midlet.display.setCurrent(helpList);
                break;

            case 3: // 设置
                Command backCmd = null;
                // The form is built once and kept, so its checkbox keeps the player's last choice.
                // commandAction copies it into soundEnabled on Back.
                if (settingsForm == null) {
                    settingsForm = new Form("游戏设置");
                    // 声音开关
                    ChoiceGroup audio = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] {"声音"}, null);
                    audio.setSelectedIndex(0, soundEnabled);
                    backCmd = new Command("返回", Command.BACK, 1);
                    // 添加返回命令
                    settingsForm.addCommand(backCmd);
                    if (audio != null) {
                        settingsForm.append(audio);
                    }
                    settingsForm.setCommandListener(this);
                }
                midlet.display.setCurrent(settingsForm);
                break;

            case 4: // 排行榜
                // Rankings load right after the state change; drawRanking reads
                // GameConfig.rankNames and rankScores every frame.
                setState(STATE_RANKING);
                GameConfig.loadRankings();
                break;

            case 5: // 退出
                if (leavingPlay) {
                    saveGame();
                    leavingPlay = false;
                }
                // The loop thread is stopped before the midlet exits.
                stopThread();
                midlet.exit();
                break;

            default:
                break;
        }
    }

    /**
     * 释放菜单相关的资源
     */
    private synchronized void clearImages() {
        // Dropping the menu image and forms lets them be collected. drawMenu and the help and
        // settings entries rebuild them on demand.
        mainImage = null;
        helpList = null;
        helpForm = null;
        aboutForm = null;
        resultForm = null;
    }

    /**
     * 进入菜单时释放战斗画面的大图，再次进入战斗时重新加载。
     */
    private synchronized void unloadSeaImages() {
        // Only the images loaded in loadBattleImages' loadPending block are released, so that
        // block is the matching reload.
        panelImage = null;
        radarImage = null;
        failImage = null;
        alarmSprite = null;
        seaImage = null;
        skyImage = null;
        loadPending = true;
    }

    /**
     * 绘制战斗画面并推进战斗逻辑。
     * @param g 图形上下文
     */
    private final synchronized void drawBattle(final Graphics g) {
        // 绘制天空
        for (int i = 0; i <= skyTiles; i++) {
            // Drawing order each frame: sky, actor updates, coast, actors, sight, radar and sea,
            // panel and bars, radar dots, stage label, movement and stage change, then popups,
            // curtain and the pause banner on top.
            g.drawImage(skyImage, i * 10, 5, Graphics.LEFT | Graphics.TOP);
        }

        // 更新精灵
        if (!overlayShown && !autoAdvance && !paused) {
            // Updates freeze while a popup is up, during automatic advance and while paused, but
            // actors are still painted. Dead actors lose their slot in either loop.
            for (int i = 0; i < spriteSlots.length; i++) {
                if (spriteSlots[i] != null) {
                    if (!spriteSlots[i].alive) {
                        spriteSlots[i] = null;  // 已死亡的精灵会被清除
                    } else {
                        spriteSlots[i].update();
                    }
                }
            }
        }

        // 绘制海岸
        if (stageIndex == 6 || stageIndex == 7 || stageIndex == 8 || stageIndex == 10) {
            // stageIndex 6, 7 and 8 are chapter 3 and 10 is stage 4-2, the stages where spawnWave
            // places shore targets. The coast is drawn at map x mapWidth - 54, which is 246 on a
            // 300 map.
            g.drawImage(coastImage, mapWidth - 54 - scrollX, 81, Graphics.TOP | Graphics.LEFT);
        }

        // 绘制精灵
        for (int i = 0; i < spriteSlots.length; i++) {
            // Slots are painted in index order, so enemies in slots 0..4 appear under the player
            // in slot 5 and under the later slots.
            if (spriteSlots[i] != null) {
                if (!spriteSlots[i].alive) {
                    spriteSlots[i] = null;
                } else {
                    spriteSlots[i].paint(g);
                }
            }
        }

        // 绘制瞄准器
        if (aimSprite != null) {
            // The sight is recomputed from the player's position every frame, so it follows the
            // ship; the sprite is placed 5 pixels up and left of the aim point.
            setAimOffset(aimLevel);
            aimSprite.setPosition(aimX - 5, aimY - 5);
            aimSprite.update();
            aimSprite.paint(g);
        }

        // 绘制雷达与海面
        g.drawImage(radarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Three sea tiles at 128-pixel steps cover x 0..383, enough for the 300-pixel map scrolled
        // by scrollX.
        for (int i = 0; i < 3; i++) {
            g.drawImage(seaImage, i * 128 - scrollX, 89, Graphics.LEFT | Graphics.TOP);
        }
        // 绘制控制面板
        g.drawImage(panelImage, 0, screenHeight - panelImage.getHeight(), Graphics.LEFT | Graphics.TOP);

        // 绘制装填条
        g.setColor(16445930);
        // Integer math multiplies before dividing: with limit 22 and reloadCounter 11 the bar is
        // 45 * 11 / 22 = 22 pixels.
        g.fillRect(13, 106, 45 * reloadCounter / playerSprite.limit, 6);

        // 绘制副武器能量条
        if (playerSprite.hasSubWeapon && playerSprite.shots > 0) {
            g.fillRect(87, 106, gaugeValue * 38 / gaugeMax, 3);
        }

        // 绘制血量
        g.setColor(16726284);
        // The health bar is 91 pixels at full health, so 12 of 24 draws 45.
        g.fillRect(14, 119, 91 * playerSprite.health / playerSprite.maxHealth, 7);
        g.fillRect(50, 23, healthBarWidth, 2);

        // 绘制副武器弹药数
        if (playerSprite.hasSubWeapon && playerSprite.shots > 0) {
            g.setColor(0x00ffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(Integer.toString(playerSprite.shots), 73, 105, Graphics.TOP | Graphics.HCENTER);
        }

        // 在雷达上绘制敌我位置
        for (int i = 0; i < spriteSlots.length; i++) {
            // Dots are drawn for the player while its x is within -14..mapWidth-14, for every
            // enemy except subtype 5, and for subtype 5 only while its x is inside 0..mapWidth.
            if (spriteSlots[i] != null
                && (spriteSlots[i].kind == 1 && spriteSlots[i].posX >= -14 && spriteSlots[i].posX <= mapWidth - 14
                ||  spriteSlots[i].kind == 2 && spriteSlots[i].subtype != 5
                ||  spriteSlots[i].subtype == 5 && spriteSlots[i].posX >= 0 && spriteSlots[i].posX <= mapWidth)) {

                if (spriteSlots[i].kind == 1) {
                    g.setColor(3800069);
                }
                if (spriteSlots[i].kind == 2) {
                    g.setColor(0x00ff0000);
                }
                if (spriteSlots[i].subtype == 8) {
                    if (!showCurtain) {
                        // Radar x maps the actor's center onto 73 pixels starting at 51, and y
                        // maps height in steps of 5. A center at (150, 84) on a 300 map gives x 51
                        // + 10950 / 315 = 85 and y 5 + 57 / 5 = 16. Subtype 8 is shifted 15 map
                        // pixels right first.
                        g.fillRect(51 + (spriteSlots[i].posX + spriteSlots[i].frameWidth / 2 + 15) * 73 / (mapWidth + 15), 5 + (spriteSlots[i].posY + spriteSlots[i].frameHeight / 2 - 27) / 5, 3, 3);
                    }
                } else if (!showCurtain) {
                    g.fillRect(51 + (spriteSlots[i].posX + spriteSlots[i].frameWidth / 2) * 73 / (mapWidth + 15), 5 + (spriteSlots[i].posY + spriteSlots[i].frameHeight / 2 - 27) / 5, 3, 3);
                }
            }
        }

        // 绘制关卡编号
        g.setColor(14869215);
        g.fillRect(25, 0, 22, 16);
        g.setColor(12237496);
        g.fillRect(26, 0, 21, 15);
        g.setColor(2367774);
        g.fillRect(27, 2, 19, 12);
        g.setColor(0x00ffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(Integer.toString(chapterNo) + "-" + Integer.toString(stageNo), 37, 3, Graphics.TOP | Graphics.HCENTER);

        // 战舰自动前进
        if (autoAdvance && !paused) {
            // Automatic advance calls moveBy(3, 0) each unpaused frame; the checks below decide
            // when it ends and whether the view scrolls.
            playerSprite.moveBy(3, 0);
            if (enemyCount > 0) {
                // The automatic advance only ends while enemies remain. With none left, the player
                // stays inactive and leaves to the right through the block below.
                if (playerSprite.posX >= scrollTarget && scrollTarget == 0) {
                    autoAdvance = false;
                }
                if (scrollTarget != 0) {
                    scrollX += 3;
                    if (scrollX + screenWidth >= mapWidth) {
                        scrollX = mapWidth - screenWidth;
                    }
                    if (scrollX >= playerSprite.posX - 5) {
                        scrollX = playerSprite.posX - 5;
                    }
                    if (playerSprite.posX >= mapLimit) {
                        playerSprite.posX = mapLimit;
                    }
                }
            }
        }

        // 敌人全灭
        if (enemyCount <= 0 && playerSprite.health > 0) {
            // Both result images are drawn on the boss stages of chapters 1 to 3.
            if (stageNo == 3 && chapterNo != 4 && playerSprite.health > 0) {
                g.drawImage(failImage, screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(doneImage, screenWidth / 2, 47, Graphics.TOP | Graphics.LEFT);
            }
            // The player drives off with moveBy(4, 0) except on stage 4-3 and while paused, and
            // stays inactive until the next stage starts.
            if ((chapterNo != 4 || stageNo != 3) && !paused) {
                playerSprite.moveBy(4, 0);
            }
            playerSprite.active = false;
            // On stages 1 and 2 the curtain starts one pixel before the stage change, so it closes
            // over the change and reopens on the next stage.
            if (playerSprite.posX > scrollX + 126 && stageNo != 3 && playerSprite.health > 0) {
                showCurtain = true;
            }

            // 驶出画面，进入下一关
            if (playerSprite.posX > scrollX + 127) {
                if (stageNo == 3) {
                    // On a boss stage the score is converted: 4700 adds 4 points, with points
                    // capped at 999. Weapon 5 is removed here, and saveStats makes the new values
                    // the design floor.
                    playerSprite.points += playerSprite.score / 1000;
                    if (playerSprite.points >= 999) {
                        playerSprite.points = 999;
                    }
                    playerSprite.totalScore += playerSprite.score;
                    setState(STATE_REPORT);
                    if (playerSprite.hasSubWeapon && playerSprite.weaponType == 5) {
                        playerSprite.hasSubWeapon = false;
                        playerSprite.weaponType = 0;
                    }
                    saveStats();
                }
                // Twelve stages, four chapters of three, are in play, so after 4-3 the index wraps
                // to 0.
                stageIndex++;
                if (stageIndex == 12) {
                    stageIndex = 0;
                }
                chapterNo = stageIndex / 3 + 1;
                stageNo = stageIndex % 3 + 1;
                // The sight is set to level 13 while driving to the next stage; drawCurtain or
                // spawnWave sets it back to 4.
                aimLevel = 13;
                setAimOffset(aimLevel);
                // Stage 1 of a chapter follows the report and design screens, where sailing calls
                // spawnWave, so only stages 2 and 3 spawn here.
                if (stageNo != 1) {
                    spawnWave();
                }
                // The view returns to the map start, and the player is made active again for the
                // new stage.
                scrollX = 0;
                playerSprite.active = true;
            }
        }

        // 血量耗尽
        if (playerSprite.health <= 0) {
            // On defeat the fail image stays up until a key reaches handleBattleKeys, which
            // settles the score.
            g.drawImage(failImage, screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
        }
        // 显示提示
        if (alertShown && getState() == STATE_PLAY) {
            // On stage 4-3 with no enemies left, the popup is drawn without setting overlayShown,
            // so updates keep running. The star key then starts the automatic advance.
            if (chapterNo != 4 || stageNo != 3 || enemyCount > 0) {
                overlayShown = true;
            }
            drawPopup(g, 5, 5);
        }

        if (showCurtain) {
            // The curtain is drawn after the popups, so it covers them while closed.
            drawCurtain(g);
        }

        // 绘制暂停信息
        if (paused) {
            g.setColor(0x00000000);
            g.fillRoundRect(10, 89, screenWidth - 20, 14, 7, 7);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0x00ffffff);
            g.drawString("暂停中,任意键继续", screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Logo画面按键处理
     */
    private void handleLogoKeys() {
        // Any key skips the rest of the logo sequence.
        if (anyKeyDown) {
            logoImage = null;
            setState(STATE_MENU);
        }
    }

    /**
     * 战斗画面按键处理
     */
    private void handleBattleKeys() {
        // 左功能键返回菜单
        if (keySoftLeft) {
            menuIndex = 1;
            setState(STATE_MENU);
            // The state is already STATE_MENU when saveGame runs, so the live stats are written
            // rather than the design snapshots.
            saveGame();
        }
        // 血量耗尽后任意键结算并返回菜单
        if (playerSprite.health <= 0 && anyKeyDown) {
            // Defeat settles the score the same way a boss stage does, saves, and submits to the
            // ranking before returning to the menu.
            playerSprite.points += playerSprite.score / 1000;
            if (playerSprite.points >= 999) {
                playerSprite.points = 999;
            }
            playerSprite.totalScore += playerSprite.score;
            menuIndex = 1;
            saveGame();
            GameConfig.saveRanking(playerSprite.totalScore, shipName);
            setState(STATE_MENU);
            // keySoftRight is cleared so the checks below, which still run in this call, do not
            // read this press as a pause request.
            keySoftRight = false;
        }
        if (paused) {
            if (anyKeyDown) {
               // Any key except the left soft key ends the pause. The cleared flags keep the key
               // that resumed play from staying set.
               if (!keySoftLeft) {
                   paused = false;
               }
               keyNum3 = false;
               keyLeft = false;
               keyRight = false;
            }
        } else {
            if (keySoftRight) {
                paused = true;
            }
            // While a popup is showing only the star key acts; aim and fire are ignored.
            if (overlayShown || alertShown) {
                if (keyStar) {
                    overlayShown = false;
                    alertShown = false;
                    if (chapterNo == 4 && stageNo == 3 && enemyCount <= 0) {
                        autoAdvance = true;
                    }
                }
            } else if (!autoAdvance) {
                // 调整瞄准器
                if (keyUp || keyNum2) {
                   // One step per press, kept within 2..16, the levels setAimOffset has entries
                   // for.
                   aimLevel++;
                   if (aimLevel > 16) {
                        aimLevel = 16;
                   }
                }
                if (keyDown || keyNum8) {
                   aimLevel--;
                   if (aimLevel < 2) {
                        aimLevel = 2;
                   }
                }
                // 装填完成时开炮
                if ((keyFire || keyNum5) && !showCurtain && reloadCounter == playerSprite.limit) {
                    // pendingShots receives the ship's shotCount, and the reload starts again from
                    // 0.
                    reloadCounter = 0;
                    playerSprite.pendingShots = playerSprite.shotCount;
                }

                // 3键发射副武器
                if (keyNum3) {
                    // Weapons 3, 4 and 5 need a full gauge and empty it. Weapon 2 fires on every
                    // press without using the gauge, and weapon 1 is not fired from this key.
                    if (playerSprite.hasSubWeapon && playerSprite.weaponType != 1 && playerSprite.weaponType != 2 && gaugeValue == gaugeMax) {
                        gaugeValue = 0;
                        playerSprite.attack();
                    }
                    if (playerSprite.hasSubWeapon && playerSprite.weaponType == 2) {
                        playerSprite.attack();
                    }
                }
            }
        }
    }

    /**
     * 副武器商店按键处理
     */
    private void handleShopKeys() {
        // Slots wrap in every direction: right from 5 goes to 0 and left from 0 to 5. Down adds 2,
        // turning 6 into 0 and 7 into 1; up subtracts 2, turning -2 into 4 and -1 into 5. Slot 4
        // down gives 6, then 0.
        if (keyRight) {
            selectedSlot++;
            if (selectedSlot > 5) {
                selectedSlot = 0;
            }
        }
        if (keyLeft) {
            selectedSlot--;
            if (selectedSlot == -1) {
                selectedSlot = 5;
            }
        }
        if (keyDown) {
            selectedSlot += 2;
            if (selectedSlot == 6) {
                selectedSlot = 0;
            }
            if (selectedSlot == 7) {
                selectedSlot = 1;
            }
        }
        if (keyUp) {
            selectedSlot -= 2;
            if (selectedSlot == -2) {
                selectedSlot = 4;
            }
            if (selectedSlot == -1) {
                selectedSlot = 5;
            }
        }
        if (keyRight || keyLeft || keyUp || keyDown) {
            switch (selectedSlot) {
                case 0:
                    // Each description is cut after seven characters into the two lines of the
                    // hint box.
                    hintLine1 = ("威力小射速高，残弹数20").substring(0, 7);
                    hintLine2 = ("威力小射速高，残弹数20").substring(7);
                    break;
                case 1:
                    hintLine1 = "可击毁舰载机，残弹数75".substring(0, 7);
                    hintLine2 = "可击毁舰载机，残弹数75".substring(7);
                    break;
                case 2:
                    hintLine1 = "残弹数25";
                    hintLine2 = "";
                    break;
                case 3:
                    hintLine1 = "自动寻找目标，残弹数10".substring(0, 7);
                    hintLine2 = "自动寻找目标，残弹数10".substring(7);
                    break;
                case 4:
                    hintLine1 = "减少鱼雷50％命中机率".substring(0, 7);
                    hintLine2 = "减少鱼雷50％命中机率".substring(7);
                    break;
                case 5:
                    hintLine1 = "装甲+20";
                    hintLine2 = "";
                    break;
                default:
                    break;
            }
        }

        // The state is still STATE_SHOP while saveGame runs, so the design snapshots are saved.
        // Purchases have already been applied to savedPoints, so they are kept.
        if (keySoftLeft) {
            menuIndex = 1;
            leftShop = true;
            saveGame();
            setState(STATE_MENU);
        }
        if (keySoftRight) {
            setState(STATE_DESIGN);
        }
        // 购买选中的装备
        if (keyNum5 || keySelect) {
            // Each weapon case checks points plus any refund, rejects re-buying the held unused
            // weapon, charges the price, refunds the old weapon if unused, equips the new one and
            // records lastWeapon.
            switch (selectedSlot) {
                case 0:
                    // A price can be covered by refunding the current weapon, but only while that
                    // weapon is unused, meaning shots still equals its starting ammo in
                    // upgradeTable. Holding an unused weapon 2 (price 5) with 6 points, weapon 1
                    // costs 10: 6 + 5 = 11 is enough and leaves 1.
                    if ((playerSprite.points + (playerSprite.shots == upgradeTable[lastWeapon][0] ? upgradeTable[lastWeapon][1] : 0)) >= 10) {
                        // Buying the weapon already held and unused sets a two-character hint,
                        // which the message block below turns into "该武器已装备". The break leaves the
                        // switch without buying.
                        if (!(lastWeapon == selectedSlot + 1 && playerSprite.shots == upgradeTable[lastWeapon][0]))
                            itemBought = true;
                        else {
                            hintLine1 = "00";
                            break;
                        }
                        playerSprite.points -= 10;
                        // The refund goes to both the live points and savedPoints, and so does the
                        // price below, so a purchase survives even when design changes are not
                        // saved.
                        if (!(lastWeapon == selectedSlot + 1) && playerSprite.shots == upgradeTable[lastWeapon][0]) {
                            playerSprite.points += upgradeTable[lastWeapon][1];
                            savedPoints += upgradeTable[lastWeapon][1];
                        }
                        playerSprite.hasSubWeapon = true;
                        playerSprite.weaponType = 1;
                        playerSprite.shots = 20;
                        // The snapshot takes the price too: buying weapon 1 with nothing held
                        // lowers savedPoints by 10.
                        savedPoints += -10;
                        lastWeapon = 1;
                    }
                    break;
                case 1:
                    if ((playerSprite.points + (playerSprite.shots == upgradeTable[lastWeapon][0] ? upgradeTable[lastWeapon][1] : 0)) >= 5) {
                        if (!(lastWeapon == selectedSlot + 1 && playerSprite.shots == upgradeTable[lastWeapon][0]))
                            itemBought = true;
                        else {
                            hintLine1 = "00";
                            break;
                        }
                        playerSprite.points -= 5;
                        if (!(lastWeapon == selectedSlot + 1) && playerSprite.shots == upgradeTable[lastWeapon][0]) {
                            playerSprite.points += upgradeTable[lastWeapon][1];
                            savedPoints += upgradeTable[lastWeapon][1];
                        }
                        playerSprite.hasSubWeapon = true;
                        playerSprite.weaponType = 2;
                        playerSprite.shots = 75;
                        savedPoints += -5;
                        lastWeapon = 2;
                    }
                    break;
                case 2:
                    if ((playerSprite.points + (playerSprite.shots == upgradeTable[lastWeapon][0] ? upgradeTable[lastWeapon][1] : 0)) >= 50) {
                        if (!(lastWeapon == selectedSlot + 1 && playerSprite.shots == upgradeTable[lastWeapon][0]))
                            itemBought = true;
                        else {
                            hintLine1 = "00";
                            break;
                        }
                        playerSprite.points -= 50;
                        if (!(lastWeapon == selectedSlot + 1) && playerSprite.shots == upgradeTable[lastWeapon][0]) {
                            playerSprite.points += upgradeTable[lastWeapon][1];
                            savedPoints += upgradeTable[lastWeapon][1];
                        }
                        playerSprite.hasSubWeapon = true;
                        playerSprite.weaponType = 3;
                        playerSprite.shots = 25;
                        savedPoints += -50;
                        lastWeapon = 3;
                    }
                    break;
                case 3:
                    if ((playerSprite.points + (playerSprite.shots == upgradeTable[lastWeapon][0] ? upgradeTable[lastWeapon][1] : 0)) >= 50) {
                        if (!(lastWeapon == selectedSlot + 1 && playerSprite.shots == upgradeTable[lastWeapon][0]))
                            itemBought = true;
                        else {
                            hintLine1 = "00";
                            break;
                        }
                        playerSprite.points -= 50;
                        if (!(lastWeapon == selectedSlot + 1) && playerSprite.shots == upgradeTable[lastWeapon][0]) {
                            playerSprite.points += upgradeTable[lastWeapon][1];
                            savedPoints += upgradeTable[lastWeapon][1];
                        }
                        playerSprite.hasSubWeapon = true;
                        playerSprite.weaponType = 4;
                        playerSprite.shots = 10;
                        savedPoints += -50;
                        lastWeapon = 4;
                    }
                    break;
                case 4:
                    if ((playerSprite.points + (playerSprite.shots == upgradeTable[lastWeapon][0] ? upgradeTable[lastWeapon][1] : 0)) >= 30) {
                        // Weapon 5 counts as already equipped whenever lastWeapon is 5 and
                        // hasSubWeapon is set, because its ammo is 0 rather than a starting count.
                        if (!(lastWeapon == selectedSlot + 1 && playerSprite.hasSubWeapon))
                            itemBought = true;
                        else {
                            hintLine1 = "00";
                            break;
                        }
                        playerSprite.points -= 30;
                        if (!(lastWeapon == selectedSlot + 1) && playerSprite.shots == upgradeTable[lastWeapon][0]) {
                            playerSprite.points += upgradeTable[lastWeapon][1];
                            savedPoints += upgradeTable[lastWeapon][1];
                        }
                        playerSprite.hasSubWeapon = true;
                        playerSprite.weaponType = 5;
                        savedPoints += -30;
                        lastWeapon = 5;
                        // Shots stay 0, which matches row 5's starting ammo, so weapon 5 always
                        // counts as unused for a later refund. Holding it with 25 points, weapon 3
                        // at 50 is allowed because 25 + 30 = 55, and 5 points remain.
                        playerSprite.shots = 0;
                    }
                    break;
                case 5:
                    // Armor can be bought once. "0" has length 1 and selects the once-only message.
                    // savedArmor rises with maxHealth, so the design floor includes the extra 20.
                    if (!armorUpgraded) {
                        if (playerSprite.points >= 50) {
                            itemBought = true;
                            playerSprite.points -= 50;
                            armorUpgraded = true;
                            playerSprite.maxHealth += 20;
                            savedArmor += 20;
                            savedPoints += -50;
                        }
                    } else {
                        hintLine1 = "0";
                    }
                    break;
                default:
                    break;
            }
            // 提示长度区分购买失败的原因
            if (itemBought) {
                hintLine1 = "装备成功";
                hintLine2 = "";
            } else {
                // A failed purchase leaves hintLine1 holding either a marker or the slot
                // description, and its length tells them apart. Length 1 means armor was already
                // bought, length 2 means the weapon is already equipped, and anything else means
                // too few points.
                if (hintLine1.length() == 1) {
                    hintLine1 = ("该装备只能使用一次").substring(0, 7);
                    hintLine2 = ("该装备只能使用一次").substring(7);
                } else if (hintLine1.length() == 2) {
                    hintLine1 = "该武器已装备";
                    hintLine2 = "";
                } else {
                    hintLine1 = "剩余点数不够";
                    hintLine2 = "";
                }
            }
        }
        // A press of any other key resets the hint box to the default prompt.
        if (!keyRight && !keyLeft && !keyUp && !keyDown && !keyFire && !keySelect && !keyNum5 && !keySoftLeft && !keySoftRight) {
            hintLine1 = "按键盘5键装备";
            hintLine2 = "";
        }
    }

    /**
     * 战舰设计画面按键处理
     */
    private void handleDesignKeys() {
        // 左功能键返回菜单
        if (keySoftLeft) {
            menuIndex = 1;
            leftDesign = true;
            // The state is still STATE_DESIGN while saveGame runs, so the stats from before this
            // visit's upgrades are saved. Continue reopens this screen through leftDesign.
            saveGame();
            setState(STATE_MENU);
            return;
        }
        // 任意键关闭发射数提示
        if (zeroAmmoWarn && anyKeyDown) {
            // The press that dismisses the zero-shot warning does nothing else.
            zeroAmmoWarn = false;
            return;
        }
        // Rows 0..5 wrap in both directions; row 5 is the shop entry.
        if (keyDown) {
            upgradeIndex++;
            if (upgradeIndex == 6) {
                upgradeIndex = 0;
            }
        }
        if (keyUp) {
            upgradeIndex--;
            if (upgradeIndex == -1) {
                upgradeIndex = 5;
            }
        }
        // 右键升级选中项目
        if (keyRight) {
            if (upgradeIndex == 0) {
                // Shot count costs a flat 15 per step, up to 5.
                if (playerSprite.shotCount < 5 && playerSprite.points >= 15) {
                    playerSprite.shotCount += 1;
                    playerSprite.points -= 15;
                }
            }
            if (upgradeIndex != 5) {
                if (upgradeIndex == 1) {
                    if (playerSprite.reloadSpeed < 10 && playerSprite.points >= playerSprite.reloadSpeed + 1) {
                        playerSprite.reloadSpeed += 1;
                        // The stat is raised first and then the new level is charged, so
                        // reloadSpeed 4 to 5 costs 5. The check beforehand requires level + 1
                        // points.
                        playerSprite.points -= playerSprite.reloadSpeed;
                    }
                }
                if (upgradeIndex == 2) {
                    if (playerSprite.variant < 10 && playerSprite.points >= playerSprite.variant + 1) {
                        playerSprite.variant += 1;
                        playerSprite.points -= playerSprite.variant;
                    }
                }
                if (upgradeIndex == 3) {
                    if (playerSprite.speed < 10 && playerSprite.points >= playerSprite.speed + 1) {
                        playerSprite.speed += 1;
                        playerSprite.points -= playerSprite.speed;
                    }
                }
                if (upgradeIndex == 4) {
                    // 购买装甲后耐久性基数提高20
                    if (armorUpgraded) {
                        // With armor, maxHealth runs from 40 up to 50, and each step costs its new
                        // level above 40, so 44 to 45 costs 5.
                        if (playerSprite.maxHealth < 20 + 30 && playerSprite.points >= (playerSprite.maxHealth - 20 - 20) + 1) {
                            playerSprite.maxHealth += 1;
                            playerSprite.points -= playerSprite.maxHealth - 20 - 20;
                        }
                    } else {
                        // Without armor, maxHealth runs up to 30, and each step costs its new level
                        // above 20.
                        if (playerSprite.maxHealth < 20 + 10 && playerSprite.points >= (playerSprite.maxHealth - 20) + 1) {
                            playerSprite.maxHealth += 1;
                            playerSprite.points -= playerSprite.maxHealth - 20;
                        }
                    }
                }
            }
        }

        // 左键退回本次的升级
        if (keyLeft) {
            if (upgradeIndex == 0) {
                // Refunds stop at the snapshot taken by saveStats, so only upgrades bought since
                // then can be undone, and each returns exactly what it cost.
                if (playerSprite.shotCount > savedShotCount) {
                    playerSprite.shotCount -= 1;
                    playerSprite.points += 15;
                }
            }
            if (upgradeIndex != 5) {
                if (upgradeIndex == 1) {
                    if (playerSprite.reloadSpeed > savedReloadSpeed) {
                        // The current level is refunded before it is lowered, the reverse of the
                        // upgrade: 5 back to 4 returns 5.
                        playerSprite.points += playerSprite.reloadSpeed;
                        playerSprite.reloadSpeed -= 1;
                    }
                }
                if (upgradeIndex == 2) {
                    if (playerSprite.variant > savedVariant) {
                        playerSprite.points += playerSprite.variant;
                        playerSprite.variant -= 1;
                    }
                }
                if (upgradeIndex == 3) {
                    if (playerSprite.speed > savedSpeed) {
                        playerSprite.points += playerSprite.speed;
                        playerSprite.speed -= 1;
                    }
                }
                if (upgradeIndex == 4) {
                    if (armorUpgraded) {
                        if (playerSprite.maxHealth > savedArmor) {
                            playerSprite.points += playerSprite.maxHealth - 20 - 20;
                            playerSprite.maxHealth -= 1;
                        }
                    } else {
                        if (playerSprite.maxHealth > savedArmor && playerSprite.maxHealth > savedArmor) {
                            playerSprite.points += playerSprite.maxHealth - 20;
                            playerSprite.maxHealth -= 1;
                        }
                    }
                }
            }
        }
        // 进入副武器商店
        if ((keyNum5 || keySelect) && upgradeIndex == 5) {
            // Entering the shop shows slot 0's description and selects slot 0. keyNum5 is cleared
            // so this press is not also read as a purchase.
            setState(STATE_SHOP);
            hintLine1 = ("威力小射速高，残弹数20").substring(0, 7);
            hintLine2 = ("威力小射速高，残弹数20").substring(7);
            keyNum5 = false;
            selectedSlot = 0;
        }
        // 右功能键起航
        if (keySoftRight) {
            // A ship with zero shots cannot sail; the warning stays until the next key.
            if (playerSprite.shotCount < 1) {
                zeroAmmoWarn = true;
            } else {
                // Every actor except kinds 1 and 6 is removed before the new wave is spawned.
                for (int i = 0; i < spriteSlots.length; i++) {
                    if (spriteSlots[i] != null && spriteSlots[i].kind != 1 && spriteSlots[i].kind != 6) {
                        spriteSlots[i] = null;
                    }
                }
                loadBattleImages();
                spawnWave();
                // Sailing restores full health, resets the score and derives the reload limit:
                // reloadSpeed 4 gives (15 - 4) * 2 = 22 frames, and 10 gives 10. reloadCounter
                // starts at the limit, so the gun can fire at once.
                playerSprite.health = playerSprite.maxHealth;
                hintLine1 = null;
                hintLine2 = null;
                playerSprite.score = 0;
                playerSprite.limit = (byte) ((15 - playerSprite.reloadSpeed) * 2);
                reloadCounter = playerSprite.limit;
                setState(STATE_PLAY);
                leftDesign = false;
                // The snapshot is taken after sailing, so the next design visit can only refund
                // what is bought then.
                saveStats();
            }
        }
    }

    /**
     * 保存当前战舰属性，作为设计画面中可退回的下限
     */
    private void saveStats() {
        // Snapshots are taken after type selection, after a record loads, when sailing and after a
        // boss stage. saveGame writes them instead of the live values while in design or shop.
        savedShotCount = playerSprite.shotCount;
        savedSpeed = playerSprite.speed;
        savedVariant = (byte) playerSprite.variant;
        savedReloadSpeed = playerSprite.reloadSpeed;
        // This stores maxHealth itself, so with armor the design floor includes the extra 20.
        savedArmor = playerSprite.maxHealth;
        savedPoints = playerSprite.points;
    }

    /**
     * 教程画面按键处理
     */
    private void handleTutorialKeys() {
        // The star key skips the rest of the tutorial and clears any popup flags.
        if (keyStar) {
            overlayShown = false;
            alertShown = false;
            setState(STATE_NAME_INPUT);
        }
        // The left soft key leaves the tutorial for the menu without asking for a name.
        if (keySoftLeft) {
            setState(STATE_MENU);
        }
    }

    /**
     * 判断计时器是否已超过指定时长。
     * @param durationMs 时长（毫秒）
     * @param slot 计时器编号
     * @return 是否已超时
     */
    private final boolean checkTimer(int durationMs, byte slot) {
        // True once durationMs have passed since resetTimer: started at 1000 with 2000 ms, it
        // reports true from 3000. A slot never reset starts at 0, so it reports true at once.
        if (stateTimers[slot] + durationMs > System.currentTimeMillis()) {
            return false;
        }
        return true;
    }

    /**
     * 将指定编号的计时器重置为当前时间。
     * @param slot 计时器编号
     */
    private final void resetTimer(byte slot) {
        stateTimers[slot] = System.currentTimeMillis();
    }

    /**
     * 清理名称输入资源。
     */
    private final void clearNameInput() {
        // Dropping the form lets showNameInput build a new empty one next time.
        nameForm = null;
        nameField = null;
    }

    /**
     * 将精灵放入空插槽。玩家方从5号插槽开始，敌方从0号开始，其余从6号开始。
     * @param actor 精灵
     */
    public static void addSprite(Actor actor) {
        // Enemies (kind 2) are tried from slot 0, the player from 5 and other kinds from 6, each
        // scan running up to slot 29. If no slot from its start onward is free, the actor is not
        // stored, and nothing reports it.
        int start;
        if (actor.kind == 1) {
            start = 5;
        } else if (actor.kind == 2) {
            start = 0;
        } else {
            start = 6;
        }
        // When slots 0..4 are full, a sixth enemy takes the first free slot after them; with the
        // player in 5, that is slot 6.
        for (int i = start; i < spriteSlots.length; i++) {
            if (spriteSlots[i] == null) {
                spriteSlots[i] = actor;
                return;
            }
        }
    }

    /**
     * 从插槽中移除精灵。
     * @param actor 精灵
     */
    public static void removeSprite(Actor actor) {
        // Matches by identity and clears only the first matching slot.
        for (int i = 0; i < spriteSlots.length; i++) {
            if (spriteSlots[i] == actor) {
                spriteSlots[i] = null;
                return;
            }
        }
    }

    /**
     * 根据瞄准档位计算瞄准器相对战舰的位置。
     * @param level 瞄准档位
     */
    private void setAimOffset(byte level) {
        // The points lie on an arc around (posX + 14, posY + 10). Level 9 is 20 pixels straight
        // above; lower levels lean right down to level 2 at (+18, -6), and higher levels mirror
        // them to the left up to 16. Any other level leaves aimX and aimY unchanged.
        switch (level) {
            case 2:
                aimX = playerSprite.posX + 14 + 18;
                aimY = playerSprite.posY + 10 - 6;
                break;
            case 3:
                aimX = playerSprite.posX + 14 + 17;
                aimY = playerSprite.posY + 10 - 10;
                break;
            case 4:
                aimX = playerSprite.posX + 14 + 14;
                aimY = playerSprite.posY + 10 - 13;
                break;
            case 5:
                aimX = playerSprite.posX + 14 + 13;
                aimY = playerSprite.posY + 10 - 15;
                break;
            case 6:
                aimX = playerSprite.posX + 14 + 10;
                aimY = playerSprite.posY + 10 - 17;
                break;
            case 7:
                aimX = playerSprite.posX + 14 + 7;
                aimY = playerSprite.posY + 10 - 18;
                break;
            case 8:
                aimX = playerSprite.posX + 14 + 3;
                aimY = playerSprite.posY + 10 - 19;
                break;
            case 9:
                aimX = playerSprite.posX + 14 + 0;
                aimY = playerSprite.posY + 10 - 20;
                break;
            case 10:
                aimX = playerSprite.posX + 14 - 3;
                aimY = playerSprite.posY + 10 - 19;
                break;
            case 11:
                aimX = playerSprite.posX + 14 - 7;
                aimY = playerSprite.posY + 10 - 18;
                break;
            case 12:
                aimX = playerSprite.posX + 14 - 10;
                aimY = playerSprite.posY + 10 - 17;
                break;
            case 13:
                aimX = playerSprite.posX + 14 - 13;
                aimY = playerSprite.posY + 10 - 15;
                break;
            case 14:
                aimX = playerSprite.posX + 14 - 14;
                aimY = playerSprite.posY + 10 - 13;
                break;
            case 15:
                aimX = playerSprite.posX + 14 - 17;
                aimY = playerSprite.posY + 10 - 10;
                break;
            case 16:
                aimX = playerSprite.posX + 14 - 18;
                aimY = playerSprite.posY + 10 - 6;
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前章节与关卡生成敌人。
     */
    private synchronized void spawnWave() {
        // Per-stage values are reset first, so a stage that does not set them starts from 0.
        leftLimit = 0;
        targetX = 0;
        scrollTarget = 0;
        bossStepX = 0;
        cameraFollows = true;
        // Kinds 1 and 6 survive, the same rule the design screen applies before sailing.
        for (int i = 0; i < spriteSlots.length; i++) {
            if (spriteSlots[i] != null && spriteSlots[i].kind != 1 && spriteSlots[i].kind != 6) {
                spriteSlots[i] = null;
            }
        }
        scrollX = 0;
        // The player starts just left of the map at x -28.
        playerSprite.setPosition(-28, 89 - playerSprite.frameHeight);
        // Only stage 1 starts the advance here; for stages 2 and 3, drawCurtain starts it when the
        // curtain reopens.
        if (stageNo == 1) {
            autoAdvance = true;
            aimLevel = 4;
            setAimOffset(aimLevel);
        }
        if (chapterNo == 1) {
            // Sheets from other chapters are dropped here, and loadBattleImages recreates each
            // only in its own chapter.
            craterSprite = null;
            mfortSprite = null;
            ultimateWpSprite = null;
            if (stageNo == 1) {
                // The first stage of each chapter requests a tip, with statusFlag 7, 8, 9 and 10
                // for chapters 1 to 4.
                alertShown = true;
                GameConfig.statusFlag = 7;
                enemyCount = 4;
                for (int i = 0; i < enemyCount; i++) {
                    Actor chaser = new Actor(this, chaserSprite, 0, 0);
                    chaser.kind = 2;
                    chaser.subtype = 1;
                    chaser.health = 1;
                    chaser.maxHealth = 1;
                    chaser.speed = 1;
                    chaser.points = 200;
                    // Enemies line up leftward from the right end of the map: with mapWidth 300
                    // the four chasers stand at x 276, 251, 226 and 201.
                    chaser.setPosition(mapWidth - 24 - i * 25, 89 - chaser.frameHeight);
                    chaser.setHitbox(0, 0, 24, 9);
                    addSprite(chaser);
                }
            }
            if (stageNo == 2) {
                // enemyCount equals the number of enemies added, here one cruiser and three
                // chasers.
                enemyCount = 4;
                Actor cruiser = new Actor(this, cruiserSprite, 0, 0);
                cruiser.kind = 2;
                cruiser.subtype = 2;
                cruiser.health = 5;
                cruiser.maxHealth = 5;
                cruiser.speed = 4;
                cruiser.points = 500;
                cruiser.setPosition(mapWidth - 28, 89 - cruiser.frameHeight);
                cruiser.setHitbox(0, 0, 28, 11);
                addSprite(cruiser);
                for (int i = 0; i < 3; i++) {
                    Actor chaser = new Actor(this, chaserSprite, 0, 0);
                    chaser.kind = 2;
                    chaser.subtype = 1;
                    chaser.health = 3;
                    chaser.maxHealth = 3;
                    chaser.speed = 1;
                    chaser.points = 200;
                    chaser.setPosition(mapWidth - 29 - 24 - i * 25, 89 - chaser.frameHeight);
                    chaser.setHitbox(0, 5, 34, 11);
                    addSprite(chaser);
                }
            }
            if (stageNo == 3) {
                enemyCount = 3;
                // Boss stages set targetX from the map end: 300 - 87 - 108 = 105 here.
                targetX = mapWidth - 87 - 108;
                for (int i = 0; i < 3; i++) {
                    Actor cruiser = new Actor(this, cruiserSprite, 0, 0);
                    cruiser.kind = 2;
                    cruiser.subtype = 2;
                    cruiser.health = 5;
                    cruiser.maxHealth = 5;
                    cruiser.speed = 4;
                    cruiser.points = 500;
                    cruiser.setPosition(mapWidth - 28 - i * 29, 89 - cruiser.frameHeight);
                    cruiser.setHitbox(0, 0, 28, 11);
                    addSprite(cruiser);
                }
            }
        }
        if (chapterNo == 2) {
            if (stageNo == 1) {
                enemyCount = 4;
                alertShown = true;
                GameConfig.statusFlag = 8;
                for (int i = 0; i < 3; i++) {
                    Actor cruiser = new Actor(this, cruiserSprite, 0, 0);
                    cruiser.kind = 2;
                    cruiser.subtype = 2;
                    cruiser.health = 5;
                    cruiser.maxHealth = 5;
                    cruiser.speed = 4;
                    cruiser.points = 500;
                    cruiser.setPosition(mapWidth - 28 - i * 29, 89 - cruiser.frameHeight);
                    cruiser.setHitbox(0, 3, 28, 13);
                    addSprite(cruiser);
                }
                Actor chaser = new Actor(this, chaserSprite, 0, 0);
                chaser.kind = 2;
                chaser.subtype = 1;
                chaser.health = 3;
                chaser.maxHealth = 3;
                chaser.speed = 1;
                chaser.points = 200;
                chaser.setPosition(mapWidth - 28 - 84 - 24, 89 - chaser.frameHeight);
                chaser.setHitbox(0, 0, 24, 10);
                addSprite(chaser);
            }
            if (stageNo == 2) {
                enemyCount = 4;
                for (int i = 0; i < 2; i++) {
                    Actor flattop = new Actor(this, flattopSprite, 0, 0);
                    flattop.kind = 2;
                    flattop.subtype = 3;
                    flattop.health = 8;
                    flattop.maxHealth = 8;
                    flattop.speed = 1;
                    flattop.points = 1500;
                    flattop.setPosition(mapWidth - 45 - i * 45, 89 - flattop.frameHeight);
                    flattop.setHitbox(0, 4, 45, 13);
                    addSprite(flattop);
                }
                for (int i = 0; i < 2; i++) {
                    Actor cruiser = new Actor(this, cruiserSprite, 0, 0);
                    cruiser.kind = 2;
                    cruiser.subtype = 2;
                    cruiser.health = 5;
                    cruiser.maxHealth = 5;
                    cruiser.speed = 4;
                    cruiser.points = 500;
                    cruiser.setPosition(mapWidth - 92 - 28 - i * 28, 89 - cruiser.frameHeight);
                    cruiser.setHitbox(0, 2, 28, 10);
                    addSprite(cruiser);
                }
            }
            if (stageNo == 3) {
                enemyCount = 2;
                targetX = mapWidth - 70 - 108;
                Actor flattop = new Actor(this, flattopSprite, 0, 0);
                flattop.kind = 2;
                flattop.subtype = 3;
                flattop.health = 8;
                flattop.maxHealth = 8;
                flattop.speed = 1;
                flattop.points = 1500;
                flattop.setPosition(mapWidth - 70, 89 - flattop.frameHeight);
                flattop.setHitbox(0, 7, 45, 10);
                addSprite(flattop);
                Actor bomber = new Actor(this, bomberSprite, 0, 0);
                bomber.kind = 2;
                bomber.subtype = 5;
                bomber.health = 12;
                bomber.maxHealth = 12;
                bomber.points = 5000;
                // The bomber starts to the right of the map at y 26, and the radar shows it only
                // once its x is inside the map.
                bomber.setPosition(mapWidth + 53, 26);
                bomber.setHitbox(0, 5, 53, 15);
                bomber.active = true;
                addSprite(bomber);
            }
        }
        if (chapterNo == 3) {
            // The bomber sheets are created only in chapter 2 and are released once chapter 3
            // spawns.
            bomberCrash3Sprite = null;
            bomberCrash2Sprite = null;
            bomberCrash1Sprite = null;
            bomberSprite = null;
            if (stageNo == 2 || stageNo == 3) {
                for (int i = 0; i < spriteSlots.length; i++) {
                    if (spriteSlots[i] != null && spriteSlots[i].kind == 5) {
                        spriteSlots[i] = null;
                    }
                }
            }
            // The player is kept back from the coast: the limit is 55 pixels plus the ship's width
            // from the map end.
            mapLimit = mapWidth - 55 - playerSprite.frameWidth;
            if (stageNo == 1 || stageNo == 2) {
                if (stageNo == 1) {
                    enemyCount = 2;
                    alertShown = true;
                    GameConfig.statusFlag = 9;
                }
                if (stageNo == 2) {
                    enemyCount = 3;
                }
                for (int i = 0; i < 2; i++) {
                    Actor cannon = new Actor(this, coastCannonSprite, 0, 0);
                    cannon.kind = 2;
                    cannon.subtype = 6;
                    cannon.health = 6;
                    cannon.maxHealth = 6;
                    cannon.points = 500;
                    // The coast cannons sit on the coast drawn at mapWidth - 54: on a 300 map, at
                    // x 255 and 278.
                    if (i == 1) {
                        cannon.setPosition(mapWidth - 54 + 9, 73);
                    }
                    if (i == 0) {
                        cannon.setPosition(mapWidth - 54 + 32, 75);
                    }
                    cannon.setHitbox(0, 0, 21, 10);
                    addSprite(cannon);
                }
                if (stageNo == 2) {
                    Actor blindage = new Actor(this, blindageSprite, 0, 0);
                    blindage.kind = 2;
                    blindage.subtype = 7;
                    blindage.health = 6;
                    blindage.maxHealth = 6;
                    blindage.points = 1000;
                    blindage.setPosition(mapWidth - 54 + 28, 80);
                    blindage.setHitbox(0, 0, 8, 8);
                    addSprite(blindage);
                }
            }
            if (stageNo == 3) {
                enemyCount = 3;
                // The fort is at x 244, y 41, and its two cannons are placed at offsets from the
                // fort's position.
                targetX = mapWidth - 56 - 108 + 10;
                Actor fort = new Actor(this, fortSprite, 0, 0);
                fort.kind = 2;
                fort.subtype = 8;
                fort.health = 24;
                fort.maxHealth = 24;
                fort.points = 7000;
                fort.setHitbox(32, 8, 23, 26);
                fort.setPosition(mapWidth - 56, 41);
                addSprite(fort);
                Actor fortCannon = new Actor(this, fortCannonSprite, 0, 0);
                fortCannon.kind = 2;
                fortCannon.subtype = 9;
                fortCannon.health = 8;
                fortCannon.maxHealth = 8;
                fortCannon.points = 0;
                fortCannon.setHitbox(0, 0, 13, 12);
                fortCannon.setPosition(fort.posX + 16, fort.posY + 28);
                addSprite(fortCannon);
                Actor cannon = new Actor(this, coastCannonSprite, 0, 0);
                cannon.kind = 2;
                cannon.subtype = 6;
                cannon.health = 6;
                cannon.maxHealth = 6;
                cannon.points = 500;
                cannon.setPosition(fort.posX + 2, fort.posY + 36);
                cannon.setHitbox(2, 2, 17, 9);
                addSprite(cannon);
            }
        }
        if (chapterNo == 4) {
            for (int i = 0; i < spriteSlots.length; i++) {
                if (spriteSlots[i] != null && spriteSlots[i].kind == 5) {
                    spriteSlots[i] = null;
                }
            }
            // The fort sheet from chapter 3 is released in chapter 4.
            fortSprite = null;
            if (stageNo == 1) {
                enemyCount = 3;
                alertShown = true;
                GameConfig.statusFlag = 10;
                Actor flattop = new Actor(this, flattopSprite, 0, 0);
                flattop.kind = 2;
                flattop.subtype = 3;
                flattop.health = 8;
                flattop.maxHealth = 8;
                flattop.speed = 1;
                flattop.points = 1500;
                flattop.setPosition(mapWidth - 45, 89 - flattop.frameHeight);
                flattop.setHitbox(0, 7, 45, 10);
                addSprite(flattop);
                Actor cruiser = new Actor(this, cruiserSprite, 0, 0);
                cruiser.kind = 2;
                cruiser.subtype = 2;
                cruiser.health = 5;
                cruiser.maxHealth = 5;
                cruiser.speed = 4;
                cruiser.points = 500;
                cruiser.setPosition(mapWidth - 29 - 45, 89 - cruiser.frameHeight);
                cruiser.setHitbox(0, 2, 28, 10);
                addSprite(cruiser);
                Actor chaser = new Actor(this, chaserSprite, 0, 0);
                chaser.kind = 2;
                chaser.subtype = 1;
                chaser.health = 3;
                chaser.maxHealth = 3;
                chaser.speed = 1;
                chaser.points = 200;
                chaser.setPosition(mapWidth - 45 - 29 - 25, 89 - chaser.frameHeight);
                chaser.setHitbox(0, 0, 24, 10);
                addSprite(chaser);
            }
            if (stageNo == 2) {
                enemyCount = 4;
                // On 4-2 the player limit is mapWidth - 65 minus the ship width, 10 pixels further
                // back than in chapter 3.
                mapLimit = mapWidth - 54 - playerSprite.frameWidth - 11;
                Actor blindage = new Actor(this, blindageSprite, 0, 0);
                blindage.kind = 2;
                blindage.subtype = 7;
                blindage.health = 6;
                blindage.maxHealth = 6;
                blindage.points = 400;
                blindage.setPosition(mapWidth - 54 + 28, 80);
                blindage.setHitbox(0, -1, 8, 8);
                addSprite(blindage);
                for (int i = 0; i < 3; i++) {
                    Actor cannon = new Actor(this, coastCannonSprite, 0, 0);
                    cannon.kind = 2;
                    cannon.subtype = 6;
                    cannon.health = 6;
                    cannon.maxHealth = 6;
                    cannon.points = 300;
                    if (i == 0) {
                        cannon.setPosition(mapWidth - 54 + 9, 73);
                    }
                    if (i == 1) {
                        cannon.setPosition(mapWidth - 54 + 32, 75);
                    }
                    if (i == 2) {
                        cannon.setPosition(mapWidth - 54 - 10, 89 - cannon.frameHeight);
                    }
                    cannon.setHitbox(0, 2, 21, 9);
                    addSprite(cannon);
                }
            }
            if (stageNo == 3) {
                // The final boss starts with health 20 out of a maxHealth of 32.
                bossStepX = -2;
                enemyCount = 2;
                targetX = mapWidth - 80 - 108;
                Actor fort = new Actor(this, mfortSprite, 0, 0);
                fort.kind = 2;
                fort.subtype = 10;
                fort.health = 20;
                fort.maxHealth = 32;
                fort.points = 5000;
                fort.setPosition(mapWidth - 80, 62);
                fort.setHitbox(2, 5, 62, 32);
                addSprite(fort);
                // The weapon and both craters are placed at offsets from the fort and added
                // without setting kind, health or points.
                ultimateWeapon = new Actor(this, ultimateWpSprite, 0, 0);
                ultimateWeapon.setPosition(fort.posX + 24, fort.posY + 31);
                addSprite(ultimateWeapon);
                leftCrater = new Actor(this, craterSprite, 0, 0);
                leftCrater.setPosition(fort.posX + 12, fort.posY + 33);
                leftCrater.setFrames(new byte[]{0, 1});
                addSprite(leftCrater);
                rightCrater = new Actor(this, craterSprite, 0, 0);
                rightCrater.setPosition(fort.posX + 45, fort.posY + 33);
                rightCrater.setFrames(new byte[]{1, 0});
                addSprite(rightCrater);
            }
        }
    }

    /**
     * 绘制提示框，内容由statusFlag选择。
     * @param g 图形对象
     * @param x 未使用
     * @param y 提示框纵向位置
     */
    private void drawPopup(Graphics g, int x, int y) {
        // The tip text is chosen by GameConfig.statusFlag and split into lines by
        // GameConfig.splitText with 9 as its limit; x is not read.
        Vector lines = GameConfig.splitText(GameConfig.battleTips[GameConfig.statusFlag], 9);
        int size = lines.size();
        g.setColor(16164370);
        // The box is 13 pixels per line plus 6, centered near y + 45. Three lines with y 5 give a
        // top of 50 - 26 - 3 = 21 and a height of 45, and the lines start at 24, 37 and 50.
        g.fillRoundRect(5, y + 45 - (size + 1) / 2 * 13 - 3, screenWidth - 10, size * 13 + 6, 10, 10);
        g.setColor(3607046);
        g.drawRoundRect(5, y + 45 - (size + 1) / 2 * 13 - 3, screenWidth - 10, size * 13 + 6, 10, 10);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 11, y + 45 - (size + 1) / 2 * 13 + 13 * i, Graphics.TOP | Graphics.LEFT);
        }
        // The star-key prompt is drawn only in battle, where that key dismisses popups.
        if (getState() == STATE_PLAY) {
            g.setColor(0x00ffffff);
            g.drawString("请按*键继续", (screenWidth / 2), 90, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 将当前玩家记录保存到RMS。
     * 在设计或商店画面时保存进入时的属性。
     */
    private synchronized void saveGame() {
        // Fields are written in the order loadSave reads them; a change on one side must be
        // mirrored on the other.
        try {
            ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
            // The stage written is the chapter's first, (chapterNo - 1) * 3, so a save during 3-2
            // stores 6 and loading resumes at 3-1.
            DataOutputStream dOutputStream = new DataOutputStream(bOutputStream);
            // 战舰名称
            dOutputStream.writeUTF(shipName);
            // 当前章节的第一关
            dOutputStream.writeByte((chapterNo - 1) * 3);
            // 总得分
            dOutputStream.writeInt(playerSprite.totalScore);
            // 点数
            dOutputStream.writeInt(getState() != STATE_DESIGN && getState() != STATE_SHOP ? playerSprite.points : savedPoints);
            // 耐久性
            dOutputStream.writeByte(getState() != STATE_DESIGN && getState() != STATE_SHOP ? playerSprite.maxHealth : savedArmor);
            // 副武器
            dOutputStream.writeBoolean(playerSprite.hasSubWeapon);
            // The weapon fields and the armor flag come from live values in every state.
            dOutputStream.writeByte(playerSprite.weaponType);
            dOutputStream.writeByte(playerSprite.shots);
            // 是否购买了装甲
            dOutputStream.writeBoolean(armorUpgraded);
            // 发射数
            dOutputStream.writeByte(getState() != STATE_DESIGN && getState() != STATE_SHOP ? playerSprite.shotCount : savedShotCount);
            // 装填速度
            dOutputStream.writeByte(getState() != STATE_DESIGN && getState() != STATE_SHOP ? playerSprite.reloadSpeed : savedReloadSpeed);
            // 射击精度
            dOutputStream.writeByte(getState() != STATE_DESIGN && getState() != STATE_SHOP ? playerSprite.variant : savedVariant);
            // 机动性
            dOutputStream.writeByte(getState() != STATE_DESIGN && getState() != STATE_SHOP ? playerSprite.speed : savedSpeed);

            // readWriteRecord with false writes the bytes under "rate"; an IOException is only
            // printed.
            GameConfig.readWriteRecord(false, bOutputStream.toByteArray(), "rate");
            dOutputStream.close();
            bOutputStream.close();
        } catch (IOException ioe) {
            System.out.print(ioe);
        }
    }

    /**
     * 设置教程中使用的战舰属性
     */
    private void resetPlayer() {
        // Tutorial stats are applied on top of resetBattle. health += 4 adds to whatever
        // resetBattle gave, which is 20 + 4 = 24 for a shipType outside 0..4.
        aimLevel = 4;
        scrollX = 0;
        animTick = 0;
        playerSprite.shotCount = 1;
        playerSprite.reloadSpeed = 4;
        playerSprite.variant = 3;
        playerSprite.speed = 3;
        playerSprite.health += 4;
        playerSprite.maxHealth = playerSprite.health;
        playerSprite.points = 100;
        // The tutorial uses its own limit formula, (11 - 4) * 2 = 14 frames, and starts the bar
        // full for the shooting demonstration.
        playerSprite.limit = (byte) ((11 - playerSprite.reloadSpeed) * 2);
        reloadCounter = playerSprite.limit;
        playerSprite.hasSubWeapon = true;
        playerSprite.weaponType = 3;
        playerSprite.shots = 20;
    }

    /**
     * 绘制新手教程，按计时依次演示各项操作。
     * @param g 图形上下文
     */
    private void drawTutorial(Graphics g) {
        // The schedule runs on frames: at the 150 ms frame period, 377 frames take about 56
        // seconds. Each step shows for 20 to 35 frames, with about 5 frames between steps.
        animTick++;
        // 画背景
        for (int i = 0; i <= skyTiles; i++) {
            g.drawImage(skyImage, i * 10, 5, Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(radarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Only two sea tiles, at 142-pixel steps, are drawn here, against three in drawBattle.
        for (int i = 0; i < 2; i++) {
            g.drawImage(seaImage, i * 142 - scrollX, 89, Graphics.LEFT | Graphics.TOP);
        }

        // 绘制控制面板
        g.drawImage(panelImage, 0, screenHeight - panelImage.getHeight(), Graphics.LEFT | Graphics.TOP);

        // 更新精灵
        for (int i = 0; i < spriteSlots.length; i++) {
            // Actors update every frame, without the pause and popup checks used in battle.
            if (spriteSlots[i] != null) {
                if (!spriteSlots[i].alive) {
                    spriteSlots[i] = null;
                } else {
                    spriteSlots[i].update();
                }
            }
        }

        // 更新瞄准器
        if (aimSprite != null) {
            setAimOffset(aimLevel);
            aimSprite.setPosition(aimX - 6, aimY - 5);
            aimSprite.update();
        }

        // 绘制血量
        g.setColor(16726284);
        // The health bar and the thin bar have fixed demonstration widths.
        g.fillRect(14, 119, 60, 7);
        g.fillRect(50, 23, 30, 2);

        // 绘制装填条与能量条
        g.setColor(16445930);
        g.fillRect(13, 106, 45 * reloadCounter / playerSprite.limit, 6);
        g.fillRect(87, 106, gaugeValue * 38 / gaugeMax, 3);
        // 绘制副武器弹药数
        g.setColor(0x00ffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(Integer.toString(playerSprite.shots), 73, 105, Graphics.TOP | Graphics.HCENTER);
        // 雷达上的玩家
        g.setColor(3800069);
        // The radar divides by mapWidth here rather than mapWidth + 15, and the three enemy dots
        // are fixed at x 91, 97 and 103.
        g.fillRect(51 + (playerSprite.posX + playerSprite.frameWidth / 2) * 73 / mapWidth, 5 + (playerSprite.posY + playerSprite.frameHeight / 2 - 27) / 5, 3, 3);
        // 雷达上的敌人
        g.setColor(0x00ff0000);
        for (int i = 0; i < 3; i++) {
            g.fillRect(91 + i * 6, 5 + (playerSprite.posY + playerSprite.frameHeight / 2 - 27) / 5, 3, 3);
        }

        // 绘制关卡编号
        g.setColor(14869215);
        g.fillRect(25, 0, 22, 16);
        g.setColor(12237496);
        g.fillRect(26, 0, 21, 15);
        g.setColor(2367774);
        g.fillRect(27, 2, 19, 12);
        g.setColor(0x00ffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(Integer.toString(1) + "-" + Integer.toString(1), 37, 3, Graphics.TOP | Graphics.HCENTER);

        // The player and sight are painted before the popups; other actors, such as the
        // demonstration shots, are painted last, over them.
        playerSprite.paint(g);
        aimSprite.paint(g);
        if (animTick >= 5 && animTick <= 35) {
            GameConfig.statusFlag = 12;
            drawPopup(g, 5, 5);
        }
        // moveBy(2, 0) runs for ticks 40 to 55 and moveBy(-2, 0) for 56 to 70, 16 frames and 15
        // frames respectively.
        if (animTick >= 40 && animTick <= 70) {
            GameConfig.statusFlag = 13;
            drawPopup(g, 5, 5);
            if (animTick <= 55) {
                playerSprite.moveBy(2, 0);
            }
            if (animTick > 55) {
                playerSprite.moveBy(-2, 0);
            }
        }
        if (animTick >= 75 && animTick <= 105) {
            GameConfig.statusFlag = 15;
            drawPopup(g, 5, 5);
            // Highlight rectangles switch between two colors on even and odd ticks, so they flash.
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(aimSprite.posX - 3, aimSprite.posY - 3, 17, 17, 6, 6);
            aimSprite.paint(g);
            // The aim level rises for ticks 75 to 85 and falls after that; the step at tick 145
            // sets it back to 4.
            if (animTick <= 85) {
                aimLevel++;
            }
            if (animTick > 85) {
                aimLevel--;
            }
        }
        if (animTick >= 110 && animTick <= 140) {
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(10, 115, 100, 16, 6, 6);
            GameConfig.statusFlag = 14;
            drawPopup(g, 5, 5);
        }
        if (animTick >= 145 && animTick <= 180) {
            aimLevel = 4;
            // The main gun fires on ticks 147 and 165 and the sub-weapon on 195 and 240; each shot
            // empties its bar, as a real shot does.
            if (animTick == 147 || animTick == 165) {
                playerSprite.fireShot();
                reloadCounter = 0;
            }
            GameConfig.statusFlag = 16;
            drawPopup(g, 5, 5);
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(10, 103, 50, 12, 6, 6);
        }

        if (animTick >= 185 && animTick <= 220) {
            aimLevel = 4;
            if (animTick == 195) {
                playerSprite.attack();
                gaugeValue = 0;
            }
            GameConfig.statusFlag = 17;
            drawPopup(g, 5, 5);
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(84, 103, 44, 9, 6, 6);
        }

        if (animTick >= 225 && animTick <= 255) {
            aimLevel = 4;
            if (animTick == 240) {
                playerSprite.attack();
                gaugeValue = 0;
            }
            GameConfig.statusFlag = 18;
            drawPopup(g, 5, 5);
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(60, 101, 24, 17, 6, 6);
        }

        if (animTick >= 260 && animTick <= 290) {
            aimLevel = 4;
            GameConfig.statusFlag = 19;
            drawPopup(g, 5, 5);
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(48, 1, 78, 20, 6, 6);
        }
        if (animTick >= 295 && animTick <= 325) {
            aimLevel = 4;
            GameConfig.statusFlag = 20;
            // This step passes 20 as y, so its box centers near y 65 instead of 50.
            drawPopup(g, 20, 20);
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(48, 22, 78, 5, 3, 3);
        }
        if (animTick >= 330 && animTick <= 350) {
            GameConfig.statusFlag = 22;
            drawPopup(g, 5, 5);
            g.setColor(animTick % 2 == 0 ? 16715523 : 16773120);
            g.drawRoundRect(25, 0, 22, 16, 3, 3);
        }
        if (animTick >= 355 && animTick <= 375) {
            GameConfig.statusFlag = 21;
            drawPopup(g, 5, 5);
        }
        // After the last step the name form follows; paint shows it on the next frame.
        if (animTick >= 377) {
            setState(STATE_NAME_INPUT);
        }

        // 绘制玩家以外的精灵
        for (int i = 0; i < spriteSlots.length; i++) {
            // Dead actors are cleared here as well; kind 1 is skipped because the player was
            // already drawn above.
            if (spriteSlots[i] != null) {
                if (!spriteSlots[i].alive) {
                    spriteSlots[i] = null;
                } else if (spriteSlots[i].kind != 1) {
                    spriteSlots[i].paint(g);
                }
            }
        }
    }

    /**
     * 绘制关卡切换时上下合拢再打开的帷幕效果。
     * @param g 图形上下文
     */
    private void drawCurtain(Graphics g) {
        // The curtain is two black bands growing from the top and bottom edges.
        g.setColor(0x00000000);
        // 上半部分
        g.fillRect(0, 0, screenWidth, curtainHeight);
        // 下半部分
        g.fillRect(0, screenHeight - curtainHeight, screenWidth, curtainHeight);
        // While paused, the bands are drawn but do not move.
        if (!paused) {
            curtainHeight += curtainSpeed;
        }
        // The curtain opens at speed 10 and turns to -13 once the bands reach half the screen. On
        // a 130-pixel screen the bands grow 10, 20 ... 70, then shrink by 13 per frame.
        if (curtainHeight >= screenHeight / 2) {
            curtainSpeed = -13;
        }
        // Once fully open, the speed is set to 13 for the next curtain, the player starts driving
        // into the new stage, and the sight resets to level 4.
        if (curtainHeight <= 0) {
            curtainHeight = 0;
            curtainSpeed = 13;
            showCurtain = false;
            autoAdvance = true;
            aimLevel = 4;
            setAimOffset(aimLevel);
        }
    }

    /**
     * 播放音效，正在播放时先停止。
     */
    public void playSound() {
        // A sound that is still playing is stopped, so the effect restarts from the beginning.
        if (sound.getState() == Sound.SOUND_PLAYING) {
            sound.stop();
        }
        sound.setGain(255);
        // The static sound exists only after resetBattle has created it.
        sound.play(1);
    }
}
