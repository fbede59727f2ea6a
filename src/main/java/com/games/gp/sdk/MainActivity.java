/*
 * Test screen for the ad SDK wrapper. onCreate builds a row with a text field and three buttons:
 * one calls Adunion4Unity.init, one calls showAd with the typed position, and one calls showAd
 * with a fixed position. Once the layout is set, it logs the SHA key hash of each signing
 * certificate of the app through Logger.
 */
package com.games.gp.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.games.gp.sdks.Logger;
import com.ltad.core.Adunion4Unity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends Activity {
	
	/**
	 * Digests each signing certificate with SHA and Base64-encodes the result; when there are
	 * several signatures, the returned key is the last one's hash. Any failure is logged, and the
	 * key found so far is returned, or null if none was found.
	 */
	private static String printKeyHash(Activity context) {
		PackageInfo packageInfo;
		String key = null;
		try {
			//getting application package name, as defined in manifest
			String packageName = context.getApplicationContext().getPackageName();
			
			//Retriving package info
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			
			Logger.e(context.getApplicationContext().getPackageName());
			
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				
				// Base64.DEFAULT wraps lines and appends a trailing newline, so
				// the returned string ends with "\n".
				key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				
				Logger.e("Key Hash=" + key);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Logger.e("Name not found " + e1.toString());
		}
		
		catch (NoSuchAlgorithmException e) {
			Logger.e("No such an algorithm " + e.toString());
		} catch (Exception e) {
			Logger.e("Exception " + e.toString());
		}
		return key;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("OnCreate");
		super.onCreate(savedInstanceState);
		// A LinearLayout is horizontal by default, so the field and the three buttons line up in
		// one row.
		LinearLayout layout = new LinearLayout(this);
		
		final EditText editText = new EditText(this);
		
		layout.addView(editText);
		{
			Button btn = new Button(this);
			btn.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					Adunion4Unity.init(MainActivity.this);
				}
			} );
			btn.setText( "初始化" );
			layout.addView(btn);
		}
		{
			Button btn = new Button(this);
			btn.setText( "展示广告" );
			btn.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					
					// An empty or whitespace-only field falls back to position "8".
					if ( editText.getText().toString().trim().equals( "" ) ) {
						Adunion4Unity.showAd(MainActivity.this, "8" );
					}
					else {
						// The trimmed text is passed on unchanged, so non-numeric input still
						// reaches showAd as it is.
						String content = editText.getText().toString().trim();
						Adunion4Unity.showAd(MainActivity.this, content );
					}
				}
				
			} );
			layout.addView(btn);
		}
		{
			Button btn = new Button(this);
			btn.setText( "展示广告2" );
			
			btn.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Adunion4Unity.showAd(MainActivity.this, "17");
				}
			} );
			layout.addView(btn);
		}
		setContentView(layout);
		// Runs after setContentView, and the hash only goes to the log.
		printKeyHash(this);
	}
	
}
