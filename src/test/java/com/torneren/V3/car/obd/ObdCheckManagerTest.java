/*
 * Checks, under Robolectric, that the OBD check manager builds its model from the asset
 * configuration and that loading it also fills the table read by OBDInfoAbstractDao. The content
 * provider is started before the manager is asked for its model.
 */
package com.torneren.V3.car.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torneren.V3.car.model.OBDCheckModel;
import com.torneren.V3.car.provider.dao.OBDInfoAbstractDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObdCheckManagerTest {

    @Test
    public void getModel_loadsConfAndFillsAbstractTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Started first as at app start (see LocalDatabaseTest.startProvider).
        context.getContentResolver().acquireContentProviderClient("com.torneren.V3.car.provider").release();
        OBDCheckModel model = ObdCheckManager.getInstance(context).getModel();

        List<OBDCheckModel.OBDSubSystemItem> subsystems = model.getSubsystem();
        // The fault-code row is put first, then subsystems 0..3 from the asset.
        assertEquals(5, subsystems.size());
        // Id -1 marks the inserted fault-code row, and ids 0 to 3 follow in order, so the last of
        // the five rows has id 3.
        assertEquals(-1, subsystems.get(0).getId());
        assertEquals(3, subsystems.get(4).getId());
        assertFalse(model.getItems().isEmpty());
        for (OBDCheckModel.OBDCheckModelItem item : model.getItems()) {
            // The item code is passed as the assertion message, so a failure names the item whose
            // subsystem or range is off.
            assertTrue(item.getCode(), item.getSub() >= 0 && item.getSub() <= 3);
            assertTrue(item.getCode(), item.getMin() <= item.getMax());
        }

        OBDInfoAbstractDao dao = new OBDInfoAbstractDao(context);
        // Each background entry of the model becomes one stored row, so the row count equals the
        // list size.
        assertEquals(model.getBackground().size(), dao.count(null, null));
        String bgID = subsystems.get(1).getBgID();
        assertFalse(new OBDInfoAbstractDao(context).getContentById(bgID).isEmpty());
    }
}
