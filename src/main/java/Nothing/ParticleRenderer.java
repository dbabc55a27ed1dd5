/*
 * Draws one cell as a filled box at its position times Layout.scale. update moves it by its
 * velocity, with row growing each frame, until y reaches spacing; there the velocity is zeroed.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class ParticleRenderer extends ScreenEntity {
    private final PanelCell cell;

    ParticleRenderer(FarmScreen farm, PanelCell cell) {
        this.cell = cell;
    }

    public final void paint(Graphics graphics) {
        MenuPanel.fillBox(cell.x * Layout.scale, cell.y * Layout.scale, cell.width, cell.height, 5921542, graphics);
    }

    public final void update() {
        if (cell.y < cell.spacing) {
            cell.x += cell.column;
            cell.y += cell.row;
            cell.row++;
        } else {
            cell.column = 0;
            cell.row = 0;
        }
    }
}
