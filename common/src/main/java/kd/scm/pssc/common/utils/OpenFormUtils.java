/*
 * Opens bill pages and dynamic forms from a view. Both public methods build a show parameter and
 * pass it to one private method, which sets the form ID, show type, custom parameters and close
 * callback and then shows the form.
 */
package kd.scm.pssc.common.utils;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 打开界面工具类
 */
public class OpenFormUtils {

    /**
     * 打开单据界面
     * 
     * @param view 当前界面
     * @param formId 单据标识
     * @param pkId 单据ID
     * @param status 单据状态
     * @param showType 打开方式
     * @param params 自定义参数，可为null
     * @param closeCallBack 关闭回调，可为null
     */
    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        // BillShowParameter adds the bill ID and status on top of the shared setup.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setBillStatus(status);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    /**
     * 打开动态表单
     */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack closeCallBack) {
        show(view, new FormShowParameter(), formId, showType, params, closeCallBack);
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        // Null params are skipped, so callers may pass null; given params are added to any custom
        // parameters the new parameter already has.
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        // A null callback is set as is, meaning nothing is called back on close.
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
