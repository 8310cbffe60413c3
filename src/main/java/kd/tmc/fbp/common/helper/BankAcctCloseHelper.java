/*
 * Runs the close checks for one bank account: it works out which configured control items apply,
 * what each one finds, and how the findings become confirm texts, blocking texts or colored card
 * rows on a form. getAcctCloseCtrlItemByCompanyId picks control items from the company parameters
 * and the first am_acctclose_ctrlitem record. getAccCloseCtrlFilter turns those items into per-key
 * filters, and loadRelBill runs bill queries, balance calls or the reconciliation check to fill a
 * map kept in item order. bankAcctCloseCheckMsg turns that map into message texts, while
 * loadAcctCheckInfo and click write the same map into three card entries: inbusinessentry,
 * balanceentry and casfientry. Each card row stores a flag of "0", "1" or "2". The text color
 * follows that flag, blue for "0" and red otherwise, and it is applied again to every row after a
 * refresh.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.Pair;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ExpressionType;

/**
 * @purpose
 * 银行账户关闭管控助手类
 */
public class BankAcctCloseHelper {

    /** 提示类型-通过 */
    private static final String PASS = "0";
    /** 提示类型-警告 */
    private static final String WARN = "1";
    /** 提示类型-强制执行 */
    private static final String FORCE = "2";

    /** 显示颜色-红色 */
    private static final String COLOR_RED = "#fb2323";
    /** 显示颜色-蓝色 */
    private static final String COLOR_BLUE = "#701df0";

    /** 单据类型:账户余额 */
    public static final String ACCT_AMOUNT = "acctamount";
    /** 单据类型:日记账余额 */
    public static final String CAS_MOUNT = "casmount";
    /** 单据类型:未达账项 */
    public static final String UNREACH_MOUNT = "unreachmount";

    /**
     * @apiNode 银行账户关闭管控警告时弹窗提示
     * @description 请确认是否继续？
     *      在途单据：XXX
     *      账户余额：账户余额不为0
     *      日记账余额：日记账余额不为0
     *      未达账项：日记账和对账单存在未勾对数据
     * @param view 当前视图
     * @param callBackListener 当前页面回调监听
     * @param bankAcct 银行账户
     * @param ctrlOp 控制操作: 审核、关闭等
     * @return 是否弹出了确认框
     */
    public static boolean bankAcctCloseConfirm(IFormView view, ConfirmCallBackListener callBackListener,
            DynamicObject bankAcct, String ctrlOp) {
        // Warning mode keeps items whose warnop lists ctrlOp. With an empty ctrlOp it also
        // keeps every item that has a forceop. Each returned text becomes one line of the dialog
        // body.
        List<String> msgList = bankAcctCloseCheckMsg(bankAcct, ctrlOp, WARN);
        // An empty list means no item failed, so no dialog is shown and the caller can go ahead.
        boolean needConfirm = !CollectionUtils.isEmpty(msgList);
        if (needConfirm) {
            String title = ResManager.loadKDString("请确认是否继续？", "BankAcctCloseHelper_0", "tmc-fbp-common");
            String msg = String.join("\r\n", msgList);
            // The user's answer arrives only through callBackListener. The return value only tells
            // the caller that a dialog was shown, so the caller must wait for that callback before
            // continuing.
            view.showConfirm(title, msg, MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener);
        }
        return needConfirm;
    }

    /**
     * @apiNode 业务逻辑校验，返回的errorMsgList不为空，就要报异常
     * @param bankAcct 银行账户
     * @param ctrlOp 操作码
     * @return List<String> 异常提示信息集合
     */
    public static List<String> bankAcctCloseCheck(DynamicObject bankAcct, String ctrlOp) {
        // Force mode keeps items whose forceop lists ctrlOp, or, with an empty ctrlOp, every
        // item that has a forceop. Each text adds a request to follow up.
        return bankAcctCloseCheckMsg(bankAcct, ctrlOp, FORCE);
    }

    /**
     * @apiNode 验证当前银行账户存在在途单据、账户余额不为0、日记账余额不为0、未达账对数据没有核对信息
     * @param bankAcct 银行账户
     * @param ctrlOp 操作码
     * @param ctrlType 控制类型:0-展示，1-警告，2-强制
     * @return List<String> 异常提示信息集合
     */
    public static List<String> bankAcctCloseCheckMsg(DynamicObject bankAcct, String ctrlOp, String ctrlType) {

        // billTypes is null, so every matching configured item is evaluated. The map keeps
        // configuration order, and that order becomes the order of the messages.
        Map<String, Pair<Object, String>> billMap = loadRelBill(null, bankAcct, ctrlOp, ctrlType);
        List<String> errorMsgList = new ArrayList<>(5);
        for (Map.Entry<String, Pair<Object, String>> entryBill : billMap.entrySet()) {
            String key = entryBill.getKey();
            Object checkResult = entryBill.getValue().getLeft();
            // Only in-transit bill queries produce a List. An empty list means no open bills; that
            // key then matches none of the branches below and adds no message.
            if (checkResult instanceof List && !CollectionUtils.isEmpty((List<String>)checkResult)) {
                List<String> billNoList = (List<String>)checkResult;
                // Here the key is a bill entity number, so its metadata supplies the display name
                // used in the text.
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(key);
                String billName = dataEntityType.getDisplayName().getLocaleValue();
                // Example: bill numbers P01 and P02 are joined as "P01、P02".
                String billNoStr = String.join("、", billNoList);
                String msg = "";
                String endsWithStr = ResManager.loadKDString("单", "BankAcctCloseHelper_1_1", "tmc-fbp-common");
                // A display name that already ends in the localized "单" is kept as is; any other
                // name gets it appended.
                String msgBillName = billName.endsWith(endsWithStr) ? billName : billName + endsWithStr;
                if (WARN.equals(ctrlType)) {
                    msg = ResManager.loadKDString("当前银行账户存在在途%1$s: %2$s。", "BankAcctCloseHelper_1",
                            "tmc-fbp-common", msgBillName, billNoStr);
                } else if (FORCE.equals(ctrlType)) {
                    msg = ResManager.loadKDString("当前银行账户存在在途%1$s: %2$s，请跟进处理。", "BankAcctCloseHelper_2",
                            "tmc-fbp-common", msgBillName, billNoStr);
                }
                // For a ctrlType other than WARN or FORCE, msg stays empty but is still added, so
                // there is always one entry per failing item.
                errorMsgList.add(msg);

            } else if (CAS_MOUNT.equals(key)) {

                // Maps currency id to cashier balance. The map is empty when there is no cashier
                // init or no standard currency, and then no message is added.
                Map<Long, BigDecimal> casMount = (Map<Long, BigDecimal>)checkResult;
                for (BigDecimal balance : casMount.values()) {
                    // Only one message is added per check, not one per currency: the first
                    // non-zero balance adds it and ends the loop. compareTo treats 0 and 0.00
                    // alike, which equals would not.
                    if (balance.compareTo(BigDecimal.ZERO) != 0) {
                        // 日记账余额不为0，则报错，不再继续循环
                        String msg = "";
                        if (WARN.equals(ctrlType)) {
                            msg = ResManager.loadKDString("当前银行账户的出纳日记账余额不为零。", "BankAcctCloseHelper_3", "tmc-fbp-common");
                        } else if (FORCE.equals(ctrlType)) {
                            msg = ResManager.loadKDString("当前银行账户的出纳日记账余额不为零，请跟进处理。",
                                    "BankAcctCloseHelper_4", "tmc-fbp-common");
                        }
                        errorMsgList.add(msg);
                        break;
                    }
                }

            } else if (UNREACH_MOUNT.equals(key)) {
                // true means journal and statement are fully matched. Only false adds a message.
                boolean journalIsCheck = (boolean)checkResult;
                if (!journalIsCheck) {
                    String msg = "";
                    if (WARN.equals(ctrlType)) {
                        msg = ResManager.loadKDString("当前银行账户日记账和对账单存在未勾对数据。", "BankAcctCloseHelper_5", "tmc-fbp-common");
                    } else if (FORCE.equals(ctrlType)) {
                        msg = ResManager.loadKDString("当前银行账户日记账和对账单存在未勾对数据，请跟进处理。", "BankAcctCloseHelper_6",
                                "tmc-fbp-common");
                    }
                    errorMsgList.add(msg);
                }

            } else if (ACCT_AMOUNT.equals(key)) {

                // Maps currency id to account balance, parsed from the bank service keys. It
                // follows the same first-non-zero rule as the journal balance.
                Map<Long, BigDecimal> acctAmount = (Map<Long, BigDecimal>)checkResult;
                for (BigDecimal balance : acctAmount.values()) {
                    if (balance.compareTo(BigDecimal.ZERO) != 0) {
                        String msg = "";
                        if (WARN.equals(ctrlType)) {
                            msg = ResManager.loadKDString("当前银行账户的账户余额不为零。", "BankAcctCloseHelper_7", "tmc-fbp-common");
                        } else if (FORCE.equals(ctrlType)) {
                            msg = ResManager.loadKDString("当前银行账户的账户余额不为零，请跟进处理。", "BankAcctCloseHelper_8",
                                    "tmc-fbp-common");
                        }
                        errorMsgList.add(msg);
                        break;
                    }
                }

            }
        }
        return errorMsgList;
    }

