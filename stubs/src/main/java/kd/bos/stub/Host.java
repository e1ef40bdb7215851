// Stand-in for the platform host, not the real platform: the driver that the example and the
// tests use in place of the host's own part. It resets the store, loads seed data, sets the
// current user, opens forms and lists, and keeps the messages the platform sends.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Host {

    private static final List<Map<String, Object>> MESSAGES = new ArrayList<>();

    private Host() {
    }

    public static void reset() {
        Store.reset();
        MESSAGES.clear();
        RequestContext.get().setCurrUserId(0L);
    }

    /** Loads {"entity": [{"id": 1, "field": value, "ref": 7, "entry": [{...}], "multi": [1, 2]}]}. */
    public static void seed(String resource) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No seed " + resource);
            }
            JSONObject data = JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            for (String entity : data.keySet()) {
                DynamicObjectType type = Meta.type(entity);
                if (type == null) {
                    throw new IllegalArgumentException("No entity " + entity);
                }
                for (Object record : data.getJSONArray(entity)) {
                    Store.save(build(type, (JSONObject) record));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DynamicObject build(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (String key : json.keySet()) {
            DynamicProperty property = type.getProperty(key);
            if (property == null) {
                throw new IllegalArgumentException("No field " + key + " on " + type.getName());
            }
            if (property.isCollection()) {
                for (Object item : (JSONArray) json.get(key)) {
                    if (property.getKind() == DynamicProperty.Kind.ENTRY) {
                        obj.getDynamicObjectCollection(key).add(build(property.getItemType(), (JSONObject) item));
                    } else {
                        obj.getDynamicObjectCollection(key).addNew().set("fbasedataid", DynamicObject.toLong(item));
                    }
                }
            } else {
                obj.set(key, property.convert(json.get(key)));
            }
        }
        return obj;
    }

    public static void setUser(long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    public static FormView show(FormShowParameter parameter) {
        return FormView.open(parameter, null);
    }

    public static ListView openList(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return (ListView) show(parameter);
    }

    public static void sendMessage(String businessKey, long userId, String url) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("key", businessKey);
        message.put("receiver", userId);
        message.put("url", url);
        // Unlike a real message service, nothing is delivered to the receiver; the message is only
        // kept in MESSAGES for messages() to return until reset clears it.
        MESSAGES.add(message);
    }

    public static List<Map<String, Object>> messages() {
        return MESSAGES;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> newInstances(List<String> classNames) {
        List<T> instances = new ArrayList<>();
        for (String className : classNames) {
            try {
                instances.add((T) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + className, e);
            }
        }
        return instances;
    }
}
