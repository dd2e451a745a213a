/*
 * Stand-in for sign-in (QQ, extra style "qq", and the own account, "zb"), a service that is not
 * rebuilt here. It signs nobody in: it reports that sign-in can't be had by opening
 * PadLoginActivity's failure view (diss=true), with the caller's type, and finishes.
 */
package me.dorbevo.zb.android.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The boolean "type" extra is read with false as its default and passed on unchanged, so the
 * failure view gets the same choice the caller made.
 */
public class PadQQLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, PadLoginActivity.class);
		intent.putExtra("diss", true);
		intent.putExtra("type", getIntent().getBooleanExtra("type", false));
		startActivity(intent);
		// Finishing at once keeps this screen out of the back stack behind the failure view.
		finish();
	}
}
