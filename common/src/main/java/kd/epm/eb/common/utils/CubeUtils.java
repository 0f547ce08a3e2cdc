/*
 * Keeps OLAP data and several caches in step after models, dimensions, members, views, datasets
 * and business models change. The public instance methods reject null or zero ids and hand off to
 * the nested Member, Dimension, Dataset, Cube, View and BusModel helpers. The check-delete helpers
 * call OlapMemberService or OlapCheckService synchronously; the other helpers queue that call
 * through EBThreadPoolExecutor.executeOnce. Before queueing, most change paths take one global id
 * from DBServiceHelper and write it as the version of the view, dimension and model rows, each in
 * its own new transaction. They mirror it into the shared cache for 24 hours, clear model caches
 * and post a MemberChangeEvent. Single-dimension Member and Dimension changes also clear
 * centralized allocation caches, refresh permission versions and reload lock caches.
 */
package kd.epm.eb.common.utils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.BcmCacheUpdateHelper;
import kd.epm.eb.common.cache.DimMembPermVerHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.control.BgControlCache;
import kd.epm.eb.common.cache.control.BgLockCacheServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.currencyConvert.CurrencyConvertCache;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.eventbus.EventBusUtil;
import kd.epm.eb.common.eventbus.event.MemberChangeEvent;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.utils.cache.ICache;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * 异步刷新Olap缓存和更新缓存ID
 */
public class CubeUtils {

    private final static Log log = LogFactory.getLog(CubeUtils.class);

    /**
     * Prefix for the cached model version; the key is the prefix followed directly by the model
     * id, so model 100 uses "CACHE_MODEL_ID100" and the value is the version as a decimal string.
     */
    private final static String CACHE_MODEL_ID = "CACHE_MODEL_ID";

    /**
     * Prefix for the per-dimension cached version, joined to the dimension id with no separator,
     * just like the model key.
     */
    public static final String CACHE_DIMENSION_VERSION_ID = "CACHE_DIMENSION_VERSION_ID";

    /**
     * Prefix for the per-model time, in epoch milliseconds, of the last dimension version write;
     * unlike the version keys it is stored without an expiry.
     */
    public static final String CACHE_DIMENSION_VERSION_CHECK_TIME = "CACHE_DIMENSION_VERSION_CHECK_TIME";

    /**
     * The class has no instance fields, so each call returns a fresh instance that can be thrown
     * away after use.
     */
    public static CubeUtils get(){return new CubeUtils();}

    /**
     * 检查并刷新维度成员Olap缓存数据
     * @param member
     */
    public void checkMember(DynamicObject member){
        // A single member is wrapped in a one-element array so both overloads follow the same
        // path.
        if (member == null) return;
        this.checkMember(new DynamicObject[]{member});
    }

    /**
     * 检查并刷新维度成员Olap缓存数据
     * @param members
     */
    public void checkMember(DynamicObject[] members){
        if (members == null || members.length == 0) return;
        // Model and dimension are read from members[0], so every element is expected to share
        // that model and dimension. A null array or an empty array returns without doing anything.
        DynamicObject member = members[0];
        // The first member must carry both model and dimension references; if either is null, the
        // getLong calls below throw NullPointerException.
        DynamicObject model = member.getDynamicObject("model");
        DynamicObject dimension = member.getDynamicObject("dimension");
        Long modelId = model.getLong("id");
        Long dimensionId = dimension.getLong("id");
        String dimensionNumber = dimension.getString("number");
        // The view is always null on this path, so no view version is written and the member sync
        // is not limited to a view.
        Long viewId = null;
        // Ids are taken from every element, in array order.
        Long[] memberIds = Arrays.stream(members).map(m -> m.getLong("id")).toArray(Long[]::new);
        // Member.check writes the dimension version but not the model version, then queues the
        // remote member check.
        new Member().check(modelId,dimensionId,dimensionNumber,viewId,memberIds);
        // Members of the Version system dimension are also passed to Cube.check as version ids,
        // which queues a checkCube call carrying those ids.
        if (SysDimensionEnum.Version.getNumber().equals(dimension.getString("number"))){
            new Cube().check(modelId,memberIds);
        }
    }

