/*
 * Stand-in for the MobFox ad SDK's banner view, which is not rebuilt. It shows a solid
 * placeholder, reaches no ad server, and on resume() tells its listener that no ad was
 * found; pause() has nothing to stop.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MobFoxView extends View
{
    private BannerListener bannerListener;
    
    public MobFoxView( Context context, String publisherId, Mode mode, boolean firstOption, boolean secondOption )
    {
        super( context );
        setBackgroundColor( Color.rgb( 255, 193, 7 ) );
    }
    
    public void setBannerListener( BannerListener listener )
    {
        bannerListener = listener;
    }
    
    public void pause()
    {
    }
    
    public void resume()
    {
        if( bannerListener != null )
            bannerListener.noAdFound();
    }
}
