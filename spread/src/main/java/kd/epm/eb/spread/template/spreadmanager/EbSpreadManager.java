/*
 * Holds the state of one report laid out on a spread book: the book, the model entry, dimension
 * views, members by dimension, the row and column dimensions with their members, metric positions
 * and data types, indent data, process ids, display flags, formulas and links. buildReportManager
 * passes this object to DynamicReportLayout, which fills the views, members, value-area starts,
 * axis lists, metric index, indent maps and metric data types. Lookups by sheet row or column
 * subtract the first sheet's value-area start and pair the result with the axis dimensions through
 * CellDimMember.byDimension. The member permission and model cache fields are transient, so after
 * deserialization they are null until set again.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.bgmddatalock.BgmdDataLockService;
import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * The report's spread manager: the book and what the layout knows of it, kept for fetching and saving data.
 * Row and column members are indexed from the value area's start of the first sheet; the caches
 * (model, member permission) are not serialized.
 */
public class EbSpreadManager implements IEbSpreadManager {

    private static final long serialVersionUID = 1L;

    private boolean newSerial;
    private IEBook ebook;
    private IBaseEntry modelobj;
    /**
     * Metric member number to data type, filled by the layout from the member records.
     */
    private Map<String, Integer> metricDatatypeMap = new HashMap<>(16);
    /**
     * Dimension number to member numbers; the layout stores insertion-ordered sets in header
     * order.
     */
    private Map<String, Set<String>> alldimensionWithMembers = new HashMap<>(16);
    private Map<String, Set<String>> floatMembers = new HashMap<>(16);
    /**
     * Linked, so page dimensions come back in the order they were put in.
     */
    private Map<String, PageViewDimMember> pageViewDims = new LinkedHashMap<>(16);
    private Set<String> toDeleteData = new HashSet<>(16);
    /**
     * One entry per header column, counted from the value-area column start; each list lines up
     * with colpartitionDims after property members are skipped.
     */
    private List<List<CellDimMember>> colpartitionDimMems = new ArrayList<>(16);
    private List<String> colpartitionDims = new ArrayList<>(16);
    /**
     * One entry per header row, counted from the value-area row start, in step with
     * rowpartitionDims.
     */
    private List<List<CellDimMember>> rowpartitionDimMems = new ArrayList<>(16);
    private List<String> rowpartitionDims = new ArrayList<>(16);
    /**
     * Read by the layout when writing header cells, so it must be set before buildReportManager
     * runs to take effect.
     */
    private boolean showNumber;
    private boolean showMetricNumber;
    private Map<String, List<Long>> approveBillDimMembers = new HashMap<>(16);
    /**
     * No setter is shown, so the separator stays "#".
     */
    private String deleteSepar = "#";
    /**
     * Indent depth below the top level shown, mapped to the header cells at that depth.
     */
    private Map<Integer, List<ECell>> indentcells = new HashMap<>(16);
    /**
     * Sheet row to FALSE for each row whose member is a parent of another shown member.
     */
    private Map<Integer, Boolean> indentParents = new HashMap<>(16);
    private boolean rowSpan;
    private List<MultiAreaManager> multiAreaManager = new ArrayList<>(16);
    /**
     * Starts true until setNeedCheckPerm turns it off.
     */
    private boolean needCheckPerm = true;
    /**
     * Dimension number to view id; the layout copies the template's views in and reads them back
     * when expanding members.
     */
    private Map<String, Long> dimemsionViews = new HashMap<>(16);
    private boolean showProperty;
    private Long busModelid;
    private Long datasetid;
    private Long reportProcessId;
    private Long processId;
    private String processType;
    private String varFlagStr;
    private boolean isPreview;
    /**
     * Null unless the layout finds the metric on the column axis; then it is the metric's header
     * row.
     */
    private Integer metricRowIndex;
    /**
     * Null unless the metric is a row dimension marked as in the row; then it is its header
     * column, counting property columns.
     */
    private Integer metricColIndex;
    private Map<String, Map<String, String>> formulaMap = new HashMap<>(16);
    private Map<String, Map<String, String>> outAreaHyperLink = new HashMap<>(16);
    private int dimMemDefaultDisplayType;
    /**
     * Transient, so the permission cache is not serialized and is null after deserialization until
     * setMemberPerm is called.
     */
    private transient IMemberPermCache memberPerm;
    private transient IModelCacheHelper modelCacheHelper;

    @Override
    public boolean isNewSerial() {
        return newSerial;
    }

    @Override
    public void setNewSerial(boolean newSerial) {
        this.newSerial = newSerial;
    }

    @Override
    public IEBook getEbook() {
        return ebook;
    }