    /**
     * 检查并刷新维度Olap缓存数据
     * @param dimension
     * @param viewId
     */
    public void checkDimension(DynamicObject dimension, Long viewId){
        if (dimension == null) return;
        // The dimension must carry its model reference; a null model throws before the overload's
        // id checks run.
        Long modelId = dimension.getDynamicObject("model").getLong("id");
        Long dimensionId = dimension.getLong("id");
        this.checkDimension(modelId, dimensionId,viewId);
    }

    /**
     * 检查并刷新维度Olap缓存数据
     * @param modelId
     * @param dimensionId
     */
    public void checkDimension(Long modelId, Long dimensionId){
        // A null view means the whole dimension is checked rather than one view of it.
        this.checkDimension(modelId, dimensionId, null);
    }

    /**
     * 检查并刷新维度视图Olap缓存数据
     * @param modelId         模型
     * @param dimensionId     维度
     * @param viewId          维度视图
     */
    public void checkDimension(Long modelId, Long dimensionId, Long viewId){
        // Zero is treated the same as null for every id in this class, so a missing id returns
        // quietly instead of throwing.
        if (modelId == null || modelId == 0L) return;
        if (dimensionId == null || dimensionId == 0L) return;
        new Dimension().check(modelId, dimensionId, viewId);
    }

    /**
     * 检查并刷新多个维度Olap缓存数据
     * @param modelId         模型
     * @param dimensionIds     维度
     */
    public void checkDimension(Long modelId, Long[] dimensionIds){
        if (modelId == null || modelId == 0L) return;
        if (dimensionIds == null || dimensionIds.length == 0) return;
        // This multi-dimension path shares one version id across all dimensions and writes the
        // model version. It does not clear centralized caches, refresh permissions or reload lock
        // caches.
        new Dimension().check(modelId,dimensionIds);
    }

    public void deleteDimension(Long modelId, Long dimensionId){
        if (modelId == null || modelId == 0L) return;
        if (dimensionId == null || dimensionId == 0L) return;
        // Dimension.delete passes neither a dimension nor a view to the version update, so only
        // the model row and the model caches change.
        new Dimension().delete(modelId, dimensionId);
    }
    public void checkDeleteDimension(Long modelId, Long datasetId, Long dimensionId){
        if (modelId == null || modelId == 0L) return;
        if (dimensionId == null || dimensionId == 0L) return;
        // This runs synchronously. The dataset id is not checked here and may reach the service as
        // null.
        new Dimension().checkDelete(modelId, datasetId,dimensionId);
    }

    public void checkBusModel(Long cubeId, Long busModelId){
        if (cubeId == null || cubeId == 0L) return;
        if (busModelId == null || busModelId == 0L) return;
        // The business model check is queued and returns before the remote call runs.
        new BusModel().check(cubeId, busModelId);
    }

    public void checkDeleteView(Long cubeId, Long dimensionId, Long viewId){
        if (cubeId == null || cubeId == 0L) return;
        if (dimensionId == null || dimensionId == 0L) return;
        if (viewId == null || viewId == 0L) return;
        // This runs synchronously and nothing here catches an exception from the remote call, so a
        // rejection reaches the caller.
        new View().checkDelete(cubeId, dimensionId,viewId);
    }

    /**
     * 删除维度视图
     * @param cubeId    模型
     * @param dimensionId   维度
     * @param viewId          维度视图
     */
    public void deleteView(Long cubeId, Long dimensionId, Long viewId){
        if (cubeId == null || cubeId == 0L) return;
        if (dimensionId == null || dimensionId == 0L) return;
        if (viewId == null || viewId == 0L) return;
        // Dimension and model versions are written before the view delete is queued, so caches are
        // invalidated even if the queued delete later fails.
        CubeUtils.updateDimensionVersion(cubeId,dimensionId);
        new View().delete(cubeId, dimensionId,viewId);
    }

