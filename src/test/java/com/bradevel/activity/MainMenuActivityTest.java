package com.bradevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bradevel.Device;
import com.bradevel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void menuStartsWithItsButtonsBoundAndTheStoredHighscore() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("highscore", 1200).commit();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		for (int id : new int[] { R.id.btnPlayer1, R.id.btnPlayers, R.id.btnConstruction, R.id.btnArmory,
				R.id.ivSound, R.id.ivVk, R.id.ivFacebook, R.id.ivMoreApps }) {
			assertTrue(menu.findViewById(id).hasOnClickListeners());
		}
		TextView highscore = menu.findViewById(R.id.tvHighscore);
		assertEquals(menu.getString(R.string.highscore) + "1200", highscore.getText().toString());
	}
}
