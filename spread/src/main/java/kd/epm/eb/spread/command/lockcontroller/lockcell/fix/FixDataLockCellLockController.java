/*
 * Locks parts of a fixed-value sheet by asking a data-lock cache whether a combination of
 * controlled-dimension members is locked. controlfix builds a member array with one slot per
 * controlled dimension. It fills the slots first from the sheet's page-view dimensions, then for
 * each area from that area's page-view dimensions. When every slot is filled, one lookup decides
 * for the whole sheet or the whole area. Otherwise the remaining slots are filled from the row or
 * column headers and checked per row, per column or per cell. Each step works on its own copy of
 * the array, and locked ranges go back to the context as styles or row/column locks.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockService;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockUtils;
import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 固定值表数据锁定
 */
public class FixDataLockCellLockController implements ISpreadLockControl {
    private static final Log log = LogFactory.getLog(FixDataLockCellLockController.class);

    /**
     * Returns the fixed key under which this controller identifies itself.
     */
    @Override
    public String getLockKey() {
        return "FixDataLock";
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        //相同的维度交集的情况下，检查数据锁定情况，如果有锁定则锁定模板
        Long bizModel = fixSpreadLockContext.getEbSpreadManager().getBusModelid();
        // The model id and business model id together select the lock cache that all lookups below
        // use.
        Long modelId = fixSpreadLockContext.getEbSpreadManager().getModelobj().getId();
        IBgmdDataLockCache dataLockCache = BgmdDataLockService
                .getInstance().getDataLockCache(modelId, bizModel);
        // Maps each controlled dimension number to its slot in the member array given to
        // isDataLock, so the array length equals the map size and slot order follows the map's
        // values.
        Map<String, Integer> controlDimNumbers = BgmdDataLockUtils.getControlDimNumberMap();
        //固定值，先从pageview中找成员，找不到的话，再从cells中找,交集都找不到，则不处理
        IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
        //受控维度，如果pageview中没有，则为null
        String[] members = new String[controlDimNumbers.size()];
        // A controlled dimension missing from the page view, or present with a null member, leaves
        // its slot null, which later forces the per-area or per-row checks.
        for (Map.Entry<String, PageViewDimMember> entry : ebSpreadManager.getPageViewDims().entrySet()) {
            String dimNumber = entry.getKey();
            String memNumber = entry.getValue() != null ? entry.getValue().getNumber() : null;
            if (controlDimNumbers.containsKey(dimNumber)) {
                members[controlDimNumbers.get(dimNumber)] = memNumber;
            }
        }
        //全量维度直接判断
        if (checkFull(members)) {
            if (dataLockCache.isDataLock(members)) {
                fixSpreadLockContext.lockAllData(null, FixPageViewDimNoLeafController.DARKCOLOR);
                log.info("locked by FixDataLockCellLockController");
            }
        } else {
            //如果是取区域中的成员，存在多个区域，每个区域的成员不同
            for (MultiAreaManager multiAreaManager : fixSpreadLockContext.getEbSpreadManager().getMultiAreaManager()) {
                //复制一份members
                String[] members2 = copyMembers(members);
                // Members from this area's own page view overwrite the sheet-level values in the
                // copy only, so one area's members never reach another area.
                Map<String, PageViewDimMember> pageViewDimMemberMap = multiAreaManager.getAreaPageViewDims();
                for (Map.Entry<String, PageViewDimMember> entry : pageViewDimMemberMap.entrySet()) {
                    String dimNumber = entry.getKey();
                    String memNumber = entry.getValue() != null ? entry.getValue().getNumber() : null;
                    if (controlDimNumbers.containsKey(entry.getKey())) {
                        members2[controlDimNumbers.get(dimNumber)] = memNumber;
                    }
                }
                //整个区域的维度都知道了，则可以按区域锁定
                if (checkFull(members2)) {
                    if (dataLockCache.isDataLock(members2)) {
                        MultiAreaManager.ValueArea valueArea = multiAreaManager.getValueAreaStart();
                        // The row count runs from the first data row to the area's end row
                        // inclusive, so y_end 10 with data_row_start 3 gives 8 rows; columns are
                        // computed the same way.
                        int rows = multiAreaManager.getAreaRange().getY_end() - valueArea.getData_row_start() + 1;
                        int cols = multiAreaManager.getAreaRange().getX_end() - valueArea.getData_col_start() + 1;

                        // Areas with a user style keep the context's default style; the others get
                        // the yellow lock colour.
                        AreasStyle areasStyle = multiAreaManager.isUserStyle() ? fixSpreadLockContext.getAreaStyle() :
                                fixSpreadLockContext.getAreaStyle(null, FixPageViewDimNoLeafController.YELLOW_COLOR);
                        CellArea cellArea = new CellArea(valueArea.getData_row_start(), valueArea.getData_col_start(),
                                rows, cols);
                        areasStyle.getRange().add(cellArea);
                        fixSpreadLockContext.getAreasStyles().add(areasStyle);
                        log.info(multiAreaManager.getAreaRange() + " locked by FixDataLockCellLockController " +
                                JSON.toJSONString(members2) + " cellArea=" + cellArea);
                    }
                } else {
                    //单行判断和单列判断，按行判断
                    List<List<CellDimMember>> rowdimmems = multiAreaManager.getRowpartitionDimMems();
                    List<List<CellDimMember>> coldimmems = multiAreaManager.getColpartitionDimMems();
                    //行上的成员位置和表格位置，列上还原成表格位置
                    List<Pair<Integer, Integer>> rowPairs = genPairs(controlDimNumbers, multiAreaManager.getRowHeaders());
                    List<Pair<Integer, Integer>> colPairs = genPairs(controlDimNumbers, multiAreaManager.getColHeaders());
                    //行或列解析方式
                    if (rowPairs.isEmpty()) {
                        genCellDataLockByOneAxis(fixSpreadLockContext, multiAreaManager, dataLockCache,
                                coldimmems, colPairs, members2, false);
                    } else if (colPairs.isEmpty()) {
                        genCellDataLockByOneAxis(fixSpreadLockContext, multiAreaManager, dataLockCache,
                                rowdimmems, rowPairs, members2, true);
                    } else {
                        genCellDataLockByTwoAxis(fixSpreadLockContext, multiAreaManager, dataLockCache,
                                rowPairs, colPairs, members2);
                    }
                }
            }
        }


    }

