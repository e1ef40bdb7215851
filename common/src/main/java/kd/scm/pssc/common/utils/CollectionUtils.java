/*
 * Null-tolerant emptiness checks for maps.
 */
package kd.scm.pssc.common.utils;

import java.util.Map;

/**
 * 集合工具类
 */
public class CollectionUtils {

    /**
     * null或没有元素
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
