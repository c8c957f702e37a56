/*
 * Draws anchored text, images and digit strips onto the canvas's offscreen buffer, saves and
 * restores game records through the resource loader, and does per-pixel scaling, mirroring and
 * additive blending for sprites. The constructor captures GameCanvas.instance and builds fresh
 * options and progress objects. bindRefs must then run, once the canvas has its painter, loader,
 * action handler and tracker, before the draw, save and load methods are used, since they reach
 * everything through those copied references. Several draw methods share one anchor scheme: codes
 * 1 to 8 cycle the horizontal shift through none, half and full width, codes 3 to 5 also shift up
 * by half the height and 6 to 8 by the full height, and any other code keeps x and y as the
 * top-left corner.
 */
package velmevio;

import javax.microedition.lcdui.Image;

public class TextDrawer {
   public final boolean fastMode;
   public final boolean visible;
   public int screenWidth;
   public int screenHeight;
   public int centerX;
   public int centerY;
   /**
    * Option settings, stored as record 1 through serialize and deserialize, and reset at the start
    * of loadProgress.
    */
   public SaveData options;
   /**
    * Progress state, stored as record 0 through toBytes and fromBytes.
    */
   public RecordHeader2 progress;
   private GameCanvas game;
   private Renderer painter;
   private ResourceLoader resourceLoader;
   private TextDrawer textDrawer;
   private ActionHandler actionHandler;
   private AchievementTracker achievementTracker;

   public TextDrawer() {
      this.fastMode = false;
      this.visible = true;
      this.options = new SaveData();
      this.progress = new RecordHeader2();
      // The canvas instance is read once here, so it must exist before a TextDrawer is built;
      // bindRefs later copies its collaborators from it.
      this.game = GameCanvas.instance;
   }

   /**
    * Until this runs the copied references are null, and the draw, save and load methods that use
    * them fail with NullPointerException.
    */
   public void bindRefs() {
      this.painter = this.game.painter;
      this.resourceLoader = this.game.resourceLoader;
      this.textDrawer = this.game.textDrawer;
      this.actionHandler = this.game.actionHandler;
      this.achievementTracker = this.game.achievementTracker;
   }

   /**
    * Width comes from the offscreen font's stringWidth while height is the fixed lineHeight of 18,
    * so with align 4 and text 60 pixels wide the text starts at x-30, y-9. The bold flag only
    * picks drawBoldText over drawText.
    */
   public void drawAlignedText(int x, int y, String text, int color, int colorB, int extra, int align, boolean bold) {
      int lineHeight = 18;
      int textWidth = this.game.offscreen.getFont().stringWidth(text);
      int offsetX;
      int offsetY;
      switch (align) {
         case 1:
            offsetX = -(textWidth >> 1);
            offsetY = 0;
            break;
         case 2:
            offsetX = -textWidth;
            offsetY = 0;
            break;
         case 3:
            offsetX = 0;
            offsetY = -(lineHeight >> 1);
            break;
         case 4:
            offsetX = -(textWidth >> 1);
            offsetY = -(lineHeight >> 1);
            break;
         case 5:
            offsetX = -textWidth;
            offsetY = -(lineHeight >> 1);
            break;
         case 6:
            offsetX = 0;
            offsetY = -lineHeight;
            break;
         case 7:
            offsetX = -(textWidth >> 1);
            offsetY = -lineHeight;
            break;
         case 8:
            offsetX = -textWidth;
            offsetY = -lineHeight;
            break;
         default:
            offsetX = 0;
            offsetY = 0;
      }
      if(bold) {
         this.painter.drawBoldText(x + offsetX, y + offsetY, text, color, colorB, 16);
      } else {
         this.painter.drawText(x + offsetX, y + offsetY, text, color, colorB, 16);
      }
   }

   /**
    * Counts calls and fires once holder.index times step reaches limit, resetting index to 0. With
    * limit 10 and step 3 the index runs 0,1,2,3,4 and the fifth call (4*3=12) returns true. The
    * check comes before the increment, so the first call after a reset returns false unless limit
    * is 0 or below.
    */
   public boolean advanceCounter(IndexHolder holder, int limit, int step) {
      if(holder.index * step >= limit) {
         holder.index = 0;
         return true;
      } else {
         ++holder.index;
         return false;
      }
   }

   /**
    * Steps one place around a ring of count entries: with count 5, index 4 forward gives 0 and
    * index 0 backward gives 4. Adding count before the backward modulo keeps index 0 from going
    * negative; a count of 0 throws ArithmeticException.
    */
   public int wrapIndex(int index, int count, boolean forward) {
      return forward?((index + 1) % count):((index + count - 1) % count);
   }

