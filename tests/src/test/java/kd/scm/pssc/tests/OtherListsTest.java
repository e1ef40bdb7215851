/*
 * Tests the processing-opinion tree list and the requirement-application list through the stub
 * host. It covers the opinion tree's new button and node order, list rows and F7 filters, push,
 * resubmit, opening a bill, and the audit defaults. JUnit runs the base class's setup first, so
 * each test starts from master data and then adds the requirement-application data seeded here.
 * The two helpers open the list with an optional billTypeForm parameter and a selection, then read
 * the primary keys of the rows it shows.
 */
package kd.scm.pssc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Host;

/**
 * 处理意见树形列表、需求申请单列表及其审核
 */
class OtherListsTest extends PsscTestBase {

    /**
     * This runs after the base class's startHost, so the requirement data is added on top of a
     * freshly reset host that already holds the master data.
     */
    @BeforeEach
    void seedRequirApply() {
        Host.seed("requirapply.json");
    }

    /**
     * The list is opened through Host.show with a hand-built parameter rather than the base list
     * helper, so Host.setUser is not called. A null billTypeForm still sets the custom parameter,
     * with a null value.
     */
    private static ListView requirApplyList(String billTypeForm, Object... selected) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("pm_requirapplybill");
        parameter.setCustomParam("billTypeForm", billTypeForm);
        ListView list = (ListView) Host.show(parameter);
        list.select(selected);
        return list;
    }

    /**
     * The keys keep the list's row order, so the assertions compare ordered lists, not sets.
     */
    private static List<Object> rows(ListView list) {
        List<Object> ids = new ArrayList<>();
        list.getBillList().getData().forEach(row -> ids.add(row.getPkValue()));
        return ids;
    }

    @Test
    void newOpinionNeedsAnOpinionTypeAndNodesLoadOrderedByNumber() {
        ListView list = list("pssc_opinion", 1L);
        // With no tree node chosen, the new button is refused and a tip asks for an opinion type
        // first.
        assertFalse(list.clickItem("tblnew"));
        assertTrue(list.getNotifications().contains("tip:请选择处理意见类型再新增处理意见。"));
        // The root node "0" is not an opinion type, so new is refused again, while node 901 allows
        // it.
        list.getTreeModel().setCurrentNodeId("0");
        assertFalse(list.clickItem("tblnew"));
        list.getTreeModel().setCurrentNodeId("901");
        assertTrue(list.clickItem("tblnew"));
        List<String> children = new ArrayList<>();
        // Refreshing the root returns its children sorted by number, so 902 is expected before
        // 901.
        for (TreeNode node : list.refreshNode("0")) {
            children.add(node.getId());
        }
        assertEquals(Arrays.asList("902", "901"), children);
    }

    @Test
    void listAndBillTypeF7KeepToTheFormsBillType() {
        // A bill type whose number equals the list's form id becomes the list's own type. The rows
        // narrow to bill 5004, the billtype F7 is filtered to id 950, and the org F7 gets no
        // filter.
        save("bos_billtype", "id", 950L, "number", "pm_requirapplybill");
        save("pm_requirapplybill", "id", 5004L, "billtype", 950L);
        ListView list = requirApplyList(null);
        assertEquals(Arrays.asList(5004L), rows(list));
        assertEquals("id = 950", list.filterF7("billtype.name").get(0).toString());
        assertTrue(list.filterF7("org.name").isEmpty());
    }

    @Test
    void withoutTheFormsBillTypeTheListUsesBillTypeFormOrLeavesOutTheSpecialTypes() {
        // Without that bill type, the list shows 5001 and 5003, and the billtype F7 leaves out two
        // fixed type ids. With billTypeForm pm_reqapply_office, the list narrows to 5003.
        assertEquals(Arrays.asList(5001L, 5003L), rows(requirApplyList(null)));
        assertEquals("id not in (1868906308766414848,1868906708617803776)",
                requirApplyList(null).filterF7("billtype.number").get(0).toString());
        assertEquals(Arrays.asList(5003L), rows(requirApplyList("pm_reqapply_office")));
    }

    @Test
    void pushingTwoBillsSetsMultiBill() {
        // Two selected bills set the push option variable multiBill to "1". A single bill leaves
        // it unset.
        ListView list = requirApplyList(null, 5001L, 5003L);
        list.invokeOperation("push");
        assertEquals("1", list.getLastOperate().getOption().getVariableValue("multiBill"));
        list.select(5001L);
        list.invokeOperation("push");
        assertNull(list.getLastOperate().getOption().getVariableValue("multiBill"));
    }

    @Test
    void resubmitMakesNewBillsFromTheSelectedOnesAndOpensThem() {
        ListView list = requirApplyList("pm_reqapply_office", 5003L);
        // Resubmitting one bill opens the new copy as a bill form. The copy keeps bill type 951
        // and material 402, and billTypeForm is passed on to it.
        list.invokeOperation("resubmit");
        BillShowParameter opened = (BillShowParameter) list.getChildren().get(0).getFormShowParameter();
        DynamicObject copy = load("pm_requirapplybill", (Long) opened.getPkId());
        assertEquals(951L, copy.getLong("billtype.id"));
        assertEquals(402L, copy.getDynamicObjectCollection("billentry").get(0).getLong("material.id"));
        assertEquals("pm_reqapply_office", opened.getCustomParam("billTypeForm"));
        // Resubmitting two bills opens a list instead, whose first filter text splits into two
        // comma-separated parts.
        list.select(5001L, 5003L);
        list.invokeOperation("resubmit");
        ListShowParameter both = (ListShowParameter) list.getChildren().get(1).getFormShowParameter();
        assertEquals(2, both.getListFilterParameter().getQFilters().get(0).toString().split(",").length);
        // This counts every stored requirement bill, so the total includes the copies made by both
        // resubmits.
        assertEquals(6, BusinessDataServiceHelper.load("pm_requirapplybill", "", null).length);
        // An empty selection makes resubmit report an error instead of copying anything.
        list.select();
        list.invokeOperation("resubmit");
        assertTrue(list.getNotifications().contains("error:请选择需要重新提交的需求申请单。"));
    }

    @Test
    void openingABillPassesBillTypeFormOn() {
        ListView list = requirApplyList("pm_reqapply_office");
        // The opened bill gets billTypeForm from the list and loads bill 5003's number into its
        // model.
        list.showBill(5003L);
        assertEquals("pm_reqapply_office", list.getChildren().get(0).getFormShowParameter().getCustomParam("billTypeForm"));
        assertEquals("RA-3", list.getChildren().get(0).getModel().getValue("billno"));
    }

    @Test
    void auditFillsAnEmptyAuditOptionWithOne() {
        // Auditing sets the status to C and fills the first entry's empty audit option with "1",
        // while the second entry keeps its "2".
        OperationServiceHelper.executeOperate("audit", "pm_requirapplybill", new Object[] {5001L}, null);
        DynamicObject bill = load("pm_requirapplybill", 5001L);
        assertEquals("C", bill.getString("billstatus"));
        assertEquals("1", bill.getDynamicObjectCollection("billentry").get(0).getString("auditoption"));
        assertEquals("2", bill.getDynamicObjectCollection("billentry").get(1).getString("auditoption"));
    }
}
