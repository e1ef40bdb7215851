// Stand-in for the platform API, not the real platform: the outcome of a push: saved
// target ids, or targets waiting in the cache by page id.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.stub.Store;

public class ConvertOperationResult {

    private boolean success;
    private String message = "";
    private Date finishedTime;
    private final List<String> cachePageIds = new ArrayList<>();
    private final Map<String, String> cacheTargetObjStr = new LinkedHashMap<>();
    private final Set<Object> targetBillIds = new LinkedHashSet<>();
    private final Set<Object> dataMutexSrcBillIds = new LinkedHashSet<>();
    private final List<Object> billReports = new ArrayList<>();
    private final List<DynamicObject> cachedTargets = new ArrayList<>();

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

    public Date getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Date finishedTime) {
        this.finishedTime = finishedTime;
    }

    public List<String> getCachePageIds() {
        return cachePageIds;
    }

    public Map<String, String> getCacheTargetObjStr() {
        return cacheTargetObjStr;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    public Set<Object> getDataMutexSrcBillIds() {
        return dataMutexSrcBillIds;
    }

    public List<Object> getBillReports() {
        return billReports;
    }

    /** Keeps an unsaved target in the cache under a page id of its own. */
    public void cacheTarget(DynamicObject target) {
        String pageId = "botp-" + target.getPkValue();
        cachePageIds.add(pageId);
        cacheTargetObjStr.put(pageId, SerializationUtils.toJsonString(target));
        cachedTargets.add(target);
    }

    public List<DynamicObject> loadTargetDataObjects(BiConsumer<Object[], DynamicObjectType> loader, MainEntityType type) {
        List<DynamicObject> targets = new ArrayList<>();
        for (Object id : targetBillIds) {
            targets.add(Store.copy(Store.find(type.getName(), DynamicObject.toLong(id)), false));
        }
        for (DynamicObject cached : cachedTargets) {
            targets.add(Store.copy(cached, false));
        }
        loader.accept(targets.toArray(), type);
        return targets;
    }
}
