package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Draws a view as the screen shows it into target/NAME.png, for a person to look at. */
	static void snapshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void appStartsAndMenuShowsLogoButtonsAndTheme() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertEquals(1, App.groups.size());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup root = (ViewGroup) main.findViewById(android.R.id.content);
		ViewGroup menu = (ViewGroup) root.getChildAt(0);
		ImageView logo = (ImageView) menu.getChildAt(0);
		assertEquals(R.drawable.game_logo, shadowOf(logo.getBackground()).getCreatedFromResId());
		LinearLayout buttons = (LinearLayout) menu.getChildAt(1);
		String[] texts = { "Normal", "Upgrade 1", "Upgrade 2", "Works", "Creative", "Settings", "Share" };
		assertEquals(texts.length, buttons.getChildCount());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], ((Button) buttons.getChildAt(i)).getText().toString());
			System.out.println("menu button: " + texts[i]);
		}
		assertEquals(R.drawable.snow_bg, shadowOf(menu.getBackground()).getCreatedFromResId());
		snapshot(main.getWindow().getDecorView(), "menu");
	}
}
