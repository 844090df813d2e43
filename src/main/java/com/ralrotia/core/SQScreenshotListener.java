package com.ralrotia.core;

/**
 * 截图监听器，由游戏实现
 */
public interface SQScreenshotListener {
}
