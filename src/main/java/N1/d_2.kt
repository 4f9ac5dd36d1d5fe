package N1

/** Firebase messaging's RPC to Google Play services (only its type is read). */
class d_2
