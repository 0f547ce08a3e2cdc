/*
 * Works out which members the float rows of a fixed template may hold, and hands a set of Entity
 * numbers to the relations of float areas. Callers set the current organisation number and long
 * number first, because getMemberByTemplateScope reads both. The number goes to the filter
 * resolver, and the long number trims Entity members. The float scope becomes member conditions
 * per dimension. These are resolved in one batch by ReportDimFilterUtils, then narrowed by the
 * page's members and by the organisation subtree.
 */
package kd.epm.eb.business.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.utils.ReportDimFilterUtils;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

/**
 * Float rows of fixed templates: the members their scope allows, and the relations of float areas.
 */
public class FixReportUtils {

    /**
     * Passed as is to resolveFilterMember; it stays null until the setter is called.
     */
    private String currentOrgNumber;
    /**
     * While null, the Entity trimming in getMemberByTemplateScope is skipped.
     */
    private String currentOrgLongNumber;

    public void setCurrentOrgNumber(String currentOrgNumber) {
        this.currentOrgNumber = currentOrgNumber;
    }

    public void setCurrentOrgLongNumber(String currentOrgLongNumber) {
        this.currentOrgLongNumber = currentOrgLongNumber;
    }

    /**
     * The members of the template's float scope by dimension (variables resolved; expanded by their
     * range when expandRange, else the members alone): a page dimension keeps only the page's members,
     * Entity only the current organisation and those under it. Empty for a template with no float scope.
     */
    public Map<String, Set<String>> getMemberByTemplateScope(IModelCacheHelper modelCache, ITemplateModel templateModel,
                                                             MemberPropCache memberPropCache,
                                                             Map<String, Collection<String>> pageDims,
                                                             Map<String, Map<String, String>> varValues,
                                                             Boolean expandRange) {
        Map<String, Set<String>> floatMembers = new HashMap<>(8);
        // A null template or any model other than FixTemplateModel gives an empty map.
        if (!(templateModel instanceof FixTemplateModel)) {
            return floatMembers;
        }
        // Without a cache, the model's cache is fetched or created by the template's model id.
        if (modelCache == null) {
            modelCache = ModelCacheContext.getOrCreate(templateModel.getModelId());
        }
        Map<String, List<MemberCondition>> conditions = new HashMap<>(8);
        ((FixTemplateModel) templateModel).getFloatScope().forEach((dimNumber, members) -> {
            // Null when the template maps no view for the dimension, and the condition then
            // carries a null view id.
            Long viewId = templateModel.getDimemsionViews().get(dimNumber);
            for (kd.epm.eb.common.model.Member member : members) {
                // Replaces a variable member with the real member number taken from varValues.
                String number = ReportVarUtil.getRealDimByVar(templateModel.getModelId(), member.getNumber(), dimNumber, varValues);
                // A member's own range is used only when expandRange is Boolean.TRUE; false and
                // null both force RangeEnum.ONLY.
                int range = Boolean.TRUE.equals(expandRange) ? member.getRange() : RangeEnum.ONLY.getIndex();
                conditions.computeIfAbsent(dimNumber, k -> new ArrayList<>(4)).add(new MemberCondition(number,
                        String.valueOf(range), viewId == null ? null : String.valueOf(viewId), false));
            }
        });
        // A scope whose dimensions list no members builds no conditions, and the resolver is never
        // called.
        if (conditions.isEmpty()) {
            return floatMembers;
        }
        // The resolver takes a list of condition maps and fills a parallel result list, so one map
        // in means the answer is read at index 0.
        List<Map<String, Set<String>>> resolved = new ArrayList<>(1);
        List<Map<String, List<MemberCondition>>> filters = new ArrayList<>(1);
        filters.add(conditions);
        ReportDimFilterUtils.resolveFilterMember(filters, memberPropCache, modelCache, resolved,
                templateModel.getTemplateBaseInfo().getBizModel(), currentOrgNumber);
        floatMembers.putAll(resolved.get(0));
        for (Map.Entry<String, Set<String>> entry : floatMembers.entrySet()) {
            // With a null pageDims or a dimension not on the page, all resolved members are kept;
            // a page dimension keeps only members also on the page, so a disjoint page leaves an
            // empty set.
            Collection<String> pageMembers = pageDims == null ? null : pageDims.get(entry.getKey());
            if (pageMembers != null) {
                entry.getValue().retainAll(pageMembers);
            }
            // Entity keeps a member only if its long number equals the current one or starts with
            // it plus "!". With current E01, E01 and E01!E0101 stay and E010 goes; members missing
            // from the cache go too.
            if (SysDimensionEnum.Entity.getNumber().equals(entry.getKey()) && currentOrgLongNumber != null) {
                Long viewId = templateModel.getDimemsionViews().get(entry.getKey());
                // Copied to a local so the lambda can capture it, since the parameter may have
                // been reassigned above.
                IModelCacheHelper cache = modelCache;
                entry.getValue().removeIf(number -> {
                    Member member = cache.getMember(entry.getKey(), viewId, number);
                    return member == null || !(member.getLongNumber().equals(currentOrgLongNumber)
                            || member.getLongNumber().startsWith(currentOrgLongNumber + "!"));
                });
            }
        }
        return floatMembers;
    }

    /**
     * The relations bound to the float areas (floatOnWhere 0) of the template check the given Entity
     * members: float rows may carry any organisation under the current one.
     */
    public void addFloatRelationList(IModelCacheHelper modelCache, FixTemplateModel templateModel,
                                     Map<String, List<ReportRelation>> reportRelationMap, Set<String> entityNumbers) {
        // Each area's relations are looked up by its area range; areas with no entry, or with
        // floatOnWhere other than 0, are left untouched.
        for (IMultiAreaSetting area : templateModel.getAreaRanges()) {
            List<ReportRelation> relations = reportRelationMap.get(area.getAreaRange());
            if (area.getFloatOnWhere() != 0 || relations == null) {
                continue;
            }
            // Every relation of a matching area receives the same set object.
            relations.forEach(relation -> relation.setEntityNumbers(entityNumbers));
        }
    }
}
