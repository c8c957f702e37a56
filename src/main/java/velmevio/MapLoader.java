/*
 * Turns a stage and region's map stream into a LevelData2 with image ids, a header, per-cell layer
 * data in HistoryBuffer objects and object records in ColorRecord objects. After reading,
 * computeRegions groups runs of consecutive sheet tiles on layers 0 and 1 into rectangles. It
 * stores each cell's remaining rectangle width and height in the top bytes of its tile index. The
 * two layer draw methods read those sizes to draw each block with one drawSprite call, using the
 * shared drawn grid to skip cells already covered. bindResources must run after construction and
 * before any other method, because every other method uses the fields it fills.
 */
package velmevio;

public class MapLoader {

	/**
	 * Slot numbers into each cell's per-layer arrays tileIndices, imageIndices and flags.
	 */
	public final int firstLayer = 0;
	public final int secondLayer = 1;
	public final int thirdLayer = 2;
        
	private ResourceLoader resourceLoader;
	private ImageCache imageCache;
	private GameCanvas game;
	private Renderer painter;
        /**
         * Scratch grid shared by both draw methods, one flag per window cell, indexed v * width +
         * n; it grows when a window needs more cells and never shrinks.
         */
        public boolean[] drawn;

	/**
	 * Reads GameCanvas.instance here, so that instance must already exist when a MapLoader is
	 * built.
	 */
	public MapLoader() {
            drawn = new boolean[600];
            game = GameCanvas.instance;
	}

	/**
	 * Copies these three references from the game captured in the constructor.
	 */
	public void bindResources() {
            resourceLoader = game.resourceLoader;
            imageCache = game.imageCache;
            painter = game.painter;
	}
	
	/**
	 * Stream layout: a 1-byte image count, 2 bytes per image id, a RecordHeader, 16 bytes per
	 * cell, then 6 bytes per object. A null stream leaves only areaId set; a zero count returns
	 * before any table is built.
	 */
	public void loadArea(int stageNum, int regionNum, LevelData2 area) {
            // Stage 3, region 7 gives areaId 307; it is set before the null check, so it stays set
            // even when no map is returned.
            area.areaId = stageNum * 100 + regionNum;
            int tileIndex = 0;
            byte[] stream = resourceLoader.loadMap(stageNum, regionNum);
            if (stream == null)
                    return;

            int offset = 0;
            area.imageCount = ResourceLoader.readUnsigned(stream, offset, 1);
            offset++;
            if (area.imageCount <= 0)
                    return;
            area.imageIds = new short[area.imageCount];
            short[] indices = area.imageIds;
            // Each id is passed to the image cache as it is read; computeRegions later looks up
            // the same ids to get sheet widths and heights.
            for (int i = 0; i < area.imageCount; i++) {
                int value = ResourceLoader.readUnsigned(stream, offset, 2);
                offset += 2;
                indices[tileIndex++] = (short)value;
                imageCache.getImage(value, false);
            }
            if (area.header == null)
                area.header = new RecordHeader();
            // offset2 is the position just after the header, where the cell records start.
            int offset2 = area.header.readFrom(stream, offset);
            // deliberately fails when the tile scale is not 1
            if (area.header.scaleX != 1 || area.header.scaleY != 1)
                    { int check = 1/(1-1); }
            // Columns times rows. Because scaleX and scaleY must be 1, this equals columns * rows.
            int tileCount = area.header.columns * area.header.scaleX * (area.header.rows * area.header.scaleY);
            // Every tileDefs index is row * mapColumns + column.
            area.mapColumns = (short)(area.header.scaleX * area.header.columns);
            area.mapRows = (short)(area.header.scaleY * area.header.rows);
            area.cellWidth = area.header.cellWidth;
            area.cellHeight = area.header.cellHeight;
            area.objectCount = area.header.objectCount;
            // Cell records are read in row-major order, matching the row * mapColumns + column
            // indexing used everywhere else.
            area.tileDefs = new HistoryBuffer[tileCount];
            for (int t = 0; t < tileCount; t++) {
                    area.tileDefs[t] = new HistoryBuffer();
                    HistoryBuffer tileDef = area.tileDefs[t];
                    for (int n = 0; n < 3; n++) {
                            // Slot n of tileIndices is layer n's tile index in its sheet; 0xffff
                            // marks an empty cell.
                            tileDef.tileIndices[n] = ResourceLoader.readUnsigned(stream, offset2, 2);
                            offset2 += 2;
                    }
                    for (int n = 0; n < 3; n++) {
                            // Slot n of imageIndices indexes imageIds to pick layer n's sheet
                            // image.
                            tileDef.imageIndices[n] = ResourceLoader.readUnsigned(stream, offset2, 2);
                            offset2 += 2;
                    }
                    // tileType is the value getTileType and getTileTypeAtPixel return for this
                    // cell.
                    tileDef.tileType = ResourceLoader.readUnsigned(stream, offset2, 2);offset2 += 2;
                    tileDef.tail = ResourceLoader.readUnsigned(stream, offset2, 2);offset2 += 2;
            }
            // Object records follow the cells directly; values above 32767 turn negative when cast
            // to short.
            area.objectDefs = new ColorRecord[area.header.objectCount];
            for (int o = 0; o < area.header.objectCount; o++) {
                    area.objectDefs[o] = new ColorRecord();
                    ColorRecord color = area.objectDefs[o];
                    color.kind = (short)ResourceLoader.readUnsigned(stream, offset2, 2);
                    offset2 += 2;
                    color.column = (short)ResourceLoader.readUnsigned(stream, offset2, 2);
                    offset2 += 2;
                    color.row = (short)ResourceLoader.readUnsigned(stream, offset2, 2);
                    offset2 += 2;
            }
            // Must follow reading every cell, since it rewrites tileIndices of layers 0 and 1 in
            // place.
            computeRegions(area);
            stream = null;
	}

