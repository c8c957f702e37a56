package velmevio;

/**
 * Parses packed sprite data into an ItemRecord and draws, mirrors, hit-tests and steps through its
 * animations. A record holds texture ids, then groups of animations, and each animation holds
 * hitboxes and frames.
 */
public class SpriteLoader
{

    private GameCanvas gameContext;

    private ResourceLoader dataReader;

    private ImageCache textureCache;

    private Renderer graphics;

    private TextDrawer blitter;

    /**
     * Scratch space for texture payloads. Each payload is copied over the previous one, so only
     * the last texture read stays here.
     */
    public byte buffer[] = new byte[768];

    /**
     * Reads GameCanvas.instance at construction, so that instance has to exist first.
     */
    public SpriteLoader()
    {
        gameContext = GameCanvas.instance;
    }

    /**
     * Must run before any load, unload or draw, because those calls use these four fields.
     */
    public void bindResources()
    {
        dataReader = gameContext.resourceLoader;
        textureCache = gameContext.imageCache;
        graphics = gameContext.painter;
        blitter = gameContext.textDrawer;
    }

    /**
     * Fills the record from packed data only if it is not loaded yet. All multi-byte fields are
     * read through readUnsigned at the given width.
     */
    public void loadSprite(String s, int i, ItemRecord record)
    {
        // A loaded record is left as it is, so a reload needs unloadSprite first.
        if(record.enabled)
        {
            return;
        }
        int offset = 0;
        byte data[] = dataReader.loadSprite(s, i);
        // When no data comes back, the record stays unloaded and untouched.
        if(data == null)
        {
            return;
        }
        offset = 0;
        // The layout starts with a 1-byte texture count.
        record.id = (short)ResourceLoader.readUnsigned(data, offset, 1);
        offset++;
        if(record.id > 0)
        {
            record.values = new short[record.id];
            short ids[] = record.values;
            int j = 0;
            for(int k = 0; k < record.id; k++)
            {
                // Each texture entry is a 2-byte id, a 2-byte payload length, then that many
                // payload bytes.
                int textureId = ResourceLoader.readUnsigned(data, offset, 2);
                offset += 2;
                ids[j++] = (short)textureId;
                int length = ResourceLoader.readUnsigned(data, offset, 2);
                offset += 2;
                if(length > 0)
                {
                    ResourceLoader.copyBytes(data, buffer, offset, length);
                    offset += length;
                }
            }

            // The byte cast makes counts of 128 or more negative, and then the group block is
            // skipped.
            record.level = (byte)ResourceLoader.readUnsigned(data, offset, 1);
            offset++;
            if(record.level > 0)
            {
                record.slots = new ItemSlot[record.level];
                for(int j1 = 0; j1 < record.level; j1++)
                {
                    LevelData animations[] = (LevelData[])null;
                    record.slots[j1] = new ItemSlot();
                    ItemSlot group = record.slots[j1];
                    // Each group starts with a 1-byte animation count, followed by its animations.
                    group.count = (short)ResourceLoader.readUnsigned(data, offset, 1);
                    offset++;
                    group.slots = new LevelData[group.count];
                    animations = group.slots;
                    for(int k1 = 0; k1 < group.count; k1++)
                    {
                        Object frameRefs[] = null;
                        animations[k1] = new LevelData();
                        LevelData animation = animations[k1];
                        // Each animation starts with a 2-byte duration in ticks, so the range is
                        // 0..65535, followed by a 1-byte hitbox count.
                        animation.flags = ResourceLoader.readUnsigned(data, offset, 2);
                        offset += 2;
                        animation.width = (short)ResourceLoader.readUnsigned(data, offset, 1);
                        offset++;
                        if(animation.width > 0)
                        {
                            ScaleRecord hitboxes[] = (ScaleRecord[])null;
                            hitboxes = new ScaleRecord[animation.width];
                            animation.scales = hitboxes;
                            for(int l1 = 0; l1 < animation.width; l1++)
                            {
                                hitboxes[l1] = new ScaleRecord();
                                ScaleRecord hitbox = hitboxes[l1];
                                // Each hitbox takes 17 bytes: a 1-byte kind, then x, y, width and
                                // height at 4 bytes each.
                                hitbox.scale = (short)ResourceLoader.readUnsigned(data, offset++, 1);
                                hitbox.data.x = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                hitbox.data.y = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                hitbox.data.width = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                hitbox.data.height = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                            }

                        }
                        // This count goes through a byte cast as well, so 128 or more reads as
                        // negative and leaves the animation without frames.
                        animation.height = (byte)ResourceLoader.readUnsigned(data, offset++, 1);
                        if(animation.height > 0)
                        {
                            Building frameArray[] = null;
                            frameArray = new Building[animation.height];
                            animation.buildings = frameArray;
                            for(int i2 = 0; i2 < animation.height; i2++)
                            {
                                animation.buildings[i2] = new Building();
                                Building frame = animation.buildings[i2];
                                // Each frame takes 27 bytes: texture index 1, source rect 16,
                                // alpha 1, flip flag 1, offset 8.
                                frame.x = (short)ResourceLoader.readUnsigned(data, offset++, 1);
                                frame.stats.x = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.stats.y = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.stats.width = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.stats.height = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                // Alpha is read as 0..255 and rescaled once the offsets are in.
                                // 255 becomes 32, 128 becomes 16, and anything below 8 becomes 0.
                                frame.y = (short)ResourceLoader.readUnsigned(data, offset++, 1);
                                int flipFlag = ResourceLoader.readUnsigned(data, offset++, 1);
                                if(flipFlag == 0)
                                {
                                    frame.built = false;
                                } else
                                {
                                    frame.built = true;
                                }
                                frame.buildTimer.first = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                frame.buildTimer.second = ResourceLoader.readUnsigned(data, offset, 4);
                                offset += 4;
                                // scale the stored 0..255 alpha down to 0..32
                                frame.y = (short)((frame.y * 32) / 255);
                            }

                            // Bounds are computed only for animations that have frames. For
                            // animations without frames they are never set here.
                            computeBounds(animation, frameArray);
                        }
                    }

                }

            }
            // The record is marked loaded only after every field is parsed.
            record.enabled = true;
            data = (byte[])null;
            return;
        } else
        {
            // With zero textures, the record stays unloaded and no groups are read.
            dataReader.getLength(data);
            return;
        }
    }

