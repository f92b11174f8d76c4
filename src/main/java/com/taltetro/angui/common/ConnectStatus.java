package com.taltetro.angui.common;

/**
 * Constants follow the numbering in the notes below, Connecting 0 to Canceled 4, so order matters
 * if ordinals are used.
 */
public enum ConnectStatus {
    // 连接标志说明:
    Connecting,// 0 连接中
    Open,// 1 已连接，正常
    Closing,// 2 开始断开
    Closed,// 3 已断开
    Canceled// 4 终止
}
