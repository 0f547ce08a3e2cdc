/*
 * Builds one model's cache from SQL queries on the epm database, then answers every lookup from
 * memory. load creates an empty helper and, for a non-null id, runs loadAll: the model row first,
 * then dimensions, then the members of each dimension's own tree, then the view trees through
 * loadViews, and last the datasets with their dimensions and views. Each tree is filled with add
 * and only then linked with build, which needs the complete parent-id map, so this order matters.
 * Every list or map returned is new, while the Dimension and Member objects inside it are the
 * shared cached ones.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * The cache of one model, loaded from the model, dimension, member, view and dataset tables.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    /**
     * Stays null when the id has no row in epm_model; ModelCacheContext checks this to decide
     * whether to keep the helper.
     */
    private Model model;
    private final Map<String, Dimension> dimsByNumber = new LinkedHashMap<>();
    private final Map<Long, Dimension> dimsById = new HashMap<>();
    /** dataset id to its dimension ids in order, and to the view per dimension id */
    private final Map<Long, List<Long>> datasetDims = new HashMap<>();
    private final Map<Long, Map<Long, Long>> datasetViews = new HashMap<>();
    /**
     * Linked so that the business-model lookup in getDimensionList walks datasets in id order.
     */
    private final Map<Long, Long> datasetBizModel = new LinkedHashMap<>();

    /**
     * A null id gives an empty helper, whose getModelobj is null and whose lookups return null or
     * empty results.
     */
    public static ModelCacheHelper load(Long modelId) {
        ModelCacheHelper helper = new ModelCacheHelper();
        if (modelId != null) {
            helper.loadAll(modelId);
        }
        return helper;
    }

    private void loadAll(Long modelId) {
        Object[] params = {modelId};
        for (Row row : query("select id, number, name from epm_model where id = ?", params)) {
            model = new Model(row.getLong("id"), row.getString("number"), row.getString("name"));
        }
        // Without a model row nothing else is read, so the helper stays empty.
        if (model == null) {
            return;
        }
        // Ordering by dseq, then id, fixes the order that getDimensionList returns.
        for (Row row : query("select id, number, name, shortnumber from epm_dimension where model = ? order by dseq, id", params)) {
            Dimension dim = new Dimension(row.getLong("id"), row.getString("number"), row.getString("name"));
            dim.setShortNumber(row.getString("shortnumber"));
            dimsByNumber.put(dim.getNumber(), dim);
            dimsById.put(dim.getId(), dim);
        }
        Map<Long, Map<Long, Long>> parentsByDim = new HashMap<>();
        Map<Long, Member> membersById = new HashMap<>();
        for (Row row : query("select id, number, name, simplename, dimension, parent, dseq, audittrailuse from epm_member where model = ?", params)) {
            Dimension dim = dimsById.get(row.getLong("dimension"));
            // A member of an unknown dimension is skipped, so it enters neither a tree nor
            // membersById.
            if (dim == null) {
                continue;
            }
            Member m = new Member(row.getLong("id"), row.getString("number"), row.getString("name"));
            m.setSimpleName(row.getString("simplename"));
            // A null dseq becomes 0, so such members sort before members with a larger dseq and by
            // number among themselves.
            m.setDseq(toInt(row.getInteger("dseq")));
            m.setAuditTrailUse(row.getString("audittrailuse"));
            m.setDimension(dim);
            dim.getTree(0L).add(m);
            membersById.put(m.getId(), m);
            // Parent ids are kept per dimension because build resolves them within one tree only;
            // a parent id not found there makes the member a root.
            parentsByDim.computeIfAbsent(dim.getId(), k -> new HashMap<>()).put(m.getId(), row.getLong("parent"));
        }
        // build runs only after all members are added, since a child may come before its parent in
        // the query result.
        for (Dimension dim : dimsByNumber.values()) {
            dim.getTree(0L).build(parentsByDim.getOrDefault(dim.getId(), Collections.emptyMap()));
        }
        // Views come after the own trees because view members are copies of members found there.
        loadViews(params, membersById);
        // Each dataset gets empty dimension and view entries first, so the next query can add to
        // them directly.
        for (Row row : query("select id, businessmodel from eb_dataset where model = ? order by id", params)) {
            datasetBizModel.put(row.getLong("id"), row.getLong("businessmodel"));
            datasetDims.put(row.getLong("id"), new ArrayList<>());
            datasetViews.put(row.getLong("id"), new HashMap<>());
        }
        // The dseq, id order of eb_datasetdim becomes the dimension order that
        // getDimensionList(datasetId) returns.
        for (Row row : query("select dd.dataset, dd.dimension, dd.dimensionview from eb_datasetdim dd"
                + " join eb_dataset d on d.id = dd.dataset where d.model = ? order by dd.dseq, dd.id", params)) {
            Long datasetId = row.getLong("dataset");
            datasetDims.get(datasetId).add(row.getLong("dimension"));
            Long viewId = row.getLong("dimensionview");
            // A null or 0 view means the dimension's own tree, so such dimensions get no view
            // entry.
            if (viewId != null && viewId != 0L) {
                datasetViews.get(datasetId).put(row.getLong("dimension"), viewId);
            }
        }
    }

    private void loadViews(Object[] params, Map<Long, Member> membersById) {
        Map<Long, Dimension> viewDims = new HashMap<>();
        for (Row row : query("select id, dimension from epm_dimensionview where model = ?", params)) {
            Dimension dim = dimsById.get(row.getLong("dimension"));
            // addView creates the tree now, so a view with no member rows yields an empty tree
            // rather than falling back to the own tree.
            if (dim != null) {
                dim.addView(row.getLong("id"));
                viewDims.put(row.getLong("id"), dim);
            }
        }
        Map<Long, Map<Long, Long>> parents = new HashMap<>();
        for (Row row : query("select vm.dimensionview, vm.member, vm.parent, vm.dseq from epm_dimviewmember vm"
                + " join epm_dimensionview v on v.id = vm.dimensionview where v.model = ?", params)) {
            Long viewId = row.getLong("dimensionview");
            Member src = membersById.get(row.getLong("member"));
            Dimension dim = viewDims.get(viewId);
            // Rows whose member is not in the own trees, or whose view was skipped above, are
            // dropped.
            if (src == null || dim == null) {
                continue;
            }
            // A new object per view, because parent, children, level and long number differ
            // between trees while id and number stay the same.
            Member m = new Member(src.getId(), src.getNumber(), src.getName());
            m.setSimpleName(src.getSimpleName());
            m.setAuditTrailUse(src.getAuditTrailUse());
            m.setDimension(dim);
            m.setViewId(viewId);
            // Order inside the view comes from the view row's dseq, not the member's own.
            m.setDseq(toInt(row.getInteger("dseq")));
            dim.addView(viewId).add(m);
            parents.computeIfAbsent(viewId, k -> new HashMap<>()).put(m.getId(), row.getLong("parent"));
        }
        // Each view tree is built once all its rows are in; a view without rows builds an empty
        // tree.
        for (Map.Entry<Long, Dimension> e : viewDims.entrySet()) {
            e.getValue().addView(e.getKey()).build(parents.getOrDefault(e.getKey(), Collections.emptyMap()));
        }
    }

    /**
     * Rows are copied inside try-with-resources so the DataSet is closed before the caller
     * iterates; a null DataSet gives an empty list.
     */
    private static List<Row> query(String sql, Object[] params) {
        List<Row> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("ModelCacheHelper.load", BgBaseConstant.epm, sql, params)) {
            while (ds != null && ds.hasNext()) {
                rows.add(ds.next());
            }
        }
        return rows;
    }

    private static int toInt(Integer value) {
        return value == null ? 0 : value;
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(String number) {
        return number == null ? null : dimsByNumber.get(number);
    }

    @Override
    public Dimension getDimension(Long id) {
        return id == null ? null : dimsById.get(id);
    }

    @Override
    public List<Dimension> getDimensionList() {
        return new ArrayList<>(dimsByNumber.values());
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        // The LinkedHashSet drops dimensions shared by datasets and keeps first-seen order;
        // datasets [A,B] and [B,C] of one business model give A, B, C.
        Set<Long> dimIds = new LinkedHashSet<>();
        if (datasetDims.containsKey(datasetId)) {
            dimIds.addAll(datasetDims.get(datasetId));
        } else {
            datasetBizModel.forEach((ds, biz) -> {
                if (biz != null && biz.equals(datasetId)) {
                    dimIds.addAll(datasetDims.get(ds));
                }
            });
        }
        // Ids whose dimension was not loaded are left out.
        return dimIds.stream().map(dimsById::get).filter(d -> d != null).collect(Collectors.toList());
    }

    @Override
    public String[] getDimensionNums(Long datasetId) {
        return getDimensionList(datasetId).stream().map(BaseCache::getNumber).toArray(String[]::new);
    }

    @Override
    public Map<String, Long> getViewsByDataSet(Long datasetId) {
        Map<String, Long> views = new HashMap<>();
        datasetViews.getOrDefault(datasetId, Collections.emptyMap()).forEach((dimId, viewId) -> {
            Dimension dim = dimsById.get(dimId);
            if (dim != null) {
                views.put(dim.getNumber(), viewId);
            }
        });
        return views;
    }

    @Override
    public Long getBusModelByDataSet(Long datasetId) {
        return datasetBizModel.get(datasetId);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String number) {
        Dimension dim = getDimension(dimNumber);
        return dim == null ? null : dim.getMember(viewId, number);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, Long id) {
        Dimension dim = getDimension(dimNumber);
        return dim == null ? null : dim.getMember(viewId, id);
    }

    @Override
    public List<Member> getMember(String dimNumber, Long viewId, String number, int range) {
        Member member = getMember(dimNumber, viewId, number);
        List<Member> list = new ArrayList<>();
        if (member == null) {
            return list;
        }
        // DIRECTSUB_EXCLUDE gives the children, ALL the member and everything under it, and
        // ALL_DETAIL the leaves under it, or the member itself when it is a leaf; any other index
        // gives just the member.
        if (range == RangeEnum.DIRECTSUB_EXCLUDE.getIndex()) {
            list.addAll(member.getChildren());
        } else if (range == RangeEnum.ALL.getIndex()) {
            list.addAll(member.getAllMembers());
        } else if (range == RangeEnum.ALL_DETAIL.getIndex()) {
            if (member.isLeaf()) {
                list.add(member);
            } else {
                list.addAll(member.getDescendants(true));
            }
        } else {
            list.add(member);
        }
        return list;
    }

    @Override
    public List<Member> getMembers(String dimNumber) {
        return getMembers(0L, dimNumber);
    }

    @Override
    public List<Member> getMembers(Long viewId, String dimNumber) {
        Dimension dim = getDimension(dimNumber);
        // Copied so that callers can change the list without touching the cached, unmodifiable
        // tree order.
        return dim == null ? new ArrayList<>() : new ArrayList<>(dim.getMembers(viewId));
    }

    @Override
    public List<Member> getMembers(String dimNumber, Long viewId, Collection<String> numbers) {
        List<Member> list = new ArrayList<>();
        if (numbers == null || numbers.isEmpty()) {
            return list;
        }
        // Walking the whole tree keeps tree order rather than the order of numbers; unknown or
        // repeated numbers add nothing.
        for (Member m : getMembers(viewId, dimNumber)) {
            if (numbers.contains(m.getNumber())) {
                list.add(m);
            }
        }
        return list;
    }

    /** The same member in the view's tree (the given one may come from another tree). */
    private Member inView(Long viewId, Member member) {
        if (member == null || member.getDimension() == null) {
            return null;
        }
        // Looked up by id because each member object belongs to one tree, so a member from the own
        // tree maps to its copy in the view's tree, or null when that tree lacks the id.
        return member.getDimension().getMember(viewId, member.getId());
    }

    @Override
    public Member getParent(Long viewId, Member member) {
        Member m = inView(viewId, member);
        return m == null ? null : m.getParent();
    }

    @Override
    public List<Member> getParents(Long viewId, Member member, boolean includeSelf) {
        List<Member> list = new ArrayList<>();
        Member m = inView(viewId, member);
        if (m == null) {
            return list;
        }
        if (includeSelf) {
            list.add(m);
        }
        for (Member p = m.getParent(); p != null; p = p.getParent()) {
            list.add(p);
        }
        return list;
    }

    @Override
    public List<Member> getParentsByOrder(Long viewId, Member member, boolean includeSelf) {
        List<Member> list = getParents(viewId, member, includeSelf);
        // Reversing puts the root first, and with includeSelf the member last.
        Collections.reverse(list);
        return list;
    }

    @Override
    public List<Member> getBrother(Long viewId, Member member, boolean includeSelf) {
        List<Member> list = new ArrayList<>();
        Member m = inView(viewId, member);
        if (m == null) {
            return list;
        }
        // A root's brothers are the other roots of the same tree.
        List<Member> all = m.getParent() != null ? m.getParent().getChildren() : m.getDimension().getTree(viewId).getRoots();
        for (Member b : all) {
            if (includeSelf || b != m) {
                list.add(b);
            }
        }
        return list;
    }

    /** The members of the member's tree on its level, in tree order. */
    private List<Member> levelMembers(Member member) {
        // Members are filtered by level across the whole tree, so neighbours cross parents: the
        // last child of one parent is followed by the first child of the next.
        return member.getDimension().getMembers(member.getViewId()).stream()
                .filter(x -> x.getLevel() == member.getLevel()).collect(Collectors.toList());
    }

    @Override
    public List<Member> getMemberBetween(String dimNumber, String from, String to, boolean includeEnds) {
        // Both ends are looked up in the own tree (view 0).
        Member a = getMember(dimNumber, 0L, from);
        Member b = getMember(dimNumber, 0L, to);
        if (a == null || b == null) {
            return new ArrayList<>();
        }
        List<Member> level = levelMembers(a);
        int i = level.indexOf(a);
        // If to is not on the level of from, j is -1 and the result is empty.
        int j = level.indexOf(b);
        if (j < 0) {
            return new ArrayList<>();
        }
        if (i > j) {
            int t = i;
            i = j;
            j = t;
        }
        // For the level [a,b,c,d], b to d gives b,c,d with ends and c without; b to c without ends
        // gives subList(2,2), which is empty, and min keeps b to b from giving subList(2,1).
        return new ArrayList<>(includeEnds ? level.subList(i, j + 1) : level.subList(Math.min(i + 1, j), j));
    }

    @Override
    public Member getMemberOffset(String dimNumber, String number, int offset) {
        Member m = getMember(dimNumber, 0L, number);
        if (m == null) {
            return null;
        }
        List<Member> level = levelMembers(m);
        // On the level [a,b,c], b with offset 1 gives c, and with offset -2 gives index -1 and so
        // null.
        int idx = level.indexOf(m) + offset;
        return idx < 0 || idx >= level.size() ? null : level.get(idx);
    }

    @Override
    public Member getMemberOffsetByLevel(String dimNumber, Long viewId, String number, int offset, int level) {
        Member m = getMember(dimNumber, viewId, number);
        // A member above the requested level has no ancestor on it.
        if (m == null || m.getLevel() < level) {
            return null;
        }
        // path holds the child index at each step from the ancestor down to the member, filled
        // front first as the loop climbs.
        List<Integer> path = new ArrayList<>();
        Member anc = m;
        while (anc.getLevel() > level) {
            path.add(0, anc.getParent().getChildren().indexOf(anc));
            anc = anc.getParent();
        }
        List<Member> levelList = levelMembers(anc);
        int idx = levelList.indexOf(anc) + offset;
        if (idx < 0 || idx >= levelList.size()) {
            return null;
        }
        // The same path is replayed under the new ancestor; path [1,0] gives the first child of
        // its second child, or null once a step finds too few children.
        Member target = levelList.get(idx);
        for (int pos : path) {
            if (pos >= target.getChildren().size()) {
                return null;
            }
            target = target.getChildren().get(pos);
        }
        return target;
    }
}
