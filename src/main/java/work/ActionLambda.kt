package work

// app.work.ActionLambda under the name ResultDispatcher imports.
typealias ActionLambda = app.work.ActionLambda
