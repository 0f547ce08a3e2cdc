/*
 * Reads the model parameter that lists the dimensions shown by long name and long number, and
 * splits it into a list of dimension numbers.
 */
package kd.epm.eb.common.member.f7;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 成员显示相关的模型参数
 */
public class MemberParamsUtils {

    /**
     * 模型参数中按全路径（长名称、长编码）显示的维度编码
     */
    public static List<String> getLongNameNumDisplayParamsByCache(Long modelId) {
        List<String> dims = new ArrayList<>(16);
        String value = ParamQueryServiceHelper.getString(modelId, ParamEnum.LONGNAME_DISPLAY_DIMS);
        if (StringUtils.isBlank(value)) {
            return dims;
        }
        // Splits on commas, trims each piece and drops blank ones, so " Account, ,Entity" gives
        // [Account, Entity]. A blank or missing value returns an empty, mutable list.
        for (String dim : value.split(",")) {
            if (StringUtils.isNotBlank(dim)) {
                dims.add(dim.trim());
            }
        }
        return dims;
    }
}
