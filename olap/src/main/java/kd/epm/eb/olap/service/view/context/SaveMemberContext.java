package kd.epm.eb.olap.service.view.context;

import kd.epm.eb.olap.service.view.bean.utils.MemberVoUtils;

/**
 * What one member save (or import) works with.
 */
public class SaveMemberContext {

    /**
     * One MemberVoUtils per context, shared by everything that uses the context.
     */
    private final MemberVoUtils voAssistUtils = new MemberVoUtils();

    public MemberVoUtils getVoAssistUtils() {
        return voAssistUtils;
    }
}
