/*
 * Parses a packed binary sprite resource into an ItemRecord's nested groups, animations, hitboxes
 * and frames, then serves lookups, animation stepping, hitbox overlap tests and drawing.
 * loadSprite fills the tree and computes bounds for animations that have frames; unloadSprite
 * drops the tree and releases its textures from the image cache. A Coefficients cursor carries the
 * current group, animation, tick counters and a pending group switch, and the advance methods move
 * it on one call at a time. Drawing fetches each frame's texture from the cache and passes it to
 * the painter or text drawer, mirroring x when inverted. bindResources must run before loading or
 * drawing.
 */
package velmevio;

public class SpriteLoader
{

    /**
     * Taken from GameCanvas.instance in the constructor, so that instance must exist before a
     * SpriteLoader is created; bindResources later reads the loader, cache and drawers from it.
     */
    private GameCanvas game;

    private ResourceLoader resourceLoader;

    private ImageCache imageCache;

    private Renderer painter;

    private TextDrawer textDrawer;

    /**
     * Scratch area that loadSprite copies each texture's payload bytes into; each texture
     * overwrites what the previous one left there.
     */
    public byte buffer[] = new byte[768];

    public SpriteLoader()
    {
        game = GameCanvas.instance;
    }

    /**
     * Must run before loadSprite, unloadSprite or any draw method, since those use the four
     * references copied here; calling it again picks up whatever the canvas holds at that moment.
     */
    public void bindResources()
    {
        resourceLoader = game.resourceLoader;
        imageCache = game.imageCache;
        painter = game.painter;
        textDrawer = game.textDrawer;
    }

