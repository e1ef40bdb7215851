/*
 * Tests how auditing a purchase application creates task-pool tasks, with one task per entry. It
 * checks the field mapping, the choice of purchase method and sourcing org, handler allocation
 * with its logs and message, and the write-back to the application. It also checks the
 * handle-status and suggested-handler rules, the syncdata write-back and its failure, and sendmsg
 * notifications. The audit helper runs the operation and then finds the resulting tasks by their
 * source bill id.
 */
package kd.scm.pssc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Host;
import kd.scm.pssc.common.utils.PsscTaskPoolUtil;
import kd.scm.pssc.mservice.event.PssTaskPoolSyncDataEvent;

/**
 * 任务生成（审核事件）、同步采购申请、通知处理人
 */
class TaskCreationTest extends PsscTestBase {

    private static DynamicObject[] audit(long billId) {
        OperationServiceHelper.executeOperate("audit", "pm_purapplybill", new Object[] {billId}, null);
        // The task stores the source bill id as a string, so the query compares against
        // String.valueOf rather than the long.
        return find("pssc_mytask", "srcbillid", String.valueOf(billId));
    }

    @Test
    void auditCreatesOneTaskPerEntry() {
        // Bill 2000 has two entries, so exactly two tasks are expected. The assertions rely on the
        // first task returned belonging to entry 2001.
        DynamicObject[] tasks = audit(2000L);
        assertEquals(2, tasks.length);
        DynamicObject task = tasks[0];
        assertEquals("2001", task.getString("srcentryid"));
        assertEquals("pm_purapplybill", task.getString("srcbilltype"));
        assertEquals("PA-2", task.getString("srcbillno"));
        assertEquals(401L, task.getLong("material.id"));
        assertEquals(500L, task.getLong("category.id"));
        assertEquals(0, new BigDecimal(5).compareTo(task.getBigDecimal("qty")));
        assertEquals(110L, task.getLong("reqorg.id"));
        assertEquals(600L, task.getLong("currency.id"));
        assertEquals("110", task.getString("biztype"));
        assertEquals("sourc", task.getString("purmethod"));
        assertEquals(100L, task.getLong("sourceorg.id"));
        assertEquals("0", task.getString("priority"));
        assertNotNull(task.getDate("taskcreatetime"));
        assertEquals(201L, task.getLong("handler.id"));
        assertEquals(2L, task.getLong("handleuser.id"));
        assertEquals(300L, task.getLong("purgroup.id"));
        assertEquals(2L, task.getDynamicObjectCollection("partners").get(0).getLong("fbasedataid.id"));
        // The allocated first task is marked B, while the second is left at A.
        assertEquals("B", task.getString("handlestatus"));
        assertEquals("A", tasks[1].getString("handlestatus"));
        // Allocation writes a target log and an allocate log, each with an empty detail, hence the
        // trailing "|".
        assertTrue(logs(task.getLong("id")).containsAll(Arrays.asList("target|系统确认采购方式为寻源|", "allocate|系统分配给李四|")));
        // Auditing also writes the chosen handler back to the application entry's operator.
        assertEquals(201L, load("pm_purapplybill", 2000L).getDynamicObjectCollection("billentry").get(0).getLong("entryoperator.id"));
        // The handle user of the allocated task receives a message.
        assertTrue(receivers().contains(2L));
    }

    @Test
    void orgWithPoolOffGetsNoTask() {
        // 仅有主数据中的任务T3
        assertEquals(1, audit(3000L).length);
    }

    @Test
    void mallAndOrderFromStrategyAndPriceWithSourcingOrgFallback() {
        // The mcm app entry, the autogetsrcorg parameter, a mall strategy for material 401 with
        // sourcing org 120, and a price for material 402 drive the choice. Material 401 becomes
        // mall with org 120, and 402 becomes order while keeping org 100.
        save("stub_app", "number", "mcm", "appid", "mcm");
        save("stub_param", "appid", APP, "paramkey", "autogetsrcorg", "paramvalue", "true");
        save("stub_purstrategy", "org", 100L, "basedatatype", "2", "basedata", 401L, "ismall", true, "srcorg", 120L);
        save("stub_price", "org", 100L, "material", 402L, "price", new BigDecimal("9.5"));
        DynamicObject[] tasks = audit(2000L);
        assertEquals("mall", tasks[0].getString("purmethod"));
        assertEquals(120L, tasks[0].getLong("sourceorg.id"));
        assertEquals("order", tasks[1].getString("purmethod"));
        assertEquals(100L, tasks[1].getLong("sourceorg.id"));
        assertTrue(logs(tasks[0].getLong("id")).contains("target|系统确认采购方式为商城|"));
        assertTrue(logs(tasks[1].getLong("id")).contains("target|系统确认采购方式为订单|"));
    }

