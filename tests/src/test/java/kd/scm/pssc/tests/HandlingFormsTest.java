/*
 * Drives the task handling forms end to end: most tests open a handling form as user 2 on chosen
 * tasks, fill its entry rows through the model, invoke an operation and then reload pssc_mytask to
 * check what was stored. Results are read from the form's result field, its notifications and the
 * operation logs, and side effects are checked on the stored purchase application 1000 and on
 * pssc_task_approve bills. Permissions are granted per test with permit before the form is opened.
 * Saving an enabled pssc_approve_config row for an operation sends that operation through an
 * approval bill instead of changing the task at once.
 */
package kd.scm.pssc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务处理界面：分配、调整优先级、确认采购方式、转交，以及审批流程
 */
class HandlingFormsTest extends PsscTestBase {

    /**
     * Reloads the task from the store on every call, so assertions see what the operation saved,
     * not what the open form still shows.
     */
    private static DynamicObject task(long id) {
        return load("pssc_mytask", id);
    }

    /**
     * Collects the ids behind each row of the task's multi-valued partners field; a set, so order
     * and repeats do not matter to the assertions.
     */
    private static Set<Long> partners(long taskId) {
        Set<Long> ids = new HashSet<>();
        // Reads partners from a fresh load, so the result reflects the last save.
        for (DynamicObject partner : task(taskId).getDynamicObjectCollection("partners")) {
            ids.add(partner.getLong("fbasedataid.id"));
        }
        return ids;
    }

    /** 任务交给王五（业务员202，用户3）并通知了他 */
    private static void assertHandedToWangWu(long taskId) {
        // Handler and handle user are checked separately because an operation can set the user
        // without the salesman or the reverse, as the empty-choice test shows.
        assertEquals(202L, task(taskId).getLong("handler.id"));
        assertEquals(3L, task(taskId).getLong("handleuser.id"));
        // The receiver list comes from the test base; user 3 must be among those notified, not the
        // only one.
        assertTrue(receivers().contains(3L));
    }

    /**
     * The form writes its summary into the result field; String.valueOf turns an unset result into
     * "null" rather than throwing, so a failed confirm still yields a comparable string.
     */
    private static String confirm(FormView form) {
        form.invokeOperation("confirm");
        return String.valueOf(form.getModel().getValue("result"));
    }

    /**
     * Opens the allocate form as user 2 on one task and picks salesman 202 on row 0; permissions
     * are left to the caller, which is what lets the first test see the refusal.
     */
    private static FormView allocateTo202(long taskId) {
        FormView form = handle("allocate", 2L, taskId);
        form.getModel().setValue("handler", 202L, 0);
        return form;
    }

    /**
     * No permit call precedes this, so user 2 lacks the allocate right of task management.
     */
    @Test
    void allocateWithoutPermissionSaysSoAndStops() {
        FormView form = allocateTo202(7002L);
        form.invokeOperation("confirm");
        // The refusal shows as an error notification and the task keeps handler 0, so the
        // operation stops before any save.
        assertTrue(form.getNotifications().contains("error:无“任务管理”的“分配”权限，请联系管理员。"));
        assertEquals(0L, task(7002L).getLong("handler.id"));
    }

    @Test
    void allocateGivesTasksTheChosenHandler() {
        // Grants user 2 the allocate right on pssc_taskmanage; without it the path above is taken.
        permit(2L, "pssc_taskmanage", "3GRT/S/FIMNK");
        FormView form = allocateTo202(7002L);
        IDataModel model = form.getModel();
        model.setValue("purgroup", 300L, 0);
        model.setValue("sourceorg", 120L, 0);
        model.setValue("opinion", "尽快", 0);
        assertEquals("分配任务成功，分配的任务数：1\n", confirm(form));
        assertHandedToWangWu(7002L);
        DynamicObject task = task(7002L);
        assertEquals(300L, task.getLong("purgroup.id"));
        assertEquals(120L, task.getLong("sourceorg.id"));
        assertEquals("尽快", task.getString("opinion"));
        // Handle status moves to B once a handler is assigned.
        assertEquals("B", task.getString("handlestatus"));
        // After allocation the partner list holds only the new handle user 3; compare the transmit
        // test, where the previous user 2 stays as a partner.
        assertEquals(new HashSet<>(Arrays.asList(3L)), partners(7002L));
        // Log entries come back as "opkey|text|opinion"; the opinion typed on the form is copied
        // into the third part.
        assertEquals(Arrays.asList("allocate|李四 分配给 王五|处理意见：尽快"), logs(7002L));
        // Allocation also writes the handler into the purchase application; entry index 1 of bill
        // 1000 is the source entry of task 7002.
        assertEquals(202L, load("pm_purapplybill", 1000L).getDynamicObjectCollection("billentry").get(1).getLong("entryoperator.id"));
        // The confirm button is hidden after a successful run so the same rows cannot be confirmed
        // twice.
        assertFalse(form.isVisible("confirm"));
    }

