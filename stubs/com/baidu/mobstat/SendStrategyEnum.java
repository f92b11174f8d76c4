// Stand-in for Baidu Mobstat SDK com.baidu.mobstat.SendStrategyEnum (vendor jar, not on Maven Central).
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
