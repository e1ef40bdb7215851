// Stand-in for the platform API, not the real platform: an event subscriber. By default it
// is the platform's message sending: one message per receiver that calculateUserIds names, with
// the link that buildBillUrl gives.
package kd.bos.bec.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.stub.Host;

public interface IEventServicePlugin {

    default Object handleEvent(KDBizEvent evt) {
        Map<String, String> urls = buildBillUrl(evt);
        for (Map.Entry<String, List<Long>> receivers : calculateUserIds(evt).entrySet()) {
            for (Long userId : receivers.getValue()) {
                Host.sendMessage(receivers.getKey(), userId, urls.get(receivers.getKey()));
            }
        }
        return evt.getEventId();
    }

    default Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        return new HashMap<>();
    }

    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        return new HashMap<>();
    }
}
