// Stand-in for the Fabric Kit: the base of the crash-reporting kits; does nothing.
package io.fabric.sdk.android;

public abstract class Kit { }
