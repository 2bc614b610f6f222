/*
 * Builds argument-free navigation actions that leave the Koi code list screen, each wrapping a
 * generated action id.
 */
package login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zendavel.koimeeter.R

/**
 * The private constructor leaves only the companion factories usable.
 */
class ListKoiCodeFragmentDirections private constructor() {
    companion object {
        fun actionToCreateKoiCodeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_listKoiCodeFragment_to_createKoiCodeFragment)

        fun actionToLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_listKoiCodeFragment_to_loginFragment)
    }
}
