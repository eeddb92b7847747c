package com.beltevan;

import android.app.Activity;

public class PrevieImages extends Activity {
}
