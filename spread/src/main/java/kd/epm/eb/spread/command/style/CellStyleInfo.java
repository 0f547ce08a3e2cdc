/*
 * A serializable bean of five style values with plain getters and setters and no logic; every
 * field starts null, so a value never set stays null.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;

/**
 * Style of an area as the spread control takes it: back colour, font, lock flag, border styles and colours.
 */
public class CellStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bkc;
    private String f;
    /**
     * Boxed, so null (not set) stays distinct from false.
     */
    private Boolean l;
    /**
     * bls and blc are lists kept exactly as their setters receive them.
     */
    private List<String> bls;
    private List<String> blc;

    public String getBkc() {
        return bkc;
    }

    public void setBkc(String bkc) {
        this.bkc = bkc;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public Boolean getL() {
        return l;
    }

    public void setL(Boolean l) {
        this.l = l;
    }

    public List<String> getBls() {
        return bls;
    }

    public void setBls(List<String> bls) {
        this.bls = bls;
    }

    public List<String> getBlc() {
        return blc;
    }

    public void setBlc(List<String> blc) {
        this.blc = blc;
    }
}
