package messaging

/** Firebase messaging's RPC to Google Play services (only its type is read). */
class Rpc
