package com.elrilio.android.sdk.ui.views

import android.content.Context
import androidx.core.content.ContextCompat
import com.elrilio.android.R
import com.elrilio.android.sdk.ui.components.ElriLioKeyboard

private const val NUMBER_OF_PIN_DIGITS = 4

/**
 * Validates the PIN while it is typed and advances the PIN screen once all digits are entered.
 * On the create screen a PIN is rejected if its digits form an ascending or descending sequence,
 * for example '1234' or '4321', or if it contains fewer than three different digits, for example
 * '1100'.
 */
class PinInputListener(
        private val pinScreen: PinScreen,
        private val context: Context
) : (String) -> Unit {
    override fun invoke(pin: String) {
        // Non-digit characters give -1 or another non-digit value and take part in the
        // comparisons.
        val digits = pin.toCharArray().map { Character.getNumericValue(it) }
        val reversedDigits = digits.reversed()
        var isAscending = true
        var isDescending = true
        // Empty and one-character inputs leave both flags true. The pending check below handles
        // them before the flags are used.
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

        // Counts distinct characters. For example, '1100' gives 2 and fails, '1120' gives 3 and
        // passes.
        val amountOfDifferentCypherInPin = pin.toCharArray().toSet().size

        // Until all 4 digits are typed, the sequence check stays neutral.
        val isPinInputActionPending = pin.length < NUMBER_OF_PIN_DIGITS

        val isSequenceRuleBroken = when {
            isPinInputActionPending -> {
                pinScreen.binding.sequenceCheck.markNeutral()
                false
            }
            isPinEasyToGuess -> {
                pinScreen.binding.sequenceCheck.markFailed()
                true
            }
            else -> {
                pinScreen.binding.sequenceCheck.markPassed()
                false
            }
        }

        // The repeat check starts at the third character. For example, '112' shows failed, and
        // '1123' then passes.
        val isThereLessThanThreeDigits = pin.length < 3

        val isRepeatRuleBroken = when {
            isThereLessThanThreeDigits -> {
                pinScreen.binding.repeatedDigitsCheck.markNeutral()
                false
            }
            amountOfDifferentCypherInPin < 3 -> {
                pinScreen.binding.repeatedDigitsCheck.markFailed()
                true
            }
            else -> {
                pinScreen.binding.repeatedDigitsCheck.markPassed()
                false
            }
        }

        pinScreen.binding.pinIndicator.setCurrentPinLength(pin.length)

        if (pin.length == NUMBER_OF_PIN_DIGITS) {
            // The rules block progress only when screenType is CREATE. The branch that runs
            // depends on currentScreenType.
            if (!(isSequenceRuleBroken || isRepeatRuleBroken) ||
                    pinScreen.screenType != PinScreen.ScreenType.CREATE) {
                when (pinScreen.currentScreenType) {
                    PinScreen.ScreenType.CREATE -> {
                        pinScreen.firstPin = pin

                        pinScreen.show(PinScreen.ScreenType.REENTER, pinScreen.fingerprint)
                    }
                    PinScreen.ScreenType.REENTER -> {

                        val tempPin = pinScreen.firstPin
                        when {
                            // A re-entry without a stored first PIN restarts at the create screen.
                            tempPin == null -> {
                                pinScreen.show(PinScreen.ScreenType.CREATE, pinScreen.fingerprint)
                            }
                            tempPin != pin -> {
                                // On a mismatch the indicator is cleared and the error title is
                                // shown, but the screen stays on re-entry.
                                pinScreen.binding.pinIndicator.setCurrentPinLength(0)
                                pinScreen.shakeView(pinScreen.binding.pinIndicator)

                                pinScreen.binding
                                        .titleText
                                        .setText(R.string.PIN_SCREEN_NOT_SAME_PIN)
                                pinScreen.binding
                                        .titleText
                                        .setTextColor(ContextCompat.getColor(pinScreen.context,
                                                R.color.sp_persian_red_color))
                            }
                            else -> {
                                val fingerPrint = pinScreen.fingerprint
                                // With no fingerprint, a matching re-entry invokes nothing.
                                if (fingerPrint != null) {
                                    pinScreen.onPinCreated?.invoke(pin, fingerPrint)
                                }
                            }
                        }
                    }
                    PinScreen.ScreenType.VERIFY -> {
                        pinScreen.onPinEntered?.invoke(pin, pinScreen.fingerprint)
                    }
                    else -> {
                        /* Do nothing */
                    }
                }
            } else {
                pinScreen.shakeView(pinScreen.binding.pinIndicator)
                pinScreen.binding.titleText.setText(R.string.PIN_VALIDATION_DOESNT_MEET_CRITERIA)
                pinScreen.binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_error_color))
                pinScreen.binding.pinIndicator.setCurrentPinLength(0)
                (pinScreen.binding.keyboardLayout.keyboard as ElriLioKeyboard).value = ""

                return
            }
        }

        // A fifth character starts a new PIN made of that character alone. For example, '12345'
        // becomes '5'.
        if (pin.length > NUMBER_OF_PIN_DIGITS) {
            pinScreen.resetPinState()

            val lastChar = pin[NUMBER_OF_PIN_DIGITS]
            pinScreen.binding.pinIndicator.setCurrentPinLength(1)
            (pinScreen.binding.keyboardLayout.keyboard as ElriLioKeyboard).value = lastChar.toString()
        }
    }
}
