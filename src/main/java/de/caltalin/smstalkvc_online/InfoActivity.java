/*
 * Info screen with three buttons: two open store pages for related packages, and one hides this
 * activity from the launcher. onCreate checks once whether each package is installed, and if it
 * is, that store button is disabled and relabelled.
 */
package de.caltalin.smstalkvc_online;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.caltalin.smstalkvc_online.util.device.StoreLauncher;

public class InfoActivity extends Activity implements View.OnClickListener {

	private Button fullButton;
	private Button demoButton;
	private Button hideButton;
	/**
	 * Its a() runs in onCreate and onResume, b() then c() run in onPause, and a(...) is called
	 * with event details on each button click.
	 */
	private a.a.a.e tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

   		tracker = new a.a.a.e(this, "YOUR_ANALYTICS_APP_KEY");
		tracker.a();
		setContentView(R.layout.infoscreen);
		
		fullButton = findViewById(R.id.b_sms);
		demoButton = findViewById(R.id.b_smsdemo);
		hideButton = findViewById(R.id.b_hideme);

		fullButton.setOnClickListener(this);
		demoButton.setOnClickListener(this);
		hideButton.setOnClickListener(this);
		
		if(AppUtils.isPackageInstalled(this, "org.example.smstalk")){
			fullButton.setEnabled(false);
			fullButton.setText(R.string.b_sms_installed);
		}

		if(AppUtils.isPackageInstalled(this, "org.example.smstalkdemo")){
			demoButton.setEnabled(false);
			demoButton.setText(R.string.b_smsdemo_installed);
		}
	}

	@Override
	public void onClick(View v) {
		// Hiding the app from the launcher
		if(v.equals(hideButton)){
			tracker.a("EVENT: Click InfoButton", "button", "hideApp");
			// getLocalClassName gives the name relative to the package, for example InfoActivity,
			// which disableComponent prefixes with the package name. DONT_KILL_APP keeps the app
			// running, which is why the toast asks for a restart.
			AppUtils.disableComponent(this,getLocalClassName());
			Toast.makeText(this, getString(R.string.toast_restart),Toast.LENGTH_LONG).show();
		}

		// Launch paid app market page
		if(v.equals(fullButton)){
			tracker.a("EVENT: Click InfoButton", "button", "installFull");
			StoreLauncher.openStore(this,"org.example.smstalk");
		}
		
		// Launch demo app market page
		if(v.equals(demoButton)){
			tracker.a("EVENT: Click InfoButton", "button", "installDemo");
			StoreLauncher.openStore(this,"org.example.smstalkdemo");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

   		tracker.a();
	}

	@Override
	public void onPause() {
	    tracker.b();
	    tracker.c();
		
		super.onPause();
	}
}
