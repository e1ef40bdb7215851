// Stand-in for the platform API, not the real platform: runs an operation: its op plug-ins
// around its effect (save stores, submit sets billstatus B, audit C, delete removes), then hands
// an EntityEvent to the event subscribers registered for the entity and key.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    public static OperationResult executeOperate(String opKey, String entity, Object[] ids, OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> objs = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject obj = Store.load(entity, DynamicObject.toLong(id));
            if (obj == null) {
                result.addError(entity + " " + id + " does not exist");
            } else {
                objs.add(obj);
            }
        }
        return run(opKey, entity, objs, result, option);
    }

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        return run(opKey, entity, new ArrayList<>(Arrays.asList(objs)), new OperationResult(), option);
    }

    private static OperationResult run(String opKey, String entity, List<DynamicObject> objs, OperationResult result, OperateOption option) {
        List<AbstractOperationServicePlugIn> plugins = Host.newInstances(Meta.list("op." + entity + "." + opKey));
        DynamicObject[] dataEntities = objs.toArray(new DynamicObject[0]);
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        // Only these three plug-in events run; the platform also calls onAddValidators,
        // beginOperationTransaction and afterExecuteOperationTransaction and validates the bills,
        // none of which happens here.
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepare);
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            // The args are never read back, so a plug-in that cancels does not stop the effect
            // below, unlike the platform, where a cancel here stops the operation.
            plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities));
        }
        for (DynamicObject obj : dataEntities) {
            effect(opKey, entity, obj);
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
        }
        List<String> keys = new ArrayList<>();
        for (DynamicObject obj : dataEntities) {
            result.getSuccessPkIds().add(obj.getPkValue());
            keys.add(String.valueOf(obj.getPkValue()));
            if (obj.getDataEntityType().getProperty("billno") != null) {
                result.getBillNos().put(obj.getPkValue(), obj.getString("billno"));
            }
        }
        result.setBillCount(dataEntities.length + result.getValidateResult().getValidateErrors().size());
        String variables = option == null ? null : option.getVariableValue("variables");
        for (IEventServicePlugin subscriber : Host.<IEventServicePlugin>newInstances(Meta.list("event." + entity + "." + opKey))) {
            try {
                subscriber.handleEvent(new EntityEvent(entity, opKey, new ArrayList<>(keys), variables));
            } catch (RuntimeException e) {
                LOG.error("event " + entity + "." + opKey + " failed", e);
            }
        }
        return result;
    }

    private static void effect(String opKey, String entity, DynamicObject obj) {
        boolean hasStatus = obj.getDataEntityType().getProperty("billstatus") != null;
        switch (opKey) {
            case "submit":
            case "audit":
                if (hasStatus) {
                    obj.set("billstatus", "submit".equals(opKey) ? "B" : "C");
                }
                Store.save(obj);
                break;
            case "save":
                Store.save(obj);
                break;
            case "delete":
                Store.delete(entity, DynamicObject.toLong(obj.getPkValue()));
                break;
            default:
                break;
        }
    }
}
