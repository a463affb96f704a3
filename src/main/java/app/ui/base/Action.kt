package app.ui.base

/**
 * What a reducer reduces: an action carrying [value].
 */
abstract class Action<out T>(val value: T?)
