/*
 * Stand-in for the game's native library (a whole engine, not here): a Robolectric shadow that
 * receives BLHelper's native calls and prints each one with its arguments.
 */
package org.cocos2dx.lib;

import com.JalroNex.DiabloLOL.BLHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(BLHelper.class)
public class NativeBLHelper {
    /** Every native call so far, as printed. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void call(String name, Object... args) {
        String line = "native " + name + Arrays.toString(args);
        calls.add(line);
        System.out.println(line);
    }

    @Implementation
    protected static void gameExit() {
        call("gameExit");
    }

    @Implementation
    protected static void uploadImageComplete(String filePath) {
        call("uploadImageComplete", filePath);
    }

    @Implementation
    protected static void downLoadProgress(int progress) {
        call("downLoadProgress", progress);
    }

    @Implementation
    protected static void downImageComplete(String filename, int result) {
        call("downImageComplete", filename, result);
    }

    @Implementation
    protected static void buyComplete(String param) {
        call("buyComplete", param);
    }

    @Implementation
    protected static void padCommond(String param) {
        call("padCommond", param);
    }

    @Implementation
    protected static void saveImageComplete(String fileName) {
        call("saveImageComplete", fileName);
    }
}
