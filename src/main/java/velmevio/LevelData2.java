package velmevio;

/**
 * Numeric fields start at zero and array and object fields at null, except header, which each
 * instance creates.
 */
class LevelData2 {
    int viewColumns;
    int viewRows;

    short originX;
    short originY;
    short firstColumn;
    short firstRow;
    short drawColumns;
    short drawRows;
    short scrollOffsetX;
    short scrollOffsetY;
    short marginX;
    short marginY;

    int areaId;
    int objectCount;

    short stripImageId;
    short farImageId;
    short cellWidth;
    short cellHeight;
    short mapColumns;
    short mapRows;

    int imageCount;
    short cameraX;
    short cameraY;
    short cameraTargetX;
    short cameraTargetY;
    byte cameraStep;

    ListNode triggers;
    HistoryBuffer[] tileDefs;
    short[] imageIds;
    ColorRecord[] objectDefs;
    RecordHeader header = new RecordHeader();
}
