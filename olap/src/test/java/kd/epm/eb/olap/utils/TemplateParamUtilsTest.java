/*
 * Checks the template parameter switches TemplateParamUtils reads from the seeded data. Id 801
 * gives run rule off, run examine on, virtual mode off and sync calc off. A null id, zero and id
 * 803 all give the opposite defaults.
 */
package kd.epm.eb.olap.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;

class TemplateParamUtilsTest {

    @BeforeAll
    static void setUp() {
        // Runs once for the whole class, so every test reads the same seeded rows.
        Example.setUp("stubs/seed/olap-expr.sql", 1L);
    }

    @Test
    void switchesAndDefaults() {
        assertFalse(TemplateParamUtils.getRunRuleBoolean(801L));
        assertTrue(TemplateParamUtils.getRunExamineBoolean(801L));
        assertFalse(TemplateParamUtils.getVirtualModeSwitch(801L));
        assertFalse(TemplateParamUtils.getSyncCalcRule(801L));
        for (Long id : new Long[]{null, 0L, 803L}) {
            assertTrue(TemplateParamUtils.getRunRuleBoolean(id));
            assertFalse(TemplateParamUtils.getRunExamineBoolean(id));
            assertTrue(TemplateParamUtils.getVirtualModeSwitch(id));
            assertTrue(TemplateParamUtils.getSyncCalcRule(id));
        }
    }
}
