// Stand-in for the platform's kd.bos.servicehelper.DispatchServiceHelper: stands in for the product's other services; logs each call and returns null.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class DispatchServiceHelper {

    private static final Log log = LogFactory.getLog(DispatchServiceHelper.class);

    private DispatchServiceHelper() {
    }

    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        log.info("invokeBizService app=" + cloudId + "/" + appId + " service=" + serviceName + " method=" + methodName
                + " args=" + Arrays.deepToString(params));
        // Null here for every call; the platform's helper calls the named service and returns its
        // answer.
        return null;
    }
}
