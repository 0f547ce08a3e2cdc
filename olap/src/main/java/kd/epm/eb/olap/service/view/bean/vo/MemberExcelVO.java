/*
 * Holds one member row of an Excel sheet, extending MemberVO with the sheet row, error text, owner
 * and executor data, and the member's place in a dimension view. Callers fill it through setters.
 * They then call checkAddNewOrUpdate and checkAddNewOrUpdateByView with the stored member to set
 * the add and update flags, and transAggoprt to turn a sheet aggregation mark into an AggOprtEnum
 * sign.
 */
package kd.epm.eb.olap.service.view.bean.vo;

import java.util.Set;

import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.olap.service.view.bean.DimensionViewMember;
import kd.epm.eb.olap.service.view.bean.utils.MemberVoUtils;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;

/**
 * @description 导出信息
 */
public class MemberExcelVO extends MemberVO {

	// excel 中所在行号
	private int rowIndex;

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * Stays null until setErrMsg is called for this row.
	 */
	private String errMsg = null;

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getErrMsg() {
		return errMsg;
	}

	private String ownerName = null;

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	private String ownerNumber = null;

	public void setOwnerNumber(String ownerNumber) {
		this.ownerNumber = ownerNumber;
	}

	public String getOwnerNumber() {
		return ownerNumber;
	}

	// 执行人,负责人名称数据
	private String executorName = null;

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	public String getExecutorName() {
		return executorName;
	}

	// 执行人,负责人编码数据
	private String executorNumber = null;

	public void setExecutorNumber(String executorNumber) {
		this.executorNumber = executorNumber;
	}

	public String getExecutorNumber() {
		return executorNumber;
	}

	// 序号
	private int seq = 0;

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getSeq() {
		return seq;
	}

	// 视图成员ID
	private Long viewMemberId = null;

	public void setViewMemberId(Long viewMemberId) {
		this.viewMemberId = viewMemberId;
	}

	public Long getViewMemberId() {
		return viewMemberId;
	}

	// 视图父成员ID
	private Long viewParentId = null;

	public void setViewParentId(Long viewParentId) {
		this.viewParentId = viewParentId;
	}

	public Long getViewParentId() {
		return viewParentId;
	}

	// 原视图父成员ID
	private Long oldViewParentId = null;

	public void setOldViewParentId(Long oldViewParentId) {
		this.oldViewParentId = oldViewParentId;
	}

	public Long getOldViewParentId() {
		return oldViewParentId;
	}

	// 原视图-级次
	private int oldViewLevel = 0;

	public void setOldViewLevel(int oldViewLevel) {
		this.oldViewLevel = oldViewLevel;
	}

	public int getOldViewLevel() {
		return oldViewLevel;
	}

	// 视图-长编码
	private String viewLongNumber = null;

	public void setViewLongNumber(String viewLongNumber) {
		this.viewLongNumber = viewLongNumber;
	}

	public String getViewLongNumber() {
		return viewLongNumber;
	}

	// 视图-序号
	private int viewSeq = 0;

	public void setViewSeq(int viewSeq) {
		this.viewSeq = viewSeq;
	}

	public int getViewSeq() {
		return viewSeq;
	}

	// 视图-级次
	private int viewLevel = 0;

	public void setViewLevel(int viewLevel) {
		this.viewLevel = viewLevel;
	}

	public int getViewLevel() {
		return viewLevel;
	}

	// 一般新增
	private boolean addNew = false;

	/**
	 * There is no setter for this flag; only checkAddNewOrUpdate sets it to true, and nothing in
	 * this class sets it back to false.
	 */
	public boolean isAddNew() {
		return addNew;
	}

	// 一般修改
	private boolean update = false;

	public boolean isUpdate() {
		return update;
	}

	// 是否更新父
	private boolean updateParent = false;

	public void setUpdateParent(boolean updateParent) {
		this.updateParent = updateParent;
	}

	public boolean isUpdateParent() {
		return updateParent;
	}

