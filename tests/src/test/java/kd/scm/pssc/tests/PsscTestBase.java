/*
 * Provides the shared test fixture for these tests: before every test it resets the stub host and
 * seeds master.json, so no test sees another's data. The static helpers wrap the data services to
 * save, load and query records, build readable task logs, and collect message receivers. Other
 * helpers grant stub permissions and open lists as a chosen user, with the last opened child form
 * returned after a task-list operation.
 */
package kd.scm.pssc.tests;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Host;

/**
 * 测试基类：每个测试从主数据（master.json）开始
 */
abstract class PsscTestBase {

    /**
     * This app id is written into stub permission rows here and into stub parameter rows by
     * subclasses.
     */
    static final String APP = "31XT84JCMC=K";

    @BeforeEach
    void startHost() {
        // The reset must come before the seed, or records from an earlier test would stay
        // alongside the master data.
        Host.reset();
        Host.seed("master.json");
    }

    /** 保存一条记录，values 为字段与值交替 */
    static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // The values alternate field name and value. An odd count throws
        // ArrayIndexOutOfBoundsException on values[i + 1], and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        // The saved object is returned so callers can read its id or add entries and save it
        // again.
        return obj;
    }

    static DynamicObject load(String entity, long id) {
        // Taking index 0 throws ArrayIndexOutOfBoundsException when no record has that id.
        return BusinessDataServiceHelper.load(entity, "", new QFilter("id", "=", id).toArray())[0];
    }

    static DynamicObject[] find(String entity, String field, Object value) {
        return BusinessDataServiceHelper.load(entity, "", new QFilter(field, "=", value).toArray());
    }

    /** 任务的处理日志：操作标识 | 摘要 | 明细 */
    static List<String> logs(long taskId) {
        List<String> logs = new ArrayList<>();
        for (DynamicObject log : find("pssc_handlelog", "billid", taskId)) {
            // Each log becomes "opkey|remark|detail", which lets tests compare whole log lines as
            // strings.
            logs.add(log.getString("opkey") + "|" + log.getString("remark") + "|" + log.getString("detail"));
        }
        return logs;
    }

    /** 收到消息的用户 */
    static List<Object> receivers() {
        List<Object> receivers = new ArrayList<>();
        Host.messages().forEach(message -> receivers.add(message.get("receiver")));
        return receivers;
    }

    static void permit(long user, String entity, String item) {
        save("stub_permission", "user", user, "appid", APP, "entitykey", entity, "permitem", item);
    }

    static ListView list(String formId, long user, Object... selected) {
        // The user is set before the list opens, so the list and its operations run as that user.
        Host.setUser(user);
        ListView list = Host.openList(formId);
        list.select(selected);
        return list;
    }

    /** 在我的任务列表执行操作，返回打开的处理界面 */
    static FormView handle(String opKey, long user, Object... taskIds) {
        ListView list = list("pssc_mytask", user, taskIds);
        list.invokeOperation(opKey);
        // The last child is the form opened most recently, which is the one the operation just
        // showed.
        return list.getChildren().get(list.getChildren().size() - 1);
    }
}
