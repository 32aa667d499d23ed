/*
 * Measures the wall-clock seconds elapsed since construction as a fraction; reading it repeatedly
 * never resets the start.
 */
package com.zaltalix.bowerchat.utils;

public class StopWatch
{
	private long startTime;
	public StopWatch()
	{
		startTime = System.currentTimeMillis();
		
	}
	public double getElapsedTime()
	{
		long endTime = System.currentTimeMillis();		
		// Milliseconds divided by 1000.0; for example, 2500 ms gives 2.5.
		return (endTime-startTime)/1000.0;
		
	}
}
