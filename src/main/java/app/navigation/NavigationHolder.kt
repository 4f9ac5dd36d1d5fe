package app.navigation

import com.dravatix.NavHome
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Holds the home screen that the bottom navigation opens fragments in. */
interface NavigationHolder

/** The holder NavHome registered for its bottom navigation. */
val BottomNavigationView.navigationHolder: NavigationHolder?
    get() = (context as? NavHome)?.navigation
