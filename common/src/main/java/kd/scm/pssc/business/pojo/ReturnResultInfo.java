/*
 * A mutable result holder that starts as a failure with no message and an empty ID list; the
 * conversion helper fills it and the bill display method reads it.
 */
package kd.scm.pssc.business.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成单据的结果：是否成功、提示信息及生成的单据ID
 */
public class ReturnResultInfo {

    private boolean success;

    private String message;

    private final List<Object> billIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the live list, so callers add IDs to it directly instead of through a setter.
     */
    public List<Object> getBillIds() {
        return billIds;
    }
}
