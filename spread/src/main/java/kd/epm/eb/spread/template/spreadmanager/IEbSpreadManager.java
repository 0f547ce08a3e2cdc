/*
 * Declares the serializable state a spread report keeps while data is fetched and saved: the
 * workbook, the model object, page, row and column partition members, display flags, process and
 * dataset ids, formulas and hyperlinks. EbSpreadManagerSerializer reads these accessors to write a
 * manager as JSON, Java-serializes everything except the workbook, and writes the workbook's
 * sheets separately. Several optional abilities are default methods that return null, false, true
 * or a fixed size, or ignore the value they are given. Implementations that do not override them
 * behave as if the feature were absent.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.AreaInfo;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * 报表信息缓存类， 用于取数与保存过程
 */
public interface IEbSpreadManager extends Serializable {

	/**
	 * Copied by EbSpreadManagerSerializer into ESheetSerializer; when true, repeated cell user
	 * objects are written once and later referenced by index, and a user object count is added to
	 * each sheet.
	 */
	boolean isNewSerial();
	void setNewSerial(boolean newSerial);

	/**
	 * 存储EB表单数据
	 *
	 * @return
	 */
	IEBook getEbook();

	/**
	 * EbSpreadManagerSerializer briefly sets this to null while Java-serializing the manager, so
	 * an implementation must accept a null book.
	 */
	void setEbook(IEBook eBook);

	/**
	 * 根据对应的模型解析报表信息
	 *
	 * @param iTemplateModel
	 */
	void buildReportManager(ITemplateModel iTemplateModel);

	/**
	 * 获取区域上的维度限制元素 对应的成员 如：年 ：2023 202，月 ：5，6
	 *
	 * @return
	 */
	 default Map<IRowColDimensionEntry, Set<String>>  getRowcolentryScopes(){
		 // The default returns null, not an empty map, so callers must null-check.
		 return null;
	 }

	/**
	 * 指标data type映射
	 *
	 * @return
	 */
	Map<String, Integer> getMetricDatatypeMap();

	/**
	 * Looks up the column partition members of one sheet column, keyed by dimension.
	 */
	Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col);

	Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row);

	Map<String, Set<String>> getAlldimensionWithMembers();

	/**
	 * 用于取数时过滤FLOAT成员，不放数
	 *
	 * @return
	 */
	Map<String, Set<String>> getFloatMembers();

	IBaseEntry getModelobj();

	void setModelobj(IBaseEntry modelobj);

	/**
	 * 页级维度上的值（编号）模版上页级维度默认的成员map
	 */
	Map<String, PageViewDimMember> getPageViewDims();
	Set<String> getToDeleteData();
	void setToDeleteData(Set<String> data);
	/**
	 * 比如 单据相关的 用户指标、版本、汇率 行指标 + 列期间 那么 colpartitionDimMems =【用户指标，（有值）】  【版本，@（空值）】【版本-年】...【汇率汇=X】
	 */

	List<List<CellDimMember>> getColpartitionDimMems();
	void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMems);
	List<String> getColpartitionDims();
	void setColpartitionDims(List<String> colpartitionDims);
	List<List<CellDimMember>> getRowpartitionDimMems();
	void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMems);
	List<String> getRowpartitionDims();
	void setRowpartitionDims(List<String> rowpartitionDims);


	boolean isShowNumber();

	void setShowNumber(boolean showNumber);

	boolean isShowMetricNumber();

	void setShowMetricNumber(boolean showMetricNumber);


	/**
	 * value ： 期间
	 */
	Map<String,List<Long>> getApproveBillDimMembers();

	void setApproveBillDimMembers(Map<String,List<Long>> approveBillDimMembers);

	/**
	 * 判断当前单元格所在区域的行维度、列维度是否存在同维度的合并
	 * @param row
	 * @param col
	 * @return
	 */
	boolean isDimensionCombine(int row, int col);

	boolean isDimensionCombine(ECell cell);

	String getDeleteSepar();
	
	public IMemberPermCache getMemberPerm();
	
	public IBgmdDataLockCache getDataLock();
	
	Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel iTemplateModel);

	public  void initModelObj(ITemplateModel iTemplateModel);

	Map<Integer, List<ECell>> getIndentcells();

	Map<Integer, Boolean> getIndentParents();

	boolean isRowSpan();
	/**
	 * The default ignores the value, so isRowSpan is unaffected unless an implementation overrides
	 * both.
	 */
	default void setRowSpan(boolean rowSpan) {
	}

	/**
	 * The defaults from here down to resolveScopeByDimensionEntry return null, false or true, or
	 * do nothing, so callers must treat null as "no data".
	 */
	default List<MultiAreaManager> getMultiAreaManager(){
		return null;
	}

	default AreaInfo getAreaInfoByRowCol(int row, int col){
		return null;
	}

	default boolean isHasFloat() {
		return false;
	}

	default void setHasFloat(boolean hasFloat) {
	}

	default  Future getFuture(){
		return null;
	};

	/**
	 * By default floats are assumed to lie on rows.
	 */
	default boolean isFloatOnRow(){
		return true;
	};

	default void setFloatOnRow(boolean floatOnRow){ }

	default void setNeedCheckPerm(boolean needCheckPerm){}

	/**
	 * By default permissions are checked, and the default setter cannot turn that off.
	 */
	default boolean isNeedCheckPerm(){
		return true;
	};

	default Set<Member> resolveScopeByDimensionEntry(IRowColDimensionEntry dimensionEntry, String areaIndex){
		return null;
	}

	/**
	 * Written by the serializer under "dimemsionViews" with each id as a string; nothing is
	 * written when this is null or empty.
	 */
	Map<String, Long> getDimemsionViews();
	void setDimemsionViews(Map<String, Long> dimensionView);

	boolean isShowProperty();
	void setShowProperty(boolean showProperty);
	Long getBusModelid();
	void setBusModelid(Long busModelid);
	Long getDatasetid();
	void setDatasetid(Long datasetid);
	Long getReportProcessId();
	void setReportProcessId(Long reportProcessId);

	Long getProcessId();

	void setProcessId(Long processId);
	String getProcessType();

	void setProcessType(String processType);

	String getVarFlagStr();
	void setVarFlagStr(String str);

	boolean  getIsPreview();
	void setIsPreview(boolean isPreview);
	/**
	 * Either index may be null, and the serializer writes a field only for a non-null index.
	 */
	Integer getMetricRowIndex();
	Integer getMetricColIndex();

	default IModelCacheHelper getModelCacheHelper(){
		return null;
	}

	Map<String, Map<String, String>> getFormulaMap();
	void setFormulaMap(Map<String, Map<String, String>> formulaMap);

	Map<String, Map<String, String>> getOutAreaHyperLink();
	void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink);

	/**
	 * Always written by the serializer, under the key "mdt".
	 */
	int getDimMemDefaultDisplayType();
	void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType);
	/**
	 * With the default no-op setter this always reports 500000.
	 */
	default int getMaxSize(){
		return 500000;
	}
	default void setMaxSize(int maxSize){}
}
