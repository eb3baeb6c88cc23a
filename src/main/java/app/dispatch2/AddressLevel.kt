package app.dispatch2

import android.location.Address

/** The name fields of an [Address], from the most precise to the least. */
enum class AddressLevel {
    LOCALITY,
    SUB_LOCALITY,
    ADMIN_AREA,
    SUB_ADMIN_AREA,
    COUNTRY;

    fun getAddressField(address: Address): String? = when (this) {
        LOCALITY -> address.locality
        SUB_LOCALITY -> address.subLocality
        ADMIN_AREA -> address.adminArea
        SUB_ADMIN_AREA -> address.subAdminArea
        COUNTRY -> address.countryName
    }
}
