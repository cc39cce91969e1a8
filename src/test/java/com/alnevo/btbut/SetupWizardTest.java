/*
 * Drives the ScreenSlideActivity wizard page by page with its Next and Previous menu items and
 * checks the pager position, the page text, the Bluetooth state and the activity the last Next
 * starts. Each click is followed by idling the main looper so the page change has run before the
 * pager is read.
 */
package com.alnevo.btbut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

	@Test
	public void wizardWelcomesTogglesBluetoothAndOpensThePlayerChooser() {
		ScreenSlideActivity wizard = Robolectric.buildActivity(ScreenSlideActivity.class).setup().get();
		ViewPager pager = wizard.findViewById(R.id.pager);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetooth.enable();
		assertTrue(shown(pager).startsWith("Welcome"));

		for (int page = 1; page <= 3; page++) {
			shadowOf(wizard).clickMenuItem(R.id.action_next);
			// Without this idle, getCurrentItem could still report the page from before the click.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
		}
		// Both the turning-off and turning-on texts are found while on page 3, because shown also
		// reads the neighbouring pages.
		assertTrue(shown(pager).contains("Turning off...\r\nTouch next."));
		assertTrue(shown(pager).contains("Turning on...\r\nTouch next."));
		assertTrue(bluetooth.isEnabled());

		shadowOf(wizard).clickMenuItem(R.id.action_previous);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// Three Next clicks from page 2 with a single idle afterwards, so only the activity
		// started at the end is inspected.
		for (int page = 3; page <= 5; page++)
			shadowOf(wizard).clickMenuItem(R.id.action_next);
		shadowOf(Looper.getMainLooper()).idle();
		// This takes the earliest started intent not yet consumed, so an earlier start would fail
		// the class-name check.
		Intent chooser = shadowOf(wizard).getNextStartedActivity();
		assertEquals(RemapToggleActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals("change_player", chooser.getStringExtra("DO"));
	}

	// The text of the pages that the pager holds, the current one and its neighbours.
	static String shown(ViewPager pager) {
		String text = "";
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The cast assumes every child holds text1 and text2 TextViews; a child without one
			// throws NullPointerException.
			text += ((TextView) pager.getChildAt(i).findViewById(android.R.id.text1)).getText() + "\n";
			text += ((TextView) pager.getChildAt(i).findViewById(android.R.id.text2)).getText() + "\n";
		}
		return text;
	}
}
