/*
 * Runs one pass on the stub host as two users. User 1 audits bill 1000 of pm_purapplybill and
 * prints the pssc_mytask records it loads. User 2 then selects those same tasks in the list, runs
 * allocate, fills every row of the dialog and confirms. Afterwards it reprints the tasks, the
 * pssc_handlelog records and the host's messages, so the states before and after allocation can be
 * compared.
 */
package kd.scm.pssc.example;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Host;

/**
 * 示例：审核采购申请生成任务，处理人在我的任务中将任务分配给王五，并输出任务、处理日志及消息
 */
public class PsscExample {

    public static void main(String[] args) {
        Host.reset();
        Host.seed("example-seed.json");
        Host.setUser(1L);
        OperationServiceHelper.executeOperate("audit", "pm_purapplybill", new Object[] {1000L}, null);
        System.out.println("== 审核后生成的任务");
        // These ids are what user 2 selects later, so the allocation acts on the tasks printed in
        // this first pass.
        List<Object> taskIds = new ArrayList<>();
        for (DynamicObject task : BusinessDataServiceHelper.load("pssc_mytask", "", null)) {
            taskIds.add(task.getPkValue());
            printTask(task);
        }

        Host.setUser(2L);
        ListView list = Host.openList("pssc_mytask");
        list.select(taskIds.toArray());
        list.invokeOperation("allocate");
        // Takes the first child form the list holds after allocate; if allocate opened none,
        // get(0) throws.
        FormView allocate = list.getChildren().get(0);
        // The row count is read again on each pass, and every entryentity row gets the same
        // handler id 202 and opinion.
        for (int row = 0; row < allocate.getModel().getEntryEntity("entryentity").size(); row++) {
            allocate.getModel().setValue("handler", 202L, row);
            allocate.getModel().setValue("opinion", "请王五跟进", row);
        }
        allocate.invokeOperation("confirm");
        System.out.println("== 分配结果：" + allocate.getModel().getValue("result"));
        for (DynamicObject task : BusinessDataServiceHelper.load("pssc_mytask", "", null)) {
            printTask(task);
        }
        System.out.println("== 处理日志");
        for (DynamicObject log : BusinessDataServiceHelper.load("pssc_handlelog", "", null)) {
            System.out.println(log.getString("opkey") + " | " + log.getString("billid") + " | " + log.getString("remark") + " | "
                    + log.getString("detail"));
        }
        System.out.println("== 消息");
        Host.messages().forEach(System.out::println);
    }

    private static void printTask(DynamicObject task) {
        // An empty handler reference gives null here, so the handler column prints blank.
        DynamicObject handler = task.getDynamicObject("handler");
        // material.name is a path through the material reference, not a field of the task itself.
        System.out.println(task.getString("number") + " | " + task.getString("material.name") + " | 状态 "
                + task.getString("handlestatus") + " | 采购方式 " + task.getString("purmethod") + " | 处理人 "
                + (handler == null ? "" : handler.getString("operatorname")));
    }
}
