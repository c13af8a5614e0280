/*
 * Stand-in for the MobFox ad SDK, which is not rebuilt: the banner's events.
 */
package com.mobfox.sdk;

public interface BannerListener
{
    void bannerLoadSucceeded();
    
    void bannerLoadFailed( RequestException exception );
    
    void noAdFound();
    
    void adClicked();
}
