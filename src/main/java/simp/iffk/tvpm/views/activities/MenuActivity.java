/*
 * Runs a menu screen whose buttons either close it, report a choice back, or hand off to other
 * apps. Back and the wishlist button both finish with an exit-to-left animation, but only the
 * wishlist button sets RESULT_OK with a WISHLIST_SELECTED flag. The two about buttons open web
 * pages in a browser, and share sends plain text through the system chooser. The hardware back key
 * mirrors the back button.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import simp.iffk.tvpm.R;

public class MenuActivity extends AbstractAppCompactActivity {
    private ImageButton wishlistBtn;
    private ImageButton aboutIffkBtn;
    private ImageButton shareNowBtn;
    private ImageButton aboutUsBtn;
    private ImageButton backButton;
    private View.OnClickListener backBtnOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing 0 as the enter animation leaves the returning screen unanimated while the
            // menu slides out with exit_to_left. No result is set, so the caller sees
            // RESULT_CANCELED.
            finish();
            overridePendingTransition(0,R.anim.exit_to_left);
        }
    };
    private View.OnClickListener wishListOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh intent carries only WISHLIST_SELECTED, which the caller reads on RESULT_OK.
            Intent intent=new Intent();
            intent.putExtra("WISHLIST_SELECTED",true);
            setResult(RESULT_OK,intent);
            finish();
            overridePendingTransition(0,R.anim.exit_to_left);
        }
    };
    private View.OnClickListener aboutIffkOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_VIEW with an http Uri lets the system pick a browser, and the menu stays open
            // underneath.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cinemagala.example/"));
            startActivity(browserIntent);
        }
    };
    private View.OnClickListener shareNowOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareNow();
        }
    };
    private View.OnClickListener aboutUsOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appstudio.example/"));
            startActivity(browserIntent);
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        backButton = (ImageButton) findViewById(R.id.backButton);
        wishlistBtn=(ImageButton)findViewById(R.id.wishlistBtn);
        aboutIffkBtn=(ImageButton) findViewById(R.id.aboutIffkBtn);
        shareNowBtn=(ImageButton) findViewById(R.id.shareNowBtn);
        aboutUsBtn=(ImageButton) findViewById(R.id.aboutUsBtn);

        backButton.setOnClickListener(backBtnOnClickListener);

        wishlistBtn.setOnClickListener(wishListOnClickListener);

        aboutIffkBtn.setOnClickListener(aboutIffkOnClickListener);

        shareNowBtn.setOnClickListener(shareNowOnClickListener);

        aboutUsBtn.setOnClickListener(aboutUsOnClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Mirrors the back button, including the exit animation, and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0,R.anim.exit_to_left);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }



    private void shareNow() {
        try {
            // ACTION_SEND with type text/plain carries a store link in EXTRA_TEXT plus a subject.
            // Wrapping it in a chooser makes the system ask which app to share with each time.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Cinemagala");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {
        }
    }
}
