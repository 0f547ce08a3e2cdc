/*
 * Reads metric enumeration rows from Excel workbooks into maps with "number" and "name" keys.
 * execute walks the workbooks in order, adds one ValidResult per workbook to the caller's list,
 * and gathers the rows that transMembers returns for each. transMembers scans the first sheet from
 * the data row on and records a row error when number or name is empty. When any error was
 * recorded, it drops all of that workbook's rows.
 */
package kd.epm.eb.olap.service.view.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.excelImport.POIUtils;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;
import kd.epm.eb.olap.service.view.valid.ValidResult;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jetbrains.annotations.NotNull;

public class MetricEnumExcelmportHandler {

	public final static Log log = LogFactory.getLog(MemberExcelImportHandler.class);

	private final SaveMemberContext context;

	/**
	 * The header row and the first data row that getHeadRowIndex and getBeginDataRowIndex return
	 * unless a subclass overrides them.
	 */
	public static final int HEAD_ROW_INDEX = 2;
	public static final int DATA_ROW_INDEX = 3;

	protected int getBeginDataRowIndex() {
		return DATA_ROW_INDEX;
	}

	/**
	 * The loop stops at the first row whose zero-based POI row number is above this value; a row
	 * numbered exactly 1000000 is still read.
	 */
	protected int getMaxRowCount() {
		return 1000000;
	}

	protected int getHeadRowIndex() {
		return HEAD_ROW_INDEX;
	}

	protected SaveMemberContext getContext() {
		return context;
	}

	public MetricEnumExcelmportHandler(   SaveMemberContext context) {
		this.context = context;
	}

	/**
	 * Null or empty input returns an empty list without touching workBookValid. Otherwise
	 * workBookValid gets one entry per workbook in the same order, even for a workbook that yields
	 * no rows, so its index i matches workbooks.get(i).
	 */
	public List<Map<String, String>> execute(List<Workbook> workbooks, List<ValidResult<String>> workBookValid, @NotNull LogStats stats) {

		if (workbooks == null || workbooks.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<Map<String, String>> result = new ArrayList<>(16);
		for (Workbook _workBook : workbooks) {

			ValidResult<String> valid = new ValidResult<>();
			workBookValid.add(valid);

			// c is null when the workbook failed validation, and such a workbook adds nothing to
			// result.
			List<Map<String , String>> c = transMembers(_workBook, valid, stats);
			if (CollectionUtils.isNotEmpty(c)) {
				result.addAll(c);
			}
		}
		return result;
	}

	protected List<Map<String , String>> transMembers(Workbook workbook, ValidResult<String> workValid, @NotNull LogStats stats) {

		stats.addInfo("begin-loadAndValid-sheet.");
		// 1 读取数据
		List<Map<String, String>> result = new ArrayList<>(16);
		Sheet _sheet = workbook.getSheetAt(0);
		// The header row's width bounds the empty-row check below, so the first sheet must have a
		// row at getHeadRowIndex().
		int lastCellNum = _sheet.getRow(getHeadRowIndex()).getLastCellNum();
		Iterator<Row> rows = _sheet.rowIterator();
		while (rows.hasNext()) {
			Row row = rows.next();
			if (row.getRowNum() > getMaxRowCount()) {
				break;
			}
			// With the defaults, rows 0 to 2 are passed over and data starts at row 3, the fourth
			// sheet row. Rows that POIUtils.isBreak flags for the header width are skipped, and
			// scanning goes on after them.
			if (row.getRowNum() >= getBeginDataRowIndex() && !POIUtils.isBreak(row, lastCellNum)) {
				// 2 行转换成Entry
				Map<String, String> rowValue = getRowValue(row);
				if (rowValue == null) {
					continue;
				}
				// 3 提前验证
				if(StringUtils.isEmpty(rowValue.get("number")) || StringUtils.isEmpty(rowValue.get("name"))) {
					// Records the zero-based POI row number and carries on, so every bad row in
					// the sheet is reported in one pass.
					workValid.addValidResult(row.getRowNum(),
							ResManager.loadKDString("编码或者名称为空、导入错误", "MetricEnumExcelmportHandler_1", "epm-eb-olap", new Object[0]));
					continue;
				}

				result.add(rowValue);
			}
		}
		stats.add("end-loadAndValid-sheet.");
		// One bad row discards every row of this workbook; callers read the reasons from
		// workValid.
		return workValid.isOk() ? result : null;
	}

	private Map<String, String> getRowValue(Row row) {
		if (row == null)
			return null;
		// Column 0 is read as number and column 1 as name; any further columns are ignored.
		int index = 0;
		Map<String, String> map=new HashMap<>(2);
		map.put("number",POIUtils.getStringValue(row.getCell(index++)));
		map.put("name",POIUtils.getStringValue(row.getCell(index++)));
		return map;
	}


}
