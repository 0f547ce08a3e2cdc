/*
 * Mutable link between a member id and a custom property value id, with its own id. Every field
 * starts null until it is set.
 */
package kd.epm.eb.common.entity.property;

/**
 * 成员与自定义属性值的关系
 */
public class CustomPropRelation {

    private Long id;
    private Long memberId;
    private Long propValueId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getPropValueId() {
        return propValueId;
    }

    public void setPropValueId(Long propValueId) {
        this.propValueId = propValueId;
    }
}
