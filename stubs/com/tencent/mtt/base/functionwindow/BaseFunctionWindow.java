/*
 * Stand-in for the browser host's base class of function windows.
 */
package com.tencent.mtt.base.functionwindow;

public class BaseFunctionWindow {
}
