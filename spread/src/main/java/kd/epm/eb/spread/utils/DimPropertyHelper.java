package kd.epm.eb.spread.utils;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * Cells that show an extended property of a dimension: the user data they carry, and the value a
 * member has for a property.
 */
public class DimPropertyHelper {

    /**
     * Marks the cell as a property cell of the dimension: property number and name always, the
     * member and the shown value when given.
     */
    public static void setPropertyCellUserObject(ECell cell, String dimNumber, String memberNumber, String propertyNumber,
                                                 String propertyName, String propertyValue) {
        cell.setUserObject("propdim", dimNumber);
        cell.setUserObject("typenum", propertyNumber);
        cell.setUserObject("typename", propertyName);
        // A null or empty member or value leaves any earlier entry under that key unchanged.
        if (memberNumber != null && !memberNumber.isEmpty()) {
            cell.setUserObject("number", memberNumber);
        }
        if (propertyValue != null && !propertyValue.isEmpty()) {
            cell.setUserObject("propvalue", propertyValue);
        }
    }

    /** The name of the value the member has for the property of its dimension, or null. */
    public static String getMemberPropertyValue(Long memberId, Long dimensionId, String propertyNumber) {
        // The values are bound as parameters. When no row matches the result is null, and when
        // several match only the first name is returned.
        String sql = "select v.name from t_eb_memberpropertyvalue m join eb_custompropertyvalue v on v.id = m.fpropertyvalueid"
                + " join eb_customproperty p on p.id = v.property where m.fid = ? and p.dimension = ? and p.number = ?";
        return DB.query(BgBaseConstant.epm, sql, new Object[]{memberId, dimensionId, propertyNumber},
                rs -> rs.next() ? rs.getString(1) : null);
    }
}
