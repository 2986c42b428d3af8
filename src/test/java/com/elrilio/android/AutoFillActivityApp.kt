package com.elrilio.android

import android.app.Activity

// Test-only stand-in: PasswordManagerAutoFillService loads this class by name when it is created,
// and the real one (over app.autofill2.AutofillActivity) is on branch autofill-activity, not yet on
// main. The tests only read the intents aimed at it. Delete this file when that branch is merged.
class AutoFillActivityApp : Activity()
