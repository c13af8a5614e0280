/*
 * Checks the two paths that need no download: up-to-date data starts the game at once, and missing
 * external storage shows the error with a single OK that closes the installer.
 */
package fi.garvirio.sinkemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import fi.garvirio.sinkemall.premium.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class InstallerTest extends InstallerTestSupport
{
    @Test
    public void upToDateGameDataStartsTheGameAtOnce() throws Exception
    {
        assertGameStarted( startInstallerUpToDate() );
    }

    @Test
    public void missingExternalStorageShowsTheErrorAndOkCloses()
    {
        // Replaces the mounted state set in @Before, so the storage state no longer equals
        // MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_REMOVED );
        InstallerActivity installer = startInstaller();

        assertEquals( installer.getString( R.string.installer_externalStorage_error ), message( installer ) );
        // Only OK is offered on the error screen.
        assertEquals( View.GONE, installer.findViewById( R.id.installerBtnCancel ).getVisibility() );
        installer.findViewById( R.id.installerBtnOk ).performClick();
        assertTrue( installer.isFinishing() );
    }
}
