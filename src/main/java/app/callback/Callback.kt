/*
 * Declares a two-method listener for confirming or cancelling a choice.
 */
package app.callback

interface Callback {

    fun onConfirm()

    fun onCancel()

}
