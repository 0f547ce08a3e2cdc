/*
 * A mutable bean of a template's id, dataset id, business model id and dimension relation ids.
 * TemplateModel.load fills it from the eb_templateentity row and the eb_templatedimrel rows.
 * initDimensionViewsFromDataSet reads the dataset id from it, and getReportRelationList reads the
 * id.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;
import java.util.List;

/**
 * The template's own row: its id, dataset, business model and dimension relations.
 */
public class TemplateBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long datasetID;
    private Long bizModel;
    /**
     * Kept exactly as the setter receives it, without a copy.
     */
    private List<Long> dimRelations;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDatasetID() {
        return datasetID;
    }

    public void setDatasetID(Long datasetID) {
        this.datasetID = datasetID;
    }

    public Long getBizModel() {
        return bizModel;
    }

    public void setBizModel(Long bizModel) {
        this.bizModel = bizModel;
    }

    public List<Long> getDimRelations() {
        return dimRelations;
    }

    public void setDimRelations(List<Long> dimRelations) {
        this.dimRelations = dimRelations;
    }
}
