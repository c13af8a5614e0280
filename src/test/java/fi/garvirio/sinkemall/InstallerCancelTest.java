/*
 * Checks that Cancel during a running download stops it, deletes the partly written game data
 * file, and brings back the first prompt without closing the installer. The server sends slowly,
 * and idleUntil runs the main looper while the real download thread works.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talrador.installer.InstallerBaseActivity;

import fi.garvirio.sinkemall.premium.R;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;

public class InstallerCancelTest extends InstallerTestSupport
{
    @Test
    public void cancelStopsTheDownloadDeletesTheFileAndAsksAgain() throws Exception
    {
        // Sends a little at a time, for up to ten seconds, so the download is still going on
        // when Cancel is clicked.
        serve( exchange ->
        {
            // Announces 2000000 bytes but sends only 1000 writes of 1000 bytes, so the body can
            // never complete as announced.
            exchange.sendResponseHeaders( 200, 2000000 );
            OutputStream body = exchange.getResponseBody();
            for( int i = 0; i < 1000; i++ )
            {
                body.write( new byte[1000] );
                body.flush();
                try
                {
                    Thread.sleep( 10 );
                }
                catch( InterruptedException ex ) {}
            }
        } );
        InstallerActivity installer = startInstaller();
        installer.findViewById( R.id.installerBtnOk ).performClick();
        ProgressBar bar = installer.findViewById( R.id.installerProgressBar );
        // The bar becomes visible in onDownloadStarted, and the data file is expected to exist
        // from then on.
        idleUntil( () -> bar.getVisibility() == View.VISIBLE );
        File gameData = new File( InstallerBaseActivity.GAME_DATA_LOCAL_PATH );
        // Proving the file exists before Cancel gives meaning to the later check that it is gone.
        assertTrue( gameData.exists() );

        installer.findViewById( R.id.installerBtnCancel ).performClick();
        // The allow prompt comes back through onDownloadCanceled, which calls askForDownload.
        idleUntil( () -> message( installer ).equals( installer.getString( R.string.installer_download_allow ) ) );

        assertFalse( gameData.exists() );
        Button ok = installer.findViewById( R.id.installerBtnOk );
        assertEquals( installer.getString( R.string.installer_btnStartDownload ), ok.getText().toString() );
        // Unlike Cancel on the first prompt, Cancel during a download must not close the
        // installer.
        assertFalse( installer.isFinishing() );
    }
}
