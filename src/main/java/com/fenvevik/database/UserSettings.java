/*
 * Named accessors over PrefStore, each bound to one fixed key with its own default. The activity
 * totals, sport time, sample rate and fall option here are what MotionDetector restores and saves,
 * and the emergency number and text feed SmsSender. Missing strings default to null and missing
 * numbers to 0, except where a getter gives another default.
 */
package com.fenvevik.database;

import android.content.Context;

import com.fenvevik.model.SportDuration;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public final class UserSettings extends PrefStore {
	public UserSettings(Context context) {
		super(context);
	}

	public final void setLoginState(boolean state) {
		super.putBoolean("login_state", state);
	}
	public final boolean isLoginState() {
		return super.getBoolean("login_state", false);
	}
	/**
	 * Null when nothing is stored.
	 */
	public final String getSid() {
		return super.getString("sid", null);
	}
	/**
	 * The three time setters return the commit result. The getters return 0 when nothing is
	 * stored, and MotionDetector then adds to that value.
	 */
	public final boolean setRunTime(long runTime) {
		return super.putLong("run_time", runTime);
	}
	public final long getRunTime() {
		return super.getLong("run_time", 0);
	}
	public final boolean setWalkTime(long walkTime) {
		return super.putLong("walk_time", walkTime);
	}
	public final long getWalkTime() {
		return super.getLong("walk_time", 0);
	}
	public final boolean setStandTime(long standTime) {
		return super.putLong("stand_time", standTime);
	}
	public final long getStandTime() {
		return super.getLong("stand_time", 0);
	}
	public final void setCalorie(int calorie) {
		super.putInt("caloire", calorie);
	}
	/**
	 * Stores the value's toString() form, which getSportTime parses back, so time must not be
	 * null.
	 */
	public final void setSportTime(SportDuration time) {
		super.putString("sport_time", time.toString());
	}
	/**
	 * Returns null both when nothing is stored and when parsing fails. MotionDetector treats
	 * either case as a new day and zeroes its totals.
	 */
	public final SportDuration getSportTime() {
		SportDuration dur = new SportDuration(0);
		String sportTime = super.getString("sport_time", null);
		if(sportTime != null) try {
			dur.parse(sportTime);
		} catch (ParseException e) {
			e.printStackTrace();
			dur = null;
		} else dur = null;
		return dur;
	}
	public final void setAccelerationSampleNumber(int number) {
		super.putInt("acceleration_sample_number", number);
	}
	/**
	 * The default of 0 makes the accelerometer listener recalibrate the sample rate.
	 */
	public final int getAccelerationSampleNumber() {
		return super.getInt("acceleration_sample_number", 0);
	}
	public final void setFalldownOption(boolean option) {
		super.putBoolean("falldown_option", option);
	}
	/**
	 * Defaults to true, so fall detection stays on until the option is turned off.
	 */
	public final boolean isFalldownOption() {
		return super.getBoolean("falldown_option", true);
	}
	public final void setUserName(String name) {
		super.putString("user_name", name);
	}
	public final String getUserName() {
		return super.getString("user_name", null);
	}
	public final boolean setAutoLogin(boolean autoLogin) {
		return super.putBoolean("auto_login", autoLogin);
	}
	/**
	 * Defaults to true when never set.
	 */
	public final boolean isAutoLogin() {
		return super.getBoolean("auto_login", true);
	}
	/**
	 * Each of the three values is committed separately under its own key.
	 */
	public final void setTodayWeather(String weather, String dayTemp, String nightTemp) {
		super.putString("today_weather", weather);
		super.putString("today_day_temp", dayTemp);
		super.putString("today_night_temp", nightTemp);
	}
	/**
	 * Returns null unless all three values are stored. Otherwise it returns a map with the keys
	 * weather, dayTemp and nightTemp.
	 */
	public final Map getTodayWeatherMap() {
		String weather = super.getString("today_weather", null);
		String dayTemp = super.getString("today_day_temp", null);
		String nightTemp = super.getString("today_night_temp", null);
		Map map = null;
		if(weather != null && dayTemp != null && nightTemp != null) {
			map = new HashMap();
			map.put("weather", weather);
			map.put("dayTemp", dayTemp);
			map.put("nightTemp", nightTemp);
		}
		return map;
	}
	/**
	 * Tomorrow's and the third day's values use their own keys, apart from today's.
	 */
	public final void setTomorrowWeather(String weather, String dayTemp, String nightTemp) {
		super.putString("tomorrow_weather", weather);
		super.putString("tomorrow_day_temp", dayTemp);
		super.putString("tomorrow_night_temp", nightTemp);
	}
	public final void setThirdDayWeather(String weather, String dayTemp, String nightTemp) {
		super.putString("third_day_weather", weather);
		super.putString("third_day_day_temp", dayTemp);
		super.putString("third_day_night_temp", nightTemp);
	}
	/**
	 * Falls back to a fixed default text when none is stored.
	 */
	public final String getEmergencyContent() {
		return super.getString("emergency_content", "用户发生紧急情况");
	}
	public final void setEmergencyTel(String tel) {
		super.putString("emergency_tel", tel);
	}
	/**
	 * Null when unset, which makes SmsSender skip sending and return false.
	 */
	public final String getEmergencyTel() {
		return super.getString("emergency_tel", null);
	}
	public final void setNewMessage(boolean flag) {
		super.putBoolean("new_message", flag);
	}
	public final void setSex(int sex) {
		super.putInt("sex", sex);
	}
	/**
	 * Sex, height and weight read 0 when unset, while the string profile fields read null.
	 */
	public final int getSex() {
		return super.getInt("sex", 0);
	}
	public final void setBirth(long birth) {
		super.putLong("birth", birth);
	}
	public final void setHeight(int height) {
		super.putInt("height", height);
	}
	public final int getHeight() {
		return super.getInt("height", 0);
	}
	public final void setWeight(int weight) {
		super.putInt("weight", weight);
	}
	public final int getWeight() {
		return super.getInt("weight", 0);
	}
	public final void setBlood(String blood) {
		super.putString("blood", blood);
	}
	public final String getBlood() {
		return super.getString("blood", null);
	}
	public final void setAddress(String address) {
		super.putString("address", address);
	}
	public final String getAddress() {
		return super.getString("address", null);
	}
	public final void setAllergic(String allergic) {
		super.putString("allergic", allergic);
	}
	public final String getAllergic() {
		return super.getString("allergic", null);
	}
	public final void setMedicalInfo(String info) {
		super.putString("medical_info", info);
	}
	public final String getMedicalInfo() {
		return super.getString("medical_info", null);
	}
}
