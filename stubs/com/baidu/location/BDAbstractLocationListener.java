/*
 * Stand-in for the Baidu location SDK, which no registry here serves.
 * Listener that LocationClient hands each new BDLocation to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
