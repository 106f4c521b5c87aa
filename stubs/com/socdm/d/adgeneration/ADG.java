// Stand-in for the ADG ad view, which no registry here serves. It shows no ad and fetches nothing:
// start hands the listener an (empty) ad, and stop ends the rotation.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {
	public enum AdFrameSize { SP }

	private String locationId;
	private ADGListener listener;
	private AdFrameSize frameSize;
	private boolean running;

	public ADG(Context context) {
		super(context);
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setAdListener(ADGListener listener) {
		this.listener = listener;
	}

	public void setAdFrameSize(AdFrameSize frameSize) {
		this.frameSize = frameSize;
	}

	public void start() {
		running = true;
		if (listener != null) listener.onReceiveAd();
	}

	public void stop() {
		running = false;
	}
}