    /**
     * Does nothing for a null or unloaded record. Records filled by copySprite share these group
     * and animation objects, so unloading one record also empties the other's.
     */
    public void unloadSprite(ItemRecord record)
    {
        if(record == null)
        {
            return;
        }
        if(!record.enabled)
        {
            return;
        }
        record.enabled = false;
        for(int v = 0; v < record.level; v++)
        {
            ItemSlot group = record.slots[v];
            for(int k1 = 0; k1 < group.count; k1++)
            {
                LevelData animation = group.slots[k1];
                animation.buildings = null;
                animation.scales = null;
            }

            group.slots = null;
        }

        record.slots = null;
        // Releases every texture id this record listed from the image cache.
        for(int i = 0; i < record.id; i++)
        {
            short textureId = record.values[i];
            textureCache.releaseByKey(textureId);
        }

        record.values = null;
    }

    /**
     * Only indices at or past groupCount give null. Any other index goes straight to the array.
     */
    public ItemSlot getFrameGroup(ItemRecord record, int i)
    {
        if(i >= record.level)
        {
            return null;
        } else
        {
            return record.slots[i];
        }
    }

    public LevelData getAnimation(ItemRecord record, int animationGroupIndex, int animationIndex)
    {
        ItemSlot group = getFrameGroup(record, animationGroupIndex);
        if(group == null)
        {
            return null;
        }
        if(animationIndex >= group.count)
        {
            return null;
        } else
        {
            return group.slots[animationIndex];
        }
    }