    /**
     * 检查并刷新数据集Olap缓存数据
     * @param modelId 模型
     * @param datasetId 数据集
     */
    public void checkDataset(Long modelId, Long datasetId){
        if (modelId == null || modelId == 0L) return;
        if (datasetId == null || datasetId == 0L) return;
        // The dataset check is queued; the caller does not wait for it.
        new Dataset().check(modelId, datasetId);
    }

    /**
     * 删除数据集
     * @param modelId   模型
     * @param datasetId   数据集
     */
    public void deleteDataSet(Long modelId, Long datasetId){
        if (modelId == null || modelId == 0L) return;
        if (datasetId == null || datasetId == 0L) return;
        // Dataset.delete only queues the remote deleteDataset call.
        new Dataset().delete(modelId, datasetId);
    }
    /**
     * 删除数据集验证
     * @param modelId   模型
     * @param datasetId   数据集
     */
    public boolean checkDeleteDataSet(Long modelId, Long datasetId){
        // Returns false only for a missing id. It returns true once the remote check comes back
        // without throwing, so a rejection must arrive as an exception.
        if (modelId == null || modelId == 0L) return false;
        if (datasetId == null || datasetId == 0L) return false;
        new Dataset().checkDelete(modelId, datasetId);
        return true;
    }

    public void checkCube(Long modelId){
        // There is no id check here; Cube.syncCheck returns for a null or zero model id.
        new Cube().check(modelId);
    }
    public void deleteCube(Long modelId){
        if (modelId == null || modelId == 0L) return;
        new Cube().delete(modelId);
    }

    public void checkDeleteModel(DynamicObject model){
        if (model == null) return;
        Long modelId = model.getLong("id");
        // A null id read from the model is passed on, and Cube.checkDelete ignores it.
        new Cube().checkDelete(modelId);
    }

    public static void updateCubeVersion (@NotNull Long cubeId) {
        // With no dimension and no view, only the model version is written, the model caches are
        // cleared, and the event is posted with null dimension and view.
        updateDimensionVersion(cubeId, null, null);
    }

    /**
     * 刷新某个维度version
     * @param cubeId
     * @param dimensionId
     */
    public static void updateDimensionVersion(@NotNull Long cubeId, @NotNull Long dimensionId){
        updateDimensionVersion(cubeId, dimensionId, null);
    }

    private static void updateDimensionVersion(Long cubeId, Long dimensionId, Long viewId){
        // This overload always writes the model version as well.
        updateDimensionVersion(cubeId, dimensionId, viewId, true);
    }

    /**
     * 刷新维度视图、维度及模型的版本号
     * @param cubeId 模型Id
     * @param dimensionId 维度Id
     * @param viewId 维度视图Id
     * @param isUpdateModelVersion 是否刷新模型版本号
     */
    public static void updateDimensionVersion(Long cubeId, Long dimensionId, Long viewId, boolean isUpdateModelVersion) {
        // 模型Id为空,返回
        if (cubeId == null || cubeId == 0){
            return;
        }

        // 生成全局版本号(模型)
        Long versionId = DBServiceHelper.genGlobalLongId();

        // 更新维度视图版本号
        if (viewId != null && viewId != 0){
            // The view, dimension and model rows all get the same id; if genGlobalLongId returns
            // 900, each fversion becomes 900. Each write commits in its own transaction, so a
            // later failure does not undo an earlier one.
            updateViewVersionNo(viewId, versionId);
        }

        // 更新维度版本号
        if (dimensionId != null && dimensionId != 0){
            // Besides the database row, this writes the dimension's cache entry and the model's
            // check time.
            updateDimensionVersionNo(cubeId, dimensionId, versionId);
        }

        // 清理模型缓存
        BcmCacheUpdateHelper.publishClearAllCacheByType(cubeId);

        // 刷新模型版本号
        if (isUpdateModelVersion) {
            // Member paths pass false, so the model version stays as it was, but the model caches
            // above are still cleared.
            updateModelVersionNo(cubeId, versionId);
        }

        // 异步发布成员变更事件
        EventBusUtil.asyncPost(new MemberChangeEvent(cubeId, dimensionId, viewId));
    }

