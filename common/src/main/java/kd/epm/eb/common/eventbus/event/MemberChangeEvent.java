/*
 * Immutable event naming the model, dimension and view whose members changed. Its toString
 * supplies the text that EventBusUtil.asyncPost logs.
 */
package kd.epm.eb.common.eventbus.event;

/**
 * 维度成员变更事件（模型、维度、维度视图）
 */
public class MemberChangeEvent {

    private final Long modelId;
    private final Long dimensionId;
    private final Long viewId;

    public MemberChangeEvent(Long modelId, Long dimensionId, Long viewId) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        return "MemberChangeEvent{modelId=" + modelId + ", dimensionId=" + dimensionId + ", viewId=" + viewId + "}";
    }
}
