// Stand-in for Unity's IUnityPlayerLifecycleEvents: the engine's lifecycle listener type (no member is called).
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
}
