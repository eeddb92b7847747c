// Stand-in for Google Play services' Plus (Google+ sign-in). Nobody is signed in unless a test
// calls Plus.setAccount; then PeopleApi and AccountApi answer from that account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	private static String accountName;
	private static Person person;

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			return person;
		}
	};

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			return accountName;
		}

		@Override
		public void clearDefaultAccount(GoogleApiClient client) {
		}
	};

	private Plus() {
	}

	/** Test hook: signs in this account (null name signs nobody in). Gender 0 male, 1 female. */
	public static void setAccount(String name, final String id, final String displayName,
			final int gender, final String imageUrl) {
		accountName = name;
		person = name == null ? null : new Person() {
			public String getDisplayName() {
				return displayName;
			}

			public String getId() {
				return id;
			}

			public int getGender() {
				return gender;
			}

			public Person.Image getImage() {
				return new Person.Image() {
					@Override
					public String toString() {
						return "{\"url\":" + org.json.JSONObject.quote(imageUrl) + "}";
					}
				};
			}
		};
	}

	public static boolean hasAccount() {
		return accountName != null;
	}
}