    /**
     * 刷新维度的version表
     * @param cubeId 模型ID
     * @param dimensionIds 需要同步的维度List
     */
    private static void updateDimensionVersion(Long cubeId, Long[] dimensionIds) {
        // 参数为空,返回
        if (cubeId == null || cubeId == 0
                || dimensionIds == null || dimensionIds.length == 0){
            // Unlike the single-dimension overload, this one posts no MemberChangeEvent and writes
            // no view version.
            return;
        }

        // 生成版本号
        Long versionId = DBServiceHelper.genGlobalLongId();

        // 更新维度版本号
        for (Long dimensionId : dimensionIds) {
            // Null or zero entries are skipped silently, while the rest share one version id.
            if (dimensionId != null && dimensionId != 0){
                updateDimensionVersionNo(cubeId, dimensionId, versionId);
            }
        }

        // 清理模型缓存
        BcmCacheUpdateHelper.publishClearAllCacheByType(cubeId);

        // 刷新版本号
        updateModelVersionNo(cubeId, versionId);

    }

    private static void updateModelVersionNo(@NotNull Long cubeId, @NotNull Long versionId) {
        // Drops the current ModelCacheContext before the database write.
        ModelCacheContext.getCurrent().remove();
        log.info("updateVersion:updateModelVersionNo"+cubeId+versionId);
        // The write runs in a new transaction, separate from the caller's. The cache entry is set
        // only after the update succeeds, and both happen before the transaction commits when the
        // handle closes. On any error the transaction is marked for rollback and a KDBizException
        // with the original message is thrown.
        try (TXHandle th = TX.requiresNew()){
            try {
                DB.execute(BgBaseConstant.epm,
                        "update t_eb_model set fversion = ? where fid = ?", new Object[]{versionId, cubeId});
                Cache.get().set(getCacheModelIdKey(cubeId), versionId.toString(), 24, TimeUnit.HOURS);
            } catch (Exception e) {
                th.markRollback();
                log.error(e.getMessage());
                throw new KDBizException(e.getMessage());
            }
        }
    }
    public static String getCacheModelIdKey(@NotNull Long modelId) {
        // Plain concatenation with no separator, as described for the prefix constant.
        return CACHE_MODEL_ID + modelId;
    }

    /**
     * 缓存中没有模型版本号时更新数据库中的模型版本号,
     * 数据库更新成功后再写入缓存
     *
     * @param cubeId
     * @param versionId
     */
    public static void updateModelVersionNoByVersion(@NotNull Long cubeId, @NotNull Long versionId) {
        // Nothing happens while the cache still holds a version for this model; only an empty or
        // expired entry leads to the database.
        String cacheKey = getCacheModelIdKey(cubeId);
        ICache cache = Cache.get();
        String versionStr=cache.get(cacheKey);
        if (StringUtils.isEmpty(versionStr)) {
            log.info("updateVersion:updateModelVersionNo"+cubeId+"-"+versionId);
            int re=0;
            try (TXHandle th = TX.requiresNew()){
                try {
                    // The update matches only a row whose fversion already equals versionId, so it
                    // changes no value. The count shows whether the model still holds that
                    // version: fversion 900 with versionId 900 gives 1, while a row holding 901
                    // gives 0.
                    re=DB.update(BgBaseConstant.epm,
                            "update t_eb_model set fversion = ? where fid = ? and fversion = ?", new Object[]{versionId, cubeId, versionId});
                } catch (Exception e) {
                    th.markRollback();
                    log.error(e.getMessage());
                    throw new KDBizException(e.getMessage());
                }
            }
            // The cache is refilled only when the database confirmed the version; otherwise it
            // stays empty and the next call checks again.
            if (re==1) {
                // 只有数据库更新成功,才更新缓存
                updateModelVersionByRedis(cubeId, versionId, cache);
            }
        }
    }

    public static void updateModelVersionByRedis(@NotNull Long cubeId, @NotNull Long versionId,ICache cache) {
        // A null cache falls back to the shared Cache instance, so callers may pass null.
        if (null==cache) {
            cache = Cache.get();
        }
        // The entry expires after 24 hours, matching the other version keys.
        cache.set(getCacheModelIdKey(cubeId), versionId.toString(), 24, TimeUnit.HOURS);
        log.info("updateVersion:Redis"+cubeId+"-"+versionId);
    }