   /**
    * Record 0 holds progress, 1 holds options, 3 the actor's save data, 4 its HP and max HP, and 5
    * the achievement counters.
    */
   public boolean saveProgress() {
      byte[] bytes = this.progress.toBytes();
      this.resourceLoader.saveRecord(0, bytes);
      bytes = null;
      return true;
   }

   /**
    * Options, not progress, are reset first, and this happens even when record 0 is missing; in
    * that case the method returns false and progress keeps whatever it held.
    */
   public boolean loadProgress() {
      this.options.reset();
      byte[] bytes = this.resourceLoader.readRecord(0);
      if(bytes == null) {
         return false;
      } else {
         this.progress.fromBytes(bytes);
         bytes = null;
         return true;
      }
   }

   public boolean saveOptions() {
      byte[] bytes = this.options.serialize();
      this.resourceLoader.saveRecord(1, bytes);
      bytes = null;
      return true;
   }

   /**
    * A missing record 1 returns false and leaves options as they were after the last reset or
    * deserialize.
    */
   public boolean loadOptions() {
      byte[] bytes = this.resourceLoader.readRecord(1);
      if(bytes == null) {
         return false;
      } else {
         this.options.deserialize(bytes);
         bytes = null;
         return true;
      }
   }

   public boolean saveAllData() {
      // Records are written in the order 5, 3, 4. The actor's data is cast before any write, so
      // data of another type throws ClassCastException and nothing is saved.
      SaveData2 data = (SaveData2)this.actionHandler.currentActor.data;
      byte[] bytes = this.achievementTracker.counters.serialize();
      this.resourceLoader.saveRecord(5, bytes);
      bytes = null;
      bytes = data.serialize();
      this.resourceLoader.saveRecord(3, bytes);
      bytes = null;
      // Eight bytes hold two 4-byte ints, the current HP at offset 0 and the max HP at offset 4.
      bytes = new byte[8];
      ResourceLoader.writeInt(bytes, 0, this.actionHandler.currentActor.hp);
      ResourceLoader.writeInt(bytes, 4, this.actionHandler.currentActor.maxHp);
      this.resourceLoader.saveRecord(4, bytes);
      bytes = null;
      return true;
   }

   /**
    * Reads records 5, 3 and 4 in the order saveAllData writes them and stops at the first missing
    * one. Records read before the gap are already applied, so a false result can leave counters
    * restored while actor data and HP are unchanged.
    */
   public boolean loadAllData() {
      SaveData2 data = (SaveData2)this.actionHandler.currentActor.data;
      byte[] bytes = this.resourceLoader.readRecord(5);
      if(bytes == null) {
         return false;
      } else {
         this.achievementTracker.counters.deserialize(bytes);
         bytes = null;
         bytes = this.resourceLoader.readRecord(3);
         if(bytes == null) {
            return false;
         } else {
            data.deserialize(bytes);
            bytes = null;
            bytes = this.resourceLoader.readRecord(4);
            if(bytes == null) {
               return false;
            } else {
               // readUnsigned reads back the 4-byte ints written by saveAllData, and the cast to
               // short keeps only their low 16 bits.
               this.actionHandler.currentActor.hp = (short)ResourceLoader.readUnsigned(bytes, 0, 4);
               this.actionHandler.currentActor.maxHp = (short)ResourceLoader.readUnsigned(bytes, 4, 4);
               bytes = null;
               return true;
            }
         }
      }
   }