    @Test
    void emptyHandlerChoiceKeepsHandleUserAndGroup() {
        permit(2L, "pssc_taskmanage", "3GRT/S/FIMNK");
        FormView form = handle("allocate", 2L, 7001L);
        form.getModel().setValue("handler", null, 0);
        form.getModel().setValue("purgroup", null, 0);
        confirm(form);
        assertEquals(0L, task(7001L).getLong("handler.id"));
        assertEquals(2L, task(7001L).getLong("handleuser.id"));
        assertEquals(300L, task(7001L).getLong("purgroup.id"));
    }

    @Test
    void allocateBatchFillReachesRowsOfTheCurrentSourcingOrgOnly() {
        // Two tasks in different sourcing orgs give two rows; batch fill is started from row 1.
        FormView form = handle("allocate", 2L, 7001L, 7002L);
        form.getModel().setEntryCurrentRowIndex("entryentity", 1);
        form.batchFill("handler", 203L);
        // Row 0 keeps handler 201, the value it had when the form opened, because it belongs to
        // another sourcing org than the current row.
        assertEquals(201L, ((DynamicObject) form.getModel().getValue("handler", 0)).getLong("id"));
        assertEquals(203L, ((DynamicObject) form.getModel().getValue("handler", 1)).getLong("id"));
    }

    @Test
    void priorityChangesAndLogsOldAndNew() {
        permit(2L, "pssc_taskmanage", "3GRWFS70XCU3");
        FormView form = handle("priority", 2L, 7001L);
        form.getModel().setValue("priority", "2", 0);
        // The summary counts processed tasks; one task here gives "：1" followed by a newline.
        assertEquals("调整优先级成功，处理的任务数：1\n", confirm(form));
        assertEquals("2", task(7001L).getString("priority"));
        // The log records the old priority 0 and the new priority 2.
        assertEquals(Arrays.asList("priority|李四 调整优先级|优先级由 0 调整为 2"), logs(7001L));
    }

    @Test
    void targetConfirmCopiesMethodAndSourcingTypes() {
        permit(2L, "pssc_mytask", "3GRWQGYEW851");
        FormView form = handle("target", 2L, 7001L);
        form.getModel().setValue("purmethod", "order", 0);
        form.getModel().setValue("sourcetype", 801L, 0);
        form.getModel().setValue("srctype", 811L, 0);
        assertEquals("确认采购方式成功，处理任务数：1\n", confirm(form));
        DynamicObject task = task(7001L);
        assertEquals("order", task.getString("purmethod"));
        assertEquals(801L, task.getLong("sourcetype.id"));
        assertEquals(811L, task.getLong("srctype.id"));
        // The log shows the display text of the purchase method ("order" appears as its caption),
        // not its stored key.
        assertEquals(Arrays.asList("target|李四 确认采购方式为 订单|处理意见："), logs(7001L));
        // Entry index 0 of bill 1000 is task 7001's source entry, so the confirmed method reaches
        // the purchase application.
        assertEquals("order", load("pm_purapplybill", 1000L).getDynamicObjectCollection("billentry").get(0).getString("purmethod"));
    }

    @Test
    void autoProcessRecomputesMethodAndClearsSourcingFieldsOffOtherRows() {
        // A price for org 100 and material 401 in stub_price lets the price lookup succeed for the
        // first task only; the second finds none.
        save("stub_price", "org", 100L, "material", 401L, "price", BigDecimal.TEN);
        FormView form = handle("target", 2L, 7001L, 7002L);
        form.getModel().setValue("sourcetype", 801L, 0);
        form.getModel().setValue("sourcetype", 801L, 1);
        // Auto process recomputes each row: a row with a price becomes "order" and loses its
        // sourcing type, a row without one stays "sourc" and keeps 801.
        form.invokeOperation("autoprocess");
        assertEquals("order", form.getModel().getValue("purmethod", 0));
        assertNull(form.getModel().getValue("sourcetype", 0));
        assertEquals("sourc", form.getModel().getValue("purmethod", 1));
        assertEquals(801L, ((DynamicObject) form.getModel().getValue("sourcetype", 1)).getLong("id"));
        // Auto process only changes the form; the stored task still reads "sourc" because nothing
        // was confirmed.
        assertEquals("sourc", task(7001L).getString("purmethod"));
    }