    /**
     * Does nothing if the record is already loaded or the resource comes back null. Layout, each
     * field read by readUnsigned at the width shown: 1-byte texture count; per texture a 2-byte
     * id, a 2-byte length and that many payload bytes; 1-byte group count; per group a 1-byte
     * animation count; per animation a 2-byte duration, a 1-byte hitbox count with 17 bytes per
     * hitbox, then a 1-byte frame count with 27 bytes per frame.
     */
    public void loadSprite(String spriteSet, int partIndex, ItemRecord record)
    {
        if(record.loaded)
        {
            return;
        }
        int offset = 0;
        byte data[] = resourceLoader.loadSprite(spriteSet, partIndex);
        if(data == null)
        {
            return;
        }
        offset = 0;
        // Read from one byte into a short, so the range is 0..255; zero sends control to the else
        // branch at the end, which leaves the record unloaded.
        record.textureCount = (short)ResourceLoader.readUnsigned(data, offset, 1);
        offset++;
        if(record.textureCount > 0)
        {
            record.textureIds = new short[record.textureCount];
            short ids[] = record.textureIds;
            int j = 0;
            for(int k = 0; k < record.textureCount; k++)
            {
                // Only the id is kept; a frame's textureIndex is a position in this textureIds
                // array, and the draw methods use the id found there as the image cache key.
                int textureId = ResourceLoader.readUnsigned(data, offset, 2);
                offset += 2;
                ids[j++] = (short)textureId;
                int length = ResourceLoader.readUnsigned(data, offset, 2);
                offset += 2;
                // A zero length skips the copy, so the offset stays right after the length field
                // and the next texture's id follows immediately.
                if(length > 0)
                {
                    ResourceLoader.copyBytes(data, buffer, offset, length);
                    offset += length;
                }
            }

            // Cast to byte, so a stored count of 128..255 becomes negative, fails the > 0 test and
            // leaves groups unset, while loaded still becomes true below.
            record.groupCount = (byte)ResourceLoader.readUnsigned(data, offset, 1);
            offset++;
            if(record.groupCount > 0)
            {
                record.groups = new ItemSlot[record.groupCount];
                for(int j1 = 0; j1 < record.groupCount; j1++)
                {
                    LevelData animations[] = null;
                    record.groups[j1] = new ItemSlot();
                    ItemSlot group = record.groups[j1];
                    // No > 0 guard here: a zero count gives an empty array, and the group then
                    // holds no animations.
                    group.animationCount = (short)ResourceLoader.readUnsigned(data, offset, 1);
                    offset++;
                    group.animations = new LevelData[group.animationCount];
                    animations = group.animations;
                    for(int k1 = 0; k1 < group.animationCount; k1++)
                    {
                        animations[k1] = new LevelData();
                        LevelData animation = animations[k1];
                        // duration is the number of advance calls this animation stays current,
                        // counted by the cursor's frameTick in advanceCursor.
                        animation.duration = ResourceLoader.readUnsigned(data, offset, 2);
                        offset += 2;
                        animation.hitboxCount = (short)ResourceLoader.readUnsigned(data, offset, 1);
                        offset++;
                        if(animation.hitboxCount > 0)
                        {
                            ScaleRecord hitboxes[] = null;
                            hitboxes = new ScaleRecord[animation.hitboxCount];
                            animation.hitboxes = hitboxes;
                            for(int l1 = 0; l1 < animation.hitboxCount; l1++)
                            {
                                hitboxes[l1] = new ScaleRecord();
                                ScaleRecord hitbox = hitboxes[l1];
                                // Each hitbox takes 17 bytes: a 1-byte kind, then x, y, width and
                                // height as 4-byte fields. kind is what checkCollision filters on,
                                // at most 1 for the first sprite and at least 10 for the second.
                                hitbox.kind = (short)ResourceLoader.readUnsigned(data, offset++, 1);
                                hitbox.rect.x = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                hitbox.rect.y = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                hitbox.rect.width = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                hitbox.rect.height = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                            }

                        }
                        // Also cast to byte, with the same 128..255 rule as groupCount; a count
                        // that is not positive leaves frames null and bounds untouched.
                        animation.frameCount = (byte)ResourceLoader.readUnsigned(data, offset++, 1);
                        if(animation.frameCount > 0)
                        {
                            Building frameArray[] = null;
                            frameArray = new Building[animation.frameCount];
                            animation.frames = frameArray;
                            for(int i2 = 0; i2 < animation.frameCount; i2++)
                            {
                                animation.frames[i2] = new Building();
                                Building frame = animation.frames[i2];
                                // Each frame takes 27 bytes: texture index, a 16-byte source
                                // rectangle in the texture, alpha, flip flag, then the 8-byte draw
                                // offset from the sprite origin.
                                frame.textureIndex = (short)ResourceLoader.readUnsigned(data, offset++, 1);
                                frame.source.x = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.source.y = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.source.width = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.source.height = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.alpha = (short)ResourceLoader.readUnsigned(data, offset++, 1);
                                int flipFlag = ResourceLoader.readUnsigned(data, offset++, 1);
                                // Any non-zero flag byte counts as flipped.
                                if(flipFlag == 0)
                                {
                                    frame.flipped = false;
                                } else
                                {
                                    frame.flipped = true;
                                }
                                frame.offset.first = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.offset.second = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                // scale the stored 0..255 alpha down to 0..32
                                frame.alpha = (short)((frame.alpha * 32) / 255);
                            }

                            // Runs after all frames of this animation are parsed, so the bounds
                            // cover every frame.
                            computeBounds(animation, frameArray);
                        }
                    }

                }

            }
            // Only set on the path with at least one texture; unloadSprite, copySprite and the
            // early return at the top all key off this flag.
            record.loaded = true;
            data = null;
            return;
        } else
        {
            // The returned value is not used; the record stays unloaded, so a later call reads and
            // parses the resource again.
            resourceLoader.getLength(data);
            return;
        }
    }