   /**
    * Draws value as cells cut from a strip of ten equal digit cells, digit d at d*digitWidth
    * across image or region, and returns the horizontal advance, which includes a spacing after
    * the last digit. With digitWidth 8 and spacing 2, the value 345 returns 3*(8+2)=30.
    */
   public int drawNumber(int value, int x, int y, CachedFrame image, Rect region, int spacing, int align) {
      int total = 0;
      int digits = 0;
      int divisor = 1;
      int height;
      int digitWidth;
      if(region == null) {
         height = image.height;
         digitWidth = image.width / 10;
      } else {
         height = region.height;
         digitWidth = region.width / 10;
      }

      // Stops at the first power of ten that leaves value unchanged by the modulo. For 345 it ends
      // with divisor 100 and digits 2, one less than the digit count; for 0 it never runs, leaving
      // divisor 1 so a single 0 is drawn.
      for(int p = 10; value != value % p; p *= 10) {
         divisor *= 10;
         ++digits;
      }

      int rem = value;

      // Adds one digitWidth per digit, so 345 with digitWidth 8 totals 24.
      for(int place = divisor; place > 0; place /= 10) {
         int digit = rem / place;
         rem -= digit * place;
         total += digitWidth;
      }

      // For 345 with digitWidth 8 and spacing 2 this gives 24+2*1=26, the width the anchor offsets
      // below use.
      int textWidth = total + spacing * (digits - 1);
      int offsetX1;
      int offsetY1;
      switch(align) {
      case 1:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = 0;
         break;
      case 2:
         offsetX1 = -textWidth;
         offsetY1 = 0;
         break;
      case 3:
         offsetX1 = 0;
         offsetY1 = -(height >> 1);
         break;
      case 4:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = -(height >> 1);
         break;
      case 5:
         offsetX1 = -textWidth;
         offsetY1 = -(height >> 1);
         break;
      case 6:
         offsetX1 = 0;
         offsetY1 = -height;
         break;
      case 7:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = -height;
         break;
      case 8:
         offsetX1 = -textWidth;
         offsetY1 = -height;
         break;
      default:
         offsetX1 = 0;
         offsetY1 = 0;
      }

      rem = value;
      int div = divisor;
      int drawn = 0;

      int cursor;
      // Splits off the leading digit with rem/div and draws it at the running cursor; for 345, div
      // goes 100, 10, 1 and the digits 3, 4, 5 come out left to right.
      for(cursor = 0; div > 0; div /= 10) {
         int digit = rem / div;
         rem -= digit * div;
         if(region == null) {
            this.painter.drawImageClipped(x + offsetX1 + cursor, y + offsetY1, digitWidth, height, image, digit * digitWidth, 0, 0);
         } else {
            this.painter.drawImageClipped(x + offsetX1 + cursor, y + offsetY1, digitWidth, height, image, region.x + digit * digitWidth, region.y, 0);
         }

         cursor += digitWidth + spacing;
         ++drawn;
      }

      return cursor;
   }

   /**
    * Same layout as drawNumber, but each cell goes through drawImageZoomed at scale and advances
    * digitWidth*scale+spacing, while vertical anchoring still uses the unscaled cell height. With
    * digitWidth 8, scale 2 and spacing 1, the value 42 returns 2*(16+1)=34.
    */
   public int drawNumberRow(int value, int x, int y, int scale, CachedFrame image, Rect region, int spacing, int align, int tintColor, int alpha, int flags) {
      int total = 0;
      int digits = 0;
      int divisor = 1;
      int height;
      int digitWidth;
      if(region == null) {
         height = image.height;
         digitWidth = image.width / 10;
      } else {
         height = region.height;
         digitWidth = region.width / 10;
      }

      for(int p = 10; value != value % p; p *= 10) {
         divisor *= 10;
         ++digits;
      }

      int rem = value;

      for(int place = divisor; place > 0; place /= 10) {
         int digit = rem / place;
         rem -= digit * place;
         total += digitWidth * scale;
      }

      int textWidth = total + spacing * (digits - 1);
      int offsetX1;
      int offsetY1;
      switch(align) {
      case 1:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = 0;
         break;
      case 2:
         offsetX1 = -textWidth;
         offsetY1 = 0;
         break;
      case 3:
         offsetX1 = 0;
         offsetY1 = -(height >> 1);
         break;
      case 4:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = -(height >> 1);
         break;
      case 5:
         offsetX1 = -textWidth;
         offsetY1 = -(height >> 1);
         break;
      case 6:
         offsetX1 = 0;
         offsetY1 = -height;
         break;
      case 7:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = -height;
         break;
      case 8:
         offsetX1 = -textWidth;
         offsetY1 = -height;
         break;
      default:
         offsetX1 = 0;
         offsetY1 = 0;
      }

      rem = value;
      int div = divisor;
      int drawn = 0;

      int cursor;
      for(cursor = 0; div > 0; div /= 10) {
         int digit = rem / div;
         rem -= digit * div;
         if(region == null) {
            this.painter.drawImageZoomed(x + offsetX1 + cursor, y + offsetY1, digitWidth, height, image, digit * digitWidth, 0, scale, tintColor, alpha, flags);
         } else {
            this.painter.drawImageZoomed(x + offsetX1 + cursor, y + offsetY1, digitWidth, height, image, region.x + digit * digitWidth, region.y, scale, tintColor, alpha, flags);
         }

         cursor += digitWidth * scale + spacing;
         ++drawn;
      }

      return cursor;
   }

