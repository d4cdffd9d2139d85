/*
 * Holds one mutable static flag that float view code reads and writes within the process.
 */
package com.fendevio.sdk.config;

public class FloatViewConfig {
    /** 动画是否结束 true表示正在运行，false标识动画结束 **/
    public static boolean ANIMATOR_RUNNING = false;
}
