package com.beltevan;

import android.app.Activity;

public class ImageEditActivity extends Activity {
}
