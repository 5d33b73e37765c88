/*
 * Runs a two-fighter game on a full-screen Nokia canvas. A worker thread started from run()
 * repaints about every 20 ms, and paint() acts as a state machine keyed on the static state field:
 * it draws and reads input for the logo, loading, menu, scrolling text, character choice, fight,
 * pause and prompt screens. Key events are folded into bit masks, which paint() turns into held
 * and just-pressed sets once per frame. Levels load in phases through runLoadSequence and
 * fadeStep, which read /p<stage>.bin into a ring-buffer image that drawMap scrolls piece by piece.
 * Most state is static and shared with GameWorld and TextPager, and two record stores keep the
 * reached stage and a one-byte flag.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Only one instance is expected. The constructor stores itself in instance and run() repaints
 * through that static reference. Most game data sits in static fields so that the loaders, HUD and
 * map helpers can be static and can be read by GameWorld.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    /**
     * Obtained once in the constructor. run() calls it only while saveState is 3.
     */
    private peltevel.l sender;

    // 游戏的静态实例
    private static GameScreen instance;

    // 屏幕宽高
    public static int screenWidth = 240;
    /**
     * Logical drawing area used by all layout math. It stays fixed at 240 by 320, while
     * canvasWidth and canvasHeight take the real canvas size in initScreenAssets.
     */
    public static int screenHeight = 320;

    public static boolean sceneReady;
    // 屏幕绘制的偏移量
    public static int offsetX;
    public static int offsetY;
    // 状态计时器
    private static int stateTimer;
    // 当前主菜单所在索引
    private static int menuIndex = 1;
    /**
     * Shared generator. runLoadSequence takes Math.abs of nextInt() % n, so the background index
     * falls in 0–2 and a random opponent in 0–7.
     */
    public static Random random = new Random();
    // 游戏的世界
    private static GameWorld scene;
    static Font font;

    // 字体的高度
    static short fontHeight;

    // 全局 Graphics对象
    public static Graphics gfx;
    private static Graphics bufferGraphics;

    // 当前按下的按键
    private static int keysPressed;
    // 本帧新按下的按键
    public static int keysJustPressed;
    // 上一帧按下的按键
    public static int keysPrevHeld;
    // 按下后已松开、帧结束时要清除的按键
    private static int keysReleased;
    // 按键锁定的帧数
    private static int keyLockTimer;

    /**
     * 游戏状态
     * 0 退出游戏
     * 1 黑屏
     * 2 加载关卡
     * 3 加载资源
     * 4 显示所选关卡
     * 5 主菜单
     * 7 游戏界面
     * 9 回到游戏时的确认界面
     * 11 子菜单(声音、帮助、信息)
     * 12 开场滚动文字
     * 13 结局滚动文字
     * 14 暂停菜单
     * 100 人物选择界面
     * 101 暂停(窗口被隐藏时)
     * 104 询问是否开始新游戏
     * 216 询问是否开启声音
     * 500 询问是否返回菜单
     * 777 询问是否进行教学
     * 778 询问是否发送短信
     * 998,999 logo界面
     */
    public static int state = 3;
    // 是否被隐藏
    private static boolean hidden;
    // 是否暂停
    private static boolean paused;

    // 地图瓦片数据
    private static byte[][] tileData = new byte[1][];
    // 地图的宽度(瓦片数)
    public static int[] mapWidths;
    // 地图的高度(瓦片数)
    public static int[] mapHeights;
    /**
     * Byte length of one tile layer (width × height × 2). The drawing code adds it to a cell
     * offset to reach the second layer, which is stored after the first in tileData[0].
     */
    private static int[] layerBytes;
    // 每张瓦片图一行的瓦片数量
    private static int[] tilesPerRow = new int[2];
    // 瓦片图片,[2]为背景
    private static Image[] tileImages = new Image[3];
    /**
     * Ring-buffer image holding tiles that have already been drawn. Loading step 14 creates it at
     * bufferWidth × bufferHeight. drawTiles writes into it through bufferGraphics and
     * directTileGfx, and drawBufferRegion copies it to the screen.
     */
    private static Image tileBuffer;
    // 标题界面的图片
    private static Image[] splashImages = new Image[4];

    // 缓冲区图像的宽度和高度
    private static int bufferWidth;
    private static int bufferHeight;

    // 瓦片宽度和高度
    public static int tileW = 16;
    public static int tileH = 16;

    // 已经绘制到缓冲区的行列范围
    private int lastStartCol;
    private int lastEndCol;
    private int lastStartRow;
    private int lastEndRow;

    public static int redrawCount = 0;

    // 是否需要整屏重画缓冲区
    public static boolean needsRedraw = true;

    // 子菜单翻页方向 -1,1,2
    private static byte menuMove;
    public static Image ceoImage;

    /**
     * 1放当前血量,2放最长血量
     * 3放当前绿条,4放最长绿条
     * 6放对手当前血量,7放对手最长血量
     * 8放对手当前绿条,9放对手最长绿条
     */
    public static int[] barValues;
    public static int stageCount;
    private static int[] scores;
    private static boolean unusedFlagA;
    // 菜单是否包含全部选项
    private static boolean fullMenu;
    // 绘制瓦片时是否使用 DirectGraphics
    public static boolean useDirect;
    // 缓冲区的直接图形对象，用于绘制翻转的瓦片
    private static DirectGraphics directTileGfx;
    /**
     * Fetched again from the canvas Graphics at the start of every paint, so it only holds a
     * usable value during a paint call.
     */
    public static DirectGraphics directGraphics;
    /**
     * Chooses which device key codes keyToMask reads as soft keys and arrows. It is 1 by default
     * (codes −1 to −7). Layout 2 matches the absolute codes 1, 2, 5, 6 and 20–22. Layout 3 uses
     * −21 and −22 for the soft keys.
     */
    private static int keyLayout;
    private static boolean unusedFlagB;
    private static String statusText;
    /**
     * Start time of the current frame in run(). The pacing loop waits until frameDelayMs has
     * passed since this moment.
     */
    private long lastFrameTime;
    /**
     * Frame counter for state 3. Each paint raises it by one, and set values trigger work: 2
     * creates the world, 13 loads animation data, 14 builds the ring buffer, and 16 or above opens
     * the main menu.
     */
    private static int loadStep;
    // 当前关卡
    public static int stage;
    // 子菜单滚动行数
    private static byte menuScroll;
    // 子菜单文本是否已全部绘制
    private static boolean scrollAtEnd;
    // 游戏是否开启音效
    private static boolean soundOn;
    /**
     * openSubMenu stores its argument minus one. Main-menu items 3, 4 and 5 therefore give 2
     * (sound toggle), 3 (help pages) and 4 (info pages), which is what state 11 branches on.
     */
    private static byte subMenuKind;
    // 是否在剧情对话中
    public static boolean inDialog;
    private static boolean restartFlag;
    private static Image uiImage;
    // 血条
    private static Image hpImage;
    // 准备图片
    private static Image readyImage;
    // 321图片
    private static Image countdownImage;
    // 数字图片
    private static Image numImage;
    // 查克拉图片
    private static Image zhakelaImage;
    private static Image zhakela1Image;
    private static Image zhakelaBarImage;
    private static Image zhakelaDotImage;
    private static int hudX;
    private static int hudY;
    private static Image onePTwoPImage;
    // 关卡加载和切换的阶段
    private int transitionPhase;
    /**
     * Side length in pixels of the black squares that fadeStep draws. It grows to 16 or 17 to
     * cover the screen and falls below 0 to reveal it.
     */
    private int transitionStep;
    // 当前对话的索引
    private static int dialogIndex;
    /**
     * Indexed by dialogIndex and handed to TextPager by drawDialogPanel; the empty entries sit
     * between the spoken lines.
     */
    private String[] dialogLines;
    /**
     * A 1 at dialogIndex moves the dialog text up by half the screen in drawDialogPanel. The
     * constructor creates every entry as 0.
     */
    private int[] dialogFlags;
    /**
     * State saved by hideNotify. The paused screen (state 101) goes back to it when the right soft
     * key is pressed.
     */
    private int previousState;
    private Image titleImage;
    // 每帧的最短时间
    private long frameDelayMs;
    // [0]玩家选择的人物,[1]对手
    public static int[] playerSlots;
    // 背景图片编号
    private static int backIndex;
    // 0剧情模式,1快速对战
    private static int gameMode;
    private static byte[] mapData;
    // 选择界面背景图片
    private static Image chooseBgImage;
    // 人物图片
    public static Image mingrenImage;
    public static Image zuozhuImage;
    public static Image xiaoyingImage;
    public static Image kakaxiImage;
    public static Image xiaoliImage;
    public static Image woailuoImage;
    public static Image zilaiyeImage;
    public static Image dashewanImage;
    // 人物的其他图片
    public static Image[] mingrenFrames;
    public static Image[] zuozhuFrames;
    public static Image[] xiaoyingFrames;
    public static Image[] kakaxiFrames;
    public static Image[] xiaoliFrames;
    public static Image[] woailuoFrames;
    public static Image[] zilaiyeFrames;
    public static Image[] dashewanFrames;
    private static Image[] buttonImages;

    public static int enemyPowerCount;
    public static int powerCount;
    // 是否处于教学模式
    public static boolean tutorialMode;
    // 回到主菜单时的教学模式
    private static boolean tutorialModeOnReset;
    // 教学提示文字的锚点
    private int textAnchor;
    // 当前教学提示的索引
    public static int promptIndex;
    /**
     * One line per tutorial step. It is drawn while promptIndex is below its length, and the step
     * constants below index it.
     */
    private static String[] promptTexts;
    /**
     * Key caption drawn on the animated tutorial button, indexed by promptIndex. paint swaps entry
     * 1 between " 2" and " 5".
     */
    private String[] softLabels;

    /**
     * Tutorial step numbers 0 to 7. Once promptIndex passes stepExit, paint leaves the tutorial
     * for the quick-battle character choice.
     */
    static int stepJump;
    static int stepJumpAttack;
    static int stepJumpRight;
    static int stepAttack;
    static int stepSkill1;
    static int stepJumpLeft;
    static int stepSkill2;
    static int stepExit;
    private int sceneOffset;
    // 人物头像图片
    private static Image headImage;
    // 星号图片
    private static Image starImage;
    // 角色图片数据
    private static Image[] roleImages;
    // 名字图片
    private static Image nameImage;
    // 选择框图片
    private static Image selectFrameImage;
    // 角色选择列表
    private int roleColumn;
    private int roleRow;
    private int roleIndex;
    // 背景图片宽度
    private int backWidth;
    // 每个角色显示的星号
    private int[][] roleGrid;
    // 动画帧
    private int animFrame;
    private int animStep;
    private static boolean pendingLoad;
    public static boolean roundWon;
    public static boolean roundOver;
    // 是否显示开局的准备和倒计时
    private static boolean showCountdown;
    /**
     * Frame counter shared by the ready/countdown overlay, the round-over banner and the final
     * victory banner. Each user sets it back to 0 when it finishes.
     */
    private int panelTimer;
    // 每秒计时的起点
    private long lastSecondMs;
    // 倒计时
    private int countdown;
    // 是否执行关卡结束的渐变
    public static boolean fading;
    /**
     * Scratch source position of the current tile in its sheet. drawTiles and drawMap set it, and
     * tileFlipFlags mirrors it in place. A draw that follows tileFlipFlags must therefore read
     * these fields and not its local srcX and srcY.
     */
    private static int tileSrcX;
    private static int tileSrcY;
    private int unusedCounter;
    // 主菜单背景滚动
    private int scrollX;
    private String[] menuLabels;
    // 当前主菜单的位置
    private int menuPos;
    /**
     * Main-menu cycle. menuPos indexes this array, and its values index menuLabels and feed the
     * selection switch in state 5.
     */
    private int[] menuIndices;
    private int[] subMenuIndices;
    // 子菜单返回的状态
    private static int returnState;
    // 子菜单当前页
    private static int subCursor;
    // 子菜单页数
    private static int subMax;
    private String[] introLines;
    private String[] endingTexts;
    private int fadeBars;
    private int scrollY;
    private int scrollDone;
    private int scrollStep;
    /**
     * Row highlighted in the pause menu. It is mapped to an action code through fullPauseOrder or
     * shortPauseOrder.
     */
    private int pauseCursor;
    private String[] pauseMenuLabels;
    private int[] fullPauseOrder;
    private int[] shortPauseOrder;
    /**
     * Set true by the static initializer. When false, the gameplay frame is painted over with
     * fillColor after the map and before the fighters are drawn.
     */
    private static boolean fillEnabled;
    private static int fillColor;
    public static int respawnX;
    public static int respawnY;
    // 音乐播放器
    private static Player player;
    /**
     * Index 1, audio/midi, is the type playSound passes to createPlayer, so every sound file is
     * opened as MIDI.
     */
    private static String[] mimeTypes;
    // 当前播放的音乐名字
    private static String currentSound;
    /**
     * True when the player chose sound at the logo prompt. The logo screen then waits for the
     * jingle's player to return to PREFETCHED before it moves on to loading.
     */
    private boolean soundPending;
    /**
     * These three flags are sub-phases of state 999 on larger screens, run in order: logo, sound
     * question, scripted intro, then a short hold before loading.
     */
    private boolean introPlaying;
    private boolean logoShowing;
    private boolean soundAsking;
    // 场景内的计数器
    private int sceneTimer;
    private Image logoImage;
    private Image soundAskImage;
    private Image backgroundImage;

    private Image[] logoImages;
    // 屏幕的宽度和高度
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * Counts intro frames. introIndex advances on odd values, so each script row stays on screen
     * for two frames.
     */
    private int introTimer;
    /**
     * Horizontal centres of the left, middle and right intro slots. initScreenAssets recomputes
     * them from the canvas width.
     */
    private int[] logoXs;
    private int[] stepValues;
    /**
     * Values used as tags in introScript. For kind 5 entries they select which card image
     * drawIntroFrame shows, not a pixel offset.
     */
    private int[] cardOffsets;
    private int logoY;
    private static int cardDelay;
    /**
     * Rows of the scripted logo animation, stepped by introIndex; see the constructor for the row
     * format.
     */
    private int[][] introScript;
    private static int introIndex;
    private Image cardImageA;
    private Image cardImageB;
    private boolean smallScreen;
    /**
     * One-byte flag persisted in the "buy" record store. The character choice starts a fight only
     * when it is 5 and otherwise sets it to 3; run() acts on 3 and then stores 5 or resets it to
     * 0.
     */
    private static byte saveState;

    static {
        byte[] levelStages = {1, 4, 6, 8, 10};
        barValues = new int[]{1, 300, 300, 100, 100, 1, 400, 400, 100, 100};
        stageCount = 7;
        scores = new int[3];
        unusedFlagA = false;
        // Full menus include the settings entries: main item 3 and pause action 2. When false, the
        // main menu steps over item 3 and the pause menu uses shortPauseOrder.
        fullMenu = true;
        // Selects Nokia DirectGraphics over MIDP 2 drawRegion for flipped tiles. tileFlipFlags
        // returns the transform constant for whichever API is chosen.
        useDirect = true;
        keyLayout = 1;
        unusedFlagB = false;
        (new String[1])[0] = "Ming Hee: kh\u00e1 ... gia s\u00fac ... ^ ... L\u00e0m th\u1ebf n\u00e0o d\u00e1m b\u1ea1n kh\u00f4ng d\u00e1m \u0111\u1ebfn! ! T\u00f4i kh\u00f4ng th\u1ea5y b\u1ea1n ch\u1ebft ^ b\u01a1m! ^";
        statusText = "";
        int[][] menuScripts = {{39, 1, 2, 3, 4, 5, 39, 36}, {39, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 36},
                {3, 19, 21, 35, 36}, {39, 1, 2, 3, 4, 5, 35, 36}, {39, 26, 28, 27}, {39, 32, 34, 33}, {39, 29, 31, 30}};
        stage = 0;
        soundOn = false;
        // Anchor of the opponent-side chakra panel. With its 75 by 32 size, the panel ends at x
        // 240 and y 320, the bottom-right corner of the 240 by 320 area.
        hudX = 165;
        hudY = 288;
        byte[][] stageGroups = {{15, 16}, {6, 7, 9, 11, 12}};
        playerSlots = new int[2];
        backIndex = 0;
        gameMode = 0;
        byte[] stageData = new byte[247];
        stageData[0] = 1;
        stageData[2] = 12;
        stageData[8] = -106;
        stageData[9] = 1;
        stageData[10] = 127;
        stageData[19] = 1;
        stageData[20] = 3;
        stageData[21] = 12;
        stageData[24] = 1;
        stageData[25] = 1;
        stageData[27] = 8;
        stageData[29] = 127;
        stageData[38] = 1;
        stageData[39] = 3;
        stageData[40] = 12;
        stageData[43] = 1;
        stageData[44] = 1;
        stageData[46] = 8;
        stageData[48] = 127;
        stageData[57] = 1;
        stageData[58] = 3;
        stageData[59] = 12;
        stageData[62] = 1;
        stageData[63] = 1;
        stageData[65] = 8;
        stageData[67] = 127;
        stageData[76] = 1;
        stageData[77] = 3;
        stageData[78] = 12;
        stageData[81] = 1;
        stageData[82] = 1;
        stageData[84] = 8;
        stageData[86] = 127;
        stageData[95] = 1;
        stageData[96] = 3;
        stageData[97] = 12;
        stageData[100] = 1;
        stageData[101] = 1;
        stageData[103] = 8;
        stageData[105] = 127;
        stageData[114] = 1;
        stageData[116] = 13;
        stageData[119] = 99;
        stageData[122] = -20;
        stageData[123] = 1;
        stageData[124] = 127;
        stageData[132] = 99;
        stageData[133] = 1;
        stageData[134] = 7;
        stageData[135] = 12;
        stageData[138] = 99;
        stageData[139] = 1;
        stageData[141] = 8;
        stageData[143] = 127;
        stageData[152] = 1;
        stageData[153] = 7;
        stageData[154] = 12;
        stageData[157] = 99;
        stageData[158] = 1;
        stageData[160] = 8;
        stageData[162] = 127;
        stageData[171] = 1;
        stageData[172] = 7;
        stageData[173] = 12;
        stageData[176] = 99;
        stageData[177] = 1;
        stageData[179] = 8;
        stageData[181] = 127;
        stageData[190] = 1;
        stageData[191] = 7;
        stageData[192] = 12;
        stageData[195] = 99;
        stageData[196] = 1;
        stageData[198] = 8;
        stageData[200] = 127;
        stageData[209] = 1;
        stageData[210] = 7;
        stageData[211] = 12;
        stageData[214] = 99;
        stageData[215] = 1;
        stageData[217] = 8;
        stageData[219] = 127;
        stageData[228] = 1;
        stageData[229] = 2;
        stageData[230] = 12;
        stageData[233] = 99;
        stageData[234] = 1;
        stageData[236] = -56;
        stageData[238] = -48;
        // Passed to GameWorld.load with its full 247-byte length on every level load in
        // runLoadSequence.
        mapData = stageData;
        mingrenFrames = new Image[2];
        zuozhuFrames = new Image[2];
        xiaoyingFrames = new Image[2];
        kakaxiFrames = new Image[2];
        xiaoliFrames = new Image[2];
        woailuoFrames = new Image[2];
        zilaiyeFrames = new Image[2];
        dashewanFrames = new Image[2];
        buttonImages = new Image[2];
        enemyPowerCount = 0;
        powerCount = 0;
        // resetGame copies tutorialModeOnReset into this flag. The main menu sets
        // tutorialModeOnReset true when it handles a start choice while the tutorial is on.
        tutorialMode = true;
        tutorialModeOnReset = false;
        promptIndex = 0;
        promptTexts = new String[]{"Nh\u1ea5n s\u1ed1 2 ph\u00edm ho\u1eb7c ph\u00edm m\u0169i t\u00ean, nh\u1ea3y v\u00e0o",
                "B\u1ea5m ph\u00edm 5 tr\u00ean nh\u1ea3y, nh\u1ea3y t\u1ea5n c\u00f4ng",
                "Nh\u1ea5n ph\u00edm s\u1ed1 3, ph\u1ea3i nh\u1ea3y xi\u00ean",
                "Nh\u1ea5n OK ho\u1eb7c ph\u00edm 5, m\u1ed9t k\u1ebb t\u1ea5n c\u00f4ng",
                "B\u1ea5m ph\u00edm *, gi\u1ebft 1",
                "Nh\u1ea5n ph\u00edm s\u1ed1 1, c\u00e1c \u0111o\u1ea1n \u0111\u01b0\u1eddng n\u1ed1i tr\u00e1i nh\u1ea3y",
                "B\u1ea5m ph\u00edm #, gi\u1ebft ch\u1ebft 2",
                "H\u01b0\u1edbng d\u1eabn d\u1ec5 d\u00e0ng k\u1ebft th\u00fac, nh\u1ea5n n\u00fat OK \u0111\u1ec3 tho\u00e1t ra"};
        stepJump = 0;
        stepJumpAttack = 1;
        stepJumpRight = 2;
        stepAttack = 3;
        stepSkill1 = 4;
        stepJumpLeft = 5;
        stepSkill2 = 6;
        stepExit = 7;
        roleImages = new Image[8];
        String[] pauseLabels = {"Tr\u1edf l\u1ea1i Game", "Menu", "\u00c2m thanh", "Tr\u1ee3 gi\u00fap", "Tho\u00e1t"};
        fading = false;
        subMax = 2;
        int[][] statCurves = new int[3][];
        int[] firstCurve = new int[72];
        firstCurve[0] = 2;
        firstCurve[1] = 2;
        firstCurve[2] = 2;
        firstCurve[3] = 2;
        firstCurve[4] = 2;
        firstCurve[5] = 2;
        firstCurve[6] = 2;
        firstCurve[7] = 2;
        firstCurve[8] = 2;
        firstCurve[9] = 43;
        firstCurve[10] = 2;
        firstCurve[11] = 2;
        firstCurve[12] = 83;
        firstCurve[13] = 63;
        firstCurve[14] = 2;
        firstCurve[15] = 2;
        firstCurve[16] = 2;
        firstCurve[17] = 43;
        firstCurve[18] = 3;
        firstCurve[19] = 2;
        firstCurve[20] = 13;
        firstCurve[21] = 83;
        firstCurve[22] = 2;
        firstCurve[23] = 2;
        firstCurve[24] = 2;
        firstCurve[25] = 3;
        firstCurve[26] = 43;
        firstCurve[28] = 83;
        firstCurve[29] = 13;
        firstCurve[30] = 2;
        firstCurve[31] = 2;
        firstCurve[32] = 2;
        firstCurve[33] = 2;
        firstCurve[34] = 70;
        firstCurve[35] = 91;
        firstCurve[36] = 10;
        firstCurve[37] = 2;
        firstCurve[38] = 2;
        firstCurve[39] = 2;
        firstCurve[40] = 2;
        firstCurve[41] = 73;
        firstCurve[42] = 33;
        firstCurve[43] = 20;
        firstCurve[44] = 53;
        firstCurve[45] = 23;
        firstCurve[46] = 2;
        firstCurve[47] = 2;
        firstCurve[48] = 2;
        firstCurve[49] = 33;
        firstCurve[50] = 73;
        firstCurve[51] = 2;
        firstCurve[52] = 23;
        firstCurve[53] = 53;
        firstCurve[54] = 2;
        firstCurve[55] = 2;
        firstCurve[56] = 2;
        firstCurve[57] = 33;
        firstCurve[58] = 2;
        firstCurve[59] = 2;
        firstCurve[60] = 2;
        firstCurve[61] = 53;
        firstCurve[62] = 2;
        firstCurve[63] = 2;
        firstCurve[64] = 2;
        firstCurve[65] = 2;
        firstCurve[66] = 2;
        firstCurve[67] = 2;
        firstCurve[68] = 2;
        firstCurve[69] = 2;
        firstCurve[70] = 2;
        firstCurve[71] = 2;
        statCurves[0] = firstCurve;
        int[] secondCurve = new int[72];
        secondCurve[0] = 2;
        secondCurve[1] = 2;
        secondCurve[2] = 2;
        secondCurve[3] = 2;
        secondCurve[4] = 2;
        secondCurve[5] = 2;
        secondCurve[6] = 2;
        secondCurve[7] = 2;
        secondCurve[8] = 2;
        secondCurve[9] = 40;
        secondCurve[10] = 2;
        secondCurve[11] = 2;
        secondCurve[12] = 80;
        secondCurve[13] = 60;
        secondCurve[14] = 2;
        secondCurve[15] = 2;
        secondCurve[16] = 2;
        secondCurve[17] = 40;
        secondCurve[19] = 2;
        secondCurve[20] = 10;
        secondCurve[21] = 80;
        secondCurve[22] = 2;
        secondCurve[23] = 2;
        secondCurve[24] = 2;
        secondCurve[25] = 2;
        secondCurve[26] = 40;
        secondCurve[28] = 80;
        secondCurve[29] = 10;
        secondCurve[30] = 2;
        secondCurve[31] = 2;
        secondCurve[32] = 2;
        secondCurve[33] = 2;
        secondCurve[34] = 30;
        secondCurve[35] = 90;
        secondCurve[36] = 10;
        secondCurve[37] = 2;
        secondCurve[38] = 2;
        secondCurve[39] = 2;
        secondCurve[40] = 2;
        secondCurve[41] = 70;
        secondCurve[42] = 30;
        secondCurve[43] = 20;
        secondCurve[44] = 50;
        secondCurve[45] = 20;
        secondCurve[46] = 2;
        secondCurve[47] = 2;
        secondCurve[48] = 2;
        secondCurve[49] = 30;
        secondCurve[50] = 70;
        secondCurve[51] = 2;
        secondCurve[52] = 20;
        secondCurve[53] = 50;
        secondCurve[54] = 2;
        secondCurve[55] = 2;
        secondCurve[56] = 2;
        secondCurve[57] = 30;
        secondCurve[58] = 2;
        secondCurve[59] = 2;
        secondCurve[60] = 2;
        secondCurve[61] = 50;
        secondCurve[62] = 2;
        secondCurve[63] = 2;
        secondCurve[64] = 2;
        secondCurve[65] = 2;
        secondCurve[66] = 2;
        secondCurve[67] = 2;
        secondCurve[68] = 2;
        secondCurve[69] = 2;
        secondCurve[70] = 2;
        secondCurve[71] = 2;
        statCurves[1] = secondCurve;
        int[] thirdCurve = new int[72];
        thirdCurve[0] = 2;
        thirdCurve[1] = 2;
        thirdCurve[2] = 2;
        thirdCurve[3] = 2;
        thirdCurve[4] = 2;
        thirdCurve[5] = 2;
        thirdCurve[6] = 2;
        thirdCurve[7] = 2;
        thirdCurve[8] = 2;
        thirdCurve[9] = 43;
        thirdCurve[10] = 2;
        thirdCurve[11] = 2;
        thirdCurve[12] = 73;
        thirdCurve[13] = 63;
        thirdCurve[14] = 2;
        thirdCurve[15] = 2;
        thirdCurve[16] = 2;
        thirdCurve[17] = 43;
        thirdCurve[18] = 3;
        thirdCurve[19] = 2;
        thirdCurve[20] = 13;
        thirdCurve[21] = 63;
        thirdCurve[22] = 2;
        thirdCurve[23] = 2;
        thirdCurve[24] = 2;
        thirdCurve[25] = 3;
        thirdCurve[26] = 43;
        thirdCurve[28] = 63;
        thirdCurve[29] = 13;
        thirdCurve[30] = 2;
        thirdCurve[31] = 2;
        thirdCurve[32] = 2;
        thirdCurve[33] = 2;
        thirdCurve[34] = 80;
        thirdCurve[35] = 91;
        thirdCurve[36] = 10;
        thirdCurve[37] = 2;
        thirdCurve[38] = 2;
        thirdCurve[39] = 2;
        thirdCurve[40] = 2;
        thirdCurve[41] = 83;
        thirdCurve[42] = 53;
        thirdCurve[43] = 20;
        thirdCurve[44] = 33;
        thirdCurve[45] = 23;
        thirdCurve[46] = 2;
        thirdCurve[47] = 2;
        thirdCurve[48] = 2;
        thirdCurve[49] = 53;
        thirdCurve[50] = 83;
        thirdCurve[51] = 2;
        thirdCurve[52] = 23;
        thirdCurve[53] = 33;
        thirdCurve[54] = 2;
        thirdCurve[55] = 2;
        thirdCurve[56] = 2;
        thirdCurve[57] = 53;
        thirdCurve[58] = 2;
        thirdCurve[59] = 2;
        thirdCurve[60] = 2;
        thirdCurve[61] = 30;
        thirdCurve[62] = 2;
        thirdCurve[63] = 2;
        thirdCurve[64] = 2;
        thirdCurve[65] = 2;
        thirdCurve[66] = 2;
        thirdCurve[67] = 2;
        thirdCurve[68] = 2;
        thirdCurve[69] = 2;
        thirdCurve[70] = 2;
        thirdCurve[71] = 2;
        statCurves[2] = thirdCurve;
        fillEnabled = true;
        int[] expTable = new int[51];
        expTable[1] = 132;
        expTable[2] = 440;
        expTable[3] = 830;
        expTable[4] = 1530;
        expTable[5] = 2450;
        expTable[6] = 3570;
        expTable[7] = 5680;
        expTable[8] = 7350;
        expTable[9] = 9250;
        expTable[10] = 11900;
        expTable[11] = 14900;
        expTable[12] = 17500;
        expTable[13] = 20400;
        expTable[14] = 23450;
        expTable[15] = 26750;
        expTable[16] = 33700;
        expTable[17] = 38600;
        expTable[18] = 43780;
        expTable[19] = 50300;
        expTable[20] = 58350;
        expTable[21] = 64640;
        expTable[22] = 72500;
        expTable[23] = 80750;
        expTable[24] = 89430;
        expTable[25] = 101300;
        expTable[26] = 112350;
        expTable[27] = 122500;
        expTable[28] = 133070;
        expTable[29] = 144100;
        expTable[30] = 162000;
        expTable[31] = 174100;
        expTable[32] = 186650;
        expTable[33] = 204900;
        expTable[34] = 220320;
        expTable[35] = 236250;
        expTable[36] = 256600;
        expTable[37] = 275730;
        expTable[38] = 295500;
        expTable[39] = 315900;
        expTable[40] = 339120;
        expTable[41] = 365310;
        expTable[42] = 392370;
        expTable[43] = 418000;
        expTable[44] = 446700;
        expTable[45] = 483570;
        expTable[46] = 534060;
        expTable[47] = 581202;
        expTable[48] = 648000;
        expTable[49] = 714450;
        expTable[50] = 810000;
        mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        currentSound = "";
        // Delay column for most intro script rows. The static initializer runs before the
        // constructor, so this value is already set when introScript is built.
        cardDelay = 40;
        introIndex = 0;
        saveState = 0;
    }

    /**
     * Builds the per-instance text, menu and intro tables. It then switches the canvas to full
     * screen, picks the small proportional font, registers itself as instance and reads saveState.
     * Unless cMIDlet.useDisplay is set, it also shows itself and starts the game thread.
     */
    public GameScreen() {
        String[] emptyLines = {"", "", "", ""};
        dialogLines = new String[]{"", "Sakura: V\u00e2ng, t\u00f4i kh\u00f4ng th\u1ec3 gi\u1eef l\u1ea1i.", "",
                "Sasuke: B\u1ea1n kh\u00f4ng hi\u1ec3u b\u1ea5t c\u1ee9 \u0111i\u1ec1u g\u00ec, kh\u00f4ng v\u1edb v\u1ea9n, v\u00e0 di chuy\u1ec3n n\u00f3.",
                "", "Kakashi: N\u00e0o, h\u00e3y \u0111\u1ec3 c\u1ea5p cho b\u1ea1n m\u1ed9t b\u00e0i h\u1ecdc!", "",
                "Li: ah, t\u00f4i s\u1ebd \u0111\u1ec3 t\u1ea5t c\u1ea3 ra ngo\u00e0i.", "",
                "Gaara: B\u1ea1n qu\u00e1, ah, Naruto, cho t\u00f4i th\u1ea5y thanh n\u0103ng l\u01b0\u1ee3ng c\u1ee7a b\u1ea1n.",
                "", "Jiraiya: B\u1ea1n c\u00f3 kh\u1ea3 n\u0103ng \u0111\u00e1nh b\u1ea1i t\u00f4i, ah, ha ha ha ha.",
                "", "Big pill: c\u00e1c th\u1ebf h\u1ec7 c\u1ee7a ki\u1ebfn, b\u1ea1n Siwuquanshi h\u00f4m nay!"};
        dialogFlags = new int[70];
        titleImage = null;
        // Minimum frame time used by run(), which caps the loop at about 50 frames per second.
        frameDelayMs = 20L;
        // Tutorial prompts are anchored at their bottom centre, so the x of 120 used in paint
        // centres them on a 240-wide screen.
        textAnchor = Graphics.HCENTER | Graphics.BOTTOM;
        softLabels = new String[]{" 2", " 2", " 3", "ok", " *", " 1", " #", "ok"};
        sceneOffset = 0;
        roleColumn = 0;
        roleRow = 0;
        roleIndex = 0;
        backWidth = 0;
        // Each role row holds 15 cells that drawCharacterChoice reads as a 5-column by 3-row grid;
        // a 1 draws a star. Rows follow the role numbering that loadCharImages uses.
        int[][] grid = new int[8][];
        int[] mingrenStars = new int[15];
        mingrenStars[0] = 1;
        mingrenStars[1] = 1;
        mingrenStars[2] = 1;
        mingrenStars[5] = 1;
        mingrenStars[6] = 1;
        mingrenStars[7] = 1;
        mingrenStars[10] = 1;
        mingrenStars[11] = 1;
        mingrenStars[12] = 1;
        mingrenStars[13] = 1;
        mingrenStars[14] = 1;
        grid[0] = mingrenStars;
        int[] xiaoyingStars = new int[15];
        xiaoyingStars[0] = 1;
        xiaoyingStars[1] = 1;
        xiaoyingStars[2] = 1;
        xiaoyingStars[3] = 1;
        xiaoyingStars[5] = 1;
        xiaoyingStars[6] = 1;
        xiaoyingStars[7] = 1;
        xiaoyingStars[10] = 1;
        xiaoyingStars[11] = 1;
        xiaoyingStars[12] = 1;
        xiaoyingStars[13] = 1;
        grid[1] = xiaoyingStars;
        int[] zuozhuStars = new int[15];
        zuozhuStars[0] = 1;
        zuozhuStars[1] = 1;
        zuozhuStars[2] = 1;
        zuozhuStars[3] = 1;
        zuozhuStars[5] = 1;
        zuozhuStars[6] = 1;
        zuozhuStars[7] = 1;
        zuozhuStars[8] = 1;
        zuozhuStars[10] = 1;
        zuozhuStars[11] = 1;
        zuozhuStars[12] = 1;
        grid[2] = zuozhuStars;
        int[] kakaxiStars = new int[15];
        kakaxiStars[0] = 1;
        kakaxiStars[1] = 1;
        kakaxiStars[2] = 1;
        kakaxiStars[5] = 1;
        kakaxiStars[6] = 1;
        kakaxiStars[7] = 1;
        kakaxiStars[8] = 1;
        kakaxiStars[10] = 1;
        kakaxiStars[11] = 1;
        kakaxiStars[12] = 1;
        grid[3] = kakaxiStars;
        int[] xiaoliStars = new int[15];
        xiaoliStars[0] = 1;
        xiaoliStars[1] = 1;
        xiaoliStars[5] = 1;
        xiaoliStars[6] = 1;
        xiaoliStars[7] = 1;
        xiaoliStars[8] = 1;
        xiaoliStars[9] = 1;
        xiaoliStars[10] = 1;
        xiaoliStars[11] = 1;
        xiaoliStars[12] = 1;
        grid[4] = xiaoliStars;
        int[] woailuoStars = new int[15];
        woailuoStars[0] = 1;
        woailuoStars[1] = 1;
        woailuoStars[2] = 1;
        woailuoStars[3] = 1;
        woailuoStars[5] = 1;
        woailuoStars[6] = 1;
        woailuoStars[7] = 1;
        woailuoStars[10] = 1;
        woailuoStars[11] = 1;
        woailuoStars[12] = 1;
        woailuoStars[13] = 1;
        grid[5] = woailuoStars;
        int[] zilaiyeStars = new int[15];
        zilaiyeStars[0] = 1;
        zilaiyeStars[1] = 1;
        zilaiyeStars[2] = 1;
        zilaiyeStars[3] = 1;
        zilaiyeStars[5] = 1;
        zilaiyeStars[6] = 1;
        zilaiyeStars[10] = 1;
        zilaiyeStars[11] = 1;
        zilaiyeStars[12] = 1;
        zilaiyeStars[13] = 1;
        zilaiyeStars[14] = 1;
        grid[6] = zilaiyeStars;
        int[] dashewanStars = new int[15];
        dashewanStars[0] = 1;
        dashewanStars[1] = 1;
        dashewanStars[2] = 1;
        dashewanStars[5] = 1;
        dashewanStars[6] = 1;
        dashewanStars[7] = 1;
        dashewanStars[8] = 1;
        dashewanStars[10] = 1;
        dashewanStars[11] = 1;
        dashewanStars[12] = 1;
        dashewanStars[13] = 1;
        grid[7] = dashewanStars;
        roleGrid = grid;
        String[] heroProfiles = {"Jana: S\u1eed d\u1ee5ng v\u0169 kh\u00ed c\u1eadn chi\u1ebfn ng\u1eafn. C\u00e1c nh\u00e0 \u0111i\u1ec1u tra li\u00ean bang, \u0111\u1ec3 t\u00ecm k\u1ebb gi\u1ebft c\u00f4ng an \u0111\u01b0a c\u00f4 \u0111\u1ec3 ch\u1ed1ng c\u1ea1nh tranh. Hy v\u1ecdng s\u1ebd t\u00ecm th\u1ea5y nh\u1eefng k\u1ebb gi\u1ebft ng\u01b0\u1eddi",
                "Joey: t\u1ed1t h\u00e0ng r\u00e0o, m\u1ed9t t\u1ea7ng l\u1edbp qu\u00fd t\u1ed9c vua ph\u00f2ng ch\u00e2u \u00c2u. \u0110\u00f3 l\u00e0 em g\u00e1i c\u1ee7a \u00f4ng \u0111\u00e3 \u0111i \u0111\u1ebfn chi\u1ebfn \u0111\u1ea5u c\u1ea1nh tranh m\u1ed9t c\u00e1ch d\u1ec5 d\u00e0ng, sau \u0111\u00f3 \u00f4ng \u0111\u00e3 tham gia cu\u1ed9c thi",
                "Ada: Joey Ho\u00e0ng t\u1eed c\u1ee7a ch\u1ecb em, t\u1ed1t b\u1eb1ng c\u00e1ch s\u1eed d\u1ee5ng ph\u00e9p thu\u1eadt. Naughty \u01b0\u01a1ng ng\u1ea1nh, b\u00ed m\u1eadt tham gia cu\u1ed9c thi c\u1ee7a h\u1ecd chi\u1ebfn \u0111\u1ea5u",
                "Edward: ng\u01b0\u1eddi \u0111\u00e0n \u00f4ng b\u00ed \u1ea9n, gi\u1ecfi chi\u1ebfn \u0111\u1ea5u g\u1ea7n. B\u00ed \u1ea9n con s\u1ed1 t\u1eeb Ch\u00e2u M\u1ef9, gi\u1ed1ng nh\u01b0 cu\u1ed9c s\u1ed1ng \u0111\u01a1n \u0111\u1ed9c c\u1ee7a t\u1ef1 do.",
                ""};
        byte[] growthSteps = {4, 6, 8, 10, 12, 14, 16, 18, 20, 24, 24, 29, 4, 3, 8, 5, 12, 6, 18, 7, 24, 8, 30, 9, 2, 6,
                4, 10, 6, 14, 8, 18, 10, 24, 12, 29};
        int[] modeOrder = new int[3];
        modeOrder[1] = 1;
        modeOrder[2] = 2;
        lastSecondMs = 0L;
        countdown = 100;
        int[] sceneTypes = new int[24];
        sceneTypes[5] = 1;
        sceneTypes[6] = 1;
        sceneTypes[7] = 1;
        sceneTypes[8] = 1;
        sceneTypes[9] = 2;
        sceneTypes[10] = 2;
        sceneTypes[11] = 2;
        sceneTypes[12] = 2;
        sceneTypes[13] = 2;
        sceneTypes[14] = 4;
        sceneTypes[15] = 4;
        sceneTypes[16] = 4;
        sceneTypes[17] = 1;
        sceneTypes[18] = 1;
        sceneTypes[19] = 5;
        sceneTypes[20] = 1;
        sceneTypes[22] = 5;
        unusedCounter = 0;
        scrollX = 0;
        menuLabels = new String[]{"Tho\u00e1t", "B\u1eaft \u0111\u1ea7u", "Tr\u1eadn nhanh", "C\u00e0i \u0111\u1eb7t",
                "Tr\u1ee3 gi\u00fap", "Th\u00f4ng tin", "Tho\u00e1t", "\u0110ang t\u1ea3i...", ""};
        menuIndices = new int[]{1, 2, 3, 4, 5, 6};
        subMenuIndices = new int[]{2, 7, 3, 4, 5, 6, 6};
        // Wrapped once here to 120 pixels (screenWidth − 120) using the default font's widths.
        // drawIntro then scrolls the lines in state 12.
        introLines = wrapText("C\u01a1 th\u1ec3 c\u1ee7a con c\u00e1o 9 \u0111u\u00f4i \u0111\u1ed9c \u00e1c, kh\u00f4ng c\u00f3 cha v\u00e0 m\u1eb9 c\u1ee7a Naruto c\u1ee7a l\u00e0ng b\u1ecb c\u1ea3m l\u1ea1nh \u0110\u1ec3 cho ph\u00e9p nhi\u1ec1u ng\u01b0\u1eddi c\u00f4ng nh\u1eadn m\u00ecnh, m\u1ee5c ti\u00eau c\u1ee7a Naruto -. \u0110\u1ec3 tr\u1edf th\u00e0nh Hokage \u0110\u1ec3 n\u00f3, Naruto!!",
                screenWidth - 120);
        endingTexts = new String[]{"Ho\u00e0ng t\u1eed c\u1ee7a ch\u00fang t\u00f4i Joy",
                "Lisa c\u1ee9u v\u00e0 c\u00f4ng ch\u00faa", "C\u00e1c b\u1eadc ph\u1ee5 huynh. Clowns",
                "X\u1ee9ng \u0111\u00e1ng v\u1edbi h\u00ecnh ph\u1ea1t",
                "H\u00ecnh ph\u1ea1t, \u00f4ng \u0111\u00e3 lu\u00f4n lu\u00f4n \u0111i ngh\u1ec9",
                "V\u00e0o t\u1ed1i \u1ea9m", "Dungeon. Prince Card",
                "Hi\u1ec3u \u0111\u01b0\u1ee3c s\u1ef1 d\u0169ng c\u1ea3m c\u1ee7a h\u1ecd",
                "Nguy\u00ean v\u1eb9n. C\u00f4ng ch\u00faa Lisa",
                "C\u0169ng quy\u1ebft \u0111\u1ecbnh s\u1ebd lu\u00f4n lu\u00f4n \u1edf",
                "V\u1edbi ph\u1ee5 huynh v\u1ec1", "\u0110\u1eebng \u0111\u1ec3 h\u1ecd lo l\u1eafng v\u1ec1",
                ". M\u00e2y r\u00fat \u0111i, rung \u0111\u1ed9ng",
                "Grams \u0111\u00e3 kh\u00f4i ph\u1ee5c l\u1ea1i v\u01b0\u01a1ng qu\u1ed1c",
                "Y\u00ean b\u00ecnh c\u1ee7a qu\u00e1 kh\u1ee9.", "", "", "", "T\u1ea5t c\u1ea3 xem phim."};
        fadeBars = 0;
        scrollY = 0;
        scrollDone = 0;
        scrollStep = 1;
        String[] pauseLabels = {"Ti\u1ebfp t\u1ee5c", "Menu", "C\u00e0i \u0111\u1eb7t", "Tr\u1ee3 gi\u00fap", "Tho\u00e1t"};
        String[] shortPauseLabels = {"Ti\u1ebfp t\u1ee5c", "Menu", "Tr\u1ee3 gi\u00fap", "Tho\u00e1t"};
        pauseCursor = 0;
        // Positions 0 to 4 are the action codes drawPauseMenu switches on: resume, back to menu,
        // sound, help and exit.
        pauseMenuLabels = new String[]{"Tr\u1edf l\u1ea1i Game", "Menu", "\u00c2m thanh", "Tr\u1ee3 gi\u00fap", "Tho\u00e1t"};
        int[] fullOrder = new int[5];
        fullOrder[1] = 1;
        fullOrder[2] = 2;
        fullOrder[3] = 3;
        fullOrder[4] = 4;
        fullPauseOrder = fullOrder;
        int[] shortOrder = new int[4];
        shortOrder[1] = 1;
        shortOrder[2] = 3;
        shortOrder[3] = 4;
        // The short order lists codes 0, 1, 3 and 4, leaving out sound. Cursor position 2
        // therefore triggers help in the short menu.
        shortPauseOrder = shortOrder;
        int[] baseCurve = {2, 2, 2, 2, 2, 2, 2, 2, 2, 41, 2, 2, 81, 61, 2, 2, 2, 41, 1, 2, 11, 81, 2, 2, 2, 1, 41, 1,
                81, 11, 2, 2, 2, 2, 71, 91, 11, 2, 2, 2, 2, 71, 31, 21, 51, 21, 2, 2, 2, 31, 71, 2, 21, 51, 2, 2, 2, 31,
                2, 2, 2, 51, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        int[][] statCurves = new int[3][];
        int[] firstCurve = new int[72];
        firstCurve[0] = 2;
        firstCurve[1] = 2;
        firstCurve[2] = 2;
        firstCurve[3] = 2;
        firstCurve[4] = 2;
        firstCurve[5] = 2;
        firstCurve[6] = 2;
        firstCurve[7] = 2;
        firstCurve[8] = 2;
        firstCurve[9] = 43;
        firstCurve[10] = 2;
        firstCurve[11] = 2;
        firstCurve[12] = 83;
        firstCurve[13] = 63;
        firstCurve[14] = 2;
        firstCurve[15] = 2;
        firstCurve[16] = 2;
        firstCurve[17] = 43;
        firstCurve[18] = 3;
        firstCurve[19] = 2;
        firstCurve[20] = 13;
        firstCurve[21] = 83;
        firstCurve[22] = 2;
        firstCurve[23] = 2;
        firstCurve[24] = 2;
        firstCurve[25] = 3;
        firstCurve[26] = 43;
        firstCurve[28] = 83;
        firstCurve[29] = 13;
        firstCurve[30] = 2;
        firstCurve[31] = 2;
        firstCurve[32] = 2;
        firstCurve[33] = 2;
        firstCurve[34] = 70;
        firstCurve[35] = 91;
        firstCurve[36] = 10;
        firstCurve[37] = 2;
        firstCurve[38] = 2;
        firstCurve[39] = 2;
        firstCurve[40] = 2;
        firstCurve[41] = 73;
        firstCurve[42] = 33;
        firstCurve[43] = 20;
        firstCurve[44] = 53;
        firstCurve[45] = 23;
        firstCurve[46] = 2;
        firstCurve[47] = 2;
        firstCurve[48] = 2;
        firstCurve[49] = 33;
        firstCurve[50] = 73;
        firstCurve[51] = 2;
        firstCurve[52] = 23;
        firstCurve[53] = 53;
        firstCurve[54] = 2;
        firstCurve[55] = 2;
        firstCurve[56] = 2;
        firstCurve[57] = 33;
        firstCurve[58] = 2;
        firstCurve[59] = 2;
        firstCurve[60] = 2;
        firstCurve[61] = 53;
        firstCurve[62] = 2;
        firstCurve[63] = 2;
        firstCurve[64] = 2;
        firstCurve[65] = 2;
        firstCurve[66] = 2;
        firstCurve[67] = 2;
        firstCurve[68] = 2;
        firstCurve[69] = 2;
        firstCurve[70] = 2;
        firstCurve[71] = 2;
        statCurves[0] = firstCurve;
        int[] secondCurve = new int[72];
        secondCurve[0] = 2;
        secondCurve[1] = 2;
        secondCurve[2] = 2;
        secondCurve[3] = 2;
        secondCurve[4] = 2;
        secondCurve[5] = 2;
        secondCurve[6] = 2;
        secondCurve[7] = 2;
        secondCurve[8] = 2;
        secondCurve[9] = 40;
        secondCurve[10] = 2;
        secondCurve[11] = 2;
        secondCurve[12] = 80;
        secondCurve[13] = 60;
        secondCurve[14] = 2;
        secondCurve[15] = 2;
        secondCurve[16] = 2;
        secondCurve[17] = 40;
        secondCurve[19] = 2;
        secondCurve[20] = 10;
        secondCurve[21] = 80;
        secondCurve[22] = 2;
        secondCurve[23] = 2;
        secondCurve[24] = 2;
        secondCurve[25] = 2;
        secondCurve[26] = 40;
        secondCurve[28] = 80;
        secondCurve[29] = 10;
        secondCurve[30] = 2;
        secondCurve[31] = 2;
        secondCurve[32] = 2;
        secondCurve[33] = 2;
        secondCurve[34] = 30;
        secondCurve[35] = 90;
        secondCurve[36] = 10;
        secondCurve[37] = 2;
        secondCurve[38] = 2;
        secondCurve[39] = 2;
        secondCurve[40] = 2;
        secondCurve[41] = 70;
        secondCurve[42] = 30;
        secondCurve[43] = 20;
        secondCurve[44] = 50;
        secondCurve[45] = 20;
        secondCurve[46] = 2;
        secondCurve[47] = 2;
        secondCurve[48] = 2;
        secondCurve[49] = 30;
        secondCurve[50] = 70;
        secondCurve[51] = 2;
        secondCurve[52] = 20;
        secondCurve[53] = 50;
        secondCurve[54] = 2;
        secondCurve[55] = 2;
        secondCurve[56] = 2;
        secondCurve[57] = 30;
        secondCurve[58] = 2;
        secondCurve[59] = 2;
        secondCurve[60] = 2;
        secondCurve[61] = 50;
        secondCurve[62] = 2;
        secondCurve[63] = 2;
        secondCurve[64] = 2;
        secondCurve[65] = 2;
        secondCurve[66] = 2;
        secondCurve[67] = 2;
        secondCurve[68] = 2;
        secondCurve[69] = 2;
        secondCurve[70] = 2;
        secondCurve[71] = 2;
        statCurves[1] = secondCurve;
        int[] thirdCurve = new int[72];
        thirdCurve[0] = 2;
        thirdCurve[1] = 2;
        thirdCurve[2] = 2;
        thirdCurve[3] = 2;
        thirdCurve[4] = 2;
        thirdCurve[5] = 2;
        thirdCurve[6] = 2;
        thirdCurve[7] = 2;
        thirdCurve[8] = 2;
        thirdCurve[9] = 43;
        thirdCurve[10] = 2;
        thirdCurve[11] = 2;
        thirdCurve[12] = 73;
        thirdCurve[13] = 63;
        thirdCurve[14] = 2;
        thirdCurve[15] = 2;
        thirdCurve[16] = 2;
        thirdCurve[17] = 43;
        thirdCurve[18] = 3;
        thirdCurve[19] = 2;
        thirdCurve[20] = 13;
        thirdCurve[21] = 63;
        thirdCurve[22] = 2;
        thirdCurve[23] = 2;
        thirdCurve[24] = 2;
        thirdCurve[25] = 3;
        thirdCurve[26] = 43;
        thirdCurve[28] = 63;
        thirdCurve[29] = 13;
        thirdCurve[30] = 2;
        thirdCurve[31] = 2;
        thirdCurve[32] = 2;
        thirdCurve[33] = 2;
        thirdCurve[34] = 80;
        thirdCurve[35] = 91;
        thirdCurve[36] = 10;
        thirdCurve[37] = 2;
        thirdCurve[38] = 2;
        thirdCurve[39] = 2;
        thirdCurve[40] = 2;
        thirdCurve[41] = 83;
        thirdCurve[42] = 53;
        thirdCurve[43] = 20;
        thirdCurve[44] = 33;
        thirdCurve[45] = 23;
        thirdCurve[46] = 2;
        thirdCurve[47] = 2;
        thirdCurve[48] = 2;
        thirdCurve[49] = 53;
        thirdCurve[50] = 83;
        thirdCurve[51] = 2;
        thirdCurve[52] = 23;
        thirdCurve[53] = 33;
        thirdCurve[54] = 2;
        thirdCurve[55] = 2;
        thirdCurve[56] = 2;
        thirdCurve[57] = 53;
        thirdCurve[58] = 2;
        thirdCurve[59] = 2;
        thirdCurve[60] = 2;
        thirdCurve[61] = 30;
        thirdCurve[62] = 2;
        thirdCurve[63] = 2;
        thirdCurve[64] = 2;
        thirdCurve[65] = 2;
        thirdCurve[66] = 2;
        thirdCurve[67] = 2;
        thirdCurve[68] = 2;
        thirdCurve[69] = 2;
        thirdCurve[70] = 2;
        thirdCurve[71] = 2;
        statCurves[2] = thirdCurve;
        String[][] skillNotes = {{"H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng m\u00e1u(t\u0103ng m\u00e1u)",
                "Magic Handbook (t\u0103ng khe ph\u00e1p thu\u1eadt)",
                "T\u1ea5n c\u00f4ng m\u1ea1nh (c\u00f3 th\u1ec3 gia t\u0103ng m\u1ed9t s\u1ed1 thi\u1ec7t h\u1ea1i)",
                "N\u00e9m Boomerangs (c\u00e0ng cao c\u1ea5p, n\u00e9m xa h\u01a1n)",
                "B\u1eafn cung (c\u00e0ng cao c\u1ea5p, c\u00e0ng c\u00f3 nhi\u1ec1u s\u1ed1 l\u01b0\u1ee3ng cung v\u00e0 m\u0169i t\u00ean)",
                "Mai bom (c\u00e0ng cao c\u1ea5p, c\u00e0ng c\u00f3 nhi\u1ec1u s\u1ed1 l\u01b0\u1ee3ng bom)",
                "Th\u00e1nh Shield (c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c b\u00f9 \u0111\u1eafp b\u1eb1ng m\u1ed9t thi\u1ec7t h\u1ea1i t\u1ea5n c\u00f4ng \u0111\u1ed1i ph\u01b0\u01a1ng)",
                "\u00c1o gi\u00e1p b\u1ea3o v\u1ec7 (t\u0103ng t\u1ef7 l\u1ec7 ph\u00f2ng th\u1ee7)",
                "Ch\u1eb7n Dodge (v\u1edbi m\u1ed9t x\u00e1c su\u1ea5t nh\u1ea5t \u0111\u1ecbnh MISS)",
                "5-\u0111i\u1ec3m t\u0103ng trong c\u00e1c thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n."},
                {"H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng m\u00e1u(t\u0103ng m\u00e1u)",
                "Magic Handbook (t\u0103ng khe ph\u00e1p thu\u1eadt)",
                "T\u1ea5n c\u00f4ng m\u1ea1nh (c\u00f3 th\u1ec3 gia t\u0103ng m\u1ed9t s\u1ed1 thi\u1ec7t h\u1ea1i)",
                "N\u00e9m Boomerangs (c\u00e0ng cao c\u1ea5p, n\u00e9m xa h\u01a1n)",
                "Rain cung v\u00e0 m\u0169i t\u00ean (c\u1ea5p \u0111\u1ed9 cao h\u01a1n, nhi\u1ec1u h\u01a1n s\u1ed1 l\u01b0\u1ee3ng cung v\u00e0 m\u0169i t\u00ean)",
                "Mai bom (c\u00e0ng cao c\u1ea5p, c\u00e0ng c\u00f3 nhi\u1ec1u s\u1ed1 l\u01b0\u1ee3ng bom)",
                "Th\u00e1nh Shield (c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c b\u00f9 \u0111\u1eafp b\u1eb1ng m\u1ed9t thi\u1ec7t h\u1ea1i t\u1ea5n c\u00f4ng \u0111\u1ed1i ph\u01b0\u01a1ng)",
                "\u00c1o gi\u00e1p b\u1ea3o v\u1ec7 (t\u0103ng t\u1ef7 l\u1ec7 ph\u00f2ng th\u1ee7)",
                "Ch\u1eb7n Dodge (v\u1edbi m\u1ed9t x\u00e1c su\u1ea5t nh\u1ea5t \u0111\u1ecbnh MISS)",
                "5-\u0111i\u1ec3m t\u0103ng trong c\u00e1c thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n."},
                {"H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng m\u00e1u(t\u0103ng m\u00e1u)",
                "Magic Handbook (t\u0103ng khe ph\u00e1p thu\u1eadt)",
                "Mogong n\u00e2ng cao (c\u00f3 th\u1ec3 c\u1ea3i thi\u1ec7n m\u1ed9t s\u1ed1 thi\u1ec7t h\u1ea1i)",
                "B\u1eafn cung (c\u00e0ng cao c\u1ea5p, c\u00e0ng c\u00f3 nhi\u1ec1u s\u1ed1 l\u01b0\u1ee3ng cung v\u00e0 m\u0169i t\u00ean)",
                "Ice th\u00e9p gai (c\u00e0ng cao c\u1ea5p, c\u00e0ng l\u1edbn s\u1ed1 l\u01b0\u1ee3ng b\u0103ng th\u00e9p gai)",
                "Mai bom (c\u00e0ng cao c\u1ea5p, c\u00e0ng c\u00f3 nhi\u1ec1u s\u1ed1 l\u01b0\u1ee3ng bom)",
                "Th\u00e1nh Shield (c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c b\u00f9 \u0111\u1eafp b\u1eb1ng m\u1ed9t thi\u1ec7t h\u1ea1i t\u1ea5n c\u00f4ng \u0111\u1ed1i ph\u01b0\u01a1ng)",
                "H\u1ed3i sinh (h\u1ed3i sinh mi\u1ec5n ph\u00ed)",
                "N\u00e9 ma ph\u00e1p(n\u00e2ng  c\u01a1 h\u1ed9i MISS)",
                "5-\u0111i\u1ec3m t\u0103ng trong c\u00e1c thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n."}};
        introPlaying = true;
        logoShowing = true;
        soundAsking = true;
        backgroundImage = null;
        // Default centres for a 240-wide canvas. initScreenAssets recomputes them, giving the same
        // 48, 120 and 190 on that width.
        logoXs = new int[]{48, 120, 190};
        stepValues = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] jumpSteps = {16, 12, 2, -8, -12};
        int[] offsets = new int[4];
        offsets[0] = 18;
        offsets[1] = 15;
        offsets[2] = -2;
        cardOffsets = offsets;
        logoY = 72;
        // Each intro row holds three (kind, value) pairs for the left, middle and right slots,
        // followed by a delay. Kind −1 hides a slot. Kinds 0–4 draw logoImages[kind] value pixels
        // below the base line, and kinds 3 and 4 use the left or right slot x. Kind 5 draws a card
        // chosen by value. Example: row 3 draws logo 2, logo 0 and logo 1, each 16 pixels down.
        int[][] script = new int[34][];
        int[] openStep = new int[7];
        openStep[0] = 2;
        openStep[1] = stepValues[6];
        openStep[3] = stepValues[6];
        openStep[4] = 1;
        openStep[5] = stepValues[6];
        openStep[6] = 500;
        script[0] = openStep;
        int[] riseStep = new int[7];
        riseStep[0] = 2;
        riseStep[1] = stepValues[2];
        riseStep[3] = stepValues[2];
        riseStep[4] = 1;
        riseStep[5] = stepValues[2];
        riseStep[6] = cardDelay;
        script[1] = riseStep;
        int[] climbStep = new int[7];
        climbStep[0] = 2;
        climbStep[1] = stepValues[1];
        climbStep[3] = stepValues[1];
        climbStep[4] = 1;
        climbStep[5] = stepValues[1];
        climbStep[6] = cardDelay;
        script[2] = climbStep;
        int[] landStep = new int[8];
        landStep[0] = 2;
        landStep[1] = stepValues[0];
        landStep[3] = stepValues[0];
        landStep[4] = 1;
        landStep[5] = stepValues[0];
        landStep[6] = cardDelay;
        landStep[7] = 2;
        script[3] = landStep;
        script[4] = new int[]{-1, cardOffsets[0], -1, cardOffsets[0], -1, cardOffsets[0], cardDelay};
        script[5] = new int[]{-1, cardOffsets[0], 5, cardOffsets[0], -1, cardOffsets[0], cardDelay};
        script[6] = new int[]{-1, cardOffsets[0], 5, cardOffsets[1], -1, cardOffsets[0], cardDelay};
        script[7] = new int[]{-1, cardOffsets[0], 5, cardOffsets[2], -1, cardOffsets[0], cardDelay};
        script[8] = new int[]{-1, cardOffsets[0], 5, cardOffsets[3], -1, cardOffsets[0], cardDelay};
        script[9] = new int[]{-1, cardOffsets[0], 5, cardOffsets[0], -1, cardOffsets[0], cardDelay};
        script[10] = new int[]{-1, cardOffsets[0], 5, cardOffsets[1], 5, cardOffsets[0], cardDelay, 1};
        script[11] = new int[]{-1, cardOffsets[0], 5, cardOffsets[2], 5, cardOffsets[1], cardDelay};
        script[12] = new int[]{5, cardOffsets[0], 5, cardOffsets[3], 5, cardOffsets[2], cardDelay};
        script[13] = new int[]{5, cardOffsets[1], 5, cardOffsets[0], 5, cardOffsets[3], cardDelay};
        script[14] = new int[]{5, cardOffsets[2], 5, cardOffsets[1], 5, cardOffsets[0], cardDelay};
        script[15] = new int[]{5, cardOffsets[3], 5, cardOffsets[2], 5, cardOffsets[1], cardDelay};
        script[16] = new int[]{5, cardOffsets[0], 5, cardOffsets[3], 5, cardOffsets[2], cardDelay};
        script[17] = new int[]{5, cardOffsets[1], 5, cardOffsets[0], 5, cardOffsets[3], cardDelay};
        script[18] = new int[]{5, cardOffsets[2], 2, stepValues[0], 5, cardOffsets[0], cardDelay};
        script[19] = new int[]{5, cardOffsets[3], 2, stepValues[1], 5, cardOffsets[1], cardDelay};
        script[20] = new int[]{5, cardOffsets[0], 2, stepValues[2], 5, cardOffsets[2], cardDelay};
        script[21] = new int[]{5, cardOffsets[1], 2, stepValues[3], 5, cardOffsets[3], cardDelay};
        script[22] = new int[]{5, cardOffsets[2], 2, stepValues[4], 5, cardOffsets[0], cardDelay};
        script[23] = new int[]{5, cardOffsets[3], 2, stepValues[5], 5, cardOffsets[1], cardDelay};
        script[24] = new int[]{3, stepValues[0], 2, stepValues[6], 5, cardOffsets[2], cardDelay};
        script[25] = new int[]{3, stepValues[1], 2, stepValues[6], 5, cardOffsets[3], cardDelay};
        script[26] = new int[]{3, stepValues[2], 2, stepValues[6], 5, cardOffsets[0], cardDelay};
        script[27] = new int[]{3, stepValues[3], 2, stepValues[6], 5, cardOffsets[1], cardDelay};
        script[28] = new int[]{3, stepValues[4], 2, stepValues[6], 5, cardOffsets[2], cardDelay};
        script[29] = new int[]{3, stepValues[5], 2, stepValues[6], 5, cardOffsets[3], cardDelay};
        script[30] = new int[]{4, stepValues[0], 2, stepValues[6], 3, stepValues[6], cardDelay};
        script[31] = new int[]{4, stepValues[1], 2, stepValues[6], 3, stepValues[6], cardDelay};
        script[32] = new int[]{4, stepValues[2], 2, stepValues[6], 3, stepValues[6], cardDelay};
        script[33] = new int[]{4, stepValues[6], 2, stepValues[6], 3, stepValues[6], 1000};
        introScript = script;
        cardImageA = null;
        cardImageB = null;
        // Full-screen mode gives the canvas the whole display, which the fixed 240 by 320 layout
        // expects.
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        instance = this;
        sender = peltevel.b.a();
        // Runs before the game thread starts, so the first character choice already sees the
        // stored flag. A missing store leaves saveState at 0.
        loadSaveState();
        // When cMIDlet.useDisplay is set, showScreen must be called later to display the canvas
        // and start run().
        if (!cMIDlet.useDisplay) {
            Display.getDisplay(cMIDlet.midlet).setCurrent(this);
            new Thread(this).start();
        }
    }

    /**
     * 重新设置游戏数据并回到主菜单
     */
    private void resetGame() {
        roleColumn = 0;
        roleRow = 0;
        roleIndex = 0;
        countdown = 100;
        // Chakra returns to its maximum and the power dots to zero for both fighters. Hit points
        // are refilled later by runLoadSequence or state 9.
        barValues[8] = barValues[9];
        enemyPowerCount = 0;
        barValues[3] = barValues[4];
        powerCount = 0;
        tutorialMode = tutorialModeOnReset;
        promptIndex = 0;
        scrollX = 0;
        playerSlots[0] = 0;
        playerSlots[1] = 0;
        dialogIndex = 0;
        menuIndex = 1;
        menuPos = 0;
        transitionPhase = 0;
        // Tile sheets, selection art and HUD images are dropped and System.gc() runs before the
        // menu images below are loaded; fighter sprites are released right after. Each loader
        // checks for null, so everything is created again on demand.
        releaseTiles();
        releaseSelectImages();
        uiImage = null;
        hpImage = null;
        readyImage = null;
        countdownImage = null;
        numImage = null;
        onePTwoPImage = null;
        zhakelaImage = null;
        zhakela1Image = null;
        zhakelaBarImage = null;
        zhakelaDotImage = null;
        System.gc();
        releaseCharImages();
        pendingLoad = false;
        restartFlag = false;
        state = 5;
        // A missing image is swallowed here and its field stays null.
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/title.png");
            }
            if (splashImages[0] == null) {
                splashImages[0] = Image.createImage("/splash.png");
            }
            if (splashImages[1] == null) {
                splashImages[1] = Image.createImage("/menuKuang.png");
            }
        } catch (Exception ex) {
        }
        // playSound does nothing if this track is already playing, so returning to the menu does
        // not restart it.
        if (soundOn) {
            playSound("soundopen", true, 1);
        }
    }

    /**
     * 开始新游戏前释放菜单图片并重置关卡
     */
    private void prepareStage() {
        // Menu art is freed because the game screens do not draw it. drawIntro and resetGame
        // reload it when they find it null.
        titleImage = null;
        splashImages[0] = null;
        splashImages[1] = null;
        scores[1] = 68;
        scores[2] = 127;
        stage = 0;
        transitionPhase = 0;
        // −1 means no pending page request for drawScrollText, so a new sub-menu does not start
        // with a leftover page move.
        menuMove = -1;
        TextPager.clearPages();
    }

    private static void openSubMenu(int index) {
        // A stateTimer of 0 makes state 11 clear the screen on its first frame and draw the page
        // on the next.
        stateTimer = 0;
        subMenuKind = (byte) (index - 1);
        state = 11;
    }

    /**
     * 绘制以'^'分行的可翻页文本
     * @param text 需要绘制的文本字符串
     * @param color 字体颜色
     */
    private static void drawScrollText(String text, int color) {
        int start = 0;
        // At most one page move happens per call. Request 1 moves down six lines while pages
        // remain, and any other pending request moves up. When the whole text fitted on the last
        // draw, only an up request (2) is honoured. Each consumed request sets menuMove back to
        // −1.
        if (menuMove != -1 && !scrollAtEnd) {
            // 下翻
            if (menuMove == 1) {
                if (subCursor < subMax - 1) {
                    subCursor++;
                    menuScroll += 6;
                }
            // 否则就是上翻
            } else if (subCursor > 0) {
                subCursor--;
                menuScroll -= 6;
            }
            menuMove = -1;
        } else if (scrollAtEnd && menuScroll > 0 && menuMove == 2 && subCursor > 0) {
            menuScroll -= 6;
            subCursor--;
            menuMove = -1;
        }
        // The first line's y is pulled up by menuScroll lines. Example with fontHeight 12: each
        // line takes 13 pixels, so menuScroll 6 gives 2 − 78 = −76, and the seventh segment lands
        // at y 2.
        int offSetY = 2 - menuScroll * (fontHeight + 1);
        scrollAtEnd = false;
        int end;
        do {
            // Stops once y reaches the seventh line slot (2 + 13 × 6 = 80 with fontHeight 12). It
            // returns with scrollAtEnd false, so a later down request can still page on.
            if (offSetY >= 2 + (fontHeight + 1) * 6) {
                return;
            }
            // Segments are separated by '^'. When no separator remains, the last segment runs to
            // the end of the text.
            if ((end = text.indexOf('^', start)) == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Segments scrolled above the top still advance y but are not drawn.
            if (offSetY >= 2) {
                // A shadow copy is drawn one pixel right and down in dark grey, then the centred
                // line in the requested colour without an outline.
                drawText(line, (screenWidth - font.stringWidth(line)) / 2 + 1, offSetY + 1, 4473924, 0);
                drawText(line, -1, offSetY, color, -1);
            }
            offSetY += fontHeight + 1;
        } while ((start = end + 1) <= text.length());
        // Reached only when every segment fitted inside the six-line window.
        scrollAtEnd = true;
    }

    /**
     * 绘制向上滚动的文本(开场和结局)
     * @param lines 文本
     */
    private void drawIntro(String[] lines) {
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/title.png");
            }
            if (splashImages[0] == null) {
                loadSplashImage(0, "/splash.png");
            }
            if (splashImages[1] == null) {
                loadSplashImage(1, "/menuKuang.png");
            }
        } catch (Exception ex) {
        }
        gfx.setColor(0);
        gfx.setClip(0, 0, screenWidth, screenHeight);
        fillScreen(0);
        gfx.drawImage(splashImages[0], screenWidth / 2 - splashImages[0].getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
        // Three phases. The bars grow from 0 to 30 pixels, the text scrolls up between them, then
        // the bars shrink back to 0 before the screen is left.
        if (scrollDone == 0) {
            if (fadeBars >= 30) {
                gfx.setClip(0, 30, screenWidth, screenHeight - 60);
                gfx.setFont(font);
                gfx.setColor(16777215);
                for (int i = 0; i < lines.length; i++) {
                    // Line i starts just above the bottom bar and rises by scrollStep each frame.
                    // Lines are fontHeight + 3 apart, and the clip set above hides them behind the
                    // 30-pixel bars.
                    drawText(lines[i], -1, screenHeight - 30 - scrollY + i * (fontHeight + 3), 16777215, 0);
                }
                scrollY += scrollStep;
                // Example: 10 lines, fontHeight 12 and height 320 end the scroll once scrollY
                // passes 11 × 12 + 260 = 392.
                if (scrollY > (lines.length + 1) * fontHeight + screenHeight - 60) {
                    scrollDone = 1;
                }
            } else {
                fadeBars++;
            }
        } else if (fadeBars > 0) {
            fadeBars--;
        } else {
            scrollDone = 0;
            scrollY = 0;
            // The ending (state 13) returns to the menu. The opening goes to level loading (state
            // 2) and frees the splash image, which the level screens do not use.
            if (state == 13) {
                state = 5;
                resetGame();
            } else {
                state = 2;
                splashImages[0] = null;
            }
        }
        // The right soft key jumps straight to the closing phase, where the bars shrink.
        if ((keysJustPressed & 0x10000) != 0) {
            scrollDone = 1;
        }
        // Holding down or 8 (mask 0x900 in keysPrevHeld) scrolls at 8 pixels per frame instead of
        // 1.
        if ((keysPrevHeld & 0x900) != 0) {
            scrollStep = 8;
        } else {
            scrollStep = 1;
        }
        gfx.setColor(0);
        // The bars are drawn after the text so they cover the lines as they enter and leave.
        gfx.fillRect(0, 0, screenWidth, fadeBars);
        gfx.fillRect(0, screenHeight - fadeBars, screenWidth, fadeBars);
        if (state != 13) {
            drawSoftKeys(null, "B\u1ecf qua");
            return;
        }
        drawSoftKeys(null, "H\u1ebft");
    }

    private void drawPauseMenu() {
        fillScreen(0);
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setColor(16777215);
        // Labels are centred using one wide glyph's width times the label length, not stringWidth.
        // Rows are fontHeight + 2 apart and start so that five (or four) rows sit around the
        // vertical middle.
        if (fullMenu) {
            for (int i = 0; i < 5; i++) {
                if (pauseCursor == i) {
                    gfx.setColor(16711680);
                } else {
                    gfx.setColor(16777215);
                }
                gfx.drawString(pauseMenuLabels[fullPauseOrder[i]],
                        screenWidth - font.charWidth('\u54c8') * pauseMenuLabels[fullPauseOrder[i]].length() >> 1,
                        screenHeight / 2 - fontHeight * 5 / 2 + (fontHeight + 2) * i, 0);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                if (pauseCursor == i) {
                    gfx.setColor(16711680);
                } else {
                    gfx.setColor(16777215);
                }
                gfx.drawString(pauseMenuLabels[shortPauseOrder[i]],
                        screenWidth - font.charWidth('\u54c8') * pauseMenuLabels[shortPauseOrder[i]].length() >> 1,
                        screenHeight / 2 - (fontHeight << 2) / 2 + (fontHeight + 2) * i, 0);
            }
        }
        int submax = fullMenu ? 5 : 4;
        // Mask 2304 is down or 8, and 1028 is up or 2. The cursor stops at both ends instead of
        // wrapping.
        if (isKeyJustPressed(2304) && pauseCursor < submax - 1) {
            pauseCursor++;
        }
        if (isKeyJustPressed(1028) && pauseCursor > 0) {
            pauseCursor--;
        }
        // Converts the cursor row to an action code through the order table of the current menu
        // size.
        int selected = fullMenu ? fullPauseOrder[pauseCursor] : shortPauseOrder[pauseCursor];
        // Mask 49184 covers the left soft key, fire and 5.
        if (isKeyJustPressed(49184)) {
            switch (selected) {
                case 0:
                    state = 7;
                    return;
                case 1:
                    // returnState remembers the pause state (14), so the confirmation screen or
                    // sub-menu can come back here.
                    returnState = state;
                    state = 500;
                    return;
                case 2:
                    returnState = state;
                    openSubMenu(3);
                    return;
                case 3:
                    returnState = state;
                    openSubMenu(4);
                    return;
                case 4:
                    // State 0 makes run() destroy the MIDlet on its next pass.
                    state = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绘制指定图片，如果宽度和高度为-1，根据图片宽高绘制
     * @param img 图片对象
     * @param dx 绘制后的X坐标
     * @param dy 绘制后的Y坐标
     * @param width 绘制图片的宽度
     * @param height 绘制图片的高度
     * @param sx 区域在图片中的X坐标
     * @param sy 区域在图片中的Y坐标
     */
    private static void drawImageAt(Image img, int dx, int dy, int width, int height, int sx, int sy) {
        if (width == -1 && height == -1) {
            width = img.getWidth();
            height = img.getHeight();
        }
        // Clips to the destination rectangle and shifts the image so that (sx, sy) lands on (dx,
        // dy), showing one cell of a sprite sheet. Example: dx 100 and sx 28 draw the image at x
        // 72, so only its second 28-pixel column is visible.
        gfx.setClip(dx, dy, width, height);
        gfx.drawImage(img, dx - sx, dy - sy, 0);
    }

    /**
     * 播放音乐，已在播放同名音乐时不做处理
     * @param soundName 根目录下的音乐名
     * @param loop 是否循环播放
     * @param type 音乐类型
     */
    private void playSound(String soundName, boolean loop, int type) {
        // Asking for the track that is already playing does nothing, so callers can request music
        // on every return to a screen without restarting it.
        if (!currentSound.equals(soundName)) {
            stopSound();
            // Index 1 selects audio/midi from mimeTypes. The name is recorded only after start
            // succeeds, so a failed start is tried again by the next call.
            createPlayer(soundName, loop, 1);
            try {
                if (player != null) {
                    player.realize();
                    player.prefetch();
                    player.start();
                    currentSound = soundName;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 创建音频播放器
     * @param soundName 音频在根目录的文件名(不含.mid)
     * @param loop 是否循环播放
     * @param type mimeTypes中的下标
     */
    private void createPlayer(String soundName, boolean loop, int type) {
        try {
            InputStream is;
            // Reads "/<name>.mid" from the JAR. If the resource is missing, no new player is made
            // and player keeps the null that stopSound left.
            if ((is = getClass().getResourceAsStream("/" + soundName + ".mid")) != null) {
                (player = Manager.createPlayer(is, mimeTypes[type])).realize();
                if (loop) {
                    // A loop count of −1 makes the player repeat endlessly.
                    player.setLoopCount(-1);
                }
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the current player and clears it. Resetting currentSound lets a later playSound
     * with the same name start again. Exceptions are ignored.
     */
    private static void stopSound() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                currentSound = "";
                System.gc();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * State 104. It explains that a new game replaces saved progress and waits for yes (left soft)
     * or no (right soft).
     */
    private void drawNewGamePrompt() {
        fillScreen(0);
        gfx.setColor(16777215);
        gfx.setFont(font);
        gfx.drawString("B\u1eaft \u0111\u1ea7u m\u1ed9t tr\u00f2 ch\u01a1i m\u1edbi s\u1ebd \u0111\u01b0\u1ee3c s\u1ea3n ph\u1ea9m n\u00e0o",
                screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        gfx.drawString("Tr\u01b0\u1edbc tr\u00f2 ch\u01a1i h\u1ed3 s\u01a1, bao g\u1ed3m c\u1ea3", screenWidth >> 1, 22, Graphics.HCENTER | Graphics.TOP);
        gfx.drawString("V\u00e0 c\u1ea5p l\u1edbp. Cho d\u00f9 \u0111\u1ec3 b\u1eaft \u0111\u1ea7u", screenWidth >> 1, 42, Graphics.HCENTER | Graphics.TOP);
        gfx.drawString("B\u1eaft \u0111\u1ea7u?", screenWidth >> 1, 62, Graphics.HCENTER | Graphics.TOP);
        drawSoftKeys("C\u00f3", "Kh\u00f4ng");
        // Yes deletes the stage-progress store that fadeStep writes, then starts the story intro.
        // A missing store is ignored, since there may be nothing saved yet.
        if (isKeyJustPressed(32768)) {
            try {
                RecordStore.deleteRecordStore("wudangkkkk999");
            } catch (RecordStoreNotFoundException ex) {
            } catch (RecordStoreException ex) {
            }
            prepareStage();
            state = 12;
            TextPager.clearPages();
            return;
        }
        if ((keysJustPressed & 0x10000) != 0) {
            state = 5;
        }
    }

    private void initScreenAssets() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // 128-pixel-wide devices get a short logo sequence with three images, and state 999 uses
        // smallScreen to pick that sequence.
        if (canvasWidth == 128) {
            smallScreen = true;
            try {
                logoImages = new Image[6];
                logoImage = Image.createImage("/logo/gameLogo.png");
                logoImages[2] = Image.createImage("/logo/logo2.png");
                logoImages[4] = Image.createImage("/logo/logo4.png");
                return;
            } catch (Exception ex) {
                return;
            }
        }
        try {
            logoImage = Image.createImage("/logo/gameLogo.png");
            if (canvasWidth == 240) {
                backgroundImage = Image.createImage("/logo/d_bg.png");
                soundAskImage = Image.createImage("/logo/d_soundAsk.png");
            } else {
                backgroundImage = Image.createImage("/logo/z_bg.png");
                soundAskImage = Image.createImage("/logo/z_soundAsk.png");
            }
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            cardImageA = Image.createImage("/logo/logo51.png");
            cardImageB = Image.createImage("/logo/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
        // Example on a 240-wide canvas: offset 70 gives slot centres 48, 120 and 190, with the
        // left slot two extra pixels further left.
        int logoXOffset = canvasWidth == 240 ? 70 : 53;
        logoXs[0] = canvasWidth / 2 - (logoXOffset + 2);
        logoXs[1] = canvasWidth / 2;
        logoXs[2] = canvasWidth / 2 + logoXOffset;
        // The base line sits 80 pixels above the middle; a 320-high canvas gives logoY 80.
        logoY = canvasHeight / 2 - 80;
    }

    /**
     * Each call sets the canvas current and starts a new thread running run().
     */
    public final void showScreen() {
        Display.getDisplay(cMIDlet.midlet).setCurrent(this);
        new Thread(this).start();
    }

    public static void pauseDisplay() {
        // In MIDP, setCurrent(null) asks for the application to move to the background.
        Display.getDisplay(cMIDlet.midlet).setCurrent(null);
    }

    /**
     * 绘制logo动画的一帧
     * @param g 图形对象
     */
    private void drawIntroFrame(Graphics g) {
        // Clears the frame and draws the background centred before the three slots are laid over
        // it.
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(backgroundImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < 3; i++) {
            // i << 1 picks a slot's kind and (i << 1) + 1 its value within the current row.
            if (introScript[introIndex][i << 1] != -1) {
                int logoX = logoXs[i];
                if (introScript[introIndex][i << 1] == 3) {
                    logoX = logoXs[0];
                } else if (introScript[introIndex][i << 1] == 4) {
                    logoX = logoXs[2];
                }
                if (introScript[introIndex][i << 1] == 5) {
                    // Moves the middle and right cards one pixel left; the left card is not
                    // shifted.
                    int[] cardShift = new int[3];
                    cardShift[1] = -1;
                    cardShift[2] = -1;
                    // The value is matched against the cardOffsets tags: 18 draws card A, 15 draws
                    // logoImages[5], −2 draws card B, and 0 draws nothing in that slot.
                    if (introScript[introIndex][(i << 1) + 1] == cardOffsets[0]) {
                        g.drawImage(cardImageA, logoX + cardShift[i], logoY + 55, Graphics.HCENTER | Graphics.TOP);
                    } else if (introScript[introIndex][(i << 1) + 1] == cardOffsets[1]) {
                        g.drawImage(logoImages[introScript[introIndex][i << 1]], logoX, logoY + 28 + 55, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (introScript[introIndex][(i << 1) + 1] == cardOffsets[2]) {
                        g.drawImage(cardImageB, logoX + cardShift[i], logoY + 55, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // The centre y is value + logoY + 83. With logoY 80 and value 16, the image
                    // centre sits at y 179.
                    g.drawImage(logoImages[introScript[introIndex][i << 1]], logoX,
                            introScript[introIndex][(i << 1) + 1] + logoY + 28 + 55, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Just-pressed keys are those held now but not on the previous paint. Example: previous
        // 0x20 and now 0x24 give a just-pressed set of 0x04.
        keysJustPressed = ~keysPrevHeld & keysPressed;
        keysPrevHeld = keysPressed;
        gfx = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        setClipRect(0, 0, screenWidth, screenHeight);
        try {
            switch (state) {
                case 1:
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    fillScreen(0);
                    break;
                case 2:
                    runLoadSequence();
                    break;
                case 3:
                    // State 3 spreads startup loading over frames, so the loading text appears
                    // before the slow steps run.
                    if (stateTimer <= 0) {
                        fillScreen(0);
                        stateTimer = 1;
                    }
                    // Only loadStep values 2, 13 and 14 do work, and 16 or above leaves for the
                    // menu. Every other value just redraws the loading text.
                    if (loadStep != 0 && loadStep != 1) {
                        if (loadStep == 2) {
                            scene = new GameWorld();
                        } else if (loadStep < 3 || loadStep > 12) {
                            if (loadStep >= 13 && loadStep <= 14) {
                                if (loadStep == 13) {
                                    loadRecords();
                                } else {
                                    // Both sizes are rounded down to a multiple of the tile size,
                                    // which only works when tileW and tileH are powers of two (+
                                    // binds tighter than &). With 240 by 320 and 16-pixel tiles:
                                    // (240 + 32) & ~15 = 272 and (320 − 16 + 32) & ~15 = 336.
                                    bufferWidth = screenWidth + (tileW << 1) & ~(tileW - 1);
                                    bufferHeight = screenHeight - 16 + (tileH << 1) & ~(tileH - 1);
                                    directTileGfx = DirectUtils.getDirectGraphics(
                                            bufferGraphics = (tileBuffer = Image.createImage(bufferWidth, bufferHeight))
                                                    .getGraphics());
                                }
                            } else if (loadStep != 15) {
                                // From loadStep 16 on, the menu opens. The break skips both the
                                // loading text and the loadStep increment.
                                state = 5;
                                if (soundOn) {
                                    playSound("soundopen", true, 1);
                                }
                                stateTimer = 1;
                                break;
                            }
                        }
                    }
                    fillScreen(0);
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    gfx.drawString("T\u1ea3i v\u1ec1 ...", screenWidth - font.charWidth('\u54c8') * 6 >> 1,
                            screenHeight - fontHeight >> 1, 0);
                    loadStep++;
                    break;
                case 4:
                    setClipRect(0, 0, screenWidth, screenHeight);
                    fillScreen(0);
                    gfx.setColor(16711680);
                    gfx.drawString("Ch\u1ecdn \u0111i\u1ec3m:" + stage, 0, screenHeight / 2, 0);
                    break;
                case 5:
                    fillScreen(0);
                    // scrollX drops by one at each drawImage call, two per frame. Java's remainder
                    // keeps the first copy between −525 and 0, and the second copy 526 pixels to
                    // the right fills the gap.
                    gfx.drawImage(splashImages[0], scrollX-- % 526, 0, Graphics.TOP | Graphics.LEFT);
                    gfx.drawImage(splashImages[0], scrollX-- % 526 + 526, 0, Graphics.TOP | Graphics.LEFT);
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.drawImage(titleImage, screenWidth >> 1, screenHeight >> 2, Graphics.HCENTER | Graphics.VCENTER);
                    gfx.drawImage(splashImages[1], screenWidth >> 1, screenHeight - 24, Graphics.HCENTER | Graphics.VCENTER);
                    gfx.setColor(0);
                    // A black copy one pixel right and down acts as a shadow behind the coloured
                    // label drawn next.
                    gfx.drawString("<" + menuLabels[menuIndex] + ">",
                            (screenWidth - font.stringWidth("<" + menuLabels[menuIndex] + ">")) / 2 - 4,
                            screenHeight - 32 + 1, 0);
                    if (menuIndex == 7) {
                        gfx.setColor(16711680);
                    } else {
                        gfx.setColor(8740418);
                    }
                    gfx.drawString("<" + menuLabels[menuIndex] + ">",
                            (screenWidth - font.stringWidth("<" + menuLabels[menuIndex] + ">")) / 2 - 5,
                            screenHeight - 32, 0);
                    // Mask 4112 is left or 4. The position wraps from 0 to 5, and without the full
                    // menu the settings entry is stepped over.
                    if (isKeyJustPressed(4112)) {
                        menuPos--;
                        if (menuPos < 0) {
                            menuPos = 5;
                        }
                        // The skip moves one extra place. The skipped label 3 sits at menuPos 2,
                        // so left from position 3 lands on 1 and right from 1 lands on 3.
                        if (!fullMenu && menuIndices[menuPos] == 3) {
                            menuPos--;
                        }
                        menuIndex = menuIndices[menuPos];
                    }
                    // Mask 8256 is right or 6. It wraps from 5 back to 0 with the same skip rule.
                    if (isKeyJustPressed(8256)) {
                        menuPos++;
                        if (menuPos > 5) {
                            menuPos = 0;
                        }
                        if (!fullMenu && menuIndices[menuPos] == 3) {
                            menuPos++;
                        }
                        menuIndex = menuIndices[menuPos];
                    }
                    if (isKeyJustPressed(49184)) {
                        // While the tutorial is on, Start first asks about it in state 777, and
                        // Quick battle turns it off.
                        if (tutorialMode) {
                            if (menuIndex == 1) {
                                state = 777;
                                tutorialModeOnReset = true;
                                // This break leaves the whole state switch, so no menu action runs
                                // on the frame that opens the tutorial question.
                                break;
                            }
                            if (menuIndex == 2) {
                                tutorialMode = false;
                                tutorialModeOnReset = true;
                            }
                        }
                        switch (menuIndex) {
                            // Story mode plays the intro text (state 12), then loads the level
                            // with dialog enabled.
                            case 1:
                                gameMode = 0;
                                prepareStage();
                                state = 12;
                                TextPager.clearPages();
                                inDialog = true;
                                break;
                            case 2:
                                gameMode = 1;
                                prepareStage();
                                state = 100;
                                loadSelectImages();
                                TextPager.clearPages();
                                inDialog = false;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                openSubMenu(menuIndex);
                                break;
                            case 6:
                                state = 0;
                                break;
                            case 7:
                                state = -5;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 7:
                    // During dialog the world is drawn but not updated, so the fight stays frozen
                    // until the text ends.
                    if (inDialog) {
                        drawMap(GameWorld.offsetX, GameWorld.offsetY);
                        GameWorld.draw();
                        drawDialogPanel();
                    } else if (showCountdown) {
                        drawMap(GameWorld.offsetX, GameWorld.offsetY);
                        GameWorld.draw();
                        drawHud();
                        panelTimer++;
                        // From frame 21, the countdown cell x is (panelTimer / 15 − 2) × 28.
                        // Frames 30–44 show cell 0, 45–59 cell 1 (x 28) and 60–70 cell 2 (x 56).
                        // Frames 0–20 show the ready banner from row 96.
                        if (panelTimer > 20) {
                            drawImageAt(countdownImage, screenWidth / 2 - 14, screenHeight / 2 - 20, 28, 40,
                                    (panelTimer / 15 - 2) * 28, 0);
                        } else if (panelTimer >= 0) {
                            drawImageAt(readyImage, screenWidth / 2 - 55, screenHeight / 2 - 24, 110, 48, 0, 96);
                        }
                        // After 70 frames the overlay ends and play starts.
                        if (panelTimer > 70) {
                            panelTimer = 0;
                            showCountdown = false;
                        }
                    } else if (roundOver) {
                        drawMap(GameWorld.offsetX, GameWorld.offsetY);
                        GameWorld.draw();
                        drawHud();
                        // The banner sheet holds 48-pixel rows: row 0 for a win, 48 for a loss.
                        if (roundWon) {
                            drawImageAt(readyImage, screenWidth / 2 - 55, screenHeight / 2 - 24, 110, 48, 0, 0);
                        } else {
                            drawImageAt(readyImage, screenWidth / 2 - 55, screenHeight / 2 - 24, 110, 48, 0, 48);
                        }
                        panelTimer++;
                        // After 40 frames a new level loads (state 2). A loss calls resetGame,
                        // whose state 5 replaces that 2 and returns to the menu.
                        if (panelTimer > 40) {
                            panelTimer = 0;
                            state = 2;
                            if (!roundWon) {
                                resetGame();
                            }
                            roundOver = false;
                        }
                        if (gameMode == 0 && inDialog) {
                            drawDialogPanel();
                        } else {
                            inDialog = false;
                        }
                    } else {
                        // The left soft key pauses. loadUiImages runs again because the pause menu
                        // is drawn without the HUD.
                        if (isKeyJustPressed(32768)) {
                            state = 14;
                            loadUiImages();
                        }
                        // The world updates before the map is drawn, so the map uses this frame's
                        // camera offsets.
                        scene.update();
                        drawMap(GameWorld.offsetX, GameWorld.offsetY);
                        if (!fillEnabled) {
                            fillScreen(fillColor);
                        }
                        GameWorld.draw();
                        drawHud();
                        if (tutorialMode && promptIndex < promptTexts.length) {
                            // Four copies offset by one pixel in each direction form an outline,
                            // then the prompt is drawn on top in its own colour.
                            gfx.setColor(-1);
                            gfx.drawString(promptTexts[promptIndex], 120, 179, textAnchor);
                            gfx.drawString(promptTexts[promptIndex], 120, 181, textAnchor);
                            gfx.drawString(promptTexts[promptIndex], 119, 180, textAnchor);
                            gfx.drawString(promptTexts[promptIndex], 121, 180, textAnchor);
                            gfx.setColor(3289805);
                            gfx.drawString(promptTexts[promptIndex], 120, 180, textAnchor);
                            // animFrame cycles 0–9. animFrame / 6 is 0 for 0–5 and 1 for 6–9; that
                            // value picks the button cell and moves the caption 5 pixels and the
                            // arrow 10 pixels.
                            animFrame++;
                            if (animFrame > 9) {
                                animFrame = 0;
                                animStep++;
                            }
                            if (buttonImages[0] != null) {
                                // On step 1 the caption switches to " 5" every other 10-frame
                                // period, showing a jump followed by an attack.
                                softLabels[stepJumpAttack] = " 2";
                                if (promptIndex == 1) {
                                    if (animStep == 1) {
                                        softLabels[stepJumpAttack] = " 5";
                                    }
                                    if (animStep >= 2) {
                                        animStep = 0;
                                    }
                                }
                                drawImageAt(buttonImages[0], 108, 120, 44, 36, 0, animFrame / 6 * 36);
                                gfx.setClip(0, 0, screenWidth, screenHeight);
                                gfx.setColor(-1);
                                gfx.drawString(softLabels[promptIndex], 122, 119 + animFrame / 6 * 5, 0);
                                gfx.drawString(softLabels[promptIndex], 122, 121 + animFrame / 6 * 5, 0);
                                gfx.drawString(softLabels[promptIndex], 121, 120 + animFrame / 6 * 5, 0);
                                gfx.drawString(softLabels[promptIndex], 123, 120 + animFrame / 6 * 5, 0);
                                gfx.setColor(0);
                                gfx.drawString(softLabels[promptIndex], 122, 120 + animFrame / 6 * 5, 0);
                                drawImageAt(buttonImages[1], 119, 90 + animFrame / 6 * 10, 23, 24, 0,
                                        animFrame / 6 * 24);
                            }
                        }
                        if (fading) {
                            fadeStep(screenWidth / 16, 3);
                        }
                    }
                    // Past the last tutorial step, the game drops the tutorial and goes to the
                    // quick-battle character choice with chakra and power reset.
                    if (tutorialMode && promptIndex > stepExit) {
                        gameMode = 1;
                        prepareStage();
                        state = 100;
                        loadSelectImages();
                        TextPager.clearPages();
                        inDialog = false;
                        promptIndex = 0;
                        tutorialMode = false;
                        barValues[3] = barValues[4];
                        enemyPowerCount = 0;
                        powerCount = 0;
                        buttonImages[0] = null;
                        buttonImages[1] = null;
                    }
                    break;
                case 9:
                    setClipRect(0, 0, screenWidth, screenHeight);
                    gfx.setColor(0);
                    drawMap(GameWorld.offsetX, GameWorld.offsetY);
                    GameWorld.draw();
                    drawHud();
                    drawSoftKeys("X\u00e1c nh\u1eadn", null);
                    // The right soft key reloads the level with full hit points while stage is 16
                    // or below; past that it returns to the menu. The left soft key always returns
                    // to the menu.
                    if ((keysJustPressed & 0x10000) != 0) {
                        if (stage <= 16) {
                            state = 2;
                            barValues[1] = barValues[2];
                            break;
                        }
                        resetGame();
                        break;
                    }
                    if ((keysJustPressed & 0x8000) != 0) {
                        resetGame();
                    }
                    break;
                case 11:
                    // The right soft key leaves the sub-menu. It goes back to returnState when one
                    // was set (the pause menu) and to the main menu otherwise, and it clears the
                    // paging state.
                    if (isKeyJustPressed(65536)) {
                        if (returnState == 0) {
                            state = 5;
                        } else {
                            state = returnState;
                            returnState = 0;
                        }
                        menuMove = -1;
                        subCursor = 0;
                        menuScroll = 0;
                        if (returnState != 0) {
                            state = 5;
                        }
                        break;
                    }
                    // The sound page toggles on select. The help and info pages go up on mask
                    // 0x404 (up or 2) and down on mask 51488 (select, fire, 5, down or 8). Each
                    // input sets stateTimer to 0 so the page is redrawn.
                    if (subMenuKind != 3 && subMenuKind != 4) {
                        if (subMenuKind == 2 && isKeyJustPressed(49184)) {
                            soundOn = !soundOn;
                            stateTimer = 0;
                            if (!soundOn) {
                                stopSound();
                            } else if (returnState == 0) {
                                playSound("soundopen", true, 1);
                            } else {
                                playSound("soundin", true, 1);
                            }
                        }
                    } else if ((keysJustPressed & 0x404) != 0) {
                        menuMove = 2;
                        stateTimer = 0;
                    } else if (isKeyJustPressed(51488)) {
                        menuMove = 1;
                        stateTimer = 0;
                    }
                    // The screen is cleared when stateTimer is 0 and the page is drawn when it is
                    // 1. Later frames draw nothing until an input sets the timer back to 0.
                    if (stateTimer == 0) {
                        gfx.setColor(0);
                        gfx.setClip(0, 0, screenWidth, screenHeight);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                    } else if (stateTimer == 1) {
                        if (subMenuKind == 4) {
                            subMax = 2;
                            drawScrollText("T\u00ean game:^Naruto-Fighting2010^Vi\u1ec7t h\u00f3a:^Bandich^M\u1ecdi chi ti\u1ebft xin li\u00ean h\u1ec7 lienhe@bandich.example",
                                    16770143);
                        } else if (subMenuKind == 3) {
                            subMax = 1;
                            drawScrollText("^ Tr\u1ee3 gi\u00fap: ^ 4 / 6 ph\u00edm \u0111\u1ec3 \u0111i\u1ec1u khi\u1ec3n tr\u00e1i / ph\u1ea3i ^ 1 / 3 ph\u00edm \u0111\u1ec3 \u0111i\u1ec1u khi\u1ec3n tr\u00e1i nh\u1ea3y xi\u00ean / nh\u1ea3y nghi\u00eang b\u00ean ph\u1ea3i ^ 2 ph\u00edm \u0111\u1ec3 \u0111i\u1ec1u khi\u1ec3n n\u00fat ph\u00e1t h\u00e0nh tr\u1edf l\u00ean nh\u1ea3y .^*/# gi\u1ebft ch\u1ebft m\u1ed9t th\u1ee7 thu\u1eadt / gi\u1ebft ch\u1ebft 2 \u0111\u1ed9t qu\u1ef5.. ^ ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 m\u1edf menu game.. ^",
                                    16770143);
                        } else if (subMenuKind == 2) {
                            subMax = 1;
                            drawScrollText(statusText = soundOn ? "\u00c2m thanh: M\u1edf" : "\u00c2m thanh: T\u1eaft",
                                    16770143);
                        }
                        // "Next" is shown only while another page remains on help or info.
                        if ((subMenuKind == 3 || subMenuKind == 4) && subCursor + 1 != subMax) {
                            drawSoftKeys("Ti\u1ebfp theo", null);
                        }
                        if (subMenuKind == 2) {
                            drawSoftKeys("OK", null);
                        }
                        drawSoftKeys(null, "Quay l\u1ea1i");
                        // Page counter, for example "1/2" on the first info page, centred just
                        // above the soft-key labels.
                        drawText(String.valueOf(subCursor + 1) + "/" + subMax, -1, screenHeight - fontHeight - 8, 0,
                                16777215);
                    }
                    stateTimer++;
                    break;
                case 12:
                    drawIntro(introLines);
                    break;
                case 13:
                    drawIntro(endingTexts);
                    break;
                case 14:
                    drawPauseMenu();
                    break;
                case 100:
                    drawCharacterChoice();
                    break;
                case 101:
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    gfx.drawString("\u0110\u00ecnh ch\u1ec9", screenWidth / 2 - 10, screenHeight / 2 - 10, 0);
                    drawSoftKeys(null, "Quay l\u1ea1i");
                    // Leaves the paused screen for the state that hideNotify saved.
                    if (isKeyJustPressed(65536)) {
                        state = previousState;
                    }
                    break;
                case 104:
                    drawNewGamePrompt();
                    break;
                case 216:
                    fillScreen(0);
                    drawText("C\u00f3 m\u1edf \u00e2m thanh kh\u00f4ng?", -1, screenHeight - fontHeight - 12, 16770143, 0);
                    drawSoftKeys("C\u00f3", "Kh\u00f4ng");
                    // Yes (left soft) turns sound on and starts the menu track; both answers
                    // continue to loading in state 3.
                    if ((keysJustPressed & 0x8000) != 0) {
                        state = 3;
                        soundOn = true;
                        playSound("soundopen", true, 1);
                        break;
                    }
                    if ((keysJustPressed & 0x10000) != 0) {
                        state = 3;
                        soundOn = false;
                    }
                    break;
                case 500:
                    fillScreen(0);
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    gfx.drawString("Tr\u1edf v\u1ec1 menu kh\u00f4ng?", screenWidth >> 1, 62, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeys("C\u00f3", "Kh\u00f4ng");
                    // No (right soft) returns to the pause menu saved in returnState. Yes resets
                    // the game to the main menu.
                    if (isKeyJustPressed(65536)) {
                        state = returnState;
                        returnState = 0;
                        break;
                    }
                    if (isKeyJustPressed(32768)) {
                        returnState = 0;
                        resetGame();
                    }
                    break;
                case 777:
                    fillScreen(0);
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    gfx.drawString("C\u00f3 h\u1ecdc kh\u00f4ng?", screenWidth >> 1, 62, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeys("C\u00f3", "Kh\u00f4ng");
                    // No skips the tutorial: its values and button art are cleared, then the menu
                    // choice stored in menuIndex starts as usual.
                    if (isKeyJustPressed(65536)) {
                        promptIndex = 0;
                        tutorialMode = false;
                        barValues[3] = barValues[4];
                        enemyPowerCount = 0;
                        powerCount = 0;
                        buttonImages[0] = null;
                        buttonImages[1] = null;
                        releaseCharImages();
                        switch (menuIndex) {
                            case 1:
                                gameMode = 0;
                                prepareStage();
                                state = 12;
                                TextPager.clearPages();
                                inDialog = true;
                                break;
                            case 2:
                                gameMode = 1;
                                prepareStage();
                                state = 100;
                                loadSelectImages();
                                TextPager.clearPages();
                                inDialog = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Yes goes straight to loading with tutorialMode set. runLoadSequence then
                    // uses fighter 0 against fighter 0 and skips the countdown.
                    if (isKeyJustPressed(32768)) {
                        tutorialMode = true;
                        state = 2;
                    }
                    break;
                case 778:
                    fillScreen(0);
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    gfx.drawString("C\u00f3 g\u1eedi tin nh\u1eafn v\u0103n b\u1ea3n?", screenWidth >> 1, 62, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeys("C\u00f3", "Kh\u00f4ng");
                    // Only the right soft key is handled here, and it returns to the menu.
                    if (isKeyJustPressed(65536)) {
                        resetGame();
                    }
                    break;
                case 998:
                    // Loads the logo art sized for the real canvas before state 999 animates it.
                    initScreenAssets();
                    state = 999;
                    break;
                case 999: {
                    // Small-screen timeline: frames 1–20 show the game logo on black, 21–40 logo 2
                    // on white, 41–70 logo 4. After frame 70 the images are freed and loading
                    // begins.
                    if (smallScreen) {
                        sceneTimer++;
                        gfx.setClip(0, 0, canvasWidth, canvasHeight);
                        System.out.println("sound_index= " + sceneTimer);
                        if (sceneTimer > 70) {
                            logoImage = null;
                            logoImages[4] = null;
                            logoImages[2] = null;
                            state = 3;
                            introIndex = 0;
                            break;
                        }
                        if (sceneTimer > 40) {
                            gfx.setColor(16777215);
                            gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                            gfx.drawImage(logoImages[4], canvasWidth / 2, canvasHeight / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        if (sceneTimer > 20) {
                            gfx.setColor(16777215);
                            gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                            gfx.drawImage(logoImages[2], canvasWidth / 2, canvasHeight / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        if (sceneTimer > 0) {
                            gfx.setColor(0);
                            gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                            gfx.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    }
                    gfx.setClip(0, 0, canvasWidth, canvasHeight);
                    // The game logo is shown alone for 20 frames.
                    if (logoShowing) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                        gfx.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                        if (logoShowing) {
                            sceneTimer++;
                            if (sceneTimer > 20) {
                                logoShowing = false;
                                sceneTimer = 0;
                            }
                        }
                        break;
                    }
                    if (soundAsking) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                        gfx.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                        sceneTimer++;
                        gfx.setColor(16711680);
                        gfx.drawImage(soundAskImage, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
                        // Yes plays "sound1" once without looping. soundPending makes the final
                        // hold wait until that sound ends.
                        if (isKeyJustPressed(32768)) {
                            soundOn = true;
                            soundPending = true;
                            introPlaying = true;
                            soundAsking = false;
                            playSound("sound1", false, 1);
                            break;
                        }
                        if (isKeyJustPressed(65536)) {
                            soundOn = false;
                            soundPending = false;
                            introPlaying = true;
                            soundAsking = false;
                        }
                        break;
                    }
                    // One script row every two frames. Play stops at the last row (index 33 of
                    // 34), which then stays on screen.
                    if (introPlaying) {
                        introTimer++;
                        if (introTimer % 2 == 1) {
                            introIndex++;
                        }
                        if (introIndex >= introScript.length - 1) {
                            introPlaying = false;
                            sceneTimer = 0;
                        }
                        drawIntroFrame(gfx);
                        break;
                    }
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, gfx.getClipWidth(), gfx.getClipHeight());
                    drawIntroFrame(gfx);
                    sceneTimer++;
                    // 音乐播放结束(回到 PREFETCHED 状态)后进入加载界面
                    if (sceneTimer > 20 && (!soundPending || player.getState() == Player.PREFETCHED)) {
                        // Once past the intro, all logo art is dropped, because no later state
                        // draws it.
                        state = 3;
                        logoImage = null;
                        soundAskImage = null;
                        backgroundImage = null;
                        logoImages = null;
                        cardImageA = null;
                        cardImageB = null;
                        introIndex = 0;
                    }
                    break;
                }
                default:
                    break;
            }
            // When a key was released during this frame without being seen held, all held bits are
            // cleared here, after the frame has already seen the press.
            if (keysReleased != 0) {
                keysPressed = 0;
            }
            keysReleased = 0;
            // gfx only belongs to the current paint call. Clearing it stops helpers from drawing
            // outside paint.
            gfx = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 方块渐变效果
     * @param columns 方块列数
     * @param mode 1渐出后加载,3关卡结束,其他为渐入
     */
    private void fadeStep(int columns, int mode) {
        gfx.setColor(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        // Mode 1 grows the squares. Past 16 it hands over to load phase 1 without drawing on that
        // frame.
        if (mode == 1) {
            transitionStep++;
            if (transitionStep > 16) {
                transitionPhase = 1;
                return;
            }
        } else if (mode == 3) {
            transitionStep++;
            if (transitionStep > 16) {
                // Finishing stage 12 shows the ending text (state 13) instead of loading another
                // level.
                if (stage == 12) {
                    state = 13;
                    fading = false;
                } else {
                    // Below stage 17, the stage just finished is stored as a 4-byte int in record
                    // 1 of the progress store before stage is increased.
                    if (stage < 17) {
                        byte[] data = null;
                        try {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(bytes);
                            System.out.println("B\u1eaft \u0111\u1ea7u quay s\u1ed1 \u0111i\u1ec3m" + stage);
                            out.writeInt(stage);
                            data = bytes.toByteArray();
                            bytes.close();
                            out.close();
                        } catch (Exception exception) {
                        }
                        try {
                            RecordStore recordstore;
                            // Record 1 is replaced when the store already has records, otherwise
                            // it is added. Storage errors are ignored.
                            if ((recordstore = RecordStore.openRecordStore("wudangkkkk999", true)).getNumRecords() > 0) {
                                recordstore.setRecord(1, data, 0, data.length);
                            } else {
                                recordstore.addRecord(data, 0, data.length);
                            }
                            recordstore.closeRecordStore();
                        } catch (Exception exception) {
                        }
                    }
                    stage++;
                    state = 2;
                    // Picks one of three value pairs for scores from the new stage number: 4 and
                    // 8, then 9 to 12, then all others.
                    if (stage != 4 && stage != 8) {
                        if (stage != 9 && stage != 10 && stage != 11 && stage != 12) {
                            scores[1] = 30;
                            scores[2] = 127;
                        } else {
                            scores[1] = 16;
                            scores[2] = 143;
                        }
                    } else {
                        scores[1] = 16;
                        scores[2] = 239;
                    }
                    fading = false;
                }
            }
        } else {
            // Every other mode shrinks the squares. Below 0 it tells runLoadSequence the fade-in
            // is done (phase 8).
            transitionStep--;
            if (transitionStep < 0) {
                transitionPhase = 8;
                return;
            }
        }
        // Draws a 16-pixel grid of centred black squares of side transitionStep. Example: step 8
        // puts an 8 by 8 square at (16i + 4, 16j + 4), and step 16 fills the cell. Callers pass
        // screenWidth / 16 columns, and 320 / 16 + 1 gives 21 rows.
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < screenHeight / 16 + 1; j++) {
                gfx.fillRect((i << 4) + (16 - transitionStep) / 2, (j << 4) + (16 - transitionStep) / 2,
                        transitionStep, transitionStep);
            }
        }
    }

    /**
     * 绘制剧情对话框和说话角色的头像
     */
    private void drawDialogPanel() {
        int color = 14269306;
        int shift = 0;
        // dialogIndex is checked to be below 69 before the 70-entry flag array is read.
        if (dialogIndex < 69 && dialogFlags[dialogIndex] == 1) {
            shift = -(screenHeight - 50 >> 1);
        }
        gfx.setColor(0);
        gfx.fillRect(0, screenHeight - 60, screenWidth - 2, 58);
        gfx.setColor(16777215);
        gfx.drawRect(0, screenHeight - 60, screenWidth, 60);
        // The text box is seven wide glyphs wide and two lines high, centred across the screen.
        // Vertically it centres two lines inside 42 pixels that start at screenHeight − 50.
        TextPager.drawText(gfx, dialogLines[dialogIndex], color, screenWidth - font.charWidth('\u54c8') * 7 >> 1,
                (42 - (fontHeight << 1) >> 1) + screenHeight - 50 + shift, font.charWidth('\u54c8') * 7,
                fontHeight << 1);
        if (headImage == null) {
            try {
                headImage = Image.createImage("/head/head.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Speaker code 0 shows its portrait on the left at x 4, every other code on the right at x
        // 180. The sheet has two 39-pixel columns of four rows: codes 1–3 use x 10 and rows
        // 39–117, codes 4–7 use x 71 and rows 0–117.
        switch (TextPager.getColorCode()) {
            case 0:
                drawImageAt(headImage, 4, 270, 50, 39, 10, 0);
                break;
            case 1:
                drawImageAt(headImage, 180, 270, 50, 39, 10, 39);
                break;
            case 2:
                drawImageAt(headImage, 180, 270, 50, 39, 10, 78);
                break;
            case 3:
                drawImageAt(headImage, 180, 270, 50, 39, 10, 117);
                break;
            case 4:
                drawImageAt(headImage, 180, 270, 50, 39, 71, 0);
                break;
            case 5:
                drawImageAt(headImage, 180, 270, 50, 39, 71, 39);
                break;
            case 6:
                drawImageAt(headImage, 180, 270, 50, 39, 71, 78);
                break;
            case 7:
                drawImageAt(headImage, 180, 270, 50, 39, 71, 117);
                break;
            default:
                break;
        }
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setColor(16777215);
        // Select first completes a page that is still appearing. On a finished page it asks for
        // the next page. When there is none and the text is no longer valid, the pager resets and
        // the dialog either moves to the next line or ends.
        if (isKeyJustPressed(49184)) {
            if (TextPager.isPageFinished()) {
                if (!TextPager.nextPage() && !TextPager.isTextValid()) {
                    TextPager.reset(false);
                    if (TextPager.hasMoreText()) {
                        if (inDialog) {
                            TextPager.reset(false);
                        }
                        dialogIndex++;
                        return;
                    }
                    inDialog = false;
                    dialogIndex++;
                }
            } else {
                TextPager.showAllLines();
            }
        }
    }

    /**
     * Drives level loading through transitionPhase. Phase 0 fades to black and prepares fighters
     * and world data. Phase 1 frees old tiles and loads HUD art and the map file. Phase 2 loads
     * the background and initialises the world. Phase 7 fades in while drawing, and phase 8 starts
     * music and play in state 7.
     */
    private void runLoadSequence() {
        sceneReady = true;
        if (transitionPhase == 0) {
            // Work happens only while the squares are fully grown (step 16 or 17), so changes
            // occur behind black. The check runs on each frame that has either value.
            if (transitionStep == 16 || transitionStep == 17) {
                try {
                    // The tutorial always pits fighter 0 against fighter 0 on background 1, with
                    // three power dots each.
                    if (tutorialMode) {
                        barValues[1] = barValues[2];
                        barValues[6] = barValues[7];
                        playerSlots[0] = 0;
                        playerSlots[1] = 0;
                        loadCharImages(playerSlots[0], playerSlots[1]);
                        countdown = 100;
                        backIndex = 1;
                        enemyPowerCount = 3;
                        powerCount = 3;
                    } else if (gameMode == 0) {
                        releaseCharImages();
                        barValues[1] = barValues[2];
                        barValues[6] = barValues[7];
                        barValues[8] = barValues[9];
                        enemyPowerCount = 0;
                        countdown = 100;
                        playerSlots[1]++;
                        // After the eighth opponent, two banners show for 80 frames and the game
                        // resets. Returning early skips fadeStep, so the screen stays covered
                        // behind the banners.
                        if (playerSlots[1] >= 8) {
                            drawImageAt(readyImage, screenWidth / 2 - 55 + 55, screenHeight / 2 - 24, 110, 48, 0, 0);
                            drawImageAt(readyImage, screenWidth / 2 - 55 - 55, screenHeight / 2 - 24, 110, 48, 0, 144);
                            panelTimer++;
                            if (panelTimer > 80) {
                                panelTimer = 0;
                                resetGame();
                            }
                            return;
                        }
                        loadCharImages(playerSlots[0], playerSlots[1]);
                        inDialog = true;
                        TextPager.textValid = true;
                        backIndex = Math.abs(random.nextInt() % 3);
                    } else {
                        // Quick battle keeps the chosen fighter and picks a random opponent from 0
                        // to 7 and a random background.
                        releaseCharImages();
                        backIndex = Math.abs(random.nextInt() % 3);
                        playerSlots[1] = Math.abs(random.nextInt() % 8);
                        loadCharImages(playerSlots[0], playerSlots[1]);
                        barValues[1] = barValues[2];
                        barValues[6] = barValues[7];
                        barValues[8] = barValues[9];
                        enemyPowerCount = 0;
                        countdown = 100;
                    }
                    pendingLoad = false;
                    menuScroll = 0;
                    GameWorld.typeCount = 0;
                    GameWorld.load(mapData, mapData.length);
                    GameWorld.restore(false);
                    // A full ring-buffer redraw is requested only when stateTimer is 0, so the
                    // flag is raised once for this load.
                    if (stateTimer == 0) {
                        needsRedraw = true;
                        stateTimer = 1;
                    }
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.setColor(-1);
                    gfx.drawString("Loading ...", 20, 20, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on every phase-0 frame, including the ones above, until the squares pass 16.
            fadeStep(screenWidth / 16, 1);
            return;
        }
        if (transitionPhase == 1) {
            // Camera offsets go back to zero and a full buffer redraw is forced, because the new
            // map shares nothing with the old one.
            offsetX = 0;
            offsetY = 0;
            redrawCount = 0;
            needsRedraw = true;
            GameWorld.offsetX = 0;
            GameWorld.offsetY = 0;
            releaseTiles();
            try {
                loadUiImages();
                if (onePTwoPImage == null) {
                    onePTwoPImage = Image.createImage("/1p2p.png");
                }
                if (ceoImage == null) {
                    ceoImage = Image.createImage("/ceo.png");
                }
                if (playerSlots[0] == 1 || playerSlots[1] == 1) {
                    switch (stage) {
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                System.out.println("Pic\u52a0\u8f7d\u9519\u8bef");
            }
            // Example: stage 3 reads "/p3.bin".
            loadMapData("/p" + stage + ".bin");
            transitionPhase = 2;
            return;
        }
        if (transitionPhase == 2) {
            try {
                // releaseTiles cleared this slot, so the background is loaded again for each
                // level. backWidth is what drawMap tiles it by.
                if (tileImages[2] == null) {
                    tileImages[2] = Image.createImage("/back_" + (backIndex + 1) + ".png");
                    backWidth = tileImages[2].getWidth();
                }
                // Tiles per sheet row are the sheet width divided by tileW; a 160-pixel sheet
                // gives 10. Errors here are ignored.
                tilesPerRow[0] = tileImages[0].getWidth() / tileW;
                tilesPerRow[1] = tileImages[1].getWidth() / tileW;
            } catch (Exception ex) {
            }
            // Phase 2 falls through into phase 7 on the same frame, so the first fade-in frame
            // already shows the new scene.
            scene.step();
            GameWorld.init();
            transitionPhase = 7;
        }
        if (transitionPhase == 7) {
            drawMap(GameWorld.offsetX, GameWorld.offsetY);
            GameWorld.draw();
            fadeStep(screenWidth / 16, 2);
            return;
        }
        // Fade-in is done: play begins, and the ready/countdown overlay is shown except in the
        // tutorial.
        if (transitionPhase == 8) {
            transitionPhase = 0;
            stateTimer = 0;
            if (soundOn) {
                playSound("soundin", true, 1);
            }
            state = 7;
            if (!tutorialMode) {
                showCountdown = true;
            }
            return;
        }
        transitionPhase++;
    }

    /**
     * Ignored while keyLockTimer is running after a resume. Otherwise the key's mask is added to
     * the held set.
     */
    public final void keyPressed(int keyCode) {
        if (keyLockTimer > 0) {
            return;
        }
        keysPressed += keyToMask(keyCode);
    }

    /**
     * A key that a paint has already seen held is cleared at once. A key pressed and released
     * between two paints is only queued in keysReleased, so the next paint still counts it as just
     * pressed before clearing.
     */
    public final void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        if ((keysPrevHeld & mask) != 0) {
            keysPressed &= ~mask;
            return;
        }
        keysReleased |= mask;
    }

    /**
     * 把按键码转化为按键掩码
     * @param keyCode 按键码
     * @return 按键掩码
     */
    private static int keyToMask(int keyCode) {
        // 根据手机键位布局返回方向键和软键的掩码
        switch (keyLayout) {
            // Arrows and fire map to two bits at once, their own bit plus the matching digit bit,
            // so one test catches either key. Example: −5 gives 16416 = 16384 + 32 (key 5), and −3
            // gives 4112 = 4096 + 16 (key 4). −6 is the left soft key (32768) and −7 the right
            // (65536).
            case 1:
                switch (keyCode) {
                    case -7:
                        return 65536;
                    case -6:
                        return 32768;
                    case -5:
                        return 16416;
                    case -4:
                        return 8256;
                    case -3:
                        return 4112;
                    case -2:
                        return 2304;
                    case -1:
                        return 1028;
                    default:
                        break;
                }
                break;
            case 2:
                // This layout compares absolute values, so positive and negative forms of a code
                // map alike.
                switch (Math.abs(keyCode)) {
                    case 1:
                        return 1028;
                    case 2:
                        return 4112;
                    case 5:
                        return 8256;
                    case 6:
                        return 2304;
                    case 20:
                        return 16416;
                    case 21:
                        return 32768;
                    case 22:
                        return 65536;
                    default:
                        break;
                }
                break;
            case 3:
                switch (keyCode) {
                    case -22:
                        return 65536;
                    case -21:
                        return 32768;
                    case -5:
                        return 16416;
                    case -4:
                        return 8256;
                    case -3:
                        return 4112;
                    case -2:
                        return 2304;
                    case -1:
                        return 1028;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // 数字键、*和#
        switch (keyCode) {
            case KEY_POUND:
                return 524288;
            case KEY_STAR:
                return 262144;
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
                return 16;
            case KEY_NUM5:
                return 32;
            case KEY_NUM6:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
                return 256;
            case KEY_NUM9:
                return 512;
            default:
                return 0;
        }
    }

    public final void keyRepeated(int keyCode) {
        if (keyLockTimer > 0) {
            return;
        }
        // Replaces the whole held set with the repeated key's mask instead of adding to it.
        keysPressed = keyToMask(keyCode);
    }

    private static boolean isKeyJustPressed(int mask) {
        // True when any bit of the mask was newly pressed on this frame. Combined masks therefore
        // accept either of their keys.
        if ((keysJustPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    private static void fillScreen(int color) {
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setColor(color);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 设置剪切区域，只使用宽度和高度
     * @param x 未使用
     * @param y 未使用
     * @param w 宽度
     * @param h 高度
     */
    private static final void setClipRect(int x, int y, int w, int h) {
        // The clip always starts at the origin; only w and h are used.
        gfx.setClip(0, 0, w, h);
    }

    /**
     * 加载地图数据
     * @param path 地图文件名
     * @return 读取的字节数，出错时为-1
     */
    private int loadMapData(String path) {
        // The file starts with four big-endian shorts (width, height, tileW, tileH) followed by
        // two layers of two bytes per cell. The tile size read here replaces the one in effect
        // when the ring buffer was sized in loading step 14.
        int total = 0;
        try {
            InputStream stream = getClass().getResourceAsStream(path);
            tileData = new byte[1][];
            mapWidths = new int[1];
            System.out.println("s_iTileBorderX = " + mapWidths[0]);
            mapHeights = new int[1];
            layerBytes = new int[1];
            for (int j = 0; j < 1; j++) {
                mapWidths[0] = readShort(stream);
                mapHeights[0] = readShort(stream);
                tileW = readShort(stream);
                tileH = readShort(stream);
                // Example: a 100 by 20 map gives layerSize 4000, tileData of 8000 bytes and a
                // return value of 8 + 8000 = 8008.
                int layerSize = mapHeights[0] * mapWidths[0] << 1;
                int dataSize = layerSize << 1;
                layerBytes[0] = layerSize;
                tileData[0] = new byte[dataSize];
                total = 8 + readBytes(stream, tileData[0], 0, dataSize);
            }
            stream.close();
            return total;
        } catch (Exception e) {
            // Any failure returns −1 and leaves the arrays created above, which may be only partly
            // filled.
            return -1;
        }
    }

    /**
     * 加载/a.bin中的动画数据
     * @return 读取的字节数，出错时为0
     */
    private int loadRecords() {
        // A 2-byte count comes first, then each AnimationData reads its own record. The total is 2
        // plus the byte counts each load reports, and 0 on any error, with GameWorld.records
        // partly filled.
        try {
            InputStream stream;
            int count = readShort(stream = getClass().getResourceAsStream("/a.bin"));
            int total = 2;
            GameWorld.records = new AnimationData[count];
            System.out.println("++++++++++++++=" + count);
            for (int i = 0; i < count; i++) {
                AnimationData record = new AnimationData();
                GameWorld.records[i] = record;
                total += record.load(stream);
            }
            stream.close();
            return total;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 加载选人界面图片
     */
    private static void loadSelectImages() {
        // All images share one try block, so the first one that fails stops the rest from loading.
        // Existing images are kept.
        try {
            if (nameImage == null) {
                nameImage = Image.createImage("/name.png");
            }
            if (selectFrameImage == null) {
                selectFrameImage = Image.createImage("/xuankuang.png");
            }
            if (chooseBgImage == null) {
                chooseBgImage = Image.createImage("/choosep_back.png");
            }
            for (int i = 0; i < roleImages.length; i++) {
                if (roleImages[i] == null) {
                    roleImages[i] = Image.createImage("/RoleChoice" + i + ".png");
                }
            }
            if (headImage == null) {
                headImage = Image.createImage("/head/head.png");
            }
            if (starImage == null) {
                starImage = Image.createImage("/head/star.png");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 绘制选人界面并处理按键
     */
    private void drawCharacterChoice() {
        fillScreen(0);
        drawImageAt(chooseBgImage, 0, 0, -1, -1, 0, 0);
        // The list scrolls by roleRow and the cursor sits at roleColumn. Example: roleRow 6 and
        // roleColumn 3 select role 9 % 8 = 1.
        roleIndex = roleRow + roleColumn;
        roleIndex %= 8;
        // Four portrait rows. Roles 4–7 come from the right half of the head sheet at row r % 4;
        // others from the left half at row r % 8, so scrolled values 8–10 wrap to roles 0–2.
        for (int i = 0; i < 4; i++) {
            drawImageAt(headImage, 5, 62 + i * 52, headImage.getWidth() >> 1, headImage.getHeight() >> 2,
                    roleRow + i > 3 && roleRow + i < 8 ? headImage.getWidth() >> 1 : 0,
                    (roleRow + i > 3 && roleRow + i < 8 ? (roleRow + i) % 4 : (roleRow + i) % 8)
                            * (headImage.getHeight() >> 2));
        }
        // Cell j of the 15 lands at (130 + (j % 5) × 20, 250 + (j / 5) × 20), a 5-wide, 3-high
        // star grid.
        for (int j = 0; j < 15; j++) {
            if (roleGrid[roleIndex][j] == 1) {
                drawImageAt(starImage, 130 + j % 5 * 20, j / 5 * 20 + 250, -1, -1, 0, 0);
            }
        }
        // animFrame runs 0–16. animFrame / 15 shows frame cell 0 for 0–14 and cell 1 for 15–16.
        animFrame++;
        if (animFrame == 17) {
            animFrame = 0;
        }
        drawImageAt(selectFrameImage, 4, 58 + roleColumn * 52, 69, 47, 0, animFrame / 15 * 47);
        drawImageAt(roleImages[roleIndex], 55, 60, -1, -1, 0, 0);
        drawImageAt(nameImage, 100, 180, 155, 77, 0, roleIndex * 77);
        // Down (2304) moves the cursor to row 3, then scrolls the list, with roleRow wrapping from
        // 7 to 0. Up mirrors this, wrapping from 0 to 7.
        if (isKeyJustPressed(2304)) {
            if (roleColumn < 3) {
                roleColumn++;
            } else {
                roleRow++;
                if (roleRow > 7) {
                    roleRow = 0;
                }
            }
        }
        if (isKeyJustPressed(1028)) {
            if (roleColumn > 0) {
                roleColumn--;
            } else {
                roleRow--;
                if (roleRow < 0) {
                    roleRow = 7;
                }
            }
        }
        // A fight starts only when saveState is 5. Otherwise saveState becomes 3 and run() handles
        // it on its next pass.
        if (isKeyJustPressed(49184)) {
            if (saveState == 5) {
                playerSlots[0] = roleIndex;
                state = 2;
                TextPager.clearPages();
                releaseSelectImages();
                return;
            }
            saveState = 3;
            return;
        }
        // The right soft key returns to the main menu.
        if (isKeyJustPressed(65536)) {
            resetGame();
        }
    }

    /**
     * 释放所有人物图片
     */
    private static void releaseCharImages() {
        for (int i = 0; i < 2; i++) {
            mingrenFrames[i] = null;
            xiaoyingFrames[i] = null;
            zuozhuFrames[i] = null;
            kakaxiFrames[i] = null;
            xiaoliFrames[i] = null;
            woailuoFrames[i] = null;
            zilaiyeFrames[i] = null;
            dashewanFrames[i] = null;
        }
        mingrenImage = null;
        xiaoyingImage = null;
        zuozhuImage = null;
        kakaxiImage = null;
        xiaoliImage = null;
        woailuoImage = null;
        zilaiyeImage = null;
        dashewanImage = null;
    }

    /**
     * 加载两个人物的图片
     * @param first 第一个人物编号
     * @param second 第二个人物编号
     */
    private static void loadCharImages(int first, int second) {
        // Loads only the two fighters in use, so memory holds at most two sprite sets. The same
        // index passed twice loads one set.
        try {
            if (first == 0 || second == 0) {
                mingrenImage = Image.createImage("/mingren.png");
                mingrenFrames[0] = Image.createImage("/mingren1.png");
                mingrenFrames[1] = Image.createImage("/mingren2.png");
            }
            if (first == 1 || second == 1) {
                xiaoyingImage = Image.createImage("/xiaoying.png");
                xiaoyingFrames[0] = Image.createImage("/xiaoying1.png");
                xiaoyingFrames[1] = Image.createImage("/xiaoying2.png");
            }
            if (first == 2 || second == 2) {
                zuozhuImage = Image.createImage("/zuozhu.png");
                zuozhuFrames[0] = Image.createImage("/zuozhu1.png");
                zuozhuFrames[1] = Image.createImage("/zuozhu2.png");
            }
            if (first == 3 || second == 3) {
                kakaxiImage = Image.createImage("/kakaxi.png");
                kakaxiFrames[0] = Image.createImage("/kakaxi1.png");
                kakaxiFrames[1] = Image.createImage("/kakaxi2.png");
            }
            if (first == 4 || second == 4) {
                xiaoliImage = Image.createImage("/xiaoli.png");
                xiaoliFrames[0] = Image.createImage("/xiaoli1.png");
                xiaoliFrames[1] = Image.createImage("/xiaoli2.png");
            }
            if (first == 5 || second == 5) {
                woailuoImage = Image.createImage("/woailuo.png");
                woailuoFrames[0] = Image.createImage("/woailuo1.png");
                woailuoFrames[1] = Image.createImage("/woailuo2.png");
            }
            if (first == 6 || second == 6) {
                zilaiyeImage = Image.createImage("/zilaiye.png");
                zilaiyeFrames[0] = Image.createImage("/zilaiye1.png");
                zilaiyeFrames[1] = Image.createImage("/zilaiye2.png");
            }
            // Returning when neither fighter is 7 skips the last set; otherwise it falls through
            // to load it.
            if (first != 7 && second != 7) {
                return;
            }
            dashewanImage = Image.createImage("/dashewan.png");
            dashewanFrames[0] = Image.createImage("/dashewan1.png");
            dashewanFrames[1] = Image.createImage("/dashewan2.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void releaseSelectImages() {
        headImage = null;
        starImage = null;
        selectFrameImage = null;
        headImage = null;
        nameImage = null;
        for (int i = 0; i < roleImages.length; i++) {
            roleImages[i] = null;
        }
        chooseBgImage = null;
    }

    private static void releaseTiles() {
        tileImages[0] = null;
        tileImages[1] = null;
        tileImages[2] = null;
        // Resets GameWorld as well as dropping all three sheets, so this must not run while a
        // level is on screen.
        GameWorld.reset();
    }

    private static boolean loadSplashImage(int index, String path) {
        try {
            splashImages[index] = Image.createImage(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 加载界面图片，教学模式下还加载按钮图片
     */
    private static void loadUiImages() {
        // Each image is created only when its field is null, so calling this on every pause costs
        // nothing after the first time. A failure stops the rest of the list.
        try {
            if (numImage == null) {
                numImage = Image.createImage("/UI/num.png");
            }
            if (uiImage == null) {
                uiImage = Image.createImage("/UI/ui.png");
            }
            if (hpImage == null) {
                hpImage = Image.createImage("/UI/hp.png");
            }
            if (zhakelaImage == null) {
                zhakelaImage = Image.createImage("/UI/zhakela.png");
                zhakela1Image = Image.createImage("/UI/zhakela1.png");
            }
            if (zhakelaBarImage == null) {
                zhakelaBarImage = Image.createImage("/UI/zhakelatiao.png");
            }
            if (zhakelaDotImage == null) {
                zhakelaDotImage = Image.createImage("/UI/zhakeladou.png");
            }
            if (readyImage == null) {
                readyImage = Image.createImage("/UI/ready.png");
            }
            if (countdownImage == null) {
                countdownImage = Image.createImage("/UI/321.png");
            }
            // The tutorial button and arrow load only in tutorial mode, and only once.
            if (!tutorialMode || buttonImages[0] != null) {
                return;
            }
            buttonImages[0] = Image.createImage("/button.png");
            buttonImages[1] = Image.createImage("/arrow.png");
        } catch (Exception ex) {
        }
    }

    /**
     * 绘制血条、查克拉和倒计时
     */
    private void drawHud() {
        // Player markers float 80 pixels above the fighters in slots 0 and 6. Positions carry 8
        // fractional bits: posX 25600 is x 100, so with offsetX 0 the 15-pixel marker starts at
        // 93.
        drawImageAt(onePTwoPImage, (GameWorld.slots[0].posX >> 8) - 7 - GameWorld.offsetX,
                (GameWorld.slots[0].posY >> 8) - 80 - GameWorld.offsetY, 15, 16, 0, 0);
        drawImageAt(onePTwoPImage, (GameWorld.slots[6].posX >> 8) - 7 - GameWorld.offsetX,
                (GameWorld.slots[6].posY >> 8) - GameWorld.offsetY - 80, 15, 16, 15, 0);
        drawImageAt(onePTwoPImage, (GameWorld.slots[0].posX >> 8) - 7 - GameWorld.offsetX,
                (GameWorld.slots[0].posY >> 8) - 80 - GameWorld.offsetY, 15, 16, 0, 0);
        drawImageAt(onePTwoPImage, (GameWorld.slots[6].posX >> 8) - 7 - GameWorld.offsetX,
                (GameWorld.slots[6].posY >> 8) - GameWorld.offsetY - 80, 15, 16, 15, 0);
        // The left half of the frame is drawn as is. The same 120 by 43 region is then mirrored
        // (transform 2) into the right half.
        drawImageAt(uiImage, 0, 0, -1, -1, 0, 0);
        gfx.setClip(120, 0, 120, 43);
        gfx.drawRegion(uiImage, 0, 0, 120, 43, 2, 120, 0, Graphics.TOP | Graphics.LEFT);
        // Bar width is current × 93 / max. Example: 150 of 300 gives 46 pixels.
        drawImageAt(hpImage, 6, 11, barValues[1] * 93 / barValues[2], 7, 0, 0);
        // The opponent's bar is anchored at x 233 and shrinks from the left. Example: 200 of 400
        // starts the clip at 233 − 46 = 187.
        gfx.setClip(233 - barValues[6] * 93 / barValues[7], 11, 93, 7);
        gfx.drawRegion(hpImage, 0, 0, 93, 7, 2, 140, 11, Graphics.TOP | Graphics.LEFT);
        drawImageAt(zhakelaImage, hudX, hudY, 75, 32, 0, 0);
        // This width is 43 − current × 43 / max, so it shrinks as chakra rises: 100 of 100 gives 0
        // and 50 of 100 gives 22.
        drawImageAt(zhakelaBarImage, hudX + 3, hudY + 22, 43 - barValues[8] * 43 / barValues[9], 4, 0, 0);
        // One 4-pixel dot per power point, 13 pixels apart.
        for (int i = 0; i < enemyPowerCount; i++) {
            drawImageAt(zhakelaDotImage, hudX + 8 + i * 13, hudY + 14, 4, 4, 0, 0);
        }
        drawImageAt(zhakela1Image, 0, hudY, 75, 32, 0, 0);
        gfx.drawRegion(zhakelaBarImage, 0, 0, 43 - barValues[3] * 43 / barValues[4], 4, 2, 29, hudY + 22, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < powerCount; i++) {
            drawImageAt(zhakelaDotImage, 37 + i * 13, hudY + 14, 4, 4, 0, 0);
        }
        if (lastSecondMs == 0L) {
            lastSecondMs = System.currentTimeMillis();
        }
        // The round timer drops by one for each elapsed second, never while the ready/countdown
        // overlay is shown, and stays at 100 in the tutorial.
        if (!showCountdown && (System.currentTimeMillis() - lastSecondMs) / 1000L >= 1L) {
            countdown--;
            lastSecondMs = System.currentTimeMillis();
            if (tutorialMode) {
                countdown = 100;
            }
        }
        // 用数字图片绘制倒计时
        int value = countdown;
        int left = screenWidth / 2 - 9;
        if (value > 99999999 || value < 0) {
            value = 0;
        }
        int[] digits = new int[8];
        digits[7] = value / 10000000 % 10;
        digits[6] = value / 1000000 % 10;
        digits[5] = value / 100000 % 10;
        digits[4] = value / 10000 % 10;
        digits[3] = value / 1000 % 10;
        digits[2] = value / 100 % 10;
        digits[1] = value / 10 % 10;
        digits[0] = value % 10;
        int count;
        for (count = 8; count > 1 && digits[count - 1] <= 0; count--) {
        }
        for (int k = 0; k < count; k++) {
            gfx.setClip(left + (k << 3), 12, 8, 14);
            // The number strip has 8-pixel glyphs. Clipping one cell and shifting the strip by
            // digit × 8 shows that digit. Example: digit 5 at k 0 puts the strip at left − 40.
            gfx.drawImage(numImage, left + (k - digits[count - 1 - k] << 3), 12, Graphics.TOP | Graphics.LEFT);
        }
        gfx.setClip(0, 0, screenWidth, screenHeight);
        // Running out of time while the opponent still has hit points counts as a lost round.
        if (countdown <= 0 && barValues[6] > 0) {
            roundWon = false;
            roundOver = true;
        }
    }

    private void drawMap(int x, int y) {
        // Offsets below 9999 draw only the background image, tiled three times from 40 pixels
        // left. Example: offsetX 500 with backWidth 240 leaves 20, so the copies start at −60, 180
        // and 420.
        if (x < 9999) {
            gfx.setClip(0, 0, screenWidth, screenHeight);
            gfx.drawImage(tileImages[2], -40 - GameWorld.offsetX % backWidth, 0, 0);
            gfx.drawImage(tileImages[2], -40 - GameWorld.offsetX % backWidth + backWidth, 0, 0);
            gfx.drawImage(tileImages[2], -40 - GameWorld.offsetX % backWidth + (backWidth << 1), 0, 0);
            return;
        }
        // Stage 0 draws the visible tiles straight to the screen each frame without using the ring
        // buffer.
        if (stage == 0) {
            fillScreen(0);
            int startCol = x / tileW;
            int endCol = startCol + screenWidth / tileW;
            int startRow = y / tileH;
            int endRow = startRow + screenHeight / tileH;
            for (int row = startRow; row <= endRow; row++) {
                for (int col = startCol; col <= endCol; col++) {
                    int pos;
                    if ((pos = tileIndex(col, row)) != -1) {
                        int dirX = col * tileW - x;
                        int dirY = row * tileH - y;
                        gfx.setClip(dirX, dirY, tileW, tileH);
                        for (byte layer = 0; layer <= 1; layer++) {
                            int offset = 0;
                            if (layer < 1) {
                                offset = layerBytes[0];
                            }
                            byte flags;
                            if (tileData[0][pos + offset + 1] != -1 && (flags = tileData[0][pos + offset]) != -1) {
                                int perRow = layer == 1 ? tilesPerRow[0] : tilesPerRow[1];
                                // The tile id is the low byte plus bit 0 of the flag byte as bit
                                // 8, up to 511. Example: id 37 with 10 per row gives source (112,
                                // 48).
                                int id = (tileData[0][pos + offset + 1] & 0xff) + ((flags & 1) << 8);
                                int srcY = id / perRow * tileH;
                                int srcX = id % perRow * tileW;
                                tileSrcX = srcX;
                                tileSrcY = srcY;
                                // Layer 1 is the first half of the data (offset 0) and uses sheet
                                // 0. It is drawn after layer 0, so it lies on top.
                                if (layer > 0) {
                                    if ((flags & 0xc0) == 0) {
                                        gfx.drawImage(tileImages[0], dirX - srcX, dirY - srcY, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        tileFlipFlags(flags, tileImages[0].getWidth(), tileImages[0].getHeight());
                                    }
                                } else if ((flags & 0xc0) == 0) {
                                    gfx.drawImage(tileImages[1], dirX - srcX, dirY - srcY, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    tileFlipFlags(flags, tileImages[1].getWidth(), tileImages[1].getHeight());
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
        fillScreen(16777215);
        int startCol = x / tileW;
        int endCol = startCol + screenWidth / tileW;
        int startRow = y / tileH;
        int endRow = startRow + screenHeight / tileH;
        // A full redraw fills the buffer for the whole visible range and records that range.
        if (needsRedraw) {
            needsRedraw = false;
            drawTiles(bufferGraphics, startCol, startRow, endCol, endRow);
            lastStartCol = startCol;
            lastEndCol = endCol;
            lastStartRow = startRow;
            lastEndRow = endRow;
        }
        // Only new columns are drawn when the view moves. Example: x from 0 to 16 with 16-pixel
        // tiles moves startCol to 1 and endCol to 16, so only column 16 is drawn, at buffer x 256.
        if (lastStartCol != startCol) {
            int from;
            int to;
            if (lastStartCol < startCol) {
                from = lastEndCol + 1;
                to = endCol;
            } else {
                from = startCol;
                to = lastStartCol - 1;
            }
            drawTiles(bufferGraphics, from, startRow, to, endRow);
            lastStartCol = startCol;
            lastEndCol = endCol;
        }
        // Rows work the same way, using the current column range so they match what the column
        // step just drew.
        if (lastStartRow != startRow) {
            int from;
            int to;
            if (lastStartRow < startRow) {
                from = lastEndRow + 1;
                to = endRow;
            } else {
                from = startRow;
                to = lastStartRow - 1;
            }
            drawTiles(bufferGraphics, startCol, from, endCol, to);
            lastStartRow = startRow;
            lastEndRow = endRow;
        }
        // 缓冲区是环形的，画面可能跨越边界而分成多块
        int srcX = x % bufferWidth;
        int srcY = y % bufferHeight;
        int endX = (x + screenWidth) % bufferWidth;
        int endY = (y + screenHeight) % bufferHeight;
        if (endX > srcX) {
            if (endY > srcY) {
                drawBufferRegion(srcX, srcY, screenWidth, screenHeight, 0, 0);
                return;
            }
            drawBufferRegion(srcX, srcY, screenWidth, screenHeight - endY, 0, 0);
            drawBufferRegion(srcX, 0, screenWidth, endY, 0, screenHeight - endY);
            return;
        }
        if (endY > srcY) {
            drawBufferRegion(srcX, srcY, screenWidth - endX, screenHeight, 0, 0);
            drawBufferRegion(0, srcY, endX, screenHeight, screenWidth - endX, 0);
            return;
        }
        drawBufferRegion(srcX, srcY, screenWidth - endX, screenHeight - endY, 0, 0);
        drawBufferRegion(srcX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
        drawBufferRegion(0, srcY, endX, screenHeight - endY, screenWidth - endX, 0);
        drawBufferRegion(0, 0, endX, endY, screenWidth - endX, screenHeight - endY);
    }

    private static void drawBufferRegion(int srcX, int srcY, int width, int height, int destX, int destY) {
        // Clips to the destination piece and draws the whole buffer shifted, so only the matching
        // source rectangle appears.
        gfx.setClip(destX, destY, width, height);
        gfx.clipRect(destX, destY, width, height);
        gfx.drawImage(tileBuffer, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 把指定范围的瓦片画到环形缓冲区
     */
    private static void drawTiles(Graphics graphics, int startCol, int startRow, int endCol, int endRow) {
        // Buffer positions are the map pixel positions taken modulo the buffer size. Example:
        // column 20 with 16-pixel tiles lands at 320 % 272 = 48.
        int drawY = startRow * tileH % bufferHeight;
        for (int row = startRow; row <= endRow; row++) {
            int drawX = startCol * tileW % bufferWidth;
            for (int col = startCol; col <= endCol; col++) {
                int pos = tileIndex(col, row);
                graphics.setClip(drawX, drawY, tileW, tileH);
                // Off-map cells draw nothing and keep whatever the buffer held there.
                if (pos != -1) {
                    for (int layer = 0; layer <= 1; layer++) {
                        int offset = 0;
                        if (layer < 1) {
                            offset = layerBytes[0];
                        }
                        byte flags;
                        if ((flags = tileData[0][pos + offset]) != -1) {
                            int perRow = layer == 1 ? tilesPerRow[0] : tilesPerRow[1];
                            int id = (tileData[0][pos + offset + 1] & 0xff) + ((flags & 1) << 8);
                            int srcY = id / perRow * tileH;
                            int srcX = id % perRow * tileW;
                            tileSrcX = srcX;
                            tileSrcY = srcY;
                            if (layer > 0) {
                                if ((flags & 0xc0) == 0) {
                                    graphics.drawImage(tileImages[0], drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    // tileFlipFlags also moves tileSrcX and tileSrcY onto the
                                    // flipped sheet, which is why the draws below use those
                                    // fields.
                                    int transform = tileFlipFlags(flags, tileImages[0].getWidth(),
                                            tileImages[0].getHeight());
                                    try {
                                        if (useDirect) {
                                            directTileGfx.drawImage(tileImages[0], drawX - tileSrcX, drawY - tileSrcY,
                                                    Graphics.TOP | Graphics.LEFT, transform);
                                        } else {
                                            graphics.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(),
                                                    tileImages[0].getHeight(), transform, drawX - tileSrcX,
                                                    drawY - tileSrcY, Graphics.TOP | Graphics.LEFT);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } else if ((flags & 0xc0) == 0) {
                                graphics.drawImage(tileImages[1], drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                int transform = tileFlipFlags(flags, tileImages[1].getWidth(),
                                        tileImages[1].getHeight());
                                try {
                                    if (useDirect) {
                                        directTileGfx.drawImage(tileImages[1], drawX - tileSrcX, drawY - tileSrcY, Graphics.TOP | Graphics.LEFT,
                                                transform);
                                    } else {
                                        graphics.drawRegion(tileImages[1], 0, 0, tileImages[1].getWidth(),
                                                tileImages[1].getHeight(), transform, drawX - tileSrcX,
                                                drawY - tileSrcY, Graphics.TOP | Graphics.LEFT);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // Steps to the next cell and wraps back to 0 at the buffer edge, matching the
                // modulo used for the start position.
                if ((drawX += tileW) >= bufferWidth) {
                    drawX -= bufferWidth;
                }
            }
            if ((drawY += tileH) >= bufferHeight) {
                drawY -= bufferHeight;
            }
        }
    }

    /**
     * 根据瓦片的翻转标志计算变换，并修正瓦片在图片中的位置
     * @param flags 瓦片标志
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     * @return DirectGraphics 或 Sprite 的变换值
     */
    private static int tileFlipFlags(int flags, int imageWidth, int imageHeight) {
        // Bit 0x40 flips horizontally, 0x80 vertically, and both together rotate by 180. The
        // values are the DirectGraphics constants or the MIDP Sprite ones. Because the whole sheet
        // is flipped, the source moves to the mirrored spot: a 160-wide sheet with srcX 112 gives
        // 160 − 112 − 16 = 32.
        int transform = 0;
        if ((flags & 0x40) != 0) {
            if ((flags & 0x80) != 0) {
                transform = 0 | (useDirect ? 180 : 3);
                tileSrcX = imageWidth - tileSrcX - tileW;
                tileSrcY = imageHeight - tileSrcY - tileH;
            } else {
                transform = 0 | (useDirect ? 8192 : 2);
                tileSrcX = imageWidth - tileSrcX - tileW;
            }
        } else if ((flags & 0x80) != 0) {
            transform = 0 | (useDirect ? 16384 : 1);
            tileSrcY = imageHeight - tileSrcY - tileH;
        }
        return transform;
    }

    /**
     * Byte offset of a cell in a layer; + binds before <<. Example: column 3, row 2 on a 100-wide
     * map gives (200 + 3) × 2 = 406. Outside the map it returns −1.
     */
    private static int tileIndex(int col, int row) {
        if (col >= 0 && col < mapWidths[0] && row >= 0 && row < mapHeights[0]) {
            return row * mapWidths[0] + col << 1;
        }
        return -1;
    }

    /**
     * 返回指定位置的地形类型
     * @param col 瓦片列
     * @param row 瓦片行
     * @return 地形类型
     */
    public static byte tileType(int col, int row) {
        // Columns outside the map and rows below it read as type 1, and rows above it as 3.
        // Inside, bits 1–5 of the flag byte give the type, with 2 remapped to 1 and 1 to 3.
        // Example: flag 0x04 gives type 2 and returns 1.
        if (col >= 0 && col < mapWidths[0] && row < mapHeights[0]) {
            if (row < 0) {
                return 3;
            }
            byte type;
            if ((type = (byte) ((tileData[0][row * mapWidths[0] + col << 1] & 0x3e) >> 1)) == 2) {
                return 1;
            }
            if (type == 1) {
                return 3;
            }
            return type;
        }
        return 1;
    }

    /**
     * 绘制字符串
     * @param str 需要绘制的文本
     * @param x 文本的x坐标，-1表示水平居中
     * @param y 文本的y坐标
     * @param color 文本的颜色
     * @param outlineColor 描边颜色，小于0时不描边(只对1到3个字符的文本描边)
     */
    private static void drawText(String str, int x, int y, int color, int outlineColor) {
        // An x of −1 centres the string by its real width in the game font.
        if (x == -1) {
            x = (screenWidth - font.stringWidth(str)) / 2;
        }
        gfx.setFont(font);
        gfx.setClip(0, 0, screenWidth, screenHeight);
        // The outline is drawn only for strings of one to three characters, which covers soft-key
        // words such as "OK".
        if (outlineColor >= 0 && (str.length() == 2 || str.length() == 1 || str.length() == 3)) {
            gfx.setColor(outlineColor);
            gfx.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
            gfx.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
            gfx.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
            gfx.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
        }
        gfx.setColor(color);
        gfx.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制底部的软键文字
     * @param l 左边提示字符
     * @param r 右边提示字符
     */
    private static void drawSoftKeys(String l, String r) {
        if (l != null) {
            // Both labels sit fontHeight + 8 pixels above the bottom. The left one is 3 pixels
            // from the edge, the right one right-aligned 2 pixels in.
            drawText(l, 3, screenHeight - fontHeight - 8, 0, 16777215);
        }
        if (r != null) {
            drawText(r, screenWidth - font.stringWidth(r) - 2, screenHeight - fontHeight - 8, 0, 16777215);
        }
    }

    /**
     * 按宽度把文本分成多行
     * @param text 文本
     * @param maxWidth 每行最大宽度
     * @return 分好的行
     */
    private static String[] wrapText(String text, int maxWidth) {
        // Widths come from the default font, not the game font. A line is cut before the character
        // that reaches maxWidth, and that character starts the next line; a newline is dropped.
        // The appended '\n' flushes the last line.
        int lineStart = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        String source = text + '\n';
        for (int i = 0; i < source.length(); i++) {
            if ((lineWidth += Font.getDefaultFont().charWidth(source.charAt(i))) >= maxWidth
                    || source.charAt(i) == '\n') {
                lines.addElement(new String(source.substring(lineStart, i)));
                lineStart = i;
                if (source.charAt(i) == '\n') {
                    lineStart++;
                }
                lineWidth = 0;
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * fontHeight is only set here. Layout code that runs before this thread starts sees 0.
     */
    public final void run() {
        fontHeight = (short) font.getHeight();
        Thread.yield();
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/title.png");
            }
            if (splashImages[0] == null) {
                splashImages[0] = Image.createImage("/splash.png");
            }
            if (splashImages[1] == null) {
                splashImages[1] = Image.createImage("/menuKuang.png");
            }
        } catch (Exception ex) {
        }
        while (true) {
            // saveState 3 comes from the character choice. When the call returns true the game
            // resets and 5 is stored; when it returns false, saveState returns to 0 and the game
            // resets. An exception leaves 3, so the block runs again on the next pass.
            if (saveState == 3) {
                try {
                    if (sender.a(cMIDlet.midlet, this, 4, "B\u1eaft \u0111\u1ea7u", 0)) {
                        System.out.println("G\u1eedi th\u00e0nh c\u00f4ng");
                        resetGame();
                        saveState = 5;
                        saveSaveState();
                    } else {
                        System.out.println("G\u1eedi th\u1ea5t b\u1ea1i");
                        peltevel.l freshSender = peltevel.b.a();
                        freshSender.a(cMIDlet.midlet);
                        saveState = 0;
                        resetGame();
                    }
                } catch (Exception ex) {
                    System.out.println("Card b\u1ecb ch\u1ebft! !" + ex);
                }
            }
            // State 0 ends the application from this thread, after any paint in progress has
            // finished.
            if (state == 0) {
                cMIDlet.midlet.destroyApp(true);
                return;
            }
            Thread.yield();
            // While hidden, the loop keeps spinning without painting or waiting.
            if (!hidden) {
                if (keyLockTimer > 0) {
                    keyLockTimer--;
                }
                lastFrameTime = System.currentTimeMillis();
                instance.repaint();
                // serviceRepaints blocks until paint has run, so each pass draws exactly one
                // frame.
                instance.serviceRepaints();
                // Waits, yielding, until frameDelayMs has passed. It also stops if the clock moves
                // backwards.
                if (!paused) {
                    long elapsed;
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelayMs && elapsed >= 0L);
                }
            }
        }
    }

    /**
     * Saves the running state unless it is already paused and switches to the paused screen (101),
     * except from state 6.
     */
    protected final void hideNotify() {
        paused = true;
        hidden = true;
        if (state != 101) {
            previousState = state;
        }
        if (state != 6) {
            state = 101;
        }
    }

    /**
     * Only when state is 7 and no dialog is open here does it go to the confirmation screen (state
     * 9). It also clears all key bits and blocks input for two frames, so the press that resumed
     * the game is not acted on.
     */
    protected final void showNotify() {
        hidden = false;
        paused = false;
        if (state == 7 && !inDialog) {
            stateTimer = -1;
            state = 9;
            keyLockTimer = 2;
            keysPrevHeld = 0;
            keysJustPressed = 0;
            keysPressed = 0;
        }
    }

    /**
     * 读取2字节数据并转化为无符号整型
     * @param is 输入流
     * @return 读取的值
     */
    public static int readShort(InputStream is) {
        // Big-endian unsigned 16-bit read. Example: bytes 0x01 and 0x2C give 300. At end of stream
        // read() returns −1, which masks to 255. An IOException is rethrown unchecked.
        try {
            return (is.read() & 0xff) << 8 | is.read() & 0xff;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 读取一个字节
     * @param is 输入流
     * @return 读取的字节，出错时为-1
     */
    static int readByte(InputStream is) {
        try {
            return is.read();
        } catch (Exception exception) {
            return -1;
        }
    }

    /**
     * Copies exactly length reads without checking for end of stream; reads past the end store
     * 0xFF bytes. It returns −1 only when an exception occurs.
     */
    public static int readBytes(InputStream is, byte[] buffer, int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = (byte) is.read();
            }
            return length;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 读取单个无符号short数据
     * @param data 字节数组
     * @param offset 字节偏移
     * @return 读取的值
     */
    static final int readShortAt(byte[] data, int offset) {
        // Big-endian unsigned 16-bit read from an array. Example: bytes 0x01 and 0xF0 (−16) give
        // 256 − 16 = 240, plus 256 for the negative low byte, which is 496 = 0x01F0.
        int high;
        if ((high = data[offset++]) < 0) {
            high += 256;
        }
        int value = (high << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Reads the one-byte flag from record 1 of "buy". It returns false, with saveState unchanged,
     * when the store is missing or unreadable, and closes the store in every case.
     */
    private static boolean loadSaveState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("buy", false);
            DataInputStream stream;
            saveState = (stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)))).readByte();
            stream.close();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Creates the store when needed and writes the flag as a single byte, adding record 1 to an
     * empty store or replacing it otherwise. Errors are printed and the store is always closed.
     */
    private static void saveSaveState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("buy", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeByte(saveState);
            byte[] data = bytes.toByteArray();
            out.flush();
            out.close();
            if (store.getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 不声明受检异常而重新抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
