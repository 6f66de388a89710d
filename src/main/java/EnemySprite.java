/*
 * Runs the enemies and bosses of a 128x128 play area. configure turns a numeric kind into stats, a
 * sprite-sheet frame, a shot setup and a starting phase. updateMovement advances a per-kind phase
 * machine once per tick, recycles ordinary kinds that leave the area, and calls spawnShots when
 * fireCooldown has run down. paint draws the current frame, the hit frame or the death explosion,
 * and calls reset when the death animation ends. frameIndex is advanced by paint and also read by
 * spawnShots for kind 26, so painting and firing are coupled for that kind.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EnemySprite extends Sprite {
  /**
   * Shared by every instance and loaded by the first constructor that finds enemyImage null. A
   * failed createImage is swallowed, and loading is retried only while enemyImage stays null.
   */
  static Image enemyImage = null;
  static Image bossImage = null;
  /**
   * Position of this kind's first frame on its sheet. paint subtracts these from the sprite's
   * position so that the clip rectangle shows that frame.
   */
  protected int spriteOffsetX = 0;
  protected int spriteOffsetY = 0;
  /**
   * Number of animation columns. Column index frameCount, just past the last frame, holds the hit
   * and death picture for kinds drawn that way.
   */
  protected int frameCount = 1;
  /**
   * Counts down once per paint. When it reaches zero frameIndex advances; the reload value depends
   * on the kind and on whether the sprite is dead.
   */
  protected int frameTimer = 0;
  protected int frameIndex = 0;
  /**
   * phase selects the movement rule in updateMovement. phaseTick counts updates inside the phase,
   * and phaseDuration ends it. Only the boss kinds set phase in configure; the others start from
   * the 0 left by reset.
   */
  protected int phase = 0;
  protected int phaseDuration = 0;
  protected int phaseTick = 0;
  /**
   * Extra displacement that builds up tick by tick within a phase for kinds 18, 19 and 20. It is
   * zeroed at each phase switch.
   */
  protected int stepOffset = 0;
  protected int points = 0;
  /**
   * Flips the vertical direction for kinds 19, 20, 23 and 28. Kinds 19, 23 and 28 toggle it when
   * they enter phase 1; kind 20 toggles it at every phase end.
   */
  protected boolean moveReversed = false;
  /**
   * When false, paint skips the sprite and draws only shots. isGone also needs this to be false.
   */
  protected boolean visible = true;

  /**
   * The Sprite constructor runs before the image check, so the sheets are not yet loaded while
   * super executes.
   */
  public EnemySprite(int type, int speed, int baseSpeed, int step, int x, int y, 
                     int width, int height) {
    super(type, speed, baseSpeed, step, x, y, width, height);
    if (enemyImage == null) {
      try {
        enemyImage = Image.createImage("/enemy.png");
        bossImage = Image.createImage("/boss-S1.png");
      } catch (Exception e) {}
    }
    // resetAll clears visible, so configure and the line after it must set it again. The default
    // shots come first, so the kind's own from configure stand.
    resetAll();
    shotType = 10;
    setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
    configure(type, x, y);
    visible = true;
  }

  /**
   * Returns the sprite to an idle, invisible state while keeping its kind's offsets, frameCount,
   * health and points. It does not touch shotFree itself; resetAll adds that step.
   */
  public void reset() {
    super.resetAll();
    shotType = 10;
    frameTimer = 0;
    frameIndex = 0;
    // The explosion counter restarts at 0, so the next death animation of a default kind runs its
    // full three paints.
    animFrame = 0;
    phase = 0;
    phaseDuration = 0;
    phaseTick = 0;
    stepOffset = 0;
    moveReversed = false;
    visible = false;
  }

  /**
   * Frees every shot, so allDone returns true right after this until a shot is launched.
   */
  public void resetAll() {
    reset();
    // The null check covers the case where no shots array exists yet, for example during the
    // constructor.
    if (shots != null) {
      for (int i = 0; i < shots.length; i++) {
        shotFree[i] = true;
      }
    }
  }

  /**
   * Sets every per-kind value and makes the sprite visible. Non-boss kinds leave phase, phaseTick
   * and moveReversed as they were, so a reused sprite should be reset first or it keeps its old
   * phase. In every case setShots receives bounds' left and top only after setFrameData has been
   * given the new x and y.
   */
  public void configure(int type, int x, int y) {
    // Seeds frameTimer, so the first frame change of a multi-frame sprite happens on the third
    // paint.
    int animSpeed = 3;
    frameTimer = animSpeed;
    visible = true;
    switch (type) {
    case 14:
      spriteOffsetX = 9;
      spriteOffsetY = 0;
      super.setFrameData(type, 1, 3, 3, x, y, 12, 11);
      frameCount = 1;
      health = 1;
      fireDelay = 100;
      points = 5;
      phaseDuration = 15;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 15:
      frameCount = 1;
      health = 1;
      spriteOffsetX = 22;
      spriteOffsetY = 0;
      super.setFrameData(type, 1, 4, 4, x, y, 19, 15);
      fireDelay = 90;
      points = 6;
      phaseDuration = 25;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 16:
      spriteOffsetX = 41;
      spriteOffsetY = 0;
      super.setFrameData(type, 1, 4, 2, x, y, 8, 15);
      frameCount = 1;
      health = 1;
      fireDelay = 80;
      points = 7;
      phaseDuration = 25;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 17:
      spriteOffsetX = 39;
      spriteOffsetY = 71;
      super.setFrameData(type, 3, 3, 4, x, y, 31, 15);
      frameCount = 2;
      health = 1;
      fireDelay = 60;
      points = 7;
      phaseDuration = 6;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 18:
      spriteOffsetX = 0;
      spriteOffsetY = 15;
      super.setFrameData(type, 3, 1, 4, x, y, 32, 16);
      frameCount = 2;
      health = 3;
      fireDelay = 45;
      points = 10;
      stepOffset = 0;
      phaseDuration = 4;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 19:
      spriteOffsetX = 0;
      spriteOffsetY = 31;
      super.setFrameData(type, 3, 4, 4, x, y, 20, 20);
      frameCount = 2;
      health = 3;
      fireDelay = 45;
      points = 10;
      stepOffset = 0;
      phaseDuration = 4;
      // Kind 19 starting below y 65 begins reversed, so its first phase 0 moves by -getStep() -
      // stepOffset.
      if (getY() > 65) {
        moveReversed = true;
      } else {
        moveReversed = false;
      }
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 20:
      spriteOffsetX = 0;
      spriteOffsetY = 51;
      // Kind 20's fourth argument gets its sign from getY(): -3 at y 65 or above on screen (getY()
      // <= 65), otherwise 3. updateMovement case 20 branches on the sign of getStep().
      super.setFrameData(type, 3, 3, getY() <= 65 ? -3 : 3, x, y, 16, 15);
      frameCount = 2;
      health = 6;
      fireDelay = 20;
      points = 12;
      phaseDuration = 5;
      shotType = 10;
      setShots(shotType, 2, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 21:
      spriteOffsetX = 46;
      spriteOffsetY = 51;
      super.setFrameData(type, 3, 5, 5, x, y, 19, 18);
      frameCount = 2;
      health = 6;
      fireDelay = 40;
      points = 15;
      phaseDuration = 25;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 22:
      spriteOffsetX = 0;
      spriteOffsetY = 71;
      super.setFrameData(type, 3, 3, 2, x, y, 13, 16);
      frameCount = 2;
      health = 6;
      fireDelay = 35;
      points = 20;
      phaseDuration = 5;
      shotType = 11;
      setShots(shotType, 2, 1, 4, 4, bounds.getLeft(), bounds.getTop(), 7, 7);
      break;

    case 23:
      spriteOffsetX = 0;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 2, 6, x, y, 34, 66);
      frameCount = 2;
      health = 250;
      fireDelay = 30;
      points = 500;
      stepOffset = 0;
      // Kind 23 enters in phase 2, which moves straight left for 25 ticks. The next switch makes
      // ++phase 3, which is above 1, so it falls to phase 0. From then on it cycles through phases
      // 0 and 1, and phase 2 never returns.
      phase = 2;
      phaseDuration = 25;
      phaseTick = 0;
      shotType = 10;
      setShots(shotType, 7, 1, 5, 5, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 24:
      spriteOffsetX = 147;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 3, 3, x, y, 9, 14);
      frameCount = 1;
      health = 150;
      fireDelay = 15;
      points = 300;
      stepOffset = 0;
      phase = 0;
      phaseDuration = 20;
      phaseTick = 0;
      shotType = 10;
      setShots(shotType, 3, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 25:
      spriteOffsetX = 144;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 3, 4, x, y, 28, 26);
      frameCount = 1;
      health = 400;
      fireDelay = 30;
      points = 1000;
      stepOffset = 0;
      // Kind 25 moves left for 18 ticks in phase 1. After that updateMovement keeps it in phase 0
      // with a duration of 100.
      phase = 1;
      phaseDuration = 18;
      phaseTick = 0;
      shotType = 12;
      setShots(shotType, 3, 2, 4, 4, bounds.getLeft(), bounds.getTop(), 10, 9);
      break;

    case 26:
      spriteOffsetX = 0;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 3, 0, x, y, 48, 97);
      frameCount = 2;
      // Kind 26 is the only kind with a fourth setFrameData argument of 0. Its health of 9999 is
      // the largest of all the kinds.
      health = 9999;
      fireDelay = 40;
      points = 300;
      stepOffset = 0;
      phase = 1;
      phaseDuration = 18;
      phaseTick = 0;
      shotType = 10;
      setShots(shotType, 6, 1, 5, 5, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 27:
      spriteOffsetX = 172;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 10, 12, x, y, 18, 94);
      frameCount = 1;
      health = 250;
      fireDelay = 60;
      points = 300;
      stepOffset = 0;
      phase = 1;
      phaseDuration = 20;
      phaseTick = 0;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    case 28:
      spriteOffsetX = 0;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 6, 3, x, y, 49, 79);
      frameCount = 2;
      health = 800;
      fireDelay = 15;
      points = 2000;
      stepOffset = 0;
      phase = 2;
      phaseDuration = 8;
      phaseTick = 0;
      shotType = 12;
      setShots(shotType, 7, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 10, 9);
      break;

    case 29:
      spriteOffsetX = 147;
      spriteOffsetY = 0;
      super.setFrameData(type, 3, 3, 3, x, y, 62, 26);
      frameCount = 1;
      health = 200;
      fireDelay = 30;
      points = 500;
      stepOffset = 0;
      phase = 0;
      phaseDuration = 35;
      phaseTick = 0;
      shotType = 10;
      setShots(shotType, 2, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;

    default:
      spriteOffsetX = 0;
      spriteOffsetY = 0;
      super.setFrameData(type, 1, 2, 2, x, y, 9, 12);
      frameCount = 1;
      health = 1;
      fireDelay = 100;
      points = 4;
      phaseDuration = 15;
      shotType = 10;
      setShots(shotType, 1, 1, 3, 3, bounds.getLeft(), bounds.getTop(), 3, 3);
      break;
    }
  }

  public boolean isGone() {
    // Both conditions must hold: Sprite's own test and the visible flag. A hidden sprite that
    // Sprite does not consider gone is not gone here.
    return super.isGone() && !visible;
  }

  public boolean allDone() {
    // Reads shotFree for every index of shots, so shotFree must be at least as long as shots. An
    // empty shots array yields true.
    for (int i = 0; i < shots.length; i++) {
      if (!shotFree[i]) {
        return false;
      }
    }
    return true;
  }

  public void updateMovement(int targetX, int targetY) {
    super.update();
    // Uses Sprite's test rather than this class's isGone, so the visible flag does not stop
    // movement. A gone sprite skips movement, the cooldown countdown and firing.
    if (super.isGone()) {
      return;
    }
    switch (kind) {
    // Phase 0 moves straight left, and phase 1 also steps vertically toward targetY. The first
    // phase 0 lasts configure's 15 (kind 14) or 5 (kind 22) ticks. After that the cycle is phase 1
    // for 20 ticks, then phase 0 for 10.
    case 14:
    case 22:
      // Each phase calls move for phaseDuration ticks; on the tick where phaseTick reaches
      // phaseDuration there is no move and only the phase switches. So a length of 20 spans 21
      // updates. Every case below follows this pattern.
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (targetY > getY()) {
            move(-getSpeed(), getStep());
          } else if (targetY < getY()) {
            move(-getSpeed(), -getStep());
          } else {
            move(-getSpeed(), 0);
          }
          break;
        default:
          move(-getSpeed(), 0);
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 10;
        } else {
          phaseDuration = 20;
        }
      }
      break;

    // Phase 1 moves right while closing on targetY, and moves left when already level with it. The
    // durations are 20 for phase 1 and 30 for phase 0; kind 21 below behaves the same way.
    case 15:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (targetY > getY()) {
            move(getSpeed(), getStep());
          } else if (targetY < getY()) {
            move(getSpeed(), -getStep());
          } else {
            move(-getSpeed(), 0);
          }
          break;
        default:
          move(-getSpeed(), 0);
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 30;
        } else {
          phaseDuration = 20;
        }
      }
      break;

    // Phase 0 moves left while stepping vertically away from targetY (down when the target is
    // above). Phase 1 moves right while stepping toward it. Phase 1 lasts 10 ticks and phase 0
    // lasts 20.
    case 16:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (targetY > getY()) {
            move(getSpeed(), getStep());
          } else if (targetY < getY()) {
            move(getSpeed(), -getStep());
          } else {
            move(getSpeed(), 0);
          }
          break;
        default:
          if (targetY > getY()) {
            move(-getSpeed(), -getStep());
          } else if (targetY < getY()) {
            move(-getSpeed(), getStep());
          } else {
            move(-getSpeed(), 0);
          }
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 20;
        } else {
          phaseDuration = 10;
        }
      }
      break;

    // Both phases last 6 ticks and move left. Phase 0 steps toward row 65 and phase 1 steps away
    // from it, which gives a zigzag about that row.
    case 17:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (getY() > 65) {
            move(-getSpeed(), getStep());
          } else {
            move(-getSpeed(), -getStep());
          }
          break;
        default:
          if (getY() > 65) {
            move(-getSpeed(), -getStep());
          } else {
            move(-getSpeed(), getStep());
          }
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
        }
        phaseDuration = 6;
      }
      break;

    // Phase 0 (4 ticks) moves left faster on each tick. With getSpeed() s it moves s+1, s+2, s+3,
    // then s+4. Phase 1 (2 ticks) steps toward row 65 without the offset.
    case 18:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (getY() > 65) {
            move(-getSpeed(), -getStep());
          } else {
            move(-getSpeed(), getStep());
          }
          stepOffset = stepOffset - 2;
          break;
        default:
          stepOffset += 1;
          move(-getSpeed() - stepOffset, 0);
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 4;
        } else {
          phaseDuration = 2;
        }
        stepOffset = 0;
      }
      break;

    // Phase 0 (4 ticks) moves with a growing vertical step of getStep()+1 up to getStep()+4.
    // Entering phase 1 toggles moveReversed, so each burst goes the opposite vertical way from the
    // one before.
    case 19:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          // Phase 1 makes no move call; it only lasts its duration before the next phase 0.
          stepOffset -= 2;
          break;
        default:
          stepOffset++;
          if (moveReversed) {
            move(-getSpeed(), -getStep() - stepOffset);
          } else {
            move(-getSpeed(), getStep() + stepOffset);
          }
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 4;
        } else {
          phaseDuration = 3;
          moveReversed = !moveReversed;
        }
        stepOffset = 0;
      }
      break;

    // phase stays 0, and each 5-tick run bends the vertical motion. With getStep() 3 and no
    // reversal, stepOffset goes -1 to -5, so the moves are 2, 1, 0, -1, -2. moveReversed toggles
    // at the end of every run.
    case 20:
      if (phaseTick++ < phaseDuration) {
        if (moveReversed) {
          if (getStep() > 0) {
            stepOffset++;
          } else {
            stepOffset--;
          }
          move(-getSpeed(), -getStep() - stepOffset);
        } else {
          if (getStep() > 0) {
            stepOffset--;
          } else {
            stepOffset++;
          }
          move(-getSpeed(), getStep() + stepOffset);
        }
      } else {
        phaseTick = 0;
        moveReversed = !moveReversed;
        phase = 0;
        phaseDuration = 5;
        stepOffset = 0;
      }
      break;

    case 21:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (targetY > getY()) {
            move(getSpeed(), getStep());
          } else if (targetY < getY()) {
            move(getSpeed(), -getStep());
          } else {
            move(-getSpeed(), 0);
          }
          break;
        default:
          move(-getSpeed(), 0);
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 30;
        } else {
          phaseDuration = 20;
        }
      }
      break;

    // Starting with moveReversed false, the first phase 0 steps by +getStep(). The first phase 1
    // toggles it to true and moves +speed, +step. The next phase 0 steps by -getStep(), and the
    // next phase 1 toggles back and moves -speed, -step. Across two cycles the 8-tick horizontal
    // moves cancel out. Kind 28 follows the same rules.
    case 23:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (moveReversed) {
            move(getSpeed(), getStep());
          } else {
            move(-getSpeed(), -getStep());
          }
          break;
        case 2:
          move(-getSpeed(), 0);
          break;
        default:
          if (moveReversed) {
            move(0, -getStep());
          } else {
            move(0, getStep());
          }
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 10;
        } else {
          phaseDuration = 8;
          moveReversed = !moveReversed;
        }
        stepOffset = 0;
      }
      break;

    // Six phases, and phaseDuration is read when a phase starts. Phase 0 goes left, 1 and 3 track
    // targetY vertically, 2 goes right, 4 goes left while tracking, and 5 goes right toward row
    // 65. After the first phase 0 (20 or 35 ticks), phases 0 and 2 last 7 ticks and the rest last
    // 25.
    case 24:
    case 29:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
        case 3:
          if (targetY > getY()) {
            move(0, getStep());
          } else if (targetY < getY()) {
            move(0, -getStep());
          }
          break;
        case 0:
          move(-getSpeed(), 0);
          break;
        case 2:
          move(getSpeed(), 0);
          break;
        case 4:
          if (targetY > getY()) {
            move(-getSpeed(), getStep());
          } else if (targetY < getY()) {
            move(-getSpeed(), -getStep());
          } else {
            move(-getSpeed(), 0);
          }
          break;
        case 5:
          if (getY() > 65) {
            move(getSpeed(), -getStep());
          } else if (getY() < 65) {
            move(getSpeed(), getStep());
          } else {
            move(getSpeed(), 0);
          }
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 5) {
          phase = 0;
          phaseDuration = 7;
        } else {
          if (phase == 2) {
            phaseDuration = 7;
          } else {
            phaseDuration = 25;
          }
        }
      }
      break;

    case 25:
      if (phaseTick++ < phaseDuration) {
        if (phase <= 0) {
          // Vertical tracking happens only when targetY lies strictly between 128 and 158. It aims
          // at the sprite's centre, getY() plus half of getSize().
          if (targetY > 128 && targetY < 128 + 30) {
            int centerY = getY() + getSize() / 2;
            if (targetY > centerY) {
              move(0, getStep());
            } else if (targetY < centerY) {
              move(0, -getStep());
            } else {
              move(0, targetY - centerY);
            }
          }
        } else {
          move(-getSpeed(), 0);
        }
      } else {
        phaseTick = 0;
        if (phase > 0) {
          phase = 0;
          phaseDuration = 100;
        } else {
          phaseDuration = 100;
        }
      }
      break;

    // Kind 26 moves left only during its opening phase 1. Every later phase is 0, lasts 100 ticks
    // and makes no move.
    case 26:
      if (phaseTick++ < phaseDuration) {
        if (phase > 0) {
          move(-getSpeed(), 0);
        }
      } else {
        phaseTick = 0;
        if (phase > 0) {
          phase = 0;
          phaseDuration = 100;
        } else {
          phaseDuration = 100;
        }
      }
      break;

    // The cycle is phase 1 (20 ticks at first, then 80), phase 2 (2), phase 3 (10, no move), then
    // phase 0 (14).
    case 27:
      if (phaseTick++ < phaseDuration) {
        if (phase == 1) {
          // targetX is a local copy, and this lowered value also reaches spawnShots at the end of
          // the method. Kind 27 therefore aims 2 pixels left of the passed target. Moves happen
          // only when the gap exceeds 4 pixels.
          targetX -= 2;
          if (targetX - getX() > 4) {
            move(getSpeed(), 0);
          } else if (getX() - targetX > 4) {
            move(-getSpeed(), 0);
          }
        } else if (phase == 2) {
          move(0, -getStep());
        } else if (phase == 0) {
          // phaseTick has already been incremented here, so ticks 1 to 6 step by -getStep() and
          // ticks 7 to 14 step by +getStep().
          if (phaseTick > 6) {
            move(0, getStep());
          } else {
            move(0, -getStep());
          }
        }
      } else {
        phaseTick = 0;
        if (++phase > 3) {
          phase = 0;
          phaseDuration = 14;
        } else {
          if (phase == 2) {
            phaseDuration = 2;
          } else {
            if (phase == 3) {
              phaseDuration = 10;
            } else {
              phaseDuration = 80;
            }
          }
        }
      }
      break;

    case 28:
      if (phaseTick++ < phaseDuration) {
        switch (phase) {
        case 1:
          if (moveReversed) {
            move(getSpeed(), getStep());
          } else {
            move(-getSpeed(), -getStep());
          }
          break;
        case 2:
          move(-getSpeed(), 0);
          break;
        default:
          if (moveReversed) {
            move(0, -getStep());
          } else {
            move(0, getStep());
          }
          break;
        }
      } else {
        phaseTick = 0;
        if (++phase > 1) {
          phase = 0;
          phaseDuration = 10;
        } else {
          phaseDuration = 8;
          moveReversed = !moveReversed;
        }
        stepOffset = 0;
      }
      break;

    // Moves left on every tick. phase cycles 0, 1, 2, but no movement depends on it.
    default:
      if (phaseTick++ < phaseDuration) {
        move(-getSpeed(), 0);
      } else {
        phaseTick = 0;
        if (++phase > 2) {
          phase = 0;
        }
        phaseDuration = 15;
      }
      break;
    }
    // Ordinary enemies are recycled once they leave the 128x128 play area
    switch (kind) {
    // Boss kinds are never recycled here; they leave play only through paint's reset after death.
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
      break;

    default:
      // getSize() acts as the width and getSpan() as the height. The sprite is recycled only when
      // it is wholly past an edge, for example at x = -13 with size 12. The break keeps reset from
      // running twice.
      if (getX() + getSize() < 0 || getX() > 128) {
        reset();
        break;
      }
      if (getY() + getSpan() < 0 || getY() > 128) {
        reset();
      }
      break;
    }
    // spawnShots sets fireCooldown to fireDelay, so a delay of 100 gives one volley every 101
    // updates. The first 100 updates only count down, and the 101st fires.
    if (fireCooldown > 0) {
      fireCooldown--;
      return;
    }
    spawnShots(targetX, targetY);
  }

  public void spawnShots(int targetX, int targetY) {
    // Unlike the check in updateMovement, this also respects visible: a sprite already reset by
    // the off-screen test does not fire.
    if (isGone()) {
      return;
    }
    // The cooldown restarts even when kind 26 fires nothing, so it waits a whole fireDelay of 40
    // again.
    fireCooldown = fireDelay;
    switch (kind) {
    case 23:
      // One aimed shot plus two straight volleys. The two volleys start 13 and 51 pixels below the
      // top, 12 pixels in from the left.
      fireAimed(shotType, targetX, targetY, shotSpeed, velocityX, 
                bounds.getLeft() + 12, bounds.getTop() + 13, shotWidth, shotHeight);
      fireStraight(shotType, 3, shotSpeed, -velocityX, 
                   bounds.getLeft() + 12, bounds.getTop() + 13, shotWidth, shotHeight);
      fireStraight(shotType, 3, shotSpeed, -velocityX, 
                   bounds.getLeft() + 12, bounds.getTop() + 51, shotWidth, shotHeight);
      break;

    case 25:
      if (Math.abs(targetY - (bounds.getTop() + bounds.getHeight())) >= 20) {
      }
      fireAimed(shotType, targetX, targetY, shotSpeed, velocityX, 
                bounds.getLeft() - 6, bounds.getTop() + 8, shotWidth, shotHeight);
      break;

    case 26:
      // frameIndex is advanced only by paint, so kind 26 fires only when its fire tick lands while
      // frame 1 is showing.
      if (frameIndex == 1) {
        fireAimed(shotType, targetX, targetY, shotSpeed, velocityX, 
                  bounds.getLeft() + 12, bounds.getTop() + 20, shotWidth, shotHeight);
        fireStraight(shotType, 5, shotSpeed, -velocityX, 
                     bounds.getLeft() + 12, bounds.getTop() + 20, shotWidth, shotHeight);
      }
      break;

    case 28:
      fireStraight(shotType, 3, shotSpeed, -velocityX, 
                   bounds.getLeft() + 20, bounds.getTop() + 50, shotWidth, shotHeight);
      break;

    case 29:
      fireAimed(shotType, targetX, targetY, shotSpeed, velocityX, 
                bounds.getLeft() + 16, bounds.getTop() + 12, shotWidth, shotHeight);
      break;

    default:
      // Fires from the centre of bounds using integer division: a 9x12 sprite at (40, 30) fires
      // from (44, 36).
      fireAimed(shotType, targetX, targetY, shotSpeed, velocityX, 
                bounds.getLeft() + bounds.getWidth() / 2, bounds.getTop() + bounds.getHeight() / 2, 
                shotWidth, shotHeight);
      break;
    }
  }

  public int getPoints() {
    return points;
  }

  public void paint(Graphics g) {
    // bounds supplies the clip rectangle. The sheet is drawn shifted so that only the chosen frame
    // falls inside it.
    int spriteX = bounds.getLeft();
    int spriteY = bounds.getTop();
    int spriteWidth = bounds.getWidth();
    int spriteHeight = bounds.getHeight();
    if (visible) {
      switch (kind) {
      case 23:
      case 26:
      case 28:
        // The widened width enlarges the clip and also the frame stride, so kind 23's frames sit
        // 49 pixels apart (34 + 15).
        if (kind == 23) {
          spriteWidth += 15;
        }
        // Alive, the frame changes every 5 paints. Dead, the reload is 40, which also sets the
        // length of the death animation.
        if (--frameTimer <= 0) {
          frameTimer = isDead() ? 40 : 5;
          if (++frameIndex >= frameCount) {
            frameIndex = 0;
          }
        }
        g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
        // While wasHit is set, one paint shows the column just past the last animation frame
        // (index frameCount), then the flag clears.
        if (wasHit) {
          if (frameCount > 1) {
            g.drawImage(bossImage, spriteX - spriteOffsetX - frameCount * spriteWidth, 
                        spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
          }
          wasHit = false;
        } else {
          g.drawImage(bossImage, spriteX - spriteOffsetX - frameIndex * spriteWidth, 
                      spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        // Draws 8 explosions at random points around bounds on each paint, each using effectImage
        // column (animFrame + i) % 3.
        if (isDead()) {
          int explosionWidth = 38;
          int explosionHeight = 32;
          int centerX = spriteX;
          int centerY = spriteY;
          for (int i = 0; i < 8; i++) {
            centerX = spriteX + MainCanvas.randomInt(spriteWidth) - explosionWidth / 2;
            centerY = spriteY + MainCanvas.randomInt(spriteHeight) - explosionHeight / 2;
            g.setClip(centerX, centerY, explosionWidth, explosionHeight);
            g.drawImage(effectImage, centerX - (animFrame + i) % 3 * explosionWidth, 
                        centerY, Graphics.TOP | Graphics.LEFT);
          }
          if (++animFrame >= 3) {
            animFrame = 0;
          }
          // The death ends on the first dead paint where frameTimer is between 5 and 10. If
          // frameTimer is 3 at death, it counts 2, then 1, then reloads to 40, and reset comes on
          // the 33rd paint when it reaches 10. If it is 6, the first paint ends it at 5.
          if (frameTimer <= 10 && frameTimer >= 5) {
            setAnimating(false);
            reset();
          } else {
            setAnimating(true);
          }
        }
        break;

      case 24:
      case 25:
      case 27:
      case 29:
        // Reloads to 15 when dead. From frameTimer 3 the count runs 2, 1, 15, 14 and so on, so the
        // reset below comes on the 8th dead paint.
        if (--frameTimer <= 0) {
          frameTimer = isDead() ? 15 : 5;
          if (++frameIndex >= frameCount) {
            frameIndex = 0;
          }
        }
        g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
        if (wasHit) {
          // Kind 27's hit frame is the column after its frames. For kinds 24, 25 and 29 it sits
          // frameCount rows down; with frameCount 1 that is one sprite height below.
          if (kind == 27) {
            g.drawImage(bossImage, spriteX - spriteOffsetX - frameCount * spriteWidth, 
                        spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
          } else {
            g.drawImage(bossImage, spriteX - spriteOffsetX, 
                        spriteY - spriteOffsetY - frameCount * spriteHeight, Graphics.TOP | Graphics.LEFT);
          }
          wasHit = false;
        } else {
          g.drawImage(bossImage, spriteX - spriteOffsetX - frameIndex * spriteWidth, 
                      spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        // Two random explosions per paint, with the same end window as the large bosses.
        if (isDead()) {
          int explosionWidth = 38;
          int explosionHeight = 32;
          int centerX = spriteX;
          int centerY = spriteY;
          for (int i = 0; i < 2; i++) {
            centerX = spriteX + MainCanvas.randomInt(spriteWidth) - explosionWidth / 2;
            centerY = spriteY + MainCanvas.randomInt(spriteHeight) - explosionHeight / 2;
            g.setClip(centerX, centerY, explosionWidth, explosionHeight);
            g.drawImage(effectImage, centerX - (animFrame + i) % 3 * explosionWidth, 
                        centerY, Graphics.TOP | Graphics.LEFT);
          }
          if (++animFrame >= 3) {
            animFrame = 0;
          }
          if (frameTimer <= 10 && frameTimer >= 5) {
            setAnimating(false);
            reset();
          } else {
            setAnimating(true);
          }
        }
        break;

      default:
        // Only multi-frame sprites animate while alive, reloading frameTimer to 3 so that the
        // frame changes every third paint.
        if (!isDead()) {
          if (frameCount > 1) {
            if (--frameTimer <= 0) {
              frameTimer = 3;
              if (++frameIndex >= frameCount) {
                frameIndex = 0;
              }
            }
          }
          g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
          if (wasHit) {
            // With frameCount 1 nothing is drawn for the hit paint.
            if (frameCount > 1) {
              g.drawImage(enemyImage, spriteX - spriteOffsetX - frameCount * spriteWidth, 
                          spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
            }
            wasHit = false;
          } else {
            // The drawing is clipped to bounds and the sheet shifted so only column frameIndex
            // shows: spriteOffsetX 39, width 31 and frame 1 draw the image at spriteX - 70.
            g.drawImage(enemyImage, spriteX - spriteOffsetX - frameIndex * spriteWidth, 
                        spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
          }
        } else {
          // A dead sprite shows the column past its frames if it has more than one frame,
          // otherwise frame 0, and then a centred explosion on top.
          g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
          if (frameCount > 1) {
            g.drawImage(enemyImage, spriteX - spriteOffsetX - frameCount * spriteWidth, 
                        spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
          } else {
            g.drawImage(enemyImage, spriteX - spriteOffsetX, 
                        spriteY - spriteOffsetY, Graphics.TOP | Graphics.LEFT);
          }
          int explosionWidth = 38;
          int explosionHeight = 32;
          // Integer division truncates toward zero: a width of 9 gives (9 - 38) / 2 = -14, so the
          // explosion starts 14 pixels left of spriteX.
          int explosionX = spriteX + (spriteWidth - explosionWidth) / 2;
          int explosionY = spriteY + (spriteHeight - explosionHeight) / 2;
          g.setClip(explosionX, explosionY, explosionWidth, explosionHeight);
          g.drawImage(effectImage, explosionX - animFrame * explosionWidth, explosionY, Graphics.TOP | Graphics.LEFT);
          // Starting from the 0 that reset leaves, the explosion shows columns 0, 1 and 2 over
          // three paints. The third paint calls reset, which hides the sprite.
          if (++animFrame >= 3) {
            reset();
          }
        }
        break;
      }
    }
    // Shots are drawn whether or not the sprite is visible, so they stay on screen after the enemy
    // is reset.
    drawShots(g);
  }
}