    /**
     * Null or unloaded records are ignored. Clears loaded first, then drops the frame and hitbox
     * arrays of every animation and releases each texture id from the image cache. Because
     * copySprite shares these objects, unloading one record also empties the animations that a
     * copy still points to.
     */
    public void unloadSprite(ItemRecord record)
    {
        if(record == null)
        {
            return;
        }
        if(!record.loaded)
        {
            return;
        }
        record.loaded = false;
        for(int v = 0; v < record.groupCount; v++)
        {
            ItemSlot group = record.groups[v];
            for(int k1 = 0; k1 < group.animationCount; k1++)
            {
                LevelData animation = group.animations[k1];
                animation.frames = null;
                animation.hitboxes = null;
            }

            group.animations = null;
        }

        record.groups = null;
        // groupCount and textureCount are not reset, so lookups and draws must not run on a record
        // after it has been unloaded.
        for(int i = 0; i < record.textureCount; i++)
        {
            short textureId = record.textureIds[i];
            imageCache.releaseByKey(textureId);
        }

        record.textureIds = null;
    }

    /**
     * Checks only the upper bound, so a negative index reaches the array directly; an index at or
     * past groupCount returns null.
     */
    public ItemSlot getFrameGroup(ItemRecord record, int animationGroupIndex)
    {
        if(animationGroupIndex >= record.groupCount)
        {
            return null;
        } else
        {
            return record.groups[animationGroupIndex];
        }
    }

    /**
     * Returns null when either index is past its count; most callers below use the result without
     * a null check and so rely on valid indices.
     */
    public LevelData getAnimation(ItemRecord record, int animationGroupIndex, int animationIndex)
    {
        ItemSlot group = getFrameGroup(record, animationGroupIndex);
        if(group == null)
        {
            return null;
        }
        if(animationIndex >= group.animationCount)
        {
            return null;
        } else
        {
            return group.animations[animationIndex];
        }
    }

    /**
     * Uses the cursor's current group and animation. Returns the animation's own Rect objects
     * rather than copies, so a caller that edits the result changes the stored bounds.
     */
    public Rect getCursorBox(ItemRecord record, Coefficients cursor, boolean inverted)
    {
        LevelData animation = getAnimationAtCursor(record, cursor);
        Rect bounds = animation.bounds;
        Rect mirrored = animation.mirroredBounds;
        if(inverted)
        {
            // Mirrors the box about x = 0. For example, x = -5 and width = 20 become x = -15, so
            // -5..15 turns into -15..5. The shared mirroredBounds rect is overwritten on every
            // inverted call.
            int mirroredX = -bounds.x - bounds.width;
            game.setRect(mirrored, mirroredX, bounds.y, bounds.width, bounds.height);
            return mirrored;
        } else
        {
            return bounds;
        }
    }

    /**
     * Same mirroring and shared-Rect rules as getCursorBox, but for explicit indices, which are
     * narrowed to short before the lookup.
     */
    public Rect getAnimationBox(ItemRecord record, int animationGroupIndex, int animationIndex, boolean inverted)
    {
        LevelData animation = getAnimation(record, (short)animationGroupIndex, (short)animationIndex);
        Rect r = animation.bounds;
        Rect mirrored = animation.mirroredBounds;
        if(inverted)
        {
            int mirroredX = -r.x - r.width;
            game.setRect(mirrored, mirroredX, r.y, r.width, r.height);
            return mirrored;
        } else
        {
            return r;
        }
    }

    /**
     * frameIndex is not range-checked; it must be below the animation's frameCount.
     */
    public Building getFrame(ItemRecord record, int animationGroupIndex, int animationIndex, int frameIndex)
    {
        LevelData animation = getAnimation(record, (short)animationGroupIndex, (short)animationIndex);
        return animation.frames[frameIndex];
    }

    /**
     * Unlike the box getters, this builds a fresh Rect holding a copy of the frame's source
     * rectangle in its texture, so callers may change it freely.
     */
    public Rect getFrameBounds(ItemRecord record, int animationGroupIndex, int animationIndex, int frameIndex)
    {
        Building frame = getFrame(record, animationGroupIndex, animationIndex, frameIndex);
        Rect result = new Rect();
        result.x = frame.source.x;
        result.y = frame.source.y;
        result.width = frame.source.width;
        result.height = frame.source.height;
        return result;
    }

