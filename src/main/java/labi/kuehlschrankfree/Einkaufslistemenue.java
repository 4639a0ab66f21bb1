/*
 * Menu screen with two buttons: one opens the screen for a new shopping entry, the other opens the
 * shopping list, both in their German-language versions. Fullscreen is applied from the shared
 * preference before the layout is set.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Einkaufslistemenue extends Activity {

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		int full = settings.getInt("full", -1);
		// braucht ein int, also brauche shared preferences
		if (full == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The title bar must be removed before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_einkaufslistemenue);

		Button button1 = (Button) findViewById(R.id.buttoneinkaufslisteneu);
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Einkaufslistemenue.this,
						Einkaufslisteneu.class);
				// The menu is not finished, so Back from the opened screen returns here.
				startActivity(myIntent);

			}
		});

		Button button2 = (Button) findViewById(R.id.buttoneinkaufsliste);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Einkaufslistemenue.this,
						Einkaufsliste.class);
				startActivity(myIntent);

			}
		});

	}
}
