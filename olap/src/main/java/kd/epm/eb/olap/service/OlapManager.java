package kd.epm.eb.olap.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.OlapServer;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Checks the dimensions of a member scope against a dataset, and reads cells from the OLAP server.
 */
public class OlapManager {

    private static final OlapManager instance = new OlapManager();

    public static OlapManager getInstance() {
        return instance;
    }

    /** Throws when a dimension of the dataset has no member in the scope, or the scope names a dimension outside it. */
    public void checkDimension(Map<String, Set<String>> memberInfo, List<Dimension> dimensionList) {
        String error = findError(dimensionList, memberInfo);
        if (error != null) {
            throw new KDBizException(error);
        }
    }

    /** Whether the scope fails the check of checkDimension; it throws nothing. */
    public boolean checkDimensionNoError(List<Dimension> dimensionList, Map<String, Set<String>> memberInfo) {
        // Returns true when the scope is invalid. Callers treat true as "skip this request".
        return findError(dimensionList, memberInfo) != null;
    }

    /**
     * Only the first problem is reported. The checks run in this order: null scope, then each
     * dataset dimension in list order, then any scope dimension the dataset lacks. With an empty
     * dimension list, any named dimension fails.
     */
    private String findError(List<Dimension> dimensionList, Map<String, Set<String>> memberInfo) {
        if (memberInfo == null) {
            return "The query has no member.";
        }
        for (Dimension dimension : dimensionList) {
            Set<String> members = memberInfo.get(dimension.getNumber());
            if (members == null || members.isEmpty()) {
                return String.format("Dimension %s has no member in the query.", dimension.getNumber());
            }
        }
        for (String dim : memberInfo.keySet()) {
            if (dimensionList.stream().noneMatch(d -> dim.equals(d.getNumber()))) {
                return String.format("Dimension %s is not a dimension of the dataset.", dim);
            }
        }
        return null;
    }

    /** The stored cells of the request's scope, their members in the order of the dataset's dimensions. */
    public List<BGCell> queryList(QueryRequest request) {
        // Each cell is rebuilt with its members keyed in the dataset's dimension order. Dimensions
        // the dataset lacks are dropped, and dataset dimensions the cell lacks map to null.
        String[] dims = ModelCacheContext.getOrCreate(request.getModelId()).getDimensionNums(request.getDatasetId());
        List<BGCell> cells = OlapServer.read(request.getDatasetId(), request.getMemberInfo());
        List<BGCell> result = new ArrayList<>(cells.size());
        for (BGCell cell : cells) {
            Map<String, String> members = new LinkedHashMap<>(dims.length);
            for (String dim : dims) {
                members.put(dim, cell.getMemberMap().get(dim));
            }
            result.add(new BGCell(members, cell.getValue()));
        }
        return result;
    }
}
