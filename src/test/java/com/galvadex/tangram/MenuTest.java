/*
 * Checks two menu behaviours: the chooser from the share button, and when the rating dialog
 * appears. Each menu() call creates MainActivity again. The rating test counts starts by calling
 * it repeatedly, and state carries between calls because the singletons are disposed only after
 * the test.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvadex.tangram.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTest {

	@Test
	public void shareOffersAChooserWithSubjectAndMarketText() {
		MainActivity main = menu();
		// The view with id 7 is the share button.
		main.findViewById(7).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Try this tangram puzzle game", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text ends with the store details path for this package.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galvadex.tangram"));
	}

	@Test
	public void theThirdStartWithANetworkAsksForARatingOnce() {
		menu();
		menu();
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		menu();
		// The third start is offline, and no dialog shows yet.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(manager).setActiveNetworkInfo(network);

		MainActivity main = menu();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// The fourth start is back online and is the third start with a network, so the rating
		// dialog shows.
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().endsWith("details?id=com.galvadex.tangram"));
		menu();
		// After a positive answer a later start shows nothing new, and the latest dialog is still
		// the old one.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

		// Setting the rate back to App.app_rate makes the next start ask again.
		SettingUtils.getInstance().setRate(App.app_rate);
		menu();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(rate, again);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		menu();
		// A negative answer also stops further dialogs.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}
}
