package kd.epm.eb.common.permission.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of dimensions whose member combinations carry permissions (eb_permdimgroup); dimension
 * numbers keep the order in which the combinations of eb_permdimgroupentry list their members.
 */
public class PermDimGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final List<String> dimNums;

    public PermDimGroup(Long id, String dimNums) {
        this.id = id;
        // The string is split on commas without trimming, so the stored dimension list must have
        // no spaces around names; the copy leaves a list that can be changed.
        this.dimNums = new ArrayList<>(Arrays.asList(dimNums.split(",")));
    }

    public Long getId() {
        return id;
    }

    public List<String> getDimNums() {
        return dimNums;
    }
}