    @Test
    void srcTypeFollowsTheRowsSourcingTypeInF7ChangeAndBatchFill() {
        FormView form = handle("target", 2L, 7001L, 7002L);
        IDataModel model = form.getModel();
        // Opening the sourcing-method F7 before a sourcing type is chosen returns no list and
        // shows a tip instead.
        assertNull(form.clickF7("srctype", 0, "click"));
        assertTrue(form.getNotifications().contains("tip:请选择建议寻源方式。"));
        model.setValue("sourcetype", 801L, 0);
        ListShowParameter f7 = form.clickF7("srctype", 0, "click");
        // Once the row has sourcing type 801, the F7 list is filtered to methods of that type.
        assertEquals("sourcetype = 801", f7.getListFilterParameter().getQFilters().get(0).toString());
        model.setValue("srctype", 811L, 0);
        model.setValue("sourcetype", 802L, 0);
        // Changing the sourcing type from 801 to 802 clears the method chosen under 801.
        assertNull(model.getValue("srctype", 0));
        model.setValue("purmethod", "order", 1);
        // Row 1 was set to "order", so batch filling a sourcing type skips it and only row 0 gets
        // 801.
        form.batchFill("sourcetype", 801L);
        assertEquals(801L, ((DynamicObject) model.getValue("sourcetype", 0)).getLong("id"));
        assertNull(model.getValue("sourcetype", 1));
        form.batchFill("srctype", 812L);
        // Batch filling method 812 leaves row 0, whose sourcing type is 801, still empty.
        assertNull(model.getValue("srctype", 0));
    }

