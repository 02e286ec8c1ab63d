/*
 * Starts the host services, builds the welcome screen and runs the queued service work. It then
 * walks the decor view tree, printing each visible TextView's text, and renders the whole view
 * into a PNG bitmap. Native graphics mode is what lets draw produce real pixels.
 */
package com.raldabex.base;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldabex.base.screens.welcome.WelcomeScreen;

/**
 * The host's part of a start: builds the launcher screen with the real application, prints the
 * texts it shows and writes a picture of it to target/welcome_screen.png. Run it with the README's
 * start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.start();
		WelcomeScreen screen = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Host.runServices();
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, so setup must have measured it; a zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/welcome_screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A TextView is printed and not descended into; only ViewGroups recurse, depth first in
		// child order.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