   /**
    * Anchors the w by h box with the shared align codes and passes the other arguments on to
    * drawImageFlipped; align 8 with a 20 by 10 box puts its top-left at x-20, y-10.
    */
   public void drawAlignedImage(int x, int y, int w, int h, CachedFrame image, int srcX, int srcY, int tintColor, int alpha, int flags, int align) {
      int height = h;
      int width = w;
      int offsetX;
      int offsetY;
      switch(align) {
      case 1:
         offsetX = -(width >> 1);
         offsetY = 0;
         break;
      case 2:
         offsetX = -width;
         offsetY = 0;
         break;
      case 3:
         offsetX = 0;
         offsetY = -(height >> 1);
         break;
      case 4:
         offsetX = -(width >> 1);
         offsetY = -(height >> 1);
         break;
      case 5:
         offsetX = -width;
         offsetY = -(height >> 1);
         break;
      case 6:
         offsetX = 0;
         offsetY = -height;
         break;
      case 7:
         offsetX = -(width >> 1);
         offsetY = -height;
         break;
      case 8:
         offsetX = -width;
         offsetY = -height;
         break;
      default:
         offsetX = 0;
         offsetY = 0;
      }

      this.painter.drawImageFlipped(x + offsetX, y + offsetY, w, h, image, srcX, srcY, tintColor, alpha, flags);
   }

   /**
    * Each digit's digitWidth by height source cell is handed to drawImageTiled with a cellW by
    * cellH destination cell, and the cursor moves by cellW+spacing. Horizontal anchoring uses
    * cellW, but vertical anchoring uses the source height, not cellH.
    */
   public int drawNumberWide(int value, int x, int y, int cellW, int cellH, CachedFrame image, Rect region, int spacing, int align, int tintColor, int alpha, int flags) {
      int total = 0;
      int digits = 0;
      int divisor = 1;
      int height;
      int digitWidth;
      if(region == null) {
         height = image.height;
         digitWidth = image.width / 10;
      } else {
         height = region.height;
         digitWidth = region.width / 10;
      }

      for(int p = 10; value != value % p; p *= 10) {
         divisor *= 10;
         ++digits;
      }

      int rem = value;

      for(int place = divisor; place > 0; place /= 10) {
         int digit = rem / place;
         rem -= digit * place;
         total += cellW;
      }

      int textWidth = total + spacing * (digits - 1);
      int offsetX1;
      int offsetY1;
      switch(align) {
      case 1:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = 0;
         break;
      case 2:
         offsetX1 = -textWidth;
         offsetY1 = 0;
         break;
      case 3:
         offsetX1 = 0;
         offsetY1 = -(height >> 1);
         break;
      case 4:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = -(height >> 1);
         break;
      case 5:
         offsetX1 = -textWidth;
         offsetY1 = -(height >> 1);
         break;
      case 6:
         offsetX1 = 0;
         offsetY1 = -height;
         break;
      case 7:
         offsetX1 = -(textWidth >> 1);
         offsetY1 = -height;
         break;
      case 8:
         offsetX1 = -textWidth;
         offsetY1 = -height;
         break;
      default:
         offsetX1 = 0;
         offsetY1 = 0;
      }

      rem = value;
      int div = divisor;
      int drawn = 0;

      int cursor;
      for(cursor = 0; div > 0; div /= 10) {
         int digit = rem / div;
         rem -= digit * div;
         if(region == null) {
            this.painter.drawImageTiled(x + offsetX1 + cursor, y + offsetY1, cellW, cellH, image, digit * digitWidth, 0, digitWidth, height, tintColor, alpha, flags);
         } else {
            this.painter.drawImageTiled(x + offsetX1 + cursor, y + offsetY1, cellW, cellH, image, region.x + digit * digitWidth, region.y, digitWidth, height, tintColor, alpha, flags);
         }

         cursor += cellW + spacing;
         ++drawn;
      }

      return cursor;
   }

