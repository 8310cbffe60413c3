/*
 * Serves the condition editor and the field picker of a bill entity: the entity's fields with
 * their captions from the metadata, those fields as the JSON node the condition form takes, and
 * the modal condition form itself, which reports back to the plug-in when it closes.
 */
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.ExpressionType;

/**
 * 表达式界面助手类
 */
public class ExpressionFromHelper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns field key -> caption of the entity, in declaration order. Header fields are keyed by
     * their names, entry fields by "entry.field"; ids and entry seq are left out.
     *
     * @param entityName 实体名
     * @param includeHeader 是否包含单据头字段
     * @param includeEntry 是否包含分录字段
     */
    public static Map<String, LocaleString> getFieldColumn(String entityName, boolean includeHeader,
            boolean includeEntry) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityName);
        Map<String, LocaleString> columns = new LinkedHashMap<>(16);
        if (includeHeader) {
            for (DynamicProperty field : entityType.getFields().values()) {
                columns.put(field.getName(), field.getDisplayName());
            }
        }
        if (includeEntry) {
            for (DynamicProperty entry : entityType.getProperties().values()) {
                if (entry.getItemType() == null) {
                    continue;
                }
                for (DynamicProperty field : entry.getItemType().getProperties().values()) {
                    String name = field.getName();
                    if (!"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name)) {
                        columns.put(entry.getName() + "." + name, field.getDisplayName());
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Returns the entity's fields as the JSON node of the condition form:
     * {"id": entity, "name": caption, "fieldsign": .., "exprtype": .., "children": [{"id": field key,
     * "name": caption}, ...]}. Header fields always; entry fields when includeEntry is set.
     *
     * @param entityName 实体名
     * @param fieldSign 保存条件的字段标识
     * @param exprType 表达式类型
     * @param includeEntry 是否包含分录字段
     * @param entryKey 分录标识（未使用）
     * @param plugin 当前插件
     */
    public static String getSourceBillFieldNode(String entityName, String fieldSign, ExpressionType exprType,
            boolean includeEntry, String entryKey, AbstractFormPlugin plugin) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityName);
        ObjectNode node = MAPPER.createObjectNode();
        node.put("id", entityType.getName());
        node.put("name", entityType.getDisplayName().getLocaleValue());
        node.put("fieldsign", fieldSign);
        node.put("exprtype", exprType.name());
        ArrayNode children = node.putArray("children");
        for (Map.Entry<String, LocaleString> field : getFieldColumn(entityName, true, includeEntry).entrySet()) {
            children.addObject().put("id", field.getKey()).put("name", field.getValue().getLocaleValue());
        }
        return node.toString();
    }

    /**
     * Shows formId modally with the custom parameters entitynumber, condition (the current
     * condition JSON) and fieldnode; closing it calls the plug-in back under callbackId.
     *
     * @param formId 条件界面标识
     * @param entityName 实体名
     * @param conditionJson 当前条件
     * @param fieldNode 字段节点
     * @param callbackId 回调ID
     * @param plugin 当前插件
     */
    public static void openHiddenExprForm(String formId, String entityName, String conditionJson, String fieldNode,
            String callbackId, AbstractFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put("entitynumber", entityName);
        showParameter.getCustomParams().put("condition", conditionJson);
        showParameter.getCustomParams().put("fieldnode", fieldNode);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        plugin.getView().showForm(showParameter);
    }
}
