/*
 * Maps each consistency scene to three strings: a business-type key, the name of the service that
 * handles it, and the owning app id taken from TmcAppEnum. The values are set only in the
 * constructor and read back through the getters, so the enum acts as a fixed lookup table.
 */
package kd.tmc.fbp.common.enums;

public enum ConsistencySceneEnum {  

	/**
	 * Delete scenes for receipt and payment bills all name RecPayBillDeleteService under the FBP
	 * app, so only the business-type key tells them apart.
	 */
	DPOSIT_DELETEPAY("dposit_deletepay","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	/**
	 * Push scenes each name their own service under CIM or IFM. Their keys mix lowercase and camel
	 * case, so any exact string match must use them as written.
	 */
	DEPOSIT_ASYNCPUSHPAY("deposit_asyncPushPay","depositBillPushPayService",TmcAppEnum.CIM.getValue()),

	REVENUE_DELETEREC("revenue_deleterec","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	RELEASE_DELETEREC("release_deleterec","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	INTEREST_DELETEPAY("interest_deletepay","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	REPAYMENT_DELETEPAY("repayment_deletepay","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	REVENUE_ASYNCPUSHREC("revenue_asyncPushRec","revenueBillPushPayService",TmcAppEnum.CIM.getValue()),
	RELEASE_ASYNCPUSHREC("release_asyncPushRec","releaseBillPushRecService",TmcAppEnum.CIM.getValue()),
	
	LOANBILL_DELETEREC("loanbill_deleterec","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	CUNRRENTINT_DELETEREC("currentint_deleterec","RecPayBillDeleteService",TmcAppEnum.FBP.getValue()),
	CURRENTINST_AUTOPUSH("currentInst_autoPush","currentIntPushRecService",TmcAppEnum.IFM.getValue()),
	LOANBILL_AUTOPUSH("loanBill_autoPush","loanBillPushRecService",TmcAppEnum.IFM.getValue()),
	REPAYMENT_AUTOPUSHPAY("repayment_autoPushPay","rePaymenBillPushPayService",TmcAppEnum.IFM.getValue()),
	INTBILL_ASYNCPUSHPAY("intBill_asyncPushPay","interestBillPushPayService",TmcAppEnum.IFM.getValue());

	private String businessType;
	private String serviceName;
	private String appId;
	
	private ConsistencySceneEnum(String businessType, String serviceName, String appId) {
		this.businessType = businessType;
		this.serviceName = serviceName;
		this.appId = appId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public String getServiceName() {
		return serviceName;
	}
	
	public String getAppId() {
		return appId;
	}
}
