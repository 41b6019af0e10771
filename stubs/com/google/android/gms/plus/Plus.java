/*
 * Stand-in for Google+'s Plus entry point: the account and people APIs answer from the device's
 * account picked for the app (LocalGoogleAccount); clearing and revoking drop that pick.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.LocalGoogleAccount;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api();

	public static final Account AccountApi = new Account();

	public static final People PeopleApi = new People();

	public static final class Account {

		public String getAccountName(GoogleApiClient client) {
			return LocalGoogleAccount.chosenEmail();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			LocalGoogleAccount.clearChoice();
		}

		/**
		 * Acts at once and returns nothing, unlike Play services, which returns a PendingResult.
		 */
		public void revokeAccessAndDisconnect(GoogleApiClient client) {
			LocalGoogleAccount.clearChoice();
			client.disconnect();
		}
	}

	public static final class People {

		/** Null when no account has been picked. */
		public Person getCurrentPerson(GoogleApiClient client) {
			final String displayName = LocalGoogleAccount.chosenDisplayName();
			if (displayName == null) {
				return null;
			}
			return new Person() {
				@Override
				public String getDisplayName() {
					return displayName;
				}
			};
		}
	}
}
