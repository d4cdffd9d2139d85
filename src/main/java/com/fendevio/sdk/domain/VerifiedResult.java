/*
 * Serializable holder for three string flags that are read and written through plain getters and
 * setters, with no checks on their values.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;

public class VerifiedResult implements Serializable {
	
	String is_need;
	String is_force;
	String had_idcard;
	
	public VerifiedResult() {
		super();
	}
	
	/**
	 * Sets only the first two flags; had_idcard stays null until setHad_idcard is called.
	 */
	public VerifiedResult(String is_need, String is_force) {
		super();
		this.is_need = is_need;
		this.is_force = is_force;
	}

	public String getHad_idcard() {
		return had_idcard;
	}

	public String getIs_force() {
		return is_force;
	}

	public String getIs_need() {
		return is_need;
	}

	public void setHad_idcard(String had_idcard) {
		this.had_idcard = had_idcard;
	}

	public void setIs_force(String is_force) {
		this.is_force = is_force;
	}

	public void setIs_need(String is_need) {
		this.is_need = is_need;
	}

}
