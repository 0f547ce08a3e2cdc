package kd.epm.eb.olap.service.view.bean.utils;

import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;

import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.olap.service.view.bean.DimensionViewMember;
import kd.epm.eb.olap.service.view.bean.vo.MemberExcelVO;
import kd.epm.eb.olap.service.view.bean.vo.MemberVO;

/**
 * Compares entered members with saved ones, and knows the aggregation signs an import accepts.
 */
public class MemberVoUtils {

    /**
     * Each set takes the enum's sign, a symbol and a word as equal spellings for imported text.
     * The getters hand out these live sets, and each MemberVoUtils has its own.
     */
    private final Set<String> addSign = Sets.newHashSet(AggOprtEnum.ADD.getSign(), "+", "加");

    private final Set<String> subSign = Sets.newHashSet(AggOprtEnum.SUBSTRACT.getSign(), "-", "减");

    private final Set<String> skipSign = Sets.newHashSet(AggOprtEnum.SKIP.getSign(), "~", "忽略");

    public Set<String> getADDSign() {
        return addSign;
    }

    public Set<String> getSubSign() {
        return subSign;
    }

    public Set<String> getSkipSign() {
        return skipSign;
    }

    /**
     * True when the name, the parent or the aggregation sign differs from the saved member.
     */
    public boolean checkUpdate(MemberVO vo, DimensionViewMember current) {
        return !same(vo.getName(), current.getName())
                || !same(vo.getParentNumber(), current.getParentNumber())
                || !same(vo.getAggoprt(), current.getAggoprt());
    }

    /**
     * True when the parent in the view or the aggregation sign differs from the view member.
     */
    public boolean checkViewUpdate(MemberExcelVO vo, DimensionViewMember current) {
        // Parent ids are compared by value, and two nulls count as equal.
        return !Objects.equals(vo.getViewParentId(), current.getParentId())
                || !same(vo.getAggoprt(), current.getAggoprt());
    }

    /**
     * Null and "" count as equal, so a blank entry against a missing saved value is no update.
     * Otherwise the match is exact, including case and spaces.
     */
    private static boolean same(String a, String b) {
        return Objects.equals(a == null ? "" : a, b == null ? "" : b);
    }
}