    /**
     * <p>
     * 仅通过一个轴进行锁定处理
     * </p>
     */
    private void genCellDataLockByOneAxis(FixSpreadLockContext fixSpreadLockContext,
                                          MultiAreaManager multiAreaManager,
                                          IBgmdDataLockCache dataLockCache,
                                          List<List<CellDimMember>> rowcoldimmems,
                                          List<Pair<Integer, Integer>> rowcolPairs,
                                          String[] members,
                                          boolean isRow) {
        // The loop index is both the position in the partition list and the row or column offset
        // passed to lockRowCol.
        for (int rowcol = 0; rowcol < rowcoldimmems.size(); rowcol++) {

            List<CellDimMember> cellDimMembers = rowcoldimmems.get(rowcol);
            if (CollectionUtils.isEmpty(cellDimMembers)) {
                continue;
            }
            String[] currentMembers = copyMembers(members);
            boolean isFack = false;

            for (Pair<Integer, Integer> pair : rowcolPairs) {
                // p1 picks the member at the header's position; a null member means this row or
                // column has no member for that dimension, so it is skipped without a lookup.
                CellDimMember cellDimMember = cellDimMembers.get(pair.p1);
                if (cellDimMember == null) {
                    isFack = true;
                    break;
                }
                // p2 is the slot in the member array, which gets this row's or column's member for
                // the dimension.
                currentMembers[pair.p2] = cellDimMember.getDimMemberNumber();
            }
            //是否满足
            if (!isFack) {
                if (dataLockCache.isDataLock(currentMembers)) {
                    fixSpreadLockContext.lockRowCol(null, FixPageViewDimNoLeafController.YELLOW_COLOR, rowcol, multiAreaManager, isRow);
                    log.info("locked by FixDataLockCellLockController " + JSON.toJSONString(currentMembers)
                            + (isRow ? (" row=") : (" col=")) + rowcol);
                }
            }
        }
    }