	/**
	 * For layers 0 and 1 it scans cells row by row. At each non-empty cell not yet in a rectangle,
	 * it grows a rectangle to the right while neighbours continue the same sheet row, then
	 * downward while each full row matches the next sheet row. Example with a 4-column sheet:
	 * cells 5, 6, 7 above 9, 10, 11 give dw 3 and dh 2. The top-left cell gets width 3 and height
	 * 2, its right neighbour 2 and 2, and the bottom-right cell 1 and 1.
	 */
	public void computeRegions(LevelData2 area) {
            short[] imageIds = area.imageIds;
            HistoryBuffer[] tileDefs = area.tileDefs;

            for (int i = 0; i < 2; ++i)
                    for (int j = 0; j < area.mapRows; ++j)
                            for (int k = 0; k < area.mapColumns; ++k) {
                                    // Layer i's sheet index for cell (k, j); the high 16 bits are
                                    // zero until a rectangle has claimed the cell.
                                    HistoryBuffer tileDef = tileDefs[j * area.mapColumns + k];
                                    int tileValue = tileDef.tileIndices[i];
                                    // Skips empty cells and cells already marked by an earlier
                                    // rectangle, so each cell is claimed once per layer.
                                    if ((tileValue & 0xffff0000) == 0 && tileValue != 0xffff) {
                                            int imageIndex = tileDef.imageIndices[i];
                                            CachedFrame image = imageCache.getImage(imageIds[imageIndex], false);
                                            // numCols and numRows give the sheet's size in cells,
                                            // which bounds how far a run can extend within one
                                            // sheet row or column.
                                            int numCols = (image.width / area.cellWidth);
                                            int numRows = (image.height / area.cellHeight);
                                            int c1 = tileValue % numCols;
                                            int r1 = tileValue / numCols;
                                            int c2 = c1+1;
                                            // Stops at the map's right edge, at the sheet's right
                                            // edge, or at the first cell that is empty, already
                                            // marked, on another sheet, or not the next index; c2
                                            // ends one past the last matching sheet column.
                                            for (int kk = k+1; (kk < area.mapColumns) && (c2 < numCols); ++kk, ++c2) {
                                                    HistoryBuffer tileDef2 = tileDefs[j* area.mapColumns + kk];
                                                    int nextValue = tileDef2.tileIndices[i];
                                                    if ((nextValue & 0xffff0000) != 0 ||
                                                                    nextValue == 0xffff ||
                                                                    (tileDef2.imageIndices[i] != imageIndex) ||
                                                                    ((nextValue - tileValue) != (c2 - c1)))
                                                            break;
                                            }
                                            int dw = (c2 - c1);
                                            int r2 = r1+1;
                                            // Each lower row must repeat the whole dw-wide run
                                            // shifted down by one sheet row, which is numCols
                                            // indices further on.
                                            for (int jj = j+1; (jj < area.mapRows) && (r2 < numRows); ++jj,++r2) {
                                                    int cc1 = c1;
                                                    int kk = k;
                                                    for (; kk < k + dw; ++kk,++cc1) {
                                                            HistoryBuffer tileDef2 = tileDefs[jj * area.mapColumns + kk];
                                                            int nextValue = tileDef2.tileIndices[i];
                                                            if ((nextValue & 0xffff0000) != 0) {
                                                                    // deliberately fails on already merged tiles
                                                                    int fail = 1 / (1 - 1);
                                                                    break;
                                                            }
                                                            if (nextValue == 0xffff ||
                                                                            (tileDef2.imageIndices[i] != imageIndex) ||
                                                                            ((nextValue - tileValue) != (cc1 - c1)+((r2 - r1) * numCols)))
                                                                    break;
                                                    }
                                                    // A row that matched only partly ends downward
                                                    // growth, so the rectangle keeps only the full rows
                                                    // above it.
                                                    if (kk != k + dw)
                                                            break;
                                            }
                                            // dw and dh are always at least 1, so every non-empty
                                            // cell ends up with a size of at least 1 by 1.
                                            int dh = (r2 - r1);
                                            // The OR keeps the sheet index in the low 16 bits and
                                            // puts the distance to the right edge in bits 24 to 31
                                            // and the distance to the bottom edge in bits 16 to
                                            // 23.
                                            for (int jj = j; (jj < j + dh); ++jj)
                                                    for (int kk = k; kk < k + dw; ++kk)
                                                            tileDefs[jj * area.mapColumns + kk].tileIndices[i] |= (((k + dw) - kk) << 24) | (((j + dh) - jj) << 16);
                                    }
                            }
	}