    public LevelData getAnimationAtCursor(ItemRecord record, Coefficients cursor)
    {
        return getAnimation(record, cursor.group, cursor.animation);
    }

    public ItemSlot getFrameGroupAtCursor(ItemRecord record, Coefficients cursor)
    {
        return getFrameGroup(record, cursor.group);
    }

    /**
     * Out-of-range groups are ignored. Only group and animation change; tick and frameTick keep
     * their values and nextGroup is left as is, so a pending switch still wins on the next
     * advanceCursor call.
     */
    public void setCursorAnimation(ItemRecord record, Coefficients cursor, int animationGroupIndex)
    {
        if(animationGroupIndex >= record.groupCount)
        {
            return;
        } else
        {
            cursor.group = (byte)animationGroupIndex;
            cursor.animation = 0;
            return;
        }
    }

    /**
     * firstX, firstY are the first sprite's position and firstGroupIndex, firstAnimationIndex its
     * group and animation; the second* parameters are the same for the second sprite. Returns 0
     * when nothing hits; on a hit, result holds the overlap.
     */
    public short checkCollision(ItemRecord first, int firstX, int firstY, int firstGroupIndex, int firstAnimationIndex, boolean firstInverted,
            ItemRecord second, int secondX, int secondY, int secondGroupIndex, int secondAnimationIndex, boolean secondInverted, Rect result)
    {
        // Tests box pairs with the first sprite's boxes in the outer loop and stops at the first
        // overlapping pair. Only pairs where the first box's kind is at most 1 and the second's is
        // at least 10 are tested. A hit returns 1 if the first box's kind is 1, otherwise the
        // second box's kind, so a kind-0 first box reports the second box's kind, 10 or more.
        LevelData firstAnimation = getAnimation(first, firstGroupIndex, firstAnimationIndex);
        LevelData secondAnimation = getAnimation(second, secondGroupIndex, secondAnimationIndex);
        // Either side having no hitboxes ends the test with 0 before any hitbox array is touched.
        if(firstAnimation.hitboxCount == 0 || secondAnimation.hitboxCount == 0)
        {
            return 0;
        }
        short firstCount = firstAnimation.hitboxCount;
        firstAnimation = getAnimation(first, firstGroupIndex, firstAnimationIndex);
        short secondCount = secondAnimation.hitboxCount;
        secondAnimation = getAnimation(second, secondGroupIndex, secondAnimationIndex);
        for(int i2 = 0; i2 < firstCount; i2++)
        {
            ScaleRecord firstBox = firstAnimation.hitboxes[i2];
            for(int j2 = 0; j2 < secondCount; j2++)
            {
                ScaleRecord secondBox = secondAnimation.hitboxes[j2];
                if(secondBox.kind >= 10 && firstBox.kind <= 1)
                {
                    Rect firstRect = new Rect();
                    Rect secondRect = new Rect();
                    // Box positions are relative to the sprite origin, and inverted mirrors them
                    // about it. Example: origin x 100, box x 3, width 10 covers 103..113 normally
                    // and 87..97 inverted, since 100 - 3 - 10 = 87.
                    if(firstInverted)
                    {
                        int firstBoxX = -firstBox.rect.x;
                        firstBoxX = firstBoxX + firstX - firstBox.rect.width;
                        game.setRect(firstRect, firstBoxX, firstY + firstBox.rect.y, firstBox.rect.width, firstBox.rect.height);
                    } else
                    {
                        game.setRect(firstRect, firstX + firstBox.rect.x, firstY + firstBox.rect.y, firstBox.rect.width, firstBox.rect.height);
                    }
                    if(secondInverted)
                    {
                        int secondBoxX = -secondBox.rect.x;
                        secondBoxX = secondBoxX + secondX - secondBox.rect.width;
                        game.setRect(secondRect, secondBoxX, secondY + secondBox.rect.y, secondBox.rect.width, secondBox.rect.height);
                    } else
                    {
                        game.setRect(secondRect, secondX + secondBox.rect.x, secondY + secondBox.rect.y, secondBox.rect.width, secondBox.rect.height);
                    }
                    // game.intersect both tests the two rectangles and fills result; the first
                    // pair it accepts decides the return value.
                    if(game.intersect(result, firstRect, secondRect))
                    {
                        if(firstBox.kind == 1)
                        {
                            return firstBox.kind;
                        } else
                        {
                            return secondBox.kind;
                        }
                    }
                }
            }

        }

        return 0;
    }

