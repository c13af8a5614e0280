/*
 * Process-wide relay that lets callers ask for banner show, hide and move actions by sending
 * message codes to a handler registered by the hosting activity. Requests made while no handler is
 * set are dropped.
 */
package fi.garvirio.sinkemall;

import android.os.Handler;
import android.util.Log;

public class Mobfox
{
    private static Mobfox instance = null;
    public static final int SHOWBANNER = 0;
    public static final int HIDEBANNER = 1;
    public static final int MOVEBANNERDOWN = 2;
    public static final int MOVEBANNERUP = 3;
    private Handler handler;
	
    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static Mobfox instance()
    {
        if (instance == null)
        {
            Log.v("Mobfox", "Singleton created.");
            instance = new Mobfox();
        }
        return instance;
    }
    
    protected Mobfox()
    {
        
    }
 
    public void setHandler(Handler adPosHandler)
    {
        handler = adPosHandler;
    }
    
    /**
     * Each request sends one empty message with the matching code, and the registered handler
     * decides what it does.
     */
    public void showBanner()
    {
        if (handler != null)
            handler.sendEmptyMessage(SHOWBANNER);
    }
	
    public void hideBanner()
    {
        if (handler != null)
            handler.sendEmptyMessage(HIDEBANNER);
    }
	
    public void moveBannerBottomRight()
    {
        if (handler != null)
            handler.sendEmptyMessage(MOVEBANNERDOWN);
    }
	
    public void moveBannerUp()
    {
        if (handler != null)
            handler.sendEmptyMessage(MOVEBANNERUP);
    }
	
}
