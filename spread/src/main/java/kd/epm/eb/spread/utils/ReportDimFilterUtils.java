/*
 * Turns a report's filter conditions into sets of member numbers per dimension.
 * resolveFilterMember walks each filter map and sends the members of each condition into a kept or
 * a removed set by its remove flag, keeping the difference. resolve looks each condition up in the
 * model cache, either by number and range or, for a property number, through the members carrying
 * that value. One map is appended to the caller's list per filter, in filter order.
 */
package kd.epm.eb.spread.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;

/**
 * Resolves the filter conditions of a report to member numbers.
 */
public class ReportDimFilterUtils {

    /**
     * For each map of dimension -> conditions, adds to result a map of dimension -> member numbers: the
     * members of each condition's range (a number "prop!value" stands for the members carrying that
     * custom property value; an empty Entity number for the current entity) less those of the
     * conditions flagged for removal.
     */
    public static void resolveFilterMember(List<Map<String, List<MemberCondition>>> filters, MemberPropCache memberPropCache,
                                           IModelCacheHelper modelCache, List<Map<String, Set<String>>> result,
                                           Long bizModelId, String entityNumber) {
        for (Map<String, List<MemberCondition>> filter : filters) {
            Map<String, Set<String>> dimMembers = new HashMap<>(filter.size());
            for (Map.Entry<String, List<MemberCondition>> entry : filter.entrySet()) {
                Set<String> kept = new HashSet<>(16);
                Set<String> removed = new HashSet<>(16);
                for (MemberCondition condition : entry.getValue()) {
                    // A null remove flag counts as keep.
                    Set<String> target = Boolean.TRUE.equals(condition.getRemoveBoolean()) ? removed : kept;
                    target.addAll(resolve(entry.getKey(), condition, memberPropCache, modelCache, entityNumber));
                }
                // Removal runs after every condition, so order does not matter: kept {A,B,C} and
                // removed {B} give {A,C}, even when B's removing condition came first.
                kept.removeAll(removed);
                dimMembers.put(entry.getKey(), kept);
            }
            result.add(dimMembers);
        }
    }

    private static Set<String> resolve(String dimNumber, MemberCondition condition, MemberPropCache memberPropCache,
                                       IModelCacheHelper modelCache, String entityNumber) {
        Long viewId = IDUtils.toLong(condition.getViewId());
        // A range that is not an integer throws NumberFormatException and ends the whole call,
        // leaving earlier filters already in result.
        int range = Integer.parseInt(condition.getRange());
        String number = condition.getNumber();
        if ((number == null || number.isEmpty()) && SysDimensionEnum.Entity.getNumber().equals(dimNumber)) {
            number = entityNumber;
        }
        Set<String> numbers = new HashSet<>(16);
        // Only a '!' after the first character picks the property path. For example, "color!red"
        // splits at index 5 into property color and value red, while "!red" or a plain number is
        // looked up as a member.
        int sep = number.indexOf('!');
        if (sep > 0) {
            CustomPropertyValue value = memberPropCache.getPropertyValue(dimNumber, number.substring(0, sep),
                    number.substring(sep + 1));
            Dimension dimension = modelCache.getDimension(dimNumber);
            // An unknown property value or dimension gives an empty set rather than an error.
            if (value != null && dimension != null) {
                for (Member member : memberPropCache.getMembersByPropValues(dimension.getId(), viewId, value.getId())) {
                    modelCache.getMember(dimNumber, viewId, member.getNumber(), range).forEach(m -> numbers.add(m.getNumber()));
                }
            }
            return numbers;
        }
        modelCache.getMember(dimNumber, viewId, number, range).forEach(m -> numbers.add(m.getNumber()));
        return numbers;
    }

    private ReportDimFilterUtils() {
    }
}