    private static void updateDimensionVersionNo(Long modelId, Long dimensionId, Long versionId) {
        log.info("updateVersion:updateDimensionVersionNo"+modelId+"-"+dimensionId+"-"+versionId);
        // Database update, cache write and check-time write share one try block, so a cache
        // failure also rolls back the dimension row update.
        try (TXHandle th = TX.requiresNew()){
            try {
                DB.execute(BgBaseConstant.epm,
                        "update t_eb_dimension set fversion = ? where fid = ?", new Object[]{versionId, dimensionId});
                setDimensionVersionNo(dimensionId, versionId);
                // Stores wall-clock milliseconds for the model, which getCheckDimensionVersionTime
                // reads back.
                setCheckDimensionVersionTime(modelId, System.currentTimeMillis());
            }catch (Exception e) {
                th.markRollback();
                log.error(e.getMessage());
                throw new KDBizException(e.getMessage());
            }
        }
    }

    //不捕获异常,向外抛
    public static void setDimensionVersionNo(Long dimensionId, Long versionId) {
        ICache cache = Cache.get();
        // After the 24-hour expiry, getDimensionVersionNo returns -1 until the next write.
        cache.set(CACHE_DIMENSION_VERSION_ID + dimensionId, versionId.toString(), 24, TimeUnit.HOURS);
    }
    //不捕获异常,向外抛
    public static Long getDimensionVersionNo(Long dimensionId) {
        ICache cache = Cache.get();
        String version= cache.get(CACHE_DIMENSION_VERSION_ID + dimensionId);
        // A missing or empty entry gives -1; a non-numeric value makes Long.parseLong throw
        // NumberFormatException, which is not caught.
        if (StringUtils.isEmpty(version)) return -1L;
        return Long.parseLong(version);
    }

