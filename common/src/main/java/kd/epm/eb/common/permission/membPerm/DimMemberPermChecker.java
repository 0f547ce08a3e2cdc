package kd.epm.eb.common.permission.membPerm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.permission.pojo.PermDimGroup;

/**
 * Checks a member combination against the dimension-group permissions of a user: for every group whose
 * dimensions the combination fills, the user needs a write grant on exactly that member combination.
 */
public class DimMemberPermChecker implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<PermDimGroup> groups;
    /** group id -> writable member combinations, members joined by "," in the group's dimension order */
    private final Map<Long, Set<String>> writeCombs = new HashMap<>(16);

    public DimMemberPermChecker(List<PermDimGroup> groups, Long userId) {
        this.groups = groups;
        // With no groups, no query runs and check always returns true.
        if (groups.isEmpty()) {
            return;
        }
        List<Long> groupIds = new ArrayList<>(groups.size());
        for (PermDimGroup group : groups) {
            groupIds.add(group.getId());
            // Every group gets an empty set first, so a group where the user has no grants denies
            // every filled combination instead of failing on a missing key.
            writeCombs.put(group.getId(), new HashSet<>(16));
        }
        QFilter filter = new QFilter("permgroup", "in", groupIds).and("userid", "=", userId).and("perm", "=", "write");
        for (DynamicObject row : QueryServiceHelper.query("eb_permdimgroupentry", "permgroup,membnums", filter.toArray())) {
            writeCombs.get(row.getLong("permgroup")).add(row.getString("membnums"));
        }
    }

    /**
     * True when no dimension group applies, so every combination may be written.
     */
    public boolean hasAllPerm() {
        return groups.isEmpty();
    }

    public boolean check(Map<String, MemberItem> memberGroup) {
        for (PermDimGroup group : groups) {
            StringBuilder comb = new StringBuilder();
            boolean full = true;
            for (String dimNum : group.getDimNums()) {
                MemberItem item = memberGroup.get(dimNum);
                // A group whose dimensions are not all filled does not apply to this member group
                // and is skipped.
                if (item == null || item.getNumber() == null) {
                    full = false;
                    break;
                }
                // Builds, e.g., "E01,P01" for group dimensions Entity,Period; it must equal
                // membnums exactly, in the same order and with no spaces.
                comb.append(comb.length() == 0 ? "" : ",").append(item.getNumber());
            }
            // A single applying group that lacks the combination denies the whole check.
            if (full && !writeCombs.get(group.getId()).contains(comb.toString())) {
                return false;
            }
        }
        return true;
    }
}