    /**
     * The cursor has to name an existing animation. The non-inverted result is the animation's own
     * bounds object, so changing it changes the stored bounds.
     */
    public Rect getCursorBox(ItemRecord record, Coefficients cursor, boolean inverted)
    {
        LevelData animation = getAnimationAtCursor(record, cursor);
        Rect bounds = animation.bounds;
        Rect mirrored = animation.margin;
        if(inverted)
        {
            // Mirrors the box about x = 0. For example, x = -5 and width = 20 become x = -15, so
            // -5..15 turns into -15..5. The shared margin rect is overwritten on every inverted
            // call.
            int i = -bounds.x - bounds.width;
            gameContext.setRect(mirrored, i, bounds.y, bounds.width, bounds.height);
            return mirrored;
        } else
        {
            return bounds;
        }
    }

    public Rect getAnimationBox(ItemRecord record, int animationGroupIndex, int animationIndex, boolean inverted)
    {
        LevelData animation = getAnimation(record, (short)animationGroupIndex, (short)animationIndex);
        Rect r = animation.bounds;
        Rect mirrored = animation.margin;
        if(inverted)
        {
            int i = -r.x - r.width;
            gameContext.setRect(mirrored, i, r.y, r.width, r.height);
            return mirrored;
        } else
        {
            return r;
        }
    }

    public Building getFrame(ItemRecord record, int animationGroupIndex, int animationIndex, int frameIndex)
    {
        LevelData animation = getAnimation(record, (short)animationGroupIndex, (short)animationIndex);
        return animation.buildings[frameIndex];
    }

    /**
     * Returns a new Rect, so the caller can change it without touching the frame.
     */
    public Rect getFrameBounds(ItemRecord record, int frameGroupIndex, int animationIndex, int frameIndex)
    {
        Building frame = getFrame(record, frameGroupIndex, animationIndex, frameIndex);
        Rect result = new Rect();
        result.x = frame.stats.x;
        result.y = frame.stats.y;
        result.width = frame.stats.width;
        result.height = frame.stats.height;
        return result;
    }

    public LevelData getAnimationAtCursor(ItemRecord record, Coefficients cursor)
    {
        return getAnimation(record, cursor.kind, cursor.offsetA);
    }

    public ItemSlot getFrameGroupAtCursor(ItemRecord record, Coefficients cursor)
    {
        return getFrameGroup(record, cursor.kind);
    }

    /**
     * An out-of-range group is ignored. Otherwise the animation restarts at 0, while tick and
     * frameTick keep their values.
     */
    public void setCursorAnimation(ItemRecord record, Coefficients cursor, int animationGroupIndex)
    {
        if(animationGroupIndex >= record.level)
        {
            return;
        } else
        {
            cursor.kind = (byte)animationGroupIndex;
            cursor.offsetA = 0;
            return;
        }
    }

