/*
 * Stand-in for Flutter's BinaryMessenger (Flutter's Android embedding is not served).
 * There is no Dart VM here: channel handlers the app registers are kept by name, and the Dart side
 * (played by the start example or a test) calls them in-process through invokeMethod and listen.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new TreeMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new TreeMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Names of the method and event channels that have a handler. */
    public Set<String> getChannels() {
        Set<String> names = new TreeSet<>(methodHandlers.keySet());
        names.addAll(streamHandlers.keySet());
        return names;
    }

    /** The Dart side calls a method; with no handler on the channel the call is not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** The Dart side starts listening on an event channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, events);
        }
    }
}
