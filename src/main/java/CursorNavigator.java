/**
 * Moves a grid cursor one cell per call and keeps a scrolled window around it. Codes 0 and 1 step
 * the row down or up, and codes 2 and 3 do the same for the column, clamped to the grid. When the
 * cursor leaves the visible window, the top row or left column shifts by one. The row-major
 * selection index is then recomputed and GridMenu refreshed.
 */
public final class CursorNavigator {
    public static void moveCursor(int direction, boolean flagX, boolean flagY) {
        // Any other direction value moves nothing but still recomputes the index and refreshes.
        if (direction == 0) {
            GridMenu.row = Math.max(0, GridMenu.row - 1);
            if (GridMenu.row < GridMenu.topRow) {
                GridMenu.topRow -= 1;
                GridMenu.topRow = Math.max(0, GridMenu.topRow);
            }
        } else if (direction == 1) {
            GridMenu.row = Math.min(GridMenu.row + 1, GridMenu.rowCount - 1);
            if (GridMenu.row > GridMenu.topRow + (GridMenu.visibleRows - 1)) {
                GridMenu.topRow += 1;
                GridMenu.topRow = Math.min(GridMenu.topRow, GridMenu.rowCount - 1);
            }
        } else if (direction == 2) {
            GridMenu.column = Math.max(0, GridMenu.column - 1);
            if (GridMenu.column < GridMenu.leftColumn) {
                GridMenu.leftColumn -= 1;
                GridMenu.leftColumn = Math.max(0, GridMenu.leftColumn);
            }
        } else if (direction == 3) {
            GridMenu.column = Math.min(GridMenu.column + 1, GridMenu.columnCount - 1);
            if (GridMenu.column > GridMenu.leftColumn + (GridMenu.visibleColumns - 1)) {
                GridMenu.leftColumn += 1;
                GridMenu.leftColumn = Math.min(GridMenu.leftColumn, GridMenu.columnCount - 1);
            }
        }

        // Row-major index, for example row 2, column 1 with columnCount 4 gives 9.
        GridMenu.selectedIndex = GridMenu.row * GridMenu.columnCount + GridMenu.column;
        GridMenu.refresh();
    }
}
