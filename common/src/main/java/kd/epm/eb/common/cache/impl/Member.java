package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimension member inside one member tree: the dimension's own tree (view id 0) or the tree of a
 * dimension view. The same member id appears once per tree it belongs to.
 */
public class Member extends BaseCache {

    private static final long serialVersionUID = 1L;

    private String simpleName;
    private String longNumber;
    private int level;
    private int dseq;
    /**
     * 0 means the dimension's own tree; copies made for a view carry that view's id.
     */
    private Long viewId = 0L;
    private String auditTrailUse;
    /**
     * transient: dimension and parent are lost on serialization, while children are kept.
     */
    private transient Dimension dimension;
    private transient Member parent;
    /**
     * Filled by Dimension.Tree.build in sorted order; callers get the live list.
     */
    private final List<Member> children = new ArrayList<>();

    public Member(Long id, String number, String name) {
        super(id, number, name);
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    /** Level in its tree: the dimension's root member is 1. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getAuditTrailUse() {
        return auditTrailUse;
    }

    public void setAuditTrailUse(String auditTrailUse) {
        this.auditTrailUse = auditTrailUse;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public Member getParent() {
        return parent;
    }

    public void setParent(Member parent) {
        this.parent = parent;
    }

    public List<Member> getChildren() {
        return children;
    }

    /**
     * Leaf only within this tree; the same id may be a leaf in one view and not in another.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** This member and every member under it in its tree, in tree order. */
    public List<Member> getAllMembers() {
        List<Member> list = new ArrayList<>();
        // Self first, then its descendants depth first.
        list.add(this);
        list.addAll(getDescendants(false));
        return list;
    }

    /** Members under this one, depth first in tree order; only the leaves when onlyLeaf. */
    public List<Member> getDescendants(boolean onlyLeaf) {
        List<Member> list = new ArrayList<>();
        for (Member child : children) {
            // With onlyLeaf, non-leaf children are left out but still walked, so their leaves are
            // kept.
            if (!onlyLeaf || child.isLeaf()) {
                list.add(child);
            }
            list.addAll(child.getDescendants(onlyLeaf));
        }
        return list;
    }

    /** The names of the given parents (root first) and this member's, joined by "_". */
    public String getLongName(List<Member> parentsByOrder) {
        StringBuilder sb = new StringBuilder();
        if (parentsByOrder != null) {
            for (Member p : parentsByOrder) {
                // Skips this member when the list holds it, so its name is not written twice; e.g.
                // parents A, B and self C give "A_B_C".
                if (p != this) {
                    sb.append(p.getName()).append('_');
                }
            }
        }
        return sb.append(getName()).toString();
    }
}
