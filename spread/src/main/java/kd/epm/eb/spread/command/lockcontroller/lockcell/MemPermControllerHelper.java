package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Member-group permissions for the lock controllers: the permission dimension groups of a dataset and
 * the member groups of page, row and column members they are checked on.
 */
public class MemPermControllerHelper {

    /**
     * The permission dimension groups of the model that hold combinations and whose dimensions all
     * belong to the dataset.
     */
    public static List<PermDimGroup> getPermDimGroupsWithData(Long modelId, Long datasetId) {
        List<PermDimGroup> groups = new ArrayList<>(4);
        // A null dataset id means no dataset filter, so every group of the model is kept.
        Set<String> datasetDims = datasetId == null ? null
                : new HashSet<>(Arrays.asList(ModelCacheContext.getOrCreate(modelId).getDimensionNums(datasetId)));
        for (DynamicObject row : QueryServiceHelper.query("eb_permdimgroup", "id,dimnums",
                new QFilter("model", "=", modelId).toArray())) {
            PermDimGroup group = new PermDimGroup(row.getLong("id"), row.getString("dimnums"));
            // A group with any dimension outside the dataset cannot apply to this dataset's cells
            // and is dropped.
            if (datasetDims != null && !datasetDims.containsAll(group.getDimNums())) {
                continue;
            }
            // Groups without entries hold no combinations and would never restrict anything. This
            // costs one exists query per group.
            if (QueryServiceHelper.exists("eb_permdimgroupentry", new QFilter("permgroup", "=", group.getId()).toArray())) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The write checker of the current user; it has all permissions when the manager asks for no
     * permission check.
     */
    public static DimMemberPermChecker getWritePermChecker(IEbSpreadManager ebSpreadManager) {
        // With no permission check, the checker gets an empty group list.
        List<PermDimGroup> groups = ebSpreadManager.isNeedCheckPerm()
                ? getPermDimGroupsWithData(ebSpreadManager.getModelobj().getId(), ebSpreadManager.getDatasetid())
                : new ArrayList<>(0);
        // The checker is always for the user of the current request.
        return new DimMemberPermChecker(groups, RequestContext.get().getCurrUserId());
    }

    /**
     * The groups that use at least one dimension of the area's rows (isrow) or columns.
     */
    public static List<PermDimGroup> getRowColPermGroup(MultiAreaManager multiAreaManager, boolean isrow, List<PermDimGroup> permDimGroups) {
        List<String> dims = isrow ? multiAreaManager.getRowpartitionDims() : multiAreaManager.getColpartitionDims();
        List<PermDimGroup> groups = new ArrayList<>(permDimGroups.size());
        for (PermDimGroup group : permDimGroups) {
            // A null dimension list yields no groups. A group is kept if it shares even one
            // dimension.
            if (dims != null && dims.stream().anyMatch(group.getDimNums()::contains)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The members of the page dimensions, found in the template's views.
     */
    public static Map<String, Member> getPageViewDimMemIds(IEbSpreadManager ebSpreadManager) {
        Map<String, Member> members = new HashMap<>(16);
        IModelCacheHelper modelCache = modelCacheOf(ebSpreadManager);
        for (Map.Entry<String, PageViewDimMember> entry : ebSpreadManager.getPageViewDims().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // A null area index asks for the page-level view of the dimension.
            Long viewId = DimensionViewServiceHelper.getViewId(ebSpreadManager.getDimemsionViews(), entry.getKey(), null);
            Member member = modelCache.getMember(entry.getKey(), viewId, entry.getValue().getNumber());
            // Page members not found in the model cache are left out rather than mapped to null.
            if (member != null) {
                members.put(entry.getKey(), member);
            }
        }
        return members;
    }

    /**
     * Puts the members of one row or column whose dimensions are in dimNumSet into the member group;
     * property members take no dimension slot.
     */
    public static void putInMemberGroup(IModelCacheHelper modelCacheHelper, Map<String, Long> dimensionViews, List<String> dimnumbers,
                                        List<CellDimMember> cellDimMembers, Set<String> dimNumSet, Map<String, MemberItem> memberGroup,
                                        String areaIndex) {
        int i = 0;
        for (CellDimMember cellDimMember : cellDimMembers) {
            // A null member or running out of dimension numbers ends the walk; later members are
            // not looked at.
            if (cellDimMember == null || i >= dimnumbers.size()) {
                break;
            }
            // Property members do not advance the dimension index. For example, members [A,
            // property, B] with dimensions [d1, d2] map A to d1 and B to d2.
            if (cellDimMember.isProperty()) {
                continue;
            }
            String dimNumber = dimnumbers.get(i++);
            if (!dimNumSet.contains(dimNumber)) {
                continue;
            }
            Long viewId = DimensionViewServiceHelper.getViewId(dimensionViews, dimNumber, areaIndex);
            Member member = modelCacheHelper.getMember(dimNumber, viewId, cellDimMember.getDimMemberNumber());
            // The item is not flagged as a page member. If the member is not in the cache, its id
            // is null but its number is kept.
            memberGroup.put(dimNumber, new MemberItem(false, member != null ? member.getId() : null, cellDimMember.getDimMemberNumber()));
        }
    }

    static IModelCacheHelper modelCacheOf(IEbSpreadManager ebSpreadManager) {
        IModelCacheHelper modelCache = ebSpreadManager.getModelCacheHelper();
        // Falls back to the model's shared cache when the manager has none.
        return modelCache != null ? modelCache : ModelCacheContext.getOrCreate(ebSpreadManager.getModelobj().getId());
    }

    /**
     * Static helpers only; no instances.
     */
    private MemPermControllerHelper() {
    }
}
