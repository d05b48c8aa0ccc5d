package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the user's profile. Only sid is sent; ProfileParser fills the other fields from the
 * reply.
 */
public final class UserInfo extends ApiRequest {
	private String name;
	/**
	 * Strings start empty and name starts null, so an unread profile gives "" for these fields but
	 * null for the name.
	 */
	private String nick = "";
	private String address = "";
	private long birth = 0;
	private String allergic = "";
	private String medical = "";
	private String blood = "";
	private String sosPhone = "";
	/**
	 * -100 stays until a setter runs. ProfileParser writes 0 here when the reply lacks the key,
	 * because optInt defaults to 0.
	 */
	private int sex = -100;
	private int height = -100;
	private int weight = -100;
	
	public UserInfo() {
		super(6);
		url = "https://203.0.113.10/user/getinfo";
	}
	
   public UserInfo(String sid) {
   		super(6);
		url = "https://203.0.113.10/user/getinfo";
		this.sid = sid;
   }
   
	public final void setBirth(long birth) {
		this.birth = birth;
	}
	
	public final void setSex(int sex) {
		this.sex = sex;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setHeight(int height) {
		this.height = height;
	}
	
	public final void setNick(String nick) {
		this.nick = nick;
	}
	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public final void setWeight(int weight) {
		this.weight = weight;
	}
	
	public final void setAddress(String address) {
		this.address = address;
	}
	
	public final void setAllergic(String allergic) {
		this.allergic = allergic;
	}
	
	public final void setMedical(String medical) {
		this.medical = medical;
	}
	
	public final void setBlood(String blood) {
		this.blood = blood;
	}

	public final String getName() {
		return name;
	}

	public final void setSosPhone(String sosPhone) {
		this.sosPhone = sosPhone;
	}

	public final int getSex() {
		return sex;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWeight() {
		return weight;
	}

	public final String getNick() {
		return nick;
	}

	public final String getAddress() {
		return address;
	}

	public final long getBirth() {
		return birth;
	}

	public final String getAllergic() {
		return allergic;
	}

	public final String getMedical() {
		return medical;
	}

	public final String getBlood() {
		return blood;
	}

	public final String getSosPhone() {
		return sosPhone;
	}
	
}
