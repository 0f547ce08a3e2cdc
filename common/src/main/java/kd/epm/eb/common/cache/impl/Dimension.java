package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dimension of a model with its member trees: its own tree (view id null or 0) and one tree per
 * dimension view.
 */
public class Dimension extends BaseCache {

    private static final long serialVersionUID = 1L;

    private String shortNumber;
    /**
     * The own tree sits under key 0, put in the constructor; each view adds one tree.
     */
    private final Map<Long, Tree> trees = new HashMap<>();

    public Dimension(Long id, String number, String name) {
        super(id, number, name);
        trees.put(0L, new Tree());
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    /** The tree of the view; the dimension's own tree for a null or 0 id or a view it doesn't have. */
    public Tree getTree(Long viewId) {
        Tree tree = viewId == null ? null : trees.get(viewId);
        // Never null, because key 0 always exists.
        return tree == null ? trees.get(0L) : tree;
    }

    public Tree addView(Long viewId) {
        // The same id gives the same tree again, so rows of one view can call this repeatedly.
        return trees.computeIfAbsent(viewId, k -> new Tree());
    }

    public Member getMember(Long viewId, String number) {
        // A null number gives null without a map lookup.
        return number == null ? null : getTree(viewId).byNumber.get(number);
    }

    public Member getMember(Long viewId, Long id) {
        return id == null ? null : getTree(viewId).byId.get(id);
    }

    /** All members of the view's tree, depth first in tree order. */
    public List<Member> getMembers(Long viewId) {
        return getTree(viewId).getMembers();
    }

    /** One member tree: members by number and id, and the roots in order. */
    public static class Tree {
        final Map<String, Member> byNumber = new LinkedHashMap<>();
        final Map<Long, Member> byId = new HashMap<>();
        final List<Member> roots = new ArrayList<>();
        private List<Member> ordered;

        public void add(Member member) {
            // A second member with the same number or id replaces the first.
            byNumber.put(member.getNumber(), member);
            byId.put(member.getId(), member);
        }

        /** Links each member under its parent (or as a root), orders children, sets level and long number. */
        public void build(Map<Long, Long> parentIds) {
            for (Member m : byId.values()) {
                // A null parent id, or one not in this tree, makes the member a root.
                Member parent = byId.get(parentIds.get(m.getId()));
                m.setParent(parent);
                (parent == null ? roots : parent.getChildren()).add(m);
            }
            sortAndLevel(roots, null);
        }

        private void sortAndLevel(List<Member> list, Member parent) {
            // Order is dseq, then number: dseq 1 "B" comes before dseq 2 "A", and at equal dseq
            // "A" comes before "B".
            list.sort((a, b) -> a.getDseq() != b.getDseq() ? Integer.compare(a.getDseq(), b.getDseq())
                    : a.getNumber().compareTo(b.getNumber()));
            for (Member m : list) {
                m.setLevel(parent == null ? 1 : parent.getLevel() + 1);
                // Roots get level 1; the long number joins root-first numbers with "!", e.g.
                // "A!A1!A11".
                m.setLongNumber(parent == null ? m.getNumber() : parent.getLongNumber() + "!" + m.getNumber());
                sortAndLevel(m.getChildren(), m);
            }
        }

        public List<Member> getRoots() {
            return Collections.unmodifiableList(roots);
        }

        public List<Member> getMembers() {
            // Built once and kept; members added after the first call are not in it.
            if (ordered == null) {
                List<Member> list = new ArrayList<>();
                for (Member root : roots) {
                    list.addAll(root.getAllMembers());
                }
                ordered = Collections.unmodifiableList(list);
            }
            return ordered;
        }
    }
}
