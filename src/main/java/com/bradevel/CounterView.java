package com.bradevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the stored count of one armory item (activity_buy). The count lives in SettingsClass under
 * the item's setting name, so the shop and the in-game counters share it.
 */
public class CounterView extends TextView {

	private String settingName = "";
	private int value = 0;

	public CounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSettingName(String name) {
		settingName = name;
		value = SettingsClass.getInt(settingName, 0);
		showValue();
	}

	/**
	 * Adds n to the stored count (read again, as the game may have spent some) and shows it.
	 */
	public void incValue(int n) {
		value = SettingsClass.getInt(settingName, 0) + n;
		SettingsClass.setInt(settingName, value);
		showValue();
	}

	private void showValue() {
		setText(Integer.toString(value));
	}
}
