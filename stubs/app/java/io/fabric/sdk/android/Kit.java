/*
 * Stand-in for a Fabric kit (not served here).
 */
package io.fabric.sdk.android;

public class Kit {
}
