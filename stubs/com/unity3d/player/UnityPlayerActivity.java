/*
 * Stand-in for the Unity engine's player activity; the engine itself is not rebuilt.
 * It shows a plain solid surface where the game would run, and reads the game data
 * path from getPackageCodePath() as the engine does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        View surface = new View( this );
        surface.setBackgroundColor( Color.rgb( 16, 48, 96 ) );
        setContentView( surface );
        Log.i( "Unity", "Loading game data from " + getPackageCodePath() );
    }
}
