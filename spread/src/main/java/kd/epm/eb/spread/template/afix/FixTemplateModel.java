package kd.epm.eb.spread.template.afix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.spread.template.TemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;

/**
 * A fixed template: the common template parts plus its areas, their row and column members and
 * the template's float scope.
 */
public class FixTemplateModel extends TemplateModel {

    /**
     * Filled by loadAreas in the seq order of eb_templatearea.
     */
    private List<IMultiAreaSetting> areaRanges = new ArrayList<>(16);
    /** dimension -> members the float rows of the template may take */
    private Map<String, List<Member>> floatScope = new LinkedHashMap<>(8);

    public List<IMultiAreaSetting> getAreaRanges() {
        return areaRanges;
    }

    public void setAreaRanges(List<IMultiAreaSetting> areaRanges) {
        this.areaRanges = areaRanges;
    }

    public Map<String, List<Member>> getFloatScope() {
        return floatScope;
    }

    /** The row and column members of the area starting at the cell, by dimension, with their ranges. */
    public Map<String, Collection<Member>> retrieveRowColMembersWithScope(String areaIndex) {
        // Returns a new map, so callers may add keys to it, but its member lists are shared with
        // rowColMembers. An unknown area gives an empty map, never null.
        Map<String, Collection<Member>> members = new LinkedHashMap<>(8);
        Map<String, List<Member>> areaMembers = getRowColMembers().get(areaIndex);
        if (areaMembers != null) {
            members.putAll(areaMembers);
        }
        return members;
    }

    /** Reads the areas (eb_templatearea) and the float scope (eb_templatefloat) of the template. */
    public void loadAreas() {
        // This reads the base info id, so load calls it only after setTemplateBaseInfo.
        QFilter[] filter = new QFilter("template", "=", getTemplateBaseInfo().getId()).toArray();
        for (DynamicObject row : QueryServiceHelper.query("eb_templatearea", "arearange,floatonwhere", filter, "seq")) {
            areaRanges.add(new AreaSetting(row.getString("arearange"), row.getInt("floatonwhere")));
        }
        // Rows are ordered by id, so the members of each dimension keep that order.
        for (DynamicObject row : QueryServiceHelper.query("eb_templatefloat", "dimension,member,memrange", filter, "id")) {
            floatScope.computeIfAbsent(row.getString("dimension"), k -> new ArrayList<>(4))
                    .add(new Member(row.getString("dimension"), row.getString("member"), row.getInt("memrange")));
        }
    }

    /** An area by its range ("B3:F9"); floatOnWhere -1 when it does not float. */
    public static class AreaSetting implements IMultiAreaSetting {

        private final String areaRange;
        private final int floatOnWhere;

        public AreaSetting(String areaRange, int floatOnWhere) {
            this.areaRange = areaRange;
            this.floatOnWhere = floatOnWhere;
        }

        @Override
        public String getAreaRange() {
            return areaRange;
        }

        @Override
        public String getAreaRangeStart() {
            // The start cell is the text before ':'. "B3:F9" gives "B3", and a range with no ':'
            // gives itself.
            return areaRange.split(":")[0];
        }

        @Override
        public int getFloatOnWhere() {
            return floatOnWhere;
        }
    }
}