    private static void updateViewVersionNo(Long viewId, Long versionId) {
        log.info("updateVersion:updateViewVersionNo"+viewId+versionId);
        // The view version is written only to the database; no cache key is kept for views.
        try (TXHandle th = TX.requiresNew()){
            try {
                DB.execute(BgBaseConstant.epm,
                        "update t_eb_dimensionview set fversion = ? where fid = ?", new Object[]{versionId, viewId});
            }catch (Exception e) {
                th.markRollback();
                log.error(e.getMessage());
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * 记录维度版本检查时间
     * @param modelId
     * @param time
     */
    public static void setCheckDimensionVersionTime(Long modelId,Long time) {
        ICache cache = Cache.get();
        // Set without an expiry, so the time stays until overwritten.
        cache.set(CACHE_DIMENSION_VERSION_CHECK_TIME + modelId, time.toString());
    }

    public static Long getCheckDimensionVersionTime(Long modelId) {
        ICache cache = Cache.get();
        String version= cache.get(CACHE_DIMENSION_VERSION_CHECK_TIME + modelId);
        // A missing entry gives 0, which is earlier than any real check time.
        if (StringUtils.isEmpty(version)) return 0L;
        return Long.parseLong(version);
    }

    /**
     * 清除集中分配缓存
     * @param modelId
     * @param dimensionId
     */
    public static void clearCentralizedCache(Long modelId, Long dimensionId) {
        // Missing ids return at once, leaving every centralized table and cache unchanged.
        if (IDUtils.isNull(modelId) || IDUtils.isNull(dimensionId))return;

        QFBuilder builder = new QFBuilder();

        // Both filters must hold, so exists is true only when this dimension is the Entity system
        // dimension.
        builder.add(new QFilter("id", "=", dimensionId));
        builder.add(new QFilter("number", "=", SysDimensionEnum.Entity.getNumber()));
        // For the Entity dimension, the entity ranges of every centralized entry in the model are
        // blanked to a single space, and so are the ranges of entries with fdimension 0, before
        // the scheme cache is cleared. After either branch, the ranges bound to this dimension are
        // blanked and the model's currency scheme cache is cleared.
        if (QueryServiceHelper.exists("epm_dimension", builder.toArrays())){
            //清除主体
            DB.execute(BgBaseConstant.epm,
                    "update t_eb_centralized_range set fentityrangenumbers = ' ' where fid in "
                            + "(select fid from t_eb_centralized_entity where "
                            + "fmodel = ?)", new Object[]{modelId});

            //更新分配对象关联的主体
            DB.execute(BgBaseConstant.epm, "update t_eb_centralized_range set frangenumbers = ' ' where fid in "
                            + "(select fid from t_eb_centralized_entity where "
                            + "fmodel = ? and fdimension = 0)",
                    new Object[]{modelId});

            //更新方案
            BgControlCache.clearCentralized(modelId);
        } else {
            // For any other dimension, the control cache is cleared only when some centralized
            // entry of this model references the dimension.
            if (checkRefDimensionByCentralized(modelId, dimensionId)){
                //更新方案
                BgControlCache.clearCentralized(modelId);
            }
        }

        //清除分配对象
        DB.execute(BgBaseConstant.epm, "update t_eb_centralized_range set frangenumbers = ' ' where fid in "
                        + "(select fid from t_eb_centralized_entity where "
                        + "fmodel = ? and fdimension = ?)",
                new Object[]{modelId, dimensionId});

        //清除货币缓存
        CurrencyConvertCache.getInstance().clearSchemeCacheForModelId(modelId);
    }

    /**
     * Returns true as soon as one matching centralized entry exists; the DataSet is closed by
     * try-with-resources.
     */
    private static boolean checkRefDimensionByCentralized(Long modelId, Long dimensionId) {
        if (IDUtils.isNull(modelId) || IDUtils.isNull(dimensionId))return false;

        boolean re = false;

        try(DataSet ds = DB.queryDataSet("queryCentralized", BgBaseConstant.epm,
                "select top 1 fid from t_eb_centralized_entity where "
                        + "fmodel = ? and fdimension = ?",
                new Object[]{modelId, dimensionId})){
            if (ds != null && ds.hasNext()){
                re = true;
            }
        }

        return re;
    }

    static class Member{

        /**
         * Steps run in this order: dimension and view versions, queued remote check, centralized
         * cache clearing, permission version refresh, lock cache reload. The remote check may run
         * after the later steps finish.
         */
        public void check(Long modelId, Long dimensionId, String dimensionNumber, Long viewId, Long[] memberIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            if (memberIds == null || memberIds.length == 0) return;
            // 更新维度版本号,不更新模型版本号
            CubeUtils.updateDimensionVersion(modelId, dimensionId, viewId, false);
            this.sync(modelId,dimensionId,viewId,memberIds);

            //清除集中分配缓存
            clearCentralizedCache(modelId, dimensionId);

            //维度有变动时,刷新权限版本
            DimMembPermVerHelper.updateVer4MembChanged(viewId,modelId,dimensionId,"afterBatViewMembChanged");
            BgLockCacheServiceHelper.reloadCacheByView(modelId,dimensionId,viewId);
        }

        /**
         * Mirrors check step for step, but queues deleteMember instead of checkMember.
         */
        public void delete(Long modelId, Long dimensionId, Long viewId, Long[] memberIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            if (memberIds == null || memberIds.length == 0) return;
            // 更新维度版本号,不更新模型版本号
            CubeUtils.updateDimensionVersion(modelId, dimensionId, viewId, false);
            this.syncDelete(modelId,dimensionId,viewId,memberIds);

            //清除集中分配缓存
            clearCentralizedCache(modelId, dimensionId);

            //维度有变动时,刷新权限版本
            DimMembPermVerHelper.updateVer4MembChanged(viewId,modelId,dimensionId,"afterBatViewMembChanged");
            BgLockCacheServiceHelper.reloadCacheByView(modelId,dimensionId,viewId);
        }

        public void checkDelete(Long modelId, Long dimensionId, Long viewId, Long[] memberIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            if (memberIds == null || memberIds.length == 0) return;
            // Runs synchronously on the caller's thread, so any exception from the service reaches
            // the caller.
            DispatchServiceHelper.invokeBizService("epm", "eb",
                    "OlapMemberService", "checkDeleteMember",
                    new Object[]{modelId,dimensionId,viewId,memberIds});
        }


        private void sync(Long modelId, Long dimensionId, Long viewId, Long[] memberIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            if (memberIds == null || memberIds.length == 0) return;
            // The elapsed time is logged in finally, so it is recorded even when the remote call
            // throws.
            EBThreadPoolExecutor.executeOnce(() -> {
                long begin = System.nanoTime();
                try {
                    DispatchServiceHelper.invokeBizService("epm", "eb",
                            "OlapMemberService", "checkMember",
                            new Object[]{modelId, dimensionId,viewId,memberIds});
                }finally {
                    log.info("budget-olap-log : end checkDimension. use = " + LogUtils.use(begin));
                }
            }, "checkMember");
        }

        private void syncDelete(Long modelId, Long dimensionId, Long viewId, Long[] memberIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            if (memberIds == null || memberIds.length == 0) return;
            // Same pattern as sync, under the task name deleteMember, with timing logged in
            // finally.
            EBThreadPoolExecutor.executeOnce(() -> {
                long begin = System.nanoTime();
                try {
                    DispatchServiceHelper.invokeBizService("epm", "eb",
                            "OlapMemberService", "deleteMember",
                            new Object[]{modelId, dimensionId,viewId,memberIds});
                }finally {
                    log.info("budget-olap-log : end deleteMember. use = " + LogUtils.use(begin));
                }
            }, "deleteMember");
        }
    }

    static class Dimension{

        /**
         * Writes view, dimension and model versions, refreshes permissions, then queues the remote
         * check before clearing centralized caches and reloading lock caches.
         */
        public void check(Long modelId, Long dimensionId, Long viewId){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            CubeUtils.updateDimensionVersion(modelId,dimensionId,viewId);
            DimMembPermVerHelper.updateVer4MembChanged(viewId,modelId,dimensionId,"afterBatViewMembChanged");
            this.sync(modelId,dimensionId,viewId);
            //清除集中分配缓存
            clearCentralizedCache(modelId, dimensionId);

            BgLockCacheServiceHelper.reloadCacheByView(modelId,dimensionId,viewId);
        }

        /**
         * Uses the shared-version overload for every id, then queues one remote checkDimension
         * call carrying the whole array.
         */
        public void check(Long modelId, Long[] dimensionIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionIds == null || dimensionIds.length == 0) return;
            CubeUtils.updateDimensionVersion(modelId,dimensionIds);
            this.sync(modelId, dimensionIds);
        }

        /**
         * Writes only the model version, since neither the dimension nor a view is passed to the
         * version update.
         */
        public void delete(Long modelId, Long dimensionId){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            CubeUtils.updateDimensionVersion(modelId,null,null);
            this.syncDelete(modelId, dimensionId);
        }

        public void checkDelete(Long modelId, Long datasetId, Long dimensionId){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            // Synchronous call; the dataset id is forwarded unchecked and may be null.
            DispatchServiceHelper.invokeBizService("epm", "eb",
                    "OlapCheckService", "checkDeleteDimension",
                    new Object[]{modelId,datasetId,dimensionId});
        }

        private void sync(Long modelId, Long dimensionId, Long viewId){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            EBThreadPoolExecutor.executeOnce(() -> {
                // The three-argument payload selects the single-dimension form of the remote
                // checkDimension.
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkDimension",
                        new Object[]{modelId, dimensionId,viewId});
            }, "checkDimension");
        }

        private void sync(Long modelId, Long[] dimensionIds){
            if (modelId == null || modelId == 0L) return;
            if (dimensionIds == null || dimensionIds.length == 0) return;
            EBThreadPoolExecutor.executeOnce(() -> {
                // The two-argument payload carries the whole id array in a single call.
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkDimension",
                        new Object[]{modelId, dimensionIds});
            }, "checkDimension");
        }

        private void syncDelete(Long modelId, Long dimensionId){
            if (modelId == null || modelId == 0L) return;
            if (dimensionId == null || dimensionId == 0L) return;
            return;
        }

    }

