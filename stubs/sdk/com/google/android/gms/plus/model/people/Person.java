// Stand-in for Google Play services' Plus Person: the signed-in Google+ profile. Its image's
// string form is the JSON {"url": ...}.
package com.google.android.gms.plus.model.people;

public interface Person {
	interface Image {
	}

	String getDisplayName();

	String getId();

	int getGender();

	Image getImage();
}
