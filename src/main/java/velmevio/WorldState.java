package velmevio;

class WorldState {
  ItemRecord[] party;
  Coefficients origin;
  Coefficients target;
  Coefficients[] tiles;
  int seed;
  short maxHp;
  short level;
  short exp;
  short gold;
  short turn;
  byte mood;
  byte stance;
  byte fatigue;

  /**
   * All 5 party members and 39 tiles are created here, so no element is null.
   */
  WorldState() {
    party = new ItemRecord[5];
    origin = new Coefficients();
    target = new Coefficients();
    tiles = new Coefficients[39];
    for (int i = 0; i < party.length; i++) {
      party[i] = new ItemRecord();
    }
    for (int i = 0; i < tiles.length; i++) {
      tiles[i] = new Coefficients();
    }
  }
}
