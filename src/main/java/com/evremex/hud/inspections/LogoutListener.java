/*
 * Callback that the host activity implements to act once a logout is confirmed.
 */
package com.evremex.hud.inspections;

public interface LogoutListener {
	void onLogoutConfirmed();
}
