/*
 * Runs the whole game on one 128 by 160 canvas as a state machine. A thread calls repaint every 50
 * ms, and paint hands each frame to drawState, which runs the current state's update step and then
 * its draw step, so all game logic runs inside paint. setState frees what the old state held and
 * prepares the new one, and prevState lets screens return to where they came from. A map change
 * goes through startMap into the loading state: runStep does the loading in numbered steps, and
 * updateTransition waits for both the step count and a frame count before initMap rebuilds the
 * actor pool. Actors sit in 60 fixed slots threaded into an active list and a free list, and
 * static fields such as counter and menuItems are reused by several states.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends the Nokia FullCanvas so drawing covers the whole display. It implements Runnable for the
 * frame thread that the constructor starts.
 */
public final class GameScreen extends FullCanvas implements Runnable{
	/**
	 * Created once in initMap and kept across map changes; initMap puts it in actor slot 0.
	 */
	public static ActorPlayer player;//主角
	/**
	 * State that drawState dispatches on. Change it only through setState, which also frees and
	 * loads each state's resources.
	 */
	public static int state;
	/**
	 * State that was current before the last setState. Several screens return to it, and the pause
	 * menu resumes into it when it was 4 or 16.
	 */
	public static int prevState;
	/**
	 * Graphics of the frame being painted, set at the start of each normal paint. setState reads
	 * its font when it opens the choice box.
	 */
	public static Graphics screenGraphics;
	public static DirectGraphics directGraphics;
	public static boolean loaded = false;
	/**
	 * Frame counter that every setState resets. The logo state uses it to switch images, and the
	 * scrolling text state uses it as its scroll offset.
	 */
	private static int stateTimer;
	public static SceneManager sceneManager;
	private static GameData gameData;
	public static GameMap gameMap;
	private static String[] menuItems;
	/**
	 * Shared counter whose meaning depends on the screen: a frame count and cloud drift on the
	 * menu, the scroll offset of the help and link texts, and a countdown in milliseconds while
	 * showTimer is set.
	 */
	public static int counter = 0;
	/**
	 * When set, drawGame shows counter as a clock and lowers it each frame unless timerPaused is
	 * set; once it drops below zero the game moves to state 23.
	 */
	public static boolean showTimer = false;
	public static boolean timerPaused = false;
	
	private static Image currentImage ;//logo界面图片
	private static Image logo1, logo2, logo3;
	private static Image cloudImage = null;
	/**
	 * Set to 1 for the frame in which the main menu cursor moves, so drawMenu leaves the label out
	 * for that frame; drawMenu then clears it.
	 */
	private static int skipRender = 0;
	/**
	 * Whether a save existed when the main menu opened. It picks the starting cursor and decides
	 * whether starting a game asks for confirmation first.
	 */
	private static boolean hasSave = false;	
	/**
	 * The index of a label is the case it selects in updateMenu; nextMenuIndex passes over entries
	 * that are null or empty.
	 */
	public static String[] menuLabels = {
	        "Chơi", "Tiếp tục trò chơi", null, "Các trò chơi khác", null, "Trợ giúp", "Đóng", "Thoát", ""};//主界面里的菜单
	
	//游戏暂停几面里的菜单
	public static final String[] pauseMenu = new String[] {
	        "Tiếp tục trò chơi", "Cửa hàng tùy thân", "", ""};
	private static boolean helpScreen = false;//是否处于帮助模式

	/**
	 * Cursor of whichever list is open: the main menu, the pause menu or the sound list. setState
	 * resets it when those open.
	 */
	private static int menuIndex;
	/**
	 * Set when Continue finds no save; the menu then shows the no-save prompt until any key is
	 * pressed.
	 */
	private static boolean msgNoSave;
	private static String noSaveMessage = "Không có dữ liệu lưu";
	public static boolean newGame = false;
	private static int idleCounter = 0;
	private static int loadStep;
	private static int loadCounter;
	/**
	 * Pan speed of state 17 in 8.8 fixed point, so 1280 means 5 pixels per frame.
	 */
	public static int cameraDist = 1280;
	/**
	 * Per-frame pan step in 8.8 fixed point, computed once when state 17 opens.
	 */
	private static int camDx;
	private static int camDy;
	/**
	 * Pan target for state 17, in the same 8.8 fixed point as camX.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * Current pan position of the screen centre in 8.8 fixed point.
	 */
	private static int camX;
	private static int camY;
	/**
	 * Frames left in the pan. updateCamera moves one step per frame and hands over to state 16
	 * when this reaches zero.
	 */
	private static int camSteps;
	/**
	 * 0 is set by the new game branch of updateMenu, 1 by Continue and 2 by startExit;
	 * updateTransition uses it to decide how to place the player.
	 */
	private static byte loadMode;
	private static int pendingAction = 0;

	/**
	 * Set on entering map 17. While set, drawGame skips the foreground, effects and HUD, and state
	 * 4 skips the hint image.
	 */
	public static boolean hideHud = false;
	
	/**
	 * Tips for the loading screen; setState(3) picks one and wraps it to 140 pixels.
	 */
	private static final String[] tipTexts = {
	        "Trong lúc nhảy, bấm tiếp nút nhảy để nhảy đúp",
	        "Vũ khí, áo giáp, trang sức có thể sử dụng Bảo Thạch thích hợp để nâng level. Chú ý rằng chúng có thể bị hao mòn khi sử dụng.",
	        "Bạo kích có thể làm hao rất nhiều máu đối thủ",
	        "Tạo Bảo Thạch có một tỷ lệ thành công nhất định. Nếu không thành công sẽ trở về đẳng cấp đầu tiên, nếu thành công thì được thăng 1 cấp và thêm nhiều tính năng",
	        "Sử dụng vật phẩm làm tăng sinh mạng hoặc các năng lực tấn công, phòng ngư, bạo kích. Nên thử sử dụng vật phẩm từ đầu",
	        "Cải thiện kỹ năng của bạn để nâng cao khả năng sát thương.",
	        "Vũ khí, áo giáp, trang sức có thể sử dụng Bảo Thạch thích hợp để nâng level. Chú ý rằng chúng có thể bị hao mòn khi sử dụng.",
	        "Nhấn phím 0 để vào cửa hàng tùy thân, mua vũ khí xịn",
	        "Vật liệu rơi ra từ Yêu quái có thể gặp đầu bếp Chương để đổi kim tiền",
	        "Nhấn phím 0 để vào cửa hàng tùy thân, mua vũ khí xịn"};
	
	private static int tipIndex = -1;
	/**
	 * Left soft key label of the help pages. When it and Story.helpLink are both set, the left key
	 * opens that link.
	 */
	public static String pendingTitle = null;
	/**
	 * Number of help pages, recomputed each frame from menuItems at four lines per page.
	 */
	private static int listPages;
	private static int listPage = 0;
	/**
	 * Strip of 12 by 12 loading cells, three columns by three rows, drawn by drawLoading.
	 */
	private static Image loadingFrame;
	private static Image loadingCloud;
	/**
	 * Fixed x of the pause panel; pauseStartY is its computed top.
	 */
	private static int pauseY;
	private static int pauseStartY;
	private static Image needSoundImg;
	private static Image yesImg;
	private static Image noImg;
	private static Image hintImg = null;
	private static Image tempImage = null;
	private static Image spareImage = null;
	/**
	 * Dialog layout for state 15: modes 0, 2 and 3 use the low box and mode 1 a box higher up.
	 * Mode 2 draws no text and advances by itself.
	 */
	public static short dialogMode;
	/**
	 * Id passed to Battle.getActor for the speaking actor, whose expressions the text signs play.
	 */
	public static short dialogActorId;
	/**
	 * With 0 the portrait sits at x 32; with 1 it sits at x 96, and drawDialog also flips it and
	 * draws the bobbing arrow.
	 */
	public static short dialogSide;
	
	/**
	 * Effect id for the portrait; -1 means no portrait is made.
	 */
	public static short effectId;
	
	/**
	 * Index into Battle.texts and Battle.textSigns for the line shown in state 15.
	 */
	public static short dialogIndex;
	private static Actor dialogActor;
	private static String dialogText;
	/**
	 * Markup for dialogText as triplets of character position, kind and argument.
	 */
	private static short[] dialogSigns;
	/**
	 * Colour the current page starts with, so a colour set by a sign carries across a page break.
	 */
	private static int dialogColor;
	/**
	 * Last text colour in use, written while drawing and copied into dialogColor when the page
	 * advances.
	 */
	private static int savedColor;
	private static int dialogStart;
	/**
	 * End of the page on screen. The draw methods cut it back to where the page filled up, and it
	 * equals the text length once the last character has been drawn.
	 */
	private static int dialogEnd;
	/**
	 * Text area as {0, x, y, width, height}. textBoxRect, promptRect, menuRect and infoRect use
	 * the same five-entry layout.
	 */
	private static int[] dialogRect;
	private static int[] textBoxRect;
	/**
	 * Frames since the last advance in dialog mode 2.
	 */
	private static int dialogTimer;
	public static int frameCount;
	private static int choiceCursor;
	private static String[] choiceTexts;
	private static String choiceTitle;
	/**
	 * Row of the GameData choice tables in use; the chosen index is written back to
	 * GameData.choiceResults at this row.
	 */
	public static byte choiceSlot;
	private static short[] choiceSigns;
	/**
	 * Number of option rows shown at once.
	 */
	private static byte choiceVisible;
	/**
	 * Option count, used as the scroll limit.
	 */
	private static byte choiceLast;
	/**
	 * First option row on screen.
	 */
	private static byte choiceTop;
	private static Effect effect;//表情或者效果animations
	private static boolean pendingLoad = false;
	/**
	 * When set, paint shows only a notice, and any key stops the loop and opens Story.storeLink.
	 */
	public static boolean errorShown = false;
	private Image pauseImage;
	/**
	 * Position passed to Story.draw in state 24.
	 */
	private static short storyX = 128;
	private static short storyY = 160;
	/**
	 * Set by hideNotify outside state 24. The next key press clears it and is otherwise ignored.
	 */
	private static boolean paused = false;
	/**
	 * Raw key code of the last press, cleared on release; state 24 passes it to Story.handleKey.
	 */
	public static int lastKey;
	/**
	 * Cleared to end the frame loop in run, which then destroys the app.
	 */
	public static boolean running = true;
	/**
	 * Animation indices for the map being loaded, taken at step 25 and loaded at step 59.
	 */
	private static int[] animData;
	/**
	 * Animation ids of the map that was left, collected at loading step 1.
	 */
	private static int[] animIndices;
	/**
	 * Map that was current when startMap ran, or -1 before any map; loading step 1 frees its
	 * animations.
	 */
	private static int pendingMap = -1;
	/**
	 * Current map. It indexes mapNames and the map file tables, and forms part of the saved actor
	 * keys.
	 */
	public static int mapId = 0;
	/**
	 * Next links of two lists over the 60 slots: the active list starts at actorHead and the free
	 * list at freeHead; -1 ends a list.
	 */
	public static int[] actorNext;
	private static int[] actorPrev;
	public static int actorHead;
	private static int freeHead;
	/**
	 * Next links of the depth-sorted draw list that drawGame rebuilds each frame.
	 */
	private static int[] drawNext;
	/**
	 * Cursor shared by the draw loop and the update loops. The update loops store the next slot
	 * here before updating, so an actor released during its own update does not break the walk.
	 */
	public static int drawIter;
	/**
	 * Slot of each map actor by actor id, or -1 while the actor is not active.
	 */
	public static short[] actorSlot;
	/**
	 * Sector bits of each map actor's stored rectangle, computed in initMap.
	 */
	public static long[] actorMask;
	/**
	 * Actor objects by slot. initMap fills all 60, and createActor may swap in a subclass when a
	 * slot spawns.
	 */
	public static Actor[] actors = new Actor[60];
	/**
	 * Type used by the next createActor call that has a negative actor id; it is cleared once
	 * used.
	 */
	private static int nextActorType = -1;
	/**
	 * When set, drawGame draws the foreground and effects, and updateTransition runs the map entry
	 * script.
	 */
	public static boolean drawHud = true;
	/**
	 * Map titles by mapId, shown trimmed on the HUD.
	 */
	private static String[] mapNames = {"\u0110\u1ec9nh H\u1ecfa Di\u1ec7m S\u01a1n", "H\u1ea1 S\u01a1n L\u00e2m \u0110\u1ea1o",
	        "H\u1ea1 S\u01a1n L\u00e2m \u0110\u1ea1o", "C\u1ed5ng \u0110\u1ed9 Gi\u1ea3 Th\u00f4n",
	        "\u0110\u1ed9 Gi\u1ea3 Th\u00f4n", "M\u00ea \u0110\u1ed3 Chi S\u00e2m", "Kh\u00f4 T\u00f9ng L\u00e2m",
	        "H\u1ecfa V\u00e2n \u0110\u1ed9ng", "H\u1ecfa V\u00e2n \u0110\u1ed9ng th\u00e2m x\u1ee9",
	        "Th\u00fay V\u00e2n S\u01a1n \u0110\u1ea1o", "Ho\u00e0nh Ng\u01b0u",
	        "Ho\u00e0nh Ng\u01b0u T\u00fac X\u00e1", "T\u00fac X\u00e1 - t\u1ea7ng cao nh\u1ea5t",
	        "H\u1ecfa Di\u1ec7m S\u01a1n \u0110\u1ed9ng", "Ch\u00e2n n\u00fai H\u1ecfa Di\u1ec7m S\u01a1n",
	        "L\u01b0ng ch\u1eebng n\u00fai H\u1ecfa Di\u1ec7m S\u01a1n",
	        "\u0110\u1ec9nh H\u1ecfa Di\u1ec7m S\u01a1n", "B\u1ea3n \u0111\u1ed3",
	        "Luy\u1ec7n Chi Tuy\u1ec7t \u0110\u1ea1o", "\u0110\u1ed9ng Tr\u00ed Chi",
	        "Vi\u00eam Chi Th\u00e2m Uy\u00ean", "L\u00ed Chi Th\u00e0nh Tr\u1ea1i"};
	/**
	 * True until the first map update after initMap; it is passed to gameMap.update.
	 */
	private static boolean firstFrame = true;
	/**
	 * Focus group in progress, or -1. It indexes GameData.focusSizes, focusActors and
	 * focusLengths.
	 */
	public static int focusIdx;
	/**
	 * Step within the focus group; it stays -1 until updateFocusMove has set the group up.
	 */
	public static int focusStep;
	/**
	 * Tick count of the focus group, which rises by three per step at either speed.
	 */
	public static int focusTime;
	/**
	 * Actor id that clearFocus disables when the group ends.
	 */
	public static int focusSlot;
	public static Actor focusActor;
	/**
	 * Arrival position and direction for a map exit, set by startExit and applied in loadMode 2.
	 */
	private static int exitX;
	private static int exitY;
	private static int exitDir;
	/**
	 * Set by startExit; loadMode 2 then enters state 16 instead of 4.
	 */
	private static boolean exitFlag;
	/**
	 * Saved fields of persistent actors under the packed keys made by putSaved. They are kept
	 * across maps and cleared for a new game.
	 */
	public static Hashtable savedActors = new Hashtable();
	/**
	 * Entries 0 to 2 are bars clipped to the player stat ratios 0/1, 2/3 and 35/11; entry 3 is the
	 * backdrop drawn first.
	 */
	private static Image[] hudImages;
	public static Image[] numImages;
	private static Image smallNumImg;
	private static Image goldNumImg;
	private static Image goldImg;
	private static Image arrowImg;
	/**
	 * 1-based index into Stage.all for the quest list of state 14.
	 */
	public static int chapterIdx;
	private static Stage stage;
	/**
	 * First quest shown in the three-row list; stageScroll + stageSel is the selected quest.
	 */
	private static int stageScroll;
	/**
	 * Selected row of the list, from 0 to 2.
	 */
	private static int stageSel;
	/**
	 * Quest list sub-modes. updateStage tests them in a fixed order, and the first one set takes
	 * that frame's input.
	 */
	private static boolean confirmPrompt;
	/**
	 * 0 picks the first answer of the accept prompt and 1 the second.
	 */
	private static int promptChoice;
	private static boolean showLocked;
	private static boolean showDone;
	private static boolean showReward;
	private static boolean showProgress;
	private static boolean showPrize;
	private static int[] promptRect;
	private static int[] menuRect;
	private static int[] infoRect;
	/**
	 * Vertical offset of the scrolling quest description. It falls by 2 each frame and restarts at
	 * the box height.
	 */
	private static int descScroll;
	private static String acceptPrompt;
	private static Font boxFont;
	/**
	 * Message overlay filled by showMessage. msgType 1 times out, 2 waits for a key and -1 means
	 * none.
	 */
	private static boolean msgShown;
	private static String msgText;
	private static byte msgType;
	private static byte msgTimer;
	/**
	 * Message box as {x, y, width, height}, unlike the five-entry rects.
	 */
	private static short[] msgRect;
	/**
	 * When set, the main menu or the quit screen hands input and drawing to the links list.
	 */
	private static boolean inOptions;
	private static int optionIdx;
	private static boolean confirmNewGame;
	private static String confirmMsg = "Chơi mới sẽ bị xóa dữ liệu cũ";
	/**
	 * Width cached by getLabelWidth; 0 means it has not been measured yet.
	 */
	private static int widthCache;
	
