package kd.epm.eb.common.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Member permissions of a user, read once from eb_memberperm. A dimension with no grant rows in the
 * model is not under permission control; in a controlled dimension a member can be written only when
 * the user holds a write grant on it.
 */
public class MemberPermCache implements IMemberPermCache {

    private static final long serialVersionUID = 1L;

    /** controlled dimension -> members the user may write */
    private final Map<String, Set<String>> writeMembers = new HashMap<>(16);
    /** controlled dimension -> members the user may read (a write grant gives read too) */
    private final Map<String, Set<String>> readMembers = new HashMap<>(16);

    /**
     * One query reads the grants of every user in the model, and the maps are filled once here.
     */
    public MemberPermCache(Long modelId, Long userId) {
        QFilter filter = new QFilter("model", "=", modelId);
        for (DynamicObject row : QueryServiceHelper.query("eb_memberperm", "dimnumber,membnumber,userid,perm", filter.toArray())) {
            String dimNumber = row.getString("dimnumber");
            // Both maps get an entry for every dimension with grant rows before the user is
            // filtered, so a dimension granted only to other users still counts as controlled and
            // denies this user.
            Set<String> writable = writeMembers.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
            Set<String> readable = readMembers.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
            // A null user collects no grants, so every member of a controlled dimension is denied
            // to them.
            if (userId == null || userId != row.getLong("userid")) {
                continue;
            }
            String perm = row.getString("perm");
            if ("write".equals(perm)) {
                writable.add(row.getString("membnumber"));
            }
            if ("read".equals(perm) || "write".equals(perm)) {
                readable.add(row.getString("membnumber"));
            }
        }
    }

    @Override
    public boolean hasWritePerm(String dimNumber, String memberNumber, Long viewId) {
        // viewId is not used, so a grant holds in every view of the dimension.
        return granted(writeMembers.get(dimNumber), memberNumber);
    }

    @Override
    public boolean hasReadPerm(String dimNumber, String memberNumber, Long viewId) {
        return granted(readMembers.get(dimNumber), memberNumber);
    }

    private static boolean granted(Set<String> members, String memberNumber) {
        // An uncontrolled dimension, which has no map entry, or a null member number is always
        // allowed.
        return members == null || memberNumber == null || members.contains(memberNumber);
    }
}
