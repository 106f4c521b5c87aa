// Stand-in for the ADG ad listener, which no registry here serves.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
	public abstract void onReceiveAd();
}
