/*
 * Locks value rows and columns of a fixed-template spread, area by area, when their members must
 * not be written. controlfix runs checkRowColsLock twice, first over columns and then over rows.
 * In the row pass, an area's page dimension members are checked first; one failing member styles
 * the area's whole value range and skips its rows. Otherwise, each row or column is checked member
 * by member for change type Occupation or Execute, missing write permission, or an auto-offset
 * audit trail. If the write checker lacks full permission, each complete combination is then also
 * checked against the permission dimension groups, and every failing row or column is locked in
 * yellow. The set of offset audit trail numbers is cached in an instance field, so every area and
 * both passes share it.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AuditTrailUseEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.lockcell.MemPermControllerHelper;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

/**
 * One instance keeps offsetAuditTrails across both passes and all areas, so the audit trail
 * members are read from the model cache once, after a cache helper is found.
 */
public class FixNoLeafCellLockController implements ISpreadLockControl {

    private static final Log log =  LogFactory.getLog(FixNoLeafCellLockController.class);

    @Override
    public String getLockKey() {
        return "FixNoLeafLock";
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        if( fixSpreadLockContext == null
                || fixSpreadLockContext.getEbSpreadManager() == null) {
            return;
        }
        // Only the row pass looks at page dimension members. In the column pass an area is
        // therefore never skipped, and its columns can be locked before the row pass styles its
        // whole value range.
        checkRowColsLock(fixSpreadLockContext, false);
        checkRowColsLock(fixSpreadLockContext, true);
    }

