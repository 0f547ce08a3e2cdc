/*
 * Decides whether every data cell of a fixed-template spread must be read-only. If so, it styles
 * them dark and sets the context's stop flag. Process state is checked first: a closed report
 * scheme or an unusable task locks everything, unless an approval bill marker is in the page
 * cache. Template read-only flags and the hyperlink marker are checked next, whatever the result
 * so far. Page dimension members and then member permission are checked only while nothing has
 * asked for a lock yet. All reasons lead to the same full lock.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AuditTrailUseEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.lockcell.PageViewDimNoLeafController;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportHelper;

public class FixPageViewDimNoLeafController implements ISpreadLockControl {

    private static final Log log =  LogFactory.getLog(FixPageViewDimNoLeafController.class);
    public static final String DARKCOLOR = "#E6E8EE";//深颜色

    /**
     * FixNoLeafCellLockController uses this color for the rows, columns and areas it locks, while
     * the full lock here uses DARKCOLOR.
     */
    public static final String YELLOW_COLOR = "#FFF8E1";

    public static final String WHITE_COLOR = "#FFFFFF";
    public static final String BLACK_COLOR = "#000000";

    /**
     * The form view supplies the page cache markers and is passed on to the member permission
     * check.
     */
    private IFormView view;

    public FixPageViewDimNoLeafController(IFormView view){
        this.view = view;
    }

    @Override
    public String getLockKey() {
        return "FixPageViewLock";
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        if( fixSpreadLockContext == null
                || fixSpreadLockContext.getEbSpreadManager() == null) {
            return;
        }
        IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
        /**
         * 锁定全部数据的规则如下
         *  1、报表方案已关闭或任务不可用
         *  2、模板只读
         *  3、通过超链接打开
         *  4、页维成员为变动类型占用/执行、没有写权限或审计追踪是自动抵消
         *  5、成员权限只读
         */

        boolean needlock = false;
        boolean inProcessApproveBill = view.getPageCache().get("inProcessApproveBill") != null;

        // The report branch needs a process id before it looks at the scheme. The task branch
        // passes the id on even when it is null.
        if ( !inProcessApproveBill && ProcessTypeEnum.REPORT.getNumber().equals(ebSpreadManager.getProcessType())
                &&  ebSpreadManager.getProcessId() != null){
            if( ReportHelper.isRptSchemeClosed(ebSpreadManager.getProcessId()) ){
                needlock = true;
                log.info("locked by ReportHelper.isRptSchemeClosed = true");
            }
        } else if( !inProcessApproveBill && ProcessTypeEnum.TASK.getNumber().equals(ebSpreadManager.getProcessType())){
            if( ReportHelper.isTaskUnable(ebSpreadManager.getProcessId())) {
                needlock = true;
                log.info("locked by ReportHelper.isTaskUnable = true");
            }
        }
        // rptreadonly counts only when isReadOnly is false; either flag alone locks. Any exception
        // is swallowed. If loading throws, the hyperlink marker below is never read, and needlock
        // keeps its earlier value.
        if(fixSpreadLockContext.getTemplateModel() != null && fixSpreadLockContext.getTemplateModel().getTemplateBaseInfo() != null){
            Long templateId = fixSpreadLockContext.getTemplateModel().getTemplateBaseInfo().getId();
            try{
                DynamicObject dynamicObject =  BusinessDataServiceHelper.loadSingle(templateId,"eb_templateentity","isReadOnly,rptreadonly");
                if(dynamicObject!=null && dynamicObject.getBoolean("isReadOnly")){
                    needlock = true;
                    log.info("locked by isReadOnly = true");
                }
                if(dynamicObject!=null && !dynamicObject.getBoolean("isReadOnly") && dynamicObject.getBoolean("rptreadonly")){
                    needlock = true;
                    log.info("locked by isReadOnly = false and rptreadonly = true");
                }
                // The hyperlink marker is keyed by the report process id, so only a page opened by
                // link for this process is locked.
                String openByHyperLinkCache = view.getPageCache().get("openByHyperLink_" + ebSpreadManager.getReportProcessId());
                if(StringUtils.isNotEmpty(openByHyperLinkCache)){
                    needlock = true;
                    log.info("locked by isReadOnly = true  openByHyperLink");
                }
            }catch (Exception e){
                //忽略异常，不影响后续检查
            }
        }

        if( !needlock ) {
            // 单元格，页维过滤 1、变动类型、废弃  2、审计追踪要排除自动抵消 3、没有写权限
            for (Map.Entry<String, PageViewDimMember> pageViewDimEntry : ebSpreadManager.getPageViewDims().entrySet()) {

                String dimNumber = pageViewDimEntry.getKey();
                // A null page member gives a null member number, which fails the change type test
                // and makes isOffsetAuditTrail return false.
                String memNumber = pageViewDimEntry.getValue() != null ? pageViewDimEntry.getValue().getNumber() : null;
                Long viewId = ebSpreadManager.getDimemsionViews().get(dimNumber);

                boolean changeType = SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                        && ("Occupation".equals(memNumber) || "Execute".equals(memNumber));
                // Write permission counts only when the spread manager says permissions must be
                // checked.
                boolean noWritePerm = ebSpreadManager.isNeedCheckPerm()
                        && !ebSpreadManager.getMemberPerm().hasWritePerm(dimNumber, memNumber, viewId);
                boolean offsetAT = SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)
                        && isOffsetAuditTrail(memNumber, fixSpreadLockContext);
                if (changeType || noWritePerm || offsetAT) {
                    needlock = true;
                    log.info("locked by " + (changeType ? "changeType" : noWritePerm ? "noWritePerm" : "offsetAT")
                            + " dimNumber=" + dimNumber + " memNumber=" + memNumber);
                    break;
                }
            }
        }

        if( !needlock ){
            // Member permission is checked last and only when nothing else has already asked for a
            // lock.
            needlock = (new PageViewDimNoLeafController(view)).isMemPermReadOnly(fixSpreadLockContext.getEbSpreadManager());
        }

        if( needlock ){
            // Every data cell is locked dark, and the stop flag is set on the shared context.
            fixSpreadLockContext.lockAllData(null,DARKCOLOR);
            fixSpreadLockContext.setStopcommand(true);
            log.info("locked by FixPageViewDimNoLeafController");
        }
    }

    //审计追踪是自动抵消，不能写
    private boolean isOffsetAuditTrail(String memNumber,FixSpreadLockContext fixSpreadLockContext){
        // Each call looks up the member in the cache with a null view, with no cached set, and
        // returns false when no cache helper or member is found.
        if (memNumber == null){
            return false;
        }
        IModelCacheHelper modelCacheHelper = fixSpreadLockContext.getEbSpreadManager().getModelCacheHelper();
        if (modelCacheHelper == null && fixSpreadLockContext.getEbSpreadManager().getModelobj() != null ){
            modelCacheHelper = ModelCacheContext.getOrCreate(fixSpreadLockContext.getEbSpreadManager().getModelobj().getId());
        }
        if (modelCacheHelper != null){
            Member member = modelCacheHelper.getMember(SysDimensionEnum.AuditTrail.getNumber(), null, memNumber);
            if (member != null &&  AuditTrailUseEnum.AUTO_OFFSET.getCode().equals(member.getAuditTrailUse())){
                return true;
            }
        }
        return false;
    }
}
