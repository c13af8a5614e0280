/*
 * Stand-in for the Unity engine's native player activity; the engine itself is not
 * rebuilt. It behaves as the UnityPlayerActivity stand-in: android.app.NativeActivity
 * cannot start under Robolectric.
 */
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity
{
}