	/**
	 * Clears game.pixelCache and the painter's pixelBuffer even when area is not the current level.
	 */
	public void unloadArea(LevelData2 area) {
            // imageCount and header are not cleared, and releaseByKey is called once for each id
            // that loadArea read.
            int imageCount = area.imageCount;
            short[] imageIds = area.imageIds;
            for (int i = 0; i < imageCount; i++)
                    imageCache.releaseByKey(imageIds[i]);
            area.imageIds = null;
            area.tileDefs = null;
            area.objectDefs = null;
            game.pixelCache = null;
            painter.pixelBuffer = null;
	}

	/**
	 * Draws a width by height window of layer 0 cells starting at map cell (startColumn,
	 * startRow), placing window cell (n, v) at startX + 16n, startY + 16v. Because every cell of a
	 * block stores its distance to the block's far corner, a window that starts partway into a
	 * block draws its visible remainder from the first cell reached.
	 */
	public void drawFirstLayer (int startX, int startY, LevelData2 area, int startColumn, int startRow, int width, int height) {
            int tileValue = 0;
            int j = 0;
            HistoryBuffer tile = null;
            short[] imageIds = area.imageIds;
            int endColumn = startColumn + width;
            int endRow = startRow + height;
            // startColumn + width must not exceed mapColumns, and startRow + height must not exceed
            // mapRows; tileDefs is indexed without bounds checks.
            if (drawn.length < width * height)
                    drawn = new boolean[width*height];
            // drawn is shared between calls and with drawSecondLayer, so it is cleared for this
            // window before any test.
            for (int k = 0; k < width * height; k++)
                    drawn[k] = false;
            for (int u = startRow, v = 0; u < endRow; u++, v++)
                    for (int m = startColumn, n = 0; m < endColumn; m++, n++) {
                            // Cells covered by a block drawn earlier in this call are skipped.
                            if (drawn[v*width + n])
                                    continue;
                            tile = area.tileDefs[u * area.mapColumns + m];
                            tileValue = tile.tileIndices[firstLayer];
                            // A block 3 wide and 2 high found at its top-left cell gives drawWidth
                            // 3 and drawHeight 2, drawn as 48 by 32 pixels.
                            int drawWidth = (tileValue >> 24) & 0xff;
                            int drawHeight = (tileValue >> 16) & 0xff;
                            // Empty cells keep 0xffff in the low bits and have zero size bits, so
                            // they are skipped here.
                            int tileNr = tileValue & 0xffff;
                            if (tileNr == 0xffff)
                                    continue;
                            CachedFrame image = imageCache.getImage(imageIds[tile.imageIndices[firstLayer]], true);
                            // The source position assumes 16-pixel sheet cells: image.width >> 4 is
                            // the sheet's column count.
                            drawSprite(startX + (n << 4), startY + (v << 4), 16 * drawWidth, 16 * drawHeight, image,
                                            (tileNr % (image.width >> 4)) << 4, (tileNr / (image.width >> 4)) << 4, tile.flags[firstLayer]);
                            // Marks the block's cells that fall inside the window; parts past
                            // width or height lie outside the grid and are not marked.
                            for (j = v; j < v + drawHeight; j++)
                                    if (j >= height)
                                            break;
                                    else
                                            for (int w = n; w < n + drawWidth; w++)
                                                    if (w >= width)
                                                            break;
                                                    else
                                                            drawn[j*width + w] = true;
                    }
	}

