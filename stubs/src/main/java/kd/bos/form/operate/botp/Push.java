// Stand-in for the platform API, not the real platform: the push operation; showing its
// result records on the view what was shown.
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

public class Push extends AbstractOperate {

    public Push(String operateKey) {
        super(operateKey);
    }

    public static void showReport(IFormView view, PushArgs args, ConvertOperationResult result) {
        view.getService(IClientViewProxy.class).addAction("showReport", result);
    }

    public static void showTargetBill(IFormView view, PushArgs args, ConvertOperationResult result, boolean inNewTab) {
        view.getService(IClientViewProxy.class).addAction("showTargetBill", result);
    }

    public static void showMultiTargetBills(IFormView view, PushArgs args, ConvertOperationResult result, boolean inNewTab) {
        view.getService(IClientViewProxy.class).addAction("showMultiTargetBills", result);
    }
}
