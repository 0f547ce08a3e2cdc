/*
 * Workflow lock rule for the plain sheet pass. It asks ApproveBillQuery whether the bill locks
 * this report; if so, it locks all data and sets the stop flag. Otherwise it computes the
 * approve-adjust result and leaves it in the context params for later rules. The lock result is
 * also written to the view's page cache. The shared bill's source report id is set to the spread's
 * report process id during the check and cleared afterwards.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.approveBill.ApproveBillQuery;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.ApproveAdjustUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * description: 锁定工作流控制
 */
public class ApproveNeedLockCellController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private IFormView view;
    private ApproveBillInfo billInfo;
    private String reportProcessId;

    private final static Log log = LogFactory.getLog(ApproveNeedLockCellController.class);

    public ApproveNeedLockCellController(String reportProcessId, IFormView view, ApproveBillInfo billInfo){
        this.reportProcessId = reportProcessId;
        this.view = view;
        this.billInfo = billInfo;
    }

    @Override
    public String getLockKey() {
        return "ApproveNeedLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        IEbSpreadManager ebSpreadManager = spreadLockContext.getEbSpreadManager();
        IModelCacheHelper modelCacheHelper = ebSpreadManager.getModelCacheHelper();
        Long modelId = modelCacheHelper.getModelobj().getId();
        //校验是否是本单据的报表
        //控制单据，如果是报表来源校验该报表是否是本单据
        setSourceRpt2BillInfo(ebSpreadManager.getReportProcessId());
        try {
            //控制成功校验，则不进行后续的校验
            boolean isLock = new ApproveBillQuery().getIsLock(reportProcessId,billInfo,modelId,view);
            if(isLock) {
                // Readers of the lock state use this page cache key, with value true or false.
                view.getPageCache().put("reoportIsLock", "true");
                spreadLockContext.lockAllData(null, AllCellLockController.DARKCOLOR);
                spreadLockContext.setStopcommand(true);
                log.info("locked by ApproveNeedLockCellController " + ebSpreadManager.getReportProcessId());
            }else {
                view.getPageCache().put("reoportIsLock", "false");
                boolean isVirtual = false;
                // Because the source id was just set to the manager's report id, this compares the
                // constructor's reportProcessId with the manager's.
                if(billInfo != null && !ConvertUtils.toLong(reportProcessId).equals(billInfo.getSourceRptId())) {
                    isVirtual = true;
                }
                // Long.parseLong throws on a null or non-numeric reportProcessId; like any failure
                // in this block, the error is logged with its stack trace and rethrown as
                // KDBizException.
                boolean approveAdjust = ApproveAdjustUtils.getInstance().approveAdjust(modelId, Long.parseLong(reportProcessId), view, billInfo != null ? billInfo.getBillId() : 0L, isVirtual);
                // 放在上下文中，后面要用， key不要取错
                spreadLockContext.getParams().put("approveAdjust", approveAdjust);
            }
        }catch (Exception e){
            log.error(CommonServiceHelper.getStackTraceStr(e));
            throw new KDBizException(e.getMessage()) ;
        }
        //恢复null 继续后续的控制
        setSourceRpt2BillInfo(null);
    }


    private void setSourceRpt2BillInfo(Long sourceRptId){
        if(billInfo != null){
            billInfo.setSourceRptId(sourceRptId);
        }
    }
}
