package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evremex.hud.inspections.attachments.ServerApi;

/** Log in, work offline, log in again, log out. */
public class SessionTest extends Harness {

	@Test
	public void goodCredentialsOpenTheLandingScreen() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		assertTrue(ServerApi.getInstance(landing).isLoggedIn());
		assertEquals("jsmith", prefs().getString("com.evremex.hud.mobinsp.activeuser", null));
		assertEquals("John Smith", prefs().getString("pref_inspector_name", null));
	}
}
