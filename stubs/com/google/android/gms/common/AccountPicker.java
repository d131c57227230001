// Stand-in for Google Play services' AccountPicker: the intent it gives is the host's own account
// chooser (AccountManager's), which answers the screen with the picked account's
// AccountManager.KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
	private AccountPicker() {
	}

	@SuppressWarnings("deprecation")
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
				alwaysPromptForAccount, descriptionOverrideText, addAccountAuthTokenType,
				addAccountRequiredFeatures, addAccountOptions);
	}
}
