/*
 * Carries one save of report cells into a dataset. The model id, dataset id and cell list are
 * fixed when the request is built. A view map and a permission flag are set afterwards through
 * setters. The report service test builds requests this way and passes them to reportSave.
 */
package kd.epm.eb.olap.service.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.olapdao.BGCell;

/**
 * The cells a report saves into a dataset.
 */
public class SaveRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final Long datasetId;
    private final List<BGCell> cells;
    /**
     * Stays null unless setViewMap is called, so a reader must allow for null.
     */
    private Map<String, Long> viewMap;
    /** Whether the current user's write permission is checked for each cell. */
    private boolean validPerm;

    /**
     * Keeps the caller's list itself, so later changes to that list show through getCells.
     */
    public SaveRequest(Long modelId, Long datasetId, List<BGCell> cells) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.cells = cells;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public List<BGCell> getCells() {
        return cells;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    public boolean isValidPerm() {
        return validPerm;
    }

    public void setValidPerm(boolean validPerm) {
        this.validPerm = validPerm;
    }

    @Override
    public String toString() {
        // Leaves out viewMap and validPerm; each cell prints through its own toString.
        return "SaveRequest{modelId=" + modelId + ", datasetId=" + datasetId + ", cells=" + cells + "}";
    }
}