    private void checkRowColsLock(FixSpreadLockContext fixSpreadLockContext, boolean isrow) {

        IMemberPermCache memberPermCache = fixSpreadLockContext.getEbSpreadManager().getMemberPerm();
        IModelCacheHelper modelCacheHelper = fixSpreadLockContext.getEbSpreadManager().getModelCacheHelper();
        Long modelId = fixSpreadLockContext.getEbSpreadManager().getModelobj().getId();
        Long datasetId = fixSpreadLockContext.getEbSpreadManager().getDatasetid();
        // Falls back to the model cache looked up by model id when the spread manager holds none.
        if (modelCacheHelper == null){
            modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        }
        Map<String, Long> dimensionViews = null;
        if( fixSpreadLockContext.getEbSpreadManager() != null){
            dimensionViews = fixSpreadLockContext.getEbSpreadManager().getDimemsionViews();
        }

        List<String> dimnumbers = null;
        List<String> dimnumbers_otherside = null;

        Map<String,Member> pageViewDimMemIds = null;
        // Filled only in the row pass and cleared for each area, so an area's page dimension
        // members never reach a later area.
        Map<String,Member> apvDimMemIds = new HashMap<>(16);//区域页维成员

        boolean areaLocked = false;

        // 单元格，行列过滤 1、变动类型、废弃  2、审计追踪要排除自动抵消 3、没有写权限
        List<PermDimGroup> permDimGroups = MemPermControllerHelper.getPermDimGroupsWithData(modelId, datasetId);
        // The checker comes from the spread manager. It is null or holds all permissions for
        // admin-style templates, and in those cases the group check below is skipped.
        DimMemberPermChecker writePermChecker = MemPermControllerHelper.getWritePermChecker(fixSpreadLockContext.getEbSpreadManager());
        //排除管理员模板使用的维度成员权限
        boolean needCheckMemPerm = writePermChecker!=null && !writePermChecker.hasAllPerm();
        // Computed for each area once its first column or row reaches the member check, then
        // reused for the area's other columns or rows.
        List<PermDimGroup> rowColPermDimGroups = null;

        // The same apvDimMemIds map and rowColPermDimGroups variable are reused for every area,
        // which is why both are reset at the start of each pass of the loop.
        for(MultiAreaManager multiAreaManager: fixSpreadLockContext.getEbSpreadManager().getMultiAreaManager()) {

            Map<String, PageViewDimMember> pageViewDimMemberMap = multiAreaManager.getAreaPageViewDims();
            areaLocked = false;
            apvDimMemIds.clear();
            rowColPermDimGroups = null;
            // 单元格，页维过滤 1、变动类型、废弃  2、审计追踪要排除自动抵消 3、没有写权限
            if( pageViewDimMemberMap != null && pageViewDimMemberMap.size()>0 ) {
                // Each page member is resolved in the area's own dimension view, and found members
                // are kept for the group check. The first member that fails the checks locks the
                // area and stops the loop.
                if (isrow) {//行过滤
                    for (Map.Entry<String, PageViewDimMember> entry : pageViewDimMemberMap.entrySet()) {
                        PageViewDimMember pageViewDimMember = entry.getValue();
                        if(pageViewDimMember == null) {
                            continue;
                        }
                        String dimNumber = entry.getKey();
                        String memNumber = pageViewDimMember.getNumber();
                        // The view id depends on the area index, so the same dimension can resolve
                        // through different views in different areas.
                        Long viewId = DimensionViewServiceHelper.getViewId(dimensionViews, dimNumber, multiAreaManager.getAreaIndex());

                        Member member = modelCacheHelper.getMember(dimNumber, viewId, memNumber);
                        if (member != null) {
                            apvDimMemIds.put(dimNumber, member);
                        }

                        boolean changeType = SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                                && ("Occupation".equals(memNumber) || "Execute".equals(memNumber));
                        boolean noWritePerm = !memberPermCache.hasWritePerm(dimNumber, memNumber, viewId);
                        boolean offsetAT = SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)
                                && isOffsetAuditTrail(memNumber, fixSpreadLockContext);
                        if (changeType || noWritePerm || offsetAT) {
                            MultiAreaManager.ValueArea valueArea = multiAreaManager.getValueAreaStart();
                            // Counts run from the first data cell to the area's end, inclusive.
                            // Example: a Y end of 20 with data starting at row 5 gives 16 rows.
                            int rows = multiAreaManager.getAreaRange().getY_end() - valueArea.getData_row_start() + 1;
                            int cols = multiAreaManager.getAreaRange().getX_end() - valueArea.getData_col_start() + 1;
                            // An area with its own user style uses the context's default style;
                            // otherwise a new yellow style is built for it.
                            AreasStyle areasStyle = multiAreaManager.isUserStyle() ?
                                    fixSpreadLockContext.getAreaStyle() : fixSpreadLockContext.getAreaStyle(null, FixPageViewDimNoLeafController.YELLOW_COLOR);
                            if (areasStyle.getRange() == null) {
                                areasStyle.setRange(new ArrayList<>());
                            }
                            areasStyle.getRange().add(new CellArea(valueArea.getData_row_start(), valueArea.getData_col_start(), rows, cols));
                            fixSpreadLockContext.getAreasStyles().add(areasStyle);
                            areaLocked = true;
                            log.info(multiAreaManager.getAreaRange() + " locked by " + (changeType ? "changeType" : noWritePerm ? "onlyReadPerm" : "offsetAT")
                                    + " areaIndex=" +multiAreaManager.getAreaIndex()+" dimNumber=" + dimNumber + " memNumber=" + memNumber);
                            break;
                        }
                    }
                }
            }
            // A locked area has its whole value range styled already, so none of its rows is
            // checked one by one.
            if( areaLocked ) {
                continue;
            }

            List<List<CellDimMember>> rowcoldimmems;
            // The column pass reads column partition members, and the opposite side is the row
            // dimensions; the row pass swaps them. The opposite side is used only to filter
            // permission groups.
            if (!isrow) {
                rowcoldimmems = multiAreaManager.getColpartitionDimMems();
                dimnumbers = multiAreaManager.getColpartitionDims();
                dimnumbers_otherside = multiAreaManager.getRowpartitionDims();
            } else {
                rowcoldimmems = multiAreaManager.getRowpartitionDimMems();
                dimnumbers = multiAreaManager.getRowpartitionDims();
                dimnumbers_otherside = multiAreaManager.getColpartitionDims();
            }
            int dimSize = dimnumbers.size();

            // rowcol indexes the partition list and is passed as-is to lockRowCol to locate the
            // row or column.
            for (int rowcol = 0; rowcol < rowcoldimmems.size(); rowcol++) {
                List<CellDimMember> cellDimMembers = rowcoldimmems.get(rowcol);
                if (cellDimMembers == null || cellDimMembers.size() == 0) {
                    continue;
                }
                boolean lock = false;
                int i = 0;
                for (CellDimMember cellDimMember : cellDimMembers) {
                    // A null member ends the scan; met before every dimension has a member, it
                    // leaves i less than dimSize, so the member-group check is skipped. Members
                    // beyond dimSize are not read.
                    if (cellDimMember == null || i >= dimSize) {
                        break;
                    }
                    // Property cells are skipped without advancing i, so dimensions match only
                    // real members. Example: members [A, property, B] with dimensions [D1, D2]
                    // pair A with D1 and B with D2, leaving i at 2.
                    if( cellDimMember.isProperty()){
                        continue;
                    }
                    String dimNumber = dimnumbers.get(i);
                    String memNumber = cellDimMember.getDimMemberNumber();
                    i++;
                    boolean changeType = SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                            && ("Occupation".equals(memNumber) || "Execute".equals(memNumber));
                    Long viewId = DimensionViewServiceHelper.getViewId(dimensionViews,dimNumber, multiAreaManager.getAreaIndex());
                    boolean noWritePerm = !memberPermCache.hasWritePerm(dimNumber, memNumber, viewId);
                    boolean offsetAT = SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)
                            && isOffsetAuditTrail(memNumber, fixSpreadLockContext);
                    // The first failing member locks the line, and its remaining members are not
                    // checked.
                    if (changeType || noWritePerm || offsetAT) {
                        lock= true;
                        log.info(multiAreaManager.getAreaRange() + " locked by " + ( changeType ? "changeType" : noWritePerm ? "onlyReadPerm" : "offsetAT")
                                + (isrow?" row=":" col=") + rowcol + " dimNumber=" + dimNumber + " memNumber=" + memNumber);
                        break;
                    }
                }

                //检查成员权限
                boolean isFullDimMems = i==dimSize;//完整的维度组才检查权限
                // The group check runs only when no plain check has locked the line.
                if (!lock && needCheckMemPerm && isFullDimMems) {
                    if( rowColPermDimGroups == null) {
                        rowColPermDimGroups = MemPermControllerHelper.getRowColPermGroup(multiAreaManager, isrow, permDimGroups);
                    }
                    if( rowColPermDimGroups.size()>0){
                        // Unlike the per-area maps, the spread-wide page members are loaded once
                        // and kept across all areas of this pass.
                        if( pageViewDimMemIds == null ) {
                            pageViewDimMemIds = MemPermControllerHelper.getPageViewDimMemIds(fixSpreadLockContext.getEbSpreadManager());
                        }
                        for( PermDimGroup permDimGroup: rowColPermDimGroups){
                            // Groups that contain any dimension of the opposite axis are skipped.
                            // Only groups that this line plus the page members can fill are
                            // checked.
                            if( dimnumbers_otherside.stream().anyMatch(e -> permDimGroup.getDimNums().contains(e))) {
                                continue;
                            }
                            //权限维度组，取并集
                            Set<String> dimNumSet = new HashSet<>(permDimGroup.getDimNums());
                            // Adds this axis's dimensions to the group's own, so the member group
                            // also carries every dimension of the line.
                            dimNumSet.addAll(dimnumbers);

                            Map<String, MemberItem> memberGroup = new HashMap<>(16);
                            // Spread-wide page members go in first. Area page members then replace
                            // them on the same dimension key, so the area's own page choice wins.
                            pageViewDimMemIds.forEach((k, v) -> {
                                memberGroup.put(k,  new MemberItem(true, v.getId(), v.getNumber()));
                            });
                            apvDimMemIds.forEach((k, v) -> {
                                memberGroup.put(k,  new MemberItem(true, v.getId(), v.getNumber()));
                            });
                            // Adds the line's own members, resolved in the area's views, for the
                            // dimensions in dimNumSet.
                            MemPermControllerHelper.putInMemberGroup(modelCacheHelper, dimensionViews,  dimnumbers, cellDimMembers, dimNumSet, memberGroup, multiAreaManager.getAreaIndex());
                            // The first group that fails locks the line, and the remaining groups
                            // are skipped.
                            if (! writePermChecker.check(memberGroup) ){
                                lock = true;
                                log.info(String.format(multiAreaManager.getAreaRange() + " locked by writePermChecker.check %s %s %s", memberGroup, (isrow ? "row=" : "col="), rowcol));
                                break;
                            }
                        }
                    }
                }
                if (lock) {
                    fixSpreadLockContext.lockRowCol(null, FixPageViewDimNoLeafController.YELLOW_COLOR, rowcol, multiAreaManager, isrow);
                }
            }
        }
    }


    //审计追踪是自动抵消，不能写
    private boolean isOffsetAuditTrail(String memNumber,FixSpreadLockContext fixSpreadLockContext){
        // On first use, every audit trail member whose use code is auto offset is collected by
        // number. If no cache helper can be found, false is returned and the field stays null, so
        // a later call tries again.
        if (offsetAuditTrails == null ){
            IModelCacheHelper modelCacheHelper = fixSpreadLockContext.getEbSpreadManager().getModelCacheHelper();
            if (modelCacheHelper == null && fixSpreadLockContext.getEbSpreadManager().getModelobj() != null ){
                modelCacheHelper = ModelCacheContext.getOrCreate(fixSpreadLockContext.getEbSpreadManager().getModelobj().getId());
            }
            if (modelCacheHelper != null){
                offsetAuditTrails = modelCacheHelper.getMembers(SysDimensionEnum.AuditTrail.getNumber()).stream()
                        .filter(e-> AuditTrailUseEnum.AUTO_OFFSET.getCode().equals(e.getAuditTrailUse()))
                        .map(BaseCache::getNumber).collect(Collectors.toSet());
                return offsetAuditTrails.contains(memNumber);
            }
            return false;
        }
        return offsetAuditTrails.contains(memNumber);
    }

    private Set<String> offsetAuditTrails = null;
}
