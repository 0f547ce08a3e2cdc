package kd.epm.eb.spread.utils.ReportVar;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ProcessTypeEnum;

/**
 * Report variables (eb_reportvar): a template names a variable in place of a member of its
 * dimension; a task process may set its own member for it (eb_reportvarvalue), else the
 * variable's default member holds.
 */
public class ReportVarUtil {

    /**
     * The variables of the model in the status, by dimension number: variable number -> member number.
     */
    public static Map<String, Map<String, String>> getVarValues(String processType, Long modelId, Long taskProcessId,
                                                                String status) {
        Map<String, Map<String, String>> values = new HashMap<>(8);
        Map<Long, String> taskValues = new HashMap<>(8);
        // Per-task members are read only for task processes with a task process id. Otherwise
        // every variable takes its default member.
        if (ProcessTypeEnum.TASK.getNumber().equals(processType) && taskProcessId != null) {
            for (DynamicObject row : QueryServiceHelper.query("eb_reportvarvalue", "reportvar,member",
                    new QFilter("taskprocess", "=", taskProcessId).toArray())) {
                taskValues.put(row.getLong("reportvar"), row.getString("member"));
            }
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_reportvar", "id,number,dimension,member",
                new QFilter("model", "=", modelId).and("status", "=", status).toArray())) {
            // getOrDefault returns a task row's member even when that member is null. The default
            // applies only when the variable has no task row.
            String member = taskValues.getOrDefault(row.getLong("id"), row.getString("member"));
            // Variables are grouped by dimension number. A repeated variable number in one
            // dimension keeps the last row read.
            values.computeIfAbsent(row.getString("dimension"), k -> new HashMap<>(4)).put(row.getString("number"), member);
        }
        return values;
    }

    /** The member a variable of the dimension stands for, or the number itself when it is no variable. */
    public static String getRealDimByVar(Long modelId, String number, String dimNumber,
                                         Map<String, Map<String, String>> varValues) {
        Map<String, String> vars = varValues == null ? null : varValues.get(dimNumber);
        // containsKey is used rather than a null check, so a variable mapped to null gives null,
        // not the number.
        if (vars != null && vars.containsKey(number)) {
            return vars.get(number);
        }
        return number;
    }

    private ReportVarUtil() {
    }
}
