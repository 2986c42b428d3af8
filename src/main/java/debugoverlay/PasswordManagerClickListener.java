/*
 * Runs one of two fixed actions on a PasswordManagerComponent: action 0 logs out, and any other
 * code starts SSO login with a built-in script.
 */
package debugoverlay;

import android.view.View;

import com.elrilio.android.sdk.PasswordManagerComponent;

public final class PasswordManagerClickListener implements View.OnClickListener {
	public final int action;
	public final PasswordManagerComponent component;

	public PasswordManagerClickListener(PasswordManagerComponent passwordManagerComponent, int action) {
		this.action = action;
		this.component = passwordManagerComponent;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				this.component.logout();
				return;
			default:
				// Every non-zero action code starts SSO login, passing the script string and a
				// null second argument.
				this.component.startSsoLogin("window.Services[\"default\"].MobileService.executeNativeCall('handleSSOWindow', {\n  url: 'https://sso.example',\n  redirectUrlPrefix: 'https://portal.example/personal'\n}).then((v) => {\n  alert(JSON.stringify(v))\n}).catch(() => {\n  alert(\"Rejected\")\n})", null);
				return;
		}
	}
}
