/*
 * Exercises the three DAOs and the SQL script against the database behind the app's content
 * provider, under Robolectric. startProvider runs before each test so the provider exists before a
 * DAO is used. Tests then add, replace, count, update and delete rows. The helpers at the end
 * build entities with fixed field values.
 */
package com.torneren.V3.car.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torneren.V3.car.model.FacturerVersionEntity;
import com.torneren.V3.car.model.OBDCheckModel.Background;
import com.torneren.V3.car.model.OBDCheckResult;
import com.torneren.V3.car.model.UpdateInfoEntity;
import com.torneren.V3.car.provider.dao.FacturerVersionDao;
import com.torneren.V3.car.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.car.provider.dao.OBDResultDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The local database job through the provider the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Android creates the manifest's providers at app start; Robolectric creates one on first use
     * of its authority. The provider sets the authority that DbContract builds its URIs from, so it
     * is started before any DAO runs.
     */
    @Before
    public void startProvider() {
        context.getContentResolver().acquireContentProviderClient("com.torneren.V3.car.provider").release();
    }

    @Test
    public void facturerVersionDao_addReplacesSameMakerAndModel_thenDeletes() {
        FacturerVersionDao dao = new FacturerVersionDao(context);
        // A quote in the maker name must survive the WHERE text that add() builds.
        dao.add(version("Maker's", "X1", "v1.0.0", null));
        UpdateInfoEntity info = new UpdateInfoEntity();
        info.setVersion_name("X1-v1.0.2");
        // This has the same maker and model as the first add, so it replaces that row. The third
        // add has another maker, which leaves two rows.
        dao.add(version("Maker's", "X1", "v1.0.1", info));
        dao.add(version("Other", "X1", "v2.0.0", null));

        List<FacturerVersionEntity> all = dao.getAll();
        assertEquals(2, all.size());
        // Newest first.
        assertEquals("Other", all.get(0).getManufacturer());
        assertEquals("v1.0.1", all.get(1).getVersion());
        // The value 3 comes from the helper's fixed setGpsVersion(3).
        assertEquals(3, all.get(1).getGpsVersion());
        // The attached update info is stored and read back with the row.
        assertEquals("X1-v1.0.2", all.get(1).getUpdateInfo().getVersion_name());

        // deleteMatching returns the number of rows removed, one here.
        assertEquals(1, dao.deleteMatching(all.get(1)));
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void obdResultDao_insertQueryUpdateDelete() {
        OBDResultDao dao = new OBDResultDao(context);
        dao.addAll(Arrays.asList(result("005", 0, 0), result("00C", 3, 1), result("004", 3, 0)));
        assertEquals(3, dao.countAll());
        // Only "00C" has error 1 among the subsystem-3 rows.
        assertEquals(1, dao.countErrors(3));
        // "00C" was inserted before "004", so it is the first row of subsystem 3. A subsystem with
        // no rows gives null.
        assertEquals("00C", dao.getFirstBySubSystem(3).getCode());
        assertNull(dao.getFirstBySubSystem(2));

        // An item URI plus a caller selection with OR still changes only that row.
        long firstId = 1;
        ContentValues values = new ContentValues();
        values.put("value", "95");
        int updated = context.getContentResolver().update(
                ContentUris.withAppendedId(dao.getContentUri(), firstId), values, "error=0 OR error=1", null);
        assertEquals(1, updated);
        assertEquals("95", dao.getAll().get(0).getValue());

        // Both subsystem-3 rows are removed, which leaves the "005" row.
        assertEquals(2, dao.deleteWhere("subSystem=3", null));
        assertEquals(1, dao.countAll());
    }

    @Test
    public void obdInfoAbstractDao_addAllReplacesRows() {
        OBDInfoAbstractDao dao = new OBDInfoAbstractDao(context);
        dao.addAll(Arrays.asList(background("a", "old")));
        // Id "a" is written again, so its row is replaced. "b" is new, which gives two rows.
        dao.addAll(Arrays.asList(background("a", "new"), background("b", "text b")));
        assertEquals(2, dao.count(null, null));
        assertEquals("new", dao.getContentById("a"));
        // A missing id yields an empty string, not null.
        assertEquals("", dao.getContentById("c"));
    }

    @Test
    public void script_runsAgainOnExistingTables() {
        OBDInfoAbstractDao dao = new OBDInfoAbstractDao(context);
        dao.addAll(Arrays.asList(background("a", "kept")));
        SQLiteDatabase db = TornerenSQliteOpenHelper.getInstance(context).getWritableDatabase();
        // Running the creation script again over existing tables must keep their rows rather than
        // drop them or fail.
        SqlScriptOpenHelper.executeScript(db, "/assets/torneren_sql.txt");
        assertEquals("kept", dao.getContentById("a"));
    }

    private static FacturerVersionEntity version(String maker, String model, String version, UpdateInfoEntity info) {
        FacturerVersionEntity f = new FacturerVersionEntity();
        f.setManufacturer(maker);
        f.setModel(model);
        f.setVersion(version);
        f.setBuildtime("1500000000");
        f.setGpsVersion(3);
        f.setObdVersion("1.2");
        f.setUpdateInfo(info);
        return f;
    }

    private static OBDCheckResult result(String code, int subSystem, int error) {
        OBDCheckResult r = new OBDCheckResult(code, "mean " + code, "1");
        r.setSubSystem(subSystem);
        r.setError(error);
        return r;
    }

    private static Background background(String id, String content) {
        Background b = new Background();
        b.setBgID(id);
        b.setName("name " + id);
        b.setContent(content);
        return b;
    }
}
