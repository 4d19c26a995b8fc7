// Stand-in for LitePal's model base class (org.litepal.LitePalSupport), over the stand-in LitePal.
package org.litepal;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.lang.reflect.Field;
import java.util.List;

public class LitePalSupport {
    transient long baseObjId;

    private void setId(long id) {
        baseObjId = id;
        try {
            for (Field f : LitePal.columns(getClass())) {
                if (f.getName().equalsIgnoreCase("id")) {
                    if (f.getType() == int.class || f.getType() == Integer.class) f.set(this, (int) id);
                    else f.set(this, id);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.db(getClass());
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        // Only this object's own columns are written. LitePal's save also stores the associated
        // models it holds, but here such a field is written as its toString text.
        long id = db.insert(LitePal.table(getClass()), null, LitePal.values(this));
        if (id > 0) setId(id);
        return id > 0;
    }

    public synchronized int update(long id) {
        return LitePal.db(getClass()).update(LitePal.table(getClass()), LitePal.values(this),
                "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Only this object's own row is removed. LitePal's delete also clears the rows tied to it by
     * associations.
     */
    public synchronized int delete() {
        if (baseObjId <= 0) return 0;
        int rows = LitePal.db(getClass()).delete(LitePal.table(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Updates the rows the conditions find with this object's values, or saves it when none is found. */
    public synchronized boolean saveOrUpdate(String... conditions) {
        List<?> found = LitePal.find(getClass(), conditions);
        if (found.isEmpty()) {
            baseObjId = 0;
            return save();
        }
        for (Object row : found) {
            update(((LitePalSupport) row).baseObjId);
        }
        setId(((LitePalSupport) found.get(0)).baseObjId);
        return true;
    }

    public SaveExecutor saveAsync() {
        SaveExecutor executor = new SaveExecutor();
        LitePal.executor.execute(() -> executor.finish(save()));
        return executor;
    }

    public UpdateOrDeleteExecutor updateAsync(long id) {
        UpdateOrDeleteExecutor executor = new UpdateOrDeleteExecutor();
        LitePal.executor.execute(() -> executor.finish(update(id)));
        return executor;
    }

    public UpdateOrDeleteExecutor deleteAsync() {
        UpdateOrDeleteExecutor executor = new UpdateOrDeleteExecutor();
        LitePal.executor.execute(() -> executor.finish(delete()));
        return executor;
    }
}
