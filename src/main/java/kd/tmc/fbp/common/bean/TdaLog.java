/*
 * A serializable holder for one log record whose fields are stored and read through plain
 * accessors; only the two-argument setDesc combines values instead of storing one.
 */
package kd.tmc.fbp.common.bean;

import java.io.Serializable;

import kd.tmc.fbp.common.util.EmptyUtil;

public class TdaLog implements Serializable {
	
	private String report;

    private Long dataservice;

    private Long schedule; //JobId
    
    private String traceid; //TraceId
    
    private String exception; //例外情况
    
    private Long costtime; //Costtime
    
    private String snapitem;  //SnapItem
    
    private String type;  //Type
    
    private Long org;  //组织
    
    private Long orgView; //组织视图
    
    private String desc;//其他描述

    public String getDesc() {
        return desc;
    }

    /**
     * Stores the value as given, without the cache suffix that the two-argument overload adds.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * When EmptyUtil reports desc non-empty, joins it and cache with a full-width colon, so "load"
     * and "miss" give "load：miss"; otherwise desc is dropped and cache alone is stored, even when
     * cache is null.
     */
    public void setDesc(String desc, String cache) {
        if(EmptyUtil.isNoEmpty(desc)){
            this.desc = desc + "："+ cache;
        }else{
            this.desc = cache;
        }
    }

    public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public Long getSchedule() {
		return schedule;
	}

	public void setSchedule(Long schedule) {
		this.schedule = schedule;
	}

	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public Long getCosttime() {
		return costtime;
	}

	public void setCosttime(Long costtime) {
		this.costtime = costtime;
	}

	public String getSnapitem() {
		return snapitem;
	}

	public void setSnapitem(String snapitem) {
		this.snapitem = snapitem;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getOrg() {
		return org;
	}

	public void setOrg(Long org) {
		this.org = org;
	}

	public Long getOrgView() {
		return orgView;
	}

	public void setOrgView(Long orgView) {
		this.orgView = orgView;
	}

	public Long getDataservice() {
		return dataservice;
	}

	public void setDataservice(Long dataservice) {
		this.dataservice = dataservice;
	}
}
