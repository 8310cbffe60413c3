/* Consistency requests built from a scene or by hand: defaults, parameters, callbacks and
 * the business ids as text. */
package kd.tmc.fbp.common.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.ConsistencySceneEnum;

class ConsistencyRequestTest {

    @Test
    void requestFromASceneCarriesItsServiceAndDefaults() {
        // The ids are passed in a mutable list, and getBusinessIdStr must give them back as text
        // in the same order, 31001 then 31002.
        ConsistencyRequest req = ConsistencyRequest.newInstance(ConsistencySceneEnum.INTBILL_ASYNCPUSHPAY,
                new ArrayList<>(List.of(31001L, 31002L))).addParam("k", 1).addParam("m", "v");
        assertEquals("intBill_asyncPushPay", req.getBusinessType());
        assertEquals("interestBillPushPayService", req.getServiceName());
        assertEquals("ifm", req.getAppId());
        assertEquals(List.of("31001", "31002"), req.getBusinessIdStr());
        assertEquals(Map.of("k", 1, "m", "v"), req.getParam());
        // assertSame requires this exact route constant, not merely an equal value.
        assertSame(DBRouteConst.TMC, req.getDBRoute());
        assertEquals("tmc", req.getCloud());
        // A request built from a scene without a callback is not async and needs no callback.
        assertFalse(req.getAsync());
        assertFalse(req.needCallback());
    }

    @Test
    void callbackBuildAndEmptyIds() {
        // An anonymous DTXCallback with no body is enough to make needCallback true, and an empty
        // id list gives an empty text list.
        ConsistencyRequest req = ConsistencyRequest.build("bt", "svc", "cim", new ArrayList<>(), new DTXCallback() { });
        assertTrue(req.needCallback());
        assertTrue(req.getBusinessIdStr().isEmpty());
    }
}
