/*
 * Singleton that loads the report processes for a list of ids in one query on eb_reportprocess and
 * maps each row to a ReportProcess.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;

/**
 * Reads report processes from eb_reportprocess.
 */
public class ReportProcessServiceImpl {

    /**
     * Created eagerly. The class has no other fields, so callers share no data through this one
     * instance.
     */
    private static final ReportProcessServiceImpl INSTANCE = new ReportProcessServiceImpl();

    public static ReportProcessServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The report processes of the ids that exist, in id order. */
    public List<ReportProcess> getReportProcess(List<Long> ids) {
        // ids must not be null, because size() is called before the empty check.
        List<ReportProcess> list = new ArrayList<>(ids.size());
        // Skips the query for an empty list and returns the empty list.
        if (ids.isEmpty()) {
            return list;
        }
        // Filters on id in ids and sorts by id. Ids that match no row are simply absent, and an id
        // repeated in the input still yields one row.
        for (DynamicObject row : QueryServiceHelper.query("eb_reportprocess",
                "id,model,template,entity,period,datatype,version,status,processtype,taskprocess",
                new QFilter("id", "in", ids).toArray(), "id")) {
            ReportProcess process = new ReportProcess();
            // One setter per column named in the select list, so a new column must be added both
            // there and here.
            process.setId(row.getLong("id"));
            process.setModelId(row.getLong("model"));
            process.setTemplateId(row.getLong("template"));
            process.setEntityId(row.getLong("entity"));
            process.setPeriodId(row.getLong("period"));
            process.setDataTypeId(row.getLong("datatype"));
            process.setVersionId(row.getLong("version"));
            process.setStatus(row.getString("status"));
            process.setProcessType(row.getString("processtype"));
            process.setTaskProcessId(row.getLong("taskprocess"));
            list.add(process);
        }
        return list;
    }
}
