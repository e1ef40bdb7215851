/*
 * Creates handling log entities and persists them as pssc_handlelog records in a single batch
 * save.
 */
package kd.scm.pssc.common.log;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 处理日志工具类
 *
 */
public class PsscHandleLogHelper {

	/**
	 * 生成日志实体
	 * 
	 * @param remark 操作摘要
	 * @param detail 操作明细
	 * @return 日志实体
	 */
	public static HandleLogEntity getLogInfo(String remark, String detail) {
		// Only the summary and detail are set; bill, entity, operation, user and date keep their
		// defaults until updateLogInfo fills them.
		HandleLogEntity logEntity = new HandleLogEntity();
		logEntity.setRemark(remark);
		logEntity.setDetail(detail);
		return logEntity;
	}

	/**
	 * 保存处理日志，每个日志实体一条pssc_handlelog
	 * 
	 * @param logEntityList 日志实体
	 */
	public static void log(List<HandleLogEntity> logEntityList) {
		// One record per entity, in list order; an empty list leads to a save of an empty array.
		DynamicObject[] logs = new DynamicObject[logEntityList.size()];
		for (int i = 0; i < logs.length; i++) {
			HandleLogEntity logEntity = logEntityList.get(i);
			DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pssc_handlelog");
			log.set("billid", logEntity.getBillid());
			log.set("entitykey", logEntity.getEntitykey());
			log.set("opkey", logEntity.getOpkey());
			log.set("remark", logEntity.getRemark());
			log.set("detail", logEntity.getDetail());
			// The user is stored by ID through the reference's _id property.
			log.set("handleuser_id", logEntity.getHandleuser());
			log.set("handledate", logEntity.getHandledate());
			logs[i] = log;
		}
		SaveServiceHelper.save(logs);
	}
}
