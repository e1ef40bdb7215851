/*
 * After the review operation's transaction ends, applies each successful entry row's outcome to
 * the pssc_mytask task it points to. endOperationTransaction reads the entry rows, loads the tasks
 * by source bill id and clears every loaded task's approval status. For rows with result "1" it
 * applies the change named by approvetype and builds a log entry through the matching deal*Log
 * helper. The tasks are then saved and the logs written, and the syncdata and sendmsg operations
 * run on the tasks collected for each type; both log service fields are shared by the helpers.
 */
package kd.scm.pssc.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;
import kd.scm.pssc.common.enums.PurMethodEnums;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.log.PsscHandleLogService;
import kd.scm.pssc.common.log.PsscPriorityLog;

/**
 * 改派任务审核后处理行处理结果
 */
public final class PsscTaskApproveAuditOp extends AbstractOperationServicePlugIn {

  /**
   * 优先级处理日志处理类
   */
  private PsscHandleLogService priorityLog = new PsscPriorityLog();

  /**
   * 执行日志
   */
  private PsscHandleLogService logservice = new PsscHandleLogService();


  /**
   * Requests the entry fields that endOperationTransaction and dealAllocateLog read later, so that
   * they are loaded with the data entities.
   */
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    super.onPreparePropertys(e);
    e.getFieldKeys().add("entryentity.srcbillid");
    e.getFieldKeys().add("entryentity.entryresult");
    e.getFieldKeys().add("entryentity.approvetype");
    e.getFieldKeys().add("entryentity.opinion");
    e.getFieldKeys().add("entryentity.newpurgroup");
    e.getFieldKeys().add("entryentity.newhandler");
    e.getFieldKeys().add("entryentity.priority");
    e.getFieldKeys().add("entryentity.sourcetype");
    e.getFieldKeys().add("entryentity.srctype");
    e.getFieldKeys().add("entryentity.newsourceorg");
    e.getFieldKeys().add("entryentity.purmethod");
  }

  public void endOperationTransaction(EndOperationTransactionArgs e) {
    DynamicObject[] objs = e.getDataEntities();
    ArrayList<Long> idlist = new ArrayList<>(16);
    // Keyed by task id; if two rows share a srcbillid, the row read last replaces the earlier one.
    HashMap<Long, DynamicObject> successMap = new HashMap<>();
    //提取所需数据
    for (DynamicObject obj : objs) {
      DynamicObjectCollection entryentity = obj.getDynamicObjectCollection("entryentity");
      for (DynamicObject dynamicObject : entryentity) {
        String entryresult = dynamicObject.getString("entryresult");
        String srcbillid = dynamicObject.getString("srcbillid");
        // Every row's id is collected whatever its result, so tasks from failed rows are loaded
        // too and get their approval status cleared. Long.parseLong throws NumberFormatException
        // on a null, empty or non-numeric srcbillid.
        idlist.add(Long.parseLong(srcbillid));
        // Only the result "1" counts as success; any other value leaves the task unchanged apart
        // from its cleared approval status.
        if ("1".equals(entryresult)) {
          successMap.put(Long.parseLong(srcbillid), dynamicObject);
        }
      }
    }
    //查询出任务
    QFilter idFilter = new QFilter("id", "in", idlist);
    ArrayList<DynamicObject> needSyncDataTasks = new ArrayList<>(16);
    ArrayList<DynamicObject> needSendMsgTasks = new ArrayList<>(16);
    // Only the listed fields are loaded, so any task field set below must appear in this list.
    DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask",
        "id,approvestatus,handler,purgroup,opinion,handleuser,sourcetype,srctype,purmethod,priority,sourceorg,handlestatus,number",
        idFilter.toArray());
    // -- 日志部分start
    List<HandleLogEntity> logEntityList = new ArrayList<>(tasks.length);
    // -- 日志部分end
    for (DynamicObject task : tasks) {
      // Runs before the success check, so a task whose row did not succeed is still cleared and
      // saved.
      task.set("approvestatus", "");
      long taskid = task.getLong("id");
      DynamicObject dynamicObject = successMap.get(taskid);
      if (dynamicObject == null) {
        continue;
      }
      String approvetype = dynamicObject.getString("approvetype");
      // A null approvetype makes this String switch throw NullPointerException. A value matching
      // no case changes nothing on the task.
      switch (approvetype) {
        case "transmit":
          needSyncDataTasks.add(task);
          needSendMsgTasks.add(task);
          // The current handler is read before it is overwritten, so that the log can name both
          // the old and the new handler.
          DynamicObject oriHandler = task.getDynamicObject("handler");
          task.set("opinion", dynamicObject.getString("opinion"));
          task.set("purgroup", dynamicObject.getLong("newpurgroup.id"));
          task.set("sourceorg", dynamicObject.getLong("newsourceorg.id"));
          DynamicObject handler = dynamicObject.getDynamicObject("newhandler");
          // Without a new handler, handler and handleuser keep their old values, and
          // dealTransmitLog then writes no log.
          if (handler != null) {
            task.set("handler", handler.getLong("id"));
            task.set("handleuser", handler.getLong("operatorid.id"));
          }
          //操作日志记录
          dealTransmitLog(logEntityList, task, oriHandler, handler);
          break;
        case "priority":
          // The old priority is kept so that the log detail can show it next to the new value.
          String originPriority = task.getString("priority");
          task.set("priority", dynamicObject.getString("priority"));
          task.set("opinion", dynamicObject.getString("opinion"));
          //操作日志
          dealPriorityLog(logEntityList, task, originPriority);
          break;
        case "target":
          // A target change is synced but sends no message, unlike transmit and allocate.
          needSyncDataTasks.add(task);
          task.set("purmethod", dynamicObject.getString("purmethod"));
          task.set("opinion", dynamicObject.getString("opinion"));
          task.set("sourcetype", dynamicObject.getLong("sourcetype.id"));
          task.set("srctype", dynamicObject.getLong("srctype.id"));

          dealTargetLog(logEntityList, task);
          break;
        case "allocate":
          needSyncDataTasks.add(task);
          needSendMsgTasks.add(task);
          task.set("sourceorg", dynamicObject.getLong("newsourceorg.id"));
          task.set("opinion", dynamicObject.getString("opinion"));
          task.set("purgroup", dynamicObject.getLong("newpurgroup.id"));
          DynamicObject newhandler = dynamicObject.getDynamicObject("newhandler");
          if (newhandler != null) {
            task.set("handler", newhandler.getLong("id"));
            task.set("handleuser", newhandler.getLong("operatorid.id"));
          }
          // 处理之前为待分配的任务改为处理中
          String handlestatus = task.getString("handlestatus");
          // Only a task waiting for allocation moves to processing; any other handle status is
          // left as it is.
          if (HandleStatusEnums.TOALLOCATE.getValue().equals(handlestatus)) {
            task.set("handlestatus", HandleStatusEnums.PROCESSING.getValue());
          }
          //操作日志记录
          dealAllocateLog(logEntityList, task, dynamicObject, newhandler);
          break;
      }
    }
    // Saves all loaded tasks in one call, including those whose only change is the cleared
    // approval status.
    SaveServiceHelper.save(tasks);
    //操作日志
    PsscHandleLogHelper.log(logEntityList);
    // These run after the save and the logging. Transmit and allocate tasks are in both lists,
    // target tasks only in the sync list, and priority tasks in neither.
    OperationServiceHelper.executeOperate("syncdata", "pssc_mytask",
        needSyncDataTasks.toArray(new DynamicObject[] {}), null);
    OperationServiceHelper.executeOperate("sendmsg", "pssc_mytask",
        needSendMsgTasks.toArray(new DynamicObject[] {}), null);
  }

  /**
   * If either handler is missing, no log entry is added.
   */
  private void dealTransmitLog(List<HandleLogEntity> logEntityList, DynamicObject dynamicObject,
      DynamicObject oriHandler, DynamicObject handler) {
    if (handler == null || oriHandler == null) {
      return;
    }
    String transmitRemark = getTransmitRemark(oriHandler.getString("operatorname"),
        handler.getString("operatorname"));
    String transmitDetail = logservice.getDetail(dynamicObject);
    HandleLogEntity logEntity = logservice.getLogInfo(transmitRemark, transmitDetail, dynamicObject,
        "transmit");
    logservice.updateLogInfo(logEntity, "transmit", dynamicObject, "pssc_mytask");
    logEntityList.add(logEntity);
  }

  /**
   * With names "A" and "B" and the default resource text, the result is "A 转交给 B".
   */
  private String getTransmitRemark(String orioperatorname, String newoperatorname) {
    StringBuilder remarkSb = new StringBuilder();
    String opname = ResManager.loadKDString("转交给 ", "PsscTaskApproveAuditOp_5",
        "scm-pssc-opplugin", new Object[] {});
    remarkSb.append(orioperatorname).append(" ").append(opname)
        .append(newoperatorname);
    return remarkSb.toString();
  }

  /**
   * priorityLog builds the detail and the entry, but logservice fills it in, against
   * "pssc_taskmanage" rather than "pssc_mytask".
   */
  private void dealPriorityLog(List<HandleLogEntity> logEntityList, DynamicObject dynamicObject, String originPriority) {
    String priorityDetail = priorityLog.getDetail(originPriority, dynamicObject);
    String priorityRemark = getPriorityRemark();
    HandleLogEntity priorityLogentity = priorityLog.getLogInfo(priorityRemark, priorityDetail, dynamicObject,
        "priority");
    logservice.updateLogInfo(priorityLogentity, "priority", dynamicObject, "pssc_taskmanage");
    logEntityList.add(priorityLogentity);
  }

  /**
   * The remark and detail come from the entry row, while updateLogInfo gets the task itself.
   */
  private void dealAllocateLog(List<HandleLogEntity> logEntityList, DynamicObject task, DynamicObject dynamicObject,
      DynamicObject newhandler) {
    //处理分配类型
    DynamicObject groupObj = dynamicObject.getDynamicObject("newpurgroup");
    String remark = getAllocateRemark(newhandler, groupObj);
    String detail = getAllocateLogDetail(dynamicObject);
    HandleLogEntity allocatelogEntity = PsscHandleLogHelper.getLogInfo(remark, detail);
    logservice.updateLogInfo(allocatelogEntity, "allocate", task, "pssc_taskmanage");
    logEntityList.add(allocatelogEntity);
  }

  /**
   * Called after the new purmethod was set, so the remark names the confirmed method.
   */
  private void dealTargetLog(List<HandleLogEntity> logEntityList, DynamicObject dynamicObject) {
    String targetRemark = getTargetRemark(dynamicObject);
    String targetDetail = logservice.getDetail(dynamicObject);
    HandleLogEntity targetlogEntity = PsscHandleLogHelper.getLogInfo(targetRemark, targetDetail);
    logservice.updateLogInfo(targetlogEntity, "target", dynamicObject, "pssc_mytask");
    logEntityList.add(targetlogEntity);
  }

  /**
   * The remark starts with the current user's name, then a space and the localized text.
   */
  private String getPriorityRemark() {
    StringBuilder remarkSb = new StringBuilder();
    String opname = ResManager.loadKDString("调整优先级", "PsscTaskApproveAuditOp_6",
        "scm-pssc-opplugin", new Object[] {});
    remarkSb.append(RequestContext.get().getUserName()).append(" ").append(opname);
    return remarkSb.toString();
  }

  private String getTargetRemark(DynamicObject task) {
    String purmethod = task.getString("purmethod");
    StringBuilder remarkSb = new StringBuilder();
    String message = ResManager.loadKDString("确认采购方式为 ", "PsscTaskApproveAuditOp_1",
        "scm-pssc-opplugin", new Object[] {});
    // PurMethodEnums.fromVal maps the stored purmethod value to its display name.
    remarkSb.append(RequestContext.get().getUserName()).append(" ")
        .append(message).append(PurMethodEnums.fromVal(purmethod).getName());
    return remarkSb.toString();
  }

  /**
   * Appending a null opinion gives the text "null" after the label.
   */
  private String getAllocateLogDetail(DynamicObject dynamicObject) {
    String opinion = dynamicObject.getString("opinion");
    StringBuilder detailSb = new StringBuilder();
    detailSb.append(ResManager.loadKDString("处理意见：", "PsscTaskApproveAuditOp_0",
        "scm-pssc-opplugin", new Object[] {})).append(opinion);
    return detailSb.toString();
  }

  private String getAllocateRemark(DynamicObject handler, DynamicObject handleGroup) {
    StringBuilder remarkSb = new StringBuilder();
    remarkSb.append(RequestContext.get().getUserName()).append(' ')
        .append(ResManager.loadKDString("分配给 ", "PsscTaskApproveAuditOp_4",
            "scm-pssc-opplugin", new Object[] {}));
    // With no new handler, the remark ends right after the "分配给 " text.
    if (null != handler) {
      remarkSb.append(handler.getString("operatorname"));
    }
    return remarkSb.toString();
  }


}
