package com.game.usdk.manager;

/**
 * 防沉迷管理；PromptManager 以它的类锁创建单例
 */
public class AntiAddictionManager {
}
