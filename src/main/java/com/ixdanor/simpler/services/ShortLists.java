/*
 * Holds a `DBHelper` field and declares `reorderLists`, which takes two positions.
 */
package com.ixdanor.simpler.services;

import com.ixdanor.simpler.db.DBHelper;

public class ShortLists {
    DBHelper dbHelper;

    private void reorderLists(int prevPosition, int finalPosition) {
    }

}
