/*
 * Checks the member property cache of model 1 on the common.sql seed. It covers lookups of
 * properties, values and members by value, and when a version change replaces the cached instance.
 * It also covers how dimension versions are read from a local copy and from the shared Cache.
 */
package kd.epm.eb.common.cache.propertycache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.utils.cache.Cache;

class MemberPropCacheServiceTest {

    @BeforeAll
    static void setUp() {
        // Points this class at its own in-memory H2 database before seeding, so its data is not
        // shared with other classes that use the same script.
        System.setProperty("kd.db.url", "jdbc:h2:mem:propcache;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        Example.setUp("stubs/seed/common.sql", 1L);
    }

    private static List<String> numbers(List<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }

    @Test
    void loadLookupAndReload() {
        MemberPropCache cache = MemberPropCacheService.getOrCreate(1L);
        // getOrCreate returns the same instance until the version changes.
        assertSame(cache, MemberPropCacheService.getOrCreate(1L));
        // Values are listed as "Property!Value" with a global order that runs 1, 2 within Nature
        // and 1, 2, 3 within Region.
        assertEquals(List.of("Nature!REV 1", "Nature!COST 2", "Region!RN 1", "Region!RS 2", "Region!RX 3"),
                cache.getPropValues().stream().map(v -> v.getLongNumber() + " " + v.getGlobalOrder()).collect(Collectors.toList()));
        assertEquals(801L, cache.getProperty("Entity", "Region").getId());
        assertEquals(811L, cache.getPropertyValue("Entity", "Region", "RN").getId());
        assertEquals("RS", cache.getPropertyValueByMemNumber("Entity", "Region", "E010201").getNumber());
        // A member with no value for the property gives null rather than throwing.
        assertNull(cache.getPropertyValueByMemNumber("Entity", "Region", "E01"));
        assertEquals(List.of("E010101", "E010102"), numbers(cache.getMembersByPropValues(11L, null, 811L)));
        // Value 813 asked for in view 0 gives an empty list, not null.
        assertEquals(List.of(), numbers(cache.getMembersByPropValues(11L, 0L, 813L)));

        String version = cache.getVersionId();
        // An empty dimension list leaves the cached instance in place. The call without dimensions
        // makes the next getOrCreate load a new instance with a new version id, and rebulid
        // changes that id again.
        MemberPropCacheService.updateVersion(1L, List.of());
        assertSame(cache, MemberPropCacheService.getOrCreate(1L));
        MemberPropCacheService.updateVersion(1L);
        MemberPropCache reloaded = MemberPropCacheService.getOrCreate(1L);
        assertNotSame(cache, reloaded);
        assertNotEquals(version, reloaded.getVersionId());
        MemberPropCacheService.rebulid(1L);
        assertNotEquals(reloaded.getVersionId(), MemberPropCacheService.getOrCreate(1L).getVersionId());
    }

    @Test
    void dimensionVersionReadsThreadLocalFirst() {
        // getVersion keeps the first value it read even after the shared Cache entry changes.
        // getVersionByCache reads the shared entry, and getVersion calls after it return that
        // value.
        String v = MemberPropCacheService.getVersion(1L, 11L);
        String key = MemberPropCacheService.CACHE_MEMBER_PROP_VERSION_KEY + ModelCacheContext.getAcctId(1L) + "!" + 11L;
        Cache.get().set(key, "other-node");
        assertEquals(v, MemberPropCacheService.getVersion(1L, 11L));
        assertEquals("other-node", MemberPropCacheService.getVersionByCache(1L, 11L));
        assertEquals("other-node", MemberPropCacheService.getVersion(1L, 11L));
        // After remove() and with the shared key deleted, getVersion makes a new version and
        // writes it back under the key prefix + account id + "!" + dimension id.
        MemberPropCacheService.remove();
        Cache.get().remove(key);
        String fresh = MemberPropCacheService.getVersion(1L, 11L);
        assertEquals(fresh, Cache.get().get(key));
    }
}
