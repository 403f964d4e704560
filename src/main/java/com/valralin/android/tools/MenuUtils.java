/*
 * Adds the shared options menu items and handles their selection: login or logout depending on the
 * customer's state, and contact. onMenuSelected dispatches by item id, and logout asks for
 * confirmation in a dialog before logging the customer out and updating the screen that asked.
 */
package com.valralin.android.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.AccountActivity;
import com.valralin.android.activity.BoughtDealActivity;
import com.valralin.android.activity.LoginActivity;
import com.valralin.android.activity.VoucherActivity;
import com.valralin.android.activity.tabs.TabAccountActivity;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;

public class MenuUtils
{
	/**
	 * ID_CONTACT is Menu.FIRST + 4, so the ids skip one value after ID_SHARE.
	 */
	public static final int ID_LOGIN = Menu.FIRST;
	public static final int ID_LOGOUT = Menu.FIRST + 1;
	public static final int ID_SHARE = Menu.FIRST + 2;
	public static final int ID_CONTACT = Menu.FIRST + 4;
	public static final int ID_SORT = Menu.FIRST + 5;

	/**
	 * Adds the item in no group and with no order value, then sets its icon; the item is returned
	 * so callers can adjust it further.
	 */
	public static MenuItem addMenuItem(Menu menu, int id, int textId,
			int iconId)
	{
		MenuItem item =
				menu.add(Menu.NONE, id, Menu.NONE, textId);
		item.setIcon(iconId);
		return item;
	}

	public static MenuItem addLoginOrLogoutMenuItem(
			Menu menu, boolean isCustomerLoggedIn)
	{
		if (isCustomerLoggedIn)
		{
			return addMenuItem(menu, MenuUtils.ID_LOGOUT,
					R.string.menu_logout, R.drawable.menu_logout);
		} else
		{
			return addMenuItem(menu, MenuUtils.ID_LOGIN,
					R.string.menu_login, R.drawable.menu_login);
		}
	}

	public static MenuItem addContactMenuItem(Menu menu)
	{
		return addMenuItem(menu, MenuUtils.ID_CONTACT,
				R.string.menu_contact, R.drawable.menu_contact);
	}

	/**
	 * Returns true for login, logout and contact, so the caller can treat the selection as
	 * handled, and false for any other id, including ID_SHARE and ID_SORT.
	 */
	public static boolean onMenuSelected(final MenuItem item, final Activity activity,
			final ValraLinApplication application)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case ID_LOGIN:
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				break;
			case ID_LOGOUT:
			{
				logout(activity, application);
				break;
			}
			case ID_CONTACT:
				// The chooser lets the user pick an app for the contact intent from CountryUtils,
				// titled with the menu's own label.
				String title = activity.getResources().getString(R.string.menu_contact);
				activity.startActivity(
						Intent.createChooser(CountryUtils.getContactIntent(), title));

				break;
			default:
				result = false;
		}
		return result;
	}

	public static void logout(final Activity activity,
			final ValraLinApplication application)
	{
		// if the parent of the specified Activity is null, use the specified Activity
		Activity parentActivity = activity.getParent() == null ? activity : activity.getParent();
		SimpleAlertDialogBuilder builder = new SimpleAlertDialogBuilder(parentActivity);
		// The no button has no listener, so it only dismisses the dialog.
		builder.setTitleAndMessage(R.string.logout_sure_to_title,
				R.string.logout_sure_to_text)
				.setNegativeButton(R.string.button_no, null)
				.setPositiveButton(R.string.button_yes,
						new DialogInterface.OnClickListener()
						{
							
							// Runs only on yes: the customer is logged out first so the screen
							// updates below see the logged-out state.
							public void onClick(DialogInterface dialog, int which)
							{
								// First log out the user.
								application.logoutCustomer();

								// Then update the screen depending on the activity.
								if (activity instanceof VoucherActivity
										|| activity instanceof BoughtDealActivity)
								{
									// Started on its own (AccountActivity starts the vouchers so),
									// the screen has no tab parent and closes instead.
									if (activity.getParent() instanceof TabAccountActivity)
									{
										((TabAccountActivity) activity.getParent())
												.clearAccountTabHistory();
									} else
									{
										activity.finish();
									}
								} else if (activity instanceof AccountActivity)
								{
									// The account screen stays open and rebuilds itself for the
									// new login state.
									AccountActivity accountActivity = (AccountActivity) activity;
									accountActivity.setViewDependingOnLoginState();
								}
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
