/*
 * Draws onto the game's offscreen Graphics for a fixed 240x320 screen: clipped and flipped images,
 * per-pixel blended, zoomed or tinted copies, and lines, rectangles and text. Colors for
 * primitives arrive as RGB565 and pass through convert565To888 before setColor. The software paths
 * read source pixels into the shared pixelBuffer, read the screen area with game.grabPixels,
 * combine each pixel in blendColor, then draw the result back as a new Image. When
 * GameCanvas.fastPath is set they fall back to drawImageClipped or fillRect.
 */
package velmevio;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Renderer {

    private GameCanvas game;

    /**
     * Keeps the top 5, 6 and 5 bits of 8-bit channels; (255, 128, 64) gives 0xF800 | 0x400 | 0x8 =
     * 0xFC08.
     */
    public int packRgb565(int r, int g, int b) {
        return ((r >> 3) & 0x1f) << 11 | ((g >> 2) & 0x3f) << 5 | ((b >> 3) & 0x1f);
    }

    public int extractRed(int color) {
        return (color & 0xF800) >> 11;
    }

    public int extractGreen(int color) {
        return (color & 0x7E0) >> 5;
    }

    public int extractBlue(int color) {
        return color & 0x1F;
    }

    /**
     * Moves each field to the top of its 8-bit channel with zero low bits, so 0xFFFF becomes
     * 0xF8FCF8.
     */
    public int convert565To888(int color) {
        int r = extractRed(color);
        int g = extractGreen(color);
        int b = extractBlue(color);
        return (r << 19 | g << 10 | b << 3);
    }

    public Renderer() {
        game = GameCanvas.instance;
    }

    public final short sentinelShort = -2017;   // 0xF81F
    public final int sentinelB = 31775;         // 0x7C1F
    public final int sentinelC = 194575;        // 0x2F80F
    /**
     * Magenta color key: the blended and zoomed loops skip a source pixel whose low 24 bits equal
     * this, or whose alpha byte is zero.
     */
    public final int transparentColor = 16711935; // 0xFF00FF

    public int getVersion() {
        return 1;
    }

    /**
     * The clipping code below writes 240 and 320 as literals, so changing these getters alone does
     * not move those bounds.
     */
    public int getScreenWidth() {
        return 240;
    }

    public int getScreenHeight() {
        return 320;
    }

    /**
     * The drawing surface, whose clip is the whole 240x320 screen.
     */
    public ItemHolder getSurface() {
        ItemHolder surface = new ItemHolder();
        game.setRect(surface.clip, 0, 0, getScreenWidth(), getScreenHeight());
        return surface;
    }

    /**
     * Clips the source to the image size, then clips the destination to the 240x320 screen.
     * Nothing is drawn if either size ends up at zero or below. Flag priority is 0x800 mirror,
     * then 0x1000 mirror plus rot180, then 0x2000 rot180.
     */
    public void drawImageClipped(int dstX, int dstY, int width, int height, CachedFrame img, int srcX, int srcY, int flags) {
        if (img == null) return;

        // A negative source origin shortens the area by the same amount; srcX -4 with width 20
        // becomes srcX 0, width 16.
        if (srcX < 0) { width += srcX; srcX = 0; }
        if (srcY < 0) { height += srcY; srcY = 0; }

        if (srcX + width > img.width) width = img.width - srcX;
        if (srcY + height > img.height) height = img.height - srcY;

        int dx = dstX;
        int dy = dstY;
        int dw = width;
        int dh = height;

        // The screen clip goes into dx, dy, dw, dh, while dstX and dstY keep the unclipped
        // position for the source shift below.
        if (dx < 0) { dw += dx; dx = 0; }
        if (dx + dw > 240) dw = 240 - dx;
        if (dy < 0) { dh += dy; dy = 0; }
        if (dy + dh > 320) dh = 320 - dy;

        if (dw <= 0 || dh <= 0) return;

        // When screen clipping removed columns, the source start must move to match. Unflipped,
        // dstX -5 with width 20 gives dw 15 and skips 5 source columns. When 0x800 or 0x2000
        // mirrors columns, the screen's left shows the image's right side, so dstX -5 leaves srcX
        // unchanged while dstX 230 gives dw 10 and skips the first 10 source columns.
        if (width != dw) {
            if ((flags & 0x800) == 0 && (flags & 0x2000) == 0) {
                if (dstX < 0) {
                    srcX -= dstX;
                    dstX = 0;
                }
            } else {
                srcX += width - dw;
                if (dstX < 0) {
                    srcX += dstX;
                    dstX = 0;
                }
            }
        }
        // Same rule for rows; 0x1000 (TRANS_MIRROR_ROT180, a vertical flip) and 0x2000
        // (TRANS_ROT180) reverse row order, so they take the flipped branch.
        if (height != dh) {
            if ((flags & 0x1000) == 0 && (flags & 0x2000) == 0) {
                if (dstY < 0) {
                    srcY -= dstY;
                    dstY = 0;
                }
            } else {
                srcY += height - dh;
                if (dstY < 0) {
                    srcY += dstY;
                    dstY = 0;
                }
            }
        }

        if ((flags & 0x800) != 0) {
            game.offscreen.drawRegion(img.image, srcX, srcY, dw, dh, Sprite.TRANS_MIRROR, dx, dy, Graphics.TOP | Graphics.LEFT);
        } else if ((flags & 0x1000) != 0) {
            game.offscreen.drawRegion(img.image, srcX, srcY, dw, dh, Sprite.TRANS_MIRROR_ROT180, dx, dy, Graphics.TOP | Graphics.LEFT);
        } else if ((flags & 0x2000) != 0) {
            game.offscreen.drawRegion(img.image, srcX, srcY, dw, dh, Sprite.TRANS_ROT180, dx, dy, Graphics.TOP | Graphics.LEFT);
        } else {
            game.offscreen.drawRegion(img.image, srcX, srcY, dw, dh, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Falls back to a plain draw when no tint is set (both 0), or when alpha is 32, which is full
     * source weight in blendColor's 0..32 scale.
     */
    public void drawImageFlipped(int dstX, int dstY, int width, int height, CachedFrame img, int srcX, int srcY, int tintColor, int alpha, int flags) {
        // With fastPath set, tint and alpha are dropped and only the flip flags apply.
        if (GameCanvas.fastPath) {
            drawImageClipped(dstX, dstY, width, height, img, srcX, srcY, flags);
            return;
        }

        if (tintColor == 0 && alpha == 0 || alpha == 32) {
            drawImageClipped(dstX, dstY, width, height, img, srcX, srcY, flags);
            return;
        }

        drawImageBlended(dstX, dstY, width, height, img, srcX, srcY, tintColor, alpha, flags);
    }

    /**
     * Clips like drawImageClipped, then blends in software: each drawable source pixel is combined
     * with the screen pixel under it through blendColor, and flips are done by index mapping
     * rather than a Sprite transform.
     */
    public void drawImageBlended(int dstX, int dstY, int width, int height, CachedFrame img, int srcX, int srcY, int tintColor, int alpha, int flags) {
        if (GameCanvas.fastPath) {
            drawImageClipped(dstX, dstY, width, height, img, srcX, srcY, flags);
            return;
        }

        // This clipping and source shift repeat drawImageClipped line for line, so a change to one
        // belongs in both.
        if (srcX < 0) { width += srcX; srcX = 0; }
        if (srcY < 0) { height += srcY; srcY = 0; }

        if (srcX + width > img.width) width = img.width - srcX;
        if (srcY + height > img.height) height = img.height - srcY;

        int dx = dstX;
        int dy = dstY;
        int dw = width;
        int dh = height;

        if (dx < 0) { dw += dx; dx = 0; }
        if (dx + dw > 240) dw = 240 - dx;
        if (dy < 0) { dh += dy; dy = 0; }
        if (dy + dh > 320) dh = 320 - dy;

        if (dw <= 0 || dh <= 0) return;

        if (width != dw) {
            if ((flags & 0x800) == 0 && (flags & 0x2000) == 0) {
                if (dstX < 0) {
                    srcX -= dstX;
                    dstX = 0;
                }
            } else {
                srcX += width - dw;
                if (dstX < 0) {
                    srcX += dstX;
                    dstX = 0;
                }
            }
        }
        if (height != dh) {
            if ((flags & 0x1000) == 0 && (flags & 0x2000) == 0) {
                if (dstY < 0) {
                    srcY -= dstY;
                    dstY = 0;
                }
            } else {
                srcY += height - dh;
                if (dstY < 0) {
                    srcY += dstY;
                    dstY = 0;
                }
            }
        }

        // pixelBuffer may be longer than dw*dh; getRGB with scan length dw packs the rows, so only
        // the first dw*dh entries count.
        int[] srcPixels = ensureBuffer(dw * dh);
        img.image.getRGB(srcPixels, 0, dw, srcX, srcY, dw, dh);

        int srcOff = 0;
        // Here dstX and dstY equal the clipped dx and dy, since a negative origin always shrank dw
        // or dh and took a reset branch.
        int[] dstPixels = game.grabPixels(dstX, dstY, dw, dh);
        int dstOff = 0;

        // Horizontal mirror: source column d goes to screen column dw-1-d, so with dw 10 column 0
        // lands at 9. Skipped pixels keep the grabbed screen value; written ones are forced
        // opaque.
        if ((flags & 0x800) != 0) {
            for (int y = 0; y < dh; y++) {
                int d = 0;
                int s = dw - 1;
                for (; d < dw; d++, s--) {
                    if (transparentColor != (srcPixels[srcOff + d] & 0xFFFFFF) && (srcPixels[srcOff + d] & 0xFF000000) != 0) {
                        dstPixels[dstOff + s] = (0xFF000000 | blendColor(srcPixels[srcOff + d], dstPixels[dstOff + s], tintColor, alpha, flags));
                    }
                }
                srcOff += dw;
                dstOff += dw;
            }
        } else if ((flags & 0x1000) != 0) {
            int off = dw * (dh - 1);
            for (int y = 0; y < dh; y++) {
                int d = 0;
                int s = 0;
                for (; d < dw; d++, s++) {
                    if (transparentColor != (srcPixels[srcOff + d] & 0xFFFFFF) && (srcPixels[srcOff + d] & 0xFF000000) != 0) {
                        dstPixels[off + s] = (0xFF000000 | blendColor(srcPixels[srcOff + d], dstPixels[off + s], tintColor, alpha, flags));
                    }
                }
                srcOff += dw;
                off -= dw;
            }
        } else if ((flags & 0x2000) != 0) {
            int off = dw * (dh - 1);
            for (int y = 0; y < dh; y++) {
                int d = 0;
                int s = dw - 1;
                for (; d < dw; d++, s--) {
                    if (transparentColor != (srcPixels[srcOff + d] & 0xFFFFFF) && (srcPixels[srcOff + d] & 0xFF000000) != 0) {
                        dstPixels[off + s] = (0xFF000000 | blendColor(srcPixels[srcOff + d], dstPixels[off + s], tintColor, alpha, flags));
                    }
                }
                srcOff += dw;
                off -= dw;
            }
        } else {
            for (int y = 0; y < dh; y++) {
                int d = 0;
                int s = 0;
                for (; d < dw; d++, s++) {
                    if (transparentColor != (srcPixels[srcOff + d] & 0xFFFFFF) && (srcPixels[srcOff + d] & 0xFF000000) != 0) {
                        dstPixels[dstOff + s] = (0xFF000000 | blendColor(srcPixels[srcOff + d], dstPixels[dstOff + s], tintColor, alpha, flags));
                    }
                }
                srcOff += dw;
                dstOff += dw;
            }
        }

        // processAlpha is false, so the image is opaque; pixels the loops skipped still hold the
        // grabbed screen color and look unchanged.
        Image blended = Image.createRGBImage(dstPixels, dw, dh, false);
        game.offscreen.drawRegion(blended, 0, 0, dw, dh, Sprite.TRANS_NONE, dstX, dstY, Graphics.TOP | Graphics.LEFT);
        dstPixels = null;
        srcPixels = null;
    }

    /**
     * Takes only the first nonzero clipX; later calls return false. A call with clipX 0 returns
     * true but leaves the field 0, so the next call can still succeed.
     */
    public boolean trySetClip(int clipX, int clipY) {
        if (this.clipX != 0) {
            return false;
        }
        this.clipX = clipX;
        this.clipY = clipY;
        return true;
    }

    /**
     * Forwards to drawImageFlipped, so the output equals one flipped and tinted draw of the width
     * by height area.
     */
    public void drawImageTiled(int dstX, int dstY, int width, int height, CachedFrame img, int srcX, int srcY,
            int tileW, int tileH, int tintColor, int alpha, int flags) {
        drawImageFlipped(dstX, dstY, width, height, img, srcX, srcY, tintColor, alpha, flags);
    }

    /**
     * blendMode serves as flip flags for the drawImageClipped fallbacks and as blend flags for
     * blendColor; the zoom loop applies no flip itself. Scales of 1 or less draw unscaled, and
     * scales above 8 are capped at 8.
     */
    public void drawImageZoomed(int dstX, int dstY, int width, int height, CachedFrame img, int srcX, int srcY,
            int scale, int tintColor, int alpha, int blendMode) {
        if (GameCanvas.fastPath) {
            drawImageClipped(dstX, dstY, width, height, img, srcX, srcY, blendMode);
            return;
        }

        Rect src = new Rect();
        Rect dst = new Rect();

        if (scale <= 1) {
            drawImageClipped(dstX, dstY, width, height, img, srcX, srcY, blendMode);
            return;
        }
        if (scale > 8) {
            scale = 8;
        }

        game.setRect(src, srcX, srcY, width, height);
        game.setRect(dst, dstX, dstY, width * scale, height * scale);

        // The destination is moved, not cropped, to stay on screen: x 230 with width 10 at scale 2
        // moves to 220.
        if (dst.x < 0) dst.x = 0;
        if (dst.y < 0) dst.y = 0;
        if (dst.x + dst.width > 240) dst.x = 240 - dst.width;
        if (dst.y + dst.height > 320) dst.y = 320 - dst.height;

        int[] srcPixels = ensureBuffer(src.width * src.height);
        img.image.getRGB(srcPixels, 0, src.width, src.x, src.y, src.width, src.height);

        int srcOff = 0;
        int[] dstPixels = game.grabPixels(dst.x, dst.y, dst.width, dst.height);
        int dstOff = 0;

        // Nearest-neighbour scaling: x / scale repeats each source column scale times, and the
        // source row advances after every scale screen rows. At scale 3, screen columns 0..2 read
        // source column 0, and rows 0..2 share source row 0 until (2 + 1) % 3 == 0.
        for (int y = 0; y < dst.height; y++) {
            for (int x = 0; x < dst.width; x++) {
                int px = srcPixels[srcOff + x / scale];
                if (transparentColor != (px & 0xFFFFFF) && (px & 0xFF000000) != 0) {
                    dstPixels[dstOff + x] = (0xFF000000 | blendColor(px, dstPixels[dstOff + x], tintColor, alpha, blendMode));
                }
            }
            if ((y + 1) % scale == 0) {
                srcOff += src.width;
            }
            dstOff += dst.width;
        }

        Image zoomed = Image.createRGBImage(dstPixels, dst.width, dst.height, false);
        game.offscreen.drawRegion(zoomed, 0, 0, dst.width, dst.height, Sprite.TRANS_NONE, dst.x, dst.y, Graphics.TOP | Graphics.LEFT);
        srcPixels = null;
        dstPixels = null;
        src = null;
        dst = null;
    }

    /**
     * color is RGB565, and it stays set on the offscreen Graphics for later draws that do not set
     * their own.
     */
    public void drawLine(int x1, int y1, int x2, int y2, int color, int tintB, int tintG) {
        int rgb = convert565To888(color);
        game.offscreen.setColor(rgb);
        game.offscreen.drawLine(x1, y1, x2, y2);
    }

    public void drawRectOutline(int x, int y, int w, int h, int color, int tintB, int tintG) {
        int rgb = convert565To888(color);
        game.offscreen.setColor(rgb);
        game.offscreen.drawRect(x, y, w, h);
    }

    /**
     * Recolors the screen area in place, passing each pixel to blendColor as both source and
     * destination. Under fastPath the area is filled with tintColor instead, which fillRect reads
     * as RGB565 while blendColor reads it as 0xRRGGBB.
     */
    public void drawTintedRegion(int x, int y, int width, int height, int tintColor, int alpha, int flags) {
        if (GameCanvas.fastPath) {
            fillRect(x, y, width, height, tintColor);
            return;
        }

        Rect dst = new Rect();
        Rect clip = new Rect();

        game.setRect(dst, x, y, width, height);
        game.setRect(clip, 0, 0, 240, 320);

        // Clips y before x; x -10 with width 50 becomes x 0 with width 40, and anything past 240
        // or 320 is cut.
        if (y < 0) {
            dst.y = 0;
            dst.height += y;
        }
        if (dst.y + dst.height > clip.height) {
            dst.height = clip.height - dst.y;
        }
        if (x < 0) {
            dst.x = 0;
            dst.width += x;
        }
        if (dst.x + dst.width > clip.width) {
            dst.width = clip.width - dst.x;
        }

        if (dst.width <= 0 || dst.height <= 0) return;

        if (!game.containsRect(clip, dst)) return;

        // Caps each grab near 20000 pixels by drawing row bands: width 240 gives 83 rows per band,
        // so 320 rows are done as 83, 83, 83 and 71.
        int chunkH;
        if (dst.width * dst.height <= 20000) {
            chunkH = dst.height;
        } else {
            chunkH = 20000 / dst.width;
        }

        for (int y2 = 0; y2 < dst.height; y2 += chunkH) {
            int h = dst.height - y2;
            if (h > chunkH) h = chunkH;

            int[] pixels = game.grabPixels(dst.x, dst.y + y2, dst.width, h);
            int off = 0;
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < dst.width; col++) {
                    // With flags 0x10 and alpha 16, red 200 tinted with red 0 becomes (200*16 +
                    // 0*16) >> 5 = 100.
                    pixels[off + col] = (0xFF000000 | blendColor(pixels[off + col], pixels[off + col], tintColor, alpha, flags));
                }
                off += dst.width;
            }
            // Every pixel got alpha 0xFF above, so the band draws opaque even with processAlpha
            // true.
            Image tile = Image.createRGBImage(pixels, dst.width, h, true);
            game.offscreen.drawRegion(tile, 0, 0, dst.width, h, Sprite.TRANS_NONE, dst.x, dst.y + y2, Graphics.TOP | Graphics.LEFT);
            tile = null;
            pixels = null;
        }
        game.pixelCache = null;
    }

    public void fillRect(int x, int y, int w, int h, int color) {
        int rgb = convert565To888(color);
        game.offscreen.setColor(rgb);
        game.offscreen.fillRect(x, y, w, h);
    }

    public void drawPlaceholder(int x, int y, int w, int h, int color, int cornerSize, int padding) {
    }

    public void clearScreen(int color) {
        fillRect(0, 0, 240, 320, color);
    }

    public void clearToBlack() {
        fillRect(0, 0, 240, 320, 0);
    }

    /**
     * -1 keeps only its low 16 bits through the masks, so the drawn color is 0xF8FCF8.
     */
    public void clearToWhite() {
        fillRect(0, 0, 240, 320, -1);
    }

    /**
     * Loads "/r/img<packId>/<imgId>.png", so pack 3 image 12 is "/r/img3/12.png". On any exception
     * the image is set to null, width and height are left unchanged, and false is returned rather
     * than throwing.
     */
    boolean loadImage(int packId, int imgId, CachedFrame img) {
        String path = new StringBuffer("/r/img").append(packId).append("/").append(imgId).append(".png").toString();
        try {
            img.image = Image.createImage(path);
            img.width = img.image.getWidth();
            img.height = img.image.getHeight();
            return true;
        } catch (Exception e) {
            img.image = null;
            return false;
        }
    }

    public boolean reloadImage(int packId, int imgId, CachedFrame img) {
        return loadImage(packId, imgId, img);
    }

    public boolean loadImageWithData(int packId, int imgId, CachedFrame img, byte[] data) {
        return loadImage(packId, imgId, img);
    }

    /**
     * Only the image reference is dropped; width and height keep their last values.
     */
    public void releaseImage(CachedFrame img) {
        img.image = null;
    }

    /**
     * Runs up to seven stages in fixed order, each reading the previous result: 0x10 tint, 0x20
     * mix with dstColor, 0x40 add, 0x80 tinted add, 0x100 gray, 0x200 black or white, 0x400
     * invert. alpha weighs the source on a 0..32 scale and a2 weighs the other side. With no stage
     * flag set, srcColor returns unchanged, alpha byte included.
     */
    public int blendColor(int srcColor, int dstColor, int color, int alpha, int flags) {
        int result = srcColor;
        int r, g, b;
        int a2 = 32 - alpha;

        // alpha 24 turns source red 200 and tint red 40 into (200*24 + 40*8) >> 5 = 160. Flag
        // 0x10000000 ignores alpha and takes the plain average.
        if ((flags & 0x10) != 0) {
            r = (result >> 16) & 0xFF;
            g = (result >> 8) & 0xFF;
            b = result & 0xFF;
            int cr = (color >> 16) & 0xFF;
            int cg = (color >> 8) & 0xFF;
            int cb = color & 0xFF;
            if ((flags & 0x10000000) != 0) {
                r = (r + cr) >> 1;
                g = (g + cg) >> 1;
                b = (b + cb) >> 1;
            } else {
                r = (r * alpha + cr * a2) >> 5;
                g = (g * alpha + cg * a2) >> 5;
                b = (b * alpha + cb * a2) >> 5;
            }
            result = (r << 16) | (g << 8) | b;
        }

        // Java adds before shifting, so each channel is (src*alpha + dst*a2) >> 5; alpha 8 turns
        // red 255 over red 0 into 63.
        if ((flags & 0x20) != 0) {
            r = (result >> 16 & 0xFF) * alpha + (dstColor >> 16 & 0xFF) * a2 >> 5;
            g = (result >> 8 & 0xFF) * alpha + (dstColor >> 8 & 0xFF) * a2 >> 5;
            b = (result & 0xFF) * alpha + (dstColor & 0xFF) * a2 >> 5;
            result = r << 16 | g << 8 | b;
        }

        // Adds the alpha-scaled source to the destination and clamps at 255; at alpha 32, red 200
        // over red 100 gives 255.
        if ((flags & 0x40) != 0) {
            r = (result >> 16) & 0xFF;
            g = (result >> 8) & 0xFF;
            b = result & 0xFF;
            int dr = (dstColor >> 16) & 0xFF;
            int dg = (dstColor >> 8) & 0xFF;
            int db = dstColor & 0xFF;
            r = (r * alpha >> 5) + dr;
            g = (g * alpha >> 5) + dg;
            b = (b * alpha >> 5) + db;
            if (r > 255) r = 255;
            if (g > 255) g = 255;
            if (b > 255) b = 255;
            result = (r << 16) | (g << 8) | b;
        }

        // Scales each channel by the tint channel over 32, then by alpha, before adding the
        // destination; red 64 with tint 255 at alpha 32 yields 510 and clamps to 255.
        if ((flags & 0x80) != 0) {
            r = (result >> 16) & 0xFF;
            g = (result >> 8) & 0xFF;
            b = result & 0xFF;
            int dr = (dstColor >> 16) & 0xFF;
            int dg = (dstColor >> 8) & 0xFF;
            int db = dstColor & 0xFF;
            int cr = (color >> 16) & 0xFF;
            int cg = (color >> 8) & 0xFF;
            int cb = color & 0xFF;
            r = ((r * cr >> 5) * alpha >> 5) + dr;
            g = ((g * cg >> 5) * alpha >> 5) + dg;
            b = ((b * cb >> 5) * alpha >> 5) + db;
            if (r > 255) r = 255;
            if (g > 255) g = 255;
            if (b > 255) b = 255;
            result = (r << 16) | (g << 8) | b;
        }

        // Gray level is (r + g + b + 128) >> 2, a sum over four, so pure white becomes 223 per
        // channel.
        if ((flags & 0x100) != 0) {
            r = (result >> 16 & 0xFF) + (result >> 8 & 0xFF) + (result & 0xFF) + 128 >> 2;
            result = r << 16 | r << 8 | r;
        }

        // Same level with a cutoff of 128: gray 100 gives 428 >> 2 = 107 and turns black.
        if ((flags & 0x200) != 0) {
            r = (result >> 16 & 0xFF) + (result >> 8 & 0xFF) + (result & 0xFF) + 128 >> 2;
            if (r < 128) {
                result = 0;
            } else {
                result = 0xFFFFFF;
            }
        }

        // Any alpha byte left in result is dropped here.
        if ((flags & 0x400) != 0) {
            result = (255 - (result >> 16 & 0xFF)) << 16 | (255 - (result >> 8 & 0xFF)) << 8 | (255 - (result & 0xFF));
        }

        return result;
    }

    public int packRgb565Direct(int r, int g, int b) {
        return packRgb565(r, g, b);
    }

    /**
     * Draws 2 pixels above y with a TOP | LEFT anchor; color is RGB565.
     */
    public void drawText(int x, int y, String text, int color, int tintB, int tintG) {
        int rgb = convert565To888(color);
        game.offscreen.setColor(rgb);
        game.offscreen.drawString(text, x, y - 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Puts the previous font back afterwards so later text keeps its style.
     */
    public void drawBoldText(int x, int y, String text, int color, int tintB, int tintG) {
        int rgb = convert565To888(color);
        game.offscreen.setColor(rgb);
        Font f = game.offscreen.getFont();
        Font boldFont = Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize());
        game.offscreen.setFont(boldFont);
        game.offscreen.drawString(text, x, y - 2, Graphics.TOP | Graphics.LEFT);
        game.offscreen.setFont(f);
    }

    /**
     * Scratch array shared by drawImageBlended and drawImageZoomed; it only grows and keeps the
     * previous call's pixels.
     */
    public int[] pixelBuffer = null;

    /**
     * Reallocates only when missing or too short, so asking for 100 then 50 returns the same
     * 100-length array with stale contents.
     */
    public int[] ensureBuffer(int size) {
        if (pixelBuffer == null || pixelBuffer.length < size) {
            pixelBuffer = null;
            pixelBuffer = new int[size];
        }
        return pixelBuffer;
    }

    public final int transformNone = 0;
    public final int transformRot90 = 1;
    public final int transformRot180 = 2;
    public final int transformRot270 = 3;
    public final int transformFlipH = 4;
    public final int transformFlipV = 5;
    public final int anchorNone = 0;
    public final int anchorLeft = 1;
    public final int anchorCenter = 2;
    public final int anchorRight = 3;
    public final int anchorBottom = 4;
    public final int bufferLimit = 512;
    public final int bufferLimitLarge = 1024;
    /**
     * trySetClip fills clipX and clipY only while this is 0.
     */
    public int clipX = 0;
    public int clipY = 0;
    public final int blendNone = 0;
    public final int blendAdd = 1;
    public final int blendMul = 2;
    public short[] palette = new short[256];
}
