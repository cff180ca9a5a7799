package com.valtalia.enews.events;

import com.valtalia.enews.reading_history.EnvironmentInformation;

import java.util.Map;

/**
 * Fields shared by every reading event: context, action, label, value, the caller's extra data and
 * the environment. Listeners registered on ReadingEventManager receive this type.
 */
public class CCIEventModel {
	private final String mLabel;
	private final float mValue;
	private final CCIEventContextEnum mContext;
	private final CCIEventActionEnum mAction;
	private final Map<String, ?> mSourceDataDict;
	private final EnvironmentInformation environmentInformation;

	/**
	 * Nothing is validated; every argument is stored as given.
	 */
	public CCIEventModel(CCIEventContextEnum context, CCIEventActionEnum action, String label, float value,
			Map<String, ?> sourceDataDict, EnvironmentInformation environmentInformation) {
		this.mContext = context;
		this.mAction = action;
		this.mLabel = label;
		this.mValue = value;
		this.mSourceDataDict = sourceDataDict;
		this.environmentInformation = environmentInformation;
	}

	public CCIEventActionEnum action() {
		return this.mAction;
	}

	public CCIEventContextEnum context() {
		return this.mContext;
	}

	public EnvironmentInformation environmentInformation() {
		return this.environmentInformation;
	}

	public String label() {
		return this.mLabel;
	}

	public float value() {
		return this.mValue;
	}

	/**
	 * The extra key/value pairs the reporting screen attached, e.g. "percentage" or "isSpread".
	 */
	public Map<String, ?> sourceDataDict() {
		return this.mSourceDataDict;
	}
}
