package kd.epm.eb.common.cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * Lookups on one model's cached dimensions, members, views and datasets. A view id of null or 0
 * means the dimension's own member tree.
 */
public interface IModelCacheHelper {

    /**
     * Null when the model is absent or the id was null.
     */
    Model getModelobj();

    /**
     * Null for a null or unknown number.
     */
    Dimension getDimension(String number);

    Dimension getDimension(Long id);

    /** All dimensions of the model in order. */
    List<Dimension> getDimensionList();

    /** The dimensions of a dataset, or of all datasets of a business model when the id is one. */
    List<Dimension> getDimensionList(Long datasetId);

    String[] getDimensionNums(Long datasetId);

    /** Dimension number to the view id the dataset uses for it (dimensions with a view only). */
    Map<String, Long> getViewsByDataSet(Long datasetId);

    Long getBusModelByDataSet(Long datasetId);

    /**
     * Null when the dimension or member is absent; an unknown view id reads the dimension's own
     * tree.
     */
    Member getMember(String dimNumber, Long viewId, String number);

    Member getMember(String dimNumber, Long viewId, Long id);

    /** The members of a range (RangeEnum index) of the member; empty when the member is absent. */
    List<Member> getMember(String dimNumber, Long viewId, String number, int range);

    /**
     * View 0, the dimension's own tree.
     */
    List<Member> getMembers(String dimNumber);

    /**
     * A new list on each call, depth first in tree order; empty for an unknown dimension.
     */
    List<Member> getMembers(Long viewId, String dimNumber);

    /** The members of the given numbers that exist in the view, in tree order. */
    List<Member> getMembers(String dimNumber, Long viewId, Collection<String> numbers);

    /**
     * The member is looked up by id in the view's tree, so one taken from another tree works; null
     * for a root.
     */
    Member getParent(Long viewId, Member member);

    /** Ancestors nearest first, the member itself first when includeSelf. */
    List<Member> getParents(Long viewId, Member member, boolean includeSelf);

    /** Ancestors from the root down, the member itself last when includeSelf. */
    List<Member> getParentsByOrder(Long viewId, Member member, boolean includeSelf);

    /** Members under the same parent, in order; the member itself only when includeSelf. */
    List<Member> getBrother(Long viewId, Member member, boolean includeSelf);

    /** Members of the level of from, in tree order, from one number to the other; ends kept when includeEnds. */
    List<Member> getMemberBetween(String dimNumber, String from, String to, boolean includeEnds);

    /** The member offset places away on the same level (tree order across parents), or null. */
    Member getMemberOffset(String dimNumber, String number, int offset);

    /**
     * Moves the member's ancestor at the given level (or the member, when on that level) by offset
     * along that level, and returns the member at the same place under the new ancestor, or null.
     */
    Member getMemberOffsetByLevel(String dimNumber, Long viewId, String number, int offset, int level);
}
