/*
 * Declares a service that sets a given state on contracts by id and maps string ids to string
 * results from getTaskPoolOpen.
 */
package kd.scm.pssc.mservice.api;

import java.util.Map;
import java.util.Set;

public interface IPsscBillService {
    /**
     * 更新合同状态
     */
    Map<String, Object> updateContractStatus(Set<Long> conIds, String state);
    Map<String, String> getTaskPoolOpen(Set<String> conIds);
}
