package coroutine.internal

/** A named marker value, told apart by identity (such as [noThreadElements]). */
internal class Symbol(val symbol: String)
