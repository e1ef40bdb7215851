/*
 * Tells whether the mcm application is deployed, meaning the metadata cache has info for it.
 */
package kd.scm.pssc.common.utils;

import kd.bos.entity.AppMetadataCache;

/**
 * 跨应用服务工具类
 */
public class PsscDispatchServiceUtil {

    /**
     * 品类管理应用（mcm）是否部署
     */
    public static boolean isMcmServiceOn() {
        return AppMetadataCache.getAppInfo("mcm") != null;
    }
}
