/*
 * Checks the task list pages pssc_mytask and pssc_taskmanage through list views opened by the test
 * base for a given user and selection. Tests drive tabs, operations, hyperlinks and confirm
 * answers on the list, then inspect its rows, its child forms and the client actions it queued.
 * Client actions are Object arrays with the action name at index 0 and its payload at index 1, and
 * most push and drawer checks read the last one queued. Tasks 7001, 7002 and 7003 and purchase
 * application 1000 with entries 1001 and 1002 come from the base data.
 */
package kd.scm.pssc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Host;

/**
 * 我的任务及任务管理列表：页签、个人过滤、操作分发、超链接、下推、附件、操作日志
 */
class MyTaskListTest extends PsscTestBase {

    /**
     * Returns the primary keys of the rows the bill list currently shows, in list order, so tab
     * and filter effects can be compared as id lists.
     */
    private static List<Object> rows(ListView list) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : list.getBillList().getData()) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /**
     * The latest queued client action; earlier ones, such as the drawer setup sent when the list
     * opens, stay in the list.
     */
    private static Object[] lastAction(FormView view) {
        return view.getClientActions().get(view.getClientActions().size() - 1);
    }

    /**
     * Opens pssc_mytask as a lookup list for user 2 with one extra filter; the parent form id
     * decides whether it is treated as a botp lookup.
     */
    private static ListView lookup(QFilter filter, String parentFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("pssc_mytask");
        parameter.setParentFormId(parentFormId);
        parameter.getListFilterParameter().getQFilters().add(filter);
        Host.setUser(2L);
        return (ListView) Host.show(parameter);
    }

    @Test
    void myTaskTabsFilterHandleStatusAndHideToAllocate() {
        ListView list = list("pssc_mytask", 2L, 7001L);
        // The to-allocate tab is hidden on my tasks; user 2 with 7001 selected sees only 7001 on
        // the default tab.
        assertFalse(list.isVisible("toallocate"));
        assertEquals(Collections.singletonList(7001L), rows(list));
        Tab tab = list.getControl("tabap");
        tab.selectTab("all");
        // Switching tabs drops the current selection.
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals(Collections.singletonList(7001L), rows(list));
        tab.selectTab("terminated");
        // No task of user 2 is terminated, so this tab is empty.
        assertTrue(rows(list).isEmpty());
    }

    @Test
    void taskManageShowsToAllocateAndEveryStatusUnderAll() {
        ListView list = list("pssc_taskmanage", 1L);
        assertTrue(list.isVisible("toallocate"));
        Tab tab = list.getControl("tabap");
        tab.selectTab("toallocate");
        // Only 7002 has no handler yet, so it alone is waiting for allocation.
        assertEquals(Collections.singletonList(7002L), rows(list));
        tab.selectTab("all");
        // Task management is not limited to the current user, so "all" lists all three tasks.
        assertEquals(Arrays.asList(7001L, 7002L, 7003L), rows(list));
    }

    @Test
    void botpLookupHidesTabsAndOnlyItsIdFilterCounts() {
        ListView list = lookup(new QFilter("id", "in", Arrays.asList(7002L, 7003L)), "botp_lookuptracker");
        // Opened from the botp lookup tracker, the list hides its tabs and shows exactly the ids
        // asked for, whatever their status.
        assertFalse(list.isVisible("tabap"));
        assertEquals(Arrays.asList(7002L, 7003L), rows(list));
        // Without the lookup parent a handlestatus filter alone yields no rows here, and the tabs
        // stay hidden as well.
        ListView filtered = lookup(new QFilter("handlestatus", "=", "C"), null);
        assertFalse(filtered.isVisible("tabap"));
        assertTrue(rows(filtered).isEmpty());
    }

    @Test
    void myTasksAreTheCurrentUsersOnly() {
        ListView list = list("pssc_mytask", 3L);
        ((Tab) list.getControl("tabap")).selectTab("all");
        // User 3 handles only 7003, so even under "all" the list holds that one task.
        assertEquals(Collections.singletonList(7003L), rows(list));
    }

    @Test
    void allocateOpensItsHandlingFormWithTheSelectedTasks() {
        FormView form = handle("allocate", 2L, 7001L, 7002L);
        assertEquals("pssc_reqpool_allocate", form.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, form.getFormShowParameter().getOpenStyle().getShowType());
        // The handling form receives the selected ids as a set plus the operation key and the
        // list's entity, and builds one entry row per task.
        assertEquals(new HashSet<>(Arrays.asList(7001L, 7002L)), form.getFormShowParameter().getCustomParam("handle_ids"));
        assertEquals("allocate", form.getFormShowParameter().getCustomParam("opkey"));
        assertEquals("pssc_mytask", form.getFormShowParameter().getCustomParam("entitykey"));
        assertEquals(2, form.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void partlyValidSelectionAsksThenDispatchesTheValidRows() {
        // 9999 is not a stored task, so of two selected rows only one can be handled.
        ListView list = list("pssc_mytask", 2L, 7001L, 9999L);
        list.invokeOperation("transmit");
        Object[] question = list.getConfirms().get(0);
        assertEquals("已选择2条，可处理1条，是否继续？", question[0]);
        // The second part of the question carries the details, which name the id that was left
        // out.
        assertTrue(((String) question[1]).contains("9999"));
        list.answerConfirm(false);
        // Answering no opens nothing; answering yes opens the transmit form with only the valid
        // id.
        assertTrue(list.getChildren().isEmpty());
        list.answerConfirm(true);
        FormView form = list.getChildren().get(0);
        assertEquals("pssc_reqpool_transmit", form.getFormShowParameter().getFormId());
        assertEquals(Collections.singleton(7001L), form.getFormShowParameter().getCustomParam("handle_ids"));
    }

    @Test
    void matchContractOpensInNewTabAndSkippedKeysOpenNothing() {
        ListView list = list("pssc_mytask", 2L, 7001L);
        // matchcontract opens its form in a new main tab, while viewlog opens no child at all,
        // hence one child after both calls.
        list.invokeOperation("matchcontract");
        list.invokeOperation("viewlog");
        assertEquals(1, list.getChildren().size());
        assertEquals("pssc_matchcontract", list.getChildren().get(0).getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, list.getChildren().get(0).getFormShowParameter().getOpenStyle().getShowType());
    }

    @Test
    void numberOpensTheTaskAndSrcBillNoTheSourceBill() {
        ListView list = list("pssc_mytask", 2L);
        list.clickHyperLink("number", 7001L);
        list.clickHyperLink("srcbillno", 7001L);
        // The first click opens the task itself, with its source bill id, source entry id and bill
        // type passed as custom parameters.
        BillShowParameter task = (BillShowParameter) list.getChildren().get(0).getFormShowParameter();
        assertEquals("pssc_mytask", task.getFormId());
        assertEquals(7001L, task.getPkId());
        assertEquals("1000", task.getCustomParam("billID"));
        assertEquals("1001", task.getCustomParam("billEntryID"));
        assertEquals("pm_purapplybill", task.getCustomParam("billtype"));
        // The second click opens the source purchase application PA-1.
        assertEquals("PA-1", list.getChildren().get(1).getModel().getValue("billno"));
    }

    @Test
    void pushSrcDemandPushesEachGroupsSourceEntries() {
        ListView list = list("pssc_mytask", 2L, 7001L, 7002L);
        list.invokeOperation("pushsrcdemand");
        // The two tasks fall into two groups, so two demand bills are offered.
        assertEquals("showMultiTargetBills", lastAction(list)[0]);
        DynamicObject task = load("pssc_mytask", 7002L);
        task.set("sourceorg", 100L);
        // Moving 7002 to sourcing org 100 puts both tasks into one group, so one demand bill with
        // two entries is made.
        SaveServiceHelper.save(new DynamicObject[] {task});
        list.invokeOperation("pushsrcdemand");
        assertEquals("showTargetBill", lastAction(list)[0]);
        List<DynamicObject> demands = ((ConvertOperationResult) lastAction(list)[1])
                .loadTargetDataObjects(BusinessDataServiceHelper::loadRefence, EntityMetadataCache.getDataEntityType("src_demand"));
        assertEquals(1, demands.size());
        // Entry index 1 of that bill comes from task 7002, whose source entry is 1002.
        assertEquals("1002", demands.get(0).getDynamicObjectCollection("entryentity").get(1).getString("srcentryid"));
    }

    @Test
    void pushSrcDemandReportsAFailedGroupBesideTheCreatedBill() {
        DynamicObject task = load("pssc_mytask", 7002L);
        // Pointing 7002 at a source bill that does not exist makes its group fail.
        task.set("srcbillid", "9999");
        SaveServiceHelper.save(new DynamicObject[] {task});
        ListView list = list("pssc_mytask", 2L, 7001L, 7002L);
        list.invokeOperation("pushsrcdemand");
        // The failure report is queued just before the bill that was still created, so it is the
        // second-last action.
        Object[] report = list.getClientActions().get(list.getClientActions().size() - 2);
        assertEquals("showReport", report[0]);
        assertFalse(((ConvertOperationResult) report[1]).isSuccess());
        assertEquals("showTargetBill", lastAction(list)[0]);
    }

    @Test
    void pushOrderSavesTheOrderAndItsRelationThenOpensIt() {
        ListView list = list("pssc_mytask", 2L, 7001L);
        list.invokeOperation("pushorder");
        assertEquals("showTargetBill", lastAction(list)[0]);
        DynamicObject order = BusinessDataServiceHelper.load("pm_purorderbill", "", null)[0];
        // The pushed order is saved and its entry keeps source entry 1001 of task 7001.
        assertEquals(1001L, order.getDynamicObjectCollection("billentry").get(0).getLong("srcbillentryid"));
        // A pssc_order_relation record keyed by the order id links the order to its source entry
        // as text "1001".
        DynamicObject relation = find("pssc_order_relation", "orderid", order.getString("id"))[0];
        assertEquals("1001", relation.getDynamicObjectCollection("entryentity").get(0).getString("ordersrcentryid"));
    }

    @Test
    void attachOpensTheAttachmentFormWithDistinctSourceBills() {
        ListView list = list("pssc_mytask", 2L, 7001L, 7002L);
        list.invokeOperation("attach");
        FormView attach = list.getChildren().get(0);
        assertEquals("pssc_reqpool_attach", attach.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, attach.getFormShowParameter().getOpenStyle().getShowType());
        // Both tasks come from purchase application 1000, so the id set passed to the attachment
        // form holds it once.
        assertEquals(Collections.singleton(1000L), attach.getFormShowParameter().getCustomParam("applyids"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void logQueryOpensTheDrawerForOneRowOnly() {
        ListView list = list("pssc_mytask", 2L, 7001L);
        // The drawer form pssc_log is registered by the first client action queued when the list
        // opens.
        assertEquals("setSlideBillFormId", list.getClientActions().get(0)[0]);
        assertEquals("pssc_log", ((Map<String, Object>) list.getClientActions().get(0)[1]).get("formId"));
        list.invokeOperation("logquery");
        Map<String, Object> action = (Map<String, Object>) lastAction(list)[1];
        assertEquals("showSlideBill", lastAction(list)[0]);
        // With one selected row the drawer opens for that task, its id passed as text.
        assertEquals("7001", ((Map<String, Object>) action.get("params")).get("pkId"));
        int actions = list.getClientActions().size();
        list.select(7001L, 7002L);
        list.invokeOperation("logquery");
        // With two rows selected no action is queued; a message asks for a single row instead.
        assertEquals(actions, list.getClientActions().size());
        assertTrue(list.getNotifications().contains("message:请选择一条数据查看操作记录。"));
    }
}
