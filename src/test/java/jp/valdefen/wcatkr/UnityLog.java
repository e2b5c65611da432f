/*
 * Reads back, in the order they were logged, the messages the UnityPlayer class here writes under
 * the "Unity" tag.
 */
package jp.valdefen.wcatkr;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/**
 * The calls that reached the Unity stand-in, as it logs them: "gameObject.method(message)".
 */
final class UnityLog {
    static List<String> calls() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
