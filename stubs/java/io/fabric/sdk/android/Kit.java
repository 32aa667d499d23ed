// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry): the type of the
// kits handed to Fabric.with. Plain: a kit does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
