package app

/** Which app value a library version is read from: 13 target SDK, 14 min SDK, 15 form factor, else installer. */
class VersionExtractor(@JvmField val kind: Int)
