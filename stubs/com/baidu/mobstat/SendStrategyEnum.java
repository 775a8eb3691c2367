/*
 * Stand-in for the analytics service's send strategies, which are not rebuilt here.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
