/*
 * Saves cells in three steps. First, each request cell is rebuilt in the dataset's dimension order
 * and checked for write permission. Then the stored values over the scope of those cells are read
 * back. Finally, only the cells whose normalized value differs are written and returned. Values on
 * both sides go through normalize, so text and numbers compare by their numeric value.
 */
package kd.epm.eb.olap.service.biztemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.OlapServer;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.olap.service.AlgoCalcUtils;
import kd.epm.eb.olap.service.request.SaveRequest;

/**
 * Writes the cells of a save request to the OLAP server and gives back those whose value changed. A cell must
 * name a member on each dimension of the dataset; with permission checks on, cells the user may not write are
 * left out. An empty value clears the cell.
 */
public class SaveBizTemplate {

    private static final Log log = LogFactory.getLog(SaveBizTemplate.class);

    /**
     * This default is used unless setOlapWriteOption replaces it; its isValidPerm decides whether
     * permissions are checked.
     */
    private OlapWriteOption olapWriteOption = new OlapWriteOption();

    public static SaveBizTemplate newInstance() {
        return new SaveBizTemplate();
    }

    public void setOlapWriteOption(OlapWriteOption olapWriteOption) {
        this.olapWriteOption = olapWriteOption;
    }

    public List<BGCell> doService(SaveRequest request) {
        List<BGCell> changed = new ArrayList<>(16);
        if (request.getCells() == null || request.getCells().isEmpty()) {
            return changed;
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());
        String[] dims = modelCache.getDimensionNums(request.getDatasetId());
        // Null when checks are off or when the user has root permission on the model; every cell
        // is then writable.
        IMemberPermCache perm = olapWriteOption.isValidPerm() ? AlgoCalcUtils.userPerm(request.getModelId()) : null;
        List<BGCell> cells = new ArrayList<>(request.getCells().size());
        Map<String, Set<String>> scope = new LinkedHashMap<>(dims.length);
        for (BGCell cell : request.getCells()) {
            Map<String, String> members = new LinkedHashMap<>(dims.length);
            boolean writable = true;
            // The loop keeps going after a denied dimension, so a missing member still throws. One
            // such cell aborts the whole save before anything is written.
            for (String dim : dims) {
                String member = cell.getMemberMap().get(dim);
                if (member == null) {
                    throw new KDBizException(String.format("The cell %s has no member of dimension %s.", cell.getMemberMap(), dim));
                }
                Long viewId = request.getViewMap() == null ? null : request.getViewMap().get(dim);
                writable = writable && (perm == null || perm.hasWritePerm(dim, member, viewId));
                members.put(dim, member);
            }
            if (!writable) {
                log.warn("no write permission, cell not saved: " + members);
                continue;
            }
            // The read scope is the product of all members seen, so it can cover more cells than
            // were requested; only the requested member maps are looked up below.
            members.forEach((dim, member) -> scope.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(member));
            cells.add(new BGCell(members, normalize(cell.getValue())));
        }
        // Every cell was denied, so nothing is read or written.
        if (cells.isEmpty()) {
            return changed;
        }
        Map<Map<String, String>, Object> stored = new HashMap<>(16);
        for (BGCell cell : OlapServer.read(request.getDatasetId(), scope)) {
            stored.put(cell.getMemberMap(), normalize(cell.getValue()));
        }
        for (BGCell cell : cells) {
            Object old = stored.get(cell.getMemberMap());
            // For example, stored 1.50 and saved "1.5" both become numbers equal by compareTo, so
            // nothing is written. A missing stored cell and a blank saved value are both null and
            // also count as unchanged.
            if (!sameValue(old, cell.getValue())) {
                changed.add(cell);
                // Recording the new value makes a later duplicate cell with the same value count
                // as unchanged, while a duplicate with a different value is added as well.
                stored.put(cell.getMemberMap(), cell.getValue());
            }
        }
        OlapServer.write(request.getDatasetId(), changed);
        return changed;
    }

    /** A blank text is no value; a text or number that reads as a number is that number. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        try {
            // Numbers of any type and numeric text become BigDecimal. For example, Integer 3 and "
            // 3 " both give 3.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            // Text that does not parse, such as "abc", stays as given and is compared with equals.
            return value;
        }
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            // compareTo ignores scale, so 2 and 2.00 match, where BigDecimal.equals would not.
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }
}
