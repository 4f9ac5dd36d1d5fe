package k4

/** ChannelResult.Failed: what tryReceive gives when no element is there. */
open class k_2
