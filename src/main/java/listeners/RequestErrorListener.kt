package listeners

// app.listeners.BlockRequestListener under the name BlockUserDialogListener uses.
typealias RequestErrorListener = app.listeners.BlockRequestListener
