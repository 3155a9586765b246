/*
 * Shows the activity_aboutus layout; the base class's onCreate registers the screen in the shared
 * activity set.
 */
package simp.iffk.tvpm.views.activities;

import android.os.Bundle;

import simp.iffk.tvpm.R;

public class AboutUsActivity extends AbstractAppCompactActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
		
		
		
	}

}
