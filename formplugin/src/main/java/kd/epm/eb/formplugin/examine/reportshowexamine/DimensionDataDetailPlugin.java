/*
 * Fills the "entryentity" grid with one row per dimension of a data set: the dimension's name and
 * its selected member, formatted by a chosen display type. All inputs come from custom params.
 * These are member numbers keyed by dimension ("allDimNum"), view ids keyed by dimension
 * ("dimensionView"), plus model, data set, display type and entity view id. Members are resolved
 * through the model cache. The parent page's cache receives this page's id under "dimChildPageId"
 * before any data is checked.
 */
package kd.epm.eb.formplugin.examine.reportshowexamine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.IDataModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.ebcommon.common.enums.MemberDisplayTypeEnum;
import kd.epm.eb.common.member.f7.MemberParamsUtils;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

/**
 * 维度数据详情
 */
public class DimensionDataDetailPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }


    /**
     * 初始化页面数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        pageRefresh();
    }


    /**
     * 按维度成员组合刷新分录数据
     */
    private void pageRefresh() {
        //将当前页面ID放入父页面缓存
        this.getView().getParentView().getPageCache().put("dimChildPageId", this.getView().getPageId());
        // The parent still receives this page id even when there is no member map and the method
        // returns early.
        Map<String, String> allDimNum = getAllDimNum();
        if (CollectionUtils.isEmpty(allDimNum)) {
            return;
        }

        // Gives the view id used when looking up each dimension's member.
        Map<String, Long> dimensionView = getDimensionView();

        //模型ID
        Long modelId = getModelId();
        // 维度名称全路径显示参数
        Set<String> longNameNumDimsSet = new HashSet<>(16);
        // Lists the dimensions whose members may be shown with their full path under the long
        // display types.
        final List<String> longNameNumDimsList = MemberParamsUtils.getLongNameNumDisplayParamsByCache(modelId);
        if (CollectionUtils.isNotEmpty(longNameNumDimsList)) {
            longNameNumDimsSet.addAll(longNameNumDimsList);
        }
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        //获取数据集ID
        Long dataSetId = getDatasetId();
        List<Dimension> dimensionList = modelCacheHelper.getDimensionList(dataSetId);
        //成员显示类型，未传时按名称显示
        String memberDisplayType = getMemberDisplayType();
        // An empty display type falls back to NAME; any other value must be a numeric enum index,
        // because Integer.parseInt throws on non-numeric text.
        int dimMemShowType = StringUtils.isEmpty(memberDisplayType) ? MemberDisplayTypeEnum.NAME.getIndex() : Integer.parseInt(memberDisplayType);
        IDataModel dataModel = this.getModel();
        //删除分录中的参数数据
        dataModel.deleteEntryData("entryentity");
        // Row creation and value setting are wrapped between beginInit and endInit, and the grid
        // is refreshed afterwards.
        dataModel.beginInit();
        // Creates allDimNum.size() rows up front and fills them in dimension-list order.
        // Dimensions whose member is not found are skipped without advancing i. For example, with
        // 5 entries and 4 members found, the last row stays blank.
        int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", allDimNum.size());
        int i = 0;
        for (Dimension dimension : dimensionList) {
            String dimensionNumber = dimension.getNumber();
            String memberNumber = allDimNum.get(dimensionNumber);
            Long viewId = dimensionView.get(dimensionNumber);
            // Returns null when the dimension has no entry in the map or the member is not in that
            // view, and the dimension is then skipped.
            Member member = modelCacheHelper.getMember(dimensionNumber, viewId, memberNumber);
            if (member == null) {
                continue;
            }
            //该维度是否按全路径显示
            boolean displayLongDim = longNameNumDimsSet.contains(dimensionNumber);
            //设置维度名称
            this.getModel().setValue("dimension", member.getDimension().getName(), rows[i]);
            String memberShowString = getMemberShowString(modelCacheHelper, dimMemShowType, dataModel, rows, i, member, displayLongDim);
            // Non-leaf members get a "*" prefix, for example "*Total" for a parent member named
            // Total.
            if (!member.isLeaf()) {
                memberShowString = "*" + memberShowString;
            }
            //设置成员名称
            dataModel.setValue("member", memberShowString, rows[i]);
            i++;
        }
        dataModel.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 获取成员信息
     */
    private String getMemberShowString(IModelCacheHelper modelCacheHelper, int dimMemShowType, IDataModel dataModel, int[] rows, int i, Member member, boolean displayLongDim) {
        // Formats a member by display-type index; an unmatched index yields an empty string.
        if (MemberDisplayTypeEnum.NAME.getIndex() == dimMemShowType) {
            return member.getName();
        } else if (MemberDisplayTypeEnum.SIMPLENAME.getIndex() == dimMemShowType) {
            // An empty simple name falls back to the full name.
            if (StringUtils.isEmpty(member.getSimpleName())) {
                return member.getName();
            } else {
                return member.getSimpleName();
            }
        } else if (MemberDisplayTypeEnum.NUMBER.getIndex() == dimMemShowType) {
            return member.getNumber();
        } else if (MemberDisplayTypeEnum.NAMEANDNUMBER.getIndex() == dimMemShowType) {
            return member.getName() + ":" + member.getNumber();
        } else if (MemberDisplayTypeEnum.SIMNAMENUMBER.getIndex() == dimMemShowType) {
            if (StringUtils.isEmpty(member.getSimpleName())) {
                return member.getName() + ":" + member.getNumber();
            } else {
                return member.getSimpleName() + ":" + member.getNumber();
            }
        } else if (MemberDisplayTypeEnum.LONGNUMBER.getIndex() == dimMemShowType) {
            // Long numbers are used only for dimensions in the full-path set; other dimensions
            // show the plain number.
            if (displayLongDim) {
                return member.getLongNumber();
            } else {
                return member.getNumber();
            }
        } else if (MemberDisplayTypeEnum.LONGNAME.getIndex() == dimMemShowType) {
            if (displayLongDim) {
                // The long name is built from the member's ordered parents in the current entity
                // view, and falls back to the plain name when it is empty.
                String longName = member.getLongName(modelCacheHelper.getParentsByOrder(currentEntityViewId(), member, false));
                return StringUtils.isEmpty(longName) ? member.getName() : longName;
            } else {
                return member.getName();
            }
        } else if (MemberDisplayTypeEnum.LONGNAMENUMBER.getIndex() == dimMemShowType) {
            if (displayLongDim) {
                String longName = member.getLongName(modelCacheHelper.getParentsByOrder(currentEntityViewId(), member, false));
                // When the long name is empty, only the name is returned, without a number.
                // Otherwise the result is longName + ":" + longNumber.
                return StringUtils.isEmpty(longName) ? member.getName() : longName + ":" + member.getLongNumber();
            }
            return member.getName() + ":" + member.getNumber();
        }
        return "";
    }

    /**
     * 获取所有维度及选中成员
     */
    private Map<String, String> getAllDimNum() {
        // Maps each dimension number to the selected member number; it also sets the row count in
        // pageRefresh.
        return this.getView().getFormShowParameter().getCustomParam("allDimNum");
    }

    /**
     * 获取各维度的视图ID
     */
    private Map<String, Long> getDimensionView() {
        String dimensionView = this.getView().getFormShowParameter().getCustomParam("dimensionView");
        JSONObject jsonObject = JSON.parseObject(dimensionView);
        // Each value is converted to Long through its string form; a non-numeric value throws
        // NumberFormatException.
        return jsonObject.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, v -> Long.parseLong(v.getValue().toString()), (o1, o2) -> o2));
    }

    /**
     * 获取成员显示类型
     */
    private String getMemberDisplayType() {
        return this.getView().getFormShowParameter().getCustomParam("memberDisplayType");
    }

    /**
     * 获取模型ID
     */
    @Override
    public Long getModelId() {
        return this.getView().getFormShowParameter().getCustomParam("modelId");
    }

    /**
     * 获取数据集ID
     */
    public Long getDatasetId() {
        return this.getView().getFormShowParameter().getCustomParam("dataSetId");
    }

    /**
     * 当前实体视图ID
     */
    private Long currentEntityViewId() {
        String currentEntityViewId = this.getView().getFormShowParameter().getCustomParam("currentEntityViewId");
        // A missing entity view id becomes 0 and is used for every long-name lookup.
        if (StringUtils.isEmpty(currentEntityViewId)) {
            return 0L;
        }
        return Long.parseLong(currentEntityViewId);
    }

}
