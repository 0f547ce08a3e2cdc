/*
 * Value object for one OLAP cell. It maps dimension numbers to member numbers in insertion order
 * and holds the cell value, and both the map and the value take part in equality and hashing.
 */
package kd.epm.eb.common.olapdao;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One OLAP cell: its member number on each dimension of the dataset, and its value (a number or a text).
 */
public class BGCell {

    private Map<String, String> memberMap = new LinkedHashMap<>(16);
    private Object value;

    public BGCell() {
    }

    public BGCell(Map<String, String> memberMap, Object value) {
        // Copies the given map, so later changes to the caller's map do not reach the cell.
        // setMemberMap, by contrast, stores the reference as it is.
        this.memberMap = new LinkedHashMap<>(memberMap);
        this.value = value;
    }

    public Map<String, String> getMemberMap() {
        return memberMap;
    }

    public void setMemberMap(Map<String, String> memberMap) {
        this.memberMap = memberMap;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return memberMap + "=" + value;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null. Map equality ignores insertion order, so
        // {A=1,B=2} equals {B=2,A=1} when the values match too.
        if (!(o instanceof BGCell)) {
            return false;
        }
        BGCell other = (BGCell) o;
        return Objects.equals(memberMap, other.memberMap) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Matches equals. Changing memberMap or value while a cell sits in a HashSet changes its
        // hash, and the set can no longer find it.
        return Objects.hash(memberMap, value);
    }
}
