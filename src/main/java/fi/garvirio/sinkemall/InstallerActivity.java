/*
 * Supplies the game's own parts of the installer: the data URL, the wanted data version, and a
 * screen that follows each stage of the download. The overridden hooks change four views that
 * onInstallerInit looks up, so every download callback depends on onInstallerInit having run
 * first. askForDownload puts the screen back to the Start/Cancel prompt, which is used at first
 * and after a cancel or a failure. onGameCanStart hands over to UnityActivity.
 */
package fi.garvirio.sinkemall;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrador.installer.InstallerBaseActivity;
import com.talrador.installer.InstallerStatus;

import fi.garvirio.sinkemall.premium.R;

public class InstallerActivity extends InstallerBaseActivity
{
    /**
     * Key in the PREFS_APP_SETTINGS preferences. A URL stored under it replaces gameDataUrl, which
     * is how the tests point the installer at their local server.
     */
    public static final String PREFS_GAME_DATA_URL = "_gameDataUrl";
    
    private final String gameDataUrl = "http://YOUR_GAME_DATA_SERVER/gameData.apk";
    /**
     * The tests expect a successful download to store this value under
     * PREFS_GAME_DATA_INSTALLED_VERSION. Installing their own data with the same value counts as
     * up to date.
     */
    private final int gameDataVersion = 1;
    private TextView msgTxtView;
    private ProgressBar progressBar;
    private Button btnOk;
    private Button btnCancel;
    
    /**
     * The three listeners are made once and swapped onto the two buttons by showButton, so a
     * button's action changes without new objects being made.
     */
    private final View.OnClickListener startDownloadAction = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            startDownload();
        }
    };
    
    private final View.OnClickListener cancelDownloadAction = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            cancelDownload();
        }
    };
    
    private final View.OnClickListener closeAction = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            finish();
        }
    };
    
    @Override
    public String getGameDataFullUrl()
    {
        // gameDataUrl is used only when nothing is stored under PREFS_GAME_DATA_URL.
        return getSharedPreferences( PREFS_APP_SETTINGS, MODE_PRIVATE ).getString( PREFS_GAME_DATA_URL, gameDataUrl );
    }
    
    @Override
    protected int getDesiredGameDataVersion()
    {
        return gameDataVersion;
    }
    
    @Override
    protected void onInstallerInit( InstallerStatus initialStatus )
    {
        setContentView( R.layout.installer_main );
        msgTxtView = findViewById( R.id.installerMsgTxtView );
        progressBar = findViewById( R.id.installerProgressBar );
        btnOk = findViewById( R.id.installerBtnOk );
        btnCancel = findViewById( R.id.installerBtnCancel );
        
        // Every status except GAME_DATA_MUST_BE_DOWNLOADED gets the storage error screen with a
        // single OK that closes the activity.
        if( initialStatus == InstallerStatus.GAME_DATA_MUST_BE_DOWNLOADED )
        {
            askForDownload( R.string.installer_download_allow );
        }
        else
        {
            msgTxtView.setText( R.string.installer_externalStorage_error );
            progressBar.setVisibility( View.GONE );
            btnCancel.setVisibility( View.GONE );
            showButton( btnOk, R.string.installer_btnOK, closeAction );
        }
    }
    
    private void askForDownload( int msgId )
    {
        msgTxtView.setText( msgId );
        // Resetting the bar to 0 here lets onDownloadFailed tell a failure before any data from a
        // failure after some data.
        progressBar.setProgress( 0 );
        progressBar.setVisibility( View.GONE );
        showButton( btnOk, R.string.installer_btnStartDownload, startDownloadAction );
        // On the prompt, Cancel only closes the installer; onDownloadStarted gives it
        // cancelDownloadAction once a download runs.
        showButton( btnCancel, R.string.installer_btnCancelDownload, closeAction );
    }
    
    private void showButton( Button button, int textId, View.OnClickListener action )
    {
        button.setText( textId );
        button.setOnClickListener( action );
        button.setVisibility( View.VISIBLE );
    }
    
    @Override
    protected void onDownloadStarted()
    {
        progressBar.setVisibility( View.VISIBLE );
        btnOk.setVisibility( View.GONE );
        showButton( btnCancel, R.string.installer_btnCancelDownload, cancelDownloadAction );
        // Shows 0 on both the bar and the message at once, so a restarted download never keeps the
        // text of the previous try.
        onDownloadProgressUpdated( 0 );
    }
    
    @Override
    protected void onDownloadProgressUpdated( int percentage )
    {
        progressBar.setProgress( percentage );
        // The percentage is the format argument of the string, so 100 gives the same text the
        // download test expects at the end.
        msgTxtView.setText( getString( R.string.installer_download_progress, percentage ) );
    }
    
    @Override
    protected void onDownloadCanceled()
    {
        askForDownload( R.string.installer_download_allow );
    }
    
    @Override
    protected void onDownloadFailed()
    {
        // Reads the bar before askForDownload resets it. At 0 the no-progress message is chosen,
        // and at any value above 0 the some-progress one. In the failure test, a 500 answer gives
        // the first message and a body cut short gives the second.
        askForDownload( progressBar.getProgress() > 0 ? R.string.installer_download_failed_some_progress
                : R.string.installer_download_failed_no_progress );
    }
    
    @Override
    protected void onGameCanStart()
    {
        startActivity( new Intent( this, UnityActivity.class ) );
        // Finishing right after the start keeps the installer off the back stack while the game
        // runs.
        finish();
    }
}
