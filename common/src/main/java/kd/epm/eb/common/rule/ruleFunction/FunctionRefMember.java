/*
 * Mutable holder for what one rule function references in a dimension: the dimension number, the
 * referenced member numbers, the members left after attribute filtering, the custom attributes
 * used, and several flags. It can nest another holder for a linked function. It has no logic of
 * its own, and IRuleFunction.genRefMember returns one of these.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.HashSet;
import java.util.Set;

/**
 * 公式-方法引用的成员：维度、成员，以及成员过滤和关联函数的引用
 */
public class FunctionRefMember {

    private String dimNumber;
    private Set<String> members = new HashSet<>(16);
    /** 属性过滤后的成员 */
    private Set<String> filterMembers;
    /** 引用的自定义属性 */
    private Set<String> refPropSet = new HashSet<>(4);
    /** 引用维度的全部成员 */
    private boolean allMember;
    /**
     * Starts true, unlike the other flags, which default to false, so only an explicit
     * setLoop(false) turns it off.
     */
    private boolean loop = true;
    private boolean skip;
    private boolean hasRefMember;
    /** 关联函数的引用成员 */
    private FunctionRefMember otherFuncRefMem;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Set<String> getMembers() {
        return members;
    }

    /**
     * Replaces the default empty set instead of adding to it, so passing null leaves getMembers
     * returning null.
     */
    public void setMembers(Set<String> members) {
        this.members = members;
    }

    /**
     * Null until setFilterMembers is called, while members starts as an empty set, so a caller
     * reading this must handle null.
     */
    public Set<String> getFilterMembers() {
        return filterMembers;
    }

    public void setFilterMembers(Set<String> filterMembers) {
        this.filterMembers = filterMembers;
    }

    /**
     * There is no setter, so callers add custom attribute numbers to the returned set itself.
     */
    public Set<String> getRefPropSet() {
        return refPropSet;
    }

    public boolean isAllMember() {
        return allMember;
    }

    public void setAllMember(boolean allMember) {
        this.allMember = allMember;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public boolean isHasRefMember() {
        return hasRefMember;
    }

    public void setHasRefMember(boolean hasRefMember) {
        this.hasRefMember = hasRefMember;
    }

    public FunctionRefMember getOtherFuncRefMem() {
        return otherFuncRefMem;
    }

    public void setOtherFuncRefMem(FunctionRefMember otherFuncRefMem) {
        this.otherFuncRefMem = otherFuncRefMem;
    }
}
