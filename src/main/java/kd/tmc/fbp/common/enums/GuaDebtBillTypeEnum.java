/*
 * Lists the bill types a guarantee debt can be registered against, each with a localized label, a
 * bill key and a flag that marks withdrawal bills. getLoanValues collects the keys of the flagged
 * constants, and getFinanceValues builds on that set by adding four more keys. Both return a new
 * mutable HashSet on every call.
 */
package kd.tmc.fbp.common.enums;

import java.util.HashSet;
import java.util.Set;

public enum GuaDebtBillTypeEnum {
	GM_LETTEROFGUARANTEE(new MultiLangEnumBridge("开函登记", "GuaDebtBillTypeEnum_0", "tmc-fbp-common"), "gm_letterofguarantee",false),
	CFM_LOANCONTRACTBILL(new MultiLangEnumBridge("融资合同", "GuaDebtBillTypeEnum_1", "tmc-fbp-common"), "cfm_loancontractbill",false),
	CFM_LOANBILL_BOND(new MultiLangEnumBridge("债券发行", "GuaDebtBillTypeEnum_2", "tmc-fbp-common"), "cfm_loanbill_bond",false),
	CDM_PAYABLEBILL(new MultiLangEnumBridge("开票登记", "GuaDebtBillTypeEnum_3", "tmc-fbp-common"), "cdm_payablebill",false),
	LC_LETTERCREDIT(new MultiLangEnumBridge("信用证", "GuaDebtBillTypeEnum_4", "tmc-fbp-common"), "lc_lettercredit",false),
	/**
	 * The five flagged constants share one label resource key, so they show the same text and
	 * differ only by bill key.
	 */
	CFM_LOANBILL(new MultiLangEnumBridge("提款单", "GuaDebtBillTypeEnum_5", "tmc-fbp-common"), "cfm_loanbill",true),
	CIM_INVEST_LOANBILL(new MultiLangEnumBridge("提款单", "GuaDebtBillTypeEnum_5", "tmc-fbp-common"), "cim_invest_loanbill",true),
	CFM_LOANBILL_B_L(new MultiLangEnumBridge("提款单", "GuaDebtBillTypeEnum_5", "tmc-fbp-common"), "cfm_loanbill_b_l",true),
	CFM_LOANBILL_E_L(new MultiLangEnumBridge("提款单", "GuaDebtBillTypeEnum_5", "tmc-fbp-common"), "cfm_loanbill_e_l",true),
	IFM_LOANBILL(new MultiLangEnumBridge("提款单", "GuaDebtBillTypeEnum_5", "tmc-fbp-common"), "ifm_loanbill",true),
	FL_RECEIPTBILL(new MultiLangEnumBridge("售后租回回款", "GuaDebtBillTypeEnum_8", "tmc-fbp-common"), "fl_receiptbill",false),
	FL_LEASECONTRACTBILL(new MultiLangEnumBridge("融资租赁合同", "GuaDebtBillTypeEnum_9", "tmc-fbp-common"), "fl_leasecontractbill",false),
	GM_DEBT_REGISTER(new MultiLangEnumBridge("担保债务登记", "GuaDebtBillTypeEnum_6", "tmc-fbp-common"), "gm_debt_register",false),
	CFM_LOANCONTRACT_BL_L(new MultiLangEnumBridge("银行借款合同", "GuaDebtBillTypeEnum_7", "tmc-fbp-common"), "cfm_loancontract_bl_l",false);
	
	/**
	 * 提款单
	 * cfm_loanbill
	 * ifm_loanbill
	 * cim_invest_loanbill
	 * cfm_loanbill_b_l
	 * cfm_loanbill_e_l
	 * */

	private MultiLangEnumBridge text;
	private String value;
	private boolean loanBill;

	private GuaDebtBillTypeEnum(MultiLangEnumBridge text, String value , boolean loanBill) {
		this.text = text;
		this.value = value;
		this.loanBill = loanBill;
	}

	/**
	 * @Description：提款单的值
	 */
	public static Set<String> getLoanValues() {

		// The set is built fresh on every call, so callers may change it without affecting later
		// calls. A HashSet keeps no order.
		Set<String> loanValues = new HashSet<>(16);
		for (GuaDebtBillTypeEnum typeEnum : GuaDebtBillTypeEnum.values()) {
			if(typeEnum.loanBill) {
				loanValues.add(typeEnum.value);
			}
		}
		return loanValues;
	}

	public static Set<String> getFinanceValues() {
		// Adding to the set returned by getLoanValues changes no shared state. The result holds
		// nine keys: the five withdrawal keys plus the loan contract, bond, receipt and lease
		// contract keys. The other five constants are in neither set.
		Set<String> values = GuaDebtBillTypeEnum.getLoanValues();
		values.add(CFM_LOANCONTRACTBILL.value);
		values.add(CFM_LOANBILL_BOND.value);
		values.add(FL_RECEIPTBILL.value);
		values.add(FL_LEASECONTRACTBILL.value);
		return values;
	}

	public String getText() {
		// The label is resolved through the bridge on each call instead of being stored as text.
		return text.loadKDString();
	}

	public String getValue() {
		return value;
	}
}
