/*
 * Routes the app launch. On the first run it records a download event. It then finishes itself and
 * opens either the main activity directly, for the lite build, or an install-type chooser that is
 * told to continue to the main activity.
 */
package com.brarerio.game.dendy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elrorio.adsdk.adpath.ChooseInstallTypeActivity;
import com.elrorio.analytics.EventTracker;
import com.adsdk.sdk.Log;
import com.brarerio.game.dendy.analytics.AnalyticsHelper;

public class StartupActivity extends Activity {
    
    private static final String TAG_PARAMETER_ONE = "PARAMETER_ONE";
    private static final String TAG_PARAMETER_TWO = "PARAMETER_TWO";
    private static final String TAG_PARAMETER_THREE = "PARAMETER_THREE";
    
    private static final String	TYPE_BUILD_LITE = "lite";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        doFirstRun();
        
        // The route depends on the ad_type string resource, and any value other than "lite" goes
        // through the chooser.
        if(!getString(R.string.ad_type).equals(TYPE_BUILD_LITE)) {
            Intent intent = new Intent(this, ChooseInstallTypeActivity.class);
            intent.putExtra("APPWALL_ACTION", "com.brarerio.game.dendy.MainActivity");    
            intent.putExtra(TAG_PARAMETER_ONE, "Text one");
            intent.putExtra(TAG_PARAMETER_TWO, "Text two");
            intent.putExtra(TAG_PARAMETER_THREE, "Text three");
            nextActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            nextActivity(intent);
        }
    }
    
    private void nextActivity(Intent intent) {
        // Calling finish() removes this activity from the back stack, so Back from the next screen
        // does not return here.
        finish();
        startActivity(intent);
    }
    
    private void doFirstRun() {
        //check the first run of application and send downloads statistics once
        SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        boolean isFirst = settings.getBoolean("isFirstRun", true);
        
        // The flag is committed before the event is sent, so a failed send is not retried on later
        // launches.
        if(isFirst) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            
            Log.d("Interstitial", "download...");
            EventTracker.getInstance(this).sendEvent(EventTracker.Event.DOWNLOAD, AnalyticsHelper.constructParams(this));
        }        
    }
}