	/**
	 * Works like drawFirstLayer but reads layer 1's tile index, image index and flag.
	 */
	public void drawSecondLayer(int startX, int startY, LevelData2 area, int startColumn, int startRow, int width, int height) {
            int tileValue = 0;
            int j = 0;
            HistoryBuffer tile = null;
            short[] imageIds = area.imageIds;
            int endColumn = startColumn + width;
            int endRow = startRow + height;
            // Grows and clears the shared grid just as drawFirstLayer does, so the two layers
            // never see each other's marks.
            if (drawn.length < width * height)
                    drawn = new boolean[width*height];
            for (int k = 0; k < width * height; k++)
                    drawn[k] = false;
            for (int u = startRow, v =  0; u < endRow; u++, v++)
                    for (int m = startColumn, n = 0; m < endColumn; m++, n++) {
                            if (drawn[v*width + n])
                                    continue;
                            tile = area.tileDefs[u * area.mapColumns + m];
                            tileValue = tile.tileIndices[secondLayer];
                            // Sizes come from computeRegions in the same top bytes as for layer 0.
                            int drawWidth = (tileValue >> 24) & 0xff;
                            int drawHeight = (tileValue >> 16) & 0xff;
                            int tileNr = tileValue & 0xffff;
                            if (tileNr == 0xffff)
                                    continue;
                            CachedFrame image = imageCache.getImage(imageIds[tile.imageIndices[secondLayer]], true);
                            drawSprite(startX + (n << 4), startY + (v << 4), 16 * drawWidth, 16 * drawHeight, image,
                                            (tileNr % (image.width >> 4)) << 4, (tileNr / (image.width >> 4)) << 4, tile.flags[secondLayer]);
                            // Marks covered window cells so later cells of the same block are not
                            // drawn again.
                            for (j = v; j < v + drawHeight; j++)
                                    if (j >= height)
                                            break;
                                    else
                                            for (int w = n; w < n + drawWidth; w++)
                                                    if (w >= width)
                                                            break;
                                                    else
                                                            drawn[j*width + w] = true;
                    }
	}

