package kd.epm.eb.formplugin.analysiscanvas.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.epm.eb.business.analysiscanvas.model.CustomItem;
import kd.epm.eb.business.analysiscanvas.model.ReportModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.eb.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.control.ISpreadContainer;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.arearangedim.AreaRangeEntry;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * Shows a template of an analysis-canvas item in the item's spread control: it builds the spread
 * manager, resolves locks and styles, sends the sheet and keeps the manager in the page cache.
 * The steps a report type differs in are the hooks of its subclass.
 */
public abstract class AbstractReportHelper {

    protected final CustomItem customItem;
    protected final ReportModel reportModel;
    protected final ITemplateModel templateModel;
    protected final IModelCacheHelper modelCache;
    protected final IFormView formView;
    /**
     * This is null until initSpreadManager assigns it, and every later step of showReport reads
     * it.
     */
    protected IEbSpreadManager spreadManager;
    /** Keeps the page-cache entries of the canvas's items apart. */
    protected String pageCacheKeySuffix = "";

    public AbstractReportHelper(CustomItem customItem, ReportModel reportModel, ITemplateModel templateModel, IModelCacheHelper modelCache, IFormView formView) {
        this.customItem = customItem;
        this.reportModel = reportModel;
        this.templateModel = templateModel;
        this.modelCache = modelCache;
        this.formView = formView;
    }

    /**
     * Shows the report as the analysis canvas does: builds the manager for the filter members,
     * resolves locks and styles, sends the sheet and then its styles, hides the menu and toolbar
     * items of the report type, and caches the manager.
     */
    public void showReport(Map<String, String> filterDim) {
        // This must run first, since the following steps and the cache read the manager it
        // creates.
        initSpreadManager(customItem.getId(), reportModel, templateModel, modelCache, filterDim);
        // This is set after init because the manager only exists from then on.
        spreadManager.setReportProcessId(reportModel.getReportProcessId());
        // The order matters: styles resolved before the sheet is sent, and the rest after it.
        beforeResolveStyles();
        invokeSpreadJson();
        afterResolveStyles();
        List<ContextMenuItemsEnum> hideMenuItems = getHideContextMenuItems();
        // A null or empty list leaves the control untouched.
        if (hideMenuItems != null && !hideMenuItems.isEmpty()) {
            getSpreadContainer().hideContextMenuItems(hideMenuItems, null);
        }
        List<ToolBarItemsEnum> hideToolBarItems = getHideToolBarItems();
        if (hideToolBarItems != null && !hideToolBarItems.isEmpty()) {
            // Toolbar items are hidden by locking them.
            getSpreadContainer().lockToolbarItems(hideToolBarItems, null);
        }
        // The manager is cached last, with every change above already in it.
        cacheSpreadManager();
    }

    /**
     * Implementations must assign spreadManager.
     */
    public abstract void initSpreadManager(String itemId, ReportModel reportModel, ITemplateModel templateModel, IModelCacheHelper modelCache, Map<String, String> filterDim);

    protected abstract void beforeResolveStyles();

    protected abstract void invokeSpreadJson();

    protected abstract void afterResolveStyles();

    protected abstract void resolveSpreadLock();

    protected abstract void resolveSpreadLockController(List<ISpreadLockControl> spreadLockControls);

    protected abstract void lockAllData();

    protected abstract void setCellStyles();

    protected abstract void resolveSpreadStyleController(List<ISpreadStyleControl> spreadStyleControls);

    public abstract void cacheSpreadManager();

    /**
     * By default no toolbar item is hidden.
     */
    protected List<ToolBarItemsEnum> getHideToolBarItems() {
        return null;
    }

    /** A shown report takes no new rows or columns and no cut or paste of its layout. */
    protected List<ContextMenuItemsEnum> getHideContextMenuItems() {
        // A new mutable list is returned, so subclasses can add or remove items.
        return new ArrayList<>(Arrays.asList(ContextMenuItemsEnum.INSERT_ROW, ContextMenuItemsEnum.DELETE_ROW,
                ContextMenuItemsEnum.INSERT_COL, ContextMenuItemsEnum.DELETE_COL, ContextMenuItemsEnum.CUT, ContextMenuItemsEnum.PASTE));
    }

