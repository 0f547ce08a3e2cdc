/*
 * Tests MemberExcelVO's flags for a new or changed member, in the dimension and in a view. The
 * flags are set by comparing the row through MemberVoUtils with a saved DimensionViewMember, or
 * with null when none exists. The tests also check how entered aggregation signs map to stored
 * ones.
 */
package kd.epm.eb.olap.service.view.bean.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.olap.service.view.bean.DimensionViewMember;
import kd.epm.eb.olap.service.view.bean.utils.MemberVoUtils;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;

class MemberExcelVOTest {

    /**
     * Fills both parent forms, so one saved member serves both the dimension check and the view
     * check.
     */
    private static DimensionViewMember saved(String name, String parent, Long viewParentId, String aggoprt) {
        DimensionViewMember member = new DimensionViewMember();
        member.setName(name);
        member.setParentNumber(parent);
        member.setParentId(viewParentId);
        member.setAggoprt(aggoprt);
        return member;
    }

    @Test
    void rowFlags() {
        SaveMemberContext context = new SaveMemberContext();
        MemberVoUtils utils = context.getVoAssistUtils();
        MemberExcelVO row = new MemberExcelVO();
        row.setNumber("A0101");
        row.setName("Product revenue");
        row.setParentNumber("A01");
        row.setViewParentId(2002L);
        // "加" is an accepted add sign and is stored as "+", after which the row's member source
        // reads as ADD.
        row.transAggoprt("加", context);
        assertEquals("+", row.getAggoprt());
        assertEquals(ViewMemberSourceEnum.ADD.getIndex(), row.getMemberSourceIndex());

        // A null saved member marks the row as new in both the dimension and the view, and not as
        // an update.
        row.checkAddNewOrUpdate(utils, null);
        row.checkAddNewOrUpdateByView(utils, null);
        assertTrue(row.isAddNew());
        assertTrue(row.isAddNewView());
        assertFalse(row.isUpdate());

        MemberExcelVO same = new MemberExcelVO();
        same.setName("Product revenue");
        same.setParentNumber("A01");
        same.setViewParentId(2002L);
        same.setAggoprt("+");
        // Equal name, parent number, view parent id and sign leave all four flags false.
        same.checkAddNewOrUpdate(utils, saved("Product revenue", "A01", 2002L, "+"));
        same.checkAddNewOrUpdateByView(utils, saved("Product revenue", "A01", 2002L, "+"));
        assertFalse(same.isAddNew() || same.isUpdate() || same.isAddNewView() || same.isUpdateView());
        // A different name alone marks an update. A different view parent id alone (2005 against
        // 2002) marks a view update.
        same.checkAddNewOrUpdate(utils, saved("Revenue", "A01", 2002L, "+"));
        same.checkAddNewOrUpdateByView(utils, saved("Product revenue", "A01", 2005L, "+"));
        assertTrue(same.isUpdate());
        assertTrue(same.isUpdateView());
        // A different parent number alone also marks an update.
        same.checkAddNewOrUpdate(utils, saved("Product revenue", "A02", 2002L, "+"));
        assertTrue(same.isUpdate());
    }

    @Test
    void aggoprtSigns() {
        SaveMemberContext context = new SaveMemberContext();
        MemberExcelVO row = new MemberExcelVO();
        // "-" is stored as entered and "忽略" becomes "~". After the unknown sign "?", the value
        // still reads "~".
        row.transAggoprt("-", context);
        assertEquals("-", row.getAggoprt());
        row.transAggoprt("忽略", context);
        assertEquals("~", row.getAggoprt());
        row.transAggoprt("?", context);
        assertEquals("~", row.getAggoprt());
    }
}
