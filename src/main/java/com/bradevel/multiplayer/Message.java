/*
 * Holds one game message as a JSON object with keys type, objectName, x, y, param1 and param2. One
 * constructor fills the keys for sending through toString; the other parses received text into
 * fields.
 */
package com.bradevel.multiplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends JSONObject {

	String type;
	String objectName;
	int param1,param2;
	int x,y;

	public Message(String type, String objectName, int x, int y, int param1, int param2) {
		try {
			this.put("type", type);
			this.put("objectName",objectName);
			this.put("x", x);
			this.put("y", y);
			this.put("param1", param1);
			this.put("param2", param2);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the fields are filled here, not the JSON keys. If a key is missing or unreadable, that
	 * field and the later ones keep their defaults.
	 */
	public Message(String mess) {
		try {
			JSONObject jsonObject=new JSONObject(mess);
			this.type=jsonObject.getString("type");
			this.objectName=jsonObject.getString("objectName");
			this.param1=jsonObject.getInt("param1");
			this.param2=jsonObject.getInt("param2");
			this.x=jsonObject.getInt("x");
			this.y=jsonObject.getInt("y");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
