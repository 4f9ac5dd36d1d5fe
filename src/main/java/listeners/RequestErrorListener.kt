package listeners

// app.listeners.ContextResponseListener under the name BlockUserDialogListener uses.
typealias RequestErrorListener = app.listeners.ContextResponseListener
