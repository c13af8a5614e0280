/*
 * Stand-in for the MobFox ad SDK, which is not rebuilt: the request mode.
 */
package com.mobfox.sdk;

public enum Mode
{
    LIVE
}
