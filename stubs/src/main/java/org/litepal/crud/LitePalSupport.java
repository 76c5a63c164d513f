// Stand-in for LitePal's crud.LitePalSupport: base class of saved models (save / updateAll).
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Row id once saved or loaded; 0 before. */
    private long savedId;

    /** Inserts the model, or updates its row when it was saved or loaded before. */
    public boolean save() {
        ContentValues values = LitePal.values(this, false);
        String table = LitePal.tableName(getClass());
        if (savedId > 0) {
            return LitePal.database(getClass()).update(table, values, "id = ?",
                    new String[]{String.valueOf(savedId)}) > 0;
        }
        savedId = LitePal.database(getClass()).insert(table, null, values);
        return savedId > 0;
    }

    /** Sets the model's non-default field values on every row matching the conditions. */
    public int updateAll(String... conditions) {
        ContentValues values = LitePal.values(this, true);
        if (values.size() == 0) return 0;
        return LitePal.database(getClass()).update(LitePal.tableName(getClass()), values,
                LitePal.clause(conditions), LitePal.args(conditions));
    }

    public void assignId(long id) {
        savedId = id;
    }
}
