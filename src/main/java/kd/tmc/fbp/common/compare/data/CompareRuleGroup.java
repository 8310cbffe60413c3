/*
 * A group of comparison rules that apply together: a pair matches in the group only when it
 * matches under every rule of it.
 */
package kd.tmc.fbp.common.compare.data;

import java.util.List;

/**
 * description: 比较规则组
 */
public class CompareRuleGroup {

    private List<CompareRule> ruleList;

    public CompareRuleGroup(List<CompareRule> ruleList) {
        this.ruleList = ruleList;
    }

    public List<CompareRule> getRuleList() {
        return ruleList;
    }
}
