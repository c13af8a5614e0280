/*
 * Checks the game screens once game data is in place. Each launcher activity must read, through
 * getPackageCodePath, the three bytes that installGameData writes, even in a process where no
 * installer has run. The banner must follow show, hide and move calls made on Mobfox.instance()
 * and keep the same activity through an orientation change. The video player must play the logo
 * resource. Activities come from InstallerTestSupport.start, so tearDown destroys them.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.mobfox.sdk.MobFoxView;
import com.talrador.installer.InstallerBaseActivity;
import com.talrador.unityLauncher.UnityLauncherActivity;
import com.talrador.unityLauncher.UnityLauncherNativeActivity;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class GameActivitiesTest extends InstallerTestSupport
{
    @Test
    public void unityLauncherLoadsTheDownloadedGameData() throws Exception
    {
        assertLoadsTheGameData( UnityLauncherActivity.class );
    }

    @Test
    public void unityNativeLauncherLoadsTheDownloadedGameData() throws Exception
    {
        assertLoadsTheGameData( UnityLauncherNativeActivity.class );
    }

    private void assertLoadsTheGameData( Class<? extends Activity> launcherClass ) throws Exception
    {
        // The installer that runs in this same process is expected to leave GAME_DATA_LOCAL_PATH
        // set for the launcher that starts next.
        startInstallerUpToDate();
        assertReadsTheGameData( start( launcherClass ).get() );
    }

    private static void assertReadsTheGameData( Activity game ) throws Exception
    {
        // { 1, 2, 3 } is exactly what installGameData writes, so a match shows the code path
        // points at the downloaded data file and not at the app's own package.
        assertArrayEquals( new byte[] { 1, 2, 3 }, Files.readAllBytes( Paths.get( game.getPackageCodePath() ) ) );
    }

    @Test
    public void gameActivitiesRestoredInANewProcessLoadTheGameData() throws Exception
    {
        // A new process restores a game activity directly; no installer has run in it.
        installGameData();
        // Cleared again before each start, because the previous start may have set it. Each
        // activity must then find the data path on its own.
        InstallerBaseActivity.GAME_DATA_LOCAL_PATH = null;
        assertReadsTheGameData( start( UnityActivity.class ).get() );
        InstallerBaseActivity.GAME_DATA_LOCAL_PATH = null;
        assertReadsTheGameData( start( UnityLauncherActivity.class ).get() );
        InstallerBaseActivity.GAME_DATA_LOCAL_PATH = null;
        assertReadsTheGameData( start( UnityLauncherNativeActivity.class ).get() );
    }

    @Test
    public void gameScriptsShowHideAndMoveTheBanner()
    {
        ActivityController<UnityActivity> controller = start( UnityActivity.class );
        UnityActivity game = controller.get();
        ViewGroup content = (ViewGroup) game.findViewById( android.R.id.content );
        // The player's surface is child 0 of the content frame. The banner's layout is expected as
        // child 1, with the banner as its first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) content.getChildAt( 1 )).getChildAt( 0 );
        View banner = layout.getChildAt( 0 );
        assertTrue( banner instanceof MobFoxView );

        Mobfox.instance().showBanner();
        // The banner calls are expected to post their view changes to the main thread, so the
        // looper is idled before each check.
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( View.VISIBLE, layout.getVisibility() );
        assertEquals( View.VISIBLE, banner.getVisibility() );

        Mobfox.instance().hideBanner();
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( View.GONE, layout.getVisibility() );
        assertEquals( View.GONE, banner.getVisibility() );

        Mobfox.instance().moveBannerBottomRight();
        shadowOf( Looper.getMainLooper() ).idle();
        int[] rules = ((RelativeLayout.LayoutParams) layout.getLayoutParams()).getRules();
        // In RelativeLayout, a set boolean rule holds TRUE (-1) and an unset one holds 0.
        assertEquals( RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] );
        assertEquals( RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT] );

        Mobfox.instance().moveBannerUp();
        shadowOf( Looper.getMainLooper() ).idle();
        rules = ((RelativeLayout.LayoutParams) layout.getLayoutParams()).getRules();
        assertEquals( RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP] );
        assertEquals( RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT] );
        // moveBannerUp must also clear the bottom rule that moveBannerBottomRight set, not only
        // add top and left.
        assertEquals( 0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] );

        Configuration landscape = new Configuration( game.getResources().getConfiguration() );
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless the activity handles the change
        // itself. The same instance afterwards shows that the change was handled without a
        // restart.
        controller.configurationChange( landscape );
        assertSame( game, controller.get() );
    }

    @Test
    public void videoPlayerPlaysTheLogo() throws Exception
    {
        VideoPlayerActivity player = start( VideoPlayerActivity.class ).get();
        ViewGroup content = (ViewGroup) player.findViewById( android.R.id.content );
        VideoView video = (VideoView) ((ViewGroup) content.getChildAt( 0 )).getChildAt( 0 );
        ShadowVideoView shadow = shadowOf( video );
        // The shadow records the URI passed to the VideoView, which names the raw resource by
        // package and name.
        assertEquals( "android.resource://fi.garvirio.sinkemall/raw/garvirio_logo", shadow.getVideoURIString() );
        // START means playback was requested, not only that a URI was set.
        assertEquals( ShadowVideoView.START, shadow.getCurrentVideoState() );
        // Opening the URI through the content resolver shows that the raw resource exists and is
        // not empty.
        try( InputStream logo = player.getContentResolver().openInputStream( Uri.parse( shadow.getVideoURIString() ) ) )
        {
            assertTrue( logo.read( new byte[16] ) > 0 );
        }
    }
}
