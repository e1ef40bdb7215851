/*
 * Tests how saving, submitting and deleting sourcing demands and purchase orders change a task's
 * handle status, and how the terminate and restore service keeps the status from before
 * termination. The letters A to F are compared as stored. Tasks 7001 and 7002 are tied to
 * application entries 1001 and 1002. The helpers read a status, save a demand through the save
 * operation, set joined quantities on application 1000, force a status, and call the bill
 * service's updateContractStatus with a set of entry ids.
 */
package kd.scm.pssc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 寻源需求、采购订单引起的任务状态变化，以及终止/反终止服务
 */
class TaskStatusTest extends PsscTestBase {

    private static String status(long taskId) {
        return load("pssc_mytask", taskId).getString("handlestatus");
    }

    private static DynamicObject demand(String... srcEntryIds) {
        // The demand is first saved plainly to get an id. Its entries are then saved through the
        // save operation so that the operation's handlers run.
        DynamicObject demand = save("src_demand", "org", 100L);
        for (String srcEntryId : srcEntryIds) {
            demand.getDynamicObjectCollection("entryentity").addNew().set("srcentryid", srcEntryId);
        }
        OperationServiceHelper.executeOperate("save", "src_demand", new DynamicObject[] {demand}, null);
        return demand;
    }

    /**
     * These are the joined quantities of entries 0 and 1 of application 1000, which decide whether
     * a task counts as part or fully ordered.
     */
    private static void joinQty(int first, int second) {
        DynamicObject bill = load("pm_purapplybill", 1000L);
        bill.getDynamicObjectCollection("billentry").get(0).set("joinqty", new BigDecimal(first));
        bill.getDynamicObjectCollection("billentry").get(1).set("joinqty", new BigDecimal(second));
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    private static void setStatus(long taskId, String status) {
        DynamicObject task = load("pssc_mytask", taskId);
        task.set("handlestatus", status);
        SaveServiceHelper.save(new DynamicObject[] {task});
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> updateStatus(String type, Long... entryIds) {
        // The entry ids are passed as a set, and the type string selects the action: "1"
        // terminates and "2" restores. No ids gives an empty set.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "pssc", "IPsscBillService", "updateContractStatus",
                new HashSet<>(Arrays.asList(entryIds)), type);
    }

    @Test
    void savedDemandMarksTaskSourced() {
        // A saved demand for entry 1001 moves task 7001 to C.
        demand("1001");
        assertEquals("C", status(7001L));
    }

    @Test
    void joinQtyGivesPartOrderedAndTerminatedTaskKeepsItsStatus() {
        // A joined quantity of 4 on entry 1001 gives D. Task 7002, already at F, stays at F, but
        // its status before end is recomputed to E.
        joinQty(4, 10);
        setStatus(7002L, "F");
        demand("1001", "1002");
        assertEquals("D", status(7001L));
        assertEquals("F", status(7002L));
        assertEquals("E", load("pssc_mytask", 7002L).getString("statusbeforeend"));
    }

    @Test
    void savedOrderReadsRelationsThenDemandsThenHandler() {
        // After the order save, task 7001 falls back to B and 7002 to A, because neither has a
        // demand. After a demand for 1002 and a full join on 1001, the submit gives E and C.
        setStatus(7001L, "E");
        DynamicObject order = save("pm_purorderbill", "org", 100L);
        DynamicObject relation = save("pssc_order_relation", "orderid", order.getString("id"));
        relation.getDynamicObjectCollection("entryentity").addNew().set("ordersrcentryid", "1001");
        relation.getDynamicObjectCollection("entryentity").addNew().set("ordersrcentryid", "1002");
        SaveServiceHelper.save(new DynamicObject[] {relation});
        OperationServiceHelper.executeOperate("save", "pm_purorderbill", new DynamicObject[] {order}, null);
        assertEquals("B", status(7001L));
        assertEquals("A", status(7002L));
        demand("1002");
        joinQty(10, 0);
        OperationServiceHelper.executeOperate("submit", "pm_purorderbill", new DynamicObject[] {order}, null);
        assertEquals("E", status(7001L));
        assertEquals("C", status(7002L));
    }

    @Test
    void savedOrdersOfAPoolDisabledOrgLeaveTheirTasks() {
        // Org 110's pool is off, so its order leaves task 7001 at E. The org 100 order resets task
        // 7002 to A.
        setStatus(7001L, "E");
        DynamicObject disabled = save("pm_purorderbill", "org", 110L);
        DynamicObject enabled = save("pm_purorderbill", "org", 100L);
        String[][] relations = {{disabled.getString("id"), "1001"}, {enabled.getString("id"), "1002"}};
        for (String[] pair : relations) {
            DynamicObject relation = save("pssc_order_relation", "orderid", pair[0]);
            relation.getDynamicObjectCollection("entryentity").addNew().set("ordersrcentryid", pair[1]);
            SaveServiceHelper.save(new DynamicObject[] {relation});
        }
        OperationServiceHelper.executeOperate("save", "pm_purorderbill", new DynamicObject[] {disabled, enabled}, null);
        assertEquals("E", status(7001L));
        assertEquals("A", status(7002L));
    }

    @Test
    void deletedDemandRecomputesFromEventVariables() {
        DynamicObject demand = demand("1001");
        String id = demand.getString("id");
        OperateOption option = OperateOption.create();
        // The variables map the demand id to its entry ids and to its org, so the delete
        // recomputes task 7001 back to B.
        option.setVariableValue("variables", "{\"reqids\":\"{\\\"" + id + "\\\":[\\\"1001\\\"]}\",\"reqorgs\":\"{\\\"" + id + "\\\":\\\"100\\\"}\"}");
        OperationServiceHelper.executeOperate("delete", "src_demand", new Object[] {demand.getPkValue()}, option);
        assertEquals("B", status(7001L));
        DynamicObject again = demand("1001");
        // A delete without these variables leaves the status at C.
        OperationServiceHelper.executeOperate("delete", "src_demand", new Object[] {again.getPkValue()}, null);
        assertEquals("C", status(7001L));
    }

    @Test
    void deletesKeepATerminatedTaskAndRecomputeItsStatusBeforeEnd() {
        // Task 7001 is terminated first, so each delete keeps F and only recomputes the status
        // before end. It becomes D with a join of 4 after the demand delete, then E after the
        // order delete.
        updateStatus("1", 1001L);
        DynamicObject demand = demand("1001");
        DynamicObject order = save("pm_purorderbill", "org", 100L);
        joinQty(4, 10);
        String[][] deletes = {{"src_demand", demand.getString("id"), "D"}, {"pm_purorderbill", order.getString("id"), "E"}};
        for (String[] delete : deletes) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("variables", "{\"reqids\":\"{\\\"" + delete[1] + "\\\":[\\\"1001\\\"]}\",\"reqorgs\":\"{\\\"" + delete[1] + "\\\":\\\"100\\\"}\"}");
            OperationServiceHelper.executeOperate("delete", delete[0], new Object[] {Long.parseLong(delete[1])}, option);
            assertEquals("F", status(7001L));
            assertEquals(delete[2], load("pssc_mytask", 7001L).getString("statusbeforeend"));
            // The full join set at the end of the first pass is what makes the second pass record
            // E.
            joinQty(10, 0);
        }
    }

