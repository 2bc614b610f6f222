/*
 * Holds the options for one navigation action: single-top launch, state restore, a pop-up-to
 * target with its inclusive and save-state flags, and four transition animation resources.
 * NavOptionsBuilder gathers these through chained setters, and build picks the constructor. A
 * pop-up-to route goes through the secondary constructor, which turns the route into an integer id
 * and keeps the route string; otherwise the plain id is used. equals and hashCode cover every
 * field, including the kept route.
 */
package navigation

import androidx.navigation.NavDestination

class NavOptions internal constructor(
    val singleTop: Boolean,
    val restoreState: Boolean,
    val popUpToId: Int,
    val popUpToInclusive: Boolean,
    val popUpToSaveState: Boolean,
    val enterAnim: Int,
    val exitAnim: Int,
    val popEnterAnim: Int,
    val popExitAnim: Int
) {
    class NavOptionsBuilder {
        private var singleTop = false
        private var restoreState = false
        private var popUpToInclusive = false
        private var popUpToSaveState = false
        /**
         * -1 marks an unset id or animation; build passes it through unchanged.
         */
        private var popUpToId = -1
        private var popUpToRoute: String? = null
        private var enterAnim = -1
        private var exitAnim = -1
        private var popEnterAnim = -1
        private var popExitAnim = -1

        fun build(): NavOptions {
            val route = popUpToRoute
            // Copied to a local so the null check can smart-cast a mutable property.
            return if (route != null) {
                NavOptions(
                    singleTop,
                    restoreState,
                    route,
                    popUpToInclusive,
                    popUpToSaveState,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim
                )
            } else NavOptions(
                singleTop,
                restoreState,
                popUpToId,
                popUpToInclusive,
                popUpToSaveState,
                enterAnim,
                exitAnim,
                popEnterAnim,
                popExitAnim
            )
        }

        fun setEnterAnim(enterAnim: Int): NavOptionsBuilder {
            this.enterAnim = enterAnim
            return this
        }

        fun setExitAnim(exitAnim: Int): NavOptionsBuilder {
            this.exitAnim = exitAnim
            return this
        }

        fun setSingleTop(singleTop: Boolean): NavOptionsBuilder {
            this.singleTop = singleTop
            return this
        }

        fun setPopEnterAnim(popEnterAnim: Int): NavOptionsBuilder {
            this.popEnterAnim = popEnterAnim
            return this
        }

        fun setPopExitAnim(popExitAnim: Int): NavOptionsBuilder {
            this.popExitAnim = popExitAnim
            return this
        }

        fun setPopUpTo(
            destinationId: Int,
            inclusive: Boolean,
            saveState: Boolean = false
        ): NavOptionsBuilder {
            // Each popUpTo overload clears the other form, so the last call wins. Setting id 5
            // after a route leaves popUpToRoute null, and build uses id 5.
            popUpToId = destinationId
            popUpToRoute = null
            popUpToInclusive = inclusive
            popUpToSaveState = saveState
            return this
        }

        /**
         * Unlike the id overload, saveState has no default here.
         */
        fun setPopUpTo(
            route: String,
            inclusive: Boolean,
            saveState: Boolean
        ): NavOptionsBuilder {
            popUpToRoute = route
            popUpToId = -1
            popUpToInclusive = inclusive
            popUpToSaveState = saveState
            return this
        }

        fun setRestoreState(restoreState: Boolean): NavOptionsBuilder {
            this.restoreState = restoreState
            return this
        }
    }

    /**
     * Stays null when the primary constructor is called directly; only the route constructor sets
     * it, after delegation.
     */
    private var popUpToRoute: String? = null

    /**
     * The id is the hash of NavDestination.createRoute(route), so two options built from the same
     * route get equal ids. The route string is still kept, so options that pop to a route stay
     * unequal to ones that pop to an id with the same number.
     */
    internal constructor(
        singleTop: Boolean,
        restoreState: Boolean,
        popUpToRoute: String,
        popUpToInclusive: Boolean,
        popUpToSaveState: Boolean,
        enterAnim: Int,
        exitAnim: Int,
        popEnterAnim: Int,
        popExitAnim: Int
    ) : this(
        singleTop,
        restoreState,
        NavDestination.createRoute(popUpToRoute).hashCode(),
        popUpToInclusive,
        popUpToSaveState,
        enterAnim,
        exitAnim,
        popEnterAnim,
        popExitAnim
    ) {
        this.popUpToRoute = popUpToRoute
    }

    /**
     * Compares every field by value, so two separately built option sets with the same settings
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val options = other as NavOptions
        return singleTop == options.singleTop &&
                restoreState == options.restoreState &&
                popUpToId == options.popUpToId &&
                popUpToRoute == options.popUpToRoute &&
                popUpToInclusive == options.popUpToInclusive &&
                popUpToSaveState == options.popUpToSaveState &&
                enterAnim == options.enterAnim &&
                exitAnim == options.exitAnim &&
                popEnterAnim == options.popEnterAnim &&
                popExitAnim == options.popExitAnim
    }

    override fun hashCode(): Int {
        // Mixes the same fields equals uses with a multiplier of 31, counting booleans as 1 or 0
        // and a null route as 0, so equal options hash equally.
        var result = if (singleTop) 1 else 0
        result = 31 * result + (if (restoreState) 1 else 0)
        result = 31 * result + popUpToId
        result = 31 * result + (popUpToRoute?.hashCode() ?: 0)
        result = 31 * result + if (popUpToInclusive) 1 else 0
        result = 31 * result + if (popUpToSaveState) 1 else 0
        result = 31 * result + enterAnim
        result = 31 * result + exitAnim
        result = 31 * result + popEnterAnim
        result = 31 * result + popExitAnim
        return result
    }
}
