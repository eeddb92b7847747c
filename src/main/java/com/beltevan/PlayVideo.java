package com.beltevan;

import android.app.Activity;

public class PlayVideo extends Activity {
}