	/**
	 * Loads every shared table before starting the frame thread, so the first paint finds state 0
	 * with its logos loaded. Sound starts off.
	 */
	public GameScreen()
	  {
	    // gameData is assigned in the static initializer, which runs before any constructor.
	    gameData.init();
	    setState(0);
	    Battle.init();
	    GameData.loadTables();
	    GameData.loadStrings();
	    new Boot();
	    Config.load();
	    SoundFlag.enabled = false;
	    MenuData.load();
	    new Story();
	    Thread t = new Thread(this);
	    t.start();
	  }
	/**
	 * Switches state in two passes: the first switch frees what the state being left held, and the
	 * second prepares the new state. stateTimer restarts at 0, and GameMap.dirty is set so the map
	 * is redrawn.
	 */
	public static final void setState(int mode)
	  {
	    // prevState is taken before state changes, so the first switch looks at the state being
	    // left.
	    prevState = state;
	    stateTimer = 0;
	    switch (prevState)
	    {
	    case 0: 
	      logo1 = null;
	      logo2 = null;
	      logo3 = null;
	      currentImage = null;
	      break;
	    case 2: 
	      // Going from the menu to state 24 keeps the menu background, because state 24 draws
	      // currentImage when it came from the menu.
	      if (mode != 24)
	      {
	        menuItems = null;
	        newGame = false;
	        counter = 0;
	        currentImage = null;
	        System.gc();
	      }
	      break;
	    case 3: 
	      menuItems = null;
	      loadingFrame = null;
	      loadingCloud = null;
	      Panel.reset();
	      break;
	    case 7: 
	      Panel.close(Panel.mainPanel);
	      break;
	    case 10: 
	      menuItems = null;
	      break;
	    case 14: 
	      Input.clear();
	      Panel.remove(Panel.mainPanel);
	      Panel.remove(Panel.infoPanel);
	      break;
	    case 15: 
	      if (dialogActor != null) {
	        dialogActor = null;
	      }
	      dialogText = null;
	      dialogSigns = null;
	      dialogRect = null;
	      if (effect != null)
	      {
	        effect.release();
	        effect = null;
	      }
	      break;
	    case 16: 
	      Battle.active = false;
	      Input.clear();
	      break;
	    
	    case 18: 
	      Input.clear();
	      Panel.remove(Panel.mainPanel);
	      Panel.remove(Panel.infoPanel);
	      break;
	    // Leaving state 24 falls through into the state 20 case, so both end with a garbage
	    // collection.
	    case 24: 
	      Animation.sprites = GameData.sprites;
	    case 20: 
	      System.gc();
	    }
	    state = mode;
	    switch (state)
	    {
	    case 0: 
	      logo1 = Draw.loadImage("logo_1");
	      logo2 = Draw.loadImage("logo_2");
	      logo3 = Draw.loadImage("logo_3");
	      currentImage = logo1;
	      break;
	    case 2: 
	      RecordStore2.load("CL_GAME_CF", 1);
	      Story.onMenu();
	      helpScreen = false;
	      hasSave = RecordStore2.hasSave();
	      counter = 0;
	      timerPaused = false;
	      showTimer = false;
	      Draw.loadImage("s_s");
	      cloudImage = Draw.loadImage("yun");
	      // The cursor starts on the second label when a save exists and on the first otherwise.
	      menuIndex = hasSave ? 1 : 0;
	      currentImage = Draw.loadImage("fengmian");
	      break;
	    case 3: 
	      // A roll past the last tip index is mapped in pairs onto tips 1, 4 and 7. With ten tips,
	      // a roll of 12 gives 12 - 10 = 2, which selects tip 4.
	      int r = Draw.random(0, tipTexts.length - 1 + 6);
	      if (r > tipTexts.length - 1)
	      {
	        // the extra rolls favour a few of the tips
	        switch (r - tipTexts.length)
	        {
	        case 0: 
	        case 1: 
	          tipIndex = 1; 
	          break;
	        case 2: 
	        case 3: 
	          tipIndex = 4; 
	          break;
	        case 4: 
	        case 5: 
	          tipIndex = 7; 
	          break;
	        }
	      }
	      else
	      {
	        tipIndex = r;
	      }
	      menuItems = null;
	      // The tip is wrapped to 140 pixels and kept in menuItems, which drawLoading prints.
	      menuItems = Draw.wrapText(tipTexts[tipIndex], Metrics.font, 140);
	      // HUD and number images load on the first loading screen only; the null checks keep them
	      // for later loads.
	      if (hudImages == null) {
	        hudImages = new Image[4];
	      }
	      if (arrowImg == null) {
	        arrowImg = Draw.loadImage("xiaojiantou");
	      }
	      if (smallNumImg == null) {
	        smallNumImg = Draw.loadImage("smallnum");
	      }
	      if (goldImg == null) {
	        goldImg = Draw.loadImage("gold");
	      }
	      if (goldNumImg == null) {
	        goldNumImg = Draw.loadImage("goldnum");
	      }
	      if (hudImages[0] == null) {
	        hudImages[0] = Draw.loadImage("hp");
	      }
	      if (hudImages[1] == null) {
	        hudImages[1] = Draw.loadImage("mp");
	      }
	      if (hudImages[2] == null) {
	        hudImages[2] = Draw.loadImage("exp");
	      }
	      if (hudImages[3] == null) {
	        hudImages[3] = Draw.loadImage("ui");
	      }
	      if (numImages == null) {
	        numImages = new Image[2];
	      }
	      if (numImages[0] == null) {
	        numImages[0] = Draw.loadImage("num1");
	      }
	      if (numImages[1] == null) {
	        numImages[1] = Draw.loadImage("num2");
	      }
	      // Both counters restart, and updateTransition waits for each to reach 100.
	      loadStep = 0;
	      loadCounter = 0;
	      if (loadingFrame == null)
	      {
	        loadingFrame = Draw.loadImage("loading_1");
	        loadingCloud = Draw.loadImage("yun");
	      }
	      // A new LoadThread is started for every load.
	      new LoadThread().start();
	      break;
	    case 4: 
	      ActorPlayer.inputLocked = false;
	      Animation.sprites = GameData.sprites;
	      break;
	    case 7: 
	      menuIndex = 0;
	      pauseY = 4;
	      // Centres the pause box vertically. With line height 12 and four entries this is (160 -
	      // 4 * 17 - 20) / 2 = 36.
	      pauseStartY = (160 - pauseMenu.length * (Metrics.lineHeight +5) - 20) / 2;
	      // The panel is 120 wide at x 4 and tall enough for every entry plus 10, which is 78 with
	      // line height 12.
	      Panel.mainPanel = Panel.open(pauseY, pauseStartY, 120, 
	        pauseMenu.length * (Metrics.lineHeight+ 5) + 10, 1, -1879048192, 3);
	      break;
	    case 9: 
	      listPage = 0;
	      menuItems = null;
	      menuItems = Draw.wrapText(MenuData.helpTexts[0], Metrics.font, 140);
	      break;
	    case 10: 
	      menuItems = null;
	      menuItems = Draw.wrapText(MenuData.aboutTexts[0], Metrics.font, 140);
	      break;
	    case 14: 
	      Input.clear();
	      stage = Stage.all[(chapterIdx - 1)];
	      stageScroll = 0;
	      stageSel = 0;
	      Panel.mainPanel = Panel.open(menuRect[1], menuRect[2], menuRect[3], menuRect[4], 6, Panel.defaultColor, 3);
	      descScroll = menuRect[4];
	      Panel.infoPanel = Panel.open(infoRect[1], infoRect[2], infoRect[3], infoRect[4], 6, Panel.defaultColor, 3);
	      break;
	    case 15: 
	      // The speaker comes from Battle.getActor. A portrait effect is made only when an effect
	      // id is given and a portrait animation exists.
	      dialogActor = Battle.getActor(dialogActorId);
	      dialogText = Battle.texts[dialogIndex];
	      dialogSigns = Battle.textSigns[dialogIndex];
	      if ((effectId != -1) && (GameData.portraitIndex >= 0))
	      {
	        int effX = 32;
	        if (dialogSide == 1) {
	          effX = 96;
	        }
	        if (effect == null) {
	          effect = new Effect(GameData.animations[GameData.portraitIndex], effX, 119, effectId);
	        }
	      }
	      // The page starts as the whole text, and drawDialogText cuts dialogEnd back to where two
	      // lines are full.
	      dialogStart = 0;
	      dialogEnd = dialogText.length();
	      dialogColor = 16777215;
	      // These branches return straight out of setState, so each sets GameMap.dirty itself.
	      switch (dialogMode)
	      {
	      case 0: 
	      case 2: 
	      case 3: 
	        Panel.mainPanel = Panel.open(4, 120, 
	          120, 32, 6, Panel.defaultColor, 3);
	        dialogRect = new int[] { 0, 4, 115, 120, 32 };
	        GameMap.dirty = true;
	        return;
	      case 1: 
	        Panel.mainPanel = Panel.open(8, 60, 
	          112, 40, 6, Panel.defaultColor, 3);
	        dialogRect = new int[] { 0, 8, 55, 112, 40 };
	        GameMap.dirty = true;
	        return;
	      }
	      GameMap.dirty = true;
	      return;
	    case 17: 
	      // The pan starts from the screen centre in 8.8 fixed point. The shift binds after the
	      // addition, so a camera at x 100 gives (100 + 64) << 8 = 41984.
	      camX = Camera.x + 64 << 8;
	      camY = Camera.y + 80 << 8;
	      int angle = Draw.angle(targetX - camX, targetY - camY);
	      camDx = Draw.stepX(cameraDist, angle);
	      camDy = Draw.stepY(cameraDist, angle);
	      // A speed of zero or below falls back to 1280 before it is used as the divisor.
	      cameraDist = cameraDist <= 0 ? 1280 : cameraDist;
	      // The step count is the distance in pixels divided by the per-frame speed in pixels: 100
	      // pixels at the default 5 pixels per frame gives 20 steps.
	      camSteps = Draw.distance(Math.abs(camX - targetX) >> 8, Math.abs(camY - targetY) >> 8) / (cameraDist >> 8);
	      break;
	    case 18: 
	      choiceTitle = GameData.choiceTitles[choiceSlot];
	      choiceSigns = GameData.choiceSigns[choiceSlot];
	      choiceTexts = GameData.choiceOptions[choiceSlot];
	      dialogStart = 0;
	      dialogEnd = choiceTitle.length();
	      // Three rows are shown when there are at least three options, otherwise two.
	      if (choiceTexts.length >= 3) {
	        setChoice((byte)3, (byte)choiceTexts.length);
	      } else {
	        setChoice((byte)2,(byte) choiceTexts.length);
	      }
	      Panel.mainPanel = Panel.open(4, 116, 120, 40, 6, Panel.defaultColor, 3);
	      dialogRect = new int[] { 0, 4, 111, 120, 40 };
	      // The option box holds three font lines plus 8, at least 32, centred on y 80. A 12-pixel
	      // font gives a box 44 tall at y 58.
	      int boxH = Math.max(screenGraphics.getFont().getHeight() * 3 + 8, 32);
	      int boxY = 80 - boxH / 2;
	      Panel.infoPanel = Panel.open(20, boxY, 88, boxH, 6, Panel.defaultColor, 3);
	      textBoxRect = new int[] { 0, 20, boxY, 88, boxH };
	      Input.clear();
	      break;
	    case 21: 
	    case 24: 
	      // The sound list cursor starts on the current setting, 0 when sound is on.
	      if (SoundFlag.enabled) {
	        menuIndex = 0;
	      } else {
	        menuIndex = 1;
	      }
	      break;
	    }
	    GameMap.dirty = true;
	  }
	/**
	 * Handles main menu input for one frame. Help, a pending new game, the no-save message, the
	 * new-game confirmation and the links list are tested in that order, and the first one set
	 * takes the whole frame; cursor movement and selection run only when none is set.
	 */
	private static void updateMenu()
	  {
	    // The frame right after a cursor move is skipped here.
	    if (skipRender == 1) {
	      return;
	    }
	    if (helpScreen)
	    {
	      // While help is shown, counter scrolls its text one pixel per frame, and only key bit
	      // 8192 leaves.
	      counter += 1;
	      if (!Input.pressed(8192)) {
	        return;
	      }
	      helpScreen = false;
	      counter = 0;
	      return;
	    }
	    int i;
	    int selected;
	    // A new game starts on the frame after it is chosen or confirmed: that frame sets newGame,
	    // and this branch runs on the next one.
	    if (newGame)
	    {
	      counter += 1;
	      counter += 1;
	      // Flags of any non-zero type are cleared, every quest goes back to status 0, and saved
	      // actor states are dropped.
	      for (i = 0; i < Battle.flags.length; i++)
	      {
	        if (Battle.flagTypes[i] != 0) {
	          Battle.flags[i] = 0;
	        }
	      }
	      for (i = 0; i < Quest.all.length; i += 1) {
	        if (Quest.all[i] != null) {
	          Quest.all[i].status = 0;
	        }
	      }
	      savedActors.clear();
	      
	      // The two starting equipment slots are filled from the item table before map 0 loads.
	      RecordStore2.equipped[0] = ItemStat.create((short)2, Config.itemTable[1][3]);
	      RecordStore2.equipped[1] = ItemStat.create((short)2, Config.itemTable[1][5]);
	      // loadMode 0 makes updateTransition call player.initNewGame once the map is ready.
	      loadMode = 0;
	      startMap(0);
	      newGame = false;
	      return;
	    }
	    if (msgNoSave)
	    {
	      if (Input.anyPressed())
	      {
	        msgNoSave = false;
	        return;
	      }
	    }
	    else
	    {
	      if (confirmNewGame)
	      {
	        // Accepting deletes both save stores. If the first delete throws, the second is not
	        // attempted, and the exception is ignored either way.
	        if (Input.pressed(20480))
	        {
	          try
	          {
	            RecordStore.deleteRecordStore("CL_GAME_TL");
	            RecordStore.deleteRecordStore("CL_GAME_RL");
	          }
	          catch (RecordStoreException e) {}
	          // RecordStore2.create sets up the CL_GAME_RL store again.
	          RecordStore2.create("CL_GAME_RL", 1);
	          
	          confirmNewGame = false;
	          newGame = true;
	          counter = 0;
	          return;
	        }
	        if (Input.pressed(8192))
	        {
	          confirmNewGame = false;
	          return;
	        }
	        return;
	      }
	      if (inOptions)
	      {
	        updateOptions();
	        return;
	      }
	      // A frame in which the cursor moves does nothing else, so a selection is read only on a
	      // frame without a move.
	      if (menuIndex != nextMenuIndex(menuLabels, menuIndex))
	      {
	        menuIndex = nextMenuIndex(menuLabels, menuIndex);
	        skipRender = 1;
	        return;
	      }
	      counter += 1;
	      selected = menuIndex;
	      // Key bits 20480 select the label under the cursor.
	      if (Input.pressed(20480)) {
	        switch (selected)
	        {
	        case 0: 
	          // MenuData.canStart can block the start. When a save exists, the player is asked to
	          // confirm first.
	          if (!MenuData.canStart()) {
	            return;
	          }
	          if (hasSave)
	          {
	            confirmNewGame = true;
	            return;
	          }
	          counter = 0;
	          newGame = true;
	          return;
	        case 1: 
	          // Continue needs CL_GAME_TL to load. The other store is then loaded and the map in
	          // mapId is entered with loadMode 1; otherwise the no-save prompt appears.
	          if (RecordStore2.load("CL_GAME_TL", 1))
	          {
	            RecordStore2.load("CL_GAME_RL", 1);
	            loadMode = 1;
	            startMap(mapId);
	            return;
	          }
	          msgNoSave = true;
	          return;
	        case 2: 
	          // The help text starts 130 - lineHeight pixels down and rises one pixel per frame;
	          // with line height 12, counter starts at -118.
	          counter = -130 + Metrics.lineHeight;
	          helpScreen = true;
	          return;
	        case 3: 
	          Story.openLink(Story.storeLink, false);
	          return;
	        case 4: 
	          setState(21);
	          return;
	        case 5: 
	          setState(9);
	          return;
	        case 6: 
	          setState(10);
	          return;
	        case 7: 
	          setState(8);
	          return;
	        case 8: 
	          counter = 0;
	          inOptions = true;
	          break;
	        }
	      }
	    }
	  }
	// moves the cursor over the labels, skipping empty ones
	private static int nextMenuIndex(String[] items, int index)
	  {
	    // Key bits 10 move forward and 5 move back, wrapping at both ends. Forward from 1 passes
	    // the null at 2 and lands on 3. Back from 0 gives (0 - 1 + 9) % 9 = 8, whose label is
	    // empty, and goes on to 7. At least one label must be non-empty, or the skip loops never
	    // end.
	    if (Input.pressed(10))
	    {
	      index++;
	      index %= items.length;
	      for (; (items[index] == "") || (items[index] == null); index++, index %= items.length) {}
	    }
	    if (Input.pressed(5))
	    {
	      index--;
	      for (index = (index + items.length) % items.length; (items[index] == "") || (items[index] == null); index--, index %= items.length) {}
	      return index;
	    }
	    return index;
	  }