    @Test
    void terminateKeepsOldStatusAndRestoreBringsItBackTwice() {
        assertEquals(true, updateStatus("1", 1001L).get("success"));
        // Terminating again keeps the status before end at B instead of overwriting it with F.
        updateStatus("1", 1001L);
        assertEquals("F", status(7001L));
        assertEquals("B", load("pssc_mytask", 7001L).getString("statusbeforeend"));
        updateStatus("2", 1001L);
        // A second restore leaves the restored B in place.
        updateStatus("2", 1001L);
        assertEquals("B", status(7001L));
    }

    @Test
    void emptyIdSetFailsAndPoolSwitchIsReadPerOrg() {
        // An empty id set fails with success false and an error message.
        Map<String, Object> result = updateStatus("1");
        assertFalse((Boolean) result.get("success"));
        assertNotNull(result.get("errmsg"));
        // The pool switch comes back as "true" or "false" strings per org, and org 120, which has
        // no setting, is left out.
        Object open = DispatchServiceHelper.invokeBizService("scm", "pssc", "IPsscBillService", "getTaskPoolOpen",
                new HashSet<>(Arrays.asList("100", "110", "120")));
        assertEquals("true", ((Map<?, ?>) open).get("100"));
        assertEquals("false", ((Map<?, ?>) open).get("110"));
        assertFalse(((Map<?, ?>) open).containsKey("120"));
    }
}
