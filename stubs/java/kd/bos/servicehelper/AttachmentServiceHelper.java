/*
 * Stands in for the platform's attachment service over bos_attachment rows of the in-memory store.
 * A row belongs to a bill through FBillType (entity) and FInterID (bill id as text) and to a panel
 * through fattachmentpanel. An attachment reads as a map of uid (FNUMBER), name
 * (FAttachmentName), type (FExtName), size (FATTACHMENTSIZE), url (FFileId) and attPkId (id).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {

    private static final String ATTACHMENT = "bos_attachment";

    /**
     * @return bill id (as text) -> the attachments of that bill on the panel, for each pk
     */
    public static Map<String, List<Map<String, Object>>> getAttachments(String entityName, Long[] pks,
            String attachmentPanel, boolean includeTemp) {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>(pks.length * 2);
        for (Long pk : pks) {
            result.put(String.valueOf(pk), getAttachments(entityName, pk, attachmentPanel));
        }
        return result;
    }

    public static List<Map<String, Object>> getAttachments(String entityName, Object pk, String attachmentPanel) {
        QFilter filter = new QFilter("FBillType", "=", entityName).and("FInterID", "=", String.valueOf(pk))
            .and("fattachmentpanel", "=", attachmentPanel);
        List<Map<String, Object>> attachments = new ArrayList<>(4);
        for (DynamicObject row : ORM.load(ATTACHMENT, filter.toArray(), "id")) {
            Map<String, Object> attachment = new HashMap<>(8);
            attachment.put("uid", row.getString("FNUMBER"));
            attachment.put("name", row.getString("FAttachmentName"));
            attachment.put("type", row.getString("FExtName"));
            attachment.put("size", row.get("FATTACHMENTSIZE"));
            attachment.put("url", row.getString("FFileId"));
            attachment.put("attPkId", row.getPkValue());
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * @return the info of the attachment row with that id, or null
     */
    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        DynamicObject row = ORM.loadSingle(attPk, ATTACHMENT);
        return row == null ? null : new AttachmentDto(row.getString("FFileId"));
    }

    /**
     * Removes the bill's attachment rows with that uid.
     */
    public static void remove(String entityName, Object pk, Object uid) {
        QFilter filter = new QFilter("FBillType", "=", entityName).and("FInterID", "=", String.valueOf(pk))
            .and("FNUMBER", "=", uid);
        ORM.delete(ATTACHMENT, filter.toArray());
    }
}
