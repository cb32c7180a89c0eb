// Stand-in for the uni-app runtime's wrapper of a JS function (the host program, which no registry
// serves): the runtime hands one in where JS passes a function.
package io.dcloud.uts

open class UTSCallback(private val body: (Array<out Any?>) -> Any?) {
    /** The Kotlin function that stands for this JS function once one has been made. */
    var fnJS: Any? = null

    open fun invoke(vararg args: Any?): Any? = body(args)
}