    /**
     * Evaluates every applicable control item for bankAcct and returns, for each key, the raw
     * finding paired with its operation type, WARN or FORCE. Keys are bill entity numbers for
     * in-transit bills, or ACCT_AMOUNT, CAS_MOUNT or UNREACH_MOUNT. A non-null billTypes limits
     * which keys are evaluated, and a null bankAcct gives an empty map.
     */
    public static Map<String, Pair<Object, String>> loadRelBill(List<String> billTypes, DynamicObject bankAcct,
        String ctrlOp, String ctrlType) {

        Map<String, Pair<Object, String>> billResult = new LinkedHashMap<>(16);
        if (bankAcct != null) {
            DynamicObject company = bankAcct.getDynamicObject("company");
            long bankAcctId = bankAcct.getLong("id");
            // The filter map decides both which items run and how. A non-null filter means an
            // in-transit bill query; a null filter means a balance or reconciliation item computed
            // by type.
            Map<String, Pair<QFilter, String>> pFilters =
                getAccCloseCtrlFilter(billTypes, company.getLong("id"), bankAcctId, ctrlOp, ctrlType);

            // 根据不同类型取不同的值
            // 在途单据取单据编号
            // 账户余额和日记账余额取具体值
            // 未达账项取具体是否核对的值
            for (Map.Entry<String, Pair<QFilter, String>> billQFilter : pFilters.entrySet()) {
                String key = billQFilter.getKey();
                QFilter qFilters = billQFilter.getValue().getLeft();
                String ctrlOpType = billQFilter.getValue().getRight();

                // Only getCtrlItemFilter stores a non-null filter, so this branch handles exactly
                // the in-transit bill items.
                if (qFilters != null) {
                    // 是在途单据，要查单据信息，存的是单据编号
                    DynamicObjectCollection bills =
                        QueryServiceHelper.query(key, "billno", new QFilter[] {qFilters});
                    // Only bill numbers are fetched. The list may be empty, which later counts as
                    // passing.
                    List<String> billList = bills.stream().map(b -> b.getString("billno")).collect(Collectors.toList());
                    billResult.put(key, Pair.of(billList, ctrlOpType));
                } else if (CAS_MOUNT.equals(key)) {
                    // 日记账余额
                    Map<Long, BigDecimal> casMount = new HashMap<>(10);
                    long companyId = bankAcct.getDynamicObject("company").getLong("id");
                    // Cashier balances are read only when the company has a cas_cashmgtinit record
                    // with a standard currency set.
                    QFilter[] filters = {new QFilter("org", "=", companyId)};
                    DynamicObject cashMgtInit = BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit",
                        "id,startperiod,standardcurrency.id", filters);

                    // 没有出纳初始化或本位币时不取余额
                    if (cashMgtInit != null && cashMgtInit.getDynamicObject("standardcurrency") != null) {
                        DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
                        if (null != currencys) {
                            // Reads one balance per currency entry of the account, keyed by the id
                            // in fbasedataid. A repeated currency id overwrites the earlier
                            // balance.
                            for (DynamicObject currency : currencys) {
                                long currencyId = currency.getDynamicObject("fbasedataid").getLong("id");
                                BigDecimal balance =
                                    CasBusinessHelper.getBalanceFormCas(companyId, bankAcctId, currencyId);
                                casMount.put(currencyId, balance);
                            }
                        }
                    }
                    // The entry is stored even when the map is empty, so the balance card still
                    // gets its journal row, showing "0".
                    billResult.put(key, Pair.of(casMount, ctrlOpType));
                } else if (UNREACH_MOUNT.equals(key)) {
                    // 未达账项
                    boolean journalIsCheck = CasBusinessHelper.journalIsCheck(bankAcct);
                    // The value is true when reconciliation is complete; callers treat false as a
                    // failed item.
                    billResult.put(key, Pair.of(journalIsCheck, ctrlOpType));
                } else if (ACCT_AMOUNT.equals(key)) {
                    // 账户余额
                    Date now = new Date();
                    // Asks the bank service for this one account's balances as of now. Each
                    // returned key is dash-separated.
                    Map<String, BigDecimal> balanceResultMap =
                        (Map<String, BigDecimal>)DispatchServiceHelper.invokeBizService("tmc", "bei", "bankService",
                            "queryBalanceBatch", new Object[]{Collections.singletonList(bankAcctId), now});
                    Map<Long, BigDecimal> balance = new HashMap<>(16);
                    for (Map.Entry<String, BigDecimal> bal : balanceResultMap.entrySet()) {
                        // The part after the first dash is parsed as the currency id, so a key
                        // "X-7" maps to 7. Keys must have that shape, or splitting or parsing
                        // throws.
                        balance.put(Long.parseLong(bal.getKey().split("-")[1]), bal.getValue());
                    }
                    billResult.put(key, Pair.of(balance, ctrlOpType));
                }
            }
        }
        return billResult;
    }

    /**
     * @apiNode 获取银行账户关闭管控值
     * @param billTypes 单据类型
     * @param companyId 公司主键
     * @param bankAcctId 银行账户主键
     * @param ctrlOp 控制操作
     * @param ctrlType 控制类型:0-展示，1-警告，2-强制
     * @return 管控单据过滤条件
     */
    public static Map<String, Pair<QFilter, String>> getAccCloseCtrlFilter(List<String> billTypes, Long companyId,
        Long bankAcctId, String ctrlOp, String ctrlType) {
        // LinkedHashMap keeps the item order from getAcctCloseCtrlItemByCompanyId, which is the
        // entry seq order.
        Map<String, Pair<QFilter, String>> result = new LinkedHashMap<>(16);
        if (companyId != null) {
            // For WARN or FORCE this list is empty when close control is off, so the result is
            // empty too.
            List<DynamicObject> ctrlItemList = getAcctCloseCtrlItemByCompanyId(companyId, ctrlType);
            for (DynamicObject item : ctrlItemList) {
                String ctrlItemType = item.getString("ctrlitemtype");
                String warnOp = item.getString("warnop");
                String forceOp = item.getString("forceop");
                // The type comes from configuration only: a non-blank forceop makes the item
                // FORCE, otherwise WARN, whatever ctrlType was asked for.
                String ctrlOpType = StringUtils.isNotBlank(forceOp) ? FORCE : WARN;
                // 未传操作码且配置了强制操作、仅展示、或警告/强制操作与当前操作码匹配时取管控项
                if ((StringUtils.isEmpty(ctrlOp) && StringUtils.isNotBlank(forceOp))
                    || PASS.equals(ctrlType)
                    || (StringUtils.isNotBlank(warnOp) && listsOp(warnOp, ctrlOp) && WARN.equals(ctrlType))
                    || (StringUtils.isNotBlank(forceOp) && listsOp(forceOp, ctrlOp) && FORCE.equals(ctrlType))) {
                    // Reached when one of the listed operations ends with ctrlOp. Example: forceop
                    // "submit,close" with ctrlOp "submit" or "close" and FORCE matches, but with
                    // WARN it matches only if warnop also lists it. PASS lets every item through.
                    if ("inbusinessbill".equals(ctrlItemType)) {
                        // 在途业务单据以单据标识作为键
                        String billEntity = item.getDynamicObject("billentity").getString("number");
                        // In-transit items are filtered by their bill entity number, not by
                        // ctrlitemtype.
                        if (billTypes != null && !billTypes.contains(billEntity)) {
                            continue;
                        }
                        getCtrlItemFilter(item, billEntity, bankAcctId, result, ctrlOpType);
                    } else {
                        // Other items are filtered by ctrlitemtype. For example, billTypes
                        // [acctamount, casmount] keeps only the two balance items.
                        if (billTypes != null && !billTypes.contains(ctrlItemType)) {
                            continue;
                        }
                        // The null filter tells loadRelBill to compute this item by its type. A
                        // later item of the same type replaces this entry.
                        result.put(ctrlItemType, Pair.of(null, ctrlOpType));
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when one of the comma-listed operations ends with ctrlOp, e.g. "submit,close" lists
     * both "submit" and "close".
     */
    private static boolean listsOp(String ops, String ctrlOp) {
        return Arrays.stream(ops.split(",")).anyMatch(op -> op.endsWith(ctrlOp));
    }

    /**
     * @apiNode 管控项筛选条件处理工具方法
     */
    public static void getCtrlItemFilter(DynamicObject item, String billEntity, Long bankAcctId,
            Map<String, Pair<QFilter, String>> result, String ctrlOpType) {
        String saveCondition = item.getString("savecondition_tag");
        // Turns the saved condition tag into a filter on billEntity. That filter is then narrowed
        // in place by and().
        QFilter filter = FilterSchemeHelper.getFilterFromTag(billEntity, saveCondition);
        String acctFieldStr = item.getString("acctfieldkey");
        // acctfieldkey lists the bill fields that may hold the account, comma-separated. It must
        // not be null.
        String[] acctFieldArr = acctFieldStr.split(",");
        QFilter accountQFilter = new QFilter(acctFieldArr[0], "=", bankAcctId);
        if (acctFieldArr.length > 1) {
            for (int i = 1; i < acctFieldArr.length; i++) {
                // A match in any one field is enough: "f1,f2" builds f1 = id OR f2 = id.
                accountQFilter.or(acctFieldArr[i], "=", bankAcctId);
            }
        }
        // The account condition is ANDed onto the saved condition, so only this account's bills
        // that also meet the condition are counted.
        filter.and(accountQFilter);
        // The result is keyed by bill entity number, so when two items share an entity only the
        // last item's filter is kept.
        result.put(billEntity, Pair.of(filter, ctrlOpType));
    }

    /**
     * Returns the control item entries to evaluate for a company. For WARN or FORCE, the
     * bankacctclosectrl switch must be on and an entry is kept only when its number is listed in
     * the bankacctclosectrlitem parameter. For PASS the switch is ignored and getOnlyShowCtrlItem
     * decides which entries show. A null company or no matching entry gives an empty list.
     */
    public static List<DynamicObject> getAcctCloseCtrlItemByCompanyId(Long companyId, String ctrlType) {
        List<DynamicObject> ctrlItemList = new ArrayList<>(10);
        if (companyId != null) {
            // 是否启用银行账户关闭管控项
            boolean isNeedCheck =
                TmcParameterHelper.getAppBoolParameter(TmcAppEnum.AM.getId(), companyId, "bankacctclosectrl");
            // PASS skips the switch, so the account snapshot can still be shown while close
            // control is off.
            if (isNeedCheck || PASS.equals(ctrlType)) {
                // 获取参数中单据管控项
                String checkBillList =
                    TmcParameterHelper.getAppStringParameter(TmcAppEnum.AM.getId(), companyId, "bankacctclosectrlitem");

                // 仅展示且参数中未配置管控项
                boolean onlyShow = PASS.equals(ctrlType) && EmptyUtil.isEmpty(checkBillList);
                // For WARN or FORCE an empty parameter yields no items. For PASS an empty
                // parameter falls back to the preset handle items.
                if (!EmptyUtil.isEmpty(checkBillList) || onlyShow) {
                    // Loads only definition entries that have a number, in seq order.
                    QFilter qFilter = new QFilter("entryentity.ctrlitemnumber", "!=", "");
                    Map<Object, DynamicObject> ctrlItemMap = BusinessDataServiceHelper.loadFromCache(
                            "am_acctclose_ctrlitem",
                            "id, entryentity.ctrlitemnumber, entryentity.ctrlitemtype, entryentity.ctrlitemname, "
                                    + "entryentity.billentity, entryentity.acctfieldkey, entryentity.savecondition_tag, "
                                    + "entryentity.warnop, entryentity.forceop, entryentity.syspreset", new QFilter[] {qFilter}, "entryentity.seq asc");
                    if (ctrlItemMap != null && !ctrlItemMap.isEmpty()) {
                        List<String> ctrlItemNumberList =
                            onlyShow ? new ArrayList<>(1) : Arrays.asList(checkBillList.split(","));
                        // Only the first loaded record's entries are used.
                        DynamicObject ctrl = ctrlItemMap.values().iterator().next();
                        DynamicObjectCollection entryEntity = ctrl.getDynamicObjectCollection("entryentity");
                        for (DynamicObject entry : entryEntity) {
                            String ctrlItemNumber = entry.getString("ctrlitemnumber");
                            if (PASS.equals(ctrlType)) {
                                boolean sysPreset = entry.getBoolean("syspreset");
                                boolean need =
                                    getOnlyShowCtrlItem(sysPreset, !isNeedCheck || onlyShow, ctrlItemNumberList, ctrlItemNumber);
                                if (need) {
                                    ctrlItemList.add(entry);
                                }
                            } else {
                                // 是否管控项存在ctrlItemNumberList中
                                if (ctrlItemNumberList.contains(ctrlItemNumber)) {
                                    ctrlItemList.add(entry);
                                }
                            }
                        }
                    }
                }

                // 同一类型同一单据存在多个管控项时，移除参数中未选中的管控项
                if (PASS.equals(ctrlType) && EmptyUtil.isNotEmpty(checkBillList)) {
                    // Groups entries by ctrlitemtype plus bill entity number, such as
                    // "inbusinessbill_X", and keeps only groups with more than one entry.
                    Map<String, List<DynamicObject>> ctrlItemTypeBillMap =
                            ctrlItemList.stream().collect(Collectors.groupingBy(c -> c.getString("ctrlitemtype") + "_"
                                    + (c.get("billentity") != null ? c.getDynamicObject("billentity").getString("number") : "")))
                                    .entrySet().stream().filter(entry -> entry.getValue().size() > 1)
                                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    if (!ctrlItemTypeBillMap.isEmpty()) {
                        for (List<DynamicObject> groupCtrlItemList : ctrlItemTypeBillMap.values()) {
                            for (DynamicObject ctrlItem : groupCtrlItemList) {
                                // This is a String.contains test on the raw parameter text.
                                // Example: entries A and B for the same bill and a parameter "A"
                                // leave A and remove B.
                                if (!checkBillList.contains(ctrlItem.getString("ctrlitemnumber"))) {
                                    // 移除不在参数中的重复管控项
                                    ctrlItemList.remove(ctrlItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        return ctrlItemList;
    }

    /**
     * @apiNode 获取当前账户已选中的预置管控项、业务单据管控项信息
     * @param view：当前视图
     * @param dataModel：当前数据模型
     * @return 管控项键与是否在参数中选中
     */
    public static Map<String, Boolean> getCloseCtrlItemInfoMap(IFormView view, IDataModel dataModel) {
        // Maps each control item key to whether the company parameter selects it. Keys are
        // ctrlitemtype, or the bill entity number for in-transit items, the same keys loadRelBill
        // uses.
        Map<String, Boolean> result = new HashMap<>(16);
        // The account comes from the accountbank field; both it and its company must be set.
        DynamicObject bankAcct = (DynamicObject)dataModel.getValue("accountbank");
        // 获取银行账户所属公司参数中已选中的管控项
        long companyId = bankAcct.getDynamicObject("company").getLong("id");
        String checkBillList =
            TmcParameterHelper.getAppStringParameter(TmcAppEnum.AM.getId(), companyId, "bankacctclosectrlitem");
        // 是否启用银行账户管控项控制
        boolean isNeedCheck =
            TmcParameterHelper.getAppBoolParameter(TmcAppEnum.AM.getId(), companyId, "bankacctclosectrl");
        // An empty parameter gives an empty list, so every value in the result is false.
        List<String> ctrlItemNumberList =
            EmptyUtil.isEmpty(checkBillList) ? new ArrayList<>(1) : Arrays.asList(checkBillList.split(","));
        QFilter qFilter = new QFilter("entryentity.ctrlitemnumber", "!=", "");
        Map<Object, DynamicObject> ctrlItemMap = BusinessDataServiceHelper.loadFromCache("am_acctclose_ctrlitem",
                "id, entryentity.ctrlitemnumber, entryentity.ctrlitemtype, entryentity.ctrlitemname, "
                        + "entryentity.billentity, entryentity.acctfieldkey, entryentity.savecondition_tag, "
                        + "entryentity.warnop, entryentity.forceop, entryentity.syspreset", new QFilter[] {qFilter}, "entryentity.seq asc");
        if (ctrlItemMap != null && !ctrlItemMap.isEmpty()) {
            DynamicObject ctrl = ctrlItemMap.values().iterator().next();
            DynamicObjectCollection entryEntity = ctrl.getDynamicObjectCollection("entryentity");
            for (DynamicObject item : entryEntity) {
                String itemNumber = item.getString("ctrlitemnumber");
                // 是否是内置项
                boolean sysPreset = item.getBoolean("syspreset");
                // Uses the same show rule as the PASS path of getAcctCloseCtrlItemByCompanyId, so
                // the keys cover the items whose rows can appear on the cards.
                boolean need = getOnlyShowCtrlItem(sysPreset, !isNeedCheck || EmptyUtil.isEmpty(checkBillList),
                    ctrlItemNumberList, itemNumber);
                if (need) {
                    String key = item.getString("ctrlitemtype");
                    // true only when this item's number is listed in the parameter. getCheckFlag
                    // uses it to choose between WARN and FORCE.
                    Boolean value = ctrlItemNumberList.contains(itemNumber);
                    if ("inbusinessbill".equals(key)) {
                        // 在途业务单据以单据标识作为键
                        key = item.getDynamicObject("billentity").getString("number");
                    }
                    // When two entries share a key, the later entry's value is kept.
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    /**
     * @apiNode 获取银行控制项的显示状态
     * @param sysPreset 是否预置管控项
     * @param defaultFlag 未启用管控或参数中未配置管控项
     * @param ctrlItemNumberList 参数中选中的管控项编码
     * @param ctrlItemNumber 当前管控项编码
     * @return 是否显示
     */
    public static boolean getOnlyShowCtrlItem(boolean sysPreset, boolean defaultFlag, List<String> ctrlItemNumberList,
        String ctrlItemNumber) {
        boolean need = false;
        // The preset handle items shown while control is off or unconfigured. The list is built
        // fresh on each call.
        List<String> defCtrlItemNumbers = Stream
            .of("pay_handle", "rec_handle", "agent_handle", "transup_handle", "transdown_handle", "transhandle_handle",
                "exchange_handle", "cashmgtinit_handle", "journalcheck_handle", "acctbal_handle")
            .collect(Collectors.toList());
        // 默认展示预置的处理管控项
        if (defaultFlag && defCtrlItemNumbers.contains(ctrlItemNumber)) {
            need = true;
        } else {
            // 预置管控项在参数中选中则展示
            if (sysPreset && ctrlItemNumberList.contains(ctrlItemNumber)) {
                // Example: with defaultFlag false, a preset item "pay" listed in the parameter is
                // shown.
                need = true;
                // 从默认处理管控项中移除对应的处理项
                defCtrlItemNumbers.remove(ctrlItemNumber + "_handle");
            }
            // 预置处理管控项未选中时，若其原管控项也未选中则展示
            if (sysPreset && !ctrlItemNumberList.contains(ctrlItemNumber)
                && defCtrlItemNumbers.contains(ctrlItemNumber)) {
                // Example: "journalcheck_handle" yields "journalcheck". The unselected handle item
                // is shown only while that base item is not selected either.
                String old = ctrlItemNumber.split("_")[0];
                if (!ctrlItemNumberList.contains(old)) {
                    need = true;
                }
            } else if (!sysPreset && ctrlItemNumberList.contains(ctrlItemNumber)) {
                // Non-preset items show only when they are selected.
                need = true;
            }
        }
        // Example: defaultFlag false, preset "pay_handle" unselected and "pay" selected gives
        // false. With "pay" also unselected it gives true.
        return need;
    }

    /**
     * Opens billType's list in a new main tab, filtered to the bills that count as in transit for
     * this account. A null op code with PASS lets every configured item qualify, and billType
     * narrows the filters to that one key. billType must be a configured in-transit entity, since
     * its filter is read directly.
     */
    public static void showRelBillList(String billType, DynamicObject bankAcct, AbstractFormPlugin formPlugin) {
        DynamicObject company = bankAcct.getDynamicObject("company");
        // 取在途单据的过滤条件
        Map<String, Pair<QFilter, String>> filterMap = getAccCloseCtrlFilter(Collections.singletonList(billType),
                company.getLong("id"), bankAcct.getLong("id"), null, PASS);
        QFilter filter = filterMap.get(billType).getLeft();
        ListShowParameter sp = ShowFormHelper.createShowListForm(billType, true);
        sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Clears any inline style the list form would otherwise carry into the tab.
        sp.getOpenStyle().setInlineStyleCss(null);
        sp.setFormId("bos_list");
        // Opens as a normal list rather than a selection lookup, so rows cannot be picked back
        // into this form.
        sp.setLookUp(false);
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(filter);
        sp.getListFilterParameter().setQFilters(filters);
        // Marks the opened list with the isTrack custom parameter for whatever the list plugin
        // reads from it.
        sp.setCustomParam("isTrack", true);
        formPlugin.getView().showForm(sp);
    }

    /**
     * @apiNode 注册监听
     */
    public static void registerListener(AbstractFormPlugin formPlugin, HyperLinkClickListener listener) {
        // The hyperlink listener goes on the in-transit card so that clicking a bill count reaches
        // hyperLinkClick. The three refresh buttons are routed to click.
        IFormView view = formPlugin.getView();
        CardEntry inBusinessCardEntry = view.getControl("inbusinessentry");
        inBusinessCardEntry.addHyperClickListener(listener);
        formPlugin.addClickListeners("btn_inbusiness_refresh", "btn_balance_refresh",
            "btn_casfi_refresh");
    }

    /**
     * @apiNode 监听刷新按钮
     * 1.不但要给数据，还要给对应的样式
     */
    public static void click(EventObject evt, IFormView view, IDataModel dataModel) {
        // The source control's key picks which card to reload. Any other source reloads nothing
        // but still restyles.
        Control source = (Control)evt.getSource();
        String operateKey = source.getKey();
        DynamicObject bankAcct = (DynamicObject)dataModel.getValue("accountbank");
        Map<String, Pair<Object, String>> billMap = null;
        switch (operateKey) {
            case "btn_inbusiness_refresh":
                // 重新加载指定单据
                billMap = loadRelBill(null, bankAcct, "", PASS);
                loadInBusinessCard(billMap, view, dataModel);
                break;
            case "btn_balance_refresh":
                // 重新加载指定单据
                List<String> balanceList = Arrays.asList(ACCT_AMOUNT, CAS_MOUNT);
                // Limiting billTypes to the two balance keys skips the bill queries and the
                // reconciliation check.
                billMap = loadRelBill(balanceList, bankAcct, "", PASS);
                loadBalanceCard(billMap, view, dataModel);
                break;
            case "btn_casfi_refresh":
                // 重新加载指定单据
                billMap = loadRelBill(Collections.singletonList(UNREACH_MOUNT), bankAcct, "", PASS);
                loadCasFiCheckCard(billMap, view, dataModel);
                break;
            default:
                // do nothing
                break;
        }

        // Restyles every row of all three cards from their stored flags, not only the card that
        // was reloaded.
        processControlCssStyle(view, dataModel);
    }

    /**
     * @apiNode 账户信息快照加载
     * @param view 前端页面
     * @param dataModel 数据模型
     */
    public static void loadAcctCheckInfo(IFormView view, IDataModel dataModel) {
        DynamicObject bankAcct = (DynamicObject)dataModel.getValue("accountbank");
        if (null != bankAcct) {
            // One evaluation feeds all three cards, so the queries and service calls run only
            // once.
            Map<String, Pair<Object, String>> billMap = loadRelBill(null, bankAcct, "", PASS);
            loadInBusinessCard(billMap, view, dataModel);
            loadBalanceCard(billMap, view, dataModel);
            loadCasFiCheckCard(billMap, view, dataModel);
        }
        // Runs even without an account, so the card icons are always set.
        processAccountCheckInfoImg(view);
        // Filling the cards changes the model. Clearing the flag keeps that from counting as a
        // user edit.
        dataModel.setDataChanged(false);
    }

    /**
     * @apiNode 监听单据在途超链接
     * @param event 超链接事件
     * @param formPlugin 当前单据插件
     * @param dataModel 数据模型
     */
    public static void hyperLinkClick(HyperLinkClickEvent event, AbstractFormPlugin formPlugin, IDataModel dataModel) {
        String key = event.getFieldName();
        int rowIndex = event.getRowIndex();
        if (event.getSource() instanceof CardEntry) {
            // Only the result column of a card row is a link. The row's ib_checktype holds the
            // bill entity number written by loadInBusinessCard.
            if ("ib_checkresult".equals(key)) {
                DynamicObject bankAcct = (DynamicObject)dataModel.getDataEntity().get("accountbank");
                CardEntry cardEntry = (CardEntry)event.getSource();
                DynamicObject currentRowEntry = dataModel.getEntryRowEntity(cardEntry.getKey(), rowIndex);
                String itemType = currentRowEntry.getString("ib_checktype");
                showRelBillList(itemType, bankAcct, formPlugin);
            }
        }
    }

    /**
     * @apiNode 加载在途单据信息
     * @param billMap 单据数据
     * @param view 当前视图
     * @param dataModel 数据模型
     */
    private static void loadInBusinessCard(Map<String, Pair<Object, String>> billMap, IFormView view,
        IDataModel dataModel) {
        // Every key outside the three fixed item types is an in-transit bill entity.
        List<String> inBusinessList = new ArrayList<>(billMap.keySet());
        // 这些不是在途单据必须要去除
        Set<String> noBillBusinessSet = Stream.of(CAS_MOUNT, ACCT_AMOUNT, UNREACH_MOUNT).collect(Collectors.toSet());
        inBusinessList.removeAll(noBillBusinessSet);
        String entryKey = "inbusinessentry";
        // index is the card row position: on PC existing rows are overwritten in place and missing
        // ones appended, as addCardEntry describes.
        for (int index = 0; index < inBusinessList.size(); index++) {
            String key = inBusinessList.get(index);
            Pair<Object, String> pair = billMap.get(key);
            String ctrlOpType = PASS;
            int count = 0;
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(key);
            String billName = dataEntityType.getDisplayName().getLocaleValue();
            // 单据名称补齐“单”字
            String endsWithStr = ResManager.loadKDString("单", "BankAcctCloseHelper_1_1", "tmc-fbp-common");
            String itemBillName = billName.endsWith(endsWithStr) ? billName : billName + endsWithStr;
            // A key without a pair keeps count 0 and PASS, so its row shows as passing.
            if (pair != null) {
                Object checkResult = billMap.get(key).getLeft();
                ctrlOpType = billMap.get(key).getRight();
                if (checkResult instanceof List) {
                    count = ((List<String>)checkResult).size();
                }
            }
            // count != 0 is passed as noPass. Example: 2 open bills on an item that is selected
            // and FORCE give "2".
            String checkFlag = getCheckFlag(view, dataModel, key, count != 0, ctrlOpType);

            // Example: count 3 produces "3张". The mobile form later strips the unit.
            String showText = ResManager.loadKDString("%s张", "BankAcctCloseHelper_9", "tmc-fbp-common", count);
            addCardEntry(view, dataModel, index, entryKey, key, itemBillName, showText, checkFlag);
        }
        view.updateView(entryKey);
    }

    /**
     * @apiNode 加载余额卡片
     * @param billMap 单据数据
     * @param view 视图
     * @param dataModel 数据模型
     */
    private static void loadBalanceCard(Map<String, Pair<Object, String>> billMap, IFormView view,
        IDataModel dataModel) {
        // The order is fixed: account balance at row 0 and journal balance at row 1, whether or
        // not the items are configured.
        List<String> balanceList = Stream.of(ACCT_AMOUNT, CAS_MOUNT).collect(Collectors.toList());
        String entryKey = "balanceentry";
        for (int index = 0; index < balanceList.size(); index++) {
            String balItemType = balanceList.get(index);
            Pair<Object, String> pair = billMap.get(balItemType);
            List<String> balList = new ArrayList<>(3);
            String ctrlOpType = PASS;
            boolean pass = false;
            if (pair != null) {
                // This is the currency id to balance map built in loadRelBill.
                Map<Long, BigDecimal> casMount = (Map<Long, BigDecimal>) billMap.get(balItemType).getLeft();
                ctrlOpType = billMap.get(balItemType).getRight();
                if (casMount != null && !casMount.isEmpty()) {
                    // 获取所有币种
                    Map<Object, DynamicObject> cnyMap = BusinessDataServiceHelper.loadFromCache("bd_currency",
                        "id,sign,amtprecision", new QFilter[] {new QFilter("id", "in", casMount.keySet())});
                    // 遍历币种余额
                    for (Map.Entry<Long, BigDecimal> cnyBal : casMount.entrySet()) {
                        BigDecimal balValue = cnyBal.getValue();
                        if (balValue.compareTo(BigDecimal.ZERO) != 0) {
                            // Here pass means a non-zero balance was found. It is handed to
                            // getCheckFlag as noPass.
                            pass = true;
                            DynamicObject currency = cnyMap.get(cnyBal.getKey());
                            // Each non-zero balance shows as the currency sign followed by the
                            // amount formatted to that currency's amtprecision.
                            balList.add(currency.getString("sign") + TmcBusinessBaseHelper
                                .formatDecimal(balValue, currency.getInt("amtprecision")));
                        }
                    }
                }
            }
            // Several non-zero currencies are joined with "|". All-zero or missing data shows "0".
            String balStr = EmptyUtil.isEmpty(balList) ? "0" : String.join("|", balList);
            String checkFlag = getCheckFlag(view, dataModel, balItemType, pass, ctrlOpType);
            String itemName = "";
            if (ACCT_AMOUNT.equals(balItemType)) {
                itemName = ResManager.loadKDString("账户余额", "BankAcctCloseHelper_10", "tmc-fbp-common");
            } else if (CAS_MOUNT.equals(balItemType)) {
                itemName = ResManager.loadKDString("日记账余额", "BankAcctCloseHelper_11", "tmc-fbp-common");
            }
            addCardEntry(view, dataModel, index, entryKey, balItemType, itemName, balStr, checkFlag);
        }
        view.updateView(entryKey);
    }

    /**
     * @apiNode 加载未达账详情
     * @param billMap 单据数据
     * @param view 视图
     * @param dataModel 数据模型
     */
    private static void loadCasFiCheckCard(Map<String, Pair<Object, String>> billMap, IFormView view,
        IDataModel dataModel) {
        List<String> casFiList = Stream.of(UNREACH_MOUNT).collect(Collectors.toList());
        String entryKey = "casfientry";
        for (int index = 0; index < casFiList.size(); index++) {
            String itemType = casFiList.get(index);
            Pair<Object, String> pair = billMap.get(itemType);
            // Defaults for an unconfigured item: shown as none and flagged "0".
            boolean journalIsCheck = true;
            String checkFlag = "0";
            if (pair != null) {
                Object checkResult = pair.getLeft();
                String ctrlOpType = pair.getRight();
                // Unboxes the Boolean from loadRelBill; its negation is the noPass input.
                journalIsCheck = (boolean)checkResult;
                checkFlag = getCheckFlag(view, dataModel, itemType, !journalIsCheck, ctrlOpType);
            }

            String noneText = ResManager.loadKDString("无", "BankAcctCloseHelper_12", "tmc-fbp-common");
            String haveText = ResManager.loadKDString("有", "BankAcctCloseHelper_13", "tmc-fbp-common");
            String unReachMountName = ResManager.loadKDString("未达账项", "BankAcctCloseHelper_14", "tmc-fbp-common");
            // The result text is the localized none text when reconciled and the have text when
            // not.
            addCardEntry(view, dataModel, index, entryKey, itemType, unReachMountName,
                journalIsCheck ? noneText : haveText, checkFlag);
        }
        view.updateView(entryKey);
    }

    /**
     * @apiNode 获取管控检验标识
     * @param view
     * @param dataModel
     * @param key
     * @param noPass true不通过 false通过
     * @return 1:警告，2：强制，0：通过
     */
    public static String getCheckFlag(IFormView view, IDataModel dataModel, String key, boolean noPass,
        String ctrlOpType) {
        // The map is rebuilt on every call from the company parameters and the item definitions,
        // once per card row.
        Map<String, Boolean> closeCtrlItemInfoMap = getCloseCtrlItemInfoMap(view, dataModel);
        boolean haveInfo = closeCtrlItemInfoMap.getOrDefault(key, false);
        String checkFlagStr = PASS;
        // Example: a failing item that is selected and FORCE gives "2", and one that is selected
        // and WARN gives "1". A failing item that is unselected or missing from the map also gives
        // "1". Anything that passes gives "0".
        if (haveInfo && FORCE.equals(ctrlOpType) && noPass) {
            checkFlagStr = FORCE;
        } else if (haveInfo && WARN.equals(ctrlOpType) && noPass) {
            checkFlagStr = WARN;
        } else if (!haveInfo && noPass) {
            checkFlagStr = WARN;
        }
        return checkFlagStr;
    }

    /**
     * @apiNode 处理分录管控提示样式
     * @param view 前端视图
     * @param dataModel 数据模型
     */
    public static void processControlCssStyle(IFormView view, IDataModel dataModel) {
        // Uses the same three card entries that the load methods fill.
        processControlCssStyle(view, dataModel, "inbusinessentry");
        processControlCssStyle(view, dataModel, "balanceentry");
        processControlCssStyle(view, dataModel, "casfientry");
    }

    private static void processControlCssStyle(IFormView view, IDataModel dataModel, String entryKey) {
        DynamicObjectCollection cardEntities = dataModel.getEntryEntity(entryKey);
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            String fieldKey = "";
            String flagKey = "";
            switch (entryKey) {
                case "inbusinessentry":
                    fieldKey = "ib_checkresult";
                    flagKey = "ib_checkflag";
                    break;
                case "balanceentry":
                    fieldKey = "be_checkresult";
                    flagKey = "be_checkflag";
                    break;
                case "casfientry":
                    fieldKey = "cf_checkresult";
                    flagKey = "cf_checkflag";
                    break;
                default:
                    break;
            }
            for (int i = 0; i < cardEntities.size(); i++) {
                // The flag may be a Boolean, from the appending addCardEntry, or a string. Only
                // Boolean true or the string "0" gives the passing color.
                Object checkFlagResult = cardEntities.get(i).get(flagKey);
                boolean checkFlagStyle;
                if (checkFlagResult instanceof Boolean) {
                    checkFlagStyle = (boolean)checkFlagResult;
                } else {
                    checkFlagStyle = PASS.equals(checkFlagResult);
                }
                // i is the row position, so the color goes to the same row the flag was read from.
                setControlCssStyle(view, entryKey, fieldKey, i, checkFlagStyle);
            }
            view.updateView(entryKey);
        }
    }

    /**
     * @apiNode 初始化时添加卡片值
     * @param entryKey 盒子分录
     * @param itemType 管控项类型
     * @param itemName 管控项名称
     * @param checkFlag 是否存在
     */
    public static void addCardEntry(IFormView view, IDataModel dataModel, String entryKey, String itemType,
        String itemName, String checkResult, boolean checkFlag) {
        // Always appends a row and styles it at its new index. The boolean flag is stored as is.
        DynamicObjectCollection cardEntities = dataModel.getEntryEntity(entryKey);
        DynamicObject dynamicObject = cardEntities.addNew();
        int index = cardEntities.size() - 1;
        addCardEntry(view, dynamicObject, index, entryKey, itemType, itemName, checkResult, checkFlag, null);
    }

    /**
     * @apiNode 按位置设置或添加卡片值
     * @param view 视图
     * @param dataModel 数据模型
     * @param index 添加到index位置
     * @param entryKey 盒子分录
     * @param itemType 管控项类型
     * @param itemName 管控项名称
     * @param checkFlag 管控检验标识
     * @param checkResult 检查结果
     */
    public static void addCardEntry(IFormView view, IDataModel dataModel, int index, String entryKey, String itemType,
        String itemName, String checkResult, String checkFlag) {
        DynamicObjectCollection cardEntities = dataModel.getEntryEntity(entryKey);
        // The mobile form id switches to append-only mode and hides passing rows.
        boolean isFromMobile = "am_acctclosebill_mob".equals(view.getFormShowParameter().getFormId());
        if (isFromMobile) {
            // 移动端不显示通过的项
            if (PASS.equals(checkFlag)) {
                return;
            } else if (EmptyUtil.isNoEmpty(checkResult)
                && checkResult.endsWith(ResManager.loadKDString("张", "BankAcctCloseHelper_15", "tmc-fbp-common"))) {
                // 去掉单位“张”
                checkResult = checkResult.substring(0, checkResult.length() - 1);
            }
        }
        // On PC the row at index is reused when it exists: with 3 rows, index 1 overwrites row 1
        // and index 3 appends. Mobile always appends, since skipped passing rows leave no stable
        // positions.
        DynamicObject dynamicObject = (cardEntities.size() != index && !isFromMobile) ? cardEntities.get(index)
            : cardEntities.addNew();
        // 移动端总是新增行，索引取新行位置；pc端沿用传入的index
        addCardEntry(view, dynamicObject, isFromMobile ? cardEntities.indexOf(dynamicObject) : index, entryKey,
            itemType, itemName, checkResult, true, checkFlag);
    }

    /**
     * @apiNode 设置分录的值
     */
    public static void addCardEntry(IFormView view, DynamicObject dynamicObject, int index, String entryKey,
        String itemType, String itemName, String checkResult, boolean checkFlag, String checkFlagStr) {
        // A non-empty checkFlagStr takes precedence, so the stored flag is a string on the
        // three-flag path and a Boolean otherwise.
        Object checkFlagResult = StringUtils.isEmpty(checkFlagStr) ? checkFlag : checkFlagStr;
        String fieldKey = "";
        switch (entryKey) {
            case "inbusinessentry":
                dynamicObject.set("ib_checktype", itemType);
                dynamicObject.set("ib_checkname", itemName);
                dynamicObject.set("ib_checkresult", checkResult);
                dynamicObject.set("ib_checkflag", checkFlagResult);
                fieldKey = "ib_checkresult";
                break;
            case "balanceentry":
                dynamicObject.set("be_checktype", itemType);
                dynamicObject.set("be_checkname", itemName);
                dynamicObject.set("be_checkresult", checkResult);
                dynamicObject.set("be_checkflag", checkFlagResult);
                fieldKey = "be_checkresult";
                break;
            case "casfientry":
                dynamicObject.set("cf_checktype", itemType);
                dynamicObject.set("cf_checkname", itemName);
                dynamicObject.set("cf_checkresult", checkResult);
                dynamicObject.set("cf_checkflag", checkFlagResult);
                fieldKey = "cf_checkresult";
                break;
            default:
                break;
        }
        boolean checkFlagStyle;
        // Boolean true or the string "0" means pass and blue. Any other value, such as "1" or "2",
        // means red.
        if (checkFlagResult instanceof Boolean) {
            checkFlagStyle = (boolean)checkFlagResult;
        } else {
            checkFlagStyle = PASS.equals(checkFlagResult);
        }
        // Styling targets index, which must be the card row that was just written.
        setControlCssStyle(view, entryKey, fieldKey, index, checkFlagStyle);
    }

    /**
     * @apiNode 设置样式
     * @param view 视图
     * @param entryKey 分组标识
     * @param fieldKey 属性字段标识
     * @param index 索引
     * @param checkFlag true-蓝色， false-红色
     */
    public static void setControlCssStyle(IFormView view, String entryKey, String fieldKey, int index,
        boolean checkFlag) {
        // The color is set per row and field through custom properties; the map carries only this
        // one field.
        CardEntry cardEntry = view.getControl(entryKey);
        Map<String, Object> customProMap = new HashMap<>(8);
        Map<String, Object> controlProMap = new HashMap<>(8);
        // true gives COLOR_BLUE and false gives COLOR_RED.
        controlProMap.put("fc", checkFlag ? COLOR_BLUE : COLOR_RED);
        customProMap.put(fieldKey, controlProMap);
        cardEntry.setCustomProperties(entryKey, index, customProMap);
    }

    public static void processAccountCheckInfoImg(IFormView view) {
        // inbusinessimg may be missing from the form, so it is null-checked. balanceimg and
        // casfiimg are cast directly and must exist.
        Control inBusinessImg = view.getControl("inbusinessimg");
        if (inBusinessImg != null) {
            ((Image)inBusinessImg).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
        }
        ((Image)view.getControl("balanceimg")).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
        ((Image)view.getControl("casfiimg")).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
    }

    /**
     * @apiNode 表达式选择界面
     * @param dataModel 数据模型
     * @param plugin 当前插件
     * @param entryKey 当前分录标识
     * @param billentity 当前单据字段标识
     * @param fieldSign 当前字段标识
     * @param callbackId 回调ID
     */
    public static void openExpressionForm(IDataModel dataModel, AbstractFormPlugin plugin, String entryKey,
        String billentity, String fieldSign, String callbackId) {
        // Works on the current row of entryKey; the entity comes from that row's billentity field.
        int index = dataModel.getEntryCurrentRowIndex(entryKey);
        DynamicObject rowEntity = dataModel.getEntryRowEntity(entryKey, index);
        String entityName = getEntryEntityName(dataModel, entryKey, billentity);
        // Without a selected business bill there is no entity to build conditions on, so an error
        // notice is shown and no form opens.
        if (EmptyUtil.isEmpty(entityName)) {
            IFormView view = plugin.getView();
            view.showErrorNotification(ResManager.loadKDString("请选择“业务单据”。",
                "InBusinessCheckConfigEdit_0", "tmc-am-formplugin"));
            return;
        }
        // The row's stored condition is passed along so the form opens with it.
        String conditionJson = rowEntity.getString(fieldSign);
        String fieldNode =
            ExpressionFromHelper.getSourceBillFieldNode(entityName, fieldSign, ExpressionType.Condition, false, null, plugin);
        ExpressionFromHelper.openHiddenExprForm("am_applcondition", entityName, conditionJson, fieldNode, callbackId, plugin);
    }

    /**
     * @apiNode 实体字段选择界面
     * @param dataModel 当前数据模型
     * @param view 当前界面
     * @param plugin 当前插件
     * @param entityName 实体名
     * @param key 当前操作项标识
     * @param index 当前行号
     */
    public static void showEntityFiledSelectForm(IDataModel dataModel, IFormView view, IFormPlugin plugin,
        String entityName, String key, int index) {
        // The field stores the current selection as comma-separated field keys.
        String opKeyStr = (String)dataModel.getValue(key, index);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("am_entity_field");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 关闭回调
        showParameter.setCloseCallBack(new CloseCallBack(plugin, key));
        Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(entityName, true, true);
        List<Map<String, Object>> fieldList = new ArrayList<>(10);
        for (Map.Entry<String, LocaleString> entry : fieldColumn.entrySet()) {
            LocaleString displayName = entry.getValue();
            Map<String, Object> fieldMap = new HashMap<>(8);
            fieldMap.put("key", entry.getKey());
            // Names are resolved in the current language.
            fieldMap.put("name", displayName.get(Lang.get().toString()));
            fieldList.add(fieldMap);
        }
        // 待选字段
        showParameter.getCustomParams().put("operator", fieldList);
        // 回填已选择数据
        if (EmptyUtil.isNotEmpty(opKeyStr)) {
            String[] selectedKeyArr = opKeyStr.split(",");
            // Preselects the keys already stored.
            showParameter.getCustomParams().put("operator_selected", Arrays.asList(selectedKeyArr));
        }
        view.showForm(showParameter);
    }

    /**
     * @apiNode 获取当前分录行所选单据的实体标识
     * @param dataModel
     * @param entryKey
     * @param billentity
     * @return 单据实体标识，未选择时为null
     */
    public static String getEntryEntityName(IDataModel dataModel, String entryKey, String billentity) {
        int index = dataModel.getEntryCurrentRowIndex(entryKey);
        DynamicObject rowEntity = dataModel.getEntryRowEntity(entryKey, index);
        // Returns null when the row has no bill selected.
        return Optional.ofNullable(rowEntity.getDynamicObject(billentity)).map(o -> o.getString("number")).orElse(null);
    }

}