    @Override
    public void setEbook(IEBook eBook) {
        this.ebook = eBook;
    }

    /**
     * Lays a dynamic template out on the first sheet (see DynamicReportLayout).
     */
    @Override
    public void buildReportManager(ITemplateModel iTemplateModel) {
        // The layout appends rows and columns to this manager's lists, so it is meant to run once
        // per manager.
        new DynamicReportLayout(this, iTemplateModel).build();
    }

    @Override
    public Map<String, Integer> getMetricDatatypeMap() {
        return metricDatatypeMap;
    }

    @Override
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col) {
        // The column is turned into an offset from the value area: with value column start 4,
        // sheet column 6 gives offset 2, the third column combination. A null col throws
        // NullPointerException on unboxing.
        return CellDimMember.byDimension(colpartitionDims, colpartitionDimMems, col - valueStart(false));
    }

    @Override
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row) {
        // Same as the column lookup, offset by the value-area row start; a row above the value
        // area gives a negative offset, and therefore null.
        return CellDimMember.byDimension(rowpartitionDims, rowpartitionDimMems, row - valueStart(true));
    }

    private int valueStart(boolean row) {
        // With no book or no sheet yet, positions are taken as offsets already.
        if (ebook == null || ebook.getSheetCount() == 0) {
            return 0;
        }
        int start = row ? ebook.getSheet(0).getValueAreaRowStart() : ebook.getSheet(0).getValueAreaColStart();
        // A negative stored start is treated as 0.
        return Math.max(start, 0);
    }

    @Override
    public Map<String, Set<String>> getAlldimensionWithMembers() {
        return alldimensionWithMembers;
    }

    public void setAlldimensionWithMembers(Map<String, Set<String>> alldimensionWithMembers) {
        this.alldimensionWithMembers = alldimensionWithMembers;
    }

    @Override
    public Map<String, Set<String>> getFloatMembers() {
        return floatMembers;
    }

    @Override
    public IBaseEntry getModelobj() {
        return modelobj;
    }

    @Override
    public void setModelobj(IBaseEntry modelobj) {
        this.modelobj = modelobj;
    }

    @Override
    public Map<String, PageViewDimMember> getPageViewDims() {
        return pageViewDims;
    }

    public void setPageViewDims(Map<String, PageViewDimMember> pageViewDims) {
        this.pageViewDims = pageViewDims;
    }

    @Override
    public Set<String> getToDeleteData() {
        return toDeleteData;
    }

    @Override
    public void setToDeleteData(Set<String> data) {
        // Replaces the set; callers holding the earlier set no longer see changes here.
        this.toDeleteData = data;
    }

    @Override
    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    @Override
    public void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMems) {
        // Replaces the list; later lookups read whichever list is held at the time.
        this.colpartitionDimMems = colpartitionDimMems;
    }

    @Override
    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    @Override
    public void setColpartitionDims(List<String> colpartitionDims) {
        this.colpartitionDims = colpartitionDims;
    }

    @Override
    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    @Override
    public void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMems) {
        this.rowpartitionDimMems = rowpartitionDimMems;
    }

    @Override
    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    @Override
    public void setRowpartitionDims(List<String> rowpartitionDims) {
        this.rowpartitionDims = rowpartitionDims;
    }

    @Override
    public boolean isShowNumber() {
        return showNumber;
    }

    @Override
    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    @Override
    public boolean isShowMetricNumber() {
        return showMetricNumber;
    }

    @Override
    public void setShowMetricNumber(boolean showMetricNumber) {
        this.showMetricNumber = showMetricNumber;
    }

    @Override
    public Map<String, List<Long>> getApproveBillDimMembers() {
        return approveBillDimMembers;
    }

    @Override
    public void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers) {
        this.approveBillDimMembers = approveBillDimMembers;
    }

    /**
     * Whether the row and the column of the cell hold members of a same dimension.
     */
    @Override
    public boolean isDimensionCombine(int row, int col) {
        // For example, a row holding Entity and Account and a column holding Account give true; if
        // either side has no members at that position the answer is false.
        Map<String, CellDimMember> rowDims = getRowpartitionDimMemsByRow(row);
        Map<String, CellDimMember> colDims = getColpartitionDimMemsByCol(col);
        if (rowDims == null || colDims == null) {
            return false;
        }
        return rowDims.keySet().stream().anyMatch(colDims::containsKey);
    }

    @Override
    public boolean isDimensionCombine(ECell cell) {
        // Delegates with the cell's own sheet row and column.
        return isDimensionCombine(cell.getRow(), cell.getCol());
    }

    @Override
    public String getDeleteSepar() {
        return deleteSepar;
    }

    @Override
    public IMemberPermCache getMemberPerm() {
        return memberPerm;
    }

    public void setMemberPerm(IMemberPermCache memberPerm) {
        this.memberPerm = memberPerm;
    }

    @Override
    public IBgmdDataLockCache getDataLock() {
        // Needs modelobj to be set, for example by initModelObj, or it throws
        // NullPointerException; busModelid may still be null here and is passed on as is.
        return BgmdDataLockService.getInstance().getDataLockCache(modelobj.getId(), busModelid);
    }

    /**
     * The page members' scope is resolved with the template layout, not built here yet.
     */
    @Override
    public Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel iTemplateModel) {
        throw new UnsupportedOperationException("resolvePageMemberScope");
    }

    @Override
    public void initModelObj(ITemplateModel iTemplateModel) {
        // Keeps only the model id; the entry's second value is left null.
        this.modelobj = new BaseEntry(iTemplateModel.getModelId(), null);
    }

    @Override
    public Map<Integer, List<ECell>> getIndentcells() {
        return indentcells;
    }

    @Override
    public Map<Integer, Boolean> getIndentParents() {
        return indentParents;
    }

    @Override
    public boolean isRowSpan() {
        return rowSpan;
    }

    @Override
    public void setRowSpan(boolean rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public List<MultiAreaManager> getMultiAreaManager() {
        return multiAreaManager;
    }

    public void setMultiAreaManager(List<MultiAreaManager> multiAreaManager) {
        this.multiAreaManager = multiAreaManager;
    }

    @Override
    public void setNeedCheckPerm(boolean needCheckPerm) {
        this.needCheckPerm = needCheckPerm;
    }

    @Override
    public boolean isNeedCheckPerm() {
        return needCheckPerm;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    @Override
    public void setDimemsionViews(Map<String, Long> dimensionView) {
        // Replaces the map; the layout's putAll later goes into whichever map is held at that
        // time.
        this.dimemsionViews = dimensionView;
    }

    @Override
    public boolean isShowProperty() {
        return showProperty;
    }

    @Override
    public void setShowProperty(boolean showProperty) {
        this.showProperty = showProperty;
    }

    @Override
    public Long getBusModelid() {
        return busModelid;
    }

    @Override
    public void setBusModelid(Long busModelid) {
        this.busModelid = busModelid;
    }

    @Override
    public Long getDatasetid() {
        return datasetid;
    }

    @Override
    public void setDatasetid(Long datasetid) {
        this.datasetid = datasetid;
    }

    @Override
    public Long getReportProcessId() {
        return reportProcessId;
    }

    @Override
    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    @Override
    public Long getProcessId() {
        return processId;
    }

    @Override
    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    @Override
    public String getProcessType() {
        return processType;
    }

    @Override
    public void setProcessType(String processType) {
        this.processType = processType;
    }

    @Override
    public String getVarFlagStr() {
        return varFlagStr;
    }

    @Override
    public void setVarFlagStr(String str) {
        this.varFlagStr = str;
    }

    @Override
    public boolean getIsPreview() {
        return isPreview;
    }

    @Override
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public Integer getMetricRowIndex() {
        return metricRowIndex;
    }

    /**
     * Set by the layout when the metric is a column dimension; an index among the column header
     * rows.
     */
    public void setMetricRowIndex(Integer metricRowIndex) {
        this.metricRowIndex = metricRowIndex;
    }

    @Override
    public Integer getMetricColIndex() {
        return metricColIndex;
    }

    /**
     * Set by the layout when the metric is a row dimension, as a sheet column counted from 0.
     */
    public void setMetricColIndex(Integer metricColIndex) {
        this.metricColIndex = metricColIndex;
    }

    @Override
    public IModelCacheHelper getModelCacheHelper() {
        return modelCacheHelper;
    }

    /**
     * Transient like memberPerm, so it must be set again after deserialization before
     * getModelCacheHelper returns a cache.
     */
    public void setModelCacheHelper(IModelCacheHelper modelCacheHelper) {
        this.modelCacheHelper = modelCacheHelper;
    }

    @Override
    public Map<String, Map<String, String>> getFormulaMap() {
        return formulaMap;
    }

    @Override
    public void setFormulaMap(Map<String, Map<String, String>> formulaMap) {
        this.formulaMap = formulaMap;
    }

    @Override
    public Map<String, Map<String, String>> getOutAreaHyperLink() {
        return outAreaHyperLink;
    }

    @Override
    public void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink) {
        this.outAreaHyperLink = outAreaHyperLink;
    }

    @Override
    public int getDimMemDefaultDisplayType() {
        return dimMemDefaultDisplayType;
    }

    @Override
    public void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType) {
        this.dimMemDefaultDisplayType = dimMemDefaultDisplayType;
    }
}
