/*
 * Starts the encrypted-file main screen with the need_token extra set to true and then closes
 * itself, so it has no layout of its own. Before that it hides the title bar, goes full screen and
 * initialises the StorageManager singleton with the application.
 */
package com.bravimex.secrecy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.category.EncryptMainActivity;

public class EncryptBoxMain extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // StorageManager is initialised with the application before the next activity is started.
	    StorageManager manager = StorageManager.getInstance();
	    manager.init(getApplication());
	    
		Intent intent = new Intent(this, EncryptMainActivity.class);
		intent.putExtra("need_token", true);
		try{  
	        startActivity(intent);     
	    }catch(java.lang.NullPointerException e){  
	        e.printStackTrace();
	        AppLog.debug(AppLog.TAG,"EncryptBoxMain.....startActivity  NullPointerException..");
	    }	
	    // finish runs whether or not startActivity threw, so this activity does not stay on the
	    // back stack.
	    finish();
	}
	
}
