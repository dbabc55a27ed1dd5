package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Falling cell: draws at UNIT scale and accelerates down until it reaches targetY.
 */
final class ParticleRenderer extends ContentView {
    private final PanelCell cell;

    ParticleRenderer(FarmScreen farm, PanelCell cell) {
        this.cell = cell;
    }

    public final void paint(Graphics graphics) {
        MenuPanel.drawFrame(cell.x * Layout.UNIT, cell.posY * Layout.UNIT, cell.height, cell.velocityY, 5921542, graphics);
    }

    public final void update() {
        // Until posY reaches targetY, velocityX is the vertical speed and grows by 1 per update.
        // After that both speeds are zeroed, so the cell rests.
        if (cell.posY < cell.targetY) {
            cell.x += cell.stepX;
            cell.posY += cell.velocityX;
            cell.velocityX++;
        } else {
            cell.stepX = 0;
            cell.velocityX = 0;
        }
    }
}
