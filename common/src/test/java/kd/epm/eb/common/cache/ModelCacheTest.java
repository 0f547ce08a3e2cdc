/*
 * Checks the model cache helper for model 1 against the seeded model.sql data. It covers member
 * ranges, parent, sibling and long-number lookups in the default view 0 and in view 51, period
 * offsets and spans, and dataset links. It also checks that the cache keeps loaded data until it
 * is cleared. Every test gets the helper from ModelCacheContext.getOrCreate, so all three share
 * one cached instance unless one of them clears it.
 */
package kd.epm.eb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.RangeEnum;

class ModelCacheTest {

    private static final String BP = "BudgetPeriod";

    @BeforeAll
    static void setUp() {
        // Seeds the database from the script once for the whole class, for model id 1.
        Example.setUp("stubs/seed/model.sql", 1L);
    }

    private static List<String> nums(List<Member> members) {
        // Maps members to their numbers in list order, so the list assertions also check order.
        return members.stream().map(BaseCache::getNumber).collect(Collectors.toList());
    }

    @Test
    void rangesAndViewTrees() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        // ALL_DETAIL under E0101 gives only the leaves below it. For a leaf such as E010201 it
        // gives the leaf itself, also with a null view.
        assertEquals(List.of("E010101", "E010102"), nums(cache.getMember("Entity", 0L, "E0101", RangeEnum.ALL_DETAIL.getIndex())));
        assertEquals(List.of("E010201"), nums(cache.getMember("Entity", null, "E010201", RangeEnum.ALL_DETAIL.getIndex())));
        // DIRECTSUB_EXCLUDE gives the direct children without E01 itself, while ALL counts six
        // members under E01. An unknown number gives an empty list, not null.
        assertEquals(List.of("E0101", "E0102"), nums(cache.getMember("Entity", 0L, "E01", RangeEnum.DIRECTSUB_EXCLUDE.getIndex())));
        assertEquals(6, cache.getMember("Entity", 0L, "E01", RangeEnum.ALL.getIndex()).size());
        assertTrue(cache.getMember("Entity", 0L, "NONE", RangeEnum.ALL.getIndex()).isEmpty());

        // view 51 holds E010102 under E0102
        Member m = cache.getMember("Entity", 0L, "E010102");
        // getParents with false walks upward nearest first and leaves out the member.
        // getParentsByOrder with true lists the root first and adds the member at the end.
        assertEquals(List.of("E0101", "E01", "Entity"), nums(cache.getParents(0L, m, false)));
        assertEquals(List.of("Entity", "E01", "E0102", "E010102"), nums(cache.getParentsByOrder(51L, m, true)));
        // In view 51 the only sibling of E010102 is E010201. The member found by id 1006 gets its
        // long number from the view's path, joined by "!".
        assertEquals(List.of("E010201"), nums(cache.getBrother(51L, m, false)));
        assertEquals("Entity!E01!E0102!E010102", cache.getMember("Entity", 51L, 1006L).getLongNumber());
        assertEquals(List.of("E010102", "E010201"), nums(cache.getMember("Entity", 51L, "E0102", RangeEnum.DIRECTSUB_EXCLUDE.getIndex())));
        // In view 0 the parent stays E0101, whatever view 51 says.
        assertEquals("E0101", cache.getParent(0L, m).getNumber());
    }

    @Test
    void periodOffsetsAndBetween() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        // FY2023 sits at level 2 of the period dimension.
        assertEquals(2, cache.getMember(BP, null, "FY2023").getLevel());
        // Offsets step along the months across the year boundary: +1 from FY2023.M06 lands on
        // FY2024.M01, and -2 from FY2024.M01 lands back on FY2023.M05. FY2023 with -1 gives null.
        assertEquals("FY2024.M01", cache.getMemberOffset(BP, "FY2023.M06", 1).getNumber());
        assertEquals("FY2023.M05", cache.getMemberOffset(BP, "FY2024.M01", -2).getNumber());
        assertNull(cache.getMemberOffset(BP, "FY2023", -1));
        // With true both ends are included. With false the ends are dropped, and the span still
        // comes out earliest first even when the later month is passed first.
        assertEquals(List.of("FY2023.M05", "FY2023.M06", "FY2024.M01", "FY2024.M02"), nums(cache.getMemberBetween(BP, "FY2023.M05", "FY2024.M02", true)));
        assertEquals(List.of("FY2023.M06", "FY2024.M01"), nums(cache.getMemberBetween(BP, "FY2024.M02", "FY2023.M05", false)));
        // Offsetting at level 2 moves by years and keeps the position inside the year: FY2023.Q2
        // +1 gives FY2024.Q2 and FY2024.M04 -1 gives FY2023.M04. +1 from FY2024.M04 gives null.
        assertEquals("FY2024.Q2", cache.getMemberOffsetByLevel(BP, null, "FY2023.Q2", 1, 2).getNumber());
        assertEquals("FY2023.M04", cache.getMemberOffsetByLevel(BP, null, "FY2024.M04", -1, 2).getNumber());
        assertNull(cache.getMemberOffsetByLevel(BP, null, "FY2024.M04", 1, 2));
    }

    @Test
    void datasetsKeysAndReload() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        // Dataset 71 maps the Entity dimension to view 51 and belongs to business model 61, whose
        // dimension numbers match the dataset's in order.
        assertEquals(Map.of("Entity", 51L), cache.getViewsByDataSet(71L));
        assertEquals(61L, cache.getBusModelByDataSet(71L));
        assertEquals(List.of(cache.getDimensionNums(71L)), cache.getDimensionList(61L).stream().map(BaseCache::getNumber).collect(Collectors.toList()));
        // An unknown model id still gives a helper, but its model object is null.
        assertNull(ModelCacheContext.getOrCreate(999L).getModelobj());

        // The row is renamed directly in the database. The cached helper keeps returning the old
        // name until clear(1L) drops it and getOrCreate reloads.
        DB.execute(BgBaseConstant.epm, "update epm_member set name = ? where id = ?", new Object[]{"Renamed", 1003L});
        assertEquals("North", ModelCacheContext.getOrCreate(1L).getMember("Entity", 0L, "E0101").getName());
        ModelCacheContext.clear(1L);
        assertEquals("Renamed", ModelCacheContext.getOrCreate(1L).getMember("Entity", 0L, "E0101").getName());
        // Restores the name and clears again so that later tests load the seeded data.
        DB.execute(BgBaseConstant.epm, "update epm_member set name = ? where id = ?", new Object[]{"North", 1003L});
        ModelCacheContext.clear(1L);
    }
}
