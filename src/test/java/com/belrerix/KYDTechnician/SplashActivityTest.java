/*
 * Drives the app under Robolectric from launch to the login screen, checking how long the splash
 * stays and that the login fields are there.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrerix.KYDTechnician.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void newUserReachesLoginScreenAfterThreeSeconds() {
		AppDriver app = new AppDriver();
		app.launch();
		// 2800 ms keeps the splash on top; the next 400 ms passes the three-second mark.
		app.run(2800);
		assertEquals(SplashActivity.class, app.top().getClass());
		app.run(400);
		LoginActivity login = app.waitFor(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.username));
		assertNotNull(login.findViewById(R.id.password));
		assertNotNull(login.findViewById(R.id.imgbtn_login));
	}
}
