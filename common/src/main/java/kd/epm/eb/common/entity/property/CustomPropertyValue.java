/*
 * One value of a custom property, with its id, number, name, dseq and owning property. Its
 * longNumber is the key that MemberPropCache uses for both of its lookup maps.
 */
package kd.epm.eb.common.entity.property;

/**
 * 自定义属性的一个取值
 */
public class CustomPropertyValue {

    private Long id;
    private String number;
    private String name;
    private Integer dseq;
    /**
     * MemberPropCache.getPropertyValueByMemNumber reads this property's number and dimension
     * number, so values held in that cache need it set.
     */
    private CustomProperty prop;
    /** 属性编码!属性值编码 */
    private String longNumber;
    /** 属性内的全局顺序，从 1 开始 */
    private int globalOrder;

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

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }

    public CustomProperty getProp() {
        return prop;
    }

    public void setProp(CustomProperty prop) {
        this.prop = prop;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public int getGlobalOrder() {
        return globalOrder;
    }

    public void setGlobalOrder(int globalOrder) {
        this.globalOrder = globalOrder;
    }
}
