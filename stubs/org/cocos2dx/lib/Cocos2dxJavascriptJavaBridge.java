// Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine can't be had here): it prints
// each script line it is handed, where the engine would run it in the game's script.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        System.out.println("[js] " + value);
        return 0;
    }
}
