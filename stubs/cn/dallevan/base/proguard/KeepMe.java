// Stand-in for the core's keep marker.
package cn.dallevan.base.proguard;

public @interface KeepMe {
}