    public IEbSpreadManager getSpreadManager() {
        return spreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public IFormView getView() {
        return formView;
    }

    /** The spread control of the item on the view. */
    protected ISpreadContainer getSpreadContainer() {
        Control control = formView.getControl(customItem.getSpreadKey());
        // A missing control fails this check too and raises the same error.
        if (!(control instanceof ISpreadContainer)) {
            throw new KDBizException("no spread control " + customItem.getSpreadKey());
        }
        return (ISpreadContainer) control;
    }

    /** Takes the item's key suffix and notes the item's model and template in the page cache. */
    protected void setCacheVar() {
        // The suffix is set before the puts below, because their keys use it. A null id gives an
        // empty suffix.
        pageCacheKeySuffix = customItem.getId() == null ? "" : customItem.getId();
        formView.getPageCache().put("modelId" + pageCacheKeySuffix, String.valueOf(templateModel.getModelId()));
        // templateId is written only when the template has base info.
        if (templateModel.getTemplateBaseInfo() != null) {
            formView.getPageCache().put("templateId" + pageCacheKeySuffix, String.valueOf(templateModel.getTemplateBaseInfo().getId()));
        }
    }

    /**
     * The dataset's dimensions the template does not place (on the page, as filter, in rows or
     * columns) are hidden: each takes the first member the template names for it, else the first
     * leaf of its tree.
     */
    protected void initHideDim(IEbSpreadManager spreadManager, ITemplateModel templateModel, IModelCacheHelper modelCache) {
        // Without a dataset there are no dimensions to hide.
        if (templateModel.getTemplateBaseInfo() == null || templateModel.getTemplateBaseInfo().getDatasetID() == null) {
            return;
        }
        // "Placed" means page, filter, row and column dimensions.
        Set<String> placed = new HashSet<>(getPageDims(templateModel));
        AreaRangeEntry area = templateModel.getAreaRangeEntry();
        if (area != null) {
            placed.addAll(area.getRowDims());
            placed.addAll(area.getColDims());
        }
        for (Dimension dimension : modelCache.getDimensionList(templateModel.getTemplateBaseInfo().getDatasetID())) {
            String dim = dimension.getNumber();
            if (placed.contains(dim)) {
                continue;
            }
            String number = null;
            if (area != null && !area.getMembers(dim).isEmpty()) {
                number = area.getMembers(dim).get(0).getNumber();
            } else {
                // Used when the area names no member for the dimension, or the template has no
                // area.
                number = getFirstLeaf(modelCache, spreadManager.getDimemsionViews().get(dim), dim);
            }
            // A dimension with no leaf gets no page member.
            if (number != null) {
                putPageMember(spreadManager, dim, number);
            }
        }
    }

    /**
     * Each page and filter dimension takes the member given for it on the canvas filter, else the
     * one the report chose, else the first leaf of its tree; a member the dimension does not
     * hold is refused.
     */
    protected void initPageDim(ReportModel reportModel, IEbSpreadManager spreadManager, IModelCacheHelper modelCache, Map<String, String> filterDim) {
        for (String dim : getPageDims(templateModel)) {
            Long viewId = spreadManager.getDimemsionViews().get(dim);
            // The filter wins over the report's choice, and the report's choice wins over the
            // first leaf.
            String number = filterDim != null ? filterDim.get(dim) : null;
            if (number == null) {
                number = reportModel.getPageDimMembers().get(dim);
            }
            if (number == null) {
                number = getFirstLeaf(modelCache, viewId, dim);
            } else if (modelCache.getMember(dim, viewId, number) == null) {
                throw new KDBizException("member " + number + " not found in dimension " + dim);
            }
            // number is still null when the tree has no leaf.
            if (number != null) {
                putPageMember(spreadManager, dim, number);
            }
        }
    }

    /** The formulas the sheet's cells hold, by sheet name and "row,col". */
    protected void initFormulaMap(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        Map<String, Map<String, String>> formulaMap = new LinkedHashMap<>(4);
        for (ISheet sheet : spreadManager.getEbook()) {
            Map<String, String> formulas = new LinkedHashMap<>(16);
            for (List<ECell> row : sheet.getTable()) {
                for (ECell cell : row) {
                    // Empty cells in the table are null and are skipped.
                    if (cell != null && cell.getFormula() != null) {
                        // The key is "row,col", e.g. "3,5" for row 3, column 5.
                        formulas.put(cell.getRow() + "," + cell.getCol(), cell.getFormula());
                    }
                }
            }
            // A second sheet with the same name replaces the first one's formulas.
            formulaMap.put(sheet.getSheetName(), formulas);
        }
        spreadManager.setFormulaMap(formulaMap);
    }

    /** The first leaf of the dimension's tree (a cell takes data on leaves only), or null. */
    private static String getFirstLeaf(IModelCacheHelper modelCache, Long viewId, String dim) {
        // "First" follows the order getMembers returns.
        for (Member member : modelCache.getMembers(viewId, dim)) {
            if (member.isLeaf()) {
                return member.getNumber();
            }
        }
        return null;
    }

    private static List<String> getPageDims(ITemplateModel templateModel) {
        // Page dimensions come first. A dimension that is both page and filter appears once.
        Set<String> dims = new LinkedHashSet<>(16);
        for (IPageDimensionEntry entry : templateModel.getPagemembentry()) {
            dims.add(entry.getDimension().getNumber());
        }
        // A null filter list adds nothing.
        dims.addAll(templateModel.getFilterDims() == null ? Collections.emptyList() : templateModel.getFilterDims());
        return new ArrayList<>(dims);
    }

    private static void putPageMember(IEbSpreadManager spreadManager, String dim, String number) {
        // The page view and the member set must stay in step; the set holds just this member.
        spreadManager.getPageViewDims().put(dim, new PageViewDimMember(number));
        spreadManager.getAlldimensionWithMembers().put(dim, new LinkedHashSet<>(Collections.singletonList(number)));
    }
}