    /**
     * <p>
     * 通过两个轴进行锁定单元格信息
     * </p>
     */
    private void genCellDataLockByTwoAxis(FixSpreadLockContext fixSpreadLockContext,
                                          MultiAreaManager multiAreaManager,
                                          IBgmdDataLockCache dataLockCache,
                                          List<Pair<Integer, Integer>> rowPairs,
                                          List<Pair<Integer, Integer>> colPairs,
                                          String[] members) {
        //行和列上交叉的成员加上其余成员判断
        List<List<CellDimMember>> rowdimmems = multiAreaManager.getRowpartitionDimMems();
        List<List<CellDimMember>> coldimmems = multiAreaManager.getColpartitionDimMems();

        // One style object collects every locked cell of the area and is added to the context only
        // if at least one cell was locked.
        AreasStyle areasStyle = multiAreaManager.isUserStyle() ? fixSpreadLockContext.getAreaStyle() :
                fixSpreadLockContext.getAreaStyle(null, FixPageViewDimNoLeafController.YELLOW_COLOR);
        //每个区域的起始点
        MultiAreaManager.ValueArea valueAreaPoint = multiAreaManager.getValueAreaStart();
        for (int row = 0; row < rowdimmems.size(); row++) {

            List<CellDimMember> cellDimMembers = rowdimmems.get(row);
            if (CollectionUtils.isEmpty(cellDimMembers)) {
                continue;
            }
            // Fresh copy per row so members from an earlier row never carry over.
            String[] currentMembers = copyMembers(members);
            boolean isFack = false;
            //行上的最底层成员，方便与列上的最低层成员碰撞
            for (Pair<Integer, Integer> firstPair : rowPairs) {
                CellDimMember cellDimMember = cellDimMembers.get(firstPair.p1);
                if (cellDimMember == null) {
                    isFack = true;
                    break;
                }
                currentMembers[firstPair.p2] = cellDimMember.getDimMemberNumber();
            }
            // A row missing a member for any row-axis dimension is skipped for every column.
            if (isFack) {
                continue;
            }
            //行上的成员全部都在，则按列固定成员逐个进行判断
            for (int col = 0; col < coldimmems.size(); col++) {
                List<CellDimMember> cellDimMembers2 = coldimmems.get(col);
                if (CollectionUtils.isEmpty(cellDimMembers2)) {
                    continue;
                }
                // Copying the row-filled array keeps one column's members from leaking into the
                // next column of the same row.
                String[] currentMembers2 = copyMembers(currentMembers);
                isFack = false;
                for (Pair<Integer, Integer> secondPair : colPairs) {
                    CellDimMember cellDimMember = cellDimMembers2.get(secondPair.p1);
                    if (cellDimMember == null) {
                        isFack = true;
                        break;
                    }
                    currentMembers2[secondPair.p2] = cellDimMember.getDimMemberNumber();
                }
                //如果都满足，则判断是否锁定
                if (!isFack) {
                    //判断，逐个锁定
                    if (dataLockCache.isDataLock(currentMembers2)) {
                        // The cell sits at the data start plus the partition offsets, so a data
                        // start of (3, 2) with row 1 and column 4 locks the single cell (4, 6).
                        CellArea cellArea = new CellArea(valueAreaPoint.getData_row_start() + row, valueAreaPoint.getData_col_start() + col
                                , 1, 1);
                        areasStyle.getRange().add(cellArea);
                        log.info(multiAreaManager.getAreaRange() + " locked by FixDataLockCellLockController " +
                                JSON.toJSONString(currentMembers2) + " cellArea=" + cellArea);
                    }
                }
            }
        }
        if (!areasStyle.getRange().isEmpty()) {
            fixSpreadLockContext.getAreasStyles().add(areasStyle);
        }

    }




    /**
     * Null headers are skipped but still advance the index, so p1 stays equal to the header's
     * position in the list, and a header yields a pair only if its type is "Dimension" and its
     * number is a controlled dimension.
     */
    private List<Pair<Integer, Integer>> genPairs(Map<String, Integer> controlDimNumbers, List<IHeaderInfo> headerInfos) {
        List<Pair<Integer, Integer>> pairs = new ArrayList<>(10);
        for (int i = 0; i < headerInfos.size(); i++) {
            IHeaderInfo headerInfo = headerInfos.get(i);
            if (headerInfo == null) continue;
            if ("Dimension".equals(headerInfo.getType())
                    && controlDimNumbers.containsKey(headerInfo.getNumber())) {
                pairs.add(new Pair<>(i, controlDimNumbers.get(headerInfo.getNumber())));
            }
        }
        return pairs;
    }

    /**
     * <p>
     * 拷贝成员列表
     * </p>
     */
    private String[] copyMembers(String[] members) {
        // Copies the array element by element so that changing the copy never alters the caller's
        // array.
        String[] currentMembers = new String[members.length];
        System.arraycopy(members, 0, currentMembers, 0, members.length);
        return currentMembers;
    }

    /**
     * Returns false as soon as any slot is null; an empty array counts as full.
     */
    private boolean checkFull(String[] members) {
        for (String member : members) {
            if (member == null) return false;
        }
        return true;
    }
}