    static class Dataset{
        public void check(Long cubeId, Long datasetId){
            // No id checks here; the public checkDataset wrapper has already rejected null or zero
            // ids.
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkDataset",
                        new Object[]{cubeId, datasetId});
            }, "checkDataset");
        }

        public void delete(Long cubeId, Long datasetId){
            // Id checks happen in syncDelete, which is public and can also be called directly.
            this.syncDelete(cubeId, datasetId);
        }
        public void checkDelete(Long cubeId, Long datasetId){
            if (cubeId == null || cubeId == 0L) return;
            if (datasetId == null || datasetId == 0L) return;
            // Synchronous, like the other check-delete calls.
            DispatchServiceHelper.invokeBizService("epm", "eb",
                    "OlapCheckService", "checkDeleteDataset",
                    new Object[]{cubeId, datasetId});
        }

        public void syncDelete(Long cubeId, Long datasetId){
            if (cubeId == null || cubeId == 0L) return;
            if (datasetId == null || datasetId == 0L) return;
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "deleteDataset",
                        new Object[]{cubeId, datasetId});
            }, "deleteDataset");
        }
    }

    static class Cube{
        public void check(Long modelId){
            // The cast selects the Long overload of syncCheck, so the dataset argument is null.
            this.syncCheck(modelId, (Long)null);
        }

        public void check(Long modelId, Long datasetId){
            this.syncCheck(modelId, datasetId);
        }

        /**
         * Here versionIds holds Version dimension member ids passed in from checkMember.
         */
        public void check(Long modelId, Long[] versionIds){
            this.syncCheck(modelId, versionIds);
        }

        public void delete(Long modelId){
            this.syncDelete(modelId);
        }

        public void checkDelete(Long modelId){
            if (modelId == null || modelId == 0L) return;
            DispatchServiceHelper.invokeBizService("epm", "eb",
                    "OlapCheckService", "checkDeleteCube",
                    new Object[]{modelId});
        }

        private void syncCheck(Long cubeId, Long datasetId){
            if (cubeId == null || cubeId == 0L) return;
            // The dataset id may be null and is passed to the remote checkCube as it is.
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkCube",
                        new Object[]{cubeId, datasetId});
            }, "checkCube");
        }

        private void syncCheck(Long cubeId, Long[] versionIds){
            if (cubeId == null || cubeId == 0L) return;
            if (versionIds == null || versionIds.length == 0) return;
            EBThreadPoolExecutor.executeOnce(() -> {
                // A three-element payload with a null dataset slot carries the version ids in
                // third position.
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkCube",
                        new Object[]{cubeId, null, versionIds});
            }, "checkCube");
        }

        private void syncDelete(Long cubeId){
            if (cubeId == null || cubeId == 0L) return;
            // Queued; the caller does not learn whether the remote deleteCube succeeded.
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "deleteCube",
                        new Object[]{cubeId});
            }, "deleteCube");
        }
    }

    static class View{

        /**
         * No id checks in this class; deleteView and checkDeleteView validate ids before calling
         * in.
         */
        public void check(Long cubeId, Long dimensionId, Long viewId){
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkView",
                        new Object[]{cubeId, dimensionId,viewId});
            }, "checkView");
        }

        public void checkDelete(Long cubeId, Long dimensionId, Long viewId){
            // Synchronous, so a rejection from checkDeleteView reaches the caller as an exception.
            DispatchServiceHelper.invokeBizService("epm", "eb",
                    "OlapCheckService", "checkDeleteView",
                    new Object[]{cubeId, dimensionId,viewId});
        }

        public void delete(Long cubeId, Long dimensionId, Long viewId){
            // Queued after the caller has already written dimension and model versions in
            // deleteView.
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "deleteView",
                        new Object[]{cubeId, dimensionId,viewId});
            }, "checkView");
        }

    }

    static class BusModel{

        public void check(Long cubeId, Long busModelId){
            // No id checks here; checkBusModel rejects null or zero ids first.
            EBThreadPoolExecutor.executeOnce(() -> {
                DispatchServiceHelper.invokeBizService("epm", "eb",
                        "OlapCheckService", "checkBusModel",
                        new Object[]{cubeId, busModelId});
            }, "checkBusModel");
        }

    }

}
