// Stand-in for the Facebook SDK 3.x LoginButton: a Button whose click opens the active Session for
// read with the set permissions, or closes it when open (see Session for who signs in).
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {
	private List<String> readPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getOrCreateActiveSession(getContext());
				if (session.isOpened())
					session.closeAndClearTokenInformation();
				else
					session.openForRead(readPermissions);
			}
		});
	}

	public void setFragment(Fragment fragment) {
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
