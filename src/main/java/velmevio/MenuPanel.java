/*
 * Shows a one-time reward panel whose text is revealed step by step. GameCanvas.getMenuPanel
 * builds it and calls bindModels, which copies its peers off the canvas; the other methods need
 * that first. selectEntry opens an entry only if its reward flag is unset, then sets the flag and
 * loads all 13 labels from data entry 8. handleFire grows the panel and advances the text cursor,
 * and paintMenu draws the panel for the current step. All panel state lives on battleScreen.state,
 * not in this class.
 */
package velmevio;

public class MenuPanel
{
    /**
     * Read at construction, so the panel must be created after the canvas has set
     * GameCanvas.instance.
     */
    private GameCanvas game = GameCanvas.instance;

    private BattleScreen battleScreen;

    private Renderer painter;

    private MapRenderer mapRenderer;

    private TextDrawer textDrawer;

    private ResourceLoader resourceLoader;

    public void bindModels() {
        this.battleScreen = this.game.battleScreen;
        this.painter = this.game.painter;
        this.mapRenderer = this.game.mapRenderer;
        this.textDrawer = this.game.textDrawer;
        this.resourceLoader = this.game.resourceLoader;
    }

    /**
     * While panelOpen is set, each press advances the cursor and widens the panel one step, with
     * panelStep stopping at 3. Always returns false.
     */
    public boolean handleFire() {
        if (this.battleScreen.state.panelOpen) {
            this.battleScreen.state.cursor.index++;
            this.battleScreen.state.panelStep++;
            if (this.battleScreen.state.panelStep > 3) {
                this.battleScreen.state.panelStep = 3;
            }
        }
        return false;
    }

    /**
     * panelStep picks the panel: 0 gives a centered 40x28 box, 1 an 8-pixel band, 2 a 55-pixel
     * band, and 3 or above a 90-pixel band with the wrapped label text.
     */
    public void paintMenu() {
        if (this.battleScreen.state.panelOpen) {
            // With a 240x320 screen the centre is 120,160. The step 2 band then spans y 133 to 188
            // and the full band y 125 to 215, with text starting at y 135.
            int centerX = this.painter.getScreenWidth() >> 1;
            int centerY = this.painter.getScreenHeight() >> 1;
            switch (this.battleScreen.state.panelStep) {
                case 0:
                    this.painter.drawTintedRegion(centerX - 20, centerY - 14, 40, 28, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                    break;

                case 1:
                    this.painter.drawTintedRegion(this.mapRenderer.layout.originX, centerY - 4, this.painter.getScreenWidth(), 8, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                    break;

                case 2:
                    this.painter.drawTintedRegion(this.mapRenderer.layout.originX, centerY - 27, this.painter.getScreenWidth(), 55, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                    break;

                default:
                    this.painter.drawTintedRegion(this.mapRenderer.layout.originX, centerY - 35, this.painter.getScreenWidth(), 90, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);

                    String text = this.battleScreen.state.labels[this.battleScreen.state.panelEntry].label;
                    // handleFire keeps incrementing the cursor after the text is fully shown, so
                    // it is clamped here to the label length before wrapping.
                    if (this.battleScreen.state.cursor.index > text.length()) {
                        this.battleScreen.state.cursor.index = text.length();
                    }
                    this.textDrawer.drawWrappedText(text, this.mapRenderer.layout.originX + 10, centerY - 25, 18, 22, this.battleScreen.state.cursor, this.painter
                        .packRgb565Direct(255, 255, 255), 0, 16, 0, false);
                    break;
            }
        }
    }

    public void selectEntry(int entry) {
        // The rewards flag is set on the first open and never cleared here, so each entry opens
        // only once.
        if (!this.textDrawer.options.rewards[entry]) {
            this.battleScreen.state.panelOpen = true;
            this.battleScreen.state.panelStep = 0;
            this.battleScreen.state.panelEntry = (byte)entry;
            this.battleScreen.state.cursor.index = 0;
            this.textDrawer.options.rewards[entry] = true;

            loadEntries();
        }
    }

    /**
     * Data layout: 2 skipped bytes, then 13 entries, each a 1-byte length followed by that many
     * bytes of text. A length of 5 at offset 2 puts the text at 3 to 7 and the next length at 8.
     */
    public void loadEntries() {
        byte[] data = this.resourceLoader.loadDatEntry(8);

        int offset = 2;

        for (int b = 0; b < 13; b++) {
            int length = ResourceLoader.readUnsigned(data, offset, 1);
            offset++;

            this.battleScreen.state.labels[b].label = ResourceLoader.readString(data, offset, length);
            offset += length;
        }
        data = null;
    }

    /**
     * Frees the label strings. The next selectEntry reloads all 13.
     */
    public void clearEntries() {
        for (int b = 0; b < 13; b++)
            this.battleScreen.state.labels[b].label = null;
    }
}
