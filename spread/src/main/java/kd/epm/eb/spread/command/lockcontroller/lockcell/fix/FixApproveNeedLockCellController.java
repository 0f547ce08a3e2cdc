/*
 * Decides from the approval bill state whether the whole fix-layout report is locked: if
 * ApproveBillQuery reports a lock, all data is locked with the dark background and the context's
 * stop-command flag is set; otherwise the result of ApproveAdjustUtils.approveAdjust is stored in
 * the context parameters. The bill's source report id is set to the spread manager's report
 * process id for the query and cleared afterwards, and the outcome is written to the page cache
 * under reoportIsLock.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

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
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

public class FixApproveNeedLockCellController implements ISpreadLockControl {

	private static final long serialVersionUID = 1L;
	private ApproveBillInfo billInfo;
	private static final Log log = LogFactory.getLog(FixApproveNeedLockCellController.class);
	private IFormView view;
	private String reportProcessId;
	
	public FixApproveNeedLockCellController(String reportProcessId,IFormView pageview, ApproveBillInfo billInfo) {
		this.reportProcessId=reportProcessId;
		this.view = pageview;
		this.billInfo = billInfo;
	}

	@Override
	public String getLockKey() {
		return "FixApproveNeedLock";
	}

	@Override
	public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
		IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
		IModelCacheHelper modelCacheHelper=ebSpreadManager.getModelCacheHelper();
		Long modelId=modelCacheHelper.getModelobj().getId();
		setSourceRpt2BillInfo(ebSpreadManager.getReportProcessId());
		try {
			boolean isLock = new ApproveBillQuery().getIsLock(reportProcessId, billInfo, modelId, view);
			if(isLock) {
				view.getPageCache().put("reoportIsLock", "true");
				fixSpreadLockContext.lockAllData(null, FixPageViewDimNoLeafController.DARKCOLOR);
				fixSpreadLockContext.setStopcommand(true);
				log.info("locked by FixApproveNeedLockCellController");
			}else {
				view.getPageCache().put("reoportIsLock", "false");
				boolean isVirtual = false;
				// isVirtual compares the constructor's report process id with the source id just
				// set from the spread manager, e.g. "100" versus 200 gives true; with no bill it
				// stays false and bill id 0 is passed.
				if(null != billInfo && !ConvertUtils.toLong(reportProcessId).equals(billInfo.getSourceRptId())){
					isVirtual = true;
				}
				boolean approveAdjust =  ApproveAdjustUtils.getInstance().approveAdjust(modelId, Long.parseLong(reportProcessId), view,
						billInfo != null ? billInfo.getBillId() : 0,isVirtual);
				fixSpreadLockContext.getParams().put("approveAdjust", approveAdjust);
			}
		}catch (Exception e) {
			log.error(CommonServiceHelper.getStackTraceStr(e));
			// Any failure is logged with its stack trace and rethrown as a KDBizException carrying
			// only the message.
			throw new KDBizException(e.getMessage());
		}
		// Reached only when the try block completes, clearing the bill's source report id to null.
		setSourceRpt2BillInfo(null);
	}
	
	
	private void setSourceRpt2BillInfo(Long sourceRptId){
		if(billInfo != null){
			billInfo.setSourceRptId(sourceRptId);
		}
	}

}
