/*
 * Holds a single consent flag, exposed through accessors, and renders itself as JSON through the
 * shared Gson instance.
 */
package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

public class Consent {

	boolean isConsented;

	public boolean isConsented() {
		return isConsented;
	}

	public void setConsented(boolean isConsented){
		this.isConsented = isConsented;
	}

	@Override
 	public String toString(){
		return GsonInstance.getInstance().getGson().toJson(this);
	}
}
