/*
 * Tests the dimension-detail plugin, which lists the dimensions of a dataset with the member of
 * each, as text shaped by a display type. One database is seeded for the whole class. The short
 * name of V01 is then changed to "Orig", so display types that use the short name give a different
 * result from those that use the name. rows() opens the form once per display type and flattens
 * the "entryentity" rows into "dimension=member" strings.
 */
package kd.epm.eb.formplugin.examine.reportshowexamine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class DimensionDataDetailPluginTest {

    /**
     * Metric asks for member "Nope", which is not in the seed. Its row comes back as an empty map,
     * so rows() turns it into "".
     */
    private static final String DIMS = "allDimNum={\"Entity\":\"E010102\",\"Account\":\"A01\",\"Version\":\"V01\",\"Metric\":\"Nope\"}";

    @BeforeAll
    static void setUp() {
        // A separate in-memory database name from the other form tests, so the update below
        // touches only this class's data.
        System.setProperty("kd.db.url", "jdbc:h2:mem:forms_j18;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        Example.setUp("stubs/seed/forms.sql", 1L);
        // Runs once in @BeforeAll. Every test sees V01 with short name "Orig", while its name
        // stays "Original".
        DB.execute(DBRoute.of("epm"), "update epm_member set simplename = ? where number = ?", new Object[]{"Orig", "V01"});
    }

    private static Map<String, Object> open(String... args) {
        return Example.formsOpen(new DimensionDataDetailPlugin(), "eb_dimensiondatadetail", Arrays.asList(args));
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(String displayType) {
        Map<String, Object> told = open("modelId=1", "dataSetId=71", DIMS, "dimensionView={\"Entity\":\"51\"}",
                "memberDisplayType=" + displayType, "currentEntityViewId=51");
        List<String> rows = new ArrayList<>();
        for (Map<String, Object> row : ((Map<String, List<Map<String, Object>>>) told.get("entries")).get("entryentity")) {
            // An empty row map stands for a dimension whose member was not found, and is kept as
            // "" so its position is still checked.
            rows.add(row.isEmpty() ? "" : row.get("dimension") + "=" + row.get("member"));
        }
        return rows;
    }

    @Test
    @SuppressWarnings("unchecked")
    void listsTheDatasetDimensionsWithTheirMembers() {
        Map<String, Object> told = open("modelId=1", "dataSetId=71", DIMS, "dimensionView={\"Entity\":\"51\"}",
                "memberDisplayType=8", "currentEntityViewId=51");
        // The plugin writes its own page id into the parent's page cache under dimChildPageId.
        assertEquals(told.get("pageId"), ((Map<String, String>) told.get("parentPageCache")).get("dimChildPageId"));
        // Entity and Account are shown long (model parameter); the Metric member is not found, so the last row stays blank
        assertEquals(Arrays.asList(
                "Entity=Entity_Group_South_North office:Entity!E01!E0102!E010102",
                "Account=*Account_Revenue:Account!A01",
                "Version=Original:V01",
                ""), rows("8"));
        assertEquals(Arrays.asList("entryentity"), told.get("updatedViews"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void membersAreShownByDisplayTypeAndNoSelectionLeavesTheEntry() {
        // With display type "", only names are shown. Account always carries a leading "*", even
        // when the member text is empty, as with type 99.
        assertEquals(Arrays.asList("Entity=North office", "Account=*Revenue", "Version=Original", ""), rows(""));
        // Type 2 gives the number, 4 the short name (Orig), 5 "short name:number", 6 the long
        // number, 7 the long name, and 8 "long name:long number". Any other type, such as 99,
        // leaves the member text empty.
        assertEquals(Arrays.asList("Entity=E010102", "Account=*A01", "Version=V01", ""), rows("2"));
        assertEquals(Arrays.asList("Entity=North office", "Account=*Revenue", "Version=Orig", ""), rows("4"));
        assertEquals(Arrays.asList("Entity=North office:E010102", "Account=*Revenue:A01", "Version=Orig:V01", ""), rows("5"));
        assertEquals(Arrays.asList("Entity=Entity!E01!E0102!E010102", "Account=*Account!A01", "Version=V01", ""), rows("6"));
        assertEquals(Arrays.asList("Entity=Entity_Group_South_North office", "Account=*Account_Revenue", "Version=Original", ""), rows("7"));
        assertEquals(Arrays.asList("Entity=", "Account=*", "Version=", ""), rows("99"));

        // With no dimensions, no entries are written, but the page id is still registered in the
        // parent cache.
        Map<String, Object> told = open("modelId=1", "dataSetId=71", "allDimNum={}", "memberDisplayType=1");
        assertNull(told.get("entries"));
        assertEquals(told.get("pageId"), ((Map<String, String>) told.get("parentPageCache")).get("dimChildPageId"));
    }
}
