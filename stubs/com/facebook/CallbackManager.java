// Stand-in for the Facebook SDK's callback manager (a sign-in service that is not rebuilt): hands
// the login screen's result to the registered login callback. A result carries the user's id and
// name as LoginManager.EXTRA_USER_ID and EXTRA_USER_NAME.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (userId == null) {
            loginCallback.onError(new FacebookException("login result has no user"));
        } else {
            Profile.setCurrentProfile(new Profile(data.getStringExtra(LoginManager.EXTRA_USER_NAME)));
            loginCallback.onSuccess(new LoginResult(new AccessToken(userId)));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