   /**
    * The anchor offset comes from the whole image's size, not from w and h or the source
    * rectangle, so align 4 on a 64 by 32 image shifts by 32 and 16 whatever region is drawn.
    */
   public void drawAlignedRegion(int x, int y, int w, int h, CachedFrame image, int srcX, int srcY, int srcW, int srcH, int tintColor, int alpha, int flags, int align) {
      int height = image.height;
      int width = image.width;
      int offsetX;
      int offsetY;
      switch(align) {
      case 1:
         offsetX = -(width >> 1);
         offsetY = 0;
         break;
      case 2:
         offsetX = -width;
         offsetY = 0;
         break;
      case 3:
         offsetX = 0;
         offsetY = -(height >> 1);
         break;
      case 4:
         offsetX = -(width >> 1);
         offsetY = -(height >> 1);
         break;
      case 5:
         offsetX = -width;
         offsetY = -(height >> 1);
         break;
      case 6:
         offsetX = 0;
         offsetY = -height;
         break;
      case 7:
         offsetX = -(width >> 1);
         offsetY = -height;
         break;
      case 8:
         offsetX = -width;
         offsetY = -height;
         break;
      default:
         offsetX = 0;
         offsetY = 0;
      }

      this.painter.drawImageTiled(x + offsetX, y + offsetY, w, h, image, srcX, srcY, srcW, srcH, tintColor, alpha, flags);
   }

   /**
    * Draws a track 5 pixels across and width pixels long along y, then a 3-pixel thumb inset by
    * one pixel at segment step. With width 100, segments 3 and step 1 each segment is 33 long, so
    * the thumb starts at y+34 and is 33+1-2=32 long, the remainder width%segments being added to
    * it.
    */
   public void drawProgressBar(int x, int y, int width, int step, int segments) {
      int colorA = this.painter.packRgb565Direct(151, 108, 47);
      int colorB = this.painter.packRgb565Direct(255, 255, 171);
      // Returning for one segment or fewer also keeps the divisions by segments below from seeing
      // zero.
      if(segments <= 1) {
         return;
      } else {
         this.painter.fillRect(x, y, 5, width, colorA);
         this.painter.fillRect(x + 1, y + width / segments * step + 1, 3, width / segments + width % segments - 2, colorB);
      }
   }

