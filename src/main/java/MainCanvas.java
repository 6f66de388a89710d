/*
 * Runs a small shooter game on a fixed 128x160 MIDP canvas. Key events set held-direction flags
 * and step a gameState machine through title, menu, intro, play, pause, game end, ranking, help
 * and about. loadImages must run first, because it builds the Ship, the three Bullet traps, the
 * eight EnemySprite enemies and the Stage that resetGame, updateSprites, updateCollisions and
 * paint all use. startTimer schedules a GameTimerTask on this canvas at a fixed 70 ms rate. High
 * scores pass through a name Form into SaveStore records, and saveGame and loadGame store eight
 * integers of progress.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MainCanvas extends Canvas implements CommandListener {
   public String    smsCodeA            = "238846492";
   public String    smsCodeB            = "301070WR060310";
   public String    smsCodeC            = "301060WR060310";
   public String    smsCodeD            = "301020WR060310";
   /**
    * Picks paint's top-level screen. 0 draws the gameState screen, 1, 3 and 4 each draw a
    * full-screen text prompt, and any other value draws nothing. Within this class only the 0 key
    * writes it, setting it to 3.
    */
   public int               screenMode                                       = 0;
   /**
    * Each flag is set when its key is pressed and cleared when it is released, in every state,
    * before any state handling runs.
    */
   boolean                  starHeld                                         = false;
   boolean                  hashHeld                                         = false;
   /**
    * Counts presses of the 0 key. It is reset only when it reaches an odd value while the player
    * type is 3, 4 or 5, which also switches screenMode to 3.
    */
   public int               keyStarCount                                     = 0;
   /**
    * Values held in gameState. Number 10 has no constant, and paint gives every state without its
    * own case the logo screen.
    */
   static final int STATE_TITLE     = 0;
   static final int STATE_MENU      = 1;
   static final int STATE_GAME_START      = 2;
   static final int STATE_GAME        = 3;
   static final int STATE_GAME_END       = 4;
   static final int STATE_PAUSE      = 5;
   static final int STATE_CONTINUE        = 6;
   static final int STATE_HELP     = 7;
   static final int STATE_RANKING     = 8;
   static final int STATE_ABOUT              = 9;
   static final int STATE_BUY         = 11;
   static final int STATE_SCORE_UPLOAD  = 12;
   static final int STATE_OPTIONS   = 13;
   static final int STATE_BATTLE    = 14;
   static final int STATE_GAME_OVER    = 15;
   static final int STATE_LOAD    = 16;
   static final int STATE_CONFIRM    = 17;
   static final int STATE_EXIT    = 18;
   static final int STATE_STAGE    = 19;
   static final int STATE_ITEM    = 20;
   static final int STATE_SHOP    = 21;
   static final int STATE_TIMER    = 22;
   static final int STATE_SOUND    = 23;
   static final int STATE_NAME    = 24;
   static final int STATE_LEVEL    = 25;
   static final int STATE_END    = 26;
   static final int STATE_MISC    = 27;
   static final int STATE_EXTRA    = 28;
   static final int STATE_LAST    = 29;
   static final int KEY_NONE    = 0;
   static final int KEY_UP    = 1;
   static final int KEY_DOWN         = 2;
   static final int KEY_LEFT      = 3;
   static final int KEY_RIGHT     = 4;
   static final int KEY_FIRE      = 5;
   static final int KEY_SOFT_LEFT   = 6;
   static final int KEY_SOFT_RIGHT   = 7;
   static final int KEY_BACK       = 8;
   
   /**
    * paint fills, clips and centres against these fixed sizes, not against the canvas's reported
    * size.
    */
   static final int SCREEN_WIDTH     = 128;
   static final int SCREEN_HEIGHT    = 160;
   static final int TITLE_Y        = 140;
   static final int NO_KEY           = -1;
   static final int ROW_HEIGHT        = 70;
   static final int MAX_HEALTH         = 8;
   static final int MAX_MENU_ITEMS     = 3;
   static final int MAX_SLOTS          = 8;
   
   /**
    * Digit, star and pound constants equal the character codes of those keys, so keyPressed can
    * compare raw key codes with them directly.
    */
   static final byte KEY_0            = 48;
   static final byte KEY_1            = 49;
   static final byte KEY_2            = 50;
   static final byte KEY_3            = 51;
   static final byte KEY_4            = 52;
   static final byte KEY_5            = 53;
   static final byte KEY_6            = 54;
   static final byte KEY_7            = 55;
   static final byte KEY_8            = 56;
   static final byte KEY_9            = 57;
   static final byte KEY_STAR         = 42;
   static final byte KEY_POUND        = 35;
   /**
    * Negative raw codes for the arrows, fire and soft keys. keyPressed matches them as they are,
    * without mapping them to game actions.
    */
   static final byte CODE_UP          = -1;
   static final byte CODE_DOWN        = -2;
   static final byte CODE_LEFT        = -3;
   static final byte CODE_RIGHT       = -4;
   static final byte CODE_FIRE        = -5;
   static final byte CODE_SOFT_LEFT   = -6;
   static final byte CODE_SOFT_RIGHT  = -7;
   
   /**
    * Shared by every randomInt call.
    */
   static Random rng = new Random();
   
   /**
    * Both are created by startTimer and cancelled by stopTimers.
    */
   private                     Timer timer            = null;
   private                     TimerTask gameTimerTask       = null;
   private                     Image logoImage                                   = null;
   Image          deadImage                 = null;
   private                     Image menuImage                                 = null;
   private                     Image cursorImage                               = null;
   private                     Image subMenuImage                           = null;
   private                     Image titleImage                                = null;
   Image          titleBgImage            = null;
   private                     Image helpImage                                   = null;
   private                     Image aboutImage                               = null;
   private                     Image[]       optionImages                         = null;
   Image          introImage;
   private                     Image saveImage               = null;
   private                     Image onOffImage               = null;
   private                     Image onOffMainImage            = null;
   /**
    * Holds 1 when music is on and 0 when off. paint also multiplies it by 11 to choose which half
    * of an on/off image shows through an 11-pixel clip.
    */
   int               musicOn             = 1;
   
   /**
    * paint adds entry i to the x of menu row i, and entry 4 also to the music switch. Nothing in
    * this class writes them, so they stay 0 here.
    */
   int[] menuOffsets = new int[6];
   int gameState               = STATE_TITLE;
   int previousState        = STATE_TITLE;
   
   /**
    * Multipurpose timer value. resetGame leaves it at 0, menu moves set it to 120, and pausing
    * sets it to -1. While a stage is finished, a value above 5 turns the arrows and fire into the
    * save-dialog controls.
    */
   int counter                      = 20;
   int menuIndex                   = 0;
   /**
    * saveSelection is the save-dialog cursor, 0 on the left and 1 on the right. Fire copies it
    * into savedSelection, and the help and about screens overwrite savedSelection with
    * GameTimerTask.NO_SELECTION.
    */
   int savedSelection          = 0;
   int saveSelection               = 0;
   int pendingSelection             = 0;
   
   /**
    * loadingFlag picks the text shown on the continue screen. confirmFlag is true while the name
    * form is up, and both form commands clear it.
    */
   boolean           loadingFlag               = false;
   boolean           dirtyFlag                = true;
   boolean           confirmFlag                    = false;
   private boolean         flagK             = false;
   /**
    * updateSprites reads these on every update. setKeys writes all five together, so a new
    * direction replaces the old one rather than adding to it.
    */
   private boolean         upHeld        = false;
   private boolean         downHeld       = false;
   private boolean         leftHeld          = false;
   private boolean         rightHeld        = false;
   private boolean         fireHeld        = false;
   Exodus                   midlet               = null;
   Ship                   player               = null;
   Stage                   board                = null;
   private                     EnemySprite[]         enemies              = null;
   MusicPlayer          bgmPlayer          = null;
   MusicPlayer         stageMusic        = null;
   private                     Bullet[]        traps              = null;
   /**
    * The eight-slot high-score table, highest first; loadScores fills it and addScore rewrites it.
    */
   private                     String[]      rankNames                  = new String[MAX_SLOTS];
   int[] rankScores                           = new int[MAX_SLOTS];
   
   /**
    * The name typed for a high score may have at most 5 characters.
    */
   private   TextField  nameField       = new TextField("Name", null, 5, TextField.ANY);
   private   Command         okCommand           = new Command("OK", Command.OK, 1);
   private   Command         cancelCommand      = new Command("Cancel", Command.CANCEL, 2);
   private   Form            nameForm           = null;
   
   public MainCanvas() {
      // Full-screen mode gives paint the whole display. The images and game objects stay null
      // until loadImages runs.
      setFullScreenMode(true);
   }
   
   public void loadImages(Exodus midlet) {
      // The midlet is stored first so that quitting and screen switches work even if image loading
      // fails.
      this.midlet = midlet;
      
      // The catch stops image loading at the first failure without any report, leaving that image
      // and all later ones null. The game objects below are built either way.
      try {
         logoImage = Image.createImage("/logo.png");
         titleBgImage = Image.createImage("/title.png");
         menuImage = Image.createImage("/menu&item.png");
         cursorImage = Image.createImage("/cursor.png");
         subMenuImage = Image.createImage("/subMenu.png");
         titleImage = Image.createImage("/title3.png");
         helpImage = Image.createImage("/help.png");
         aboutImage = Image.createImage("/about.png");
         saveImage = Image.createImage("/save.png");
         onOffImage = Image.createImage("/onoff.png");
         onOffMainImage = Image.createImage("/onoffmain.png");
         
         // The option sheet holds six 88x18 strips stacked vertically. Strip i is cut from y =
         // i*18, so strip 2 starts at y 36.
         Image menuSheet = Image.createImage("/option.png");
         optionImages = new Image[6];
         for (int i = 0; i < 6; i++)
            optionImages[i] = Image.createImage(menuSheet, 0, i * 18, 88, 18, 0);
      } catch (Exception e) {
      }
      
      player = new Ship(1, 1, 4, 4, -27, 65, 23, 20);
      
      traps = new Bullet[3];
      for (int i = 0; i < traps.length; ++i)
         traps[i] = new Bullet(0, 80, 5, 5, 171, 65, 10, 10);
      
      enemies = new EnemySprite[8];
      for (int i = 0; i < enemies.length; ++i)
         enemies[i] = new EnemySprite(15 + i, 1, 4, 4, 121, i * 30 + 3, 22, 16);
      
      // The Stage is given the same enemy and trap array objects, so it works with the sprites
      // that updateCollisions changes.
      board = new Stage(1, "", enemies, traps);
   }
   
   public void restart() {
      resetGame();
   }
   
   public void stopTimers() {
      // The catch also covers a call made before startTimer, when both fields are still null.
      try {
         gameTimerTask.cancel();
         timer.cancel();
      } catch (Exception ex) {
      }
   }
   
   public boolean sendSms(String addr, String text) {
      boolean success = true;
      MessageConnection conn = null;
      
      try {
         String w = "sms://" + addr;
         
         conn = (MessageConnection) Connector.open(w);
         TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
         msg.setAddress(w);
         msg.setPayloadText(text);
         conn.send(msg);
      } catch (Throwable ex) {
         success = false;
      }
      
      // The connection is closed whenever it was opened, even after a failed send.
      if (conn != null) {
         try {
            conn.close();
         } catch (Exception ex) {
            success = false;
         }
      } else {
         success = false;
      }
      
      return success;
   }
   
   /**
    * Each call creates a new Timer. The first tick comes after 70 ms, then one every 70 ms, which
    * is about 14 per second.
    */
   public void startTimer() {
      timer = new Timer();
      timer.scheduleAtFixedRate(gameTimerTask = new GameTimerTask(this), 70, 70);
   }
   
   public void resetGame() {
      // The title has no stage music, whichever screen the game was left from.
      if (stageMusic != null) {
         stageMusic.stop();
         stageMusic = null;
      }
      
      // previousState is reset as well, so no later call can return to the screen the game was
      // left from.
      gameState = STATE_TITLE;
      previousState = STATE_TITLE;
      counter = 50;
      dirtyFlag = true;
      loadingFlag = false;
      confirmFlag = false;
      savedSelection = 0;
      saveSelection = 0;
      menuIndex = 0;
      upHeld = false;
      downHeld = false;
      leftHeld = false;
      rightHeld = false;
      fireHeld = false;
      
      // The board, the player, every enemy and every trap return to their starting condition
      // before the next game starts from the title.
      board.reset();
      player.resetAll();
      
      for (int i = 0; i < enemies.length; ++i)
         enemies[i].resetAll();
      
      for (int i = 0; i < traps.length; ++i)
         traps[i].resetAll();
      
      // This ends in setCounter(0), so counter finishes at 0 and the 50 assigned above does not
      // last.
      setPaused(false);
   }
   
   public boolean isPaused() {
      return gameState == STATE_PAUSE;
   }
   
   /**
    * Pausing enters STATE_PAUSE only once, so a repeated call keeps the first saved
    * previousState. It assigns gameState directly, which leaves dirtyFlag unchanged. Resuming only
    * zeroes the counter and does not change gameState here.
    */
   public void setPaused(boolean flag) {
      if (flag && !isPaused()) {
         counter = -1;
         previousState = gameState;
         gameState = STATE_PAUSE;
         menuIndex = 0;
         
         return;
      }
      
      if (!flag)
         setCounter(0);
   }
   
   public void setCounter(int n) {
      // Negative input is folded to its absolute value, so -3 stores 3.
      counter = Math.abs(n);
   }
   
   /**
    * Records the state being left and sets dirtyFlag, and paint draws nothing for any gameState
    * while dirtyFlag is true.
    */
   public void setState(int state) {
      previousState = gameState;
      gameState = state;
      dirtyFlag = true;
   }
   
   public int getPreviousState() {
      return previousState;
   }
   
   /**
    * Held keys first move the player or fire, then collisions are settled, then the player
    * updates. Enemies and the board then receive the player's centre; for example, left 40 and
    * width 23 give px = 40 + 11 = 51.
    */
   public void updateSprites() {
      if (upHeld) {
         player.moveUp();
      }
      
      if (downHeld) {
         player.moveDown();
      }
      
      if (leftHeld) {
         player.moveLeft();
      }
      
      if (rightHeld) {
         player.moveRight();
      }
      
      if (fireHeld){
         player.fire();
      }
      
      updateCollisions();
      
      player.update();
      int px = player.getLeft() + (player.getWidth() / 2);
      int py = player.getTop() + (player.getHeight() / 2);
      
      for (int i = 0; i < enemies.length; ++i)
         enemies[i].updateMovement(px, py);
      
      board.update(px, py);
   }
   
   /**
    * Works in three passes: player shots against live enemies, then traps against the player, then
    * enemy bodies and enemy shots against the player unless the player is returning. k holds the
    * index of the shot that hit, or -1 for none.
    */
   public void updateCollisions() {
      int k = -1;
      
      for (int i = 0; i < enemies.length; ++i) {
         if (!enemies[i].isGone() && !enemies[i].isInactive()) {
            k = player.findHit(enemies[i].getHitbox());
            
            if (k != -1) {
               // Shots of type 6 survive a hit, except against an enemy above MAX_HEALTH.
               // There the shot is removed and the enemy first takes 8, then the shot's damage;
               // health 12 drops to 4 before that.
               if (player.getShotType(k) != 6) {
                  player.removeHit(k);
               } else if (enemies[i].getHealth() > MAX_HEALTH) {
                  player.removeHit(k);
                  enemies[i].takeDamage(MAX_HEALTH);
               }
               
               // The value returned by takeDamage is treated as remaining health. At zero or below
               // the player scores getPoints and the enemy is marked gone, so the later passes
               // skip it.
               if (enemies[i].takeDamage(player.getDamage(k)) <= 0) {
                  player.addScore(enemies[i].getPoints());
                  enemies[i].setGone(true);
               }
            }
         }
      }
      
      // Touching a kind-0 trap kills a player who is not returning. Kinds 8, 9 and 7 give speed of
      // baseSpeed+2, one extra life and 3 power. Any other kind is a weapon pickup. Each pickup is
      // marked used.
      for (int i = 0; i < traps.length; ++i) {
         if (!traps[i].isInactive())
            if (traps[i].getHitbox().collidesWith(player.getHitbox())) {
               if (traps[i].getKind() == 0) {
                  if (!player.isReturning())
                     player.setDead(true);
               } else if (traps[i].getKind() == 8) {
                  player.setSpeed(player.baseSpeed + 2);
                  traps[i].setUsed(true);
               } else if (traps[i].getKind() == 9) {
                  player.setLives(player.getLives() + 1);
                  traps[i].setUsed(true);
               } else if (traps[i].getKind() == 7) {
                  player.setPower(player.getPower() + 3);
                  traps[i].setUsed(true);
               } else {
                  // Picking up the weapon kind already held raises the level by one, while any
                  // other kind switches weapon at level 0. Type 4 at level 1 picking up 4 becomes
                  // level 2, but picking up 5 gives type 5 at level 0.
                  int n = player.getLevel();
                  
                  if (player.getType() == traps[i].getKind())
                     ++n;
                  else
                     n = 0;
                  
                  player.configure(traps[i].getKind(), n);
                  traps[i].setUsed(true);
               }
            } else if (traps[i].getKind() == 0) {
               k = player.findHit(traps[i].getHitbox());
               
               if (k != -1)
                  player.removeHit(k);
            }
      }
      
      if (!player.isReturning()) {
         for (int i = 0; i < enemies.length; ++i) {
            if (!enemies[i].isGone() && !enemies[i].isDead()
               && enemies[i].getHitbox().collidesWith(player.getHitbox())) {
               // Ramming spends all power even when the enemy survives. With no power, contact
               // kills. An exploding enemy is passed through.
               if (player.getPower() > 0) {
                  if (enemies[i].takeDamage(player.getPower()) <= 0) {
                     player.addScore(enemies[i].getPoints());
                     enemies[i].setGone(true);
                  }
                  
                  player.setPower(0);
               } else {
                  player.setDead(true);
               }
               
               // Once the player dies, no further enemy is checked this update.
               if (player.isDead()) {
                  return;
               }
            }
            
            // While the player has power, an enemy shot takes its damage from power instead of
            // health. Without power it takes health, and health at or below zero kills.
            k = enemies[i].findHit(player.getHitbox());
            
            if (k != -1) {
               if (player.getPower() > 0) {
                  player.setPower(player.getPower() - enemies[i].getDamage(k));
               } else if (player.takeDamage(enemies[i].getDamage(k)) <= 0) {
                  player.setDead(true);
               }
               
               // The enemy gets the index of its shot that hit so that it can deal with that shot.
               enemies[i].onHit(k);
               
               if (player.isDead()) {
                  return;
               }
            }
         }
      }
   }
   
   /**
    * Showing the canvas again during play pauses the game. bgmPlayer is set to null when a game
    * starts, so during play only the pause takes effect and the menu music resumes only on menu
    * screens.
    */
   protected void showNotify() {
      if (gameState == STATE_GAME)
         setPaused(true);
      
      if ((bgmPlayer != null) && (musicOn == 1))
         bgmPlayer.play();
   }
   
   protected void hideNotify() {
      // Menu music is paused while the canvas is hidden, but only when music is on.
      if ((bgmPlayer != null) && (musicOn == 1))
         bgmPlayer.pause();
   }
   
   public static int randomInt(int n) {
      // The remainder lies in -(n-1)..n-1, and negation folds it into 0..n-1. For n 5, a nextInt
      // of -7 gives -2, which becomes 2. An n of 0 throws ArithmeticException.
      int r = rng.nextInt() % n;
      
      return r >= 0 ? r : -r;
   }
   
   public void commandAction(Command c, Displayable d) {
      // OK records the typed name with the current score and returns to the canvas. If the score
      // is negative, OK does nothing and the form stays up.
      if (c == okCommand) {
         if (player.getScore() >= 0) {
            addScore(nameField.getString(), player.getScore());
            midlet.showCanvas(this);
            
            if (confirmFlag)
               confirmFlag = false;
         }
      } else if (c == cancelCommand) {
         midlet.showCanvas(this);
         
         if (confirmFlag)
            confirmFlag = false;
      }
   }
   
   /**
    * Asks for the name of a new high score; commandAction answers the form's OK and Cancel.
    */
   public void showNameForm() {
      // The field can belong to one form only, so the form is made once.
      if (nameForm == null) {
         nameForm = new Form("High score");
         nameForm.append(nameField);
         nameForm.addCommand(okCommand);
         nameForm.addCommand(cancelCommand);
         nameForm.setCommandListener(this);
      }
      
      // commandAction clears this flag again when either command is chosen.
      confirmFlag = true;
      midlet.showCanvas(nameForm);
   }
   
   /**
    * Star and pound are tracked in every state first. On the help and about screens, any key
    * then returns to the menu and nothing else runs.
    */
   protected void keyPressed(int code) {
      if (code == KEY_STAR) starHeld = true;
      if (code == KEY_POUND) hashHeld = true;
      if ((gameState == STATE_HELP) || (gameState == STATE_ABOUT)){
         
         setState(STATE_MENU);
         return;
      }
      
      // The switch compares the raw key code with the character and negative codes above, so each
      // digit key and its arrow twin share a case.
      switch (code) {
      
      case CODE_SOFT_RIGHT:
         if (gameState == STATE_MENU) {
            midlet.quit();
         } else if (gameState == STATE_GAME) {
            if (!board.isFinished())
               setPaused(true);
         } else if (gameState == STATE_PAUSE) {
            // On the pause menu, soft right resumes on row 0, restarts on row 1 and quits
            // otherwise. The fire key toggles stage music on row 1 instead.
            if (menuIndex == 0)
               setPaused(false);
            else if (menuIndex == 1)
               resetGame();
            else
               midlet.quit();
         } else if (gameState == STATE_GAME_END) {
            // The stage music is stopped before resetGame, which would otherwise stop it itself.
            stageMusic.stop();
            stageMusic = null;
            resetGame();
         } else if (gameState == STATE_RANKING) {
            // resetGame then sets the title state, so soft right on the ranking screen ends on the
            // title, not on the menu.
            setState(STATE_MENU);
            resetGame();
         } else {
            resetGame();
         }
         
         break;
      case KEY_0:
         // With type 4, the first press makes the count 1, which is odd, so prompt 3 opens and the
         // count drops back to 0. With type 2 or 6 the count only grows.
         keyStarCount++;
         if(player.getType() > 0x02&&keyStarCount%2==1&&player.getType() < 0x06)
         {
            screenMode = 3;
            keyStarCount = 0;
         }
         System.out.println("743973954395473937933475934753498="+player.getType() );
                          
         break;
      case KEY_1:
         // On the menu, the 1 key reconfigures each enemy with kind 13+i and a random third
         // argument from 20 to 141, then selects stage 1. In every state it then holds up and left
         // together.
         if (gameState == STATE_MENU) {
            for (int i = 0; i < enemies.length; ++i)
               enemies[i].configure(13 + i, 121, randomInt(122) + 20);
            
            board.setStage(1);
         }
         
         setKeys(true, false, true, false, false);
         
         break;
      case KEY_3:
         // Same as the 1 key but with kinds 16+i and stage 3, then it holds up and right.
         if (gameState == STATE_MENU) {
            for (int i = 0; i < enemies.length; ++i)
               enemies[i].configure(16 + i, 121, randomInt(122) + 20);
            
            board.setStage(3);
         }
         
         setKeys(true, false, false, true, false);
         
         break;
      case KEY_4:
      case CODE_LEFT:
         if (gameState == STATE_GAME) {
            // While the finished-stage dialog is up, left selects its left button. Otherwise it
            // holds left alone.
            if (board.isFinished() && counter > 5)
               saveSelection = 0;
            else
               setKeys(false, false, true, false, false);
         }
         
         break;
      case KEY_5:
      case CODE_FIRE:
      case CODE_SOFT_LEFT:
         // From the title, the menu music player is created once and started only when music is
         // on.
         if (gameState == STATE_TITLE) {
            if (bgmPlayer == null)
               bgmPlayer = new MusicPlayer("/mainMenu.mid");
            
            if (musicOn == 1)
               bgmPlayer.play();
            
            setState(STATE_MENU);
         } else if (gameState == STATE_MENU) {
            switch (menuIndex) {
            case 0: // Start
               // The menu player is stopped and dropped before the stage music is created, so only
               // one player exists at a time.
               bgmPlayer.stop();
               bgmPlayer = null;
               System.gc();
               
               if (stageMusic == null)
                  stageMusic = new MusicPlayer("/bg0.mid");
               
               if (musicOn == 1)
                  stageMusic.play();
               
               setState(STATE_GAME_START);
               
               break;
            case 1:
               setState(STATE_CONTINUE);
               
               break;
            case 2:
               setState(STATE_HELP);
               
               break;
            case 3:
               setState(STATE_ABOUT);
               
               break;
            // The on and off switch here acts on bgmPlayer, which the title has always created
            // before the menu is reached.
            case 4: // Music
               if (musicOn == 0) {
                  bgmPlayer.play();
                  musicOn = 1;
               } else {
                  bgmPlayer.pause();
                  musicOn = 0;
               }
               
               break;
            case 5: // Exit
               midlet.quit();
               
               break;
            }
         } else if (gameState == STATE_GAME_START) {
            introImage = null;
            System.gc();
            
            setState(STATE_GAME);
         } else if (gameState == STATE_GAME) {
            // Fire confirms the save-dialog choice while it is showing. Otherwise it pauses, and
            // this key never fires shots.
            if (board.isFinished() && counter > 5) {
               savedSelection = saveSelection;
            } else {
               setPaused(true);
            }
         } else if (gameState == STATE_PAUSE) {
            // The pause rows are resume, music toggle and quit to title. Row 2 also stops the
            // stage music before resetGame.
            if (menuIndex == 0) {
               setPaused(false);
            } else if (menuIndex == 1) {
               if (musicOn == 0) {
                  stageMusic.play();
                  musicOn = 1;
               } else {
                  stageMusic.pause();
                  musicOn = 0;
               }
            } else {
               stageMusic.stop();
               stageMusic = null;
               resetGame();
            }
         } else if (gameState == STATE_GAME_END) {
            stageMusic.stop();
            stageMusic = null;
            resetGame();
         } else if (gameState == STATE_RANKING) {
            setState(STATE_MENU);
            resetGame();
         }
         
         break;
      case KEY_6:
      case CODE_RIGHT:
         if (gameState == STATE_GAME) {
            if (board.isFinished() && counter > 5)
               saveSelection = 1;
            else
               setKeys(false, false, false, true, false);
         }
         
         break;
      case KEY_7:
         setKeys(false, true, true, false, false);
         
         break;
      case KEY_8:
      case CODE_DOWN:
         if (gameState == STATE_MENU) {
            // The menu rows wrap within 0..5, so down from 5 goes to 0. Setting counter to 120 on
            // each move lets it be read as time since the last move.
            if (++menuIndex > 5) {
               menuIndex = 0;
            }
            
            counter = 120;
         } else if (gameState == STATE_TITLE) {
            if (bgmPlayer == null) {
               bgmPlayer = new MusicPlayer("/mainMenu.mid");
            }
            if (musicOn == 1)
               bgmPlayer.play();
            setState(STATE_MENU);
         } else if (gameState == STATE_GAME) {
            if (board.isFinished() && counter > 5)
               saveSelection = 1;
            else
               setKeys(false, true, false, false, false);
         } else if (gameState == STATE_PAUSE) {
            // Pause menu rows wrap within 0..2 and stay put while the board is finished.
            if (!board.isFinished() && ++menuIndex > 2)
               menuIndex = 0;
         }
         
         break;
      case KEY_9:
         setKeys(false, true, false, true, false);
         
         break;
      case KEY_2:
      case CODE_UP:
         if (gameState == STATE_MENU) {
            if (--menuIndex < 0) {
               menuIndex = 5;
            }
            
            counter = 120;
         } else if (gameState == STATE_TITLE) {
            // Unlike down and fire, up on the title starts the music only when it creates the
            // player here, so an existing player is not restarted.
            if (bgmPlayer == null)
            {
                  bgmPlayer = new MusicPlayer("/mainMenu.mid");
                  if (musicOn == 1)
                     bgmPlayer.play();
            }
            setState(STATE_MENU);
         } else if (gameState == STATE_GAME) {
            if (board.isFinished() && counter > 5)
               saveSelection = 0;
            else
               setKeys(true, false, false, false, false);
         } else if (gameState == STATE_PAUSE) {
            if (!board.isFinished() && --menuIndex < 0)
               menuIndex = 2;
         }
         
         break;
      }
   }
   
   protected void keyReleased(int code) {
      if (code == KEY_STAR) starHeld = false;
      if (code == KEY_POUND) hashHeld = false;
      // Releasing any key during play clears all five held flags, even when another key is still
      // down.
      if (gameState == STATE_GAME)
         setKeys(false, false, false, false, false);
   }
   
   protected void keyRepeated(int code) {
   }
   
   protected void pointerDragged(int x, int y) {
   }
   
   protected void pointerPressed(int x, int y) {
   }
   
   protected void pointerReleased(int x, int y) {
   }
   
   public void setKeys(boolean up, boolean down, boolean left,
      boolean right, boolean fire) {
      // All five flags are overwritten on every call; there is no way to change one alone.
      upHeld = up;
      downHeld = down;
      leftHeld = left;
      rightHeld = right;
      fireHeld = fire;
   }
   
   public void paint(Graphics g) {
      int n = 0;
      int x = 0;
      int y = 0;
      String str = new String();
      // screenMode 1, 3 and 4 show priced text prompts (buy a life, upgrade weapons and armour,
      // upload a score), each at a fee of 1 yuan, with star to confirm and pound to cancel. Mode 0
      // draws the gameState screen.
      switch(screenMode)
      {
      case 3:
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         g.setColor(0x000000);
         
         g.drawString("更新你的武器和护甲去", 0, 60, 0);
         g.drawString("战胜邪恶的入侵者吧！", 0, 80, 0);
         g.drawString("资费：1元，?确认？", 0, 100, 0);
         g.drawString("*键确认，#键取消", 0, 120, 0);
         break;
      case 4:
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         g.setColor(0x000000);
         
         g.drawString("积分上传请发短信", 0, 60, 0);

         g.drawString("资费：1元，?确认？", 0, 80, 0);
         g.drawString("*键确认，#键取消", 0, 100, 0);
         
         break;
      case 1:
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         g.setColor(0x000000);
         
         g.drawString("购买生命请发短信", 0, 60, 0);

         g.drawString("资费：1元，?确认？", 0, 80, 0);
         g.drawString("*键确认，#键取消", 0, 100, 0);
         
         break;
                  
      case 0:
         switch (gameState) {
         case STATE_MENU:
            if (dirtyFlag) {
               return;
            }
            
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0xA6CAF0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(titleBgImage, 0, 0, 0);
            
            g.drawImage(titleImage, 9, 10, 0);
            
            // The six option strips sit 18 pixels apart from y 43, so row 5 is at y 133, each
            // shifted by its menuOffsets entry minus 27.
            for (int i = 0; i < 6; i++)
               g.drawImage(optionImages[i], menuOffsets[i] - 27, 43 + 18
                  * i, 0);
            
            // The music switch shows through an 11x11 window at y 120. Music on draws the image at
            // the window's left edge, showing its left half; off shifts it 11 pixels left, showing
            // its right half.
            g.setClip(42 + menuOffsets[4], 120, 11, 11);
            
            g.drawImage(onOffMainImage, 42 + menuOffsets[4] - 11 + 11
               * musicOn, 120, 0);
            
            break;
         
         case STATE_GAME_START:
            if (dirtyFlag) {
               return;
            }
            
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(introImage, 0, 0, 0);
            
            break;
         
         case STATE_GAME:
            if (dirtyFlag) {
               return;
            }
            
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0x000000);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            board.paint(g);
            player.render(g);
            
            for (int i = 0; i < traps.length; ++i) {
               if (!traps[i].isInactive()) {
                  x = traps[i].getLeft();
                  y = traps[i].getTop();
                  
                  drawCharacter(g, traps[i].getKind(), x, y,
                     traps[i].getWidth(), traps[i].getHeight());
               }
            }
            
            for (int i = 0; i < enemies.length; ++i) {
               enemies[i].paint(g);
            }
            
            // The HUD strip covers y 140 to 161. menuImage is drawn from y 130, so the clip hides
            // its first 10 rows.
            int ht = 140;
            
            g.setClip(0, ht, 139, 22);
            
            g.drawImage(menuImage, 0, ht - 10, Graphics.TOP
               | Graphics.LEFT);
            
            x = 27;
            y = 145;
            
            n = 4;
            
            g.setColor(0xFF0000); // Health
            // The health bar grows 4 pixels per point, so 8 health gives 32 pixels. The power bar
            // below it grows 2 per point, so 3 power gives 6 pixels.
            g.fillRect(x, y, player.getHealth() * n, 4);
            
            if (player.getPower() > 0) {
               n = 2;
               
               g.setColor(0xFF); // Power
               g.fillRect(x, y + 7, player.getPower() * n, 4);
            }
            
            g.setColor(0x80);
            g.drawString(String.valueOf(player.getScore()), 98, 138,
               Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(player.getLives()), 91, 147,
               Graphics.TOP | Graphics.LEFT);
            
            // The current weapon's icon is drawn except for type 3.
            if (player.getType() != 3) {
               drawCharacter(g, player.getType(), 49, 147, 12, 14);
            }
            // The save dialog below needs the whole screen, whatever clip the HUD left set.
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // The save dialog appears only after a finished stage whose number is at most 2, once
            // counter passes 5. It is centred, and the cursor moves 40 pixels per selection, so
            // selection 1 sits at 60 pixels from the dialog's left.
            if (board.isFinished() && counter > 5
               && board.getStage() + 1 <= 3) {
               g.drawImage(saveImage, (SCREEN_WIDTH - saveImage.getWidth()) / 2, (SCREEN_HEIGHT - saveImage.getHeight()) / 2,
                  0);
               g.drawImage(cursorImage,
                  (SCREEN_WIDTH - saveImage.getWidth()) / 2 + 20 + 40 * saveSelection,
                  (SCREEN_HEIGHT - saveImage.getHeight()) / 2 + 48,
                  Graphics.TOP | Graphics.LEFT);
            }
            
            break;
         
         case STATE_GAME_END:
            if (dirtyFlag) {
               return;
            }
            
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0xFFFFFF);
            // With no lives left the image is centred; otherwise it is drawn at the top-left
            // corner.
            if (player.getLives() <= 0)
               g.drawImage(deadImage, (SCREEN_WIDTH - deadImage.getWidth()) / 2, (SCREEN_HEIGHT - deadImage.getHeight()) / 2, Graphics.TOP
                  | Graphics.LEFT);
            else
               g.drawImage(deadImage, 0, 0, Graphics.TOP
                  | Graphics.LEFT);
            
            break;
         
         case STATE_PAUSE:
            if (dirtyFlag) {
               return;
            }
            
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            drawOptionRow(g, menuIndex, 40, 80);
            
            break;
         
         case STATE_CONTINUE:
            if (dirtyFlag) {
               return;
            }
            
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            // Shows a "no data" box, or "loading.." once loadingFlag is set.
            if (!loadingFlag)
               drawCenteredText(g, "没有数据", 109);
            else
               drawCenteredText(g, "加载中..", 109);
            
            break;
         
         case STATE_HELP:
            if (dirtyFlag) {
               return;
            }
            
            // Every frame drawn on the help screen resets savedSelection.
            savedSelection = GameTimerTask.NO_SELECTION;
            
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0xFFFFFF);
            
            g.drawImage(helpImage, 0, 0, 0);
            
            break;
         
         case STATE_RANKING:
            if (dirtyFlag) {
               return;
            }
            
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            // The table starts at y 7. A 29-pixel header and its title come from parts of
            // subMenuImage, followed by eight rows 13 pixels apart from y 36 to y 127. An 8-pixel
            // footer at y 140 is cut from image row 44.
            x = 23;
            y = 30 - 23;
            
            g.setClip(x, y, 82, 29);
            
            g.drawImage(subMenuImage, x, y, Graphics.TOP
               | Graphics.LEFT);
            
            g.setClip(x + 10, y + 9, 56, 7);
            
            g.drawImage(subMenuImage, x - 46, y - 65, Graphics.TOP
               | Graphics.LEFT);
            
            y = y + 29;
            g.setColor(0xFF00);
            
            for (int i = 0; i < MAX_SLOTS; ++i) {
               g.setClip(x, y, 112, 18);
               g.drawImage(subMenuImage, x, y - 29, Graphics.TOP
                  | Graphics.LEFT);
               // Each row shows its 1-based rank and name from x+18 and its score from x+55.
               str = new StringBuffer().append(i + 1).append(".  ").append(
                  rankNames[i]).toString();
               n = x + 18;
               
               g.drawString(str, n, y + 4,
                  Graphics.TOP | Graphics.LEFT);
               n = x + 55;
               
               g.drawString(String.valueOf(rankScores[i]), n, y + 4,
                  Graphics.TOP | Graphics.LEFT);
               y += 13;
            }
            
            g.setClip(x, y, 112, 8);
            g.drawImage(subMenuImage, x, y - 44, Graphics.TOP
               | Graphics.LEFT);
            
            break;
         
         case STATE_ABOUT:
            if (dirtyFlag) {
               return;
            }
            
            savedSelection = GameTimerTask.NO_SELECTION;
            
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0xFFFFFF);
            
            g.drawImage(aboutImage, 0, 0, 0);
            
            break;
         
         default:
            if (dirtyFlag) {
               return;
            }
            
            g.setColor(0xA6CAF0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            g.drawImage(logoImage,
               (SCREEN_WIDTH - logoImage.getWidth()) / 2,
               (SCREEN_HEIGHT - logoImage.getHeight()) / 2,
               Graphics.TOP | Graphics.LEFT);
            
            break;
         }
         break;
      }
   }
   
   public void drawCharacter(Graphics g, int kind, int x, int y, int w, int h) {
      // Clips to w by h-3 and shifts a sprite sheet so that the chosen cell lands at x,y. Kind 0
      // comes from Stage.bgStage, and kinds 4 to 9 from menuImage at offsets 0, 11, 20, 31, 43 and
      // 56. Other kinds draw nothing. The clip is left set, which is why paint resets it
      // afterwards.
      g.setClip(x, y, w, h - 3);
      
      switch (kind) {
      case 0x00:
         g.drawImage(Stage.bgStage, x - 62, y - 22, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      case 0x04:
         g.drawImage(menuImage, x, y, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      case 0x05:
         g.drawImage(menuImage, x - 11, y, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      case 0x06:
         g.drawImage(menuImage, x - 20, y, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      case 0x07:
         g.drawImage(menuImage, x - 31, y, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      case 0x08:
         g.drawImage(menuImage, x - 43, y, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      case 0x09:
         g.drawImage(menuImage, x - 56, y, Graphics.TOP
            | Graphics.LEFT);
         
         break;
      }
   }
   
   public void drawCenteredText(Graphics g, String text, int y) {
      Font f = Font.getDefaultFont();
      int w = f.stringWidth(text);
      // The box is 7 pixels wider than the text on each side. Text 40 pixels wide starts at x 44,
      // and its box at x 37 with width 54.
      int x = (SCREEN_WIDTH - w) / 2;
      
      drawButton(g, text, x - 7, y, w + 14, 0xFF, 0x80, 0xFFFFFF);
   }
   
   public void drawButton(Graphics g, String text, int x, int y, int w,
      int borderColor, int fillColor, int textColor) {
      Font f = Font.getDefaultFont();
      int sw = f.stringWidth(text);
      int orx = 21;
      int ory = 20;
      
      // The box is always 25 pixels tall, with the text 8 pixels down and centred within w.
      drawRoundBox(g, x, y, w, 25, orx, ory, 3, borderColor, fillColor);
      g.setColor(textColor);
      g.drawString(text, x + (w - sw) / 2, y + 8, Graphics.TOP
         | Graphics.LEFT);
   }
   
   public void drawRoundBox(Graphics g, int x, int y, int w, int h,
      int arcWidth, int arcHeight, int borderWidth, int color1,
      int color2) {
      g.setColor(color1);
      // The outer shape takes color1, and the inner one is inset by borderWidth on every side in
      // color2. With width 54, height 25 and border 3, the inner box is 48x19. arcWidth rounds the
      // outer box and arcHeight the inner one, each in both directions.
      g.fillRoundRect(x, y, w, h, arcWidth, arcWidth);
      g.setColor(color2);
      g.fillRoundRect(x + borderWidth, y + borderWidth, w - borderWidth
         - borderWidth, h - borderWidth - borderWidth, arcHeight,
         arcHeight);
   }
   
   public void drawText(Graphics g, String text, int x, int y) {
   }
   
   public void drawOptionRow(Graphics g, int row, int y, int y2) {
      // The pause panel is centred horizontally. The cursor moves 21 pixels per row from y+35, so
      // row 2 sits at y+77. The music switch uses the same 11-pixel half-image window as the main
      // menu.
      int x = (SCREEN_WIDTH - subMenuImage.getWidth()) / 2;
      
      g.drawImage(subMenuImage, x, y, 0);
      
      g.drawImage(cursorImage, x + 26, y + row * 21 + 35, Graphics.TOP
         | Graphics.LEFT);
      
      g.setClip(x + 78, y + 58, 11, 11);
      g.drawImage(onOffImage, x + 78 - 11 + 11 * musicOn, y + 58,
         0);
   }
   
   public void saveGame() {
      // The eight values are stored in a fixed order that loadGame reads back index by index, so
      // both methods must change together.
      int[] parms = new int[8];
      
      parms[0] = board.getStage();
      parms[1] = player.getLives();
      parms[2] = player.getHealth();
      parms[3] = player.getPower();
      parms[4] = player.getSpeed();
      parms[5] = player.getType();
      parms[6] = player.getLevel();
      parms[7] = player.getScore();
      
      SaveStore store = new SaveStore();
      
      store.saveInts("ExodusGameData", parms, 1);
   }
   
   public boolean loadGame() {
      SaveStore store = new SaveStore();
      int[] parms = new int[8];
      int size = store.getRecordSize("ExodusGameData");
      
      // A missing or empty record gives false, and the game state stays untouched.
      if (size <= 0)
         return false;
      
      parms = store.loadInts("ExodusGameData", parms.length, 1);
      
      board.setStage(parms[0]);
      player.setLives(parms[1]);
      player.setHealth(parms[2]);
      player.setPower(parms[3]);
      player.setSpeed(parms[4]);
      // Type and level are restored together through configure, after speed, in the same way a
      // weapon pickup sets them.
      player.configure(parms[5], parms[6]);
      player.setScore(parms[7]);
      
      return true;
   }
   
   public void loadScores() {
      SaveStore store = new SaveStore();
      
      for (int i = 0; i < MAX_SLOTS; ++i) {
         try {
            // Each name is read from record i+1 and trimmed. If a read fails, that slot gets the
            // name GSI followed by its index and a default score.
            rankNames[i] = store.loadString("Exodus_Name", i + 1).trim();
         } catch (Exception ex) {
            rankNames[i] = new StringBuffer().append("GSI").append(i).toString();
            rankScores[i] = 1700 - i * 100;
         }
      }
      
      try {
         // This replaces rankScores with the loaded array. If it fails, every name and score falls
         // back to defaults falling by slot, 1700 in slot 0 down to 1000 in slot 7.
         rankScores = store.loadInts("Exodus_Score", rankScores.length, 1);
      } catch (Exception ex) {
         for (int i = 0; i < MAX_SLOTS; ++i) {
            rankNames[i] = new StringBuffer().append("GSI").append(i).toString();
            rankScores[i] = 1700 - i * 100;
         }
      }
   }
   
   public void addScore(String name, int score) {
      SaveStore store = new SaveStore();
      
      // Reloading first means the new score is placed into the stored table rather than into a
      // stale one held in memory.
      loadScores();
      
      boolean found = false;
      
      for (int i = 0; i < MAX_SLOTS; ++i) {
         // Inserts at the first slot with a strictly smaller score and drops the last entry; ties
         // go below. Into 1700, 1500, ... a 1600 lands in slot 1. Against the defaults, 1050 lands
         // in slot 7.
         if (score > rankScores[i]) {
            for (int j = MAX_SLOTS - 1; j > i; --j) {
               rankNames[j] = rankNames[j - 1];
               rankScores[j] = rankScores[j - 1];
            }
            
            rankNames[i] = name;
            rankScores[i] = score;
            found = true;
            
            break;
         }
         
         if (found) {
            break;
         }
      }
      
      // Both stores are deleted and then rewritten in full: the eight names as records 1 to 8, and
      // the scores as one array. A score that places nowhere still rewrites the table unchanged.
      store.deleteRecord("Exodus_Name");
      store.deleteRecord("Exodus_Score");
      
      for (int i = 0; i < MAX_SLOTS; ++i) {
         store.saveString("Exodus_Name", rankNames[i].trim(), i + 1);
      }
      
      store.saveInts("Exodus_Score", rankScores, 1);
   }
}
