/*
 * Locks spread cells whose full set of dimension members appears in the lookup table from the
 * adjust service, in both the plain sheet pass (control) and the fixed-area pass (controlfix).
 * Each pass first asks ApproveAdjustUtils whether approve adjust applies; when it does, no member
 * lookup is made and no cell is locked. Otherwise page members are combined with row and column
 * members, later sources overriding earlier ones on the same key, and each cell's map is matched
 * against the table. Plain sheets get their StyleCell objects locked in place; fixed areas get
 * lock styles queued on the context.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.ApproveAdjustUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.common.utils.adjustdecompose.AdjustServiceHelper;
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

/**
 * description: 分录数据调整不可修改的单元格
 */
public class AdjustDecomposeCellLockController implements ISpreadLockControl {

    private final static Log log = LogFactory.getLog(AdjustDecomposeCellLockController.class);

    /**
     * The view and bill are passed to the approve-adjust check; billInfo may be null, in which
     * case bill id 0 is passed and the spread is never treated as virtual.
     */
    private IFormView view;
    private ApproveBillInfo billInfo;

    public AdjustDecomposeCellLockController(IFormView view, ApproveBillInfo billInfo) {
        this.view = view;
        this.billInfo = billInfo;
    }

    @Override
    public String getLockKey() {
        return "AdjustDecomposeLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        try {
            IEbSpreadManager ebSpreadManager = spreadLockContext.getEbSpreadManager();
            Long modelId = ebSpreadManager.getModelobj().getId();
            boolean isVirtual = false;
            // The spread counts as virtual when a bill is present and the current report process
            // id differs from the bill's source report id; a null bill leaves it false.
            if(billInfo != null && !ConvertUtils.toLong(ebSpreadManager.getReportProcessId()).equals(billInfo.getSourceRptId())) {
                isVirtual = true;
            }
            // True means approve adjust applies, in which case dinCheckDimsLockAdjust skips the
            // member lookup and adds no cell to any lock list.
            boolean approveAdjust = ApproveAdjustUtils.getInstance().approveAdjust(modelId, ebSpreadManager.getReportProcessId(), view, billInfo != null ? billInfo.getBillId() : 0L, isVirtual);
            // 获取该来源下全部单元格维度数据进行循环
            dinCheckDimsLockAdjust(spreadLockContext, approveAdjust);
        } catch (Exception e) {
            // Any failure, including one raised during the lock pass, surfaces as a KDBizException
            // that carries only the original message.
            throw new KDBizException(e.getMessage());
        }
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        try{
            IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
            Long modelId = ebSpreadManager.getModelobj().getId();
            boolean isVirtual = false;
            if(billInfo != null && !ConvertUtils.toLong(ebSpreadManager.getReportProcessId()).equals(billInfo.getSourceRptId())) {
                isVirtual = true;
            }
            // Same virtual and approve-adjust test as control, feeding the fixed-area pass
            // instead.
            boolean approveAdjust = ApproveAdjustUtils.getInstance().approveAdjust(modelId, ebSpreadManager.getReportProcessId(), view, billInfo != null ? billInfo.getBillId() : 0L, isVirtual);
            // 获取该来源下全部单元格维度数据进行循环
            fixCheckDimsLockAdjust(fixSpreadLockContext, approveAdjust);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Delegates to AdjustServiceHelper with the model cache, business model id, dataset id and
     * dimension views. Callers look up the result by the hashCode of a cell's full member map and
     * then confirm with contains, so two maps sharing a hash bucket cannot lock each other's cell.
     */
    public Map<Integer, Set<Map<String, String>>> getAdjustMemberMap(IEbSpreadManager ebSpreadManager, Map<String, String> allDimMap) {
        IModelCacheHelper modelCacheHelper = ebSpreadManager.getModelCacheHelper();
        return AdjustServiceHelper.getAdjustMemberMap(modelCacheHelper,ebSpreadManager.getBusModelid(),ebSpreadManager.getDatasetid(),allDimMap,ebSpreadManager.getDimemsionViews());
    }

    /**
     * Walks every sheet of the book cell by cell, builds each cell's member map from page, row and
     * column members, and records matches as [row, col] pairs for locking.
     */
    private void dinCheckDimsLockAdjust(SpreadLockContext spreadLockContext,boolean approveAdjust) {
        IEbSpreadManager ebSpreadManager = spreadLockContext.getEbSpreadManager();
        if(ebSpreadManager == null){
            return;
        }
        IEBook ebook = ebSpreadManager.getEbook();
        if(ebook == null){
            return;
        }
        //参与判定的维度
        Map<String, String> allDimMap = new HashMap<>(16);
        //页面维度
        Map<String, PageViewDimMember> pageViewDimMemberMap = ebSpreadManager.getPageViewDims();
        if(pageViewDimMemberMap != null){
            // Page dimensions with no member or member number map to an empty string rather than
            // being dropped, so the key still takes part in the match.
            allDimMap = pageViewDimMemberMap.entrySet().stream().filter(Objects::nonNull)
                    .collect(Collectors.toMap(Map.Entry::getKey
                            , kv -> kv.getValue() != null && kv.getValue().getNumber() != null ? kv.getValue().getNumber(): ""));
        }
        //查询是否有运营调整锁定成员 生成map 如果没有则不锁定
        Map<Integer, Set<Map<String, String>>> adjustMemberMap = new HashMap<>(16);
        // Fetched only when approve adjust does not apply; an empty result means nothing can
        // match, so the pass ends before any sheet is touched.
        if(!approveAdjust) {
            adjustMemberMap = getAdjustMemberMap(ebSpreadManager,allDimMap);
            if(adjustMemberMap.isEmpty()){
                return;
            }
        }
        //普通sheet 只判断可编辑单元格
        for (Iterator<ISheet> iterator = ebook.iterator(); iterator.hasNext();) {
            List<Integer[]> lockIndex = new ArrayList<>(16);
            ISheet sheet = iterator.next();
            //区间 rowStart<=row<rowEnd
            int rowStart = Math.max(sheet.getDimRowStart(), 0);
            int rowEnd = sheet.getRealMaxRows();
            //区间 colStart<=col<colEnd
            int colStart = Math.max(sheet.getDimColStart(), 0);
            int colEnd = sheet.getRealMaxCols();
            for (int i = rowStart; i < rowEnd; i++) {
                // Each row starts from a fresh copy of the page members, so one row's members
                // never carry into the next.
                Map<String, String> dimMemberMap = new HashMap<>(allDimMap);
                Map<String, CellDimMember> rowDims = ebSpreadManager.getRowpartitionDimMemsByRow(i);
                //当前行没有维度成员则跳过
                if (rowDims == null || rowDims.size() == 0) {
                    continue;
                }
                Map<String, String> rowDimMemberMap = rowDims.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));
                // Row members override page members that share a dimension key.
                dimMemberMap.putAll(rowDimMemberMap);
                for (int j = colStart; j < colEnd; j++) {
                    Map<String, CellDimMember> colDims = ebSpreadManager.getColpartitionDimMemsByCol(j);
                    //当前列没有维度成员则跳过
                    if (colDims == null || colDims.size() == 0) {
                        continue;
                    }
                    ECell eCell = sheet.getECell(i, j);
                    if (!(eCell instanceof StyleCell)) {
                        continue;
                    }
                    StyleCell styleCell = (StyleCell) eCell; // 获取单元格
                    // Cells that are already locked are skipped, so only editable cells can be
                    // added to lockIndex.
                    if (!styleCell.isLocked()) {
                        Map<String, String> colDimMemberMap = colDims.entrySet().stream()
                                .collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));
                        // Each column's members go into a copy of the row's map, so no key of an
                        // earlier column takes part in the match.
                        Map<String, String> cellDimMemberMap = new HashMap<>(dimMemberMap);
                        cellDimMemberMap.putAll(colDimMemberMap);
                        //若结果不为空则存在数据表中锁定的成员
                        if(!approveAdjust) {
                            // Example: page {Entity=E01}, row {Account=A1} and column {Period=M01}
                            // give {Entity=E01, Account=A1, Period=M01}; the cell is locked only
                            // if a map with exactly these keys and values is in the bucket for
                            // that hashCode.
                            Set<Map<String, String>> adjustMemberSet = adjustMemberMap.get(cellDimMemberMap.hashCode());
                            if (adjustMemberSet != null && adjustMemberSet.contains(cellDimMemberMap)) {
                                lockIndex.add(new Integer[]{i, j});
                            }
                        }
                    }
                }
            }
            // Runs for every sheet even when lockIndex is empty, which is always the case when
            // approve adjust applies.
            lockSheetCell(sheet, lockIndex);
            // Called once per sheet; each sheet's cells are added to those already recorded.
            spreadLockContext.setLockCells(lockIndex);
        }
    }

    /**
     * Fixed-area counterpart of dinCheckDimsLockAdjust: each multi-area manager is scanned over
     * its value region, and matches become lock styles instead of changes to the cells themselves.
     */
    private void fixCheckDimsLockAdjust(FixSpreadLockContext fixSpreadLockContext,boolean approveAdjust) {
        IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
        if(ebSpreadManager == null){
            return;
        }
        //固定区域管理列表
        List<MultiAreaManager> multiAreaManager =  ebSpreadManager.getMultiAreaManager();
        if(multiAreaManager == null || multiAreaManager.size() == 0){
            return;
        }

        //参与判定的维度
        Map<String, PageViewDimMember> pageViewDimMemberMap = ebSpreadManager.getPageViewDims();
        Map<String, String> pageDimMemberMap = new HashMap<>(16);
        if(pageViewDimMemberMap != null){
            pageDimMemberMap = pageViewDimMemberMap.entrySet().stream().filter(Objects::nonNull)
                    .collect(Collectors.toMap(Map.Entry::getKey
                            , kv -> kv.getValue() != null && kv.getValue().getNumber() != null ? kv.getValue().getNumber(): ""));
        }
        Map<Integer, Set<Map<String, String>>> adjustMemberMap = new HashMap<>(16);
        if(!approveAdjust) {
            //查询是否有运营调整锁定成员 生成map 如果没有则不锁定
            adjustMemberMap = getAdjustMemberMap(ebSpreadManager,pageDimMemberMap);
            if(adjustMemberMap.isEmpty()){
                return;
            }
        }

        for(MultiAreaManager areaManager : multiAreaManager){
            if(areaManager == null){
                continue;
            }
            Map<String, PageViewDimMember> hideMemberMap = areaManager.getAreaPageViewDims(); //区域维度
            // Area dimensions are written into a copy of the page map, so no later area inherits
            // them.
            Map<String, String> areaDimMemberMap = new HashMap<>(pageDimMemberMap);
            if(hideMemberMap != null){
                for(Map.Entry<String,PageViewDimMember> entry : hideMemberMap.entrySet()){
                    PageViewDimMember pageViewDimMember = entry.getValue();
                    // Area members override page members on the same key, and a null member maps
                    // to an empty string.
                    areaDimMemberMap.put(entry.getKey(), pageViewDimMember != null ? pageViewDimMember.getNumber() : "");
                }
            }

            List<Integer[]> lockIndex = new ArrayList<>(16);
            RangeModel areaRange = areaManager.getAreaRange();
            // Areas with no range or no value-area start are skipped and get no lock.
            if( areaRange == null){
                continue;
            }
            MultiAreaManager.ValueArea areaStart = areaManager.getValueAreaStart();
            if( areaStart == null){
                continue;
            }
            //区间 colStart<=col<=colEnd
            int colStart = areaStart.getCol_start();
            int colEnd = areaRange.getXEnd();
            //区间 rowStart<=row<=rowEnd
            int rowStart = areaStart.getRow_start();
            int rowEnd = areaRange.getYEnd();
            for (int i = rowStart; i <= rowEnd; i++) {

                // Members are looked up by offset from the value-area start, while lockIndex
                // stores the absolute position; with rowStart 5, row 7 reads the area's row 2 and
                // is recorded as row 7.
                Map<String, String> rowDims = getRowpartitionDimMemsByRow(areaManager, i - rowStart);
                if (rowDims == null || rowDims.size() == 0) {
                    continue;
                }
                // Copied per row so members of the previous row do not carry over.
                Map<String, String> dimMemberMap = new HashMap<>(areaDimMemberMap);
                dimMemberMap.putAll(rowDims);
                for (int j = colStart; j <= colEnd; j++) {
                    Map<String, String> colDims = getColpartitionDimMemsByCol(areaManager, j - colStart);
                    //当前列没有维度成员则跳过
                    if (colDims == null || colDims.size() == 0) {
                        continue;
                    }

                    Map<String, String> cellDimMemberMap = new HashMap<>(dimMemberMap);
                    cellDimMemberMap.putAll(colDims);

                    //若结果不为空则存在数据表中锁定的成员
                    if(!approveAdjust) {
                        Set<Map<String, String>> adjustMemberSet = adjustMemberMap.get(cellDimMemberMap.hashCode());
                        if (adjustMemberSet != null && adjustMemberSet.contains(cellDimMemberMap)) {
                            lockIndex.add(new Integer[]{i, j});
                        }
                    }
                }
            }
            // Each area with matches adds its own AreasStyle; userStyle decides whether the dark
            // background is applied.
            lockSheetCellFix(fixSpreadLockContext, lockIndex,areaManager.isUserStyle());
        }
    }

    /**
     * Converts an area's row members to dimension-to-member-number pairs and drops entries whose
     * member is null. Returns null when the area has no members at that offset, which the caller
     * treats as a row to skip.
     */
    private Map<String, String> getRowpartitionDimMemsByRow(MultiAreaManager areaManager, int row) {
        Map<String, CellDimMember> rowDims = areaManager.getRowpartitionDimMemsByRow(row);
        if (rowDims != null){
            return rowDims.entrySet().stream().filter(e -> e.getValue() != null)
                    .collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));
        }
        return null;
    }
    /**
     * Column counterpart of getRowpartitionDimMemsByRow, with the same null handling.
     */
    private Map<String, String> getColpartitionDimMemsByCol(MultiAreaManager areaManager, int col) {
        Map<String, CellDimMember> colDims = areaManager.getColpartitionDimMemsByCol(col);
        if (colDims != null){
            return colDims.entrySet().stream().filter(e -> e.getValue() != null)
                    .collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getDimMemberNumber()));
        }
        return null;
    }

    //锁定SpreadManager表格
    public void lockSheetCell(ISheet sheet, List<Integer[]> lockIndex) {
        // Changes cells in place: each listed StyleCell is locked and shaded with the shared dark
        // color, and positions holding no StyleCell are left alone.
        for (Integer[] arr : lockIndex) {
            int row = arr[0];
            int col = arr[1];
            ECell eCell = sheet.getECell(row, col);
            if (eCell instanceof StyleCell) {
                StyleCell styleCell = (StyleCell)eCell;
                styleCell.setLocked(true);
                styleCell.setBackColor(AllCellLockController.DARKCOLOR);
            }
        }
        if ( lockIndex.size()>0) {
            log.info("locked by AdjustDecomposeCellLockController lockIndex="+lockIndex );
        }
    }

    /**
     * Builds one lock style covering every listed cell and appends it to the context's area
     * styles; a null or empty list adds nothing.
     */
    private void lockSheetCellFix(FixSpreadLockContext fixSpreadLockContext, List<Integer[]> lockIndex,boolean userStyle) {
        if( lockIndex == null || lockIndex.size()==0){
            return;
        }
        AreasStyle areasStyle = new AreasStyle();
        CellStyleInfo styleInfo = new CellStyleInfo();
        if(!userStyle) {    //用户自定义样式时不设置锁定颜色
            styleInfo.setBkc(AllCellLockController.DARKCOLOR);
        }
        styleInfo.setL(true);
        // Positions of the row and the column within each [row, col] pair.
        int rowIndex = 0;
        int colIndex = 1;
        List<CellArea> range = new ArrayList<>(lockIndex.size() * 2);
        for (Integer[] indexes : lockIndex) {
            //不合并，一个个加入即可
            CellArea cellArea = new CellArea(indexes[rowIndex], indexes[colIndex], 1, 1);
            range.add(cellArea);
        }
        areasStyle.setStyle(styleInfo);
        areasStyle.setRange(range);
        fixSpreadLockContext.getAreasStyles().add(areasStyle);
        if ( lockIndex.size()>0) {
            log.info("locked by AdjustDecomposeCellLockController lockIndex="+lockIndex );
        }
    }

}
