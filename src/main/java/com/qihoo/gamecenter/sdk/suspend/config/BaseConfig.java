package com.qihoo.gamecenter.sdk.suspend.config;

/**
 * 浮标配置的基类
 */
public class BaseConfig {
}
