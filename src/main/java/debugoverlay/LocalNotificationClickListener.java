package debugoverlay;

import android.view.View;

import app.notifications.LocalNotification;
import app.options.SdkOptions;

/**
 * Shows the notification captured at construction. The options are converted on each click, not
 * when the listener is built.
 */
public final class LocalNotificationClickListener implements View.OnClickListener {
	public final DebugOverlay owner;
	public final LocalNotification localNotification;
	public final SdkOptions sdkOptions;

	public LocalNotificationClickListener(DebugOverlay debugOverlay, LocalNotification localNotification, SdkOptions sdkOptions) {
		this.owner = debugOverlay;
		this.localNotification = localNotification;
		this.sdkOptions = sdkOptions;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		DebugOverlay debugOverlay = this.owner;
		LocalNotification localNotification = this.localNotification;
		SdkOptions sdkOptions = this.sdkOptions;
		debugOverlay.overlayHelper.showNotification(localNotification, sdkOptions.toInternalOptions());
	}
}
