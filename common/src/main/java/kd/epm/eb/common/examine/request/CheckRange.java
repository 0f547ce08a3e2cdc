/*
 * Serializable holder for one check range: a view id for each dimension, the member numbers to
 * check on each dimension, and the examine relations to run over them. The constructor stores the
 * given map and list references as they are, and only seq can change afterwards.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One range to check: dimension views, the member numbers of each dimension and the examine
 * relations that apply to it.
 */
public class CheckRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Position of this range. It is the only field with a setter, so a range can be renumbered
     * after it is built.
     */
    private int seq;
    private Map<String, Long> viewMap;
    private Map<String, Set<String>> memberMap;
    private List<ReportRelation> reportRelations;

    public CheckRange(int seq, Map<String, Long> viewMap, Map<String, Set<String>> memberMap,
                      List<ReportRelation> reportRelations) {
        this.seq = seq;
        this.viewMap = viewMap;
        this.memberMap = memberMap;
        this.reportRelations = reportRelations;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public Map<String, Set<String>> getMemberMap() {
        return memberMap;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this range.
     */
    public List<ReportRelation> getReportRelations() {
        return reportRelations;
    }
}