	/**
	 * Columns and rows outside the map return 1, for example column -1 or column equal to
	 * mapColumns; a null cell returns 0.
	 */
	public short getTileType(LevelData2 area, int column, int row) {
            if (column < 0 || column > area.mapColumns - 1)
                    return 1;
            if (row < 0 || row > area.mapRows - 1)
                    return 1;
            HistoryBuffer tileDef = area.tileDefs[row * area.mapColumns + column];
            if (tileDef == null)
                    return 0;
            return (short) tileDef.tileType;
	}

	/**
	 * Pixel version of getTileType: px 35 with cellWidth 16 gives column 2, and pixels outside the
	 * map also return 1.
	 */
	public short getTileTypeAtPixel(LevelData2 area, int px, int py) {
            int column = 0;
            int row = 0;
            // With 20 columns of 16 pixels, accepted px runs from 0 to 319, mapping to columns 0
            // to 19.
            if (px < 0 || px > area.mapColumns*area.cellWidth - 1)
                    return 1;
            if (py < 0 || py > area.mapRows * area.cellHeight - 1)
                    return 1;
            column = px / area.cellWidth;
            row = py / area.cellHeight;
            HistoryBuffer tileDef = area.tileDefs[row * area.mapColumns + column];
            if (tileDef == null)
                    return 0;
            return (short)tileDef.tileType;
	}

	/**
	 * Clips the source rectangle to the image, then clips the destination to a 240 by 320 area.
	 * When the left or top edge is cut off, it moves the source origin by the same amount.
	 * Example: x = -5 with width 16 gives dstX 0, clipWidth 11 and clipSrcX = srcX + 5.
	 */
	public void drawSprite(int x, int y, int width, int height, CachedFrame image, int srcX, int srcY, boolean flag) {
            if (image == null)
                    return;
            // A negative source origin shrinks the width by the same amount, so the right edge
            // stays where it was.
            if (srcX < 0) {
                    width += srcX;
                    srcX = 0;
            }
            if (srcY < 0) {
                    height += srcY;
                    srcY = 0;
            }
            if (srcX + width > image.width)
                    width = image.width - srcX;
            if (srcY + height > image.height)
                    height = image.height - srcY;
            int dstX = x;
            int dstY = y;
            int clipWidth = width;
            int clipHeight = height;
            if (dstX < 0) {
                    clipWidth = clipWidth + dstX;
                    dstX = 0;
            }
            if (dstX + clipWidth > 240)
                    clipWidth = 240 - dstX;
            if (dstY < 0) {
                    clipHeight = clipHeight + dstY;
                    dstY = 0;
            }
            if (dstY + clipHeight > 320)
                    clipHeight = 320 - dstY;
            // Nothing is drawn when the clip leaves no pixels, for example when x is 240 or more.
            if (clipWidth <= 0 || clipHeight <= 0)
                    return;
            int clipSrcX = srcX;
            int clipSrcY = srcY;
            // The source shifts only when the left cut made the width change; a right-edge cut
            // keeps clipSrcX equal to srcX.
            if (width != clipWidth && x < 0) {
                    clipSrcX = clipSrcX - x;
            }
            if (height != clipHeight && y < 0) {
                    clipSrcY = clipSrcY - y;
            }
            game.offscreen.drawRegion(
                image.image,
                clipSrcX,
                clipSrcY,
                clipWidth,
                clipHeight,
                0,
                dstX,
                dstY,
                20
            );
	}
}
