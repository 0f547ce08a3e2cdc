/*
 * Checks CubeUtils on the common.sql seed. A dimension check raises one version number across the
 * model, dimension and view rows and the shared Cache, replaces the cached model helper, posts a
 * MemberChangeEvent and logs a call to OlapCheckService. Zero ids change nothing, and centralized
 * ranges are cleared by dimension. Log lines are read by capturing System.err, and events through
 * a subscriber registered once on EventBusUtil.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.eventbus.Subscribe;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.eventbus.EventBusUtil;
import kd.epm.eb.common.eventbus.event.MemberChangeEvent;
import kd.epm.eb.common.utils.cache.Cache;

class CubeUtilsTest {

    /**
     * Copy-on-write, so the subscriber can add events from any thread while a test reads the list.
     */
    private static final List<MemberChangeEvent> events = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void setUp() {
        System.setProperty("kd.db.url", "jdbc:h2:mem:cubeutils;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        Example.setUp("stubs/seed/common.sql", 1L);
        // Registered once, so every MemberChangeEvent posted in any later test lands in the same
        // list.
        EventBusUtil.register(new Object() {
            @Subscribe
            public void on(MemberChangeEvent e) {
                events.add(e);
            }
        });
    }

    private static Object one(String sql, Object... params) {
        // Returns the first column of the first row, or null when no row matches.
        return DB.query(null, sql, params, rs -> rs.next() ? rs.getObject(1) : null);
    }

    @Test
    void versionsCacheAndEvent() throws Exception {
        IModelCacheHelper before = ModelCacheContext.getOrCreate(1L);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.err to find the service call line. The finally restores it even if the
        // call throws.
        System.setErr(new PrintStream(log, true));
        try {
            CubeUtils.get().checkDimension(1L, 11L, 51L);
            // The wait lets work that finishes after checkDimension returns write its log line
            // before the stream is restored.
            Thread.sleep(500);
        } finally {
            System.setErr(err);
        }
        // The same version number must show up in the model row, the dimension 11 row, the view 51
        // row, in getDimensionVersionNo, and as text under the model's shared Cache key.
        Object version = one("select fversion from t_eb_model where fid = ?", 1L);
        assertEquals(version, one("select fversion from t_eb_dimension where fid = ?", 11L));
        assertEquals(version, one("select fversion from t_eb_dimensionview where fid = ?", 51L));
        assertEquals(version, CubeUtils.getDimensionVersionNo(11L));
        assertEquals(version.toString(), Cache.get().get(CubeUtils.getCacheModelIdKey(1L)));
        // The check replaces the cached helper for model 1.
        assertNotSame(before, ModelCacheContext.getOrCreate(1L));
        assertEquals("MemberChangeEvent{modelId=1, dimensionId=11, viewId=51}", events.get(0).toString());
        assertTrue(log.toString().contains("service=OlapCheckService method=checkDimension args=[1, 11, 51]"));
        // Row 902's entity range numbers end up as a single space, and an unknown dimension gives
        // -1.
        assertEquals(" ", one("select fentityrangenumbers from t_eb_centralized_range where fid = ?", 902L));
        assertEquals(-1L, CubeUtils.getDimensionVersionNo(999L));
    }

    @Test
    void zeroIdsDoNothingAndCentralizedByDimension() {
        IModelCacheHelper before = ModelCacheContext.getOrCreate(1L);
        Object version = one("select fversion from t_eb_model where fid = ?", 1L);
        // Model id 0 and dimension id 0 leave these calls doing nothing, and a null dataset makes
        // checkDeleteDataSet false. So the version and the cached helper stay the same.
        CubeUtils.updateDimensionVersion(0L, 11L, null, true);
        CubeUtils.get().checkDimension(1L, 0L);
        assertFalse(CubeUtils.get().checkDeleteDataSet(1L, null));
        assertEquals(version, one("select fversion from t_eb_model where fid = ?", 1L));
        assertSame(before, ModelCacheContext.getOrCreate(1L));
        // Both range columns are filled on every row first. Clearing for dimension 12 then blanks
        // only frangenumbers on row 902, while clearing for dimension 11 blanks both columns on
        // row 901.
        DB.execute(null, "update t_eb_centralized_range set fentityrangenumbers = 'E01', frangenumbers = 'A01'", new Object[0]);
        CubeUtils.clearCentralizedCache(1L, 12L);
        assertEquals("A01", one("select frangenumbers from t_eb_centralized_range where fid = ?", 901L));
        assertEquals(" ", one("select frangenumbers from t_eb_centralized_range where fid = ?", 902L));
        assertEquals("E01", one("select fentityrangenumbers from t_eb_centralized_range where fid = ?", 902L));
        CubeUtils.clearCentralizedCache(1L, 11L);
        assertEquals(" ", one("select frangenumbers from t_eb_centralized_range where fid = ?", 901L));
        assertEquals(" ", one("select fentityrangenumbers from t_eb_centralized_range where fid = ?", 901L));
    }

    @Test
    void checkMemberRefreshesEveryMember() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // Members 1005 and 1006 are logged together in one call for model 1 and dimension 11,
            // with a null view.
            CubeUtils.get().checkMember(new DynamicObject[]{BusinessDataServiceHelper.loadSingle(1005L, "epm_member"),
                    BusinessDataServiceHelper.loadSingle(1006L, "epm_member")});
            Thread.sleep(500);
        } finally {
            System.setErr(err);
            // the member check posts its own change event; the version test reads the first event posted
            events.clear();
        }
        assertTrue(log.toString().contains("method=checkMember args=[1, 11, null, [1005, 1006]]"));
    }
}
