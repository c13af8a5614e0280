/*
 * Unity player activity that overlays an ad banner on the game view and shows, hides or moves it
 * when Mobfox sends requests. onCreate builds a full-screen overlay that holds a fixed 320 by 50
 * container with the banner view, starts the banner hidden, and registers adPosHandler so that
 * Mobfox codes become calls to the show, hide and move methods. The banner becomes visible when an
 * ad loads, is paused and resumed along with the activity, and onDestroy unregisters the handler.
 * It also reports the downloaded game data file as its package code path.
 */
package fi.garvirio.sinkemall;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrador.installer.InstallerBaseActivity;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;
import com.unity3d.player.UnityPlayerActivity;

public class UnityActivity extends UnityPlayerActivity
{

    private MobFoxView mobfoxView;
    private final String mobfoxKey = "YOUR_MOBFOX_PUBLISHER_ID"; 
    private RelativeLayout layout;
    private RelativeLayout mainLayout;
    /**
     * Banner container size in pixels, passed to RelativeLayout.LayoutParams on every reposition.
     */
    private final int adWidth = 320;
    private final int adHeight = 50;
    /**
     * Created on the UI thread, so banner listener callbacks posted here run there.
     */
    private final Handler updateHandler = new Handler();
    private boolean mobfoxReady = false;
    /**
     * Turns Mobfox message codes into banner actions on the UI thread and ignores unknown codes.
     */
    private final Handler adPosHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch ( msg.what ) {
                case Mobfox.SHOWBANNER:
                    makeBannerVisible();
                    break;
                case Mobfox.HIDEBANNER:
                    hideBanner();
                    break;
                case Mobfox.MOVEBANNERDOWN:
                    moveBannerDown();
                    break;
                case Mobfox.MOVEBANNERUP:
                    moveBannerUp();
                    break;                    
                default:
                    break;
            }
        };
    };

    @Override
    public String getPackageCodePath()
    {
        Log.v("SEA", "UnityActivity: getPackageCodePath()");
        return InstallerBaseActivity.getGameDataLocalPath( this );
    }    
    

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Log.v("UnityActivity", "onCreate()");

        // The views are built before the handler is registered, so Mobfox requests that arrive
        // later find mobfoxView and layout in place.
        initMobfox();        
        Mobfox.instance().setHandler( adPosHandler );
    }
          
    private void initMobfox()
    {
        
        // mobfoxReady is set before any view exists, so the moveBannerDown and hideBanner calls
        // below pass their guards; a second call returns at once.
        if (mobfoxReady)
            return;
        
        mobfoxReady = true;
        
        layout = new RelativeLayout(this);
        // Starts the container at the bottom-right corner of the overlay.
        moveBannerDown();
        
        mainLayout = new RelativeLayout(this);
        mainLayout.addView(layout);
        // addContentView adds the overlay on top of the content the Unity player already set,
        // rather than replacing it.
        addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        mobfoxView = new MobFoxView(this,mobfoxKey, Mode.LIVE, true,false);
        // Every callback is posted to updateHandler, so only the UI thread touches the views; a
        // successful load is what makes the banner visible.
        mobfoxView.setBannerListener(new BannerListener() {
            
            @Override
            public void noAdFound() {
                    updateHandler.post(new Runnable() {
                        public void run() {
                            Log.v("MobFox", "noAdFound()");
                        }
                    });                
            }
            
            @Override
            public void bannerLoadFailed(RequestException exception) {
                    updateHandler.post(new Runnable() {
                        public void run() {
                            Log.v("MobFox", "bannerLoadFailed()");
                        }
                    });
            }
            
            @Override
            public void bannerLoadSucceeded() {
                    updateHandler.post(new Runnable() {
                        public void run() {
                            Log.v("MobFox", "bannerLoadSucceeded()");
                            makeBannerVisible();
                        }
                    });            
                }
            
            @Override
            public void adClicked() {
                updateHandler.post(new Runnable() {
                    public void run() {
                        Log.v("MobFox", "adClicked()");
                    }
                });
            }
        });
        // Stays hidden until an ad loads or Mobfox.showBanner is called.
        hideBanner();
        mobfoxView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateHandler.post(new Runnable() {
                    public void run() {
                        Log.v("MobFox", "OnClick()");
                    }
                });
                // Returning false leaves the touch unconsumed, so the banner still handles it.
                return false;
            }
        });
        layout.addView(mobfoxView);    
    }
    
    /**
     * Each banner method returns without effect until initMobfox has run.
     */
    private void makeBannerVisible() {
        if (!mobfoxReady)
            return;
        Log.v("UnityActivity", "makeBannerVisible()");
        // Both the container and the banner are shown here, and hideBanner sets both to GONE, so
        // no space is reserved while the banner is hidden.
        layout.setVisibility(View.VISIBLE);
        mobfoxView.setVisibility(View.VISIBLE); 
    }
    
    private void hideBanner() {
        if (!mobfoxReady)
            return;
        
        Log.v("UnityActivity", "hideBanner()");
        mobfoxView.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
    }
    
    private void moveBannerDown() {
        if (!mobfoxReady)
            return;
        
        Log.v("UnityActivity", "moveBannerDown()");
        // New parameters each time, so earlier rules do not pile up: after moveBannerUp, this call
        // gives only bottom and right, not top and left as well.
        RelativeLayout.LayoutParams adParams = getLayoutParams();
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.setLayoutParams(adParams);
    }
    
    private void moveBannerUp() {
        if (!mobfoxReady)
            return;
        
        Log.v("UnityActivity", "moveBannerUp()");
        RelativeLayout.LayoutParams adParams = getLayoutParams();
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.setLayoutParams(adParams);
    }
    
    private RelativeLayout.LayoutParams getLayoutParams() {
        return new RelativeLayout.LayoutParams(adWidth,adHeight);
    }
    

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v("UnityActivity", "onPause()");

        // The banner view exists only once initMobfox has run.
        if (mobfoxReady)
        {
            Log.v("Mobfox", "onPause");
            mobfoxView.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.v("UnityActivity", "onResume()");

        if (mobfoxReady)
        {
            Log.v("Mobfox", "onResume");
            mobfoxView.resume();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.v("UnityActivity", "onConfigurationChanged()");
        // Pauses and then resumes the banner on every configuration change, without recreating any
        // view.
        mobfoxView.pause();
        mobfoxView.resume();
        
    }
    
    @Override
    protected void onDestroy()
    {
        // The Mobfox singleton outlives this activity; let it hold no handler of ours.
        Mobfox.instance().setHandler( null );
        super.onDestroy();
    }
     
}
