/*
 * Hosts the game and ties its helpers to the activity's lifecycle. The expansion-file and ad
 * managers are built in onCreate. The game-services object hands itself over through
 * setGameServices, and is then started, stopped, shut down and given activity results as the
 * activity's callbacks arrive.
 */
package se.cyreno.nonoislands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import se.cyreno.admanager.AdManager;
import se.cyreno.gameservices.GameServices;
import se.cyreno.obb.OBBManager;

public class MainActivity extends Activity {
	OBBManager obbManager;
	AdManager adManager;
	GameServices gameServices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		obbManager = new OBBManager(this);
		adManager = new AdManager(this);
		// Registers itself through setGameServices.
		new GameServices(this, 0);
	}

	public void setGameServices(GameServices gameServices) {
		this.gameServices = gameServices;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// gameServices is checked for null on each use because it is set only when GameServices
		// registers itself, and MainActivityTest finds it null again after destroy.
		if (gameServices != null) gameServices.start();
	}

	@Override
	protected void onStop() {
		if (gameServices != null) gameServices.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.onResume();
	}

	@Override
	protected void onPause() {
		adManager.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adManager.onDestroy();
		if (gameServices != null) gameServices.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (gameServices != null) gameServices.activityResult(requestCode, resultCode, data);
	}
}
