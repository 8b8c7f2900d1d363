/* Stand-in for the Cocos2d-x Lua bridge (the engine and its Lua state can't be had here): what a
 * Lua function is called with is kept per function id, with its retain count, for a run to read. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {

    private static final Map<Integer, List<String>> calls = new HashMap<Integer, List<String>>();
    private static final Map<Integer, Integer> retains = new HashMap<Integer, Integer>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        received(luaFunctionId).add(value);
        return 0;
    }

    public static synchronized int retainLuaFunction(int luaFunctionId) {
        return addRetain(luaFunctionId, 1);
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        return addRetain(luaFunctionId, -1);
    }

    private static int addRetain(int luaFunctionId, int delta) {
        Integer count = retains.get(luaFunctionId);
        int next = (count == null ? 0 : count) + delta;
        retains.put(luaFunctionId, next);
        return next;
    }

    /** The strings the Lua function received, oldest first (a live list). */
    public static synchronized List<String> received(int luaFunctionId) {
        List<String> list = calls.get(luaFunctionId);
        if (list == null) {
            list = new ArrayList<String>();
            calls.put(luaFunctionId, list);
        }
        return list;
    }

    public static synchronized int getRetainCount(int luaFunctionId) {
        Integer count = retains.get(luaFunctionId);
        return count == null ? 0 : count;
    }

    public static synchronized void reset() {
        calls.clear();
        retains.clear();
    }
}
