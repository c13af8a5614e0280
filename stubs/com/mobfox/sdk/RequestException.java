/*
 * Stand-in for the MobFox ad SDK, which is not rebuilt: a failed ad request.
 */
package com.mobfox.sdk;

public class RequestException extends Exception
{
}
