package com.beltevan;

import android.support.v4.app.FragmentActivity;

/** The login screen. */
public class Login extends FragmentActivity {
}
