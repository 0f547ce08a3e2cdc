package kd.epm.eb.common.olapdao;

/**
 * Options of an OLAP read.
 */
public class OlapReadOption {

    /** Whether dynamically calculated members are computed by the second dynamic-calc engine. */
    private boolean useDynamicCalcV2 = true;

    public boolean isUseDynamicCalcV2() {
        return useDynamicCalcV2;
    }

    /**
     * The flag defaults to true, so reads use the second engine unless it is set to false.
     */
    public void setUseDynamicCalcV2(boolean useDynamicCalcV2) {
        this.useDynamicCalcV2 = useDynamicCalcV2;
    }
}
