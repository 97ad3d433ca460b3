/*
 * Chooses whether HttpLoadThread sends the params in the URL query or in the POST body.
 */
package com.zentero.framework;

public enum HttpRequestMode {
	GET, POST
}