    /**
     * Puts the cursor on the first animation of its current group with frameTick 1 and tick 0, and
     * clears any pending switch by setting nextGroup to -1; group itself is not changed.
     */
    public void resetCursor(Coefficients cursor)
    {
        cursor.frameTick = 1;
        cursor.tick = 0;
        cursor.animation = 0;
        cursor.nextGroup = -1;
    }

    /**
     * Call once per tick. A pending nextGroup of 0 or more is applied first, and that call returns
     * false without counting a tick. Otherwise the animation stays current while its duration
     * exceeds frameTick, so duration 3 lasts three calls: frameTick goes 1 to 2, then 2 to 3, then
     * 3 is not below 3 and the cursor moves on. Returns true only when it steps past the group's
     * last animation and wraps to animation 0 with tick reset.
     */
    public boolean advanceCursor(ItemRecord record, Coefficients cursor)
    {
        if(cursor.nextGroup >= 0)
        {
            cursor.group = cursor.nextGroup;
            resetCursor(cursor);
            return false;
        }
        cursor.tick++;
        LevelData animation = getAnimationAtCursor(record, cursor);
        if(animation.duration > cursor.frameTick)
        {
            cursor.frameTick++;
            return false;
        }
        // A duration of 0 or 1 lands here on the first call, so each animation is current for at
        // least one call.
        cursor.frameTick = 1;
        cursor.animation++;
        ItemSlot group = getFrameGroupAtCursor(record, cursor);
        if(cursor.animation > group.animationCount - 1)
        {
            cursor.tick = 0;
            cursor.frameTick = 1;
            cursor.animation = 0;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Like advanceCursor, but holds on the last animation instead of wrapping: the index is
     * stepped back, tick is not reset, and true is returned again each time that animation's
     * duration runs out. group and animation are read before the nextGroup check, and a pending
     * switch takes effect without using them.
     */
    public boolean advanceCursorOnce(ItemRecord record, Coefficients cursor)
    {
        ItemSlot group = getFrameGroupAtCursor(record, cursor);
        LevelData animation = getAnimationAtCursor(record, cursor);
        if(cursor.nextGroup >= 0)
        {
            cursor.group = cursor.nextGroup;
            resetCursor(cursor);
            return false;
        }
        cursor.tick++;
        if(animation.duration > cursor.frameTick)
        {
            cursor.frameTick++;
            return false;
        }
        cursor.frameTick = 1;
        cursor.animation++;
        if(cursor.animation > group.animationCount - 1)
        {
            cursor.animation--;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Timing comes from the animation in the cursor's own group, while the wrap limit is the
     * animation count of the group passed in; nextGroup is neither checked nor cleared. On a wrap
     * it resets tick, frameTick and animation and returns true, like advanceCursor.
     */
    public boolean advanceGroup(ItemRecord record, Coefficients cursor, short group)
    {
        ItemSlot frameGroup = getFrameGroup(record, group);
        LevelData animation = getAnimationAtCursor(record, cursor);
        cursor.tick++;
        if(animation.duration > cursor.frameTick)
        {
            cursor.frameTick++;
            return false;
        }
        cursor.frameTick = 1;
        cursor.animation++;
        if(cursor.animation > frameGroup.animationCount - 1)
        {
            cursor.tick = 0;
            cursor.frameTick = 1;
            cursor.animation = 0;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Takes the union of the frames' drawn rectangles, each placed at its offset with its source
     * width and height. Example: frames at (-4, -10) sized 8x12 and (2, -6) sized 10x6 give x -4,
     * y -10, width 16 (12 - -4) and height 12 (2 - -10). loadSprite calls it only with frameCount
     * above 0; with no frames the result would be x 10000 and width -20000.
     */
    public void computeBounds(LevelData animation, Building frames[])
    {
        int minX = 10000;
        int minY = 10000;
        int maxX = -10000;
        int maxY = -10000;
        for(int i1 = 0; i1 < animation.frameCount; i1++)
        {
            if(frames[i1].offset.first < minX)
            {
                minX = frames[i1].offset.first;
            }
            if(maxX < frames[i1].offset.first + frames[i1].source.width)
            {
                maxX = frames[i1].offset.first + frames[i1].source.width;
            }
            if(minY > frames[i1].offset.second)
            {
                minY = frames[i1].offset.second;
            }
            if(maxY < frames[i1].offset.second + frames[i1].source.height)
            {
                maxY = frames[i1].offset.second + frames[i1].source.height;
            }
        }

        animation.bounds.x = minX;
        animation.bounds.y = minY;
        animation.bounds.width = maxX - minX;
        animation.bounds.height = maxY - minY;
    }

    /**
     * Draws the crosshair placeholder instead of the sprite when either index is at or past its
     * count, so a bad index shows on screen rather than failing in a lookup; negative indices are
     * not caught here.
     */
    public void drawFrameAt(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted)
    {
        ItemSlot group = null;
        if(animationGroupIndex >= record.groupCount)
        {
            drawCrosshair(destX, destY);
            return;
        }
        group = getFrameGroup(record, animationGroupIndex);
        if(animationIndex >= group.animationCount)
        {
            drawCrosshair(destX, destY);
            return;
        } else
        {
            drawFrames(record, (short)animationGroupIndex, (short)animationIndex, destX, destY, inverted);
            return;
        }
    }

    /**
     * Same placeholder fallback as drawFrameAt, using the cursor's group and animation.
     */
    public void drawCursorFrame(ItemRecord record, Coefficients cursor, int destX, int destY, boolean inverted)
    {
        if(cursor.group >= record.groupCount)
        {
            drawCrosshair(destX, destY);
            return;
        }
        ItemSlot group = getFrameGroupAtCursor(record, cursor);
        if(cursor.animation >= group.animationCount)
        {
            drawCrosshair(destX, destY);
            return;
        } else
        {
            drawFrames(record, cursor.group, cursor.animation, destX, destY, inverted);
            return;
        }
    }

    /**
     * Draws the animation's frames in order, each from its cached texture, at dest plus the
     * frame's offset. Tint is 0 and the frame's own alpha is passed; flag 32 is added only when
     * that alpha is above 0. Flag 2048 is set exactly when flipped and inverted differ.
     */
    public void drawFrames(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted)
    {
        short textureIds[] = null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.textureIds;
        for(int frameIndex = 0; frameIndex < animation.frameCount; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, (byte)frameIndex);
            // The cache is asked for the record's texture id at frame.textureIndex, once per frame
            // on every draw.
            CachedFrame frameImage = imageCache.getImage(textureIds[frame.textureIndex], true);
            short alpha = frame.alpha;
            if(inverted)
            {
                // Mirrors the frame's pixels about column destX. Example: destX 100, offset 5 and
                // width 20 normally cover 105..124; inverted, the frame starts at 100 - 5 - 19 =
                // 76 and covers 76..95.
                int mirroredX = -frame.offset.first + destX - (frame.source.width - 1);
                if(frame.flipped)
                {
                    painter.drawImageFlipped(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, 0, alpha, alpha <= 0 ? 0 : 32);
                } else
                {
                    painter.drawImageFlipped(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, 0, alpha, 2048 | (alpha <= 0 ? 0 : 32));
                }
                continue;
            }
            if(frame.flipped)
            {
                painter.drawImageFlipped(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, 0, alpha, 2048 | (alpha <= 0 ? 0 : 32));
            } else
            {
                painter.drawImageFlipped(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, 0, alpha, alpha <= 0 ? 0 : 32);
            }
        }

    }

    /**
     * Like drawFrames, but the caller's tint, alpha and flags go to every frame instead of the
     * frame's own alpha; the frame's alpha only decides whether 0x20 is added.
     */
    public void drawFramesColored(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted,
        int tintColor, int alpha, int flags)
    {
        short textureIds[] = null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.textureIds;
        for(int frameIndex = 0; frameIndex < animation.frameCount; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, frameIndex);
            CachedFrame frameImage = imageCache.getImage(textureIds[frame.textureIndex], true);
            int frameAlpha = frame.alpha;
            // flags is the parameter itself, so once a frame below 32 adds 0x20 it stays set for
            // every later frame in this call.
            if(frameAlpha < 32)
            {
                flags |= 0x20;
            }
            if(inverted)
            {
                int mirroredX = -frame.offset.first + destX - (frame.source.width - 1);
                if(frame.flipped)
                {
                    painter.drawImageFlipped(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, flags);
                } else
                {
                    painter.drawImageFlipped(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, 2048 | flags);
                }
                continue;
            }
            if(frame.flipped)
            {
                painter.drawImageFlipped(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, 2048 | flags);
            } else
            {
                painter.drawImageFlipped(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, flags);
            }
        }

    }

    /**
     * Same placement, mirroring and flag rules as drawFramesColored, but each frame goes to
     * textDrawer.drawTransformedImage instead of the painter.
     */
    public void drawFramesStatic(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted,
        int tintColor, int alpha, int flags)
    {
        short textureIds[] = null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.textureIds;
        for(int frameIndex = 0; frameIndex < animation.frameCount; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, frameIndex);
            CachedFrame frameImage = imageCache.getImage(textureIds[frame.textureIndex], true);
            int frameAlpha = frame.alpha;
            if(frameAlpha < 32)
            {
                flags |= 0x20;
            }
            if(inverted)
            {
                int mirroredX = -frame.offset.first + destX - (frame.source.width - 1);
                if(frame.flipped)
                {
                    textDrawer.drawTransformedImage(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, flags);
                } else
                {
                    textDrawer.drawTransformedImage(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, 2048 | flags);
                }
                continue;
            }
            if(frame.flipped)
            {
                textDrawer.drawTransformedImage(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, 2048 | flags);
            } else
            {
                textDrawer.drawTransformedImage(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, tintColor, alpha, flags);
            }
        }

    }

    /**
     * Shifts the draw point so the chosen anchor of the animation's box size lands on dest, then
     * draws with drawFramesColored. Only the box's width and height are used, not its x and y, and
     * the box is taken unmirrored even when inverted. Example: anchor 4 with a 30x21 box gives dx
     * -15 and dy -10, since 21 >> 1 is 10.
     */
    public void drawFramesAnchored(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted,
        int tintColor, int alpha, int flags, int anchor)
    {
        Rect box = getAnimationBox(record, animationGroupIndex, animationIndex, false);
        int height = box.height;
        int width = box.width;
        int dx;
        int dy;
        // anchor picks a point of a 3x3 grid: left/centre/right, then top/middle/bottom
        switch(anchor)
        {
        case 1:
            dx = -(width >> 1);
            dy = 0;
            break;
        case 2:
            dx = -width;
            dy = 0;
            break;
        case 3:
            dx = 0;
            dy = -(height >> 1);
            break;
        case 4:
            dx = -(width >> 1);
            dy = -(height >> 1);
            break;
        case 5:
            dx = -width;
            dy = -(height >> 1);
            break;
        case 6:
            dx = 0;
            dy = -height;
            break;
        case 7:
            dx = -(width >> 1);
            dy = -height;
            break;
        case 8:
            dx = -width;
            dy = -height;
            break;
        // Any anchor outside 1..8, including 0, leaves the draw point unshifted.
        default:
            dx = 0;
            dy = 0;
            break;
        }
        drawFramesColored(record, (short)animationGroupIndex, (short)animationIndex, destX + dx, destY + dy, inverted, tintColor, alpha, flags);
    }

    /**
     * Same rules as drawFramesColored, with zoom passed through to textDrawer.drawZoomed;
     * positions here are computed without zoom, so the offsets are unscaled.
     */
    public void drawFramesVariant(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, int zoom, boolean inverted,
        int tintColor, int alpha, int flags)
    {
        short textureIds[] = null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.textureIds;
        for(short frameIndex = 0; frameIndex < animation.frameCount; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, frameIndex);
            CachedFrame frameImage = imageCache.getImage(textureIds[frame.textureIndex], true);
            int frameAlpha = frame.alpha;
            if(frameAlpha < 32)
            {
                flags |= 0x20;
            }
            if(inverted)
            {
                int mirroredX = -frame.offset.first + destX - (frame.source.width - 1);
                if(frame.flipped)
                {
                    textDrawer.drawZoomed(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, flags);
                } else
                {
                    textDrawer.drawZoomed(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, 2048 | flags);
                }
                continue;
            }
            if(frame.flipped)
            {
                textDrawer.drawZoomed(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, 2048 | flags);
            } else
            {
                textDrawer.drawZoomed(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, flags);
            }
        }

    }

    /**
     * Same as drawFramesVariant but drawn through painter.drawImageZoomed, with the group and
     * animation indices typed as short.
     */
    public void drawFramesShort(ItemRecord record, short animationGroupIndex, short animationIndex, int destX, int destY, int zoom, boolean inverted,
        int tintColor, int alpha, int flags)
    {
        short textureIds[] = null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.textureIds;
        for(short frameIndex = 0; frameIndex < animation.frameCount; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, frameIndex);
            CachedFrame frameImage = imageCache.getImage(textureIds[frame.textureIndex], true);
            int frameAlpha = frame.alpha;
            if(frameAlpha < 32)
            {
                flags |= 0x20;
            }
            if(inverted)
            {
                int mirroredX = -frame.offset.first + destX - (frame.source.width - 1);
                if(frame.flipped)
                {
                    painter.drawImageZoomed(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, flags);
                } else
                {
                    painter.drawImageZoomed(mirroredX, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, 2048 | flags);
                }
                continue;
            }
            if(frame.flipped)
            {
                painter.drawImageZoomed(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, 2048 | flags);
            } else
            {
                painter.drawImageZoomed(destX + frame.offset.first, destY + frame.offset.second, frame.source.width, frame.source.height, frameImage, frame.source.x, frame.source.y, zoom, tintColor, alpha, flags);
            }
        }

    }

    /**
     * Shares rather than copies: the target gets the source's arrays and group objects and is
     * marked loaded, so loadSprite skips it. Unloading either record clears the animations both
     * point to and releases textures the other still uses.
     */
    public void copySprite(ItemRecord source, ItemRecord target)
    {
        target.textureCount = source.textureCount;
        target.textureIds = source.textureIds;
        target.groupCount = source.groupCount;
        target.groups = source.groups;
        target.loaded = true;
    }

    /**
     * Draws a 10x10 placeholder at x, y: a red border, a white inside and a red X.
     */
    public void drawCrosshair(int x, int y)
    {
        // The order matters: the white 8x8 fill covers all but a one-pixel ring of the red square,
        // and the two red diagonals from (2,2) to (7,7) and (7,2) to (2,7) are drawn on top.
        painter.fillRect(x, y, 10, 10, painter.packRgb565Direct(255, 0 , 0));
        painter.fillRect(x + 1, y + 1, 8, 8, painter.packRgb565Direct(255, 255, 255));
        painter.drawLine(x + 2, y + 2, x + 7, y + 7, painter.packRgb565Direct(255, 0, 0), 0, 16);
        painter.drawLine(x + 7, y + 2, x + 2, y + 7, painter.packRgb565Direct(255, 0, 0), 0, 16);
    }
}
