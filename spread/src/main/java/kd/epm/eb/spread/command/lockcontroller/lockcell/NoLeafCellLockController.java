/*
 * Decides per cell, inside the predicate given to SheetLockHelper.lockCells, whether to lock it.
 * First each row and column dimension is tested on its own. Then, if the checker does not grant
 * everything, all the cell's members together go to the member-group write checker. The permission
 * cache, model cache, checker and dimension list are built once before the scan and shared by
 * every predicate call.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AuditTrailUseEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Locks the cells of a dynamic sheet whose row or column members must not be written: change type
 * Occupation/Execute, no write permission, an auto-offset audit trail, or a member group (with the page
 * members) the user may not write.
 */
public class NoLeafCellLockController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(NoLeafCellLockController.class);

    @Override
    public String getLockKey() {
        return "NoLeafLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        IEbSpreadManager manager = spreadLockContext.getEbSpreadManager();
        IMemberPermCache memberPerm = manager.getMemberPerm();
        IModelCacheHelper modelCache = MemPermControllerHelper.modelCacheOf(manager);
        DimMemberPermChecker checker = MemPermControllerHelper.getWritePermChecker(manager);
        // Decided once per pass: when false, the group stage below is skipped for every cell.
        boolean checkGroups = checker != null && !checker.hasAllPerm();
        // Copied so that adding the column dimensions does not change the manager's own row list.
        List<String> rowColDims = new ArrayList<>(manager.getRowpartitionDims());
        rowColDims.addAll(manager.getColpartitionDims());
        int count = SheetLockHelper.lockCells(spreadLockContext, (members, index) -> {
            for (String dimNumber : rowColDims) {
                String memNumber = members.get(dimNumber);
                Long viewId = manager.getDimemsionViews().get(dimNumber);
                // Example: dimension ChangeType with member Execute locks the cell at once. Any of
                // the three tests true on any one dimension is enough, and later dimensions are
                // not looked at.
                boolean changeType = SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                        && ("Occupation".equals(memNumber) || "Execute".equals(memNumber));
                // With no permission cache this test never locks a cell.
                boolean noWritePerm = memberPerm != null && !memberPerm.hasWritePerm(dimNumber, memNumber, viewId);
                // The member is looked up only for the audit trail dimension, so offsetAT stays
                // false for every other dimension.
                Member member = SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber) ? modelCache.getMember(dimNumber, viewId, memNumber) : null;
                boolean offsetAT = member != null && AuditTrailUseEnum.AUTO_OFFSET.getCode().equals(member.getAuditTrailUse());
                if (changeType || noWritePerm || offsetAT) {
                    return true;
                }
            }
            // Reached only when no single dimension locked the cell.
            if (!checkGroups) {
                return false;
            }
            Map<String, MemberItem> memberGroup = new HashMap<>(16);
            // Every member of the cell goes in, flagged by whether its dimension is outside the
            // row and column list. A member missing from the cache still goes in, with a null id
            // and its number.
            members.forEach((k, v) -> {
                Member member = modelCache.getMember(k, manager.getDimemsionViews().get(k), v);
                memberGroup.put(k, new MemberItem(!rowColDims.contains(k), member != null ? member.getId() : null, v));
            });
            // The cell is locked when the checker rejects the whole combination.
            return !checker.check(memberGroup);
        }).size();
        if (count > 0) {
            log.info("locked by NoLeafCellLockController cells=" + count);
        }
    }
}
