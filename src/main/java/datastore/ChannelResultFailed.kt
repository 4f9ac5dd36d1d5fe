package datastore

/** ChannelResult.Failed: what tryReceive gives when no element is there. */
open class ChannelResultFailed
