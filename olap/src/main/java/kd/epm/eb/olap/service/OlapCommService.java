package kd.epm.eb.olap.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.olapdao.OlapServer;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Reads cells as rows: the value first, then the member of each selected dimension.
 */
public class OlapCommService {

    private static final OlapCommService instance = new OlapCommService();

    public static OlapCommService getInstance() {
        return instance;
    }

    /**
     * Rows of the request's stored cells: value at index 0, then one member per dimension in the order of the
     * request's select dimensions, or of all the dataset's dimensions when it selects none. The stored cells hold
     * no dynamically calculated member, so the read option changes nothing here.
     */
    public List<Object[]> queryObject(QueryRequest request, OlapReadOption option) {
        List<String> dims = request.getSelectDims();
        if (dims == null || dims.isEmpty()) {
            // Columns follow the same order that callers use to find dimension indexes, so both
            // must derive dims the same way.
            dims = Arrays.asList(ModelCacheContext.getOrCreate(request.getModelId()).getDimensionNums(request.getDatasetId()));
        }
        List<BGCell> cells = OlapServer.read(request.getDatasetId(), request.getMemberInfo());
        List<Object[]> rows = new ArrayList<>(cells.size());
        for (BGCell cell : cells) {
            // Row width is dims + 1. For example, dims [Entity, Account] and value 5 give [5,
            // "E1", "A1"]. A dimension missing from the cell leaves null in its column.
            Object[] row = new Object[dims.size() + 1];
            row[0] = cell.getValue();
            for (int i = 0; i < dims.size(); i++) {
                row[i + 1] = cell.getMemberMap().get(dims.get(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