    /**
     * i, j is the first sprite's position and k, l its group and animation. i1, j1, k1, l1 are the
     * same for the second sprite. Returns 0 when nothing hits; on a hit, result holds the overlap.
     */
    public short checkCollision(ItemRecord first, int i, int j, int k, int l, boolean inverted,
            ItemRecord second, int i1, int j1, int k1, int l1, boolean inverted1, Rect result)
    {
        LevelData firstAnimation = getAnimation(first, k, l);
        LevelData secondAnimation = getAnimation(second, k1, l1);
        if(firstAnimation.width == 0 || secondAnimation.width == 0)
        {
            return 0;
        }
        short firstCount = firstAnimation.width;
        firstAnimation = getAnimation(first, k, l);
        short secondCount = secondAnimation.width;
        secondAnimation = getAnimation(second, k1, l1);
        for(int i2 = 0; i2 < firstCount; i2++)
        {
            ScaleRecord firstBox = firstAnimation.scales[i2];
            for(int j2 = 0; j2 < secondCount; j2++)
            {
                ScaleRecord secondBox = secondAnimation.scales[j2];
                // Only a first box of kind 1 or lower against a second box of kind 10 or higher is
                // tested.
                if(secondBox.scale >= 10 && firstBox.scale <= 1)
                {
                    Rect firstRect = new Rect();
                    Rect secondRect = new Rect();
                    if(inverted)
                    {
                        // The mirrored x is pos - x - width. For example, pos 100, x 4 and width
                        // 10 give 86, so the box covers 86..96 instead of 104..114.
                        int l2 = -firstBox.data.x;
                        if(l2 > 0)
                        {
                            l2 = l2 + i - firstBox.data.width;
                        } else
                        {
                            l2 = l2 + i - firstBox.data.width;
                        }
                        gameContext.setRect(firstRect, l2, j + firstBox.data.y, firstBox.data.width, firstBox.data.height);
                    } else
                    {
                        gameContext.setRect(firstRect, i + firstBox.data.x, j + firstBox.data.y, firstBox.data.width, firstBox.data.height);
                    }
                    if(inverted1)
                    {
                        int i3 = -secondBox.data.x;
                        if(i3 > 0)
                        {
                            i3 = i3 + i1 - secondBox.data.width;
                        } else
                        {
                            i3 = i3 + i1 - secondBox.data.width;
                        }
                        gameContext.setRect(secondRect, i3, j1 + secondBox.data.y, secondBox.data.width, secondBox.data.height);
                    } else
                    {
                        gameContext.setRect(secondRect, i1 + secondBox.data.x, j1 + secondBox.data.y, secondBox.data.width, secondBox.data.height);
                    }
                    // The first overlapping pair in loop order decides the result. A first box of
                    // kind 1 wins; otherwise the second box's kind is returned.
                    if(gameContext.intersect(result, firstRect, secondRect))
                    {
                        if(firstBox.scale == 1)
                        {
                            return firstBox.scale;
                        } else
                        {
                            return secondBox.scale;
                        }
                    }
                }
            }

        }

        return 0;
    }

    /**
     * Leaves the group as it is. A nextGroup of -1 means no switch is pending.
     */
    public void resetCursor(Coefficients cursor)
    {
        cursor.offsetC = 1;
        cursor.offsetB = 0;
        cursor.offsetA = 0;
        cursor.tail = -1;
    }

