/*
 * Plays a logo video full-screen in a VideoView built in code.
 */
package fi.garvirio.sinkemall;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.talrador.installer.InstallerBaseActivity;

public class VideoPlayerActivity extends Activity
{
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
        setContentView(mainLayout);
        
        final VideoView videoView = new VideoView( this );
        mainLayout.addView(videoView);
        
        String videoPath = "jar:file://"+InstallerBaseActivity.GAME_DATA_LOCAL_PATH+"!/assets/garvirio_logo.mp4";
        // The android.resource URI resolves to the app's own raw resource, so playback uses the
        // video bundled with the application, not a file on external storage.
        videoPath = "android.resource://fi.garvirio.sinkemall/raw/garvirio_logo";
        
        videoView.setVideoURI( Uri.parse( videoPath  ) );
        // Focus is requested so the view receives key input, and playback starts once the video is
        // prepared.
        videoView.requestFocus();
        videoView.start();

        
    }
}
