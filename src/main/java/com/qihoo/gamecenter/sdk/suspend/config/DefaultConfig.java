/*
 * A final, empty subclass of BaseConfig that adds no members of its own.
 */
package com.qihoo.gamecenter.sdk.suspend.config;

public final class DefaultConfig extends BaseConfig{
}