   /**
    * A chance of 0 always fails. Otherwise the roll wins when nextRandom()%99 is at most chance;
    * for a remainder in 0..98, chance 30 wins on 31 of 99 outcomes and any chance of 98 or more
    * always wins.
    */
   public boolean rollChance(int chance) {
      if(chance == 0) {
         return false;
      } else if(this.game.nextRandom() % 99 <= chance) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Wraps by character count rather than pixels, drawing each line at the same x and moving y
    * down by lineSpacing. With a holder it acts as a typewriter: each call reveals one more
    * character and returns false until the whole text shows, then clamps holder.index to the text
    * length and returns true. Without a holder the full text is drawn and the result is true; null
    * text returns false.
    */
   public boolean drawWrappedText(String text, int x, int y, int lineSpacing, int maxWidth, IndexHolder holder, int color, int extraB, int extraC, int align, boolean bold) {
      int width = 0;
      if(text == null) {
         return false;
      } else {
         String visibleText = text;
         // The index rises before the substring is taken, so the first call with index 0 already
         // shows one character.
         if(holder != null && visibleText.length() > holder.index) {
            ++holder.index;
            visibleText = visibleText.substring(0, holder.index);
         }

         int pos = 0;
         int lineStart = 0;
         boolean slashBreak = false;

         while(pos < visibleText.length()) {
            char ch = visibleText.charAt(pos);
            // '/' forces a line break; non-ASCII characters count double
            if(ch == '/') {
               width = maxWidth + 1;
               ++pos;
               slashBreak = true;
            } else if(ch >= 128) {
               ++pos;
               ++width;
               ++width;
            } else {
               ++pos;
               ++width;
            }

            // The break comes after the character that overflowed, so the line includes it: with
            // maxWidth 3, "abcdef" draws "abcd" and then "ef". For a '/' break, the pos-1 end
            // leaves the slash itself out of the line.
            if(width > maxWidth) {
               if(slashBreak) {
                  this.drawAlignedText(x, y, visibleText.substring(lineStart, pos - 1), color, extraB, extraC, align, bold);
               } else {
                  this.drawAlignedText(x, y, visibleText.substring(lineStart, pos), color, extraB, extraC, align, bold);
               }

               lineStart = pos;
               width = 0;
               y += lineSpacing;
               slashBreak = false;
            }
         }

         // A text ending just after a break leaves width 0, so no empty line is drawn.
         if(width > 0) {
            // The last partial line is drawn through textDrawer, which bindRefs sets to the canvas's
            // shared TextDrawer. bindRefs must run before any wrapped text is drawn.
            this.textDrawer.drawAlignedText(x, y, visibleText.substring(lineStart, pos), color, extraB, extraC, align, bold);
         }

         if(holder != null) {
            if(text.length() <= holder.index) {
               holder.index = text.length();
               return true;
            } else {
               return false;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Scales a source region into w by h and blends it over what is already on screen. With
    * fastPath set it falls back to a plain clipped draw.
    */
   public void drawScaledSprite(int x, int y, int w, int h, CachedFrame image, int srcX, int srcY, int srcW, int srcH, int tintColor, int alpha, int flags) {
      if(GameCanvas.fastPath) {
         this.painter.drawImageClipped(x, y, w, h, image, srcX, srcY, flags);
      } else {
         Rect clipRect = new Rect();
         Rect screenRect = new Rect();
         // The source rectangle is clipped to the image bounds before the destination is looked
         // at.
         this.game.setRect(clipRect, srcX, srcY, srcW, srcH);
         if(clipRect.x < 0) {
            clipRect.x = 0;
         }

         if(clipRect.y < 0) {
            clipRect.y = 0;
         }

         if(clipRect.x + clipRect.width > image.width) {
            clipRect.width = image.width - clipRect.x;
         }

         if(clipRect.y + clipRect.height > image.height) {
            clipRect.height = image.height - clipRect.y;
         }

         if(clipRect.width > 0 && clipRect.height > 0) {
            // The destination box is clipped to a fixed 240 by 320 screen.
            this.game.setRect(screenRect, x, y, w, h);
            if(screenRect.x < 0) {
               screenRect.width += screenRect.x;
               screenRect.x = 0;
            }

            if(screenRect.y < 0) {
               screenRect.height += screenRect.y;
               screenRect.y = 0;
            }

            if(screenRect.x + screenRect.width > 240) {
               screenRect.width = 240 - screenRect.x;
            }

            if(screenRect.y + screenRect.height > 320) {
               screenRect.height = 320 - screenRect.y;
            }

            if(screenRect.width > 0 && screenRect.height > 0) {
               // These are the visible fractions of the destination in 10-bit fixed point, 1024
               // meaning fully on screen. A 100-wide sprite at x=-20 keeps 80 columns, giving
               // 80*1024/100=819, and a 50-column source then shrinks to 50*819>>10=39 columns.
               int scaleX = (screenRect.width << 10) / w;
               int scaleY = (screenRect.height << 10) / h;
               // When the box is cut on the left or top, the dropped source columns or rows come
               // off the start, otherwise off the end; in the example above clipRect.x moves right
               // by 11.
               if(x < 0) {
                  clipRect.x += clipRect.width - (clipRect.width * scaleX >> 10);
                  clipRect.width -= clipRect.width - (clipRect.width * scaleX >> 10);
               } else {
                  clipRect.width -= clipRect.width - (clipRect.width * scaleX >> 10);
               }

               if(y < 0) {
                  clipRect.y += clipRect.height - (clipRect.height * scaleY >> 10);
                  clipRect.height -= clipRect.height - (clipRect.height * scaleY >> 10);
               } else {
                  clipRect.height -= clipRect.height - (clipRect.height * scaleY >> 10);
               }

               if(screenRect.x < 0) {
                  screenRect.x = 0;
               }

               if(screenRect.y < 0) {
                  screenRect.y = 0;
               }

               if(screenRect.x + screenRect.width > 240) {
                  screenRect.x = 240 - screenRect.width;
               }

               if(screenRect.y + screenRect.height > 320) {
                  screenRect.y = 320 - screenRect.height;
               }

               // Reads the trimmed source and grabs the screen pixels underneath, so blending
               // composes over what is already drawn.
               int[] pixelsA = this.painter.ensureBuffer(clipRect.width * clipRect.height);
               image.image.getRGB(pixelsA, 0, clipRect.width, clipRect.x, clipRect.y, clipRect.width, clipRect.height);
               int srcOffset = 0;
               int[] pixelsB = this.game.grabPixels(screenRect.x, screenRect.y, screenRect.width, screenRect.height);
               int dstOffset = 0;

               for(int row = 0; row < screenRect.height; ++row) {
                  // Nearest-neighbour mapping from screen to source: with 39 source rows over 80
                  // screen rows, row 40 reads source row 40*39/80=19.
                  int srcRow = (row * clipRect.height << 10) / screenRect.height >> 10;

                  for(int col = 0; col < screenRect.width; ++col) {
                     int srcCol = (col * clipRect.width << 10) / screenRect.width >> 10;
                     int pixel = pixelsA[srcOffset + (srcRow * clipRect.width + srcCol)];
                     // skip the magenta color key and fully transparent pixels
                     if(this.painter.transparentColor != (pixel & 16777215) && (pixel & -16777216) != 0) {
                        // Each blended pixel is forced fully opaque, so source alpha only decides
                        // whether a pixel is skipped.
                        pixelsB[dstOffset + col] = -16777216 | this.painter.blendColor(pixel, pixelsB[dstOffset + col], tintColor, alpha, flags);
                     }
                  }

                  dstOffset += screenRect.width;
               }

               Image scaled = Image.createRGBImage(pixelsB, screenRect.width, screenRect.height, false);
               // Anchor 20 is Graphics.TOP|Graphics.LEFT, so the composed block lands exactly at
               // the clipped screen position.
               this.game.offscreen.drawRegion(scaled, 0, 0, screenRect.width, screenRect.height, 0, screenRect.x, screenRect.y, 20);
               scaled = null;
               pixelsB = null;
            }
         }
      }
   }

   /**
    * Only mode bit 64 changes the color: it adds the two colors channel by channel, saturating at
    * 255, and returns a value whose alpha byte is zero. Without that bit the first color comes
    * back unchanged. For example 0xC08040 and 0x60A020 with bit 64 give 0xFFFF60.
    */
   public int blendColor(int color, int other, int unusedA, int unusedB, int mode) {
      int result = color;
      if((mode & 64) != 0) {
         int r1 = color >> 16 & 255;
         int g1 = color >> 8 & 255;
         int b1 = color & 255;
         int r2 = other >> 16 & 255;
         int g2 = other >> 8 & 255;
         int b2 = other & 255;
         int r = r1 + r2;
         int g = g1 + g2;
         int b = b1 + b2;
         if(r > 255) {
            r = 255;
         }

         if(g > 255) {
            g = 255;
         }

         if(b > 255) {
            b = 255;
         }

         result = r << 16 | g << 8 | b;
      }

      return result;
   }

   /**
    * Mirrors and blends a source block onto the screen by hand, falling back to drawImageClipped
    * on the fast path or when tintColor and alpha are both non-zero. Blending goes through this
    * class's blendColor, so only the flag bits decide it. Flag 2048 mirrors horizontally, 4096
    * vertically and 8192 both ways; they are tested in that order, so 2048 wins when several are
    * set.
    */
   public void drawTransformedImage(int x, int y, int w, int h, CachedFrame image, int srcX, int srcY, int tintColor, int alpha, int flags) {
      if(GameCanvas.fastPath) {
         this.painter.drawImageClipped(x, y, w, h, image, srcX, srcY, flags);
      } else if(tintColor != 0 && alpha != 0) {
         this.painter.drawImageClipped(x, y, w, h, image, srcX, srcY, flags);
      } else {
         // The source is clipped to the image first, and the shrunk w and h become the starting
         // destination size.
         if(srcX < 0) {
            w += srcX;
            srcX = 0;
         }

         if(srcY < 0) {
            h += srcY;
            srcY = 0;
         }

         if(srcX + w > image.width) {
            w = image.width - srcX;
         }

         if(srcY + h > image.height) {
            h = image.height - srcY;
         }

         int dstX = x;
         int dstY = y;
         int dstW = w;
         int dstH = h;
         if(dstX < 0) {
            dstW += dstX;
            dstX = 0;
         }

         if(dstX + dstW > 240) {
            dstW = 240 - dstX;
         }

         if(dstY < 0) {
            dstH += dstY;
            dstY = 0;
         }

         if(dstY + dstH > 320) {
            dstH = 320 - dstY;
         }

         if(dstW > 0 && dstH > 0) {
            // When the destination was cut horizontally, srcX moves so the visible columns read
            // the right source pixels. Unmirrored, a left cut skips -x source columns. Mirrored,
            // they come from the other end: with w 50 at x 210, dstW is 30 and srcX moves by 20 to
            // read the rightmost 30 columns, which the mirror puts on the left; at x -10 the two
            // shifts cancel.
            if(w != dstW) {
               if((flags & 2048) == 0 && (flags & 8192) == 0) {
                  if(x < 0) {
                     srcX -= x;
                  }
               } else {
                  srcX += w - dstW;
                  if(x < 0) {
                     srcX += x;
                  }
               }
            }

            // The same adjustment along y, with 4096 or 8192 as the vertical mirror bits.
            if(h != dstH) {
               if((flags & 4096) == 0 && (flags & 8192) == 0) {
                  if(y < 0) {
                     srcY -= y;
                  }
               } else {
                  srcY += h - dstH;
                  if(y < 0) {
                     srcY += y;
                  }
               }
            }

            // A null buffer ends the call with nothing drawn.
            int[] pixelsA = this.painter.ensureBuffer(dstW * dstH);
            if(pixelsA == null) {
               return;
            }

            image.image.getRGB(pixelsA, 0, dstW, srcX, srcY, dstW, dstH);
            int srcOffset = 0;
            int[] pixelsB = this.game.grabPixels(dstX, dstY, dstW, dstH);
            int dstOffset = 0;
            // transparentColor (magenta) is the color key
            if((flags & 2048) != 0) {
               for(int row = 0; row < dstH; ++row) {
                  int col = 0;
                  int mirrorCol = dstW - 1;

                  while(col < dstW) {
                     if(this.painter.transparentColor != (pixelsA[srcOffset + col] & 16777215)) {
                        pixelsB[dstOffset + mirrorCol] = this.blendColor(pixelsA[srcOffset + col], pixelsB[dstOffset + mirrorCol], tintColor, alpha, flags);
                     }

                     ++col;
                     --mirrorCol;
                  }

                  srcOffset += dstW;
                  dstOffset += dstW;
               }
            } else if((flags & 4096) != 0) {
               // The vertical flip writes source rows bottom-up: rowOffset starts at the last
               // destination row and moves up one row per source row.
               int rowOffset = dstW * (dstH - 1);

               for(int row = 0; row < dstH; ++row) {
                  for(int col = 0; col < dstW; ++col) {
                     if(this.painter.transparentColor != (pixelsA[srcOffset + col] & 16777215)) {
                        pixelsB[rowOffset + col] = this.blendColor(pixelsA[srcOffset + col], pixelsB[rowOffset + col], tintColor, alpha, flags);
                     }
                  }

                  srcOffset += dstW;
                  rowOffset -= dstW;
               }
            } else if((flags & 8192) != 0) {
               int rowOffset = dstW * (dstH - 1);

               for(int row = 0; row < dstH; ++row) {
                  int col = 0;
                  int mirrorCol = dstW - 1;

                  while(col < dstW) {
                     if(this.painter.transparentColor != (pixelsA[srcOffset + col] & 16777215)) {
                        pixelsB[rowOffset + mirrorCol] = this.blendColor(pixelsA[srcOffset + col], pixelsB[rowOffset + mirrorCol], tintColor, alpha, flags);
                     }

                     ++col;
                     --mirrorCol;
                  }

                  srcOffset += dstW;
                  rowOffset -= dstW;
               }
            } else {
               for(int row = 0; row < dstH; ++row) {
                  for(int col = 0; col < dstW; ++col) {
                     if(this.painter.transparentColor != (pixelsA[srcOffset + col] & 16777215)) {
                        pixelsB[dstOffset + col] = this.blendColor(pixelsA[srcOffset + col], pixelsB[dstOffset + col], tintColor, alpha, flags);
                     }
                  }

                  srcOffset += dstW;
                  dstOffset += dstW;
               }
            }

            // processAlpha is false, so the zero alpha byte left by additive blending does not
            // make pixels transparent.
            Image transformed = Image.createRGBImage(pixelsB, dstW, dstH, false);
            this.game.offscreen.drawRegion(transformed, 0, 0, dstW, dstH, 0, dstX, dstY, 20);
            transformed = null;
         }
      }
   }

   /**
    * Zoom is clamped to 1..8 and the destination box is w*zoom by h*zoom at x, y, so a 16 by 16
    * cell at zoom 3 covers 48 by 48.
    */
   public void drawZoomed(int x, int y, int w, int h, CachedFrame image, int srcX, int srcY, int zoom, int extraA, int extraB, int flags) {
      ItemHolder surface = this.painter.getSurface();
      Rect source = new Rect();
      Rect result = new Rect();
      Rect bounds = new Rect();
      if(zoom < 1) {
         zoom = 1;
      }

      if(zoom > 8) {
         zoom = 8;
      }

      this.game.setRect(bounds, srcX, srcY, w, h);
      this.game.setRect(bounds, x, y, w * zoom, h * zoom);
      // Nothing is drawn when the bounds fall outside the surface's clip.
      if(!this.game.intersect(result, surface.clip, bounds)) {
         return;
      } else {
         if(bounds.x < 0) {
            source.x -= bounds.x * source.width / bounds.width;
         }

         if(bounds.y < 0) {
            source.y -= bounds.y * source.height / bounds.height;
         }

      }
   }
}
