package com.elrilio.android

import app.autofill2.AutofillActivity

/** The app's autofill authentication activity: the one the autofill service's datasets open. */
class AutoFillActivityApp : AutofillActivity()