	/**
	 * A null current means there is no stored member to compare with, so addNew is set; otherwise
	 * update takes whatever voUtils.checkUpdate reports when comparing this row with current.
	 * Neither flag is cleared first, so after repeated calls with different inputs both can be
	 * true.
	 */
	public void checkAddNewOrUpdate(MemberVoUtils voUtils, DimensionViewMember current) {
		if (current == null) {
			addNew = true;
		} else {
			update = voUtils.checkUpdate(this, current);
		}
	}

	// 新增
	private boolean addNewView = false;

	public boolean isAddNewView() {
		return addNewView;
	}

	// 修改
	private boolean updateView = false;

	public boolean isUpdateView() {
		return this.updateView;
	}

	// 是否内部修改父
	private boolean updateParentView = false;

	public void setUpdateParentView(boolean updateParentView) {
		this.updateParentView = updateParentView;
	}

	public boolean isUpdateParentView() {
		return updateParentView;
	}

	/**
	 * Makes the same decision as checkAddNewOrUpdate but for the view-level flags, using
	 * voUtils.checkViewUpdate. These flags are kept apart from addNew and update, so the two
	 * checks do not affect each other.
	 */
	public void checkAddNewOrUpdateByView(MemberVoUtils voUtils, DimensionViewMember current) {
		if (current == null) {
			addNewView = true;
		} else {
			updateView = voUtils.checkViewUpdate(this, current);
		}
	}

	/**
	 * Looks aggoprt up in the add, subtract and skip sign sets from the context's VoAssistUtils,
	 * in that order, and the first set containing it decides the stored sign. A value found in
	 * none of the sets leaves the current aggoprt unchanged. For example, a mark held only in the
	 * subtract set stores AggOprtEnum.SUBSTRACT's sign.
	 */
	public void transAggoprt(String aggoprt, SaveMemberContext context) {
		if (context.getVoAssistUtils().getADDSign().contains(aggoprt)) {
			this.setAggoprt(AggOprtEnum.ADD.getSign());
		} else if (context.getVoAssistUtils().getSubSign().contains(aggoprt)) {
			this.setAggoprt(AggOprtEnum.SUBSTRACT.getSign());
		} else if (context.getVoAssistUtils().getSkipSign().contains(aggoprt)) {
			this.setAggoprt(AggOprtEnum.SKIP.getSign());
		}
	}

	private Long refViewId = null;

	public void setRefViewId(Long refViewId) {
		this.refViewId = refViewId;
	}

	public Long getRefViewId() {
		return refViewId;
	}

	private ViewMemberSourceEnum memberSource = null;

	public void setMemberSource(ViewMemberSourceEnum memberSource) {
		this.memberSource = memberSource;
	}

	public ViewMemberSourceEnum getMemberSource() {
		return memberSource;
	}

	/**
	 * With no source set, the index of ViewMemberSourceEnum.ADD is returned, so a null
	 * memberSource never becomes a null index.
	 */
	public String getMemberSourceIndex() {
		if (this.getMemberSource() == null) {
			return ViewMemberSourceEnum.ADD.getIndex();
		}
		return this.getMemberSource().getIndex();
	}

	/**
	 * Defaults to true; only setCheckParent can turn it off.
	 */
	private boolean checkParent = true;

	public void setCheckParent(boolean checkParent) {
		this.checkParent = checkParent;
	}

	public boolean isCheckParent() {
		return checkParent;
	}

	private String isoffsetEntry = null;

	public String getIsoffsetEntry() {
		return isoffsetEntry;
	}

	public void setIsoffsetEntry(String isoffsetEntry) {
		this.isoffsetEntry = isoffsetEntry;
	}
	/**
	 * Unlike refViewId, this holds several view ids. It stays null until set, and the getter
	 * returns the stored set itself, so changes made through it show up here.
	 */
	private Set<Long> refViewIds = null;

	public void setRefViewIds(Set<Long> refViewIds) {
		this.refViewIds = refViewIds;
	}

	public Set<Long> getRefViewIds() {
		return refViewIds;
	}

}
