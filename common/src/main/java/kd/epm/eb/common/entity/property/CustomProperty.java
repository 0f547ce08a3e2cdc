/*
 * Mutable custom property of a dimension: its id, number and name, the owning dimension by both id
 * and number, a version and a dseq. MemberPropCache.getProperty matches a property on its
 * dimension number together with its number.
 */
package kd.epm.eb.common.entity.property;

/**
 * 维度的自定义属性
 */
public class CustomProperty {

    private Long id;
    private String number;
    private String name;
    private Long dimId;
    /**
     * MemberPropCache.getProperty calls equals on this value, so it must be non-null for
     * properties held in that cache.
     */
    private String dimNumber;
    private Long version;
    private Integer dseq;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }
}
