/*
 * Decides whether a dimension number may carry custom properties by checking it against a fixed
 * set of system dimensions.
 */
package kd.epm.eb.common.entity.property;

import java.util.EnumSet;
import java.util.Set;

import kd.epm.eb.common.enums.SysDimensionEnum;

public class CustomPropertyUtils {

    /** 系统预置成员的维度（期间、数据类型、版本等），不能设置自定义属性 */
    private static final Set<SysDimensionEnum> NO_PROPERTY_DIMS = EnumSet.of(SysDimensionEnum.BudgetPeriod,
            SysDimensionEnum.DataType, SysDimensionEnum.Version, SysDimensionEnum.AuditTrail,
            SysDimensionEnum.ChangeType, SysDimensionEnum.Currency, SysDimensionEnum.Metric);

    /**
     * 维度能否设置自定义属性：实体、科目及自定义维度可以
     */
    public static boolean hasCustomProperty(String dimNumber) {
        // A null dimension number can carry no properties.
        if (dimNumber == null) {
            return false;
        }
        // The comparison is an exact, case-sensitive match on the number string. "Currency"
        // returns false, while "Entity", "Account" or any unlisted custom dimension number returns
        // true.
        for (SysDimensionEnum dim : NO_PROPERTY_DIMS) {
            if (dim.getNumber().equals(dimNumber)) {
                return false;
            }
        }
        return true;
    }
}
