/*
 * Holds the short JSON field names that ESheetSerializer and EbSpreadManagerSerializer write and
 * ESheetDeSerializer reads back. The writer and the reader must agree on each name.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

public class EBserialConstant {
	protected static final String SM = "sm" ;
	protected static final String BOOK = "book";
	protected static final String SHEET_NAME = "sheetname";
	protected static final String VALUEAREAROWSTART = "vars";
	protected static final String VALUEAREACOLSTART = "vacs";
	protected static final String DIMROWSTART = "drs";
	protected static final String DIMCOLSTART = "dcs";
	protected static final String REALMAXROWS = "rmrs";
	protected static final String REALMAXCOLS = "rmcs";
	protected static final String ISDATACHANGED = "change";
	protected static final String ISSTYLECELL = "stylecell";
	protected static final String DEFAULTS = "defaults";
	protected static final String TABLE = "tb";

	/**
	 * Per-cell keys; everything above this line is a per-sheet or per-manager key.
	 */
	protected static final String VALUE = "v";
	protected static final String FORMULA = "f";
	protected static final String USEROBJECT = "ub";
	protected static final String TI = "ti";
	protected static final String FM = "fm";
	protected static final String FT= "ft";
	protected static final String ISFLOATCELL = "floatcell";
	protected static final String METRICROWINDEX = "metricRowIndex";
	protected static final String METRICCOLINDEX = "metricColIndex";

	protected static final String MEMBERDISPLAYTYPE = "mdt";

	/**
	 * Written after the table and read from the sheet tree before the table, so that indexed
	 * user-object references can be resolved.
	 */
	protected static final String USER_OBJECT_COUNT = "userobjectcount";
}
