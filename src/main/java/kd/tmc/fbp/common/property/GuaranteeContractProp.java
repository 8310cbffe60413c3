/*
 * Names the fields of a guarantee contract bill: header fields, four entries with their tabs, and
 * entry fields whose values begin with a one-letter prefix (e_, a_, m_ or p_). Several guarantee
 * and amount keys differ by only a few letters, so a wrong constant still compiles but names
 * another field. The class extends TmcBillDataProp.
 */
package kd.tmc.fbp.common.property;

/**
 * 
 * <p>Base class for Guarantee Contract[bill]</p>.
 * 
 */
public class GuaranteeContractProp extends TmcBillDataProp {

    public static final String HEAD_GUARANTEE = "guarantee";
    public static final String HEAD_GUARANTEENO = "guaranteeno";
    public static final String HEAD_GUARANTEETYPE = "guaranteetype";
    public static final String HEAD_GUARANTEEORG = "guaranteeorg";
    public static final String HEAD_REGUARANTEETYPE = "reguaranteetype";
    public static final String HEAD_GUARANTEEDORG = "guaranteedorg";
    public static final String HEAD_CREDITORTYPE = "creditortype";
    public static final String HEAD_CREDITOR = "creditor";
    /**
     * HEAD_AMOUNT, HEAD_DUTYAMOUNT and HEAD_GUARANTEEAMOUNT are three distinct fields, as are
     * HEAD_GUARANTEEORG and HEAD_GUARANTEEDORG, which differ by one letter.
     */
    public static final String HEAD_AMOUNT = "amount";
    public static final String HEAD_DUTYAMOUNT = "dutyamount";
    public static final String HEAD_GUARANTEEAMOUNT = "guaranteeamount";
    public static final String HEAD_BEGINDATE = "begindate";
    public static final String HEAD_ENDDATE = "enddate";
    public static final String HEAD_GUARANTEEWAY = "guaranteeway";
    public static final String HEAD_GUARANTEELIMIT = "guaranteelimit";
    public static final String HEAD_ISNEEDREG = "isneedreg";
    /**
     * ENSUREENTITY, ENSUREAMTENTITY, MORENTITY and PLETGAGEENTITY are matched by their exact
     * spelling, and the four TAB keys below follow them in the same order.
     */
    public static final String ENSUREENTITY = "ensureentity";
    public static final String ENSUREAMTENTITY = "ensureamtentity";
    public static final String MORENTITY = "morentity";
    public static final String PLETGAGEENTITY = "pletgageentity";
    public static final String TABENSURE = "tabensure";
    public static final String TABENSUREAMT = "tabensureamt";
    public static final String TABMORTGAGE = "tabmortgage";
    public static final String TABPLEDGE = "tabpledge";
    
    public static final String E_MORTNUM = "e_mortnum";
    public static final String E_PLETNUM = "e_pletnum";
    
    // entity + key
    public static final String ADVCONAP = "advconap";
    public static final String ADVCONTOOLBARAP = "advcontoolbarap";
    

    // entity + number
    public static final String E_TYPE = "e_type";
    public static final String E_ENSURE = "e_ensure";
    public static final String A_TYPE = "a_type";
    public static final String A_ENSURE = "a_ensure";
    public static final String E_ENSURERATE = "e_ensurerate";
    public static final String E_AMOUNT = "e_amount";
    public static final String A_ENSURERATE = "a_ensurerate";
    public static final String A_AMOUNT = "a_amount";
    /**
     * The m_ and p_ groups each have a pledge value, a total pledge value and an amount key; each
     * M_ and P_ pair differs only in its prefix.
     */
    public static final String M_PLEDGEVALUE = "m_pledgevalue";
    public static final String M_TOTALPLEDGEVALUE = "m_totalpledgevalue";
    public static final String P_PLEDGEVALUE = "p_pledgevalue";
    public static final String P_TOTALPLEDGEVALUE = "p_totalpledgevalue";
    public static final String P_AMOUNT = "p_amount";
    public static final String M_AMOUNT = "m_amount";
    /**
     * The constant names end in PLET, but the values are m_pleg and p_pleg; M_PLEGNAME and
     * P_PLEGNAME extend these values with name.
     */
    public static final String M_PLET ="m_pleg";
    public static final String P_PLET ="p_pleg";
    //表头
    public static final String HEAD_ISCHANGE = "ischange";
    /**
     * Holds the same value as FcaTransBillProp.SOURCEBILLID; HEAD_OLDBIZSTATUS below is a separate
     * field and is not derived from HEAD_BIZSTATUS.
     */
    public static final String HEAD_SOURCEBILLID = "sourcebillid";
    public static final String HEAD_BIZSTATUS = "bizstatus";
    public static final String HEAD_OLDBIZSTATUS = "oldbizstatus";
    public static final String HEAD_CLOSEUSER = "closeuser";
    public static final String HEAD_CLOSETIME = "closetime";
    //质押新增
    public static final String HEAD_GUARANTEEKIND= "guaranteekind";//担保品种类型 
    public static final String HEAD_REPLEDGEBILL="repledgebill";//质押凭证
    public static final String HEAD_REPLEDGENAME="repledgename";//质押反担保人
    public static final String HEAD_REPLEDGEAMOUNT="repledgeamount";//反担保金额
    public static final String M_PLEGNAME = "m_plegname";//动产质押登记部门 
    public static final String P_PLEGNAME = "p_plegname";//权利质押登记部门
    /**
     * ENTRY_GUARANTEED_ORG and ENTRY_GUARANTEE_ORG differ by one letter and name different
     * entries; B_GUARANTEED_ORG is another, separate key.
     */
    public static final String ENTRY_GUARANTEED_ORG = "entry_guaranteedorg";//被担保机构
    public static final String B_GUARANTEED_ORG = "b_guaranteedorg";//被担保单据
    public static final String ENTRY_GUARANTEE_ORG = "entry_guaranteeorg";//担保机构表体
    public static final String A_GDUTYAMOUNT = "a_gdutyamount";//自身实际担保金额
	public static final String A_GRATIO = "a_gratio";//自身实际担保占比比例
}
