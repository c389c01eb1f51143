/*
 * Holds ordered key/value pairs in two parallel lists that every mutator keeps at the same length,
 * and duplicate keys are allowed. Lookup by key finds the first match. The sign builders join the
 * values in insertion order, leave the keys out, and finish with a key.
 */
package com.lannoria.platform.net;

import android.text.TextUtils;

import java.util.ArrayList;

public class NetworkParameters {

	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		// Pairs with an empty key or a null value are skipped silently, but the int and long
		// overloads store any key.
		if (!TextUtils.isEmpty(key) && value != null) {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public void add(String key, int value) {
		mKeys.add(key);
		mValues.add(String.valueOf(value));
	}

	public void add(String key, long value) {
		mKeys.add(key);
		mValues.add(String.valueOf(value));
	}

	public void remove(String key) {
		// Only the first pair with this key is removed.
		int firstIndex = mKeys.indexOf(key);
		if (firstIndex >= 0) {
			mKeys.remove(firstIndex);
			mValues.remove(firstIndex);
		}
	}

	public void remove(int i) {
		if (i < mKeys.size()) {
			mKeys.remove(i);
			mValues.remove(i);
		}
	}

	private int getLocation(String key) {
		return mKeys.contains(key) ? mKeys.indexOf(key) : -1;
	}

	public String getKey(int location) {
		return (location >= 0 && location < mKeys.size()) ? mKeys.get(location) : "";
	}

	public String getValue(String key) {
		int index = getLocation(key);
		return (index >= 0 && index < mKeys.size()) ? mValues.get(index) : null;
	}

	public String getValue(int location) {
		return (location >= 0 && location < mKeys.size()) ? mValues.get(location) : null;
	}

	public int size() {
		return mKeys.size();
	}

	public void addAll(NetworkParameters parameters) {
		for (int i = 0; i < parameters.size(); i++) {
			// Copied pairs go through the String overload, so one whose getKey is empty is
			// skipped.
			add(parameters.getKey(i), parameters.getValue(i));
		}
	}

	public void clear() {
		mKeys.clear();
		mValues.clear();
	}

	/**
	 * For values "1" and "x", this returns "1.x." followed by SIGN_KEY.
	 */
	public String buildSign() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mKeys.size(); i++) {
			buffer.append(mValues.get(i)).append('.');
		}

		buffer.append(SIGN_KEY);
		return buffer.toString();
	}

	/**
	 * This is the same as buildSign() except that values are separated by '#' instead of '.'.
	 */
	public String buildNewSign() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mKeys.size(); i++) {
			buffer.append(mValues.get(i)).append('#');
		}

		buffer.append(SIGN_KEY);
		return buffer.toString();
	}
	
	/**
	 * This joins with '#' like buildNewSign but ends with the caller's key in place of SIGN_KEY.
	 */
	public String buildSign(String signKey) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mKeys.size(); i++) {
			buffer.append(mValues.get(i)).append('#');
		}

		buffer.append(signKey);
		return buffer.toString();
	}

}
