/*
 * TmcAttachmentHelper: attachments copied bill to bill (all, by file id), synced, deleted and
 * listed over bos_attachment rows; panel files to temp files, download, real path and
 * opposite entity.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class TmcAttachmentHelperTest {

    /**
     * LOAN is the source entity in most copies and CONTRACT the target.
     */
    private static final String LOAN = "cfm_loanbill";
    private static final String CONTRACT = "cfm_loancontractbill";
    /**
     * Rows on this panel are read back through TmcAttachmentHelper.getAttachments; any other panel
     * goes through AttachmentServiceHelper.
     */
    private static final String PANEL = "attachmentpanel";

    /**
     * JUnit creates a new temporary directory for each test, and the tests point the attachment
     * root at it.
     */
    @TempDir
    Path dir;

    /**
     * Ids are drawn from the loan sequence and never stored as bills; attachment rows refer to
     * them only through the FInterID string.
     */
    private static long newId() {
        return ORM.create().genLongIds(LOAN, 1)[0];
    }

    /**
     * FNUMBER becomes the uid, FBillType and FInterID tie the row to a bill, the name is the uid
     * plus .txt, and FFileId comes back as the url of copies.
     */
    private static DynamicObject attach(String entity, long billId, String panel, String uid, String fileId) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
        row.set("FNUMBER", uid);
        row.set("FBillType", entity);
        row.set("FInterID", String.valueOf(billId));
        row.set("fattachmentpanel", panel);
        row.set("FAttachmentName", uid + ".txt");
        row.set("FExtName", "txt");
        row.set("FATTACHMENTSIZE", 5L);
        row.set("FFileId", fileId);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    private static Set<Object> uids(String entity, long billId, String panel) {
        // A TreeSet, so uid sets compare regardless of load order.
        Set<Object> uids = new TreeSet<>();
        // getAttachments takes an id array and returns lists keyed by each id as a string.
        List<Map<String, Object>> list = PANEL.equals(panel)
            ? TmcAttachmentHelper.getAttachments(entity, new Long[] {billId}).get(String.valueOf(billId))
            : AttachmentServiceHelper.getAttachments(entity, billId, panel);
        list.forEach(att -> uids.add(att.get("uid")));
        return uids;
    }

    private static void withProperty(String key, String value, Runnable body) {
        // The previous value is restored afterwards, or the property is cleared if it was unset,
        // so settings don't leak into other tests.
        String old = System.getProperty(key);
        System.setProperty(key, value);
        try {
            body.run();
        } finally {
            if (old == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, old);
            }
        }
    }

    @Test
    void copyAllAttachmentsOfAPanel() {
        long src = newId(), tgt = newId();
        DynamicObject a1 = attach(LOAN, src, PANEL, "u1", "f/1");
        attach(LOAN, src, PANEL, "u2", "f/2");
        // A row on another panel, which a panel copy must skip.
        attach(LOAN, src, "otherpanel", "u3", "f/3");
        TmcAttachmentHelper.copyAttachment(LOAN, src, PANEL, CONTRACT, tgt, PANEL);

        List<Map<String, Object>> copied = TmcAttachmentHelper.getAttachments(CONTRACT, new Long[] {tgt})
            .get(String.valueOf(tgt));
        assertEquals(Set.of("u1", "u2"), uids(CONTRACT, tgt, PANEL));
        // A copied row carries the source FFileId as url along with its name and type, but gets a
        // new primary key rather than a1's.
        Map<String, Object> first = copied.stream().filter(m -> "u1".equals(m.get("uid"))).findFirst().get();
        assertEquals("f/1", first.get("url"));
        assertEquals("u1.txt", first.get("name"));
        assertEquals("txt", first.get("type"));
        assertNotEquals(a1.getPkValue(), first.get("attPkId"));
        assertEquals(Set.of("u1", "u2"), uids(LOAN, src, PANEL), "source kept");
    }

    @Test
    void copyByFileIdFiltersOnlyWhenGivenIds() {
        long src = newId(), byId = newId(), emptySet = newId(), none = newId();
        attach(LOAN, src, PANEL, "u1", "f/1");
        attach(LOAN, src, PANEL, "u2", "f/2");
        // A non-empty id set copies only f/2, onto tpanel; an empty set copies every row of the
        // panel, so an empty set means no filter.
        TmcAttachmentHelper.copyAttachmentByFileId(LOAN, src, PANEL, Set.of("f/2"), CONTRACT, byId, "tpanel");
        assertEquals(Set.of("u2"), uids(CONTRACT, byId, "tpanel"));
        TmcAttachmentHelper.copyAttachmentByFileId(LOAN, src, PANEL, Collections.emptySet(), CONTRACT, emptySet,
            PANEL);
        assertEquals(Set.of("u1", "u2"), uids(CONTRACT, emptySet, PANEL));
        // A source bill with no attachments copies nothing.
        TmcAttachmentHelper.copyAttachment(LOAN, newId(), PANEL, CONTRACT, none, PANEL);
        assertTrue(uids(CONTRACT, none, PANEL).isEmpty());
    }

    @Test
    void syncCopiesEveryPanelOfASavedSource() {
        // setAttachments reads the bill's own key, so the bill is saved first.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(LOAN);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        long src = (Long)bill.getPkValue(), tgt = newId();
        attach(LOAN, src, PANEL, "u1", "f/1");
        attach(LOAN, src, "otherpanel", "u2", "f/2");
        // With no panel names, each source panel is copied onto the same panel of the target, and
        // the source keeps its rows.
        TmcAttachmentHelper.setAttachments(bill, CONTRACT, tgt);
        assertEquals(Set.of("u1"), uids(CONTRACT, tgt, PANEL));
        assertEquals(Set.of("u2"), uids(CONTRACT, tgt, "otherpanel"));
        assertEquals(Set.of("u1"), uids(LOAN, src, PANEL));
        // with panels given, only the source panel's files come across, onto the target panel
        long tgt3 = newId();
        TmcAttachmentHelper.setAttachments(bill, CONTRACT, tgt3, "otherpanel", "tpanel");
        assertEquals(Set.of("u2"), uids(CONTRACT, tgt3, "tpanel"));
        assertTrue(uids(CONTRACT, tgt3, PANEL).isEmpty());

        long tgt2 = newId();
        TmcAttachmentHelper.setAttachments(BusinessDataServiceHelper.newDynamicObject(LOAN), CONTRACT, tgt2);
        assertTrue(uids(CONTRACT, tgt2, PANEL).isEmpty(), "unsaved source copies nothing");
    }

    @Test
    void deleteRemovesTargetRowsWithSourceUids() {
        long src = newId(), tgt = newId();
        attach(LOAN, src, PANEL, "u1", "f/1");
        attach(CONTRACT, tgt, PANEL, "u1", "f/1");
        attach(CONTRACT, tgt, PANEL, "u2", "f/2");
        // deleteAttachment removes target rows whose uid matches a source uid: a source without
        // attachments leaves both target rows, and the source's own rows stay.
        TmcAttachmentHelper.deleteAttachment(LOAN, newId(), CONTRACT, tgt);
        assertEquals(Set.of("u1", "u2"), uids(CONTRACT, tgt, PANEL), "source without attachments");
        TmcAttachmentHelper.deleteAttachment(LOAN, src, CONTRACT, tgt);
        assertEquals(Set.of("u2"), uids(CONTRACT, tgt, PANEL));
        assertEquals(Set.of("u1"), uids(LOAN, src, PANEL));
    }

    @Test
    void panelFilesBecomeTempFiles() throws Exception {
        // The row's FFileId /f/a.txt is resolved against the attachment root, so the file is
        // written under the root at f/a.txt.
        Files.createDirectories(dir.resolve("f"));
        Files.writeString(dir.resolve("f/a.txt"), "hello");
        long src = newId();
        // The uid has the rc-upload-<number>-<suffix> shape; the copy replaces the middle number
        // with its createdate.
        attach(LOAN, src, PANEL, "rc-upload-111-7", "/f/a.txt");
        List<Map<String, Object>> panel = TmcAttachmentHelper.getAttachments(LOAN, new Long[] {src})
            .get(String.valueOf(src));
        withProperty("kd.fileservice.attachmentRoot", dir.toString(), () -> withProperty(
            "kd.context.clientFullContextPath", "http://host/ierp", () -> {
                // Each panel file becomes one map with entityNum set to the target entity and
                // status success.
                List<Map<String, Object>> files = TmcAttachmentHelper.copyAttachment(panel, CONTRACT);
                assertEquals(1, files.size());
                Map<String, Object> file = files.get(0);
                assertEquals(CONTRACT, file.get("entityNum"));
                assertEquals("rc-upload-111-7.txt", file.get("name"));
                assertEquals("txt", file.get("type"));
                assertEquals(5, file.get("size"));
                assertEquals("success", file.get("status"));
                assertEquals("rc-upload-" + file.get("createdate") + "-7", file.get("uid"));
                String url = (String)file.get("url");
                // The url joins the client context path and the cache path with exactly one slash
                // between them.
                assertTrue(url.startsWith("http://host/ierp/") && !url.contains("ierp//"), url);
                try {
                    // The url is a temp file cache key, and reading it back gives the original
                    // file bytes.
                    assertEquals("hello", new String(CacheFactory.getCommonCacheFactory().getTempFileCache()
                        .getInputStream(url).readAllBytes(), StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    fail(e);
                }
            }));
    }

    @Test
    void downloadAndGetFile() throws Exception {
        Files.writeString(dir.resolve("r.pdf"), "receipt");
        String dest = dir.resolve("out.pdf").toString();
        withProperty("kd.fileservice.attachmentRoot", dir.toString(), () -> {
            // downloadFile writes the file at r.pdf under the root to dest and returns a stream;
            // the written content is checked at the end of the test.
            try (OutputStream out = TmcAttachmentHelper.downloadFile(dest, "r.pdf")) {
                assertNotNull(out);
            } catch (java.io.IOException e) {
                fail(e);
            }
            // A destination whose directory doesn't exist gives null instead of an exception.
            assertNull(TmcAttachmentHelper.downloadFile(dir.resolve("no/such/out.pdf").toString(), "r.pdf"));

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getFile copies the root file into the given stream and returns a File whose path is
            // the third argument; a missing source gives null.
            File file = TmcAttachmentHelper.getFile(bytes, "/r.pdf", "target.pdf");
            assertEquals("target.pdf", file.getPath());
            assertEquals("receipt", bytes.toString(StandardCharsets.UTF_8));
            assertNull(TmcAttachmentHelper.getFile(new ByteArrayOutputStream(), "missing.pdf", "t.pdf"));
        });
        assertEquals("receipt", Files.readString(dir.resolve("out.pdf")));
    }

    @Test
    void realPathPrefixesOnlyMarkedRelativePaths() {
        withProperty("kd.url.domainContextUrl", "http://host/ierp/", () -> {
            // A blank path gives an empty string, /icons/ paths get the domain prefix with a
            // single slash, and full urls and other relative paths such as /images/ come back
            // unchanged.
            assertEquals("", TmcAttachmentHelper.getRealPath(" "));
            assertEquals("http://host/ierp/icons/pc/other/a.png",
                TmcAttachmentHelper.getRealPath("/icons/pc/other/a.png"));
            assertEquals("http://host/ierp/icons/pc/other/a.png",
                TmcAttachmentHelper.getRealPath("http://host/ierp/icons/pc/other/a.png"));
            assertEquals("/images/a.png", TmcAttachmentHelper.getRealPath("/images/a.png"));
        });
    }

    @Test
    void oppositeEntityOfInnerUnitBills() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(LOAN);
        bill.set("creditortype", "innerunit");
        // With creditortype innerunit, cfm apply and init entities map to their cim counterparts
        // and back; an entity outside the mapping gives an empty string.
        assertEquals("cim_invest_loanbill", TmcAttachmentHelper.getOppositeEntity(bill, "cfm_apply_loanbill"));
        assertEquals("cfm_loanbill", TmcAttachmentHelper.getOppositeEntity(bill, "cim_apply_loanbill"));
        assertEquals("cim_invest_contract", TmcAttachmentHelper.getOppositeEntity(bill, "cfm_initbill"));
        assertEquals("cfm_loancontractbill", TmcAttachmentHelper.getOppositeEntity(bill, "cim_contract_apply"));
        assertEquals("", TmcAttachmentHelper.getOppositeEntity(bill, "cfm_loanbill"));
        // A null bill gives an empty string.
        assertEquals("", TmcAttachmentHelper.getOppositeEntity(null, "cfm_initbill"));
        // bd_currency stands in as an object without a creditortype field: ifm_initbill still
        // maps, while cfm_initbill gives an empty string.
        DynamicObject noCreditorType = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        assertEquals("cfm_loancontractbill", TmcAttachmentHelper.getOppositeEntity(noCreditorType, "ifm_initbill"));
        assertEquals("", TmcAttachmentHelper.getOppositeEntity(noCreditorType, "cfm_initbill"));
        // creditortype bank also gives an empty string for cfm_initbill.
        bill.set("creditortype", "bank");
        assertEquals("", TmcAttachmentHelper.getOppositeEntity(bill, "cfm_initbill"));
    }
}
