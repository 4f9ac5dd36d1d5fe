package app.work2

/** Accessibility of a ViewPager2 ([pager]). */
class PagerAccessibility(@JvmField val pager: Any)