    /**
     * Returns true when the last animation of the current group has finished and the cursor has
     * wrapped to animation 0.
     */
    public boolean advanceCursor(ItemRecord record, Coefficients cursor)
    {
        // A pending group switch uses up this whole call. resetCursor clears it, so it takes
        // effect only once.
        if(cursor.tail >= 0)
        {
            cursor.kind = cursor.tail;
            resetCursor(cursor);
            return false;
        }
        cursor.offsetB++;
        LevelData animation = getAnimationAtCursor(record, cursor);
        // frameTick starts at 1, so each animation lasts `duration` calls. With duration 3, the
        // first two calls only count up and the third moves on. Durations of 0 and 1 move on every
        // call.
        if(animation.flags > cursor.offsetC)
        {
            cursor.offsetC++;
            return false;
        }
        cursor.offsetC = 1;
        cursor.offsetA++;
        ItemSlot group = getFrameGroupAtCursor(record, cursor);
        if(cursor.offsetA > group.count - 1)
        {
            cursor.offsetB = 0;
            cursor.offsetC = 1;
            cursor.offsetA = 0;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Works like advanceCursor but stops at the last animation instead of wrapping.
     */
    public boolean advanceCursorOnce(ItemRecord record, Coefficients cursor)
    {
        ItemSlot group = getFrameGroupAtCursor(record, cursor);
        LevelData animation = getAnimationAtCursor(record, cursor);
        if(cursor.tail >= 0)
        {
            cursor.kind = cursor.tail;
            resetCursor(cursor);
            return false;
        }
        cursor.offsetB++;
        if(animation.flags > cursor.offsetC)
        {
            cursor.offsetC++;
            return false;
        }
        cursor.offsetC = 1;
        cursor.offsetA++;
        // The cursor stays on the last animation. Each later expiry of its duration returns true
        // again, and tick is not reset.
        if(cursor.offsetA > group.count - 1)
        {
            cursor.offsetA--;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Takes the animation count from the given group but the duration from the cursor's current
     * animation. A pending nextGroup is ignored here.
     */
    public boolean advanceGroup(ItemRecord record, Coefficients cursor, short group)
    {
        ItemSlot frameGroup = getFrameGroup(record, group);
        LevelData animation = getAnimationAtCursor(record, cursor);
        cursor.offsetB++;
        if(animation.flags > cursor.offsetC)
        {
            cursor.offsetC++;
            return false;
        }
        cursor.offsetC = 1;
        cursor.offsetA++;
        if(cursor.offsetA > frameGroup.count - 1)
        {
            cursor.offsetB = 0;
            cursor.offsetC = 1;
            cursor.offsetA = 0;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Gives the animation the union of all frame rects placed at their offsets. The ±10000
     * starting values assume offsets and extents stay inside that range.
     */
    public void computeBounds(LevelData animation, Building frames[])
    {
        int i = 10000;
        int j = 10000;
        int k = -10000;
        int l = -10000;
        // For example, frames at (-8, -20) sized 16x20 and at (0, -4) sized 10x4 give x = -8, y =
        // -20, width 18 and height 20.
        for(int i1 = 0; i1 < animation.height; i1++)
        {
            if(frames[i1].buildTimer.first < i)
            {
                i = frames[i1].buildTimer.first;
            }
            if(k < frames[i1].buildTimer.first + frames[i1].stats.width)
            {
                k = frames[i1].buildTimer.first + frames[i1].stats.width;
            }
            if(j > frames[i1].buildTimer.second)
            {
                j = frames[i1].buildTimer.second;
            }
            if(l < frames[i1].buildTimer.second + frames[i1].stats.height)
            {
                l = frames[i1].buildTimer.second + frames[i1].stats.height;
            }
        }

        animation.bounds.x = i;
        animation.bounds.y = j;
        animation.bounds.width = k - i;
        animation.bounds.height = l - j;
    }

    /**
     * Draws the crosshair marker instead of the sprite when the group or animation index is past
     * its count.
     */
    public void drawFrameAt(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted)
    {
        ItemSlot group = null;
        if(animationGroupIndex >= record.level)
        {
            drawCrosshair(destX, destY);
            return;
        }
        group = getFrameGroup(record, animationGroupIndex);
        if(animationIndex >= group.count)
        {
            drawCrosshair(destX, destY);
            return;
        } else
        {
            drawFrames(record, (short)animationGroupIndex, (short)animationIndex, destX, destY, inverted);
            return;
        }
    }

    public void drawCursorFrame(ItemRecord record, Coefficients cursor, int i, int j, boolean inverted)
    {
        if(cursor.kind >= record.level)
        {
            drawCrosshair(i, j);
            return;
        }
        ItemSlot group = getFrameGroupAtCursor(record, cursor);
        if(cursor.offsetA >= group.count)
        {
            drawCrosshair(i, j);
            return;
        } else
        {
            drawFrames(record, cursor.kind, cursor.offsetA, i, j, inverted);
            return;
        }
    }

    /**
     * Draws every frame of one animation at destX, destY, using the frame's 0..32 alpha.
     */
    public void drawFrames(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted)
    {
        Object frameRefs[] = null;
        Object imageRefs[] = null;
        short textureIds[] = (short[])null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.values;
        for(int frameIndex = 0; frameIndex < animation.height; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, (byte)frameIndex);
            CachedFrame frameImage = textureCache.getImage(textureIds[frame.x], true);
            short alpha = frame.y;
            if(inverted)
            {
                // Mirrors by pixel column. For example, destX 100, offset 5 and width 20 give 76,
                // so the frame covers 76..95, where unmirrored it covers 105..124.
                int l = -frame.buildTimer.first + destX - (frame.stats.width - 1);
                if(frame.built)
                {
                    // 32 is added to the last argument only when alpha is above 0.
                    graphics.drawImageFlipped(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, 0, alpha, alpha <= 0 ? 0 : 32);
                } else
                {
                    // 2048 is added exactly when `inverted` differs from frame.built, so the two
                    // flips cancel out.
                    graphics.drawImageFlipped(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, 0, alpha, 2048 | (alpha <= 0 ? 0 : 32));
                }
                continue;
            }
            if(frame.built)
            {
                graphics.drawImageFlipped(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, 0, alpha, 2048 | (alpha <= 0 ? 0 : 32));
            } else
            {
                graphics.drawImageFlipped(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, 0, alpha, alpha <= 0 ? 0 : 32);
            }
        }

    }

    /**
     * Colour and transform values go to the renderer unchanged. The same rule applies for adding
     * 2048.
     */
    public void drawFramesColored(ItemRecord record, int animationGroupIndex, int animationIndex, int destX, int destY, boolean inverted,
        int p_TransformMap, int rotation, int mirror)
    {
        Object frameRefs[] = null;
        Object imageRefs[] = null;
        short textureIds[] = (short[])null;
        LevelData animation = getAnimation(record, animationGroupIndex, animationIndex);
        textureIds = record.values;
        for(int frameIndex = 0; frameIndex < animation.height; frameIndex++)
        {
            Building frame = getFrame(record, animationGroupIndex, animationIndex, frameIndex);
            CachedFrame frameImage = textureCache.getImage(textureIds[frame.x], true);
            int k = frame.y;
            // The caller's flag argument is modified in place. Once one frame has alpha below 32,
            // 0x20 stays set for every later frame in this call.
            if(k < 32)
            {
                mirror |= 0x20;
            }
            if(inverted)
            {
                int l = -frame.buildTimer.first + destX - (frame.stats.width - 1);
                if(frame.built)
                {
                    graphics.drawImageFlipped(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, p_TransformMap, rotation, mirror);
                } else
                {
                    graphics.drawImageFlipped(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, p_TransformMap, rotation, 2048 | mirror);
                }
                continue;
            }
            if(frame.built)
            {
                graphics.drawImageFlipped(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, p_TransformMap, rotation, 2048 | mirror);
            } else
            {
                graphics.drawImageFlipped(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, p_TransformMap, rotation, mirror);
            }
        }

    }

    public void drawFramesStatic(ItemRecord record, int level, int animationIndex, int destX, int destY, boolean inverted,
        int colorB, int colorA, int flags)
    {
        Object frameRefs[] = null;
        Object imageRefs[] = null;
        short textureIds[] = (short[])null;
        LevelData animation = getAnimation(record, level, animationIndex);
        textureIds = record.values;
        for(int frameIndex = 0; frameIndex < animation.height; frameIndex++)
        {
            Building frame = getFrame(record, level, animationIndex, frameIndex);
            CachedFrame frameImage = textureCache.getImage(textureIds[frame.x], true);
            int k = frame.y;
            if(k < 32)
            {
                flags |= 0x20;
            }
            if(inverted)
            {
                int l = -frame.buildTimer.first + destX - (frame.stats.width - 1);
                if(frame.built)
                {
                    blitter.drawTransformedImage(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, colorB, colorA, flags);
                } else
                {
                    blitter.drawTransformedImage(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, colorB, colorA, 2048 | flags);
                }
                continue;
            }
            if(frame.built)
            {
                blitter.drawTransformedImage(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, colorB, colorA, 2048 | flags);
            } else
            {
                blitter.drawTransformedImage(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, colorB, colorA, flags);
            }
        }

    }

    /**
     * Shifts the draw point by the size of the unmirrored animation box. The box's own x and y are
     * not added.
     */
    public void drawFramesAnchored(ItemRecord record, int level, int animationIndex, int destX, int destY, boolean inverted,
        int transformMap, int rotation, int mirror, int anchor)
    {
        Rect box = getAnimationBox(record, level, animationIndex, false);
        int height = box.height;
        int width = box.width;
        int dx;
        int dy;
        // anchor picks a point of a 3x3 grid: left/centre/right, then top/middle/bottom
        switch(anchor)
        {
        case 1:
            // For example, a 30x21 box with anchor 4 gives dx = -15 and dy = -10, because 21 >> 1
            // is 10.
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
        default:
            dx = 0;
            dy = 0;
            break;
        }
        drawFramesColored(record, (short)level, (short)animationIndex, destX + dx, destY + dy, inverted, transformMap, rotation, mirror);
    }

    public void drawFramesVariant(ItemRecord record, int level, int animationIndex, int destX, int destY, int alpha, boolean inverted,
        int rotation, int mirror, int flipMask)
    {
        Object frameRefs[] = null;
        Object imageRefs[] = null;
        short textureIds[] = (short[])null;
        LevelData animation = getAnimation(record, level, animationIndex);
        textureIds = record.values;
        for(short frameIndex = 0; frameIndex < animation.height; frameIndex++)
        {
            Building frame = getFrame(record, level, animationIndex, frameIndex);
            CachedFrame frameImage = textureCache.getImage(textureIds[frame.x], true);
            int k = frame.y;
            if(k < 32)
            {
                flipMask |= 0x20;
            }
            if(inverted)
            {
                int l = -frame.buildTimer.first + destX - (frame.stats.width - 1);
                if(frame.built)
                {
                    blitter.drawZoomed(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, alpha, rotation, mirror, flipMask);
                } else
                {
                    blitter.drawZoomed(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, alpha, rotation, mirror, 2048 | flipMask);
                }
                continue;
            }
            if(frame.built)
            {
                blitter.drawZoomed(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, alpha, rotation, mirror, 2048 | flipMask);
            } else
            {
                blitter.drawZoomed(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, frameImage, frame.stats.x, frame.stats.y, alpha, rotation, mirror, flipMask);
            }
        }

    }

    public void drawFramesShort(ItemRecord record, short level, short animationIndex, int destX, int destY, int zoom, boolean inverted,
        int rotation, int mirror, int flags)
    {
        Object frameRefs[] = null;
        Object imageRefs[] = null;
        short textureIds[] = (short[])null;
        LevelData animation = getAnimation(record, level, animationIndex);
        textureIds = record.values;
        for(short frameIndex = 0; frameIndex < animation.height; frameIndex++)
        {
            Building frame = getFrame(record, level, animationIndex, frameIndex);
            CachedFrame cachedframe = textureCache.getImage(textureIds[frame.x], true);
            int k = frame.y;
            if(k < 32)
            {
                flags |= 0x20;
            }
            if(inverted)
            {
                int l = -frame.buildTimer.first + destX - (frame.stats.width - 1);
                if(frame.built)
                {
                    graphics.drawImageZoomed(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, cachedframe, frame.stats.x, frame.stats.y, zoom, rotation, mirror, flags);
                } else
                {
                    graphics.drawImageZoomed(l, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, cachedframe, frame.stats.x, frame.stats.y, zoom, rotation, mirror, 2048 | flags);
                }
                continue;
            }
            if(frame.built)
            {
                graphics.drawImageZoomed(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, cachedframe, frame.stats.x, frame.stats.y, zoom, rotation, mirror, 2048 | flags);
            } else
            {
                graphics.drawImageZoomed(destX + frame.buildTimer.first, destY + frame.buildTimer.second, frame.stats.width, frame.stats.height, cachedframe, frame.stats.x, frame.stats.y, zoom, rotation, mirror, flags);
            }
        }

    }

    /**
     * Makes target share source's arrays and objects instead of copying them. Target is marked
     * loaded even when source is not.
     */
    public void copySprite(ItemRecord source, ItemRecord target)
    {
        target.id = source.id;
        target.values = source.values;
        target.level = source.level;
        target.slots = source.slots;
        target.enabled = true;
    }

    /**
     * Draws a 10x10 placeholder at i, j: a red border, a white inside and a red X.
     */
    public void drawCrosshair(int i, int j)
    {
        graphics.fillRect(i, j, 10, 10, graphics.packRgb565Direct(255, 0 , 0));
        graphics.fillRect(i + 1, j + 1, 8, 8, graphics.packRgb565Direct(255, 255, 255));
        graphics.drawLine(i + 2, j + 2, i + 7, j + 7, graphics.packRgb565Direct(255, 0, 0), 0, 16);
        graphics.drawLine(i + 7, j + 2, i + 2, j + 7, graphics.packRgb565Direct(255, 0, 0), 0, 16);
    }
}
