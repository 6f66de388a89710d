import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * The game loop, run by MainCanvas.startTimer every 70 ms. After setState it does the new
 * state's entry work once and clears dirtyFlag; then it steps the state and repaints. While an
 * SMS prompt shows, it only waits for star or pound.
 */
public class GameTimerTask extends TimerTask {
    /**
     * savedSelection while the save prompt has no answer: no option has this value.
     */
    static final int NO_SELECTION = 10;
    /**
     * Ticks the game over screen waits, about three seconds, before the high-score table.
     */
    static final int GAME_OVER_WAIT = 40;

    private MainCanvas canvas;

    public GameTimerTask(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (canvas.screenMode != 0) {
            answerPrompt();
        } else {
            if (canvas.dirtyFlag) {
                enterState();
                canvas.dirtyFlag = false;
            }
            step();
        }
        canvas.repaint();
    }

    private void enterState() {
        MainCanvas c = canvas;
        switch (c.gameState) {
        case MainCanvas.STATE_GAME_START:
            c.board.loadStage(c.board.getStage());
            c.introImage = loadImage("/intro.png");
            break;

        case MainCanvas.STATE_GAME:
            c.counter = 0;
            c.savedSelection = NO_SELECTION;
            break;

        case MainCanvas.STATE_GAME_END:
            c.deadImage = loadImage("/dead.png");
            c.counter = 0;
            // Game over offers a life for sale first.
            if (c.player.getLives() <= 0) {
                c.screenMode = 1;
            }
            break;

        case MainCanvas.STATE_CONTINUE:
            c.loadingFlag = c.loadGame();
            c.counter = 0;
            break;
        }
    }

    private void step() {
        MainCanvas c = canvas;
        switch (c.gameState) {
        case MainCanvas.STATE_MENU:
            // The selected row slides out to x 0, the others stay 27 px to the left.
            for (int i = 0; i < c.menuOffsets.length; i++) {
                c.menuOffsets[i] = (i == c.menuIndex) ? 27 : 0;
            }
            break;

        case MainCanvas.STATE_GAME:
            c.updateSprites();
            if (c.player.getLives() <= 0) {
                c.setState(MainCanvas.STATE_GAME_END);
            } else if (c.board.isFinished() && ++c.counter > 5) {
                // Past stage 3 the end screen follows; before it, the save prompt's answer.
                if (c.board.getStage() + 1 > 3) {
                    c.setState(MainCanvas.STATE_GAME_END);
                } else if (c.savedSelection != NO_SELECTION) {
                    c.board.setStage(c.board.getStage() + 1);
                    if (c.savedSelection == 0) {
                        c.saveGame();
                    }
                    c.setState(MainCanvas.STATE_GAME_START);
                }
            }
            break;

        case MainCanvas.STATE_PAUSE:
            // setPaused(false) has zeroed the counter: back to the paused state.
            if (c.counter != -1) {
                c.gameState = c.previousState;
            }
            break;

        case MainCanvas.STATE_CONTINUE:
            if (++c.counter > 10) {
                if (c.loadingFlag) {
                    // The saved game starts as the menu's Start does.
                    c.bgmPlayer.stop();
                    c.bgmPlayer = null;
                    if (c.stageMusic == null) {
                        c.stageMusic = new MusicPlayer("/bg0.mid");
                    }
                    if (c.musicOn == 1) {
                        c.stageMusic.play();
                    }
                    c.setState(MainCanvas.STATE_GAME_START);
                } else {
                    c.setState(MainCanvas.STATE_MENU);
                }
            }
            break;

        case MainCanvas.STATE_GAME_END:
            if (c.player.getLives() <= 0 && ++c.counter == GAME_OVER_WAIT) {
                c.stageMusic.stop();
                c.stageMusic = null;
                c.loadScores();
                if (c.player.getScore() > c.rankScores[MainCanvas.MAX_SLOTS - 1]) {
                    c.showNameForm();
                    // The table comes with the offer to upload the score.
                    c.screenMode = 4;
                }
                c.setState(MainCanvas.STATE_RANKING);
            }
            break;
        }
    }

    /**
     * Star sends the prompt's SMS and grants the purchase only if it was sent; star or pound
     * closes the prompt.
     */
    private void answerPrompt() {
        MainCanvas c = canvas;
        if (c.starHeld) {
            String code = c.smsCodeD;
            if (c.screenMode == 1) {
                code = c.smsCodeB;
            } else if (c.screenMode == 3) {
                code = c.smsCodeC;
            }
            if (c.sendSms(c.smsCodeA, code)) {
                if (c.screenMode == 1) {
                    c.player.setLives(c.player.getLives() + 1);
                    c.setState(MainCanvas.STATE_GAME);
                } else if (c.screenMode == 3) {
                    c.player.configure(c.player.getType(), c.player.getLevel() + 1);
                }
            }
        } else if (!c.hashHeld) {
            return;
        }
        c.screenMode = 0;
        c.starHeld = false;
        c.hashHeld = false;
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }
}
