/*
 * Turns a saved filter condition into a QFilter. The condition tag is a JSON list of rows, each
 * {"field": .., "op": .., "value": ..}, and all rows must hold.
 */
package kd.tmc.fbp.common.helper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * 过滤方案助手类
 */
public class FilterSchemeHelper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns the saved condition of entityName as one QFilter, its rows ANDed in order. A blank
     * tag or an empty list gives QFilter.of("1=1"); a tag that is not such a list is an error.
     *
     * @param entityName 单据实体
     * @param tag 保存的过滤条件
     */
    public static QFilter getFilterFromTag(String entityName, String tag) {
        if (StringUtils.isBlank(tag)) {
            return QFilter.of("1=1");
        }
        List<Map<String, Object>> rows;
        try {
            rows = MAPPER.readValue(tag, new TypeReference<List<Map<String, Object>>>() {});
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("%s 的过滤条件格式错误：%s",
                "FilterSchemeHelper_0", "tmc-fbp-common", entityName, e.getMessage()));
        }
        QFilter filter = null;
        for (Map<String, Object> row : rows) {
            String field = (String) row.get("field");
            String op = (String) row.get("op");
            Object value = row.get("value");
            if (filter == null) {
                filter = new QFilter(field, op, value);
            } else {
                filter.and(field, op, value);
            }
        }
        return filter == null ? QFilter.of("1=1") : filter;
    }
}
