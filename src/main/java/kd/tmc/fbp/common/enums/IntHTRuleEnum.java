/*
 * Defines four rules for whether the head and tail of an interest range are included. Each rule
 * has a key, a pair of comparison operators and a localized name.
 */
package kd.tmc.fbp.common.enums;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum IntHTRuleEnum {
	
	/**
	 * In each symbol pair, the first operator bounds the head and the second bounds the tail. For
	 * example, headnotail gives >= for the head and < for the tail.
	 */
	headnotail("headnotail", ">=,<", new MultiLangEnumBridge("算头不算尾", "IntHTRuleEnum_0", "tmc-cfm-common")),
	noheadtail("noheadtail", ">,<=", new MultiLangEnumBridge("算尾不算头", "IntHTRuleEnum_1", "tmc-cfm-common")),
	headtail("headtail", ">=,<=", new MultiLangEnumBridge("算头又算尾", "IntHTRuleEnum_2", "tmc-cfm-common")),
	noheadnotail("noheadnotail", ">,<", new MultiLangEnumBridge("头尾都不算", "IntHTRuleEnum_3", "tmc-cfm-common"));
	
	private String value;
	private String symbol;
	private MultiLangEnumBridge name;
	
	private IntHTRuleEnum(String value, String symbol, MultiLangEnumBridge name) {
		this.value = value;
		this.symbol = symbol;
		this.name = name;
	}

	public String getValue() {
		return value;
	}
	
	public String getName(){
		return name.loadKDString();
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Returns true only for the two rules whose tail operator is <. headtail, noheadtail and a
	 * null key give false.
	 */
	public static boolean isNoTail(String intHTRule){
		return headnotail.getValue().equals(intHTRule) ||
				noheadnotail.getValue().equals(intHTRule);
	}

	public static boolean isNoHead(String intHTRule){
		return noheadtail.getValue().equals(intHTRule) ||
				noheadnotail.getValue().equals(intHTRule);
	}

}
