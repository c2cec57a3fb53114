// Stand-in for the Facebook SDK's login screen (a sign-in service that is not rebuilt): no
// sign-in service can be reached here, so it ends the login as cancelled.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
