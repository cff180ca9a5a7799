/*
 * Base event record that each concrete event here extends, holding context, action, label, numeric
 * value and environment information, all set once in the constructor and exposed through read-only
 * accessors. Converters write context() as EventType and copy the environment's orientation and
 * timestamp.
 */
package com.valtalia.enews.reading_history;

public class CCIEventModel extends CCIEventModelParent {
	private String mLabel;
	private float mValue;
	private CCIEventContextEnum mContext;
	private CCIEventActionEnum mAction;
	private EnvironmentInformation environmentInformation;

	public CCIEventModel(CCIEventContextEnum context,
			CCIEventActionEnum action, String label, float value,
			EnvironmentInformation environmentInformation) {
		this.mContext = context;
		this.mAction = action;
		this.mLabel = label;
		this.mValue = value;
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

}
