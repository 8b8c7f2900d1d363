/* Stand-in for the Cocos2d-x engine's helper (the engine can't be had here): a game restart is only
 * counted, so a run can see that one was asked for. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    private static int restartCount = 0;

    public static void callRestartGame() {
        restartCount++;
    }

    /** How many restarts have been asked for since the process started. */
    public static int getRestartCount() {
        return restartCount;
    }
}
