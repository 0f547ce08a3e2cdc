/*
 * Keeps one in-memory snapshot per model of custom properties, their values and the members linked
 * to each value, loaded from the database and stamped with a version string held in a shared
 * cache. getOrCreate compares that stamp with the shared version and reloads the snapshot when
 * they differ. clearVersionKey and the updateVersion overloads invalidate data by deleting the
 * model version or writing a new per-dimension timestamp. A load runs queryProps, skipDirtyData,
 * queryPropValues and queryPropRelation in that order, then buildMap and setGlobalOrder index the
 * rows. Per-dimension versions are also copied into a thread-local map that callers clear with
 * remove().
 */
package kd.epm.eb.common.cache.propertycache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.utils.cache.ICache;

import org.jetbrains.annotations.NotNull;

public class MemberPropCacheService {

	private static final Log log = LogFactory.getLog(MemberPropCacheService.class);

	/**
	 * At most eight model snapshots stay in memory, and an entry is dropped after two hours
	 * without being read.
	 */
	private static final long MODEL_MAX_SIZE = 8L;
	private static final long MODEL_OVER_TIME = 2L;

	// <编号,自定义属性缓存>
	private static final LoadingCache<String, MemberPropCache> loadingCache = CacheBuilder.newBuilder()
			.maximumSize(MODEL_MAX_SIZE).expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS)
			.build(new CacheLoader<String, MemberPropCache>() {
				@Override
				public MemberPropCache load(String modelIdkey) {
					// The key is the account id string built by ModelCacheContext.getAcctId, so
					// the loader turns it back into a model id.
					return initMemberProp(modelIdkey);
				}
			});

	static {
		try {
			ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			// Guava only evicts expired entries during cache activity, so this task runs cleanUp
			// every 30 minutes, starting 10 minutes after class load. Idle models are then freed
			// even when nobody reads the cache.
			scheduledExecutor.scheduleAtFixedRate(() -> {
				log.info("定时清理自定义属性缓存");
				loadingCache.cleanUp();
			}, 10, 30, TimeUnit.MINUTES);
		} catch (Exception e) {
			log.warn("定时清理自定义属性缓存任务失败", e);
		}
	}


	public static final String CACHE_MEMBER_PROP_VERSION_KEY = "epm:cacheMemberProp:version";

	public static MemberPropCache getOrCreate(Long modelId) {

		String modelIdKey = ModelCacheContext.getAcctId(modelId);
		MemberPropCache propCache;

		try {
			propCache = loadingCache.get(modelIdKey);
		} catch (ExecutionException ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}

		// The shared-version check runs only when the thread-local setting asks for it, so other
		// calls return the in-memory snapshot as is. Example: the snapshot holds "A" and the
		// shared key was cleared. getVersionFromRedis then creates "B", which differs from "A", so
		// the entry is refreshed and read again, now stamped "B".
		if (EpmThreadLocalUtils.needDimCheckVersion(modelId)) {
			String versionNum = getVersionFromRedis(modelId);
			if (!propCache.getVersionId().equals(versionNum)) {
				loadingCache.refresh(modelIdKey);
				try {
					propCache = loadingCache.get(modelIdKey);
				} catch (ExecutionException ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex);
				}
			}
		}
		return propCache;
	}

	private static String getVersionFromRedis(Long modelId) {
		String cacheKey = getCacheKey(modelId);
		// An absent key means the version was cleared. The first reader creates a fresh id and
		// stores it, and every snapshot stamped with the old id then fails the comparison in
		// getOrCreate.
		String versionStr = Cache.get().get(cacheKey);
		if (StringUtils.isNotEmpty(versionStr)) {
			return versionStr;
		}

		String newVersionNum = DBServiceHelper.genStringId();
		Cache.get().set(cacheKey, newVersionNum);

		return newVersionNum;
	}

	public static void rebulid(Long modelId) {
		// The version key is cleared before the refresh, so the reload stamps itself with a newly
		// created id.
		clearVersionKey(modelId);
		loadingCache.refresh(ModelCacheContext.getAcctId(modelId));
	}

	public static void updateVersion(Long modelId, List<Long> propIds) {
		// Only a non-empty list clears the model version. Null or empty lists do nothing.
		if (propIds == null || propIds.isEmpty()) {
			return;
		}
		clearVersionKey(modelId);
	}

	public static void updateVersion(Long modelId) {
		clearVersionKey(modelId);
	}

	private static void clearVersionKey(Long modelId) {
		String cacheModelKey = getCacheKey(modelId);
		ICache cache = Cache.get();
		cache.remove(cacheModelKey);
		// The removal also applies to the calling thread's map; other threads keep their own
		// entries until they call remove().
		Map<String, String> localCache = getCurrent().get();
		localCache.remove(cacheModelKey);

		// 清除维度数据
		List<Dimension> dimensions = ModelCacheContext.getOrCreate(modelId).getDimensionList();
		if (dimensions != null) {
			// Each dimension with custom properties gets a new per-dimension timestamp, so readers
			// of getVersion and getVersionByCache see a changed value as well.
			for (Dimension d : dimensions) {
				if (CustomPropertyUtils.hasCustomProperty(d.getNumber())) {
					updateVersion(modelId, d.getId());
				}
			}
		}
	}


	private static String getCacheKey(Long modelId) {
		return CACHE_MEMBER_PROP_VERSION_KEY + ModelCacheContext.getAcctId(modelId);
	}

	/**
	 * 每次获取自定义属性value的缓存都需要去redis获取版本号，所以使用2级缓存
	 */
	private static String getCacheKey(Long modelId, Long dimensionId) {
		// The per-dimension key is the model key plus "!" and the dimension id, so dimension 5 of
		// a model gets the model key followed by "!5".
		return CACHE_MEMBER_PROP_VERSION_KEY + ModelCacheContext.getAcctId(modelId) + "!" + dimensionId;
	}

	public static void updateVersion(Long modelId, Long dimensionId) {
		// A null dimension id falls back to clearing the whole model version.
		if (IDUtils.isNull(dimensionId)) {
			log.info("updateVersion-dimension-is-null");
			clearVersionKey(modelId);
		} else {
			String cacheKey = getCacheKey(modelId, dimensionId);
			// The current time in milliseconds is the new version, so a later bump gives a
			// different string as long as the clock has moved on.
			String cacheValue = String.valueOf(System.currentTimeMillis());
			Cache.get()
					.set(cacheKey, cacheValue);

			Map<String, String> localCache = getCurrent().get();
			localCache.put(cacheKey, cacheValue);
		}
	}

	public static String getVersion(Long modelId, Long dimensionId) {
		String localKey = getCacheKey(modelId, dimensionId);
        Map<String, String> localCache = getCurrent().get();
		// Once a thread has read a version, that value is reused until remove() or updateVersion
		// replaces it in this thread, even if another thread has bumped the shared value.
		if (localCache.get(localKey) != null) {
			return localCache.get(localKey);
		}

		String version = Cache.get().get(localKey);
		if (version == null) {
			// A missing shared version is created first, so the value read back afterwards is
			// normally set.
			updateVersion(modelId, dimensionId);
		}
		version = Cache.get().get(localKey);
		localCache.put(localKey, version);
        return version;
	}

	/**
	 * Unlike getVersion, this always reads the shared cache and overwrites the thread-local copy,
	 * so it picks up bumps made by other threads.
	 */
	public static String getVersionByCache(Long modelId, Long dimensionId) {
		String cacheKey = getCacheKey(modelId, dimensionId);
		String version = Cache.get().get(cacheKey);
		if (version == null) {
			updateVersion(modelId, dimensionId);
		}

		version = Cache.get().get(cacheKey);
		Map<String, String> localCache = getCurrent().get();
		localCache.put(cacheKey, version);
		return version;
	}

	/**
	 * Each thread gets its own ConcurrentHashMap. The map lives until remove() is called on that
	 * thread.
	 */
	private static volatile ThreadLocal<Map<String, String>> current = ThreadLocal
			.withInitial(ConcurrentHashMap::new);

	public static ThreadLocal<Map<String, String>> getCurrent() {
		return current;
	}

	public static void remove() {
		getCurrent().remove();
	}

	public static MemberPropCache initMemberProp(String modelIdKey) {
		Long modelId = ModelCacheContext.getBaseDataId(modelIdKey);
		Set<String> dimensionNumbers = new HashSet<>(32);
		List<Dimension> dimensions = ModelCacheContext.getOrCreate(modelId).getDimensionList();
		//只有有自定义属性的维度才加载
		for (Dimension dim : dimensions) {
			if (CustomPropertyUtils.hasCustomProperty(dim.getNumber())) {
				dimensionNumbers.add(dim.getNumber());
			}
		}

		return initMemberProp(modelId, dimensionNumbers);
	}

	public static MemberPropCache initMemberProp(Long modelId, @NotNull Set<String> dimensionNumbers) {
		// The version is read before the queries. If another thread clears it during the load,
		// this snapshot keeps the older stamp, and the next check in getOrCreate reloads it.
		String versionId = getVersionFromRedis(modelId);

		log.info("initMemberProp versionid = " + versionId + " modelid = " + modelId + " dimensionNumbers = " + JSONUtils.toString(dimensionNumbers));

		List<CustomProperty> props = queryProps(modelId, dimensionNumbers);
		props = skipDirtyData(modelId, props);
		List<CustomPropertyValue> propValues = queryPropValues(props);
		List<CustomPropRelation> propRelations = queryPropRelation(propValues);
		// The value count is only a size hint. The maps are keyed by dimension number, so they
		// usually hold far fewer entries.
		Map<String, Map<String, CustomPropertyValue>> propertyValueMap = Maps.newHashMapWithExpectedSize(propValues.size());
		Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap = Maps.newHashMapWithExpectedSize(propValues.size());
		buildMap(modelId, props, propValues, propRelations, propertyValueMap, propertyValueRefMemberMap);

		setGlobalOrder(propValues);

		MemberPropCache memberPropCache = new MemberPropCache(modelId, dimensionNumbers, props, propValues,
				propRelations, propertyValueMap, propertyValueRefMemberMap);

		memberPropCache.setVersionId(versionId);
		return memberPropCache;
	}

	/**
	 * 跳过脏数据
	 */
	private static List<CustomProperty> skipDirtyData(Long modelId, List<CustomProperty> propertyList) {
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		// 跳过脏数据
		List<CustomProperty> newPropList = Lists.newArrayListWithExpectedSize(propertyList.size());
		for (CustomProperty prop : propertyList) {
			// Properties whose dimension is not in the model cache are dropped here. This lets
			// buildMap call dimension.getNumber() without a null check.
			Dimension dimension = modelCache.getDimension(prop.getDimId());
			if (dimension != null) {
				newPropList.add(prop);
			}
		}

		return newPropList;
	}

	private static void setGlobalOrder(List<CustomPropertyValue> propValues) {
		// groupingBy keeps the encounter order inside each list, and the values arrive sorted by
		// dseq. Example: a property whose values have dseq 3, 5 and 9 gets global orders 1, 2 and
		// 3. Each property starts again at 1.
		Map<Long, List<CustomPropertyValue>> valuesByProp =
				propValues.stream().collect(Collectors.groupingBy(k -> k.getProp().getId()));
		for (Map.Entry<Long, List<CustomPropertyValue>> entry : valuesByProp.entrySet()) {
			int seq = 1;
			for (CustomPropertyValue customPropertyValue : entry.getValue()) {
				customPropertyValue.setGlobalOrder(seq++);
			}
		}
	}

	private static void buildMap(Long modelId, List<CustomProperty> props,
								 List<CustomPropertyValue> propValues,
								 List<CustomPropRelation> propRelations,
								 Map<String, Map<String, CustomPropertyValue>> propertyValueMap,
								 Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap) {
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Map<Long, Set<Long>> propValueMemMap = new LinkedHashMap<>();
		for (CustomPropRelation customPropRelation : propRelations) {
			// Groups member ids by property value id, keeping the order in which the relation rows
			// came back.
			Set<Long> memberIds = propValueMemMap.computeIfAbsent(customPropRelation.getPropValueId(), v -> new LinkedHashSet<>());
			memberIds.add(customPropRelation.getMemberId());
		}
		for (CustomPropertyValue propValue : propValues) {
			CustomProperty prop = propValue.getProp();
			Long dimId = prop.getDimId();
			Dimension dimension = modelCache.getDimension(dimId);
			// The long number joins property and value numbers with "!", for example property
			// "color" and value "red" give "color!red". It is the key in both result maps, so a
			// repeated long number within one dimension keeps only the last value.
			propValue.setLongNumber(prop.getNumber() + "!" + propValue.getNumber());
			Map<String, CustomPropertyValue> dimPropValueMap = propertyValueMap.computeIfAbsent(dimension.getNumber(), f -> Maps.newHashMap());
			dimPropValueMap.put(propValue.getLongNumber(), propValue);

			Set<Long> memberIds = propValueMemMap.get(propValue.getId());
			// Values linked to no member get no entry in the reference map, so a lookup there
			// returns null rather than an empty set.
			if (CollectionUtils.isNotEmpty(memberIds)) {
				Map<String, Set<Long>> refMemberIdMap = propertyValueRefMemberMap.computeIfAbsent(dimension.getNumber(), f -> Maps.newHashMap());

				refMemberIdMap.put(propValue.getLongNumber(), memberIds);
			}
		}
	}

	private static List<CustomProperty> queryProps(Long modelId, Set<String> dimensionNumbers) {
		// With no dimension numbers the load returns empty lists at every later step, so the
		// snapshot is empty but still versioned.
		if (dimensionNumbers == null || dimensionNumbers.isEmpty()) {
			return Collections.emptyList();
		}

		List<CustomProperty> properties = new ArrayList<>(32);
		QFBuilder qf = new QFBuilder("model", "=", modelId);
		qf.and("dimension.number", "in", dimensionNumbers);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(
				"MemberPropCacheService.reload",
				"eb_customproperty",
				"id,number,name,dimension.id, dimension.number,dseq,version",
				qf.toArray(), "dseq, number")) {
			if (dataSet != null && !dataSet.isEmpty()) {
				while (dataSet.hasNext()) {
					CustomProperty customProperty = new CustomProperty();
					Row next = dataSet.next();
					customProperty.setId(next.getLong("id"));
					customProperty.setNumber(next.getString("number"));
					customProperty.setName(next.getString("name"));
					customProperty.setDimId(next.getLong("dimension.id"));
					customProperty.setDimNumber(next.getString("dimension.number"));
					customProperty.setVersion(next.getLong("version"));
					customProperty.setDseq(next.getInteger("dseq"));
					properties.add(customProperty);
				}
			}
		}
		return properties;
	}

	private static List<CustomPropertyValue> queryPropValues(List<CustomProperty> list) {
		if (list.isEmpty()) {
			return Collections.emptyList();
		}

		List<CustomPropertyValue> customPropertyValues = new LinkedList<>();

		// Collectors.toMap rejects duplicate keys, so property ids must be unique here. The map
		// then links each value row back to its property object.
		Map<Long, CustomProperty> propMap = list.stream().collect(Collectors.toMap(CustomProperty::getId, prop -> prop));
		QFBuilder qf = new QFBuilder("property", "in", propMap.keySet());
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("MemberPropCacheService.queryPropValues",
				"eb_custompropertyvalue",
				"id,number,name,dseq,property",
				qf.toArray(), "dseq")) {
			if (dataSet != null && !dataSet.isEmpty()) {
				while (dataSet.hasNext()) {
					CustomPropertyValue customPropertyValue = new CustomPropertyValue();
					Row next = dataSet.next();
					customPropertyValue.setId(next.getLong("id"));
					customPropertyValue.setNumber(next.getString("number"));
					customPropertyValue.setName(next.getString("name"));
					customPropertyValue.setDseq(next.getInteger("dseq"));
					customPropertyValue.setProp(propMap.get(next.getLong("property")));
					customPropertyValues.add(customPropertyValue);
				}
			}
		}
		return customPropertyValues;
	}


	private static List<CustomPropRelation> queryPropRelation(List<CustomPropertyValue> list) {
		if (list.isEmpty()) {
			return Collections.emptyList();
		}

		List<CustomPropRelation> propRelations = new ArrayList<>(10);
		List<Object> params = list.stream().map(CustomPropertyValue::getId).collect(Collectors.toList());
		List<Map<String, Object>> dataList = SqlBatchUtils.batchQuery(
				"select fid,fentryid,fpropertyvalueid from t_eb_memberpropertyvalue where fpropertyvalueid in ("
						+ SqlBatchUtils.getBatchParamsSql(1000) + ")", params);

		for (Map<String, Object> dataMap : dataList) {
			CustomPropRelation customPropRelation = new CustomPropRelation();
			// fentryid is the relation id, fid the member id and fpropertyvalueid the linked value
			// id.
			customPropRelation.setId(IDUtils.toLong(dataMap.get("fentryid")));
			customPropRelation.setMemberId(IDUtils.toLong(dataMap.get("fid")));
			customPropRelation.setPropValueId(IDUtils.toLong(dataMap.get("fpropertyvalueid")));
			propRelations.add(customPropRelation);
		}
		return propRelations;
	}

}
