// Stand-in for the VK SDK's sign-in screen: it asks nothing, signs the user in at once with a
// fresh access token and returns it (RESULT_OK, extra VKSdk.EXTRA_ACCESS_TOKEN).
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class VKSignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = UUID.randomUUID().toString();
		Log.i("VKSdk", "signed in");
		Intent data = new Intent();
		data.putExtra(VKSdk.EXTRA_ACCESS_TOKEN, token);
		setResult(RESULT_OK, data);
		finish();
	}
}
