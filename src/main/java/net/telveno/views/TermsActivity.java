/*
 * Shows the terms screen and, when one of its three buttons is clicked, opens the matching web
 * page in an app that handles ACTION_VIEW.
 */
package net.telveno.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import net.telveno.R;

public class TermsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
	}

	/**
	 * Picks the page from the clicked view's id; a view with any other id matches no case, so no
	 * activity is started.
	 */
	public void onBtnClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		String url;

		switch (v.getId()) {
		case R.id.btn_terms_of_use:
			url = "http://www.rideapp.example/terms.html";
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.btn_privacy:
			url = "http://www.rideapp.example/privacy.html";
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.btn_contact_us:
			url = "http://www.rideapp.example/contact_us.html";
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		}
	}

}
