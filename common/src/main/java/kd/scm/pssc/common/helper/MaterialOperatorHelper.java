/*
 * Matches material operator requests against enabled operator strategies for one entity key and
 * copies the matched operator, person and group IDs onto the requests. All strategies for the
 * requests' organizations are read in one query, then each request is compared against them in
 * memory.
 */
package kd.scm.pssc.common.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按物料或品类匹配经办人策略（pssc_operatorstrategy）
 *
 */
public class MaterialOperatorHelper {

	/**
	 * 为每个请求匹配启用的经办人策略：组织、物料类型相同，且物料（类型1）或物料分组（类型2）相同
	 * 
	 * @param infos 请求
	 * @param entityKey 策略适用的单据标识
	 * @return 匹配上的请求，带经办人、用户及业务组；未匹配的请求不返回
	 */
	public Set<MaterialOperatorInfo> getOperatorByMaterial(Set<MaterialOperatorInfo> infos, String entityKey) {
		// Empty input returns an empty set without querying.
		Set<MaterialOperatorInfo> result = new HashSet<>(infos.size());
		if (infos.isEmpty()) {
			return result;
		}
		Set<Long> orgIds = new HashSet<>(infos.size());
		for (MaterialOperatorInfo info : infos) {
			orgIds.add(info.getOrgid());
		}
		QFilter filter = new QFilter("entitykey", "=", entityKey);
		filter.and(new QFilter("enable", "=", "1"));
		filter.and(new QFilter("org", "in", orgIds));
		// The aliases personid and groupid name the operator's person and group columns, which the
		// match loop below reads.
		DynamicObjectCollection strategies = QueryServiceHelper.query("pssc_operatorstrategy",
				"org, materialtype, material, materialgroup, operator, operator.operatorid personid, operator.operatorgrpid groupid",
				filter.toArray());
		for (MaterialOperatorInfo info : infos) {
			for (DynamicObject strategy : strategies) {
				// Type 1 compares the material ID, and any other type compares the material group
				// ID; for example, a type 2 request with org 10 and group 55 matches a strategy
				// with org 10, type 2 and group 55.
				long baseDataId = info.getMaterialtype() == 1 ? strategy.getLong("material") : strategy.getLong("materialgroup");
				Long requestId = info.getMaterialtype() == 1 ? info.getMaterialid() : info.getMaterialgroupid();
				if (strategy.getLong("org") == info.getOrgid() && strategy.getInt("materialtype") == info.getMaterialtype()
						&& requestId != null && baseDataId == requestId) {
					// The request object itself is updated, and because of the break the first
					// matching strategy in query order wins.
					info.setOperatorid(strategy.getLong("operator"));
					info.setPersonid(strategy.getLong("personid"));
					info.setOperatorgroupid(strategy.getLong("groupid"));
					result.add(info);
					break;
				}
			}
		}
		return result;
	}
}