	/**
	 * Draws the menu background and whichever overlay is active, testing help and the links list
	 * in the same order as updateMenu.
	 */
	private static void drawMenu(Graphics g)
	  {
	    if (helpScreen)
	    {
	      g.drawImage(currentImage, 64, 80, 3);
	      // The help text is clipped to a 98-pixel-wide box above the back label at the bottom
	      // right.
	      short[] tempRect = { 15, 15, 98, (short)(145 - Metrics.lineHeight) };
	      Draw.fillAlphaRect(g, 0, 0, 128, 160, 1879048192);
	      int h = Frame.drawText(g, MenuData.helpTexts[2], -counter, tempRect, 17, 16777215, 0);
	      // When the text is taller than the box, the scroll restarts once counter passes the box
	      // height.
	      if (tempRect[3] < h) {
	        counter = counter > tempRect[3] ? 0 : counter;
	      }
	      g.drawString("Quay lại", 128, 160, 40);
	      return;
	    }
	    if (inOptions)
	    {
	      g.drawImage(currentImage, 64, 80, 3);
	      drawOptions(g);
	      return;
	    }
	    g.drawImage(currentImage, 64, 80, 3);
	    // The cloud is drawn twice: once plainly with its bottom left at 104, and once mirrored
	    // (transform 2 is TRANS_MIRROR) with its bottom right at 24. counter % 6 pushes them apart
	    // by up to five pixels and snaps them back every six frames.
	    g.drawImage(cloudImage, 104 + counter % 6, 149, 36);
	    g.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), 
	      2, 24 - counter % 6, 149, 40);
	    if (skipRender == 0)
	    {
	      g.setColor(16777215);
	      g.drawString(menuLabels[menuIndex], 64, 149, 33);
	    }
	    skipRender = 0;
	    Panel.drawMenu(g);
	    // A pending no-save message or new-game confirmation is drawn over the menu.
	    if (msgNoSave)
	    {
	      Draw.drawPrompt(g, noSaveMessage, null, null, 13686171, 0);
	      return;
	    }
	    if (confirmNewGame)
	    {
	      Draw.drawPrompt(g, confirmMsg, "Chấp nhận", "Hủy", 13686171, 0);
	    }
	  }
	/**
	 * Draws the quit question, or the links list while options are open, between black bands at
	 * the top and bottom.
	 */
	private static void drawQuitConfirm(Graphics g)
	  {
	    fillScreen(g, 0);
	    if (inOptions)
	    {
	      drawOptions(g);
	      return;
	    }
	    Draw.drawString(g, "Bạn có muốn thoát khỏi trò chơi?", 64, 80, 33, 14089984, -1);
	    
	    // Each band is cleared to black and edged with three one-pixel lines in stepped colours.
	    // The top edge lies just below its band and the bottom edge just above its band.
	    int bandHeight = 20;
	    clearBand(g, 0, 0, bandHeight);
	    g.setColor(11387335);
	    g.drawLine(0, 22, 128, 22);
	    g.setColor(12897486);
	    g.drawLine(0, 21, 128, 21);
	    g.setColor(14279397);
	    g.drawLine(0, 20, 320, 20);
	    
	    clearBand(g, 0, 140, bandHeight);
	    g.setColor(11387335);
	    g.drawLine(0, 140, 128, 140);
	    g.setColor(12897486);
	    g.drawLine(0, 139, 128, 139);
	    g.setColor(14279397);
	    g.drawLine(0, 138, 128, 138);
	    drawSoftKeys(g, "Chấp nhận", "Quay lại", 14089984, 0);
	  }
	/**
	 * Draws soft key labels one line height above the bottom: the left one anchored top-left at x
	 * 0 and the right one top-right at x 128. A null label is left out, and the clip is first
	 * reset to the full screen.
	 */
	private static void drawSoftKeys(Graphics g, String left, String right, int color, int shadow) {
	      g.setClip(0, 0, 128, 160);
	      if (left != null) {
	        Draw.drawString(g, left, 0, 160 - Metrics.lineHeight, 20, color, shadow);
	      }
	      if (right != null) {
	        Draw.drawString(g, right, 128, 160 - Metrics.lineHeight, 24, color, shadow);
	      }
	    }
	/**
	 * Fills a full-width band with black under a clip of that band, then restores the full-screen
	 * clip.
	 */
	private static void clearBand(Graphics g, int x, int y, int height) {
	      g.setClip(0, y, 128, height);
	      g.setColor(0);
	      g.fillRect(0, y, 128, height);
	      g.setClip(0, 0, 128, 160);
	    }

	/**
	 * Advances the pan of state 17 by one step, moves the camera to the new position in pixels,
	 * and runs a full actor and map update so the scene keeps moving during the pan.
	 */
	private static void updateCamera()
	  {
	    // The step count is tested before moving, so a pan of zero steps hands over to state 16 at
	    // once.
	    if (camSteps == 0)
	    {
	      setState(16);
	      return;
	    }
	    camSteps -= 1;
	    camX += camDx;
	    camY += camDy;
	    Camera.moveTo(camX >> 8, camY >> 8);
	    updateFrame();
	  }

	/**
	 * Resets every actor slot and both actor lists for a freshly loaded map, then activates the
	 * player and the actors around the camera. updateTransition calls it after runStep has built
	 * gameMap and the actor tables.
	 */
	private static void initMap()
	  {
	    int i;
	    // Effects attached to old actors are released before each slot gets a new plain Actor.
	    for (i = 0; i < actors.length; i += 1)
	    {
	      if ((actors[i] != null) && (actors[i].attached != null))
	      {
	        actors[i].attached.release();
	        actors[i].attached = null;
	      }
	      actors[i] = new Actor();
	    }
	    // The player object survives map changes; only its attached effect is dropped.
	    if (player == null) {
	    	player = new ActorPlayer();
	    }
	    player.attached = null;
	    actors[0] = player;
	    if (Debug.enabled) {
	       Debug.activeActors = 0;
	    }
	    // every slot starts out in the free list
	    for (i = 0; i < 60;)
	    {
	      actorNext[i] = i + 1;
	      actorPrev[i] = i - 1;
	      actors[i].layer = -1;
	     ++i;
	    }
	    // Slots are chained from 0 to 59 in the free list, and the active list starts empty.
	    actorPrev[0] = -1;
	    actorNext[59] = -1;
	    actorHead = -1;
	    freeHead = 0;
	    // Every map actor starts inactive, and its sector bits are computed once from its stored
	    // rectangle.
	    for (i = 0; i < GameData.actorCount;)
	    {
	      actorSlot[i] = -1;
	      actorMask[i] = computeSectorMask(readActorPos(i, Actor.tempRect));
	      i++;
	    }
	    Actor.counter = 0;
	    Camera.locked = false;
	    
	    Panel.removeAll();
	    // The free list starts at slot 0, which holds the player, so this binds map actor 0 to the
	    // player object. createActor keeps an existing player for types that reach its default
	    // branch.
	    createActor(0, true);
	    player.activate();
	    Battle.active = false;
	    player.centerCamera();
	    
	    Camera.follow(false);
	    Battle.actionCount = 0;
	    Battle.moveCount = 0;
	    firstFrame = true;
	    Panel.flashTime = 0;
	    Panel.flashCount = 0;
	    Input.clear();
	    // The first map update is told it is the first frame. firstFrame stays true until the next
	    // updateFrame or updateFocus.
	    gameMap.update(Camera.x, Camera.y, firstFrame);

	    System.gc();
	    Cutscene.player = player;
	    // Activates the actors in view so they exist before the first frame is drawn.
	    updateActorsAll();
	  }
	/**
	 * Holds the loading screen until the frame counter and loadStep both reach 100: at least 100
	 * frames, about five seconds at the 50 ms frame. It then places the player according to
	 * loadMode and runs the map entry script.
	 */
	private static void updateTransition()
	  {
	    loadCounter += 1;
	    loadCounter = Math.min(100, loadCounter);
	    if ((loadCounter < 100) || (loadStep < 100))
	    {
	      return;
	    }
	    loadCounter = 0;
	    switch (loadMode)
	    {
	    // New game: the player is set up with initNewGame after the map is built.
	    case 0: 
	      setState(4);
	      initMap();
	      player.initNewGame();
	      break;
	    // Map exit: the player is restored from stat 37 and placed at the exit position and
	    // direction. Saved fields for this map are applied after the actors in view are active,
	    // since restoreSaved only changes active actors.
	    case 2: 
	      initMap();
	      player.restoreStat(player.stats[37], false);
	      player.setPosition(exitX, exitY);
	      player.setDirection(Actor.directionFor(exitDir));
	      player.setAction(0, -1, true);
	      updateActorsAll();
	      restoreSaved(mapId);
	      player.centerCamera();
	      Camera.follow(false);
	      if (exitFlag) {
	        setState(16);
	      } else {
	        setState(4);
	      }
	      break;
	    // Saved game: the player is copied from RecordStore2.savedPlayer, and its position is
	    // taken from it as well.
	    case 1: 
	      initMap();
	      player.copyFrom(RecordStore2.savedPlayer);
	      player.posX = RecordStore2.savedPlayer.posX;
	      player.posY = RecordStore2.savedPlayer.posY;
	      player.centerCamera();
	      Camera.follow(false);
	      restoreSaved(mapId);
	      setState(4);
	      break;
	    }
	    // Flags of type 2 are reset every time a map is entered.
	    for (int i = 0; i < Battle.flags.length; i += 1) {
	      if (Battle.flagTypes[i] == 2) {
	        Battle.flags[i] = 0;
	      }
	    }
	    Input.clear();
	    Camera.follow(false);
	    // Flag 23 mirrors Story.unlocked[1] on every map entry.
	    Battle.flags[23] = (Story.unlocked[1] ? (short)1 : (short)0);
	    // Map 17 hides the HUD and puts the player in action 17; any other map shows the HUD
	    // again.
	    if (mapId == 17)
	    {
	      player.setAction(17, -1, true);
	      hideHud = true;
	    }
	    else
	    {
	      hideHud = false;
	    }
	    if (drawHud)
	    {
	      // The entry script runs with introMode 2. If the script leaves it at 2,
	      // finishEntryScript completes the entry in the same frame.
	      GameMap.introMode = 2;
	      gameMap.runEntryScript();
	      if (GameMap.introMode == 2)
	      {
	        gameMap.finishEntryScript();
	        return;
	      }
	    }
	  }
	/**
	 * Draws the loading screen: mirrored clouds, a three-cell animation, the frame count up to 100
	 * and the chosen tip.
	 */
	private static void drawLoading(Graphics g)
	  {
	    fillScreen(g, 0);
	    g.drawImage(loadingCloud, 89, 145, 36);
	    g.drawRegion(loadingCloud, 0, 0, loadingCloud.getWidth(), loadingCloud.getHeight(), 2, 39, 
	    		145, 40);
	    // The highlighted cell moves every three frames. At loadCounter 7, cur is 7 / 3 % 3 = 2
	    // and prev is 1, so cell 2 uses the third row of the strip, cell 1 the second and cell 0
	    // the first.
	    int cur = loadCounter / 3 % 3;
	    int prev = cur - 1 >= 0 ? cur - 1 : 2;
	    for (int i = 0,rx= 0; i < 3; i += 1)
	    {
	      rx = 0;
	      if (i == cur) {
	        rx = 2;
	      } else if (prev == i) {
	        rx = 1;
	      }
	      g.drawRegion(loadingFrame, 0 + i * 12, rx * 12, 12, 12, 2, 46 + i * 12, 
	        145, 36);
	    }
	    Draw.drawNumber(g, smallNumImg, new StringBuffer(String.valueOf(loadCounter)).toString(), 
	      118, 160, 33, 16);
	    
	    g.setColor(10180602);
	    g.drawString("Mẹo game", 64, 15, 33);
	    
	    // Tip lines start at y lineHeight + 15, centred on x 60.
	    Draw.drawLines(menuItems, 60, 35 + (Metrics.lineHeight + 10) - 30, 
	        4252415, -1, 33);
	  }
	/**
	 * Draws the map, the actors sorted by depth, the HUD, the panels and the countdown. Many
	 * states use it as their backdrop, and because the countdown ticks in here, the timer runs
	 * only in states that call it.
	 */
	private static void drawGame(Graphics g)
	  {
	    fillScreen(g, 0);
	    Panel.update();
	    gameMap.drawLayer = -1;
	    gameMap.draw(g, Camera.x, Camera.y);
	    Panel.drawBelow(g);
	    
	    // builds a list of the visible actors ordered by depth
	    int drawHead = -1;
	    for (int actorIdx = actorHead; actorIdx >= 0; actorIdx = actorNext[actorIdx])
	    {
	      int depth;
	      // Only actors with a depth of 0 or more and the flags tested here join the list. Each is
	      // inserted before the first entry whose depth is not smaller, so depths ascend and a new
	      // actor goes ahead of earlier ones with the same depth; lower depths are drawn first and
	      // end up underneath.
	      if (((depth = actors[actorIdx].depth) >= 0) && (actors[actorIdx].hasFlags(-2147483640)))
	      {
	        int next = drawHead;
	        int prev = -1;
	        for (; (next >= 0) && (actors[next].depth < depth); next = drawNext[next])
	        {
	          prev = next;
	        }
	        if (prev < 0) {
	          drawHead = actorIdx;
	        } else {
	          drawNext[prev] = actorIdx;
	        }
	        drawNext[actorIdx] = next;
	      }
	    }
	    // This is the same drawIter field the update loops use; here it walks drawNext.
	    drawIter = drawHead;
	    while (drawIter >= 0)
	    {
	      actors[drawIter].draw(g);
	      drawIter = drawNext[drawIter];
	    }
	    if (!hideHud)
	    {
	      if (drawHud)
	      {
	        gameMap.drawForeground(Camera.targetX, Camera.targetY, g);
	        gameMap.drawEffects(g);
	      }

	      if (hudImages[3]!=null) 
	      { 
	        g.drawImage(hudImages[3], 0, 0, 20);
	        // Each bar is clipped to its stat ratio: health 50 of 100 gives a 63 * 50 / 100 = 31
	        // pixel clip of the 63-pixel bar. Magic uses stats 2 and 3, and experience uses stats
	        // 35 and 11, both over 48 pixels.
	        g.setClip( 5, 2,  63 * player.stats[0] / player.stats[1], 8);
	        g.drawImage( hudImages[0],  5, 2,  0);
	        g.setClip( 3, 13,  48 * player.stats[2] / player.stats[3], 7);
	        g.drawImage( hudImages[1],  3, 13,  0);
	        g.setClip( 2, 25,  48 * player.stats[35] / player.stats[11], 7);
	        g.drawImage( hudImages[2],  2, 25,  0);
	        g.setClip( 0, 0,  128, 160);

	        Draw.drawNumber(g, smallNumImg, 
	 	          new StringBuffer( String.valueOf( player.stats[0])).append( "/").append( player.stats[1]).toString(),  15, 
	 	           2,  20, 16);
	 	        Draw.drawNumber(g, smallNumImg, 
	 	          new StringBuffer( String.valueOf( player.stats[2])).append( "/").append( player.stats[3]).toString(),  5, 
	 	           13,  20, 16);
	 	        Draw.drawNumber(g, smallNumImg, player.expText, 23, 26,  20, 16);
	 	        
	 	        // The map name is right-aligned at x 126.
	 	        Draw.drawString(g,  mapNames[ mapId].trim(), 126, 54, 24, 16423514, 4473157);
	 	        g.drawImage( goldImg,  5,  35,  20);
	 	        Draw.drawNumber(g, goldNumImg, 
	 		        new StringBuffer( String.valueOf( player.gold)).toString(),  27,
			        		 38,  20, 10);
	      }
	    }

	    Panel.drawWindows(g);
	    Overlay.draw(g);
	    Panel.drawAbove(g);
	    
	    if (showTimer)
	    {
	      g.setClip(0, 0, 128, 160);
	      g.setColor(16777215);
	      // counter holds milliseconds here. 3725000 gives 3725 seconds, printed as 1 hour, 2
	      // minutes and 5 seconds with their labels; an hour or minute part of zero is left out.
	      long time = counter / 1000L;
	      String text = "";
	      if (time / 3600L > 0L)
	      {
	        text = new StringBuffer( String.valueOf( text)).append( time / 3600L).append( "Giờ").toString();
	        time %= 3600L;
	      }
	      if (time / 60L > 0L)
	      {
	        text = new StringBuffer( String.valueOf( text)).append( time / 60L).append( "Điểm").toString();
	        time %= 60L;
	      }
	      text = new StringBuffer( String.valueOf( text)).append( time).append( "giây").toString();
	      g.drawString(text, 123, 10, 24);
	      if (!timerPaused) {
	        // 50 is taken off per frame, matching the 50 ms frame of run.
	        counter -= 50;
	      }
	      if (counter < 0)
	      {
	        showTimer = false;
	        setState(23);
	      }
	    }
	  }
	/**
	 * One frame of state 19: actors, then the focus sequence, then the map. Unlike updateFrame, it
	 * always steps the focus sequence and never falls back to camera follow.
	 */
	private static void updateFocus()
	  {
	    updateActorsAll();
	    updateFocusMove();
	    gameMap.update(Camera.x, Camera.y, firstFrame);
	    firstFrame = false;
	  }

	/**
	 * Sets the visible row count and the option count, with the cursor and the scroll at the top.
	 */
	private static void setChoice(byte first,byte last)
	  {
	    choiceVisible = first;
	    choiceLast = last;
	    choiceCursor = 0;
	    choiceTop = 0;
	  }
	/**
	 * Moves the choice cursor, scrolls the visible rows and pages the question. On confirm it
	 * stores the choice and returns to state 16. Input is ignored until Panel.opened is set.
	 */
	private static void updateChoice()
	  {
	    tickActors();
	    if (!Panel.opened) {
	      return;
	    }
	    // Example with 5 options and 3 rows: up from 0 wraps to 4 with rows 2 to 4 shown; down
	    // from 2 to 3 scrolls to top 1, then to 4 scrolls to top 2; down from 4 wraps to 0 with
	    // top 0.
	    if (Input.pressed(1))
	    {
	      choiceCursor--;
	      if (choiceCursor < choiceTop) {
	        choiceTop--;
	      }
	      if (choiceCursor == -1)
	      {
	        choiceCursor = (choiceTexts.length - 1);
	        choiceTop = (byte)(choiceLast - choiceVisible);
	      }
	      Input.clear();
	    }
	    else if (Input.pressed(2))
	    {
	      choiceCursor++;
	      if ((choiceCursor >= choiceVisible) && (choiceCursor <= choiceLast) && (choiceTop + choiceVisible < choiceLast))
	      {
	        choiceTop++;
	      }
	      if (choiceCursor == choiceTexts.length)
	      {
	        choiceCursor = 0;
	        choiceTop = 0;
	      }
	     Input.clear();
	    }
	    // Key bit 8 pages the question: from the last page it starts over, otherwise the next page
	    // starts where the last draw stopped.
	    if (Input.pressed(8))
	    {
	      if (dialogEnd == choiceTitle.length())
	      {
	        dialogStart = 0;
	        dialogEnd = choiceTitle.length();
	      }
	      else
	      {
	        dialogStart = dialogEnd;
	        dialogEnd = choiceTitle.length();
	      }
	      Input.clear();
	    }
	    // The chosen index is stored at choiceSlot, and control returns to state 16.
	    if ((Input.pressed(16384)) && (choiceCursor != -1))
	    {
	      GameData.choiceResults[choiceSlot] = choiceCursor;
	      setState(16);
	      Input.clear();
	    }
	  }

	/**
	 * Updates each active actor once. The next slot is read into drawIter before update, so an
	 * actor can leave the active list during its own update without cutting the walk short.
	 */
	public static final void tickActors()
	  {
	    for (int actorIdx = actorHead; actorIdx >= 0; actorIdx = drawIter)
	    {
	      drawIter = actorNext[actorIdx];
	      actors[actorIdx].update();
	    }
	  }

	private static void drawChoice(Graphics g)
	  {
	    drawGame(g);
	    if (Panel.opened)
	    {
	      drawChoiceTitle(g, choiceTitle, choiceSigns, dialogRect);
	      drawChoiceList(g, textBoxRect, 16777215, 0);
	    }
	  }
	// question text above the options, up to four outlined lines
	private static void drawChoiceTitle(Graphics g, String text, short[] signs, int[] rect)
	  {
	    // Lays out the question character by character from dialogStart, starting 3 pixels below
	    // the top of rect.
	    int x = rect[1];
	    int y = rect[2] + 3;
	    int lines = 0;
	    g.setColor(dialogColor);
	    g.setFont(Metrics.font);
	    // w is the right edge. endW keeps room for one sample word, so a space past it also breaks
	    // the line.
	    int w = rect[1] + rect[3];
	    int endW = w - getLabelWidth();
	    for (int i = dialogStart; i < dialogEnd; i++)
	    {
	      int flag = 0;
	      int index = 0;
	      // Every sign whose position is this character is applied before the character is drawn.
	      // Kind 0 forces a break, 2 sets the colour and font of the argument's style, and 3 goes
	      // back to style 0.
	      for (int j = 0; j < signs.length / 3; j += 1)
	      {
	        if (i == signs[index])
	        {
	          switch (signs[(index + 1)])
	          {
	          case 0: 
	            flag = 1;
	            break;
	          case 1: 
	            break;
	          case 2: 
	            short m = signs[(index + 2)];
	            g.setColor(colorFor(m));
	            g.setFont(fontFor(m));
	            break;
	          case 3: 
	            g.setColor(colorFor(0));
	            g.setFont(fontFor(0));
	            break;
	          default: 
	            System.out.println(new StringBuffer("matchDialogSign():no match the dialog text sign = ").append(signs[(j + 1)]).toString());
	            break;
	          }
	        }
	        index += 3;
	      }
	      char c = text.charAt(i);
	      int charWidth = g.getFont().charWidth(c);
	      int drawX = x + charWidth;
	      // && binds tighter than ||, so a space breaks the line only past endW, while any
	      // character breaks it past w.
	      if ((flag != 0) || (drawX > w) || (drawX > endW) && (c == ' '))
	      {
	        lines++;
	        x = rect[1];
	        drawX = c == ' ' ? x : x + charWidth;
	        y += Metrics.lineHeight;
	        // Setting dialogEnd to i ends the loop at its next test, so the page stops before this
	        // character and the next page starts with it.
	        if (lines >= 4) {
	          dialogEnd = i;
	          continue;
	        }
	      }
	      // Each character gets a one-pixel outline by being drawn four times at offsets before
	      // its body. Spaces draw nothing but still move x.
	      savedColor = g.getColor();
	      g.setColor(65535);
	      if (c != ' ')
	      {
	        g.drawChar(c, x + 1, y, 20);
	        g.drawChar(c, x - 1, y, 20);
	        g.drawChar(c, x, y + 1, 20);
	        g.drawChar(c, x, y - 1, 20);
	      }
	      g.setColor(0);
	      if (c != ' ') {
	        g.drawChar(c, x, y, 20);
	      }
	      x = drawX;
	      // Reaching the last character marks the text as fully shown, which updateChoice checks
	      // to restart paging.
	      if (i == text.length() - 1) {
	        dialogEnd = text.length();
	      }
	    }
	  }
	/**
	 * Draws the visible option rows one line height apart, with the cursor row in a different
	 * colour.
	 */
	private static void drawChoiceList(Graphics g, int[] rect, int color, int shadow)
	  {
	    int x = rect[1];
	    int y = rect[2] + 3;
	    int w = rect[3];
	    short h = Metrics.lineHeight;
	    for (int i = choiceTop; i < choiceVisible + choiceTop; i += 1) {
	      if (choiceCursor == i) {
	        Draw.drawStringInBox(g, choiceTexts[i], x, y + h * (i - choiceTop), w, Metrics.lineHeight, 65535, 0);
	      } else {
	        Draw.drawStringInBox(g, choiceTexts[i], x, y + h * (i - choiceTop), w, Metrics.lineHeight, 16777215, 0);
	      }
	    }
	  }
	/**
	 * Advances the dialog on key bit 16384: to the next page when text is left, otherwise it
	 * closes the panel and returns to state 16.
	 */
	private static void updateDialog()
	  {
	    tickActors();
	    if (!Panel.opened) {
	      return;
	    }
	    switch (dialogMode)
	    {
	    case 2: 
	      // this mode presses fire by itself after a while
	      if (Input.pressed(16384)) {
	        dialogTimer = 0; 
	      }
	      else
	      {
	        // After more than 18 frames, just under a second at 50 ms, the press bit is set in
	        // Input.keys, so the check below handles it like a real press.
	        dialogTimer += 1;
	        if (dialogTimer > 18)
	        {
	          dialogTimer = 0;
	          Input.keys |= 0x4000;
	        }
	      }
	      break;
	    default: 
	      break;
	    }
	    if (Input.pressed(16384))
	    {
	      // dialogEnd equals the length only after the last character has been drawn.
	      if (dialogEnd == dialogText.length())
	      {
	        Panel.close(Panel.mainPanel);
	        setState(16);
	      }
	      else
	      {
	        dialogStart = dialogEnd;
	        dialogEnd = dialogText.length();
	        // A colour set by a sign on the previous page carries into the next one.
	        dialogColor = savedColor;
	      }
	      Input.clear();
	    }
	  }
	
	/**
	 * Draws the game with the dialog text over it. Text appears only while Panel.opened is set.
	 */
	private static void drawDialog(Graphics g)
	  {
	    drawGame(g);
	    switch (dialogMode)
	    {
	    case 0: 
	    case 3: 
	      if (dialogSide == 0)
	      {
	        if (Panel.opened)
	        {
	          if (effect != null) {
	            drawEffectOnly(g, effect);
	          }
	          drawDialogText(g, 2, -1, dialogRect, 10441728);
	        }
	      }
	      else if (Panel.opened)
	      {
	        if (effect != null)
	        {
	          effect.direction = -1;
	          drawEffectOnly(g, effect);
	        }
	        drawDialogText(g, 2, -1, dialogRect, 10441728);
	        // The arrow at the bottom right bobs by 1 to 3 pixels at random each frame.
	        g.drawImage(arrowImg, 124, 152 - Draw.random(1, 3), 40);
	      }
	      break;
	    case 1: 
	      if (Panel.opened) {
	        drawDialogText(g, 2, -1, dialogRect, 16777215);
	      }
	      break;
	    case 2: 
	      break;
	    }
	  }
	/**
	 * Width of a fixed sample word in the main font, measured once and cached. The text layouts
	 * keep this much room at the end of a line.
	 */
	public static int getLabelWidth()
	  {
	    if (widthCache == 0) {
	      widthCache = Metrics.font.stringWidth("nhung");
	    }
	    return widthCache;
	  }

	// two-line dialog text; the color is used for the outline
	private static void drawDialogText(Graphics g, int textStyle, int textLimit, int[] rect, int color)
	  {
	    // A colour of 16777215 becomes 0. Any colour of 0 or more is used for a one-pixel outline,
	    // while the body keeps the colour from dialogColor and the signs.
	    color = color == 16777215 ? 0 : color;
	    int originX = rect[1] + 4;
	    int x = originX;
	    int y = rect[2] + 4;
	    int lines = 0;
	    g.setColor(dialogColor);
	    g.setFont(Metrics.font);
	    int w = rect[1] + rect[3];
	    int endW = w - getLabelWidth();
	    
	    for (int i = dialogStart; i < dialogEnd; i++)
	    {
	      int flag = 0;
	      int index=0;
	      for (int j = 0; j < dialogSigns.length / 3; j += 1)
	      {
	        if (i == dialogSigns[index])
	        {
	          switch (dialogSigns[(index + 1)])
	          {
	          case 0: 
	            flag = 1;
	            break;
	          // A kind 1 sign switches to the colour of style 3 and plays expression argument
	          // minus 1 on the speaker. This happens on every frame the page is drawn.
	          case 1: 
	        	  g.setColor(colorFor(3));
		          if (dialogActor != null) {
		            dialogActor.playExpression(dialogSigns[(index + 2)] - 1);
		          } 
	            break;
	          case 2: 
	            short m = dialogSigns[(index + 2)];
	            g.setColor(colorFor(m));
	            g.setFont(fontFor(m));
	            break;
	          case 3: 
	            g.setColor(colorFor(0));
	            g.setFont(fontFor(0));
	            break;
	          default: 
	            System.out.println(new StringBuffer("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[(j + 1)]).toString());
	            break;
	          }
	        }
	        index += 3;
	      }
	      char c = dialogText.charAt(i);
	      int charWidth = g.getFont().charWidth(c);
	      int drawX = x + charWidth;
	      // With the low box at x 4 and 120 wide, text starts at x 8, and a character breaks the
	      // line if its right side would pass 124.
	      if ((flag != 0) || (drawX > w) || (c == ' ') && (drawX > endW))
	      {
	        lines++;
	        x = originX;
	        drawX = c == ' ' ? x : x + charWidth;
	        y += Metrics.lineHeight;
	        // A dialog page holds two lines. dialogEnd marks where the next page starts.
	        if (lines >= 2) {
	          dialogEnd = i;
	          continue;
	        }
	      }
	      savedColor = g.getColor();
	      if (color >= 0)
	      {
	        g.setColor(color);
	        if (c != ' ')
	        {
	          g.drawChar(c, x + 1, y, 20);
	          g.drawChar(c, x - 1, y, 20);
	          g.drawChar(c, x, y + 1, 20);
	          g.drawChar(c, x, y - 1, 20);
	        }
	      }
	      g.setColor(savedColor);
	      if (c != ' ') {
	        g.drawChar(c, x, y, 20);
	      }
	      x = drawX;
	      if (i == dialogText.length() - 1) {
	        dialogEnd = dialogText.length();
	      }
	    }
	    // The colour in use after the page is kept, so the next page can resume with it.
	    savedColor = g.getColor();
	  }
	/**
	 * Picks the font from entry 1 of the text style: 0, 1 and 2 choose the three Metrics fonts,
	 * and any other value the main font.
	 */
	private static Font fontFor(int mode)
	  {
	    switch (GameData.textStyles[mode][1])
	    {
	    case 0: 
	      return Metrics.font;
	    case 1: 
	      return Metrics.secondFont;
	    case 2: 
	      return Metrics.thirdFont;
	    }
	    return Metrics.font;
	  }
	/**
	 * Colour from entry 0 of the text style: index 0 gives 16777215, and any other index is looked
	 * up in Metrics.colors.
	 */
	private static int colorFor(int mode)
	  {
	    short colorIndex = GameData.textStyles[mode][0];
	    switch (colorIndex)
	    {
	    case 0: 
	      return 16777215;
	    }
	    return Metrics.colors[colorIndex];
	  }
	/**
	 * Row 0 is 20 high; other rows come from Metrics.rowHeights.
	 */
	public static final int getRowHeight(int index)
	  {
	    switch (index)
	    {
	    case 0: 
	      return 20;
	    }
	    return Metrics.rowHeights[index];
	  }
	/**
	 * Advances an effect, draws one frame and reports whether it has reached state 4. A null
	 * effect draws nothing and returns false.
	 */
	public static final boolean playEffect(Graphics graphics, Effect animation)
	  {
	    if (animation == null) {
	      return false;
	    }
	    animation.advance();
	    animation.drawFrame(graphics, null);
	    return animation.hasState(4);
	  }
	/**
	 * Draws first and then advances, the reverse of playEffect. Animation.sprites is reset to the
	 * shared table even when the effect is null.
	 */
	public static final void drawEffectOnly(Graphics graphics, Effect animation)
	  {
	    Animation.sprites = GameData.sprites;
	    if (animation == null) {
	      return;
	    }
	    animation.draw(graphics);
	    animation.advance();
	  }

	/**
	 * Runs once per frame through serviceRepaints in run. The pause and error screens take the
	 * whole frame; otherwise a shown message decides whether the state runs underneath it.
	 */
	public final void paint(Graphics g)
	  {
	    int stopDraw;
	    if (paused)
	    {
	      g.setColor(38, 35, 37);
	      g.fillRect(0, 0, 128, 160);
	      if (pauseImage == null) {
	        pauseImage = Draw.loadImage("pause");
	      }
	      if (pauseImage != null) {
	        g.drawImage(pauseImage, 64, 80, 3);
	      }
	      g.setColor(16777215);
	      g.drawString("Nhấn phím bất kỳ để tiếp tục", 125, 157, 40);
	      return;
	    }
	    if (errorShown)
	    {
	      fillScreen(g, 0);
	      g.setColor(16777215);
	      g.drawString("Xin hỗ trợ chính hãng! Cảm ơn bạn!", 64, 80, 33);
	      // Any key on the error screen stops the loop after opening the store link, so run then
	      // destroys the app.
	      if (Input.anyPressed())
	      {
	        running = false;
	        Story.openLink(Story.storeLink, false);
	      }
	      return;
	    }
	    if (!running) {
	      return;
	    }
	    screenGraphics = g;
	    // The DirectGraphics for the Nokia extensions is fetched again each frame from the current
	    // Graphics.
	    directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
	    Panel.animPhase = Panel.nextAnimPhase();
	    g.setFont(Metrics.font);
	    if (msgShown)
	    {
	      switch (msgType)
	      {
	      // A type 1 message counts frames only in state 4 and closes after about 30 frames,
	      // roughly 1.5 seconds. The state keeps running below it, and the message is drawn over
	      // it only in state 4.
	      case 1: 
	        if (state == 4) {
	          msgTimer = msgTimer <= 30 ? ++msgTimer : msgTimer;
	        }
	        if (msgTimer > 30) {
	          hideMessage();
	        }
	        stopDraw = 0;
	        break;
	      // Type 2 waits for any key and falls into the default case. Only the message is drawn,
	      // and since updates run inside drawState, the game stands still until the key.
	      case 2: 
	        if (Input.anyPressed())
	        {
	          Input.clear();
	          hideMessage();
	        }
	      default: 
	        stopDraw = 1;
	      }
	      if (stopDraw != 0)
	      {
	        drawMessage(screenGraphics);
	        return;
	      }
	      drawState(screenGraphics);
	      if (state == 4) {
	        drawMessage(screenGraphics);
	      }
	    }
	    else
	    {
	      drawState(screenGraphics);
	    }
	  }
	/**
	 * Runs one frame of the current state: input and logic first, then drawing only if the logic
	 * left the state unchanged. setState may already have freed what the old state would draw.
	 */
	private void drawState(Graphics g)
	  {
	    switch (state)
	    {
	    case 0: 
	      stateTimer += 1;
	      // Logos switch at 20, 40 and 60 frames, one second each at 50 ms, and a missing logo is
	      // passed over at once.
	      if ((stateTimer < 20) && (logo1 != null))
	      {
	        currentImage = logo1;
	      }
	      else
	      {
	        if ((stateTimer < 40) && (logo2 != null))
	        {
	          currentImage = logo2;
	        }
	        else
	        {
	          if ((stateTimer < 60) && (logo3 != null))
	          {
	            currentImage = logo3;
	          }
	          else
	          {
	            // With Story.mode 1 the text screen of state 26 comes first; otherwise the menu
	            // opens with sound off.
	            if (Story.mode == 1)
	            {
	              setState(26);
	            }
	            else
	            {
	              SoundFlag.enabled = false;
	              setState(2);
	              if (!RecordStore2.hasSave()) {
	                menuIndex = 0;
	              }
	            }
	          }
	        }
	      }
	      if (state == 0)
	      {
	        fillScreen(g, 16777215);
	        if (currentImage != null) {
	          g.drawImage(currentImage, 64, 80, 3);
	        }
	      }
	      break;
	    case 2: 
	      updateMenu();
	      if (state == 2) {
	        drawMenu(g);
	      }
	      break;
	    case 3: 
	      updateTransition();
	      if (state == 3) {
	        drawLoading(g);
	      }
	      break;
	    case 4: 
	      // Whether a focus sequence was running is read before updateFrame, which may end it.
	      boolean isOnFocus = focusIdx >= 0;
	      updateFrame();
	      if ((!player.dead) && (player.stats[0] > 0))
	      {
	        // skips the running focus sequence
	        if ((focusActor != null) && (focusActor.query(16399) == 0) && 
	          (isOnFocus) && (Input.pressed(4096)))
	        {
	          // On key bit 4096, while the focus actor reports 0 for query 16399, frames are run
	          // in a loop until the sequence ends, all inside this paint.
	          while ((focusIdx >= 0) && (focusStep >= 0)) {
	            updateFrame();
	          }
	        }
	        else if ((state == 4) && (Input.pressed(12288))) {
	          // Key bits 12288 open the pause menu.
	          setState(7);
	        }
	      }
	      else if (Story.owned[2])
	      {
	        // When the player is dead or at 0 health, Story.owned[2] leads to Story screen 2.
	        // Without it, everything is unloaded and state 23 is shown.
	        player.setAction(0, -1, true);
	        Story.show((byte)2, false);
	      }
	      else
	      {
	        unloadAll(true);
	        setState(23);
	        Input.clear();
	      }
	      if (state == 4)
	      {
	        drawGame(g);
	        if (!hideHud) {
	          g.drawImage(hintImg, 64, 160, 33);
	        }
	      }
	      break;
	    case 7: 
	      menuIndex = nextMenuIndex(pauseMenu, menuIndex);
	      if (Input.pressed(20480)) {
	        switch (menuIndex)
	        {
	        case 0: 
	          // Resume returns to the previous state only when it was 4 or 16; from any other
	          // state it goes to 4.
	          if ((prevState != 4) && (prevState != 16)) {
	            setState(4);
	          } else {
	            setState(prevState);
	          }
	          break;
	        case 1: 
	          // The second entry opens cutscenes 0 and 11 and switches to state 20 with the
	          // cutscene cursor at the top.
	          Cutscene.open(0);
	          Cutscene.open(11);
	          setState(20);
	          Cutscene.cursor = 0;
	          Input.clear();
	          break;
	        case 2: 
	          Story.show((byte)3, false);
	          break;
	        case 3: 
	          Story.show((byte)4, true);
	        }
	      } else if (Input.pressed(8192)) {
	        setState(4);
	      }
	      if (state == 7)
	      {
	        drawGame(g);
	        g.setClip(0, 0, 128, 160);
	        if (Panel.opened) {
	          for (int i = 0; i < pauseMenu.length; i += 1)
	          {
	            // The selected entry gets its own colour. Empty entries are not drawn but keep
	            // their row.
	            int c = menuIndex == i ? 65292 : 16764672;
	            if (pauseMenu[i] != "") {
	              Draw.drawString(g, pauseMenu[i], 64, pauseStartY + 6 + (Metrics.lineHeight + 5) * i, 17, c, 0);
	            }
	          }
	        }
	      }
	      break;
	    case 8: 
	      if (inOptions) {
	        updateOptions();
	      } else if (Input.pressed(20480)) {
	        // Accepting quits at once unless links are enabled; then the links list opens and the
	        // quit happens from there.
	        if (MenuData.linksEnabled)
	        {
	          inOptions = true;
	        }
	        else
	        {
	          inOptions = false;
	          CMIDlet.instance.notifyDestroyed();
	        }
	      } else if (Input.pressed(8192)) {
	        setState(prevState);
	      }
	      if (state == 8) {
	        drawQuitConfirm(g);
	      }
	      break;
	    case 9: 
	      if (Input.pressed(8192)) {
	        setState(prevState);
	      } else if ((Input.pressed(20480)) && (pendingTitle != null) && (Story.helpLink != null)) {
	        Story.openLink(Story.helpLink, false);
	      } else if (Input.pressed(8)) {
	        if (listPage < listPages - 1) {
	          listPage += 1;
	        }
	      } else if ((Input.pressed(4)) && (listPage > 0)) {
	        listPage -= 1;
	      }
	      if (state == 9)
	      {
	        fillScreen(g, 0);
	        listPages = (menuItems.length - 1) / 4 + 1;
	        if ((listPage >= listPages) || (listPage < 0)) {
	          listPage = (listPage + listPages) % listPages;
	        }
	        int start = listPage << 2;
	        int i = 0;
	        while ((i < 4) && (start + i < menuItems.length))
	        {
	          Draw.drawString(g, menuItems[(start + i)], 64, 30 + (Metrics.lineHeight + 3) * i, 33, 16764672, -1);
	          i += 1;
	        }
	        if (listPage != 0) {
	          Draw.drawString(g, "<<", 49, 125, 17, 16764672, -1);
	        }
	        if (listPage != listPages - 1) {
	          Draw.drawString(g, ">>", 79, 125, 17, 16764672, -1);
	        }
	        drawSoftKeys(g, pendingTitle, Metrics.softKeys[1], 16764672, 0);
	      }
	      break;
	    case 10: 
	      stateTimer += 2;
	      if (Input.pressed(8192)) {
	        setState(prevState);
	      }
	      if (state == 10)
	      {
	        fillScreen(g, 0);
	        if (menuItems != null) {
	          // The text rises 4 pixels per frame from the bottom. With 10 lines it restarts once
	          // (stateTimer << 1) - 160 reaches 200, at stateTimer 180, after 90 frames.
	          Draw.drawLines(menuItems, 64, 160 - (stateTimer << 1), 16764672, -1, 33);
	        }
	        if (((stateTimer << 1) - 160) >= menuItems.length * 20) {
	          stateTimer = 0;
	        }
	        drawSoftKeys(g, "", Metrics.softKeys[1], 16764672, 0);
	      }
	      break;
	    case 14: 
	      updateStage();
	      if (14 == state) {
	        drawStage(g);
	      }
	      break;
	    case 15: 
	      updateDialog();
	      if (state == 15) {
	        drawDialog(g);
	      }
	      break;
	    case 16: 
	      Battle.update();
	      if (state == 16) {
	        drawGame(g);
	      }
	      break;
	    case 17: 
	      updateCamera();
	      if (state == 17) {
	        drawGame(g);
	      }
	      break;
	    case 18: 
	      updateChoice();
	      if (state == 18) {
	        drawChoice(g);
	      }
	      break;
	    case 19: 
	      updateFocus();
	      if (state == 19) {
	        drawGame(g);
	      }
	      break;
	    case 20: 
	      Cutscene.update();
	      if (state == 20)
	      {
	        fillScreen(g, 0);
	        gameMap.draw(g, Camera.x, Camera.y);
	        Cutscene.draw(g);
	      }
	      break;
	    case 21: 
	      menuIndex = nextMenuIndex(Options.soundLabels, menuIndex);
	      if (Input.pressed(20480))
	      {
	        // Entry 0 turns sound on and plays sound 0; the other entry turns it off.
	        if (menuIndex == 0)
	        {
	          SoundFlag.enabled = true;
	          Sound.play(0);
	        }
	        else
	        {
	          SoundFlag.enabled = false;
	          Sound.stop();
	        }
	        setState(prevState);
	      }
	      else if (Input.pressed(8192))
	      {
	        setState(prevState);
	      }
	      if (state == 21)
	      {
	        fillScreen(g, 0);
	        int i = 0;
	        while (i < Options.soundLabels.length)
	        {
	          Draw.drawString(g, Options.soundLabels[i], 64, 53 + (Metrics.lineHeight + 5) * i, 17, 16764672, -1);
	          i++;
	        }
	        Draw.drawString(g, Options.soundLabels[menuIndex], 64, 53 + (Metrics.lineHeight + 5) * menuIndex, 17, 16777215, 10441728);
	        drawSoftKeys(g, "Chấp nhận", "Hủy", 16764672, -1);
	      }
	      break;
	    case 22: 
	      if (Input.pressed(20480))
	      {
	        needSoundImg = null;
	        yesImg = null;
	        noImg = null;
	        SoundFlag.enabled = true;
	        Sound.play(0);
	        setState(2);
	      }
	      else if (Input.pressed(8192))
	      {
	        needSoundImg = null;
	        yesImg = null;
	        noImg = null;
	        SoundFlag.enabled = false;
	        setState(2);
	      }
	      if (state == 22)
	      {
	        fillScreen(g, 0);
	        // The prompt images load on the first draw and are dropped when either key leaves the
	        // state.
	        if (needSoundImg == null)
	        {
	          needSoundImg = Draw.loadImage("needSound");
	          yesImg = Draw.loadImage("yes");
	          noImg = Draw.loadImage("no");
	        }
	        g.drawImage(needSoundImg, 64, 50, 3);
	        g.drawImage(yesImg, 0, 160, 36);
	        g.drawImage(noImg, 128, 160, 40);
	      }
	      break;
	    case 23: 
	      if (Input.anyPressed())
	      {
	        Input.clear();
	        setState(2);
	      }
	      if (state == 23)
	      {
	        fillScreen(g, 0);
	        Draw.drawString(g, "Bạn đã chết", 64, 80, 33, 16764672, 9262607);
	      }
	      break;
	    case 24: 
	      // The raw key code goes to Story. The backdrop is the map, unless the state came from
	      // the menu, whose background setState kept.
	      Story.handleKey(lastKey);
	      if (state == 24)
	      {
	        if (prevState != 2) {
	          gameMap.draw(g, Camera.x, Camera.y);
	        } else {
	          g.drawImage(currentImage, 64, 80, 3);
	        }
	        Story.draw(g, storyX, storyY);
	      }
	      break;
	    case 26: 
	      if (Input.pressed(20480))
	      {
	        Story.accept();
	        SoundFlag.enabled = false;
	        setState(2);
	        if (!RecordStore2.hasSave()) {
	          menuIndex = 0;
	        }
	      }
	      else if (Input.pressed(8192))
	      {
	        SoundFlag.enabled = false;
	        setState(2);
	        if (!RecordStore2.hasSave()) {
	          menuIndex = 0;
	        }
	      }
	      if (state == 26)
	      {
	        fillScreen(g, 0);
	        short[] box = new short[4];
	        box[2] = 128;
	        box[3] = (short)(160 - Metrics.lineHeight);
	        // The text fills the full width, above one line height reserved for the soft keys.
	        Frame.drawText(g, Story.texts[0], 0, box, 17, 16777215, -1);
	        drawSoftKeys(g, Metrics.softKeys[0], Metrics.softKeys[1], 16777215, -1);
	      }
	      break;
	    }
	  }
	/**
	 * While paused, the first press only resumes the game and is not passed on. Otherwise the
	 * mapped bits are OR'd into Input.keys and the raw code is kept in lastKey.
	 */
	public final void keyPressed(int keyCode)
	  {
	    if (paused)
	    {
	      paused = false;
	      return;
	    }
	    int code = Input.mapKey(keyCode);
	    lastKey = keyCode;
	    Input.setKeys(Input.keys |= code);
	  }
	public final void keyReleased(int keyCode)
	  {
	    lastKey = 0;
	    int code = Input.mapKey(keyCode);
	    // Only this key's bits are cleared, so other held keys stay set.
	    Input.setKeys(Input.keys &= ~code);
	  }

	/**
	 * Frame loop: each pass polls input, paints synchronously through serviceRepaints, then yields
	 * until 50 ms have passed since the pass began, giving at most 20 frames a second. A slow
	 * frame is not made up.
	 */
	public final void run()
	  {
	    while (running)
	    {
	      long nextFrame = System.currentTimeMillis() + 50L;
	      Input.update();
	      repaint();
	      serviceRepaints();
	      while (nextFrame > System.currentTimeMillis()) {
	        Thread.yield();
	      }
	    }
	    // Once running is cleared, the app is destroyed from this thread.
	    if (!running) {
	      CMIDlet.instance.destroyApp(true);
	    }
	  }
	/**
	 * Resets the clip to the full 128 by 160 screen before filling, so the whole screen is cleared
	 * whatever clip was left.
	 */
	public static final void fillScreen(Graphics graphics, int color)
	  {
	    graphics.setColor(color);
	    graphics.setClip(0, 0, 128, 160);
	    graphics.fillRect(0, 0, 128, 160);
	  }
	// one step of map loading; the work is spread over the steps of the loading screen
	private static int runStep()
	  {
	    // Only steps 1, 15, 25, 59 and 80 do work; every other call only counts. updateTransition
	    // waits for 100 steps, so the work spreads over the loading screen.
	    if (loadStep == 1)
	    {
	      if (loadStep == 1)
	      {
	        // Unloading without force keeps Resource.sprites and the loadedSprites bits, so step
	        // 15 can reuse sprites shared with the new map.
	        unloadAll(false);
	        if (pendingMap != -1)
	        {
	          // frees the animations of the map that was left and their sprites
	          int[] oldIds;
	          if (pendingMap == -1) {
	            oldIds = null;
	          } else {
	            // Animation ids are gathered into a bitset and read back in ascending order, which
	            // drops duplicates: ids {5, 70, 5} set bit 5 of word 0 and bit 6 of word 1, giving
	            // [5, 70].
	            long[] flags = new long[GameData.animationCount / 64 + 1];
	            for (int k = GameData.mapAnimations[pendingMap].length - 1; k >= 0; k--)
	            {
	              short id = GameData.mapAnimations[pendingMap][k];
	              flags[(id / 64)] |= 1L << id % 64;
	            }
	            int[] ids = new int[GameData.animationCount];
	            int count = 0;
	            for (int k = 0; k < GameData.animationCount; k++)
	            {
	              int slot = k / 64;
	              int bit = k % 64;
	              if ((flags[slot] & 1L << bit) != 0L)
	              {
	                ids[count] = k;
	                count++;
	              }
	            }
	            oldIds = new int[count];
	            System.arraycopy(ids, 0, oldIds, 0, count);
	          }
	          animIndices = oldIds;
	          Animation[] anims = GameData.animations;
	          Sprite[] sprites = GameData.sprites;
	          // Sprites used by the freed animations are marked first and then released once each,
	          // even when several animations share them.
	          long[] sprUsed = new long[sprites.length / 64+ 1];
	          int k;
	          for (k = 0; k < oldIds.length; k += 1) {
	            if (anims[oldIds[k]] != null)
	            {
	              anims[oldIds[k]].markSprites(sprUsed);
	              anims[oldIds[k]].release();
	            }
	          }
	          for (k = 0; k < sprites.length; k += 1) {
	            if ((sprUsed[(k / 64)] & 1L << k % 64) != 0L) {
	              sprites[k].release();
	            }
	          }
	        }
	        System.gc();
	      }
	    }
	    else if (loadStep == 15)
	    {
	      // Step 15 reads the map file and rebuilds the map resource.
	      long before = Runtime.getRuntime().freeMemory();
	      Resource mapData = Resource.getInstance();
	      try
	      {
	        if (Resource.loadedSprites == null) {
	      	  Resource.loadedSprites = new long[GameData.mapSpriteCount / 64 + 1];
	        }
	        long[] neededIds = new long[Resource.loadedSprites.length];
	        long[] releaseIds = new long[Resource.loadedSprites.length];
	        long[] loadIds = new long[Resource.loadedSprites.length];

	        InputStream is = "".getClass().getResourceAsStream("/bin/map.bin");
	        DataInputStream input = new DataInputStream(is);
	        // The first table, a byte count followed by that many plus one ints, is read in full
	        // to reach the terrain table.
	        int[] offsets = new int[input.readByte() + 1];
	        for (int k = 0; k < offsets.length; k += 1) {
	          offsets[k] = input.readInt();
	        }
	        byte terrCount = input.readByte();
	        int[] terrFiles = new int[terrCount + 1];
	        for (int k = 0; k < terrFiles.length; k += 1) {
	          terrFiles[k] = input.readInt();
	        }
	        // The terrain table holds terrCount + 1 cumulative offsets. Skipping terrFiles[mapId]
	        // lands at the start of this map's terrain record.
	        input.skip(terrFiles[mapId]);
	    
	        // Columns and rows are stored as shorts, but only the low byte is kept, so each is at
	        // most 255. The pixel size is tiles times tile size: 40 columns of 16-pixel tiles give
	        // a width of 640.
	        mapData.columns = (input.readShort() & 0xFF);
	        mapData.rows = (input.readShort() & 0xFF);
	        Resource.tileWidth = input.readByte();
	        Resource.tileHeight = input.readByte();
	        mapData.width = (short)(mapData.columns * Resource.tileWidth);
	        mapData.height = (short)(mapData.rows * Resource.tileHeight);
	     
	        // backPart and frontPart choose which background and foreground record of the tables
	        // below this map uses.
	        byte backPart = input.readByte();
	        byte frontPart = input.readByte();
	   
	        // Three layers of columns * rows bytes each follow in turn.
	        mapData.layer1 = new byte[mapData.columns * mapData.rows];
	        input.read(mapData.layer1);
	        mapData.layer2 = new byte[mapData.columns * mapData.rows];
	        input.read(mapData.layer2);
	        mapData.layer3 = new byte[mapData.columns * mapData.rows];
	        input.read(mapData.layer3);
	        mapData.buildLayers();
	    
	        // Skipping to the end of the whole terrain block assumes this map's record is exactly
	        // terrFiles[mapId + 1] - terrFiles[mapId] bytes long, which is the header plus three
	        // layers.
	        input.skip(terrFiles[terrCount] - terrFiles[(mapId + 1)]);
	    
	        // Background table: a count, count + 1 offsets, then the records. Skipping
	        // backOffsets[backPart] reaches this map's record, and the remaining bytes are skipped
	        // the same way as for the terrain.
	        int backCount = input.readByte() & 0xFF;
	        int[] backOffsets = new int[backCount + 1];
	        for (int k = 0; k < backOffsets.length; k += 1) {
	          backOffsets[k] = input.readInt();
	        }
	        input.skip(backOffsets[backPart]);
	        mapData.backCount = input.readByte();
	        mapData.backIds = new short[mapData.backCount];
	        mapData.backFrames = new short[mapData.backCount][];
	        for (int k = 0; k < mapData.backCount; k += 1)
	        {
	          // Each background sprite id sets its bit in neededIds.
	          mapData.backIds[k] = input.readShort();
	          neededIds[(mapData.backIds[k] / 64)] |= 
	            1L << mapData.backIds[k] % 64;
	        }
	        for (int k = 0; k < mapData.backCount; k += 1)
	        {
	          short count = input.readShort();
	          mapData.backFrames[k] = new short[count];
	          for (int c = 0; c < count; c += 1) {
	            mapData.backFrames[k][c] = input.readShort();
	          }
	        }
	        // Positions and flags hold two bytes per entry, for the count read just before each.
	        mapData.backPositions = new byte[(input.readByte() & 0xFF) << 1];
	        input.read(mapData.backPositions);
	        mapData.backFlags = new byte[(input.readByte() & 0xFF) << 1];
	        input.read(mapData.backFlags);
	        input.skip(backOffsets[backCount] - 
	          backOffsets[(backPart + 1)]);
	    
	        // The foreground table has the same layout as the background table.
	        int frontCount = input.readByte() & 0xFF;
	        int[] frontOffsets = new int[frontCount + 1];
	        for (int k = 0; k < frontOffsets.length; k += 1) {
	          frontOffsets[k] = input.readInt();
	        }
	        input.skip(frontOffsets[frontPart]);
	        mapData.frontCount = input.readByte();
	        mapData.frontIds = new short[mapData.frontCount];
	        mapData.frontFrames = new short[mapData.frontCount][];
	        for (int k = 0; k < mapData.frontCount; k += 1)
	        {
	          mapData.frontIds[k] = input.readShort();
	          neededIds[(mapData.frontIds[k] / 64)] |= 
	            1L << mapData.frontIds[k] % 64;
	        }
	        for (int k = 0; k < mapData.frontCount; k += 1)
	        {
	          short count = input.readShort();
	          mapData.frontFrames[k] = new short[count];
	          for (int c = 0; c < count; c += 1) {
	            mapData.frontFrames[k][c] = input.readShort();
	          }
	        }
	        mapData.frontPositions = new byte[(input.readByte() & 0xFF) << 1];
	        input.read(mapData.frontPositions);
	        mapData.frontFlags = new byte[(input.readByte() & 0xFF) << 1];
	        input.read(mapData.frontFlags);
	        input.skip(frontOffsets[frontCount] - 
	          frontOffsets[(frontPart + 1)]);
	    
	        // Sprite records come after mapSpriteCount + 1 offsets, so record k is objectOffsets[k
	        // + 1] - objectOffsets[k] bytes long.
	        int[] objectOffsets = new int[GameData.mapSpriteCount + 1];
	        for (int k = 0; k < objectOffsets.length; k += 1) {
	          objectOffsets[k] = input.readInt();
	        }
	        // sprites no longer needed are released, missing ones are read
	        for (int k = 0; k < Resource.loadedSprites.length; k += 1)
	        {
	          // releaseIds holds sprites that are loaded but not needed, and loadIds those needed
	          // but not loaded. Loaded 0110 and needed 0011 give release 0100, load 0001 and a new
	          // loaded set of 0011. Sprites in both sets stay in memory, and their records are
	          // skipped.
	          releaseIds[k] = ((Resource.loadedSprites[k] ^ 
	        		  neededIds[k]) & Resource.loadedSprites[k]);
	          loadIds[k] = ((Resource.loadedSprites[k] ^ 
	        		  neededIds[k]) & neededIds[k]);
	          Resource.loadedSprites[k] |= loadIds[k];
	          Resource.loadedSprites[k] &= ~releaseIds[k];
	        }
	        for (int k = 0; k < GameData.mapSpriteCount; k += 1) {
	          if ((releaseIds[(k / 64)] & 1L << k % 64) != 0L) {
	        	  Resource.sprites[k].release();
	          }
	        }
	        for (int k = 0; k < GameData.mapSpriteCount; k += 1) {
	          if ((loadIds[(k / 64)] & 1L << k % 64) != 0L) {
	        	  // Records are in id order, so each record that is not loaded is skipped by its
	        	  // size to keep the stream in step.
	        	  Resource.sprites[k] = Sprite.read(input);
	          } else {
	            input.skip(objectOffsets[(k + 1)] - objectOffsets[k]);
	          }
	        }
	        input.close();
	      }
	      catch (Exception e)
	      {
	        // Any exception while reading is printed, and the map is still built from the fields
	        // filled so far.
	        e.printStackTrace();
	      }
	      gameMap = new GameMap(mapData);
	      System.out.println("Map Mem  :" + 
	        (before - Runtime.getRuntime().freeMemory()) / 1023L + "k");
	      Battle.loadMap(mapId);
	    }
	    else if (loadStep == 25)
	    {
	      // Step 25 lists the animations this map needs; step 59 loads them into the shared
	      // tables.
	      animData = Animation.indicesForMap(mapId);
	    }
	    else if (loadStep == 59)
	    {
	      long m = Runtime.getRuntime().freeMemory();
	      Animation.load("/bin/animation.bin", animData, GameData.animations, GameData.sprites);
	      Animation.sprites = GameData.sprites;
	      loadStep = 59;
	      System.out.println("Animation Mem  :" + 
	        (m - Runtime.getRuntime().freeMemory()) / 1023L + "k");
	    }
	    else if (loadStep == 80)
	    {
	      long m = Runtime.getRuntime().freeMemory();
	      // Step 80 loads the scene data and the map script, and loads the hint image for state 4
	      // the first time.
	      gameData.loadMap(mapId);
	      GameMap.loadScript(mapId);
	      System.out.println("Scenes+Script Mem  :" + 
	        (m - Runtime.getRuntime().freeMemory()) / 1023L + "k");
	      if (hintImg == null) {
	        hintImg = Draw.loadImage("tishi");
	      }
	    }
	    // Returns the next step number after counting this call.
	    return ++loadStep;
	  }
	 /**
	  * True when any of the given bits is set in GameData.flags.
	  */
	 public static final boolean hasFlag(byte flag)
	  {
	    if ((GameData.flags & flag) != 0) {
	      return true;
	    }
	    return false;
	  }

	 /**
	  * Drops the current map's data. Without forceDestroy, the sprite objects, the loaded sprite
	  * bits and the animations stay for the next load. With it, all of them are released and
	  * loadedSprites is cleared, so the next map reads every sprite again. Focus, battle scripts
	  * and the current cutscene are reset in both cases.
	  */
	 public static final void unloadAll(boolean forceDestroy) {
	      GameData.actorData = null;
	      GameData.actorOffsets = null;
	      // actorSlot and actorMask are set to null here, so they must be set up again before
	      // initMap writes into them.
	      actorSlot = null;
	      actorMask = null;

	      if (gameMap != null) {
	        // The Resource in GameMap.data is emptied in place rather than replaced.
	        Resource r = GameMap.data;
	        r.columns = 0;
	        r.rows = 0;
	        r.layer1 = null;
	        r.layer2 = null;
	        r.layer3 = null;
	        r.backIds = null;
	        r.backPositions = null;
	        r.backFlags = null;
	        r.backCount = 0;
	        r.frontIds = null;
	        r.frontPositions = null;
	        r.frontFlags = null;
	        r.frontCount = 0;
	        if (forceDestroy)
	        {
	          for (int i = 0; i < Resource.sprites.length; i++) {
	            if (Resource.sprites[i] != null) {
	              Resource.sprites[i].release();
	              Resource.sprites[i] = null;
	            }
	          }
	        }
	        System.gc();
	      }
	      if (forceDestroy) {
	        int i;
	        for (i = 0; i < GameData.animationCount; i++)
	          if (GameData.animations[i] != null)
	          {
	            GameData.animations[i].release();
	            GameData.animations[i] = null;
	            System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
	          }
	        for (i = 0; i < GameData.sprites.length; i++) {
	          if (GameData.sprites[i] != null)
	          {
	            GameData.sprites[i].release();
	            GameData.sprites[i] = null;
	          }
	        }
	        Resource.loadedSprites = null;
	      }
	      Overlay.clear();
	      GameData.focusLengths = null;
	      GameData.focusSizes = null;
	      GameData.focusActors = null;
	      GameData.sceneData = null;

	      focusIdx = -1;
	      focusStep = -1;
	      focusSlot = -1;
	      Battle.scripts = null;
	      Battle.scriptData = null;
	      Battle.texts = null;
	      if (Cutscene.current != null)
	      {
	        Cutscene.current.release();
	        Cutscene.current = null;
	      }
	      System.gc();
	    }
	 /**
	  * Looks up the NPC type of a map actor and keeps it for the next createActor call without an
	  * actor id; a negative id clears it.
	  */
	 public static final void setNextActorType(int actorId)
	  {
	    if (actorId < 0) {
	      actorId = -1;
	    } else {
	      actorId = GameData.actorData[(0 + GameData.actorOffsets[actorId])];
	    }
	    nextActorType = actorId < 0 ? -1 : GameData.npcTypes[actorId];
	  }
	/**
	 * Takes the head of the free list, builds the actor class for the type, and moves the slot
	 * into the active list if spawn succeeds. Returns null when no slot is free or spawn refuses;
	 * the slot then stays free.
	 */
	public static final Actor createActor(int actorId, boolean ignoreFlags)
	  {
	    Debug.check(freeHead >= 0, "No available actor shells!");
	    Debug.check((actorId < 0) || (actorSlot[actorId] < 0), "actor #" + actorId + " has been already activated.");
	    // The new actor always takes the head of the free list. Debug.check above only reports an
	    // empty list, and then no actor is made.
	    short slot =(short) freeHead;
	    if (slot < 0) {
	      return null;
	    }
	    create: {
	      // A negative id without ignoreFlags skips building an object and spawns whatever object
	      // the slot already holds.
	      if ((actorId >= 0) || (ignoreFlags))
	      {
	        int actorType;
	        if (actorId >= 0)
	        {
	          // Bit 0x2 of the stored flags blocks building the object unless ignoreFlags is set;
	          // spawn still decides whether the slot becomes active.
	          if (((GameData.actorData[(2 + GameData.actorOffsets[actorId])] & 0x2) != 0) && (!ignoreFlags)) {
	            break create;
	          }
	          short npcId = GameData.actorData[(0 + GameData.actorOffsets[actorId])];
	          actorType = GameData.npcTypes[npcId];
	        }
	        else
	        {
	          actorType = nextActorType;
	        }
	        if (actorType >= 0)
	        {
	          // The type chooses the class and sometimes a colour. Unlisted types get a plain
	          // Actor, except that a slot holding the player keeps it.
	          switch (actorType) {
	          case 3:
	          case 7:
	          case 8:
	          case 103:
	          case 104:
	          case 202:
	          case 203:
	          case 204:
	          case 1000:
	            actors[slot] = new ActorNpc();
	            break;
	          case 4:
	            actors[slot] = new ActorEnemy();
	            actors[slot].color = 16729344;
	            break;
	          case 9:
	            actors[slot] = new ActorNpc();
	            actors[slot].color = 16776960;
	            break;
	          case 100:
	          case 101:
	          case 105:
	          case 110:
	            actors[slot] = new ActorEnemy();
	            actors[slot].color = 16725815;
	            break;
	          case 102:
	            actors[slot] = new ActorEnemy();
	            break;
	          case 111:
	            actors[slot] = new ActorEnemy();
	            actors[slot].color = 16711935;
	            break;
	          default:
	            if (actors[slot] != player) {
	              actors[slot] = new Actor();
	              if (actorType == 81) {
	                actors[slot].color = 712478;
	              }
	            }
	            break;
	          }
	          actors[slot].layer = -1;
	          // A type set by setNextActorType is cleared once any type is resolved here.
	          if (nextActorType >= 0) {
	            nextActorType = -1;
	          }
	        }
	      }
	    }
	    if (actors[slot].spawn(slot, actorId, ignoreFlags))
	    {
	      if (actorId >= 0) {
	        actorSlot[actorId] = slot;
	      }
	      // moves the slot from the free list to the active list
	      if ((freeHead = actorNext[slot]) >= 0) {
	        actorPrev[freeHead] = -1;
	      }
	      // The slot goes to the front of the active list, so the newest actor is walked first.
	      actorNext[slot] = actorHead;
	      if (actorHead >= 0) {
	        actorPrev[actorHead] = slot;
	      }
	      actorHead = slot;
	      Debug.onActorActivated();
	      return actors[slot];
	    }
	    return null;
	  }

	 /**
	  * If despawn agrees, unlinks the slot from the active list and puts it at the front of the
	  * free list. The object stays in the slot and is returned so the caller can finish with it.
	  */
	 public static final Actor releaseActor(int slot)
	  {
	    int actorId = actors[slot].actorId;
	    Debug.check((actorId < 0) || (actorSlot[actorId] >= 0), "actor " + actorId + " has not been activated yet.");
	    if (actors[slot].despawn())
	    {
	      if (actorId >= 0) {
	        actorSlot[actorId] = -1;
	      }
	      // A slot with no previous link is the head, so the head moves on.
	      if (actorPrev[slot] >= 0) {
	        actorNext[actorPrev[slot]] = actorNext[slot];
	      } else {
	        actorHead = actorNext[slot];
	      }
	      if (actorNext[slot] >= 0) {
	        actorPrev[actorNext[slot]] = actorPrev[slot];
	      }
	      actorPrev[slot] = -1;
	      actorNext[slot] = freeHead;
	      if (freeHead >= 0) {
	        actorPrev[freeHead] = slot;
	      }
	      freeHead = slot;
	      Debug.activeActors -= 1;
	      if (Debug.enabled) {
	         Debug.log(" -- _active_actors_count " + Debug.activeActors);
	      }
	      return actors[slot];
	    }
	    return null;
	  }
	 /**
	  * Returns the live actor for a map actor id, creating and activating it first when it is not
	  * active.
	  */
	 public static final Actor getActor(int actorId)
	  {
	    if (actorSlot[actorId] < 0) {
	      createActor(actorId, true).activate();
	    }
	    return actors[actorSlot[actorId]];
	  }

	 /**
	  * One update used by gameplay and the camera pan: actors, then either the focus sequence or
	  * camera follow, then the map.
	  */
	 private static void updateFrame()
	  {
	    updateActorsAll();
	    if (focusIdx >= 0) {
	      updateFocusMove();
	    } else {
	      // Camera follow is off during the pan of state 17 and while battle moves are pending.
	      Camera.follow(
	        (state != 17) && 
	        (Battle.moveCount <= 0));
	    }
	    gameMap.update(Camera.x, Camera.y, firstFrame);
	    firstFrame = false;
	  }

	/**
	 * Two passes per frame. The first activates or releases each map actor by where it is relative
	 * to the view. The second updates each active actor, serving focus members first, then
	 * scripted moves, then scripted actions, and otherwise the normal update, logic and motion.
	 */
	private static void updateActorsAll() {
	      long mask = computeSectorMask(Camera.bounds);
	      // activates actors near the camera and releases the others
	      for (int i = GameData.actorCount - 1; i >= 0; i--)
	      {
	        short flags = GameData.actorData[(2 + GameData.actorOffsets[i])];
	        // Bit 0x4 keeps an actor active anywhere. Otherwise it must share a sector with the
	        // camera, and its rectangle must also intersect the camera bounds.
	        boolean isActive = (flags & 0x4) == 4;
	        boolean inRange = (actorMask[i] & mask) != 0L;
	        boolean inScreen = Draw.intersects(Camera.bounds, readActorPos(i, Actor.tempRect));
	        boolean withinRange = (isActive) || ((inRange) && (inScreen));
	        short actorId = actorSlot[i];
	        Actor act;
	        if (withinRange)
	        {       	
	          if ((actorId < 0) && ((act = createActor(i, false)) != null)) {
	        	  act.activate();
	          }
	        }
	        else
	        {
	          if ((actorId >= 0) && ((act = releaseActor(actorId)) != null)) {
	        	  act.onRemoved();
	          }
	          // An actor with both 0x40 and 0x2 set loses 0x2 in the stored data when it goes out
	          // of view.
	          if ((flags & 0x42) == 66)
	          {
	            Actor.setField(i, (short)2, flags & ~2);
	          }
	        }
	      }
	      // As in tickActors, drawIter holds the next slot, so an actor can be released during its
	      // update.
	      boolean isFocusing = (focusStep >= 0) && (focusIdx >= 0);
	      for (int actorIdx = actorHead; actorIdx >= 0; actorIdx = drawIter)
	      {
	        drawIter = actorNext[actorIdx];
	        Actor act = actors[actorIdx];
	        if ((isFocusing) && (act.focusOrder >= 0))
	        {
	          act.update();
	          act.stepFocus();
	        }
	        else if ((Battle.moveCount > 0) && (act.moving) && (state != 19))
	        {
	          act.update();
	          act.stepMove();
	          // Once the last pending move finishes and the current battle event blocks, control
	          // returns to state 16 and the rest of the pass is skipped.
	          if ((!Battle.movesPending()) && (Battle.currentEvent != null) && (Battle.currentEvent.blocking)) {
	            setState(16);
	            return;
	          }
	        }
	        else if ((Battle.actionCount > 0) && (act.acting) && (state != 19))
	        {
	          act.stepAction();
	          if ((!Battle.actionsPending()) && (Battle.currentEvent != null) && (Battle.currentEvent.blocking)) {
	            setState(16);
	            return;
	          }
	        }
	        else
	        {
	          // Enemies stand still while ActorEnemy.frozen is set. The player's regenTimer drops
	          // every frame, and regenerate runs while it was above 0.
	          if ((!ActorEnemy.frozen) || (!(act instanceof ActorEnemy)))
	          {
	            if ((act == player) && (player.regenTimer-- > 0)) {
	        	    player.regenerate();
	            }
	            act.update();
	          }
	          // During the pan only motion runs, and only for actors other than the player.
	          if (state == 17)
	          {
	            if (act != player) {
	        	    act.updateMotion();
	            }
	          }
	          else
	          {
	            // While battle actions or moves are pending, the pass stops at the player, so
	            // actors after it in the list skip their logic this frame.
	            if (((Battle.actionCount > 0) || (Battle.moveCount > 0)) && (act == player))
	            {
	              return;
	            }
	            act.updateLogic();
	            act.updateMotion();
	            // If an actor's logic switched to state 16, the pass ends there.
	            if (state == 16) {
	              return;
	            }
	            // After each actor's logic the camera recentres on Camera.target when it is set,
	            // otherwise on the player.
	            if (Camera.target != null)
	            {
	              Camera.target.centerCamera();
	            }
	            else if (player == act)
	            {
	        	    player.centerCamera();
	            }
	          }
	        }
	      }
	    }
	// one bit per 512 pixel sector covered by the rectangle
	private static long computeSectorMask(short[] rect) {
	      // Sectors are 512 units on a side, clipped to the map. On a map 1024 wide each row has
	      // (1023 >> 9) + 1 = 2 sectors, and a rectangle from x 600 to 700 and y 100 to 200 covers
	      // column 1 of row 0, setting bit 1.
	      long bits = 0L;
	      int maxWidth = GameMap.data.width - 1 >> 9;
	      int maxHeight = GameMap.data.height - 1 >> 9;
	      int right;
	      if ((right = rect[2] >> 9) > maxWidth) {
	        right = maxWidth;
	      }
	      int bottom;
	      if ((bottom = rect[3] >> 9) > maxHeight) {
	        bottom = maxHeight;
	      }
	      int top;
	      if ((top = rect[1] >> 9) < 0) {
	        top = 0;
	      }
	      int left;
	      if ((left = rect[0] >> 9) < 0) {
	        left = 0;
	      }
	      int rowWidth = maxWidth + 1;
	      long rowBits = 1L << top * rowWidth;
	      // The outer loop walks sector rows from rect[1] to rect[3]. The inner loop walks
	      // columns from rect[0] to rect[2]. rowBits starts at the first bit of the first
	      // row.
	      for (; top <= bottom; top++) { 	  
	        for (int j = left; j <= right; j++) {
	          bits |= rowBits << j;
	        }
	        rowBits <<= rowWidth;
	      }
	      return bits;
	    }
	 /**
	  * Copies the four shorts at offset 10 of a map actor's record into rect and returns it.
	  * Callers pass the shared Actor.tempRect, so the values hold only until the next call.
	  */
	 private static short[] readActorPos(int index, short[] rect) {
		      System.arraycopy(GameData.actorData, GameData.actorOffsets[index] + 10,
		    		  rect, 0, 4);
		      return rect;
	 }
	 /**
	  * Returns the first focus group that lists the actor id, or -1.
	  */
	 public static final int findFocus(int targetId) {
		      for (int i = 0; i < GameData.focusCount; i++) {
		        for (int j = 0; j < GameData.focusSizes[i]; j++) {
		          if (GameData.focusActors[i][j] == targetId) {
		            return i;
		          }
		        }
		      }
		      return -1;
	}

	/**
	 * Ends the focus sequence. The actor with id focusSlot is disabled if active, and if the
	 * player took part, its focus state, action and flags are reset.
	 */
	public static final void clearFocus() {
	      focusIdx = -1;
	      focusStep = -1;
	      focusTime = -1;
	      short slot;
	      if ((slot = actorSlot[focusSlot]) >= 0) {
	        actors[slot].setEnabled(false);
	      }
	      focusSlot = -1;
	      focusActor = null;
	      if (player.focusOrder >= 0)
	      {
	        player.resetFocus();
	        player.setAction(0, -1, true);
	        player.flags &= 0x300000FF;
	        player.addFlags(1077936128);
	      }
	    }
	/**
	 * Drives a focus sequence. The first call after focusIdx is set only prepares the group; later
	 * calls advance focusStep and steer the camera by what the focus actor reports for query
	 * 16399.
	 */
	private static void updateFocusMove() {
	      if (focusStep < 0)
	      {
	        // Every active actor's focusOrder is cleared, then each group member is activated if
	        // needed and given its order in the group.
	        for (int j = actorHead; j >= 0; j = actorNext[j])
	        { 	
	          actors[j].focusOrder = -1;
	        }
	        focusStep = 0;
	        focusTime = 0;
	        for (int i = 0; i < GameData.focusSizes[focusIdx]; i++)
	        {
	          Actor actor;
	          (actor = getActor(GameData.focusActors[focusIdx][i])).focusOrder = i;
	          actor.focusTimer = 0;
	          actor.stepFocus();
	        }
	        return;
	      }
	      // With Panel.stepSlow a step takes three frames, otherwise one; focusTime rises by three
	      // per step either way.
	      if (Panel.stepSlow)
	      {
	        if (++focusTime % 3 == 0)
	        {
	          focusStep += 1;
	        }
	      }
	      else
	      {
	        focusTime += 3;
	        focusStep += 1;
	      }
	      // The sequence ends after focusLengths[focusIdx] steps; in state 19 that returns to the
	      // previous state.
	      if (focusStep >= GameData.focusLengths[focusIdx])
	      {
	        clearFocus();
	        if (state == 19)
	        {
	          setState(prevState);
	          return;
	        }
	      }
	      else if ((focusActor.query(16399) != 2) && 
	        (focusActor.query(16399) != 1))
	      {
	        // For query values other than 1 and 2, the camera targets the focus actor's pixel
	        // position, following it while the actor's focusTimer is 0.
	        Camera.targetX = focusActor.posX >> 8;
	        Camera.targetY = focusActor.posY >> 8;
	        if (focusActor.focusTimer == 0) {
	          Camera.follow(true);
	          return;
	        }
	        Camera.follow(false);
	      }
	      else
	      {
	        // Value 1 also centres the camera on the player.
	        Camera.follow(true);
	        if (focusActor.query(16399) == 1) {
	          player.centerCamera();
	          return;
	        }
	      }
	}
	/**
	 * Leaves the map through an exit. It stores where the player will arrive, writes the flags,
	 * position, direction and mode of persistent active actors back to the actor data, saves this
	 * map's actor states, and starts loading the target map with loadMode 2.
	 */
	public static final void startExit(int targetMap, int x, int y, int dir, boolean sync) {
	      exitX = x;
	      exitY = y;
	      exitDir = dir;
	      exitFlag = true;
	      for (int j = actorHead; j >= 0; j = actorNext[j])
	      {
	        Actor a;
	        if (((a = actors[j]) != null) && (a.hasFlags(-2147483628)))
	        {
	          Actor.setField(a.actorId, (short)2, a.flags);
	          // Positions are stored in pixels, the 8.8 values shifted down by 8.
	          Actor.setField(a.actorId, (short)8, a.posX >> 8);
	          Actor.setField(a.actorId, (short)9, a.posY >> 8);
	          Actor.setField(a.actorId, (short)7, a.direction);
	          Actor.setField(a.actorId, (short)3, a.mode);
	        }
	      }
	      saveActors(mapId);
	      loadMode = 2;
	      startMap(targetMap);
	}
	/**
	 * Records the map being left for loading step 1, then enters the loading state.
	 */
	private static void startMap(int newMap) {
	      pendingMap = mapId;
	      mapId = newMap;
	      setState(3);
	    }
	public static final void saveActors(int map) {
	      for (int i = GameData.actorCount - 1; i >= 0; i--)
	      {
	        short flags = GameData.actorData[(2 + GameData.actorOffsets[i])];
	        byte[][] byteGroups;
	        // Only actors with both 0x4 and 0x10 set are saved. The fields in the first group of
	        // savedFields() are copied from the actor data, the stats in the second from the live
	        // actor.
	        if (((flags & 0x4) == 4) && ((flags & 0x10) == 16) && ((byteGroups = Actor.savedFields()) != null))
	        {
	          int n0 = byteGroups[0] == null ? 0 : byteGroups[0].length;
	          int n1 = byteGroups[1] == null ? 0 : byteGroups[1].length;
	          short[] vals = new short[n0 + n1];
	          int k = 0;
	          if (byteGroups[0] != null) {
	            for (int j = 0; j < n0; j++) {
	              vals[(k++)] = GameData.actorData[((byteGroups[0][j] & 0xFF) + 
	                GameData.actorOffsets[i])];
	            }
	          }
	          // Stats are copied only while the actor is active; otherwise their slots stay 0. The
	          // array keeps its full length, so restoreSaved reads it in the same order.
	          if ((byteGroups[1] != null) && (actorSlot[i] >= 0)) {
	            for (int j = 0; j < n1; j++) {
	              vals[(k++)] = actors[actorSlot[i]].stats[byteGroups[1][j]];
	            }
	          }
	          // Stored as kind 0 for this map; a later save of the same actor and map replaces it.
	          putSaved(0, map, i, vals);
	        }
	      }
	    }
	// key packs kind (2 bits), map (6 bits) and actor id (24 bits)
	public static final void putSaved(int kind, int map, int actorId,short[] value) {
	      // Kind 0, map 3, actor 17 gives 3 << 24 | 17 = 50331665, stored as the string
	      // "50331665". Kinds 2 and 3 give negative numbers, which parseInt in restoreSaved reads
	      // back.
	      savedActors.put(String.valueOf((kind & 0x3) << 30 | 
	        (map & 0x3F) << 24 | actorId & 0xFFFFFF), value);
	    }
	/**
	 * Applies saved values to the active actors of this map. Only kind 0 entries are used, and
	 * values are read in the order savedFields gives: data fields first, then stats.
	 */
	private static final void restoreSaved(int map)
	  {
	    Enumeration keys = savedActors.keys();
	    while (keys.hasMoreElements())
	    {
	      String k;
	      int key;
	      // The map sits in bits 24 to 29 of the key, the kind in the top two bits and the actor
	      // id in the low 24. Masking after each shift gives the right fields for negative keys
	      // too.
	      if (map == ((key = Integer.parseInt(k = (String)keys.nextElement())) >> 24 & 0x3F))
	      {
	        int kind = key >> 30 & 0x3;
	        int aid = key & 0xFFFFFF;
	        short[] vals = (short[])savedActors.get(k);
	       
	        switch (kind)
	        {
	        case 0: 
	          // An entry whose actor is not active is reported and stays in the table.
	          if (actorSlot[aid] < 0)
	          {
	            System.out.println("Permanent object is not globally activated\uff0cactorId = " + aid);
	            continue;
	          }
	          Actor act;
	          byte[][] byteGroups;
	          if (((act = actors[actorSlot[aid]]) != null) && (act.hasFlags(-2147483628)) && (
	            (byteGroups = Actor.savedFields()) != null))
	          {
	            int k2 = 0;
	            if (byteGroups[0] != null)
	            {
	              int n = byteGroups[0].length;
	              for (int j = 0; j < n; j++)
	              {
	                short v = vals[(k2++)];
	                Actor.setField(act.actorId, byteGroups[0][j], v);
	                // Field 2 sets the flags, fields 8 and 9 the position (pixels turned into
	                // 8.8), field 7 the direction and field 3 the mode, each also applied to the
	                // live actor.
	                if (byteGroups[0][j] == 2) {
	                  act.flags = v;
	                } else if (byteGroups[0][j] == 8) {
	                  act.posX = (v << 8);
	                } else if (byteGroups[0][j] == 9) {
	                  act.posY = (v << 8);
	                } else if (byteGroups[0][j] == 7) {
	                  act.direction = v;
	                  act.applyDirection(act.direction);
	                } else if (byteGroups[0][j] == 3) {
	                  act.mode = v;
	                  act.applyMode(act.mode);
	                }
	              }
	            }
	            // If the restored flags match this mask, the actor is disabled and its stats are
	            // not restored.
	            if (act.hasFlags(-2147483520))
	            {
	              act.setEnabled(false);
	              continue;
	            }
	            if (byteGroups[1] != null)
	            {
	              int n = byteGroups[1].length;
	              for (int j = 0; j < n; j++) {
	                act.stats[byteGroups[1][j]] = vals[(k2++)];
	              }
	            }
	            System.out.println("Change the object, actorID = " + act.actorId);
	          }
	          continue;
	        default:
	          continue;
	        }
	      }
	    }
	  }
	
	 /**
	  * When the canvas is shown again, sound resumes if it is on, stale keys are cleared, and in
	  * state 16 the player returns to action 0.
	  */
	 public final void showNotify()
	  {
	    if (SoundFlag.enabled) {
	      Sound.play(0);
	    }
	    Input.clear();
	    if (16 == state) {
	      player.setAction(0, -1, true);
	    }
	  }
	/**
	 * Stops sound and pauses the game, except in state 24.
	 */
	public final void hideNotify()
	  {
	    if (SoundFlag.enabled) {
	      Sound.stop();
	    }
	    if (state != 24) {
	      paused = true;
	    }
	  }
	/**
	 * Input for the quest list of state 14. The prompt flags are tested in order, and the first
	 * one set takes the frame. With none set, up and down move the selection, and the confirm key
	 * acts on the selected quest's status.
	 */
	private static void updateStage() {
	      if (showReward)
	      {
	        if (Input.pressed(16384))
	        {
	          showReward = false;
	          Panel.remove(Panel.promptPanel);
	          Panel.mainPanel = Panel.open(menuRect[1], 
	            menuRect[2], 
	            menuRect[3], 
	            menuRect[4], 
	            6, 
	            Panel.defaultColor, 3);
	          Panel.infoPanel = 
	            Panel.open(infoRect[1], 
	            infoRect[2], 
	            infoRect[3], 
	            infoRect[4], 
	            6, 
	            Panel.defaultColor, 3);
	          return;
	        }
	      }
	      else if (showProgress)
	      {
	        if (Input.pressed(16384))
	        {
	          showProgress = false;
	          showPrize = true;
	          return;
	        }
	      }
	      else if (showPrize)
	      {
	        if (Input.pressed(16384))
	        {
	          showPrize = false;
	          Panel.remove(Panel.promptPanel);
	          Panel.mainPanel = Panel.open(menuRect[1], 
	            menuRect[2], 
	            menuRect[3], 
	            menuRect[4], 
	            6, 
	            Panel.defaultColor, 3);
	          Panel.infoPanel = 
	            Panel.open(infoRect[1], 
	            infoRect[2], 
	            infoRect[3], 
	            infoRect[4], 
	            6, 
	            Panel.defaultColor, 3);
	          // The reward is granted only when the prize page is dismissed.
	          Battle.grantReward(stage.questIds[(stageScroll + stageSel)]);
	          return;
	        }
	      }
	      else if (showLocked)
	      {
	        if (Input.pressed(16384))
	        {
	          showLocked = false;
	          return;
	        }
	      }
	      else if (showDone)
	      {
	        if (Input.pressed(16384))
	        {
	          showDone = false;
	          return;
	        }
	      }
	      else if (confirmPrompt)
	      {
	        if (Input.pressed(1)) {
	          promptChoice = 0;
	        }
	        if (Input.pressed(2)) {
	          promptChoice = 1;
	        }
	        if (Input.pressed(16384)) {
	          switch (promptChoice)
	          {
	          case 0: 
	            // Accepting sets status 1 and shows the accept text in the prompt panel, which
	            // replaces the two list panels.
	            Quest.all[stage.questIds[(stageScroll + stageSel)]].status = 1;
	            
	            confirmPrompt = false;
	            promptChoice = 0;
	            showReward = true;
	            Panel.remove(Panel.mainPanel);
	            Panel.remove(Panel.infoPanel);
	            Panel.promptPanel = Panel.open(promptRect[1], 
	              promptRect[2], 
	              promptRect[3], 
	              promptRect[4], 
	              6, 
	              Panel.defaultColor, 3);
	            return;
	          case 1: 
	            confirmPrompt = false;
	            promptChoice = 0;
	            break;
	          }
	          return;
	        }
	      }
	      else
	      {
	        if (Input.pressed(1))
	        {
	          showDone = false;
	          showLocked = false;
	          // The highlight moves within three rows, and the list scrolls at the edges. With 5
	          // quests, scroll 2 and row 2 is the last quest, so moving down does nothing.
	          if (stageSel == 0)
	          {
	            if (stageScroll != 0) {
	              stageScroll -= 1;
	            }
	          }
	          else {
	            stageSel -= 1;
	          }
	        }
	        else if (Input.pressed(2))
	        {
	          showDone = false;
	          showLocked = false;
	          if (stageScroll + stageSel + 1 < stage.questCount) {
	            if (stageSel < 2) {
	              stageSel += 1;
	            } else {
	              stageScroll += 1;
	            }
	          }
	        }
	        if (Input.pressed(16384))
	        {
	          // Status 0 asks to accept; 99 becomes 100 and shows the finish text, then the prize;
	          // 100 shows the done notice; any other status shows the locked notice.
	          if (Quest.all[stage.questIds[(stageScroll + stageSel)]].status == 0)
	          {
	            confirmPrompt = true;
	          }
	          else if (Quest.all[stage.questIds[(stageScroll + stageSel)]].status == 99)
	          {
	            Quest.all[stage.questIds[(stageScroll + stageSel)]].status = 100;
	            showProgress = true;
	            Panel.remove(Panel.mainPanel);
	            Panel.remove(Panel.infoPanel);
	            Panel.promptPanel = Panel.open(promptRect[1], 
	              promptRect[2], 
	              promptRect[3], 
	              promptRect[4], 
	              6, 
	              Panel.defaultColor, 3);
	          }
	          else if (Quest.all[stage.questIds[(stageScroll + stageSel)]].status == 100)
	          {
	            showDone = true;
	          }
	          else
	          {
	            showLocked = true;
	          }
	        }
	        if (Input.pressed(8192)) {
	          setState(16);
	        }
	      }
	    }
	    /**
	     * Draws the quest list over the game: a prompt page when one is open, otherwise the
	     * three-row list with a notice, the accept question, or the scrolling description of the
	     * selected quest.
	     */
	    private static void drawStage(Graphics g) {
	      drawGame(g);
	      if (Panel.opened) {
	        if (showReward)
	        {
	          g.setColor(16711680);
	          drawTextBox(g, Quest.all[stage.questIds[(stageScroll + stageSel)]].acceptText, promptRect, 16776960, 16776960, false);
	          return;
	        }
	        if (showProgress)
	        {
	          g.setColor(16711680);
	          drawTextBox(g, Quest.all[stage.questIds[(stageScroll + stageSel)]].finishText, promptRect, 16776960, 16776960, false);
	          return;
	        }
	        if (showPrize)
	        {
	          g.setColor(16711680);
	          drawTextBox(g, new StringBuffer("Khen thưởng\uff1a ").append(
	            rewardText(stage.questIds[(stageScroll + stageSel)])).toString(), promptRect, 16776960, 16776960, 
	            false);
	          return;
	        }
	        drawStageList(g, infoRect, 16777215, 65535);
	        int[] box = menuRect;
	        if (showLocked)
	        {
	          g.setColor(65535);
	          g.drawString("Bạn đã nhận nhiệm vụ này!", box[1], box[2], 0);
	          return;
	        }
	        if (showDone)
	        {
	          g.setColor(65535);
	          g.drawString("Bạn đã hoàn thành nhiệm vụ này!", box[1], 
	            box[2], 0);
	          return;
	        }
	        if (confirmPrompt)
	        {
	          g.setColor(65535);
	          g.drawString(acceptPrompt, box[1], box[2], 0);
	          switch (promptChoice)
	          {
	          case 0: 
	            g.setColor(16777215);
	            g.drawString("Có", box[1], box[2] + 20, 0);
	            g.setColor(65535);
	            g.drawString("Không", box[1], box[2] + 40, 0);
	            return;
	          case 1: 
	            g.setColor(65535);
	            g.drawString("Có", box[1], box[2] + 20, 0);
	            g.setColor(16777215);
	            g.drawString("Không", box[1], box[2] + 40, 0);
	            break;
	          }
	          return;
	        }
	        Quest q1 = Quest.all[stage.questIds[(stageScroll + stageSel)]];
	        String status = "";
	        switch (q1.status)
	        {
	        case 0: 
	          status = "không chấp nhận";
	          break;
	        case 1: 
	          status = "chưa xong";
	          break;
	        case 99: 
	          status = "Đã hoàn thành, không cần nộp";
	          break;
	        case 100: 
	          status = "Hoàn thành";
	        }
	        // Description, status and reward are joined with '|', which drawWrapped turns into
	        // line breaks.
	        String desc = new StringBuffer( String.valueOf( q1.description)).append( "|Trạng thái nhiệm vụ\uff1a").append( status).toString();
	        desc = new StringBuffer( String.valueOf( desc)).append( "| Phần thưởng: |").append( 
	          rewardText(stage.questIds[(stageScroll + stageSel)])).toString();
	        g.setColor(65535);
	        // The description starts descScroll pixels down, first the box height of 40, and rises
	        // 2 pixels per frame. Once it has risen past its whole height, it starts again from
	        // the bottom.
	        int endY = drawWrapped(g, desc, descScroll -= 2, box, 20);
	        if (-descScroll > endY - box[2]) {
	          descScroll = box[4];
	        }
	      }
	    }

	    /**
	     * Builds the reward line of a quest from the main reward, the bonus, an item and an
	     * equipment piece. Each part is left out when its field is -32768, and parts are joined
	     * with commas. Types other than 1, 3, 4, 5, 14, 19 and 35 add no text.
	     */
	    public static final String rewardText(int questIdx) {
	      Quest q1 = Quest.all[questIdx];
	      String r = "";
	      if (q1.rewardType != -32768)
	      {
	        switch (q1.rewardType)
	        {
	        case 1: 
	          r = new StringBuffer( String.valueOf( r)).append( "Tăng tối đa máu").append( q1.rewardValue).toString();
	          break;
	        case 3: 
	          r = new StringBuffer( String.valueOf( r)).append( "Tăng tối đa phép thuật").append( q1.rewardValue).toString();
	          break;
	        case 4: 
	          r = new StringBuffer( String.valueOf( r)).append( "Lực tấn công + ").append( q1.rewardValue).toString();
	          break;
	        case 5: 
	          r = new StringBuffer( String.valueOf( r)).append( "Phòng ngự + ").append( q1.rewardValue).toString();
	          break;
	        case 14: 
	          r = new StringBuffer( String.valueOf( r)).append( "Tiền + ").append( q1.rewardValue).toString();
	          break;
	        case 19: 
	          r = new StringBuffer( String.valueOf( r)).append( "Đẳng cấp + ").append( q1.rewardValue).toString();
	          break;
	        case 35: 
	          r = new StringBuffer( String.valueOf( r)).append( "Kinh nghiệm + ").append( q1.rewardValue).toString();
	        }
	      }
	      if (q1.bonusType != -32768)
	      {
	        if (r != "") {
	          r = new StringBuffer( String.valueOf( r)).append( ",").toString();
	        }
	        switch (q1.bonusType)
	        {
	        case 1: 
	          r = new StringBuffer( String.valueOf( r)).append( "Tăng tối đa máu").append( q1.bonusValue).toString();
	          break;
	        case 3: 
	          r = new StringBuffer( String.valueOf( r)).append( "Tăng tối đa phép thuật").append( q1.bonusValue).toString();
	          break;
	        case 4: 
	          r = new StringBuffer( String.valueOf( r)).append( "Lực tấn công + ").append( q1.bonusValue).toString();
	          break;
	        case 5: 
	          r = new StringBuffer( String.valueOf( r)).append( "Phòng ngự + ").append( q1.bonusValue).toString();
	          break;
	        case 14: 
	          r = new StringBuffer( String.valueOf( r)).append( "Tiền + ").append( q1.bonusValue).toString();
	          break;
	        case 19: 
	          r = new StringBuffer( String.valueOf( r)).append( "Đẳng cấp + ").append( q1.bonusValue).toString();
	          break;
	        case 35: 
	          r = new StringBuffer( String.valueOf( r)).append( "Kinh nghiệm + ").append( q1.bonusValue).toString();
	        }
	      }
	      if (q1.itemId != -32768)
	      {
	        if (r != "") {
	          r = new StringBuffer( String.valueOf( r)).append( ",").toString();
	        }
	        // ItemStat.create builds the item here only for its name.
	        ItemStat item = ItemStat.create((short)1, q1.itemId);
	        r = new StringBuffer( String.valueOf( r)).append( item.getName()).append( "x").append( q1.itemCount).toString();
	      }
	      if (q1.equipId != -32768)
	      {
	        if (r != "") {
	          r = new StringBuffer( String.valueOf( r)).append( ",").toString();
	        }
	        ItemStat item = ItemStat.create((short)0, q1.equipId);
	        r = new StringBuffer( String.valueOf( r)).append( item.getName()).append( "x").append( q1.equipCount).toString();
	      }
	      return r;
	    }

	    /**
	     * Draws up to three quest titles 20 pixels apart, numbered from 1 by their place in the
	     * stage. The selected row, finished quests and the rest each get their own colour.
	     */
	    private static void drawStageList(Graphics g, int[] rect, int color, int shadow)
	    {
	      for (int i = 0; i < 3; i++)
	      {
	        if (stageScroll + i >= stage.questCount) {
	          return;
	        }
	        Quest q1 = Quest.all[stage.questIds[(stageScroll + i)]];
	        String text;
	        if (q1.kind == 0) {
	          text = new StringBuffer( String.valueOf( stageScroll + i + 1)).append( ".Theme:").append( q1.title).toString();
	        } else {
	          text = new StringBuffer( String.valueOf( stageScroll + i + 1)).append( ".Gia hạn:").append( q1.title).toString();
	        }
	        if (stageSel == i)
	        {
	          g.setColor(16777215);
	          g.drawString(text, rect[1], rect[2] + i * 20, 0);
	        }
	        else if (q1.status == 100)
	        {
	          g.setColor(125, 125, 125);
	          g.drawString(text, rect[1], rect[2] + i * 20, 0);
	        }
	        else
	        {
	          g.setColor(65535);
	          g.drawString(text, rect[1], rect[2] + i * 20, 0);
	        }
	      }
	    }
	  
	  // draws text wrapped to the rect, '|' starts a new line; returns the y below the last line
	  private static int drawWrapped(Graphics g, String text, int yOffset, int[] rect, int lineHeight)
	  {
	    // Character widths add up until a line ends at '|', at the last character, or when the
	    // width passes w. On overflow the loop steps back one, so the overflowing character is
	    // measured again as the start of the next line.
	    int i = 0;
	    String line = null;
	    int lineWidth = 0;
	    int x = rect[1];
	    int y = rect[2];
	    int w = rect[3];
	    int lastY = 0;
	    int startIndex = 0;
	    while (i < text.length())
	    {
	      lineWidth += g.getFont().charWidth(text.charAt(i));
	      if (text.charAt(i) == '|')
	      {
	        line = text.substring(startIndex, i);
	        startIndex = i + 1;
	        lineWidth = 0;
	      }
	      else if (lineWidth > w)
	      {
	        i--;
	        line = text.substring(startIndex, i + 1);
	        lineWidth = 0;
	        startIndex = i + 1;
	      }
	      else if (i == text.length() - 1)
	      {
	        line = text.substring(startIndex, i + 1);
	        lineWidth = 0;
	      }
	      if (line != null)
	      {
	        // Each line is clipped to rect and shifted by yOffset, so text scrolled outside the
	        // box is hidden.
	        g.setClip(rect[1], rect[2], rect[3], rect[4]);
	        g.drawString(line, x, y + yOffset, 20);
	        y += g.getFont().getHeight() + 2;
	        lastY = y;
	        line = null;
	        g.setClip(0, 0, 128, 160);
	      }
	      i++;
	    }
	    // lastY is rect[2] plus the full text height, without yOffset.
	    return lastY;
	  }
	  // draws text in small yellow lines inside the rect, '#' marks a line break
	  private static void drawTextBox(Graphics g, String text, int[] rect, int color, int color2, boolean readMode)
	  {
	    // Font.getFont(0, 0, 8) is the plain system font at SIZE_SMALL.
	    boxFont = Font.getFont(0, 0, 8);
	    int startIndex = 0;
	    int endIndex = 0;
	    int lineHeight = boxFont.getHeight();
	    int x = rect[1];
	    int w = rect[3];
	    int y = rect[2];
	    x += 2;
	    g.setClip(rect[1], rect[2], rect[3], rect[4]);
	    g.setFont(boxFont);
	    g.setColor(16776960);
	    boolean done = false;
	    boolean needNextLine = false;
	    int index = 0;
	    while (!done)
	    {
	      // A line grows one character at a time until it reaches w - 4, the text ends, or a '#'
	      // comes next. On a width stop the last character moves to the next line, and a '#' is
	      // skipped.
	      while (boxFont.stringWidth(text.substring(startIndex, endIndex)) < w - 4)
	      {
	        endIndex++;
	        if (endIndex > text.length())
	        {
	          done = true;
	          needNextLine = false;
	          break;
	        }
	        if ((endIndex < text.length()) && (text.charAt(endIndex) == '#')) {
	          needNextLine = true;
	          break;
	        }
	      }
	      if (!needNextLine) {
	        endIndex--;
	      }
	      // Lines are drawn lineHeight apart, starting 2 below the top of rect, and the clip set
	      // above stays in place on return.
	      g.drawString(text.substring(startIndex, endIndex), x, y + index * lineHeight + 2, 20);
	      if (needNextLine)
	      {
	        endIndex++;
	      }
	      startIndex = endIndex;
	      index++;
	      needNextLine = false;
	    }
	  }
	  
	  /**
	   * Input for the links list. MenuData.links holds pairs, so entry 2i is the label and entry
	   * 2i + 1 is what Story.openLink receives. In state 8, both the back key and opening a link
	   * end the loop.
	   */
	  private static void updateOptions()
	  {
	    if (Input.pressed(8192))
	    {
	      if (state == 8) {
	        running = false;
	        return;
	      }
	      inOptions = false;
	      return;
	    }
	    if (Input.pressed(20480))
	    {
	      Story.openLink(MenuData.links[((optionIdx << 1) + 1)], false);
	      if (state == 8) {
	        running = false;
	      }
	    }
	    else
	    {
	      int count = MenuData.links.length / 2;
	      int idx = optionIdx;
	      if (Input.pressed(10)) {
	        idx++;
	        idx %= count;
	      } else if (Input.pressed(5)) {
	        idx--;
	        // With three links, moving back from 0 gives (-1 + 3) % 3 = 2.
	        idx = (idx + count) % count;
	      }
	      optionIdx = idx;
	    }
	  }
	  /**
	   * Draws the links list in a box with the selected label highlighted, and a 68 by 25 box
	   * under it scrolling the first link info text.
	   */
	  private static void drawOptions(Graphics g)
	  {
	    short[] box = { 20, 10, 88, 130 };
	    Frame.drawBox(g, box, -802610135, 11265340);
	    g.drawString("Tải về", 20, 140, 36);
	    g.drawString("Quay lại", 108, 140, 40);
	    int i = 0;
	    while (i < MenuData.links.length / 2)
	    {
	      g.setColor(i == optionIdx ? 65280 : 16777215);
	      g.drawString(MenuData.links[(i << 1)], 32, 30 + i * (Metrics.lineHeight ) - 10, 20);
	      i++;
	    }
	    box[0] = 30;
	    box[1] = 95;
	    box[2] = 68;
	    box[3] = 25;
	    g.setClip(box[0] - 2, box[1] - 2, box[2] + 4, box[3] + 4);
	    Frame.fill(g, box, 0);
	    int drawHeight = Frame.drawText(g, MenuData.linkInfo[0], -counter, box, 17, 16777215, -1);
	    if (drawHeight > box[3]) {
	      // counter moves the info text up one pixel per frame. Past the text's height it restarts
	      // at -25, so the text comes back in from below.
	      if (++counter > drawHeight) {
	        counter = -box[3];
	      }
	    }
	    g.setClip(0, 0, 128, 160);
	  }
	  public static final void showMessage(byte type, String text, short width)
	  {
	    // Width is capped at 130 when width exceeds 138. The box is centred on 64, 80 and sized to the
	    // wrapped lines plus 20. For example, width 100 with 3 lines of 12 gives a 100x56 box at 14,
	    // 52.
	    short w = width > 138 ? (short)130 : width;
	    msgShown = true;
	    msgText = text;
	    msgType = type;
	    msgTimer = 0;
	    menuItems = null;
	    msgRect[0] = ((short)(64 - w / 2));
	    msgRect[2] = w;
	    // menuItems is shared with the loading, help and about screens; here it takes the message
	    // lines, wrapped 12 pixels narrower than the box.
	    menuItems = Draw.wrapText(text, Metrics.font, msgRect[2] - 12);
	    msgRect[3] = ((short)(menuItems.length * Metrics.lineHeight + 20));
	    msgRect[1] = ((short)(80 - msgRect[3] / 2));
	  }
	  /**
	   * Clears the message and also menuItems.
	   */
	  private static void hideMessage()
	  {
	    menuItems = null;
	    msgShown = false;
	    msgText = null;
	    msgType = -1;
	  }
	  /**
	   * Draws the box and then the lines, centred on x 64 from 10 below the box top. msgTimer
	   * rises only for type 1, in paint, and restarts at 0 in showMessage.
	   */
	  private static final void drawMessage(Graphics g)
	  {
	    if ((msgText == null) || (msgType == -1)) {
	      return;
	    }
	    int color = 0;
	    switch (msgType)
	    {
	    default: 
	      break;
	    case 1: 
	      Frame.drawBox(g, msgRect, 536870912, 16776960);
	      color = 16776960;
	      break;
	    case 2: 
	      if (msgTimer <= 5) {
	        Frame.drawBox(g, msgRect, 805306368, 11265340);
	      }
	      color = 11265340;
	    }
	    Draw.drawLines(menuItems, 64, msgRect[1] + 10, color, -1, 17);
	  }

	/**
	 * Current loading step, which updateTransition waits to reach 100.
	 */
	public static final int getLoadStep() {
		return loadStep;
	}
	/**
	 * Public entry to runStep: runs one loading step and returns the next step number.
	 */
	public static final int runLoadStep()
	{
		return runStep();
	}

static {
	  // Link arrays for the 60 actor slots are made once here. The rects use entry 1 for x, 2 for
	  // y, 3 for width and 4 for height.
	  actorNext = new int[60];
	  actorPrev = new int[60];
	  drawNext = new int[60];
	  smallNumImg = null;
	  goldNumImg = null;
	  goldImg = null;
	  arrowImg = null;
	  promptRect = new int[] { 0, -11, 45, 150, 70 };
	  menuRect = new int[] { 0, 4, 116, 120, 40 };
	  // The info box is columnCount * 12 wide and centred: with 10 columns it is 120 wide at x 4.
	  // Its height is three lines plus 8, at least 32, centred on y 80.
	  infoRect = new int[] { 0, (128- Metrics.columnCount * 12) / 2, 80 - Math.max(Metrics.lineHeight * 3 + 8, 32) / 2, 
	     128- (128- Metrics.columnCount * 12), Math.max(Metrics.lineHeight * 3 + 8, 32) };
	  
	  acceptPrompt = "Nhận nhiệm vụ này?";
	 
	  msgShown = false;
	  msgText = null;
	  msgType = -1;
	  msgTimer = 0;
	  msgRect = new short[4];
	  
	  inOptions = false;
	  optionIdx = 0;
	  // GameMap, SceneManager and GameData are set up here, before the constructor uses gameData.
	  GameMap.init();
	  sceneManager = SceneManager.getInstance();
	  gameData = GameData.getInstance();
	}

	}
