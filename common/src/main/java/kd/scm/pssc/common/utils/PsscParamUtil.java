/*
 * Reads two purchasing-service parameters through ParamUtil under one fixed app identifier: the
 * task-pool switch for each given organization, and the single auto-source-org flag.
 */
package kd.scm.pssc.common.utils;

import java.util.Map;
import java.util.Set;

import kd.scm.common.util.ParamUtil;

/**
 * 参数统一入口
 */

public class PsscParamUtil {
    /**
     * 验证是否启用了任务池功能
     * @param orgIdSet 组织ID集合
     * @return 各组织的参数值
     */
    public static Map<String, String> ifTaskPoolEnable(Set<String> orgIdSet) {
        return ParamUtil.getParam("31XT84JCMC=K", "enabletaskpool",orgIdSet);
    }

    /**
     * 是否系统自动获取来源组织
     * @return
     */
    public static String ifAutoGetSrcOrg() {
        return ParamUtil.getParam("31XT84JCMC=K", "autogetsrcorg");
    }
}
