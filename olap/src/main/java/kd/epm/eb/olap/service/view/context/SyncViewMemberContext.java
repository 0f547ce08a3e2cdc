/*
 * Carries the lookups used when syncing view members. For the current side and for the other side
 * it holds members grouped by view id, both as DynamicObject lists and as sets of member ids, plus
 * a member-id-to-DynamicObject map for the current side. It only stores and returns the maps it is
 * given, so callers must set them before readers use them; any map never set is null.
 */
package kd.epm.eb.olap.service.view.context;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description 同步成员参数
 */
public class SyncViewMemberContext {
	//<视图id,视图成员>
	private Map<Long, List<DynamicObject>> myViewMemberMap;
	//<视图id,成员id>
	private Map<Long, HashSet<Long>> myViewMemberIdMap;
	
	/**
	 * Same shapes and view-id keys as the two maps above, but for the other side.
	 */
	private Map<Long, List<DynamicObject>> otherViewMemberMap;
	private Map<Long, HashSet<Long>> otherViewMemberIdMap;
	
	/**
	 * Keyed by member id with one DynamicObject per id; putting a duplicate id keeps only the last
	 * object.
	 */
	private Map<Long, DynamicObject> myMemberIdMap;

	public Map<Long, List<DynamicObject>> getMyViewMemberMap() {
		return myViewMemberMap;
	}

	public void setMyViewMemberMap(Map<Long, List<DynamicObject>> myViewMemberMap) {
		this.myViewMemberMap = myViewMemberMap;
	}

	public Map<Long, HashSet<Long>> getMyViewMemberIdMap() {
		return myViewMemberIdMap;
	}

	public void setMyViewMemberIdMap(Map<Long, HashSet<Long>> myViewMemberIdMap) {
		this.myViewMemberIdMap = myViewMemberIdMap;
	}

	public Map<Long, List<DynamicObject>> getOtherViewMemberMap() {
		return otherViewMemberMap;
	}

	public void setOtherViewMemberMap(Map<Long, List<DynamicObject>> otherViewMemberMap) {
		this.otherViewMemberMap = otherViewMemberMap;
	}

	public Map<Long, HashSet<Long>> getOtherViewMemberIdMap() {
		return otherViewMemberIdMap;
	}

	public void setOtherViewMemberIdMap(Map<Long, HashSet<Long>> otherViewMemberIdMap) {
		this.otherViewMemberIdMap = otherViewMemberIdMap;
	}

	public Map<Long, DynamicObject> getMyMemberIdMap() {
		return myMemberIdMap;
	}

	public void setMyMemberIdMap(Map<Long, DynamicObject> myMemberIdMap) {
		this.myMemberIdMap = myMemberIdMap;
	}
	

}
