/*
 * Groups stateless static helpers that pass their arguments unchanged to one platform or AppCompat
 * constructor, getter, property setter or method, and return its result, apart from one empty
 * method. The object keeps no state, so calls need no set order, and @JvmStatic lets Java callers
 * reach them as plain static methods.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.widget.SearchView

object PlatformApiCalls {
    @JvmStatic
    fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.getOnBackInvokedDispatcher()
    }

    /**
     * Nullable id and name go straight to the NotificationChannel constructor; nothing is checked
     * here.
     */
    @JvmStatic
    fun createNotificationChannel(id: String?, name: CharSequence?, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun createJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun createShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    /**
     * Writes into the given Configuration in place, so the caller's object changes and nothing is
     * returned.
     */
    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    @JvmStatic
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    /**
     * Delegates straight to the widget, adding no logic of its own.
     */
    @JvmStatic
    fun refreshAutoCompleteResults(autoComplete: SearchView.SearchAutoComplete) {
        autoComplete.refreshAutoCompleteResults()
    }

    @JvmStatic
    fun setInputMethodMode(autoComplete: SearchView.SearchAutoComplete, inputMethodMode: Int) {
        autoComplete.setInputMethodMode(inputMethodMode)
    }
}
