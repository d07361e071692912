/*
 * Starts the app under Robolectric and checks the main menu's layout: a logo image, seven buttons
 * with their texts in a fixed order, and the snow background. It then saves a snapshot of the
 * window named menu.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void appStartsAndMenuShowsLogoButtonsAndTheme() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertEquals(1, App.groups.size());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup root = (ViewGroup) main.findViewById(android.R.id.content);
		// The content frame holds the menu, whose first child is the logo and whose second is the
		// button row.
		ViewGroup menu = (ViewGroup) root.getChildAt(0);
		ImageView logo = (ImageView) menu.getChildAt(0);
		assertEquals(R.drawable.game_logo, shadowOf(logo.getBackground()).getCreatedFromResId());
		LinearLayout buttons = (LinearLayout) menu.getChildAt(1);
		String[] texts = { "Normal", "Upgrade 1", "Upgrade 2", "Works", "Creative", "Settings", "Share" };
		assertEquals(texts.length, buttons.getChildCount());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], ((Button) buttons.getChildAt(i)).getText().toString());
			// Each checked text is echoed to the test output.
			System.out.println("menu button: " + texts[i]);
		}
		assertEquals(R.drawable.snow_bg, shadowOf(menu.getBackground()).getCreatedFromResId());
		snapshot(main.getWindow().getDecorView(), "menu");
	}
}
