/*
 * Builds and renders a single-sheet dynamic report in a spreadsheet control. initSpreadManager
 * creates the book and applies hidden dimensions, page dimensions, formulas and row-header
 * indentation. beforeResolveStyles then computes cell locks, colours the dimension header bands,
 * runs the style controllers and writes dimension captions. afterResolveStyles pushes the area
 * styles and lock flags to the container. invokeSpreadJson sends the compressed book, then applies
 * outline, freeze, autofit, sizes and metric visibility. Instance fields carry results between
 * these phases: lockedKeys to afterResolveStyles, the autofit and size lists to invokeSpreadJson,
 * and cellIndetCol from initSpreadManager to invokeSpreadJson, so the phases rely on this order.
 */
package kd.epm.eb.formplugin.analysiscanvas.report;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.epm.eb.business.analysiscanvas.model.CustomItem;
import kd.epm.eb.business.analysiscanvas.model.ReportModel;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.spread.util.GZIPUtils;
import kd.epm.eb.formplugin.utils.TemplateHelper;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.lockcell.ActualChangesLeafCellLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.DataLockCellLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.NoLeafCellLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.PageViewDimNoLeafController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.RealNoLeafCellLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.RollCellLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.TaskFlowLockCellController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.fix.DimRelationLockController;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.eb.spread.command.rangedefined.SheetFrozenInfo;
import kd.epm.eb.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.styleset.ColDimCenterController;
import kd.epm.eb.spread.command.stylecontroller.styleset.EnumMetricCellController;
import kd.epm.eb.spread.command.stylecontroller.styleset.SheetMetricDimStyleController;
import kd.epm.eb.spread.command.stylecontroller.styleset.SheetRowColWidthController;
import kd.epm.eb.spread.control.ISpreadContainer;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerSerializerUtil;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.utils.DimPropertyHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class DynamicReportHelper extends AbstractReportHelper {

    /**
     * Created lazily by getSpreadStyleControlContext and then reused, so setCellStyles and
     * afterResolveStyles work on the same collected area styles.
     */
    private SpreadStyleControlContext spreadStyleControlContext;

    /**
     * Maps a row index to its locked column indexes. resolveSpreadLock fills it and
     * afterResolveStyles turns it into 1x1 locked areas; insertion order keeps rows in the order
     * the lock context reported them.
     */
    private final Map<Integer, Set<Integer>> lockedKeys = new LinkedHashMap<>();

    /**
     * These lists are copied from the style context at the end of setCellStyles and stay null
     * until then; while null, invokeSpreadJson skips the matching autofit or sizing step.
     */
    private List<Integer> autofitrows;
    private List<Integer> autofircols;
    private List<SpreadStyleControlContext.RowColsWidth> colswidth;
    /**
     * The entries reuse the RowColsWidth type, and their getWidth value is applied as a row
     * height.
     */
    private List<SpreadStyleControlContext.RowColsWidth> rowsheigth;
    public DynamicReportHelper(CustomItem customItem, ReportModel reportModel, ITemplateModel templateModel, IModelCacheHelper modelCache, IFormView formView) {
        super(customItem, reportModel, templateModel, modelCache, formView);
    }

    @Override
    protected void beforeResolveStyles() {
        // Only the first sheet is handled. A negative value-area start row or column means there
        // is no value area, so no locks, colours, styles or captions are produced.
        ISheet sheet = getSpreadManager().getEbook().getSheet(0);
        if (sheet.getValueAreaRowStart() >= 0 && sheet.getValueAreaColStart() >= 0) {
            resolveSpreadLock();
            rowColDimensionSpecialColor();
            setCellStyles();
        } else {
            return;
        }

        // The keys of this map are the row and column dimension numbers, which select whose
        // extended properties are fetched; setTitleDimName uses them to caption property columns
        // in the row header.
        Map<String, List<String>> rowColDimMemsMap = TemplateHelper.getRowColDimMemsMap(templateModel);
        List<String> rowColDims = new ArrayList<>(rowColDimMemsMap.keySet());
        Map<String, List<PropertyObj>> propertyMap = DimensionPropertyServiceHelper.getInstance().queryDimensionPropertysByNum(templateModel.getModelId(), rowColDims);
        setTitleDimName(propertyMap);
    }


    @Override
    protected void invokeSpreadJson() {
        ISpreadContainer spreadContainer = this.getSpreadContainer();
        IEBook ieBook = this.getSpreadManager().getEbook();
        // This check needs a start row above zero, unlike beforeResolveStyles, so a value area
        // starting on row 0 is not sent to the control, while the freeze and sizing steps below
        // still run.
        if(ieBook.getSheet(0).getValueAreaRowStart()>0) {
            byte[] bb = null;
            String spreadjson = null;
            try {
                // The JSON is GZIP-compressed, Base64-encoded and prefixed with "base64" before
                // rebuildSpread; an IOException from compression is rethrown as a KDBizException
                // that carries only its message.
                spreadjson = ieBook.toJsonWithRealRowCol();
                bb = Base64.getEncoder().encode(GZIPUtils.compress(spreadjson));
                // References are cleared so the possibly large JSON string and byte array can be
                // reclaimed early.
                spreadjson=null;
            } catch (IOException e) {
                throw new KDBizException(e.getMessage());
            }
            spreadContainer.rebuildSpread("base64" + new String(bb));
            bb=null;
        }

        // 缩进列设置分级显示
        if (cellIndetCol >= 0) {
            Map<Integer, Boolean> indentParents = this.getSpreadManager().getIndentParents();
            this.getSpreadContainer().setOutlineColumn(cellIndetCol, Boolean.FALSE, 20, indentParents);
        }

        int startcol = this.getSpreadManager().getEbook().getSheet(0).getValueAreaColStart();
        int startrow = this.getSpreadManager().getEbook().getSheet(0).getValueAreaRowStart();
        // Freezes at the value-area start, so the header rows above it and the header columns to
        // its left are the frozen part.
        this.getSpreadContainer().frozenSheet(new SheetFrozenInfo(startrow, null, startcol, null));

        if (autofircols!=null && autofircols.size() > 0) {
            this.getSpreadContainer().setColsAutoFit(autofircols);
        }


        if (autofitrows!=null && autofitrows.size() > 0) {
            this.getSpreadContainer().setRowsAutoFit(autofitrows);
        }


        // Each RowColsWidth entry applies one width to its whole list of columns.
        if (colswidth!=null && colswidth.size() > 0) {
            colswidth.forEach(e->{
                this.getSpreadContainer().setColumnsWidth(e.getRowcols(), e.getWidth());
            });
        }


        if (rowsheigth!=null && rowsheigth.size() > 0) {
            rowsheigth.forEach(e->{
                this.getSpreadContainer().setRowsHeight(e.getRowcols(), e.getWidth());
            });
        }
        // Runs after the sizing calls, so a metric column or row recorded with a size of 0 can be
        // autofitted before it is shown.
        handleMetricDimRowVisiable();
    }

    /**
     * 处理度量维度所在行或列的隐藏显示
     */
    private void handleMetricDimRowVisiable() {
        // Each getter returns either a one-element list or null, so the blocks below act only when
        // the spread manager reports a metric column or row.
        List<Integer> metricColIndex = getHideMetricColIndex();
        List<Integer> metricRowIndex = getHideMetricRowIndex();
        boolean isHideMetric = this.getTemplateModel().getIsHideMetric();
        // With the metric dimension in rows, only the metric column is shown or hidden; otherwise
        // only the metric row is.
        boolean metricInRow = Boolean.TRUE.equals(this.getTemplateModel().getAreaRangeEntry().isMetricInRow());
        if (CollectionUtils.isNotEmpty(metricColIndex) && metricInRow) {
            if (!isHideMetric) {
                // An entry matches only if its column list equals the one-element metric list
                // exactly: [4] matches [4] but not [3, 4]. A matching width of 0 triggers autofit,
                // so the shown column gets a fitted width instead of zero.
                Optional<SpreadStyleControlContext.RowColsWidth> first = colswidth.stream().filter(x -> x.getRowcols().equals(metricColIndex)).findFirst();
                SpreadStyleControlContext.RowColsWidth rowColsWidth = first.orElse(null);
                if (rowColsWidth !=null && rowColsWidth.getWidth()==0) {
                    this.getSpreadContainer().setColsAutoFit(metricColIndex);
                }
            }
            // Visibility is set in both cases: hidden when isHideMetric is true, shown otherwise.
            this.getSpreadContainer().setColumnsVisible(metricColIndex, !isHideMetric);
        }
        if (CollectionUtils.isNotEmpty(metricRowIndex) && !metricInRow) {
            if (!isHideMetric) {
                // Uses the same exact-list match as for columns; the stored height is read through
                // getWidth.
                Optional<SpreadStyleControlContext.RowColsWidth> first = rowsheigth.stream().filter(x -> x.getRowcols().equals(metricRowIndex)).findFirst();
                SpreadStyleControlContext.RowColsWidth rowColsWidth = first.orElse(null);
                if (rowColsWidth !=null && rowColsWidth.getWidth()==0) {
                    this.getSpreadContainer().setRowsAutoFit(metricRowIndex);
                }
            }
            this.getSpreadContainer().setRowsVisible(metricRowIndex, !isHideMetric);
        }
    }


    /**
     * Wraps the spread manager's metric column index in a mutable one-element list, or returns
     * null when there is none, so callers must handle null.
     */
    protected List<Integer> getHideMetricColIndex() {
        Integer metricColIndex = this.getSpreadManager().getMetricColIndex();
        if (metricColIndex != null) {
            List<Integer> indexList = new ArrayList(1);
            indexList.add(metricColIndex);
            return indexList;
        }
        return null;
    }


    /**
     * Row counterpart of getHideMetricColIndex, with the same null result when no metric row is
     * known.
     */
    protected List<Integer> getHideMetricRowIndex() {
        Integer metricRowIndex = this.getSpreadManager().getMetricRowIndex();
        if (metricRowIndex != null) {
            List<Integer> indexList = new ArrayList(1);
            indexList.add(metricRowIndex);
            return indexList;
        }
        return null;
    }

    @Override
    protected void afterResolveStyles() {
        //根据当前填报单样式，设置样式
        SpreadStyleControlContext spreadStyleControlContext = getSpreadStyleControlContext();
        if (spreadStyleControlContext == null) {
            return;
        }

        // Every area style was marked unlocked in setCellStyles, and the lock areas below are sent
        // after it in a separate call.
        this.getSpreadContainer().setCellStyle(spreadStyleControlContext.getAreasStyles());
        if (MapUtils.isNotEmpty(lockedKeys)) {
            List<CellArea> rangeList = new ArrayList<>(100);
            // Each locked cell becomes its own 1x1 area. For example, {3=[4, 5]} yields areas at
            // (3,4) and (3,5). The style sets only the lock flag.
            lockedKeys.forEach((key, value) -> {
                int row = key;
                value.forEach(col -> rangeList.add(new CellArea(row, col, 1, 1)));
            });
            CellStyleInfo styleInfo = new CellStyleInfo();
            styleInfo.setL(true);
            this.getSpreadContainer().setCellStyle(Collections.singletonList(new AreasStyle(rangeList, styleInfo)));
        }

    }

    @Override
    protected void resolveSpreadLock() {
        //设计器模式全部锁定；否则根据上下文判断锁定
        boolean designMode = Boolean.parseBoolean(getView().getPageCache().get("designMode"));
        // Design mode skips the controllers and leaves lockedKeys unchanged, so afterResolveStyles
        // adds no per-cell lock areas.
        if (designMode) {
            lockAllData();
            return;
        }

        List<ISpreadLockControl> spreadLockControls = new ArrayList<>(16);
        resolveSpreadLockController(spreadLockControls);
        SpreadLockContext controlContext = getSpreadContext();
        // Without a spread manager in the context, no controller runs and lockedKeys is left
        // unchanged.
        if (controlContext == null || controlContext.getEbSpreadManager() == null) {
            return;
        } else {
            //生成锁定样式
            for (ISpreadLockControl lockControl : spreadLockControls) {
                // Controllers run in the order that resolveSpreadLockController added them, and
                // all write into this one shared context; once one sets the stop flag, the rest
                // are skipped.
                lockControl.control(controlContext);
                if (controlContext.isStopcommand()) { //停止执行后续控制器
                    break;
                }
            }

        }
        // Adds the context's locked cells to lockedKeys. An existing entry for the same row is
        // replaced, not merged.
        lockedKeys.putAll(controlContext.getLockCells());
    }

    /**
     * Builds a new context on every call, so lock state is not kept between calls except through
     * lockedKeys.
     */
    protected SpreadLockContext getSpreadContext() {
        return new SpreadLockContext(getSpreadManager(), getTemplateModel());
    }

    @Override
    protected void resolveSpreadLockController(List<ISpreadLockControl> spreadLockControls) {
        // Order matters because resolveSpreadLock stops at the first controller that sets the stop
        // flag, and controllers later in this list are then skipped.
        spreadLockControls.add(new TaskFlowLockCellController(getView()));
        spreadLockControls.add(new PageViewDimNoLeafController(getView()));
        spreadLockControls.add(new NoLeafCellLockController());
        spreadLockControls.add(new RealNoLeafCellLockController());
        spreadLockControls.add(new DimRelationLockController(getView()));
        spreadLockControls.add(new RollCellLockController());
        spreadLockControls.add(new DataLockCellLockController());
        spreadLockControls.add(new ActualChangesLeafCellLockController());
    }

    @Override
    protected void lockAllData() {
        // Works on a fresh context from getSpreadContext with the colour "#FFF8E1"; nothing from
        // that context is copied into lockedKeys.
        getSpreadContext().lockAllData(null, "#FFF8E1");
    }

    protected void rowColDimensionSpecialColor() {
        //行列维度范围，特殊配色，永远锁定
        ISheet sheet = this.getSpreadManager().getEbook().getSheet(0);
        // Every header cell gets the same background from getRowColDimensionAreaColor and is
        // locked, whatever the lock controllers decided.
        CellStyleInfo cellStyleInfo = getRowColDimensionAreaColor();
        int maxcol = this.getSpreadManager().getEbook().getSheet(0).getRealMaxCols();
        int maxrow = this.getSpreadManager().getEbook().getSheet(0).getRealMaxRows();
        int startcol = this.getSpreadManager().getEbook().getSheet(0).getValueAreaColStart();
        int startrow = this.getSpreadManager().getEbook().getSheet(0).getValueAreaRowStart();
        int dimStartcol = this.getSpreadManager().getEbook().getSheet(0).getDimColStart();
        int dimStartrow = this.getSpreadManager().getEbook().getSheet(0).getDimRowStart();

        // This first loop covers the column-header band: rows from dimStartrow up to the
        // value-area start row, across every column from dimStartcol. With dimStart (0,0),
        // startrow 2 and 8 columns, it covers rows 0-1 and columns 0-7.
        for (int row = dimStartrow; row < startrow; row++) {
            for (int col = dimStartcol; col < maxcol; col++) {
                // The cast assumes the sheet holds StyleCell instances, as set up by
                // setStyleCell(true) in initSpreadManager.
                StyleCell styleCell = (StyleCell) sheet.getECell(row, col);
                styleCell.setLocked(true);
                styleCell.setBackColor(cellStyleInfo.getBkc());
            }
        }
        // This second loop covers the row-header band: every row from dimStartrow, in the columns
        // before the value-area start column. The corner where the two bands meet is visited twice
        // with the same result.
        for (int row = dimStartrow; row < maxrow; row++) {
            for (int col = dimStartcol; col < startcol; col++) {
                StyleCell styleCell = (StyleCell) sheet.getECell(row, col);
                styleCell.setLocked(true);
                styleCell.setBackColor(cellStyleInfo.getBkc());
            }
        }
    }

    /**
     * rowColDimensionSpecialColor reads only the background colour from this style; the font is
     * set here but not read there.
     */
    protected CellStyleInfo getRowColDimensionAreaColor() {
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        cellStyleInfo.setBkc("#F3F3F5");
        cellStyleInfo.setF("10pt Microsoft YaHei");
        return cellStyleInfo;
    }

    @Override
    protected void setCellStyles() {
        // resolveSpreadStyleController clears and refills the list, then each controller writes
        // into the shared context in order.
        List<ISpreadStyleControl> spreadStyleControls = new ArrayList<>();
        resolveSpreadStyleController(spreadStyleControls);
        SpreadStyleControlContext spreadStyleControlContext = getSpreadStyleControlContext();
        spreadStyleControlContext.setFormView(getView());
        spreadStyleControls.forEach(stylecontrol -> {
            stylecontrol.control(spreadStyleControlContext);
        });
        List<AreasStyle> areasStyles = spreadStyleControlContext.getAreasStyles();
        // After the controllers run, every collected area style gets a thin #4c4c4c border and is
        // marked unlocked, so cell locks come only from afterResolveStyles.
        areasStyles.forEach(style -> {
            style.getStyle().setBls(Collections.singletonList("thin"));
            style.getStyle().setBlc(Collections.singletonList("#4c4c4c"));
            style.getStyle().setL(false);
        });

        // Kept here for invokeSpreadJson, which runs later and applies them to the container.
        autofitrows=spreadStyleControlContext.getAutofitrows();
        autofircols=spreadStyleControlContext.getAutofitcols();
        colswidth=spreadStyleControlContext.getColsWidths();
        rowsheigth=spreadStyleControlContext.getRowsheigths();
    }

    protected SpreadStyleControlContext getSpreadStyleControlContext() {
        // One context is kept per helper, and its spread manager and template model are reset on
        // every call so that it reflects the current ones.
        if (spreadStyleControlContext == null) {
            spreadStyleControlContext = new SpreadStyleControlContext(getSpreadManager());
        } else {
            spreadStyleControlContext.setEbSpreadManager(getSpreadManager());
        }
        spreadStyleControlContext.setTemplateModel(getTemplateModel());
        return spreadStyleControlContext;
    }

    /**
     * 动态表样式设置
     */
    @Override
    protected void resolveSpreadStyleController(List<ISpreadStyleControl> spreadStyleControls) {
        // Clearing first means the caller's list ends up holding only these four style
        // controllers, in this order.
        spreadStyleControls.clear();
        spreadStyleControls.add(new SheetMetricDimStyleController());
        spreadStyleControls.add(new SheetRowColWidthController());
        spreadStyleControls.add(new ColDimCenterController());
        spreadStyleControls.add(new EnumMetricCellController());
    }

    protected void setTitleDimName(Map<String, List<PropertyObj>> propertyMap) {
        ISheet sheet = this.getSpreadManager().getEbook().getSheet(0);
        int startcol = this.getSpreadManager().getEbook().getSheet(0).getValueAreaColStart();
        // rows is the number of column partition dimensions and is used as the height of the
        // column-header band; each caption cell spans that many rows.
        int rows = this.getSpreadManager().getColpartitionDims().size();
        int dimStartcol = this.getSpreadManager().getEbook().getSheet(0).getDimColStart();
        int dimStartrow = this.getSpreadManager().getEbook().getSheet(0).getDimRowStart();
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(getTemplateModel().getModelId());
        String dimNum = "";
        // For each row-header column, the cell just below the column-header band tells whether the
        // column holds a dimension (dimnumber) or a property (typenum). The caption goes into the
        // top cell at dimStartrow. For example, with rows 2 and dimStartrow 0, it reads row 2 and
        // writes row 0, spanning rows 0-1.
        for (int col = dimStartcol; col < startcol; col++) {
            StyleCell styleCell = (StyleCell) sheet.getECell(dimStartrow, col);
            Object dimNumber = sheet.getECell(rows + dimStartrow, col).getUserObject("dimnumber");
            if (dimNumber != null) {
                // dimNum is kept across iterations, so a following property column is resolved
                // against the last dimension column to its left.
                dimNum = dimNumber.toString();
                // The caption is the dimension name from the model cache, and the number is stored
                // under both the "dimnumber" and "number" user objects.
                styleCell.setValue(helper.getDimension(dimNum).getName());
                styleCell.setChangeVal(true);
                styleCell.setUserObject("dimnumber", dimNumber);
                styleCell.setUserObject("number", dimNumber);
                styleCell.setSpanInfo(new ESpanInfo(rows, 1));
            } else {
                String typename = "";
                // 设置多行多列扩展属性名称
                if (propertyMap != null && propertyMap.containsKey(dimNum)) {
                    Object typeNumObj = sheet.getECell(rows + dimStartrow, col).getUserObject("typenum");
                    if (typeNumObj != null) {
                        String typenum = typeNumObj.toString();
                        // Picks the first property of that dimension whose number equals typenum;
                        // if none matches, the caption stays empty but the cell still spans the
                        // band.
                        PropertyObj propertyObj = propertyMap.get(dimNum).stream()
                                .filter(temProperty -> temProperty.getNumber().equals(typenum))
                                .findFirst().orElse(null);
                        if (propertyObj != null) {
                            typename = propertyObj.getName();
                            // 缓存列对应的扩展属性编码
                            DimPropertyHelper.setPropertyCellUserObject(styleCell, dimNum, "", typenum, typename, "");
                        }
                    }
                }
                // 名称显示多行，占行
                styleCell.setValue(typename);
                styleCell.setChangeVal(true);
                styleCell.setSpanInfo(new ESpanInfo(rows, 1));
            }
        }
    }


    @Override
    public void cacheSpreadManager() {
        // Serializes the whole spread manager to JSON in the page cache, under a key that ends
        // with pageCacheKeySuffix.
        this.formView.getPageCache().put("spreadManagerCacheKey" + pageCacheKeySuffix, EbSpreadManagerSerializerUtil.toJson(this.spreadManager));
    }

    @Override
    protected List<ToolBarItemsEnum> getHideToolBarItems() {
        // Returns null rather than an empty list of tool-bar items to hide.
        return null;
    }

    @Override
    protected List<ContextMenuItemsEnum> getHideContextMenuItems() {
        return super.getHideContextMenuItems();
    }

    @Override
    public void initSpreadManager(String itemId, ReportModel reportModel, ITemplateModel templateModel, IModelCacheHelper modelCache, Map<String, String> filterDim) {
        // A new manager with one sheet, "Sheet1", replaces any earlier one; style-cell mode is
        // switched on before buildReportManager fills the sheet from the template.
        this.spreadManager = new EbSpreadManager();
        this.setCacheVar();
        IEBook ieBook = new EBook(new String[]{"Sheet1"});
        this.spreadManager.setEbook(ieBook);
        ieBook.getSheet(0).setStyleCell(true);
        this.spreadManager.buildReportManager(templateModel);
        // These steps run on the built manager in turn: hidden dimensions, page dimensions with
        // filterDim, formulas, and then indentation, which sets cellIndetCol.
        this.initHideDim(this.spreadManager, templateModel, modelCache);
        this.initPageDim(reportModel, this.spreadManager, modelCache, filterDim);
        this.initFormulaMap(templateModel, this.spreadManager);
        this.dealCellsIndent(this.spreadManager);
    }
    /**
     * The column invokeSpreadJson uses as the outline column; -1 means no indented cells were
     * found.
     */
    private int cellIndetCol =-1;


    private void dealCellsIndent(IEbSpreadManager ebSpreadManager) {

        // Keys are indent levels and values are the cells to indent by that level; for example,
        // key 2 sets text indent 2 on each non-null cell in its list.
        Map<Integer, List<ECell>> indentcells = ebSpreadManager.getIndentcells();
        if (indentcells !=null && indentcells.size() >0) {
            // A one-element array holds the column because a lambda cannot assign a local
            // variable. It takes the column of the first cell in the first non-empty list met in
            // the map's iteration order.
            Integer[] col = new Integer[1];
            indentcells.forEach((key, cells) -> {
                int ti = key.intValue();
                if (cells !=null&& cells.size() > 0) {
                    if(col[0]==null){
                        col[0]= cells.get(0).getCol();
                    }
                    cells.forEach(cell -> {
                        if (cell != null) {
                            ((StyleCell) cell).setTextIndent(ti);
                        }
                    });
                }
            });
            if (col[0] != null) {
                cellIndetCol=col[0];
            }
        }

    }


}
