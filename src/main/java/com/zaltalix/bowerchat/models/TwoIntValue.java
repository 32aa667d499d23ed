/*
 * Mutable pair of ints, forFindingOffset and scrollToOriginal. The constructor sets both together,
 * and the getters and setters read or replace either one.
 */
package com.zaltalix.bowerchat.models;

public class TwoIntValue {
	
	private int forFindingOffset;
	private int scrollToOriginal;
	
	/**
	 * The first argument becomes forFindingOffset and the second scrollToOriginal.
	 */
	public TwoIntValue(int forFindingOffset, int scrollToOriginal) {
		this.forFindingOffset=forFindingOffset;
		this.scrollToOriginal=scrollToOriginal;
	}

	public int getScrollToOriginal() {
		return scrollToOriginal;
	}

	public void setScrollToOriginal(int scrollToOriginal) {
		this.scrollToOriginal = scrollToOriginal;
	}

	public int getForFindingOffset() {
		return forFindingOffset;
	}

	public void setForFindingOffset(int forFindingOffset) {
		this.forFindingOffset = forFindingOffset;
	}

}
