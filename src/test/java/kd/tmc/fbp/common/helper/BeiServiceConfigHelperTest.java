/*
 * Tests BeiServiceConfigHelper: the stored bank-enterprise service configuration is read back.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class BeiServiceConfigHelperTest {

    @Test
    void theStoredConfigurationIsRead() {
        // one configuration in the store, rolled back after
        try (TXHandle tx = TX.requiresNew()) {
            // Marking rollback before any change means the delete and the save below are both
            // undone when the handle closes, so configuration rows already in the store come back
            // after the test.
            tx.markRollback();
            // The filter "1=1" matches every row, so the one configuration saved next is the only
            // candidate getServiceConfig can return.
            DeleteServiceHelper.delete("bei_serviceconfig", new QFilter[] {QFilter.of("1=1")});
            DynamicObject config = BusinessDataServiceHelper.newDynamicObject("bei_serviceconfig");
            config.set("timeout", 45);
            config.set("secretlength", 256);
            SaveServiceHelper.save(new DynamicObject[] {config});
            DynamicObject read = BeiServiceConfigHelper.getServiceConfig();
            // Matching primary keys shows the helper returned the saved row and not a fresh
            // default object; the two field checks then confirm its values are read unchanged.
            assertEquals(config.getPkValue(), read.getPkValue());
            assertEquals(45, read.getInt("timeout"));
            assertEquals(256, read.getInt("secretlength"));
        }
    }
}