    @Test
    void sameMaterialTwiceGivesTwoMallTasksEachWithHandler() {
        DynamicObject bill = load("pm_purapplybill", 2000L);
        // Both entries now use material 401, so the single mall strategy applies twice. Each task
        // still gets its own handler and logs.
        bill.getDynamicObjectCollection("billentry").get(1).set("material", 401L);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        save("stub_app", "number", "mcm", "appid", "mcm");
        save("stub_purstrategy", "org", 100L, "basedatatype", "2", "basedata", 401L, "ismall", true);
        DynamicObject[] tasks = audit(2000L);
        assertEquals(2, tasks.length);
        for (DynamicObject task : tasks) {
            assertEquals("mall", task.getString("purmethod"));
            assertEquals(201L, task.getLong("handler.id"));
            assertTrue(logs(task.getLong("id")).containsAll(Arrays.asList("target|系统确认采购方式为商城|", "allocate|系统分配给李四|")));
        }
    }

    @Test
    void handleStatusManualAndAutomaticRules() {
        DynamicObject task = load("pssc_mytask", 7002L);
        // With the flag false, the status follows the handler: A without one and B once handler
        // 201 is set.
        PsscTaskPoolUtil.setHandleStatus(task, false);
        assertEquals("A", task.getString("handlestatus"));
        task.set("handler", 201L);
        PsscTaskPoolUtil.setHandleStatus(task, false);
        assertEquals("B", task.getString("handlestatus"));
        task.set("handlestatus", "C");
        // With the flag true, a C status is kept, while an A status moves to B.
        PsscTaskPoolUtil.setHandleStatus(task, true);
        assertEquals("C", task.getString("handlestatus"));
        task.set("handlestatus", "A");
        PsscTaskPoolUtil.setHandleStatus(task, true);
        assertEquals("B", task.getString("handlestatus"));
    }

    @Test
    void suggestedHandlerOverwritesOnlyWhenManual() {
        // The strategy suggests operator 201 for material 401 in org 110. With false, task 7003
        // keeps handler 202. With true, the handler becomes 201 and the handle user and purchase
        // group are filled too.
        save("pssc_operatorstrategy", "entitykey", "pssc_mytask", "org", 110L, "materialtype", 1, "material", 401L, "operator", 201L);
        DynamicObject task = load("pssc_mytask", 7003L);
        PsscTaskPoolUtil.setBizPersonOrBizGroup(Collections.singletonList(task), false);
        assertEquals(202L, task.getLong("handler.id"));
        PsscTaskPoolUtil.setBizPersonOrBizGroup(Collections.singletonList(task), true);
        assertEquals(201L, task.getLong("handler.id"));
        assertEquals(2L, task.getLong("handleuser.id"));
        assertEquals(300L, task.getLong("purgroup.id"));
        // Setting the handler this way writes no handling logs.
        assertTrue(logs(7003L).isEmpty());
    }

    @Test
    void syncDataWritesHandlerGroupAndMethodToApplication() {
        // Syncing task 7001 writes its handler, group and purchase method onto entry 0 of
        // application 1000.
        OperationServiceHelper.executeOperate("syncdata", "pssc_mytask", new Object[] {7001L}, null);
        DynamicObject entry = load("pm_purapplybill", 1000L).getDynamicObjectCollection("billentry").get(0);
        assertEquals(201L, entry.getLong("entryoperator.id"));
        assertEquals(300L, entry.getLong("entryoperatorgroup.id"));
        assertEquals("sourc", entry.getString("purmethod"));
    }

    @Test
    void failedSyncAnswerThrows() {
        // The task points at entry 9999, which bill 1000 does not contain, so the event handler is
        // expected to throw KDBizException.
        save("pssc_mytask", "id", 7009L, "srcbillid", "1000", "srcentryid", "9999");
        // The event is built directly, with the task id as a string, and bypasses the operation
        // service.
        EntityEvent event = new EntityEvent("pssc_mytask", "syncdata", Collections.singletonList("7009"), null);
        assertThrows(KDBizException.class, () -> new PssTaskPoolSyncDataEvent().handleEvent(event));
    }

    @Test
    void sendMsgTellsEachTaskHandler() {
        // Two tasks give two messages, one of which goes to user 3. One message's url carries the
        // task form id and primary key 7001.
        OperationServiceHelper.executeOperate("sendmsg", "pssc_mytask", new Object[] {7001L, 7003L}, null);
        assertEquals(2, Host.messages().size());
        assertTrue(receivers().contains(3L));
        assertTrue(Host.messages().stream()
                .anyMatch(message -> "http://localhost:8080/index.html?formId=pssc_mytask&pkId=7001".equals(message.get("url"))));
    }
}
