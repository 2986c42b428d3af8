/*
 * Receives the whole current PIN string on each change. It first updates the sequence and
 * uniqueness indicators and the digit counter, then, at exactly four characters, acts by screen
 * type: CREATE stores pendingPin and switches to REENTER, REENTER compares with pendingPin, and
 * VERIFY hands the PIN to verifyPinListener. It reads and writes PinScreen's screenType,
 * pendingPin, userInfo and binding.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import androidx.core.content.ContextCompat
import com.elrilio.android.R

/**
 * The full PIN length; shorter input is pending, longer input starts a new PIN.
 */
private const val NUMBER_OF_PIN_DIGITS = 4

/**
 * Validates the PIN while it is typed and advances the PIN screen once all digits are entered.
 * On the create screen a PIN is rejected if its digits form an ascending or descending sequence,
 * for example '1234' or '4321', or if it contains fewer than three different digits, for example
 * '1100'.
 */
internal class PinInputListener(
        private val pinScreen: PinScreen,
        private val context: Context
) : (String) -> Unit {
    override fun invoke(pin: String) {
        val digits = pin.toCharArray().map { Character.getNumericValue(it) }
        val reversedDigits = digits.reversed()
        var isAscending = true
        var isDescending = true
        // Every adjacent pair is checked; "1234" keeps isAscending true and "4321" reversed is
        // "1234", keeping isDescending true. Inputs of zero or one digit leave both flags true.
        digits.forEachIndexed { index, digit ->
            if (index < digits.size - 1) {
                if (digits[index + 1] != digit + 1) {
                    isAscending = false
                }
                // Ascending in reverse order means descending in the entered order
                if (reversedDigits[index] != reversedDigits[index + 1] - 1) {
                    isDescending = false
                }
            }
        }
        val isPinEasyToGuess = isAscending || isDescending

        // Counts distinct characters: "1100" gives 2 and fails, "1123" gives 3 and passes.
        val amountOfDifferentCypherInPin = pin.toCharArray().toSet().size

        val isPinInputActionPending = pin.length < NUMBER_OF_PIN_DIGITS

        // The pending case is tested first so partial input such as "12", which is trivially
        // ascending, shows neutral instead of failed.
        val isSequenceRuleBroken = when {
            isPinInputActionPending -> {
                pinScreen.binding.pinVerificationContinuous.markNeutral()
                false
            }
            isPinEasyToGuess -> {
                pinScreen.binding.pinVerificationContinuous.markFailed()
                true
            }
            else -> {
                pinScreen.binding.pinVerificationContinuous.markPassed()
                false
            }
        }

        // The uniqueness rule starts at three characters, one before the sequence rule, so "112"
        // is already marked failed.
        val isThereLessThanThreeDigits = pin.length < 3

        val isRepeatRuleBroken = when {
            isThereLessThanThreeDigits -> {
                pinScreen.binding.pinVerificationUnique.markNeutral()
                false
            }
            amountOfDifferentCypherInPin < 3 -> {
                pinScreen.binding.pinVerificationUnique.markFailed()
                true
            }
            else -> {
                pinScreen.binding.pinVerificationUnique.markPassed()
                false
            }
        }

        pinScreen.binding.choosePinWidget.setCurrentPinLength(pin.length)

        // Rules are enforced only here; e.g. "1234" on VERIFY still reaches verifyPinListener.
        if (pin.length == NUMBER_OF_PIN_DIGITS) {
            // The rules block progress only when screenType is CREATE. The branch that runs
            // depends on screenType.
            if (!(isSequenceRuleBroken || isRepeatRuleBroken) ||
                    pinScreen.screenType != PinScreen.ScreenType.CREATE) {
                when (pinScreen.screenType) {
                    PinScreen.ScreenType.CREATE -> {
                        // pendingPin must be stored before showing REENTER, because that step
                        // compares against it.
                        pinScreen.pendingPin = pin

                        pinScreen.show(PinScreen.ScreenType.REENTER, pinScreen.userInfo)
                    }
                    PinScreen.ScreenType.REENTER -> {

                        val firstPin = pinScreen.pendingPin
                        when {
                            // With no stored first PIN there is nothing to compare, so the flow
                            // goes back to CREATE.
                            firstPin == null -> {
                                pinScreen.show(PinScreen.ScreenType.CREATE, pinScreen.userInfo)
                            }
                            firstPin != pin -> {
                                // On a mismatch the screen starts over at the first step with the
                                // error title.
                                pinScreen.onPinEntered()
                                // The shake and red title follow onPinEntered, so they apply to
                                // the screen it leaves.
                                pinScreen.shake(pinScreen.binding.choosePinWidget)

                                pinScreen.binding
                                        .screenTitlePin
                                        .setText(R.string.PIN_SCREEN_NOT_SAME_PIN)
                                pinScreen.binding
                                        .screenTitlePin
                                        .setTextColor(ContextCompat.getColor(pinScreen.context,
                                                R.color.sp_persian_red_color))
                            }
                            else -> {
                                val credentials = pinScreen.userInfo
                                // With no user info, a matching re-entry invokes nothing.
                                if (credentials != null) {
                                    pinScreen.createPinListener?.invoke(pin, credentials)
                                }
                            }
                        }
                    }
                    PinScreen.ScreenType.VERIFY -> {
                        // userInfo is passed even when null, unlike the REENTER path.
                        pinScreen.verifyPinListener?.invoke(pin, pinScreen.userInfo)
                    }
                    else -> {
                        /* Do nothing */
                    }
                }
            } else {
                // A rejected CREATE PIN shakes the dots, shows the criteria error and clears the
                // counter and keyboard value.
                pinScreen.shake(pinScreen.binding.choosePinWidget)
                pinScreen.binding.screenTitlePin.setText(R.string.PIN_VALIDATION_DOESNT_MEET_CRITERIA)
                pinScreen.binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_error_color))
                pinScreen.binding.choosePinWidget.setCurrentPinLength(0)
                pinScreen.binding.keyboardScaler.keyboard.value = ""

                // Returning skips the over-length handling below.
                return
            }
        }

        // Input past four digits starts a new PIN: for "12345" the fifth character '5' becomes the
        // whole keyboard value and the counter shows 1; any later characters are dropped.
        if (pin.length > NUMBER_OF_PIN_DIGITS) {
            // Indicators are reset before the new PIN's first digit is shown.
            pinScreen.clearVerifications()

            val lastChar = pin[NUMBER_OF_PIN_DIGITS]
            pinScreen.binding.choosePinWidget.setCurrentPinLength(1)
            pinScreen.binding.keyboardScaler.keyboard.value = lastChar.toString()
        }
    }
}
