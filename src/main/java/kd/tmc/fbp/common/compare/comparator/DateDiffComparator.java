/*
 * Matches target records to source records whose date lies within a configured number of days of
 * the target's date. Source values are grouped by their date string, one result per group. Each
 * target date is then expanded into a window of days, and its id is added to every group whose key
 * falls inside that window. One result is returned per distinct source date, possibly with no
 * target ids.
 */
package kd.tmc.fbp.common.compare.comparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.compare.CompareException;
import kd.tmc.fbp.common.compare.data.ComparePropValue;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.result.CompareUnitResult;

/**
 * description: 日期范围比较器
 */
public class DateDiffComparator extends AbstractComparator {

    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    private static Log log = LogFactory.getLog(DateDiffComparator.class);

    @Override
    public List<CompareUnitResult> compare(Set<ComparePropValue> srcValList, Set<ComparePropValue> tarValList, CompareRule rule) {
        // The source model must be built first, because targets are only attached to groups that
        // already exist; target days with no matching source create nothing.
        Map<String, CompareUnitResult> model = buildCompareModel(srcValList);
        compare(model, tarValList, rule);

        return new ArrayList<>(model.values());
    }

    private Map<String, CompareUnitResult> buildCompareModel(Set<ComparePropValue> srcValList) {
        Map<String, CompareUnitResult> model = new HashMap<>();
        for (ComparePropValue srcVal : srcValList) {
            // The raw data is cast to String and used as the key unparsed, so a source matches
            // only if its text equals the zero-padded yyyy-MM-dd form that the window produces.
            String key = (String) srcVal.getData();
            CompareUnitResult compareResult = model.get(key);
            if (compareResult == null) {
                compareResult = new CompareUnitResult();
                model.put(key, compareResult);
            }
            compareResult.getSrcIdSet().add(srcVal.getId());
        }
        return model;
    }

    private void compare(Map<String, CompareUnitResult> model, Set<ComparePropValue> tarValList, CompareRule rule) {
        int dayDiff;
        try {
            // The rule's extra value is the half-width of the window in days. A null or
            // non-numeric value fails here, including the NullPointerException from toString, and
            // is reported as a configuration error.
            dayDiff = Integer.parseInt(rule.getExtraVal().toString());
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("日期差参数配置错误，请检查。", "DateDiffComparator_0", "tmc-fbp-common"));
        }
        for (ComparePropValue tarVal : tarValList) {
            //根据指定的日期格式，将String转换为Date
            Date date;
            try {
                // A new formatter is made for each use rather than shared, since SimpleDateFormat
                // keeps internal state; an unparseable target date aborts the whole comparison
                // with CompareException.
                date = new SimpleDateFormat(YYYY_MM_DD).parse((String) tarVal.getData());
            } catch (ParseException e) {
                log.error(e);
                throw new CompareException(e.getMessage());
            }
            // 用date得到日历类
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Moves back to the window start so the loop can step forward one day at a time.
            calendar.add(Calendar.DATE, -dayDiff);

            // Covers 2*dayDiff+1 days: with dayDiff 2 and target day D it checks D-2 through D+2,
            // five keys. A dayDiff of 0 checks only D, and a negative value makes the loop run
            // zero times, so that target matches nothing.
            for (int i = -dayDiff; i <= dayDiff; i++) {
                String key = new SimpleDateFormat(YYYY_MM_DD).format(calendar.getTime());
                CompareUnitResult compareResult = model.get(key);
                if (compareResult != null) {
                    compareResult.getTarIdSet().add(tarVal.getId());
                }
                calendar.add(Calendar.DATE, 1);
            }
        }
    }

}
