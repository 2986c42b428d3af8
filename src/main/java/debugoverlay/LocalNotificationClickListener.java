/*
 * Shows the stored notification through the overlay's notification repository, with the stored
 * AppInfoProvider, on each click.
 */
package debugoverlay;

import android.view.View;

import notifications.NotificationItem;
import app.main.AppInfoProvider;

public final class LocalNotificationClickListener implements View.OnClickListener {
	public final DebugOverlay owner;
	public final NotificationItem localNotification;
	public final AppInfoProvider sdkOptions;

	public LocalNotificationClickListener(DebugOverlay debugOverlay, NotificationItem localNotification, AppInfoProvider sdkOptions) {
		this.owner = debugOverlay;
		this.localNotification = localNotification;
		this.sdkOptions = sdkOptions;
	}

	/**
	 * The repository is fetched at click time, not when the listener is created.
	 */
	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		this.owner.getNotificationRepository().show(this.localNotification, this.sdkOptions);
	}
}
