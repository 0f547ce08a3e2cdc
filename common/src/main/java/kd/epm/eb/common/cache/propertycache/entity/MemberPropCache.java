/*
 * Holds one model's custom-property data: the properties, their values, and the member ids that
 * carry each value. Values are found through propertyValueMap, keyed first by dimension number and
 * then by "propertyNumber!valueNumber". Member references are found through
 * propertyValueRefMemberMap, keyed by dimension number and then by the value's long number, which
 * gives a set of member ids. The two member lookups resolve dimensions and members through
 * ModelCacheContext for the stored modelId, so their results depend on that model cache at call
 * time. versionId is the only field that can change after construction.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * 一个模型的自定义属性缓存：属性、属性值（按 维度 -> 属性编码!值编码）、属性值关联的成员id
 */
public class MemberPropCache {

    private final Long modelId;
    private final Set<String> dimensionNumbers;
    private final List<CustomProperty> props;
    private final List<CustomPropertyValue> propValues;
    private final List<CustomPropRelation> propRelations;
    private final Map<String, Map<String, CustomPropertyValue>> propertyValueMap;
    private final Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap;
    /**
     * Not set by the constructor, so it stays null until setVersionId is called.
     */
    private String versionId;

    public MemberPropCache(Long modelId, Set<String> dimensionNumbers, List<CustomProperty> props,
                           List<CustomPropertyValue> propValues, List<CustomPropRelation> propRelations,
                           Map<String, Map<String, CustomPropertyValue>> propertyValueMap,
                           Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap) {
        // The collections and maps are kept as passed, so later changes the caller makes to them
        // show through this cache.
        this.modelId = modelId;
        this.dimensionNumbers = dimensionNumbers;
        this.props = props;
        this.propValues = propValues;
        this.propRelations = propRelations;
        this.propertyValueMap = propertyValueMap;
        this.propertyValueRefMemberMap = propertyValueRefMemberMap;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public Set<String> getDimensionNumbers() {
        return dimensionNumbers;
    }

    public List<CustomPropertyValue> getPropValues() {
        return propValues;
    }

    public List<CustomPropRelation> getPropRelations() {
        return propRelations;
    }

    public CustomProperty getProperty(String dimNumber, String propNumber) {
        // Linear scan in list order; the first property whose dimension number and number both
        // match wins. The scan calls equals on each property's dimension number.
        for (CustomProperty prop : props) {
            if (prop.getDimNumber().equals(dimNumber) && prop.getNumber().equals(propNumber)) {
                return prop;
            }
        }
        return null;
    }

    public CustomPropertyValue getPropertyValue(String dimNumber, String propNumber, String valueNumber) {
        Map<String, CustomPropertyValue> valueMap = propertyValueMap.get(dimNumber);
        // For property "Region" and value "East" the key is "Region!East". The result is null when
        // the dimension has no value map or the key is absent.
        return valueMap == null ? null : valueMap.get(propNumber + "!" + valueNumber);
    }

    /**
     * The value of the property that the member carries, null when it carries none.
     */
    public CustomPropertyValue getPropertyValueByMemNumber(String dimNumber, String propNumber, String memberNumber) {
        // The member is looked up by number in view 0, the dimension's own tree.
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        Member member = dimension == null ? null : dimension.getMember(0L, memberNumber);
        Map<String, Set<Long>> refMap = propertyValueRefMemberMap.get(dimNumber);
        // Returns null when the dimension is unknown, the member is not in its tree, or no value
        // of this dimension references any member.
        if (member == null || refMap == null) {
            return null;
        }
        // The first value in propValues order that belongs to this property and dimension and
        // references the member is returned. The dimension check skips same-numbered properties of
        // other dimensions.
        for (CustomPropertyValue value : propValues) {
            if (value.getProp().getNumber().equals(propNumber) && dimNumber.equals(value.getProp().getDimNumber())) {
                // References are keyed by the value's long number, not by its id.
                Set<Long> memberIds = refMap.get(value.getLongNumber());
                if (memberIds != null && memberIds.contains(member.getId())) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Members of the view (null or 0: the dimension's own tree) that carry one of the values.
     */
    public List<Member> getMembersByPropValues(Long dimensionId, Long viewId, Long... propValueIds) {
        // Here the dimension is found by id, not by number.
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimensionId);
        if (dimension == null) {
            // An unknown dimension yields an immutable empty list; the other paths return a new
            // ArrayList that can be modified.
            return Collections.emptyList();
        }
        Map<String, Set<Long>> refMap = propertyValueRefMemberMap.get(dimension.getNumber());
        List<Member> members = new ArrayList<>(16);
        if (refMap == null) {
            return members;
        }
        // Results follow the order of propValueIds, then the order of propValues, then the
        // iteration order of each id set.
        for (Long propValueId : propValueIds) {
            for (CustomPropertyValue value : propValues) {
                if (!value.getId().equals(propValueId) || refMap.get(value.getLongNumber()) == null) {
                    continue;
                }
                for (Long memberId : refMap.get(value.getLongNumber())) {
                    // Both a null viewId and 0 use view 0. A member id that is absent from the
                    // view gives null and is skipped.
                    Member member = dimension.getMember(viewId == null ? 0L : viewId, memberId);
                    // contains relies on Member's equals and rescans the list for each id, so a
                    // member shared by several values appears once.
                    if (member != null && !members.contains(member)) {
                        members.add(member);
                    }
                }
            }
        }
        return members;
    }
}
