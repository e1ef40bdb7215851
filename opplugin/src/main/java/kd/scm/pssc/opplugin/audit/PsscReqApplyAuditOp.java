/*
 * Before the review operation's transaction, sets every blank auditoption on each bill's billentry
 * rows to "1" and leaves filled values as they are. onPreparePropertys makes sure the entry fields
 * are loaded.
 */
package kd.scm.pssc.opplugin.audit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * Description:需求申请审核时为空的审核意见填充默认值
 */
public class PsscReqApplyAuditOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("biztype");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("billentry.auditoption");
        e.getFieldKeys().add("billentry.option");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection billEntry = dataEntity.getDynamicObjectCollection("billentry");
            for (DynamicObject row : billEntry) {
                String auditOption = row.getString("auditoption");
                // isBlank treats null, empty and whitespace-only text alike, so each of these is
                // replaced.
                if(StringUtils.isBlank(auditOption)){
                    row.set("auditoption", "1");
                }
            }
        }
    }
}
