/*
 * Stand-in for the browser host's function window info: the window's title bar settings.
 */
package com.tencent.mtt.base.functionwindow;

public class FunctionWindowInfo {
    public static class Params {
        public boolean showMenuButton;
        public String title;
    }
}
