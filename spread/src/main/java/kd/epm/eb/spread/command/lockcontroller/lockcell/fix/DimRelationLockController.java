/*
 * Finds spreadsheet cells whose combined page, row and column dimension members fail
 * DimensionRelationUtils.isValidRelation against the report process's dimension relations, and
 * locks them with a dark background. control walks every sheet of the ebook, writes the lock flag
 * straight onto StyleCell objects and hands the coordinates to the context. controlfix walks each
 * MultiAreaManager area and instead adds one locking AreasStyle per area to the
 * FixSpreadLockContext. Both paths first load the relation map, the relation id list and the
 * current period id through the form view, then test the page dimensions once. Member maps are
 * built in layers, each on a fresh copy: page members, then area hidden members (fix path only),
 * then row members, then column members.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.utils.ReportHelper;

public class DimRelationLockController implements ISpreadLockControl {

    private static final long serialVersionUID = -3752033820795248816L;

    private static final Log log = LogFactory.getLog(DimRelationLockController.class);

    /**
     * Supplies the page cache holding CURRENT_PERIOD and the form context for ReportHelper's
     * relation lookups; it is final and set only by the constructor.
     */
    private final IFormView view;

    public DimRelationLockController(IFormView view){
        this.view = view;
    }

    @Override
    public String getLockKey() {
        // Also used as the log key when the fix path records the locked coordinates.
        return "DimRelLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        lockVoidRelationMemberCell(spreadLockContext);
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext){
        lockVoidRelationMemberCellFix(fixSpreadLockContext);
    }

    /**
     * 锁定关联关系维度组合不存在的单元格
     *
     * @param spreadLockContext 锁定控制器上下文
     * */
    private void lockVoidRelationMemberCell(SpreadLockContext spreadLockContext){
        IEbSpreadManager ebSpreadManager = spreadLockContext.getEbSpreadManager();
        IModelCacheHelper modelCache = ebSpreadManager.getModelCacheHelper();
        Long processId = ebSpreadManager.getReportProcessId();
        Long bizModelId = ebSpreadManager.getBusModelid();

        // Keys are compared below with the row and column partition dimension names; an empty map
        // means no relation applies, so nothing is locked and the sheets are left untouched.
        Map<String, Set<String>> dimRelationMap = ReportHelper.getDimRelationMap(view, processId);
        if(dimRelationMap.isEmpty())
            return;

        // 当期id
        long currPeriodId = IDUtils.toLong(view.getPageCache().get("CURRENT_PERIOD"));
        // 关联关系Id集合
        List<Long> dimRelationList = ReportHelper.getDimRelation(view, processId);

        IEBook ebook = ebSpreadManager.getEbook();
        if(ebook == null)
            return;

        // 页面维度成员组合是否有效
        boolean pageDimIsValid = true;
        // A null page map leaves pageDimIsValid true, so only row and column members decide.
        Map<String, PageViewDimMember> pageViewDimMemberMap = ebSpreadManager.getPageViewDims();
        // Entries whose PageViewDimMember or member number is null are left out, so the page check
        // sees only dimensions with a chosen member.
        Map<String, String> pageDimMemberMap = new HashMap<>(16);
        if (pageViewDimMemberMap != null) {
            for(Map.Entry<String, PageViewDimMember> entry : pageViewDimMemberMap.entrySet()){
                if (entry.getValue() != null && entry.getValue().getNumber() != null)
                    pageDimMemberMap.put(entry.getKey(), entry.getValue().getNumber());
            }

            // pageDimIsValid is true when the page dimension combination is valid; false makes
            // every cell with column members lockable in the else branch below.
            pageDimIsValid =  DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, pageDimMemberMap, dimRelationMap, dimRelationList);
        }

        for (Iterator<ISheet> iterator = ebook.iterator(); iterator.hasNext(); ) {
            List<Integer[]> lockIndex = new ArrayList<>(16);
            ISheet sheet = iterator.next();

            // A negative start such as -1 is clamped to 0, so scanning begins at the first row or
            // column; the end bounds are exclusive here, unlike the fix path.
            int rowStart = Math.max(sheet.getDimRowStart(), 0);
            int rowEnd = sheet.getRealMaxRows();
            int colStart = Math.max(sheet.getDimColStart(), 0);
            int colEnd = sheet.getRealMaxCols();

            // 判断流水行维度是否存在关联关系
            List<String> rowpartitionDims = ebSpreadManager.getRowpartitionDims();
            boolean rowDimInRelation = false;
            // One relation key among the row partition dimensions is enough to require a per-row
            // check; the column loop below works the same way.
            for (String dim : rowpartitionDims) {
                if (dimRelationMap.containsKey(dim)) {
                    rowDimInRelation = true;
                    break;
                }
            }

            List<String> colpartitionDims = ebSpreadManager.getColpartitionDims();
            boolean colDimInRelation = false;
            for (String dim : colpartitionDims) {
                if (dimRelationMap.containsKey(dim)) {
                    colDimInRelation = true;
                    break;
                }
            }

            // Nothing on this sheet can fail, so it is not scanned and neither lockSheetCell nor
            // setLockCells is called for it.
            if(pageDimIsValid && !rowDimInRelation && !colDimInRelation)
                continue;

            for (int i = rowStart; i < rowEnd; i++) {
                if(pageDimIsValid){
                    // A fresh copy per row keeps one row's members from leaking into the next
                    // row's check.
                    Map<String, String> dimMemberMap = new HashMap<>(pageDimMemberMap);

                    boolean rowDimIsValid = true;
                    if(rowDimInRelation){
                        Map<String, CellDimMember> rowDims = ebSpreadManager.getRowpartitionDimMemsByRow(i);
                        // A row without row partition members has no combination to test, so none
                        // of its cells are locked.
                        if(rowDims == null || rowDims.size() == 0)
                            continue;

                        Map<String, String> rowDimMemberMap = rowDims.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));
                        dimMemberMap.putAll(rowDimMemberMap);
                        // Row members overwrite page members of the same dimension, e.g. page
                        // {A:a1} plus row {A:a2,B:b2} is tested as {A:a2,B:b2}.
                        rowDimIsValid = DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, dimMemberMap, dimRelationMap, dimRelationList);
                    }

                    for (int j = colStart; j < colEnd; j++) {
                        // When rowDimIsValid is false the row combination already fails, so
                        // every column in the row is locked without consulting column members.
                        if(rowDimIsValid){
                            // If no column dimension is a relation key, a row that passed has
                            // nothing left to fail, so no cell in it is locked.
                            if(colDimInRelation){
                                // 判断列维度是否存在关联关系
                                Map<String, CellDimMember> colDims = ebSpreadManager.getColpartitionDimMemsByCol(j);
                                // Columns without column members are skipped and stay unlocked.
                                if(colDims == null || colDims.size() == 0)
                                    continue;

                                ECell eCell;
                                // A StyleCell that is already locked is neither re-tested nor
                                // recorded in lockIndex.
                                if ((eCell = sheet.getECell(i, j)) instanceof StyleCell) {
                                    StyleCell styleCell = (StyleCell) eCell;
                                    if (styleCell.isLocked()) {
                                        continue;
                                    }
                                }

                                Map<String, String> colDimMemberMap = colDims.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));
                                // Each column's members go into a copy of the row's map, so no
                                // column keeps an earlier column's member.
                                Map<String, String> cellDimMemberMap = new HashMap<>(dimMemberMap);
                                cellDimMemberMap.putAll(colDimMemberMap);
                                if(!DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, cellDimMemberMap, dimRelationMap, dimRelationList))
                                    lockIndex.add(new Integer[]{i, j});
                            }
                        }else
                            lockIndex.add(new Integer[]{i, j});
                    }
                }else{
                    // The page combination already fails, so every column that has column members
                    // and is not already locked is recorded without calling isValidRelation; row
                    // members are not consulted.
                    for (int j = colStart; j < colEnd; j++) {
                        // 判断列维度是否存在关联关系
                        Map<String, CellDimMember> colDims = ebSpreadManager.getColpartitionDimMemsByCol(j);
                        if( colDims == null || colDims.size() == 0)
                            continue;

                        ECell eCell;
                        if ((eCell = sheet.getECell(i, j)) instanceof StyleCell) {
                            StyleCell styleCell = (StyleCell) eCell;
                            if (styleCell.isLocked()) {
                                continue;
                            }
                        }

                        lockIndex.add(new Integer[]{i, j});
                    }
                }

            }

            // Applies the lock to the sheet before the coordinates go to the context; an empty
            // list leaves the sheet unchanged.
            lockSheetCell(sheet, lockIndex);

            // Called once per sheet; each sheet's cells are added to those already recorded.
            spreadLockContext.setLockCells(lockIndex);
        }

    }


    /**
     * 锁定关联关系维度组合不存在的单元格
     *
     * @param fixSpreadLockContext 锁定控制器上下文
     * */
    private void lockVoidRelationMemberCellFix(FixSpreadLockContext fixSpreadLockContext){
        IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
        // Without a spread manager or any multi-area manager there is nothing to scan.
        if(ebSpreadManager == null)
            return;

        List<MultiAreaManager> multiAreaManager = ebSpreadManager.getMultiAreaManager();
        if(multiAreaManager == null || multiAreaManager.size() == 0)
            return;

        IModelCacheHelper modelCache = ebSpreadManager.getModelCacheHelper();
        Long processId = ebSpreadManager.getReportProcessId();
        Long bizModelId = ebSpreadManager.getBusModelid();

        Map<String, Set<String>> dimRelationMap = ReportHelper.getDimRelationMap(view, processId);
        if(dimRelationMap.isEmpty())
            return;

        // 当期id
        Long currPeriodId = IDUtils.toLong(view.getPageCache().get("CURRENT_PERIOD"));
        // 关联关系Id集合
        List<Long> dimRelationList = ReportHelper.getDimRelation(view, processId);

        boolean pageDimIsValid = true;
        // As in the sheet path, a null page map leaves the page combination valid.
        Map<String, PageViewDimMember> pageViewDimMemberMap = ebSpreadManager.getPageViewDims();
        Map<String, String> pageDimMemberMap = new HashMap<>(16);

        if (pageViewDimMemberMap != null) {
            // A null page member or member number maps to an empty string, unlike the non-fix
            // path, which drops such entries.
            pageDimMemberMap = pageViewDimMemberMap.entrySet().stream().filter(Objects::nonNull).collect(
                    Collectors.toMap(Map.Entry::getKey,
                            kv -> kv.getValue() != null && kv.getValue().getNumber() != null ? kv.getValue().getNumber() : ""));
            // As in the non-fix path, true means the page combination is valid.
            pageDimIsValid = DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, pageDimMemberMap, dimRelationMap, dimRelationList);
        }

        // Each area is scanned on its own and gets its own lockIndex and AreasStyle.
        for(MultiAreaManager areaManager : multiAreaManager){

            if(areaManager == null)
                continue;

            // 隐藏维度
            Map<String, PageViewDimMember> hideMemberMap = areaManager.getAreaPageViewDims();

            // Area page dimensions are written into a copy of pageDimMemberMap, so they reach no
            // later area; pageDimIsValid is not recomputed with them.
            Map<String, String> areaDimMemberMap = new HashMap<>(pageDimMemberMap);
            if(hideMemberMap != null){
                for(Map.Entry<String,PageViewDimMember> entry : hideMemberMap.entrySet()){
                    // A null hidden member becomes an empty string and, like any hidden member,
                    // replaces the page member of the same dimension for this area.
                    PageViewDimMember pageViewDimMember = entry.getValue();
                    areaDimMemberMap.put(entry.getKey(), pageViewDimMember != null ? pageViewDimMember.getNumber() : "");
                }
            }

            List<Integer[]> lockIndex = new ArrayList<>(16);

            RangeModel areaRange = areaManager.getAreaRange();
            // Areas without a range or a value-area start cannot be bounded and are skipped with
            // nothing locked.
            if(areaRange == null)
                continue;

            MultiAreaManager.ValueArea areaStart = areaManager.getValueAreaStart();
            if(areaStart == null)
                continue;

            // Bounds come from the value-area start and the area range end, and both ends are
            // inclusive: with row_start 5 and YEnd 7, rows 5, 6 and 7 are scanned.
            int colStart = areaStart.getCol_start();
            int colEnd = areaRange.getXEnd();
            int rowStart = areaStart.getRow_start();
            int rowEnd = areaRange.getYEnd();

            List<String> rowpartitionDims = areaManager.getRowpartitionDims();
            List<String> colpartitionDims = areaManager.getColpartitionDims();

            // 判断流水行维度是否存在关联关系
            boolean rowDimInRelation = false;
            // A null dimension list counts as having no relation dimension.
            if(rowpartitionDims != null){
                for (String dim : rowpartitionDims) {
                    if (dimRelationMap.containsKey(dim)) {
                        rowDimInRelation = true;
                        break;
                    }
                }
            }

            boolean colDimInRelation = false;
            if(colpartitionDims != null){
                for (String dim : colpartitionDims) {
                    if (dimRelationMap.containsKey(dim)) {
                        colDimInRelation = true;
                        break;
                    }
                }
            }

            // An area where no combination can fail gets no AreasStyle.
            if(pageDimIsValid && !rowDimInRelation && !colDimInRelation){
                continue;
            }

            for (int i = rowStart; i <= rowEnd; i++) {

                // Row members are looked up by offset inside the area, so sheet row 6 in the
                // example above is area row 1; rows with no row members are skipped even when the
                // page combination failed.
                Map<String, String> rowDims = getRowpartitionDimMemsByRow(areaManager, i -rowStart);
                if(rowDims == null || rowDims.size() == 0)
                    continue;

                boolean rowDimIsValid = true;
                Map<String, String> dimMemberMap = new HashMap<>(areaDimMemberMap);

                // When the page combination already failed the row is not tested, since every cell
                // with members is locked below anyway.
                if(pageDimIsValid && rowDimInRelation){
                    dimMemberMap.putAll(rowDims);
                    rowDimIsValid = DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, dimMemberMap, dimRelationMap, dimRelationList);
                }

                for (int j = colStart; j <= colEnd; j++) {
                    // Columns are likewise looked up by offset from colStart; a column without
                    // members is never locked.
                    Map<String, String> colDims = getColpartitionDimMemsByCol(areaManager, j - colStart);
                    if(colDims == null || colDims.size() == 0)
                        continue;

                    // The else branch covers a failed page or row combination and locks the cell
                    // without a column test.
                    if(pageDimIsValid && rowDimIsValid){
                        if(colDimInRelation){
                            // As in the sheet path, each column's members go into a copy of the
                            // row's map.
                            Map<String, String> cellDimMemberMap = new HashMap<>(dimMemberMap);
                            cellDimMemberMap.putAll(colDims);
                            if(!DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, cellDimMemberMap, dimRelationMap, dimRelationList))
                                lockIndex.add(new Integer[]{i, j});
                        }
                    }else
                        lockIndex.add(new Integer[]{i, j});

                }
            }

            // Coordinates stay sheet-absolute; userStyle decides whether the dark background comes
            // with the lock.
            lockSheetCellFix(fixSpreadLockContext,lockIndex,areaManager.isUserStyle());
        }
    }

    /**
     * Turns the area's CellDimMember map into dimension to member number, dropping null members; a
     * null from the area manager is passed on and the caller treats it like an empty map.
     */
    private Map<String, String> getRowpartitionDimMemsByRow(MultiAreaManager areaManager, int row){

        Map<String, CellDimMember> rowDims = areaManager.getRowpartitionDimMemsByRow(row);

        if(rowDims != null)
            return rowDims.entrySet().stream().filter(e -> e.getValue() != null).collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));

        return null;
    }

    /**
     * Column counterpart of getRowpartitionDimMemsByRow, with the same null handling.
     */
    private Map<String, String> getColpartitionDimMemsByCol(MultiAreaManager areaManager, int col){
        Map<String, CellDimMember> colDims = areaManager.getColpartitionDimMemsByCol(col);

        if(colDims != null)
            return colDims.entrySet().stream().filter(e -> e.getValue() != null).collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));

        return null;
    }

    /**
     * Builds one AreasStyle covering every recorded cell as a separate 1x1 CellArea and adds it to
     * the context; the lock flag is always set, the background only when the area does not use its
     * own style.
     */
    private void lockSheetCellFix(FixSpreadLockContext fixSpreadLockContext, List<Integer[]> lockIndex, boolean userStyle){

        if(lockIndex == null || lockIndex.size() == 0)
            return;

        AreasStyle areasStyle = new AreasStyle();
        CellStyleInfo styleInfo = new CellStyleInfo();
        if(!userStyle){
            styleInfo.setBkc(FixPageViewDimNoLeafController.DARKCOLOR);
        }
        styleInfo.setL(true);

        // Positions inside each Integer[] pair: row first, column second; pairs of any other
        // length are ignored.
        int rowIndex = 0;
        int colIndex = 1;

        List<CellArea> range = new ArrayList<>(lockIndex.size() * 2);
        for(Integer[] indexes : lockIndex){
            if(indexes != null && indexes.length == 2){
                CellArea cellArea = new CellArea(indexes[rowIndex], indexes[ colIndex], 1, 1);
                range.add(cellArea);
            }
        }

        areasStyle.setStyle(styleInfo);
        areasStyle.setRange(range);
        fixSpreadLockContext.getAreasStyles().add(areasStyle);
        // Logs the coordinates as JSON under the lock key.
        CommonServiceHelper.handleLog(log, this.getLockKey(), "locked by DimRelationLockController lockIndex=" + JSON.toJSONString(lockIndex));
    }

    /**
     * Marks each listed StyleCell locked and dark; coordinates that point at a cell of another
     * type, and malformed pairs, are ignored.
     */
    private void lockSheetCell(ISheet sheet, List<Integer[]> lockIndex){
        if( sheet == null || lockIndex == null || lockIndex.size() == 0)
            return;

        for(Integer[] arr : lockIndex){
            if(arr != null && arr.length == 2){
                int row = arr[0];
                int col = arr[1];
                final ECell eCell = sheet.getECell(row, col);
                if (eCell instanceof StyleCell) {
                    final StyleCell styleCell = (StyleCell)eCell;
                    styleCell.setLocked(true);
                    styleCell.setBackColor(FixPageViewDimNoLeafController.DARKCOLOR);
                }
            }
        }
    }

}
