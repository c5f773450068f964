/*
 * Maps the number of displayed cameras to a grid size in columns and rows, swapping the two in
 * landscape mode.
 */
package com.lorvilio.dguard_android.util;

public class CameraColumnRow {

    public static int PORT = 1;
    public static int LAND = 2;

    private int col;
    private int row;

    public CameraColumnRow(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    /**
     * Only counts 2, 4, 6 and 8 are handled; any other count returns null. For example, 6 gives 2
     * columns by 3 rows for PORT and 3 by 2 for LAND. 4 is 2 by 2 in both modes. Any mode other
     * than LAND gets the portrait layout.
     */
    public static CameraColumnRow getColumnRow(int numberOfDisplayedCameras, int mode) {
        CameraColumnRow result = null;

        if (numberOfDisplayedCameras == 8) {
            result = new CameraColumnRow(2, 4);
            if (mode == LAND)
                result = new CameraColumnRow(4, 2);

        } else if (numberOfDisplayedCameras == 6) {
            result = new CameraColumnRow(2, 3);
            if (mode == LAND)
                result = new CameraColumnRow(3, 2);

        } else if (numberOfDisplayedCameras == 4) {
            result = new CameraColumnRow(2, 2);

        } else if (numberOfDisplayedCameras == 2) {
            result = new CameraColumnRow(1, 2);
            if (mode == LAND)
                result = new CameraColumnRow(2, 1);
        }
        return result;
    }

}
