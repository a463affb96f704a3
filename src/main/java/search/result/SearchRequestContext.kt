/*
 * Carries request context through Android parcels with hand-written writing and reading.
 * writeToParcel and createFromParcel must take the fields in the same order: apiType as its enum
 * name, keyboardLocale as a Serializable, a 1 or 0 flag followed by the orientation name only when
 * the flag is 1, then responseUuid.
 */
package search.result

import android.os.Parcel
import android.os.Parcelable
import app.orientation.Orientation
import search.ApiType
import java.util.Locale

data class SearchRequestContext(
    internal val apiType: ApiType,
    val keyboardLocale: Locale? = null,
    val screenOrientation: Orientation? = null,
    internal val responseUuid: String? = null
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiType.name)
        parcel.writeSerializable(keyboardLocale)
        if (screenOrientation != null) {
            parcel.writeInt(1)
            parcel.writeString(screenOrientation.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseUuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SearchRequestContextCreator : Parcelable.Creator<SearchRequestContext> {

        /**
         * The !! throws if the parcel held no apiType. valueOf throws for a name that is not in
         * ApiType or Orientation.
         */
        override fun createFromParcel(parcel: Parcel): SearchRequestContext {
            return SearchRequestContext(
                ApiType.valueOf(parcel.readString()!!),
                parcel.readSerializable() as Locale?,
                if (parcel.readInt() != 0) Orientation.valueOf(parcel.readString()!!) else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SearchRequestContext?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRequestContext> = SearchRequestContextCreator()
    }
}
