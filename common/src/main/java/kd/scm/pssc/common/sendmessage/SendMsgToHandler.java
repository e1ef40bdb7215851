/*
 * Supplies recipients and links for task events, where each business key of the entity event is a
 * task id. calculateUserIds maps each pssc_taskmanage task that is found to a one-element list
 * holding its handle user. buildBillUrl maps each non-empty key to a pssc_mytask page URL.
 */
package kd.scm.pssc.common.sendmessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;

/**
 * 向处理人发送消息
 */
public class SendMsgToHandler implements IEventServicePlugin {

	public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
		List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
		List<Long> idList = new ArrayList<Long>();
		for (String businesskey : businesskeys) {
			// Each key is parsed as a long, and an empty or non-numeric key throws
			// NumberFormatException.
			idList.add(Long.parseLong(businesskey));
		}
		QFilter filter = new QFilter("id", "in", idList);
		DynamicObjectCollection tasks = QueryServiceHelper.query("pssc_taskmanage", "id,handleuser", filter.toArray());
		Map<String, List<Long>> idsMap = new HashMap<String, List<Long>>();
		for (DynamicObject task : tasks) {
			List<Long> useridList = new ArrayList<Long>();
			useridList.add(task.getLong("handleuser"));
			// An id with no matching task gets no map entry.
			idsMap.put(task.getString("id"), useridList);
		}

		return idsMap;
	}

	public Map<String, String> buildBillUrl(KDBizEvent evt) {
		Map<String, String> urlMaps = new HashMap<>(16);
		StringBuilder url = new StringBuilder();
		List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
		for (String businesskey : businesskeys) {
			if (StringUtils.isNotEmpty(businesskey)) {
				// The shared builder is cleared for each key. For example, key 42 gives the domain
				// context URL followed by /index.html?formId=pssc_mytask&pkId=42.
				url.setLength(0);
				String domainContextUrl = UrlService.getDomainContextUrl();
				url.append(domainContextUrl).append("/index.html?formId=").append("pssc_mytask");
				url.append("&pkId=").append(businesskey);
				urlMaps.put(businesskey, url.toString());
			}
		}
		return urlMaps;
	}
}
