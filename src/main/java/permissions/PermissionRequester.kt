package permissions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.Observable

/**
 * Asks the user for runtime permissions from [activity] (a ComponentActivity).
 */
class PermissionRequester(private val activity: Activity) {

    data class Permission(val name: String, val granted: Boolean)

    /** One [Permission] per name asked, in the order asked, once the user has answered. */
    fun request(vararg names: String): Observable<Permission> = Observable.create { emitter ->
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permissions", ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher?.unregister()
            names.forEach { emitter.onNext(Permission(it, results[it] == true)) }
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*names))
    }
}
