/*
 * Holds a name and value, set once in the constructor, as an Apache NameValuePair so HttpUtils can
 * build POST form bodies.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import org.apache.http.NameValuePair;

/**
 * Apache HTTP名值对的简单实现
 */
public final class SimpleNameValuePair implements NameValuePair {

    private String name = null;
    private String value = null;

    /**
     * Either argument may be null; both are stored as given.
     */
    public SimpleNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getValue() {
        return value;
    }

}
