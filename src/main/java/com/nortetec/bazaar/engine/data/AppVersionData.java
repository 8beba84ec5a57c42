/*
 * Wrapper extending CommonData whose result is one AppVersionDataBody, null until set.
 */
package com.nortetec.bazaar.engine.data;

public class AppVersionData extends CommonData{

	private AppVersionDataBody result;

	public AppVersionDataBody getResult() {
		return result;
	}

	public void setResult(AppVersionDataBody result) {
		this.result = result;
	}
}
