/*
 * Implements a PIN pad view with three modes: choosing a PIN, repeating it, and checking it.
 * show() stores the mode, credentials, biometry flag and cancel flag, then sets the title, buttons
 * and cleared input for that mode. resetPin and onPinEntered later call show again, reusing the
 * stored values. The failed-attempt count lives in the app's default SharedPreferences, so it
 * outlasts any one instance. Each VERIFY call to onPinEntered raises the count, resetAttemptCount
 * zeroes it, and show reads it to pick the title.
 */
package com.elrilio.android.sdk.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import android.animation.Animator
import com.elrilio.android.R
import app.ui.binding.PinScreenBinding
import com.daimajia.androidanimations.library.BaseViewAnimator
import com.daimajia.androidanimations.library.attention.ShakeAnimator
import model.Credentials
import com.nineoldandroids.view.animation.AnimatorProxy

/**
 * The view only has a (Context, AttributeSet?) constructor, so the lint check for the standard
 * view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
internal class PinScreen(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, DEFAULT_STYLE_ATTR) {

  enum class ScreenType {
    CREATE, REENTER, VERIFY
  }

  /**
   * Inflated without a parent, so the root only appears once init adds it with addView.
   */
  val binding = PinScreenBinding.inflate(LayoutInflater.from(context))

  /**
   * Not invoked in this class; setCreatePinListener and setVerifyPinListener assign these same
   * fields.
   */
  internal var createPinListener: ((String, Credentials?) -> Unit)? = null
  internal var verifyPinListener: ((String, Credentials?) -> Unit)? = null
  var logoClickListener: (() -> Unit)? = null
  var logoutListener: (() -> Unit)? = null
  var settingsButtonListener: (() -> Unit)? = null
  var biometryButtonListener: (() -> Unit)? = null
  /**
   * The repeat button invokes this through the click handler in init, so by default it runs
   * resetPin.
   */
  private var resetListener: (() -> Unit)? = { resetPin() }

  /**
   * Stays null until the first show call; both when blocks treat null as a no-op.
   */
  var screenType: ScreenType? = null
  var userInfo: Credentials? = null
  var pendingPin: String? = null
  private var biometryEnabled = false
  private var hideCancel: Boolean = false


  init {
    // The dot widget is capped at four positions, and show and onPinEntered reset its current
    // length to 0.
    binding.choosePinWidget.setMaxPinLength(4)

    binding.logoutBtn.setOnClickListener {
      logoutListener?.invoke()
    }

    binding.biometryIconButton.setOnClickListener{
      biometryButtonListener?.invoke()
    }

    binding.pinVerificationUnique.setTitle(context.getString(R.string.PIN_VALIDATION_UNIQUE_NUMBERS))
    binding.pinVerificationContinuous.setTitle(context.getString(R.string.PIN_VALIDATION_NOT_CONTINUOUS_NUMBERS))
    binding.pinScreenLogo.setOnClickListener {
        logoClickListener?.invoke()
    }

    binding.pinScreenSettingsButton.setOnClickListener{
      settingsButtonListener?.invoke()
    }
    binding.repeatPinBtn.setOnClickListener {
      resetListener?.invoke()
    }
    // Keyboard changes go to a PinInputListener that is handed this screen and the context.
    binding.keyboardScaler.keyboard.setOnChangeListener(PinInputListener(this, context))

    this.addView(binding.root)
  }

  fun clearVerifications() {
    binding.pinVerificationUnique.reset()
    binding.pinVerificationContinuous.reset()
  }

  fun clearKeyboardInput() {
    binding.keyboardScaler.keyboard.text = ""
  }

  /** Forgets the PIN typed so far and the failed attempts; the repeat step goes back to the first. */
  fun resetPin() {
    // Only REENTER goes back to CREATE, passing the stored biometry and hideCancel values. In
    // CREATE or VERIFY, only the count and pending PIN are cleared.
    resetAttemptCount()
    pendingPin = null
    if (screenType == ScreenType.REENTER) {
      show(ScreenType.CREATE, userInfo, biometryEnabled, hideCancel)
    }
  }

  fun resetAttemptCount() {
    // apply writes to disk in the background but updates the in-memory preferences at once, so a
    // following show sees 0.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putInt(PREFERENCES_PIN_ATTEMPT_COUNT_KEY, 0)
        .apply()
  }

  /**
   * Clears the dots and pending PIN but leaves the keyboard text and title, which the next show
   * resets.
   */
  fun hide() {
    pendingPin = null
    binding.choosePinWidget.setCurrentPinLength(0)
    visibility = GONE
  }

  fun show(screenType: ScreenType, userInfo: Credentials?, biometryEnabled: Boolean = false, hideCancel: Boolean = false) {
    this.biometryEnabled = biometryEnabled
    this.screenType = screenType
    this.userInfo = userInfo
    this.hideCancel = hideCancel

    // Both buttons start hidden so that only the REENTER and VERIFY branches can bring one back.
    binding.logoutBtn.visibility = INVISIBLE
    binding.repeatPinBtn.visibility = INVISIBLE

    when (this.screenType) {
      ScreenType.CREATE -> {
        clearVerifications()
        binding.pinVerificationContainer.visibility = VISIBLE
        binding.screenTitlePin.setText(R.string.PIN_SCREEN_CREATE_PIN)
        binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_default_color))
        // CREATE and VERIFY drop pendingPin, but REENTER keeps it, so a PIN stored before
        // show(REENTER) survives.
        pendingPin = null
      }

      ScreenType.REENTER -> {
        binding.pinVerificationContainer.visibility = GONE
        binding.repeatPinBtn.visibility = VISIBLE
        binding.screenTitlePin.setText(R.string.PIN_SCREEN_CONFIRM_PIN)
        binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_default_color))
      }

      ScreenType.VERIFY -> {
        binding.pinVerificationContainer.visibility = GONE

        if (!hideCancel) {
          binding.logoutBtn.visibility = VISIBLE
        }

        // A stored count of 2 shows the last-attempt title in the error color; 0 or 1 shows the
        // normal enter-PIN title.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCES_PIN_ATTEMPT_COUNT_KEY, 0) >= 2) {
          binding.screenTitlePin.setText(R.string.PIN_SCREEN_LAST_ATTEMPT)
          binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_error_color))
        } else {
          binding.screenTitlePin.setText(R.string.PIN_SCREEN_ENTER_PIN)
          binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_default_color))
        }

        pendingPin = null
      }

      null -> {
      }
    }

    when {
      userInfo != null -> {
        binding.userEmail.text = userInfo.username
      }

      else -> {
        binding.userEmail.text = ""
      }
    }

    // Repeats setBiometryEnabled's visibility rule, since show may change the flag.
    if (this.biometryEnabled) {
      binding.biometryIconButton.visibility = VISIBLE
    } else {
      binding.biometryIconButton.visibility = GONE
    }

    binding.keyboardScaler.keyboard.text = ""
    binding.choosePinWidget.setCurrentPinLength(0)
    visibility = VISIBLE
  }

  fun onPinEntered() {
    when (screenType) {
      ScreenType.CREATE -> {
        binding.choosePinWidget.setCurrentPinLength(0)
        clearKeyboardInput()
        pendingPin = null
      }

      ScreenType.REENTER -> {
        clearVerifications()
        binding.choosePinWidget.setCurrentPinLength(0)
        clearKeyboardInput()
        // Unlike resetPin, this passes biometry as false and leaves hideCancel at its default of
        // false, so both stored flags are overwritten.
        show(ScreenType.CREATE, userInfo, false)
      }

      ScreenType.VERIFY -> {
        binding.choosePinWidget.setCurrentPinLength(0)
        clearKeyboardInput()
        pendingPin = null

        // Example: a stored 0 becomes 1 (incorrect-PIN title), 1 becomes 2 (last-attempt title),
        // and 2 becomes 3, which calls logoutListener. The count is not reset here.
        val failedAttempts = PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(PREFERENCES_PIN_ATTEMPT_COUNT_KEY, 0) + 1
        // apply updates the in-memory value at once, so the next show or onPinEntered reads the
        // new count.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(PREFERENCES_PIN_ATTEMPT_COUNT_KEY, failedAttempts)
            .apply()
        shake(binding.choosePinWidget)

        if (failedAttempts < 2) {
          binding.screenTitlePin.setText(R.string.PIN_SCREEN_INCORRECT_PIN)
          binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_persian_red_color))
          binding.root.requestFocus()
        } else if (failedAttempts == 2) {
          binding.screenTitlePin.setText(R.string.PIN_SCREEN_LAST_ATTEMPT)
          binding.screenTitlePin.setTextColor(ContextCompat.getColor(context, R.color.sp_persian_red_color))
          binding.root.requestFocus()
        } else {
          logoutListener?.invoke()
        }
      }

      null -> {
      }
    }
  }

  fun shake(view: View) {
    val listeners = ArrayList<Animator.AnimatorListener>()
    // The animator is created by reflection; any failure is rethrown as an Error rather than an
    // Exception.
    val animation: BaseViewAnimator = try {
      ShakeAnimator::class.java.newInstance()
    } catch (e: Exception) {
      throw Error("Can not init animatorClazz instance")
    }
    // The shake lasts 600 ms and starts after a 250 ms delay. The duration is copied onto the
    // agent just before start.
    animation.setDuration(600L)
    animation.animatorAgent.startDelay = 250L
    if (listeners.size > 0) {
      for (listener in listeners) {
        animation.animatorAgent.addListener(listener)
      }
    }

    // Reset the view to its neutral state, through the proxy where the platform needs one
    val needsProxy = AnimatorProxy.NEEDS_PROXY
    if (needsProxy) {
      AnimatorProxy.wrap(view).setAlpha(1.0f)
    } else {
      view.alpha = 1.0f
    }
    if (needsProxy) {
      val proxy = AnimatorProxy.wrap(view)
      if (proxy.scaleX != 1.0f) {
        proxy.scaleX = 1.0f
      }
    } else {
      view.scaleX = 1.0f
    }
    if (needsProxy) {
      val proxy = AnimatorProxy.wrap(view)
      if (proxy.scaleY != 1.0f) {
        proxy.scaleY = 1.0f
      }
    } else {
      view.scaleY = 1.0f
    }
    if (needsProxy) {
      AnimatorProxy.wrap(view).setTranslationX(0.0f)
    } else {
      view.translationX = 0.0f
    }
    if (needsProxy) {
      AnimatorProxy.wrap(view).setTranslationY(0.0f)
    } else {
      view.translationY = 0.0f
    }
    if (needsProxy) {
      val proxy = AnimatorProxy.wrap(view)
      if (proxy.rotation != 0.0f) {
        proxy.rotation = 0.0f
      }
    } else {
      view.rotation = 0.0f
    }
    if (needsProxy) {
      val proxy = AnimatorProxy.wrap(view)
      if (proxy.rotationY != 0.0f) {
        proxy.rotationY = 0.0f
      }
    } else {
      view.rotationY = 0.0f
    }
    if (needsProxy) {
      val proxy = AnimatorProxy.wrap(view)
      if (proxy.rotationX != 0.0f) {
        proxy.rotationX = 0.0f
      }
    } else {
      view.rotationX = 0.0f
    }
    // The pivot is the view's measured center; for example, a width of 200 gives a pivotX of 100.
    // An unmeasured view gets a pivot of 0.
    val pivotX = view.measuredWidth / 2.0f
    if (needsProxy) {
      AnimatorProxy.wrap(view).setPivotX(pivotX)
    } else {
      view.pivotX = pivotX
    }
    val pivotY = view.measuredHeight / 2.0f
    if (needsProxy) {
      AnimatorProxy.wrap(view).setPivotY(pivotY)
    } else {
      view.pivotY = pivotY
    }

    // The target is set only after the reset, so the shake starts from the neutral pose.
    animation.setTarget(view)
    animation.animatorAgent.setDuration(animation.duration)
    animation.animatorAgent.start()
  }

  fun setBiometryEnabled(biometryEnabled: Boolean) {
    // The stored flag is what resetPin passes back into show.
    this.biometryEnabled = biometryEnabled
    if (biometryEnabled) {
      binding.biometryIconButton.visibility = VISIBLE
    } else {
      binding.biometryIconButton.visibility = GONE
    }
  }

  /**
   * Settings visibility is not touched by show, so it persists across mode changes.
   */
  fun setSettingsVisibility(visible:Boolean){
      if (visible) {
          binding.pinScreenSettingsButton.visibility = VISIBLE
      } else {
          binding.pinScreenSettingsButton.visibility = GONE
      }
  }

  fun setCreatePinListener(listener: (String, Credentials?) -> Unit) {
    createPinListener = listener
  }

  fun setVerifyPinListener(listener: (String, Credentials?) -> Unit) {
    verifyPinListener = listener
  }

  companion object {
    /**
     * Passed to FrameLayout as defStyleAttr; 0 means no default style attribute is applied.
     */
    private const val DEFAULT_STYLE_ATTR = 0
    /**
     * All instances in the app share this key in the default preferences, so they share one
     * attempt count.
     */
    private const val PREFERENCES_PIN_ATTEMPT_COUNT_KEY = "PREFERENCES_PIN_ATTEMPT_COUNT_KEY"
  }

}