    @Test
    void transmitHandsTasksToTheNewHandler() {
        // Grants user 2 the transmit right on pssc_mytask.
        permit(2L, "pssc_mytask", "3GRVZWLZI+9O");
        FormView form = handle("transmit", 2L, 7001L);
        form.getModel().setValue("newhandler", 202L, 0);
        form.getModel().setValue("sourceorg", 120L, 0);
        assertEquals("转交任务成功，转交任务数：1\n", confirm(form));
        assertHandedToWangWu(7001L);
        // Transmit leaves the purchase group at 300 while taking the new sourcing org 120 from the
        // form.
        assertEquals(300L, task(7001L).getLong("purgroup.id"));
        assertEquals(120L, task(7001L).getLong("sourceorg.id"));
        // The previous handle user 2 stays among the partners next to the new user 3.
        assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), partners(7001L));
        assertEquals(Arrays.asList("transmit|李四 转交给 王五|处理意见："), logs(7001L));
        // Like allocation, transmit writes the new handler into the purchase application entry of
        // the task.
        assertEquals(202L, load("pm_purapplybill", 1000L).getDynamicObjectCollection("billentry").get(0).getLong("entryoperator.id"));
    }

    @Test
    void newHandlerF7OffersEnabledGroupsAndBatchFillKeepsToTheSourcingOrg() {
        FormView form = handle("transmit", 2L, 7001L, 7002L);
        ListShowParameter f7 = form.clickF7("newhandler", 0, "click");
        // The new-handler F7 is limited to salesmen of group 300, the enabled group here.
        assertEquals("operatorgrpid in (300)", f7.getListFilterParameter().getQFilters().get(0).toString());
        form.batchFill("newhandler", 202L);
        assertEquals(202L, ((DynamicObject) form.getModel().getValue("newhandler", 0)).getLong("id"));
        // Batch fill reaches only the rows of the current row's sourcing org, so row 1 stays
        // empty.
        assertNull(form.getModel().getValue("newhandler", 1));
    }

    @Test
    void approvalConfigRoutesTheAllocationThroughAnApprovalBill() {
        permit(2L, "pssc_taskmanage", "3GRT/S/FIMNK");
        // An enabled, status C config row with ifapprove 1 for "allocate" turns approval on for
        // that operation.
        save("pssc_approve_config", "number", "allocate", "enable", "1", "status", "C", "ifapprove", "1");
        // With approval on, confirm reports that it is waiting for approval instead of the
        // allocation count.
        assertEquals("处理成功，请关注审批状态。", confirm(allocateTo202(7002L)));
        DynamicObject approve = BusinessDataServiceHelper.load("pssc_task_approve", "", null)[0];
        // The approval bill is left submitted (status B) and its entry carries the task number,
        // the task id as text and the chosen handler.
        assertEquals("B", approve.getString("billstatus"));
        assertEquals("allocate", approve.getString("biztype"));
        DynamicObject entry = approve.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("T2", entry.getString("tasknumber"));
        assertEquals("7002", entry.getString("srcbillid"));
        assertEquals(202L, entry.getLong("newhandler.id"));
        assertEquals("allocate", entry.getString("approvetype"));
        assertEquals("A", task(7002L).getString("approvestatus"));
        // While approval is pending the task is only marked approvestatus A and its handler stays
        // 0.
        assertEquals(0L, task(7002L).getLong("handler.id"));
        permit(2L, "pssc_mytask", "3GRWQGYEW851");
        save("pssc_approve_config", "number", "target", "enable", "1", "status", "C", "ifapprove", "1");
        FormView form = handle("target", 2L, 7001L);
        form.getModel().setValue("sourcetype", 801L, 0);
        form.getModel().setValue("srctype", 811L, 0);
        assertEquals("处理成功，请关注审批状态。", confirm(form));
        DynamicObject targetEntry = find("pssc_task_approve", "biztype", "target")[0].getDynamicObjectCollection("entryentity").get(0);
        // The approval entry records purmethod "sourc" though the form never set it, so the row's
        // current method is carried over; the task itself is unchanged.
        assertEquals("sourc", targetEntry.getString("purmethod"));
        assertEquals(801L, targetEntry.getLong("sourcetype.id"));
        assertEquals(811L, targetEntry.getLong("srctype.id"));
        assertEquals("sourc", task(7001L).getString("purmethod"));
    }

    @Test
    void submitAndAuditAppliesTheApprovalAtOnce() {
        permit(2L, "pssc_taskmanage", "3GRT/S/FIMNK");
        save("pssc_approve_config", "number", "allocate", "enable", "1", "status", "C", "ifapprove", "1");
        // Setting the bill parameter submitandaudit to "true" makes ParamUtil return Boolean true,
        // so the approval bill is audited right after submit.
        save("stub_param", "entitykey", "pssc_task_approve", "paramkey", "submitandaudit", "paramvalue", "true");
        assertEquals("处理成功。", confirm(allocateTo202(7002L)));
        // The bill reaches status C at once and the change is applied as if approved.
        assertEquals("C", BusinessDataServiceHelper.load("pssc_task_approve", "", null)[0].getString("billstatus"));
        assertHandedToWangWu(7002L);
        assertEquals("B", task(7002L).getString("handlestatus"));
        // Applying the approval clears the task's approvestatus back to an empty string.
        assertEquals("", task(7002L).getString("approvestatus"));
    }

    @Test
    void auditedApprovalAppliesAgreedRowsAndClearsEveryApprovalStatus() {
        DynamicObject waiting = task(7002L);
        waiting.set("approvestatus", "A");
        SaveServiceHelper.save(new DynamicObject[] {waiting});
        DynamicObject bill = save("pssc_task_approve", "biztype", "transmit");
        // This row sets no entryresult, and it is applied on audit as an agreed row.
        DynamicObject agreed = bill.getDynamicObjectCollection("entryentity").addNew();
        agreed.set("srcbillid", "7001");
        agreed.set("approvetype", "transmit");
        agreed.set("newhandler", 202L);
        agreed.set("newpurgroup", 300L);
        agreed.set("newsourceorg", 120L);
        agreed.set("opinion", "转");
        DynamicObject refused = bill.getDynamicObjectCollection("entryentity").addNew();
        refused.set("srcbillid", "7002");
        refused.set("approvetype", "priority");
        refused.set("priority", "3");
        // entryresult "0" marks the row as refused, so priority 3 is never applied.
        refused.set("entryresult", "0");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // Auditing the bill is what applies its rows; the bill is saved first so the operation can
        // load it by id.
        OperationServiceHelper.executeOperate("audit", "pssc_task_approve", new Object[] {bill.getPkValue()}, null);
        assertHandedToWangWu(7001L);
        assertEquals(120L, task(7001L).getLong("sourceorg.id"));
        assertEquals(Arrays.asList("transmit|李四 转交给 王五|处理意见：转"), logs(7001L));
        // Task 7002 keeps priority 0 because its row was refused, yet its approval status is still
        // cleared.
        assertEquals("0", task(7002L).getString("priority"));
        assertEquals("", task(7002L).getString("approvestatus"));
    }
}
