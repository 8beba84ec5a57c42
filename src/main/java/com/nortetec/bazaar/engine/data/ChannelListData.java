/*
 * Wrapper extending CommonData whose result is a list of ChannelDataResult entries; it starts
 * empty, so getResult is non-null unless setResult is given null.
 */
package com.nortetec.bazaar.engine.data;

import java.util.ArrayList;

public class ChannelListData extends CommonData{
	private ArrayList<ChannelDataResult> result = new ArrayList<ChannelDataResult>();

	public ArrayList<ChannelDataResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<ChannelDataResult> result) {
		this.result = result;
	}

}
