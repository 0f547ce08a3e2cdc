package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member a row or column header cell holds for one of its dimensions; a property member
 * (an extended property of the dimension before it) takes no dimension place.
 */
public class CellDimMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String dimMemberNumber;
    private final boolean property;

    public CellDimMember(String dimMemberNumber, boolean property) {
        this.dimMemberNumber = dimMemberNumber;
        this.property = property;
    }

    public String getDimMemberNumber() {
        return dimMemberNumber;
    }

    public boolean isProperty() {
        return property;
    }

    /**
     * Pairs the members of one row or column with the dimension numbers of its axis, in order,
     * skipping property members. Null when there are no members at that place.
     */
    public static Map<String, CellDimMember> byDimension(List<String> dims, List<List<CellDimMember>> dimMems, int index) {
        // Null for any index outside the list. A cell left of or above the value area gives a
        // negative index.
        if (dims == null || dimMems == null || index < 0 || index >= dimMems.size() || dimMems.get(index) == null) {
            return null;
        }
        // A HashMap, so the key order is not kept.
        Map<String, CellDimMember> map = new HashMap<>(dims.size());
        int i = 0;
        for (CellDimMember member : dimMems.get(index)) {
            // A null member, or more dimension members than dimensions, ends the pairing, and the
            // map then holds fewer keys.
            if (member == null || i >= dims.size()) {
                break;
            }
            // A property does not advance i. For example, [A, property P, E] against dims
            // [Account, Entity] gives Account→A and Entity→E.
            if (member.isProperty()) {
                continue;
            }
            map.put(dims.get(i++), member);
        }
        return map;
    }
}
