/*
 * Opening screen: after the delay it asks the server's settings whether to open MainActivity or
 * FilmListActivity, going to FilmListActivity when the answer is false or the request fails.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.util.AppUtils;

/**
 * Shows a progress dialog for a fixed 3000 ms, then asks the server's settings which screen to open
 * and closes itself.
 */
public class SplashActivity extends AbstractAppCompactActivity {
    /**
     * Holds the delayed settings request so onDestroy can remove it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        dummyLoading();
    }

    public void navigate(Class activityName) {
        Intent intent = new Intent(this, activityName);
        startActivity(intent);
        // The progress dialog from dummyLoading is closed on every path to the next screen, since
        // both settings outcomes end here.
        AppUtils.cancelProgressDialog(this);
        finish();

    }

    public void dummyLoading() {
        AppUtils.showProgressDialog(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSettings();
            }
        }, 3000);
    }

    /**
     * Leaving during the delay drops the pending step, so no screen opens afterwards.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void getSettings() {
        IFFKService.getSettings(new HttpListener() {
            @Override
            public void onData(Object data) {
                // The reply is a Boolean; true opens MainActivity, false opens FilmListActivity.
                Boolean valid = (Boolean)data;
                if(valid) {
                    navigate(MainActivity.class);
                } else {
                    navigate(FilmListActivity.class);
                }

            }

            @Override
            public void onFailure(String errormessage) {
                navigate(FilmListActivity.class);
            }
        });
    }
}
