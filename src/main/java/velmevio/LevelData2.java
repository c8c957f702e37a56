package velmevio;

/**
 * Numeric fields start at zero and array and object fields at null, except cache, which each
 * instance creates.
 */
class LevelData2 {
    int fileOffset;
    int fileSize;

    short columns;
    short rows;
    short tileWidth;
    short tileHeight;
    short startX;
    short startY;
    short endX;
    short endY;
    short spawnX;
    short spawnY;

    int timeLimit;
    int scoreLimit;

    short lives;
    short speed;
    short gravity;
    short friction;
    short jumpPower;
    short maxEnemies;

    int seed;
    short bgColor;
    short musicId;
    short soundId;
    short cameraMode;
    byte difficulty;

    ListNode extraInfo;
    HistoryBuffer[] tileDefs;
    short[] tileMap;
    ColorRecord[] objectDefs;
    RecordHeader cache = new RecordHeader();
}
