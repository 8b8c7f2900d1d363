/* Stand-in for the Cocos2d-x Lua bridge (the engine and its Lua state can't be had here): what a
 * Lua function is called with is kept per function id, for a run to read; retaining and releasing a
 * function keep nothing, as no Lua state holds it here. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {

    private static final Map<Integer, List<String>> calls = new HashMap<Integer, List<String>>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        received(luaFunctionId).add(value);
        return 0;
    }

    public static void retainLuaFunction(int luaFunctionId) {
    }

    public static void releaseLuaFunction(int luaFunctionId) {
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

    public static synchronized void reset() {
        calls.clear();
    }
}
