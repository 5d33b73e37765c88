/*
 * Runs one slot of a side-on fighting stage: a body or skill-effect sprite with a fixed-point
 * position (8 fractional bits), a per-state animation and motion table from its AnimationData
 * record, and tile-based collision. After load, think drives the slot each tick, reading keys for
 * the human side or picking random actions when params[0] is 99, and it changes state through
 * setState, which restarts the frame and loads velocity and acceleration from the motion table.
 * move steps the position in roughly tile-sized sub-steps and records the tile type touched on
 * each side, and think later reads that to decide landing and falling. draw renders the current
 * frame's parts with mirroring and then advances the animation, so frames move on only when draw
 * runs and its game-state checks pass. Hits are settled through collides, hitByOpponent,
 * hitByPlayer and applyHit, which change the shared bars and power counts in GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Fighter
{
    /**
     * These codes serve both as sprite kinds and as state numbers: draw and probeY compare kind
     * with them, think compares state with 13, 14 and 15, and SKILL_CHARGE also bounds the
     * computer fighter's random pick to 0..12.
     */
    private static final int SKILL_CHARGE   = 13;
    private static final int SKILL_AOE      = 14;
    private static final int SKILL_JUMP     = 11;
    private static final int SKILL_DASH     = 12;
    /**
     * State numbers index the sprite's stateLengths, stateFrames and stateMotion tables; think
     * chains them, for example 2 to 3 to 4 to 5 to 0 through a jump and 7 to 8 to 9 to 10 to 0
     * through a knockdown.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DODGE = 1;
    private static final int STATE_BLOCK = 2;
    private static final int STATE_BLOCK_ALT = 3;
    private static final int STATE_JUMP = 4;
    private static final int STATE_FALL = 5;
    private static final int STATE_HIT = 6;
    private static final int STATE_FALL_HIT = 7;
    private static final int STATE_FALL_HIT_ALT = 8;
    private static final int STATE_LIGHT_RECOVER = 10;
    private static final int STATE_JUMP_ATTACK = 15;

    private static final int[] WEAPON_LOADOUT = {10, 10, 6, 1};
    private AnimationData sprite;
    /**
     * flags[0] mirrors horizontally and flags[1] vertically in draw, setState and the box code;
     * flags[3] turns on the push-out of slot 0 in think. load fills all four from the low four
     * bits of one record byte.
     */
    public boolean flags[] = new boolean[4];
    /**
     * Body box as left, top, right, bottom in whole pixels relative to the position, already
     * swapped and negated for mirroring by updateHitbox.
     */
    private int[] hitbox = new int[4];
    /**
     * posX and posY hold pixels shifted left by 8, so 256 is one pixel and drawing, probes and
     * boxes use posX >> 8; velocities share the scale, so 1024 is 4 pixels per move call.
     */
    public int posX, posY, velX, velY, frame;
    /**
     * Current state number, or -1 after reset, which setState treats as having no frame.
     */
    public int state = 1;
    /**
     * Step within the current state's frame list; -1 stops advanceFrame.
     */
    private int frameIndex;
    public int kind;
    /**
     * params[0] equal to 99 marks the computer-driven fighter. params[3] picks a jump's horizontal
     * motion: 0 forces velX to 1024 when mirrored and -1024 otherwise, 1 forces zero, and 2 keeps
     * the velocity setState took from the motion table.
     */
    public int params[] = new int[4];
    public int accelX, accelY;
    /**
     * Ticks spent on the current frame, compared with that frame's duration in advanceFrame;
     * cleared by setState and by each frame change.
     */
    private byte frameTimer;
    /**
     * Tick counter that the jump states and SKILL_CHARGE use to ignore attack input until it
     * passes 1; cleared when a jump attack or combo step is queued and by startAttack and
     * turnAndWalk.
     */
    private int stateTimer;
    private boolean hitFlag;
    public boolean animDone;
    public int tick;
    /**
     * Horizontal lead of 44 pixels whose sign follows flags[0]; load, setSprite, turnAndWalk and
     * setFacing keep it in step.
     */
    public int leadX = 44;
    public int leadY = -34;
    /**
     * Attack box of the current frame in the hitbox layout, written when another fighter's
     * collides call examines this object.
     */
    private int attackBox[] = new int[4];
    public int permanent;
    private boolean disabled = false;
    public boolean active = false;
    private int attackCount;
    public int slot;
    /**
     * Counts idle think calls of the computer fighter; it acts on the sixth and then starts
     * counting again.
     */
    private int idleTicks;
    /**
     * Set when attack is held during SKILL_CHARGE, so state 14 follows instead of idle.
     */
    private boolean comboQueued;
    /**
     * triggers[0] lets the computer turn a jump into state 15 once it reaches state 3; triggers[1]
     * lets the human's jump be turned into state 15 by an attack key, and state 5 clears it.
     */
    private boolean[] triggers = new boolean[2];
    /**
     * Any non-zero value makes hitByPlayer ignore the hit.
     */
    public int blocked;
    /**
     * Tile type found above, below, left and right by the last move and probes, or -1 when that
     * side was not recorded; think treats ground types 3 to 6 as landed and, in idle, 0 as
     * standing too.
     */
    private int ceilingHit;
    private int groundHit;
    private int leftWallHit;
    private int rightWallHit;
    private boolean waiting = false;
    /**
     * Cleared on each load.
     */
    private int[] hits = new int[32];

    /**
     * Returns the object to an empty slot with no sprite, state -1 and attack counter -1; params,
     * slot, triggers, leadX and the collision results keep their values.
     */
    public final void reset()
    {
        sprite = null;
        posX = 0;
        posY = 0;
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        stateTimer = 0;
        /* flags + hitbox + contactbox cleared together. */
        for(int i = 0; i < 4; i++)
        {
            flags[i] = false;
            hitbox[i] = 0;
            attackBox[i] = 0;
        }
        frame = 0;
        frameTimer = 0;
        state = -1;
        frameIndex = 0;
        kind = 0;
        attackCount = -1;
        hitFlag = false;
        animDone = false;
        tick = 0;
    }

    /**
     * Reads one 19-byte record starting at i: kind, state, a flag byte, two skipped bytes,
     * params[0] and params[1], 16-bit x and y, two skipped 16-bit values, then params[2] and
     * params[3]. The record index i / 19 becomes the slot, so i = 38 gives slot 2.
     */
    public final void load(byte[] bs, int i)
    {
        slot = i / 19;
        kind = bs[i++];
        // The record for the raw kind is looked up first; slots 0 and 6 replace it below.
        sprite = GameWorld.records[kind];
        state = bs[i++];
        byte flagByte = bs[i++];
        flags[0] = (flagByte & 1) != 0;
        flags[1] = (flagByte & 2) != 0;
        flags[2] = (flagByte & 4) != 0;
        flags[3] = (flagByte & 8) != 0;
        leadX = flags[0] ? -44 : 44;
        i++; /* Skip unknown byte. */
        i++;
        params[0] = bs[i++];
        params[1] = bs[i++];
        // Map coordinates become fixed-point by shifting left 8, so a stored 100 becomes 25600.
        posX = GameScreen.readShortAt(bs, i) << 8;
        i += 2;
        posY = GameScreen.readShortAt(bs, i) << 8;
        i += 2;
        i += 2; /* Skip unknown short. */
        i += 2; /* Skip unknown short. */
        params[2] = GameScreen.readShortAt(bs, i);
        i += 2;
        params[3] = GameScreen.readShortAt(bs, i);
        // The record offset in i is no longer needed, so the loop reuses the variable.
        for(i = 0; i < hits.length; i++)
            hits[i] = 0;

        // Slots 0 and 6 are the two fighters; character c from playerSlots gets body kind 0 when c
        // is 0 and c + 1 otherwise, so kind 1 is never a body.
        if(slot == 0 || slot == 6)
        {
            /* Player slots pick their character sprite. */
            switch(GameScreen.playerSlots[slot == 0 ? 0 : 1])
            {
                case 0:
                    setSprite(0, 0, false);
                    break;

                case 1:
                    setSprite(2, 0, false);
                    break;

                case 2:
                    setSprite(3, 0, false);
                    break;

                case 3:
                    setSprite(4, 0, false);
                    break;

                case 4:
                    setSprite(5, 0, false);
                    break;

                case 5:
                    setSprite(6, 0, false);
                    break;

                case 6:
                    setSprite(7, 0, false);
                    break;

                case 7:
                    setSprite(8, 0, false);
                    break;
            }
        }
        // For slots 0 and 6, setSprite has already set state 0, so this restarts state 0; other
        // slots start in the state read from the record.
        setState(state, 1);
    }

    public final void draw(int cameraX, int cameraY)
    {
        // Kinds of 0 or less, 11 and 12 are drawn even off view; any other kind more than 100
        // pixels outside the view returns here, which also skips the animation step at the end.
        if(kind > 0 && kind != SKILL_JUMP && kind != SKILL_DASH && !overlapsView(this))
            return;
        int drawX = (posX >> 8) - cameraX;
        int drawY = (posY >> 8) - cameraY;
        boolean mirrorX = flags[0];
        boolean mirrorY = flags[1];
        // frameParts gives 4 bytes per part for each frame; clipRects gives 4 unsigned bytes per
        // rectangle as x, y, width and height within the sheet.
        byte[] parts = sprite.frameParts[frame];
        int width = sprite.image.getWidth();
        int height = sprite.image.getHeight();
        /* Each part is 4 bytes: clip rect index, transform, x offset, y offset. */
        for(int i = 0; i < parts.length; i += 4)
        {
            // The rectangle index is scaled by 4 to address its entry in clipRects.
            int rect = (parts[i] & 0xff) << 2;
            int transform = parts[i + 1] & 0xff;
            int srcX = sprite.clipRects[rect] & 0xff;
            int srcY = sprite.clipRects[rect + 1] & 0xff;
            int srcW = sprite.clipRects[rect + 2] & 0xff;
            int srcH = sprite.clipRects[rect + 3] & 0xff;
            // Rectangles running past the sheet are trimmed; one that starts beyond the sheet ends
            // with width or height of 0 or less and is skipped.
            if(srcX + srcW > width)
                srcW = width - srcX;
            if(srcY + srcH > height)
                srcH = height - srcY;
            if(srcW > 0 && srcH > 0)
            {
                int x;
                // Mirroring reflects the part's offset around the draw point and toggles the
                // horizontal bit of its transform, so a part that already flips is drawn
                // unflipped.
                if(mirrorX)
                {
                    x = drawX - parts[i + 2];
                    transform ^= 1;
                } else
                {
                    x = drawX + parts[i + 2];
                }
                int y;
                if(mirrorY)
                {
                    y = drawY - parts[i + 3];
                    transform ^= 2;
                } else
                {
                    y = drawY + parts[i + 3];
                }
                int drawW;
                int drawH;
                // With bit 4 set the part is drawn rotated, so its screen size is srcH by srcW and
                // the horizontal corner test is inverted; without it the corner is pulled back by
                // the width or height along each flipped axis.
                if((transform & 4) != 0)
                {
                    if((transform & 1) == 0)
                        x -= srcH;
                    if((transform & 2) != 0)
                        y -= srcW;
                    drawW = srcH;
                    drawH = srcW;
                } else
                {
                    if((transform & 1) != 0)
                        x -= srcW;
                    if((transform & 2) != 0)
                        y -= srcH;
                    drawW = srcW;
                    drawH = srcH;
                }
                int manipulation;
                // The whole sheet is drawn transformed and clipped to the part, so the source
                // rectangle is moved to where it lands in the transformed sheet; the numeric code
                // comes from one of two numbering schemes chosen by GameScreen.useDirect.
                switch(transform)
                {
                    case 1:
                        manipulation = GameScreen.useDirect ? 8192 : 2;
                        // Example: a 64 pixel wide sheet with srcX 10 and srcW 16 flipped
                        // horizontally puts the part at 64 - 10 - 16 = 38, so the sheet is drawn
                        // at x - 38 and the clip shows only that part.
                        srcX = width - srcX - srcW;
                        break;

                    case 2:
                        manipulation = GameScreen.useDirect ? 16384 : 1;
                        srcY = height - srcY - srcH;
                        break;

                    case 3:
                        manipulation = GameScreen.useDirect ? 180 : 3;
                        srcX = width - srcX - srcW;
                        srcY = height - srcY - srcH;
                        break;

                    case 4:
                    {
                        manipulation = GameScreen.useDirect ? 270 : 5;
                        int tmp = srcX;
                        // In the rotated cases the source x and y trade places, subtracting from
                        // the sheet's height or width on the axes the transform reverses.
                        srcX = height - srcY - srcH;
                        srcY = tmp;
                        break;
                    }

                    case 5:
                    {
                        manipulation = GameScreen.useDirect ? 8462 : 4;
                        int tmp = srcX;
                        srcX = srcY;
                        srcY = tmp;
                        break;
                    }

                    case 6:
                    {
                        manipulation = GameScreen.useDirect ? 16654 : 7;
                        int tmp = srcX;
                        srcX = height - srcY - srcH;
                        srcY = width - tmp - srcW;
                        break;
                    }

                    case 7:
                    {
                        manipulation = GameScreen.useDirect ? 90 : 6;
                        int tmp = srcX;
                        srcX = srcY;
                        srcY = width - tmp - srcW;
                        break;
                    }

                    default:
                        manipulation = 0;
                        break;
                }
                // Parts wholly above or below the screen are skipped and the clip is cut to the
                // screen's rows; x is not trimmed.
                if(y + drawH >= 0 && y < GameScreen.screenHeight)
                {
                    if(y < 0)
                    {
                        // setClip followed by clipRect with the same rectangle leaves exactly that
                        // rectangle as the clip.
                        GameScreen.gfx.setClip(x, 0, drawW, drawH + y);
                        GameScreen.gfx.clipRect(x, 0, drawW, drawH + y);
                    } else
                    if(y + drawH > GameScreen.screenHeight)
                    {
                        GameScreen.gfx.setClip(x, y, drawW, GameScreen.screenHeight - y);
                        GameScreen.gfx.clipRect(x, y, drawW, GameScreen.screenHeight - y);
                    } else
                    {
                        GameScreen.gfx.setClip(x, y, drawW, drawH);
                        GameScreen.gfx.clipRect(x, y, drawW, drawH);
                    }
                    // Code 0 needs no transform and uses the plain Graphics; other codes go
                    // through GameScreen.directGraphics.
                    if(manipulation == 0)
                        GameScreen.gfx.drawImage(sprite.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
                    else
                        GameScreen.directGraphics.drawImage(sprite.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT, manipulation);
                }
            }
        }
        if(kind != 1 && kind != SKILL_DASH && kind != SKILL_JUMP);
        // The animation advances only in game state 7 with no dialog, fade or round end, or during
        // a fade on stage 20 or 22 when the other conditions hold.
        if(GameScreen.state == 7 && (!GameScreen.inDialog && !GameScreen.fading) && !GameScreen.roundOver)
            advanceFrame(false);
        else if(GameScreen.fading && (GameScreen.stage == 22 || GameScreen.stage == 20) && (!GameScreen.inDialog && GameScreen.state == 7) && !GameScreen.roundOver)
            advanceFrame(false);
    }

    /**
     * Counts ticks on the current frame and moves to the next step once the frame's duration is
     * reached, wrapping to step 0 and setting animDone at the end of the state's list; returns the
     * frame shown, or -1 when stopped.
     */
    private int advanceFrame(boolean ignored)
    {
        if(frameIndex == -1)
            return -1;
        if(frameTimer < 0)
            return -1;
        frameTimer++;
        // stateFrames stores a frame and a duration for each step, so step n's duration sits at
        // index 2n + 1; an out-of-range state or step gives -1, which makes the step advance at
        // once.
        int duration = state < 0 || state >= sprite.stateLengths.length ||
            frameIndex < 0 || frameIndex >= sprite.stateLengths[state] ? -1 : sprite.stateFrames[state][(frameIndex << 1) + 1];
        if(frameTimer < duration)
            return frame;
        frameIndex++;
        // animDone stays true after the wrap until setState clears it, so the animation loops
        // while callers can see that one full pass has ended.
        if(frameIndex >= sprite.stateLengths[state])
        {
            frameIndex = 0;
            animDone = true;
        }
        // The frame number is masked to 0..255 before use.
        frame = sprite.frameAt(state, frameIndex) & 0xff;
        frameTimer = 0;
        return frame;
    }

    /**
     * Sets the facing from whichever held key group is down, 0x1010 giving mirrored and 0x2040
     * unmirrored, clears stateTimer and starts state 1.
     */
    private void turnAndWalk(int arg1, int arg2)
    {
        if((GameScreen.keysPrevHeld & 0x1010) != 0)
        {
            flags[0] = true;
            leadX = -44;
        } else
        if((GameScreen.keysPrevHeld & 0x2040) != 0)
        {
            leadX = 44;
            flags[0] = false;
        }
        stateTimer = 0;
        setState(STATE_DODGE, 1);
    }

    /**
     * Reacts to animation ends: idle switches to body kind ownerKind, and states 1 and 2 switch to
     * kind 1, in state 3 for slots below 7 or state 7 for the others.
     */
    public final void update(int ownerKind)
    {
        Fighter p;
        // A computer-driven fighter whose body is touched by slot 0's attack box hits slot 0 when
        // slot 0's state is at most 17.
        if(params[0] == 99 && (p = GameWorld.slots[0]).collides(this) && (p.state == 0 || p.state <= 17))
            p.hitByOpponent(10, slot);
        switch(state)
        {
            case STATE_IDLE:
                if(animDone)
                {
                    setSprite(ownerKind, 0, false);
                    return;
                }
                break;

            case STATE_DODGE:
            case STATE_BLOCK:
                if(animDone)
                {
                    if(slot < 7)
                        setSprite(1, 3, false);
                    else
                        setSprite(1, 7, false);
                }
                break;
        }
    }

    /**
     * Per-tick decision step: the computer-driven branch runs first when params[0] is 99, then the
     * shared state switch runs for every slot, where the computer fighter skips the key handling.
     */
    public final void think()
    {
        if(params[0] == 99)
        {
            Fighter p;
            // When flags[3] is set and slot 0 overlaps this fighter vertically, slot 0 is pushed
            // back out sideways unless it is idle with kind 0; boxes are in pixels, so they are
            // shifted left 8 before being compared with positions.
            if(flags[3] && ((p = GameWorld.slots[0]).state != 0 || p.kind != 0) && posY + (hitbox[1] << 8) <= p.posY + (p.hitbox[3] << 8) && posY + (hitbox[3] << 8) >= p.posY + (p.hitbox[1] << 8))
                if(posX > p.posX)
                {
                    // edge is the posX at which slot 0's right side meets this fighter's left
                    // side; for hitbox[0] = -10 and slot 0's hitbox[2] = 12 it is posX minus 22
                    // pixels.
                    int edge = posX + (hitbox[0] - p.getHitbox()[2] << 8);
                    if(p.posX > edge)
                    {
                        // A gap over 8 pixels (2048) is closed by 8 pixels plus slot 0's own
                        // velocity per tick, and a smaller one snaps to the edge; probeX then
                        // keeps slot 0 out of walls.
                        if(p.posX - edge > 2048)
                            p.posX -= 2048 + p.velX;
                        else
                            p.posX = edge;
                        p.probeX(-1, false);
                    }
                } else
                {
                    int edge = posX + (hitbox[2] - p.getHitbox()[0] << 8);
                    if(p.posX < edge)
                    {
                        if(edge - p.posX > 2048)
                            p.posX += 2048 - p.velX;
                        else
                            p.posX = edge;
                        p.probeX(1, false);
                    }
                }
            Fighter target;
            // Contact with slot 0 hurts it, as in update.
            if((target = GameWorld.slots[0]).collides(this) && (target.state == 0 || target.state <= 17))
                target.hitByOpponent(10, slot);
            // hitByPlayer applies damage and a hit state whenever GameWorld.findTarget reports an
            // attacker; the idle case calls it again and leaves the switch if it reports a hit.
            hitByPlayer(target);
            switch(state)
            {
                case STATE_IDLE:
                    if(hitByPlayer(target))
                        break;
                    if(state != 0)
                        break;
                    // The idle computer fighter turns to face slot 0 before choosing.
                    if(!facesTarget(GameWorld.slots[0]))
                        setFacing(!flags[0]);
                    idleTicks++;
                    // Only the sixth idle call in a row picks an action.
                    if(idleTicks <= 5)
                        break;
                    idleTicks = 0;
                    int type;
                    // Draws 0 to 12, with Math.abs keeping negative draws in range; 11 is redrawn
                    // while enemyPowerCount is below 1 and 12 while it is below 2, so a skill is
                    // only picked when its cost can be paid.
                    do
                        do
                        {
                            type = Math.abs(GameScreen.random.nextInt() % SKILL_CHARGE);
                        } while(type == SKILL_JUMP && GameScreen.enemyPowerCount < 1);
                    while(type == SKILL_DASH && GameScreen.enemyPowerCount < 2);
                    // The tutorial keeps the computer fighter on choice 0, which only prints.
                    if(GameScreen.tutorialMode)
                        type = 0;
                    // Non-skill choices first restore the chosen character's body sprite in state
                    // 0, using the same mapping as load.
                    if(type < SKILL_JUMP)
                    {
                        int bodyKind = GameScreen.playerSlots[1] + (GameScreen.playerSlots[1] == 0 ? 0 : 1);
                        setSprite(bodyKind, 0, false);
                    }
                    // Cases 0 and 9 only print a label; states 1 and 12 walk, state 2 jumps with
                    // params[3] of 1, 0 or 2, and cases 4, 6 and 10 start an attack for the
                    // restored body kind.
                    switch(type)
                    {
                        case 0:
                            System.out.println("Xin chờ");
                            break;

                        case 1:
                            System.out.println("ĐTĐ");
                            setState(1, 1);
                            break;

                        case 2:
                            System.out.println("Lui về ");
                            setState(12, 1);
                            break;

                        case 3:
                            System.out.println("Toát ra công kích");
                            setState(2, 1);
                            // triggers[0] makes state 3 turn into jump attack state 15.
                            params[3] = 1;
                            triggers[0] = true;
                            break;

                        case 4:
                            System.out.println("Công kích bình thường");
                            startAttack(kind);
                            break;

                        case 5:
                            System.out.println("Kỹ năng nhỏ");
                            setState(1, 1);
                            break;

                        case 6:
                            System.out.println("Bước tại chỗ");
                            startAttack(kind);
                            break;

                        case 7:
                            System.out.println("Nhảy ngược");
                            setState(2, 1);
                            params[3] = 0;
                            break;

                        case 8:
                            System.out.println("Đi tới");
                            setState(2, 1);
                            params[3] = 2;
                            break;

                        case 9:
                            System.out.println("Không");
                            break;

                        case 10:
                            System.out.println("Công kích toàn đoạn");
                            startAttack(kind);
                            break;

                        case 11:
                            System.out.println("Kỹ năng 1");
                            if(GameScreen.enemyPowerCount < 1)
                                break;
                            GameScreen.enemyPowerCount--;
                            // Skill 1 costs one power and switches to kind 9 + 2c for character c.
                            switch(GameScreen.playerSlots[1])
                            {
                                case 0:
                                    setSprite(9, 0, false);
                                    break;

                                case 1:
                                    setSprite(11, 0, false);
                                    break;

                                case 2:
                                    setSprite(13, 0, false);
                                    break;

                                case 3:
                                    setSprite(15, 0, false);
                                    break;

                                case 4:
                                    setSprite(17, 0, false);
                                    break;

                                case 5:
                                    setSprite(19, 0, false);
                                    break;

                                case 6:
                                    setSprite(21, 0, false);
                                    break;

                                case 7:
                                    setSprite(23, 0, false);
                                    break;
                            }
                            break;

                        case 12:
                            System.out.println("Kỹ năng 2");
                            if(GameScreen.enemyPowerCount < 2)
                                break;
                            GameScreen.enemyPowerCount -= 2;
                            // Skill 2 costs two power and switches to kind 10 + 2c; some
                            // characters also place effect sprites from slots 7 to 11.
                            switch(GameScreen.playerSlots[1])
                            {
                                case 0:
                                    setSprite(10, 0, false);
                                    for(int k3 = 7; k3 < 12; k3++)
                                    {
                                        GameWorld.slots[k3].setSprite(10, 1, false);
                                        // Slots 7 to 11 are placed 80, 110, 140, 170 and 200
                                        // pixels out, on the +x side when unmirrored and the -x
                                        // side when mirrored; the shift binds after the addition,
                                        // so the whole pixel offset becomes fixed-point.
                                        GameWorld.slots[k3].posX = posX + (!flags[0] ? 50 + (k3 - 6) * 30 << 8 : -50 - (k3 - 6) * 30 << 8);
                                        GameWorld.slots[k3].posY = posY;
                                    }

                                    break;

                                case 1:
                                    setSprite(12, 0, false);
                                    GameWorld.slots[7].flags[0] = flags[0];
                                    GameWorld.slots[7].setSprite(12, 1, false);
                                    GameWorld.slots[7].posX = posX;
                                    GameWorld.slots[7].posY = posY;
                                    break;

                                case 2:
                                    setSprite(14, 0, false);
                                    break;

                                case 3:
                                    setSprite(16, 0, false);
                                    break;

                                case 4:
                                    setSprite(18, 0, false);
                                    break;

                                case 5:
                                    setSprite(20, 0, false);
                                    break;

                                case 6:
                                    setSprite(22, 0, false);
                                    GameWorld.slots[7].setSprite(22, 1, false);
                                    GameWorld.slots[7].posX = posX;
                                    GameWorld.slots[7].posY = posY;
                                    GameWorld.slots[11].setSprite(22, 2, false);
                                    GameWorld.slots[11].posX = posX;
                                    // 17920 is 70 pixels in fixed point, so this effect starts 70
                                    // pixels above the caster.
                                    GameWorld.slots[11].posY = posY - 17920;
                                    break;

                                case 7:
                                    setSprite(24, 0, false);
                                    GameWorld.slots[8].flags[0] = flags[0];
                                    GameWorld.slots[8].setSprite(24, 1, false);
                                    GameWorld.slots[8].posX = posX;
                                    // 23040 and 14080 place the two effects 90 and 55 pixels above
                                    // the caster.
                                    GameWorld.slots[8].posY = posY - 23040;
                                    GameWorld.slots[9].flags[0] = flags[0];
                                    GameWorld.slots[9].setSprite(24, 2, false);
                                    GameWorld.slots[9].posX = posX;
                                    GameWorld.slots[9].posY = posY - 14080;
                                    break;
                            }
                            break;
                    }
                    break;

                // On reaching state 3, a jump attack queued by the computer starts.
                case 3:
                    if(triggers[0])
                    {
                        setState(15, 1);
                        triggers[0] = false;
                    }
                    break;

                case STATE_JUMP_ATTACK:
                    if(animDone)
                        setState(4, 1);
                    break;
            }
        }
        // Shared transitions for every slot; the idle case also handles the human's keys.
        switch(state)
        {
            case STATE_IDLE:
                // Snaps to the floor below and records groundHit every idle tick.
                probeY(1, true);
                if(params[0] == 99)
                    return;
                // Key bit 0x40000 just pressed with at least one power uses skill 1; in the
                // tutorial it fires only at the skill 1 prompt and costs nothing.
                if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysJustPressed & 0x40000) != 0 && GameScreen.powerCount > 0)
                {
                    if(GameScreen.tutorialMode)
                    {
                        if(GameScreen.promptIndex != GameScreen.stepSkill1)
                            return;
                        GameScreen.promptIndex++;
                    } else
                    {
                        GameScreen.powerCount--;
                    }
                    // Body kind k maps to skill kind 9 for k = 0 and 2k + 7 otherwise, matching 9
                    // + 2c for the computer fighter.
                    switch(kind)
                    {
                        case 0:
                            setSprite(9, 0, false);
                            return;

                        case 2:
                            setSprite(11, 0, false);
                            return;

                        case 3:
                            setSprite(13, 0, false);
                            return;

                        case 4:
                            setSprite(15, 0, false);
                            return;

                        case 5:
                            setSprite(17, 0, false);
                            return;

                        case 6:
                            setSprite(19, 0, false);
                            return;

                        case 7:
                            setSprite(21, 0, false);
                            return;

                        case 8:
                            setSprite(23, 0, false);
                            break;
                    }
                    return;
                } else
                {
                    // Key bit 0x80000 with at least two power uses skill 2 under the same tutorial
                    // rules, costing two.
                    if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysJustPressed & 0x80000) != 0 && GameScreen.powerCount > 1)
                    {
                        if(GameScreen.tutorialMode)
                        {
                            if(GameScreen.promptIndex != GameScreen.stepSkill2)
                                return;
                            GameScreen.promptIndex++;
                        } else
                        {
                            GameScreen.powerCount -= 2;
                        }
                        switch(kind)
                        {
                            case 0:
                                setSprite(10, 0, false);
                                // Slots 1 to 5 are spread 80 to 200 pixels out in steps of 30, on
                                // the +x side when unmirrored and the -x side when mirrored.
                                for(int l = 1; l < 6; l++)
                                {
                                    GameWorld.slots[l].setSprite(10, 1, false);
                                    GameWorld.slots[l].posX = posX + (!flags[0] ? 50 + l * 30 << 8 : -50 - l * 30 << 8);
                                    GameWorld.slots[l].posY = posY;
                                }

                                return;

                            case 2:
                                setSprite(12, 0, false);
                                GameWorld.slots[1].flags[0] = flags[0];
                                GameWorld.slots[1].setSprite(12, 1, false);
                                GameWorld.slots[1].posX = posX;
                                GameWorld.slots[1].posY = posY;
                                return;

                            case 3:
                                setSprite(14, 0, false);
                                return;

                            case 4:
                                setSprite(16, 0, false);
                                return;

                            case 5:
                                setSprite(18, 0, false);
                                return;

                            case 6:
                                setSprite(20, 0, false);
                                return;

                            case 7:
                                setSprite(22, 0, false);
                                GameWorld.slots[1].setSprite(22, 1, false);
                                GameWorld.slots[1].posX = posX;
                                GameWorld.slots[1].posY = posY;
                                GameWorld.slots[4].setSprite(22, 2, false);
                                GameWorld.slots[4].posX = posX;
                                GameWorld.slots[4].posY = posY - 17920;
                                return;

                            case 8:
                                setSprite(24, 0, false);
                                GameWorld.slots[2].flags[0] = flags[0];
                                GameWorld.slots[2].setSprite(24, 1, false);
                                GameWorld.slots[2].posX = posX;
                                GameWorld.slots[2].posY = posY - 23040;
                                GameWorld.slots[3].flags[0] = flags[0];
                                GameWorld.slots[3].setSprite(24, 2, false);
                                GameWorld.slots[3].posX = posX;
                                GameWorld.slots[3].posY = posY - 14080;
                                break;
                        }
                        return;
                    }
                    // When no skill is used, the human first turns to face slot 6.
                    if(!facesTarget(GameWorld.slots[6]))
                        setFacing(!flags[0]);
                    // An attack needs a recorded groundHit; in the tutorial it is accepted only at
                    // its prompt, and at the exit prompt the press advances the prompt instead.
                    if(attackInput(false) && groundHit != -1)
                    {
                        if(GameScreen.tutorialMode)
                        {
                            if(GameScreen.promptIndex != GameScreen.stepAttack)
                            {
                                if(GameScreen.promptIndex == GameScreen.stepExit)
                                    GameScreen.promptIndex++;
                                return;
                            }
                            GameScreen.promptIndex++;
                        }
                        startAttack(kind);
                        return;
                    }
                    // A just-pressed jump key starts a straight-up jump with params[3] 1 and sets
                    // the respawn point; triggers[1] allows a jump attack, except at the
                    // tutorial's first prompt, where the press only advances the prompt.
                    if(jumpInput(true))
                    {
                        triggers[1] = true;
                        if(GameScreen.tutorialMode)
                        {
                            if(GameScreen.promptIndex == 0)
                            {
                                GameScreen.promptIndex++;
                                triggers[1] = false;
                            } else
                            if(GameScreen.promptIndex != GameScreen.stepJumpAttack)
                                return;
                        }
                        params[3] = 1;
                        setState(2, 1);
                        if(params[3] == 0)
                            velX = flags[0] ? 1024 : -1024;
                        else
                        if(params[3] == 1)
                            velX = 0;
                        // With flags[0] set the respawn x is posX plus 10 pixels, otherwise posX
                        // minus 10.
                        GameScreen.respawnX = posX + ((flags[0] ? 10 : -10) << 8);
                        GameScreen.respawnY = posY;
                        return;
                    }
                    // Holding 0x1010 while unmirrored starts state 12 without turning; while
                    // mirrored it goes through turnAndWalk into state 1. In the tutorial these
                    // keys do nothing.
                    if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysPrevHeld & 0x1010) != 0)
                    {
                        if(GameScreen.tutorialMode)
                            return;
                        if(!flags[0])
                            setState(12, 1);
                        else
                            turnAndWalk(1, 44);
                    } else
                    {
                        // Key bit 8 just pressed jumps with params[3] 2 when unmirrored and 0 when
                        // mirrored, and key bit 2 does the reverse, so the press matching the
                        // facing keeps the table's motion; these jumps leave the respawn point as
                        // it was.
                        if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysJustPressed & 8) != 0)
                        {
                            if(GameScreen.tutorialMode)
                            {
                                if(GameScreen.promptIndex != GameScreen.stepJumpRight)
                                    return;
                                GameScreen.promptIndex++;
                            }
                            triggers[1] = true;
                            if(!flags[0])
                                params[3] = 2;
                            else
                                params[3] = 0;
                            setState(2, 1);
                            if(params[3] == 0)
                                velX = flags[0] ? 1024 : -1024;
                            else
                            if(params[3] == 1)
                                velX = 0;
                        } else
                        {
                            if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysJustPressed & 2) != 0)
                            {
                                if(GameScreen.tutorialMode)
                                {
                                    if(GameScreen.promptIndex != GameScreen.stepJumpLeft)
                                        return;
                                    GameScreen.promptIndex++;
                                }
                                triggers[1] = true;
                                if(flags[0])
                                    params[3] = 2;
                                else
                                    params[3] = 0;
                                setState(2, 1);
                                if(params[3] == 0)
                                    velX = flags[0] ? 1024 : -1024;
                                else
                                if(params[3] == 1)
                                    velX = 0;
                            } else
                            {
                                // The 0x2040 group works like the 0x1010 case with the facing
                                // reversed.
                                if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysPrevHeld & 0x2040) != 0)
                                {
                                    if(GameScreen.tutorialMode)
                                        return;
                                    if(flags[0])
                                        setState(12, 1);
                                    else
                                        turnAndWalk(1, 44);
                                }
                            }
                        }
                    }
                    // Ground types 0 and 3 to 6 count as standing; anything else, including -1,
                    // starts state 5.
                    if(groundHit != 4 && groundHit != 3 && groundHit != 5 && groundHit != 6 && groundHit != 0)
                    {
                        setState(5, 1);
                        return;
                    }
                    break;
                }

            // State 1 follows a held key matching the facing and state 12 one against it; the
            // computer fighter returns to idle when the animation ends.
            case STATE_DODGE:
            case 12:
                if(params[0] == 99)
                {
                    if(animDone)
                        setState(0, 1);
                    return;
                }
                // A jump from state 1 takes params[3] 2 and breaks out, while one from state 12
                // takes 0 and returns; both set the respawn point 10 pixels beside the fighter.
                if(jumpInput(true))
                {
                    if(state == 1)
                        params[3] = 2;
                    if(state == 12)
                        params[3] = 0;
                    setState(2, 1);
                    GameScreen.respawnX = posX + ((flags[0] ? 10 : -10) << 8);
                    GameScreen.respawnY = posY;
                    if(params[3] == 0)
                    {
                        velX = flags[0] ? 1024 : -1024;
                        return;
                    }
                    if(params[3] == 1)
                    {
                        velX = 0;
                        return;
                    }
                    break;
                }
                // Walking goes on while either direction group in 0x3050 is held and drops to idle
                // on release; the rest of the case still runs after setState.
                if((!GameScreen.inDialog && !GameScreen.fading) && (GameScreen.keysPrevHeld & 0x3050) != 0)
                    attackCount++;
                else
                    setState(0, 1);
                // Off ground types 3 to 6, the respawn point moves to 14 pixels beside the
                // fighter.
                if(groundHit == 4 || groundHit == 3 || groundHit == 5 || groundHit == 6)
                    break;
                GameScreen.respawnX = posX + ((flags[0] ? 14 : -14) << 8);
                GameScreen.respawnY = posY;
                break;

            // States 2 and 3 are the rising jump, and each animation end moves on one state.
            case STATE_BLOCK:
            case STATE_BLOCK_ALT:
                if(animDone)
                    setState(state + 1, 1);
                // setState reloads velX from the motion table on each change, so the params[3]
                // choice is reapplied every tick.
                if(params[3] == 0)
                    velX = flags[0] ? 1024 : -1024;
                else
                if(params[3] == 1)
                    velX = 0;
                // A held attack turns the jump into state 15 once stateTimer exceeds 1, and only
                // if triggers[1] was set when the jump began.
                if(attackInput(true) && triggers[1] && stateTimer > 1)
                {
                    stateTimer = 0;
                    setState(15, 1);
                    triggers[1] = false;
                    if(GameScreen.tutorialMode && GameScreen.promptIndex == GameScreen.stepJumpAttack)
                        GameScreen.promptIndex++;
                }
                stateTimer++;
                break;

            case STATE_JUMP:
                // Touching ground types 3 to 6 lands the jump in state 5 before any air control.
                if(groundHit == 3 || groundHit == 4 || groundHit == 5 || groundHit == 6)
                {
                    setState(5, 1);
                    return;
                }
                if(params[3] == 0)
                    velX = flags[0] ? 1024 : -1024;
                else
                if(params[3] == 1)
                    velX = 0;
                // Here an attack needs no timer, only triggers[1].
                if(attackInput(true) && triggers[1])
                {
                    setState(15, 1);
                    triggers[1] = false;
                    if(GameScreen.tutorialMode && GameScreen.promptIndex == GameScreen.stepJumpAttack)
                        GameScreen.promptIndex++;
                }
                break;

            case STATE_FALL:
                triggers[1] = false;
                if(animDone)
                {
                    setState(0, 1);
                    return;
                }
                break;

            // When a hit animation ends, an empty bar ends the round: barValues[1] at zero or
            // below loses it for slot 0 and barValues[6] wins it for slot 6; otherwise the fighter
            // goes back to idle.
            case STATE_HIT:
            case STATE_LIGHT_RECOVER:
                if(animDone)
                {
                    if(slot == 0 && GameScreen.barValues[1] <= 0)
                    {
                        GameScreen.roundWon = false;
                        GameScreen.roundOver = true;
                        return;
                    }
                    if(slot == 6 && GameScreen.barValues[6] <= 0)
                    {
                        GameScreen.roundWon = true;
                        GameScreen.roundOver = true;
                        return;
                    }
                    setState(0, 1);
                    return;
                }
                break;

            // A knockdown runs 7 to 8 to 9, and state 9 waits for ground types 3 to 6 before state
            // 10, which ends like state 6.
            case STATE_FALL_HIT:
            case STATE_FALL_HIT_ALT:
                if(animDone)
                    setState(state + 1, 1);
                break;

            case 9:
                if(groundHit == 3 || groundHit == 4 || groundHit == 5 || groundHit == 6)
                    setState(10, 1);
                break;

            // A held attack after stateTimer passes 1 queues state 14 for the end of the
            // animation; without it the fighter returns to idle.
            case SKILL_CHARGE:
                if(attackInput(true) && stateTimer > 1)
                {
                    comboQueued = true;
                    stateTimer = 0;
                }
                stateTimer++;
                if(animDone)
                    if(comboQueued)
                    {
                        setState(state + 1, 1);
                        comboQueued = false;
                    } else
                    {
                        setState(0, 1);
                    }
                break;

            case SKILL_AOE:
                if(animDone)
                    setState(0, 1);
                break;

            // The jump attack falls back into state 4, where landing is checked.
            case STATE_JUMP_ATTACK:
                if(animDone)
                    setState(4, 1);
                break;
        }
    }

    /**
     * True when the body box overlaps the view at GameWorld.offsetX and offsetY widened by 100
     * pixels on every side; all comparisons include the edges.
     */
    public static boolean overlapsView(Fighter f)
    {
        if((f.posX >> 8) + f.hitbox[0] <= GameWorld.offsetX + GameScreen.screenWidth + 100 && (f.posX >> 8) + f.hitbox[2] >= GameWorld.offsetX - 100 && (f.posY >> 8) + f.hitbox[1] <= GameWorld.offsetY + GameScreen.screenHeight + 100 && (f.posY >> 8) + f.hitbox[3] >= GameWorld.offsetY - 100)
            return true;
        return false;
    }

    /**
     * Moves by velX and velY split into equal sub-steps and returns false without moving when both
     * are zero.
     */
    public final boolean move(boolean flag0)
    {
        if(velX == 0 && velY == 0)
            return false;
        // steps is one more than the whole tiles the larger velocity covers, so each sub-step
        // stays under about a tile; for tileW 16 and velX 4096, or 16 pixels, steps is 2 and each
        // sub-step is 2048.
        int steps = Math.max(Math.abs(velX / GameScreen.tileW) >> 8, Math.abs(velY / GameScreen.tileH) >> 8) + 1;
        // Integer division drops remainders, so a velocity smaller in size than steps gives a zero
        // sub-step, and for velY that clears the velocity below.
        int moveX = velX / steps;
        int moveY = velY / steps;
        // Results are cleared so the closing probes fill only the sides not recorded during the
        // sub-steps.
        leftWallHit = -1;
        rightWallHit = -1;
        ceilingHit = -1;
        groundHit = -1;
        // Kind 1 skips the ledge and wall checks.
        if(kind != 1)
        {
            int col;
            // col is the tile column one pixel beyond the leading side, and row the tile row one
            // pixel below the feet.
            int right = moveX <= 0 ? 0 : 1;
            int feetY = (posY >> 8) + hitbox[3] + 1;
            int row = feetY / GameScreen.tileH;
            boolean hasFloor;
            if(right == 0)
                col = ((posX >> 8) + hitbox[0] - 1) / GameScreen.tileW;
            else
                col = ((posX >> 8) + hitbox[2] + 1) / GameScreen.tileW;
            // Past the right end of map 0 there is no floor; otherwise the floor needs a tile of
            // type 3 or more in the feet row beside col, one column toward +x when mirrored, and
            // no type 5 or 6 tile under col.
            if(right != 0 && (posX >> 8) + hitbox[2] + 1 >= GameScreen.mapWidths[0] * GameScreen.tileW)
            {
                hasFloor = false;
            } else
            {
                int floorCol = col + (flags[0] ? 1 : -1);
                hasFloor = GameScreen.tileType(floorCol, row) >= 3 && GameScreen.tileType(col, row + 1) != 5 && GameScreen.tileType(col, row + 1) != 6;
            }
            // A grounded fighter with no floor ahead does not walk off; with floor or vertical
            // motion, sideways motion also stops at a wall on the leading side or within 30 pixels
            // of the scroll limits.
            if(hasFloor || moveY != 0)
            {
                // probeX in store mode also snaps posX out of a wall tile and records that side's
                // tile type; the left probe always runs, and the right one runs only when the left
                // does not decide the test.
                if(!(probeX(-1, true) && right == 0) && !(probeX(1, true) && right != 0))
                {
                    int aheadX = (posX >> 8) + (right != 0 ? 30 : -30);
                    if(aheadX >= GameWorld.maxScroll + GameScreen.screenWidth && right != 0 || aheadX <= GameWorld.minScroll && right == 0)
                        moveX = 0;
                } else
                {
                    moveX = 0;
                }
            } else
            {
                moveX = 0;
            }
        }
        // Each sub-step moves x then y and probes the side moved toward; a blocked axis stops for
        // the remaining sub-steps.
        for(int i = 0; i < steps; i++)
        {
            posX += moveX;
            if(velX != 0)
            {
                boolean blocked;
                if(velX > 0)
                    blocked = probeX(1, false);
                else
                    blocked = probeX(-1, false);
                if(blocked)
                    moveX = 0;
            }
            posY += moveY;
            if(velY != 0)
            {
                boolean blocked;
                if(velY > 0)
                    blocked = probeY(1, false);
                else
                    blocked = probeY(-1, false);
                if(blocked)
                    moveY = 0;
            }
        }

        // A blocked or zero vertical sub-step clears velY, and clears accelY too when the fighter
        // was moving down, so downward acceleration stops on landing.
        if(moveY == 0)
        {
            if(velY > 0)
                accelY = 0;
            velY = 0;
        }
        // Sides not yet recorded are probed in store mode in the current direction, with zero
        // velocity probing both ways, so think sees a tile type for each side.
        if(leftWallHit == -1 && velX <= 0)
            probeX(-1, true);
        if(rightWallHit == -1 && velX >= 0)
            probeX(1, true);
        if(ceilingHit == -1 && velY <= 0)
            probeY(-1, true);
        if(groundHit == -1 && velY >= 0)
            probeY(1, true);
        return true;
    }

    /**
     * Attack key group 0x4020, read as just pressed or as held; never true during a dialog or fade
     * or for the computer fighter.
     */
    private boolean attackInput(boolean held)
    {
        if(GameScreen.inDialog || GameScreen.fading)
            return false;
        if(params[0] == 99)
            return false;
        int keys = !held ? GameScreen.keysJustPressed : GameScreen.keysPrevHeld;
        if((keys & 0x4020) != 0)
            return true;
        return false;
    }

    /**
     * Jump key group 0x404 just pressed, ignored only during a dialog.
     */
    private static boolean jumpInput(boolean flag)
    {
        if(GameScreen.inDialog)
            return false;
        if((GameScreen.keysJustPressed & 0x404) != 0)
            return true;
        return false;
    }

    /**
     * Turns the fighter by negating horizontal velocity, acceleration and lead and rebuilding the
     * mirrored box; nothing changes when it already faces that way.
     */
    private void setFacing(boolean flag)
    {
        if(flags[0] == flag)
            return;
        flags[0] = flag;
        velX = -velX;
        accelX = -accelX;
        leadX = -leadX;
        updateHitbox();
    }

    /**
     * Enters a state: clears animDone, shows the first frame, rebuilds the box and loads four
     * motion values, velX, velY, accelX and accelY, from stateMotion at index 4 * state, negated
     * on mirrored axes, so state 2 reads entries 8 to 11. State -1 sets frame and frameIndex to
     * -1, leaves the box empty and keeps the old motion.
     */
    final void setState(int newState, int type)
    {
        animDone = false;
        state = newState;
        if(state == -1)
        {
            frameIndex = frame = -1;
            updateHitbox();
            return;
        }
        frameIndex = 0;
        frameTimer = 0;
        frame = sprite.frameAt(state, frameIndex);
        hitFlag = false;
        updateHitbox();
        velX = sprite.stateMotion[state << 2];
        if(flags[0])
            velX = -velX;
        velY = sprite.stateMotion[(state << 2) + 1];
        if(flags[1])
            velY = -velY;
        accelX = sprite.stateMotion[(state << 2) + 2];
        if(flags[0])
            accelX = -accelX;
        accelY = sprite.stateMotion[(state << 2) + 3];
        if(flags[1])
            accelY = -accelY;
    }

    /**
     * Each frame has 8 bytes in frameBoxes: the body box as left, top, right, bottom, then the
     * attack box in the same order. Mirroring swaps left and right and negates them, so -10 and 12
     * become -12 and 10; an unset frame or missing table leaves all zeros.
     */
    private int[] updateHitbox()
    {
        for(int i = 0; i < 4; i++)
            hitbox[i] = 0;

        byte frames[] = sprite.frameBoxes;
        if(frame == -1 || frames == null)
            return hitbox;
        // Masks the stored frame to 0..255, as advanceFrame does.
        frame &= 0xff;
        hitbox[1] = frames[(frame << 3) + 1];
        hitbox[3] = frames[(frame << 3) + 3];
        if(flags[0])
        {
            hitbox[0] = (byte) -frames[(frame << 3) + 2];
            hitbox[2] = (byte) -frames[frame << 3];
        } else
        {
            hitbox[0] = frames[frame << 3];
            hitbox[2] = frames[(frame << 3) + 2];
        }
        return hitbox;
    }

    /**
     * True when p's attack box touches this fighter's body box. p's attack box comes from bytes 4
     * to 7 of its frame, stored in p.attackBox and mirrored like the body box; a box of zero width
     * never hits.
     */
    final boolean collides(Fighter p)
    {
        byte box[];
        box = p.sprite.frameBoxes;
        for(int i = 0; i < 4; i++)
            p.attackBox[i] = 0;

        if(p.frame != -1 && box != null)
        {
            box[(p.frame << 3) + 4 + 1] = (byte) box[(p.frame << 3) + 4 + 1];
            box[(p.frame << 3) + 4 + 3] = (byte) box[(p.frame << 3) + 4 + 3];
            if(box[(p.frame << 3) + 4 + 2] > 0)
                box[(p.frame << 3) + 4 + 2] = (byte) box[(p.frame << 3) + 4 + 2];
            if(box[(p.frame << 3) + 4] > 0)
                box[(p.frame << 3) + 4] = (byte) box[(p.frame << 3) + 4];
            p.attackBox[1] = box[(p.frame << 3) + 4 + 1];
            p.attackBox[3] = box[(p.frame << 3) + 4 + 3];
            if(p.flags[0])
            {
                p.attackBox[0] = -box[(p.frame << 3) + 4 + 2];
                p.attackBox[2] = -box[(p.frame << 3) + 4];
            } else
            {
                p.attackBox[0] = box[(p.frame << 3) + 4];
                p.attackBox[2] = box[(p.frame << 3) + 4 + 2];
            }
        }
        int off[] = p.attackBox;
        int x = p.posX;
        int y = p.posY;
        if(off[0] != off[2])
        {
            int hb[] = getHitbox();
            // x and y become p's position relative to this one in pixels, so both boxes share one
            // origin and touching edges count as a hit. Example: p 20 pixels to the right with
            // attack left 0 and this body right 12 gives 20 > 12, so no hit.
            x = x - posX >> 8;
            y = y - posY >> 8;
            if(x + off[0] > hb[2] || y + off[1] > hb[3])
                return false;
            if(x + off[2] >= hb[0] && y + off[3] >= hb[1])
                return true;
        }
        return false;
    }

    /**
     * Returns the body box as last built by updateHitbox.
     */
    private int[] getHitbox()
    {
        /* Computes the hitbox if it is not set yet. */
        if(hitbox == null)
            updateHitbox();
        return hitbox;
    }

    /**
     * Applies a hit on slot 0. Outside the tutorial it takes 10 from barValues[1], takes 20 from
     * barValues[8] while enemyPowerCount is below 3, and when that gauge empties it is refilled
     * from barValues[9] and one power is added up to 3. Slot 0 gets state 6 when standing on
     * ground type 3 or 4 with bar left, otherwise state 7, and applyHit acts only when this
     * fighter's own kind is a body kind.
     */
    final void hitByOpponent(int n, int i)
    {
        Fighter p = GameWorld.slots[0];
        if(!GameScreen.tutorialMode)
        {
            GameScreen.barValues[1] -= 10;
            if(GameScreen.enemyPowerCount < 3)
                GameScreen.barValues[8] -= 20;
            if(GameScreen.barValues[8] <= 0)
            {
                GameScreen.barValues[8] = GameScreen.barValues[9];
                GameScreen.enemyPowerCount += GameScreen.enemyPowerCount >= 3 ? 0 : 1;
            }
        }
        int knockDown;
        if((p.groundHit == 3 || p.groundHit == 4) && GameScreen.barValues[1] > 0)
            knockDown = 0;
        else
            knockDown = 1;
        applyHit(p, kind, knockDown);
    }

    /**
     * Applies a hit to this fighter when GameWorld.findTarget returns an attacker. Returns false
     * when there is none, when p's state is negative, when the attacker has params[0] 99 or when
     * blocked is set. Outside the tutorial barValues[6] drops by 3 and barValues[3] by 6 while
     * powerCount is below 3, refilling from barValues[4] with one more power up to 3.
     */
    private boolean hitByPlayer(Fighter p)
    {
        Fighter attacker;
        if((attacker = GameWorld.findTarget(this)) == null)
            return false;
        // Console trace of the attacker's kind.
        System.out.println((new StringBuffer()).append("các đối tượng tấn công đã được mua:").append(attacker.kind).toString());
        if(p.state < 0)
            return false;
        System.out.println((new StringBuffer()).append("Dĩ hoạch thủ công kích đối tượng trạng thái: Không vi không!").toString());
        if(attacker.params[0] == 99)
            return false;
        System.out.println((new StringBuffer()).append("Kẻ tấn công đã tiếp cận thông tin:").append(attacker.kind).toString());
        if(blocked != 0)
            return false;
        int knockDown = 0;
        if(!GameScreen.tutorialMode)
        {
            GameScreen.barValues[6] -= 3;
            if(GameScreen.powerCount < 3)
                GameScreen.barValues[3] -= 6;
            if(GameScreen.barValues[3] <= 0)
            {
                GameScreen.barValues[3] = GameScreen.barValues[4];
                GameScreen.powerCount += GameScreen.powerCount >= 3 ? 0 : 1;
            }
        }
        // State 6 when standing on ground type 3 or 4 with bar left, otherwise knockdown state 7.
        if((groundHit == 3 || groundHit == 4) && GameScreen.barValues[6] > 0)
            knockDown = 0;
        else
            knockDown = 1;
        applyHit(this, kind, knockDown);
        return true;
    }

    /**
     * True when unmirrored and left of p, or mirrored and level with or right of p.
     */
    private boolean facesTarget(Fighter p)
    {
        if(posX - p.posX < 0 ? !flags[0] : flags[0])
            return true;
        return false;
    }

    /**
     * Probes the tile column at the box's left side for dir -1 or right side otherwise, one pixel
     * further out in store mode. Rows are scanned from one pixel above the bottom up to one pixel
     * below the top, so floor and ceiling tiles touching the box are not walls. On a type 3 tile
     * posX snaps so the box edge sits just outside it, the type is recorded and true is returned.
     */
    private boolean probeX(int dir, boolean store)
    {
        int x = posX >> 8;
        int x2;
        if(dir == -1)
        {
            x2 = x + hitbox[0];
            if(store)
                x2--;
        } else
        {
            x2 = x + hitbox[2];
            if(store)
                x2++;
        }
        int cx;
        // Negative pixels map to column -1, since integer division would turn -5 / 16 into 0.
        if(x2 < 0)
            cx = -1;
        else
            cx = x2 / GameScreen.tileW;
        int y = posY >> 8;
        int stepY = ((y + hitbox[1]) + 1) / GameScreen.tileH;
        int maxY = ((y + hitbox[3]) - 1) / GameScreen.tileH;
        int j = maxY;
        int tile = 0;
        do
        {
            if(j < stepY)
                break;
            if((tile = GameScreen.tileType(cx, j)) == 3)
            {
                // Example for tileW 16, cx 5 and hitbox[0] -10: the left edge goes to pixel 96 and
                // posX to 106 << 8. dir 0 picks the side from the facing.
                if(dir == -1 || dir == 0 && flags[0])
                    posX = (cx + 1) * GameScreen.tileW - hitbox[0] << 8;
                else
                    posX = cx * GameScreen.tileW - 1 - hitbox[2] << 8;
                store = true;
                break;
            }
            j--;
        } while(true);
        // The recorded type is the wall tile, or else the last row scanned, or 0 when no row was
        // scanned.
        if(store)
            if(dir == -1)
                leftWallHit = tile;
            else
            if(dir == 1)
                rightWallHit = tile;
        if(tile == 3)
            return true;
        return false;
    }

    /**
     * Probes the tile row at the box's top for dir -1 or bottom for dir 1, one pixel further out
     * in store mode, and snaps posY onto the tile found; kinds 11 to 14 return false at once.
     */
    private boolean probeY(int dir, boolean store)
    {
        if(kind == SKILL_CHARGE || kind == SKILL_JUMP || kind == SKILL_DASH || kind == SKILL_AOE)
            return false;
        int startX = ((posX >> 8) + hitbox[0]) / GameScreen.tileW;
        int endX = ((posX >> 8) + hitbox[2]) / GameScreen.tileW;
        int rowCheck = posY >> 8;
        if(dir < 0)
        {
            rowCheck += hitbox[1];
            if(store)
                rowCheck--;
        } else
        if(dir > 0)
        {
            rowCheck += hitbox[3];
            if(store)
                rowCheck++;
        }
        int topRow = rowCheck / GameScreen.tileH;
        int adjType = 0;
        // While not moving up and for kinds up to GameScreen.stageCount, slopes come first: type 5
        // sets the height from the distance between the box's right side and its tile's right
        // edge, and type 6 from the box's left side's offset into its tile.
        if(velY >= 0 && kind <= GameScreen.stageCount)
        {
            boolean adjusted = false;
            boolean dirLeft = flags[0];
            int startX2 = ((posX >> 8) + hitbox[2]) / GameScreen.tileW;
            int offsetLeft = GameScreen.tileW - 1 - ((posX >> 8) + hitbox[2]) % GameScreen.tileW;
            // The rows are those of the position point, one pixel lower on the side picked by the
            // facing.
            int rowLeft = ((posY >> 8) + (!dirLeft ? 0 : 1)) / GameScreen.tileH;
            int endX2 = ((posX >> 8) + hitbox[0]) / GameScreen.tileW;
            int offsetRight = ((posX >> 8) + hitbox[0]) % GameScreen.tileW;
            int rowRight = ((posY >> 8) + (!dirLeft ? 1 : 0)) / GameScreen.tileH;
            if(GameScreen.tileType(startX2, rowLeft) == 5)
            {
                // Example with 16 pixel tiles: a right side at pixel 70 gives offsetLeft 16 - 1 -
                // 6 = 9, so the box bottom lands at rowLeft * 16 + 8; moving right lowers
                // offsetLeft and raises the fighter.
                posY = rowLeft * GameScreen.tileH - 1 - hitbox[3] + offsetLeft << 8;
                adjusted = true;
            } else
            if(GameScreen.tileType(endX2, rowRight) == 6)
            {
                if(!dirLeft)
                    posY = rowRight * GameScreen.tileH - 1 - hitbox[3] + offsetRight << 8;
                else
                    posY = rowRight * GameScreen.tileH - hitbox[3] + offsetRight << 8;
                adjusted = true;
            } else
            if(dirLeft)
            {
                if(GameScreen.tileType(startX2, rowLeft + 1) == 5)
                {
                    posY = (rowLeft + 1) * GameScreen.tileH - hitbox[3] + offsetLeft << 8;
                    adjusted = true;
                } else
                if(GameScreen.tileType(startX2 + 1, rowLeft) == 5)
                {
                    posY = (rowLeft + 1) * GameScreen.tileH - 1 - hitbox[3] << 8;
                    adjusted = true;
                } else
                if(GameScreen.tileType(endX2, rowRight - 1) == 6)
                {
                    posY = (rowRight - 1) * GameScreen.tileH - 1 - hitbox[3] + offsetRight << 8;
                    adjusted = true;
                }
            } else
            if(GameScreen.tileType(startX2, rowLeft - 1) == 5)
            {
                posY = (rowLeft - 1) * GameScreen.tileH - 1 - hitbox[3] + offsetLeft << 8;
                adjusted = true;
            } else
            if(GameScreen.tileType(endX2, rowRight + 1) == 6)
            {
                posY = (rowRight + 1) * GameScreen.tileH - hitbox[3] + offsetRight << 8;
                adjusted = true;
            } else
            if(GameScreen.tileType(endX2 - 1, rowRight) == 6)
            {
                posY = (rowRight + 1) * GameScreen.tileH - 1 - hitbox[3] << 8;
                adjusted = true;
            }
            // A slope snap reports type 5, forces recording and skips the flat scan.
            if(adjusted)
            {
                adjType = 5;
                store = true;
            }
        }
        // Kinds 3, 4 and 20 repeat the slope snap with the facing reversed.
        if(kind == 4 || kind == 3 || kind == 20)
        {
            boolean adjusted2 = false;
            /* These kinds probe the slope with the opposite facing. */
            boolean dirLeft = !flags[0];
            int startX2 = ((posX >> 8) + hitbox[2]) / GameScreen.tileW;
            int offsetLeft = GameScreen.tileW - 1 - ((posX >> 8) + hitbox[2]) % GameScreen.tileW;
            int rowLeft = ((posY >> 8) + (!dirLeft ? 0 : 1)) / GameScreen.tileH;
            int endX2 = ((posX >> 8) + hitbox[0]) / GameScreen.tileW;
            int offsetRight = ((posX >> 8) + hitbox[0]) % GameScreen.tileW;
            int rowRight = ((posY >> 8) + (!dirLeft ? 1 : 0)) / GameScreen.tileH;
            if(GameScreen.tileType(startX2, rowLeft) == 5)
            {
                posY = rowLeft * GameScreen.tileH - 1 - hitbox[3] + offsetLeft << 8;
                adjusted2 = true;
            } else
            if(GameScreen.tileType(endX2, rowRight) == 6)
            {
                if(!dirLeft)
                    posY = rowRight * GameScreen.tileH - 1 - hitbox[3] + offsetRight << 8;
                else
                    posY = rowRight * GameScreen.tileH - hitbox[3] + offsetRight << 8;
                adjusted2 = true;
            } else
            if(dirLeft)
            {
                if(GameScreen.tileType(startX2, rowLeft + 1) == 5)
                {
                    posY = (rowLeft + 1) * GameScreen.tileH - hitbox[3] + offsetLeft << 8;
                    adjusted2 = true;
                } else
                if(GameScreen.tileType(startX2 + 1, rowLeft) == 5)
                {
                    posY = (rowLeft + 1) * GameScreen.tileH - 1 - hitbox[3] << 8;
                    adjusted2 = true;
                } else
                if(GameScreen.tileType(endX2, rowRight - 1) == 6)
                {
                    posY = (rowRight - 1) * GameScreen.tileH - 1 - hitbox[3] + offsetRight << 8;
                    adjusted2 = true;
                }
            } else
            if(GameScreen.tileType(startX2, rowLeft - 1) == 5)
            {
                posY = (rowLeft - 1) * GameScreen.tileH - 1 - hitbox[3] + offsetLeft << 8;
                adjusted2 = true;
            } else
            if(GameScreen.tileType(endX2, rowRight + 1) == 6)
            {
                posY = (rowRight + 1) * GameScreen.tileH - hitbox[3] + offsetRight << 8;
                adjusted2 = true;
            } else
            if(GameScreen.tileType(endX2 - 1, rowRight) == 6)
            {
                posY = (rowRight + 1) * GameScreen.tileH - 1 - hitbox[3] << 8;
                adjusted2 = true;
            }
            if(adjusted2)
            {
                adjType = 5;
                store = true;
            }
        }
        // Flat scan across the columns the box spans: upward only type 3 stops it, downward types
        // 3 and 4, and posY is snapped so the box sits just under or on top of that tile.
        if(adjType != 5)
        {
            for(int x = startX; x <= endX; x++)
            {
                adjType = GameScreen.tileType(x, topRow);
                if(dir < 0 && adjType != 3)
                    continue;
                if(dir > 0)
                {
                    if(adjType < 3 || adjType > 4)
                        continue;
                }
                // Example for tileH 16, topRow 10 and hitbox[3] 0: landing puts the bottom at
                // pixel 159 and posY at 159 << 8.
                if(dir == -1)
                    posY = (topRow + 1) * GameScreen.tileH - hitbox[1] << 8;
                else
                if(dir == 1)
                    posY = topRow * GameScreen.tileH - 1 - hitbox[3] << 8;
                store = true;
                break;
            }

        }
        // Without a hit, the recorded type is that of the last column scanned.
        if(store)
            if(dir < 0)
                ceilingHit = adjType;
            else
            if(dir > 0)
                groundHit = adjType;
        // A slope snap returns false, so the vertical sub-steps in move are not stopped, while
        // groundHit or ceilingHit still shows 5.
        if(dir == -1)
        {
            if(adjType == 3)
                return true;
        } else
        if(adjType >= 3 && adjType <= 4)
            return true;
        return false;
    }

    /**
     * Switches this slot to another sprite kind: records it in GameWorld.types, fetches the
     * record, attaches its image, sets the lead from the facing and enters newState.
     */
    public final void setSprite(int newKind, int newState, boolean flag)
    {
        kind = newKind;
        GameWorld.types[slot] = kind;
        sprite = GameWorld.records[kind];
        leadX = flags[0] ? -44 : 44;
        sprite.attachImage();
        setState(newState, 1);
    }

    /**
     * Only body kinds 0 and 2 to 8 react; knockDown 0 starts state 6 and 1 starts knockdown state
     * 7.
     */
    private static void applyHit(Fighter p, int kind, int knockDown)
    {
        switch(kind)
        {
            default:
                return;

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;
        }
        switch(knockDown)
        {
            case 0:
                p.setState(STATE_HIT, 1);
                return;

            case 1:
                p.setState(STATE_FALL_HIT, 1);
                return;
        }
    }

    /**
     * Every body kind starts attack state 13 and clears stateTimer, so a held key cannot queue the
     * follow-up until two ticks have passed; other kinds do nothing.
     */
    private void startAttack(int k)
    {
        switch(k)
        {
            case 0:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 2:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 3:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 4:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 5:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 6:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 7:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;

            case 8:
                setState(SKILL_CHARGE, 1);
                stateTimer = 0;
                return;
        }
    }
}
